/*
 * Gives a deck controller access to the current deck and card forms, its errors, entity maps and
 * redirection. DeckController.execute reads getControlId and, when it is non-null, calls
 * performDefaultCardValidation and then calls performDefaultCardTransition only if getErrorCount
 * returns zero.
 */
package com.valtarex.dsview.external.nmmapi.controller;

import com.valtarex.dsview.external.nmmapi.redirection.Redirection;

import java.util.List;
import java.util.Map;

/**
 * Handles retrieving and updating of data required by the controller to perform
 * its processing.
 * 
 * 
 */
public interface ControllerData {

	public int getErrorCount();

	public List getErrors(String szBundleName);

	public void addError(String szErrorKey, String szBundleName);

	public void removeError(String szErrorKey, String szBundleName);

	public FormData getDeckForm();

	public FormData getCardForm();

	public Map getTargetEntityMap();

	public Map getControllerEntityMap();

	public Map getAuxDataMap();

	public void sendData(Map dataMap);

	public List getTargetResourceList();

	public String getDeckId();

	public String getCardId();

	public void setCardId(String szCardId);

	public String getDeckLabel();

	public void setDeckLabel(String szDeckNme);

	public String getFormId();

	public String getControlId();

	/**
	 * Any errors it adds show up in getErrorCount, which decides whether DeckController.execute
	 * goes on to the transition.
	 */
	public void performDefaultCardValidation();

	public void performDefaultCardTransition();
	
	public void redirect(final Redirection redirection);
        
        public boolean isInitialRequest();
}
