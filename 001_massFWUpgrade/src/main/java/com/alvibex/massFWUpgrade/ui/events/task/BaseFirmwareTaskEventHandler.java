/*
 * Supplies the shared state and checks for firmware task windows: it builds Task objects typed as
 * firmware and running, validates the task name, the chosen firmware and the device list, and
 * reads device ids out of the addDevices data. addDevices holds the rows of devices added in the
 * window, each row a Vector; subclasses set it through setAddDevices and read ids from it when
 * removing devices or saving. Each confirm method writes an error or the bundle's emptyMessage
 * text into its JTextPane and returns a flag, so callers run them all and then combine the
 * results.
 */
package com.alvibex.massFWUpgrade.ui.events.task;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.Task;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.ui.events.util.ExtractValueUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JTextPane;

public class BaseFirmwareTaskEventHandler extends BaseTaskEventHandler
{

    /** service */
    TaskService taskService = BeanFactory.getBean(TaskService.class);

    /** bundle */
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

    /** allAddDevice */
    Vector addDevices;

    /**
     * Initialize task value
     * 
     * @param taskName
     * @return
     */
    Task createTask(String taskName)
    {
        Task task = new Task();
        task.setName(taskName);
        task.setType(MassFMUpgradeEnums.TaskType.Firmware.type);
        task.setCreatetime(new Date());
        task.setRuntime(new Date());
        task.setStatus(MassFMUpgradeEnums.TaskStatus.Running.type);
        return task;
    }

    /**
     * confirm selected device wrong or not
     * 
     * @param list
     * @return correct value is true
     */
    boolean confirmSelectedDevice(Vector list, JTextPane deviceMessage)
    {
        boolean flag = true;
        // A null list and an empty list are both rejected, unlike the config mapping check, which
        // rejects only null.
        if (list == null || list.size() == 0)
        {
            deviceMessage.setText(bundle.getString("AddDeviceWindow.JLabel.DeviceEmptyMessage"));
            flag = false;
        }
        else
        {
            deviceMessage.setText(bundle.getString("emptyMessage"));
            flag = true;
        }
        return flag;
    }

    /**
     * confirm firmware name valid or not
     * 
     * @param firmwareName
     * @return valid is true
     */
    boolean confirmFirmwareName(String firmwareName, JTextPane firmwareMessage)
    {
        boolean flag = true;
        // The firmware name is compared to the trimmed emptyMessage text, so a combo box item
        // equal to that text counts as no selection.
        if (firmwareName == null || firmwareName.equals(bundle.getString("emptyMessage").trim()))
        {
            firmwareMessage.setText(bundle.getString("AddConfigUpdateTaskWindow.JLabel.FirmwareEmptyMessage"));
            flag = false;
        }
        else
        {
            firmwareMessage.setText(bundle.getString("emptyMessage"));
            flag = true;
        }
        return flag;
    }

    /**
     * confirm task name valid or not
     * 
     * @param taskName
     * @param nameList
     * @return valid is true
     */
    boolean confirmTaskNameForRun(String taskName, List<String> nameList, JTextPane taskNameMessage)
    {
        // Follows the same rule as the config name check: the entered name and every stored name
        // are trimmed before the exact match, and a duplicate is reported before an empty name.
        taskName = taskName.trim();
        List<String> newNameList = new ArrayList<String>();
        for (String name : nameList)
        {
            newNameList.add(name.trim());
        }
        // in this windows, task name for add task can't be same
        boolean flag = true;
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
     * get all firmware names
     * 
     * @return
     */
    public Vector getAllFirmware()
    {
        // Returns whatever the service gives; nothing is cached here, so each call goes to the
        // service.
        return taskService.findAllFirmwareName();
    }

    /**
     * get all device id
     * 
     * @return list
     */
    List<Integer> allSelectDeviceIdsForRemove(int[] rows)
    {
        // The id column index comes from the bundle key numberConstantOne, and the selected rows
        // index into addDevices in the order the device table shows them.
        int idEntry = Integer.parseInt(bundle.getString("numberConstantOne"));
        return ExtractValueUtil.extractId(addDevices, rows, idEntry);
    }

    /**
     * get all new device id
     * 
     * @return list
     */
    List<Integer> allSelectDeviceIdsForRun()
    {
        List<Integer> idList = new ArrayList<>();
        // Collects the id from every row of addDevices, not only the selected ones, and skips rows
        // whose id cell is null; rows holding ids 5, null and 9 give [5, 9].
        for (int i = 0; i < addDevices.size(); i++)
        {
            Vector rowDate = (Vector) addDevices.get(i);
            int columnId = Integer.parseInt(bundle.getString("numberConstantOne"));
            if (null == rowDate.get(columnId))
            {
                continue;
            }
            idList.add((Integer) rowDate.get(columnId));
        }
        return idList;
    }

    /**
     * @return addDeviceIds
     */
    public Vector getAddDevices()
    {
        return addDevices;
    }

    /**
     * @param addDevices
     */
    public void setAddDevices(Vector addDevices)
    {
        this.addDevices = addDevices;
    }

}
