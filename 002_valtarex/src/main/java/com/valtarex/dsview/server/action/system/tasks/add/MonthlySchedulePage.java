/*
 * Handles the monthly schedule page. init supplies localized short weekday and month names, copies
 * the selectUnit form value into the request and loads the chosen months from the shared
 * ScheduleInfo. navigate writes the months back on Next.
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

public class MonthlySchedulePage extends WizardPage {

	public void init(HttpServletRequest request,
			WizardActionForm waf,
			ActionErrors errors) {
		request.setAttribute("weekdayNames", CalendarHelper.getWeekdays(DSViewI18n.getLocale(), Calendar.SHORT));
		request.setAttribute("monthNames",CalendarHelper.getMonthsOfYear(DSViewI18n.getLocale(), Calendar.SHORT));
		String selectUnit = (String) waf.get("selectUnit");
		request.setAttribute("selectUnit", selectUnit);
		// Months are copied from ScheduleInfo only when there are no errors, so a page shown again
		// after a failed check keeps what the user submitted.
		if (errors.size() == 0) {
			ScheduleInfo scheduleInfo = (ScheduleInfo) waf.get("scheduleInfo");
			waf.set("months", scheduleInfo.getMonths());
		}
		Integer nSelectedTask = (Integer) waf.get("selectedTask");
		// task type 9 ends the wizard on this page
		if (nSelectedTask.intValue() == 9) {
			request.setAttribute("isFinishPage", new Boolean(true));
		}
	}

	public String navigate(String szDir,
			HttpServletRequest request,
			WizardActionForm waf,
			ActionErrors errors) {
		if (szDir.equals(NAV_NEXT)) {
			ScheduleInfo scheduleInfo = (ScheduleInfo) waf.get("scheduleInfo");
			// The months array goes into the same ScheduleInfo object that the later info pages
			// pass to createSchedule.
			scheduleInfo.setMonths((String[]) waf.get("months"));
			String selectUnit = (String) waf.get("selectUnit");
			request.setAttribute("selectUnit", selectUnit);
		}
		if (szDir.equals(NAV_BACK)) {
			String selectUnit = (String) waf.get("selectUnit");
			request.setAttribute("selectUnit", selectUnit);
		}
		return super.navigate(szDir, request, waf, errors);
	}

}
