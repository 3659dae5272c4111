package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;

// ---------------------------------------------
// networkSettings Controller Class
// ---------------------------------------------
public class networkSettingsController extends alvibexBaseController
{
//-------------- Form List ------------- //

	public static final String FORMID = "networkSettings";
//------------- End Form List ----------- //

	static {
	// Registers the networkSettings panel at class initialisation.
	PanelDefinition.loadXmlPanel(FORMID);
	}
//-------------- Execute Handler Methods ----------------- //

	public void executeSave()
	{
	    super.executeSave();
	}

	public void populateCard() {
        ControllerData cd = getControllerData();

        // Populates only for the networkSettings form id.
        if (cd.getFormId().equals("networkSettings")) {
            // call super method to populate form
            super.populateCard();
        }
	}
}
