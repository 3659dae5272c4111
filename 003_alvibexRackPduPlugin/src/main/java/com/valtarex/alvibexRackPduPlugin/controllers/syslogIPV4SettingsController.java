/*
 * Controller for the "syslogIPV4Settings" card, whose panel is loaded once at class load. Saving
 * is left to the base controller, and Back reselects this card.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;

/**
 *
 * Description:	Handles the SyslogIPV4 properties Settings views.
 */
public class syslogIPV4SettingsController extends alvibexBaseController {

    public static final String FORMID = "syslogIPV4Settings";

    static {
        PanelDefinition.loadXmlPanel(FORMID);
    }

    public void executeSave() {
        super.executeSave();
    }
    /*
     Processes the Back button from the syslogIPV4 card
	 */
	public void executeBack() {
        ControllerData cd = getControllerData();
        cd.setCardId(FORMID);
    }

    public void populateCard() {
        ControllerData cd = getControllerData();

        // Populates only when the current form is this card's form. On any other form, the call
        // does nothing.
        if (cd.getFormId().equals(FORMID)) {
            super.populateCard();
        }
    }
}
