package com.valtarex.dsview.server.service.nmm;

import java.util.Set;

/**
 * Navigation feature: reports which named views the NMM supports.
 */
public interface NavigationFeatureInterface extends FeatureInterface
{
	/**
	 * Key under which an NMM registers this feature; Nmm.getFeatureInterface looks it up by this
	 * exact string.
	 */
	public static final String FEATURE_NAME = "Navigation";

	/**
	 * @return the views supported by the NMM
	 */
	public Set getSupportedViews();

	/**
	 * Determine if the NMM supports the specified view (given a String name).
	 * 
	 * @param szView
	 * @return
	 */
	public boolean isViewSupported(String szView);
}
