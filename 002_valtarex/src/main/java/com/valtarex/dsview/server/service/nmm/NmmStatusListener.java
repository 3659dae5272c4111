package com.valtarex.dsview.server.service.nmm;

import java.util.Map;

/**
 * An interface for a class that wants NmmStatus notifications.
 * 
 * 
 */
public interface NmmStatusListener
{

    /**
     * Called when the operation has loaded. Note that object will be of various types and
     * subordinate classes are responsible for checking object types and casting as necessary.
     * 
     * @param obj
     *            The object corresponding to the initial loaded result e.g. an ArrayList of
     *            UE/Targets.
     * @param operation
     *            The operation after it has been processed.
     * @param context
     *            The property-starved context.
     */
    public void notifyOfResult(Object obj, String operation, Map context);
}
