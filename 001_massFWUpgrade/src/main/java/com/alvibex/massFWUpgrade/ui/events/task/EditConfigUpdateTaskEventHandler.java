/*
 * Drives the window that edits an existing config-update task. On Save it validates the name and
 * the selected mappings. If both pass, it sends the selected task's id, the ids of every selected
 * task row, the name and the mapping ids to TaskService, closes the window and reloads the main
 * task table; Cancel only closes the window. The task being edited is read from the main window's
 * table selection through the inherited helpers on each Save and in getAllMappings, which both
 * overwrite taskId.
 */
package com.alvibex.massFWUpgrade.ui.events.task;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.ui.events.util.ExtractValueUtil;
import com.alvibex.massFWUpgrade.ui.screens.task.EditConfigUpdateTaskWindow;
import com.alvibex.massFWUpgrade.ui.screens.task.TaskMainWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.table.DefaultTableModel;

public class EditConfigUpdateTaskEventHandler extends BaseConfigUpdateTaskEventHandler
{

    /** EditConfigUpdateTaskWindow */
    private EditConfigUpdateTaskWindow editConWin;

    /** tmw */
    private TaskMainWindow tmw;

    /** taskService */
    TaskService taskService = BeanFactory.getBean(TaskService.class);

    /** task id */
    private int taskId;

    /**
     * constructors
     * 
     * @param editConWin
     */
    public EditConfigUpdateTaskEventHandler(EditConfigUpdateTaskWindow editConWin)
    {
        this.editConWin = editConWin;

        tmw = editConWin.getTaskMainwin();

        // "save" button
        this.editConWin.getSaveBtn().addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                // Both flags start true, so a check that is skipped counts as passed.
                boolean taskNameFlag = true;
                boolean selectMappingFlag = true;

                // trigger confirm task name
                String taskName = EditConfigUpdateTaskEventHandler.this.editConWin.getTaskNameText().getText();
                List<String> nameList = taskService.findAllTasksName();

                // get task name message
                JTextPane taskNameMessage = EditConfigUpdateTaskEventHandler.this.editConWin.getTaskNameMessage();
                // judge and show message
                String oldTaskName = getSelectedTaskName(tmw);
                // The name check runs only when the name differs from the selected task's current
                // name, so keeping the same name passes even though that name is in the stored
                // list. With several rows selected in the main table, getSelectedTaskName gives
                // the last row's name.
                if (!taskName.equals(oldTaskName))
                {
                    taskNameFlag = EditConfigUpdateTaskEventHandler.this.confirmTaskName(taskName, nameList,
                            taskNameMessage);
                }

                // trigger confirm selected mapping
                List<Integer> selectMappingIds = allSelectMappingIds();
                // get selection mapping message
                JTextPane selectMappingMessage = EditConfigUpdateTaskEventHandler.this.editConWin.getSelectMappingMessage();
                // judge and show message
                selectMappingFlag = confirmSelectMapping(selectMappingIds, selectMappingMessage);

                // Both checks have already run by this point, so both messages are updated on one
                // click.
                if (taskNameFlag && selectMappingFlag)
                {
                    // The single id comes from the last selected row in the main table, while
                    // taskIds holds the id of every selected row.
                    taskId = getSelectedTaskId(tmw);
                    List<Integer> taskIds = getSelectTaskIds(tmw);

                    // update task config-update
                    taskService.editConfigUpgradeTask(taskId, taskIds, taskName, selectMappingIds);
                    // close current window
                    EditConfigUpdateTaskEventHandler.this.editConWin.dispose();

                    // need refresh task main window
                    EditConfigUpdateTaskEventHandler.this.tmw.initializeTable();
                }

            }
        });

        // "cancel" button
        this.editConWin.getCancelBtn().addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                // close current window
                EditConfigUpdateTaskEventHandler.this.editConWin.dispose();

            }
        });
    }

    /**
     * get all mappings of the selected task
     * 
     * @return
     */
    public Vector getAllMappings()
    {
        // Reads the selected task's id from the main table on each call and loads that task's
        // mappings from the service.
        taskId = getSelectedTaskId(tmw);
        return taskService.findAllMapping(taskId);

    }

    /**
     * get all mapping id
     * 
     * @return list
     */
    private List<Integer> allSelectMappingIds()
    {
        // get all selected mapping rows
        int[] mappingRows = this.editConWin.getSelectMappingTable().getSelectedRows();
        // Column 1 of each mappingsDetail row holds the mapping id, and the selected table rows
        // index into that data in table order.
        int idEntry = 1;
        return ExtractValueUtil.extractId(this.editConWin.getMappingsDetail(), mappingRows, idEntry);

    }

    /**
     * Returns the indexes of table rows whose column 2 cell is true; cells true, false, true give
     * [0, 2].
     */
    public List<Integer> getSeletedMappingRow()
    {
        List<Integer> rows = new ArrayList<Integer>();
        int row = -1;
        DefaultTableModel tableModel = (DefaultTableModel) this.editConWin.getSelectMappingTable().getModel();
        int rowCount = tableModel.getRowCount();
        for (row = 0; row < rowCount; row++)
        {
            boolean cbStatus = (boolean) tableModel.getValueAt(row, 2);
            if (cbStatus)
            {
                rows.add(row);
            }
        }
        return rows;

    }

}
