/*
 * Backs the wizard page where the asset-export destination is chosen. init defaults the task's
 * location to a folder under the working directory, binds the task to the user's active domain and
 * exposes two sample CSV file names. validate, on NEXT, checks that the location can be written by
 * creating and removing a "delete.me" file, using credentials only when the task requires a login.
 * All state lives in the form's "exportAssetTask".
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.task.ExportAssetLogTask;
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

public class ExportAssetLocationPage extends WizardPage
{
    @Override
    public Set getRawFields()
    {
        // The set holds a single entry, the export task's password field path.
        HashSet hs = new HashSet();
        hs.add("exportAssetTask.password");
        return hs;
    }

    @Override
    public void init(HttpServletRequest request, WizardActionForm waf,
                     ActionErrors errors)
    {
        // The default is relative to the process working directory.
        File file = new File("../files/export");
        ExportAssetLogTask task = (ExportAssetLogTask)waf.get(
                "exportAssetTask");
        try
        {
            // Get the default location for the exported file
            String szLocation = task.getLocation();
            // The canonical path is computed only when no location has been set yet. Any exception
            // falls back to the absolute path.
            if (szLocation.length() == 0)
                task.setLocation(file.getCanonicalPath());
        } catch (Exception ex)
        {
            Trace.logError("BackupInfoPage:init",
                           "Unable to get canonical path", ex);
            task.setLocation(file.getAbsolutePath());
        }
        // The domain id is set on every visit, so it follows the user's current active domain.
        task.setDomainId(User.getThreadUser().getActiveDomainId());
        // The timestamps 0 and now produce two example CSV names for the view.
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
            ExportAssetLogTask taskExport = (ExportAssetLogTask)waf.get(
                    "exportAssetTask");
            // For example, a location "/exports" gives the probe path "/exports" + File.separator
            // + "delete.me".
            String szFilePath = taskExport.getLocation() + File.separator
                                + "delete.me";
            String szLoginName = "";
            String szLoginPassword = "";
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
                        "ExportAssetLocationPage:validate",
                        "Unable to access path " + szFilePath, ioe);
                // A failed probe is reported against the location field and is not rethrown, so
                // the wizard's own handling of errors decides whether to move on.
                errors.add(
                        "exportAssetTask.location",
                        new ActionError("errors.location.not.accessible"));
            }
        }
    }
}
