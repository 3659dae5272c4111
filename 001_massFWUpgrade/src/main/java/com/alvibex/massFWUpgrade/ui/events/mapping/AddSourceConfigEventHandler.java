/*
 * Lets the user pick a source Config for the mapping selected in the main window. Save reads the
 * chosen table row, attaches that row's Config to the first selected mapping, saves it and
 * refreshes the main window's source-config table. Cancel only closes the dialog. getSourceConfigs
 * supplies the candidate rows, filtered by the Config in the main window's first source-device
 * row. getSelectedRow finds the row flagged in column 2.
 */
package com.alvibex.massFWUpgrade.ui.events.mapping;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.Config;
import com.alvibex.massFWUpgrade.model.Mapping;
import com.alvibex.massFWUpgrade.service.business.mapping.MappingService;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.ui.screens.mapping.AddSourceConfigWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.util.SysErrorMsg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class AddSourceConfigEventHandler {
	private AddSourceConfigWindow scw;
	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
	/**
	 * Fetched once per handler from BeanFactory and shared by the Save listener and
	 * getSourceConfigs.
	 */
	MappingService mappingService = BeanFactory.getBean(MappingService.class);
	TaskService taskService = BeanFactory.getBean(TaskService.class);

	public AddSourceConfigEventHandler(AddSourceConfigWindow scw) {
		this.scw = scw;
		scw.getSaveBtn().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selectTableRow = scw.getSourceConfigTable().getSelectedRow();
				// With no table row selected, only the message is shown and the dialog stays open.
				if (selectTableRow < 0) {
					scw.getErrorMessage().setText(SysErrorMsg.selectedRequired((bundle.getString("AddSourceConfigWindow.WarningDialog.JLabel.SelectSourceConfig"))));
				} else {
					// Column 1 of the source-config table holds the Config object itself, not
					// display text.
					Config c = (Config) scw.getSourceConfigTable().getValueAt(selectTableRow, 1);
					MappingEventHandler h = scw.getMappingMainWindow().getMappingEventHandler();
					// Only the first selected mapping receives the config, even when several are
					// selected.
					int mappingId = h.allSelectedMappings().get(0);
					Mapping mapping = mappingService.findMappingById(mappingId);
					mapping.setConfig(c);
					mappingService.updateMapping(mapping);
					h.updateSourceConfigTable(c.getId());
					scw.dispose();
				}
			}
		});

		scw.getCancelBtn().addActionListener(new ActionListener() {
			@SuppressWarnings("unchecked")
			public void actionPerformed(ActionEvent e) {
				scw.dispose();
			}
		});

	}

	public Vector<Vector> getSourceConfigs() {
		Vector<Vector> devices = scw.getMappingMainWindow().getSourceDevice();
		Config device = null;
		// With no source-device rows, device stays null and is passed to findAllSourceConfigs as
		// it is.
		if (devices != null && devices.size() > 0) {
			device = (Config) devices.get(0).get(1);
		}
		Vector<Vector> v = mappingService.findAllSourceConfigs(device);
		return v;
	}

	public int getSelectedRow() {
		int selectedIndex = -1;
		DefaultTableModel model = (DefaultTableModel) scw.getSourceConfigTable().getModel();
		int rowCount = model.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			// column 2 holds 1 for the selected row
			boolean aa = (Integer) model.getValueAt(i, 2) == 1;
			// Later matches overwrite earlier ones, so the last flagged row wins. Flags in rows 1
			// and 3 give 3, and no flag gives -1.
			if (aa) {
				selectedIndex = i;
			}
		}
		return selectedIndex;
	}

}
