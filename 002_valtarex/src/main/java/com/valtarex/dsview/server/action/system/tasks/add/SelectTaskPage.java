package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.system.tasks.TaskRights;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.sched.ScheduleInfo;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * This action administrates the selection of tasks
 */
public class SelectTaskPage extends WizardPage implements TaskRights {
    /**
     * called before page will be displayed
     */
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
        try {
            ResourceBundle rb = DSViewI18n.getResourceBundle();

            /*
             * Put "selectUnit" into the request for the page
             */
            String selectUnit = (String)waf.get("selectUnit");
            request.setAttribute("selectUnit", selectUnit);
            Trace.logInfo("SelectTaskPage:init", "Getting list of tasks for user");

            /*
             * Collect every task whose required domain right the user holds.
             */
            HashMap hmAvailableTasks = new HashMap();

            // Each row of aanTasks holds the task id, the required domain right and a
            // top-level-only flag.
            for (int nTaskIdx = 0; nTaskIdx < aanTasks.length; nTaskIdx++) {
                /*
                 * Tasks flagged with 1 in the third column are only offered to members of the
                 * top-level domain. The second column of each row is the required domain right.
                 */
                if ((aanTasks[nTaskIdx][2] == 1) && !User.getThreadUser().isTopLevelDomainMember()) {
                    continue;
                }

                int nDomainRightRequired = aanTasks[nTaskIdx][1];

                if (User.getThreadUser().getDomainRights().hasRight(nDomainRightRequired)) {
                    // Keys are task ids; values are labels looked up as
                    // tasks.addwizard.select.task.<id>.
                    hmAvailableTasks.put(new Long(aanTasks[nTaskIdx][0]),
                        rb.getString("tasks.addwizard.select.task." + aanTasks[nTaskIdx][0]));
                }
            }

            // With no task available the page is marked in error, so the wizard does not go on
            // with an empty choice.
            if (hmAvailableTasks.size() == 0) {
                /*
                 * Make sure the user can access at least one task.
                 */
                Trace.logError("SelectTaskPage:init", "User does not have access rights to run any tasks");
                errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.tasks.select.tasks.rights"));
                // Marks the request as failed so the wizard shows the error instead of an empty
                // task list.
                WizardAction.markInError(request);
            } else {
                request.setAttribute("availableTasks",
                    new ValueSortedSet(DSViewI18n.getLocale(), hmAvailableTasks));
            }
        } catch (SQLException sqle) {
            Trace.logError("SelectTaskPage:init", "Database Error getting tasks", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            // A database failure is shown the same way as having no rights, through the error flag
            // on the request.
            WizardAction.markInError(request);
        }
    }

    public String navigate(
        String szNav,
        HttpServletRequest request,
        WizardActionForm waf,
        ActionErrors errors) {
        if (szNav.equals(NAV_NEXT)) {
            Integer nSelectedTask = (Integer)waf.get("selectedTask");
            ScheduleInfo scheduledType = (ScheduleInfo)waf.get("scheduleInfo");

            // Task 9 with schedule type 1, 2 or 3 has no further wizard steps after the next page.
            if ((nSelectedTask.intValue() == 9) &&
                ((scheduledType.getType() == ScheduleInfo.SCHEDULED_TYPE_RUN_ONCE) ||
                 (scheduledType.getType() == ScheduleInfo.SCHEDULED_TYPE_PERIODIC) ||
                 (scheduledType.getType() == ScheduleInfo.SCHEDULED_TYPE_DAILY))) {
                /*
                 * For these schedule types the next page is the finish page.
                 */
                request.setAttribute("isFinishPage", new Boolean(true));
            }

            /*
             * Put "selectUnit" into the request for the page
             */
            String selectUnit = (String)waf.get("selectUnit");
            // The next page needs selectUnit in the request as well, so it is set again on Next.
            request.setAttribute("selectUnit", selectUnit);
        }

        return super.navigate(szNav, request, waf, errors);
    }
}
