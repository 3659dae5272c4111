/*
 * Replacement for the maker's com.valtarex.lib.interfaces.InterfaceViewer3 (not served by any
 * registry): the interface through which a session client talks to the management server that
 * starts its sessions. Only the members the parts call.
 */
package com.valtarex.lib.interfaces;

import java.util.Properties;

/**
 * Session services a viewer obtains from the server. Implementations are loaded by class name.
 */
public interface InterfaceViewer3
{
    /**
     * Prepares the interface with the launch properties (server URL, session cookie, ...).
     *
     * @return an implementation-defined status
     */
    int init(Properties configProperties);

    /** Releases what init acquired. */
    void destroy();

    /**
     * Asks the server to start a session to the target.
     *
     * @param szTargetId the target device id
     * @param nAdsapConnectionMode 0 for a shared, 1 for an exclusive connection
     * @return the server's answer, or null if there is none
     */
    SessionStatus startSession(String szTargetId, int nAdsapConnectionMode);

    /**
     * Reports a session event to the server.
     *
     * @return 0 on success
     */
    int logEvent(int nEventId, String[] aszParams);

    /** The viewer preferences shared by all users (of the domain). */
    Properties getGlobalPreferences();

    /** The viewer preferences of the current user. */
    Properties getUserPreferences();
}
