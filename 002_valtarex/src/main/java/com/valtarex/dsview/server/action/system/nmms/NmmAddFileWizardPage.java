/*
 * Wizard page that, when moving forward, reads the properties of the uploaded plug-in file and
 * stores them in the form's "nmmProperties" field for later steps. The file is only inspected here
 * and nothing is installed. A missing file, an unreadable file, or a plug-in error adds a message
 * under "nmmFile" and returns null instead of navigating.
 */
package com.valtarex.dsview.server.action.system.nmms;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.lib.debug.Trace;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.upload.FormFile;

public class NmmAddFileWizardPage extends WizardPage
{
    @Override
    public String navigate(String szDir, HttpServletRequest request,WizardActionForm waf, ActionErrors errors)
    {
        Trace.logInfo("NmmAddFileWizardPage:navigate", "In navigate");
        
        //only if we are going to the next page do something on this page
        if (szDir.equals(NAV_NEXT))
        {
            Properties props = null;
            FormFile nmmJar = (FormFile) waf.get("nmmFile");
            // A missing upload uses the same message key as a FileNotFoundException below.
            if (nmmJar == null)
            {
                errors.add("nmmFile", new ActionError("nmms.wizard.failed.nofile"));
                return null; //go back to this page
            }
            try
            {
                // A new stream is taken from the upload and parsed only for its plug-in
                // properties.
                props = NmmService.getInstance().getNmmProperties(nmmJar.getInputStream());
            }catch (NmmOperationException nmme)
            {
                Trace.logError("NmmAddFileWizardPage:navigate", "Got NmmOperationException = " + nmme);
                errors.add("nmmFile", new ActionError(nmme.getErrorCodeString()));
                return null; //go back to this page
            }catch (FileNotFoundException fnfe)
            {
                Trace.logError("NmmAddFileWizardPage:navigate", "Got FileNotFoundException = " + fnfe);
                errors.add("nmmFile", new ActionError("nmms.wizard.failed.nofile"));
                return null; //go back to this page
            }catch (IOException ioe)
            {
                Trace.logError("NmmAddFileWizardPage:navigate", "Got IOException = " + ioe);
                errors.add("nmmFile", new ActionError("nmms.wizard.failed.ioerror"));
                return null; //go back to this page
            }
            //save the properties to the form
            waf.set("nmmProperties", props);
        }
        // Navigation is handed to WizardPage only after a non-next direction or a successful
        // parse.
        return super.navigate(szDir, request, waf, errors);
    }
}
