package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;

import java.util.Map;

/**
 * This controller is for the GUI section of the plugin that allows the user to
 * manage and set individual sensor settings.
 */
public class sensorSettingsController extends alvibexBaseController {

	@SuppressWarnings("unused")
	private final String TRACE_CONTEXT = getShortClassName(this);
	public final static String FORMID = "sensorSettings";
	static {
		PanelDefinition.loadXmlPanel(FORMID);
	}

	/**
	 * This method is called to populate both this card and the sub card. It
	 * uses the <code>populateCard</code> method in the parent class to populate
	 * the card. In case there are programmatic modifications that are needed to
	 * the card, those can be made here as well.
	 */

	@Override
	public void populateCard() {
		// Fills the card before the rule check runs, so that hideThresholdRule works on the
		// populated form.
		super.populateCard();
		
		//Determine if there is any threshold hidden from rule check
		hideThresholdRule();
	}

	@SuppressWarnings("unchecked")
	public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String idx, Map mibValues) {
		// mibValues are used to populate the fields

		return mibValues;
	}

	@SuppressWarnings("unchecked")
	public void hideFormFields(ControllerData cd, FormData fd, String idx, Map mibValues) {
	
	}
	
	public void executeSave() {
		//Check for rule violations.
		if (sensorRuleCheck()){
			super.executeSave();
		}
	}

	@SuppressWarnings("unchecked")
	public Map manipulateDataBeforeSet(ControllerData cd, FormData fd, String idx, Map mibValueMap) {

		// Returned unchanged, so the values are written exactly as the form holds them.
		return mibValueMap;
	}
}
