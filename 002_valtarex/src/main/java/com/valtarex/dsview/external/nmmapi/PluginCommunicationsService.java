package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/**
 * This service supports the ability to send and receive data between an add-on
 * and an embedded plugin.  
 */
public interface PluginCommunicationsService extends NmmAddOnFeatureInterface
{
    /**
     * Register a plugin communications service listener. 
     *
     * @param listener the object implementing the listener interface.
     */
    public void register(PluginCommunicationsListener listener);

    /**
     * Unregisters a plugin communications service listener. 
     *
     * @param listener the object implementing the listener interface.
     */
    public void unregister(PluginCommunicationsListener listener);

    /**
     * Asynchronously calls the specified operation on the plugin with the
     * given options. The request will be sent to the plugin and a response 
     * sent back asynchronously when the operation completes.
     *
     * @param pluginID the ID of the plugin to receive the request.
     * @param element the element upon which the operation is being performed.
     * @param session the session information associated with the element.
     * @param options additional options specific to the requested operation.
     * @param operation the operation to be performed.
     */
    public void isOperationSupportedByElement(String pluginID, Object element, 
        Map session, Map options, String operation);
    
    /**
     * Calls the specified operation on the plugin with the given options. 
     * The request will be sent to the plugin and a response sent back 
     * when the operation completes. 
     *
     * @param pluginID the ID of the plugin to receive the request.
     * @param element the element upon which the operation is being performed.
     * @param session the session information associated with the element.
     * @param options additional options specific to the requested operation.
     * @param operation the operation to be performed.
     *
     * @throws <code>DSViewException</code> if the service is unavailable or 
     * unsupported.
     */
    public void performOperation(String pluginID, Object element, 
        Map session, Map options, String operation) throws DSViewException;
    
    /**
     * Asynchronously calls the specified operation on the plugin with the
     * given options and a status.  The request will be sent to the plugin 
     * and a response returned asynchronously when the operation completes. 
     *
     * @param pluginID the ID of the plugin to receive the request.
     * @param element the element upon which the operation is being performed.
     * @param session the session information associated with the element.
     * @param options additional options specific to the requested operation.
     * @param status additional status associated with the element.
     * @param operation the operation to be performed.
     */
    public void performOperationWithStatus(String pluginID, Object element, 
        Map session, Map options, Map status, String operation);

    /**
     * Asynchronously calls the specified getExtendedData with the plugin with
     * the given options. The request will be sent to the plugin and a response 
     * returned asynchronously when the operation completes.
     *
     * @param pluginID the ID of the plugin to receive the request.
     * @param element the element upon which the operation is being performed.
     * @param session the session information associated with the element.
     * @param options additional options specific to the requested operation.
     * @param extendedOptions additional extended options specific to the 
     * service operation.
     */
    public void getExtendedData(String pluginID, Object element, 
        Map session, Map options, Map extendedOptions);
}
