package com.valtarex.dsview.server.service.dialup;

/**
 * 
 * This class is the interface for the PPP worker threads.
 * 
 */
public interface DialupDispatcherInterface
{
    /**
     * Establishes PPP session.
     * 
     * @throws DialupException
     */
    public void establishConnection() throws DialupException;

    /**
     * Terminates PPP session.
     * 
     * @throws DialupException
     */
    public void terminateConnection() throws DialupException;

    /**
     * Identifies status of the connection.
     * 
     * @return connection status
     */
    public int checkConnectionStatus();

}
