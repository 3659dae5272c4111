/*
 * Handles the add-mapping dialog. Save checks the typed name against every stored mapping, stores
 * a new Mapping, refreshes the main mapping window, selects a row and closes the dialog. Cancel
 * only closes the dialog. All of this runs inside the Save listener, using the MappingService from
 * BeanFactory and the MappingEventHandler owned by the main window.
 */
package com.alvibex.massFWUpgrade.ui.events.mapping;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.Mapping;
import com.alvibex.massFWUpgrade.service.business.mapping.MappingService;
import com.alvibex.massFWUpgrade.ui.screens.mapping.AddMappingWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.util.SysErrorMsg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

@SuppressWarnings("unchecked")
public class AddMappingEventHandler {
	private AddMappingWindow amw;
	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

	public AddMappingEventHandler(AddMappingWindow amw) {
		this.amw = amw;
		amw.getSaveBtn().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String mappingName = amw.getMappingNameText().getText();
				MappingService mappingService = BeanFactory.getBean(MappingService.class);
				// Each row of findAllMappings is itself a Vector whose element 0 is the mapping
				// name. Names are compared after trimming both sides, so " Pump " clashes with
				// "Pump".
				Vector mappings = mappingService.findAllMappings();
				boolean isExisted = false;
				for (int i = 0; i < mappings.size(); i++) {
					String name = (String) ((Vector) mappings.get(i)).get(0);
					if (mappingName.trim().equals(name.trim())) {
						amw.getMessageText().setText(SysErrorMsg.isExisted((bundle.getString("AddMappingWindow.Label.MappingName"))));
						isExisted = true;
						break;
					}
				}
				// This runs after the duplicate scan, so the required-field message replaces any
				// duplicate message. Only an exactly empty string counts as missing here.
				if (mappingName.equals("")) {
					amw.getMessageText().setText(SysErrorMsg.getRequiredField((bundle.getString("AddMappingWindow.Label.MappingName"))));
				} else {
					if (!isExisted) {
						Mapping mapping = new Mapping();
						mapping.setName(mappingName);
						mappingService.addMapping(mapping);
						MappingEventHandler h = amw.getMappingMainWindow().getMappingEventHandler();
						// Reloads the mapping table, then refreshes the source-config and
						// target-device tables with -1 and null rather than a config id or a
						// mapping.
						h.updateMappingTable();
						h.updateSourceConfigTable(-1);
						h.updateTargetDeviceTable(null);
						JTable mappingTable = amw.getMappingMainWindow().getMappingTable();
						ListSelectionModel selectModel = mappingTable.getSelectionModel();
						// Selects the table's last row: with 5 rows this is the interval 4 to 4.
						selectModel.setSelectionInterval(mappingTable.getRowCount() - 1, mappingTable.getRowCount() - 1);
						mappingTable.setSelectionModel(selectModel);
						amw.dispose();
					}
				}
			}
		});

		amw.getCancelBtn().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				amw.dispose();
			}
		});
	}

}
