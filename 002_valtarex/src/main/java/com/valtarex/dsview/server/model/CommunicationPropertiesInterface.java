package com.valtarex.dsview.server.model;

/**
 * Communication settings read by polling and trap handling; the units of the timeout are not set
 * here.
 */
public interface CommunicationPropertiesInterface
{
    /**
     *
     * @return true if background communications are enabled
     */
    public boolean isBackgroundEnabled();

    /**
     * @return the communication timeout
     */
    public int getTimeout();

    /**
     * @return the communication retry count
     */
    public int getRetryCount();

    /**
     *
     * @return true if traps should be processed
     */
    public boolean isTrapProcessingEnabled();
}
