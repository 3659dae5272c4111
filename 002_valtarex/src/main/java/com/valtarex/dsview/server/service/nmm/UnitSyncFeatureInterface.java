package com.valtarex.dsview.server.service.nmm;

/**
 * Operations are picked by name: callers should check isOperationSupported before calling
 * performOperation with the same string.
 */
public interface UnitSyncFeatureInterface extends FeatureInterface {	
	/**
	 * Name of this interface.
	 */
	public static final String FEATURE_NAME = "UnitSync";
	
	/**
	 * Name for an operation that pulls all port names from a unit.
	 */
	public static final String AUTO_NAME_PULL_OPERATION = "AutoNamePull";
	
	/**
	 * Name for an operation that pushes all port names to a unit.
	 */
	public static final String AUTO_NAME_PUSH_OPERATION = "AutoNamePush";
	
	/**
	 * Name for an operation that pulls a topology update to a unit.
	 */
	public static final String AUTO_TOPOLOGY_UPDATE_OPERATION = "AutoTopologyUpdate";
	
	/**
	 * Name for an operation that requests all return 'hints' for all implementations.
	 */
	public static final String SYNC_HINTS_OPERATION = "SyncHints";
	
	/**
	 * Name for an operation that pulls all port names from a unit.
	 */
	public static final String MANUAL_NAME_PULL_OPERATION = "ManualNamePull";
	
	/**
	 * Name for an operation that pushes all port names to a unit.
	 */
	public static final String MANUAL_NAME_PUSH_OPERATION = "ManualNamePush";
	
	/**
	 * Name for an operation that pulls a topology update to a device.
	 */
	public static final String MANUAL_TOPOLOGY_UPDATE_OPERATION = "ManualTopologyUpdate";

	/**
	 * Gets a flag indicating if an operation is supported.
	 * @return True if supported, false otherwise.
	 * @throws NmmOperationException thrown for any error condition.
	 */
	public boolean isOperationSupported(String operation) throws NmmOperationException;

	/**
	 * This method executes an operation
	 * 
	 * @param operation A string value which represents the operation name.
	 * @param param A parameter pointer. Type is NMM implementation dependent.
	 * @return A return value pointer. Type is NMM implementation dependent.
	 * @throws NmmOperationException thrown for any error condition.
	 */
	public Object performOperation(String operation, Object param)
			throws NmmCommunicationException, NmmOperationException;

}
