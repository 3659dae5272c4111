/*
 * Builds the status reports the host requests for PDU units. getStatusInformation wraps a unit map
 * in a Unit: either the entity itself or, for a trap, the unit map nested under "AvctUnit". It
 * asks that unit's NMM "Status" feature for a UnitStatus and flattens its connection tree into one
 * map. Keys are paths starting at "avctRoot", and each value comes from buildStatusMap. Session
 * information is an empty list, disconnectSession is handed to the "Session" feature, and there
 * are no traps to configure.
 */
package com.valtarex.genericPduPlugin;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.SessionFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.StatusFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.ConnectionStatus;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.UnitStatus;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the Fault Management interface for a generic PDU.
 */
public class genericPduPluginFaultManagementInterface implements FaultManagementInterface, DSViewConstantsInterface {
    
    /**
     * Context label for the error traces written before failures are rethrown.
     */
    public static final String TRACE_CONTEXT = "genericPduPluginFaultManagementInterface";
    private genericPduPlugin m_genericPduPlugin;

    private static int m_StatusCounter = 0;

    public genericPduPluginFaultManagementInterface(genericPduPlugin genericPduPlugin) {
        m_genericPduPlugin = genericPduPlugin;
    }

    /**
     * Builds the status map of a unit, or of the unit a trap belongs to.
     */
    public Map getStatusInformation(Map entityMap) throws DSViewException {
        // Returned empty when the classification is neither "avctUnit" nor a trap carrying a
        // specific id.
        Map mapStatusData = new HashMap();
        List outlets = Collections.EMPTY_LIST;
        
        // Look at each entity that DSView has sent and handle them accordingly
        String szClassification = (String) entityMap.get("AvctClassification");
        // The specific id is only tested for null; a trap without one falls through to the empty
        // result.
        Integer szSpecificId = (Integer) entityMap.get("AvctSpecificId");
        // Runs outside any try block, so an entity with no classification throws
        // NullPointerException before a branch is chosen.
        if(szClassification.equals("avctUnit")) {
            try {
                Unit unit = new Unit(entityMap);
                // The NMM must expose a "Status" feature implementing StatusFeatureInterface; a
                // failed cast is caught by the generic handler below and rethrown as
                // DSViewException.
                StatusFeatureInterface sfi = (StatusFeatureInterface)unit.getNmm().getFeatureInterface("Status");
                UnitStatus unitStatus = sfi.getStatusInformation(unit);
                    
                // The root node is always reported as responding and on, whatever the status of
                // its connections.
                mapStatusData.put("avctRoot", buildStatusMap("avctResponding", null, "avctOn"));

                for(ConnectionStatus cs : unitStatus.getConnectionStatusList()) {
                    UnitStatus tgtStatus = cs.getTargetStatus();
                    // Category is compared ignoring case; a null category throws here and ends up
                    // wrapped in DSViewException.
                    if(tgtStatus.getCategory().equalsIgnoreCase("avctCategoryPdu")) {
                        addPduStatus(cs, mapStatusData);
                    } else {
                        addSingleLevelOutlet(cs, mapStatusData);
                    }
                }
                return mapStatusData;                    
            } catch(NmmOperationException noe) {
                Trace.logError(TRACE_CONTEXT, "getStatusInformation - sfi", noe);
                throw new DSViewException(noe.getMessage(), noe);
            } catch(Exception e) {
                Trace.logError(TRACE_CONTEXT, "getStatusInformation - getMibData", e);
                throw new DSViewException(e.getMessage(), e);
            }
        } else if(szClassification.equals("avctTrap") && szSpecificId != null) {
            // A trap may carry only the agent address; that value is then written into AvctAddress
            // on the caller's own entity map.
            String ipAddress = (String) entityMap.get("AvctAddress");
            if (ipAddress == null) {
                ipAddress = (String) entityMap.get("AvctAgentAddress");
                entityMap.put("AvctAddress", ipAddress);
            }

            try {
                // Status is reread in full for the unit the trap belongs to, using the nested unit
                // map rather than the trap fields.
                Map unitMap = (Map) entityMap.get("AvctUnit");
                Unit unit = new Unit(unitMap);
                StatusFeatureInterface sfi = (StatusFeatureInterface)unit.getNmm().getFeatureInterface("Status");
                UnitStatus unitStatus = sfi.getStatusInformation(unit);
                    
                mapStatusData.put("avctRoot", buildStatusMap("avctResponding", null, "avctOn"));

                for(ConnectionStatus cs : unitStatus.getConnectionStatusList()) {
                    UnitStatus tgtStatus = cs.getTargetStatus();
                    if(tgtStatus.getCategory().equalsIgnoreCase("avctCategoryPdu")) {
                        addPduStatus(cs, mapStatusData);
                    } else {
                       addSingleLevelOutlet(cs, mapStatusData);                        
                    }
                }
                
                 return mapStatusData;                    
            } catch(NmmOperationException noe) {
                Trace.logError(TRACE_CONTEXT, "getStatusInformation - sfi", noe);
                throw new DSViewException(noe.getMessage(), noe);
            } catch(Exception e) {
                Trace.logError(TRACE_CONTEXT, "getStatusInformation - getMibData", e);
                throw new DSViewException(e.getMessage(), e);
            }
        }

        return mapStatusData;
    }
    
    /**
     * Adds one entry keyed by port, connection type and id. For example, port 3, type T and id 7
     * give "avctRoot|3,T,7", with that connection's power status as the value.
     */
    protected void addSingleLevelOutlet(ConnectionStatus cs, Map statusMap) {
        cs.getTargetStatus();
        
        statusMap.put(
                "avctRoot|" + cs.getPort() + "," + cs.getConnectionType() + "," + cs.getConnectionID(),
                 buildStatusMap("avctResponding", null, cs.getPowerStatusString()));
    }

    /**
     * The PDU node is forced on, then one entry is added for each connection of the cascaded unit,
     * keyed by both segments, such as "avctRoot|1,T,2|5,T,9". Deeper levels below the cascade are
     * not walked.
     */
    protected void addPduStatus(ConnectionStatus cs, Map statusMap) {
        // add the PDU node
        statusMap.put(
                "avctRoot|" + cs.getPort() + "," + cs.getConnectionType() + "," + cs.getConnectionID(),
                 buildStatusMap("avctResponding", null, "avctOn"));

        UnitStatus cascadeStatus = cs.getTargetStatus();
        for(ConnectionStatus tgtCs : cascadeStatus.getConnectionStatusList()) {
            statusMap.put(
                    "avctRoot|" +
                     cs.getPort() + "," + cs.getConnectionType() + "," + cs.getConnectionID() +
                     "|" + tgtCs.getPort() + "," + tgtCs.getConnectionType() + "," +  tgtCs.getConnectionID(),
                     buildStatusMap("avctResponding", null, tgtCs.getPowerStatusString()));
        }
        
    }

    /**
     * Every caller in this class passes null for session status, so the "avctSessionStatus" key is
     * present but holds null.
     */
    protected Map buildStatusMap(String szOperationalStatus, Map mapSessionStatusByType, String szPowerStatus) {
        Map map = new HashMap();
        map.put("AvctOperationalStatus", szOperationalStatus);
        map.put("avctSessionStatus",mapSessionStatusByType);
        map.put("AvctPowerStatus",szPowerStatus);
        return map;
    }
    
    /**
     * Both maps are ignored, and the result always holds an empty list under "AvctList".
     */
    public Map getSessionInformation(Map controllerMap, Map entityMap) throws DSViewException {
        // no sessions are reported
        Map sessionData = new HashMap();
        List listSessions = new ArrayList();
        sessionData.put("AvctList", listSessions);
        return sessionData;
    }

    public void disconnectSession(Map controllerMap, Map targetMap, Map sessionMap) throws DSViewException {
        try {
            // The unit comes from the controller map; the target map is ignored, and null is
            // passed to the feature as the target.
            Unit unit = new Unit(controllerMap);
            SessionFeatureInterface sfi = (SessionFeatureInterface)unit.getNmm().getFeatureInterface("Session");
            sfi.disconnectSession(unit, null, sessionMap);
        } catch(NmmOperationException noe) {
            Trace.logError(TRACE_CONTEXT, "disconnectSession - sfi", noe);
            throw new DSViewException(noe.getMessage(), noe);
        }
    }

@Override
public Map getStatusInformation(Map entityMap, List connList) throws DSViewException {
	// This two-argument form always throws, so status can only be obtained through the single-map
	// method.
	throw new DSViewException(1005);
}

/**
 * A new empty list is returned on each call, so a caller may change it without affecting later
 * calls.
 */
public List getConfigurableTraps(Map controllerMap) {
	// The generic PDU has no traps to switch on or off: none (the host lists each entry).
	return new ArrayList();
}

/**
 * Accepts any list and does nothing, in line with there being no configurable traps.
 */
public void configureTraps(Map controllerMap, List trapConfigList) {
	
}

}
