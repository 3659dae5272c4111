/*
 * Shows and edits the schedule of one scheduled task. init loads the task by the form's oid,
 * applies the domain and rights checks, and sets the readonly flag, the task under "item" and
 * localized day and month names. On first load it also copies the task's ScheduleInfo and its
 * weekday and month arrays into the form. startAction reads "item" back from the request, so init
 * must have run successfully for the same request. It then rebuilds the schedule from the form,
 * runs the task at once for run-now schedules, saves it and writes an audit entry.
 */
package com.valtarex.dsview.server.action.system.tasks;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.sched.ScheduleInfo;
import com.valtarex.dsview.server.service.sched.ScheduleInterface;
import com.valtarex.dsview.server.util.CalendarHelper;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.sql.SQLException;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class TaskScheduleAction extends AbstractDSViewAction
{
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_TASKS_VIEW");
    }

    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_TASKS_EDIT");
    }

    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
                     HttpServletRequest request, boolean bInitializeForm)
    {
        DynaActionForm daf = (DynaActionForm) form;
        try {
            ScheduledTask st = ScheduledTask.find(((Long)daf.get("oid")).longValue());
            // A missing task adds an error and marks the request as failed before any request
            // attribute is set.
            if (st == null) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.task.notfound"));
                markInError(request);
                return;
            }
            // ensure that this task is reall part of this action's domain. It is if
            // it has no domain id otherwise the task's domain must match the calling
            // action's domain id.
            Domain domain = st.getDomain();
            // A domain-less task passes only for top-level domain members. A task with a domain
            // needs an exact id match: a task in domain 5 is refused while the user's active
            // domain is 7, whatever rights the user holds there.
            if ((domain == null) && (!User.getThreadUser().isTopLevelDomainMember())) {
                // you need to be logged into the top level domain to access tasks in
                // this domain
                markUnauthorized(request);
                return;
            } else if ((domain != null)&& (domain.getOid() != User.getThreadUser().getActiveDomainId())) {
                // you need to be logged into the domain to which this task belongs.
                markUnauthorized(request);
                return;
            }
            // we must have read rights to view this task.
            if (!TaskRightsHelper.isReadAuthorized(st)){
                markUnauthorized(request);
                return;
            }
            // Readonly is set if any one of three checks fails: no write rule passes (for example,
            // a task class with no entry in TaskRights.taskRights), the task is remote, or it is
            // not configurable. The flag is set to FALSE explicitly otherwise, so the page always
            // finds a value.
            if (!TaskRightsHelper.isWriteAuthorized(st) ||
                    !st.isLocal() || !st.isConfigurable())
            {
                request.setAttribute("readonly", Boolean.TRUE);
            } else {
                request.setAttribute("readonly", Boolean.FALSE);
            }

            // Put task into the request
            request.setAttribute("item", st);
            // Short localized names, in the locale DSViewI18n reports, for the page to label the
            // weekday and month choices.
            request.setAttribute("weekdayNames", CalendarHelper.getWeekdays(DSViewI18n.getLocale(), Calendar.SHORT));
            request.setAttribute("monthNames", CalendarHelper.getMonthsOfYear(DSViewI18n.getLocale(), Calendar.SHORT));
            
            // Initialize form if need be.
            if (bInitializeForm) {
                // Only filled when the form is being initialized, so values the user has already
                // edited are kept on redisplay.
                ScheduleInterface scheduleiface = st.getSchedule();
                ScheduleInfo scheduleInfo = scheduleiface.getScheduleInfo();
                // This ScheduleInfo object is the one startAction later takes back out of the form
                // and modifies; the weekdays and months are held as separate String[] form fields.
                daf.set("scheduleInfo", scheduleInfo);
                daf.set("weekdays", scheduleInfo.getWeekdays());
                daf.set("months", scheduleInfo.getMonths());
            }
        }
        catch (SQLException ex) {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
                                   HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm) form;
        try {
            ScheduledTask task = (ScheduledTask) request.getAttribute("item");

            // The weekday and month arrays are copied back onto the info object because they were
            // edited as separate form fields.
            ScheduleInfo scheduleInfo = (ScheduleInfo) daf.get("scheduleInfo");
            scheduleInfo.setWeekdays((String[])daf.get("weekdays"));
            scheduleInfo.setMonths((String[])daf.get("months"));

            // For run-now, the start date and time are zeroed before the schedule is built. Only a
            // local task is actually run here; for a remote task the schedule is just saved.
            if (scheduleInfo.getType() == ScheduleInfo.SCHEDULED_TYPE_RUN_NOW) { // run now
                scheduleInfo.setStartDate(0);               
                scheduleInfo.setStartTime(0);
                String szUser = User.getThreadUser().getName();
                if (task.isLocal()) {
                    task.runTask(szUser);
                }
            }
            
            // The new schedule is built from the adjusted info and persisted by the save() that
            // follows.
            task.setSchedule(scheduleInfo.createSchedule());

            task.save();

            String szAdmin = User.getThreadUser().getName();
            // Logged against the user's active domain, with the task name as the only argument. It
            // is reached only if the save did not throw.
            AuditLogService.log(User.getThreadUser().getActiveDomain(), 
                                AuditEvent.EVENT_TASK_MODIFIED, 
                                szAdmin,
                                new String[]{ task.getName() });
        }
        catch (SQLException ex) {
            // On a database failure the error is added, but the request is not marked in error and
            // no audit entry is written. The input page is returned in both cases.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        return mapping.getInputForward();
    }
}
