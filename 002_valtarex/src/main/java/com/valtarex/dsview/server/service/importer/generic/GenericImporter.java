/*
 * Saves the objects that an ImportFactoryService parsed into the thread user's active domain,
 * through the given TransactionManager, and builds the links between them: group memberships, unit
 * group mappings and access rights. Each import method walks one kind of object, checks that its
 * name is free in the domain, saves the object the factory handed out, and returns what it saved.
 * Objects that are skipped are added to m_importErrors, a list that keeps growing across all calls
 * on one instance. Later kinds find earlier ones by name in the database, so rights, memberships
 * and unit group contents only link objects that were already saved. Only importUnits,
 * importUnitGroups and importAccessRights call tzm.begin.
 */
package com.valtarex.dsview.server.service.importer.generic;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.auth.AuthorizationGroup;
import com.valtarex.dsview.server.auth.AuthorizationTarget;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.IntAuthenticationEntry;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.UnitGroupMapping;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.model.UserGroupMapping;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnitGroup;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUserRight;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.importer.generic.model.ImportAdapter;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Adds the objects of a parsed import file (an ImportFactoryService) to the active domain of the
 * thread's user, one kind at a time, in the order auth servers, users, user groups, units, unit
 * groups and access rights. An object whose name is already taken, or that refers to an object
 * that can't be found, is left out and recorded in the import errors. Each import method returns
 * the objects it added.
 */
public class GenericImporter
{
    private static final String TRACE_CONTEXT = "GenericImporter";

    /** what getAuthServerId gives where no auth server is named: the domain's internal one */
    private static final long INTERNAL_AUTH_SERVER = -1L;

    /** the oid getAuthServerId gives for an auth server that is not in the database */
    private static final long OID_NOT_FOUND = -2L;

    /** user group type of the built-in groups */
    private static final int BUILT_IN_USER_GROUP_TYPE = 1;

    /** role type of a custom (not built-in) role */
    private static final int CUSTOM_ROLE_TYPE = 6;

    /**
     * The parsed import file. Its objects are changed (domain, auth server) and saved as they are,
     * not copied. Its name associations tie users, groups, auth servers and roles together.
     */
    private final ImportFactoryService m_importFactory;

    /** errors of the parsing, then those of the import */
    private final List m_importErrors = new ArrayList();

    /**
     * The parse errors are copied once, here, so that getImportErrors reports them ahead of the
     * import's own errors.
     */
    public GenericImporter(ImportFactoryService importFactory)
    {
        m_importFactory = importFactory;
        m_importErrors.addAll(importFactory.getImportErrorList());
    }

    /**
     * Returns the live list, not a copy, so a caller sees errors that later import calls add.
     */
    public List getImportErrors()
    {
        return m_importErrors;
    }

    /**
     * No tzm.begin here, unlike importUnits, importUnitGroups and importAccessRights.
     */
    public List importAuthServers(TransactionManager tzm) throws SQLException
    {
        List listAdded = new ArrayList();
        // Read once, so every auth server saved by this call gets the same domain even if the
        // thread's active domain changes during the loop.
        long lDomainId = User.getThreadUser().getActiveDomainId();
        Iterator iter = m_importFactory.getAuthServers().iterator();
        while (iter.hasNext())
        {
            AuthServer as = (AuthServer) iter.next();
            // A name already used in the active domain skips the server. The duplicate check goes
            // through findAuthServer, which also reads the thread user's active domain.
            if (findAuthServer(tzm, as.getName()) != null)
            {
                ImportError.addImportError(m_importErrors, ImportError.TYPE_AUTHSERVER, as.getName(),
                        "errors.importdata.authserver.exists");
                continue;
            }
            as.setDomainId(lDomainId);
            as.save(tzm);
            Trace.logInfo(TRACE_CONTEXT, "Added auth server " + as.getName());
            listAdded.add(as);
        }
        return listAdded;
    }

    /**
     * Adds the users, and their memberships of the built-in user groups. A user of the internal
     * auth server gets an account set as the options say: "PW_Option" useUsernameAsPassword takes
     * the user name as password, anything else the "Password" option; "DisableAccount",
     * "PW_ExpiresNextLogin", "PW_ReadOnly" and "PW_NeverExpires" are true or false.
     */
    public List importUsers(TransactionManager tzm, Properties props) throws SQLException
    {
        List listAdded = new ArrayList();
        Domain domain = User.getThreadUser().getActiveDomain();
        Iterator iter = m_importFactory.getUsers().iterator();
        while (iter.hasNext())
        {
            User user = (User) iter.next();
            String szName = user.getName();
            // A user with no associated auth server gets INTERNAL_AUTH_SERVER (-1). A user whose
            // auth server is named but missing from the domain gets OID_NOT_FOUND (-2) and is
            // skipped with an error. Any other value is the oid of the stored server.
            long lAuthServerId = getAuthServerId(tzm, m_importFactory.getAuthServerToUserAssociation(szName));
            if (lAuthServerId == OID_NOT_FOUND)
            {
                ImportError.addImportError(m_importErrors, ImportError.TYPE_USER, szName,
                        "errors.importdata.user.authserver.notfound");
                continue;
            }
            // Only non-virtual users count as taken; a virtual user of the same name does not
            // block the import.
            if (User.find(tzm, "m_lDomainId = ? AND m_szName = ? AND m_byVirtual = ?", new Object[] {
                    new Long(domain.getOid()), szName, Boolean.FALSE }) != null)
            {
                ImportError.addImportError(m_importErrors, ImportError.TYPE_USER, szName,
                        "errors.importdata.user.exists");
                continue;
            }

            // A real user replaces the virtual users of the same name
            User.deleteAll(tzm, "m_lDomainId = ? AND m_szName = ? AND m_byVirtual = ?", new Object[] {
                    new Long(domain.getOid()), szName, Boolean.TRUE });
            user.setDomainId(domain.getOid());
            // an internal user belongs to the domain's internal authentication server (type 1)
            user.setAuthServerId((lAuthServerId == INTERNAL_AUTH_SERVER)
                    ? AuthServer.findByDomainAndType(tzm, domain, 1).getOid() : lAuthServerId);
            // The user is saved before its IntAuthenticationEntry, which is then set on this saved
            // user.
            user.save(tzm);

            if (lAuthServerId == INTERNAL_AUTH_SERVER)
            {
                IntAuthenticationEntry iae = GlobalInjectService.getService(IntAuthenticationEntry.class);
                iae.setUser(user);
                // The check is null-safe, so a missing PW_Option falls back to the "Password"
                // option, and to an empty password if that option is missing too.
                iae.setPassword("useUsernameAsPassword".equals(props.getProperty("PW_Option"))
                        ? szName : props.getProperty("Password", ""));
                // Boolean.valueOf gives false for null or any text other than "true" (ignoring
                // case), so a missing option leaves its flag off.
                iae.setDisabled(Boolean.valueOf(props.getProperty("DisableAccount")).booleanValue());
                iae.setExpiresNextLogin(Boolean.valueOf(props.getProperty("PW_ExpiresNextLogin")).booleanValue());
                iae.setPasswordReadonly(Boolean.valueOf(props.getProperty("PW_ReadOnly")).booleanValue());
                iae.setExpiresNever(Boolean.valueOf(props.getProperty("PW_NeverExpires")).booleanValue());
                // A new account starts with no lockouts and no lockout time.
                iae.setLockoutCount(0);
                iae.setLockoutTime(null);
                iae.save(tzm);
            }

            // Memberships of the built-in groups; those of imported groups are made with the groups
            List listGroups = m_importFactory.getUserGroupToUserAssociation(szName);
            // A null list means the user names no groups at all.
            if (listGroups != null)
            {
                Iterator iterGroups = listGroups.iterator();
                while (iterGroups.hasNext())
                {
                    String szGroup = (String) iterGroups.next();
                    // Names of the custom role type are imported user groups, which
                    // importUserGroups links when it scans every user's group list.
                    if (ImportAdapter.getRoleType(szGroup) == CUSTOM_ROLE_TYPE)
                    {
                        continue;
                    }
                    // Looks up the group of type BUILT_IN_USER_GROUP_TYPE whose name
                    // ImportAdapter.getBuiltInRole derives from the role name.
                    UserGroup ug = findBuiltInGroup(tzm, domain, szGroup);
                    if (ug == null)
                    {
                        ImportError.addImportError(m_importErrors, ImportError.TYPE_USER, szName,
                                "errors.importdata.usergroup.notfound", new Object[] { szGroup });
                        continue;
                    }
                    // addMembership does nothing if the mapping already exists, so repeated links
                    // are harmless.
                    addMembership(tzm, user, ug);
                }
            }
            Trace.logInfo(TRACE_CONTEXT, "Added user " + szName);
            listAdded.add(user);
        }
        return listAdded;
    }

    /**
     * Adds the user groups with their members. A group whose member list starts with a built-in
     * role gets the rights of that role's built-in group.
     */
    public List importUserGroups(TransactionManager tzm, Properties props) throws SQLException
    {
        List listAdded = new ArrayList();
        Domain domain = User.getThreadUser().getActiveDomain();
        Iterator iter = m_importFactory.getUserGroups().iterator();
        while (iter.hasNext())
        {
            UserGroup group = (UserGroup) iter.next();
            String szName = group.getName();
            long lAuthServerId = getAuthServerId(tzm, m_importFactory.getAuthServerToUserGroupAssociation(szName));
            // Same rule as for users: no association means the internal server (-1); a named
            // server that is missing means skip with an error.
            if (lAuthServerId == OID_NOT_FOUND)
            {
                ImportError.addImportError(m_importErrors, ImportError.TYPE_USERGROUP, szName,
                        "errors.importdata.usergroup.authserver.notfound");
                continue;
            }
            // The name check ignores group type and auth server, so a built-in group's name also
            // blocks an imported group.
            if (UserGroup.find(tzm, "m_lDomainId = ? AND m_szName = ?", new Object[] {
                    new Long(domain.getOid()), szName }) != null)
            {
                ImportError.addImportError(m_importErrors, ImportError.TYPE_USERGROUP, szName,
                        "errors.importdata.usergroup.exists");
                continue;
            }
            group.setDomainId(domain.getOid());
            group.setAuthServerId(lAuthServerId);
            group.save(tzm);

            List listMembers = m_importFactory.getUserToUserGroupAssociation(szName);
            // A group with no member list still gets the user scan below.
            Iterator iterMembers = (listMembers == null) ? new ArrayList().iterator() : listMembers.iterator();
            boolean bFirst = true;
            while (iterMembers.hasNext())
            {
                String szMember = (String) iterMembers.next();
                // Only the first entry can be a role. For example, with members ["Admin",
                // "alice"], where "Admin" is not of the custom role type, the group gets Admin's
                // rights and alice becomes a member. A role name later in the list is looked up as
                // a user instead.
                if (bFirst && ImportAdapter.getRoleType(szMember) != CUSTOM_ROLE_TYPE)
                {
                    setRoleRights(tzm, domain, group, szMember);
                }
                else
                {
                    User user = findUser(tzm, domain, szMember);
                    if (user == null)
                    {
                        ImportError.addImportError(m_importErrors, ImportError.TYPE_USERGROUP, szName,
                                "errors.importdata.user.notfound", new Object[] { szMember });
                    }
                    else
                    {
                        addMembership(tzm, user, group);
                    }
                }
                // Cleared after the first entry whether or not it was a role.
                bFirst = false;
            }

            // Users that name this group among theirs
            String[] aszUsers = m_importFactory.getUserNames();
            // Unlike the member list above, a user that names this group but can't be found is
            // skipped without an error. A user named both ways is linked once, because
            // addMembership checks for an existing mapping.
            for (int i = 0; i < aszUsers.length; i++)
            {
                List listGroups = m_importFactory.getUserGroupToUserAssociation(aszUsers[i]);
                if (listGroups != null && listGroups.contains(szName))
                {
                    User user = findUser(tzm, domain, aszUsers[i]);
                    if (user != null)
                    {
                        addMembership(tzm, user, group);
                    }
                }
            }
            Trace.logInfo(TRACE_CONTEXT, "Added user group " + szName);
            listAdded.add(group);
        }
        return listAdded;
    }

    /**
     * Adds the units and their connections; units on the far side of a connection are added
     * with the unit that leads to them.
     */
    public List importUnits(TransactionManager tzm) throws SQLException
    {
        // Starts the transaction before any unit is looked up or added.
        tzm.begin();
        ArrayList listAdded = new ArrayList();
        User user = User.getThreadUser();
        // Shared with addConnectedDevices, so a unit reached through another unit's connection is
        // skipped when the outer loop gets to it.
        Set setProcessed = new HashSet();
        Iterator iter = m_importFactory.getUnits().iterator();
        while (iter.hasNext())
        {
            DiscoveredUnit du = (DiscoveredUnit) iter.next();
            if (setProcessed.contains(du))
            {
                continue;
            }
            // The name check covers only the top-level unit; what addConnectedDevices does with
            // the units it reaches is decided there.
            Unit unit = Unit.find(tzm, "m_szName = ? AND m_lDomainId = ?", new Object[] {
                    du.getName(), new Long(user.getActiveDomainId()) });
            if (unit != null)
            {
                ImportError.addImportError(m_importErrors, ImportError.TYPE_UNIT, du.getName(),
                        "errors.importdata.unit.exists");
                continue;
            }
            try
            {
                // The helper adds the unit, and the units its connections lead to, into listAdded
                // and setProcessed.
                GenericUnitHelper.addConnectedDevices(du, null, user, tzm, listAdded, setProcessed,
                        true, false, true, true, false);
                // Marked only after a successful add. A failed unit is not retried by this loop,
                // but it can still be reached through another unit's connection.
                setProcessed.add(du);
            }
            catch (ExceptionRequestFailed erf)
            {
                // A failed request or NMM operation is logged and recorded, and the loop goes on.
                // An SQLException ends the whole import.
                Trace.logError(TRACE_CONTEXT, "Unable to add unit " + du.getName(), erf);
                ImportError.addImportError(m_importErrors, ImportError.TYPE_UNIT, du.getName(),
                        "errors.importdata.unit.failed", new Object[] { erf.getMessage() });
            }
            catch (NmmOperationException noe)
            {
                Trace.logError(TRACE_CONTEXT, "Unable to add unit " + du.getName(), noe);
                ImportError.addImportError(m_importErrors, ImportError.TYPE_UNIT, du.getName(),
                        "errors.importdata.unit.failed", new Object[] { noe.getMessage() });
            }
        }
        return listAdded;
    }

    /**
     * Adds the unit group trees under the global root of the domain, with their units.
     */
    public List importUnitGroups(TransactionManager tzm) throws SQLException
    {
        tzm.begin();
        List listAdded = new ArrayList();
        Domain domain = User.getThreadUser().getActiveDomain();
        // Fetched once; each top-level imported group becomes a child of this root.
        UnitGroup root = UnitGroup.getGlobalRoot(tzm, domain);
        Iterator iter = m_importFactory.getUnitGroups().iterator();
        while (iter.hasNext())
        {
            addUnitGroup(tzm, domain, root, (DiscoveredUnitGroup) iter.next(), listAdded);
        }
        return listAdded;
    }

    /**
     * Gives the users and user groups their rights on the units and unit groups.
     */
    public List importAccessRights(TransactionManager tzm) throws SQLException, ExceptionRequestFailed
    {
        tzm.begin();
        List listAdded = new ArrayList();
        Domain domain = User.getThreadUser().getActiveDomain();
        // One authorizer for the domain serves all four passes.
        AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(domain.getOid());
        // The two flags choose the kinds looked up by name: the first picks unit group (true) or
        // unit (false) targets, the second picks user group (true) or user (false) owners. This
        // call handles units with user owners.
        setAccessRights(tzm, ai, domain, m_importFactory.getUnitUserAccessRights(), false, false, listAdded);
        setAccessRights(tzm, ai, domain, m_importFactory.getUnitGroupUserAccessRights(), true, false, listAdded);
        setAccessRights(tzm, ai, domain, m_importFactory.getUnitUserGroupAccessRights(), false, true, listAdded);
        setAccessRights(tzm, ai, domain, m_importFactory.getUnitGroupUserGroupAccessRights(), true, true, listAdded);
        return listAdded;
    }

    private void setAccessRights(TransactionManager tzm, AuthorizerInterface ai, Domain domain, List listRights,
            boolean bUnitGroupTarget, boolean bUserGroupOwner, List listAdded)
            throws SQLException, ExceptionRequestFailed
    {
        Iterator iter = listRights.iterator();
        while (iter.hasNext())
        {
            DiscoveredUserRight dur = (DiscoveredUserRight) iter.next();
            // Unit groups are found by name anywhere in the domain; units by name and domain id.
            AuthorizationTarget target = bUnitGroupTarget
                    ? (AuthorizationTarget) UnitGroup.findByOwnerAndName(tzm, domain, dur.getTargetName())
                    : (AuthorizationTarget) Unit.find(tzm, "m_szName = ? AND m_lDomainId = ?", new Object[] {
                            dur.getTargetName(), new Long(domain.getOid()) });
            AuthorizationGroup group = bUserGroupOwner
                    ? (AuthorizationGroup) UserGroup.find(tzm, "m_lDomainId = ? AND m_szName = ?", new Object[] {
                            new Long(domain.getOid()), dur.getGroupName() })
                    : (AuthorizationGroup) findUser(tzm, domain, dur.getGroupName());
            // A missing target or owner skips the right. The error names the target and the owner.
            if (target == null || group == null)
            {
                ImportError.addImportError(m_importErrors, ImportError.TYPE_ACCESSRIGHTS, dur.getTargetName(),
                        "errors.importdata.accessrights.notfound", new Object[] { dur.getGroupName() });
                continue;
            }
            // All rights entries of the discovered right are merged into one Rights; with an empty
            // list the default Rights() is set.
            Rights rights = new Rights();
            Iterator iterRights = dur.getRights().iterator();
            while (iterRights.hasNext())
            {
                rights.combine((Rights) iterRights.next());
            }
            ai.setRights(group, target, rights);
            // The list holds the DiscoveredUserRight entries, not database objects.
            listAdded.add(dur);
        }
    }

    /**
     * Walks the tree depth first. Each group is saved and linked to its parent before its units
     * and subgroups, so listAdded holds parents ahead of their children.
     */
    private void addUnitGroup(TransactionManager tzm, Domain domain, UnitGroup parent, DiscoveredUnitGroup dug,
            List listAdded) throws SQLException
    {
        UnitGroup group = dug.getUnitGroup();
        // A name already used in the domain skips this group and its whole subtree, since the
        // return comes before the recursion into members.
        if (UnitGroup.findByOwnerAndName(tzm, domain, group.getName()) != null)
        {
            ImportError.addImportError(m_importErrors, ImportError.TYPE_UNITGROUP, group.getName(),
                    "errors.importdata.unitgroup.exists");
            return;
        }
        group.setDomain(domain);
        group.save(tzm);
        // Links the new group under its parent (the global root for top-level groups).
        UnitGroupMapping ugm = GlobalInjectService.getService(UnitGroupMapping.class);
        ugm.setUnitGroup(parent);
        ugm.setChildUnitGroup(group);
        ugm.save(tzm);

        Iterator iterUnits = dug.getUnits().iterator();
        while (iterUnits.hasNext())
        {
            String szUnit = (String) iterUnits.next();
            Unit unit = Unit.find(tzm, "m_szName = ? AND m_lDomainId = ?", new Object[] {
                    szUnit, new Long(domain.getOid()) });
            // A missing unit is reported, but the group stays and its other units are still
            // linked.
            if (unit == null)
            {
                ImportError.addImportError(m_importErrors, ImportError.TYPE_UNITGROUP, group.getName(),
                        "errors.importdata.unit.notfound", new Object[] { szUnit });
                continue;
            }
            // A new mapping object for each unit; reusing one would save the same row each time.
            ugm = GlobalInjectService.getService(UnitGroupMapping.class);
            ugm.setUnitGroup(group);
            ugm.setUnit(unit);
            ugm.save(tzm);
        }
        Trace.logInfo(TRACE_CONTEXT, "Added unit group " + group.getName());
        listAdded.add(group);

        Iterator iterMembers = dug.getMembers().iterator();
        while (iterMembers.hasNext())
        {
            addUnitGroup(tzm, domain, group, (DiscoveredUnitGroup) iterMembers.next(), listAdded);
        }
    }

    /**
     * The database oid of an imported auth server (by name), the internal one for none.
     */
    private long getAuthServerId(TransactionManager tzm, AuthServer as) throws SQLException
    {
        // No auth server named, so the caller uses the domain's internal one.
        if (as == null)
        {
            return INTERNAL_AUTH_SERVER;
        }
        AuthServer asDb = findAuthServer(tzm, as.getName());
        // A named server missing from the database gives OID_NOT_FOUND, never a valid oid.
        return (asDb == null) ? OID_NOT_FOUND : asDb.getOid();
    }

    private AuthServer findAuthServer(TransactionManager tzm, String szName) throws SQLException
    {
        // The domain comes from the thread user, not from a parameter, unlike findUser and
        // findBuiltInGroup.
        return AuthServer.find(tzm, "m_lDomainId = ? AND m_szName = ?", new Object[] {
                new Long(User.getThreadUser().getActiveDomainId()), szName });
    }

    private User findUser(TransactionManager tzm, Domain domain, String szName) throws SQLException
    {
        // Virtual users are never matched, so memberships and rights go only to real users.
        return User.find(tzm, "m_lDomainId = ? AND m_szName = ? AND m_byVirtual = ?", new Object[] {
                new Long(domain.getOid()), szName, Boolean.FALSE });
    }

    private UserGroup findBuiltInGroup(TransactionManager tzm, Domain domain, String szRole) throws SQLException
    {
        return UserGroup.find(tzm, "m_lDomainId = ? AND m_nType = ? AND m_szName = ?", new Object[] {
                new Long(domain.getOid()), new Integer(BUILT_IN_USER_GROUP_TYPE), ImportAdapter.getBuiltInRole(szRole) });
    }

    private void addMembership(TransactionManager tzm, User user, UserGroup group) throws SQLException
    {
        // Counting existing rows keeps user and group pairs unique, however many times the same
        // link is requested.
        if (UserGroupMapping.count(tzm, "m_lUserId = ? AND m_lUserGroupId = ?", new Object[] {
                new Long(user.getOid()), new Long(group.getOid()) }) > 0)
        {
            return;
        }
        UserGroupMapping ugm = GlobalInjectService.getService(UserGroupMapping.class);
        ugm.setUser(user);
        ugm.setUserGroup(group);
        ugm.save(tzm);
    }

    /**
     * Gives the group the domain rights of the built-in group of the role.
     */
    private void setRoleRights(TransactionManager tzm, Domain domain, UserGroup group, String szRole)
            throws SQLException
    {
        // If the role has no built-in group, an error is recorded and the new group is left
        // without role rights; it was already saved.
        UserGroup ugRole = findBuiltInGroup(tzm, domain, szRole);
        if (ugRole == null)
        {
            ImportError.addImportError(m_importErrors, ImportError.TYPE_USERGROUP, group.getName(),
                    "errors.importdata.usergroup.notfound", new Object[] { szRole });
            return;
        }
        try
        {
            AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(domain.getOid());
            // Reads the rights the role's built-in group holds on the domain and sets those same
            // rights on the new group, also on the domain.
            ai.setRights(group, domain, ai.getRights(new AuthorizationGroup[] { ugRole }, domain));
        }
        catch (ExceptionRequestFailed erf)
        {
            Trace.logError(TRACE_CONTEXT, "Failed to set rights on new group " + group.getName(), erf);
            // The failure becomes an SQLException, so it ends importUserGroups the same way a
            // database error does.
            throw new SQLException("Failed to set rights on new group");
        }
    }
}
