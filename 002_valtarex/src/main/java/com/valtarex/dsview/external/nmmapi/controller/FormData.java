/*
 * Reads and writes the named properties of the deck or card form returned by ControllerData. A
 * property is set and read either as one string or as a list, with separate lookups for options
 * and prompt classifications.
 */
package com.valtarex.dsview.external.nmmapi.controller;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles retrieving and updating the form data for the current Deck or Card.
 * 
 * 
 */
public interface FormData {

	public Set getPropertyNames();

	public void setPropertyValue(String szPropertyName, String szValue);

	public String getPropertyValue(String szPropertyName);

	public void setPropertyValues(String szPropertyName, List valueList);

	public List getPropertyValues(String szPropertyName);

	public boolean isPropertyMultiValued(String szPropertyName);

	public Map getPropertyOptionsMap(String szPropertyName);

	public String getPromptClassification(String szPropertyName);

	public Map getPromptClassificationsMap();
}
