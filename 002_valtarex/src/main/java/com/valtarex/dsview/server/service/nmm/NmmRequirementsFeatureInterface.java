package com.valtarex.dsview.server.service.nmm;

/**
 * Feature a plugin exposes to state the minimum version it requires.
 */
public interface NmmRequirementsFeatureInterface extends FeatureInterface
{

    /**
     * Name under which this feature is identified.
     */
    public static final String FEATURE_NAME = "NmmRequirements";
    
    /**
     * Query a feature for a minimum value.
     * @return a String describing the minimum value to be set for the feature.
     * @throws NmmOperationException if it is unable to read the feature from the plugin.
     */
    public String getMinimumVersion() throws NmmOperationException;
}
