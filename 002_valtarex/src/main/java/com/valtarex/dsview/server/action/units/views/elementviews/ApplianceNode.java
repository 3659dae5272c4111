/*
 * Builds the appliances branch of the units navigation tree: a root node whose children are an
 * "all" entry and one "c"-prefixed entry per appliance type the thread user may access.
 * getChildNames produces those keys and getChild turns a key back into a node, so the two must
 * agree on the "all" and "c<name>" formats. The "all" child is backed by the shared ApplianceView,
 * which lists accessible units through Unit.findAll and UnitHelper, while each type child is
 * backed by its DynamicUnitGroup. Every lookup uses the current thread's user and active domain,
 * and SQL failures give null, false, empty or true instead of propagating.
 */
package com.valtarex.dsview.server.action.units.views.elementviews;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.framework.elementview.ElementView;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.AbstractUnit;
import com.valtarex.dsview.server.model.DynamicUnitGroup;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;

import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class ApplianceNode implements UnitElementViewNode {
    @Override
    public ElementView getElementView() {
        // The root has no members of its own; units are reached through the children built by
        // getChild.
        return null;
    }

    @Override
    public int getViewMemberType() {
        return -3;
    }

    @Override
    public String getLabel(String szView) {
        return DSViewI18n.getResourceBundle().getString("nav.units.units.main.views.appliances"); //$NON-NLS-1$
    }

    @Override
    public ElementViewNode getChild(String szKey, String szView) {
        // Keys come from getChildNames and must be non-empty, since charAt(0) throws on an empty
        // string; a key with any other first letter falls through to null.
        if(szKey.equals("all")) { //$NON-NLS-1$
            return new BasicUnitElementViewNode("nav.units.units.main.views.appliances.all", true, //$NON-NLS-1$
                            APPLIANCE_VIEW, false, "", null); //$NON-NLS-1$
        }
        else if(szKey.charAt(0) == 'c') {
            try {
                // The text after the "c" prefix is the appliance type name, e.g. key "c12" looks
                // up type "12" in the active domain.
                DynamicUnitGroup dug = DynamicUnitGroup.getApplianceType(
                                User.getThreadUser().getActiveDomain(),
                                szKey.substring(1));

                if(dug != null && dug.isAccessible(User.getThreadUser())) {
                    // The parsed value is discarded; a suffix that is not an integer throws
                    // NumberFormatException out of this method, as only SQLException is caught
                    // below.
                    Integer.parseInt(szKey.substring(1));
                    // The label is display text rather than a resource key, hence the false flag;
                    // the group itself serves as the child's element view.
                    return new BasicUnitElementViewNode(
                                    TypeUtil.getUnitDisplayType(
                                                    szKey.substring(1), false),
                                    false, dug, false, "", null); //$NON-NLS-1$
                }
            }
            catch(SQLException sqle) {
                return null;
            }
        }

        return null;
    }

    /**
     * One stateless instance shared by every "all" node; all per-request data comes from the
     * thread user at call time.
     */
    private static final ElementView APPLIANCE_VIEW = new ApplianceView();

    private static class ApplianceView implements ElementView {
        public Collection getMembers(boolean bGetDescendants, String szView) {
            try {
                // Loads every unit of the active domain, lets the filter decide per unit whether
                // it is kept, then narrows the list with UnitHelper to controller-category units.
                List list = Unit
                                .findAll("m_lDomainId = ?", //$NON-NLS-1$
                                                new Object[] { new Long(User
                                                                .getThreadUser()
                                                                .getActiveDomainId()) },
                                                new AbstractUnit.Filter() {
                                                    // Captured once when the filter is created, so every
                                                    // unit in this query is checked against the same
                                                    // thread user.
                                                    User user = User.getThreadUser();

                                                    @Override
                                                    public int filter(Unit bean)
                                                                    throws SQLException {
                                                        // Returns 0 when the user holds any right on the
                                                        // unit and 2 otherwise; Unit.findAll interprets
                                                        // these codes.
                                                        if(user.getTargetRights(
                                                                        bean)
                                                                        .hasAnyRight()) {
                                                            return 0;
                                                        }
                                                        else {
                                                            return 2;
                                                        }
                                                    }
                                                });

                return UnitHelper.getListOfControllerCategoryUnits(list);
            }
            catch(SQLException sqle) {
                // A database failure shows as an empty member list rather than an error.
                return Collections.EMPTY_LIST;
            }
        }

        /**
         * Ignores szView; the view is non-empty as soon as one appliance type is accessible, and a
         * database failure counts as empty.
         */
        public boolean isEmpty(String szView) {
            try {
                Iterator iter = DynamicUnitGroup.getApplianceTypes(
                                User.getThreadUser().getActiveDomain())
                                .iterator();

                while(iter.hasNext()) {
                    DynamicUnitGroup dug = (DynamicUnitGroup)iter.next();

                    if(dug != null
                                    && dug.isAccessible(User.getThreadUser())) {
                        return false;
                    }
                }

                return true;
            }
            catch(SQLException sqle) {
                return true;
            }
        }

        public boolean isMember(Object obj, String szView) {
            if(obj != null && obj instanceof Unit) {
                try {
                    // Membership needs both some right on the unit and the appliance flag;
                    // non-units and failures give false.
                    if(!User.getThreadUser().getTargetRights((Unit)obj)
                                    .hasAnyRight())
                        return false;
                    return ((Unit)obj).isAppliance();
                }
                catch(SQLException sqle) {
                    return false;
                }
            }

            return false;
        }
    }

    @Override
    public Collection getChildNames(String szView) {
        User user = User.getThreadUser();
        boolean bAllAccessible = false;

        try {
            // The "all" entry is shown if the user holds domain right 12, or later if any
            // appliance type is accessible; a failed rights check leaves the flag false.
            bAllAccessible = user.getDomainRights()
                            .hasRight(12);
        }
        catch(SQLException sqle) {
        }

        ArrayList ret = new ArrayList();

        try {
            Iterator iter = DynamicUnitGroup.getApplianceTypes(
                            user.getActiveDomain()).iterator();

            while(iter.hasNext()) {
                DynamicUnitGroup dug = (DynamicUnitGroup)iter.next();

                // An accessible type enables "all" even when its name is empty, but only named
                // types get their own "c" entry.
                if(dug != null && dug.isAccessible(User.getThreadUser())) {
                    bAllAccessible = true;

                    if(dug.getName().length() != 0) {
                        ret.add("c" + dug.getName()); //$NON-NLS-1$
                    }
                }
            }
        }
        catch(SQLException sqle) {
        }

        // Sorts by the localized display type of each key's suffix through the locale collator, so
        // the order follows labels rather than raw names.
        Collections.sort(ret, new Comparator() {
            ResourceBundle m_rb = DSViewI18n.getResourceBundle();

            Collator m_collator = DSViewI18n.getCollator();

            @Override
            public int compare(Object obj1, Object obj2) {
                String szLabel1 = TypeUtil.getUnitDisplayType(
                                ((String)obj1).substring(1), true);
                String szLabel2 = TypeUtil.getUnitDisplayType(
                                ((String)obj2).substring(1), true);
                return m_collator.compare(szLabel1, szLabel2);
            }
        });

        // Inserted after sorting so "all" always comes first.
        if(bAllAccessible) {
            ret.add(0, "all"); //$NON-NLS-1$
        }

        return Collections.unmodifiableList(ret);
    }

    /**
     * Adding a unit under the appliances root does nothing.
     */
    @Override
    public void addUnitToView(TransactionManager tzm, Unit unit) {
    }
}
