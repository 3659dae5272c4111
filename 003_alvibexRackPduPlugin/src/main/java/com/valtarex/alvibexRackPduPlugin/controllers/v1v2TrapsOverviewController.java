/*
 * Drives the "V1V2TrapsOverview" card and the path to a settings card for the selected entries.
 * The static block loads this panel and "V1V2TrapsSettings". populateCard passes both form ids and
 * two empty hide lists to the base populateCard. executeV1V2Traps joins the values selected in
 * "V1V2TrapsList". When the result is non-empty, it moves to "setV1V2Traps" with the joined text
 * stored on the deck form.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseOverviewController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.genericPduPlugin.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class v1v2TrapsOverviewController extends BaseOverviewController {
    
    public static final String FORMID = "V1V2TrapsOverview";

    static {
        PanelDefinition.loadXmlPanel(FORMID);
        PanelDefinition.loadXmlPanel("V1V2TrapsSettings");
    }

    public void populateCard() {
        List<String> hidePrompts = new ArrayList<String>();
        List<String> hidePromptAndSection = Collections.emptyList();

        populateCard(FORMID, "V1V2TrapsSettings", hidePrompts, hidePromptAndSection);
    }

    public void executeV1V2Traps() {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        String selectedItems = Utils.listToString(fd.getPropertyValues("V1V2TrapsList"));

        // An empty selection leaves the card unchanged and stores nothing.
        if (selectedItems.length() > 0) {
            cd.setCardId("setV1V2Traps");
            cd.getDeckForm().setPropertyValue("selectedItems", selectedItems);
        }
    }

    public void executeSave() {
        super.executeSaveValues(FORMID);
    }

    public void executeBack() {
        ControllerData cd = getControllerData();
        cd.setCardId(FORMID);
    }
}
