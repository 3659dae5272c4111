package com.valtarex.genericPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.utils.Utils;
import com.valtarex.lib.debug.Trace;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the overview decks: an overview card lists the rows of a table (PDUs, phases,
 * receptacles, ...), and its settings card edits the rows selected on it all at once. The
 * selection travels from card to card as the comma separated "selectedItems" of the deck form.
 */
public abstract class BaseOverviewController extends BaseController {

    private static final String TRACE_CONTEXT = "BaseOverviewController";

    /**
     * Card the settings of the selected rows are edited on.
     */
    public static final String CARD_ID_SET_THRESHOLDS = "setThresholds";

    /**
     * Populates the overview card, or the settings card for the first selected row. On the
     * settings card the listed prompts are then hidden, on the card form or, where the card form
     * lacks them, on the deck form.
     *
     * @param szOverviewFormId form of the overview card
     * @param szSettingsFormId form of the settings card
     * @param hidePrompts prompts to hide on the settings card
     * @param hidePromptAndSection prompts to hide with their section label on the settings card
     */
    public void populateCard(String szOverviewFormId, String szSettingsFormId,
        List<String> hidePrompts, List<String> hidePromptAndSection) {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        if (cd.getFormId().equals(szOverviewFormId)) {
            populateCard("", PanelDefinition.getPanelDefinition(szOverviewFormId));
        } else if (cd.getFormId().equals(szSettingsFormId)) {
            String selectedItems = getSelectedItems(cd);
            List<String> indexes = Utils.stringToStringList(selectedItems);
            if (fd.getPropertyNames().contains("selectedItems")) {
                fd.setPropertyValue("selectedItems", selectedItems);
            }
            populateCard(indexes.isEmpty() ? "" : indexes.get(0),
                PanelDefinition.getPanelDefinition(szSettingsFormId));

            FormData deckForm = cd.getDeckForm();
            for (String szProperty : hidePrompts) {
                hidePrompt(fd.getPropertyNames().contains(szProperty) ? fd : deckForm, szProperty);
            }
            for (String szProperty : hidePromptAndSection) {
                hidePromptAndSectionLabel(fd.getPropertyNames().contains(szProperty) ? fd : deckForm, szProperty);
            }
        } else {
            super.populateCard();
        }
    }

    /**
     * Adds the threshold messages ("warning", "errorMessage") that the deck form holds no value
     * for to the prompts to hide.
     */
    protected void hideThresholdRule(List<String> hidePrompts) {
        FormData fd = getControllerData().getDeckForm();

        if (null == fd.getPropertyValue("warning") && !hidePrompts.contains("warning")) {
            hidePrompts.add("warning");
        }
        if (null == fd.getPropertyValue("errorMessage") && !hidePrompts.contains("errorMessage")) {
            hidePrompts.add("errorMessage");
        }
    }

    /**
     * Keeps only the rows of the table that belong to the target resource the deck was opened
     * for: with target "2", rows "2" and "2.x" stay. Without a target all rows stay. The map is
     * changed in place and returned.
     */
    public Map filterByTargetResource(ControllerData cd, Map subMap) {
        String szTarget = getSelectedItemIndex(cd);
        if (subMap == null || szTarget.length() == 0) {
            return subMap;
        }
        Iterator iter = subMap.keySet().iterator();
        while (iter.hasNext()) {
            String szRow = (String) iter.next();
            if (!szRow.equals(szTarget) && !szRow.startsWith(szTarget + ".")) {
                iter.remove();
            }
        }
        return subMap;
    }

    /**
     * Opens the settings card for the rows selected in the named list of the overview card;
     * without a selection the overview stays.
     */
    public void executeThresholds(String szListName) {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        String selectedItems = Utils.listToString(fd.getPropertyValues(szListName));
        if (selectedItems.length() > 0) {
            cd.setCardId(CARD_ID_SET_THRESHOLDS);
            cd.getDeckForm().setPropertyValue("selectedItems", selectedItems);
        }
    }

    /**
     * Overview decks without a list of their own take the deck's default transition.
     */
    public void executeThresholds() {
        getControllerData().performDefaultCardTransition();
    }

    /**
     * Saves the settings card for its own row only.
     */
    public void executeSaveThresholds() {
        executeSave();
    }

    /**
     * Leaves the card through the deck's default transition.
     */
    public void executeBack() {
        getControllerData().performDefaultCardTransition();
    }

    /**
     * Writes the settings card's values to every selected row, in one request, and returns to
     * the overview card. Validation errors keep the settings card; a failed write goes to the
     * error card.
     *
     * @param szOverviewFormId the overview card to return to
     */
    public void executeSaveValues(String szOverviewFormId) {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getFormId());

        cd.performDefaultCardValidation();
        performAdditionalValidation(cd, fd);
        if (cd.getErrorCount() != 0) {
            return;
        }

        Map mibValueMap = new LinkedHashMap();
        for (String idx : Utils.stringToStringList(getSelectedItems(cd))) {
            Map rowValues = formDataToMibValues(cd, panel, fd, idx);
            if (rowValues == null) {
                return;
            }
            mibValueMap.putAll(manipulateDataBeforeSet(cd, fd, idx, rowValues));
        }

        try {
            if (!mibValueMap.isEmpty()) {
                PluginSnmpHelper.setMibData(cd.getTargetEntityMap(), mibValueMap);
            }
            cd.setCardId(szOverviewFormId);
        } catch (Exception exc) {
            Trace.logError(TRACE_CONTEXT, "Unable to save the selected items.", exc);
            handleException(exc);
        }
    }

    /**
     * The selection of the card form, or else of the deck form.
     */
    private String getSelectedItems(ControllerData cd) {
        String selectedItems = null;
        if (cd.getCardForm().getPropertyNames().contains("selectedItems")) {
            selectedItems = cd.getCardForm().getPropertyValue("selectedItems");
        }
        if (selectedItems == null || selectedItems.length() == 0) {
            selectedItems = cd.getDeckForm().getPropertyValue("selectedItems");
        }
        return selectedItems;
    }
}
