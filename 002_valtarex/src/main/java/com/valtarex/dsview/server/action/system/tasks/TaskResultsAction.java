package com.valtarex.dsview.server.action.system.tasks;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.sched.TaskResults;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Struts action for a scheduled task's results page; init gates access and sets "task" and
 * "readonly", completeAction lists the object results.
 */
public class TaskResultsAction extends AbstractDSViewAction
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
            // The form's "oid" must hold a Long; a missing value fails the unboxing with a
            // NullPointerException rather than reporting "errors.task.notfound".
            ScheduledTask st = ScheduledTask.find(((Long)daf.get("oid")).longValue());
            if (st == null) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.task.notfound"));
                markInError(request);
                return;
            }
            // ensure that this task is reall part of this action's domain. It is if
            // it has no domain id otherwise the task's domain must match the calling
            // action's domain id.
            Domain domain = st.getDomain();
            // A task with no domain is global, so only a top level domain member may see it; a
            // domain task needs the user's active domain to match.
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
            // we must have read rights to view this task's results.
            if (!TaskRightsHelper.isReadAuthorized(st)){
                markUnauthorized(request);
                return;
            }

            // we must have write rights to delete this task's results and
            // we cannot work on remote tasks.
            if (TaskRightsHelper.isWriteAuthorized(st) && st.isLocal()){

                //do nothing -  nothing to do here
            }
            else
            {
                request.setAttribute("readonly", Boolean.TRUE);
            }

            // completeAction reads this attribute back and dereferences it, so it must be set
            // before init returns on the success path.
            request.setAttribute("task", st);

            // Initialize form if need be.
            if (bInitializeForm) {
                // Copies matching bean properties from the task into the form, only on first
                // display so posted values are not overwritten.
                BeanUtils.copyProperties(daf, st);
            }
        }
        catch (SQLException ex) {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        } catch (InvocationTargetException ex) {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        } catch (IllegalAccessException ex) {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
                                   HttpServletRequest request)
    {
        return mapping.getInputForward();
    }

    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
                               HttpServletRequest request)
    {
        // Relies on init having stored "task"; no null check is made here.
        ScheduledTask task = (ScheduledTask) request.getAttribute("task");
        String szSort = ActionUtils.getParameter(request, "sort", "name");
        request.setAttribute("sort", szSort);
        // Comma separated bean properties the list may be filtered on.
        String szFilterFields = "name,startTimeShortMed,duration,status";

        //
        // Get the task results.
        //
        TaskResults results = task.getResults();
        // A task that has never run has no results; the page then shows no "results" or "objects"
        // attributes.
        if (results == null) {
            return;
        }
        request.setAttribute("results", results);
        //
        // Get the list of object results.
        //
        Collection collObjects = results.getObjectResults();
        // Copies into a list because getFilteredList takes a List and results only exposes a
        // Collection.
        List list = new LinkedList();
        list.addAll(collObjects);
        List listObjects = ActionUtils.getFilteredList(request, list,
                                                       szSort, szFilterFields);
        request.setAttribute("objects", listObjects);
    }
}
