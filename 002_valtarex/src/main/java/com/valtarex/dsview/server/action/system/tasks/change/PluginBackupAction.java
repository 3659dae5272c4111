/*
 * Prepares and saves the edit form for a scheduled plugin backup task. taskInit supplies a default
 * location when none is set and exposes folder names and a has-password flag as request
 * attributes. On first initialization it also places the task object in the form. taskStart copies
 * the login, naming and location settings from the form's task into the scheduled one, then checks
 * the location by writing and deleting a probe file. A failed probe adds a field error, but the
 * settings are still saved.
 */
package com.valtarex.dsview.server.action.system.tasks.change;

import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.task.PluginBackupTask;
import com.valtarex.dsview.server.util.FileHelper;
import com.valtarex.dsview.server.util.FileObject;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.DynaActionForm;

public class PluginBackupAction extends PropertyChangeAction
{
    public void taskInit(ScheduledTask task, DynaActionForm form,
        ActionErrors errors, HttpServletRequest request,
        boolean bInitializeForm)
    {        
        // A relative path, resolved against the process working directory.
        File fileDefault = new File("../files/backup");

        PluginBackupTask pluginBackupTask = (PluginBackupTask)task.getTask();
        
        try
        {
            String szLocation = pluginBackupTask.getLocation();
            // Only an empty location is replaced, so a location the user has chosen is kept.
            if(szLocation.length() == 0)
            {
                pluginBackupTask.setLocation(fileDefault.getCanonicalPath());
            }
        }
        catch(IOException ioe)
        {
            Trace.logError("PowerBackupAction:init",
                    "Unable to get canonical path", ioe);
            // If canonicalizing fails, the absolute path is used instead; this may still contain
            // "..".
            pluginBackupTask.setLocation(fileDefault.getAbsolutePath());
        }
        
        // Gives the page two folder names, one computed for time 0 and one for the current time.
        request.setAttribute("folderName", pluginBackupTask.getFolderName(0L));
        request.setAttribute("folderNameDate", pluginBackupTask.getFolderName(System.currentTimeMillis()));
        
        // Only tells the page whether a password is stored; the password itself is never put into
        // the request.
        if(pluginBackupTask.getPassword().trim().equals(""))
        {
            request.setAttribute("blankPassword", new Boolean(true));
        }
        else
        {
            request.setAttribute("blankPassword", new Boolean(false));
        } 
        
        if (bInitializeForm)
        {
            form.set("pluginBackupTask", pluginBackupTask);
        }
    }

    public void taskStart(ScheduledTask task, DynaActionForm form,
        ActionErrors errors, HttpServletRequest request)
    {
        DynaActionForm daf = form;
        PluginBackupTask backupSystemTask = (PluginBackupTask)task.getTask();
        PluginBackupTask taskFromForm = (PluginBackupTask)daf.get("pluginBackupTask");
        
        // When login is required, a blank loginPassword keeps the stored password, so it need not
        // be retyped. When login is not required, all credentials are cleared.
        if(taskFromForm.isLoginRequired())
        {
            String szLoginPassword = (String)daf.get("loginPassword");
            if(szLoginPassword.length() > 0)
            {
                backupSystemTask.setPassword(szLoginPassword);
                request.setAttribute("blankPassword", new Boolean(false));
            }

            backupSystemTask.setLoginRequired(true);
            backupSystemTask.setUsername(taskFromForm.getUsername());
        }
        else
        {
            backupSystemTask.setLoginRequired(false);
            backupSystemTask.setUsername("");
            backupSystemTask.setPassword("");
            request.setAttribute("blankPassword", new Boolean(true));
        }
        
        // make sure we can access the location
        String szFilePath = taskFromForm.getLocation() + File.separator + "delete.me"; 

        try
        {
            // Opening the file with the credentials just set tests both the login and write access
            // to the location.
            FileObject fobj = FileHelper.getOutputStream(szFilePath,
                    backupSystemTask.getUsername(),
                    backupSystemTask.getPassword()); 
            fobj.close();
            
            // remove the probe file again
            new File(szFilePath).delete();
        }
        catch(IOException ioe)
        {
            Trace.logError("PowerBackupAction:validate",
                    "Unable to access path " + szFilePath, ioe);
            // The error is attached to the location field. Processing continues, so the location
            // is still copied into the task.
            errors.add("pluginBackupTask.location", new ActionError("errors.location.not.accessible"));
        }
      
        backupSystemTask.setDateTimeUsedForNaming(taskFromForm.isDateTimeUsedForNaming());
        backupSystemTask.setLocation(taskFromForm.getLocation());        

        task.setTask(backupSystemTask);
    }

}
