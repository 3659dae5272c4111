/*
 * Handles the rename dialog for an existing mapping. Save checks the new name against every stored
 * mapping name, allowing the mapping's own current name, and writes the new name. It then
 * refreshes the mapping table, reselects the edited row and reloads that mapping's source-config
 * and target-device tables. Cancel only closes the dialog. The name check reads Vector rows from
 * findAllMappings, while the row lookup uses the Mapping list from findAllMappings2.
 */
package com.alvibex.massFWUpgrade.ui.events.mapping;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.Mapping;
import com.alvibex.massFWUpgrade.service.business.mapping.MappingService;
import com.alvibex.massFWUpgrade.ui.screens.mapping.EditMappingWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.util.SysErrorMsg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JTable;

@SuppressWarnings("unchecked")
public class EditMappingEventHandler {
	private EditMappingWindow emw;
	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

	public EditMappingEventHandler(EditMappingWindow emw) {
		this.emw = emw;
		emw.getSaveBtn().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String newMappingName = emw.getMappingNameText().getText();
				MappingService mappingService = BeanFactory.getBean(MappingService.class);
				Vector mappings = mappingService.findAllMappings();
				boolean isExisted = false;
				Mapping mapping = emw.getSelectMapping();
				for (int i = 0; i < mappings.size(); i++) {
					// Element 0 of each row Vector is the name, and the comparison trims both
					// sides.
					String name = (String) ((Vector) mappings.get(i)).get(0);
					if (newMappingName.trim().equals(name.trim())) {
						emw.getMessageText().setText(SysErrorMsg.isExisted((bundle.getString("AddMappingWindow.Label.MappingName"))));
						isExisted = true;
						break;
					}
				}
				// keeping the mapping's own name is not a conflict
				if (newMappingName.trim().equals(mapping.getName().trim())) {
					// Renaming "Pump" to "Pump " matches its own name after trimming. The clash
					// found above is cleared, so the save goes ahead.
					isExisted = false;
				}
				if (newMappingName.equals("")) {
					emw.getMessageText().setText(SysErrorMsg.getRequiredField((bundle.getString("AddMappingWindow.Label.MappingName"))));
				} else {
					if (!isExisted) {
						JTable mappingTable = emw.getMappingMainWindow().getMappingTable();
						mapping.setName(newMappingName);
						mappingService.updateMapping(mapping);
						MappingEventHandler h = emw.getMappingMainWindow().getMappingEventHandler();
						h.updateMappingTable();
						int mappingId = mapping.getId();
						// Stays 0 when the edited id is not found in the list.
						int rowIndex = 0;
						List<Mapping> list = mappingService.findAllMappings2();
						if (list != null && list.size() > 0) {
							// The position in findAllMappings2 is used as the table row: if the
							// edited id is third in the list, rowIndex is 2.
							for (int i = 0; i < list.size(); i++) {
								Mapping m = list.get(i);
								if (m.getId() == mappingId) {
									rowIndex = i;
								}
							}
						}
						// addSelectionInterval adds the row to the current selection rather than
						// replacing it.
						mappingTable.getSelectionModel().addSelectionInterval(rowIndex, rowIndex);
						// A mapping without a config skips the source-config refresh.
						if (mapping.getConfig() != null) {
							h.updateSourceConfigTable(mapping.getConfig().getId());
						}
						h.updateTargetDeviceTable(mapping);
						emw.dispose();
					}
				}
			}
		});

		emw.getCancelBtn().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				emw.dispose();
			}
		});
	}
}
