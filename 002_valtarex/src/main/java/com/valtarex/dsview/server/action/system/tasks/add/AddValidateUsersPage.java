/*
 * Creates the scheduled task that validates external users when this wizard page's action runs. It
 * reads three things the earlier pages left on the WizardActionForm: the configured
 * ValidateExternalUsersTask, the task name and a ScheduleInfo. From these it builds a
 * ScheduledTask for this server and the current user's active domain, writes a task-added audit
 * entry and saves it. The result is "success", or "failed" with a global database error when an
 * SQLException is thrown.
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
import com.valtarex.dsview.server.task.ValidateExternalUsersTask;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class AddValidateUsersPage extends WizardPage
{
    @Override
    public String action(HttpServletRequest request, WizardActionForm waf,
                         ActionErrors errors)
    {
        // Each value is fetched by its form key and cast without a check, so a key holding another
        // type fails with ClassCastException.
        ValidateExternalUsersTask taskValidate = (ValidateExternalUsersTask)waf.get(
                "validateUsersTask");
        String szTaskName = (String)waf.get("name");
        ScheduleInfo scheduleInfo = (ScheduleInfo)waf.get("scheduleInfo");
        try
        {
            Trace.logInfo("AddValidateUsersPage:action",
                          "Creating Scheduled task " + szTaskName);
            // The ScheduledTask comes from the injection service rather than a constructor, and
            // nothing is stored until save() further down.
            ScheduledTask st = GlobalInjectService.getService(ScheduledTask.class);
            st.setServerId(DSViewServer.getThisServer().getOid());
            st.setSchedule(scheduleInfo.createSchedule());
            st.setDomain(User.getThreadUser().getActiveDomain());
            st.setTask(taskValidate);
            st.setVisible(true);
            st.setConfigurable(true);
            st.setControllable(true);
            st.setRemovable(true);
            st.setName(szTaskName);
            User u = User.getThreadUser();
            // The creator id falls back to -1 when the thread has no user.
            st.setCreatorId((u != null) ? u.getOid() : -1L);
            AuditLogService.log(User.getThreadUser().getActiveDomain(),
                                AuditEvent.EVENT_TASK_ADDED,
                                User.getThreadUser().getName(), 
                                new String[]  {szTaskName});
            // Only SQLException is caught, so a failing save leaves this page with the errors.db
            // message and the "failed" result.
            st.save();
            Trace.logInfo("AddValidateUsersPage:action",
                          "Successfully added validate users task "
                              + szTaskName);
        } catch (SQLException sqle)
        {
            Trace.logError("AddValidateUsersPage:action",
                           "Failed to add validate users task " + szTaskName, sqle);
            errors.add(ActionErrors.GLOBAL_ERROR,
                       new ActionError("errors.db"));
            return "failed";
        }
        return "success";
    }
}
