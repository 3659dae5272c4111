/*
 * Controller for the "SNMPSettings" card. The panel definition is loaded once when the class
 * loads, saving goes to the base controller, Back reselects this card, and populating runs only
 * while the current form is this one.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;

public class snmpSettingsController extends alvibexBaseController {

    public static final String FORMID = "SNMPSettings";

    static {
        PanelDefinition.loadXmlPanel(FORMID);
    }

    public void executeSave() {
        super.executeSave();
    }    

    /*
     * processes the Back button by returning to the SNMPSettings card.
     */
    public void executeBack() {
        ControllerData cd = getControllerData();
        cd.setCardId(FORMID);
    }

    public void populateCard() {
        ControllerData cd = getControllerData();

        if (cd.getFormId().equals(FORMID)) {
            super.populateCard();
        }
    }
}
