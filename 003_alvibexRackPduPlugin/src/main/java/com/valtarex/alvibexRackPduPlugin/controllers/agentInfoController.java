/*
 * Shows the agentInfo panel. Display data passes through unchanged, and saving uses the
 * alvibexBaseController save, which pauses after each save.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;

import java.util.Map;

// ---------------------------------------------
// agentInformation Controller Class
// ---------------------------------------------
public class agentInfoController extends alvibexBaseController
{
//-------------- Form List ------------- //
	public static final String FORMID = "agentInfo";
//------------- End Form List ----------- //

	static {
	PanelDefinition.loadXmlPanel(FORMID);
	}
//-------------- Execute Handler Methods ----------------- //

	public void executeSave()
	{
	    super.executeSave();
	}
	/**
	 * Fills the form for whatever form id is current, with no id check before the super call.
	 */
	public void populateCard()
	{	
	    // call super method to populate form
        super.populateCard();
	}

	public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String idx,
	        Map mibValues) {
	    return mibValues;
	}
}
