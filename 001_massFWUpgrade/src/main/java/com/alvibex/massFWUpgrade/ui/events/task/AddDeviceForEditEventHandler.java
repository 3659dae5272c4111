/*
 * Handles the dialog that picks extra devices for a firmware task being edited. OK reads device
 * ids from column 1 of the selected rows and rejects an empty selection or a total above 48. It
 * then copies the matching rows from the dialog's detail data and merges them into the list held
 * by the edit window's handler. That merged list is passed straight to the edit window to redraw
 * its device table before the dialog closes. getAllDevices looks devices up by the edit window's
 * selected firmware name.
 */
package com.alvibex.massFWUpgrade.ui.events.task;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.ui.screens.task.AddDeviceForEditWindow;
import com.alvibex.massFWUpgrade.ui.screens.task.EditFirmwareTaskWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

public class AddDeviceForEditEventHandler  {
	private EditFirmwareTaskWindow editFirmwareWin;
	private AddDeviceForEditWindow addDeviceForEditWin;
	private EditFirmwareTaskEventHandler editFirmwareEvent;    // Event object for edit firmware task window
	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
	TaskService taskService = BeanFactory.getBean(TaskService.class);
	private Vector<Vector> devicesDetail;
	private int[] selectDeviceRows;

	public AddDeviceForEditEventHandler(final AddDeviceForEditWindow addDeviceForEditWin) {

		this.addDeviceForEditWin = addDeviceForEditWin;
		editFirmwareWin = addDeviceForEditWin.getEditFirmwareWin();
		// The edit window's handler owns the shared device list, so the edit window must have
		// created it before this dialog is built.
		editFirmwareEvent = addDeviceForEditWin.getEditFirmwareWin().getEditFirmwareEvent();

		this.addDeviceForEditWin.getOkBtn().addActionListener(new ActionListener() {


			@Override
			public void actionPerformed(ActionEvent e) {

				List deviceIds = allSelectDeviceIds();
				if (deviceIds == null || deviceIds.size() == 0) {
					addDeviceForEditWin.getSelectDeviceMessage().setText(
							bundle.getString("AddDeviceWindow.JLabel.DeviceEmptyMessage"));
					return;
				}

				// For example, 40 devices already listed plus 9 selected gives 49, which is above
				// 48, so the message is shown and nothing is merged.
				int totalDeviceNumber = editFirmwareWin.getDeviceTable().getRowCount()
						+ deviceIds.size();
				// a task holds at most 48 devices
				if (totalDeviceNumber > 48) {
					addDeviceForEditWin.getSelectDeviceMessage().setText(
							bundle.getString("AddDeviceWindow.JLabel.TooManyDeviceMessage"));
					return;
				} else {
					addDeviceForEditWin.getSelectDeviceMessage().setText(bundle.getString("emptyMessage"));
				}

				Vector selectDevices = new Vector();
				devicesDetail = addDeviceForEditWin.getAddDeviceDetail();
				for (int i = 0; i < deviceIds.size(); i++) {
					for (int j = 0; j < devicesDetail.size(); j++) {
						if (devicesDetail.get(j).get(1) == deviceIds.get(i)) {
							Vector selectDevice = devicesDetail.get(j);
							// A fresh Vector per row keeps the edited task's list from sharing row
							// objects with the dialog's detail data.
							Vector newSelectedDevice = new Vector();
							newSelectedDevice.addAll(selectDevice);

							selectDevices.add(newSelectedDevice);
						}
					}
				}

				Vector<Vector> allDevices = editFirmwareEvent.getAddDevices();
				if (allDevices == null || allDevices.size() == 0) {
					editFirmwareEvent.setAddDevices(selectDevices);
				} else {
					// Existing rows that are not equal, element by element, to a new selection are
					// appended after the new ones, so newly picked devices come first.
					for (Vector allDevice : allDevices) {
						if (!selectDevices.contains(allDevice)) {
							selectDevices.add(allDevice);
						}
					}
					editFirmwareEvent.setAddDevices(selectDevices);
				}


				// Unlike the add flow, the merged rows are handed to the window directly instead
				// of being read back from the handler.
				editFirmwareWin.initializeSelectedDeviceData(selectDevices);
				addDeviceForEditWin.dispose();
			}
		});

		this.addDeviceForEditWin.getCancelBtn().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				addDeviceForEditWin.dispose();
			}
		});
	}

	public Vector getAllDevices() {

		String firmwareName = (String) editFirmwareWin.getSelectFirmwareBox().getSelectedItem();
		return taskService.findAllDeviceByType(firmwareName);
	}

	private List<Integer> allSelectDeviceIds() {
		// Column 1 of the dialog's table holds the device id. An empty selection yields an empty
		// list.
		selectDeviceRows = addDeviceForEditWin.getDeviceTable().getSelectedRows();
		List selectDeviceRowIds = new ArrayList();
		if (selectDeviceRows.length > 0) {
			for (int i = 0; i < selectDeviceRows.length; i++) {
				selectDeviceRowIds.add((Integer) addDeviceForEditWin.getDeviceTable().getValueAt(
						selectDeviceRows[i], 1));
			}
		}
		return selectDeviceRowIds;

	}
}
