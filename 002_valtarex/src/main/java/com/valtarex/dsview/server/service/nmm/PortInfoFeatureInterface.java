package com.valtarex.dsview.server.service.nmm;

import java.util.List;
import java.util.Map;

/**
 * Get details about the ports supported by the NMM.
 * 
 */
public interface PortInfoFeatureInterface extends FeatureInterface
{
    /**
     * Name under which this feature is registered and looked up.
     */
    public static final String FEATURE_NAME = "PortInfo";
    
    /**
     * Get the port types available for the NMM manager. See NmmConstants.
     * 
     * @return The ports available on the NMM manager.
     * @throws NmmOperationException If there's an operational error.
     */
    public List                getAvailablePorts() throws NmmOperationException;

    /**
     * Get the user ports for the NMM keyed by public port identifier and valued by port number.
     * 
     * @return The user ports for the NMM keyed by public port identifier and valued by port number.
     * @throws NmmOperationException If there's an operational error.
     */
    public Map                getUserSidePorts() throws NmmOperationException;

    /**
     * Get the users side ports of the port type.
     * 
     * @param type The port type to match.
     * @return The list of Nmm user side ports.
     * @throws NmmOperationException Any operational exceptions.
     */
    public List               getUserSidePorts(int type) throws NmmOperationException;

    /**
     * Get the target side ports for the NMM keyed by public port identifier and valued by port number.
     * 
     * @return The target side ports for the NMM keyed by public port identifier and valued by port number.
     * @throws NmmOperationException If there's an operational error.
     */
    public Map                getTargetSidePorts() throws NmmOperationException;

    /**
     * Get the Target side port of the port type.
     * 
     * @param type The port type to match.
     * @return The list of Nmm target side ports.
     * @throws NmmOperationException Any operational exceptions.
     */
    public List               getTargetSidePorts(int type) throws NmmOperationException;

    /**
     * Check the Nmm ports for support of the port type.
     * 
     * @param type The port type to match.
     * @return True if the port is supported.
     * @throws NmmOperationException Any operational exceptions.
     */
    public boolean            supports(int type) throws NmmOperationException;
}
