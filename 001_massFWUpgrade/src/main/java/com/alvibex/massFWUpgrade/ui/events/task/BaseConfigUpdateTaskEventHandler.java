/*
 * Provides the shared steps that config-update task windows use before saving: building a Task
 * marked as a running config task, and checking the entered name and the chosen mappings. Each
 * check writes either an error text or the bundle's emptyMessage text into the given JTextPane and
 * returns whether the input passed. Callers can therefore run every check and then combine the
 * flags, so all messages update on one click.
 */
package com.alvibex.massFWUpgrade.ui.events.task;

import com.alvibex.massFWUpgrade.model.Task;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTextPane;

public class BaseConfigUpdateTaskEventHandler extends BaseTaskEventHandler
{
    /** bundle */
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

    /**
     * Initialize task value
     * 
     * @param taskName
     * @return
     */
    Task createTask(String taskName)
    {
        // Creation time and run time both take the current moment, and the status starts as
        // Running.
        Task task = new Task();
        task.setName(taskName);
        task.setType(MassFMUpgradeEnums.TaskType.Config.type);
        task.setCreatetime(new Date());
        task.setRuntime(new Date());
        task.setStatus(MassFMUpgradeEnums.TaskStatus.Running.type);
        return task;
    }

    /**
     * confirm task name valid or not
     * 
     * @param taskName
     * @param nameList
     * @return valid is true
     */
    boolean confirmTaskName(String taskName, List<String> nameList, JTextPane taskNameMessage)
    {
        // Both the entered name and each stored name are trimmed before the exact match, so "Task
        // A " clashes with a stored "Task A".
        taskName = taskName.trim();
        List<String> newNameList = new ArrayList<String>();
        for (String name : nameList)
        {
            newNameList.add(name.trim());
        }
        // in this windows, task name for add task can't be same
        boolean flag = true;
        // The duplicate check comes first, so a name found in the list shows the duplicate message
        // even if it also equals the empty text.
        if (newNameList.contains(taskName))
        {
            taskNameMessage.setText(bundle.getString("AddConfigUpdateTaskWindow.JLabel.TaskNameMessage"));
            flag = false;
        }
        else if (taskName == null || taskName.equals(bundle.getString("emptyMessage")))
        {
            taskNameMessage.setText(bundle.getString("AddConfigUpdateTaskWindow.JLabel.TaskNameEmptyMessage"));
            flag = false;
        }
        else
        {
            taskNameMessage.setText(bundle.getString("emptyMessage"));
            flag = true;
        }
        return flag;
    }

    /**
     * judge select mapping name wrong or not
     * 
     * @param selectMappingIds
     * @return right is true
     */
    boolean confirmSelectMapping(List<Integer> selectMappingIds, JTextPane selectMappingMessage)
    {
        boolean flag = true;
        // Only a null list is rejected here; an empty list passes and clears the message.
        if (selectMappingIds == null)
        {
            selectMappingMessage.setText(bundle.getString("AddConfigUpdateTaskWindow.JLabel.MappingEmptyMessage"));
            flag = false;
        }
        else
        {
            selectMappingMessage.setText(bundle.getString("emptyMessage"));
            flag = true;
        }
        return flag;
    }

}
