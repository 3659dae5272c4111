package com.alvibex.massFWUpgrade.ui.events.task;

import com.alvibex.massFWUpgrade.ui.screens.task.TaskMainWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the selected task rows of the main window's task table; column 6 holds the task id and
 * column 0 the task name.
 */
public class BaseTaskEventHandler
{

    /**
     * get selected task id list
     * 
     * @param tmw .
     * @return List<Integer>
     */
    List<Integer> getSelectTaskIds(TaskMainWindow tmw)
    {
        // get all selected task rows
        int[] rows = tmw.getTaskTable().getSelectedRows();
        List<Integer> selectIds = new ArrayList<Integer>();
        // With no selection the result is an empty list, which makes the single-value getters
        // below return null.
        if ((rows == null) || (rows.length <= 0))
        {
            return selectIds;
        }

        for (int index : rows)
        {
            // take out all id and add to list
            selectIds.add((int) tmw.getTaskTable().getValueAt(index, 6));
        }
        return selectIds;
    }

    /**
     * get selected task id one
     * 
     * @param tmw .
     * @return Integer
     */
    Integer getSelectedTaskId(TaskMainWindow tmw)
    {
        List<Integer> selectTaskIds = getSelectTaskIds(tmw);

        Integer mappingId = null;

        Iterator<Integer> it = selectTaskIds.iterator();
        // With several rows selected, the last selected id wins.
        while (it.hasNext())
        {
            mappingId = it.next();
        }

        return mappingId;
    }

    /**
     * get selected task name one
     * 
     * @param tmw .
     * @return String
     */
    public String getSelectedTaskName(TaskMainWindow tmw)
    {
        List<String> selectTaskNames = getSelectTaskNames(tmw);

        String taskName = null;

        Iterator<String> it = selectTaskNames.iterator();
        // As with the id, the name of the last selected row is returned, or null when none is
        // selected.
        while (it.hasNext())
        {
            taskName = it.next();
        }

        return taskName;
    }

    /**
     * get selected task name list
     * 
     * @param tmw .
     * @return List<String>
     */
    List<String> getSelectTaskNames(TaskMainWindow tmw)
    {
        // get all selected task rows
        int[] rows = tmw.getTaskTable().getSelectedRows();
        List<String> selectNames = new ArrayList<String>();
        if ((rows == null) || (rows.length <= 0))
        {
            return selectNames;
        }

        for (int index : rows)
        {
            // take out all names and add to list
            selectNames.add((String) tmw.getTaskTable().getValueAt(index, 0));
        }
        return selectNames;
    }

}
