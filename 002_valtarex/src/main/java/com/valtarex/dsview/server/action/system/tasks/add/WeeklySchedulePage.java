/*
 * Wizard page for choosing the weekdays of a weekly schedule. init offers localized weekday names
 * starting on Sunday and loads the current weekdays from the shared ScheduleInfo, and navigate on
 * Next writes the chosen weekdays back to it.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.service.sched.ScheduleInfo;
import com.valtarex.dsview.server.util.CalendarHelper;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

public class WeeklySchedulePage extends WizardPage
{
    public void init(HttpServletRequest request, WizardActionForm waf,ActionErrors errors)
    {
        request.setAttribute("weekdayNames", CalendarHelper.getWeekdays(DSViewI18n.getLocale(), 
                                                                        Calendar.SUNDAY));
        String selectUnit = (String)waf.get("selectUnit");
        request.setAttribute("selectUnit", selectUnit);

        // The form is reloaded from ScheduleInfo only when there are no errors, so after a failed
        // submit the user's own weekday selection stays in the form.
        if (errors.size()==0)
        {
            ScheduleInfo scheduleInfo=(ScheduleInfo)waf.get("scheduleInfo");
            waf.set("weekdays", scheduleInfo.getWeekdays());
        }
        // selectedTask must be set, since a null value fails when it is unboxed in the check
        // below.
        Integer nSelectedTask = (Integer)waf.get("selectedTask"); 
        // for this task type the schedule page is the last wizard page
        if (nSelectedTask.intValue() == 9) {
            request.setAttribute("isFinishPage", new Boolean(true));
        }
    }

    public String navigate(String szDir, HttpServletRequest request,
                           WizardActionForm waf, ActionErrors errors)
    {
        // selectUnit is copied to the request on both Next and Back, so the page reached next can
        // read it.
        if (szDir.equals(NAV_NEXT))
        {
            ScheduleInfo scheduleInfo=(ScheduleInfo)waf.get("scheduleInfo");
            scheduleInfo.setWeekdays((String [])waf.get("weekdays"));
            String selectUnit = (String)waf.get("selectUnit");
            request.setAttribute("selectUnit", selectUnit);
        }
        if (szDir.equals(NAV_BACK)) {
           String selectUnit = (String)waf.get("selectUnit");
           request.setAttribute("selectUnit", selectUnit);
        }
        return super.navigate(szDir, request, waf, errors);
    }
}
