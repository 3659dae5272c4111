package com.alvibex.massFWUpgrade.ui.screens.firmware;

import com.alvibex.massFWUpgrade.ui.events.firmware.ConfirmDeleteFirmwareEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.common.ConfirmWindow;

import java.util.List;

/**
 * Modal confirmation dialog for deleting the given firmwares; ConfirmDeleteFirmwareEventHandler reads
 * the ids through the getter.
 */
public class ConfirmDeleteFirmwareWindow extends ConfirmWindow {
    private static final long serialVersionUID = 1L;

    private List<Integer> ids;
    private FirmwareMainWindow firmwareMainWindow;

    public ConfirmDeleteFirmwareWindow(FirmwareMainWindow firmwareMainWindow, List<Integer> ids) {
        super(firmwareMainWindow.getMainScreen(), "ConfirmDeleteFirmwareWindow");
        this.ids = ids;
        this.firmwareMainWindow = firmwareMainWindow;
        // The handler reaches the buttons and fields through the getters.
        new ConfirmDeleteFirmwareEventHandler(this);
    }

    public List<Integer> getIds() {
        return ids;
    }

    public FirmwareMainWindow getFirmwareMainWindow() {
        return firmwareMainWindow;
    }
}
