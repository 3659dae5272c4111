package com.valtarex.dsview.server.service.nmm;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;

/**
 * The base interface that will allow DSView to access the NMM API.
 * Contains methods common to all features.
 */
public interface FeatureInterface
{
	/**
	 * Initialize the feature with an instance of the Nmm object and DOM Element object from the NMM's XML file
	 * that defines this feature.
	 * 
	 * @param nmmUnit
	 * @param elNmmEntry
	 * @throws ExceptionRequestFailed
	 */
	public void init(Nmm nmmUnit, Element elNmmEntry) throws ExceptionRequestFailed;
}
