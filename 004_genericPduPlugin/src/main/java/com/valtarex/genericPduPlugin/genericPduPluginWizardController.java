/*
 * Chooses the next wizard card after the second properties card. If default validation finds no
 * errors, a missing or empty "namePrompt" leads to "failed" and any other value to "success". If
 * validation finds errors, the card id is left unchanged.
 */
package com.valtarex.genericPduPlugin;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.WizardController;

public class genericPduPluginWizardController extends WizardController {

	public void executeNextOnSecondProperties() {
		ControllerData cd = getControllerData();

		cd.performDefaultCardValidation();
		
		if ( cd.getErrorCount() == 0 ) {
			String val = cd.getDeckForm().getPropertyValue( "namePrompt" );
			if ( val == null || val.length() == 0 ) {
				cd.setCardId( "failed" );
			} else {
				cd.setCardId( "success" );
			}
		}
	}

}
