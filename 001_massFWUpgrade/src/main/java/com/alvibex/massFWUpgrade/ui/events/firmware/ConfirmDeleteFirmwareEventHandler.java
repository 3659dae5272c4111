/*
 * Handles the delete-confirmation dialog: OK deletes the selected firmware ids and the tasks found
 * for them, then refreshes both the firmware and task tables; Cancel only closes it.
 */
package com.alvibex.massFWUpgrade.ui.events.firmware;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.service.business.firmware.FirmwareService;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.ui.screens.firmware.ConfirmDeleteFirmwareWindow;
import com.alvibex.massFWUpgrade.ui.screens.firmware.FirmwareMainWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConfirmDeleteFirmwareEventHandler {
	private FirmwareMainWindow fmw;
	private ConfirmDeleteFirmwareWindow cdw;

	public ConfirmDeleteFirmwareEventHandler(
			final ConfirmDeleteFirmwareWindow cdw) {
		this.cdw = cdw;

		// get main window
		fmw = this.cdw.getFirmwareMainWindow();

		cdw.getOkBtn().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				FirmwareService firmwareService = BeanFactory
						.getBean(FirmwareService.class);
				TaskService taskService = BeanFactory
						.getBean(TaskService.class);
				List<Integer> deletedFirIds = cdw.getIds();
				// Task ids are looked up first, while the firmware ids are still in place.
				List<Integer> taskIds = taskService.findTaskIdByFirIds(deletedFirIds);
				firmwareService.deleteFirmwares(deletedFirIds);
				if (taskIds != null && taskIds.size() != 0) {
					// Duplicate task ids are collapsed through a set before deletion; for [7, 7,
					// 9] the task service receives 7 and 9, in set order.
					Set<Integer> taskIdSet = new HashSet<Integer>();
					taskIdSet.addAll(taskIds);
					taskIds.clear();
					taskIds.addAll(taskIdSet);
					taskService.deleteTask(taskIds);
				}
				cdw.dispose();
				fmw.initializeTable();
				// The task table is refreshed too, so removed tasks disappear from that view.
				fmw.getMainScreen().getTaskMainWindow().initializeTable();
			}
		});

		cdw.getCancelBtn().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				cdw.dispose();
			}
		});
	}

}
