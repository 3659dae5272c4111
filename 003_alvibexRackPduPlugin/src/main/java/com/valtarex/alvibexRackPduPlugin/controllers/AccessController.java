package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;
import com.valtarex.lib.debug.Trace;

// ---------------------------------------------
// AccessController Controller Class
// ---------------------------------------------
public class AccessController extends alvibexBaseController
{
//-------------- Form List ------------- //
	public static final String FORMID = "accessControl";
//------------- End Form List ----------- //
	
	static {
	// Loads the panel layout for this form once, when the class is first initialised, so every
	// instance shares it.
	PanelDefinition.loadXmlPanel(FORMID);
	}

//-------------- Execute Handler Methods ----------------- //

	public void executeSave()
	{
	    super.executeSave();
	}

	public void populateCard() {
        ControllerData cd = getControllerData();

        if (cd.getFormId().equals("accessControl")) {
            // call super method to populate form
            super.populateCard();
        }
        
        try {
            // check whether the unit's firmware version supports this feature
            FormData fd = cd.getCardForm();
            String firmwareVersion = fd.getPropertyValue("firmware");
            firmwareVersion = formatVersion(firmwareVersion);
            // Only major.minor survives formatVersion, so "4.95.2" becomes "4.95" and parses as
            // 4.95. A missing or non-numeric version throws and is only logged, leaving the card
            // unchanged.
            float firmwareVersionF = Float.parseFloat(firmwareVersion);
            // older firmware gets the unsupported feature card instead
            if (firmwareVersionF < 4.94) {
                // Runs even when the form is not accessControl, so firmware below 4.94 always
                // swaps the card.
                cd.setCardId("unsupportedFeature");
            }
        } catch (Exception e) {
            Trace.logError("AccessController:populateCard", "got Exception:" + e);
        }
	}

	/**
	 * This method will reduce a dotted version string to its first two
	 * parts (major.minor) so it can be parsed as a floating point number.
	 *
	 * @param firmwareVersion the full version string
	 * @return the major.minor part of the version
	 */
	private String formatVersion(String firmwareVersion) {
	    // Splits on literal dots. A version with no dot is returned whole, and "5" parses as 5.0.
	    String[] s1 = firmwareVersion.split("\\.");
	    String s2 = s1[0];

	    if (s1.length >= 2) {
	        s2 = s1[0] + "." + s1[1];
	    }

	    return s2;
	}


}
