/*
 * Drives the asset-export page that ends the add-task wizard. init sets the report type attribute
 * to "0" and marks the page as the finish page. On NEXT, navigate takes the ExportAssetLogTask,
 * name and ScheduleInfo from the form, builds a ScheduledTask for this server and the user's
 * active domain, writes a task-added audit entry and saves it. An SQLException yields "failed"
 * with a global errors.db message; otherwise the base navigate decides the next step.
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
import com.valtarex.dsview.server.task.ExportAssetLogTask;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class ExportAssetTypePage extends WizardPage
{
    @Override
    public void init(HttpServletRequest request, WizardActionForm waf,
                     ActionErrors errors)
    {
        // Both attributes are set on every init, so this page always starts with report type "0"
        // whatever the form holds.
        request.setAttribute("reportType", "0");
        request.setAttribute("isFinishPage", new Boolean(true));
    }

    @Override
    public String navigate(String szDir, HttpServletRequest request,
                           WizardActionForm waf, ActionErrors errors)
    {
        if (szDir.equals(NAV_NEXT))
        {
            // The task was configured on earlier pages, such as the location page, and is read
            // here only to be scheduled.
            ExportAssetLogTask taskExport = (ExportAssetLogTask)waf.get(
                    "exportAssetTask");
            String szTaskName = (String)waf.get("name");
            ScheduleInfo scheduleInfo = (ScheduleInfo)waf.get(
                    "scheduleInfo");

            try
            {
                Trace.logInfo(
                        "AddScheduledTaskWizard$AssetLogTaskTypePage:navigate",
                        "Creating Scheduled task " + szTaskName);
                // save() is the only step that stores the task; everything before it just
                // populates the new object.
                ScheduledTask st = GlobalInjectService.getService(ScheduledTask.class);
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
                // The creator id is -1 when there is no thread user.
                st.setCreatorId((u != null) ? u.getOid()
                                            : -1L);
                AuditLogService.log(User.getThreadUser().getActiveDomain(),
                                    AuditEvent.EVENT_TASK_ADDED,
                                    User.getThreadUser().getName(), 
                                    new String[]  {szTaskName});
                st.save();
                Trace.logInfo(
                        "AddScheduledTaskWizard$AssetLogTaskTypePage:navigate",
                        "Successfully added export audit log task "
                            + szTaskName);
            } catch (SQLException sqle)
            {
                Trace.logError(
                        "AddScheduledTaskWizard$AssetLogTaskTypePage:navigate",
                        "Failed to add export audit log task " + szTaskName,
                        sqle);
                errors.add(ActionErrors.GLOBAL_ERROR,
                           new ActionError("errors.db"));
                // This skips super.navigate, leaving the wizard where it is.
                return "failed";
            }
        }
        // Reached after a successful save, or when the direction is not NEXT.
        return super.navigate(szDir, request, waf, errors);
    }
}
