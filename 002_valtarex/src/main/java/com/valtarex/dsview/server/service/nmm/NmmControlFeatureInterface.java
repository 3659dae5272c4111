package com.valtarex.dsview.server.service.nmm;

import java.util.Map;

/**
 * Feature interface for controlling the device represented by an nmm instance.
 */
public interface NmmControlFeatureInterface extends FeatureInterface
{
    /**
     * Name of this feature.
     */
    final static String FEATURE_NAME = "NmmControl";

    /**
     * Starts the device represented by this nmm instance if possible.
     * @exception NmmOperationException if device represented by this nmm instance could
     * not be started.
     */
    NmmOperationalStatus start()
            throws NmmOperationException;

    /**
     * Stops the device represented by this nmm instance if possible.
     * @exception NmmOperationException if device represented by this nmm instance could
     * not be stopped.
     */
    NmmOperationalStatus stop()
            throws NmmOperationException;

    /**
     * Upgrade the device with information in the specified map. The structure of
     * the information map is at the discretion of the NMM.
     * @param infoMap - the specified map
     * @return NMMOperationalStatus
     * @exception NmmOperationException if upgrade fails
     */
    NmmOperationalStatus upgrade(Map infoMap)
            throws NmmOperationException;
    
    /**
     * Consolidates data with this nmm using information in the specified map.
     */
    NmmOperationalStatus consolidate(Map infoMap) throws NmmOperationException;
}
