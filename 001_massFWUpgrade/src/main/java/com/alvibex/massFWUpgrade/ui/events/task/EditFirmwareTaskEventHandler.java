/*
 * Drives the window that edits an existing firmware task, using the inherited addDevices list as
 * the working copy of the task's devices. Add Device opens a picker window, Delete Device removes
 * the selected rows from the list, and switching to a firmware with another rpctype empties it.
 * Save sends the list's ids with the task name, the firmware name and the selected task ids to
 * TaskService, then closes the window and reloads the main table. The task being edited is the one
 * selected in the main window's table, which the helper methods use to look up its current
 * firmware and devices. After each change to addDevices, the device table is redrawn with
 * initializeSelectedDeviceData.
 */
package com.alvibex.massFWUpgrade.ui.events.task;

import com.alvibex.massFWUpgrade.model.Firmware;
import com.alvibex.massFWUpgrade.ui.screens.task.AddDeviceForEditWindow;
import com.alvibex.massFWUpgrade.ui.screens.task.EditFirmwareTaskWindow;
import com.alvibex.massFWUpgrade.ui.screens.task.TaskMainWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.table.DefaultTableModel;

public class EditFirmwareTaskEventHandler extends BaseFirmwareTaskEventHandler
{
    /** EditFirmwareTask Windows */
    private EditFirmwareTaskWindow editFirmwareWin;

    /** task main win */
    private TaskMainWindow tmw;

    /** bundle */
    private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

    /** taskId */
    private int taskId;

    /**
     * constructor
     **/
    public EditFirmwareTaskEventHandler(EditFirmwareTaskWindow editFirmwareWin)
    {
        this.editFirmwareWin = editFirmwareWin;
        this.tmw = editFirmwareWin.getTaskMainwin();
        // "add device" button
        this.editFirmwareWin.getAddDeviceBtn().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                // The picker is given this edit window, and the device table is redrawn from
                // addDevices before the picker is shown.
                AddDeviceForEditWindow addDevice = new AddDeviceForEditWindow(EditFirmwareTaskEventHandler.this.editFirmwareWin);
                EditFirmwareTaskEventHandler.this.editFirmwareWin.initializeSelectedDeviceData(getAddDevices());

                addDevice.setVisible(true);
                // prevent resize
                addDevice.setResizable(false);
            }
        });

        // "delete device" button
        this.editFirmwareWin.getDeleteDeviceBtn().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                // get selected device rows
                int[] rows = EditFirmwareTaskEventHandler.this.editFirmwareWin.getDeviceTable().getSelectedRows();
                // trigger confirm selection device
                List<Integer> deviceIds = allSelectDeviceIdsForRemove(rows);
                // judge select missing wrong or not
                if (deviceIds == null || deviceIds.size() == 0)
                {
                    // An empty id list only shows the device-empty message and removes nothing.
                    EditFirmwareTaskEventHandler.this.editFirmwareWin.getDeviceMessage().setText(
                            bundle.getString("AddConfigUpdateTaskWindow.JLabel.DeviceEmptyMessage"));
                }
                else
                {
                    // judge select missing wrong or not
                    EditFirmwareTaskEventHandler.this.editFirmwareWin.getDeviceMessage().setText(bundle.getString("emptyMessage"));

                    // delete selected device, shifting indexes for rows already removed
                    for (int i = 0; i < rows.length; i++)
                    {
                        // JTable returns selected rows in ascending order, and each removal shifts
                        // later rows up by one, so subtracting i keeps the index on the intended
                        // row. For selected rows 1 and 3, index 1 is removed first, then index 3 -
                        // 1 = 2, which now holds the old row 3.
                        EditFirmwareTaskEventHandler.this.addDevices.remove(rows[i] - i);
                    }

                    // Redraws the table so its row indexes match addDevices again before the next
                    // delete.
                    EditFirmwareTaskEventHandler.this.editFirmwareWin.initializeSelectedDeviceData(getAddDevices());
                }
            }
        });

        // add change firmware event
        this.editFirmwareWin.getSelectFirmware().addItemListener(new ItemListener()
        {
            // The listener keeps the firmware looked up on the last DESELECTED event. When the
            // selection changes, Swing fires DESELECTED for the old item before SELECTED for the
            // new one, so the two firmwares can be compared.
            Firmware deselectedFirmware = new Firmware();

            Firmware selectedFirmware = new Firmware();

            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // read out the original one
                if (e.getStateChange() == ItemEvent.DESELECTED)
                {
                    deselectedFirmware = EditFirmwareTaskEventHandler.this.taskService.findFirmwareByFirmwareName(e.getItem()
                            .toString());
                }

                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    selectedFirmware = EditFirmwareTaskEventHandler.this.taskService.findFirmwareByFirmwareName(e.getItem()
                            .toString());
                    // The device list is kept only when both firmwares have the same rpctype, and
                    // it is cleared when no DESELECTED lookup has given an rpctype. For example,
                    // switching from rpctype 2 to rpctype 3 clears the devices, while switching
                    // from 2 to 2 keeps them.
                    int selectedFirmwareRpctype = selectedFirmware.getRpctype();
                    if (deselectedFirmware.getRpctype() == null
                            || selectedFirmwareRpctype != deselectedFirmware.getRpctype())
                    {
                        // selected firmware not match original device type, clear all temporary added device
                        setAddDevices(null);
                        // The stored list and the table are both emptied, so Save then fails the
                        // device check until devices are added again.
                        EditFirmwareTaskEventHandler.this.editFirmwareWin.initializeSelectedDeviceData(null);
                    }
                }

            }
        });

        // "save" button
        this.editFirmwareWin.getSaveBtn().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                // The flags start true, so a skipped name check counts as passed.
                boolean taskNameFlag = true;
                boolean firmwareFlag = true;
                boolean deviceFlag = true;

                // trigger confirm task name
                String taskName = EditFirmwareTaskEventHandler.this.editFirmwareWin.getTaskNameText().getText();
                List<String> nameList = EditFirmwareTaskEventHandler.this.taskService.findAllTasksName();

                // get task name message
                JTextPane taskNameMessage = EditFirmwareTaskEventHandler.this.editFirmwareWin.getTaskNameMessage();
                String oldTaskName = getSelectedTaskName(tmw);
                // Keeping the selected task's current name skips the duplicate check; only a
                // changed name is checked against all stored names.
                if (!taskName.equals(oldTaskName))
                {
                    taskNameFlag = EditFirmwareTaskEventHandler.this.confirmTaskNameForRun(taskName, nameList, taskNameMessage);
                }

                // trigger confirm Firmware
                // get selected firmware name
                String firmName = (String) EditFirmwareTaskEventHandler.this.editFirmwareWin.getSelectFirmwareBox().getSelectedItem();
                // firmware message
                JTextPane firmwareMessage = EditFirmwareTaskEventHandler.this.editFirmwareWin.getFirmwareMessage();
                // judge firmware name null or not
                firmwareFlag = confirmFirmwareName(firmName, firmwareMessage);

                // The device check uses addDevices, so it reflects additions, deletions and any
                // clearing caused by a firmware change.
                JTextPane deviceMessage = EditFirmwareTaskEventHandler.this.editFirmwareWin.getDeviceMessage();
                // judge device selected
                deviceFlag = confirmSelectedDevice(addDevices, deviceMessage);

                // All three checks have run before this test, so every message is updated on one
                // click.
                if (taskNameFlag && firmwareFlag && deviceFlag)
                {
                    taskId = getSelectedTaskId(tmw);
                    List<Integer> taskIds = getSelectTaskIds(tmw);

                    // Every row of addDevices with a non-null id is sent, not only the rows
                    // selected in the device table.
                    List<Integer> deviceIds = allSelectDeviceIdsForRun();
                    taskService.editFirmwareTask(deviceIds, taskName, taskId, taskIds, firmName);

                    // close current window
                    EditFirmwareTaskEventHandler.this.editFirmwareWin.dispose();

                    // need refresh task main window
                    EditFirmwareTaskEventHandler.this.tmw.initializeTable();
                }

            }
        });

        // "cancel" button
        this.editFirmwareWin.getCancelBtn().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                // close current window
                editFirmwareWin.dispose();

            }
        });
    }

    /**
     * get Selected Firmware
     * 
     * @return
     */
    public String getSelectedFirmware()
    {
        // Looks up the current firmware name of the task selected in the main table, using that
        // task's name as the key.
        String taskName = getSelectedTaskName(tmw);
        return taskService.findSelectedFirmwareName(taskName);
    }

    /**
     * get Selected Device
     * 
     * @return
     */
    public Vector getSelectedDevices()
    {
        // Loads the devices stored for the selected task, looked up by the task's name.
        String taskName = getSelectedTaskName(tmw);
        Vector devices = taskService.findSelectedDevices(taskName);
        return devices;
    }

    /**
     * get rows
     * 
     * @return
     */
    public List<Integer> getRowsExisted()
    {
        // Returns the column 1 value of every device table row, cast to int, in table order.
        List<Integer> rows = new ArrayList<Integer>();
        DefaultTableModel tableModel = (DefaultTableModel) this.editFirmwareWin.getDeviceTable().getModel();
        int rowCount = tableModel.getRowCount();
        for (int i = 0; i < rowCount; i++)
        {
            rows.add((int) tableModel.getValueAt(i, 1));
        }
        return rows;
    }
}
