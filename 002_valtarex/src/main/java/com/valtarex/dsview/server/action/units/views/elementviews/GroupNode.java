/*
 * Builds the unit-group branch of the units tree, where the root node (no group) lists the active
 * domain's root-level groups and each group node lists its child groups. Keys are "g" or "p"
 * followed by the group oid, "g" for groups of type 2 and "p" for the rest, and getChild reads the
 * prefix back as the global flag. Parent-child links and membership come from the static
 * TargetHiearchy lookups, and each group node carries a GroupView that resolves those links into
 * units the thread user has rights on. Adding a unit writes a UnitGroupMapping row for the node's
 * group unless the group is system-defined.
 */
package com.valtarex.dsview.server.action.units.views.elementviews;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.auth.TargetHiearchy;
import com.valtarex.dsview.server.framework.elementview.ElementView;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.UnitGroupMapping;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The group node class.
 */
public class GroupNode implements UnitElementViewNode {
    /**
     * Null for the root node, in which case m_groupView stays null too and the root exposes no
     * element view.
     */
    private UnitGroup m_unitGroup;
    private GroupView m_groupView;
    private boolean m_bIsGlobal = false;
    
    /**
     * Static field filled by Guice injection and shared by every instance; the root and child name
     * lookups pass it to UnitGroup, while getChild and the sorter use overloads without it.
     */
    @Inject
    protected static TransactionManager transaction;

    /**
     * Group node constructor.
     */
    public GroupNode() {
        m_unitGroup = null;
        m_groupView = null;
        m_bIsGlobal = false;
    }

    /**
     * Group node constructor.
     * 
     * @param ug
     *            A unit group object.
     * @param bIsGlobal
     *            A boolean for global.
     */
    public GroupNode(UnitGroup ug, boolean bIsGlobal) {
        m_unitGroup = ug;
        m_bIsGlobal = bIsGlobal;
        m_groupView = new GroupView(m_unitGroup, m_bIsGlobal);
    }

    /**
     * Get the unit group of this node.
     * 
     * @return unitGroup the unit group.
     */
    public UnitGroup getUnitGroup() {
        return m_unitGroup;
    }

    @Override
    public ElementViewNode getChild(String szKey, String szView) {
        boolean bIsGlobal;

        // Any prefix other than "g" is treated as non-global; an empty key throws from charAt, and
        // a suffix that is not a number throws NumberFormatException out of this method.
        bIsGlobal = (szKey.charAt(0) == 'g');

        try {
            long lGroupOid = Long.parseLong(szKey.substring(1));
            UnitGroup ug = UnitGroup.find(lGroupOid);

            if (ug == null) {
                return null;
            }

            // Hidden groups and groups without a unit the user can access are never opened,
            // whatever their prefix.
            if (ug.isHidden()) {
                return null;
            }

            if (!ug.hasAccessibleUnit(User.getThreadUser())) {
                return null;
            }

            if (!bIsGlobal) {
                // Non-global groups are shown only while the user works in their own domain.
                if (User.getThreadUser().getDomainId() != User.getThreadUser()
                        .getActiveDomainId()) {
                    return null;
                }
                if (ug.getOwnerId() != User.getThreadUser().getOid()) {
                    // A group not owned by the user is only shown when it has
                    // no parents
                    TargetHiearchy.getInstance();
                    Set parents = TargetHiearchy.getParents(ug.getOid());

                    if (!parents.isEmpty()) {
                        return null;
                    }
                }
            }

            // The new node builds its own GroupView from the group and the flag.
            return new GroupNode(ug, bIsGlobal);
        } catch (SQLException sqle) {
            Trace.logError("GroupNode:getChild", "Failed getting child", sqle);
            return null;
        }
    }

    private ArrayList getRootNames() {
        ArrayList ret = new ArrayList();

        try {
            // Root groups of type 2 also need an accessible unit to be listed; other root groups
            // only need to be visible, and getChild applies the access check when they are opened.
            List rootGroupList = UnitGroup.getRootLevelGroups(transaction, User
                    .getThreadUser().getActiveDomain());

            for (Iterator iter = rootGroupList.iterator(); iter.hasNext();) {
                UnitGroup ug = (UnitGroup) iter.next();

                if (ug.getType(transaction) == 2) {
                    if (ug.hasAccessibleUnit(User.getThreadUser())
                            && !ug.isHidden()) {
                        ret.add("g" + String.valueOf(ug.getOid())); //$NON-NLS-1$
                    }
                } else {
                    if (!ug.isHidden()) {
                        ret.add("p" + String.valueOf(ug.getOid())); //$NON-NLS-1$
                    }
                }
            }
        } catch (SQLException sqle) {
            // On failure the error is logged and the names gathered so far are still returned.
            Trace.logError("GroupNode:getRootNames", "Failed root names", sqle);
        }

        return ret;
    }

    private ArrayList getActualChildNames() {
        ArrayList ret = new ArrayList();

        if (m_unitGroup == null) {
            return ret;
        }

        TargetHiearchy.getInstance();
        // Child group oids come from the hierarchy keyed by this group's oid.
        Set children = TargetHiearchy.getChildGroups(m_unitGroup.getOid());

        if (children.isEmpty()) {
            return ret;
        }

        try {
            for (Iterator iter = children.iterator(); iter.hasNext();) {
                Long lChildGroup = (Long) iter.next();
                UnitGroup ug = UnitGroup.find(transaction,lChildGroup.longValue());

                if (ug == null) {
                    continue;
                }
                // Missing and hidden groups are skipped; access is not checked here, as getChild
                // checks it when a key is opened.
                if (ug.isHidden()) {
                    continue;
                }

                if (ug.getType(transaction) == 2) {
                    ret.add("g" + String.valueOf(lChildGroup.longValue())); //$NON-NLS-1$
                } else {
                    ret.add("p" + String.valueOf(lChildGroup.longValue())); //$NON-NLS-1$
                }
            }
        } catch (SQLException sqle) {
            Trace.logError("GroupNode:getActualChildNames", "Failed getting child names", sqle);
        }

        return ret;
    }

    @Override
    public Collection getChildNames(String szView) {
        ArrayList ret;

        if (m_unitGroup == null) {
            ret = getRootNames();
        } else {
            ret = getActualChildNames();
        }

        // Sorts by group name through the locale collator; each comparison reloads both groups, so
        // n keys cost on the order of n log n finds, and groups that cannot be loaded sort as
        // "UNKNOWN".
        Collections.sort(ret, new Comparator() {
            private Collator m_collator = DSViewI18n.getCollator();

            @Override
            public int compare(Object obj1, Object obj2) {
                String szLabel1 = getGroupName((String) obj1);
                String szLabel2 = getGroupName((String) obj2);
                return m_collator.compare(szLabel1, szLabel2);
            }

            private String getGroupName(String szKey) {
                try {
                    // Strips the one-letter prefix to recover the oid, e.g. "g42" loads group 42.
                    UnitGroup ug = UnitGroup.find(Long.parseLong(szKey.substring(1)));
                    if (ug == null) {
                        return "UNKNOWN"; //$NON-NLS-1$
                    }
                    return ug.getName();
                } catch (SQLException sqle) {
                    Trace.logError("GroupNode:getChildNames", "Failed getting group names", sqle);
                    return "UNKNOWN"; //$NON-NLS-1$
                }
            }
        });

        return Collections.unmodifiableList(ret);
    }

    @Override
    public ElementView getElementView() {
        return m_groupView;
    }

    @Override
    public int getViewMemberType() {
        return -1;
    }

    @Override
    public String getLabel(String szView) {
        if (m_unitGroup == null) {
            try {
                TypeMapping viewMap = TypeMapping.findTypebyExternalValue(
                        TypeMapping.VIEW_TYPE, Views.UNIT_GROUP_VIEW,
                        0);

                String szVName = viewMap.getInternalValue() + ""; //$NON-NLS-1$
                Views shView = Views.find("m_szName = ?", //$NON-NLS-1$
                        new Object[] { szVName });

                // The root label is the view's name resource with no suffix; any lookup failure
                // falls back to a fixed key.
                return DSViewI18n.getResourceBundle().getString(
                        shView.getNameResource());
            } catch (Exception ex) {
                return DSViewI18n.getResourceBundle().getString(
                        "nav.units.units.main.views.groups"); //$NON-NLS-1$
            }
        } else {
            // Group nodes are labeled with the group's own name, not a resource.
            return m_unitGroup.getName();
        }
    }

    private static class GroupView implements ElementView {
        private UnitGroup m_unitGroup;
        private boolean m_bIsGlobal = false;

        public GroupView(UnitGroup ug, boolean bIsGlobal) {
            m_unitGroup = ug;
            m_bIsGlobal = bIsGlobal;
        }

        /**
         * Resolves a group's direct child unit oids into units, dropping missing units and those
         * the thread user has no right on; a database failure is logged and the units found so far
         * are returned.
         */
        private Collection getUnitGroupMembers(UnitGroup unitGroup,
                long unitGroupOid) {

            List ret = new LinkedList();

            try {
                User user = User.getThreadUser();

                TargetHiearchy.getInstance();
                Collection children = TargetHiearchy
                        .getChildUnits(unitGroupOid);

                for (Iterator iter = children.iterator(); iter.hasNext();) {
                    Long lChildUnit = (Long) iter.next();
                    Unit unit = Unit.find(lChildUnit.longValue());

                    if (unit == null) {
                        continue;
                    }
                    if (user.getTargetRights(unit).hasAnyRight()) {
                        ret.add(unit);
                    }
                }
            } catch (SQLException sqle) {
                Trace.logError("GroupView:getMembers", "Failed getting members", sqle);
            }

            return ret;
        }

        @Override
        public Collection getMembers(boolean bGetDescendants, String szView) {
            // Direct members come first in the result; the set mirrors the list for duplicate
            // checks and relies on Unit equality.
            Collection groupMembers = getUnitGroupMembers(m_unitGroup, m_unitGroup.getOid());
            HashSet set = new HashSet(groupMembers);

            // Get the group members of any subgroups
            if (bGetDescendants) {
                TargetHiearchy.getInstance();
                // When descendants are requested, units of every descendant group are appended
                // once each, e.g. a group with units 1 and 2 whose subgroup holds 2 and 3 yields
                // 1, 2, 3.
                Set descendants = TargetHiearchy.getDescendantGroups(m_unitGroup.getOid());

                for (Iterator iter = descendants.iterator(); iter.hasNext();) {
                    Long lUnitGroup = (Long) iter.next();
                    Collection c = getUnitGroupMembers(m_unitGroup, lUnitGroup.longValue());
                    for (Iterator unitIter = c.iterator(); unitIter.hasNext();) {
                        Unit unit = (Unit) unitIter.next();
                        if (!set.contains(unit)) {
                            groupMembers.add(unit);
                            set.add(unit);
                        }
                    }
                }
            }

            // Returns the list built here, not a copy.
            return groupMembers;
        }

        @Override
        public boolean isEmpty(String szView) {
            // Non-global groups are never reported empty; a global one is empty when it has no
            // accessible unit, and a database failure also counts as empty.
            if (!m_bIsGlobal) {
                return false;
            }

            try {
                User user = User.getThreadUser();

                if (!m_unitGroup.hasAccessibleUnit(user)) {
                    return true;
                }

                return false;
            } catch (SQLException sqle) {
                Trace.logError("GroupView:isEmpty", "Failed determining if empty", sqle);
                return true;
            }
        }

        @Override
        public boolean isMember(Object obj, String szView) {
            if (obj == null || !(obj instanceof Unit)) {
                return false;
            }

            Unit unit = (Unit) obj;
            TargetHiearchy.getInstance();
            // Checks only this group's direct child units, not descendants, and applies no rights
            // check.
            Set children = TargetHiearchy.getChildUnits(m_unitGroup.getOid());

            for (Iterator iter = children.iterator(); iter.hasNext();) {
                Long lChildUnit = (Long) iter.next();

                if (unit.getOid() == lChildUnit.longValue()) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public void addUnitToView(TransactionManager tzm, Unit unit) throws SQLException {
        // For system-defined groups the request writes nothing.
        if (!m_unitGroup.isSystemDefined(tzm)) {
            UnitGroupMapping ugm = GlobalInjectService.getService(UnitGroupMapping.class);
            
            // An oid of -1 marks an unsaved unit; saving it first gives the mapping a real unit
            // id.
            if (unit.getOid() == -1) {
                unit.save(tzm);
            }

            ugm.setUnitId(unit.getOid());
            ugm.setUnitGroupId(m_unitGroup.getOid());
            // The mapping is saved through the same tzm as the unit.
            ugm.save(tzm);
        }
    }
}
