/*
 * Final step of the IPMI control task wizard. When moving forward, navigate copies the selected
 * unit oids and unit group from the form onto the IpmiControlTask kept under ipmiControlTask. It
 * then wraps that task in a new scheduled task for this server and the user's active domain, and
 * saves it. A database error returns the failed forward; other directions and successful saves go
 * through WizardPage.navigate.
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
import com.valtarex.dsview.server.task.IpmiControlTask;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class IpmiControlInfoPage extends WizardPage
{
    @Override
    public String navigate(String szDir, HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        ScheduledTask scheduledTask;
        if (szDir.equals(WizardPage.NAV_NEXT))
        {
            IpmiControlTask task = (IpmiControlTask) waf.get("ipmiControlTask");
            String szTaskName = (String) waf.get("name");
            ScheduleInfo scheduleInfo = (ScheduleInfo) waf.get("scheduleInfo");

            /*
            The selectedUnits string holds the comma-separated oids of the units the user selected.
            */
            String szOids = (String) waf.get("selectedUnits");
            // Each comma-separated token becomes a Long, e.g. "12,40" gives [12, 40]. An empty
            // string gives an empty list, and a non-numeric token throws NumberFormatException,
            // which is not caught here.
            List listUnitOids = new ArrayList();
            StringTokenizer st = new StringTokenizer(szOids, ",");
            while (st.hasMoreTokens())
            {
                String szOID = st.nextToken();
                listUnitOids.add(new Long(szOID));
            }

            task.setUnitIdList(listUnitOids);

            // The unit group is held as a Long in the form and unboxed, so a missing value throws
            // NullPointerException on this line.
            long unitGroup = ((Long) waf.get("selectedUnitGroup")).longValue();
            task.setUnitGroup(unitGroup);
            try
            {
                Trace.logInfo("AddScheduledTaskWizard$IpmiControlInfoPage:navigate", "Creating Scheduled task " + szTaskName);
                scheduledTask = GlobalInjectService.getService(ScheduledTask.class);

                // The same scheduled-task setup as on the other task pages: this server, the
                // schedule from ScheduleInfo, the active domain, and every management flag set
                // true.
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
                // -1 stands for no thread user.
                scheduledTask.setCreatorId((u!= null ? u.getOid(): -1L));
                AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_TASK_ADDED, User.getThreadUser().getName(),  new String[]{szTaskName});
                // An SQLException from save skips the success trace and returns the failed forward
                // with a global db error.
                scheduledTask.save();
                Trace.logInfo("AddScheduledTaskWizard$IpmiControlInfoPage:navigate", "Successfully added IPMI control task " + szTaskName);
            } catch (SQLException sqle)
            {
                Trace.logError("AddScheduledTaskWizard$IpmiControlInfoPage:navigate", "Failed to add IPMI control task " + szTaskName, sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                return "failed";
            }
        }
        return super.navigate(szDir, request, waf, errors);
    }
}
