/*
 * Connects the task main window's buttons, table clicks and selection changes to the task and
 * device services and to the task dialogs. The constructor registers every listener. Each handler
 * reads the selected task IDs from table column 6 through allSelectTaskIds and checks which of
 * them are in progress. It then either shows a localized warning or opens an add, edit, delete or
 * result window. The Run handler applies a chain of checks before it marks devices Running, starts
 * the tasks and launches a polling thread. That thread clears
 * DeviceEventHandler.blinkerTaskActionGate once the service reports no running tasks.
 */
package com.alvibex.massFWUpgrade.ui.events.task;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.Task;
import com.alvibex.massFWUpgrade.service.business.device.DeviceService;
import com.alvibex.massFWUpgrade.service.business.firmware.FirmwareService;
import com.alvibex.massFWUpgrade.service.business.mapping.MappingService;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.ui.events.device.DeviceEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.task.AddConfigUpdateTaskWindow;
import com.alvibex.massFWUpgrade.ui.screens.task.AddFirmwareTaskWindow;
import com.alvibex.massFWUpgrade.ui.screens.task.ConfirmDeleteTaskWindow;
import com.alvibex.massFWUpgrade.ui.screens.task.EditConfigUpdateTaskWindow;
import com.alvibex.massFWUpgrade.ui.screens.task.EditFirmwareTaskWindow;
import com.alvibex.massFWUpgrade.ui.screens.task.ShowResultWindow;
import com.alvibex.massFWUpgrade.ui.screens.task.TaskMainWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TaskEventHandler handles all events from TaskMainWindow.
 */

public class TaskEventHandler extends BaseTaskEventHandler {

    private static final Logger logger = LoggerFactory.getLogger(TaskEventHandler.class);
    /**
     * Holds the latest polling thread started by startProgressThread; each call replaces it
     * without stopping the earlier one.
     */
    private Thread thread;
    private TaskMainWindow tmw;
    /**
     * Source of every warning text shown by the handlers; messages are looked up by key when a
     * dialog is raised.
     */
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
    /**
     * The services are fetched from BeanFactory once, when the handler is constructed, and are
     * shared by all listeners below.
     */
    TaskService taskService = BeanFactory.getBean(TaskService.class);
    FirmwareService firmwareService = BeanFactory.getBean(FirmwareService.class);
    MappingService mappingService = BeanFactory.getBean(MappingService.class);
    DeviceService deviceService = BeanFactory.getBean(DeviceService.class);

    /**
     * The window is stored before any listener is registered, because the helper methods read the
     * task table through this field.
     */
    public TaskEventHandler(TaskMainWindow tmw) {
        this.tmw = tmw;
        tmw.getAddConfigTaskBtn().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                AddConfigUpdateTaskWindow aui = new AddConfigUpdateTaskWindow(TaskEventHandler.this.tmw);
                aui.setVisible(true);
                aui.setResizable(false);
            }
        });
        tmw.getAddFirmwareTaskBtn().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                AddFirmwareTaskWindow aui = new AddFirmwareTaskWindow(TaskEventHandler.this.tmw);
                aui.setVisible(true);
                aui.setResizable(false);
            }
        });

        tmw.getEditTaskBtn().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Editing needs exactly one selected task that is not in progress; the
                // running-task lookup is done up front, so it also covers the empty and
                // multi-selection cases.
                List<Integer> taskIds = allSelectTaskIds();
                List<Integer> runningTasks = getRunningTasks(taskIds);
                if (taskIds == null || taskIds.size() == 0) {
                    UiUtil.createWarningDialogWithMessage(bundle.getString("TaskMainWindow.WarningDialog.JLabel.Edit"),
                            tmw.getMainScreen());
                } else if (taskIds.size() > 1) {
                    // Selecting two or more tasks shows the same message key as the in-progress
                    // case below.
                    UiUtil.createWarningDialogWithMessage(bundle.getString("TaskMainWindow.WarningDialog.JLabel.Edit.Run"),
                            tmw.getMainScreen());
                } else if (runningTasks != null && runningTasks.size() != 0) {
                    UiUtil.createWarningDialogWithMessage(bundle.getString("TaskMainWindow.WarningDialog.JLabel.Edit.Run"),
                            tmw.getMainScreen());
                } else {
                    // With exactly one row selected, the last-row type returned here is that row's
                    // column 1 text; a type matching neither Config nor Firmware opens no window.
                    String type = getSelectedTaskType();
                    if (type.equals(MassFMUpgradeEnums.TaskType.Config.name)) {
                        EditConfigUpdateTaskWindow configUpdateTaskUI = new EditConfigUpdateTaskWindow(tmw);
                        configUpdateTaskUI.setVisible(true);
                        configUpdateTaskUI.setResizable(false);
                    } else if (type.equals(MassFMUpgradeEnums.TaskType.Firmware.name)) {
                        EditFirmwareTaskWindow firmwareTaskUI = new EditFirmwareTaskWindow(tmw);
                        firmwareTaskUI.setVisible(true);
                        firmwareTaskUI.setResizable(false);
                    }
                }
            }
        });

        tmw.getDeleteTaskBtn().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Unlike edit, delete accepts several tasks at once, but it is refused if any one
                // of them is in progress; the confirm window receives the whole ID list.
                List<Integer> taskIds = allSelectTaskIds();
                List<Integer> runningTasks = getRunningTasks(taskIds);
                if (taskIds == null || taskIds.size() == 0) {
                    UiUtil.createWarningDialogWithMessage(bundle.getString("TaskMainWindow.WarningDialog.JLabel.Delete"),
                            tmw.getMainScreen());
                } else if (runningTasks != null && runningTasks.size() != 0) {
                    UiUtil.createWarningDialogWithMessage(bundle.getString("TaskMainWindow.WarningDialog.JLabel.Delete.Run"),
                            tmw.getMainScreen());
                } else {
                    ConfirmDeleteTaskWindow cdt = new ConfirmDeleteTaskWindow(taskIds, tmw);
                    cdt.setVisible(true);
                    cdt.setResizable(false);
                }
            }
        });
        tmw.getRunBtn().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                List<Integer> taskIds = allSelectTaskIds();
                List<Task> tasks = null;
                // Collects the devices of all selected tasks during the second pass; only this
                // list is set to Running when the run goes ahead.
                List<Integer> deviceToRunIdList = new ArrayList<Integer>();
                int deviceRunningNum = 0;
                boolean hasBusyDevices = false;
                List<Integer> runningTasks = getRunningTasks(taskIds);
                // First pass: for each selected task, asks whether any of its chosen devices is
                // already running and stops at the first busy one; tasks with no chosen devices
                // are skipped here.
                if (taskIds != null) {
                    Iterator<Integer> iterator = taskIds.iterator();
                    while (iterator.hasNext()) {
                        int taskId = iterator.next();
                        List<Integer> selectedDevicesID = taskService.findSelectedDevicesID(taskId);
                        if (selectedDevicesID == null || selectedDevicesID.size() == 0) {

                        } else {
                            List<Integer> runningDeviceIdList = deviceService.findRunningDevices(selectedDevicesID);
                            if (runningDeviceIdList != null && runningDeviceIdList.size() != 0) {
                                hasBusyDevices = true;
                                break;
                            }
                        }
                    }
                }
                // The busy-device warning is checked first; with an empty selection the loop above
                // sets nothing, so the empty-selection message follows.
                if (hasBusyDevices) {
                    UiUtil.createWarningDialogWithMessage(bundle
                            .getString("TaskMainWindow.WarningDialog.JLabel.BusyDevice"), tmw.getMainScreen());
                } else if (taskIds == null || taskIds.size() == 0) {
                    UiUtil.createWarningDialogWithMessage(bundle.getString("TaskMainWindow.WarningDialog.JLabel.ToRun"),
                            tmw.getMainScreen());
                } else if (runningTasks != null && runningTasks.size() != 0) {
                    UiUtil.createWarningDialogWithMessage(bundle
                            .getString("TaskMainWindow.WarningDialog.JLabel.RunningTask.ToRun"), tmw.getMainScreen());
                } else {
                    // The service must confirm that the selected tasks are complete before the
                    // running-task limit is considered.
                    boolean isCompleted = taskService.isCompleteTasks(taskIds);
                    if (!isCompleted) {
                        UiUtil.createWarningDialogWithMessage(bundle
                                .getString("TaskMainWindow.WarningDialog.JLabel.Incomplete"), tmw.getMainScreen());
                    } else {
                        /*
                         * check if task num in running status exceed 3 tasks
                         */
                        int runningTaskNum = taskService.findRunningTaskNum();
                        if (taskIds != null) {
                            // Despite the variable name, this counts selected tasks, not devices.
                            deviceRunningNum = taskIds.size();
                        }
                        // The combined total may not exceed 3: for example, 2 running plus 2
                        // selected gives 4 and is refused, while 1 running plus 2 selected gives 3
                        // and passes.
                        if (deviceRunningNum <= 0 || (deviceRunningNum + runningTaskNum) > 3) {
                            UiUtil.createWarningDialogWithMessage(bundle
                                    .getString("TaskMainWindow.WarningDialog.JLabel.RunningTaskNumRestrict"),
                                    tmw.getMainScreen());
                        } else {

                            boolean hasMultiDevCopy = false;
                            boolean hasIncompUpdates = false;
                            List<Task> tasksToRun = new ArrayList<Task>();
                            // Second pass: each selected ID is matched against the full task list,
                            // which is reloaded from the service once per ID.
                            Iterator<Integer> iterator = taskIds.iterator();
                            while (iterator.hasNext()) {
                                int id = iterator.next();
                                tasks = taskService.findAllTask();
                                if (tasks != null && tasks.size() > 0) {
                                    Iterator<Task> taskIte = tasks.iterator();
                                    while (taskIte.hasNext()) {
                                        Task task = taskIte.next();
                                        // Only the first task with a matching ID is used; both
                                        // branches below break out of the inner loop.
                                        if (id == task.getId()) {
                                            tasksToRun.add(task);
                                            List<Integer> deviceList = taskService.findSelectedDevicesID(id);
                                            if (deviceList != null) {
                                                // A task is flagged as a duplicate when any one
                                                // of its devices was already collected from an
                                                // earlier selected task. Otherwise its devices are
                                                // appended to the list that is later marked Running.
                                                if (Collections.disjoint(deviceToRunIdList, deviceList)) {
                                                    // Example: task A with devices [1,2] adds both; task
                                                    // B with [2,3] overlaps on device 2, so B is flagged
                                                    // and the list stays [1,2].
                                                    deviceToRunIdList.addAll(deviceList);
                                                } else {
                                                    hasMultiDevCopy = true;
                                                }
                                                break;
                                            } else {
                                                // A null device list for a matched task is treated
                                                // the same as an incomplete task.
                                                hasIncompUpdates = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // The incomplete warning takes precedence over the duplicate-device
                            // warning when both flags are set.
                            if (hasIncompUpdates) {
                                UiUtil.createWarningDialogWithMessage(bundle
                                        .getString("TaskMainWindow.WarningDialog.JLabel.Incomplete"), tmw.getMainScreen());
                            } else if (hasMultiDevCopy) {
                                UiUtil.createWarningDialogWithMessage(bundle
                                        .getString("TaskMainWindow.WarningDialog.JLabel.MulitpleDeviceInstances"), tmw.getMainScreen());
                            } else {
                                // Blocks the run based on how many "1k" tasks findRunning1kTaskNum
                                // counts among the new tasks and among those already running.
                                boolean criteria2 = false;
                                if (tasksToRun != null && tasksToRun.size() > 0) {
                                    int new1kTaskNum = taskService.findRunning1kTaskNum(tasksToRun);
                                    int current1kTaskNum = taskService.findRunning1kTaskNum(taskService.findAllRunningTasks());
                                    // Example: with none running, selecting one such task is
                                    // allowed but two are refused; with one running, any further
                                    // one is refused.
                                    if (current1kTaskNum == 0 && new1kTaskNum > 1) {
                                        criteria2 = true;
                                    } else {
                                        if (current1kTaskNum == 1 && new1kTaskNum > 0) {
                                            criteria2 = true;
                                        }

                                    }
                                }
                                if (criteria2) {
                                    UiUtil.createWarningDialogWithMessage(bundle
                                            .getString("TaskMainWindow.WarningDialog.JLabel.RunningTask1k"), tmw
                                            .getMainScreen());
                                } else {
                                    // Devices are marked Running and the device table is refreshed
                                    // before the tasks start. The polling thread begins only after
                                    // runTasks, and the task table is reloaded last so it shows
                                    // the new statuses.
                                    deviceService.setStatus(deviceToRunIdList, MassFMUpgradeEnums.DeviceStatus.Running.type);
                                    tmw.getMainScreen().getDeviceMainWindow().initializeTable();
                                    taskService.runTasks(taskIds, tmw);
                                    startProgressThread();
                                    tmw.initializeTable();
                                }
                            }
                        }
                    }
                }
            }
        });
        tmw.getTaskTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // rowAtPoint returns a negative value when the release lands outside any row, so
                // clicks on empty table space are ignored.
                int r = tmw.getTaskTable().rowAtPoint(e.getPoint());
                if (r >= 0) {
                    int selectColumnInt = tmw.getTaskTable().getSelectedColumn();

                    // The check uses the table's selected column, not the column under the
                    // pointer; column 2 is treated as the task result cell.
                    boolean clickOnTaskResultCell = (selectColumnInt == 2);
                    if (clickOnTaskResultCell) {
                        int[] selectedRows = tmw.getTaskTable().getSelectedRows();
                        // A result window opens only when exactly one row is selected.
                        if (selectedRows.length == 1) {
                            String valueAt = (String) tmw.getTaskTable().getValueAt(selectedRows[0], selectColumnInt);
                            // This is a substring check on the cell text; tasks whose status still
                            // contains the NotStart name get no result window.
                            boolean hasNotStarted = valueAt.contains(MassFMUpgradeEnums.TaskStatus.NotStart.name);
                            if (!hasNotStarted) {
                                // The ID passed to the result window comes from the inherited
                                // getSelectedTaskId rather than from the row read above.
                                Integer selected = getSelectedTaskId(tmw);
                                ShowResultWindow pageRange = new ShowResultWindow(selected, tmw);
                                pageRange.setVisible(true);
                                pageRange.setResizable(false);
                            }
                        }
                    }

                }

            }
        });

        // Keeps the Run, Delete and Edit buttons in step with the selection on every selection
        // change.
        tmw.getTaskTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                List<Integer> taskIds = allSelectTaskIds();
                if (taskIds != null && taskIds.size() > 0) {
                    List<Integer> runningTasks = getRunningTasks(taskIds);
                    // One selected task enables all three buttons; several keep Run and Delete
                    // enabled but disable Edit.
                    if (taskIds.size() == 1) {
                        tmw.getRunBtn().setEnabled(true);
                        tmw.getDeleteTaskBtn().setEnabled(true);
                        tmw.getEditTaskBtn().setEnabled(true);
                    } else if (taskIds.size() > 1) {
                        tmw.getRunBtn().setEnabled(true);
                        tmw.getDeleteTaskBtn().setEnabled(true);
                        tmw.getEditTaskBtn().setEnabled(false);
                    }
                    // If any selected task is in progress, all three buttons are disabled,
                    // overriding the settings above.
                    if (runningTasks != null && runningTasks.size() > 0) {
                        tmw.getRunBtn().setEnabled(false);
                        tmw.getDeleteTaskBtn().setEnabled(false);
                        tmw.getEditTaskBtn().setEnabled(false);
                    }

                } else {
                    // With nothing selected, all three buttons are disabled.
                    tmw.getRunBtn().setEnabled(false);
                    tmw.getDeleteTaskBtn().setEnabled(false);
                    tmw.getEditTaskBtn().setEnabled(false);
                }

            }
        });
    }

    /**
     * Returns null only for a null ID list; otherwise it returns whatever the service reports as
     * in progress among the given IDs.
     */
    private List<Integer> getRunningTasks(List<Integer> taskIds) {
        List<Integer> runningTasks = null;
        if (taskIds != null) {
            runningTasks = taskService.findInprogressTasks(taskIds);
        }
        return runningTasks;
    }

    /**
     * Reads the column 1 text of each selected row in selection order; the result is an empty
     * list, never null, when nothing is selected.
     */
    protected List<String> selectTaskType() {
        int[] selectedRows = tmw.getTaskTable().getSelectedRows();
        List<String> taskTypeList = new ArrayList<String>();
        if (selectedRows != null && selectedRows.length > 0) {
            for (int row : selectedRows) {
                taskTypeList.add((String) tmw.getTaskTable().getValueAt(row, 1));
            }
        }
        return taskTypeList;
    }

    /**
     * Returns the task IDs held in column 6 of each selected row, cast to Integer; the list is
     * empty, never null, when nothing is selected.
     */
    public List<Integer> allSelectTaskIds() {
        int[] selectedRows = tmw.getTaskTable().getSelectedRows();
        List<Integer> deviceIds = new ArrayList<Integer>();
        if (selectedRows != null && selectedRows.length > 0) {
            for (int row : selectedRows) {
                deviceIds.add((Integer) tmw.getTaskTable().getValueAt(row, 6));
            }
        }
        return deviceIds;
    }

    /**
     * Delegates directly to the service for the table data used to fill the task table.
     */
    public Vector<Vector> getTasksDetail() {
        return taskService.findAllTasks();
    }


    /**
     * Walks the whole list and keeps the last element, so it returns the last selected row's type,
     * or null when nothing is selected.
     */
    private String getSelectedTaskType() {
        List<String> selectedTaskType = selectTaskType();
        String type = null;
        Iterator<String> iterator = selectedTaskType.iterator();
        while (iterator.hasNext()) {
            type = iterator.next();
        }
        return type;
    }

    /**
     * Produces the same column 6 ID list as allSelectTaskIds.
     */
    public List<Integer> getRowsExisted() {
        int[] selectedRows = tmw.getTaskTable().getSelectedRows();
        List<Integer> taskIds = new ArrayList<Integer>();
        if (selectedRows != null && selectedRows.length > 0) {
            for (int row : selectedRows) {
                taskIds.add((Integer) tmw.getTaskTable().getValueAt(row, 6));
            }
        }
        return taskIds;
    }


    /**
     * Opens the blinker gate and keeps it open until no task is running any more.
     */

    public void startProgressThread() {
        // The gate is set on the calling thread before the poller starts, so it is already true
        // when startProgressThread returns.
        DeviceEventHandler.blinkerTaskActionGate = true;
        thread = new Thread() {

            @Override
            public void run() {
                // Re-queries the running tasks every 500 ms; if none are running on the first
                // check, the gate is cleared at once.
                while (!taskService.findAllRunningTasks().isEmpty()) {
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {

                        // An interrupt is only printed; the loop continues polling rather than
                        // ending the thread.
                        e.printStackTrace();
                    }
                }
                // This static flag is shared with DeviceEventHandler, and it is reset only after
                // the running-task list comes back empty.
                DeviceEventHandler.blinkerTaskActionGate = false;
            }
        };
        // The poller runs alongside the Swing event thread, so the Run handler returns without
        // waiting for the tasks to finish.
        thread.start();
    }

}
