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
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

/**
 * Action responsible for allowing the operator to select the upgrage jar
 * file for an NMM.
 */
public class NmmUpgradeFileWizardPage extends WizardPage
{

    /**
     * @see com.valtarex.dsview.server.action.WizardPage#init(javax.servlet.http.HttpServletRequest,
     *      com.valtarex.dsview.server.action.WizardActionForm,
     *      org.apache.struts.action.ActionErrors)
     */
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        // The uniqueId must already be in the form from the welcome page, because setupNavigation
        // uses it to look up the NMM's properties.
        Trace.logInfo("NmmUpgradeFileWizardPage:init", "In init");
        DynaActionForm daf = waf;
        String szUniqueId = (String) daf.get("uniqueId");
        NmmUpgradeWelcomeWizardPage.setupNavigation(szUniqueId, request);
    }

    /**
     * @see com.valtarex.dsview.server.action.WizardPage#navigate(java.lang.String,
     *      javax.servlet.http.HttpServletRequest,
     *      com.valtarex.dsview.server.action.WizardActionForm,
     *      org.apache.struts.action.ActionErrors)
     */
    public String navigate(String szDir, HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        Trace.logInfo("NmmUpgradeFileWizardPage:navigate", "In navigate");
        // Only the next direction reads the upload; back and other directions go straight on to
        // the base navigation.
        if (szDir.equals(NAV_NEXT))
        {
            // Extract out the nmms.properties from the jar file.
            FormFile nmmJar = (FormFile) waf.get("nmmFile");
            if (nmmJar == null)
            {
                errors.add("nmmFile", new ActionError("nmms.wizard.failed.nofile"));
                return null;
            }
            Properties props = null;
            try
            {
                // The properties are read from the uploaded jar stream; a missing upload has
                // already been reported above.
                props = NmmService.getInstance().getNmmProperties(nmmJar.getInputStream());
            } catch (NmmOperationException nmme)
            {
                // Each failure returns null, which leaves the wizard on this page with the error
                // attached to the "nmmFile" field.
                Trace.logError("NmmUpgradeFileWizardPage:navigate", "Got NmmOperationException = " + nmme);
                errors.add("nmmFile", new ActionError(nmme.getErrorCodeString()));
                return null;
            } catch (FileNotFoundException fnfe)
            {
                Trace.logError("NmmUpgradeFileWizardPage:navigate", "Got FileNotFoundException = " + fnfe);
                errors.add("nmmFile", new ActionError("nmms.wizard.failed.nofile"));
                return null;
            } catch (IOException ioe)
            {
                Trace.logError("NmmUpgradeFileWizardPage:navigate", "Got IOException = " + ioe);
                errors.add("nmmFile", new ActionError("nmms.wizard.failed.ioerror"));
                return null;
            }
            // Save the properties from the jar file for later.
            waf.set("nmmProperties", props);
            // Put the uploaded file back into the form.
            waf.set("nmmFile", nmmJar);
        }
        return super.navigate(szDir, request, waf, errors);
    }
}
