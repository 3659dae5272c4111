/*
 * Prepares and checks the output folder for a usage-log export task kept in the wizard form under
 * exportUsageTask. init fills in a default folder, the user's domain and two sample file names for
 * the view. validate, when moving forward, proves the folder can be written by creating and then
 * removing a probe file, using the task's login only when one is required.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.task.ExportUsageLogTask;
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

public class ExportUsageLocationPage extends WizardPage
{
   /**
    * Names the form fields this page reports as raw; the only entry is the export task's password
    * property.
    */
   @Override
    public Set getRawFields()
    {   HashSet hs = new HashSet();
        hs.add("exportUsageTask.password");
        return hs;
    }

    @Override
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        String szLocation;
        // Default folder, resolved against the server process's working directory, used only when
        // the task has no location yet.
        File file = new File("../files/export");
        ExportUsageLogTask task = (ExportUsageLogTask) waf.get("exportUsageTask");
        try
        {
            szLocation = task.getLocation();
            // A null location throws here and lands in the catch, which sets the absolute default
            // path; a non-empty location is kept as is.
            if (szLocation.length() ==0)
                task.setLocation(file.getCanonicalPath());
        } catch (Exception ex)
        {
            Trace.logError("BackupInfoPage:init", "Unable to get canonical path", ex);
            task.setLocation(file.getAbsolutePath());
        }
        task.setDomainId(User.getThreadUser().getActiveDomainId());
        request.setAttribute("csvName", task.getLogFilename(0L));
        request.setAttribute("csvNameDate", task.getLogFilename(System.currentTimeMillis()));
    }

    @Override
    public void validate(String szDir, HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        String szLoginName;
        String szLoginPassword;
        if (szDir.equals(WizardPage.NAV_NEXT))
        {
            ExportUsageLogTask taskExport = (ExportUsageLogTask) waf.get("exportUsageTask");

            // Probe path, e.g. location /data/export gives /data/export/delete.me where the
            // separator is '/'.
            String szFilePath = taskExport.getLocation() + File.separator + "delete.me";
            szLoginName = "";
            szLoginPassword = "";
            if (taskExport.isLoginRequired())
            {
                szLoginName = taskExport.getUsername();
                szLoginPassword = taskExport.getPassword();
            }
            try
            {
                // Opening and closing the stream is the access test; the name and password stay
                // empty strings unless the task needs a login.
                FileObject fobj = FileHelper.getOutputStream(szFilePath, szLoginName, szLoginPassword);
                fobj.close();
                new File(szFilePath).delete();

            } catch (IOException ioe)
            {
                // Only an IOException marks the location not accessible; other exceptions pass up
                // to the caller.
                Trace.logError("ExportUsageLocationPage:validate", "Unable to access path " + szFilePath, ioe);
                errors.add("exportAssetTask.location", new ActionError("errors.location.not.accessible"));
            }
        }
    }
}
