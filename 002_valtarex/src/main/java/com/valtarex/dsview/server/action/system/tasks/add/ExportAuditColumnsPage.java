/*
 * Serves the column-selection page that ends the audit-log export wizard. init takes the
 * available-column map of the "audit" custom view, adds two more columns with labels looked up in
 * the i18n bundle, and passes the map to the view, together with the finish-page flag. On NEXT,
 * navigate schedules the form's ExportAuditLogTask under the form's name and ScheduleInfo for this
 * server and the user's active domain. It audits and saves the task, returning "failed" on an
 * SQLException and otherwise deferring to the base navigate.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.sched.ScheduleInfo;
import com.valtarex.dsview.server.task.ExportAuditLogTask;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class ExportAuditColumnsPage extends WizardPage
{
    @Override
    public void init(HttpServletRequest request, WizardActionForm waf,
                     ActionErrors errors)
    {
        // Labels come from this bundle; ResourceBundle.getString throws MissingResourceException
        // when a key is absent.
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szCustomViewName = "audit";
        // The key prefix is built from the view name, so "audit" plus "lastModified" looks up the
        // key "audit.view.column.lastModified".
        ActionUtils.CustomView cv = ActionUtils.getCustomView(szCustomViewName);
        HashMap hmAvailColumns = cv.getAvailColumns();
        String szColumn = "lastModified";
        // put replaces any entry already held under the same key, so adding a column that is
        // already present changes only its label.
        hmAvailColumns.put(
                szColumn,
                rb.getString(szCustomViewName + ".view.column." + szColumn));
        szColumn = "severityName";
        hmAvailColumns.put(
                szColumn,
                rb.getString(szCustomViewName + ".view.column." + szColumn));

        // The map, including the two added columns, is what the page offers for selection.
        request.setAttribute("availColumns", hmAvailColumns);
        request.setAttribute("isFinishPage", new Boolean(true));
    }

    @Override
    public String navigate(String szDir, HttpServletRequest request,
                           WizardActionForm waf, ActionErrors errors)
    {
        if (szDir.equals(NAV_NEXT))
        {
            // The chosen columns are expected to reach the task through the form; this method only
            // schedules it.
            ExportAuditLogTask taskExport = (ExportAuditLogTask)waf.get(
                    "exportAuditTask");
            String szTaskName = (String)waf.get("name");
            ScheduleInfo scheduleInfo = (ScheduleInfo)waf.get(
                    "scheduleInfo");
    
            try
            {
                Trace.logInfo("AddScheduledTaskWizard$AuditLogTaskColunnsPage:navigate",
                              "Creating Scheduled task " + szTaskName);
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
                st.setCreatorId((u != null) ? u.getOid() : -1L);
                AuditLogService.log(User.getThreadUser().getActiveDomain(),
                                    AuditEvent.EVENT_TASK_ADDED,
                                    User.getThreadUser().getName(), 
                                    new String[]  {szTaskName});
                st.save();
                Trace.logInfo("AddScheduledTaskWizard$AuditLogTaskColunnsPage:navigate",
                              "Successfully added export audit log task " + szTaskName);
            } catch (SQLException sqle)
            {
                Trace.logError("AddScheduledTaskWizard$AuditLogTaskColunnsPage:navigate",
                               "Failed to add export audit log task " + szTaskName, sqle);
                errors.add(ActionErrors.GLOBAL_ERROR,
                           new ActionError("errors.db"));
                // This returns without calling super.navigate, so a database failure does not
                // advance the wizard.
                return "failed";
            }
        }
        return super.navigate(szDir, request, waf, errors);
    }
}
