package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;

/**
 * This controller is for the GUI section of the plugin that allows the user to
 * manage and set the SMS settings.
 */
public class smsSettingController extends alvibexBaseController {

	public final static String FORMID = "smsSettings";
	static {
		PanelDefinition.loadXmlPanel(FORMID);
	}

	public void executeSave() {
		super.executeSave();
	}

	public void executeBack() {
		ControllerData cd = getControllerData();
		cd.setCardId("smsSettings");
	}
	
    public void populateCard()
    {
        ControllerData cd = getControllerData();
        // The base populateCard runs only when the current form is this one. For any other form
        // the card is left unpopulated.
        if (cd.getFormId().equals(FORMID)) {
            super.populateCard();
        } 
    }
    
}
