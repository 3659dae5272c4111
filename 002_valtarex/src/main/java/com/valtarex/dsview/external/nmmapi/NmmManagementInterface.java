package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/**
 * This interface allows an NMM to perform various management operations 
 * on itself as requested by DSView or from within the context of the NMM UI. 
 * It includes the following operations:
 *
 * <ul>
 * <li>Retrieves the NMM's operational status.</li>
 * <li>Starts the NMM.</li>
 * <li>Stops the NMM.</li>
 * <li>Upgrades the NMM.</li>
 * <li>Runs consolidation logic for the NMM.</li>
 * </ul>
 */
public interface NmmManagementInterface extends NmmAddOnFeatureInterface
{
    /**
     * Gets the operational status of the NMM.
     *
     * @return the current operational status of the NMM.
     *
     * @throws <code>DSViewException</code> if the operational status
     * cannot be obtained.
     */
    public Map getOperationalStatus() throws DSViewException;

    /**
     * Invoked by the system to start the NMM.
     *
     * @return the current operational status of the NMM.
     *
     * @throws <code>DSViewException</code> if the NMM cannot be started.
     */
    public Map start() throws DSViewException;

    /**
     * Invoked by the system to stop the NMM.
     *
     * @return the operational status of the NMM when it was 
     * successfully stopped.
     *
     * @throws <code>DSViewException</code> if the NMM cannot be stopped.
     */
    public Map stop() throws DSViewException;

    /**
     * Upgrades the NMM based on the content of the options map.
     *
     * @param options the options for the upgrade.
     *
     * @return a map describing the result of the upgrade.
     *
     * @throws <code>DSViewException</code> if the NMM cannot be upgraded.
     */
    public Map upgrade(Map options) throws DSViewException;
    
    /**
     * Runs the consolidation logic for the NMM based on the content of 
     * the options map.
     *
     * @param options the options for the consolidation.
     *
     * @return the current operational status of the NMM after consolidation.
     *
     * @throws <code>DSViewException</code> if the consolidation fails.
     */
    public Map consolidate(Map options) throws DSViewException;
}
