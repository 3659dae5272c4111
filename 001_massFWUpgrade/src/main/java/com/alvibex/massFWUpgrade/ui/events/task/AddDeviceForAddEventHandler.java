/*
 * Handles the dialog that picks devices to add to a new firmware task. OK reads device ids from
 * column 1 of the selected rows and rejects an empty selection or a total above 48. It then copies
 * the matching rows from the dialog's detail data and merges them into the device list held by the
 * firmware task window's handler. Finally it asks that window to redraw its device table and
 * closes. getAllDevices looks devices up by the firmware name selected in the parent window.
 */
package com.alvibex.massFWUpgrade.ui.events.task;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.ui.screens.task.AddDeviceForAddWindow;
import com.alvibex.massFWUpgrade.ui.screens.task.AddFirmwareTaskWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

public class AddDeviceForAddEventHandler extends BaseFirmwareTaskEventHandler {
	private AddFirmwareTaskWindow addFirmwareWin;
	private AddDeviceForAddWindow addDeviceForAddWin;
	AddFirmwareTaskEventHandler addFirmwareEvent;    // Event object for add firmware task window
	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
	TaskService taskService = BeanFactory.getBean(TaskService.class);
	private Vector<Vector> devicesDetail;
	private int[] selectDeviceRows;

	public AddDeviceForAddEventHandler(final AddDeviceForAddWindow addDeviceForAddWin) {

		this.addDeviceForAddWin = addDeviceForAddWin;
		addFirmwareWin = addDeviceForAddWin.getAddFirmwareWin();
		// The parent window's handler owns the device list this dialog writes into, so it must
		// already exist when this dialog is built.
		addFirmwareEvent = addFirmwareWin.getAddFirmwareEvent();


		this.addDeviceForAddWin.getDeviceTable().addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {

			}

		});

		this.addDeviceForAddWin.getOkBtn().addActionListener(new ActionListener() {


			@Override
			public void actionPerformed(ActionEvent e) {

				List deviceIds = allSelectDeviceIds();
				if (deviceIds == null || deviceIds.size() == 0) {
					addDeviceForAddWin.getSelectDeviceMessage().setText(
							bundle.getString("AddDeviceWindow.JLabel.DeviceEmptyMessage"));
					return;
				}

				// Rows already in the parent's device table are added to the new selection. For
				// example, 45 existing rows plus 4 selected gives 49, which is rejected and leaves
				// the task's list unchanged.
				int totalDeviceNumber = addFirmwareWin.getDeviceTable().getRowCount()
						+ deviceIds.size();
				// a task holds at most 48 devices
				if (totalDeviceNumber > 48) {
					addDeviceForAddWin.getSelectDeviceMessage().setText(
							bundle.getString("AddDeviceWindow.JLabel.TooManyDeviceMessage"));
					return;
				} else {
					addDeviceForAddWin.getSelectDeviceMessage().setText(bundle.getString("emptyMessage"));
				}

				Vector selectDevices = new Vector();
				devicesDetail = addDeviceForAddWin.getAddDeviceDetail();
				for (int i = 0; i < deviceIds.size(); i++) {
					for (int j = 0; j < devicesDetail.size(); j++) {
						if (devicesDetail.get(j).get(1) == deviceIds.get(i)) {
							Vector selectDevice = devicesDetail.get(j);
							// Each chosen row is copied into a new Vector, so the task's list does
							// not share row objects with the dialog's detail data.
							Vector newSelectedDevice = new Vector();
							newSelectedDevice.addAll(selectDevice);

							selectDevices.add(newSelectedDevice);
						}
					}
				}

				Vector<Vector> allDevices = addFirmwareEvent.getAddDevices();
				if (allDevices == null || allDevices.size() == 0) {
					addFirmwareEvent.setAddDevices(selectDevices);
				} else {
					// Newly selected rows come first. An existing row is appended only when no
					// equal row is present, and Vector equality compares element by element, so
					// adding a device twice does not list it twice.
					for (Vector allDevice : allDevices) {
						if (!selectDevices.contains(allDevice)) {
							selectDevices.add(allDevice);
						}
					}
					addFirmwareEvent.setAddDevices(selectDevices);
				}

				addFirmwareWin.initializeSelectedDeviceData();

				addDeviceForAddWin.dispose();
			}
		});

		this.addDeviceForAddWin.getCancelBtn().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				addDeviceForAddWin.dispose();
			}
		});
	}

	public Vector getAllDevices() {

		String firmwareName = (String) addFirmwareWin.getSelectFirmwareBox().getSelectedItem();
		return taskService.findAllDeviceByType(firmwareName);
	}

	private List<Integer> allSelectDeviceIds() {
		// Returns an empty list, never null, when nothing is selected. The selected row indices
		// are also kept in a field.
		selectDeviceRows = addDeviceForAddWin.getDeviceTable().getSelectedRows();
		List selectDeviceRowIds = new ArrayList();
		if (selectDeviceRows.length > 0) {
			for (int i = 0; i < selectDeviceRows.length; i++) {
				selectDeviceRowIds.add((Integer) addDeviceForAddWin.getDeviceTable().getValueAt(
						selectDeviceRows[i], 1));
			}
		}
		return selectDeviceRowIds;

	}
}
