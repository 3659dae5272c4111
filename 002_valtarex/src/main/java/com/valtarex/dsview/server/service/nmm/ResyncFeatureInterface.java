/*
 * A marker feature that adds only its name constant to FeatureInterface.
 */
package com.valtarex.dsview.server.service.nmm;

public interface ResyncFeatureInterface extends FeatureInterface {
    public static final String FEATURE_NAME = "Resync";
}
