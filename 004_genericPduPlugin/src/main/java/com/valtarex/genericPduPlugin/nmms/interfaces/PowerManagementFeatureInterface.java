package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;

import java.util.Map;

/**
 * This is a special power management interface
 * that allows the power management driver to make use of the base
 * DSView power management entities, like switchdevices and switchops, 
 * in order to perform specific pdu type tasks. 
 * 
 *
 */

public interface PowerManagementFeatureInterface extends FeatureInterface
{
    /**
     * Links PDU-specific tasks to the base switch device entities; the PMD port, power-device
     * index and connection-id helpers below must stay consistent with one another.
     */
    String FEATURE_NAME = "PowerManagement";
    
    /**
     * Returns a hashmap of those objects that have any
     * changes, using the existing object as their keys
     * @param objs Hashmap of objects to check
     * @return HashMap of those objects with changes.
     * @throws NmmOperationException
     */
    Map getChanges(Map objs) throws NmmOperationException;
    
	/**
	 * Compare changes between existing object and new one and apply those changes to
	 * the agent
	 * @param changes The hashmap of items with changes
	 * @return true if the changes were able to be synced to the agent, otherwise false.
	 * @throws NmmOperationException
	 */
	public boolean syncChanges(Map changes) throws NmmOperationException;

	/**
	 * Return number of ports that support PMD
	 * @return
	 */
	public int getNumberOfPmdPorts() throws NmmOperationException;
	
	/**
	 * Return Label for PMD ports
	 * @return PMD Port Label
	 */
	public String getPmdPortLabel();
	
	/**
	 * Get the pmd type for a particular port
	 * 
	 * @param controller
	 * @param port
	 * @return
	 * @throws NmmOperationException
	 * @throws NmmCommunicationException
	 */
	public int getPmdType(Unit controller, int port)
			throws NmmOperationException, NmmCommunicationException;

    /**
     * Sets the pmd type for an input port
     * @param controller
     * @param port
     * @param type
     * @return
     * @throws NmmOperationException
     * @throws NmmCommunicationException
     */
	public boolean setPmdType(Unit controller, int port, int type) 
	throws NmmOperationException, NmmCommunicationException;
	
    /**
     * Checks if the agent supports the mib version which pmd uses
     * @param controller
     * @return
     * @throws NmmCommunicationException
     */
	public boolean isSupportedMibVersion(Unit controller)
			throws NmmCommunicationException;
	
	/**
	 * Enable a port to use PMd
	 * @param controller
	 * @param port
	 * @param numOfTimes
	 * @return
	 * @throws NmmOperationException
	 * @throws NmmCommunicationException
	 */
	public boolean enablePortToAckPmd(Unit controller, int port, int numOfTimes)
			throws NmmOperationException, NmmCommunicationException;
	
	/**
	 * Disable a port from using PMd
	 * @param controller
	 * @param port
	 * @return
	 * @throws NmmOperationException
	 * @throws NmmCommunicationException
	 */
	public boolean disablePortToAckPmd(Unit controller, int port, int numOfTimes)
			throws NmmOperationException, NmmCommunicationException;
	
    /**
     * Generates the connectionId for a powerdevice
     * @param psid The psid index of the outlet
     * @param bank The bank number of the outlet
     * @param outlet The outlet number
     * @return The new connection value
     */	
	public String buildPowerUnitConnectionId(int psid, int bank, int outlet);
	
	/**
	 * Gets the specific unit via the powerIndex
	 * @param pmdController The controller
	 * @param psid The psid index of target power device
	 * @param bank The bank index of the target power device
	 * @param outlet The outlet index of the target power device
	 * @return The unit object for device, null if not found
	 */
	public Unit getPowerUnitbyIndex(Unit pmdController, int psid , int bank, int outlet, int type);
    
	/**
	 * Get the powerdevice index from a unit connectionid
	 * @param connectionid The unit connectionId
	 * @return The PowerDeviceIndex
	 */
    public int getPowerDeviceIndexFromConnectionId(String connectionid);

    /**
     * Get status of a power device
     * @param controller
     * @return
     * @throws NmmOperationException
     * @throws NmmCommunicationException
     */
    public int getPowerDeviceStatus(Unit controller, int pmdStatus, int pmdPowerAction)
	throws NmmOperationException, NmmCommunicationException;
    
    /**
	 * Get the pmd power device index by matching the pdu id, bank # and outlet #
	 * @param controller
	 * @param connectionId
	 * @return
	 * @throws NmmCommunicationException
	 */
    public int getPowerDeviceNumber(Unit controller, String connectionId) throws NmmCommunicationException;

    /**
     * Get the pmd power device index
     * @param controller
     * @param outletIndex
     * @return power device number
     * @throws NmmCommunicationException
     */
    public int getPowerDeviceNumber(Unit controller, int outletIndex) throws NmmCommunicationException;

}
