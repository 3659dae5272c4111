/*
 * Builds the unit-view navigation tree, where each child key is either "all" or a 'c' or 'p'
 * prefix followed by a group name or unit type. getChildNames builds those keys from the
 * accessible dynamic unit groups of a view, sorts them and puts "all" first. getChild turns a key
 * back into a BasicUnitElementViewNode backed by the matching group. The "all" node uses the
 * shared NodeView, which finds domain units whose types belong to the view. The view whose
 * external type name equals Views.UNIT_TARGET_DEVICE_VIEW is handled separately throughout: its
 * keys carry group types, may use the 'p' prefix, and are sorted as raw strings.
 */
package com.valtarex.dsview.server.action.units.views.elementviews;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.framework.elementview.ElementView;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.AbstractUnit;
import com.valtarex.dsview.server.model.DynamicUnitGroup;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.TypeOwner;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitCategoryMappings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.ViewTypeMapping;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class ViewNode implements UnitElementViewNode {
    /**
     * One shared member source for every "all" child node; it keeps no state and takes the view id
     * on each call.
     */
    private static final ElementView VIEW = new NodeView();
    /**
     * Written by getChildNames and read by its sort comparator during the same call; true sorts
     * keys by unit display labels, false by the raw key strings.
     */
    private boolean bUseUnitDisplayType;

    /**
     * Resolves a key from getChildNames into a node, returning null for an unknown prefix, a
     * missing or inaccessible group, or any exception.
     */
    public ElementViewNode getChild(String szKey, String szView) {
        try {
            // "all" gives a node labelled by a resource key whose members come from NodeView
            // instead of a group.
            if (szKey.equals("all")) {
                try {
                    String szNavAll = "nav.units.units.main.views.view.all";
                    return new BasicUnitElementViewNode(szNavAll, true, VIEW,
                            false, szView, null);
                } catch (Exception ex) {
                    return null;
                }
            }

            // An empty key makes charAt throw, which the outer catch turns into null.
            if (szKey.charAt(0) != 'c' && szKey.charAt(0) != 'p')
                return null;

            try {
                // The text after the prefix is the type or name the group is looked up by, and it
                // may be replaced below.
                String szType = szKey.substring(1);
                String szFinalDisplayType = szType;

                // add the support in the Nmm view. The unit display type will be different in some cases
                String szExtName = TypeMapping.getTypeExtValue(TypeMapping.VIEW_TYPE, Integer.valueOf(szView));
                if (szExtName.equalsIgnoreCase(Views.UNIT_TARGET_DEVICE_VIEW))
                {
                    try
                    {
                        // For a 'p' key, when the type's owner has a positive Nmm id and a
                        // non-zero scope, the label comes from TypeUtil and the lookup switches to
                        // the external type value; for example "p42" then looks up the group by
                        // the external value mapped to 42, not by "42".
                        if (szKey.charAt(0) == 'p')
                        {
                            TypeMapping tMap = TypeMapping.findTypebyInternalValue(TypeMapping.UNIT_TYPE, Integer.valueOf(szType));
                            TypeOwner tOwner = TypeOwner.findByType(tMap);

                            if ((tOwner.getNmmId() > 0) && (tMap.getScope() != 0)) {
                                    szFinalDisplayType = TypeUtil.getUnitDisplayType(szType, true);
                                    szType = tMap.getExternalValue();                           
                            }
                        }
                        else if (szKey.charAt(0) == 'c')
                        {
                            //DYNAMIC BOARD should not be external. 
                            szFinalDisplayType = TypeUtil.getUnitDisplayType(szType, true);
                        }
                    }
                    catch (Exception sqlexp)
                    {
                        // Any failure here keeps the raw type and label and falls through to the
                        // group lookup.
                        Trace.logInfo("ViewNode", "Not a Nmm defined View" + sqlexp.getMessage());
                    }
                }

                //DSView view table does not have a guid to identify a DSView view.
                //Since a Nmm view name can be same as DSView unit view. we have to use
                //internal type value to fetch the dug. The same type or external value
                //should be used in the action to build its side nav, run operations, 
                //and add a unit to the selected unit group etc
                DynamicUnitGroup dug = DynamicUnitGroup.getViewTypes(
                        User.getThreadUser().getActiveDomain(), szView, szType);

                // Inaccessible groups are refused here just as getChildNames skips them, so a key
                // the user could not list also cannot be opened.
                if (dug == null || !dug.isAccessible(User.getThreadUser()))
                    return null;

                // add the support in the Nmm view
                if (szExtName.equalsIgnoreCase(Views.UNIT_TARGET_DEVICE_VIEW)) {
                    final String szDisplayType = szFinalDisplayType;
                    return new BasicUnitElementViewNode(szDisplayType, false,
                            dug, false, szView, new BasicUnitElementViewNode.MembershipFunction() {
                                @Override
                                public void addUnitToView(
                                        TransactionManager tzm, Unit unit)
                                        throws SQLException {
                                    unit.save(tzm);
                                }
                            });

                } else {
                    // Outside the target device view, the label is derived from the raw key
                    // suffix, not from any resolved type.
                    return new BasicUnitElementViewNode(TypeUtil
                            .getUnitDisplayType(szKey.substring(1), false),
                            false, dug, false, szView, null);
                }

            } catch (SQLException sqle) {
                return null;
            }
        } catch (Exception sqle) {
            return null;
        }
    }

    /**
     * Returns an unmodifiable list of keys: one per accessible group, built from the group type in
     * the target device view and from the group name otherwise, with "all" in front when allowed.
     */
    public Collection getChildNames(String szView) {
        User user = User.getThreadUser();
        boolean bAllAccessible = false;
        // Reset on every call so a previous target-device call does not leave raw-string sorting
        // switched on.
        bUseUnitDisplayType = true;

        try {
            // A SQLException leaves this false, but any accessible group found below still enables
            // "all".
            bAllAccessible = user.getDomainRights().hasRight(12);
        } catch (SQLException sqle) {
        }

        ArrayList ret = new ArrayList();

        try {
            Iterator iter = DynamicUnitGroup.getViewTypes(
                    user.getActiveDomain(), szView).iterator();

            while (iter.hasNext()) {
                DynamicUnitGroup dug = (DynamicUnitGroup) iter.next();

                if (dug == null || !dug.isAccessible(User.getThreadUser()))
                    continue;

                // Any accessible group turns on "all", even one skipped next for an empty name.
                bAllAccessible = true;

                if (dug.getName().length() == 0)
                    continue;

                // add the support in the Nmm view
                String szExtName = TypeMapping.getTypeExtValue(
                        TypeMapping.VIEW_TYPE, Integer.valueOf(szView));
                String szChar = "c";

                if (szExtName.equalsIgnoreCase(Views.UNIT_TARGET_DEVICE_VIEW)) {

                    // Keys in this view hold types rather than names, so the comparator sorts them
                    // as plain strings.
                    bUseUnitDisplayType = false;

                    // Groups without a type produce no key in this view.
                    if (dug.getType() != null && dug.getType().length() > 0) {
                        int[] prevTypes = dug.getUnitTypes();
                        // Only a group with exactly one unit type can get the 'p' prefix; groups
                        // with several types keep 'c'.
                        Arrays.sort(prevTypes);
                        //if SORTED prev array only has a single type I can check to see if it is external type
                        if (prevTypes.length == 1) {
                            try{
                                TypeMapping tMap = TypeMapping.findTypebyInternalValue(TypeMapping.UNIT_TYPE, prevTypes[0]);
                                TypeOwner tOwner = TypeOwner.findByType(tMap);
                                // Example: a group whose types are {42}, where type 42 maps to an
                                // owner with a positive Nmm id and non-zero scope, yields "p" plus
                                // the group type, so getChild takes its 'p' branch.
                                if ((tOwner.getNmmId() > 0) && (tMap.getScope() != 0))
                                    szChar = "p";                            
                            }
                            catch (Exception sqlexp)
                            {                               
                                 Trace.logInfo("ViewNode", "Not a Nmm defined View" + sqlexp.getMessage());
                            }
                        }
                        ret.add(szChar + dug.getType());
                    }
                } else {
                    ret.add(szChar + dug.getName());
                }
            }
        } catch (SQLException sqle) {
        }

        // Compares with the locale collator; in non-target views each key's prefix is dropped and
        // its unit display label is compared instead.
        Collections.sort(ret, new Comparator() {
            private ResourceBundle m_rb = DSViewI18n.getResourceBundle();
            private Collator m_collator = DSViewI18n.getCollator();

            @Override
            public int compare(Object obj1, Object obj2) {

                // add the support in the Nmm view.
                if (!bUseUnitDisplayType)
                    return m_collator.compare(obj1, obj2);

                String szLabel1 = TypeUtil.getUnitDisplayType(
                        ((String) obj1).substring(1), true);
                String szLabel2 = TypeUtil.getUnitDisplayType(
                        ((String) obj2).substring(1), true);

                return m_collator.compare(szLabel1, szLabel2);
            }
        });

        // Inserted after sorting, so "all" is always the first entry.
        if (bAllAccessible)
            ret.add(0, "all");

        // A SQLException during the group scan keeps whatever keys were gathered before it.
        return Collections.unmodifiableList(ret);
    }

    public ElementView getElementView() {
        return null;
    }

    /**
     * Labels a view by trying three sources in turn: an Nmm-specific display type, then the name
     * resource of the matching Views row, then the "msg.2.header" resource for an empty, unknown
     * or failing view.
     */
    public String getLabel(String szView) {
        Trace.logInfo("ViewNode", "getLabel szView=" + szView);

        if (szView != null && szView.length() > 0) {
            try {
                // A non-numeric view id throws and is caught, giving the fallback header.
                int nView = Integer.valueOf(szView);
                // is it a nmm view?
                if (nView > 1000) {
                    TypeMapping tMap = TypeMapping.findTypebyInternalValue(
                        TypeMapping.VIEW_TYPE, nView);
                    TypeOwner tOwner = TypeOwner.findByType(tMap);
                    if (tOwner.getNmmId() > 0) // it is a nmm view
                        return TypeUtil.getViewDisplayType(tOwner.getNmmId(), tMap.getExternalValue(), false);
                }

                // The view id string is matched against the Views name column.
                Views shView = Views.find("m_szName = ?", new Object[] { (szView) });
                if (shView != null) {
                    return DSViewI18n.getResourceBundle().getString(
                            shView.getNameResource());
                }
            } catch (Exception sqlexp) {
                Trace.logError("ViewNode", "getLabel ERROR=" + sqlexp.getMessage());
            }
        }

        return DSViewI18n.getResourceBundle().getString("msg.2.header");
    }

    /**
     * Adding units is left to the child nodes' membership functions.
     */
    public void addUnitToView(TransactionManager tzm, Unit unit) {
    }

    public int getViewMemberType() {
        return -1;
    }

    /**
     * Supplies the members of the "all" node: units in the thread user's active domain whose type
     * belongs to the view.
     */
    private static class NodeView implements ElementView {
        public Collection getMembers(boolean bGetDescendants, final String szView) {
            try {
                Views cView = Views.find("m_szName = ?",
                        new Object[] { szView });
                ViewTypeMapping mViews = GlobalInjectService.getService(ViewTypeMapping.class);

                ArrayList unitsAL = new ArrayList();
                // View "6" takes its types from units mapped to category 100, one entry per mapped
                // unit, so a type can repeat; every other view uses ViewTypeMapping keyed by the
                // view row's oid.
                if ("6".equals(szView)) {
                    List CategoryList = UnitCategoryMappings.findAll(
                            "m_nCategoryId = ?",
                            new Object[] { new Integer(100) });
                    Iterator iter = CategoryList.iterator();
                    while (iter.hasNext()) {
                        UnitCategoryMappings CategoryMappings = (UnitCategoryMappings) iter
                                .next();
                        Unit unit = CategoryMappings.getUnit();
                        if (unit != null)
                            unitsAL.add(unit.getUnitType());
                    }
                } else {
                    int[] allUnits = mViews.getUnitTypes(cView.getOid());
                    for (int x = 0; x < allUnits.length; x++) {
                        unitsAL.add(allUnits[x]);
                    }
                }

                // Example: types [3, 7] give "m_lDomainId = ? AND (m_nUnitType = ? OR m_nUnitType
                // = ?)" bound to [domainId, 3, 7].
                String szStartWhere = "m_lDomainId = ? AND (";
                String szWhere = "";
                Object[] oValues = new Object[unitsAL.size() + 1];
                oValues[0] = new Long(User.getThreadUser().getActiveDomainId());

                for (int i = 0; i < unitsAL.size(); i++) {
                    if (szWhere.length() < 1) {
                        szWhere = "m_nUnitType = ?";
                    } else {
                        szWhere = szWhere + " OR "
                                + "m_nUnitType = ?"; //$NON-NLS-1$
                    }

                    oValues[i + 1] = unitsAL.get(i);
                }

                Object[] tValue = null;
                // With no types, a single unit-type clause bound to null is used in place of an
                // empty "AND ()".
                if (szWhere.equals("")) {
                    szWhere = "m_lDomainId = ? AND m_nUnitType = ?"; //$NON-NLS-1$
                    tValue = new Object[] { oValues[0], null };
                } else {
                    szWhere = szStartWhere + szWhere + ")";
                    tValue = oValues;
                }

                // The filter returns 0 for units the user holds any right on and 2 otherwise; the
                // user is captured once, when the filter is created.
                return Unit.findAll(szWhere, tValue,
                        new AbstractUnit.QueryFilter() {
                            User user = User.getThreadUser();

                            @Override
                            public int filter(Unit bean) throws SQLException {
                                if (user.getTargetRights(bean).hasAnyRight()) {
                                    return 0;
                                } else {
                                    return 2;
                                }
                            }
                        });

            } catch (SQLException sqle) {
                // A SQL failure yields the immutable empty list.
                return Collections.EMPTY_LIST;
            }
        }

        /**
         * True when the view has no accessible group or the query fails; it stops at the first
         * accessible group.
         */
        public boolean isEmpty(String szView) {
            try {
                Iterator iter = DynamicUnitGroup.getViewTypes(
                        User.getThreadUser().getActiveDomain(), szView)
                        .iterator();

                while (iter.hasNext()) {
                    DynamicUnitGroup dug = (DynamicUnitGroup) iter.next();

                    if (dug == null || !dug.isAccessible(User.getThreadUser()))
                        continue;

                    return false;
                }

                return true;
            } catch (SQLException sqle) {
                return true;
            }
        }

        /**
         * False for anything that is not a Unit, a unit the user has no rights on, an unmanaged
         * unit, or any exception; otherwise ViewTypeMapping decides from the unit type and the
         * view row's oid.
         */
        public boolean isMember(Object obj, String szView) {
            try {
                if (obj == null || !(obj instanceof Unit))
                    return false;
                try {
                    if (!User.getThreadUser().getTargetRights((Unit) obj)
                            .hasAnyRight())
                        return false;

                    Views cView = Views.find("m_szName = ?",
                            new Object[] { szView });
                    ViewTypeMapping mViews = GlobalInjectService.getService(ViewTypeMapping.class);
                    Unit unit = (Unit) obj;
                    if (unit == null || unit.isUnManaged())
                        return false;

                    return mViews.isMember(unit.getUnitType(),
                        cView.getOid());

                } catch (SQLException sqle) {
                    return false;
                }
            } catch (Exception sqle) {
                return false;
            }
        }
    }
}
