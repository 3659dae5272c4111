/*
 * Closes the configuration results window when OK is pressed or when the user asks to close the
 * window from its frame.
 */
package com.alvibex.massFWUpgrade.ui.events.device;

import com.alvibex.massFWUpgrade.ui.screens.device.GetConfigWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class GetConfigEventHandler {
    private GetConfigWindow getConfigWin;

    public GetConfigEventHandler(GetConfigWindow getConfigWin) {
        this.getConfigWin = getConfigWin;
        this.getConfigWin.getDeviceMainWindow();
        this.getConfigWin.getOkBtn().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getConfigWin.dispose();
            }
        });

        // A close request from the window frame disposes the window the same way as OK.
        this.getConfigWin.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                getConfigWin.dispose();
            }
        });
    }
}
