/*
 * Prepares the file-selection step of the configuration restore wizard. It maps the form's
 * "fileType" to a file record category and collects the matching file records that the active
 * domain owns for each product family that applies to the unit. It then stores the filtered,
 * sorted list in "fileList" for the page. If the unit's module lacks the ConfigFile feature, no
 * files are found, or an exception occurs, it adds an error and calls WizardAction.markInError on
 * the request instead of filling the list.
 */
package com.valtarex.dsview.server.action.units.units.device.tools;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.db.DbUtil;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class RestoreConfigSelectFilePage extends WizardPage
    implements ConfigFileWizardConstants
{
    @Override
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
    {
        DbUtil db = null;
        try
        {
            Unit unit = (Unit)waf.get("unit");
            int nFileType = ((Integer)waf.get("fileType")).intValue();

            // *** properties
            Nmm nmm = unit.getNmm();

            // *** setup default sort
            String szSort = ActionUtils.getParameter(request, "sort", "name");
            // The sort key is stored on the request so the rendered page gets the same key used
            // for filtering below; with no "sort" parameter it is "name".
            request.setAttribute("sort", szSort);

            int nFileRecordCategory;
            // Only types 1 and 2 are accepted, and each maps to the category of the same number;
            // any other value throws, and the Throwable handler turns that into errors.internal.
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


            // *** check to make sure that the config file is supported
            if (nmm == null || !nmm.isFeatureSupported("ConfigFile"))
            {
                Trace.logError("ConfigFileWizard", "Unable to restore config file, feature not supported.");

                ae.add("failReason", new ActionError("units.device.tools.restore.config.failure.unsupported"));

                WizardAction.markInError(request);
                return;
            }

            Domain domain = User.getThreadUser().getActiveDomain();
            db = GlobalInjectService.getService(DbUtil.class);
            String szFileCategory = TypeUtil.getFileCategoryExternalValue(nFileRecordCategory);
            // The category's external name and the unit together decide which product families'
            // files can be offered; one lookup per family follows.
            List prodFamilies = TypeUtil.getFileTypeInternalValues(szFileCategory, unit);
            List records = new ArrayList();
            // Records are appended family by family, so two families returning 2 and 3 records
            // give a list of 5 before filtering.
            for (int i = 0; i < prodFamilies.size(); i++)
            {
                int nProdFamily = ((Integer)prodFamilies.get(i)).intValue();
                // *** build the complete filelist
                List familyRecords = FileRecord.findAllByTypeAndProductCodeAndOwner(
                    db.transaction, nFileRecordCategory, nProdFamily, domain);
                records.addAll(familyRecords);
            }

            if (!records.isEmpty())
            {
                String szFilterFields = "name, unitName,lastModified";

                // getFilteredList applies the request's filtering over name, unitName and
                // lastModified, together with the sort key, and its result replaces the unfiltered
                // list.
                records = ActionUtils.getFilteredList(
                    request, records, szSort, szFilterFields);

                // *** set the file list
                waf.set("fileList", records);

                // *** set the number of items for a view here
                request.setAttribute("viewNumItems", new Integer(10));

            }
            else
            {
                Trace.logError("ConfigFileWizard", "There are no files to choose from");
                // The empty-list message depends on the type: type 1 reports no configuration
                // files, and type 2 reports no user files.
                if (nFileType == 1)
                {
                    ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("units.device.tools.restore.config.failure.noConfigFiles"));
                }
                else
                {
                    ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("units.device.tools.restore.config.failure.noUserFiles"));
                }

                WizardAction.markInError(request);
                return;
            }
        }
        catch (SQLException sqle)
        {
            // Database failures from the per-family lookups get their own errors.db message; any
            // other failure falls to the generic handler below.
            Trace.logError("ConfigFileWizard", "Unable to restore config file.", sqle);

            ae.add("failReason", new ActionError("errors.db"));

            WizardAction.markInError(request);
            return;
        }
        catch(Throwable t)
        {
            Trace.logError("ConfigFileWizard", "Unable to restore config file.", t);

            ae.add("failReason", new ActionError("errors.internal"));

            WizardAction.markInError(request);
            return;
        }
    }
}
