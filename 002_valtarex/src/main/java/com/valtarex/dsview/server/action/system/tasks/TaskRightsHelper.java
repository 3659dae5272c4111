package com.valtarex.dsview.server.action.system.tasks;

import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.User;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;

/**
 * This class consolidates the rules for user rights in the context of
 * scheduled tasks. This is needed because scheduled tasks can be
 * global (belong to the top level domain) or belong to a domain.
 * the action class must be in a domain appropriate to the task, which 
 * is either the TLD or the task's domain
 * Additionally, the creator of a task has a different set of rights
 * than does an arbitrary user with some rights in the current domain
 */
public class TaskRightsHelper implements TaskRights
{
   
    /**
     * Only static helpers; not instantiated.
     */
    private TaskRightsHelper() {}
    
    /**
     * @param task
     * @return true if current user has read rights to this 
     * @throws SQLException
     * 
     * This is slightly convoluted: until we can find a better way of managing special rights 
     * (i.e., rights that do not fit the typical role based scheme, ala the creator of a task
     * has special rights irrespective of what user roles he/she belongs to), we have to check
     * the creator first, if the current user is not the creator, we check for generell task view rights,
     *  otherwise (i.e., the user is the creator), the rights do not matter 
     */
    public static boolean isReadAuthorized(ScheduledTask task) throws SQLException
    {

            User user = User.getThreadUser();
            User creator = task.getCreator();
            // The creator may always view their own task, whatever roles they hold.
            if ((creator != null ) && creator.equals(user))        
            {
            	//let the user view own task
	           return true;
            }
            else
            {
            	//otherwise, we must have the general task_view
            	//right
            	 if (new RightsRule("DOMAIN_TASKS_VIEW_ALL").test())
                 {
                      return true; 
                 }
                 else
                 {
                     return false;
                 }
            }
    }
    
    /**
     * @param task
     * @return true if the user can modify this task bean
     * 
     * warning:  this does not take into account remote tasks,
     * i.e.,  a MU job currently running on a remote domain is 
     * both locked and remote.  edit buttons of tasks should be selectively 
     * enabled/disabled based on mutability and locality
     */
    public static boolean isWriteAuthorized(ScheduledTask task)
    {
        if (Trace.isTraceEnabled()) {
            Trace.logInfo("TaskRightsHelper:isWriteAuthorized","task: " +task.getName());
        }
        // Write access comes only from the task class's row in taskRights; being the creator gives
        // no write access.
        String taskRightsRule = getTaskRightsRule(task);
        if (taskRightsRule == null) {
            //task class not found in the task/rights table
            Trace.logInfo("TaskRightsHelper:isWriteAuthorized", "no rights rule");
            // A task type missing from the table can never be modified here.
            return false;
        } else {
            Trace.logInfo("TaskRightsHelper:isWriteAuthorized", "rights rule: " + taskRightsRule);
            RightsRule rr = new RightsRule(taskRightsRule);
            if (rr.test())
            {
                Trace.logInfo("TaskRightsHelper:isWriteAuthorized", "test pass");
                return true;
            }
            else
            {
                Trace.logInfo("TaskRightsHelper:isWriteAuthorized", "test fail");
                return false;
            }
        }
    }
   
    /**
     * @param task
     * @return string value corresponding to rights rule for the given
     * scheduled task by getting the class() and indexing through 
     * the taskRights array
     */
    public static String getTaskRightsRule(ScheduledTask task)
    {
        // Looks up the class of the wrapped task object, not of ScheduledTask; a null inner task
        // throws NullPointerException.
        Class taskClass = task.getTask().getClass();
        String taskRule = null;
        for (int it = 0; it < TaskRights.taskRights.length; it++) {
            if (TaskRights.taskRights[it][TaskRights.IDX_TASK_CLASS].equals(taskClass))
            {
                taskRule = (String) TaskRights.taskRights[it][TaskRights.IDX_TASK_RULE];
                // Stops at the first match, so if a class is listed twice the earlier rule wins.
                break;
            }
        }
        return taskRule;
    }
}
