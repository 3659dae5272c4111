/*
 * Holds the backup-task page of the add-task wizard, which is also its last page. init fills in a
 * default backup folder and puts sample zip file names into request attributes for display.
 * validate proves on NEXT that the chosen folder can be written, using a throwaway file. navigate
 * then wraps the BackupSystemTask from the form in a ScheduledTask, audits it and saves it before
 * handing off to the base navigation. All three methods share the form's "backupTask", "name" and
 * "scheduleInfo" entries.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.sched.ScheduleInfo;
import com.valtarex.dsview.server.task.BackupSystemTask;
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

public class BackupInfoPage extends WizardPage
{
    @Override
    public Set getRawFields()
    {
        // A new set is built on each call and holds the two password field paths of the backup
        // task.
        HashSet hs = new HashSet();
        hs.add("backupTask.password");
        hs.add("backupTask.encryptionPassword");
        return hs;
    }

    @Override
    public void init(HttpServletRequest request, WizardActionForm waf,
                     ActionErrors errors)
    {
        // This relative path resolves against the process working directory, so the default folder
        // depends on where the server was started.
        File fileDefault = new File("../files/backup");
        BackupSystemTask task = (BackupSystemTask)waf.get("backupTask");
        
        try
        {
            // Get the default location for zipping the file
            String szLocation = task.getLocation();
            // The default is applied only when the location is empty; a location kept from an
            // earlier visit is left alone. getLocation must not return null here.
            if (szLocation.length() == 0)
                task.setLocation(fileDefault.getCanonicalPath());
        } catch (IOException ioe)
        {
            Trace.logError("BackupInfoPage:init",
                           "Unable to get canonical path", ioe);
            // This is reached only while filling an empty location, because getCanonicalPath is
            // the only call in the try that throws IOException. The absolute, non-canonical form
            // is then used instead.
            task.setLocation(fileDefault.getAbsolutePath());
        }
        // Two sample names are produced from the same task: one for time 0 and one for the current
        // time, so the page can show both forms of the zip name.
        request.setAttribute("zipName", task.getZipFilename(0L));
        request.setAttribute("zipNameDate",
                             task.getZipFilename(System.currentTimeMillis()));
        // Marks this page as the wizard's finish page for the view.
        request.setAttribute("isFinishPage", new Boolean(true));
    }

    @Override
    public void validate(String szDir, HttpServletRequest request,
                         WizardActionForm waf, ActionErrors errors)
    {
        // Only forward navigation is checked, so going back never fails on an unreachable folder.
        if (szDir.equals(NAV_NEXT))
        {
            BackupSystemTask taskBackup = (BackupSystemTask)waf.get("backupTask");
            String szFilePath = taskBackup.getLocation() + File.separator
                                + "delete.me";
            // Empty credentials are passed unless the task says a login is required.
            String szLoginName = "";
            String szLoginPassword = "";
            if (taskBackup.isLoginRequired())
            {
                szLoginName = taskBackup.getUsername();
                szLoginPassword = taskBackup.getPassword();
            }
            
            try
            {
                // The probe opens an output stream on location + separator + "delete.me", for
                // example "/data/backup/delete.me". Any IOException is treated as the folder not
                // being accessible.
                FileObject fobj = FileHelper.getOutputStream(szFilePath,
                                                             szLoginName,
                                                             szLoginPassword);
                fobj.close();
                // The probe file is closed first and then removed through java.io.File.
                new File(szFilePath).delete();
            } catch (IOException ioe)
            {
                Trace.logError("BackupInfoPage:validate",
                               "Unable to access path " + szFilePath, ioe);
                // The error is tied to the location field, so the view can show it next to that
                // input.
                errors.add("backupTask.location",
                           new ActionError("errors.location.not.accessible"));
            }
        }
    }

    @Override
    public String navigate(String szDir, HttpServletRequest request,
                           WizardActionForm waf, ActionErrors errors)
    {
        // The task is created only when moving forward; other directions fall straight through to
        // the base navigation.
        if (szDir.equals(NAV_NEXT))
        {
            BackupSystemTask taskBackup = (BackupSystemTask)waf.get("backupTask");
            String szTaskName = (String)waf.get("name");
            ScheduleInfo scheduleInfo = (ScheduleInfo)waf.get(
                    "scheduleInfo");
    
            try
            {
                Trace.logInfo("BackupInfoPage:navigate",
                              "Creating task " + szTaskName);
                ScheduledTask st = GlobalInjectService.getService(ScheduledTask.class);
                // The server id is the literal 256L here, whereas the other add-task pages in this
                // package use DSViewServer.getThisServer().getOid().
                st.setServerId(256L);
                st.setSchedule(scheduleInfo.createSchedule());
                st.setDomain(User.getThreadUser().getActiveDomain());
                st.setTask(taskBackup);
                st.setVisible(true);
                st.setConfigurable(true);
                st.setControllable(true);
                st.setRemovable(true);
                st.setName(szTaskName);
                User u = User.getThreadUser();
                st.setCreatorId((u != null) ? u.getOid() : -1L);
                AuditLogService.log(User.getThreadUser().getActiveDomain(),
                                    AuditEvent.EVENT_TASK_ADDED,
                                    User.getThreadUser().getName(), 
                                    new String[]  {szTaskName});
                st.save();
                Trace.logInfo("BackupInfoPage:navigate",
                              "Successfully added task " + szTaskName);
            } catch (SQLException sqle)
            {
                Trace.logError("BackupInfoPage:navigate",
                               "Failed to add backup task " + szTaskName, sqle);
                errors.add(ActionErrors.GLOBAL_ERROR,
                           new ActionError("errors.db"));
                // Returning here skips super.navigate, so the wizard does not advance when the
                // save fails.
                return "failed";
            }
        }

        // Reached after a successful save, or for any direction other than NEXT.
        return super.navigate(szDir, request, waf, errors);
    }
}
