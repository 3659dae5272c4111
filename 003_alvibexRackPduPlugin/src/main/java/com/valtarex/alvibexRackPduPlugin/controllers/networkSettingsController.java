package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;

import java.util.Map;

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

	/**
	 * Adds the card's MAC address (of its Ethernet interfaces), which the card shows and no
	 * setting writes.
	 */
	public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String idx, Map mibValues) {
	    try {
	        mibValues.put("macAddress", PluginSnmpHelper.getMacAddress(cd.getControllerEntityMap()));
	    } catch (Exception e) {
	        handleException(e);
	    }
	    return mibValues;
	}
}
