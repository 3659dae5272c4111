/*
 * Controller for the pduSettings form; it loads that panel once and passes display data, hidden
 * fields, saves and set values through unchanged to alvibexBaseController. The scope-dependent
 * label and the hidden prompts for this form are handled by the overview controller.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;

import java.util.Map;

public class pduSettingsController extends alvibexBaseController
{
	// form ID
	public static final String FORMID = "pduSettings";
	
	static {
		PanelDefinition.loadXmlPanel("pduSettings");
    }
	
    /**
	 * Refresh the card - the pduSettings card
	 *@override populateCard method
	 */
    @Override
	public void populateCard()
	{
	    super.populateCard();        
	}
    
    /**
     *override manipulateDataBeforeDisplay method
     *@override
     */
	@SuppressWarnings("rawtypes")
	public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String idx, Map mibValues)
	{
		// Returns the map as received; the settings label is filled by the overview controller.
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
		super.executeSave();
	}
	
	/**
	 * override manipulateDataBeforeSet method
	 */
	@SuppressWarnings("rawtypes")
	@Override
    public Map manipulateDataBeforeSet(ControllerData cd, FormData fd, String idx, Map mibValueMap)
    {
	    // Values are sent as entered, with no conversion.
	    return mibValueMap;
    }

}
