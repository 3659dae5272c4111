package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/**
 * This interface is used to receive asynchronous reponses from asynchronous 
 * service requests made to a plugin.
 */
public interface PluginCommunicationsListener
{
    /**
     * Receives the result of an asynchronous plugin request, tagged with the element and operation
     * it came from.
     */
    public void response(Object element, String operation, Map result);
}
