package com.valtarex.dsview.server.service.nmm;

/**
 * The interface to the NmmStatusFeatureImpl
 * 
 */
public interface NmmStatusFeatureInterface extends FeatureInterface
{
    /**
     * Name under which this feature is registered and looked up.
     */
    public static final String FEATURE_NAME = "NmmStatus";
    
    /**
     * Return the operational status of the Nmm.
     * @return The current operational status of the Nmm.
     * @exception NmmOperationException On any operational exception.
     */
    public NmmOperationalStatus getOperationalStatus() throws NmmOperationException;
}
