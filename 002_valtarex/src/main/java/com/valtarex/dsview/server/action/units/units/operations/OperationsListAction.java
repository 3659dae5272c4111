package com.valtarex.dsview.server.action.units.units.operations;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class OperationsListAction extends AbstractDSViewAction
{
    private static final String ACTION_DELETE = "DELETE";

    /**
     * This method gets the right rule implemented by this action for read
     * operations.
     *
     * @return RightsRule Returns the rule for reading.
     */

    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_TASKS_VIEW");
    }

    /**
     * This method gets the right rule implemented by this action for write
     * operations.
     *
     * @return RightsRule Returns the rule for writing.
     */

    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_TASKS_EDIT");
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.valtarex.dsview.server.action.AbstractDSViewAction#init(org.apache.struts
     * .action.ActionMapping, org.apache.struts.action.ActionForm,
     * org.apache.struts.action.ActionErrors,
     * javax.servlet.http.HttpServletRequest, boolean)
     */
    public void init(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request,
            boolean bInitializeForm)
    {
        request.setAttribute("navLocation", "units.units.main.operations");
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.valtarex.dsview.server.action.AbstractDSViewAction#startAction(org.apache
     * .struts.action.ActionMapping, org.apache.struts.action.ActionForm,
     * org.apache.struts.action.ActionErrors,
     * javax.servlet.http.HttpServletRequest)
     */
    public ActionForward startAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request)
    {
        //get all the values off the page
        DynaActionForm daf = (DynaActionForm) form;
        String szAction   = (String) daf.get("action");

        long lCurrentUsersDomainId = User.getThreadUser().getActiveDomainId();

        // Tokenize the oids
        StringTokenizer st = new StringTokenizer((String)daf.get("oids"), ",");

        // Go through each oid and look for the tasks.
        while (st.hasMoreTokens())
        {

            long lOid = Long.parseLong(st.nextToken());

            try
            {

                ScheduledTask task = ScheduledTask.find(lOid);

                // make sure the task was found
                if (task == null) {
                    continue;
                }

                // make sure they are in the correct domain
                if (!(task.getDomainId() == lCurrentUsersDomainId))
                {
                    return sendUnauthorized(mapping, request);
                }

                // do all operations which are destructive of the schedule task
                if (szAction.equals(ACTION_DELETE))
                {

                    task.stopTask();
                    task.delete();
                }
            }
            catch (SQLException sqle)
            {
                Trace.logError("TaskListAction:startAction","DB Exception",sqle);
                errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
            }
        }

        // determine the action of the page
        if (errors.size() > 0)
        {
            return mapping.findForward("failure");
        }

        // return the input forward again
        return mapping.getInputForward();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.valtarex.dsview.server.action.AbstractDSViewAction#completeAction(org.
     * apache.struts.action.ActionMapping,
     * org.apache.struts.action.ActionForm,
     * org.apache.struts.action.ActionErrors,
     * javax.servlet.http.HttpServletRequest)
     */
    public void completeAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request)
    {
        DSViewI18n.getResourceBundle();

        String szFilterFields;

        // and specify the view columns and fields we will show
        ActionUtils.CustomView cv =
                ActionUtils.getCustomView("operResults");

        szFilterFields =
                "displayName,startTimeShortMed,"
                        + cv.getFields();


        // pass the selected fields in the request
        request.setAttribute("viewColumns", cv.getFields());

        // pass the number of items to display
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));


        // look to make sure we have a sort order
        String szSort = ActionUtils.getParameter(request, "sort", "startTimeShortMed");
        request.setAttribute("sort", szSort);

        // get the list of tasks
        long lCurrentUsersDomainId = User.getThreadUser().getActiveDomainId();
        List taskList = null;
        String szRights = null;
        long lUserOid = User.getThreadUser().getOid();

        // get the list of tasks we should show to the user
        taskList =
                ActionUtils
                        .getList(
                                request,
                                ScheduledTask.class,
                                "m_lCreatorId = ? AND (m_lDomainId = ? OR m_lDomainId = ?) AND m_byVisible = ? AND m_byMultiunitoperation = ?",
                                new Object[] {
                                        new Long(lUserOid),
                                        new Long(-1),
                                        new Long(lCurrentUsersDomainId),
                                        Boolean.TRUE,
                                        Boolean.TRUE}, szSort, szFilterFields,
                                true);


        request.setAttribute("items", taskList);
    }


}
