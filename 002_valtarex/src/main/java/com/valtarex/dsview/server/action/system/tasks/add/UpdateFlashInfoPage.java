/*
 * Wizard finish page for a scheduled firmware flash update task. init lists the firmware files for
 * the first selected unit within the current user's active domain and publishes them as
 * availableFlashFiles. It stops with an error, clearing selectUnit from the session, when the unit
 * is missing, has no files, or a lookup fails. On NAV_NEXT, navigate fills the FlashUpdateTask in
 * the form with the unit oids, chosen file oids, unit group and family or appliance type. It then
 * saves that task inside a new ScheduledTask before handing off to the base class.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.sched.ScheduleInfo;
import com.valtarex.dsview.server.task.FlashUpdateTask;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * This class is used for setting up the data which are required by JSP page.
 * When check path points each button this class is reponsible to take the
 * proper action. Ex: Is the information need to be stored in db. by Finish
 * button is clicked ?. 
 */
public class UpdateFlashInfoPage extends WizardPage
{

    @Override
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        // Read up front and passed to the firmware file lookup below.
        long lCurrentUsersDomainId = User.getThreadUser().getActiveDomainId();

        //This session will be removed if there is error happens in this page
        HttpSession session = request.getSession();

        try
        {
            String szOids = (String) waf.get("selectedUnits");
            StringTokenizer st = new StringTokenizer(szOids, ",");
            String selectUnit = (String) waf.get("selectUnit");

            // Republished on every load so the page can show the earlier unit choice.
            request.setAttribute("selectUnit", selectUnit);

            request.setAttribute("isFinishPage", new Boolean(true));

            //Now just assume there is only one unit selected.
            String szOid = st.nextToken();
            // Only this first oid decides which firmware files are offered; later oids are not
            // looked up here.
            long lOid = Long.parseLong(szOid);

            Unit unit = Unit.find(lOid);

            if (unit == null)
            {
                Trace.logError("UpdateFlashInfoPage:init", "unit is null");
                // A missing unit reports the same no-files message as an empty file list. Both
                // paths also mark the wizard in error and clear the session's selectUnit.
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.tasks.flash.update.info.nofiles"));
                WizardAction.markInError(request);
                session.removeAttribute("selectUnit");
                return;
            }
            //get the list of files
            List listOfFiles = FileRecord.getFirmwareFiles(unit, lCurrentUsersDomainId);

            if (listOfFiles.size() == 0)
            {
                Trace.logError("UpdateFlashInfoPage:init", "no firmware files found for the unit");

                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.tasks.flash.update.info.nofiles"));
                WizardAction.markInError(request);
                session.removeAttribute("selectUnit");
                return;
            }

            //set the list of files that are available for the page
            HashMap hm = new HashMap();
            Iterator iter = listOfFiles.iterator();
            while (iter.hasNext())
            {
                FileRecord record = (FileRecord) iter.next();
                // Each file is keyed by its oid and labelled with its name and version; a file
                // named X with version 2.1 shows as "X (2.1)".
                hm.put(new Long(record.getOid()), record.getName() + " (" + record.getVersion() + ")");
            }

            // Labels are handed over with the user's locale, as SelectUnitGroupPage does for unit
            // groups.
            request.setAttribute("availableFlashFiles", new ValueSortedSet(DSViewI18n.getLocale(), hm));
        }
        catch (SQLException sqle)
        {
            // SQL failures give the generic db message, while NMM failures below give the internal
            // error message; both clear selectUnit and mark the wizard in error.
            Trace.logError("UpdateFlashInfoPage:init", "Got sqlexception: " + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            session.removeAttribute("selectUnit");
            WizardAction.markInError(request);
            return;

        }
        catch (NmmOperationException noe)
        {
            Trace.logError("UpdateFlashInfoPage:init", "Got nmmoperationexception: " + noe);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.internal"));
            session.removeAttribute("selectUnit");
            WizardAction.markInError(request);
            return;
        }
    }

    @Override
    public String navigate(String szDir, HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {

        if (szDir.equals(NAV_NEXT))
        {

            FlashUpdateTask task = (FlashUpdateTask) waf.get("flashUpdateTask");

            String szTaskName = (String) waf.get("name");
            ScheduleInfo scheduleInfo = (ScheduleInfo) waf.get("scheduleInfo");
            HttpSession session = request.getSession();
            // The session copy of selectUnit is cleared once the wizard finishes.
            session.removeAttribute("selectUnit");

            // First, get the list of selected units 
            String szOids = (String) waf.get("selectedUnits");

            List listUnitOids = new ArrayList();

            // Unit oids become Long values in their selection order; "3,7" gives [3, 7].
            StringTokenizer st = new StringTokenizer(szOids, ",");
            while (st.hasMoreTokens())
            {
                String szOID = st.nextToken();

                listUnitOids.add(new Long(szOID));
            }

            task.setUnitIdList(listUnitOids);

            // Now get the list of selected firmware files
            String szSelectedFlashFiles = (String) waf.get("selectedFlashFiles");

            List listFlashOids = new ArrayList();

            // File oids also arrive as one comma-separated string; an empty string yields an empty
            // list rather than an error.
            StringTokenizer st1 = new StringTokenizer(szSelectedFlashFiles, ",");
            while (st1.hasMoreTokens())
            {
                String szOID = st1.nextToken();

                listFlashOids.add(new Long(szOID));
            }

            task.setFileRecordIdList(listFlashOids);

            long unitGroup = ((Long) waf.get("selectedUnitGroup")).longValue();
            task.setUnitGroup(unitGroup);

            Integer nSelectionType = (Integer) waf.get("selectionType");

            // selectionType 1 copies the family type and any other value copies the appliance
            // type; the other type field of the task is not set here.
            if (nSelectionType.intValue() == 1)
            {
                task.setFamilyType((Integer) waf.get("selectedFamilyType"));
            }
            else
            {
                task.setApplianceType((Integer) waf.get("selectedApplianceType"));
            }

            try
            {
                Trace.logInfo("AddScheduledTaskWizard$UpdateFlashInfoPage:navigate", "Creating Scheduled task " + szTaskName);

                // A fresh ScheduledTask from the injection service, tied to this server, the
                // user's active domain and the flash task, and flagged visible, configurable,
                // controllable and removable before being saved.
                ScheduledTask st2 = GlobalInjectService.getService(ScheduledTask.class);

                st2.setServerId(DSViewServer.getThisServer().getOid());
                st2.setSchedule(scheduleInfo.createSchedule());
                st2.setDomain(User.getThreadUser().getActiveDomain());
                st2.setTask(task);
                st2.setVisible(true);
                st2.setConfigurable(true);
                st2.setControllable(true);
                st2.setRemovable(true);
                st2.setName(szTaskName);
                User u = User.getThreadUser();
                // Falls back to -1 when no user is bound to the thread.
                st2.setCreatorId(u != null ? u.getOid() : -1);

                // The audit entry is written before save is called.
                AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_TASK_ADDED, User.getThreadUser().getName(),
                        new String[] { szTaskName });

                st2.save();

                Trace.logInfo("AddScheduledTaskWizard$UpdateFlashInfoPage:navigate", "Successfully added migration task " + szTaskName);
            }
            catch (SQLException sqle)
            {
                Trace.logError("AddScheduledTaskWizard$UpdateFlashInfoPage:navigate", "Failed to add migration task " + szTaskName, sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));

                // Returning "failed" skips super.navigate, so the base wizard navigation is not
                // run.
                return "failed";
            }

        }
        if (szDir.equals(NAV_BACK))
        {
            String selectUnit = (String) waf.get("selectUnit");
            // Going back republishes selectUnit so the previous page can show the unit choice.
            request.setAttribute("selectUnit", selectUnit);
        }
        // Reached after a successful save, on back, and for any other direction.
        return super.navigate(szDir, request, waf, errors);
    }
}
