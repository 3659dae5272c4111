/*
 * Prepares and saves the edit form for a scheduled plugin maintenance task. taskInit exposes the
 * folder and a has-password flag as request attributes, and on first initialization places the
 * task object in the form. taskStart copies the login settings and folder from the form's task
 * into the scheduled one, then checks the folder by writing and deleting a probe file with those
 * credentials. A failed probe adds a field error, but the folder is still saved.
 */
package com.valtarex.dsview.server.action.system.tasks.change;

import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.task.PluginMaintenanceTask;
import com.valtarex.dsview.server.util.FileHelper;
import com.valtarex.dsview.server.util.FileObject;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.DynaActionForm;

public class PluginMaintenanceAction extends PropertyChangeAction
{
    public void taskInit(ScheduledTask task, DynaActionForm form,
        ActionErrors errors, HttpServletRequest request,
        boolean bInitializeForm)
    {        
        File fileDefault = new File("../files/maintenance");

        PluginMaintenanceTask pluginMaintenanceTask = (PluginMaintenanceTask)task.getTask();
        
        // Only the folder and whether a password is stored reach the request; the password itself
        // does not.
        request.setAttribute("folderName", pluginMaintenanceTask.getFolder());
        
        if(pluginMaintenanceTask.getPassword().trim().equals(""))
        {
            request.setAttribute("blankPassword", new Boolean(true));
        }
        else
        {
            request.setAttribute("blankPassword", new Boolean(false));
        } 
        
        if (bInitializeForm)
        {
            form.set("pluginMaintenanceTask", pluginMaintenanceTask);
        }
    }

    public void taskStart(ScheduledTask task, DynaActionForm form,
        ActionErrors errors, HttpServletRequest request)
    {
        DynaActionForm daf = form;
        PluginMaintenanceTask pluginMaintenanceTask = (PluginMaintenanceTask)task.getTask();
        PluginMaintenanceTask taskFromForm = (PluginMaintenanceTask)daf
                .get("pluginMaintenanceTask");

        // A blank loginPassword keeps the stored password. When login is not required, the
        // username and password are both cleared.
        if(taskFromForm.isLoginRequired())
        {
            String szLoginPassword = (String)daf.get("loginPassword");
            if(szLoginPassword.length() > 0)
            {
                pluginMaintenanceTask.setPassword(szLoginPassword);
                request.setAttribute("blankPassword", new Boolean(false));
            }

            pluginMaintenanceTask.setLoginRequired(true);
            pluginMaintenanceTask.setUsername(taskFromForm.getUsername());
        }
        else
        {
            pluginMaintenanceTask.setLoginRequired(false);
            pluginMaintenanceTask.setUsername("");
            pluginMaintenanceTask.setPassword("");
            request.setAttribute("blankPassword", new Boolean(true));
        }
        
        // make sure we can access the location
        String szFilePath = taskFromForm.getFolder() + ".delete.me"; 

        try
        {
            FileObject fobj = FileHelper.getOutputStream(szFilePath,
                    pluginMaintenanceTask.getUsername(),
                    pluginMaintenanceTask.getPassword());
            fobj.close();
            
            // remove the probe file again
            new File(szFilePath).delete();
        }
        catch(IOException ioe)
        {
            Trace.logError("PowerMaintenanceAction:validate",
                    "Unable to access path " + szFilePath, ioe);
            // The error is attached to the folder field. Processing continues, so the folder is
            // still saved.
            errors.add("pluginMaintenanceTask.folder", new ActionError("errors.location.not.accessible"));
        }
      
        pluginMaintenanceTask.setFolder(taskFromForm.getFolder());
        
        task.setTask(pluginMaintenanceTask);
    }

}
