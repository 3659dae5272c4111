/*
 * Handles the submitted configuration-template step of the add-device wizard. It reads the chosen
 * template oid from the request, and the device and replace flag from the form, then pushes the
 * template to the device. On success it stores the result flags and file name on the form and
 * writes an audit entry. Each failure adds one global action error and sets templateErrors to
 * "yes". Once the push succeeds or fails, control passes to the inherited navigate with the
 * direction from the wizardNavigation parameter.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.configfile.ConfigurationTemplateInterface;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * NewAppInitTemplateProcess is responsible for processing the Template page.
 */
public class NewAppInitTemplateProcess extends WizardPage implements AddApplianceWizardConstants {
    private static final String TRACE_CONTEXT = "NewAppInitTemplateProcess";

    /**
     * Perform processing for the NewAppInitTemplateProcess class.
     * @param request the HTTP request object.
     * @param waf the WizardActionForm that houses the wizard's data.
     * @param errors holds any action errors that occur on the NewAppInitTemplateProcess page.
     */
    @Override
    public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
        // isReplace selects replacing the configuration instead of applying to it
        Integer iInt1 = (Integer) waf.get("isReplace");
        // get the user selected device
        Unit unit = (Unit) waf.get("newDeviceUnit");
        // get the users config file selections from the request object
        String szFileOid = request.getParameter("selectedConfigTemplate");
        // The parameter must be a decimal number; a missing or non-numeric value throws
        // NumberFormatException here, outside the try, so no error is recorded and no navigation
        // happens.
        long nFileOid = Long.valueOf(szFileOid).longValue();
        // a negative oid means no template was selected
        if (nFileOid > -1) {
            try {
                ConfigurationTemplateInterface cti = new ConfigurationTemplateInterface();
                AuditEvent ae = AuditEvent.EVENT_CONFIGURATION_TEMPLATE_APPLIED;
                int operationType;
                // Only an isReplace of exactly 1 selects replace and the replacement audit event;
                // null, 0 or any other value keeps apply and the applied event.
                if (iInt1 != null && iInt1.intValue() == 1) {
                    operationType = ConfigurationTemplateInterface.OPERATION_REPLACE;
                    ae = AuditEvent.EVENT_CONFIGURATION_TEMPLATE_REPLACEMENT;
                }
                else {
                    operationType = ConfigurationTemplateInterface.OPERATION_APPLY;
                }
                Map resultMap = cti.ConfigureUnit(unit, nFileOid, operationType);

                Trace.logInfo("AddApplianceWizard", "Results return from ACT");

                // The result map must hold a Long under AvctFileOid; if it is missing, unboxing
                // throws NullPointerException, which reaches the general Exception handler and
                // gives the generic apply error.
                long nResultOid = ((Long) resultMap.get("AvctFileOid")).longValue();

                Trace.logInfo("AddApplianceWizard", "Results return from nResultOid=" + nResultOid);

                String szResultMessage = null;
                String szResultPage = "no";
                List resultMsgs = new ArrayList();
                // This inner try keeps a bad push message, such as a non-String value, from
                // failing the step; it is only logged, and templateResults stays "no".
                try {
                    szResultMessage = (String) resultMap.get("avctFilePushResultMessage");
                    if (szResultMessage != null && szResultMessage.length() > 0) {
                        szResultPage = "yes";
                        // errorsFieldMsg gets a list of two-item lists, e.g. a unit named R1 gives
                        // [["R1:", message]].
                        List results = new ArrayList();
                        results.add(unit.getName() + ":");
                        results.add(szResultMessage);
                        resultMsgs.add(results);
                        waf.set("errorsFieldMsg", resultMsgs);
                    }

                }
                catch (Exception ex) {
                    Trace.logInfo("AddApplianceWizard", "Result Message Exception: " + ex.getMessage());
                }
                waf.set("templateResults", szResultPage);

                // If no file record exists for the result oid, templateFiles is left as it was,
                // and the audit entry uses the oid as text instead of a file name.
                FileRecord fr1 = FileRecord.find(nResultOid);
                if (fr1 != null) {
                    waf.set("templateFiles", fr1.getName());
                }
                // templateErrors is set to "no" before the audit call, so an exception thrown
                // while logging still reaches the general handler, which flips it back to "yes".
                waf.set("templateErrors", "no");
                //add audit log entry for the applied template
                AuditLogService.log(User.getThreadUser().getActiveDomain(), ae, unit,
                        User.getThreadUser().getName(),
                        new String[] { fr1 != null ? fr1.getName() : String.valueOf(nResultOid), unit.getName() });
            }
            catch (NmmOperationException nmmoe) {
                Trace.logError("AddApplianceWizard", "Failed to retore file, got error message: "
                        + nmmoe.getMessage(), nmmoe);
                // set the error msg
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(nmmoe.getErrorCodeString()));
                waf.set("templateErrors", "yes");
            }
            catch (FileNotFoundException fnfe) {
                Trace.logError("AddApplianceWizard", "Failed to retore file, got error message: "
                        + fnfe.getMessage(), fnfe);
                // set the error msg
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errorsDatalog.filenotfound"));
                waf.set("templateErrors", "yes");
            }
            catch (IllegalArgumentException iae) {
                // An IllegalArgumentException gets its own message key about name length, not the
                // generic apply error.
                Trace.logError("AddApplianceWizard", "Failed to retore file, got error message: "
                        + iae.getMessage(), iae);
                waf.set("templateErrors", "yes");
                // set the error msg
                errors.add(ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.configuration.template.apply.name.length"));
            }
            catch (Exception ex) {
                // Any other failure, including runtime errors from the push or from the audit log,
                // ends up here with the generic template-apply error.
                Trace.logError("AddApplianceWizard", "Exception", ex);
                // set the error msg
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.configuration.template.apply"));
                waf.set("templateErrors", "yes");
            }
        }
        else {
            //user hit cancel or clicked next when no templates selected
            waf.set("templateErrors", "no");
        }
        // Errors collected above don't stop navigation; the next page is chosen from this
        // parameter, just as it is on success.
        String szDir = request.getParameter("wizardNavigation");
        return super.navigate(szDir, request, waf, errors);
    }
}
