/*
 * Narrows the candidate units for tasks 4, 6, 8 and 14 by product family or by appliance type.
 * action gathers units from the active domain or a unit group and filters them per task on trap
 * configuration, migration, upgrade or dial-up support, plus a per-task user right. It then stores
 * three locale-sorted sets in the form: availableUnits (oid to Unit), familyTypes and
 * applianceTypes. On Next, navigate keeps only the units matching the chosen family or type and
 * replaces availableUnits with an oid-to-name set. For task 6 it also records migratingFrom, read
 * from the first kept unit.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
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

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class SelectApplianceTypePage extends WizardPage
{

    /**
     * These are values of the selectionType form entry. navigate compares only against
     * PRODUCT_FAMILY_SELECTION, so any other value selects by appliance type.
     */
    public static final int PRODUCT_FAMILY_SELECTION = 1;
    public static final int APPLIANCE_TYPE_SELECTION = 2;

    /**
     * Returns null when the page may be shown and "failed" otherwise, with each failure adding one
     * ActionError. Failures about the group or the unit set also set previousPage to
     * selectUnitGroup.
     */
    public String action(HttpServletRequest request, WizardActionForm waf,
            ActionErrors errors)
    {
        DSViewI18n.getResourceBundle();
        Long lUnitGroupOid = (Long) waf.get("selectedUnitGroup");
        Integer nSelectedTask = (Integer) waf.get("selectedTask");
        ((Integer) waf.get("selectionType")).intValue();

        try {
            int nRightId;
            // Each supported task maps to the right the user must hold on a unit. An unlisted task
            // is an internal error and returns before any unit is read.
            switch(nSelectedTask.intValue()) {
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
                    Trace.logError(
                            "SelectApplianceTypePage:action",
                            "Invalid Flow " + nSelectedTask);
                    errors.add(
                            ActionErrors.GLOBAL_ERROR,
                            new ActionError("errors.internal"));
                    return "failed";
            }
            List listUnits = new ArrayList();

            // -1 stands for the whole active domain. Cascade devices are kept here as well as
            // controllers.
            if (lUnitGroupOid.longValue() == -1) {
                List lstUnits;
                lstUnits =
                    Unit.findAll(
                            "m_lDomainId = ?",
                            new Object[]{
                                    new Long(User.getThreadUser()
                                            .getActiveDomainId())});
                Iterator iter = lstUnits.iterator();
                while (iter.hasNext()) {
                    Unit unit = (Unit)iter.next();
                    if ((unit.isController()) || (unit.isCascadeDevice())) {
                        listUnits.add(unit);
                    }
                }
            } else {
                UnitGroup unitGroup;
                unitGroup = UnitGroup.find(lUnitGroupOid.longValue());
                if (unitGroup == null) {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                            "errors.unitgroups.notfound"));
                    waf.set("previousPage", "selectUnitGroup");
                    return "failed";
                }

                listUnits = unitGroup.getUnitsViaUnitGroupMapping();
            }

            if (listUnits.size() == 0) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                        "errors.unitgroups.empty"));
                waf.set("previousPage", "selectUnitGroup");
                return "failed";
            }

            // hmOidUnit holds Unit objects rather than names, because navigate needs each unit
            // again to compare its family or type.
            HashMap hmOidUnit = new HashMap();
            HashMap hmTypes = new HashMap();
            HashMap hmFamilies = new HashMap();

            Iterator iter = listUnits.iterator();
            while (iter.hasNext()) {
                Unit unit = (Unit)iter.next();
                Trace.logInfo("SelectApplianceTypePage:action", "unit = "+unit.getName());
                if (!(unit.isController()) && !(unit.isCascadeDevice())) {
                    continue;
                }

                if(unit.isUnManaged())
                {
                    continue;
                }

                Nmm nmm = unit.getNmm();
                if(nmm == null) {
                    continue;
                }

                // The per-task checks are: task 4 needs TrapConfig; 14 needs the Dialup feature
                // with dial-up enabled in the unit's settings; 8 needs an Upgrade interface that
                // accepts this unit and a migration status other than 1; 6 needs migration status
                // 1 plus the Migration feature.
                if ((nSelectedTask.intValue() == 4)
                    && !nmm.isFeatureSupported("TrapConfig"))
                {
                       continue;
                }

                Trace.logInfo("SelectApplianceTypePage:action", "is feature supported = "+nmm.isFeatureSupported("Dialup"));
                Trace.logInfo("SelectApplianceTypePage:action", "is dialup enabled = "+NmmSettingsHelper.isDialupEnabled(unit));

                if ((nSelectedTask.intValue() == 14) &&
                    (!nmm.isFeatureSupported("Dialup")
                        || !NmmSettingsHelper.isDialupEnabled(unit))) {
                    continue;
                }

                // Fetched for every unit but read only for task 8, where the null check runs
                // before isUpgradeSupported.
                UpgradeFeatureInterface ufi = 
                    (UpgradeFeatureInterface) nmm.getFeatureInterface("Upgrade");

                if(nSelectedTask.intValue() == 8)
                {
                       if (!((nmm.isFeatureSupported("Upgrade")) && (ufi != null))) {
                           continue;
                       }

                       if (!ufi.isUpgradeSupported(unit)) {
                            continue;
                       }
                }

                if (nSelectedTask.intValue() == 6) {
                    if (!(unit.getMigrationStatus() == 1) ||
                        !nmm.isFeatureSupported("Migration")) {
                        continue;
                    }
                } else if (nSelectedTask.intValue() == 8) {
                    if (unit.getMigrationStatus() == 1) {
                        continue;
                    }
                }

                if (!User.getThreadUser().getTargetRights(unit).hasRight(
                        nRightId)) {
                    continue;
                }

                // Families and types are keyed by number, so units that share one become a single
                // choice. Example: two units of type "23" give one applianceTypes entry, 23,
                // because new Long parses the type text.
                hmOidUnit.put(new Long(unit.getOid()), unit);

                // A unit with no product family gets code -1, and that still becomes a familyTypes
                // entry.
                int nProdFamily = getProductFamilyCode(unit);
                String szDisplayType = TypeUtil.getFileTypeDisplayString(
                        nProdFamily,
                        FileRecord.getFileCategory(3),
                        false);
                
                hmFamilies.put(new Long(nProdFamily), szDisplayType);
                hmTypes.put(new Long(unit.getType()), unit.getDisplayType());
            }

            // Reached when the group has units but none pass the filters or the user lacks the
            // right on all of them.
            if (hmOidUnit.size() == 0) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                        "errors.tasks.no.units.accessible"));
                waf.set("previousPage", "selectUnitGroup");
                return "failed";
            }

            waf.set("applianceTypes", new ValueSortedSet(DSViewI18n
                    .getLocale(), hmTypes));
            waf.set("familyTypes", new ValueSortedSet(DSViewI18n.getLocale(),
                    hmFamilies));
            waf.set("availableUnits", new ValueSortedSet(DSViewI18n
                    .getLocale(), hmOidUnit));
        }
        catch (SQLException sqle) {
            Trace.logError("SelectApplianceTypePage:action", "Got sqlexception: "+sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    "errors.db"));
            return "failed";
        }
        catch (NmmOperationException noe) {
            Trace.logError("SelectApplianceTypePage:action", "Got nmmoperationexception: "+noe);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    "errors.internal"));
            return "failed";
        }

        return null;
    }

    /**
     * On Next, this relies on action having filled availableUnits with Unit values. Units whose
     * family or type text differs from the chosen number are dropped. The first kept unit in
     * iteration order stands for the whole selection in the task 6 check.
     */
    public String navigate(String szNav, HttpServletRequest request,
            WizardActionForm waf, ActionErrors errors)
    {
        if (szNav.equalsIgnoreCase(NAV_NEXT)) {
            ValueSortedSet setAvailableUnits =
                (ValueSortedSet) waf.get("availableUnits");
            Unit unitForType = null ;
            HashMap hmOidUnitName = new HashMap();
            Iterator iter = setAvailableUnits.iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Unit unit = (Unit) entry.getValue();
                String szProductApplianceType = null;
                Integer nSelectedApplianceType = null;
                int nSelectionType =
                    ((Integer) waf.get("selectionType")).intValue();
                // Family codes are compared as decimal text, for example 5 becomes "5". If the
                // lookup fails, the unit is left out.
                if (nSelectionType == PRODUCT_FAMILY_SELECTION) {
                    Nmm nmm = unit.getNmm();
                    if(nmm == null) {
                        continue;
                    }
                    try {
                        int unitFamilyCode = getProductFamilyCode(unit);
                        szProductApplianceType =
                            new Integer(unitFamilyCode).toString();
                    } catch (NmmOperationException noe) {
                        // Unlike in action, a failed family lookup here skips only this unit.
                        Trace.logError("SelectApplianceTypePage:navigate", "Got NmmOperationException: "+noe);
                        continue;
                    }
                    nSelectedApplianceType =
                        (Integer) waf.get("selectedFamilyType");
                } else {
                    // The unit's type text is compared with selectedApplianceType, so type "23"
                    // matches 23 but "023" would not.
                    szProductApplianceType = unit.getType();
                    nSelectedApplianceType =
                        (Integer) waf.get("selectedApplianceType");
                }

                if (!szProductApplianceType.equalsIgnoreCase(""
                        + nSelectedApplianceType.intValue())) {
                    continue;
                }
                hmOidUnitName.put(new Long(unit.getOid()), unit.getName());
                if (unitForType == null) {
                    unitForType = unit;
                }
            }

            Integer nSelectedTask = (Integer) waf.get("selectedTask");
            // For task 6, the Migration feature of that one unit decides the source. On Linux, a
            // DSVIEW_COMPATIBLE source is refused and super.navigate is called with a null
            // direction. That path returns before availableUnits is replaced, so the set still
            // holds Unit values.
            if (nSelectedTask.intValue() == 6) {
                Nmm nmm = unitForType.getNmm();
                if (nmm != null) {
                    MigrationFeatureInterface migrationFeature = (MigrationFeatureInterface) nmm
                        .getFeatureInterface("Migration");
                    Integer nMigratingFrom = migrationFeature.migratingFrom();
                    Trace.logInfo("SelectApplianceTypePage:navigate", "migrating from "+nMigratingFrom);
                    if (OS.isLinux() && (nMigratingFrom.intValue() == MigrationFeatureInterface.DSVIEW_COMPATIBLE.intValue())) {
                        errors
                            .add(ActionErrors.GLOBAL_ERROR, new ActionError(
                                    "error.task.dsview2.migration.unix.error"));
                        return super.navigate(null, request, waf, errors);
                    }

                    // migratingFrom is stored only when the unit has an Nmm.
                    waf.set("migratingFrom", nMigratingFrom);
                }
            }

            // From here on availableUnits maps oid to name;
            // SelectAppliancePage.getAvailableUnitOids reads only its keys.
            waf.set("availableUnits", new ValueSortedSet(DSViewI18n
                        .getLocale(), hmOidUnitName));
            
        }

        return super.navigate(szNav, request, waf, errors);
    }
    
    /**
     * Takes the first internal file-type value for file category 3 on this unit, or -1 when there
     * is none. Example: values [7, 12] give 7.
     */
    private int getProductFamilyCode(Unit unit) 
    throws NmmOperationException {
        Trace.logInfo("SelectApplianceTypePage:getProductFamilyCode", "entering");
        String szFileCategory = TypeUtil.getFileCategoryExternalValue(3);
        List prodFamilies = TypeUtil.getFileTypeInternalValues(szFileCategory, unit);
        int nProdFamily = -1;
        if (prodFamilies.size() > 0) {
            nProdFamily = ((Integer) prodFamilies.get(0)).intValue();
        }
        Trace.logInfo("SelectApplianceTypePage:getProductFamilyCode", "returning product family = "+nProdFamily);
        return nProdFamily;
    }

}
