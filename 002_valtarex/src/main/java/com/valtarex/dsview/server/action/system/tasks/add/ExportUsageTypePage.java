/*
 * Final page of the usage-export wizard. init marks the page as the finish page with report type
 * "0". navigate, when moving forward, wraps the export task built on earlier pages in a new
 * scheduled task and saves it. A database failure returns the "failed" forward; other directions,
 * and a successful save, go through WizardPage.navigate.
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
import com.valtarex.dsview.server.task.ExportUsageLogTask;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class ExportUsageTypePage extends WizardPage
{
    @Override
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
	    // Both values are exposed as request attributes each time the page is prepared.
	    request.setAttribute("reportType", "0");
        request.setAttribute("isFinishPage", new Boolean(true));
    }

    @Override
    public String navigate(String szDir, HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        ScheduledTask st;
        if (szDir.equals(WizardPage.NAV_NEXT))
        {
            ExportUsageLogTask taskExport = (ExportUsageLogTask) waf.get("exportUsageTask");
            String szTaskName = (String) waf.get("name");
            ScheduleInfo scheduleInfo = (ScheduleInfo) waf.get("scheduleInfo");
            try
            {
                Trace.logInfo("AddScheduledTaskWizard$UsageLogTaskTypePage:navigate", "Creating Scheduled task " + szTaskName);
                // A fresh ScheduledTask comes from the injection service; it is filled in here and
                // stored only when save runs below.
                st = GlobalInjectService.getService(ScheduledTask.class);

                // Bound to this server, the schedule built from the wizard's ScheduleInfo and the
                // user's active domain, with the visible, configurable, controllable and removable
                // flags all on.
                st.setServerId(DSViewServer.getThisServer().getOid());
                st.setSchedule(scheduleInfo.createSchedule());
                st.setDomain(User.getThreadUser().getActiveDomain());
                st.setTask(taskExport);
                st.setVisible(true);
                st.setConfigurable(true);
                st.setControllable(true);
                st.setRemovable(true);
                st.setName(szTaskName);
                User u = User.getThreadUser();
                // The creator id falls back to -1 when no user is bound to the thread.
                st.setCreatorId((u!= null ? u.getOid(): -1L));
                // The task-added audit event, naming the task, is logged before save is attempted.
                AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_TASK_ADDED, User.getThreadUser().getName(),  new String[]{szTaskName});
                st.save();
                Trace.logInfo("AddScheduledTaskWizard$UsageLogTaskTypePage:navigate", "Successfully added export audit log task " + szTaskName);
            } catch (SQLException sqle)
            {
                Trace.logError("AddScheduledTaskWizard$UsageLogTaskTypePage:navigate", "Failed to add export audit log task " + szTaskName, sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                // Only SQLException is caught here; it adds a global db error and returns the
                // failed forward without calling the superclass.
                return "failed";
            }
        }
        return super.navigate(szDir, request, waf, errors);
    }
}
