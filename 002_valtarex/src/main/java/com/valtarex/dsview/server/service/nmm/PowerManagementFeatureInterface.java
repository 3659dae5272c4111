/*
 * Declares the contract for power-management devices on a unit's PMD ports. It covers reading and
 * setting each port's device type, enabling or disabling a port's acknowledgement with a PDU
 * count, and looking up power units, their status and device numbers. Every Unit-based call except
 * getPowerUnitbyIndex can also throw NmmCommunicationException.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.Unit;

import java.util.Map;

public interface PowerManagementFeatureInterface extends FeatureInterface {
    public static final String FEATURE_NAME = "PowerManagement";

    /**
     * getChanges and syncChanges exchange raw Maps whose keys and values the contract leaves to
     * each implementation.
     */
    public Map getChanges(Map map) throws NmmOperationException;
    public boolean syncChanges(Map map) throws NmmOperationException;
    public int getNumberOfPmdPorts() throws NmmOperationException;
    public String getPmdPortLabel();
    public int getPmdType(Unit pmdUnit, int pmdPortNumber) throws
            NmmOperationException, NmmCommunicationException;
    public boolean setPmdType(Unit pmdUnit, int pmdPortNumber, int pmdType) throws
            NmmOperationException, NmmCommunicationException;
    public boolean isSupportedMibVersion(Unit unit) 
    		throws NmmCommunicationException;
    public boolean enablePortToAckPmd(Unit unit, int pmdPortNumber, int pduCount) 
    		throws NmmOperationException, NmmCommunicationException;
    public boolean disablePortToAckPmd(Unit unit, int pmdPortNumber, int pduCount) 
    		throws NmmOperationException, NmmCommunicationException;
    /**
     * Builds a String id from three ints, while getPowerDeviceIndexFromConnectionId takes a String
     * id and returns an int.
     */
    public String buildPowerUnitConnectionId(int powerUnitNumber, int pduCount, int outletCount);
    public Unit getPowerUnitbyIndex(Unit parentUnit, int pmdType, 
			int pduNumber, int portNumber, int outletNumber);
    public int getPowerDeviceIndexFromConnectionId(String connectionId);
    public int getPowerDeviceStatus(Unit unit, int pduNumber, int sensorIndex) throws
            NmmOperationException, NmmCommunicationException;
    /**
     * Overloaded: a device number on the same PMD unit can be looked up by MAC string or by outlet
     * number.
     */
    public int getPowerDeviceNumber(Unit pmdUnit, String mac) throws
            NmmCommunicationException;
    public int getPowerDeviceNumber(Unit pmdUnit, int outletNumber) throws
            NmmCommunicationException;
}
