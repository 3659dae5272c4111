/*
 * Handles the configuration progress window's buttons: OK only closes it, while Abort sets the
 * shared progress flag to Cancel for the tracked device ids and then closes it.
 */
package com.alvibex.massFWUpgrade.ui.events.device;

import com.alvibex.massFWUpgrade.ui.screens.device.GetConfigProgressWindow;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

public class GetConfigProgressEventHandler {
    private GetConfigProgressWindow gcpw;
	/**
	 * Device ids of the running retrieval, given at construction and read by Abort.
	 */
	List<Integer>  ids;
    public GetConfigProgressEventHandler(GetConfigProgressWindow gcpw,List<Integer> ids) {
        this.gcpw = gcpw;
        this.ids = ids;

        this.gcpw.getOkBtn().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                GetConfigProgressEventHandler.this.gcpw.dispose();
            }
        });

        this.gcpw.getAbortBtn().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The flag is set before dispose; the retrieval worker's done() checks it and
                // skips the result dialog once it reads Cancel.
                DeviceEventHandler.setProgressFlag(getIds(),MassFMUpgradeEnums.DeviceStatus.Cancel.name);
                gcpw.dispose();
            }
        });
    }
	public List<Integer> getIds() {
		return ids;
	}

	
}
