package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/**
 * This interface defines the various add-on feature integration points.
 * NMMs will implement this interface and use it to expose the specific 
 * feature integration interfaces that they want to use.
 */
public interface NmmAddOnInterface
{
    /**
     * Key naming the DSView interface entry, presumably in the config map passed to setup.
     */
    public static final String DSVIEW_INTERFACE_KEY = "dsviewInterface";

    /**
     * Invoked by the system to initialize the NMM add-on. The config 
     * map can be used to retrieve various attributes and services
     * to enable the NMM to carry out its work.
     *
     * @param config the configuration information.
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public void setup(Map config) throws DSViewException;

    /**
     * Retrieves the fault management interface.
     *
     * @return the fault management interface or null if not implemented.
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public FaultManagementInterface getFaultManagementInterface()
        throws DSViewException;

    /**
     * Retrieves the configuration management interface.
     *
     * @return the configuration management interface or null 
     * if not implemented.
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public ConfigManagementInterface getConfigManagementInterface()
        throws DSViewException;

    /**
     * Retrieves the dialup management interface.
     *
     * @return the dialup management interface or null if not implemented.
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public DialupManagementInterface getDialupManagementInterface()
        throws DSViewException;

    /**
     * Retrieves the operation interface.
     *
     * @return the operation interface or null if not implemented.
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public OperationInterface getOperationInterface()
        throws DSViewException;

    /**
     * Retrieves the tool interface.
     *
     * @return the tool interface or null if not implemented.
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public ToolInterface getToolInterface()
        throws DSViewException;

    /**
     * Retrieves the NMM management interface.
     *
     * @return the NMM management interface or null if not implemented.
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public NmmManagementInterface getNmmManagementInterface()
        throws DSViewException;

    /**
     * Retrieves the NMM web request interface.
     *
     * @return the NMM web request interface or null if not implemented.
     *
     * @throws <code>DSViewException</code> if an error occurs.
     */
    public WebRequestInterface getWebRequestInterface()
        throws DSViewException;
}
