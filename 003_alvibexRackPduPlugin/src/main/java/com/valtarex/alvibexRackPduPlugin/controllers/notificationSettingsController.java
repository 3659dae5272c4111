/*
 * Loads the notificationSettings panel, fills it only when the form id matches, and saves through
 * alvibexBaseController, which waits 1.5 seconds after each save.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;

// ---------------------------------------------
// notificationSettings Controller Class
// ---------------------------------------------
public class notificationSettingsController extends alvibexBaseController {

//-------------- Form List ------------- //

	public static final String FORMID = "notificationSettings";
//------------- End Form List ----------- //

	static {
	PanelDefinition.loadXmlPanel(FORMID);
	}
//-------------- Execute Handler Methods ----------------- //



	public void executeSave()
	{
	    super.executeSave();
	}

	public void populateCard() {
        ControllerData cd = getControllerData();

        // Any other form id leaves the card as it is; saving makes no such id check.
        if (cd.getFormId().equals("notificationSettings")) {
            // call super method to populate form
            super.populateCard();
        }
	}
	
}
