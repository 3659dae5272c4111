package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;

// ---------------------------------------------
// dnsSettings Controller Class
// ---------------------------------------------
public class dnsSettingsController extends alvibexBaseController
{
//-------------- Form List ------------- //

	public static final String FORMID = "dnsSettings";
//------------- End Form List ----------- //
	static {
	// Registers the dnsSettings panel when the class is first loaded.
	PanelDefinition.loadXmlPanel(FORMID);
	}

//-------------- Execute Handler Methods ----------------- //


	public void executeSave()
	{
	    super.executeSave();
	}

	public void populateCard() {
        ControllerData cd = getControllerData();

        // Population only happens on the dnsSettings form. Other form ids leave the card
        // unpopulated.
        if (cd.getFormId().equals("dnsSettings")) {
            // call super method to populate form
            super.populateCard();
        }
    }
}
