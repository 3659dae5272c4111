package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/**
 * This service supports the ability to configure, establish, terminate and test 
 * dialup sessions. The NMM uses this service to perform the necessary dialup 
 * services for its units.
 */
public interface DialupManagerService
{
    /**
     * Determines if the device associated with the given status is licensed 
     * for dialup.
     *
     * @param status the status to validate
     *
     * @return true if so licensed, false otherwise.
     *
     * @throws <code>DSViewException</code> if the status is not valid.
     */
    public boolean isDialupEnabled(Map status) throws DSViewException;

    /**
     * Determines if the device associated with the given status
     * supports dialback.
     *
     * @param status the status to validate
     *
     * @return true if so enabled, false otherwise.
     *
     * @throws <code>DSViewException</code> if the status is not valid.
     */
    public boolean isDialbackEnabled(Map status) throws DSViewException;

    /**
     * Determines if a dialup session is available for the device associated 
     * with the status. If available, a map with the number of ports in the
     * dialup pool.
     *
     * @param status the status to validate.
     *
     * @throws <code>DSViewException</code> if the status is not valid.
     */
    public Map isDialupSessionAvailable(Map status) throws DSViewException;

    /**
     * Sets the dial configuration data for the device associated with the given
     * status. The options map contains everything needed to construct the dial-out 
     * URL.
     *
     * @param status the status of the NMM unit
     * @param options the dialup configuration options.
     *
     * @throws <code>DSViewException</code> if the status or options are not valid.
     */
    public void setDialConfiguration(Map status, Map options) throws DSViewException;

    /**
     * Retrieves the dial configuration data for the device associated with the given
     * status. The options map is empty if there is no configuration data.
     *
     * @param status the status of the NMM unit
     *
     * @return a map of the dialup configuration options.
     *
     * @throws <code>DSViewException</code> if the status is not valid.
     */
    public Map getDialConfiguration(Map status) throws DSViewException;

    /**
     * Tells DSView to establish a dial connection to the device associated with 
     * the given status.
     *
     * @param status the status of the unit
     *
     * @throws <code>DSViewException</code> if the status or options are not valid.
     */
    public void establishDialConnection(Map status) throws DSViewException;

    /**
     * Tells DSView to terminate the dialup session associated with the device with 
     * the given status.
     *
     * @param status the status of the unit
     *
     * @throws <code>DSViewException</code> if the status is not valid.
     */
    public void terminateDialupSession(Map status) throws DSViewException;

    /**
     * Tells DSView to perform a connection test for the device associated with 
     * the given status.
     *
     * @param status the status of the unit
     *
     * @throws <code>DSViewException</code> if the status is not valid.
     */
    public Map testDialupSession(Map status) throws DSViewException;

    /**
     * Tells DSView that the device associated with the given status is back online.
     *
     * @param status the status of the unit
     *
     * @throws <code>DSViewException</code> if the status is not valid.
     */
    public void primaryNetworkUp(Map status) throws DSViewException;

    /**
     * Retrieves the IPV6 address of the DSView device.
     *
     * @return the IPV6 address for DSView or null if not configured.
     *
     * @throws <code>DSViewException</code> if DSView is configured with IPV6.
     */
    public String getIpAddress() throws DSViewException;

    /**
     * Determines if the IPV6 address is currently in use on the frontplane.
     * 
     * @param address the address to check
     *
     * @return true if the address is used on the frontplane, false otherwise.
     *
     * @throws <code>DSViewException</code> if an error occurred determining 
     * the usage of the address.
     */
    public boolean isIpAddressAvailable(String address) throws DSViewException;
    
    /**
     * Adds an additional IP address to the DSView frontplane.
     *
     * @param address the address to add.
     *
     * @throws <code>DSViewException</code> if an error occurred adding the address.
     */
    public void addIpAddress(String address) throws DSViewException;
}
