package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.controllers.BaseController;

import java.util.ArrayList;
import java.util.List;

/**
 * Common base for the plugin's controllers. After each save it pauses
 * briefly before returning, and it offers a helper to hide empty
 * threshold messages.
 */
public class alvibexBaseController extends BaseController
{
    public void executeSave()
    {
        super.executeSave();

        try
        {
            // Pauses 1.5 s after every save, and an interruption is silently ignored.
            Thread.sleep(1500);
        }
        catch (Exception ex)
        {
        }
    }

	/**
	 * Allows the implementing controller to suppress the display of the thresholds messages
	 */
	protected void hideThresholdRule()
	{
		ControllerData cd = getControllerData();
	    // Reads the deck form, not the card form. A null warning or error value hides that prompt.
	    FormData fd = cd.getDeckForm();
		List<String> hidePrompts = new ArrayList<>();

	    if (null == fd.getPropertyValue("warning"))
		{
			hidePrompts.add("warning");
	    }
	    if (null == fd.getPropertyValue("errorMessage"))
		{
			hidePrompts.add("errorMessage");
	    }
		for (String prompt : hidePrompts)
			hidePrompt(fd, prompt);
	}
}
