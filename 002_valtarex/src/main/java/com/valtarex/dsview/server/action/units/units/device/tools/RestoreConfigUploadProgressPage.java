/*
 * Runs the upload step of the configuration restore wizard. It loads the file record chosen
 * earlier ("selectedFileOid"), streams its contents to the unit through the module's ConfigFile
 * feature interface, and chooses the next wizard step from whether the unit reports that a reboot
 * is needed. It returns "success" with successMode 3 when no reboot is needed, "reboot" with
 * successMode 2 to lead into the reboot step, or "failed" with a "failReason" error. The selected
 * record is also kept in the form as "selectedFile".
 */
package com.valtarex.dsview.server.action.units.units.device.tools;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.ConfigFileFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class RestoreConfigUploadProgressPage extends WizardPage
    implements ConfigFileWizardConstants
{
    /**
     * Button flag 8 is cleared from whatever the base page offers, so this page never shows that
     * button.
     */
    @Override
    public int getButtons(WizardActionForm waf)
    {
        // *** remove button flag 8 from the default buttons
        return super.getButtons(waf) & ~8;
    }

    @Override
    public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
    {
        InputStream is = null;

        try
        {
            Unit unit = (Unit)waf.get("unit");
            Long selected = (Long)waf.get("selectedFileOid");
            FileRecord fr = FileRecord.find(selected.longValue());
            int nFileType = (Integer)waf.get("fileType");
            boolean bIsRebootRequired = false;

            Nmm nmm = unit.getNmm();

            // *** check to make sure that the config file is supported
            if (nmm == null || !nmm.isFeatureSupported("ConfigFile"))
                throw new Exception("Unable to upload config file, feature not supported.");

            // *** store the fileRecord that has been selected
            waf.set("selectedFile", fr);

            ConfigFileFeatureInterface cffi =
                (ConfigFileFeatureInterface)nmm.getFeatureInterface("ConfigFile");

            is = fr.readFileRecord();

            // The stream is already open at this point, so an unexpected type that throws here
            // still depends on the finally block to close it; types 1 and 2 map to the category of
            // the same number.
            int nFileRecordCategory;
            switch (nFileType)
            {
                case 1:
                {
                    nFileRecordCategory = 1;
                    break;
                }

                case 2:
                {
                    nFileRecordCategory = 2;
                    break;
                }

                default:
                {
                    throw new Exception("Unexpected file type: " + nFileType);
                }
            }

            // The file type sent to the unit is derived from both the category and the record's
            // own product code.
            String szExternalFileType = TypeUtil.getFileTypeExternalValue(nFileRecordCategory,
                fr.getProductCode());

            // restoreFile's boolean result decides the route: true sends the wizard to the reboot
            // step, and false finishes here.
            bIsRebootRequired = cffi.restoreFile(unit, is, nFileRecordCategory, szExternalFileType);

            if (!bIsRebootRequired)
            {
                waf.set("successMode", new Integer(3));

                // *** this is the wizard navigation
                return "success";
            }

            waf.set("successMode", new Integer(2));

            // *** this is the wizard navigation
            return "reboot";
        }
        catch(NmmOperationException nmmoe)
        {
            Trace.logError("ConfigFileWizard", "Failed to retore file, got error message: " +
                nmmoe.getMessage(), nmmoe);

            // The module's own error code string is used as the message key, so the page shows
            // that specific failure rather than the generic one.
            ae.add("failReason", new ActionError(nmmoe.getErrorCodeString()));

            return "failed";
        }
        catch(Throwable e)
        {
            Trace.logError("ConfigFileWizard", "Failed to retore file, got error: " + e.getMessage(), e);

            ae.add("failReason", new ActionError("errors.internal"));

            return "failed";
        }
        finally
        {
            // Any exception from close is ignored, including when no stream was assigned, so
            // cleanup cannot replace the value already being returned.
            try
            {
                is.close();
            }
            catch(Exception e)
            {
            }
        }
    }
}
