/*
 * Handles the destination page of the audit-log export wizard. init gives the form's
 * ExportAuditLogTask a default folder under the working directory when none is set, sets the
 * user's active domain id on it and exposes two sample CSV names. validate, on NEXT, opens and
 * closes a "delete.me" file in that folder and then deletes it. It supplies a user name and
 * password only when the task requires a login, and records a location error if any IOException
 * occurs.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.task.ExportAuditLogTask;
import com.valtarex.dsview.server.util.FileHelper;
import com.valtarex.dsview.server.util.FileObject;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class ExportAuditLocationPage extends WizardPage
{
    @Override
    public Set getRawFields()
    {
        // A new set is built on each call and holds only the audit task's password field path.
        HashSet hs = new HashSet();
        hs.add("exportAuditTask.password");
        return hs;
    }

    @Override
    public void init(HttpServletRequest request, WizardActionForm waf,
                     ActionErrors errors)
    {
        // The path is relative and resolves against the working directory of the server process.
        File file = new File("../files/export");
        ExportAuditLogTask task = (ExportAuditLogTask)waf.get("exportAuditTask");
        try
        {
            // Get the default location for the exported file
            String szLocation = task.getLocation();
            // The location must be non-null. An empty location gets the canonical default, and if
            // anything in the try throws, the absolute path is used instead.
            if (szLocation.length() == 0)
                task.setLocation(file.getCanonicalPath());
        } catch (Exception ex)
        {
            Trace.logError("BackupInfoPage:init",
                           "Unable to get canonical path", ex);
            task.setLocation(file.getAbsolutePath());
        }
        // The domain id is refreshed on each init from the thread user's active domain.
        task.setDomainId(User.getThreadUser().getActiveDomainId());
        // Sample file names for timestamp 0 and for the current time, shown to the user.
        request.setAttribute("csvName", task.getLogFilename(0L));
        request.setAttribute("csvNameDate",
                             task.getLogFilename(System.currentTimeMillis()));
    }

    @Override
    public void validate(String szDir, HttpServletRequest request,
                         WizardActionForm waf, ActionErrors errors)
    {
        if (szDir.equals(NAV_NEXT))
        {
            ExportAuditLogTask taskExport = (ExportAuditLogTask)waf.get(
                    "exportAuditTask");
            // For example, "/exports/audit" becomes "/exports/audit" + File.separator +
            // "delete.me".
            String szFilePath = taskExport.getLocation() + File.separator
                                + "delete.me";
            String szLoginName = "";
            String szLoginPassword = "";
            // Without a required login, the probe runs with empty strings for both credentials.
            if (taskExport.isLoginRequired())
            {
                szLoginName = taskExport.getUsername();
                szLoginPassword = taskExport.getPassword();
            }

            try
            {
                FileObject fobj = FileHelper.getOutputStream(szFilePath,
                                                             szLoginName,
                                                             szLoginPassword);
                fobj.close();
                new File(szFilePath).delete();
            } catch (IOException ioe)
            {
                Trace.logError(
                        "ExportAuditLocationPage:validate",
                        "Unable to access path " + szFilePath, ioe);
                // The error is keyed to the location field, so the view can show it there.
                errors.add(
                        "exportAuditTask.location",
                        new ActionError("errors.location.not.accessible"));
            }
        }
    }
}
