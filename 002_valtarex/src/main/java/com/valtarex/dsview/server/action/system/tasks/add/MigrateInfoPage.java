/*
 * Settings step of the appliance migration wizard, working on the ApplianceMigrationTask kept in
 * the form under migrateTask. init asks the first selected unit's Nmm for its Migration feature
 * and stores the default migration images on the task. Each failure adds a global error and marks
 * the request in error. navigate, when moving forward, copies the source, target type, secure mode
 * and unit list onto that same task, so the images set in init go with it. It then wraps the task
 * in a new scheduled task and saves it.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.MigrationFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.sched.ScheduleInfo;
import com.valtarex.dsview.server.task.ApplianceMigrationTask;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class MigrateInfoPage extends WizardPage
{
    @Override
	public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
	{
		ApplianceMigrationTask task = (ApplianceMigrationTask) waf.get("migrateTask");
        /*
          The selectedUnits string holds the comma-separated oids of the selected units.
          The first oid is used to get the available images for that unit.
          */
        String szOids = (String) waf.get("selectedUnits");
        // selectedUnits must hold at least one token, or nextToken throws NoSuchElementException;
        // e.g. "3,7" uses unit 3 here.
        StringTokenizer st = new StringTokenizer(szOids, ",");
        String szOid = st.nextToken();
        long lOid = Long.parseLong(szOid);

        Unit unit = null;
        try
        {
            unit = Unit.find(lOid);
        } catch (SQLException sqle)
        {
            Trace.logError("MigrateInfoPage:init", "Got sqlexception: " + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            WizardAction.markInError(request);
            // Returning here keeps the Nmm lookup below from running without a unit.
            return;
        }
        Nmm nmm = unit.getNmm();
        // The feature is looked up by the name Migration and cast. A null result means the unit
        // offers no such feature, and init ends with an internal error.
        MigrationFeatureInterface migrationFeature = (MigrationFeatureInterface) nmm.getFeatureInterface("Migration");
        if (migrationFeature == null)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.internal"));
            WizardAction.markInError(request);
            return;
        }
        try
        {
            List listImages = migrationFeature.getDefaultMigrationImages();
            // An empty image list is reported as an internal error. An NmmOperationException while
            // fetching gets the more specific missing-images message instead.
            if (listImages.size() == 0)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.internal"));
                WizardAction.markInError(request);
                return;
            }
            // Stored on the form's task object, which navigate reads back under the same key.
            task.setImageList(listImages);
        } catch (NmmOperationException noe)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.tasks.migrate.missing.images"));
            WizardAction.markInError(request);
            return;
        }
	}

	@Override
	public String navigate(String szDir, HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
	{
        ScheduledTask scheduledTask;
        if (szDir.equals(WizardPage.NAV_NEXT))
        {
            ApplianceMigrationTask task = (ApplianceMigrationTask) waf.get("migrateTask");
            String szTaskName = (String) waf.get("name");
            ScheduleInfo scheduleInfo = (ScheduleInfo) waf.get("scheduleInfo");

            // Both are Integers from the form; a null selectionType throws NullPointerException at
            // intValue.
            Integer nSelectionType = (Integer)waf.get("selectionType");
            Integer migratingFrom = (Integer)waf.get("migratingFrom");
            task.setMigratingFrom(migratingFrom);
            // Selection type 1 selects by family type, otherwise by appliance type
            if (nSelectionType.intValue() == 1)
            {
                task.setFamilyType((Integer)waf.get("selectedFamilyType"));
            }
            else
            {
                task.setApplianceType((Integer)waf.get("selectedApplianceType"));
            }
            // Passed as the boxed Boolean, so no unboxing happens here.
            Boolean booleanSecureMode = (Boolean)waf.get("secureMode");
            task.setSecureMode(booleanSecureMode);

            /*
            The selectedUnits string holds the comma-separated oids of the units the user selected.
            */
            String szOids = (String) waf.get("selectedUnits");
            // Units are parsed as on the other task pages: "3,7" becomes [3, 7], and a non-numeric
            // token throws NumberFormatException.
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
                Trace.logInfo("AddScheduledTaskWizard$MigrateInfoPage:navigate", "Creating Scheduled task " + szTaskName);
                scheduledTask = GlobalInjectService.getService(ScheduledTask.class);

                // Scheduled-task setup: this server, the wizard schedule, the active domain, the
                // task filled above, all four flags on, the wizard name, and creator -1 when there
                // is no thread user.
                scheduledTask.setServerId(DSViewServer.getThisServer().getOid());
                scheduledTask.setSchedule(scheduleInfo.createSchedule());
                scheduledTask.setDomain(User.getThreadUser().getActiveDomain());
                scheduledTask.setTask(task);
                scheduledTask.setVisible(true);
                scheduledTask.setConfigurable(true);
                scheduledTask.setControllable(true);
                scheduledTask.setRemovable(true);
                scheduledTask.setName(szTaskName);
                User u = User.getThreadUser();
                scheduledTask.setCreatorId((u!= null ? u.getOid(): -1L));
                AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_TASK_ADDED, User.getThreadUser().getName(),  new String[]{szTaskName});
                // An SQLException from save ends the step with a global db error and the failed
                // forward; on success the method falls through to WizardPage.navigate.
                scheduledTask.save();
                Trace.logInfo("AddScheduledTaskWizard$MigrateInfoPage:navigate", "Successfully added migration task " + szTaskName);
            } catch (SQLException sqle)
            {
                Trace.logError("AddScheduledTaskWizard$MigrateInfoPage:navigate", "Failed to add migration task " + szTaskName, sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                return "failed";
            }
        }
        return super.navigate(szDir, request, waf, errors);
	}
}
