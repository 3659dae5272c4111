/*
 * Wizard's final step: installs an uploaded plug-in file. It reads the file's properties first and
 * rejects a plug-in named "Power Manager". It then adds the plug-in through NmmService, resets
 * UnitElementViews, and writes an audit event. It returns null when the file's properties can't be
 * read, "failed" when the plug-in is rejected or the install fails, and "success" otherwise. Two
 * separate input streams are taken from the same upload: one to check properties and one to
 * install.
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
import org.apache.struts.upload.FormFile;

public class NmmAddWizardPage extends WizardPage
{
    @Override
    public String action(HttpServletRequest request,WizardActionForm waf, ActionErrors errors)
    {
        Trace.logInfo("NmmAddWizardPage:action", "In navigate");
        
        Properties props = null;
        FormFile nmmJar = (FormFile) waf.get("nmmFile");
        //first make sure we can read the jar
         try
         {
        	 // Properties are read again here, so the name check uses the file actually being
        	 // installed.
        	 props =  NmmService.getInstance().getNmmProperties(nmmJar.getInputStream());
        	 String pluginname = props.getProperty("nmmName");
        	 // The match is exact and case-sensitive, and it happens before addNmm, so nothing is
        	 // installed. Unlike the read errors below, this path returns "failed" with a global
        	 // error.
        	 if(pluginname.equals("Power Manager")){
        		 NmmOperationException nmme = new NmmOperationException();
        		 //Reject the Power Manager plug in.
                 errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(nmme.getErrorCodeStringForPMP()));
                 return "failed"; //go back to this page
        		 
        	 }
         }catch (NmmOperationException nmme)
         {
             // Read errors are reported under the "nmmFile" field with the same message keys the
             // file page uses, and return null rather than "failed".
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
         
         //add the nmm to the pool
         try
         {
             // A fresh input stream is requested for the install.
             NmmService.getInstance().addNmm(nmmJar.getInputStream());
             // resetViews runs only when addNmm returned without an exception.
             UnitElementViews.resetViews();
         }catch (NmmOperationException nmme)
         {
             Trace.logError("NmmAddWizardPage:action", "Got NmmOperationException = " + nmme);
             // Install failures become global errors and return "failed".
             errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(nmme.getErrorCodeString()));
             return "failed"; //go back to this page
         }catch (FileNotFoundException fnfe)
         {
             Trace.logError("NmmAddWizardPage:action", "Got FileNotFoundException = " + fnfe);
             errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("nmms.wizard.failed.nofile"));
             return "failed"; //go back to this page
         }catch (IOException ioe)
         {
             Trace.logError("NmmAddWizardPage:action", "Got IOException = " + ioe);
             errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("nmms.wizard.failed.ioerror"));
             return "failed"; //go back to this page
         }

         //create an event
         props = (Properties) waf.get("nmmProperties");
         try
         {
             // The audit name comes from the "nmmProperties" stored by the file page, not from the
             // properties read above. A failed audit write is only traced, and the install still
             // reports success.
             AuditLogService.log(User.getThreadUser().getActiveDomain(),
                     AuditEvent.PLUGIN_ADDED, User.getThreadUser().getName(), new String[] {(String) props.get("nmmName")});
         }
         catch (Exception sqle)
         {
             Trace.logError("NmmAddWizardPage:action","Got Exception trying to create event: " + sqle);
         }
         return "success";
    }
}
