/*
 * Lists a user's scheduled tasks and applies DELETE or RUN_NOW to the comma-separated oids posted
 * in the form. startAction runs in one transaction and looks up each oid, skipping unknown ones.
 * It checks domain, read and write rights; any failure aborts the whole request. Passing tasks are
 * either collected for deletion or run at once and announced to another server by message.
 * Deletion runs on a separate low-priority thread that startAction waits on for up to 30 seconds,
 * each task in its own transaction. completeAction builds the displayed list, which depends on
 * whether the user holds domain right 20.
 */
package com.valtarex.dsview.server.action.system.tasks;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.SysMsgHndlr;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class TasksListAction extends AbstractDSViewAction implements Runnable
{
    /**
     * Static, so every instance and the delete thread share one injected TransactionManager.
     */
    @Inject
    protected static TransactionManager transaction;

    private static final String TRACE_CONTEXT = "TasksListAction";

    private static final String ACTION_DELETE = "DELETE";
    private static final String ACTION_RUN_NOW = "RUN_NOW";

    /**
     * Milliseconds startAction waits for the delete thread: 30000 ms is 30 s. After that the join
     * returns and the request goes on while deletion may still be running.
     */
    private static final long DELETE_TASKS_TIMEOUT = 30000;

    /**
     * Replaced with the current request's list inside synchronized(this); getDeleteTasksThread and
     * run both read it.
     */
    private List m_listTasksToDelete = new ArrayList();
    /**
     * The most recently created delete thread; getDeleteTasksThread assigns it and deleteTasks
     * starts it.
     */
    Thread m_threadDeleteTasks = null;

    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_TASKS_VIEW");
    }

    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_TASKS_EDIT");
    }

    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
    {
        request.setAttribute("navLocation", "system.tasks.main.viewtasks");
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm) form;
        // Expected to be "DELETE" or "RUN_NOW"; with any other value the oids are still checked,
        // but nothing is done to them.
        String szAction = (String) daf.get("action");

        try
        {
            // Begun before the loop; the finally block ends it even when an unauthorized return
            // leaves from inside the loop.
            transaction.begin();
            long lCurrentUsersDomainId = User.getThreadUser().getActiveDomainId();
            // check for deleting...
            boolean bIsDeleteAction = false;
            // Collected per request, so concurrent requests on the same instance keep separate
            // lists.
            List listTasksToDelete = new ArrayList();
            StringTokenizer st = new StringTokenizer((String) daf.get("oids"), ",");
            while (st.hasMoreTokens())
            {
                long lOid = Long.parseLong(st.nextToken());
                ScheduledTask task = ScheduledTask.find(transaction, lOid);
                // Oids that no longer match a task are skipped silently.
                if (task == null)
                {
                    continue;
                }

                // For tasks that belong to the top level domain, you need to
                // be logged into the top level domain to access it. For tasks
                // that belong to other domains, you need to be logged into the
                // domain to which the task belongs.
                if (task.getDomainId() == -1)
                {
                    // Domain id -1 marks a top-level task; completeAction queries use the same -1.
                    if (!User.getThreadUser().isTopLevelDomainMember())
                    {
                        // One failing task ends the whole request. Tasks already run earlier in
                        // the loop stay run, but nothing has been deleted yet, because deletion
                        // starts only after the loop.
                        return sendUnauthorized(mapping, request);
                    }
                }
                else if (task.getDomainId() != lCurrentUsersDomainId)
                {
                    return sendUnauthorized(mapping, request);
                }

                // The user must be able to view this task and hold the
                // rights required to modify it.
                if (!TaskRightsHelper.isReadAuthorized(task) ||
                    !TaskRightsHelper.isWriteAuthorized(task))
                {
                    // Both actions need write rights here, unlike the results and schedule pages,
                    // which only fall back to readonly. isWriteAuthorized is false for any task
                    // class missing from TaskRights.taskRights.
                    return sendUnauthorized(mapping, request);
                }

                // Check if the action is delete or run now and invoke it
                if (szAction.equals(ACTION_DELETE))
                {
                    // Deletion is deferred until every oid has passed its checks.
                    bIsDeleteAction = true;
                    listTasksToDelete.add(task);
                }
                else if (szAction.equals(ACTION_RUN_NOW))
                {
                    String szUser = User.getThreadUser().getName();
                    long lServerOid = task.getServerId();
                    if (task.isLocal())
                    {
                        // A local task is run directly; the message below is still sent when the
                        // server oid calls for it.
                        task.runTask(szUser);
                    }
                    try
                    {
                        // The message tells the receiver which task to run and which user asked
                        // for it.
                        HashMap hmCmdProps = new HashMap();
                        hmCmdProps.put("taskOid", new Long(task.getOid()));
                        hmCmdProps.put("userName", szUser);

                        // For these server ids, notify the cluster.
                        if (lServerOid == 258L ||
                            lServerOid == 257L)
                        {
                            SysMsgHndlr.sendMessage(null, 3, hmCmdProps);
                        }
                        else
                        {
                            // Notify an appliance running in the primary role.
                            if (lServerOid == 256L && !DSViewDatabase.isPrimary())
                            {
                                // With server oid 256 on a non-primary server, the server whose
                                // m_nRole is 1 is looked up and messaged. On the primary with oid
                                // 256, no message is sent at all.
                                DSViewServer dsvPrimary = DSViewServer.find("m_nRole = ?",
                                                                                           new Integer(1));
                                SysMsgHndlr.sendMessage(dsvPrimary.getGuid(), 3, hmCmdProps);
                            }
                            else if (lServerOid != 256L && lServerOid != DSViewServer.getThisServer().getOid())
                            {
                                // Notify a specific remote appliance
                                DSViewServer dsv = DSViewServer.find(lServerOid);
                                // Any other oid that differs from this server's oid gets a direct
                                // message; a task whose oid equals this server's sends nothing.
                                SysMsgHndlr.sendMessage(dsv.getGuid(), 3, hmCmdProps);
                            }
                        }
                    }
                    catch (ExceptionRequestFailed erf)
                    {
                        // A failed send is only logged; the loop goes on with the next oid.
                        Trace.logError("TasksListActionAction:startAction", "SendMsgHndlr failed!", erf);
                    }
                }
            }

            if (bIsDeleteAction)
            {
                // The lock keeps concurrent requests on this instance from swapping the shared
                // list between the assignment and the thread creation. Because deleteTasks waits
                // inside the lock, a second delete request blocks until the first returns or times
                // out.
                synchronized (this)
                {
                    m_listTasksToDelete = listTasksToDelete;
                    deleteTasks();
                }
            }
        }
        catch (SQLException sqle)
        {
            // Rolls back only this request's transaction; the delete thread uses its own begin/end
            // per task.
            transaction.setRollbackOnly();
            Trace.logError("UserListAction:startAction", "DB Exception", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        finally
        {
            transaction.end();
        }

        // Unauthorized outcomes have already returned, so only errors added in this method lead to
        // the failure forward.
        if (errors.size() > 0)
        {
            return mapping.findForward("failure");
        }
        return mapping.getInputForward();
    }

    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        DSViewI18n.getResourceBundle();

        // Get custom view settings.
        ActionUtils.CustomView cv = ActionUtils.getCustomView("tasks");
        // Filtering always covers displayName, followed by the columns of the "tasks" custom view.
        String szFilterFields = "displayName," + cv.getFields();
        request.setAttribute("viewColumns", cv.getFields());
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
        String szSort = ActionUtils.getParameter(request, "sort", "displayName");
        request.setAttribute("sort", szSort);
        long lCurrentUsersDomainId = User.getThreadUser().getActiveDomainId();
        List taskList = null;
        String szRights = null;

        try
        {
            Rights rights = User.getThreadUser().getDomainRights();
            // With domain right 20, the user sees every visible task in the top-level domain or
            // the active domain, whoever created it. Otherwise only the user's own visible,
            // non-multiunit tasks in those domains are shown.
            if (rights.hasRight(20))
            {
                taskList = ActionUtils.getList(request, ScheduledTask.class, "(m_lDomainId = ? OR m_lDomainId = ?) AND m_byVisible = ?", new Object[] { new Long(-1), new Long(lCurrentUsersDomainId), Boolean.TRUE },
                                               cv.getSortableField(szSort), szFilterFields, true);
                // Now remove any Multiunit Operation tasks that are not unlocked from the list
                for (int i = taskList.size() - 1; i >= 0; i--)
                {
                    // Walks backwards so that remove(i) never shifts an index still to be visited.
                    // The list holds CachingBeanWrapper objects, not tasks.
                    CachingBeanWrapper bean = (CachingBeanWrapper) taskList.get(i);
                    ScheduledTask st = (ScheduledTask)bean.getBean();
                    if (st.isMultiunitoperation() && st.getState() != 2)
                    {
                        taskList.remove(i);
                    }
                }
            }
            else
            {
                long lUserOid = User.getThreadUser().getOid();
                // This branch passes szSort as given, whereas the branch above maps it through
                // cv.getSortableField.
                taskList = ActionUtils.getList(request, ScheduledTask.class, "m_lCreatorId = ? AND (m_lDomainId = ? OR m_lDomainId = ?) AND m_byVisible = ? AND m_byMultiunitoperation = ?", new Object[] { new Long(lUserOid), new Long(-1), new Long(lCurrentUsersDomainId), Boolean.TRUE, Boolean.FALSE }, szSort, szFilterFields,
                                               true);
            }

        }
        catch (SQLException sqle)
        {
            // On failure the error is only logged and "items" is set to null.
            Trace.logInfo("TasksListAction:completeAction", "Database access failed!" + sqle);
        }

        request.setAttribute("items", taskList);
    }

    private void deleteTasks()
    {

        Thread threadDeleteTasks = getDeleteTasksThread();

        if (threadDeleteTasks != null)
        {
            try
            {
                // m_threadDeleteTasks is the same object getDeleteTasksThread just returned, so
                // this starts the thread that the next line joins. An interruption or any other
                // exception is ignored.
                m_threadDeleteTasks.start();
                threadDeleteTasks.join(DELETE_TASKS_TIMEOUT);
            }
            catch (Exception ex)
            {
                // nothing to do here
            }
        }
    }

    /*
     * Get the thread that will be used to delete tasks
     */
    private Thread getDeleteTasksThread()
    {

        // An empty list gives null, and deleteTasks then does nothing.
        if (m_listTasksToDelete.size() > 0)
        {
            // Captured in a final local, so the thread keeps this list even after the field is
            // replaced by a later request.
            final List listTasks = m_listTasksToDelete;
            m_threadDeleteTasks = new Thread(new Runnable()
            {
                public void run()
                {
                    deleteTaskList(listTasks);
                }
            }, "Delete Tasks");
            m_threadDeleteTasks.setPriority(Thread.MIN_PRIORITY);
            return m_threadDeleteTasks;
        }
        return null;
    }

    /*
     * Stops and deletes the tasks collected for deletion
     */
    public void run()
    {
        // Deletes whatever list the field holds at the time of the call, not a snapshot taken
        // earlier.
        deleteTaskList(m_listTasksToDelete);
    }

    private void deleteTaskList(List listTasks)
    {
        if (listTasks.size() > 0)
        {
            Iterator iter = listTasks.iterator();
            while (iter.hasNext())
            {
                ScheduledTask task = (ScheduledTask) iter.next();
                String szTaskName = task.getName();
                // Stopped before, and outside, the delete transaction.
                task.stopTask();
                try
                {
                    // One transaction per task, so a failed delete rolls back only that task and
                    // the loop continues.
                    transaction.begin();
                    Trace.logInfo(TRACE_CONTEXT, "Deleting task: " + szTaskName);
                    task.delete(transaction);
                }
                catch (SQLException sqle)
                {
                    // log the failure and continue with the remaining tasks
                    transaction.setRollbackOnly();
                    // The task name is not in this message; only the earlier "Deleting task" line
                    // names it.
                    String szMsg = "Unable to delete at least one task from the database";
                    Trace.logError(TRACE_CONTEXT + " Delete Task Run Thread: ", szMsg);
                }
                finally
                {
                    transaction.end();
                }
            }
        }
    }
}
