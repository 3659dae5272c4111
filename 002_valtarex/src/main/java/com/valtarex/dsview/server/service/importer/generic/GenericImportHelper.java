/*
 * Imports users, user groups, authentication servers and system settings from a DSView 2.x archive
 * into the 3.x model, all under the active domain of the calling thread's user. Auth servers must
 * be imported first: that step tags each archive NT domain entry and records the LDAP server OID
 * on each LDAP service, and the user-group and user imports read those marks to find their
 * servers. Each import method returns only the objects it created. It writes the 3.x OID of every
 * created or matched user or group back onto the archive entry as DSView3xId. logEvents turns the
 * created objects into audit entries, and logImportErrors writes collected ImportError records to
 * a CSV file.
 */
package com.valtarex.dsview.server.service.importer.generic;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.auth.AuthenticatorNTDomain;
import com.valtarex.dsview.server.auth.AuthorizationGroup;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.IntAuthenticationEntry;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.model.UserGroupMapping;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.importer.dsview2x.DSView2xArchive;
import com.valtarex.dsview.server.service.importer.dsview2x.DSView2xLdapService;
import com.valtarex.dsview.server.service.importer.dsview2x.DSView2xLdapUser;
import com.valtarex.dsview.server.service.importer.dsview2x.DSView2xNtDomain;
import com.valtarex.dsview.server.service.importer.dsview2x.DSView2xParameters;
import com.valtarex.dsview.server.service.importer.dsview2x.DSView2xUser;
import com.valtarex.dsview.server.service.unitstatus.UnitStatusHelper;
import com.valtarex.dsview.server.task.AuditLogCleanupTask;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * This class helps with the import process for generic 2.x types.
 */
public class GenericImportHelper
{
    /**
     * Keys looked up in the Properties passed to the import methods. Of these, only
     * ApplySystemSettings and AddAdDomains are read in this class. AddAdDomains is compared with
     * "true" ignoring case, while ApplySystemSettings must equal "true" exactly, so "TRUE" turns
     * on AD conversion but not the system settings.
     */
    public final static String MERGE_NAMES_PROPERTY = "MergeNames";
    public final static String ALLOW_DEFAULT_NAMES_PROPERTY = "AllowDefaultNames";
    public final static String APPLY_SYSTEM_SETTINGS_PROPERTY = "ApplySystemSettings";
    public final static String NAMES_TO_IGNORE_PROPERTY = "NamesToIgnore";
    public final static String ADD_AD_DOMAINS_PROPERTY = "AddAdDomains";

    /**
     * Map keys under which callers can group the lists of created objects. logEvents reads only
     * the map's values, so these keys affect grouping but not what gets logged.
     */
    public final static String ADDED_UNITS_KEY = "addedUnits";
    public final static String ADDED_USERS_KEY = "addedUsers";
    public final static String ADDED_USER_GROUPS_KEY = "addedUserGroups";
    public final static String ADDED_AUTH_SERVERS_KEY = "addedAuthServers";
    public final static String ADDED_UNIT_GROUPS_KEY = "addedUnitGroups";
    public final static String ADDED_SYSTEM_SETTINGS_KEY = "addedSystemSettings";
    public final static String ADDED_ACCESS_RIGHTS_KEY = "addedAccessRights";
    
    /**
     * Audit throttle: after every 50 events actually logged, logEvents pauses for
     * DELAY_BETWEEN_MAX_EVENTS milliseconds before going on.
     */
    private final static int MAX_EVENTS_BEFORE_SLEEP = 50;
    private final static long DELAY_BETWEEN_MAX_EVENTS = 1000;  // one second

    /**
     * The class has only static methods, and the private constructor keeps it from being
     * instantiated.
     */
    private GenericImportHelper()
    {
    }

    //
    // Methods for importing auth servers.
    //

    /**
     * Import the NT, AD and LDAP auth servers. The auth servers must be imported
     * before the users that refer to them.
     */
    public static List importAuthServers(TransactionManager transactionManager,
            DSView2xArchive archive, Properties props) throws SQLException
    {
        // Runs NT/AD first and then LDAP, and returns one list holding only the servers created in
        // this call; pre-existing matches are reused but not returned. Both steps also annotate
        // the archive, tagging NT domain entries and storing DSView3xServiceId on LDAP services,
        // so this must run before importUserGroups and importUsers.
        Trace.logInfo("GenericGenericImportHelper:importAuthServers",
                "Importing NT and AD auth servers");
        List serversAdded = importNtAndAdAuthServers(transactionManager, archive, props);

        Trace.logInfo("GenericGenericImportHelper:importAuthServers",
                "Importing LDAP auth servers");
        List ldapServersAdded = importLdapAuthServers(transactionManager, archive, props);
        // importNtAndAdAuthServers returns a new ArrayList, which is reused as the combined
        // result.
        serversAdded.addAll(ldapServersAdded);

        return serversAdded;
    }

    /**
     * Walks the archive's NT domains and registers at most one auth server per usable domain: type
     * 5 under the NT name, or type 3 when the entry is converted to its AD name.
     */
    private static List importNtAndAdAuthServers(TransactionManager transactionManager,
            DSView2xArchive archive, Properties props) throws SQLException
    {
        List serversAdded = new ArrayList();

        List ntDomainList = archive.getNtDomainList();
        // An absent property defaults to "false", so AD conversion is off unless the caller sets
        // it.
        String szAddAdDomains = props.getProperty(ADD_AD_DOMAINS_PROPERTY, Boolean.FALSE
                .toString());
        Iterator iter = ntDomainList.iterator();
        while (iter.hasNext())
        {
            DSView2xNtDomain dsv2xntDomain = (DSView2xNtDomain) iter.next();

            String szAdDomain = dsv2xntDomain.getProperty("AdDomainName", "");
            String szNtDomain = dsv2xntDomain.getProperty("DomainName", "");
            String szDomain = szNtDomain;
            int nAuthServerType = 5;
            // The tag is set before any skip, so every NT domain entry ends up with at least the
            // "NtDomain" tag, including one skipped below. getAuthServerTypeForDomain and
            // getAdDomainForNtDomain later read this tag through isAddedAsAdDomain.
            dsv2xntDomain.setAddedAs("NtDomain");  // this is internal so no need to translate

            // The BUILTIN domain is registered under the computer name, still as type 5.
            // importInternalUserGroups and importInternalUsers later look up exactly that type 5
            // server by computer name.
            if (szDomain.equalsIgnoreCase("BUILTIN"))
            {
                szDomain = archive.getComputer().getProperty("Computer Name");
                if (szDomain == null || szDomain.equals(""))
                {
                    // We don't know the computer name.
                    // Skip this
                    Trace.logInfo("GenericGenericImportHelper:importNtAndAdAuthServers",
                            "Computer name not provided, skipping BUILTIN domain");
                    continue;
                }
            }
            else
            {
                // This is a regular domain.
                // Check to see if there are user in the domain.
                if (archive.getUserCountForNtDomain(szDomain) <= 0)
                {
                    // A domain with no users in the archive gets no server. The count is taken
                    // with the NT name, before any AD conversion.
                    continue;
                }

                // Determine if we should import the AD domain.
                if (szAdDomain.length() != 0 && szAddAdDomains
                        .equalsIgnoreCase(Boolean.TRUE.toString()))
                {
                    // Conversion needs both a non-empty AdDomainName and AddAdDomains set to true.
                    // For example, NT domain "CORP" with AD name "corp.local" and the flag set
                    // becomes a type 3 server named "corp.local"; with the flag off it stays a
                    // type 5 server named "CORP".
                    szDomain = szAdDomain;
                    nAuthServerType = 3;
                    dsv2xntDomain.setAddedAs("AdDomain");  // No need to translate.
                }
            }

            // Try to add the authentication server if it does not exist yet.
            Trace.logInfo("GenericGenericImportHelper:importNtAndAdAuthServers",
                    "Processing domain=" + szDomain + " for authserver type=" + nAuthServerType);
            // A match needs the same type and a "domain" property equal to the name ignoring case,
            // so running the import again adds no duplicates. The same name can still exist once
            // as type 5 and once as type 3.
            if (!isAuthServerDefined(transactionManager, nAuthServerType, szDomain))
            {
                Properties propsAuthSrv = createNtAndAdAuthServerProperties(nAuthServerType,
                        szDomain);
                // The server's name and its "domain" property are both the resolved domain string,
                // and no certificate is passed.
                AuthServer as = addAuthServer(transactionManager, szDomain, nAuthServerType,
                        propsAuthSrv, null);
                Trace.logInfo("GenericGenericImportHelper:importNtAndAdAuthServers",
                        "Successfully added authentication server for domain=" + szDomain);
                // Only servers created in this call enter the result; an existing match is left as
                // it is.
                serversAdded.add(as);
            }
        }       
        
        return serversAdded;
    }

    /**
     * Registers a type 2 (LDAP) auth server for each archive LDAP service, or reuses one whose
     * "host" property equals the service's HostName exactly, with case counting. Returns only the
     * servers it created.
     */
    private static List importLdapAuthServers(TransactionManager transactionManager,
            DSView2xArchive archive, Properties props) throws SQLException
    {
        List serversAdded = new ArrayList();

        List ldapList = archive.getLdapServices();
        Iterator iter = ldapList.iterator();
        while (iter.hasNext())
        {
            DSView2xLdapService dsv2xLdapService = (DSView2xLdapService) iter.next();
            String szHostName = dsv2xLdapService.getProperty("HostName", "");
            String szName = dsv2xLdapService.getProperty("Name", "");
            // Both the display name and the host are required. A service missing either gets no
            // server and no DSView3xServiceId, so importLdapUsers later skips every user listed
            // under it.
            if (szName.equals("") || szHostName.equals(""))
            {
                // This is not a valid LDAP service.
                continue;
            }

            // Check if we already have an LDAP service defined for
            // this host name.
            AuthServer as = getLdapAuthServer(transactionManager, szHostName);
            // When a server is reused, as keeps the existing object, so the ID stored below points
            // at it and the archive's LDAP attributes are not applied to it. The OID is stored as
            // decimal text that importLdapUsers parses with Long.parseLong.
            if (as == null)
            {
                // Try to add the new authentication server.
                Properties ldapProps = createLdapAuthServerProperties(dsv2xLdapService);
                as = addAuthServer(transactionManager, szName, 2,
                        ldapProps, null);
                Trace.logInfo("GenericGenericImportHelper:importLdapAuthServers",
                        "Successfully added authentication server for LDAP service=" + szName);
                serversAdded.add(as);
            }

            // Store the 3.x auth server ID in the extra properties
            // associated with the DSView 2.x LDAP service. This will
            // be used later.
            dsv2xLdapService.setProperty("DSView3xServiceId", ""
                    + as.getOid());
        }

        return serversAdded;
    }

    /**
     * Creates 3.x user groups for the archive's "ExternalGroup" entries from NT or AD domains,
     * resolving each to the server made by importNtAndAdAuthServers. Every entry that reaches a
     * server and a name gets its OID stored, whether the group was found or created; only created
     * groups are returned.
     */
    private static List importNtAndAdUserGroups(TransactionManager transactionManager,
            DSView2xArchive archive, Properties props) throws SQLException
    {
        List userGroupList = archive.getUsersByType("ExternalGroup");
        List groupsAdded = new ArrayList();

        // Create the user groups.
        Iterator iter = userGroupList.iterator();
        while (iter.hasNext())
        {
            DSView2xUser dsv2xUser = (DSView2xUser) iter.next();
            String szUserPart = dsv2xUser.getProperty("UserNamePart", "");
            String szAdUserPart = dsv2xUser.getProperty("AdUserNamePart", "");
            String szDomainPart = dsv2xUser.getProperty("DomainNamePart", "");
            // Groups with an empty domain part or the BUILTIN domain are left to
            // importInternalUserGroups.
            if (szDomainPart.equals("") || szDomainPart.equalsIgnoreCase("BUILTIN"))
            {
                // This is a built-in user group. Skip it.
                continue;
            }

            // Find the auth server for this user group.
            int nAuthServerType = getAuthServerTypeForDomain(archive, szDomainPart);
            // -1 means that no NT domain entry in the archive has exactly this DomainName, with
            // case counting.
            if (nAuthServerType == -1)
            {
                // This domain was not added. Skip it.
                continue;
            }

            // Determine the domain to use for the global lookup. If the
            // NT domain was AD-converted, we must convert back or the
            // lookup will fail.
            if (nAuthServerType == 3)
            {
                // For a type 3 domain the server is looked up by the AD domain name, so "CORP"
                // resolves to its AdDomainName. The AD form of the group name replaces the NT form
                // only when it is present.
                szDomainPart = getAdDomainForNtDomain(archive, szDomainPart);
                if (!szAdUserPart.equals(""))
                {
                    szUserPart = szAdUserPart;
                }
            }

            // Find the appropriate auth server for this domain.
            AuthServer as = getAuthServerForDomain(transactionManager, nAuthServerType,
                    szDomainPart);
            // The entry is skipped when no server of that type carries this domain, for example a
            // domain that had no users and so got no server.
            if (as == null)
            {
                Trace.logInfo("GenericGenericImportHelper:importNtAndAdUserGroups",
                        "Could not find an AuthServer for domain=" + szDomainPart);
                continue;
            }

            // Check if the user group already exists.
            UserGroup ug = getUserGroup(transactionManager, as, szUserPart);
            // The match ignores case and looks only at groups tied to this auth server.
            if (ug != null)
            {
                Trace.logInfo("GenericGenericImportHelper:importNtAndAdUserGroups",
                        "The user group " + szUserPart + " already exists");

                // Store the 3.x OID.
                dsv2xUser.setProperty("DSView3xId", ""
                        + ug.getOid());

                continue;
            }

            // Determine the roles to use for this new group.
            RoleParams rp = determineRole(archive, dsv2xUser);

            // Create the new user group.
            ug = addUserGroup(transactionManager, szUserPart, rp.getPreemptionLevel(), as, rp
                    .getRole());

            // Keep a reference to this newly-created group.
            groupsAdded.add(ug);

            // Store the 3.x OID.
            dsv2xUser.setProperty("DSView3xId", ""
                    + ug.getOid());
            // The new group gets its rights copied from the built-in role group inside
            // addUserGroup, and a failure there throws out of this whole loop.
            Trace.logInfo("GenericGenericImportHelper:importNtAndAdUserGroups",
                    "Successfully added user group=" + szUserPart);
        }

        return groupsAdded;
    }

    /**
     * Creates groups for "InternalGroup" entries whose domain part is BUILTIN, under the type 5
     * server that importNtAndAdAuthServers registered for BUILTIN under the computer name.
     */
    private static List importInternalUserGroups(TransactionManager transactionManager,
            DSView2xArchive archive, Properties props) throws SQLException
    {
        List userGroupList = archive.getUsersByType("InternalGroup");
        List groupsAdded = new ArrayList();

        // This needs the computer name for which the user groups are being defined.
        String szComputerName = archive.getComputer().getProperty(
                "Computer Name");
        // A null or empty computer name returns an empty list, because BUILTIN groups can only be
        // matched to a server named after the computer.
        if (szComputerName == null || szComputerName.equals(""))
        {
            // We don't know the computer name.
            Trace
                    .logInfo(
                            "GenericGenericImportHelper:importInternalUserGroups",
                            "Computer name not provided so internal user groups will not be added");
            return groupsAdded;
        }

        // Create the user groups.
        Iterator iter = userGroupList.iterator();
        while (iter.hasNext())
        {
            DSView2xUser dsv2xUser = (DSView2xUser) iter.next();
            String szUserPart = dsv2xUser.getProperty("UserNamePart", "");
            String szDomainPart = dsv2xUser.getProperty("DomainNamePart", "");
            // Entries with any other domain part, including an empty one, are ignored here.
            if (szUserPart.equals("") || !szDomainPart.equalsIgnoreCase("BUILTIN"))
            {
                // Only named BUILTIN user groups are handled here. Skip it.
                continue;
            }

            // This is an internal user group. Use the computer name to
            // find the appropriate auth server.
            AuthServer as = getAuthServerForDomain(transactionManager,
                    5,
                    szComputerName);
            // This lookup does not depend on the entry, so if it finds nothing it finds nothing
            // for every entry in the loop.
            if (as == null)
            {
                Trace.logInfo("GenericGenericImportHelper:importInternalUserGroups",
                        "Could not find an AuthServer for domain=" + szDomainPart);
                continue;
            }

            // Check if the user group already exists.
            UserGroup ug = getUserGroup(transactionManager, as, szUserPart);
            if (ug != null)
            {
                Trace.logInfo("GenericGenericImportHelper:importInternalUserGroups",
                        "The user group " + szUserPart + " already exists");

                // Store the 3.x OID.
                dsv2xUser.setProperty("DSView3xId", ""
                        + ug.getOid());
                
                continue;
            }

            // Determine the roles to use for this new group.
            RoleParams rp = determineRole(archive, dsv2xUser);

            // Create the new user group.
            ug = addUserGroup(transactionManager, szUserPart, rp.getPreemptionLevel(), as, rp
                    .getRole());

            // Keep a reference to this newly-created group.
            groupsAdded.add(ug);

            // Store the 3.x OID.
            dsv2xUser.setProperty("DSView3xId", ""
                    + ug.getOid());
            
            Trace.logInfo("GenericGenericImportHelper:importInternalUserGroups",
                    "Successfully added user group=" + szUserPart);
        }
        
        return groupsAdded;
    }

    /**
     * Import the NT, AD and internal user groups. The user groups must be imported
     * before the users.
     */
    public static List importUserGroups(TransactionManager transactionManager,
            DSView2xArchive archive, Properties props) throws SQLException
    {
        // Needs importAuthServers to have run, because the group steps read the NT domain tags and
        // need the servers it created. Returns the created groups, NT/AD ones first and then
        // internal ones.
        Trace.logInfo("GenericGenericImportHelper:importUserGroups",
                "Importing NT and AD user groups");
        List userGroupsAdded = importNtAndAdUserGroups(transactionManager, archive, props);

        Trace.logInfo("GenericGenericImportHelper:importUserGroups",
                "Importing internal user groups");
        List internalGroupsAdded = importInternalUserGroups(transactionManager, archive, props);
        userGroupsAdded.addAll(internalGroupsAdded);

        return userGroupsAdded;
    }

    /**
     * Runs the NT/AD, LDAP and internal user steps in that order and joins the users they created.
     * Each step checks for an existing user with User.findByName, which takes only the name and no
     * auth server, so a name that is found is not created again for another source.
     */
    public static List importUsers(TransactionManager transactionManager, DSView2xArchive archive,
            Properties props) throws SQLException
    {
        Trace.logInfo("GenericGenericImportHelper:importUsers", "Importing NT and AD users");
        List usersAdded = importNtAndAdUsers(transactionManager, archive, props);

        Trace.logInfo("GenericGenericImportHelper:importUsers", "Importing LDAP users");
        List ldapUsersAdded = importLdapUsers(transactionManager, archive, props);
        usersAdded.addAll(ldapUsersAdded);

        Trace.logInfo("GenericGenericImportHelper:importUsers", "Importing internal users");
        List internalUsersAdded = importInternalUsers(transactionManager, archive, props);
        usersAdded.addAll(internalUsersAdded);

        return usersAdded;
    }

    /**
     * Creates users for "ExternalUser" entries of NT and AD domains, resolving names and domains
     * as importNtAndAdUserGroups does. Here the name check runs before the server lookup, so an
     * existing user has its OID recorded even when its domain has no server.
     */
    private static List importNtAndAdUsers(TransactionManager transactionManager,
            DSView2xArchive archive, Properties props) throws SQLException
    {
        // "ExternalUser" entries carry the name in UserNamePart and the domain in DomainNamePart.
        // AdUserNamePart is used only when the domain was converted to AD.
        List userList = archive.getUsersByType("ExternalUser");
        List usersAdded = new ArrayList();

        // Create the NT and AD domain user.
        Iterator iter = userList.iterator();
        while (iter.hasNext())
        {
            DSView2xUser dsv2xUser = (DSView2xUser) iter.next();

            String szUserPart = dsv2xUser.getProperty("UserNamePart", "");
            String szAdUserPart = dsv2xUser.getProperty("AdUserNamePart", "");
            String szDomainPart = dsv2xUser.getProperty("DomainNamePart", "");
            if (szDomainPart.equals("") || szDomainPart.equalsIgnoreCase("BUILTIN"))
            {
                // This is a BUILTIN user. Skip this!
                continue;
            }

            // Find the auth server for this user.
            int nAuthServerType = getAuthServerTypeForDomain(archive, szDomainPart);
            if (nAuthServerType == -1)
            {
                // This domain was not added. Skip it.
                continue;
            }

            // The user id for NT domain and AD domain may be different.
            // Find the user id to use.
            if (nAuthServerType == 3)
            {
                szDomainPart = getAdDomainForNtDomain(archive, szDomainPart);
                if (!szAdUserPart.equals(""))
                {
                    szUserPart = szAdUserPart;
                }
            }

            // This check runs after the AD substitution, so an entry with only an AD user name
            // still goes on once its domain is AD-converted.
            if (szUserPart.equals(""))
            {
                // There is no user name part to use.
                continue;
            }
            
            // Check if the user already exists.
            User user = User.findByName(transactionManager, szUserPart);
            // The existing user's OID is recorded even when that user belongs to another auth
            // server.
            if (user != null)
            {
                Trace.logInfo("GenericGenericImportHelper:importNtAndAdUsers", "The user "
                        + szUserPart + " already exists");
                
                // Store the 3.x OID.
                dsv2xUser.setProperty("DSView3xId", ""
                        + user.getOid());

                continue;
            }

            // Find the appropriate auth server for this domain.
            AuthServer as = getAuthServerForDomain(transactionManager, nAuthServerType,
                    szDomainPart);
            // Users whose domain has no matching server are skipped without a trace entry.
            if (as == null)
            {
                continue;
            }

            // Determine the roles to use for this new user.
            RoleParams rp = determineRole(archive, dsv2xUser);

            // Create the new user along with the role membership.
            List roleList = new ArrayList();
            // The role name doubles as the list of group names for addUser, which maps the user
            // only to a matching group on the server with OID -1.
            roleList.add(rp.getRole());

            user = addUser(transactionManager, szUserPart, rp.getPreemptionLevel(), as, roleList);
            usersAdded.add(user);

            // Store the 3.x OID.
            dsv2xUser.setProperty("DSView3xId", ""
                    + user.getOid());
            Trace.logInfo("GenericGenericImportHelper:importNtAndAdUsers",
                    "Successfully added user=" + szUserPart);
        }

        return usersAdded;
    }

    /**
     * Creates the users listed under each archive LDAP service and links them to the server whose
     * OID importLdapAuthServers stored in the service's DSView3xServiceId property.
     */
    private static List importLdapUsers(TransactionManager transactionManager,
            DSView2xArchive archive, Properties props) throws SQLException
    {
        List usersAdded = new ArrayList();

        List ldapList = archive.getLdapServices();
        Iterator iterLdapSvc = ldapList.iterator();
        while (iterLdapSvc.hasNext())
        {
            DSView2xLdapService dsv2xLdapService = (DSView2xLdapService) iterLdapSvc.next();

            // Create the user.
            List userList = dsv2xLdapService.getUserList();
            Iterator iterLdapUser = userList.iterator();
            while (iterLdapUser.hasNext())
            {
                DSView2xLdapUser dsv2xLdapUser = (DSView2xLdapUser) iterLdapUser.next();
                DSView2xUser dsv2xUser = dsv2xLdapUser.get2xUser();
                // Each LDAP user entry must point to its general archive user record, which
                // carries the name and the role data.
                if (dsv2xUser == null)
                {
                    // Must have a 2.x user for this.
                    Trace.logInfo("GenericImportHelper:importLdapUsers",
                            "Did not find DSView2xUser for DSView2xLdapUser "
                                    + dsv2xLdapUser.toString());
                    continue;
                }

                // Get the name to use.
                String szUserPart = dsv2xUser.getProperty("UserNamePart", "");
                // An empty name can be neither looked up nor created.
                if (szUserPart.equals(""))
                {
                    // There is no user name part to use.
                    Trace.logInfo("GenericImportHelper:importLdapUsers",
                            "Skipping the LDAP user because 2.x name is empty, user="
                                    + dsv2xLdapUser.toString());
                    continue;
                }

                // Check if the user already exists.
                User user = User.findByName(transactionManager, szUserPart);
                if (user != null)
                {
                    Trace.logInfo("GenericImportHelper:importLdapUsers", "The user " + szUserPart
                            + " already exists");
                    
                    // Store the 3.x OID.
                    dsv2xUser.setProperty("DSView3xId", ""
                            + user.getOid());

                    continue;
                }

                // Get the appropriate auth server.
                long lAuthSvrOid = -1;
                // A missing property gives "", which Long.parseLong rejects, so lAuthSvrOid stays
                // -1 and the check below skips the user. Any other non-numeric text is handled the
                // same way.
                try
                {
                    String szAuthSvrOid = dsv2xLdapService.getProperty(
                            "DSView3xServiceId", "");
                    lAuthSvrOid = Long.parseLong(szAuthSvrOid);
                } catch (NumberFormatException nfe)
                {
                }
                if (lAuthSvrOid == -1)
                {
                    // We do not have the auth server OID for this
                    // LDAP service.
                    Trace.logError("GenericImportHelper:importLdapUsers",
                            "Could not find the 3.x auth server OID for LDAP service="
                                    + dsv2xLdapService.toString());
                    continue;
                }

                // The server is fetched again by its OID rather than carried over as an object
                // from the auth server step.
                AuthServer as = AuthServer.find(transactionManager, lAuthSvrOid);
                if (as == null)
                {
                    // Failed to get the auth server.
                    Trace.logError("GenericImportHelper:importLdapUsers",
                            "Could not find the 3.x auth server for LDAP service="
                                    + dsv2xLdapService.toString());
                    continue;
                }

                // Determine the roles to use for this new user.
                RoleParams rp = determineRole(archive, dsv2xUser);

                // Create the new user along with the role membership.
                List roleList = new ArrayList();
                roleList.add(rp.getRole());

                user = addUser(transactionManager, szUserPart, rp.getPreemptionLevel(), as,
                        roleList);
                // Only new users enter the result; entries matched to existing users are left out.
                usersAdded.add(user);

                // Store the 3.x OID.
                dsv2xUser.setProperty("DSView3xId", ""
                        + user.getOid());
                Trace.logInfo("GenericImportHelper:importLdapUsers", "Successfully added user="
                        + szUserPart);
            }
        }

        return usersAdded;
    }

    /**
     * Creates users for "InternalUser" entries with an empty or BUILTIN domain part, under the
     * type 5 server registered for the computer name.
     */
    private static List importInternalUsers(TransactionManager transactionManager,
            DSView2xArchive archive, Properties props) throws SQLException
    {
        List userList = archive.getUsersByType("InternalUser");
        List usersAdded = new ArrayList();

        // This needs the computer name for which the users are being defined.
        String szComputerName = archive.getComputer().getProperty(
                "Computer Name");
        // Only a null computer name returns early here.
        if (szComputerName == null)
        {
            // We don't know the computer name.
            Trace.logInfo("GenericImportHelper:importInternalUsers",
                    "Computer name not provided so internal users will not be added");
            return usersAdded;
        }

        // Create the internal user.
        Iterator iter = userList.iterator();
        while (iter.hasNext())
        {
            DSView2xUser dsv2xUser = (DSView2xUser) iter.next();

            String szUserPart = dsv2xUser.getProperty("UserNamePart", "");
            String szDomainPart = dsv2xUser.getProperty("DomainNamePart", "");
            if (szUserPart.equals(""))
            {
                // There is no user name part to use.
                continue;
            }

            // Check if the user already exists.
            User user = User.findByName(transactionManager, szUserPart);
            // The existence check comes before the domain check, so an entry with a foreign domain
            // part still gets the OID of an existing user with the same name.
            if (user != null)
            {
                Trace.logError("GenericImportHelper:importUsers", "The user " + szUserPart
                        + " already exists");
                
                // Store the 3.x OID.
                dsv2xUser.setProperty("DSView3xId", ""
                        + user.getOid());

                continue;
            }

            // Internal users are accepted only with an empty or BUILTIN domain part.
            if (!szDomainPart.equals("") && !szDomainPart.equalsIgnoreCase("BUILTIN"))
            {
                // We are having an internal user that has a domain part. Weird. Skip this.
                continue;
            }

            // Find the appropriate auth server for this domain.
            AuthServer as = getAuthServerForDomain(transactionManager, 5,
                    szComputerName);
            // Without that server the user is skipped without a trace entry.
            if (as != null)
            {
                // Determine the roles to use for this new user.
                RoleParams rp = determineRole(archive, dsv2xUser);

                // Create the new user along with the role membership.
                List roleList = new ArrayList();
                roleList.add(rp.getRole());

                // The same role handling as the other user steps applies: the role group mapping
                // is added only when that group belongs to the server with OID -1.
                user = addUser(transactionManager, szUserPart, rp.getPreemptionLevel(), as, roleList);
                usersAdded.add(user);
                
                // Store the 3.x OID.
                dsv2xUser.setProperty("DSView3xId", ""
                        + user.getOid());
                Trace.logInfo("GenericImportHelper:importInternalUsers",
                        "Successfully added user=" + szUserPart);
            }
        }
        
        return usersAdded;
    }

    /**
     * Applies the three 2.x settings groups only when ApplySystemSettings is exactly "true". Each
     * step stands alone: an unparsable value makes that step return early and the next one still
     * runs, while an SQLException from any step ends the call.
     */
    public static void importSystemSettings(TransactionManager transactionManager,
            DSView2xArchive archive, Properties props) throws SQLException
    {
        String szApplySystemSettings = props.getProperty(APPLY_SYSTEM_SETTINGS_PROPERTY);
        if (szApplySystemSettings != null
                && Boolean.TRUE.toString().equals(szApplySystemSettings))
        {
            Trace.logInfo("GenericGenericImportHelper:importSystemSettings",
                    "Importing video viewer settings");
            importVideoViewerSettings(transactionManager, archive, props);
    
            Trace.logInfo("GenericGenericImportHelper:importSystemSettings",
                    "Importing status polling settings");
            importStatusPollingSettings(transactionManager, archive, props);
    
            Trace.logInfo("GenericGenericImportHelper:importSystemSettings",
                    "Importing event log settings");
            importEventLogSettings(transactionManager, archive, props);
        }
    }

    //
    // General utility methods for this class.
    //

    private static AuthServer addAuthServer(TransactionManager transactionManager, String szName,
            int nType, Properties props, Certificate cert) throws SQLException
    {
        // Needs a thread user whose active domain gives the new server its domain, as with every
        // other object created in this class.
        AuthServer as = GlobalInjectService.getService(AuthServer.class);
        as.setName(szName);
        as.setDomainId(User.getThreadUser().getActiveDomainId());
        as.setType(nType);
        as.setProperties(props);
        as.save(transactionManager);

        // We need this to set the auth server ID into the cert DO.
        if (props.getProperty("ssl", "").equals("true") && cert != null)
        {
            // The certificate is linked only when "ssl" is exactly "true" and a certificate is
            // given. Both callers in this class pass null, so this branch is not reached from
            // here.
            cert.setAuthServer(as);
            cert.save(transactionManager);
        }

        return as;
    }

    /**
     * Creates a type 2 group tied to authServer in the active domain and copies to it the rights
     * of the built-in type 1 group named szRole, such as "usergroups.built-in.users". A group on
     * the server with OID -1 is saved without copied rights.
     */
    private static UserGroup addUserGroup(TransactionManager transactionManager, String szName,
            int nPreemptionLevel, AuthServer authServer, String szRole)
            throws SQLException
    {
        Domain domain = User.getThreadUser().getActiveDomain();
        UserGroup group = GlobalInjectService.getService(UserGroup.class);
        group.setDomainId(domain.getOid());
        group.setType(2);
        group.setAuthServerId(authServer.getOid());
        group.setPreemptionLevel(nPreemptionLevel);
        group.setName(szName);
        group.save(transactionManager);

        // Change access rights for the new user group
        if (authServer.getOid() != -1L)
        {
            UserGroup ugRole;
            try
            {
                // Use the built-in group that has access rights associated with it.
                // This group defines the basic set of access rights.
                ugRole = UserGroup.find(transactionManager,
                        "m_lDomainId = ? AND m_nType = ? AND m_szName = ?", new Object[]
                        { domain, new Integer(1), szRole });

                // If no built-in group has that role name, the new group is kept with the rights
                // it had when saved.
                if (ugRole != null)
                {
                    // Get the appropriate authorizer.
                    AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(domain.getOid());
                    // The role group's rights are read through the domain's authorizer and written
                    // onto the new group.
                    ai.setRights(group, domain, ai.getRights(new AuthorizationGroup[]
                    { ugRole }, domain));
                }                
            } catch (ExceptionRequestFailed erf)
            {
                Trace.logError("GenericImportHelper:addUserGroup", "Failed to set rights on new group",
                        erf);
                // On failure the group just saved is deleted and the error is rethrown as an
                // SQLException, which ends the calling import method.
                group.delete(transactionManager);
                throw new SQLException("Failed to set rights on new group");
            }
        }

        return group;
    }

    /**
     * Saves a user in the active domain after first deleting virtual users with the same name
     * there. userGroupList holds group names, not group objects.
     */
    private static User addUser(TransactionManager transactionManager, String szName, 
            int nPreemptionLevel, AuthServer authServer, List userGroupList)
            throws SQLException
    {
        // Delete all virtual users with the same name
        User.deleteAll(transactionManager,
                "m_lDomainId = ? AND m_szName = ? AND m_byVirtual = ?", new Object[]
                { User.getThreadUser().getActiveDomain(), szName, Boolean.TRUE });

        // Add the new user.
        User user = GlobalInjectService.getService(User.class);
        user.setDomainId(User.getThreadUser().getActiveDomainId());
        user.setPreemptionLevel(nPreemptionLevel);
        user.setName(szName);
        user.setAuthServerId(authServer.getOid());
        user.save(transactionManager);

        // If the user belongs to the main auth server, set a random
        // password that must be changed at the next login.
        if (authServer.getOid() == -1L)
        {
            // Users of the server with OID -1 get an internal password entry.
            IntAuthenticationEntry iae = GlobalInjectService.getService(IntAuthenticationEntry.class);
            iae.setUser(user);
            // 130 random bits printed in base 32 give at most 26 characters (130 / 5). The entry
            // is expired, so the user must set a new password at the next login.
            iae.setPassword(new BigInteger(130, new SecureRandom()).toString(32));
            iae.setExpiresNextLogin(true);
            iae.setDisabled(false);
            iae.setExpiresNever(false);
            iae.setLockoutCount(0);
            iae.setLockoutTime(null);
            iae.setPasswordReadonly(false);
            iae.save(transactionManager);
        }

        // Add the user group membership.
        Iterator iter = userGroupList.iterator();
        while (iter.hasNext())
        {
            String szGroupName = (String) iter.next();
            // The group is looked up by name alone, and a mapping is added only when the group
            // found belongs to the server with OID -1; any other group, or no group, adds nothing.
            UserGroup ug = UserGroup.find(transactionManager, "m_szName = ?", new Object[] { szGroupName });
            if (ug != null && ug.getAuthServerId() == -1L)
            {
                // Create the user group mapping to the internal auth server.
                UserGroupMapping ugm = GlobalInjectService.getService(UserGroupMapping.class);
                ugm.setUser(user);
                ugm.setUserGroup(ug);
                ugm.save(transactionManager);
            }
        }

        return user;
    }

    /**
     * Returns true when an auth server of the active domain has the given type and a "domain"
     * property equal to szDomain ignoring case; a missing property counts as "".
     */
    private static boolean isAuthServerDefined(TransactionManager transactionManager, int nAuthServerType,
            String szDomain) throws SQLException
    {
        Domain domain = User.getThreadUser().getActiveDomain();
        List authServerList = domain.getAuthServers(transactionManager);
        Iterator iter = authServerList.iterator();
        while (iter.hasNext())
        {
            AuthServer as = (AuthServer) iter.next();
            if (as.getType() == nAuthServerType)
            {
                String szExistingDomain = as.getProperty("domain", "");
                if (szExistingDomain.equalsIgnoreCase(szDomain))
                {
                    Trace.logInfo("GenericImportHelper:isAuthServerDefined", "The domain="
                            + szDomain + " already exists");
                    return true;
                }
            }
        }

        Trace.logInfo("GenericImportHelper:isAuthServerDefined", "The domain=" + szDomain
                + " does not exist");
        return false;
    }

    /**
     * Returns the first type 2 server of the active domain whose "host" equals szHostName exactly,
     * or null if there is none.
     */
    private static AuthServer getLdapAuthServer(TransactionManager transactionManager, String szHostName)
            throws SQLException
    {
        Domain domain = User.getThreadUser().getActiveDomain();
        List authServerList = domain.getAuthServers(transactionManager);
        Iterator iter = authServerList.iterator();
        while (iter.hasNext())
        {
            AuthServer as = (AuthServer) iter.next();
            if (as.getType() == 2)
            {
                String szExistingHostName = as.getProperty("host", "");
                if (szExistingHostName.equals(szHostName))
                {
                    return as;
                }
            }
        }

        return null;
    }

    /**
     * Builds the properties for a new type 5 or type 3 server. Both set the domain and anonymous
     * browsing, and type 3 also turns SSL and referral chasing off; any other type gets an empty
     * set.
     */
    private static Properties createNtAndAdAuthServerProperties(int nAuthServerType, String szDomain)
    {
        Properties props = new Properties();

        if (nAuthServerType == 5)
        {
            props.setProperty("domain", szDomain);
            props.setProperty("browse", ""+AuthenticatorNTDomain.BROWSE_STATE_ANONYMOUS);
        }
        else if (nAuthServerType == 3)
        {
            props.setProperty("domain", szDomain);
            props.setProperty("browse", ""+AuthenticatorNTDomain.BROWSE_STATE_ANONYMOUS);
            props.setProperty("ssl", "false");
            props.setProperty("referralChasing", "false");
        }

        return props;
    }

    /**
     * Maps the 2.x LDAP service attributes to the properties of a 3.x LDAP server, with missing
     * attributes becoming empty strings.
     */
    private static Properties createLdapAuthServerProperties(DSView2xLdapService dsv2xLdapService)
    {
        Properties props = new Properties();

        // Get all the attributes.
        // Missing attributes default to an empty string.
        String szHostName = dsv2xLdapService.getProperty("HostName", "");
        String szPort = dsv2xLdapService.getProperty("TcpPort", "");
        String szSSL = dsv2xLdapService.getProperty("SSL", "");
        String szBaseDn = dsv2xLdapService.getProperty("BaseDn", "");
        String szKeyAttr = dsv2xLdapService.getProperty("KeyAttr", "");
        String szObjectClass = dsv2xLdapService.getProperty("ObjectClass", "");
        String szDescr = dsv2xLdapService.getProperty("KeyDesc", "");
        // Groups are searched under the same base DN as users, with class groupOfNames and members
        // listed in "member".
        String szGroupBaseDn = szBaseDn;
        String szGroupObjectClass = "groupOfNames";
        String szGroupMembersAttr = "member";
        String szAnonymous = dsv2xLdapService.getProperty("Anonymous", "");
        String szUserName = dsv2xLdapService.getProperty("UserName", "");
        String szPassword = dsv2xLdapService.getProperty("Password", "");

        // Alright; now let's fill in the property object.
        props.setProperty("host", szHostName);
        props.setProperty("port", szPort);
        props.setProperty("ssl", szSSL);
        props.setProperty("ssl", szSSL);
        props.setProperty("referralChasing", "false");

        // Add a wildcard IP entry when SSL is enabled.
        if (szSSL.equalsIgnoreCase("true"))
        {
            props.setProperty("ip.0", "0.0.0.0"); 
        }

        props.setProperty("userBaseDN", szBaseDn);
        props.setProperty("userKeyAttr", szKeyAttr);
        props.setProperty("userClass", szObjectClass);
        props.setProperty("userDisplayAttr", szDescr);
        props.setProperty("groupBaseDN", szGroupBaseDn);
        props.setProperty("groupClass", szGroupObjectClass);
        props.setProperty("groupRefAttr", szGroupMembersAttr);
        props.setProperty("browse", ""+AuthenticatorNTDomain.BROWSE_STATE_ANONYMOUS);
        // Browsing stays anonymous unless Anonymous is "false" in any case; then the service's
        // user name and password are stored for browsing. An empty or any other value keeps
        // anonymous browsing.
        if (szAnonymous.equalsIgnoreCase("false"))
        {
            // Not anonymous.
            props.setProperty("browse", ""+AuthenticatorNTDomain.BROWSE_STATE_ENABLED);
            props.setProperty("browseUser", szUserName);
            props.setProperty("browsePassword", szPassword);
        }

        return props;
    }

    /**
     * Returns the first group of this auth server whose name equals szName ignoring case, or null.
     */
    private static UserGroup getUserGroup(TransactionManager transactionManager, AuthServer as,
            String szName) throws SQLException
    {
        List userGroupList = UserGroup.findAllByAuthServer(transactionManager, as);

        Iterator iter = userGroupList.iterator();
        while (iter.hasNext())
        {
            UserGroup ug = (UserGroup) iter.next();
            if (ug.getName().equalsIgnoreCase(szName))
            {
                return ug;
            }
        }

        return null;
    }

    /**
     * Finds the first NT domain entry whose DomainName equals szName exactly and returns 3 if it
     * was tagged as AD, else 5. Returns -1 when no entry matches, so the result depends on the
     * tags set by importNtAndAdAuthServers.
     */
    private static int getAuthServerTypeForDomain(DSView2xArchive archive, String szName)
    {
        int nType = -1;
        List list = archive.getNtDomainList();
        Iterator iter = list.iterator();
        while (iter.hasNext())
        {
            DSView2xNtDomain ntDomain = (DSView2xNtDomain) iter.next();
            if (!ntDomain.getProperty("DomainName", "").equals(szName))
            {
                continue;
            }

            nType = 5;
            if (ntDomain.isAddedAsAdDomain())
            {
                nType = 3;
            }
            break;
        }

        return nType;
    }

    /**
     * Returns the first server of the active domain that has type nType and a "domain" property
     * equal to szName ignoring case, or null.
     */
    private static AuthServer getAuthServerForDomain(TransactionManager transactionManager,
            int nType, String szName) throws SQLException
    {
        Domain domain = User.getThreadUser().getActiveDomain();
        List authServerList = domain.getAuthServers(transactionManager);

        Iterator iter = authServerList.iterator();
        while (iter.hasNext())
        {
            AuthServer as = (AuthServer) iter.next();

            // Compare the auth server type.
            if (as.getType() == nType)
            {
                // This auth server has the same type as the one
                // being sought after.
                // Check the associated domain name.
                String szFoundDomain = as.getProperty("domain");
                // getProperty is called without a default, so a server lacking "domain" never
                // matches here.
                if (szFoundDomain != null && szFoundDomain.equalsIgnoreCase(szName))
                {
                    // Return the auth server we found.
                    return as;
                }
            }
        }

        // No auth server found for this domain.
        return null;
    }

    /**
     * Returns the AdDomainName of the first entry that matches szDomainToResolve ignoring case and
     * was tagged as AD; otherwise returns the input unchanged.
     */
    private static String getAdDomainForNtDomain(DSView2xArchive archive, String szDomainToResolve)
    {
        String szDomainResolved = szDomainToResolve;

        List list = archive.getNtDomainList();
        Iterator iter = list.iterator();
        while (iter.hasNext())
        {
            DSView2xNtDomain dsv2xNtDomain = (DSView2xNtDomain) iter.next();
            String szDomainName = dsv2xNtDomain.getProperty("DomainName", "");
            if (szDomainName.equalsIgnoreCase(szDomainToResolve)
                    && dsv2xNtDomain.isAddedAsAdDomain())
            {
                // OK, we found the AD domain for this NT domain.
                szDomainResolved = dsv2xNtDomain
                        .getProperty("AdDomainName");
                break;
            }
        }

        return szDomainResolved;
    }

    /**
     * Holds the built-in group name and the preemption level chosen by determineRole; both are set
     * once, in the constructor.
     */
    private static class RoleParams
    {
        private String m_szRole;
        private int m_nPreemptionLevel;

        public RoleParams(String szRole, int nPreemptionLevel)
        {
            m_szRole = szRole;
            m_nPreemptionLevel = nPreemptionLevel;
        }

        public String getRole()
        {
            return m_szRole;
        }
        
        public int getPreemptionLevel()
        {
            return m_nPreemptionLevel;
        }
    }

    /**
     * Maps the role number from the archive user to a built-in group name. 1 gives the DSView
     * administrators group and 3 the appliance administrators group, both with preemption level 3;
     * every other number gives the users group with level 1.
     */
    private static RoleParams determineRole(DSView2xArchive archive, DSView2xUser dsv2xUser)
    {
        // Define the role.
        int nPreemptionLevel = 1;
        int nRole = dsv2xUser.determineDSView3xUserRole(archive);
        String szRole = "";
        switch (nRole)
        {
            case 1:
            {
                // Map to the DSView administrators group.
                szRole = "usergroups.built-in.dsview.admin";
                nPreemptionLevel = 3;
                break;
            }
            case 3:
            {
                // Map to the appliance administrators group.
                szRole = "usergroups.built-in.appliance.admin";
                nPreemptionLevel = 3;
                break;
            }
            default:
            {
                // Map to the regular users group.
                szRole = "usergroups.built-in.users";
                nPreemptionLevel = 1;
                break;
            }
        }

        RoleParams rp = new RoleParams(szRole, nPreemptionLevel);
        return rp;
    }

    /**
     * Writes one audit entry for each created auth server, unit, user, user group or unit group
     * found in any list of the map. Objects of other types are skipped and do not count toward the
     * batch.
     */
    public static void logEvents(HashMap eventsByType)
    {
        try
        {
            // Get the list of all added events.
            List objectsToLogList = new ArrayList();
            // The keys are ignored, and the lists of all keys are merged in the HashMap's
            // iteration order.
            Iterator iter = eventsByType.values().iterator();
            while (iter.hasNext())
            {
                List list = (List) iter.next();
                objectsToLogList.addAll(list);
            }
    
            // Get the user name and domain name for log entries.
            String szUser = User.getThreadUser().getName();
            Domain domain = User.getThreadUser().getActiveDomain();
    
            // Log them in the audit log, sleeping after each batch.
            int nLogged = 0;
            
            Trace.logInfo("GenericGenericImportHelper:logEvents", "About to log "
                    + objectsToLogList.size() + " event(s)");
            Iterator iter1 = objectsToLogList.iterator();
            while (iter1.hasNext())
            {
                String szName = "";
                AuditEvent ae = null;
                Unit unit = null;
                Object object = iter1.next();
    
                // Determine how to construct the log message.
                if (object instanceof AuthServer)
                {
                    AuthServer as = (AuthServer) object;
                    szName = as.getName();
                    ae = AuditEvent.EVENT_AUTHSERVER_ADDED;
                }
                else if (object instanceof Unit)
                {
                    unit = (Unit) object;
                    szName = unit.getName();
                    ae = AuditEvent.EVENT_UNIT_ADDED;
                }
                else if (object instanceof User)
                {
                    User user = (User) object;
                    szName = user.getName();
                    ae = AuditEvent.EVENT_USER_ADDED;
                }
                else if (object instanceof UserGroup)
                {
                    UserGroup ug = (UserGroup) object;
                    szName = ug.getDisplayName();
                    ae = AuditEvent.EVENT_USERGROUP_ADDED;
                }
                else if (object instanceof UnitGroup)
                {
                    UnitGroup ug = (UnitGroup) object;
                    szName = ug.getName();
                    ae = AuditEvent.EVENT_UNIT_GROUP_ADDED;
                }
                
                // Unit entries are logged against the unit itself, and all other entries against
                // the active domain, each with the thread user's name.
                if (ae != null)
                {
                    // Log it for unit securable objects.
                    if (unit != null)
                    {
                        AuditLogService.log(ae, unit, szUser,
                                new String[] { szName });
                    }
                    else
                    {
                        // The object's name is the single message argument; user groups use their
                        // display name.
                        AuditLogService.log(domain, ae, szUser,
                                new String[] { szName });
                    }
                    
                    nLogged++;
                }
                
                // Only logged events are counted. For example, 120 logged events cause pauses
                // after the 50th and the 100th, and none after the last 20.
                if (nLogged >= MAX_EVENTS_BEFORE_SLEEP)
                {
                    // We have reached our limit. Sleep for a while.
                    nLogged = 0;
                    try
                    {
                        Thread.sleep(DELAY_BETWEEN_MAX_EVENTS);
                    } catch (Exception ex) 
                    {
                    }
                }
            }
        } catch (SQLException sqle)
        {
            // A database error ends the loop, and events not yet written are dropped; the error is
            // traced but not thrown.
            Trace.logError("GenericGenericImportHelper:logEvents", "Database error", sqle);
        }
    }

    /**
     * Writes every entry of errorList, each of which must be an ImportError, to a new CSV file
     * with the header first, and returns the file's canonical path. An empty list still gives a
     * file holding only the header.
     */
    public static String logImportErrors(List errorList) throws IOException
    {
        int errorCount = errorList.size();
        String logFileName = getImportErrorsCSVFilename();
        Trace.logInfo("GenericImportHelper:logImportErrors", "Writing import error log with "
                + errorCount + " errors.");

        // A relative name resolves against the JVM's working directory, as java.io.File does.
        File logFile = new File(logFileName);
        PrintWriter logWriter = null; 
        try
        {
            // FileOutputStream replaces any existing file with the same name.
            logWriter = new PrintWriter(new FileOutputStream(logFile));
        } catch (IOException ix)
        {
            Trace.logError("GenericImportHelper:logImportErrors", "Unable to open log file.", ix);
            throw ix;
        }

        Trace.logInfo("GenericImportHelper:logImportErrors", "File name: "
                + logFile.getAbsolutePath());

        // Write the CSV header first.
        logWriter.println(ImportError.getCSVHeader());

        // Write out all the CSV entries.
        for (int i = 0; i < errorCount; i++)
        {
            String line = ((ImportError) errorList.get(i)).getCSV();
            logWriter.println(line);
        }

        // Close the file now.
        logWriter.close();

        // The canonical path is returned so callers get a full, resolved location rather than the
        // relative name.
        return logFile.getCanonicalPath();
    }

    /**
     * The name is the localized base, then the current time in the localized pattern, then ".csv".
     */
    private static String getImportErrorsCSVFilename()
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String baseName = rb.getString("importer.generic.csv.filename.base");
        String dateFormat = rb.getString("importer.generic.csv.filename.timestampformat");
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        String fileName = baseName + sdf.format(new Date()) + ".csv";
        return fileName;
    }

    //
    // Import and apply system settings.
    //

    private static String translateNumberToBoolean(String szValue)
    {
        // Maps the 2.x numeric flags: "0" gives "false", and any other text, such as "1" or "2",
        // gives "true".
        return (szValue.equals("0")) ? Boolean.FALSE.toString() : Boolean.TRUE.toString();
    }

    private static void importVideoViewerSettings(TransactionManager transactionManager,
            DSView2xArchive archive, Properties props) throws SQLException
    {
        // Uses the settings named "SystemServer" that the active domain both owns and targets;
        // when none exist a new set is created, and the save below stores it.
        Settings set = Settings.findByOwnerAndTargetAndName(transactionManager,
                User.getThreadUser().getActiveDomain(), User.getThreadUser().getActiveDomain(),
                "SystemServer");
        if (set == null)
        {
            set = GlobalInjectService.getService(Settings.class);
            set.setOwnerId(User.getThreadUser().getActiveDomainId());
            set.setTargetId(User.getThreadUser().getActiveDomainId());
            set.setName("SystemServer");
        }

        // Copy the important settings.
        DSView2xParameters dsv2xParams = archive.getParameters();
        String szViewInUse = dsv2xParams.getProperty("ViewInUse");
        String szAllowAutoShare = dsv2xParams
                .getProperty("AllowSharedConnectionsAuto");
        // ViewInUse maps to vsViewIdentity and AllowSharedConnectionsAuto to vsShared.
        set.setProperty("vsViewIdentity",
                translateNumberToBoolean(szViewInUse));
        set
                .setProperty("vsShared",
                        translateNumberToBoolean(szAllowAutoShare));
        // The audit entry after this save is written every time, whether or not the values
        // changed.
        set.save(transactionManager);

        // Log that the global video session settings have been updated.
        AuditLogService.log(AuditEvent.EVENT_SERVER_CONFIGURATION_UPDATE, User.getThreadUser()
                .getName(), new String[]
        { "$system.global.vidsessions.msg.update$" });
    }

    private static void importStatusPollingSettings(TransactionManager transactionManager,
            DSView2xArchive archive, Properties props) throws SQLException
    {
        // Get the polling settings.
        DSView2xParameters dsv2xParams = archive.getParameters();
        String szAuthPolling = dsv2xParams.getProperty("DSAuthPollFreq");
        boolean bPollingEnabled = true;
        // "0" disables polling and leaves TimeBetweenCycles unset.
        if (szAuthPolling.equals("0"))
        {
            bPollingEnabled = false;
        }

        Properties properties = new Properties();
        properties.setProperty("PollingControl", Boolean.toString(bPollingEnabled));
        if (bPollingEnabled)
        {
            // Get the polling time. It's in seconds in 2.x. Convert it to milliseconds.
            long lPollTime = 0;
            try
            {
                lPollTime = Long.parseLong(szAuthPolling);
            } catch (NumberFormatException nfe)
            {
                Trace.logError("GenericImportHelper:importStatusPollingSettings",
                        "Ignoring invalid polling time=" + szAuthPolling);
                // A non-numeric value returns before configureProperties, so PollingControl is not
                // applied either.
                return;
            }

            // For example, "45" seconds in 2.x becomes 45000 milliseconds.
            lPollTime = 1000 * lPollTime;  
            properties.setProperty("TimeBetweenCycles", Long
                    .toString(lPollTime));
        }

        // configureProperties receives only PollingControl and, when polling is enabled,
        // TimeBetweenCycles.
        UnitStatusHelper.configureProperties(transactionManager, properties);
    }

    private static void importEventLogSettings(TransactionManager transactionManager,
            DSView2xArchive archive, Properties props) throws SQLException
    {
        // Get the audit log retention time for DSView 2.x. 
        DSView2xParameters dsv2xParams = archive.getParameters();
        String szRetentionTime = dsv2xParams.getProperty("DeleteLogsOlderThan");
        int nRetentionTime = 0;
        try
        {
            // DeleteLogsOlderThan is passed on as it is, with no unit conversion.
            nRetentionTime = Integer.parseInt(szRetentionTime);
        } catch (NumberFormatException nfe)
        {
            Trace.logError("GenericImportHelper:importEventLogSettings",
                    "Ignoring invalid event log retention time=" + szRetentionTime);
            // An unparsable value leaves the cleanup task untouched.
            return;
        }
        
        // Simply set the scheduled task's value.
        ScheduledTask st = ScheduledTask.find(transactionManager, "m_szName = ?", "$task.audit.log.cleanup$");
        if (st != null)
        {
            // The stored task is cast to AuditLogCleanupTask, so the task with that name must hold
            // one. It is changed and set back before the save, so the new retention time is
            // written with the scheduled task.
            AuditLogCleanupTask task = (AuditLogCleanupTask)st.getTask();
            task.setRetentionTime(nRetentionTime);
            st.setTask(task);
            st.save(transactionManager);
        }
        else
        {
            Trace.logError("GenericImportHelper:importEventLogSettings",
                    "Failed to find the audit log cleanup task");
        }
    }
}
