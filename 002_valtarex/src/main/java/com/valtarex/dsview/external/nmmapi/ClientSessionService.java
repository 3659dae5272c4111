package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/**
 * This service supports the ability to establish, terminate and 
 * retrieve the status of a client session. The expectation is that a 
 * client session is an entity managed by a client on its own. The NMM should 
 * establish and maintain this client session on its behalf.
 */
public interface ClientSessionService
{
    /**
     * Establishes a client session and returns session details. If the 
     * map contains the session ID, it should be returned as part of the response. 
     * If the client session cannot be established an exception should be thrown.
     *
     * @param session the client session details map.
     *
     * @return a map of client session details.
     *
     * @throws <code>DSViewException</code> if the client session cannot be 
     * established.
     */
    public Map establishClientSession(Map session) throws DSViewException;

    /**
     * Terminates the specified client session.
     *
     * @param session the client session details map.
     *
     * @throws <code>DSViewException</code> if the session does not exist or 
     * if the session cannot be terminated.
     */
    public void terminateClientSession(Map session) throws DSViewException;

    /**
     * Keeps the specified client session alive. This should be called periodically 
     * to avoid the client session timing out.
     *
     * @param session the client session details map.
     *
     * @throws <code>DSViewException</code> if the session does not exist or 
     *         if the session cannot be kept alive.
     */
    public void keepAliveClientSession(Map session) throws DSViewException;


    /**
     * Determines if the specified client session is alive.
     *
     * @param session the client session details map.
     *
     * @return true if the client session is alive, false otherwise.
     *
     * @throws <code>DSViewException</code> if the session does not exist.
     */
    public boolean isClientSessionAlive(Map session) throws DSViewException;
}
