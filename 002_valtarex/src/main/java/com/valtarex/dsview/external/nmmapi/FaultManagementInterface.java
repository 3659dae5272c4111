/*
 * Declares the fault-management feature an add-on hands out through NmmAddOnInterface. It covers
 * status and session details, session disconnects and trap configuration.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

public interface FaultManagementInterface extends NmmAddOnFeatureInterface
{
    public Map getStatusInformation(Map status) throws DSViewException;

    /**
     * Overload that adds an options list to the single-argument form.
     */
    public Map getStatusInformation(Map status, List options) 
        throws DSViewException;

    public Map getSessionInformation(Map status, Map session) 
        throws DSViewException;

    public void disconnectSession(Map status, Map session, Map options) 
        throws DSViewException;

    public List getConfigurableTraps(Map status) throws DSViewException;

    /**
     * Takes its trap options as a raw List, the same type getConfigurableTraps returns.
     */
    public void configureTraps(Map status, List options) throws DSViewException;
}
