/*
 * Wires the buttons of the delete confirmation window. OK deletes the task ids held by that window
 * through TaskService, closes the window and then reloads the task main window's table; Cancel
 * only closes the window. The main window is taken from the confirmation window once, in the
 * constructor, and kept for the refresh.
 */
package com.alvibex.massFWUpgrade.ui.events.task;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.ui.screens.task.ConfirmDeleteTaskWindow;
import com.alvibex.massFWUpgrade.ui.screens.task.TaskMainWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

public class ConfirmDeleteTaskEventHandler
{

    /** ConfirmDeleteTaskWindow */
    private ConfirmDeleteTaskWindow confirmDelete;

    /** tmw */
    private TaskMainWindow tmw;

    /**
     * constructors
     * 
     * @param confirmDelete
     */
    public ConfirmDeleteTaskEventHandler(ConfirmDeleteTaskWindow confirmDelete)
    {
        this.confirmDelete = confirmDelete;

        tmw = confirmDelete.getTaskMainWindow();
        // "ok" button
        this.confirmDelete.getOkBtn().addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                // The ids are read from the confirmation window rather than from the main table's
                // current selection.
                List<Integer> ids = ConfirmDeleteTaskEventHandler.this.confirmDelete.getTaskIds();

                // get bean
                TaskService taskService = BeanFactory.getBean(TaskService.class);
                // done for delete
                taskService.deleteTask(ids);
                // close window
                ConfirmDeleteTaskEventHandler.this.confirmDelete.dispose();
                // for update task
                ConfirmDeleteTaskEventHandler.this.tmw.initializeTable();
            }
        });

        // "cancel" button
        this.confirmDelete.getCancelBtn().addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                ConfirmDeleteTaskEventHandler.this.confirmDelete.dispose();

            }
        });
    }
}
