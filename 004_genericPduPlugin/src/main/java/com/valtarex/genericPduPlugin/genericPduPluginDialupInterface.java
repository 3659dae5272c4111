/*
 * Answers the host's dialup callbacks for a generic PDU by writing each call and its argument maps
 * to the trace log. No method here stores what it receives or contacts the device, so calling them
 * in any order leaves the plugin unchanged. isNetworkUp answers yes for every unit.
 */
package com.valtarex.genericPduPlugin;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DialupManagementInterface;
import com.valtarex.lib.debug.Trace;

import java.util.List;
import java.util.Map;

public class genericPduPluginDialupInterface implements DialupManagementInterface {
    
    /**
     * The owning plugin, set once by the constructor and never replaced.
     */
    private genericPduPlugin m_genericPduPlugin;
    
    public genericPduPluginDialupInterface(genericPduPlugin genericPduPlugin) {
        m_genericPduPlugin = genericPduPlugin;
    }
    
    /**
     *
     * @param controllerMap
     * @param targetMap
     * @param sessionMap
     * @throws com.valtarex.dsview.external.nmmapi.DSViewException
     */
    public void disconnectModemSession(Map controllerMap, Map targetMap, Map sessionMap) throws DSViewException {
        // Each map is logged through string concatenation, so a null map prints as "null" instead
        // of throwing.
        Trace.logInfo("genericPduPluginDialupInterface:disconnectModemSession", "called");
        Trace.logInfo("genericPduPluginDialupInterface:disconnectModemSession", "controllerMap = " + controllerMap);
        Trace.logInfo("genericPduPluginDialupInterface:disconnectModemSession", "targetMap = " + targetMap);
        Trace.logInfo("genericPduPluginDialupInterface:disconnectModemSession", "sessionMap = " + sessionMap);
    }

    /**
     *
     * @param controllerMap
     * @param targetMap
     * @param sessionMap
     * @throws com.valtarex.dsview.external.nmmapi.DSViewException
     */
    public void dialRequestComplete(Map controllerMap, Map targetMap, Map sessionMap) throws DSViewException {
        Trace.logInfo("genericPduPluginDialupInterface:dialRequestComplete", "called");
        Trace.logInfo("genericPduPluginDialupInterface:dialRequestComplete", "controllerMap = " + controllerMap);
        Trace.logInfo("genericPduPluginDialupInterface:dialRequestComplete", "targetMap = " + targetMap);
        Trace.logInfo("genericPduPluginDialupInterface:dialRequestComplete", "sessionMap = " + sessionMap);
    }

    /**
     *
     * @param dialbackMap
     * @param unitList
     * @throws com.valtarex.dsview.external.nmmapi.DSViewException
     */
    public void dialbackNumberChanged(Map dialbackMap, List unitList) throws DSViewException {
        // The new dialback number and unit list are only logged, so later calls see no effect from
        // this change.
        Trace.logInfo("genericPduPluginDialupInterface:dialbackNumberChanged", "called");
        Trace.logInfo("genericPduPluginDialupInterface:dialRequestComplete", "dialbackMap = " + dialbackMap);
        Trace.logInfo("genericPduPluginDialupInterface:dialRequestComplete", "unit list = " + unitList);
    }

    /**
     *
     * @param unitMap - map of unit characteristics
     * @return true - always
     * @throws com.valtarex.dsview.external.nmmapi.DSViewException
     */
    public boolean isNetworkUp(Map unitMap) throws DSViewException {
        Trace.logInfo("genericPduPluginDialupInterface:isNetworkUp", "called");
        Trace.logInfo("genericPduPluginDialupInterface:isNetworkUp", "unit map = " + unitMap);
        // Returns true for any unit map, including null or empty, so callers are told the network
        // is up without any check of the unit.
        return true;
    }

}
