/*
 * Declares the task operations: creating, saving, editing, deleting and running
 * configuration-upgrade and firmware tasks, the firmware and device lookups those tasks need, and
 * counts and lists of running tasks. Several add, update and run methods take the TaskMainWindow,
 * so the implementation is handed the UI screen while it works, and each has a save or edit
 * counterpart with the same arguments minus the window. Progress is kept in a ConcurrentHashMap
 * from String keys to raw Lists, read and replaced through a getter and setter pair. Guice
 * supplies TaskServiceImpl for this interface through @ImplementedBy.
 */
package com.alvibex.massFWUpgrade.service.business.task;

import com.google.inject.ImplementedBy;
import com.alvibex.massFWUpgrade.model.Firmware;
import com.alvibex.massFWUpgrade.model.Task;
import com.alvibex.massFWUpgrade.service.business.impl.TaskServiceImpl;
import com.alvibex.massFWUpgrade.ui.screens.task.TaskMainWindow;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

@ImplementedBy(TaskServiceImpl.class)
public interface TaskService {

    /******************Task Operating Section****************/
    public Vector<Vector> findAllTasks();
    public List<Task> findAllTask();
    /**
     * conTaskIds and mappingIds are separate lists; the task is identified by taskId, and taskName
     * is passed alongside it.
     */
    public void updateConfigUpgradeTask(int taskId, List<Integer> conTaskIds, String taskName, List<Integer> mappingIds, TaskMainWindow taskMainWindow);
    public void editConfigUpgradeTask(int taskId, List<Integer> conTaskIds, String taskName, List<Integer> mappingIds);
    public void addConfigUpgradeTask(Task t, List<Integer> mappingIds, TaskMainWindow taskMainWindow);
    public void saveConfigUpgradeTask(Task t, List<Integer> mappingIds);
    public void deleteTask(List<Integer> ids);
    /**
     * Firmware tasks are keyed by firmware name here, while runFirmwareTask takes a numeric
     * firmware id, which findFirmwareIdByFirmwareName can supply.
     */
    public void addFirmwareTask(Task t, String firmwareName, List<Integer> targetDeviceIds, TaskMainWindow taskMainWindow);
    public void saveFirmwareTask(Task t, String firmwareName, List<Integer> targetDeviceIds);
    /**
     * Takes the ids of the devices to run on, the task's name and id, the firmware task ids to
     * replace and the firmware's name.
     */
    public void updateFirmwareTask(List<Integer> deviceIds, String taskName,int taskId, List<Integer> firmwareTaskIds, String firmwareName, TaskMainWindow taskMainWindow);
    public void editFirmwareTask(List<Integer> deviceIds, String taskName, int taskId, List<Integer> firmwareTaskIds, String firmwareName);
    /**
     * Takes a boxed Integer task id and returns a raw Vector, so element types are not checked by
     * the compiler.
     */
    public Vector findAllMapping(Integer taskId);
    public List<String> findAllTasksName();
    public List<Integer> findInprogressTasks(List<Integer> taskIds);

    /*********************Firmware Section*******************/
    public Vector findAllFirmwareName();
    public Vector findAllDeviceByType(String firmwareName);
    public int findFirmwareIdByFirmwareName(String firmwareName);
    public Firmware findFirmwareByFirmwareName(String name);
    /**
     * These two lookups go by task name rather than task id, unlike findSelectedDevicesID.
     */
    public String findSelectedFirmwareName(String taskName);
    public Vector findSelectedDevices(String taskName);
    public List<Integer> findSelectedDevicesID(int taskId);
    public Vector<Vector> findResultsByTaskId(int taskId);
    public void runFirmwareTask(Task t, int firmwareId, List<Integer> targetDeviceIds, TaskMainWindow taskMainWindow);
    public boolean isCompleteTasks(List<Integer> taskIds);
    public void runTasks(List<Integer> taskIds, TaskMainWindow taskMainWindow);

    /*******************Config Section*******************/
    public void runConfigTask(List<Integer> mappingIds, Task selectedTask, TaskMainWindow taskMainWindow);
    public void updateTaskStatusByRestart();
    public int findRunningTaskNum();
    /**
     * Counts from the task list passed in, whereas findRunningTaskNum takes no arguments.
     */
    public int findRunning1kTaskNum(List<Task> taskList);
    public List<Task> findAllRunningTasks();
    public void updateTask(Task task);
    public List<Integer> findSelectedFirDevicesID(int taskId);
    public List<Integer> findSelectedCfgDevicesID(int taskId);

    /**
     * The map type allows concurrent reads and writes from several threads without external
     * locking; its values are raw Lists.
     */
    public ConcurrentHashMap<String, List> getProgressMap();

    public void setProgressMap(ConcurrentHashMap<String, List> progressMap);

    /**
     * Each of these three reverse lookups takes a list of firmware, mapping or device ids and
     * returns a list of task ids.
     */
    public List<Integer> findTaskIdByFirIds(List<Integer> firmwareIds);
    public List<Integer> findTaskIdByMappingIds(List<Integer> mappingIds);
    public List<Integer> findFirmwareTaskIdByDeviceIds(List<Integer> deviceIds);
    public void refreshTasks(List<Integer> statisticsTaskIds);
}
