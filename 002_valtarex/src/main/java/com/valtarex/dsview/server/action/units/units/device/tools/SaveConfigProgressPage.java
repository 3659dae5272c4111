/*
 * Runs the save step of a configuration wizard. action reads unit, fileType and description from
 * the wizard form, checks that the unit's Nmm exists and supports the ConfigFile feature, and asks
 * that feature interface to retrieve the file. It returns "success", or "failed" after logging the
 * problem and adding a failReason error. getButtons removes one flag from the inherited button set
 * while this page is shown.
 */
package com.valtarex.dsview.server.action.units.units.device.tools;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.ConfigFileFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class SaveConfigProgressPage extends WizardPage implements ConfigFileWizardConstants
{

    public SaveConfigProgressPage()
    {
        // noop
    }

    /**
     * Clears bit value 8 from the inherited flags, so 15 becomes 7 and 7 stays 7.
     */
    public int getButtons(WizardActionForm waf)
    {
        // hide the close button while the save is in progress
        return (super.getButtons(waf) & (~8));
    }

    public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
    {
        try
        {
            // retrieve the unit
            Unit unit = (Unit) waf.get("unit");

            // retrieve the file type
            int nFileType = ((Integer) waf.get("fileType")).intValue();

            // retrieve the file desciption
            String szDescription = (String) waf.get("description");

            // A null Nmm and an unsupported feature throw the same plain exception, which the
            // Throwable catch reports as errors.internal.
            Nmm nmm = unit.getNmm();
            if (nmm == null || !nmm.isFeatureSupported("ConfigFile"))
            {
                throw new Exception("Unable to save config file, feature not supported.");
            }

            ConfigFileFeatureInterface cffi = (ConfigFileFeatureInterface) nmm
                    .getFeatureInterface("ConfigFile");
            // The value returned by retrieveFile is not used here. The template page keeps it as a
            // file OID.
            cffi.retrieveFile(unit, nFileType, szDescription);

            return "success";
        }
        catch (NmmOperationException nmmoe)
        {
            Trace.logError("ConfigFileWizard", "Failed to retore file, got error message: "
                    + nmmoe.getMessage(), nmmoe);
            // The message key comes from the exception's error code, so the text shown depends on
            // what the Nmm reported.
            ae.add("failReason", new ActionError(nmmoe.getErrorCodeString()));
        }
        catch (Throwable t)
        {
            Trace.logError("ConfigFileWizard", "Failed to retrieve file.", t);
            ae.add("failReason", new ActionError("errors.internal"));
        }

        return "failed";
    }

}
