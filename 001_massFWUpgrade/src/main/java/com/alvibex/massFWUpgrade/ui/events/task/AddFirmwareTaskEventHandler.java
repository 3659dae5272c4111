/*
 * Drives the dialog for creating a firmware upgrade task. Chosen devices live in the inherited
 * addDevices list: the add-device dialog fills it, the delete button trims it, and the window
 * redraws its device table from it through initializeSelectedDeviceData. Switching to a firmware
 * with a different rpctype drops that list. Save validates the task name, the firmware and the
 * device list. It then stores a NotStart task with the firmware name and device ids and refreshes
 * the main task table.
 */
package com.alvibex.massFWUpgrade.ui.events.task;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.Firmware;
import com.alvibex.massFWUpgrade.model.Task;
import com.alvibex.massFWUpgrade.service.business.firmware.FirmwareService;
import com.alvibex.massFWUpgrade.service.business.mapping.MappingService;
import com.alvibex.massFWUpgrade.ui.screens.task.AddDeviceForAddWindow;
import com.alvibex.massFWUpgrade.ui.screens.task.AddFirmwareTaskWindow;
import com.alvibex.massFWUpgrade.ui.screens.task.TaskMainWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;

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

public class AddFirmwareTaskEventHandler extends BaseFirmwareTaskEventHandler {
	private AddFirmwareTaskWindow addFirmwareWin;
	private TaskMainWindow tmw;
	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
	MappingService mappingService = BeanFactory.getBean(MappingService.class);
	FirmwareService firmwareService = BeanFactory.getBean(FirmwareService.class);

	public AddFirmwareTaskEventHandler(final AddFirmwareTaskWindow addFirmwareWin) {

		this.addFirmwareWin = addFirmwareWin;
		tmw = addFirmwareWin.getTaskMainwin();

		this.addFirmwareWin.getAddDeviceBtn().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				JTextPane firmwareMessage = addFirmwareWin.getFirmwareMessage();
				String firmwareName = (String) addFirmwareWin.getSelectFirmwareBox().getSelectedItem();
				// The device dialog opens only once a firmware passes the check, because that
				// dialog lists devices by the selected firmware's name.
				boolean firmwareNameRight = confirmFirmwareName(firmwareName, firmwareMessage);

				if (!firmwareNameRight) {
					return;
				} else {
					addFirmwareWin.getFirmwareMessage().setText(bundle.getString("emptyMessage"));
					addFirmwareWin.getDeviceMessage().setText(bundle.getString("emptyMessage"));
					// The new dialog's handler reaches this window's handler through the window,
					// so both work on the same device list.
					AddDeviceForAddWindow addDevice = new AddDeviceForAddWindow(addFirmwareWin);
					addDevice.setVisible(true);
					addDevice.setResizable(false);

				}

			}
		});

		this.addFirmwareWin.getDeleteDeviceBtn().addActionListener(new ActionListener() {


			@Override
			public void actionPerformed(ActionEvent e) {

				int[] selectRows = addFirmwareWin.getDeviceTable().getSelectedRows();

				Vector<Vector> allDevices = getAddDevices();

				List<Integer> selectDeviceIds = new ArrayList<Integer>();
				for (int i = 0; i < selectRows.length; i++) {
					// Table row indices index straight into the device list, which relies on the
					// table showing that list in the same order. The collected ids only serve to
					// test that something is selected.
					selectDeviceIds.add((Integer) allDevices.get(selectRows[i]).get(1));
				}

				if (selectDeviceIds == null || selectDeviceIds.size() == 0) {
					addFirmwareWin.getDeviceMessage().setText(
							bundle.getString("AddConfigUpdateTaskWindow.JLabel.DeviceEmptyMessage"));
					return;
				} else {
					addFirmwareWin.getDeviceMessage().setText(bundle.getString("emptyMessage"));
				}


				// each removal shifts the later rows up by one
				for (int i = 0; i < selectRows.length; i++) {
					addDevices.remove(selectRows[i] - i);
				}

				addFirmwareWin.initializeSelectedDeviceData();

			}
		});

		this.addFirmwareWin.getSelectFirmware().addItemListener(new ItemListener() {

			Firmware oldFirmware = new Firmware();
			Firmware newFirmware = new Firmware();

			@Override
			public void itemStateChanged(ItemEvent e) {

				// A combo box fires DESELECTED for the previous item before SELECTED for the new
				// one, so oldFirmware already holds the prior firmware when the comparison runs.
				if (e.getStateChange() == ItemEvent.DESELECTED) {

					oldFirmware = taskService.findFirmwareByFirmwareName(e.getItem().toString());
				}

				if (e.getStateChange() == ItemEvent.SELECTED) {

					newFirmware = taskService.findFirmwareByFirmwareName(e.getItem().toString());

					int oldFirmwareRpctype = oldFirmware.getRpctype();
					int newFirmwareRpctype = newFirmware.getRpctype();
					// Devices collected for one rpctype are dropped when the new firmware has
					// another, and the device table is redrawn from the cleared list.
					if (newFirmwareRpctype != oldFirmwareRpctype) {

						setAddDevices(null);
						addFirmwareWin.initializeSelectedDeviceData();
					}
				}
			}
		});

		this.addFirmwareWin.getSaveBtn().addActionListener(new ActionListener() {


			@Override
			public void actionPerformed(ActionEvent e) {

				String taskName = addFirmwareWin.getTaskNameText().getText();
				List taskNameList = taskService.findAllTasksName();
				JTextPane pane = addFirmwareWin.getTaskNameMessage();
				boolean taskNameRight = confirmTaskNameForRun(taskName, taskNameList, pane);

				JTextPane firmwareMessage = addFirmwareWin.getFirmwareMessage();
				String firmwareName = (String) addFirmwareWin.getSelectFirmwareBox().getSelectedItem();
				boolean firmwareNameRight = confirmFirmwareName(firmwareName, firmwareMessage);

				JTextPane deviceMessage = addFirmwareWin.getDeviceMessage();
				// All three checks run before any result is tested, so a single click updates
				// every message pane.
				boolean deviceRight = confirmSelectedDevice(addDevices, deviceMessage);

				if (!taskNameRight || !firmwareNameRight || !deviceRight) {
					return;
				} else {

					Task task = createTask(taskName);
					task.setStatus(MassFMUpgradeEnums.TaskStatus.NotStart.type);

					List<Integer> deviceIds = allSelectDeviceIdsForRun();

					// The dialog is disposed before the main table is refreshed. The task is
					// already stored by then, so the refreshed table includes it.
					taskService.saveFirmwareTask(task, firmwareName, deviceIds);
					addFirmwareWin.dispose();
					tmw.initializeTable();
				}
			}
		});

		this.addFirmwareWin.getCancelBtn().addActionListener(new ActionListener() {


			@Override
			public void actionPerformed(ActionEvent e) {
				addFirmwareWin.dispose();
			}
		});
	}

	/**
	 * Collects the column-1 ids of the mapping main window's target device rows. It turns each
	 * target device id into its underlying device id through mappingService, then loads the device
	 * rows for those ids. With no target devices the service is called with an empty list.
	 */
	@SuppressWarnings("unchecked")
	public Vector<Vector> getAllTargetDevices() {

		Vector<Vector> targetDevices = addFirmwareWin.getMappingMainWindow().getTargetDevices();
		List<Integer> allTargetDeviceIds = new ArrayList();
		if (targetDevices != null && targetDevices.size() > 0) {
			for (int i = 0; i < targetDevices.size(); i++) {
				allTargetDeviceIds.add((Integer) targetDevices.get(i).get(1));
			}
		}

		List<Integer> allDeviceIds = new ArrayList();
		if (allTargetDeviceIds != null && allTargetDeviceIds.size() > 0) {
			for (int i = 0; i < allTargetDeviceIds.size(); i++) {

				allDeviceIds.add(mappingService.findTargetDeviceById(allTargetDeviceIds.get(i))
						.getDevice().getId());
			}
		}

		Vector<Vector> devices = mappingService.findAllTargetDevices(allDeviceIds);
		return devices;

	}


	@SuppressWarnings("unchecked")
	public List<Integer> getRowsExisted() {

		List<Integer> idList = new ArrayList<Integer>();

		// The cast requires the device table to use a DefaultTableModel. Column 1 of each row
		// holds the device id, and the ids are returned in row order.
		DefaultTableModel tableModel = (DefaultTableModel) addFirmwareWin.getDeviceTable().getModel();
		int rowCount = tableModel.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			idList.add((Integer) tableModel.getValueAt(i, 1));
		}
		return idList;
	}

}
