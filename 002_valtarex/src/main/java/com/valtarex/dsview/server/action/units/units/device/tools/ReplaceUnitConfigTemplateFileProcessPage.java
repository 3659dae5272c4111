package com.valtarex.dsview.server.action.units.units.device.tools;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.units.add.AddApplianceWizardConstants;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.configfile.ConfigurationTemplateInterface;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.GlobalInjectService;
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

/**
 * Wizard step that reapplies configuration to an existing unit after its hardware is replaced by a
 * discovered device of the same type. It copies the discovered identity onto the old unit record
 * and then pushes either a chosen template or a stored file of type 5 or 6 for that unit.
 */
public class ReplaceUnitConfigTemplateFileProcessPage extends WizardPage
    implements ConfigFileWizardConstants, AddApplianceWizardConstants
{
    private static final String TRACE_CTXT = "ReplaceUnitConfigTemplateFileProcessPage";
    
    private ResourceBundle rb;
    
    public ReplaceUnitConfigTemplateFileProcessPage()
    {
        rb = DSViewI18n.getResourceBundle();
    }
    
    @Override
    public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        // Both form values must already be set by earlier wizard pages; a null unit or discovered
        // unit throws a NullPointerException before the try block, so no error is reported to the
        // page.
        Unit oldUnit = (Unit) waf.get("unit");
        DiscoveredUnit du = (DiscoveredUnit) waf.get("newDeviceDiscoveredUnit");
        FileRecord fr = null;
        TransactionManager tzm = null;
        
        // *** does the new device type matches the old device type
        if(du.getType().equalsIgnoreCase(oldUnit.getType()))
        {
            try
            {
                // *** capture all the information from our old unit
                int nFileType = 4;
                
                // *** are we looking to giving the lkg file if one available
                if (waf.get("selectedProc").equals(new Integer(2)))
                {
                    nFileType = 5;
                }
                // *** are we looking to giving the original file if one available
                else if (waf.get("selectedProc").equals(new Integer(3)))
                {
                    nFileType = 6;
                }
            
                // *** get our nmm from the old unit
                Nmm nmm = oldUnit.getNmm();
            
                // *** check to make sure that the unit being discovered support the configuration file
                if (nmm != null && nmm.isFeatureSupported("ConfigFile") == true)
                {
                    Trace.logInfo(TRACE_CTXT, "Updating the Old Unit information");
                    
                    // *** so lets start our transaction
                    tzm = GlobalInjectService.getService(TransactionManager.class);
                    // The transaction is begun only after the feature check, so the error paths in
                    // the else branch and the type-mismatch branch never have a transaction to end
                    // or roll back.
                    tzm.begin();
        
                    // *** lets look to see if that IP address may already exist
                    com.valtarex.dsview.server.model.Unit newUnit = com.valtarex.dsview.server.model.Unit.find(tzm,
                        "m_szIpAddress = ?", new Object[]
                        {du.getAddress()});
                    
                    // *** another unit already has the new address, remove it unless the old unit
                    // *** already uses that address
                    if (newUnit != null && !oldUnit.getIpAddress().equalsIgnoreCase(du.getAddress()))
                    {
                        newUnit.delete(tzm);
                    }
                    
                    Trace.logInfo(TRACE_CTXT, "Updating the Old Unit IP and Name");
        
                    // *** set the possibly different name and address
                    oldUnit.setName(du.getName());
                    oldUnit.setIpAddress(du.getAddress());
                    String szProp = null;
                    Trace.logInfo(TRACE_CTXT, "Updating the Old Unit Telnet port");
                    
                    // *** update telnet port (new)
                    oldUnit.setTelnetPort(du.getTelnetPort());
                    
                    // *** add the browser URL
                    Trace.logInfo(TRACE_CTXT, "Updating the Old Unit BrowserUrl");
        
                    // A null browser URL or property keeps the old unit's existing value instead
                    // of blanking it. The name, address and telnet port are always overwritten.
                    szProp = du.getBrowserUrl();
                    
                    if(szProp != null)
                    {
                        oldUnit.setBrowserUrl(szProp);
                    }
    
                    // *** add the asset tag string
                    Trace.logInfo(TRACE_CTXT, "Updating the Old Unit assetTag");
        
                    szProp = du.getProperty("assetTag");
                    
                    if (szProp != null)
                    {
                        oldUnit.setAssetTagNumber(szProp);
                    }
                    
                    // *** add the model number
                    Trace.logInfo(TRACE_CTXT, "Updating the Old Unit Model Number");
        
                    szProp = du.getProperty("modelNumber");
                    
                    if (szProp != null)
                    {
                        oldUnit.setModelNumber(szProp);
                    }
                    
                    // *** add the part number
                    Trace.logInfo(TRACE_CTXT, "Updating the Old Unit Part Number");
        
                    szProp = du.getProperty("partNumber");
                    
                    if (szProp != null)
                    {
                        oldUnit.setPartNumber(szProp);
                    }
                    
                    // *** add the serial number
                    Trace.logInfo(TRACE_CTXT, "Updating the Old Unit Serial Number");
        
                    szProp = du.getProperty("serialNumber");
                    
                    if (szProp != null)
                    {
                        oldUnit.setSerialNumber(szProp);
                    }
        
                    // *** lets save the results
                    oldUnit.save(tzm);
                    
                    // *** neither last known good nor original, so apply the selected configuration template
                    if (nFileType != 5 && nFileType != 6)
                    {
                        // *** the oid of the selected template
                        String szFileOid = request.getParameter("selectedConfigTemplate");
                        // A missing parameter makes Long.valueOf throw NumberFormatException.
                        // Because that is a subclass of IllegalArgumentException, it is reported
                        // with the name-length message.
                        long nFileOid = Long.valueOf(szFileOid);
                        
                        // *** create an configuration template interface
                        ConfigurationTemplateInterface cti = new ConfigurationTemplateInterface();
                        
                        // *** setup the audit message
                        AuditEvent aude = AuditEvent.EVENT_CONFIGURATION_TEMPLATE_REPLACEMENT;
                        
                        String szFileName = "None";
                        
                        Trace.logInfo(TRACE_CTXT, "Updating the with the " + ConfigurationTemplateInterface.OPERATION_REPLACE);
                        
                        // An oid of zero or less skips the push, so templateResults is left unset
                        // while the audit event is still logged.
                        if (nFileOid > 0L)
                        {
                            // *** lets go ahead and try and configure the new unit
                            Map resultMap = cti.ConfigureUnit(oldUnit, nFileOid, ConfigurationTemplateInterface.OPERATION_REPLACE);
                            
                            Trace.logInfo(TRACE_CTXT, "Results return from Replacement");
            
                            // *** grab the results
                            long nResultOid = ((Long)resultMap.get("AvctFileOid")).longValue();
                            
                            Trace.logInfo(TRACE_CTXT, "Results return from Replacement nResultOid=" + nResultOid);
            
                            String szResultMessage = null;
                            String szResultPage = "no";
                            List resultMsgs = new ArrayList();
                            
                            try
                            {
                                // Failures while reading the result message are only logged, so a
                                // bad message never turns a completed push into a page error.
                                szResultMessage = (String) resultMap.get("avctFilePushResultMessage");
                                
                                if (szResultMessage != null && szResultMessage.length() > 0)
                                {
                                    Trace.logInfo(TRACE_CTXT, "Results return from Replacement szResultMessage=" + szResultMessage);
            
                                    // *** shows us that we have messages to display
                                    szResultPage = "yes";
            
                                    // *** lets fill in the page
                                    List results = new ArrayList();
                                    results.add(oldUnit.getName() + ":");
                                    results.add(szResultMessage);
            
                                    resultMsgs.add(results);
            
                                    waf.set("errorsFieldMsg", resultMsgs);
                                }
                            }
                            catch(Exception ex)
                            {
                                Trace.logInfo(TRACE_CTXT, "Result Message Exception: " + ex.getMessage());
                            }
                    
                            // *** so lets save the results
                            waf.set("templateResults", szResultPage);
                        }
        
                        // *** use the file record name when one is known
                        if (fr != null)
                        {
                            szFileName = fr.getName();
                            waf.set("templateFiles",szFileName);
                        }
                    
                        // *** we changed no errors need to assume no errors here
                        waf.set("templateErrors","no");
                        
                        // *** lets generate the audit message
                        Trace.logInfo(TRACE_CTXT, "Send AuditLogService Event for: " + szFileName);
                
                        // *** lets log the successful event
                        AuditLogService.log(User.getThreadUser().getActiveDomain(), aude, oldUnit, User.getThreadUser().getName(),
                            new String[] {szFileName, oldUnit.getName()});
                    
                    }
                    else
                    {
                        // *** lets re-apply what was last pushed to the unit.  The nmm code handles the correct file type.
                        // *** now what type of rb label do we need
                        String szlabel = "current";
                        String szDescription = new String();
                        
                        // *** generate the template description
                        szDescription = oldUnit.getOid() + "_" + nFileType;
                        
                        // *** let determine the label
                        if (waf.get("selectedProc").equals(new Integer(2)))
                        {
                            // Type 6 keeps the "current" label, so the audit text key ends in
                            // replace.current.configTemplate.
                            szlabel = "lkg";
                        }
                        
                        // *** the file record oid
                        long fileOid = 0;
                        
                        // *** create an configuration template interface
                        ConfigurationTemplateInterface cti = new ConfigurationTemplateInterface();
                        
                        // *** setup the audit message
                        AuditEvent aude = AuditEvent.EVENT_CONFIGURATION_TEMPLATE_REPLACEMENT;
                        
                        // *** find the file record of the requested type for this unit
                        fr = FileRecord.find("m_lUnitId = ? AND m_nType = ?", new Object[]
                        {new Long(oldUnit.getOid()), new Integer(nFileType)});
                        
                        // *** let install the template, this may fail to connect, install and reboot
                        Trace.logInfo(TRACE_CTXT, "Updating the lkg or current with the " + ConfigurationTemplateInterface.OPERATION_REPLACE);
                        
                        // *** lets go ahead and try and configure the new unit
                        Map resultMap = cti.ConfigureUnit(oldUnit, fr.getOid(), ConfigurationTemplateInterface.OPERATION_REPLACE);
                        
                        Trace.logInfo(TRACE_CTXT, "Results return from Replacement");
        
                        // *** grab the results
                        long nResultOid = ((Long)resultMap.get("AvctFileOid")).longValue();
                        
                        Trace.logInfo(TRACE_CTXT, "Results return from Replacement nResultOid=" + nResultOid);
        
                        String szResultMessage = null;
                        String szResultPage = "no";
                        List resultMsgs = new ArrayList();
                        
                        try
                        {
                            szResultMessage = (String) resultMap.get("avctFilePushResultMessage");
                            
                            if (szResultMessage != null && szResultMessage.length() > 0)
                            {
                                Trace.logInfo(TRACE_CTXT, "Results return from Replacement szResultMessage=" + szResultMessage);
        
                                // *** shows us that we have messages to display
                                szResultPage = "yes";
        
                                // *** lets fill in the page
                                List results = new ArrayList();
                                results.add(oldUnit.getName() + ":");
                                results.add(szResultMessage);
        
                                resultMsgs.add(results);
        
                                waf.set("errorsFieldMsg", resultMsgs);
                            }
                        }
                        catch(Exception ex)
                        {
                            Trace.logInfo(TRACE_CTXT, "Result Message Exception: " + ex.getMessage());
                        }
                
                        // *** so lets save the results
                        waf.set("templateResults", szResultPage);
        
                        // *** we changed no errors need to assume no errors here
                        waf.set("templateErrors","no");
                        AuditLogService.log(User.getThreadUser().getActiveDomain(), aude, oldUnit, User.getThreadUser().getName(),
                        new String[] {rb.getString("units.device.tools.label.replace." + szlabel + ".configTemplate"), oldUnit.getName()});
                    }
                }
                else
                {
                    // *** something went wrong
                    Trace.logError(TRACE_CTXT, "ConfigFileFeatureInterface is not supported");
                    
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("units.addwizard.configuration.template.interfaceUnsupported"));
                    
                    waf.set("templateErrors","yes");
                    
                    // *** this is the wizard navigation
                    String szDir = request.getParameter("wizardNavigation");
                    
                    // This returns early from inside the try, so the finally block still runs. tzm
                    // is null here, though, so there is no transaction to end.
                    return super.navigate(szDir, request, waf, errors);
                }
            }
            catch(NmmOperationException nmmoe)
            {
                if (tzm != null)
                {
                    tzm.setRollbackOnly();
                }
                
                Trace.logError(TRACE_CTXT, "Failed to retore file, got error message: " + nmmoe.getMessage(), nmmoe);
                        
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(nmmoe.getErrorCodeString()));
                        
                waf.set("templateErrors","yes");
            }
            catch (FileNotFoundException fnfe)
            {
                if (tzm != null)
                {
                    tzm.setRollbackOnly();
                }
                
                Trace.logError(TRACE_CTXT, "Failed to retore file, got error message: " + fnfe.getMessage(), fnfe);
    
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errorsDatalog.filenotfound"));
    
                waf.set("templateErrors","yes");
            }
            catch (IllegalArgumentException iae)
            {
                if (tzm != null)
                {
                    tzm.setRollbackOnly();
                }
                
                Trace.logError(TRACE_CTXT, "Failed to retore file, got error message: " + iae.getMessage(), iae);
    
                waf.set("templateErrors","yes");
    
                // *** something went wrong ... probably and invalid name
                errors.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.configuration.template.apply.name.length"));
            }
            catch(Exception ex)
            {
                // Like the more specific catches above, this handler marks the transaction for
                // rollback so end() does not commit the unit update.
                if (tzm != null)
                {
                    tzm.setRollbackOnly();
                }
                
                Trace.logError(TRACE_CTXT, "Exception", ex);
    
                errors.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.configuration.template.apply"));
    
                waf.set("templateErrors","yes");
            }
            finally
            {
                // *** lets make sure we end the transaction
                if (tzm != null)
                {
                    // end() runs on every path where begin() ran, including the early return, so
                    // the transaction is never left open.
                    tzm.end();
                }
            }
        }
        else
        {
            // *** roll back the transaction if one was started
            if (tzm != null)
            {
                // tzm is always null here because the transaction is begun only in the
                // matching-type branch, so this rollback never runs.
                tzm.setRollbackOnly();
            }
            
            // *** different unit types
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.configuration.template.invalid.type"));
    
            waf.set("templateErrors","invalidunit");
            
        }
        // *** by default we will just keep showing the panel
        String szDir = request.getParameter("wizardNavigation");
        
        return super.navigate(szDir, request, waf, errors);
    }
}
