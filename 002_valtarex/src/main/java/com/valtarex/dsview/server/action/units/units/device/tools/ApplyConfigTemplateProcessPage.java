/*
 * Performs the apply step of the configuration template wizard, then hands navigation to the base
 * wizard page. The "category" form value picks the path: types 5 and 6 re-apply a file already
 * stored for this unit, found by unit id and type, while any other type applies the file record
 * whose oid was chosen in "selectedConfigTemplate". Both paths call ConfigureUnit with
 * OPERATION_APPLY, copy any push result message into "errorsFieldMsg", set the "templateResults"
 * and "templateErrors" flags for the result page, and write an audit entry. Failures on the
 * stored-file path return FAILURE at once, while failures on the selected-template path only flag
 * errors and still navigate.
 */
package com.valtarex.dsview.server.action.units.units.device.tools;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.configfile.ConfigurationTemplateInterface;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class ApplyConfigTemplateProcessPage extends WizardPage implements ConfigFileWizardConstants
{
    /**
     * Supplies the localized label written to the audit log on the stored-file path.
     */
    private ResourceBundle rb = DSViewI18n.getResourceBundle();
    
    public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
    {

        Unit unit = (Unit) waf.get(UNIT);

        String szFileCategory = (String) waf.get("category");
        String szOperation = (String) waf.get("operation");
        int nFileType = Integer.parseInt(szFileCategory);
        // file types 5 and 6 apply the unit's own saved configuration
        if (nFileType == 5 || nFileType == 6)
        {
            Nmm nmm = unit.getNmm();
            // A missing Nmm and one lacking the "ConfigFile" feature both end the wizard with
            // FAILURE before any file lookup.
            if ((nmm == null) || (!nmm.isFeatureSupported("ConfigFile")))
            {
                Trace.logError(TRACE_CTXT, "ConfigFileFeatureInterface is not supported.");
                return FAILURE;
            }
            try
            {
                // The operation is forced to "replace" whatever the form held, so the audit key is
                // "units.device.tools.label.replace.lkg.configTemplate" for type 5 and
                // "...replace.current.configTemplate" for type 6.
                szOperation = "replace";
                String szDescription = unit.getOid() + "_" + szFileCategory;
                String szlabel = "current";
                if (nFileType == 5)
                {
                    szlabel = "lkg";
                }
                long fileOid = 0;
                ConfigurationTemplateInterface cti = new ConfigurationTemplateInterface();
                AuditEvent aude = AuditEvent.EVENT_CONFIGURATION_TEMPLATE_APPLIED;
                // The stored record is matched by unit oid and the numeric type, and its oid is
                // what ConfigureUnit applies.
                FileRecord fr = FileRecord.find("m_lUnitId = ? AND m_nType = ?", new Object[] { new Long(unit.getOid()), new Integer(nFileType) });
                Map resultMap = cti.ConfigureUnit(unit, fr.getOid(), ConfigurationTemplateInterface.OPERATION_APPLY);
                Trace.logInfo(TRACE_CTXT, "Results return from ACT");
                // If the result map lacks this key or holds a non-Long, the cast or unboxing
                // throws and the general catch below returns FAILURE.
                long nResultOid = ((Long) resultMap.get("AvctFileOid")).longValue();
                Trace.logInfo(TRACE_CTXT, "Results return from nResultOid=" + nResultOid);
                String szResultMessage = null;
                String szResultPage = "no";
                List resultMsgs = new ArrayList();
                // Reading the push message is wrapped on its own so that a problem here is only
                // logged at info level and does not fail an apply that already ran.
                try
                {
                    szResultMessage = (String) resultMap.get("avctFilePushResultMessage");
                    if(szResultMessage != null && szResultMessage.length() > 0)
                    {                        
                        // "yes" tells the result page to show errorsFieldMsg, a list holding one
                        // two-element list [unitName + ":", message].
                        szResultPage = "yes";
                        List results = new ArrayList();
                        results.add(unit.getName() + ":");
                        results.add(szResultMessage);
                        resultMsgs.add(results);
                        waf.set("errorsFieldMsg", resultMsgs);
                    }
                }
                catch (Exception ex)
                {
                    Trace.logInfo(TRACE_CTXT, "Result Message Exception: " + ex.getMessage());
                }
                // On this path templateErrors is always "no", because every failure returns
                // FAILURE instead of reaching here.
                waf.set("templateResults", szResultPage);     
                waf.set("templateErrors", "no");
                FileRecord.find(nResultOid);
                // The audit entry is filed under the thread user's active domain, with the
                // localized label and unit name as arguments.
                AuditLogService.log(User.getThreadUser().getActiveDomain(), aude, unit, User.getThreadUser().getName(), new String[] { rb.getString("units.device.tools.label." + szOperation + "." + szlabel + ".configTemplate"), unit.getName()});
            }
            catch (NmmOperationException nmmoe)
            {
                // Each failure kind maps to its own message key under "failReason" and returns
                // FAILURE, so navigation below is skipped.
                Trace.logError(TRACE_CTXT, "Failed to retore file, got error message: " + nmmoe.getMessage(), nmmoe);
                ae.add("failReason", new ActionError(nmmoe.getErrorCodeString()));
                return FAILURE;
            }
            catch (FileNotFoundException fnfe)
            {
                Trace.logError(TRACE_CTXT, "Failed to retore file, got error message: " + fnfe.getMessage(), fnfe);
                ae.add("failReason", new ActionError("errorsDatalog.filenotfound"));
                return FAILURE;
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CTXT, "Failed to retore file, got error message: " + ex.getMessage(), ex);
                ae.add("failReason", new ActionError("errors.configuration.template.apply"));
                return FAILURE;
            }
        }
        else
        {
            String szConfigTemplate = (String) waf.get("selectedConfigTemplate");
            // The file page's default of -1, or any smaller value, means no template was picked:
            // nothing is applied and templateErrors is set to "no".
            long nFileOid = Long.valueOf(szConfigTemplate);
            if (nFileOid > -1)
            {
                try
                {
                    ConfigurationTemplateInterface cti = new ConfigurationTemplateInterface();
                    Map resultMap = cti.ConfigureUnit(unit, nFileOid, ConfigurationTemplateInterface.OPERATION_APPLY);
                    Trace.logInfo(TRACE_CTXT, "Results return from ACT");
                    long nResultOid = ((Long) resultMap.get("AvctFileOid")).longValue();
                    Trace.logInfo(TRACE_CTXT, "Results return from nResultOid=" + nResultOid);
                    String szResultMessage = null;
                    String szResultPage = "no";
                    List resultMsgs = new ArrayList();
                    try
                    {
                        szResultMessage = (String) resultMap.get("avctFilePushResultMessage");
                        if(szResultMessage != null && szResultMessage.length() > 0)
                        {                        
                            szResultPage = "yes";
                            List results = new ArrayList();
                            results.add(unit.getName() + ":");
                            results.add(szResultMessage);
                            resultMsgs.add(results);
                            waf.set("errorsFieldMsg", resultMsgs);
                        }
                    }
                    catch (Exception ex)
                    {
                        Trace.logInfo(TRACE_CTXT, "Result Message Exception: " + ex.getMessage());
                    }
                    waf.set("templateResults", szResultPage);     
                    // The record for the oid returned by ConfigureUnit supplies the file name
                    // written to the audit log.
                    FileRecord fr = FileRecord.find(nResultOid);
                    waf.set("templateErrors", "no");
                    if (unit != null)
                    {
                        AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_CONFIGURATION_TEMPLATE_APPLIED, unit, User.getThreadUser().getName(), new String[] { fr.getName(), unit.getName()});
                    }
                }
                catch (NmmOperationException nmmoe)
                {
                    // Unlike the stored-file path, errors go in as global errors with
                    // templateErrors "yes", and control falls through to navigation so the wizard
                    // moves on and shows them.
                    Trace.logError(TRACE_CTXT, "Failed to retore file, got error message: " + nmmoe.getMessage(), nmmoe);
                    waf.set("templateErrors", "yes");
                    ae.add(ActionErrors.GLOBAL_ERROR, new ActionError(nmmoe.getErrorCodeString()));
                }
                catch (FileNotFoundException fnfe)
                {
                    Trace.logError(TRACE_CTXT, "Failed to retore file, got error message: " + fnfe.getMessage(), fnfe);
                    waf.set("templateErrors", "yes");
                    ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errorsDatalog.filenotfound"));
                }
                catch (IllegalArgumentException iae)
                {
                    Trace.logError(TRACE_CTXT, "Failed to retore file, got error message: " + iae.getMessage(), iae);
                    waf.set("templateErrors", "yes");
                    // IllegalArgumentException from the apply is reported with the name-length
                    // message key.
                    ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.configuration.template.apply.name.length"));
                }
                catch (Exception ex)
                {
                    Trace.logError(TRACE_CTXT, "Exception", ex);
                    waf.set("templateErrors", "yes");
                    ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.configuration.template.apply"));
                }
            }
            else
            {
                waf.set("templateErrors", "no");
            }
        }
        // The direction comes from the "wizardNavigation" request parameter, and the base class's
        // navigate result names the next page.
        String szDir = request.getParameter("wizardNavigation");
        return super.navigate(szDir, request, waf, ae);
    }
    /**
     * Removes button flag 8 from the inherited wizard buttons.
     */
    public int getButtons(WizardActionForm waf)
    {
        // Clearing only bit 8 keeps every other flag from the base class; for example 15 becomes
        // 7, and 7 stays 7.
        return super.getButtons(waf) & ~8;
    }

}
