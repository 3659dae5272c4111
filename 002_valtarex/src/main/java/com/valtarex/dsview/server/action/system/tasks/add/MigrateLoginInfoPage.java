/*
 * Last step of the AVWorks migration wizard. When moving forward, navigate fills the
 * AVWorksMigrationTask kept under migrateAVWorksTask with the target type, secure mode, discovery
 * options, chosen flash files and selected units from the form. It logs these settings and saves
 * the task inside a new scheduled task for this server and the user's active domain. A database
 * failure returns the failed forward; everything else goes through WizardPage.navigate.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.sched.ScheduleInfo;
import com.valtarex.dsview.server.task.AVWorksMigrationTask;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class MigrateLoginInfoPage extends WizardPage
{
    @Override
    public String navigate(String szDir, HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        ScheduledTask scheduledTask;
        if (szDir.equals(WizardPage.NAV_NEXT))
        {
            AVWorksMigrationTask task = (AVWorksMigrationTask) waf.get("migrateAVWorksTask");
            ScheduleInfo scheduleInfo = (ScheduleInfo) waf.get("scheduleInfo");

            // Unboxed below, so selectionType must be present in the form.
            Integer nSelectionType = (Integer) waf.get("selectionType");
            // Selection type 1 selects by family type, otherwise by appliance type
            if (nSelectionType.intValue() == 1)
            {
                task.setFamilyType((Integer) waf.get("selectedFamilyType"));
            }
            else
            {
                task.setApplianceType((Integer) waf.get("selectedApplianceType"));
            }
            // The three Boolean flags are passed boxed, with no default applied to missing values.
            task.setSecureMode((Boolean) waf.get("secureMode"));
            task.setDiscoverDefaultName((Boolean) waf.get("discoverDefaultName"));
            task.setDiscoverMergeSameName((Boolean) waf.get("discoverAllowSameName"));

            // Flash file oids stay as strings, unlike the unit oids below, which become Longs;
            // e.g. "31" gives ["31"]. MigrateFlashInfoPage checks this same form key against its
            // limit of one.
            String szSelectedFlashFiles = (String) waf.get("selectedFlashFiles");
            List listFlashOids = new ArrayList();
            StringTokenizer st = new StringTokenizer(szSelectedFlashFiles, ",");
            while (st.hasMoreTokens())
            {
                String szOID = st.nextToken();
                listFlashOids.add(szOID);
            }
            task.setImageList(listFlashOids);

            // Units: "3,7" becomes [3, 7]; a non-numeric token throws NumberFormatException before
            // any scheduled task is created.
            String szOids = (String) waf.get("selectedUnits");
            List listUnitOids = new ArrayList();
            StringTokenizer stUnits = new StringTokenizer(szOids, ",");
            while (stUnits.hasMoreTokens())
            {
                String szOID = stUnits.nextToken();
                listUnitOids.add(new Long(szOID));
            }
            task.setUnitIdList(listUnitOids);
            String szTaskName = (String) waf.get("name");
            // The trace records the task name, the task's username, secure mode and both discovery
            // flags, but not a password.
            Trace
                    .logInfo("MigrateLoginInfoPage:navigate", " adding task = " + szTaskName + " login = " + task.getUsername() + " secure mode = " + task.getSecureMode()
                            + " add default names = " + task.getDiscoverDefaultName() + " merge same name = " + task.getDiscoverMergeSameName());
            try
            {
                Trace.logInfo("AddScheduledTaskWizard$MigrateInfoPage:navigate", "Creating Scheduled task " + szTaskName);
                // The scheduled-task wrapper is built as on the other task pages, with creator -1
                // when there is no thread user.
                scheduledTask = GlobalInjectService.getService(ScheduledTask.class);

                scheduledTask.setServerId(DSViewServer.getThisServer().getOid());
                scheduledTask.setSchedule(scheduleInfo.createSchedule());
                scheduledTask.setDomain(User.getThreadUser().getActiveDomain());
                scheduledTask.setTask(task);
                scheduledTask.setVisible(true);
                scheduledTask.setConfigurable(true);
                scheduledTask.setControllable(true);
                scheduledTask.setRemovable(true);
                scheduledTask.setName(szTaskName);
                User u = User.getThreadUser();
                scheduledTask.setCreatorId((u != null ? u.getOid() : -1L));
                // The audit entry is written before save; an SQLException from save gives a global
                // db error and the failed forward.
                AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_TASK_ADDED, User.getThreadUser().getName(), new String[] {szTaskName});
                scheduledTask.save();
                Trace.logInfo("AddScheduledTaskWizard$MigrateInfoPage:navigate", "Successfully added migration task " + szTaskName);
            } catch (SQLException sqle)
            {
                Trace.logError("AddScheduledTaskWizard$MigrateInfoPage:navigate", "Failed to add migration task " + szTaskName, sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                return "failed";
            }
        }
        return super.navigate(szDir, request, waf, errors);
    }
}
