/*
 * Controller for the "V1V2TrapsSettings" card, whose panel is loaded once at class load. Saving
 * goes to the base controller, and Back reselects this card.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;

public class v1v2TrapsSettingsController extends alvibexBaseController {

    public static final String FORMID = "V1V2TrapsSettings";

    static {
        PanelDefinition.loadXmlPanel(FORMID);
    }

    public void executeSave() {
        super.executeSave();
    }    

    public void executeBack() {
        ControllerData cd = getControllerData();
        cd.setCardId(FORMID);
    }

    public void populateCard() {
        ControllerData cd = getControllerData();

        // Populates only while the current form is this card's form, and otherwise does nothing.
        if (cd.getFormId().equals(FORMID)) {
            super.populateCard();
        }
    }
}
