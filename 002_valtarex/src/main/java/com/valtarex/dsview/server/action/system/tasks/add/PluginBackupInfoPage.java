/*
 * Drives the last page of the plugin backup wizard. init gives the PluginBackupTask held in the
 * form a default location when it has none, puts two folder-name previews in the request and marks
 * the page as the finish page. On Next, validate checks that the location can be written by
 * creating and deleting a probe file. navigate then wraps the task in a ScheduledTask for this
 * server and the user's active domain, audits it and saves it, returning failed on a database
 * error.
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
import com.valtarex.dsview.server.task.PluginBackupTask;
import com.valtarex.dsview.server.util.FileHelper;
import com.valtarex.dsview.server.util.FileObject;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class PluginBackupInfoPage extends WizardPage {

	/**
	 * Returns a new set on each call, naming the task's password and encryption password fields as
	 * raw fields.
	 */
	public Set getRawFields() {
		HashSet hs = new HashSet();
		hs.add("backupTask.password");
		hs.add("backupTask.encryptionPassword");
		return hs;
	}

	public void init(
			HttpServletRequest request,
			WizardActionForm waf,
			ActionErrors errors) {

		// The relative default path is resolved against the process working directory.
		File fileDefault = new File("../files/backup");

		PluginBackupTask task = (PluginBackupTask) waf.get("pluginBackupTask");
		try {
			String szLocation = task.getLocation();
			// Only an empty location is replaced; a location the user already entered is kept.
			if (szLocation.length() == 0) {
				task.setLocation(fileDefault.getCanonicalPath());
			}
		} catch (IOException ioe) {
			Trace.logError("PluginBackupInfoPage:init", "Unable to get canonical path", ioe);
			// When the canonical path cannot be resolved, the absolute path is used instead, and
			// it may still contain the .. segment.
			task.setLocation(fileDefault.getAbsolutePath());
		}

		// Two previews of the folder name are built, one for time 0 and one for the current time
		// in milliseconds.
		request.setAttribute("folderName", task.getFolderName(0L));
		request.setAttribute("folderNameDate", task.getFolderName(System.currentTimeMillis()));
		request.setAttribute("isFinishPage", new Boolean(true));
	}

	public void validate(String szDir,
			HttpServletRequest request,
			WizardActionForm waf,
			ActionErrors errors) {

		if (szDir.equals(NAV_NEXT)) {

			PluginBackupTask taskBackup = (PluginBackupTask) waf.get("pluginBackupTask");

			String szFilePath = taskBackup.getLocation() + File.separator + "delete.me";

			// Without a required login, the probe uses empty credentials.
			String szLoginName = "";
			String szLoginPassword = "";
			if (taskBackup.isLoginRequired()) {
				szLoginName = taskBackup.getUsername();
				szLoginPassword = taskBackup.getPassword();
			}

			// make sure we can access the backup location specified
			try {
				// The probe opens delete.me in the backup location with the task's credentials,
				// closes it and deletes it through java.io.File, whose boolean result is not
				// checked. Any IOException marks the location field as not accessible.
				FileObject fobj = FileHelper.getOutputStream(szFilePath, szLoginName, szLoginPassword);
				fobj.close();
				new File(szFilePath).delete();
			}
			catch (IOException ioe) {
				Trace.logError("PluginBackupInfoPage:validate", "Unable to access path " + szFilePath, ioe);
				errors.add("pluginBackupTask.location", new ActionError("errors.location.not.accessible"));
			}
		}

	}

	public String navigate(String szDir,
			HttpServletRequest request,
			WizardActionForm waf,
			ActionErrors errors) {

		if (szDir.equals(NAV_NEXT)) {

			PluginBackupTask taskBackup = (PluginBackupTask) waf.get("pluginBackupTask");
			String szTaskName = (String) waf.get("name");
			ScheduleInfo scheduleInfo = (ScheduleInfo) waf.get("scheduleInfo");

			try {
				Trace.logInfo("PluginBackupInfoPage:navigate", "Creating task " + szTaskName);

				ScheduledTask st = GlobalInjectService.getService(ScheduledTask.class);

				st.setServerId(DSViewServer.getThisServer().getOid());
				st.setSchedule(scheduleInfo.createSchedule());
				st.setDomain(User.getThreadUser().getActiveDomain());
				st.setTask(taskBackup);
				st.setVisible(true);
				st.setConfigurable(true);
				st.setControllable(true);
				st.setRemovable(true);
				st.setName(szTaskName);
				User u = User.getThreadUser();
				st.setCreatorId(u != null ? u.getOid() : -1L);

				// The audit entry precedes save, so a save that throws SQLException still leaves
				// it logged.
				AuditLogService.log(User.getThreadUser().getActiveDomain(),
						AuditEvent.EVENT_TASK_ADDED,
						User.getThreadUser().getName(), new String[] {szTaskName});

				st.save();
				Trace.logInfo("PluginBackupInfoPage:navigate", "Successfully added task " + szTaskName);
			} catch (SQLException sqle) {
				Trace.logError("PluginBackupInfoPage:navigate", "Failed to add backup task " + szTaskName, sqle);
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
				return "failed";
			}
		}
		
		return super.navigate(szDir, request, waf, errors);
	}

}
