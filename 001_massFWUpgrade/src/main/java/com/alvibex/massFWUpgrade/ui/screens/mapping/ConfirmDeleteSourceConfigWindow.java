package com.alvibex.massFWUpgrade.ui.screens.mapping;

import com.alvibex.massFWUpgrade.model.Mapping;
import com.alvibex.massFWUpgrade.ui.events.mapping.ConfirmDeleteSourceConfigEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.common.ConfirmWindow;

/**
 * Modal confirmation dialog for removing the source configuration (and with it the target devices)
 * of the selected mapping.
 */
public class ConfirmDeleteSourceConfigWindow extends ConfirmWindow {
    private static final long serialVersionUID = 1L;

    private Mapping selectMapping;
    private MappingMainWindow mappingMainWindow;

    public ConfirmDeleteSourceConfigWindow(MappingMainWindow mappingMainWindow, Mapping selectMapping) {
        super(mappingMainWindow.getMainScreen(), "ConfirmDeleteSourceConfigWindow");
        this.selectMapping = selectMapping;
        this.mappingMainWindow = mappingMainWindow;
        // The handler reaches the buttons and fields through the getters.
        new ConfirmDeleteSourceConfigEventHandler(this);
    }

    public Mapping getSelectMapping() {
        return selectMapping;
    }

    public MappingMainWindow getMappingMainWindow() {
        return mappingMainWindow;
    }
}
