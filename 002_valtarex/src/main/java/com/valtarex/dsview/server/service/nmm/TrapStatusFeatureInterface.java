package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.service.trap.TrapEvent;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncInfo;

/**
 * Interface methods for Unit Status Information.
 */
public interface TrapStatusFeatureInterface extends FeatureInterface {
	/**
	 * Name of this interface.
	 */
	public static final String FEATURE_NAME = "TrapStatus";
	
	/**
	 * This method extracts the status info from a TrapEvent object and returns a UnitStatus object,
	 * for getting status change on a unit.
	 * Implemented for either a MIB II or MIB III handler.
	 * 
	 * @param event A TrapEvent required for the conversion.
	 * @return A pointer to a UnitStatus object.
	 * @throws NmmOperationException for any error conditions.
	 * @see com.valtarex.dsview.server.service.unitstatus.UnitStatus
	 */
	public UnitStatus getStatusInfoFromTrap(TrapEvent event) throws NmmOperationException;
	
	/**
	 * This method extracts the status info from a MIB II TrapEvent object and returns a UnitStatus object, 
	 * for getting status change on a unit.
	 * 
	 * @param event A MIB II TrapEvent required for the conversion.
	 * @return A pointer to a UnitStatus object.
	 * @throws NmmOperationException for any error conditions.
	 * @see com.valtarex.dsview.server.service.unitstatus.UnitStatus
	 */
	public UnitStatus getStatusInfoFromStandardTrap(TrapEvent event) throws NmmOperationException;
	
	/**
	 * This method extracts the status info from a MIB III TrapEvent object and returns a UnitStatus object, 
	 * for getting status change on a unit.
	 * 
	 * @param event A MIB III TrapEvent required for the conversion.
	 * @return A pointer to a UnitStatus object.
	 * @throws NmmOperationException for any error conditions.
	 * @see com.valtarex.dsview.server.service.unitstatus.UnitStatus
	 */
	public UnitStatus getStatusInfoFromEnterpriseTrap(TrapEvent event) throws NmmOperationException;
	
	/**
	 * This method extracts the UnitSync info from a TrapEvent object and returns a UnitSyncInfo object,
	 * for getting UnitSync change on a unit.
	 * Implemented for either a MIB II or MIB III handler.
	 * 
	 * @param event A TrapEvent required for the conversion.
	 * @return A pointer to a UnitSyncInfo object.
	 * @throws NmmOperationException for any error conditions.
	 * @see com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncInfo
	 */
	public UnitSyncInfo getUnitSyncInfoFromTrap(TrapEvent event) throws NmmOperationException;
	
	/**
	 * This method extracts the UnitSync info from a MIB II TrapEvent object and returns a UnitSyncInfo object, 
	 * for getting UnitSync change on a unit.
	 * 
	 * @param event A MIB II TrapEvent required for the conversion.
	 * @return A pointer to a UnitSyncInfo object.
	 * @throws NmmOperationException for any error conditions.
	 * @see com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncInfo
	 */
	public UnitSyncInfo getUnitSyncInfoFromStandardTrap(TrapEvent event) throws NmmOperationException;
	
	/**
	 * This method extracts the UnitSync info from a MIB III TrapEvent object and returns a UnitSyncInfo object, 
	 * for getting UnitSync change on a unit.
	 * 
	 * @param event A MIB III TrapEvent required for the conversion.
	 * @return A pointer to a UnitSyncInfo object.
	 * @throws NmmOperationException for any error conditions.
	 * @see com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncInfo
	 */
	public UnitSyncInfo getUnitSyncInfoFromEnterpriseTrap(TrapEvent event) throws NmmOperationException;
}
