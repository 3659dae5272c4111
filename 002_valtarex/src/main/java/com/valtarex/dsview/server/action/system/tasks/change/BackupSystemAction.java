/*
 * Edits an existing system backup task. taskInit fills in a default location when none is set,
 * puts preview file names and password-blank flags on the request, and can load the task into the
 * form. taskStart copies values from the form's own BackupSystemTask, held under "backupTask",
 * into the task held by the ScheduledTask, and checks that the backup location can be written.
 * Only selected fields of the form's task are applied.
 */
package com.valtarex.dsview.server.action.system.tasks.change;

import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.task.BackupSystemTask;
import com.valtarex.dsview.server.util.FileHelper;
import com.valtarex.dsview.server.util.FileObject;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.DynaActionForm;

public class BackupSystemAction extends PropertyChangeAction {

    public void taskInit(ScheduledTask task, DynaActionForm form,
                         ActionErrors errors, HttpServletRequest request,
                         boolean bInitializeForm)
    {
        // The path is relative to the process's working directory; it is made canonical below, or
        // absolute if that fails.
        File fileDefault = new File("../files/backup");
        // Get backup task
        BackupSystemTask backupSystemTask = (BackupSystemTask)task.getTask();

        try {
            String szLocation = backupSystemTask.getLocation();
            // An empty location is replaced by the default, and a non-empty one is kept as it is.
            if (szLocation.length() == 0) {
                backupSystemTask.setLocation(fileDefault.getCanonicalPath());
            }
        } catch (IOException ioe) {
            Trace.logError("BackupInfoPage:init", "Unable to get canonical path", ioe);
            backupSystemTask.setLocation(fileDefault.getAbsolutePath());
        }

        // update zip and date names with update-time-stamp to current time
        request.setAttribute("zipName", backupSystemTask.getZipFilename(0));
        // The file name is computed for time 0 and for the current time, so the page can show both
        // naming choices.
        request.setAttribute("zipNameDate", backupSystemTask.getZipFilename(System.currentTimeMillis()));

        // fill in blank password
        if (backupSystemTask.getPassword().trim().equals("")) {
            request.setAttribute("blankPassword", new Boolean(true));
        }
        else {
            request.setAttribute("blankPassword", new Boolean(false));
        }
 
       // fill in blank encryption password
        if (backupSystemTask.getEncryptionPassword().trim().equals("")) {
            request.setAttribute("blankEncryptionPassword", new Boolean(true));
        }
        else {
            request.setAttribute("blankEncryptionPassword", new Boolean(false));
        }
       
        // initialize the form fields from the task
        if (bInitializeForm) {
            form.set("backupTask", backupSystemTask);
        }
    }

    public void taskStart(ScheduledTask task, DynaActionForm form,
                         ActionErrors errors, HttpServletRequest request)
    {
        DynaActionForm dynaForm = form;

        // Get backup task
        BackupSystemTask backupSystemTask = (BackupSystemTask)task.getTask();
        
        // Get form values
        BackupSystemTask taskFromForm = (BackupSystemTask) dynaForm.get("backupTask");

        // login required
        if (taskFromForm.isLoginRequired())
        {
            String szLoginPassword = (String)dynaForm.get("loginPassword");
            // An empty password field keeps the stored password, so the page can leave the field
            // blank without clearing it.
            if (szLoginPassword.length() > 0) {
                backupSystemTask.setPassword(szLoginPassword);
                request.setAttribute("blankPassword", new Boolean(false));
            }

            backupSystemTask.setLoginRequired(true);
            backupSystemTask.setUsername(taskFromForm.getUsername());
        }
        else
        {
            // Turning login off clears the username and password together and marks the password
            // blank.
            backupSystemTask.setLoginRequired(false);
            backupSystemTask.setUsername("");
            backupSystemTask.setPassword("");
            request.setAttribute("blankPassword", new Boolean(true));
        }

        // encrypted
        if (taskFromForm.isEncrypted())
        {
            String szEncryptionPassword = (String)dynaForm.get("encryptionPassword");
            backupSystemTask.setEncrypted(true);
            // As with the login password, an empty field keeps the stored encryption password.
            if (szEncryptionPassword.length() > 0) {
                backupSystemTask.setEncryptionPassword(szEncryptionPassword);
                request.setAttribute("blankEncryptionPassword", new Boolean(false));
            }
        }
        else
        {
            backupSystemTask.setEncrypted(false);
            backupSystemTask.setEncryptionPassword("");
            request.setAttribute("blankEncryptionPassword", new Boolean(true));
        }

        // validate location
        String szFilePath = taskFromForm.getLocation() + File.separator + "delete.me";
        try
        {
            FileObject fobj = FileHelper.getOutputStream(szFilePath,
                                                         backupSystemTask.getUsername(),
                                                         backupSystemTask.getPassword());
            fobj.close();
            new File(szFilePath).delete();
        }
        catch (IOException ioe)
        {
            Trace.logError("BackupSystemAction:validate", "Unable to access path "
                    + szFilePath, ioe);
            // A failed check only adds a field error; the location and the naming setting below
            // are still applied.
            errors.add("backupTask.location", new ActionError("errors.location.not.accessible"));
        }

        // save backup task properties
        backupSystemTask.setDateTimeUsedForNaming(taskFromForm.isDateTimeUsedForNaming());
        backupSystemTask.setLocation(taskFromForm.getLocation());
        
        // put the updated task back in the schedule info
        task.setTask(backupSystemTask);
    }
}
