/*
 * Reuses ConfirmWindow for deleting mappings. It passes ConfirmWindow the main screen as owner and
 * the string "ConfirmDeleteMappingWindow", and keeps the ids of the mappings to delete along with
 * the parent window. The ConfirmDeleteMappingEventHandler is created last, so both fields are
 * already set when it reads them through the getters.
 */
package com.alvibex.massFWUpgrade.ui.screens.mapping;

import com.alvibex.massFWUpgrade.ui.events.mapping.ConfirmDeleteMappingEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.common.ConfirmWindow;

import java.util.List;

/**
 * Modal confirmation dialog for deleting the given mappings.
 */
public class ConfirmDeleteMappingWindow extends ConfirmWindow {
    private static final long serialVersionUID = 1L;

    private List<Integer> ids;
    private MappingMainWindow mappingMainWindow;

    public ConfirmDeleteMappingWindow(MappingMainWindow mappingMainWindow, List<Integer> ids) {
        super(mappingMainWindow.getMainScreen(), "ConfirmDeleteMappingWindow");
        this.ids = ids;
        this.mappingMainWindow = mappingMainWindow;
        // The handler reaches the buttons and fields through the getters.
        new ConfirmDeleteMappingEventHandler(this);
    }

    public List<Integer> getIds() {
        return ids;
    }

    public MappingMainWindow getMappingMainWindow() {
        return mappingMainWindow;
    }
}
