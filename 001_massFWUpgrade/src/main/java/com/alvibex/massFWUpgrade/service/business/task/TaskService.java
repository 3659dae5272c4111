package com.alvibex.massFWUpgrade.service.business.task;

import com.google.inject.ImplementedBy;
import com.alvibex.massFWUpgrade.model.Firmware;
import com.alvibex.massFWUpgrade.model.Task;
import com.alvibex.massFWUpgrade.service.business.impl.TaskServiceImpl;
import com.alvibex.massFWUpgrade.ui.screens.task.TaskMainWindow;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Guice binds this interface to TaskServiceImpl unless a module overrides it.
 */
@ImplementedBy(TaskServiceImpl.class)
public interface TaskService {

    /******************Task Operating Section****************/
    public Vector<Vector> findAllTasks();
    public List<Task> findAllTask();
    /**
     * The update and add variants that take a TaskMainWindow report back to that window; the edit
     * and save variants take no window.
     */
    public void updateConfigUpgradeTask(int taskId, List<Integer> mappingId, String descriptionText, List<Integer> targetDeviceIDs, TaskMainWindow taskMainWindow);
    public void editConfigUpgradeTask(int taskId, List<Integer> mappingId, String descriptionText, List<Integer> targetDeviceIDs);
    public void addConfigUpgradeTask(Task t, List<Integer> mappingIds, TaskMainWindow taskMainWindow);
    public void saveConfigUpgradeTask(Task t, List<Integer> targetDeviceIDs);
    public void deleteTask(List<Integer> ids);
    public void addFirmwareTask(Task t, String firmwareName, List<Integer> targetDeviceIds, TaskMainWindow taskMainWindow);
    public void saveFirmwareTask(Task t, String firmwareName, List<Integer> targetDeviceIds);
    /**
     * Takes a list of task ids plus a firmware name and id, so callers must keep the name and id
     * referring to the same firmware.
     */
    public void updateFirmwareTask(List<Integer> taskId, String firmwareName,int firmwareId, List<Integer> targetDeviceIDs, String description, TaskMainWindow taskMainWindow);
    public void EditeFirmwareTask(List<Integer> taskId, String firmwareName, int firmwareId, List<Integer> targetDeviceIDs, String desp);
    public Vector findAllMapping(Integer mappingId);
    public List<String> findAllTasksName();
    public List<Integer> findInprogressTasks(List<Integer> taskIds);

    /*********************Firmware Section*******************/
    public Vector findAllFirmwareName();
    public Vector findAllDeviceByType(String deviceType);
    public int findFirmwareIdByFirmwareName(String firmwareName);
    public Firmware findFirmwareByFirmwareName(String name);
    public String findSelectedFirmwareName(String fativeFirmwareName);
    public Vector findSelectedDevices(String selectedDeviceType);
    public List<Integer> findSelectedDevicesID(int taskId);
    public Vector<Vector> findResultsByTaskId(int taskId);
    public void runFirmwareTask(Task t, int firmwareId, List<Integer> targetDeviceIds, TaskMainWindow taskMainWindow);
    public boolean isCompleteTasks(List<Integer> taskIds);
    public void runTasks(List<Integer> taskIds, TaskMainWindow taskMainWindow);

    /*******************Config Section*******************/
    public void runConfigTask(List<Integer> targetDeviceList, Task selectedTask, TaskMainWindow taskMainWindow);
    /**
     * Called at start-up to correct the status of tasks left in a running state when the
     * application last stopped.
     */
    public void updateTaskStatusByRestart();
    public int findRunningTaskNum();
    /**
     * Counts running tasks within the supplied list only, not across all stored tasks.
     */
    public int findRunning1kTaskNum(List<Task> taskList);
    public List<Task> findAllRunningTasks();
    public void updateTask(Task task);
    public List<Integer> findSelectedFirDevicesID(int taskId);
    public List<Integer> findSelectedCfgDevicesID(int taskId);

    /**
     * Shared progress state keyed by string; the concurrent map lets worker threads and the UI
     * read and write it at the same time.
     */
    public ConcurrentHashMap<String, List> getProgressMap();

    public void setProgressMap(ConcurrentHashMap<String, List> progressMap);

    public List<Integer> findTaskIdByFirIds(List<Integer> firmIds);
    public List<Integer> findTaskIdByMappingIds(List<Integer> mappingIds);
    public List<Integer> findFirmwareTaskIdByDeviceIds(List<Integer> deviceIds);
    /**
     * Reloads the listed tasks so their statistics reflect the latest results.
     */
    public void refreshTasks(List<Integer> statisticsTaskIds);
}
