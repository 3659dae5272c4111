package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;

/**
 * Controller for the ntpSettings form; all loading and saving is inherited, this class only gates
 * when the card is filled.
 */
public class ntpSettingsController extends alvibexBaseController
{
	// form ID
	public static final String FORMID = "ntpSettings";
	
	static {
		PanelDefinition.loadXmlPanel("ntpSettings");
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
	 * Refresh the card - the ntpSettings card
	 */
    @Override
	public void populateCard()
	{
    	ControllerData cd = getControllerData();
    	// only populate when the ntpSettings form is the active one
        if(cd.getFormId().equals(FORMID))
        {
           super.populateCard();
        }
	}
}
