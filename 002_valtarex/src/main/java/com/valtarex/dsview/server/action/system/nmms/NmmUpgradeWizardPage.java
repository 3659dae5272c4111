/*
 * Runs the upload step of a wizard that upgrades an installed plugin. init reads the plugin's
 * uniqueId from the form and has NmmUpgradeWelcomeWizardPage.setupNavigation choose the page
 * links. action streams the uploaded nmmFile into NmmService.upgradeNmm and resets the unit
 * element views. It then writes a PLUGIN_UPGRADED audit event that names the plugin from the
 * form's nmmProperties. Any upgrade or stream failure adds one global error and returns "failed";
 * an audit failure is only logged and the result stays "success".
 */
package com.valtarex.dsview.server.action.system.nmms;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.views.elementviews.UnitElementViews;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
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
* <p>
* Upgrade the plugin
* </p>
*/
public class NmmUpgradeWizardPage extends WizardPage
{   
    
       
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        Trace.logInfo("NmmUpgradeWizardPage:init","In init");
        DynaActionForm daf = (DynaActionForm) waf;
        
        String szUniqueId = (String)daf.get("uniqueId");
        
        // Choose the correct set of links for this wizard page
        NmmUpgradeWelcomeWizardPage.setupNavigation(szUniqueId, request);
    }
    

    public String action(HttpServletRequest request,WizardActionForm waf, ActionErrors errors)
    {
        Trace.logInfo("NmmUpgradeWizardPage:action","In action");

        DynaActionForm daf = (DynaActionForm) waf;
        
        // Get the nmm unique id
        String szUniqueId = (String)daf.get("uniqueId");
        
        // Get the nmm file
        FormFile nmmJar = (FormFile)waf.get("nmmFile");
        
        // Each catch below returns before the audit step, so a failed upgrade never produces an
        // upgrade event.
        try
        {
            // Upgrade the NMM
            NmmService.getInstance().upgradeNmm(szUniqueId, nmmJar.getInputStream());
            // Reset views because we may need to remove or add columns 
            UnitElementViews.resetViews();
 
        }
        catch(NmmOperationException nmme)
        {
            Trace.logError("NmmUpgradeWizardPage:action","Got NmmOperationException = " + nmme);
            // The message key comes from the exception itself, so the text the user sees depends
            // on which upgrade step failed.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(nmme.getErrorCodeString()));
            return "failed";
        }
        catch (FileNotFoundException fnfe)
        {
            // FileNotFoundException is a subclass of IOException, so this catch must stay ahead of
            // the IOException one for the "nofile" message to be used.
            Trace.logError("NmmUpgradeWizardPage:action","Got FileNotFoundException = " + fnfe);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("nmms.wizard.failed.nofile"));
            return "failed";
        }
        catch (IOException ioe)
        {
            Trace.logError("NmmUpgradeWizardPage:action","Got IOException = " + ioe);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("nmms.wizard.failed.ioerror"));
            return "failed";
        }           
        // Generate event for upgrade                     
        Properties nmmProps = (Properties)waf.get("nmmProperties");
        // Any exception here, including one from a missing nmmProperties value or thread user, is
        // caught below and only logged.
        try
        {
            AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.PLUGIN_UPGRADED, User.getThreadUser().getName(), new String[]{(String)nmmProps.get("nmmName")});
        }
        catch(Exception sqle)
        {
            Trace.logError("NmmUpgradeWizardPage:action","Got Exception trying to create event: " + sqle);
        }            
        // The "success" outcome is returned whether or not the audit event was written.
        return "success";
    }
}
