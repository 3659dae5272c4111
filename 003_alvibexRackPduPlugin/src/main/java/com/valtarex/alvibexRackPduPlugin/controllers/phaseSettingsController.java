/*
 * Controller for the phaseSettings form: it loads that panel once, hides the threshold rule after
 * the inherited card refresh, and saves only when thresholdRuleCheck passes. Display and set
 * values pass through unchanged.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;

import java.util.Map;

public class phaseSettingsController extends alvibexBaseController
{
	// form ID
	public static final String FORMID = "phaseSettings";
	
	static {
		PanelDefinition.loadXmlPanel("phaseSettings");
    }
		
	/**
	 * Refresh the card - the phaseSettings card
	 *@OVERRIDE
	 */
    @Override
	public void populateCard()
	{
		super.populateCard();
		// Runs after the base refresh so the hiding applies to the freshly populated card.
		hideThresholdRule();
	}
    
    /**
     *override manipulateDataBeforeDisplay method
     *@override
     */
    @SuppressWarnings("rawtypes")
	public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String idx, Map mibValues)
    {
		// Returned unchanged; the pdu and line labels are filled by the phase overview controller.
		return mibValues;
    }
    
    /**
	 *override hideFormFields method
	 *@override
	 */
	@SuppressWarnings("rawtypes")
	public void hideFormFields(ControllerData cd, FormData fd, String idx, Map mibValues)
	{		
	}
	

	/**
	 * override executeSave method
	 */
	@Override
	public void executeSave()
	{
			// A failed rule check skips the save entirely, and no values are sent.
			if(thresholdRuleCheck()){ 
					super.executeSave();	
			}
	}

	/**
	 * override manipulateDataBeforeSet method
	 */
	@SuppressWarnings("rawtypes")
	@Override
    public Map manipulateDataBeforeSet(ControllerData cd, FormData fd, String idx, Map mibValueMap)
    {
	    return mibValueMap;
    }
	
}
