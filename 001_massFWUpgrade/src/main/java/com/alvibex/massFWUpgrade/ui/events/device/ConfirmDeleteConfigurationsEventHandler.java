/*
 * Wires the delete-configurations dialog. OK deletes the selected configuration IDs through
 * DeviceService, closes the dialog, and reloads the device, mapping and task tables. Cancel only
 * closes the dialog. No mappings or tasks are deleted here, only configurations.
 */
package com.alvibex.massFWUpgrade.ui.events.device;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.service.business.device.DeviceService;
import com.alvibex.massFWUpgrade.service.business.mapping.MappingService;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.ui.screens.device.ConfirmDeleteConfigurationsWindow;
import com.alvibex.massFWUpgrade.ui.screens.device.DeviceMainWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

public class ConfirmDeleteConfigurationsEventHandler {

	private DeviceMainWindow dmw;
	private ConfirmDeleteConfigurationsWindow confirmDelete;

	public ConfirmDeleteConfigurationsEventHandler(final ConfirmDeleteConfigurationsWindow confirmDelete) {
		this.confirmDelete = confirmDelete;
		dmw = confirmDelete.getDeviceMainWindow();
		this.confirmDelete.getOkBtn().addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				List<Integer> configIds = confirmDelete.getConfigIds();
				DeviceService deviceService = BeanFactory.getBean(DeviceService.class);
				MappingService mappingService = BeanFactory.getBean(MappingService.class);
				TaskService taskService = BeanFactory.getBean(TaskService.class);				
                // The deletion finishes before the dialog closes and before the tables reload, so
                // each reloaded table reads the state after the delete.
                deviceService.deleteConfig(configIds);
                ConfirmDeleteConfigurationsEventHandler.this.confirmDelete.dispose();
                // All three tables are rebuilt, so the mapping and task views show the state as it
                // is after the delete.
                dmw.initializeTable();
				dmw.getMainScreen().getMappingMainWindow().initializeTable();
				dmw.getMainScreen().getTaskMainWindow().initializeTable();
			}
			
		});
		
		this.confirmDelete.getCancelBtn().addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ConfirmDeleteConfigurationsEventHandler.this.confirmDelete.dispose();
			}
		});
	}
}
