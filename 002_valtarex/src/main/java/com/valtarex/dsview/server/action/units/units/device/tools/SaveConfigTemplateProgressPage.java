/*
 * Saves configuration template files from a unit through the ConfigFile feature interface. action
 * reads unit, description, category and operation from the wizard form and parses category as the
 * file type. Types 5 and 6 take a replace path: the file is named from the unit OID and category,
 * retrieved, passed to ConfigurationTemplateInterface.ConfigureUnit with OPERATION_SAVE, older
 * records of that type for the unit are deleted, and the event is audited with a localized label.
 * Every other category is saved as type 4 under the user's description, but only after rejecting a
 * name already held by a type 4 record. Inner catches map known failures to specific failReason
 * keys, and outer catches handle errors raised before that.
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
import com.valtarex.dsview.server.service.nmm.ConfigFileFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.FileNotFoundException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class SaveConfigTemplateProgressPage extends WizardPage implements ConfigFileWizardConstants
{
    /**
     * The bundle is resolved once per page instance. Only the replace path uses it, to build the
     * audit label.
     */
    private ResourceBundle rb = DSViewI18n.getResourceBundle();

    public SaveConfigTemplateProgressPage()
    {
        // noop
    }

    /**
     * Same mask as the plain save page: bit value 8 is cleared, so 15 becomes 7.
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

            // retrieve the file desciption
            String szDescription = (String) waf.get("description");

            String szFileCategory = (String) waf.get("category");
            String szOperation = (String) waf.get("operation");
            // This parse sits outside the inner try. A null or non-numeric category throws
            // NumberFormatException, which the outer Throwable catch reports as errors.internal.
            int nFileType = Integer.parseInt(szFileCategory);

            Nmm nmm = unit.getNmm();
            // This check is also outside the inner try, so a missing Nmm or feature ends as
            // errors.internal, not errors.configuration.template.save.
            if (nmm == null || !nmm.isFeatureSupported("ConfigFile"))
            {
                throw new Exception("Unable to save configuration template file, feature not supported.");
            }

            try
            {
                // types 5 and 6 replace the unit's last-known-good or current template
                if (nFileType == 5 || nFileType == 6)
                {
                    szOperation = "replace";
                    // The form's description and operation are overwritten on this path. For
                    // example, unit OID 42 with category "6" gives the description "42_6".
                    szDescription = unit.getOid() + "_" + szFileCategory;
                    String szlabel = "current";

                    // With operation "replace", type 5 builds the key
                    // units.device.tools.label.replace.lkg.configTemplate, and type 6 uses current
                    // in its place.
                    if (nFileType == 5)
                    {
                        szlabel = "lkg";
                    }

                    // fileOid stays 0 when there is no feature interface or the unit lacks
                    // template tool support. That 0 is still passed to ConfigureUnit and
                    // FileRecord.find.
                    long fileOid = 0;
                    ConfigurationTemplateInterface cti = new ConfigurationTemplateInterface();
                    AuditEvent aude = AuditEvent.EVENT_CONFIGURATION_TEMPLATE_FILE_ADDED;

                    ConfigFileFeatureInterface cffi = (ConfigFileFeatureInterface) nmm.getFeatureInterface("ConfigFile");
                    if (cffi != null && cffi.isConfigurationTemplateToolSupport(unit))
                    {
                        fileOid = cffi.retrieveFile(unit, nFileType, szDescription);
                    }

                    cti.ConfigureUnit(unit, fileOid, ConfigurationTemplateInterface.OPERATION_SAVE);

                    // delete the old files
                    FileRecord fr = FileRecord.find(fileOid);
                    // Removes this unit's records of the same type whose create time is strictly
                    // earlier than the new record's. The new record is kept.
                    FileRecord.deleteAll("m_lCreateDateTime < ? AND m_lUnitId = ? " + "AND m_nType = ?", new Object[] {fr.getCreateDateTime(), new Long(fr.getUnitId()), new Integer(nFileType)});

                    // audit the event
                    AuditLogService.log(User.getThreadUser().getActiveDomain(), aude, unit, User.getThreadUser().getName(), new String[] {rb.getString("units.device.tools.label." + szOperation + "." + szlabel
                            + ".configTemplate"), unit.getName()});

                    return "success";
                }

                // Check if file name already exist among configuration template files (type 4)
                FileRecord fr = FileRecord.find("m_nType = ? AND m_szName = ?", new Object[] {new Integer(4), szDescription});

                if (fr != null)
                {
                    Trace.logError("ConfigFileWizard", "File name '" + szDescription + "' already exists.");
                    ae.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("nmms.wizard.failed.duplicate"));
                    // Returns to the description step with a global error instead of failing, so
                    // the user can enter another name.
                    return "getDescription";
                }

                long fileOid = 0;

                ConfigFileFeatureInterface cffi = (ConfigFileFeatureInterface) nmm.getFeatureInterface("ConfigFile");
                if (cffi != null && cffi.isConfigurationTemplateToolSupport(unit))
                {
                    // The parsed category is ignored here: non-replace saves are always stored as
                    // type 4.
                    fileOid = cffi.retrieveFile(unit, 4, szDescription);
                }

                ConfigurationTemplateInterface cti = new ConfigurationTemplateInterface();
                cti.ConfigureUnit(unit, fileOid, ConfigurationTemplateInterface.OPERATION_SAVE);

                // audit the event
                AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_CONFIGURATION_TEMPLATE_FILE_ADDED, unit, User.getThreadUser().getName(), new String[] {szDescription, unit.getName()});

                return "success";
            }
            catch (NmmOperationException nmmoe)
            {
                Trace.logError("ConfigFileWizard", "Failed to retrieve file, got error message: " + nmmoe.getMessage(), nmmoe);
                nmmoe.getErrorCodeString();
                // The error key is taken from the Nmm's error code, as on the plain save page.
                ae.add("failReason", new ActionError(nmmoe.getErrorCodeString()));
            }
            catch (FileNotFoundException fnfe)
            {
                Trace.logError("ConfigFileWizard", "Failed to retrieve file, got error message: " + fnfe.getMessage(), fnfe);
                // A missing file gets its own key. Any other exception in the inner try is
                // reported as errors.configuration.template.save.
                ae.add("failReason", new ActionError("errorsDatalog.filenotfound"));
            }
            catch (Exception ex)
            {
                Trace.logError("ConfigFileWizard", "Failed to retrieve file, got error message: " + ex.getMessage(), ex);
                ae.add("failReason", new ActionError("errors.configuration.template.save"));
            }

            // Each inner catch falls through to here, so any failure after setup returns "failed"
            // with a failReason attached.
            return "failed";
        }
        catch (NmmOperationException nmmoe)
        {
            // Reached only for failures raised before the inner try, such as when reading the form
            // or checking the feature.
            Trace.logError("ConfigFileWizard", "Failed to retrieve file, got error message: " + nmmoe.getMessage(), nmmoe);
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
