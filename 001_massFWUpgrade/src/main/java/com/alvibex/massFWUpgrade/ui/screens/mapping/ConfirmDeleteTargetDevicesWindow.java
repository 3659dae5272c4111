package com.alvibex.massFWUpgrade.ui.screens.mapping;

import com.alvibex.massFWUpgrade.ui.events.mapping.ConfirmDeleteTargetDevicesEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.common.ConfirmWindow;

/**
 * Modal confirmation dialog for removing the target devices selected in the mapping window.
 */
public class ConfirmDeleteTargetDevicesWindow extends ConfirmWindow {
    private static final long serialVersionUID = 1L;

    private MappingMainWindow mappingMainWindow;

    public ConfirmDeleteTargetDevicesWindow(MappingMainWindow mappingMainWindow) {
        super(mappingMainWindow.getMainScreen(), "ConfirmDeleteTargetDevicesWindow");
        this.mappingMainWindow = mappingMainWindow;
        // The handler reaches the buttons and fields through the getters.
        new ConfirmDeleteTargetDevicesEventHandler(this);
    }

    public MappingMainWindow getMappingMainWindow() {
        return mappingMainWindow;
    }
}
