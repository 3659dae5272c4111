/*
 * Wires the firmware main window. The add button opens the file-selection dialog, and the delete
 * button opens a confirmation dialog for the selected firmware ids. A table-selection listener
 * keeps the delete button enabled only when the selection is non-empty and the service does not
 * report it as used by a running task. The button and the listener both read the selection through
 * getSelectedFirmwares, which maps selected table rows to ids.
 */
package com.alvibex.massFWUpgrade.ui.events.firmware;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.service.business.firmware.FirmwareService;
import com.alvibex.massFWUpgrade.ui.screens.firmware.ChooseFirmwareFileWindow;
import com.alvibex.massFWUpgrade.ui.screens.firmware.ConfirmDeleteFirmwareWindow;
import com.alvibex.massFWUpgrade.ui.screens.firmware.FirmwareMainWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;
import com.alvibex.massFWUpgrade.util.SysErrorMsg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Firmware Event Handler.
 * 
 */
public class FirmwareEventHandler
{
	private FirmwareMainWindow fmw;
	FirmwareService firmwareService = BeanFactory.getBean(FirmwareService.class);

	public FirmwareEventHandler(final FirmwareMainWindow fmw) {
		this.fmw = fmw;

		/* add new firmware to database */
		fmw.getAddFirmwareBtn().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//choose the fm file
				ChooseFirmwareFileWindow cfw = new com.alvibex.massFWUpgrade.ui.screens.firmware.ChooseFirmwareFileWindow(fmw);
				cfw.setVisible(true);

			}
		});

		/* delete firmware from database */
		fmw.getDeleteFirmwareBtn().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				List<Integer> deletedFirIds = getSelectedFirmwares();

				if (deletedFirIds != null && deletedFirIds.size() != 0) {

					// When the service reports the selection as used by a running task, deletion
					// is refused with a warning; otherwise the confirm dialog takes the ids.
					boolean used = firmwareService
							.isUsedByRunningTask(deletedFirIds);

					if (used) {
						UiUtil.createWarningDialogWithMessage(
								SysErrorMsg.deleteRunningTaskFirmware(), fmw.getMainScreen());
					} else {
						ConfirmDeleteFirmwareWindow cdw = new com.alvibex.massFWUpgrade.ui.screens.firmware.ConfirmDeleteFirmwareWindow(
								fmw, deletedFirIds);
						cdw.setVisible(true);
					}

				} else {
					// Reached when no rows are selected.
					UiUtil.createWarningDialogWithMessage(
							SysErrorMsg.fileSeletedRequired(), fmw.getMainScreen());
					return;
				}
			}
		});
		
		
		fmw.getFirmwareTable().getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			@Override
			public void valueChanged(ListSelectionEvent e) {
				List<Integer> deletedFirIds = getSelectedFirmwares();
				if (deletedFirIds != null && deletedFirIds.size() > 0) {
					// Enabled first, then disabled again if the selected firmwares are used by a
					// running task.
					fmw.getDeleteFirmwareBtn().setEnabled(true);
					if (firmwareService
						.isUsedByRunningTask(deletedFirIds))
						fmw.getDeleteFirmwareBtn().setEnabled(false);
				}
				else {
					fmw.getDeleteFirmwareBtn().setEnabled(false);
				}
			}
		});
	}

	/*
	 * Get an array of firmware detail from the FirmwareService object for the
	 * firmware table.
	 */
	public Vector<Vector> getFirmwaresDetail() {
		return firmwareService.findAllFirmwares();
	}

	/*
	 * Return the ids of the selected firmwares.
	 */
	public List<Integer> getSelectedFirmwares() {
		// Selected rows are view indices read back with getValueAt, and column 4 of each must hold
		// the firmware id as an Integer or the cast fails. An empty selection gives an empty list,
		// not null.
		int rows[] = fmw.getFirmwareTable().getSelectedRows();
		List<Integer> idList = new ArrayList<Integer>();
		if (rows != null && rows.length > 0) {
			for (int row : rows) {
				idList.add(((Integer) fmw.getFirmwareTable().getValueAt(row, 4)).intValue());
			}
		}
		return idList;
	}
}
