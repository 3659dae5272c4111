package com.valtarex.dsview.server.action.units.units.operations;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.sched.TaskObjectStatus;
import com.valtarex.dsview.server.service.sched.TaskResults;
import com.valtarex.dsview.server.task.ShowVersionTask;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class OperationsResultsAction extends AbstractDSViewAction
{

    /**
    * This method gets the right rule implemented by this action for
    * read operations.
    *
    * @return RightsRule Returns the rule for reading.
    */

    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

	/**
	 * This method gets the right rule implemented by this action for
	 * write operations.
	 *
	 * @return RightsRule Returns the rule for writing.
	 */

	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_UNIT_EDIT");
	}

	/* (non-Javadoc)
	 * @see com.valtarex.dsview.server.action.AbstractDSViewAction#init(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest, boolean)
	 */
	public void init(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request,
			boolean bInitializeForm)
	{
        DynaActionForm daf = (DynaActionForm) form;

        // get the task requested
        try
        {
            ScheduledTask st = ScheduledTask.find(((Long) daf.get("oid")).longValue());

            if (st == null)
            {
                errors.add("org.apache.struts.action.GLOBAL_ERROR",
                        new ActionError("errors.task.notfound"));
                markInError(request);
                return;
            }

            // make sure it is in the correct domain, as the list shows it
            if (st.getDomainId() != -1
                    && st.getDomainId() != User.getThreadUser().getActiveDomainId())
            {
                markUnauthorized(request);
                return;
            }

            // place it in the request object
            request.setAttribute("task", st);

            // if we are loading the page then setup the form fields
            if (bInitializeForm)
                BeanUtils.copyProperties(daf, st);

        }
        catch (SQLException ex)
        {
            errors.add("org.apache.struts.action.GLOBAL_ERROR",
                    new ActionError("errors.db"));
            markInError(request);
            return;
        }
        catch (InvocationTargetException ex)
        {
            errors.add("org.apache.struts.action.GLOBAL_ERROR",
                    new ActionError("errors.db"));
            markInError(request);
            return;
        }
        catch (IllegalAccessException ex)
        {
            errors.add("org.apache.struts.action.GLOBAL_ERROR",
                    new ActionError("errors.db"));
            markInError(request);
            return;
        }

	}

	/* (non-Javadoc)
	 * @see com.valtarex.dsview.server.action.AbstractDSViewAction#startAction(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
	 */
	public ActionForward startAction(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request)
	{

        // return the input forward again
        return mapping.getInputForward();
	}

	/* (non-Javadoc)
	 * @see com.valtarex.dsview.server.action.AbstractDSViewAction#completeAction(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
	 */
	public void completeAction(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request)
	{

		ScheduledTask task = (ScheduledTask) request.getAttribute("task");

        // pass in the default sort field
        String szSort = ActionUtils.getParameter(request, "sort", "name");
        request.setAttribute("sort", szSort);

        // determine which fields to filter
        String szFilterFields =
                "name,type,startTimeShortMed,duration,status";

        if  (task.getTask() instanceof ShowVersionTask )
        {
            request.setAttribute("showVerFlag", new Boolean(true));
            szFilterFields =
                "name,type,startTimeShortMed,duration,status" + ",data.Appliance,data.Boot";
        }


        TaskResults results = task.getResults();

        if (results == null)
            return;

        // save the task results
        request.setAttribute("results", results);


        // get all the objects in its original order
        Collection collObjects = results.getObjectResults();
        List list = new LinkedList();
        list.addAll(collObjects);

        List listObjects = ActionUtils.getFilteredList(request, list,
            szSort, szFilterFields);

        request.setAttribute("objects", listObjects);

        if (task.getTask() instanceof ShowVersionTask )
        {
            //show the boot column only if at least one item has a boot version
            Iterator iter = listObjects.iterator();
            while (iter.hasNext())
            {
                CachingBeanWrapper cb = (CachingBeanWrapper)iter.next();
                TaskObjectStatus tr = (TaskObjectStatus) cb.getBean();
                Properties data = tr.getData();
                if (data != null && data.containsKey("Boot")) {

                    String value = data.getProperty("Boot");

                    //don't count placeholder as a viable version
                    if (value.equals("---") ) {
                        continue;
                    } else {
                        //yes, we have a version
                        request.setAttribute("bootColumnFlag", new Boolean(true));
                        return;
                    }
                }
            }
        }
	}
}
