package com.valtarex.dsview.server.service.dialup;

import java.util.Map;

/**
 * 
 * Provides interface for listening to dialup events.
 * 
 */
public interface DialupEventListener
{
    /**
     * Connection terminating event.
     * 
     * @param connectionsTable
     */
    public void connectionTerminating(Map connectionsTable);
}
