/*
 * Builds a power-control ScheduledTask when the user moves forward from this wizard page. It turns
 * the comma-separated "selectedUnits" form value into a list of Long unit ids and copies that list
 * and the "selectedUnitGroup" value into the form's PowerControlTask. It then fills, audits and
 * saves a ScheduledTask for this server and the user's active domain. A database failure returns
 * "failed"; otherwise control goes to the base navigate.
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
import com.valtarex.dsview.server.task.PowerControlTask;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class ControlPowerInfoPage extends WizardPage
{
    @Override
    public String navigate(String szDir, HttpServletRequest request,
                           WizardActionForm waf, ActionErrors errors)
    {
        if (szDir.equals(NAV_NEXT))
        {
            PowerControlTask task = (PowerControlTask)waf.get("powerControlTask");
            String szTaskName = (String)waf.get("name");
            ScheduleInfo scheduleInfo = (ScheduleInfo)waf.get(
                    "scheduleInfo");
            // For example, "12,34" becomes [12L, 34L], and an empty string gives an empty list. A
            // null value would make the StringTokenizer throw a NullPointerException.
            String szOids = (String)waf.get("selectedUnits");
            List listUnitOids = new ArrayList();
            StringTokenizer st = new StringTokenizer(szOids, ",");

            while (st.hasMoreTokens())
            {
                String szOID = st.nextToken();
                // A token that is not a plain decimal number throws NumberFormatException, which
                // is not caught here.
                listUnitOids.add(new Long(szOID));
            }
            // The task on the form is changed before the save is attempted, so it keeps these
            // units even when the save fails.
            task.setUnitIdList(listUnitOids);
            // The cast result is unboxed, so a missing "selectedUnitGroup" entry throws a
            // NullPointerException.
            long unitGroup = (Long)waf.get("selectedUnitGroup");
            task.setUnitGroup(unitGroup);

            try
            {
                Trace.logInfo(
                        "AddScheduledTaskWizard$ControlPowerInfoPage:navigate",
                        "Creating Scheduled task " + szTaskName);
                // The local variable is named st1 because st is already taken by the tokenizer
                // above.
                ScheduledTask st1 = GlobalInjectService.getService(ScheduledTask.class);
                st1.setServerId(DSViewServer.getThisServer().getOid());
                st1.setSchedule(scheduleInfo.createSchedule());
                st1.setDomain(User.getThreadUser().getActiveDomain());
                st1.setTask(task);
                st1.setVisible(true);
                st1.setConfigurable(true);
                st1.setControllable(true);
                st1.setRemovable(true);
                st1.setName(szTaskName);
                User u = User.getThreadUser();
                // The creator id is -1 when there is no thread user.
                st1.setCreatorId((u != null) ? u.getOid() : -1L);
                AuditLogService.log(User.getThreadUser().getActiveDomain(),
                                    AuditEvent.EVENT_TASK_ADDED,
                                    User.getThreadUser().getName(), 
                                    new String[]  {szTaskName});
                st1.save();
                Trace.logInfo(
                        "AddScheduledTaskWizard$ControlPowerInfoPage:navigate",
                        "Successfully added power control task " + szTaskName);
            } catch (SQLException sqle)
            {
                Trace.logError(
                        "AddScheduledTaskWizard$ControlPowerInfoPage:navigate",
                        "Failed to add power control task " + szTaskName, sqle);
                errors.add(ActionErrors.GLOBAL_ERROR,
                           new ActionError("errors.db"));
                // On failure this returns "failed" and skips super.navigate, so the wizard stays
                // on the failing step.
                return "failed";
            }
        }

        return super.navigate(szDir, request, waf, errors);
    }
}
