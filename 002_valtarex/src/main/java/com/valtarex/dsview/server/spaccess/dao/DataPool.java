package com.valtarex.dsview.server.spaccess.dao;

import com.valtarex.dsview.server.spaccess.model.BlockedPort;
import com.valtarex.dsview.server.spaccess.model.PortState;
import com.valtarex.dsview.server.spaccess.model.RelayInfo;
import com.valtarex.dsview.server.spaccess.model.UserSession;
import com.valtarex.dsview.server.spaccess.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * The uniq one data pool for application data. It is used to keep the data
 * pool safe and manage the life of data pool.
 * </p>
 * <p>
 * The data in memory is all stored here.
 * </p>
 * <p>
 * Designer should consider the uniqueness for performance because the data can
 * be thousands in sometimes.
 * </p>
 * 
 */
class DataPool {
    /**
     * All maps stay null until init runs and become null again after destroy, so callers see null
     * between those calls.
     */
    static Logger logger = Logger.getLogger(DataPool.class);
    private static Map<String, PortState> portStatesMap;
    private static Map<String, BlockedPort> blockedPortsMap;
    private static Map<String, UserSession> userSessionsMap;
    private static Map<String, RelayInfo> relayInfosMap;

    static Map<String, PortState> getPortStates() {
        return portStatesMap;
    }

    static Map<String, BlockedPort> getBlockedPorts() {
        return blockedPortsMap;
    }

    static Map<String, UserSession> getUserSessions() {
        return userSessionsMap;
    }

    static Map<String, RelayInfo> getRelayInfos() {
        return relayInfosMap;
    }

    static void init() {
        logger.trace("Initialize data pool");
        // Port states, like the other three maps, are guarded for concurrent writes.
        portStatesMap = new ConcurrentHashMap<String, PortState>();
        blockedPortsMap = new ConcurrentHashMap<String, BlockedPort>();
        userSessionsMap = new ConcurrentHashMap<String, UserSession>();
        relayInfosMap = new ConcurrentHashMap<String, RelayInfo>();
    }

    static void destroy() {
        logger.trace("Destory data pool");
        portStatesMap = null;
        blockedPortsMap = null;
        userSessionsMap = null;
        relayInfosMap = null;
    }

    /**
     * Throws NullPointerException when called before init or after destroy.
     */
    public static String state() {
        return "portStates:" + portStatesMap.size() + ", blockedPorts: " + blockedPortsMap.size()
                + ", userSessions:" + userSessionsMap.size() + ", relayInfos:" + relayInfosMap.size();
    }

}
