/*
 * Drives one wizard step in which the user picks a unit group and then a product family or
 * appliance type for a task. The task is read from the form key "selectedTask". init fills the
 * request with the unit groups the user may choose. action resolves the chosen group to managed
 * units, keeping those that suit the task and pass a rights check, and stores their types,
 * families and units on the form. navigate then narrows "availableUnits" to the chosen family or
 * type, so it depends on action having run first; for task 6 it also records where migration
 * starts from.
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

/**
 * Handle selecting an appliance for a unit group (migration, upgrade, dialup)
 */
public class SelectUnitGroupMigratePage extends WizardPage {

    /**
     * Sentinel oid for the pseudo group offered by init; action answers it by loading every
     * controller or cascade unit of the user's active domain instead of looking up a group.
     */
    public static final long ALL_GROUP_OID = -1L;
    /**
     * Values of the form key "selectionType" tested by navigate; any value other than
     * PRODUCT_FAMILY_SELECTION falls back to matching on appliance type.
     */
    public static final int PRODUCT_FAMILY_SELECTION = 1;
    public static final int APPLIANCE_TYPE_SELECTION = 2;

    /**
     * Builds the request attribute "availableUnitGroups" and reports database failures through
     * errors rather than throwing.
     */
    @Override
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        // Maps a Long group oid to its display name, so a group seen twice keeps one entry, and
        // the later put wins.
        HashMap hmUnitGroups = new HashMap();
        Integer nSelectedTask = (Integer) waf.get("selectedTask");

        // add the all group option based on the type of task
        if (nSelectedTask.intValue() == 6) // migration task
        {
            // The task 6 "need migration" label is the only one that differs; tasks 4, 8, 14, 15
            // and 16 share one label, tasks 5 and 10 another, and any other task gets no all-units
            // entry at all.
            hmUnitGroups.put(new Long(ALL_GROUP_OID), rb.getString("unitgroups.dynamic.need.migration"));
        } else if ((nSelectedTask.intValue() == 8) || (nSelectedTask.intValue() == 4)
                || (nSelectedTask.intValue() == 14) || (nSelectedTask.intValue() == 15 || nSelectedTask.intValue() == 16)) {
            hmUnitGroups.put(new Long(ALL_GROUP_OID), rb.getString("unitgroups.dynamic.all.appliances"));
        } else if ((nSelectedTask.intValue() == 5) || (nSelectedTask.intValue() == 10)) {
            hmUnitGroups.put(new Long(ALL_GROUP_OID), rb.getString("unitgroups.dynamic.all.tds"));
        }

        //get the top level of the unit group tree
        User user = User.getThreadUser();

        String szFilterFields = "name";
        // The sort order comes from the "sort" request parameter and falls back to "name" when it
        // is absent.
        String szSort = ActionUtils.getParameter(request, "sort", "name");
        ElementViewNode evn = ElementViewHelper.getElementViewNode("unitgroups.root");

        // The shared root is expected at index 0 and the personal root at index 1, which is why
        // the two loops below test size above 0 and above 1.
        List list = TopologyViewUnitGroupListProducer.produceList(request, evn, szSort, szFilterFields, errors);

        // iterate over the group under shared folder
        if (list.size() > 0) {
            TopologyViewUnitGroupListProducer.GroupNode globalNode = (TopologyViewUnitGroupListProducer.GroupNode) list.get(0);
            // The flattened list includes the root node itself, so levels are used to tell the
            // folder from the groups beneath it.
            Iterator iter = globalNode.getFlattenedList().iterator();
            while (iter.hasNext()) {
                TopologyViewUnitGroupListProducer.GroupNode node = (TopologyViewUnitGroupListProducer.GroupNode) iter.next();
                if (node.getLevel() > 1) //skip the shared folder itself
                {
                    UnitGroup unitGroup = node.getUnitGroup();
                    // only offer assigned groups that have accessible unit members
                    try {
                        // A SQLException here only adds errors.db for this group; the loop goes
                        // on, so the remaining groups can still be offered.
                        if (unitGroup.hasAccessibleUnit(user) && !unitGroup.isUnassigned()) {
                            // Groups whose member list is null or empty are left out, so picking
                            // an offered group should not lead straight to the empty-group error
                            // in action.
                            if ((unitGroup.getUnitMembers() != null) && (unitGroup.getUnitMembers().size() > 0)) {
                                hmUnitGroups.put(new Long(unitGroup.getOid()), unitGroup.getName());
                            }
                        }
                    } catch (SQLException e) {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                    }
                }
            }
        }

        // iterate over the group under personal folder
        if (list.size() > 1) {
            TopologyViewUnitGroupListProducer.GroupNode personalNode = (TopologyViewUnitGroupListProducer.GroupNode) list.get(1);
            Iterator iter = personalNode.getFlattenedList().iterator();
            while (iter.hasNext()) {
                TopologyViewUnitGroupListProducer.GroupNode node = (TopologyViewUnitGroupListProducer.GroupNode) iter.next();
                if (node.getLevel() > 1) //skip the unit group object of the personal folder
                {
                    UnitGroup unitGroup = node.getUnitGroup();
                    // Personal groups are added without the access, assignment or member checks
                    // applied to shared groups.
                    hmUnitGroups.put(new Long(unitGroup.getOid()), unitGroup.getName());
                }
            }
        }

        // Saved as a request attribute rather than on the form, so it lasts only for the current
        // request.
        request.setAttribute("availableUnitGroups", new ValueSortedSet(DSViewI18n.getLocale(), hmUnitGroups));
    }

    /**
     * Returns null on success and "failed" otherwise; on most failures "previousPage" is set to
     * "selectUnitGroup" so the wizard can lead back to the group step.
     */
    @Override
    public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {

        DSViewI18n.getResourceBundle();
        Long lUnitGroupOid = (Long) waf.get("selectedUnitGroup");
        Integer nSelectedTask = (Integer) waf.get("selectedTask");
        ((Integer) waf.get("selectionType")).intValue();

        // The right id is chosen from the task: tasks 4 and 14 need right 3, tasks 6 and 8 need
        // right 2. Any other task number is logged and fails with errors.internal before any unit
        // is loaded.
        int nRightId = -1;
        try {
            switch (nSelectedTask) {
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

            List listUnits = new ArrayList();

            // the root group is selected so select all the units
            if (lUnitGroupOid.longValue() == ALL_GROUP_OID) {
                // Only units in the user's active domain are loaded, and of those only controllers
                // and cascade devices are kept.
                List lstUnits = Unit.findAll("m_lDomainId = ?", new Object[]{new Long(User.getThreadUser().getActiveDomainId())});
                Iterator iter = lstUnits.iterator();
                while (iter.hasNext()) {
                    Unit unit = (Unit) iter.next();
                    if (unit.isController() || unit.isCascadeDevice()) {
                        listUnits.add(unit);
                    }
                }
            } else {
                UnitGroup unitGroup = UnitGroup.find(lUnitGroupOid.longValue());
                if (unitGroup != null) {
                    // The group's units are taken as they come; the loop below filters them again
                    // with the same controller or cascade test.
                    listUnits = unitGroup.getUnitsViaUnitGroupMapping();
                } else {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unitgroups.notfound"));
                    waf.set("previousPage", "selectUnitGroup");
                    return "failed";
                }
            }

            // check if there are units in the unit group
            if (listUnits.size() == 0) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unitgroups.empty"));
                waf.set("previousPage", "selectUnitGroup");
                return "failed";
            }

            // Filled in step: unit oid to Unit, numeric appliance type to its display name, and
            // product family code to its display string.
            HashMap hmOidUnit = new HashMap();
            HashMap hmTypes = new HashMap();
            HashMap hmFamilies = new HashMap();
            Iterator iter = listUnits.iterator();
            while (iter.hasNext()) {
                Unit unit = (Unit) iter.next();
                Trace.logInfo("SelectApplianceTypePage:action", "unit = " + unit.getName());
                // Each unit is dropped by the first test it fails: not a controller or cascade
                // device, unmanaged, or without an Nmm.
                if (!unit.isController() && !unit.isCascadeDevice()) {
                    continue;
                }
                if (unit.isUnManaged()) {
                    continue;
                }
                Nmm nmm = unit.getNmm();
                if (nmm == null) {
                    continue;
                }
                // Task 4 keeps only units whose Nmm supports TrapConfig.
                if (nSelectedTask.intValue() == 4) {
                    if (!nmm.isFeatureSupported("TrapConfig")) {
                        continue;
                    }
                }

                Trace.logInfo("SelectApplianceTypePage:action", "is feature supported = " + nmm.isFeatureSupported("Dialup"));
                Trace.logInfo("SelectApplianceTypePage:action", "is dialup enabled = " + NmmSettingsHelper.isDialupEnabled(unit));
                // check if device supports the task
                if (nSelectedTask.intValue() == 14) {
                    if (!nmm.isFeatureSupported("Dialup") || !NmmSettingsHelper.isDialupEnabled(unit)) {
                        continue;

                    }
                }
                UpgradeFeatureInterface ufi = (UpgradeFeatureInterface) nmm.getFeatureInterface("Upgrade");
                // Task 8 needs the Upgrade feature, a non-null Upgrade interface and a unit the
                // interface says can be upgraded.
                if ((nSelectedTask.intValue() == 8)
                        && (!nmm.isFeatureSupported("Upgrade") || ufi == null || !ufi.isUpgradeSupported(unit))) {
                    continue;
                }

                if (nSelectedTask.intValue() == 6) {
                    // Migration status 1 splits the two tasks: task 6 keeps only units with status
                    // 1 that also support Migration, while task 8 drops every unit with status 1.
                    if ((unit.getMigrationStatus() != 1) || !nmm.isFeatureSupported("Migration")) {
                        continue;
                    }
                }
                else if ((nSelectedTask.intValue() == 8) && (unit.getMigrationStatus() == 1)) {
                    continue;
                }

                //check rights
                if (!User.getThreadUser().getTargetRights(unit).hasRight(nRightId)) {
                    continue;
                }
                hmOidUnit.put(new Long(unit.getOid()), unit);
                // add product family
                int nProdFamily = getProductFamilyCode(unit);
                String szDisplayType = TypeUtil.getFileTypeDisplayString(nProdFamily, FileRecord.getFileCategory(3), false);
                hmFamilies.put(new Long(nProdFamily), szDisplayType);

                // add appliance type
                hmTypes.put(new Long(unit.getType()), unit.getDisplayType());
            }

            // Every unit was filtered out, so the user is told that no accessible units remain
            // rather than that the group is empty.
            if (hmOidUnit.size() == 0) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.tasks.no.units.accessible"));
                waf.set("previousPage", "selectUnitGroup");
                return "failed";
            }

            waf.set("applianceTypes", new ValueSortedSet(DSViewI18n.getLocale(), hmTypes));
            waf.set("familyTypes", new ValueSortedSet(DSViewI18n.getLocale(), hmFamilies));
            waf.set("availableUnits", new ValueSortedSet(DSViewI18n.getLocale(), hmOidUnit));
        } catch (SQLException sqle) {
            Trace.logError("SelectApplianceTypePage:action", "Got sqlexception: " + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            return "failed";
        } catch (NmmOperationException noe) {
            Trace.logError("SelectApplianceTypePage:action", "Got nmmoperationexception: " + noe);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.internal"));
            return "failed";
        }

        return null;
    }

    /**
     * Only the next move filters units; any other move goes straight to the base navigate.
     */
    @Override
    public String navigate(String szNav, HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
        if (szNav.equalsIgnoreCase(NAV_NEXT)) {
            ValueSortedSet setAvailableUnits = (ValueSortedSet) waf.get("availableUnits");
            Unit unitForType = null;
            HashMap hmOidUnitName = new HashMap();
            Iterator iter = setAvailableUnits.iterator();
            while (iter.hasNext()) {
                // Entry values are the Unit objects stored by action.
                Map.Entry entry = (Map.Entry) iter.next();
                Unit unit = (Unit) entry.getValue();
                int nSelectionType = ((Integer) waf.get("selectionType")).intValue();
                String szProductApplianceType = null;
                Integer nSelectedApplianceType;
                if (nSelectionType == PRODUCT_FAMILY_SELECTION) {
                    Nmm nmm = unit.getNmm();
                    if (nmm == null) {
                        continue;
                    }
                    try {
                        // When the family lookup throws, the unit is skipped.
                        szProductApplianceType = new Integer(getProductFamilyCode(unit)).toString();
                    } catch (NmmOperationException noe) {
                        Trace.logError("SelectApplianceTypePage:navigate", "Got NmmOperationException: " + noe);
                        continue;
                    }
                    nSelectedApplianceType = (Integer) waf.get("selectedFamilyType");
                } else {
                    szProductApplianceType = unit.getType();
                    nSelectedApplianceType = (Integer) waf.get("selectedApplianceType");
                }
                // Match on text: a unit of type "27" matches when the selected appliance type is
                // 27, since "" + 27 gives "27".
                if (szProductApplianceType.equalsIgnoreCase("" + nSelectedApplianceType.intValue())) {
                    hmOidUnitName.put(new Long(unit.getOid()), unit.getName());
                    // The first matching unit in iteration order represents the selection for the
                    // migration check below.
                    if (unitForType == null) {
                        unitForType = unit;
                    }
                }
            }
            Integer nSelectedTask = (Integer) waf.get("selectedTask");
            if (nSelectedTask.intValue() == 6) {
                // For task 6 the migration source is read from the representative unit's Migration
                // interface.
                Nmm nmm = unitForType.getNmm();
                if (nmm != null) {
                    MigrationFeatureInterface migrationFeature = (MigrationFeatureInterface) nmm.getFeatureInterface("Migration");
                    Integer nMigratingFrom = migrationFeature.migratingFrom();
                    Trace.logInfo("SelectApplianceTypePage:navigate", "migrating from " + nMigratingFrom);
                    // On Linux, migrating from the DSVIEW_COMPATIBLE source adds an error and
                    // calls the base navigate with a null move, returning before "migratingFrom"
                    // and "availableUnits" are set.
                    if (OS.isLinux() && nMigratingFrom.intValue() == MigrationFeatureInterface.DSVIEW_COMPATIBLE.intValue()) {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.task.dsview2.migration.unix.error"));
                        return super.navigate(null, request, waf, errors);
                    }
                    // Kept on the form so later wizard pages can read it.
                    waf.set("migratingFrom", nMigratingFrom);
                }
            }
            // Replaces the map of Unit objects with an oid to unit name map holding only the
            // matching units.
            waf.set("availableUnits", new ValueSortedSet(DSViewI18n.getLocale(), hmOidUnitName));
        }
        return super.navigate(szNav, request, waf, errors);
    }

    /**
     * Looks up the values of file category 3 for the unit and returns the first one, or -1 when
     * the list is empty.
     */
    private int getProductFamilyCode(Unit unit) throws NmmOperationException {
        Trace.logInfo("SelectApplianceTypePage:getProductFamilyCode", "entering");
        String szFileCategory = TypeUtil.getFileCategoryExternalValue(3);
        List prodFamilies = TypeUtil.getFileTypeInternalValues(szFileCategory, unit);
        int nProdFamily = -1;
        if (prodFamilies.size() > 0) {
            nProdFamily = ((Integer) prodFamilies.get(0)).intValue();
        }
        Trace.logInfo("SelectApplianceTypePage:getProductFamilyCode", "returning product family = " + nProdFamily);
        return nProdFamily;
    }
}
