/*
 * Handles the discovery progress window's buttons: OK only closes it, while Abort closes it and
 * sets the shared progress flag to Cancel for the device ids given at construction.
 */
package com.alvibex.massFWUpgrade.ui.events.device;

import com.alvibex.massFWUpgrade.ui.screens.device.DiscoverProgressWindow;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

public class DiscoverProgressEventHandler {
    private DiscoverProgressWindow dpw;
    /**
     * Device ids of the running discovery, needed so Abort can cancel exactly those devices.
     */
    private List<Integer>    ids;

    public DiscoverProgressEventHandler(DiscoverProgressWindow dpw,List<Integer> ids) {
        this.dpw = dpw;
        this.ids = ids;

        this.dpw.getOkBtn().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dpw.dispose();
            }
        });

        this.dpw.getAbortBtn().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dpw.dispose();
                // The flag is shared through DeviceEventHandler, so any code reading it for these
                // ids sees the Cancel.
                DeviceEventHandler.setProgressFlag(getIds(), MassFMUpgradeEnums.DeviceStatus.Cancel.name);
            }
        });
    }

	public List<Integer> getIds() {
		return ids;
	}


}
