/*
 * A settings controller for the "psSettings" form: populating the card and saving go straight to
 * the base controller, and both MIB value hooks hand their map back unchanged.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseController;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;

import java.util.Map;

public class psSettingsController extends BaseController
{
	public static final String FORMID = "psSettings";

	/**
	 * Runs once when the class is first initialized, so the panel for FORMID is loaded before any
	 * instance handles a card.
	 */
	static
	{
		PanelDefinition.loadXmlPanel(FORMID);
	}

	@Override
	public void populateCard()
	{
		super.populateCard();
	}

	@Override
	public void executeSave()
	{
		super.executeSave();
	}

	public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String entityId, Map mibValues)
	{
		return mibValues;
	}

	public Map manipulateDataBeforeSet(ControllerData cd, FormData fd, String entityId, Map mibValueMap)
	{
		return mibValueMap;
	}
}
