/*
 * Flash-image step of the migration wizard. init looks up the first selected unit, fetches the
 * firmware files open to it in the user's active domain, and offers them as availableFlashFiles.
 * Each failure adds a global error and marks the request in error through WizardAction. navigate,
 * when moving forward, rejects a selection larger than NUM_MAX_FLASH_TO_MIGRATE before deferring
 * to WizardPage.navigate.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class MigrateFlashInfoPage extends WizardPage
{
    // Maximum number of flash images that may be selected for the migration.
    private final int NUM_MAX_FLASH_TO_MIGRATE = 1;

    @Override
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        try
        {
            /*
              The selectedUnits string holds the comma-separated oids of the selected units.
              The first oid is used to look up the firmware files for that unit.
              */
            String szOids = (String) waf.get("selectedUnits");
            // selectedUnits must hold at least one token; otherwise nextToken throws
            // NoSuchElementException, which the catches below do not handle.
            StringTokenizer st = new StringTokenizer(szOids, ",");
            String szOid = st.nextToken();
            long lOid = Long.parseLong(szOid);

            Unit unit = null;
            try
            {
                unit = Unit.find(lOid);
            } catch (SQLException sqle)
            {
                Trace.logError("AddScheduledTaskWizard$MigrateFlashInfoPage:init", "Got sqlexception: " + sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                WizardAction.markInError(request);
            }
            // This is also reached after a failed lookup above, because unit then stays null, so
            // that path reports both the db error and the no-files error.
            if (unit == null)
            {
                Trace.logError("AddScheduledTaskWizard$MigrateFlashInfoPage:init", "unit is null");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.tasks.flash.update.info.nofiles"));
                WizardAction.markInError(request);
                return;
            }

            long lCurrentUsersDomainId = User.getThreadUser().getActiveDomainId();
            // The SQLException and NmmOperationException handled at the end come from this lookup
            // or from the record reads that follow.
            List listOfFiles = FileRecord.getFirmwareFiles(unit, lCurrentUsersDomainId);

            // An empty list is treated like a missing unit and gets the same no-files message.
            if (listOfFiles.size() == 0)
            {
                Trace.logError("AddScheduledTaskWizard$MigrateFlashInfoPage:init", "no firmware files for the unit found");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.tasks.flash.update.info.nofiles"));
                WizardAction.markInError(request);
                return;
            }
            else
            {
                HashMap hm = new HashMap();
                for (Iterator iter = listOfFiles.iterator(); iter.hasNext();)
                {
                    FileRecord record = (FileRecord) iter.next();
                    // Keyed by file oid and labelled "name (version)", e.g. oid 31, name fw,
                    // version 2.1 gives 31 -> "fw (2.1)"; a repeated oid overwrites the earlier
                    // label.
                    hm.put(new Long(record.getOid()), record.getName() + " (" + record.getVersion() + ")");
                }
                // The map and the locale from DSViewI18n are handed to ValueSortedSet to form the
                // page's choices.
                request.setAttribute("availableFlashFiles", new ValueSortedSet(DSViewI18n.getLocale(), hm));
            }
        } catch (SQLException sqle)
        {
            Trace.logError("AddScheduledTaskWizard$MigrateFlashInfoPage:init", "got SQLException: " + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            WizardAction.markInError(request);
        } catch (NmmOperationException noe)
        {
            Trace.logError("AddScheduledTaskWizard$MigrateFlashInfoPage:init", "got NmmOperationException: " + noe);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.internal"));
            WizardAction.markInError(request);
        }
    }

    @Override
    public String navigate(String szDir, HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        if (szDir.equals(WizardPage.NAV_NEXT))
        {
            // Check and make sure they didn't try to assign more flash images than allowed.
            String szSelectedFlashFiles = (String) waf.get("selectedFlashFiles");
            // Counts tokens and stops at the first one past the limit: with a limit of 1, "5"
            // passes and "5,9" fails on the second token, while an empty selection counts 0 and
            // passes.
            int nImages = 0;
            StringTokenizer st = new StringTokenizer(szSelectedFlashFiles, ",");
            while (st.hasMoreTokens())
            {
                st.nextToken();
                if (++nImages > NUM_MAX_FLASH_TO_MIGRATE)
                {
                    Trace.logError("AddScheduledTaskWizard$MigrateFlashInfoPage:navigate", "Too many flash files selected ");
                    errors.add("selectedFlashFiles", new ActionError("error.migration.task.flash.files.exceeded"));
                    // Returns null instead of a forward, with the error filed against
                    // selectedFlashFiles; the superclass is not called.
                    return null;
                }
            }
        }
        return super.navigate(szDir, request, waf, errors);
    }
}
