/*
 * A controller for the "receptacleSettings" form. It hides the threshold rule after the base has
 * populated the card, and it saves only when thresholdRuleCheck passes. Its display, set and hide
 * hooks change nothing.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.PanelDefinition;

import java.util.Map;

public class receptacleSettingsController extends alvibexBaseController
{
	public static final String FORMID = "receptacleSettings";

	static
	{
		PanelDefinition.loadXmlPanel(FORMID);
	}

	@Override
	public void populateCard()
	{
		super.populateCard();
		// Runs after the base has populated the card.
		hideThresholdRule();
	}

	public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String entityId, Map mibValues)
	{
		return mibValues;
	}

	public void hideFormFields(ControllerData cd, FormData fd, String entityId, Map mibValues)
	{
	}

	@Override
	public void executeSave()
	{
		// A false result skips the base save entirely.
		if (thresholdRuleCheck())
		{
			super.executeSave();
		}
	}

	public Map manipulateDataBeforeSet(ControllerData cd, FormData fd, String entityId, Map mibValueMap)
	{
		return mibValueMap;
	}
}
