package com.valtarex.genericPduPlugin;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.NmmManagementInterface;
import com.valtarex.genericPduPlugin.events.Notifications;
import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the NmmManagementInterface for generic PDU NMM package.
 */

public class genericPduPluginManagementInterface implements NmmManagementInterface, DSViewConstantsInterface {
    
    private genericPduPlugin m_genericPduPlugin;
    
    /**
     * Starts inactive; only start sets it active, and stop or upgrade reset it.
     */
    private String m_status =  "avctNmmInactive";
    private Notifications m_notifications = null;

    public genericPduPluginManagementInterface(genericPduPlugin genericPduPlugin) {
        m_genericPduPlugin = genericPduPlugin;
    }

    /**
     * Returns the status information for this NMM.
     * @return Returns a map with the NMM operational status
     */
    public Map getOperationalStatus() throws DSViewException {
        Map map = new HashMap();
        map.put("AvctNmmOperationalStatus", m_status);        
        return map;
    }

    /**
     * Starts the NMM
     * @return Returns a map with the NMM operational status
     */
    public Map start() throws DSViewException {
        if(genericPduPlugin.getDSViewInterface() == null) {
            throw new DSViewException("Unable to start, NMM not properly setup.  No DSView Interface");
        }

        try {
            // Notifications are created once and reused across restarts of the NMM.
            if (m_notifications == null) {
                m_notifications = new Notifications(genericPduPlugin.getDSViewInterface());
            }
            // Registration errors are swallowed, so the NMM is marked active even with no
            // listeners.
            m_notifications.registerListeners();
        } catch(DSViewException dsve) {
            // listener registration failures are ignored
        }
        
        m_status =  "avctNmmActive";
        Map map = new HashMap();
        map.put("AvctNmmOperationalStatus", m_status);

        // Logging begins only after the status is set, so a failure fetching the resource escapes
        // after the NMM already reports active.
        String pluginName = genericPduPlugin.getDSViewInterface().getUtilityService().getResource("nmm.id");
        if (pluginName == null) {
            // Used when the "nmm.id" resource is missing.
            Trace.startLogging("generiPduPlugin" + ".log", null);
        } else {
            Trace.startLogging(pluginName + ".log", null);
        }
        return map;
    }

    /**
     * Stops the NMM
     * @return Returns a map with the NMM operational status
     */
    public Map stop() throws DSViewException {
        // Throws NullPointerException if stop is called before start has created the
        // notifications.
        m_notifications.unregisterListeners();

        m_status =  "avctNmmInactive";
        Map map = new HashMap();
        map.put("AvctNmmOperationalStatus", m_status);
        return map;
    }

    /**
     * Upgrades the NMM
     * @param upgradeDataMap upgrade data
     * @return Returns a map with the NMM operational status
     */
    public Map upgrade(Map upgradeDataMap) throws DSViewException {
        // Upgrade marks the NMM inactive without unregistering listeners.
        m_status =  "avctNmmInactive";
        Map map = new HashMap();
        map.put("AvctNmmOperationalStatus", m_status);
        return map;
    }

    /**
     * Consolidates the NMM data
     * @param consolidateDataMap consolidation data
     * @return Returns an empty map.
     */
    public Map consolidate(Map consolidateDataMap) throws DSViewException {
        // consolidation not supported
        return new HashMap();
    }
}
