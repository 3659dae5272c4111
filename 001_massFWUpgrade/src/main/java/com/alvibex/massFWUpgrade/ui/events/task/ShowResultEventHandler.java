/*
 * Supplies a result window with the result rows of its task, fetched from TaskService by the task
 * id that the window holds.
 */
package com.alvibex.massFWUpgrade.ui.events.task;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.ui.screens.task.ShowResultWindow;

import java.util.Vector;

public class ShowResultEventHandler extends BaseTaskEventHandler
{
    /** srw */
    private ShowResultWindow srw;

    /** taskService */
    TaskService taskService = BeanFactory.getBean(TaskService.class);

    /**
     * constructors
     */
    public ShowResultEventHandler(ShowResultWindow srw)
    {
        this.srw = srw;
    }

    public Vector<Vector> getResultDetails()
    {
        // Each call goes to the service; nothing is cached here.
        return taskService.findResultsByTaskId(srw.getTaskId());
    }
}
