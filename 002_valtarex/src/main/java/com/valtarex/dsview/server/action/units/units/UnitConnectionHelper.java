/*
 * Classifies unit connections, both stored UnitConnection records and DiscoveredConnection
 * results, by the kinds of units on their two sides. Stored and discovered versions of each test
 * come in pairs, and cascade-to-target is the base test that the cascade-switch tests build on.
 * isDifferentConnType compares a stored connection with a newly discovered one.
 * isMultiUserSwitchToTargetDeviceConn counts the connections reaching a cascade switch. The
 * stored-connection methods let SQLException propagate to the caller.
 */
package com.valtarex.dsview.server.action.units.units;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;

import java.sql.SQLException;
import java.util.List;

public class UnitConnectionHelper {
	
	/**
	 * The stored version treats the user side as a switch when the connection type is TYPE_KVM,
	 * while the discovered version below asks the user-side unit isCascadeSwitch.
	 */
	public static boolean isConnFromCascadeSwitchToTargetDevice(UnitConnection uc) throws SQLException
	{
		boolean bIsConnFromCascadeSwitchToTargetDevice = false;
		Unit unitUserSide = uc.getUserSideUnit();
		if (unitUserSide != null && isConnFromCascadeToTargetDevice(uc) && uc.getType() == UnitConnection.TYPE_KVM)
		{
			bIsConnFromCascadeSwitchToTargetDevice = true;
		}
		return bIsConnFromCascadeSwitchToTargetDevice;
	}
	
	
	public static boolean isConnFromCascadeSwitchToTargetDevice(DiscoveredConnection dc)
	{
		DiscoveredUnit duUserSide = dc.getUserSideUnit();
		if (duUserSide != null && isConnFromCascadeToTargetDevice(dc) && duUserSide.isCascadeSwitch())
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Both ends must exist; a null on either side gives false rather than an exception.
	 */
	public static boolean isConnFromCascadeToTargetDevice(UnitConnection uc) throws SQLException
	{
		Unit unitUserSide = uc.getUserSideUnit();
		Unit unitTargetSide = uc.getTargetSideUnit();
		if (unitUserSide != null && unitTargetSide != null && unitUserSide.isCascadeDevice() && unitTargetSide.isTargetDevice()) 
		{			
			return true;
		}
		return false;
	}
	
	/**
	 * A user-side controller counts only if it is not an appliance.
	 */
	public static boolean isConnFromControllerToTargetDevice(UnitConnection uc) throws SQLException
	{
		Unit unitUserSide = uc.getUserSideUnit();
		Unit unitTargetSide = uc.getTargetSideUnit();
		if (unitUserSide != null && unitTargetSide != null && !unitUserSide.isAppliance() && unitUserSide.isController()
				&& unitTargetSide.isTargetDevice())
		{
			return true;
		}
		return false;
	}
	
	public static boolean isConnFromCascadeToTargetDevice(DiscoveredConnection dc)
	{
		DiscoveredUnit duUserSide = dc.getUserSideUnit();
		DiscoveredUnit duTargetSide = dc.getTargetSideUnit();
		if (duUserSide != null && duTargetSide != null && duUserSide.isCascadeDevice() && duTargetSide.isTargetDevice()) 
		{			
			return true;
		}
		return false;
	}
	
	/**
	 * This method may be used to check whether a new discoveredConnection has a same type as last connection.
	 * @param tzm
	 * @param uc
	 * @param dc
	 * @return true for different types.
	 * @throws SQLException
	 */
	public static boolean isDifferentConnType(TransactionManager tzm, UnitConnection uc, DiscoveredConnection dc) throws SQLException{
		boolean bIsCascadeInDBConn = uc.isCascadeConnection(tzm);
        boolean bIsCascadeInDiscoveredConn = dc.isCascadeConnection();
        // If either side is a cascade connection, the two are compared on three flags in turn,
        // SPC, PMD and KVM, and the first that differs returns true. For example, a stored SPC
        // cascade against a discovered cascade without SPC returns true at the first test. If
        // neither side is a cascade connection, only the plain types are compared.
        if(bIsCascadeInDBConn || bIsCascadeInDiscoveredConn) {
        	boolean bIsSPCInDBConn = uc.isCascadeSpcConnection();
            boolean bIsSPCInDiscoveredConn = dc.isCascadeSpcConnection();
            
            // True exactly when the two flags differ; the PMD and KVM tests use the same form.
            if((bIsSPCInDBConn && !bIsSPCInDiscoveredConn) || (bIsSPCInDiscoveredConn && !bIsSPCInDBConn)) {
            	return true;
            }
            
            boolean bIsPMDInDBConn = uc.isCascadePmdConnection();
            boolean bIsPMDInDiscoveredConn = dc.isCascadePmdConnection();
            
            if((bIsPMDInDBConn && !bIsPMDInDiscoveredConn) || (bIsPMDInDiscoveredConn && !bIsPMDInDBConn)) {
            	return true;
            }
            
        	boolean bIsCascadeSwitchInDBConn = uc.isCascadeKvmConnection(tzm);
            boolean bIsCascadeSwitchInDiscoveredConn = dc.isCascadeKvmConnection();
            if((bIsCascadeSwitchInDBConn && !bIsCascadeSwitchInDiscoveredConn) || (bIsCascadeSwitchInDiscoveredConn && !bIsCascadeSwitchInDBConn)) {
            	return true;
            }
        }else if(uc.getType()!=dc.getConnectionType()) {
        	return true;
        }
        
        return false;
	}

	/*
	 * If a cascade KVM switch is connected to two or more appliances,
	 * the appliances can all reach its target device.
	 */
	public static boolean isMultiUserSwitchToTargetDeviceConn(TransactionManager tzm, UnitConnection uc)
			throws SQLException {
		// Counts every connection whose target side is the cascade switch, whatever unit sits on
		// its user side: with connections from appliances A and B the list has two entries and the
		// result is true, with one entry it is false.
		if (isConnFromCascadeSwitchToTargetDevice(uc)) {
			Unit unitCascadeSwitch = uc.getUserSideUnit();
			if (unitCascadeSwitch != null) {
				List listApplianceToSwitchConn = UnitConnection.findAll(tzm, "m_lTargetSideUnitId = ?",
						new Long(unitCascadeSwitch.getOid()));
				if (listApplianceToSwitchConn.size() >= 2) {
					return true;
				}
			}
		}
		return false;
	}
}
