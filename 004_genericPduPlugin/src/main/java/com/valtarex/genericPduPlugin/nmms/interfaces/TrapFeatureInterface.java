package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.Map;

/**
 * Turns a raw trap map into an event map.
 */
public interface TrapFeatureInterface extends FeatureInterface
{
    String FEATURE_NAME = "Trap";

    /*
     * Builds an event Map from the given trap Map.
     */
    public Map getEventMapFromNotification(Map trapMap)
            throws NmmOperationException;
}
