/*
 * Models a persisted unit group and answers questions about its place in the target hierarchy: its
 * type, its members, its child groups, its display name and the user's access to it. Type and
 * membership are worked out on each call, not stored. The cached hierarchy from TargetHiearchy
 * supplies parents, children and the unassigned unit ids, while UnitGroupMapping rows link a group
 * to its units and child groups. Three built-in groups per domain, created together by domainSetup
 * and stored under "$key$" names, anchor the tree; getName turns those stored names into localized
 * text, and most checks compare against that text. Most query methods have one overload that uses
 * the group's own transaction and one that takes a caller's TransactionManager.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.auth.AuthorizationTarget;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.auth.TargetHiearchy;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("UnitGroup")
public class UnitGroup extends AbstractUnitGroup implements AuthorizationTarget {

    /**
     * Values returned by getType: a group with no domain, or the parentless personal root, is
     * personal (1); every other group is global (2).
     */
    public final static int UNIT_GROUP_TYPE_PERSONAL = 1;
    public final static int UNIT_GROUP_TYPE_GLOBAL = 2;

    public static final String BUILTIN_GLOBAL_ROOT = "unitgroups.built-in.global.root";
    public static final String BUILTIN_UNASSIGNED = "unitgroups.built-in.global.unassigned";
    public static final String BUILTIN_PERSONAL_ROOT = "unitgroups.built-in.personal.root";
    /**
     * Stored names wrap the bundle key in dollar signs, e.g. "$unitgroups.built-in.global.root$".
     * The finders below look groups up by these stored forms, while getName returns the translated
     * text for the key.
     */
    public static final String BUILTIN_GLOBAL_ROOT_NAME = "$" + BUILTIN_GLOBAL_ROOT + "$";
    public static final String BUILTIN_UNASSIGNED_NAME = "$" + BUILTIN_UNASSIGNED + "$";
    public static final String BUILTIN_PERSONAL_ROOT_NAME = "$" + BUILTIN_PERSONAL_ROOT + "$";

    @Override
    public String getName() {
        String szName = super.getName();
        // UnitGroups whose name starts with $ have an internationalized name
        if (szName.startsWith("$")) {
            // Only the three exact built-in stored names are translated; any other name, including
            // one that merely starts with "$", is returned unchanged.
            if (szName.equals(BUILTIN_GLOBAL_ROOT_NAME))
                return DSViewI18n.getResourceBundle().getString(BUILTIN_GLOBAL_ROOT);
            else if (szName.equals(BUILTIN_UNASSIGNED_NAME))
                return DSViewI18n.getResourceBundle().getString(BUILTIN_UNASSIGNED);
            else if (szName.equals(BUILTIN_PERSONAL_ROOT_NAME))
                return DSViewI18n.getResourceBundle().getString(BUILTIN_PERSONAL_ROOT);
        }
        return szName;
    }

    public String getDisplayType() throws SQLException {
        return getDisplayType(transaction);
    }

    /**
     * Any type other than personal, including the global value 2, maps to the "unitgroups.type.2"
     * label.
     */
    public String getDisplayType(TransactionManager tzm) throws SQLException {
        int nType = getType(tzm);

        if (nType == UNIT_GROUP_TYPE_PERSONAL) {
            return DSViewI18n.getResourceBundle().getString("unitgroups.type.1");
        }
        return DSViewI18n.getResourceBundle().getString("unitgroups.type.2");
    }

    public int getType() throws SQLException {
        return getType(transaction);
    }

    public int getType(TransactionManager tzm) throws SQLException {
        Domain domain = getDomain(tzm);
        // A group without a domain is treated as personal before the hierarchy is consulted.
        if (domain == null)
            return UNIT_GROUP_TYPE_PERSONAL;

        TargetHiearchy.getInstance();
        // Parents come from the cached hierarchy, not from mapping rows. Below, getName() has
        // already turned the stored "$...$" name into localized text, so it is compared with the
        // bundle string. A group with the personal-root name that has a parent counts as global.
        Set parents = TargetHiearchy.getParents(getOid());

        /*
         * A group is personal if it is parentless and carries the built-in personal root name
         */
        if (parents.isEmpty() && this.getName().equals(DSViewI18n.getResourceBundle().getString(BUILTIN_PERSONAL_ROOT))) {
            return UNIT_GROUP_TYPE_PERSONAL;
        }
        return UNIT_GROUP_TYPE_GLOBAL;
    }

    public List getUnitMembers() throws SQLException {
        return getUnitMembers(transaction);
    }

    public List getUnitMembers(TransactionManager tzm) throws SQLException {
        // The unassigned group has no unit mappings of its own. Its members are the domain's
        // unassigned unit ids held by the hierarchy, each loaded with Unit.find, and ids that no
        // longer resolve are dropped.
        if (isUnassigned(tzm)) {
            TargetHiearchy.getInstance();
            Set lUnassigned = TargetHiearchy.getUnassignedUnitIds(getDomain(tzm).getOid());

            ArrayList lUnits = new ArrayList();
            Iterator iter = lUnassigned.iterator();
            while (iter.hasNext()) {
                Unit unit = Unit.find(tzm, ((Long) iter.next()).longValue());
                if (unit != null)
                    lUnits.add(unit);
            }
            return lUnits;
        } else {
            return getUnitsViaUnitGroupMapping(tzm);
        }
    }

    public List getUnitsViaUnitGroupMapping() throws SQLException {
        return getUnitsViaUnitGroupMapping(transaction);
    }

    public List getUnitsViaUnitGroupMapping(final TransactionManager tzm) throws SQLException {
        final List ret = new ArrayList();
        // The filter copies each mapping's unit into ret and answers 2 so that the mapping itself
        // is omitted. The list findAll returns is therefore ignored, and a mapping whose unit does
        // not resolve adds nothing.
        AbstractUnitGroupMapping.Filter myFilter = new AbstractUnitGroupMapping.Filter() {
            @Override
            public int filter(UnitGroupMapping bean) throws SQLException {
                Unit unit = bean.getUnit(tzm);

                if (unit != null) {
                    ret.add(unit);
                }
                // omit the mapping itself; the unit was collected above
                return 2;
            }
        };
        UnitGroupMapping.findAll(tzm, "m_lUnitGroupId = ?", this, myFilter);

        return ret;
    }

    public List getUnitGroupsByOwnerViaUnitGroupMapping(long lOwnerId) throws SQLException {
        return getUnitGroupsByOwnerViaUnitGroupMapping(transaction, lOwnerId);
    }

    public List getUnitGroupsByOwnerViaUnitGroupMapping(final TransactionManager tzm, final long lOwnerId) throws SQLException {
        final List ret = new ArrayList();
        AbstractUnitGroupMapping.Filter myFilter = new AbstractUnitGroupMapping.Filter() {
            @Override
            public int filter(UnitGroupMapping bean) throws SQLException {
                // getChildUnitGroup yields null when the mapping points at a unit, so only child
                // groups whose owner id equals lOwnerId are collected.
                UnitGroup ug = bean.getChildUnitGroup(tzm);
                if (ug != null && ug.getOwnerId() == lOwnerId) {
                    ret.add(ug);
                }

                // omit the mapping itself; the child group was collected above
                return 2;
            }
        };
        UnitGroupMapping.findAllByGroupIdForQuery(tzm, this, myFilter);
        return ret;
    }

    public List getUnitGroupsByCurrentUser() throws SQLException {
        return getUnitGroupsByCurrentUser(transaction);
    }

    public List getUnitGroupsByCurrentUser(TransactionManager tzm) throws SQLException {
        return getUnitGroupsByOwnerViaUnitGroupMapping(tzm, User.getThreadUser().getOid());
    }

    public List getUnitGroupsByCurrentDomain() throws SQLException {
        return getUnitGroupsByCurrentDomain(transaction);
    }

    public List getUnitGroupsByCurrentDomain(TransactionManager tzm) throws SQLException {
        return getUnitGroupsByOwnerViaUnitGroupMapping(tzm, User.getThreadUser().getActiveDomainId());
    }

    /**
     * Gets this group's children unit groups.
     *
     * @return A list of this group's children unit groups, if any. An empty list otherwise.
     * @throws SQLException
     *             SQL Exception
     */
    public List getUnitGroups() throws SQLException {
        return getUnitGroups(transaction);
    }

    /**
     * Gets this group's children unit groups.
     *
     * @param tzm
     *            TransactionManager of choice.
     * @return A list of this group's children unit groups, if any. An empty list otherwise.
     * @throws SQLException
     *             SQL Exception
     */
    public List getUnitGroups(TransactionManager tzm) throws SQLException {
        // Personal groups list the children owned by the thread user's oid, and global groups the
        // children owned by the user's active domain id. The type is read through the group's own
        // transaction, not through tzm.
        if (isPersonal()) {
            return getUnitGroupsByCurrentUser(tzm);
        } else {
            return getUnitGroupsByCurrentDomain(tzm);
        }
    }

    public static List getRootLevelGroups(Domain domain) throws SQLException {
        return getRootLevelGroups(tranz, domain);
    }

    public static List getRootLevelGroups(TransactionManager tzm, Domain domain) throws SQLException {
        // The result holds at most two entries, the global root first and then the personal root.
        // A missing root is skipped, so a domain that has not been through domainSetup yields an
        // empty list.
        List ret = new ArrayList();

        UnitGroup rootUg = null;
        rootUg = getGlobalRoot(tzm, domain);
        if (rootUg != null)
            ret.add(rootUg);
        rootUg = getPersonalRoot(tzm, domain);
        if (rootUg != null)
            ret.add(rootUg);

        return ret;
    }

    public boolean hasAccessibleUnit(User user) throws SQLException {
        return hasAccessibleUnit(transaction, user);
    }

    public boolean hasAccessibleUnit(TransactionManager tzm, User user) throws SQLException {
        // Check whether named views were used.

        TypeMapping viewMap = TypeMapping.findTypebyExternalValue(TypeMapping.VIEW_TYPE, Views.UNIT_GROUP_VIEW, 0);
        // The unit-group view type's internal value, as a string, is passed as the view name for
        // the dynamic group that is checked first. If that group grants access, no walk of the
        // hierarchy happens.
        String szVName = viewMap.getInternalValue() + "";

        final DynamicUnitGroup dug = DynamicUnitGroup.getViewTypes(user.getActiveDomain(), szVName, new Long(getOid()).toString());

        if (dug != null && dug.isAccessible(user)) {
            return true;
        }

        // check to see if any of the Units in a UnitGroup are Accessible.
        TargetHiearchy.getInstance();
        // For the unassigned group, the authorizer decides over all of the domain's unassigned
        // unit ids in one call, and its answer is returned without looking at child groups. With
        // no unassigned units the result is false.
        if (this.isUnassigned(tzm)) {
            Set unassignedList = TargetHiearchy.getUnassignedUnitIds(getDomain(tzm).getOid());

            if (unassignedList.size() > 0) {
                long[] alUnassigned = new long[unassignedList.size()];
                int i = 0;
                for (Iterator iter = unassignedList.iterator(); iter.hasNext();) {
                    alUnassigned[i++] = ((Long) iter.next()).longValue();
                }

                AuthorizerInterface authorizer = AuthorizerFactory.getAuthorizer(user.getActiveDomainId());
                return authorizer.hasAccessibleTarget(user.getAuthGroups(tzm), user.getActiveDomainId(), alUnassigned);
            } else {
                return false;
            }
        }

        // A group that directly holds units counts as accessible here only if it is among the
        // user's unit groups, matched by oid. Otherwise the check falls through to the children.
        if (TargetHiearchy.getChildUnits(getOid()).size() > 0) {
            List unitGroups = user.getUnitGroups();

            for (Iterator ugIter = unitGroups.iterator(); ugIter.hasNext();) {
                UnitGroup unitGroup = (UnitGroup) ugIter.next();
                if (unitGroup.getOid() == this.getOid()) {
                    return true;
                }
            }
        }

        // Child groups are checked recursively under the same rules. The first accessible
        // descendant returns true, so the depth of recursion follows the depth of the hierarchy.
        Set children = TargetHiearchy.getChildGroups(getOid());
        for (Iterator iter = children.iterator(); iter.hasNext();) {
            Long lChildGroup = (Long) iter.next();
            UnitGroup unitGroup = UnitGroup.find(tzm, lChildGroup.longValue());
            if (unitGroup != null && unitGroup.hasAccessibleUnit(tzm, user))
                return true;
        }

        return false;
    }

    @Override
    public Set getSupportedRights() {
        return NmmHelper.getAllSupportedRights();
    }

    @Override
    public boolean isRightValid(int nRight) {
        // The right is boxed to match the Integer elements of the supported-rights set.
        return this.getSupportedRights().contains(new Integer(nRight));
    }

    public String getHiearchyName() throws SQLException {
        return getHiearchyName(transaction);
    }

    public String getHiearchyName(TransactionManager tzm) throws SQLException {
        String szHiearchyName = "";

        TargetHiearchy.getInstance();
        Set parents = TargetHiearchy.getParents(getOid());

        if (parents.isEmpty()) {
            szHiearchyName = getName();
        } else {
            // Builds a slash path from the root down by recursing into the parent. For example,
            // Global root → Site → Rack gives "<global root text>/Site/Rack". With several
            // parents, only the first one the set's iterator returns is followed. A parent id that
            // no longer resolves ends the path at this group's name.
            Long lParentId = (Long) parents.iterator().next();
            UnitGroup parentUg = UnitGroup.find(tzm, lParentId.longValue());
            if (parentUg != null) {
                szHiearchyName = parentUg.getHiearchyName(tzm) + "/" + getName();
            } else {
                szHiearchyName = getName();
            }
        }

        return szHiearchyName;
    }

    public boolean isSystemDefined() throws SQLException {
        return isSystemDefined(transaction);
    }

    public boolean isSystemDefined(TransactionManager tzm) throws SQLException {
        Trace.logInfo("UnitGroup:isSystemDefined", "Entered Method");

        // Groups with no parent mappings, such as the two roots, count as system defined. Among
        // groups with parents, only the unassigned group qualifies, and only while its single
        // parent is the global root of the thread user's active domain. Two or more parents, or
        // any other parent, make it user defined.
        List parents = getParentUnitGroupMappings(tzm);

        if (parents.size() > 0) {

            if (getName().equals(DSViewI18n.getResourceBundle().getString(BUILTIN_UNASSIGNED))) {
                User user = User.getThreadUser();
                // If user is null, it is upon login, skip check
                if (user == null)
                    return true;

                UnitGroup unitGroupRoot = UnitGroup.getGlobalRoot(tzm, user.getActiveDomain());
                UnitGroupMapping ugm = null;
                UnitGroup ug = null;

                // With exactly one mapping, the loop leaves ugm at that mapping. Its parent group
                // is then compared with the global root by oid.
                if (parents.size() == 1) {
                    Iterator it = parents.iterator();
                    while (it.hasNext()) {
                        ugm = (UnitGroupMapping) it.next();
                    }
                    ug = ugm.getUnitGroup();
                } else
                    return false;

                if (unitGroupRoot.getOid() == ug.getOid()) {
                    return true;
                }

                return false;
            } else if (!getName().equals(DSViewI18n.getResourceBundle().getString(BUILTIN_UNASSIGNED))) {

                return false;

            }
        }
        return true;
    }

    public boolean isPersonal() throws SQLException {
        return isPersonal(transaction);
    }

    public boolean isPersonal(TransactionManager tzm) throws SQLException {
        return getType(tzm) == UNIT_GROUP_TYPE_PERSONAL;
    }

    public boolean isGlobal() throws SQLException {
        return isGlobal(transaction);
    }

    public boolean isGlobal(TransactionManager tzm) throws SQLException {
        return getType(tzm) == UNIT_GROUP_TYPE_GLOBAL;
    }

    public boolean isUnassigned() throws SQLException {
        return isUnassigned(transaction);
    }

    /**
     * Both the translated unassigned name and the system-defined placement are required. A group
     * with that name under any parent other than the global root is therefore not the unassigned
     * group.
     */
    public boolean isUnassigned(TransactionManager tzm) throws SQLException {
        if (!getName().equals(DSViewI18n.getResourceBundle().getString(BUILTIN_UNASSIGNED)))
            return false;

        return isSystemDefined(tzm);
    }

    // A group is a root if it has no parents in the hierarchy
    public boolean isRoot() {
        TargetHiearchy.getInstance();
        Set parents = TargetHiearchy.getParents(getOid());
        if (parents.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isInheritenceAllowed() throws SQLException {
        // Returns false only for a group that is both global and a root, such as the global root.
        // The personal root and every non-root group allow inheritance.
        return !this.isGlobal() || !this.isRoot();
    }

    public static UnitGroup getGlobalRoot(Domain domain) throws SQLException {
        return getGlobalRoot(tranz, domain);
    }

    public static UnitGroup getGlobalRoot(TransactionManager tzm, Domain domain) throws SQLException {
        // The lookup uses the stored "$...$" name, not the translated text that getName returns.
        return UnitGroup.findByOwnerAndName(tzm, domain, BUILTIN_GLOBAL_ROOT_NAME);
    }

    public static UnitGroup getPersonalRoot(Domain domain) throws SQLException {
        return getPersonalRoot(tranz, domain);
    }

    public static UnitGroup getPersonalRoot(TransactionManager tzm, Domain domain) throws SQLException {
        return UnitGroup.findByOwnerAndName(tzm, domain, BUILTIN_PERSONAL_ROOT_NAME);
    }

    public static UnitGroup getUnassigned(Domain domain) throws SQLException {
        return getUnassigned(tranz, domain);
    }

    public static UnitGroup getUnassigned(TransactionManager tzm, Domain domain) throws SQLException {
        return UnitGroup.findByOwnerAndName(tzm, domain, BUILTIN_UNASSIGNED_NAME);
    }

    // Creates the built-in unit groups of a new domain and grants the built-in
    // user groups their rights on the unassigned group.
    public static void domainSetup(TransactionManager tzm, Domain domain) throws SQLException, ExceptionRequestFailed {
        UserGroup userGroup = null;
        UnitGroup globalRootUnitGroup = null;
        UnitGroup unassignedUnitGroup = null;
        UnitGroup personalRootUnitGroup = null;
        UnitGroupMapping ugm = null;

        // The global root group:
        globalRootUnitGroup = GlobalInjectService.getService(UnitGroup.class);
        globalRootUnitGroup.setDomain(domain);
        globalRootUnitGroup.setName(BUILTIN_GLOBAL_ROOT_NAME);
        globalRootUnitGroup.save(tzm);

        unassignedUnitGroup = GlobalInjectService.getService(UnitGroup.class);
        unassignedUnitGroup.setDomain(domain);
        unassignedUnitGroup.setName(BUILTIN_UNASSIGNED_NAME);
        unassignedUnitGroup.save(tzm);

        // Both groups are saved before the mapping that links them is built. The unassigned group
        // becomes the only child of the global root, which is the placement that isSystemDefined
        // and isUnassigned test for. The personal root gets no parent, so getType sees it as
        // personal.
        ugm = GlobalInjectService.getService(UnitGroupMapping.class);
        ugm.setUnitGroup(globalRootUnitGroup);
        ugm.setChildUnitGroup(unassignedUnitGroup);
        ugm.save(tzm);

        personalRootUnitGroup = GlobalInjectService.getService(UnitGroup.class);
        personalRootUnitGroup.setDomain(domain);
        personalRootUnitGroup.setName(BUILTIN_PERSONAL_ROOT_NAME);
        personalRootUnitGroup.save(tzm);

        // User groups of type 1 in this domain receive their role-based rights on the unassigned
        // group. That group is looked up again by its stored name rather than reusing the local
        // reference.
        List builtInUserGroups = UserGroup.findAllByDomainAndType(tzm, domain, 1);

        AuthorizerInterface authorizer = AuthorizerFactory.getAuthorizer(domain.getOid());

        UnitGroup unassignedUnitGroupV2 = UnitGroup.getUnassigned(tzm, domain);

        Iterator iter = builtInUserGroups.iterator();
        while (iter.hasNext()) {
            userGroup = (UserGroup) iter.next();
            userGroup.setRoleBasedAccessRightsV2(tzm, domain, unassignedUnitGroupV2, authorizer);
        }
    }

    public boolean isHidden() {
        // Any failure, including one raised when there is no thread user, is logged and treated as
        // not hidden.
        try {
            return isHidden(transaction);
        } catch (Exception sqle) {
            Trace.logError("UnitGroup:isHidden", "Could Not Check Hidden Mapping", sqle);
        }

        return false;
    }

    public boolean isHidden(TransactionManager tzm) {
        try {
            // Global groups are hidden per domain, with the active domain passed in the user
            // column; personal groups are hidden per thread user. The type is read through the
            // group's own transaction, while the count runs on tzm.
            if (this.getType() == UNIT_GROUP_TYPE_GLOBAL) {
                return HiddenUnitMapping.count(tzm, "m_lUnitId = ? AND m_lUserId = ?", new Object[] { this,
                        User.getThreadUser().getActiveDomain() }) > 0;
            } else {
                return HiddenUnitMapping.count(tzm, "m_lUnitId = ? AND m_lUserId = ?", new Object[] { this,
                        User.getThreadUser() }) > 0;
            }
        } catch (SQLException sqle) {
            Trace.logError("UnitGroup:isHidden", "Could Not Check Hidden Mapping", sqle);
        }

        return false;
    }

    public void setHidden(TransactionManager tzm, boolean bHide) throws SQLException {
        // Every hidden record for this group is removed first, for all users and domains. Unhiding
        // therefore clears the group everywhere, and hiding leaves exactly one record, for the
        // current domain or user.
        HiddenUnitMapping.deleteAll(tzm, "m_lUnitId = ?", this);

        if (bHide) {
            HiddenUnitMapping hum = GlobalInjectService.getService(HiddenUnitMapping.class);
            hum.setUnitId(getOid());
            if (this.getType() == UNIT_GROUP_TYPE_GLOBAL) {
                hum.setUserId(User.getThreadUser().getActiveDomainId());
            } else {
                hum.setUser(User.getThreadUser());
            }
            hum.save(tzm);
        }
    }

    public void setHidden(boolean bHide) throws SQLException {
        try {
            // Runs the change inside the group's own transaction. An SQLException marks that
            // transaction rollback-only before end() runs and is then rethrown.
            transaction.begin();
            setHidden(transaction, bHide);
        } catch (SQLException ex) {
            transaction.setRollbackOnly();
            throw ex;
        } finally {
            transaction.end();
        }
    }

    public boolean isUnitMemberInAnyOtherUnitGroup() {
        boolean flag = false;
        Unit theUnit = null;
        try {
            // Scans all members without stopping early and becomes true once any member unit has
            // more than one group mapping. On an SQLException, the result found so far is returned
            // after logging.
            List unitList = this.getUnitMembers();
            Iterator unitIter = unitList.iterator();
            while (unitIter.hasNext()) {
                theUnit = (Unit) unitIter.next();
                if (theUnit.getUnitGroupMappings().size() > 1)
                    flag = true;
            }
        } catch (SQLException sqle) {
            Trace.logError("UnitGroup:isUnitMemberInAnyOtherUnitGroup", "SQL Exception", sqle);
        }
        return flag;
    }

}
