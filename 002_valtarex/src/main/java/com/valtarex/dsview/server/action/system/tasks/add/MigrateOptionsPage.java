/*
 * Turns the migration wizard's collected values into a saved scheduled task when the user presses
 * Next. The work is done only when migratingFrom equals NMM_PLUGIN_NO_UPGRADE. In that case
 * navigate fills the ApplianceMigrationTask already held in the form and wraps it in a
 * ScheduledTask. That task is bound to this server, to the schedule built from the form's
 * ScheduleInfo and to the current user's active domain, and navigate then writes an audit entry
 * and saves it. Every other direction or source value passes straight to the base WizardPage
 * navigation.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.MigrationFeatureInterface;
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

/**
 * This is the class for the appliance migration options page.
 */
public class MigrateOptionsPage extends WizardPage {

	public String navigate(String szDir,
			HttpServletRequest request,
			WizardActionForm waf,
			ActionErrors errors) {

		if (szDir.equals(NAV_NEXT)) {

			// Configure migration task parts and save it.
			Integer migratingFrom = (Integer) waf.get("migratingFrom");
			// Integer objects are compared by intValue, since == on two Integer references would
			// test identity rather than value.
			if (migratingFrom.intValue() == MigrationFeatureInterface.NMM_PLUGIN_NO_UPGRADE.intValue()) {
				ApplianceMigrationTask task = (ApplianceMigrationTask) waf.get("migrateTask");

				String szTaskName = (String) waf.get("name");
				ScheduleInfo scheduleInfo = (ScheduleInfo) waf.get("scheduleInfo");

				Integer nSelectionType = (Integer) waf.get("selectionType"); 
				// Only one of family type or appliance type is set below, depending on the earlier
				// selection; the other field keeps whatever value the task already had.
				task.setMigratingFrom(migratingFrom);

				// selection type 1 selects by family type, otherwise by appliance type
				if (nSelectionType.intValue() == 1) {
					task.setFamilyType((Integer) waf.get("selectedFamilyType"));
				} else {
					task.setApplianceType((Integer) waf.get("selectedApplianceType"));
				}
				Boolean booleanSecureMode = (Boolean) waf.get("secureMode");
				task.setSecureMode(booleanSecureMode);

				// selectedUnits is a comma-separated list of unit OIDs. "12,34" yields [12, 34],
				// and StringTokenizer skips the empty token in "12,,34". An empty string yields an
				// empty list, and a token that is not a number throws NumberFormatException, which
				// this method does not catch.
				String szOids = (String) waf.get("selectedUnits");
				List listUnitOids = new ArrayList();
				StringTokenizer st = new StringTokenizer(szOids,",");
				while (st.hasMoreTokens()) {
					String szOID = st.nextToken();
					listUnitOids.add(new Long(szOID));
				}
				task.setUnitIdList(listUnitOids);
				try {
					Trace.logInfo("AddScheduledTaskWizard$MigrateInfoPage:navigate", "Creating Scheduled task " + szTaskName);

					ScheduledTask scheduledTask = GlobalInjectService.getService(ScheduledTask.class);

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
					// With no thread user the creator id is -1.
					scheduledTask.setCreatorId(u != null ? u.getOid() : -1L);

					// The audit entry is written before save, so it is recorded even when save
					// then throws SQLException.
					AuditLogService.log(User.getThreadUser().getActiveDomain(),
							AuditEvent.EVENT_TASK_ADDED,
							User.getThreadUser().getName(), new String[] {szTaskName});

					scheduledTask.save();
					Trace.logInfo("AddScheduledTaskWizard$MigrateInfoPage:navigate", "Successfully added migration task " + szTaskName);
				} catch (SQLException sqle) {
					Trace.logError("AddScheduledTaskWizard$MigrateInfoPage:navigate", "Failed to add migration task " + szTaskName, sqle);
					errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
					// Returns failed with a global errors.db message instead of the base
					// navigation result.
					return "failed";
				}
			}
		}

		return super.navigate(szDir, request, waf, errors);
	}

}
