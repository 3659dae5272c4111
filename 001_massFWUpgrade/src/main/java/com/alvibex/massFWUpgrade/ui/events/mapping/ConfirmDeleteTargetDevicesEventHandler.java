/*
 * Confirms deleting target devices. OK removes the devices selected in the mapping window, reloads
 * the first selected mapping, refreshes its target-device table and saves it. Cancel only closes
 * the dialog.
 */
package com.alvibex.massFWUpgrade.ui.events.mapping;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.Mapping;
import com.alvibex.massFWUpgrade.service.business.mapping.MappingService;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.ui.screens.mapping.ConfirmDeleteTargetDevicesWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

public class ConfirmDeleteTargetDevicesEventHandler {
	private ConfirmDeleteTargetDevicesWindow confirmDelete;
	TaskService taskService = BeanFactory.getBean(TaskService.class);

	public ConfirmDeleteTargetDevicesEventHandler(ConfirmDeleteTargetDevicesWindow confirmDelete) {
		this.confirmDelete = confirmDelete;
		this.confirmDelete.getOkBtn().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				MappingService mappingService = BeanFactory.getBean(MappingService.class);
				MappingEventHandler h = confirmDelete.getMappingMainWindow().getMappingEventHandler();
				List<Integer> ids = h.getSelectedTargetDevices();
				// A null or empty selection skips the delete, but the mapping is still reloaded
				// and its table refreshed below.
				if (ids != null && ids.size() > 0) {
					mappingService.deleteTargetDevicesByIds(ids);
				}
				// The mapping is fetched from the service after the delete, and only the first
				// selected mapping is used.
				Mapping mapping = mappingService.findMappingById(h.allSelectedMappings().get(0));
				if (mapping != null) {
					h.updateTargetDeviceTable(mapping);
					mappingService.updateMapping(mapping);
				}
				confirmDelete.dispose();
			}
		});

		this.confirmDelete.getCancelBtn().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				confirmDelete.dispose();
			}
		});

	}
}
