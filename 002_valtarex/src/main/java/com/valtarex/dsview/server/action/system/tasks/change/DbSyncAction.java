/*
 * Edits the forceSnapshot flag of a database sync task: taskInit loads it into the form, and
 * taskStart writes it back to the task.
 */
package com.valtarex.dsview.server.action.system.tasks.change;

import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.task.TaskDbSync;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.DynaActionForm;

public class DbSyncAction extends PropertyChangeAction {
    public void taskInit(ScheduledTask task, DynaActionForm form,
                         ActionErrors errors, HttpServletRequest request,
                         boolean bInitializeForm)
    {
        if (bInitializeForm)
        {
            TaskDbSync sync = (TaskDbSync)task.getTask();
            form.set("forceSnapshot", Boolean.valueOf(sync.getForceSnapshot()));
        }
    }
    
    public void taskStart(ScheduledTask task, DynaActionForm form,
                          ActionErrors errors, HttpServletRequest request)
    {
        TaskDbSync sync = (TaskDbSync)task.getTask();
        // Any value other than Boolean.TRUE clears the flag, and a missing form value would throw
        // on the equals call.
        sync.setForceSnapshot(form.get("forceSnapshot").equals(Boolean.TRUE));
        task.setTask(sync);
    }

}
