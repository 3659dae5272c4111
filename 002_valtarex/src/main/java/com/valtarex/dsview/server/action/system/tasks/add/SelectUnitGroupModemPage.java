/*
 * Wizard page that lets the user pick a unit group, then narrows that group's units to the ones
 * the selected task can act on. init builds the group choices and puts them in the
 * availableUnitGroups request attribute. action reads selectedUnitGroup and selectedTask, filters
 * units by role, management state, features and user rights, and stores the applianceTypes,
 * familyTypes and availableUnits sets on the form. navigate on next reads availableUnits back,
 * keeps units whose family code or type matches the selection, and replaces availableUnits with an
 * oid-to-name set, so it relies on action having filled that set first.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.group.views.TopologyViewUnitGroupListProducer;
import com.valtarex.dsview.server.framework.elementview.ElementViewHelper;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.MigrationFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmSettingsHelper;
import com.valtarex.dsview.server.service.nmm.UpgradeFeatureInterface;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.OS;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class SelectUnitGroupModemPage extends WizardPage
{
    /**
     * Sentinel oid for the pseudo-group covering every unit. init uses it as a map key, and action
     * tests for it to load the whole active domain instead of one group.
     */
    public final static long        ALL_GROUP_OID         = -1;
    /**
     * Compared with the form's selectionType in navigate. PRODUCT_FAMILY_SELECTION matches units
     * by family code; any other value matches by unit type string.
     */
    public final static int         PRODUCT_FAMILY_SELECTION = 1;
    public final static int         APPLIANCE_TYPE_SELECTION = 2;

    /**
     * Collects oid-to-name pairs in one HashMap, so a later put with the same oid replaces the
     * earlier name. SQL failures are added to errors instead of being thrown.
     */
    @Override
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        HashMap hmUnitGroups = new HashMap();
        // add the "all" one first
        Integer nSelectedTask = (Integer)waf.get("selectedTask");
        // The pseudo-group is offered only for the task values listed here, with a label that
        // depends on the task. Any other task gets no "all" entry.
        if (nSelectedTask.intValue() == 6)
        {
            hmUnitGroups.put(new Long(ALL_GROUP_OID), rb.getString("unitgroups.dynamic.need.migration"));
        }
        else if (nSelectedTask.intValue() == 8 ||
                nSelectedTask.intValue() == 4 ||
                nSelectedTask.intValue() == 14 ||
                nSelectedTask.intValue() == 15 ||
                nSelectedTask.intValue() == 16)
        {
            hmUnitGroups.put(new Long(ALL_GROUP_OID), rb.getString("unitgroups.dynamic.all.appliances"));
        }
        else if(nSelectedTask.intValue() == 5 ||
                nSelectedTask.intValue() == 10)
        {
            hmUnitGroups.put(new Long(ALL_GROUP_OID), rb.getString("unitgroups.dynamic.all.tds"));        
        }

        // Used only by the accessibility check on groups taken from the first top-level node.
        User user = User.getThreadUser();
        
        // then add the unit groups based on units accessible to the current user
        
        String szFilterFields = "name";
        String szSort = ActionUtils.getParameter(request, "sort", "name");
        ElementViewNode evn = ElementViewHelper.getElementViewNode("unitgroups.root");
        // The code reads element 0 as the global tree and element 1 as the personal tree. Either
        // may be absent, hence the size checks.
        List list = TopologyViewUnitGroupListProducer.produceList(request, evn, szSort, szFilterFields, errors);
        TopologyViewUnitGroupListProducer.GroupNode node = null;
        if (list.size() > 0)
        {
            TopologyViewUnitGroupListProducer.GroupNode globalNode = (TopologyViewUnitGroupListProducer.GroupNode) list.get(0);
            Iterator iter = globalNode.getFlattenedList().iterator();
            while (iter.hasNext())
            {
                node = (TopologyViewUnitGroupListProducer.GroupNode) iter.next();
                // Only nodes deeper than level 1 in the flattened list become choices. Entries at
                // level 0 or 1 are never offered.
                if (node.getLevel() > 1)
                {
                    UnitGroup unitGroup = node.getUnitGroup();
                    try
                    {
                        // A global group is listed only if the user can reach one of its units, it
                        // is not the unassigned group, and it has members. The null test on
                        // getUnitMembers comes before size to avoid a NullPointerException.
                        if (unitGroup.hasAccessibleUnit(user) && !unitGroup.isUnassigned() && 
                                unitGroup.getUnitMembers() != null && unitGroup.getUnitMembers().size() > 0)
                        {
                            hmUnitGroups.put(new Long(unitGroup.getOid()), unitGroup.getName());
                        }
                    }
                    catch (SQLException e)
                    {
                        // A database failure on one group records the error but the loop
                        // continues. The page can therefore show a partial list together with the
                        // error.
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                    }
                }
            }
        }

        // Groups under the second node are added without the accessibility, unassigned or
        // membership checks applied above.
        if (list.size() > 1)
        {
            TopologyViewUnitGroupListProducer.GroupNode personalNode = (TopologyViewUnitGroupListProducer.GroupNode) list.get(1);
            Iterator iter = personalNode.getFlattenedList().iterator();
            while (iter.hasNext())
            {
                node = (TopologyViewUnitGroupListProducer.GroupNode) iter.next();
                if (node.getLevel() > 1)
                {
                    UnitGroup unitGroup = node.getUnitGroup();
                    hmUnitGroups.put(new Long(unitGroup.getOid()), unitGroup.getName());
                }
            }
        }

        // The map is wrapped in a ValueSortedSet built with the current locale before the page
        // reads it.
        request.setAttribute("availableUnitGroups", new ValueSortedSet(DSViewI18n.getLocale(), hmUnitGroups));
    }

    /**
     * Returns null on success and "failed" otherwise, always with an error added. Group-related
     * failures also set previousPage to selectUnitGroup so the wizard returns to group choice.
     */
    @Override
    public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        List listUnits;
        Long lUnitGroupOid = (Long) waf.get("selectedUnitGroup");
        Integer nSelectedTask = (Integer)waf.get("selectedTask");
        int nRightId;
        int nSelectionType = ((Integer)waf.get("selectionType")).intValue();

        try
        {
            // right required on a unit for the selected task
            switch (nSelectedTask.intValue())
            {
                case 4:
                    nRightId = 3;
                    break;
                case 6:
                    nRightId = 2;
                    break;
                case 8:
                    nRightId = 2;
                    break;
                case 14:
                    nRightId = 3;
                    break;
                default:
                    Trace.logError("SelectApplianceTypePage:action", "Invalid Flow " + nSelectedTask.intValue());
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.internal"));
                    return "failed";
            }

            listUnits = new ArrayList();
            // The all-groups path loads the active domain's units and keeps only controllers and
            // cascade devices.
            if (lUnitGroupOid.longValue() == ALL_GROUP_OID)
            {
                List lstUnits = Unit.findAll("m_lDomainId = ?", new Object[] { new Long(User.getThreadUser().getActiveDomainId()) });
                Iterator iter = lstUnits.iterator();
                while (iter.hasNext())
                {
                    Unit unit = (Unit) iter.next();
                    if (unit.isController() || unit.isCascadeDevice())
                        listUnits.add(unit);
                }
            }
            else
            {
                // The group may have disappeared since init listed it; that case sends the user
                // back to group choice.
                UnitGroup unitGroup = UnitGroup.find(lUnitGroupOid.longValue());
                if (unitGroup == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unitgroups.notfound"));
                    waf.set("previousPage", "selectUnitGroup");
                    return "failed";
                }
                // Group members are not filtered by role here; the loop below drops units that are
                // neither controllers nor cascade devices.
                listUnits = unitGroup.getUnitsViaUnitGroupMapping();
            }
            // This only catches an empty source list. A list whose units are all filtered out
            // below is caught by the hmOidUnit check instead.
            if (listUnits.size() == 0)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unitgroups.empty"));
                waf.set("previousPage", "selectUnitGroup");
                return "failed";
            }
            
            HashMap hmOidUnit = new HashMap();
            HashMap hmTypes = new HashMap();
            HashMap hmFamilies = new HashMap();
            
            Iterator iter = listUnits.iterator();
            while (iter.hasNext())
            {
                Unit unit = (Unit) iter.next();
                Trace.logInfo("SelectApplianceTypePage:action", "unit = " + unit.getName());
                // Filters run cheapest-first, and each continue silently drops the unit. Unmanaged
                // units and units without an Nmm never reach the rights check.
                if (!unit.isController() && !unit.isCascadeDevice())
                    continue;
                if (unit.isUnManaged())
                    continue;
                
                Nmm nmm = unit.getNmm();
                if (nmm == null)
                    continue;
                // Task 4 additionally needs the TrapConfig feature.
                if (nSelectedTask.intValue() == 4 &&
                        !nmm.isFeatureSupported("TrapConfig"))
                    continue;
                Trace.logInfo("SelectApplianceTypePage:action", "is feature supported = " + nmm.isFeatureSupported("Dialup"));
                Trace.logInfo("SelectApplianceTypePage:action", "is dialup enabled = " + NmmSettingsHelper.isDialupEnabled(unit));
                // Task 14 needs the Dialup feature to be supported and also enabled in the unit's
                // settings.
                if (nSelectedTask.intValue() == 14 &&
                        (!nmm.isFeatureSupported("Dialup") || !NmmSettingsHelper.isDialupEnabled(unit)))
                    continue;
                
                // The upgrade interface is fetched for every unit, but only task 8 consults it.
                UpgradeFeatureInterface ufi = (UpgradeFeatureInterface) nmm.getFeatureInterface("Upgrade");
                // For task 8, a unit is dropped if Upgrade is unsupported, ufi is null, ufi
                // refuses the unit, or its migration status is 1. For task 6, it is dropped unless
                // the status is 1 and Migration is supported. Tasks 4 and 14 take the ternary's
                // false branch and pass. Example: a task 6 unit with status 0 is dropped.
                if (
                        (nSelectedTask.intValue() == 8 && (!nmm.isFeatureSupported("Upgrade") || ufi == null || !ufi.isUpgradeSupported(unit)))
                        ||
                        (nSelectedTask.intValue() == 6 ? (unit.getMigrationStatus() != 1 || !nmm.isFeatureSupported("Migration")) :
                         (nSelectedTask.intValue() == 8 && unit.getMigrationStatus() == 1))
                )
                    continue;

                // The rights check comes last, and all three maps are keyed, so duplicates
                // collapse. Two units of the same type give one hmTypes entry, and all units
                // without a family share key -1.
                if (User.getThreadUser().getTargetRights(unit).hasRight(nRightId))
                {
                    hmOidUnit.put(new Long(unit.getOid()), unit);
                    int nProdFamily = getProductFamilyCode(unit);
                    // Uses file category 3, the same category getProductFamilyCode uses, so each
                    // family's label matches its code.
                    String szDisplayType = TypeUtil.getFileTypeDisplayString(
                        nProdFamily, FileRecord.getFileCategory(3), false);
                    hmFamilies.put(new Long(nProdFamily), szDisplayType);
                    
                    hmTypes.put(new Long(unit.getType()), unit.getDisplayType());
                }
                
            }
            // Fails when every unit was filtered out or lacked the required right.
            if (hmOidUnit.size() == 0)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.tasks.no.units.accessible"));
                waf.set("previousPage", "selectUnitGroup");
                return "failed";
            }
            
            // At this point availableUnits holds Unit objects as values; navigate casts them back
            // to Unit.
            waf.set("applianceTypes", new ValueSortedSet(DSViewI18n.getLocale(), hmTypes));
            waf.set("familyTypes", new ValueSortedSet(DSViewI18n.getLocale(), hmFamilies));
            waf.set("availableUnits", new ValueSortedSet(DSViewI18n.getLocale(), hmOidUnit));
        }
        catch (SQLException sqle)
        {
            Trace.logError("SelectApplianceTypePage:action", "Got sqlexception: " + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            return "failed";
        }
        catch (NmmOperationException noe)
        {
            Trace.logError("SelectApplianceTypePage:action", "Got nmmoperationexception: " + noe);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.internal"));
            return "failed";
        }
        // A null result signals success to the wizard framework.
        return null;
    }

    /**
     * Only NAV_NEXT triggers filtering. Other directions go straight to the superclass with the
     * form unchanged.
     */
    @Override
    public String navigate(String szNav, HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        if (szNav.equalsIgnoreCase(NAV_NEXT))
        {
            ValueSortedSet setAvailableUnits = (ValueSortedSet)waf.get("availableUnits");
            
            Unit unitForType = null;
            HashMap hmOidUnitName = new HashMap();
            Iterator iter = setAvailableUnits.iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry)iter.next();
                Unit unit = (Unit)entry.getValue();
                // Re-read on every pass but constant within one call; it decides whether the
                // family or type selection is compared.
                int nSelectionType = ((Integer)waf.get("selectionType")).intValue();
                String szProductApplianceType = null;
                Integer nSelectedApplianceType = null;
                if (nSelectionType == PRODUCT_FAMILY_SELECTION)
                {
                    // In family mode, a unit without an Nmm is skipped before its family code is
                    // computed.
                    Nmm nmm = unit.getNmm();
                    if (nmm == null)
                        continue;
                    try
                    {
                        // The code becomes decimal text for the string comparison below. Example:
                        // family 7 becomes "7" and matches a selectedFamilyType of 7.
                        szProductApplianceType = (new Integer(getProductFamilyCode(unit))).toString();
                    }
                    catch (NmmOperationException noe)
                    {
                        Trace.logError("SelectApplianceTypePage:navigate", "Got NmmOperationException: " + noe);
                        continue;
                    }
                    nSelectedApplianceType = (Integer)waf.get("selectedFamilyType");
                }
                else
                {
                    szProductApplianceType = unit.getType();
                    nSelectedApplianceType = (Integer)waf.get("selectedApplianceType");
                }
                // The match is a case-insensitive string comparison of the unit's family code or
                // type string against the selected integer rendered as decimal text, so a
                // non-numeric unit type never matches. A unit whose getProductFamilyCode threw
                // was left out above.
                if (szProductApplianceType.equalsIgnoreCase("" + nSelectedApplianceType.intValue()))
                {
                    hmOidUnitName.put(new Long(unit.getOid()), unit.getName());
                    // Keeps the first matching unit in set iteration order. Only the task 6
                    // migration lookup below uses it.
                    if (unitForType == null)
                        unitForType = unit;
                }
            }
            
            Integer nSelectedTask = (Integer)waf.get("selectedTask");
            // Task 6 asks the first matching unit's migration interface where it is migrating
            // from.
            if (nSelectedTask.intValue() == 6)
            {
                Nmm nmm = unitForType.getNmm();
                if (nmm != null)
                {
                    MigrationFeatureInterface migrationFeature = (MigrationFeatureInterface) nmm
                            .getFeatureInterface("Migration");
                    Integer nMigratingFrom = migrationFeature.migratingFrom();
                    Trace.logInfo("SelectApplianceTypePage:navigate", "migrating from " + nMigratingFrom);
                    
                    // Migrating from a DSView-compatible source is not supported on Linux.
                    if (OS.isLinux() && nMigratingFrom.intValue() == MigrationFeatureInterface.DSVIEW_COMPATIBLE.intValue())
                    {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.task.dsview2.migration.unix.error"));
                        // Passes null instead of szNav and returns before the replacement below,
                        // so availableUnits keeps its Unit values.
                        return super.navigate(null, request, waf, errors);
                    }
                    // Stored on the form for later wizard pages.
                    waf.set("migratingFrom", nMigratingFrom);
                }
            }
            
            // Replaces the Unit-valued set with an oid-to-name set holding only the matching
            // units. After this, availableUnits no longer holds Unit objects.
            waf.set("availableUnits", new ValueSortedSet(DSViewI18n.getLocale(), hmOidUnitName));
        }
        
        return super.navigate(szNav, request, waf, errors);
    }

    /**
     * Returns the first internal file-type value for category 3 for this unit, or -1 when the list
     * is empty. NmmOperationException propagates to the caller. action and navigate both call it,
     * so the codes they group by and match on agree.
     */
    private int getProductFamilyCode(Unit unit) throws NmmOperationException
    {
        Trace.logInfo("SelectApplianceTypePage:getProductFamilyCode", "entering");
        String szFileCategory = TypeUtil.getFileCategoryExternalValue(3);
        List prodFamilies = TypeUtil.getFileTypeInternalValues(szFileCategory, unit);
        int nProdFamily = -1;
        if (prodFamilies.size() > 0)
            nProdFamily = ((Integer) prodFamilies.get(0)).intValue();
        Trace.logInfo("SelectApplianceTypePage:getProductFamilyCode", "returning product family = " + nProdFamily);
        return nProdFamily;
    }
}
