/*
 * Wires the abort confirmation dialog. OK closes the dialog and then sets the progress flag in
 * DeviceEventHandler to Cancel, passing no device list. Cancel only closes the dialog.
 */
package com.alvibex.massFWUpgrade.ui.events.device;

import com.alvibex.massFWUpgrade.ui.screens.device.ConfirmAbortDeviceWindow;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ConfirmAbortDeviceEventHandler {

	private ConfirmAbortDeviceWindow confirmAbort;

	public ConfirmAbortDeviceEventHandler(ConfirmAbortDeviceWindow confirmAbort) {
		this.confirmAbort = confirmAbort;
		this.confirmAbort.getDeviceMainWindow();
		this.confirmAbort.getOkBtn().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ConfirmAbortDeviceEventHandler.this.confirmAbort.dispose();
				// A null device list is passed here, while the reboot flow passes its own device
				// IDs.
				DeviceEventHandler.setProgressFlag(null, MassFMUpgradeEnums.DeviceStatus.Cancel.name);
			}

		});

		this.confirmAbort.getCancelBtn().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ConfirmAbortDeviceEventHandler.this.confirmAbort.dispose();
			}
		});
		
	}
}
