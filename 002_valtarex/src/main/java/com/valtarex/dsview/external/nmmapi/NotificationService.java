package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/**
 * This interface is used for managing event notification registrations. 
 */
public interface NotificationService
{
    /**
     * Registers or subscribes for notification of the specified event. 
     * The implementer should return a handle that can be used to 
     * unregister or cancel the subscription.
     *
     * @param source the event source and registration details.
     * @param listener the listener that is notified when the event is
     * posted.
     *
     * @return a registration ID that can be used for unsubscribing.
     *
     * @throws <code>DSViewException</code> if the event cannot be 
     * identified using the given parameters.
     */
    public String register(Map source, DSViewListener listener) 
        throws DSViewException;

    /**
     * Unregisters or unsubscribes from notification of the specified event.
     *
     * @param subId the registration ID returned from a call to register.
     *
     * @throws <code>DSViewException</code> if the ID is invalid.
     */
    public void unregister(String subId) throws DSViewException;
}
