package com.valtarex.dsview.server.service.nmm;

import java.util.List;

/**
 * Feature through which an NMM supplies the other NMMs whose data should be consolidated.
 */
public interface NmmConsolidationFeatureInterface extends FeatureInterface
{
	/**
	 * Name of this feature.
	 */
	public final static String FEATURE_NAME = "NmmConsolidation";

	/**
	 * Gets the nmms to consolidate.
	 * 
	 * @return List of NMMs
	 * @throws NmmOperationException
	 *            the nmm operation exception
	 */
	public List getNmmsToConsolidate() throws NmmOperationException;

}
