package com.valtarex.dsview.external.nmmapi.controller;

/**
 * Provides the action handling capability for navigating between cards for the
 * current set of targets. Concrete implementations should override the class
 * methods to perform the desired initialization and processing.
 * 
 * 
 */
public class WizardController extends DeckController {
	
	/**
	 * Moving back runs the transition with no prior validation, unlike execute.
	 */
	public void executeBack() {
		ControllerData cData = getControllerData();
		cData.performDefaultCardTransition();
	}

	/**
	 * Wizards must keep their field values between card transitions, so they are stateful.
	 */
	public boolean isStateless() {
		return false;
	}
}
