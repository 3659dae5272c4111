package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.configfile.ConfigurationTemplateInterface;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Representation of the 'New Applications: Configuration Template' page of the Add Appliance Wizard
 * in the GUI
 * 
 */
public class NewAppsInitTemplateProcess extends WizardPage implements AddApplianceWizardConstants
{
    @Inject
    protected static TransactionManager transaction;
    private static final String TRACE_CONTEXT = "NewAppsInitTemplateProcess";

    /**
     * Applies the configuration template chosen for each unit type to the selected units of that
     * type, then moves on to the next page.
     * 
     * @param request
     *            the HTTP request holding the chosen templates
     * @param waf
     *            the WizardActionForm used for passing information between pages
     * @param ae
     *            ActionErrors to hold any error messages resulting from applying the templates
     */
    @SuppressWarnings( { "unchecked", "null" })
    @Override
    public String action(HttpServletRequest request, WizardActionForm waf,
		 ActionErrors ae)
    {

        // The discovered-unit list is read but never used here; units are found again by address
        // and type.
        List listDiscoveredUnits = (List) waf.get("discoverDuList");
        String szSelectedIds = (String) waf.get("discoverSelectedIds");

        String listFailedUnits = null;
        boolean bUnitsApplied = false;
        
        String szTypeNumber = (String) waf.get("typenumber");
        // Parses typenumber on every pass; a missing value throws here and ends the action.
        for (int nPos = 0; nPos < Long.valueOf(szTypeNumber); nPos++)
        {
            String szFileOid = request.getParameter("FileListInfo[" + nPos
                                                    + "].value");
            
            String szInternalUnitTypeid = request.getParameter("FileListInfo[" + nPos
                                                               + "].oid");

            int nInternalUnitId = Integer.valueOf(szInternalUnitTypeid);
            long nFileOid = Long.valueOf(szFileOid);

            // A slot left at -1 means no template was chosen for that type, so it is skipped.
            if (nFileOid > -1)
            {
                List<Unit> listSelectedUnits = getUnitsforType(szSelectedIds, nInternalUnitId);
                // Failures from each type that had a template are added to the failure list.
                String szFailedForType = applyUnitsforType(listSelectedUnits, nFileOid, waf);
                if (szFailedForType != null)
                {
                    listFailedUnits = (listFailedUnits == null) ? szFailedForType
                                      : listFailedUnits + "," + szFailedForType;
                }
            }
            
        }
 
        if (listFailedUnits != null)
        {
            waf.set("templateErrors", "yes");
            // On failure the selection is narrowed to the addresses of the failed units.
            waf.set("discoverSelectedIds", listFailedUnits);
            ae.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError(
                    "errors.configuration.template.apply"));
        }
        else
        {
            waf.set("templateErrors", "no");
        }
        return super.navigate(
                NAV_NEXT,request,waf,ae);
    }


    /**
     * Apply configuration file to the list of units.
     * 
     * @param listSelectedUnits
     *    the list of Units to apply configuration file to
     * 
     * @return a string representation of the units the configuration file could not be applied to
     */
    private String applyUnitsforType(List listSelectedUnits, long nFileOid, WizardActionForm waf)

    {
        boolean applied = false;
        FileRecord fr1 = null;
        String listFailedUnits = null;
        String szResultMessage = null;
        List resultMsgs = new ArrayList();
        
        for (Iterator iter = listSelectedUnits.iterator(); iter.hasNext();)
        {
            // Reset for each unit so one failure does not mark later units.
            applied = false;
            Unit unit = (Unit) iter.next();
            try
            {
                ConfigurationTemplateInterface cti = new ConfigurationTemplateInterface();
                Map resultMap = cti.ConfigureUnit(unit, 
                                                  nFileOid, 
                                                  ConfigurationTemplateInterface.OPERATION_APPLY);

                    Trace.logInfo("AddApplianceWizard", "Results return from ACT");
                    // A result map without AvctFileOid throws here and marks the unit as failed.
                    long nResultOid = ((Long) resultMap.get("AvctFileOid")).longValue();
                    Trace.logInfo("AddApplianceWizard", "Results return from nResultOid=" + nResultOid);
                     
                    // Trouble reading the push message is only logged, so it never turns a
                    // successful apply into a failure.
                    try{
                        szResultMessage = (String) resultMap.get("avctFilePushResultMessage");
                        if ( (szResultMessage != null) && (szResultMessage.length() > 0)) 
                        {
                            List results = new ArrayList();
                            results.add(unit.getName() + ":");
                            results.add(szResultMessage);
                            resultMsgs.add(results);
                        }
                    }
                    catch (Exception ex)
                    {
                        Trace.logInfo("NewAppInitTemplateProcess:applyUnitsforType", 
                                      "Result Message Exception: " +  ex.getMessage());
                    }
                    
                    // The resulting file record supplies the file name for the audit entry below.
                    fr1 = FileRecord.find(nResultOid); 
                applied = true;
            }
            catch (Exception ex)
            {
                Trace.logError("NewAppInitTemplateProcess:applyUnitsforType",
                               "Exception",
                               ex);
            }

            if (applied == false)
            {
                if (listFailedUnits == null)
                {
                    listFailedUnits = unit.getIpAddress();
                }
                else
                {
                    // Failed addresses are joined with commas, for example "10.0.0.12,10.0.0.15".
                    listFailedUnits += ("," + unit.getIpAddress());
                }
            }
            else
            {
                AuditLogService.log(User.getThreadUser().getActiveDomain(),
                                    AuditEvent.EVENT_CONFIGURATION_TEMPLATE_APPLIED,
                                    unit,
                                    User.getThreadUser().getName(),
                                    new String[] { fr1 != null ? fr1.getName() : String.valueOf(nFileOid),
                                                   unit.getName() });
            }
        }

        // These form fields are rewritten on every call, so only the results of the last type
        // applied remain.
        if (resultMsgs.size() > 0)
        {
            waf.set("templateResults", "yes");
            waf.set("errorsFieldMsg", resultMsgs);
        }
        else
        {
            waf.set("templateResults", "no");
        }
        
        return listFailedUnits;

    }


    /**
     * Gets the units of the given type whose addresses are in the given list.
     * 
     * @param szUnitIps
     *            a comma separated list of unit addresses
     * @param nUnitType
     *            the unit type to match
     * @return the matching units
     */
    private List getUnitsforType(String szUnitIps, int nUnitType)
    {
        List filesfound = new ArrayList();
        try
        {
            StringTokenizer st = new StringTokenizer(szUnitIps,
                                                     ",");
            while (st.hasMoreTokens())
            {
                // Each address must match a unit of this exact internal type, so selected units of
                // other types are ignored.
                Unit unit = Unit.find(transaction, "m_szIpAddress = ? AND m_nUnitType = ?", new Object[]
                {st.nextToken(), new Integer(nUnitType) });

                if (unit != null)
                {
                    filesfound.add(unit);
                }
            }
        }
        catch (Exception ex)
        {
            Trace.logError("NewAppInitTemplateProcess:getUnitsforType", "Exception", ex);
        }

        return filesfound;

    }

}
