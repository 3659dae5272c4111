/*
 * Wizard page for scheduling appliance tasks, picked by the form's selectedTask value. init first
 * prepares the page for that task kind: a finish flag for 14, or a filtered map of unit oids to
 * names stored as availableUnits for 15 and 16. Then, for every kind, it loads the default
 * migration images from the NMM of the first unit in availableUnits into the form's migrateTask.
 * navigate saves a ScheduledTask wrapping that migration task on a "next" step, but only when
 * migratingFrom equals the no-upgrade constant. All state passes between requests through
 * WizardActionForm keys such as selectUnit, availableUnits, selectedUnits and scheduleInfo.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.MigrationFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.sched.ScheduleInfo;
import com.valtarex.dsview.server.task.ApplianceMigrationTask;
import com.valtarex.dsview.server.task.PullNamesTask;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.dsview.server.util.operations.OperationTypeHelper;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * WizardPage subclass whose init and navigate overrides are called by the wizard framework; the
 * private helpers only build form and request state for them.
 */
public class SelectApplianceMigratePage extends WizardPage
{
    /**
     * Log context used by the private helpers; init and navigate pass their own literal context
     * strings instead.
     */
    public static final String TRACE_CONTEXT = "SelectAppliancePage";

    @Override
    public void init(HttpServletRequest request, WizardActionForm waf,
                    ActionErrors errors)
    {
        // The switch unboxes this Integer, so a missing selectedTask throws NullPointerException
        // before any error is recorded.
        Integer nSelectedTask = (Integer) waf.get("selectedTask");
        String selectUnit = (String) waf.get("selectUnit");
        // selectUnit is copied back onto the request on every init so the page can render it
        // again; navigate does the same on a back step.
        request.setAttribute("selectUnit", selectUnit);
        // 14: migrate to standalone, 15: update topology, 16: pull names
        switch (nSelectedTask)
        {
            // Task 14 only flags the page as the last wizard step; it builds no unit list, so it
            // uses whatever availableUnits already holds in the form.
            case 14:
                request.setAttribute("isFinishPage", new Boolean(true));
            break;
            // A value other than 14, 15 or 16 matches no case and goes straight on to the image
            // loading below.
            case 15:
                initUpdateTopologyTask(request, waf, errors);
                break;
            case 16:
                initPullNamesTask(request, waf, errors);
            break;
        }
        // This block runs after the switch for every task kind, including after a helper has
        // returned with errors marked.
        ApplianceMigrationTask task = (ApplianceMigrationTask) waf.get("migrateTask");
        ValueSortedSet s = (ValueSortedSet) waf.get("availableUnits");
        // Only the set's first entry is used; its key is the Long unit oid placed there by the
        // helpers, e.g. key 12 leads to Unit.find(12).
        Map.Entry e = (Map.Entry) s.first();
        Long lOid = (Long) e.getKey();
        Unit unit = null;
        try
        {
            unit = Unit.find(lOid.longValue());
        }
        catch (SQLException sqle)
        {
            // On a database failure the request is marked in error and the method returns, leaving
            // the task's image list untouched.
            Trace.logError("MigrateInfoPage:init",
                            "Got sqlexception: " + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR,
                            new ActionError("errors.db"));
            
            WizardAction.markInError(request);
            return;
        }
        Nmm nmm = unit.getNmm();
        // The unit's NMM is asked for its "Migration" feature; a null result means that NMM does
        // not offer it, which is reported as an internal error.
        MigrationFeatureInterface migrationFeature = (MigrationFeatureInterface) nmm.getFeatureInterface("Migration");
        if (migrationFeature == null)
        {
            errors.add(ActionErrors.GLOBAL_ERROR,
                            new ActionError("errors.internal"));
            
            WizardAction.markInError(request);
            return;
        }

        try
        {
            List listImages = migrationFeature.getDefaultMigrationImages();
            // An empty image list is treated like a missing feature; only a non-empty list
            // replaces the task's images.
            if (listImages.size() == 0)
            {
                errors.add(ActionErrors.GLOBAL_ERROR,
                                new ActionError("errors.internal"));
                
                WizardAction.markInError(request);
                return;
            }
            task.setImageList(listImages);
        }
        catch (NmmOperationException noe)
        {
            // Any NMM failure while fetching images is reported as missing migration images rather
            // than a generic internal error.
            errors.add(ActionErrors.GLOBAL_ERROR,
                            new ActionError("errors.tasks.migrate.missing.images"));
            
            WizardAction.markInError(request);
            return;
        }
    }

    /**
     * Only a case-insensitive "next" step can create a task. A save failure returns "failed"
     * without calling the superclass, so the wizard does not move on; every other path ends in
     * WizardPage.navigate.
     */
    @Override
    public String navigate(String szNav, HttpServletRequest request,
                    WizardActionForm waf, ActionErrors errors)
    {
        if (szNav.equalsIgnoreCase(WizardPage.NAV_NEXT))
        {
            // We only care about adding the task if they are choosing to migrate
            // to a standalone appliancs.
            Integer migratingFrom = (Integer) waf.get("migratingFrom");
            // Any other migratingFrom value skips task creation entirely and just navigates.
            if (migratingFrom.intValue() == MigrationFeatureInterface.NMM_PLUGIN_NO_UPGRADE.intValue())
            {
                ApplianceMigrationTask task = (ApplianceMigrationTask) waf.get("migrateTask");
                String szTaskName = (String) waf.get("name");
                ScheduleInfo scheduleInfo = (ScheduleInfo) waf.get("scheduleInfo");
                Integer nSelectionType = (Integer) waf.get("selectionType");
                task.setMigratingFrom(migratingFrom);
                // A selectionType of 1 copies selectedFamilyType into the task; any other value
                // copies selectedApplianceType, so this page sets only one of the two.
                if (nSelectionType.intValue() == 1)
                    task.setFamilyType((Integer) waf.get("selectedFamilyType"));
                else
                    task.setApplianceType((Integer) waf.get("selectedApplianceType"));
                Boolean booleanSecureMode = (Boolean) waf.get("secureMode");
                task.setSecureMode(booleanSecureMode);
                // selectedUnits is a comma-separated oid list, e.g. "12,40" becomes [12L, 40L].
                // StringTokenizer yields no empty tokens for ",," or a trailing comma, but a
                // non-numeric token throws NumberFormatException, which is not caught here.
                String szOids = (String) waf.get("selectedUnits");
                List listUnitOids = new ArrayList();
                StringTokenizer st = new StringTokenizer(szOids, ",");
                while (st.hasMoreTokens())
                {
                    String szOID = st.nextToken();
                    listUnitOids.add(new Long(szOID));
                }
                task.setUnitIdList(listUnitOids);
                try
                {
                    Trace.logInfo("AddScheduledTaskWizard$MigrateInfoPage:navigate",
                                    "Creating Scheduled task " + szTaskName);
                    // The ScheduledTask instance comes from the injection service and is owned by
                    // this server, the active domain and the thread user before it is saved.
                    ScheduledTask st1 = GlobalInjectService.getService(ScheduledTask.class);
                    st1.setServerId(DSViewServer.getThisServer().getOid());                    
                    // createSchedule turns the wizard's schedule choices into the schedule stored
                    // with the task.
                    st1.setSchedule(scheduleInfo.createSchedule());
                    st1.setDomain(User.getThreadUser().getActiveDomain());
                    st1.setTask(task);
                    st1.setVisible(true);
                    st1.setConfigurable(true);
                    st1.setControllable(true);
                    st1.setRemovable(true);
                    st1.setName(szTaskName);
                    User u = User.getThreadUser();
                    // -1 is stored as the creator id when no user is bound to the thread.
                    st1.setCreatorId(u != null ? u.getOid() : -1);
                    // The audit entry is written before save, so it exists even when the save then
                    // throws SQLException.
                    AuditLogService.log(User.getThreadUser().getActiveDomain(),
                                    AuditEvent.EVENT_TASK_ADDED,
                                    User.getThreadUser().getName(),
                                    new String[]
                                    {szTaskName});
                    st1.save();
                    Trace.logInfo("AddScheduledTaskWizard$MigrateInfoPage:navigate",
                                    "Successfully added migration task "
                                                    + szTaskName);
                }
                catch (SQLException sqle)
                {
                    Trace.logError("AddScheduledTaskWizard$MigrateInfoPage:navigate",
                                    "Failed to add migration task "
                                                    + szTaskName, sqle);
                    errors.add(ActionErrors.GLOBAL_ERROR,
                                    new ActionError("errors.db"));
                    // "failed" is returned as the navigation result in place of the superclass
                    // result.
                    return "failed";
                }
            }
        }

        // Exact-case comparison here, unlike the case-insensitive check for NAV_NEXT above.
        if (szNav.equals(NAV_BACK))
        {
            String selectUnit = (String) waf.get("selectUnit");
            request.setAttribute("selectUnit", selectUnit);            
        }     
        
        return super.navigate(szNav, request, waf, errors);
    }
    
    /**
     * Builds availableUnits for the update-topology task. The candidates are either all
     * controllers in the active domain (group oid -1) or every member of the chosen unit group.
     * Only controllers are kept whose NMM supports "Discover" and on which the thread user holds
     * target right 3. Each failure adds one global error and marks the request in error.
     */
    private void initUpdateTopologyTask(HttpServletRequest request, WizardActionForm waf,
                    ActionErrors errors)
    {
        Long lUnitGroupOid = (Long) waf.get("selectedUnitGroup");
        try
        {
            List listUnits = new ArrayList();
            // -1 is the sentinel for no unit group, meaning every unit in the user's active
            // domain.
            if (lUnitGroupOid.longValue() == -1)
            {
                List lstUnits = Unit.findAll("m_lDomainId = ?",
                                new Object[]
                                {
                                    new Long(User.getThreadUser().getActiveDomainId())
                                });
                for (Iterator iter = lstUnits.iterator(); iter.hasNext();)
                {
                    Unit unit = (Unit) iter.next();
                    if (unit.isController())
                        listUnits.add(unit);
                }
            }
            else
            {
                UnitGroup unitGroup = UnitGroup.find(lUnitGroupOid.longValue());
                if (unitGroup == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR,
                                    new ActionError("errors.unitgroups.notfound"));

                    WizardAction.markInError(request);
                    return;
                }
                // Group members are not prefiltered here, so the controller test is repeated in
                // the loop below.
                listUnits = unitGroup.getUnitsViaUnitGroupMapping();
            }
            // Emptiness is checked before the rights filter, so an empty source gives
            // errors.unitgroups.empty, while units that all fail the filter give
            // errors.tasks.no.units.accessible.
            if (listUnits.size() == 0)
            {
                errors.add(ActionErrors.GLOBAL_ERROR,
                                new ActionError("errors.unitgroups.empty"));

                WizardAction.markInError(request);
                return;
            }
            HashMap hmOidUnit = new HashMap();
            for (Iterator iter = listUnits.iterator(); iter.hasNext();)
            {
                Unit unit = (Unit) iter.next();
                if (unit.isController() == false)
                    continue;
                Nmm nmm = unit.getNmm();
                // A unit without an NMM is skipped rather than failing the whole page.
                if (nmm == null || !nmm.isFeatureSupported("Discover")
                                || !User.getThreadUser().getTargetRights(unit).hasRight(3))
                    continue;
                hmOidUnit.put(new Long(unit.getOid()), unit.getName());
            }
            if (hmOidUnit.size() == 0)
            {
                errors.add(ActionErrors.GLOBAL_ERROR,
                                new ActionError("errors.tasks.no.units.accessible"));

                WizardAction.markInError(request);
                return;
            }
            // Stored as oid-to-name entries ordered for the current locale; init's image lookup
            // reads the first entry.
            waf.set("availableUnits", new ValueSortedSet(DSViewI18n.getLocale(), hmOidUnit));
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to get database information: "
                            + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR,
                            new ActionError("errors.db"));

            WizardAction.markInError(request);
        }
    }
    
    /**
     * Same selection as initUpdateTopologyTask, except that units reporting "avctPullNames" as an
     * unsupported operation are dropped in both the domain branch and the final loop. The
     * finish-page flag is set only when at least one unit qualifies.
     */
    private void initPullNamesTask(HttpServletRequest request, WizardActionForm waf,
                    ActionErrors errors)
    {
        Long lUnitGroupOid = (Long) waf.get("selectedUnitGroup");
        try
        {
            List listUnits = new ArrayList();
            if (lUnitGroupOid.longValue() == -1)
            {
                List lstUnits = Unit.findAll("m_lDomainId = ?",
                                new Object[]
                                {
                                    new Long(User.getThreadUser().getActiveDomainId())
                                });
                for (Iterator iter = lstUnits.iterator(); iter.hasNext();)
                {
                    Unit unit = (Unit) iter.next();
                    // Filtering here as well as below means the domain branch can reach the
                    // empty-list error when no unit supports pulling names.
                    if (OperationTypeHelper.isUnsupportedUnitOperation(unit,
                                    "avctPullNames"))
                        continue;
                    if ((unit.isController() == false))
                        continue;
                    listUnits.add(unit);
                }
            }
            else
            {
                UnitGroup unitGroup = UnitGroup.find(lUnitGroupOid.longValue());
                if (unitGroup == null)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR,
                                    new ActionError("errors.unitgroups.notfound"));

                    WizardAction.markInError(request);
                    return;
                }
                listUnits = unitGroup.getUnitsViaUnitGroupMapping();
            }
            if (listUnits.size() == 0)
            {
                errors.add(ActionErrors.GLOBAL_ERROR,
                                new ActionError("errors.unitgroups.empty"));

                WizardAction.markInError(request);
                return;
            }
            HashMap hmOidUnit = new HashMap();
            for (Iterator iter = listUnits.iterator(); iter.hasNext();)
            {
                Unit unit = (Unit) iter.next();
                if (OperationTypeHelper.isUnsupportedUnitOperation(unit,
                                "avctPullNames"))
                    continue;
                if (unit.isController() == false)
                    continue;
                Nmm nmm = unit.getNmm();
                if (nmm == null || !nmm.isFeatureSupported("Discover")
                                || !User.getThreadUser().getTargetRights(unit).hasRight(3))
                    continue;
                hmOidUnit.put(new Long(unit.getOid()), unit.getName());
            }
            if (hmOidUnit.size() == 0)
            {
                errors.add(ActionErrors.GLOBAL_ERROR,
                                new ActionError("errors.tasks.no.units.accessible"));

                WizardAction.markInError(request);
                return;
            }
            waf.set("availableUnits", new ValueSortedSet(DSViewI18n.getLocale(), hmOidUnit));
            // Set only on success, so an error page is never offered as the finish step.
            request.setAttribute("isFinishPage", new Boolean(true));
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to get database information: "
                            + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR,
                            new ActionError("errors.db"));

            WizardAction.markInError(request);
        }
    }
    
    /**
     * Builds a PullNamesTask from the form's unit group oid and selectedUnits list, then saves a
     * ScheduledTask for it the same way navigate does for migration. Returns true after a
     * successful save, or false after recording errors.db on SQLException; other exceptions
     * propagate to the caller.
     */
    private boolean addPullNamesScheduledTask(HttpServletRequest request, WizardActionForm waf,
                    ActionErrors errors)
    {
        String szTaskName = (String) waf.get("name");
        PullNamesTask task = (PullNamesTask) waf.get("pullNamesTask");
        // The group oid is stored on the task unchanged, including the -1 all-domain sentinel.
        long lSelectedUnitGroup = ((Long) waf.get("selectedUnitGroup")).longValue();
        String szSelectedUnitOids = (String) waf.get("selectedUnits");
        ScheduleInfo scheduleInfo = (ScheduleInfo) waf.get("scheduleInfo");
        task.setUnitGroup(lSelectedUnitGroup);
        List listUnitOids = new ArrayList();
        // Same parsing as in navigate: "5,9" gives [5L, 9L], and a non-numeric token throws
        // NumberFormatException.
        StringTokenizer st = new StringTokenizer(szSelectedUnitOids, ",");
        while (st.hasMoreTokens())
        {
            String szOID = st.nextToken();
            listUnitOids.add(new Long(szOID));
        }
        task.setUnitIdList(listUnitOids);
        try
        {
            Trace.logInfo(TRACE_CONTEXT, "Creating Scheduled task: "
                            + szTaskName);
            ScheduledTask st1 = GlobalInjectService.getService(ScheduledTask.class);
            st1.setServerId(DSViewServer.getThisServer().getOid());
            st1.setSchedule(scheduleInfo.createSchedule());
            st1.setDomain(User.getThreadUser().getActiveDomain());
            st1.setTask(task);
            st1.setVisible(true);
            st1.setConfigurable(true);
            st1.setControllable(true);
            st1.setRemovable(true);
            st1.setName(szTaskName);
            User u = User.getThreadUser();
            st1.setCreatorId(u != null ? u.getOid() : -1);
            // As in navigate, the audit entry precedes save and remains even if the save fails.
            AuditLogService.log(User.getThreadUser().getActiveDomain(),
                            AuditEvent.EVENT_TASK_ADDED,
                            User.getThreadUser().getName(),
                            new String[]
                            {szTaskName});
            st1.save();
            Trace.logInfo(TRACE_CONTEXT, "The following task has been added: " + szTaskName);
            return true;
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to add task " + szTaskName, sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));            
        }
        return false;
    }
}
