/*
 * Supports the last page of the plugin maintenance wizard. init marks the page as the finish page.
 * On Next, validate builds a probe path inside the task's folder and checks that it can be
 * created, closed and deleted, using the task's login when one is required, and adds a location
 * error otherwise. navigate then wraps the PluginMaintenanceTask from the form in a ScheduledTask
 * for this server and the user's active domain, writes an audit entry and saves it.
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
import com.valtarex.dsview.server.service.sched.ScheduleInfo;
import com.valtarex.dsview.server.task.PluginMaintenanceTask;
import com.valtarex.dsview.server.util.FileHelper;
import com.valtarex.dsview.server.util.FileObject;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class PluginMaintenanceInfoPage extends WizardPage {

	public void init(
			HttpServletRequest request,
			WizardActionForm waf,
			ActionErrors errors) {

		File fileDefault = new File("../files/maintenance");

		PluginMaintenanceTask task = (PluginMaintenanceTask) waf.get("pluginMaintenanceTask");

		request.setAttribute("isFinishPage", new Boolean(true));
	}

	public void validate(String szDir,
			HttpServletRequest request,
			WizardActionForm waf,
			ActionErrors errors) {

		if (szDir.equals(NAV_NEXT)) {

			PluginMaintenanceTask taskMaintenance = (PluginMaintenanceTask) waf.get("pluginMaintenanceTask");

			// A separator is added when the folder lacks one, so the probe file is written
			// inside the folder rather than beside it.
			String szFolder = String.valueOf(taskMaintenance.getFolder());
			if (!szFolder.endsWith("/") && !szFolder.endsWith("\\")) {
				szFolder += File.separator;
			}
			// For example, folder "C:\maint" becomes "C:\maint\.delete.me" on Windows, while
			// "/srv/maint/" already ends with a slash and gives "/srv/maint/.delete.me".
			String szFilePath = szFolder + ".delete.me";

			String szLoginName = "";
			String szLoginPassword = "";
			// When no login is required, the probe passes empty strings for name and password.
			if (taskMaintenance.isLoginRequired()) {
				szLoginName = taskMaintenance.getUsername();
				szLoginPassword = taskMaintenance.getPassword();
			}

			// make sure we can access the maintenance location specified
			try {
				// Creating and closing the probe through FileHelper tests write access with the
				// given credentials. The file is then removed with java.io.File, whose result is
				// ignored.
				FileObject fobj = FileHelper.getOutputStream(szFilePath, szLoginName, szLoginPassword);
				fobj.close();
				new File(szFilePath).delete();
			}
			catch (IOException ioe) {
				Trace.logError("PluginMaintenanceInfoPage:validate", "Unable to access path " + szFilePath, ioe);
				// The error is keyed to pluginMaintenanceTask.location, so it belongs to the
				// location field rather than the global list.
				errors.add("pluginMaintenanceTask.location", new ActionError("errors.location.not.accessible"));
			}
		}

	}

	public String navigate(String szDir,
			HttpServletRequest request,
			WizardActionForm waf,
			ActionErrors errors) {

		if (szDir.equals(NAV_NEXT)) {

			PluginMaintenanceTask taskMaintenance = (PluginMaintenanceTask) waf.get("pluginMaintenanceTask");
			String szTaskName = (String) waf.get("name");
			ScheduleInfo scheduleInfo = (ScheduleInfo) waf.get("scheduleInfo");

			try {
				Trace.logInfo("PluginMaintenanceInfoPage:navigate", "Creating task " + szTaskName);

				ScheduledTask st = GlobalInjectService.getService(ScheduledTask.class);

				st.setServerId(DSViewServer.getThisServer().getOid());
				st.setSchedule(scheduleInfo.createSchedule());
				st.setDomain(User.getThreadUser().getActiveDomain());
				st.setTask(taskMaintenance);
				st.setVisible(true);
				st.setConfigurable(true);
				st.setControllable(true);
				st.setRemovable(true);
				st.setName(szTaskName);
				User u = User.getThreadUser();
				// The creator id falls back to -1 when the thread has no user.
				st.setCreatorId(u != null ? u.getOid() : -1L);

				// Auditing happens before save, so a failed save still leaves the task-added
				// entry.
				AuditLogService.log(User.getThreadUser().getActiveDomain(),
						AuditEvent.EVENT_TASK_ADDED,
						User.getThreadUser().getName(), new String[] {szTaskName});

				st.save();
				Trace.logInfo("PluginMaintenanceInfoPage:navigate", "Successfully added task " + szTaskName);
			} catch (SQLException sqle) {
				Trace.logError("PluginMaintenanceInfoPage:navigate", "Failed to add maintenance task " + szTaskName, sqle);
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
				// On SQLException, the method returns failed with a global errors.db message
				// instead of the base navigation result.
				return "failed";
			}
		}
		
		return super.navigate(szDir, request, waf, errors);
	}

}
