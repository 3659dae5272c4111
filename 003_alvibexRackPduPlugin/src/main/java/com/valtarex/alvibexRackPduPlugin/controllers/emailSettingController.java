/*
 * Loads the emailSettings panel and saves through alvibexBaseController, which pauses after each
 * save.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;

// ---------------------------------------------
// emailSetting Controller Class
// ---------------------------------------------
public class emailSettingController extends alvibexBaseController
{
//-------------- Form List ------------- //
	public static final String FORMID = "emailSettings";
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

        // The form is filled only when the current form id is "emailSettings"; for any other id,
        // populateCard leaves the card untouched.
        if (cd.getFormId().equals("emailSettings")) {
            // call super method to populate form
           super.populateCard();
        }
    }
}
