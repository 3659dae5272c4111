package com.valtarex.dsview.external.nmmapi.controller;

/**
 * Provides the action handling capability for navigating between cards and
 * decks for the current set of targets. Concrete implementations should
 * override the class methods to perform the desired initialization and
 * processing.
 * 
 * 
 */
public class DeckController {

	private ControllerData m_cData = null;

	/**
	 * An optional method that can be overriden by Deck Controller
	 * implementations to perform any initialization required before executing
	 * the Deck Controller operation.
	 * 
	 */
	public void initialize() {
	}

	/**
	 * Executes the processing for the current Deck Controller. This method
	 * should be overridden by controller implementation classes, which is where
	 * they should override the class methods to perform the desired processing.
	 * 
	 */
	public void execute() {
		// Throws NullPointerException if setControllerData has not yet been called.
		ControllerData cData = getControllerData();
		// A null control id means no control triggered this request, so neither validation nor
		// transition runs.
		if (null != cData.getControlId()) {
			cData.performDefaultCardValidation();
			// The transition runs only when validation left no errors, so a failed card stays in
			// place.
			if (0 == cData.getErrorCount()) {
				cData.performDefaultCardTransition();
			}
		}
	}

	/**
	 * An optional method that can be overriden by Deck Controller
	 * implementations to perform additional population of the Deck Card
	 * FormData after the processing of the Deck Controller operation. Typically
	 * this is used to update the Deck's FormData after the last visit to the
	 * Deck's Card.
	 * 
	 */
	public void populateCard() {
	}

	/**
	 * Indicates whether the Deck Controller is stateless or stateful. By
	 * default, all Deck Controllers are stateless. If this method is not
	 * overridden to return false, then the Deck Controller's field attribute
	 * values are not preserved between Deck Controller processing. Deck
	 * Controller's that are also Wizard name modules or that need to maintain
	 * their field attribute values between Card transitions must override this
	 * method to return false.
	 * 
	 */
	public boolean isStateless() {
		// Returning true means field values are not kept between processing runs; WizardController
		// overrides this to return false.
		return true;
	}

	public final ControllerData getControllerData() {
		return m_cData;
	}

	/**
	 * Can be set only once, and only when the thread's context class loader is the one that loaded
	 * DeckController.
	 */
	public final void setControllerData(ControllerData cData) {
		// Code whose context class loader differs, as inside an NMM, is refused here.
		if (Thread.currentThread().getContextClassLoader() == DeckController.class
				.getClassLoader()) {
			// A second call throws even with the same object, so the data cannot be swapped out
			// after the first set.
			if (null == m_cData) {
				m_cData = cData;
			} else {
				throw new UnsupportedOperationException(
						"Cannot Set ControllerData, Once It Has Been Set");
			}
		} else {
			throw new UnsupportedOperationException(
					"Cannot Set ControllerData From Inside An NMM");
		}
	}
}
