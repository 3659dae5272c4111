/*
 * Edits an existing audit log export task. taskInit puts the selectable columns, preview CSV file
 * names and a blank-password flag on the request, and can load the task into the form under
 * "exportAuditTask". taskStart applies the login settings and checks the target location. It then
 * copies the location, exported columns and naming choice from the form's task to the stored one.
 */
package com.valtarex.dsview.server.action.system.tasks.change;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.task.ExportAuditLogTask;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.FileHelper;
import com.valtarex.dsview.server.util.FileObject;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.DynaActionForm;

public class ExportAuditAction extends PropertyChangeAction {

    public void taskInit(ScheduledTask task, DynaActionForm form,
                         ActionErrors errors, HttpServletRequest request,
                         boolean bInitializeForm)
    {
        ResourceBundle rb=DSViewI18n.getResourceBundle();
        ExportAuditLogTask exportAuditTask = (ExportAuditLogTask)task.getTask();

        // populate available columns
        String szCustomViewName = "audit";        
        // The column list starts from the "audit" custom view, and two more columns are added
        // below.
        ActionUtils.CustomView cv = ActionUtils.getCustomView(szCustomViewName);
        HashMap hmAvailColumns = cv.getAvailColumns();

        // populate selected columns
        if (request.getAttribute("readonly")==Boolean.TRUE)
            request.setAttribute("selectedCategories", csvToList(exportAuditTask.getExportedColumns()));
        

        // additional columns
        String szColumn = "lastModified";                
        // Labels come from resource keys such as "audit.view.column.lastModified"; a missing key
        // makes ResourceBundle.getString throw MissingResourceException.
        hmAvailColumns.put(szColumn, rb.getString(szCustomViewName + ".view.column." + szColumn));
        szColumn = "severityName";                
        hmAvailColumns.put(szColumn, rb.getString(szCustomViewName + ".view.column." + szColumn));
        
        // populate available columns
        request.setAttribute("availColumns", hmAvailColumns);

        // update csv file names with update-time-stamp to current time
        request.setAttribute("csvName", exportAuditTask.getLogFilename(0));
        // File names are shown for time 0 and for the current time.
        request.setAttribute("csvNameDate", exportAuditTask.getLogFilename(System.currentTimeMillis()));
        // fill in blank password
        if (exportAuditTask.getPassword().trim().equals("")) {
            request.setAttribute("blankPassword", new Boolean(true));
        }
        else {
            request.setAttribute("blankPassword", new Boolean(false));
        }
        
                
        // initialize the form fields from the task
        if (bInitializeForm) {
            form.set("exportAuditTask", exportAuditTask);
        }
    }

    public void taskStart(ScheduledTask task, DynaActionForm form,
                         ActionErrors errors, HttpServletRequest request)
    {
    	// Get audit task from form
        ExportAuditLogTask taskFromForm = (ExportAuditLogTask)form.get("exportAuditTask");
        
        // Get the task that we need to update
        ExportAuditLogTask exportAuditTask = (ExportAuditLogTask)task.getTask();
        
        // login required
        if (taskFromForm.isLoginRequired())
        {
            String szLoginPassword = (String)form.get("loginPassword");
            // An empty password field keeps the stored password.
            if (szLoginPassword.length() > 0) {
                exportAuditTask.setPassword(szLoginPassword);
                request.setAttribute("blankPassword", new Boolean(false));
            }

            exportAuditTask.setLoginRequired(true);
            exportAuditTask.setUsername(taskFromForm.getUsername());
        }
        else
        {
            // Turning login off clears the username and password and marks the password blank.
            exportAuditTask.setLoginRequired(false);
            exportAuditTask.setUsername("");
            exportAuditTask.setPassword("");
            request.setAttribute("blankPassword", new Boolean(true));
        }
                      
        // validate location
        String szFilePath = taskFromForm.getLocation() + File.separator + "delete.me";
        try
        {
            FileObject fobj = FileHelper.getOutputStream(szFilePath,
                                                         exportAuditTask.getUsername(),
                                                         exportAuditTask.getPassword());
            fobj.close();
            new File(szFilePath).delete();
        }
        catch (IOException ioe)
        {
            Trace.logError("ExportAuditAction:validate", "Unable to access path "
                    + szFilePath, ioe);
            // A failed check only adds a field error; the settings below are still copied.
            errors.add("exportAuditTask.location", new ActionError("errors.location.not.accessible"));
        }



        // save audit template properties
        exportAuditTask.setLocation(taskFromForm.getLocation());
        exportAuditTask.setExportedColumns(taskFromForm.getExportedColumns());
        exportAuditTask.setLoginRequired(taskFromForm.isLoginRequired());
        exportAuditTask.setUsername(taskFromForm.getUsername());
        exportAuditTask.setDateTimeUsedForNaming(taskFromForm.isDateTimeUsedForNaming());
                     
        // put the updated task back in the schedule info
        task.setTask(exportAuditTask);
    }
}
