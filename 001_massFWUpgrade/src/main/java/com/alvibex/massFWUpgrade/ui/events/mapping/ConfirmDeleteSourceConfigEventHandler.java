/*
 * Confirms removing the source config from a mapping. OK clears the mapping's config, deletes its
 * target devices, saves the mapping and refreshes the source-config and target-device tables.
 * Cancel only closes the dialog.
 */
package com.alvibex.massFWUpgrade.ui.events.mapping;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.Mapping;
import com.alvibex.massFWUpgrade.service.business.mapping.MappingService;
import com.alvibex.massFWUpgrade.ui.screens.mapping.ConfirmDeleteSourceConfigWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ConfirmDeleteSourceConfigEventHandler {
	private ConfirmDeleteSourceConfigWindow confirmDelete;

	public ConfirmDeleteSourceConfigEventHandler(ConfirmDeleteSourceConfigWindow confirmDelete) {
		this.confirmDelete = confirmDelete;
		this.confirmDelete.getOkBtn().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				MappingService mappingService = BeanFactory.getBean(MappingService.class);
				Mapping mapping = confirmDelete.getSelectMapping();
				// With no selected mapping nothing changes, but the dialog still closes.
				if (mapping != null) {
					mapping.setConfig(null);
					// The target devices are removed along with the config. setConfig(null) comes
					// first, so updateMapping stores the mapping without a config.
					mappingService.deleteTargetDevicesByMapping(mapping);
					mappingService.updateMapping(mapping);
					MappingEventHandler h = confirmDelete.getMappingMainWindow().getMappingEventHandler();
					h.updateSourceConfigTable(-1);
					h.updateTargetDeviceTable(mapping);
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
