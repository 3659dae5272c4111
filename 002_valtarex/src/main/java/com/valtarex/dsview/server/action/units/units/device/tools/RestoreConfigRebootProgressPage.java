/*
 * Handles the reboot step that follows a configuration restore, using the form's "rebootAnswer"
 * either to skip the reboot or to run one on the unit through its control feature. It returns the
 * navigation name "success" or "failed". On success it records in "successMode" whether the unit
 * was rebooted (1) or left alone (2), and it reports every failure under the "failReason" key.
 */
package com.valtarex.dsview.server.action.units.units.device.tools;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class RestoreConfigRebootProgressPage extends WizardPage
    implements ConfigFileWizardConstants
{
    @Override
    public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
    {
        try
        {
            Integer nRebootAnswer = (Integer)waf.get("rebootAnswer");

            // An answer of 0 means no reboot is wanted, so nothing is sent to the unit;
            // successMode 2 is the same value the upload page stores before it routes here.
            if (nRebootAnswer.intValue() == 0)
            {
                waf.set("successMode", new Integer(2));

                // *** this is the wizard navigation
                return "success";
            }


            Unit unit = (Unit)waf.get("unit");
            Nmm nmm = unit.getNmm();
            if (nmm == null || !nmm.isFeatureSupported("Control"))
            {
                ae.add("failReason", new ActionError("errors.units.tools.restore.noreboot"));

                return "failed";
            }
            ControlFeatureInterface cfi = (ControlFeatureInterface)nmm.getFeatureInterface("Control");

            // An unsupported operation is thrown as a plain Exception, so it reaches the Throwable
            // handler and is reported as errors.internal.
            if (!cfi.isOperationSupported("RebootAndWait", unit))
            {
                throw new Exception("Reboot not supported.");
            }
            cfi.performOperation(unit, "RebootAndWait", null);

            // successMode 1 is set only once performOperation has returned without throwing.
            waf.set("successMode", new Integer(1));

            // *** this is the wizard navigation
            return "success";
        }
        catch (NmmOperationException nmmoe)
        {
            Throwable cause = nmmoe.getCause();
            String szMsgKey = "errors.internal";
            // Only an IOException cause switches to the communication message; any other cause, or
            // none, keeps the generic internal message.
            if (cause != null && cause instanceof IOException)
            {
                szMsgKey = "errors.unit.unable.communicate";
            }

            Trace.logError("ConfigFileWizard", "Failed to retore file, got error message: " +
                nmmoe.getMessage(), nmmoe);

            ae.add("failReason", new ActionError(szMsgKey));

            return "failed";
        }
        catch(Throwable e)
        {
            Trace.logError("ConfigFileWizard", "Failed to retore file, got error: " + e.getMessage(), e);

            ae.add("failReason", new ActionError("errors.internal"));

            return "failed";
        }
    }
}
