package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.Unit;

import java.util.List;
import java.util.Map;

/**
 * Interface for the NMM Dial-up feature.
 */
public interface DialupFeatureInterface extends FeatureInterface
{
	/**
	 * Key under which an NMM registers this feature; Nmm.getFeatureInterface and
	 * isFeatureSupported look features up by this exact string, so changing it breaks lookups of
	 * existing registrations.
	 */
	public static final String FEATURE_NAME = "Dialup";

	/**
	 * Determines if the remote unit's dialup connection to the dialup modem is up.
	 * 
	 * @param unit Remote unit
	 * @return True if the connection is up; false otherwise.
	 * @throws NmmOperationException
	 */
	public boolean isNetworkUp(Unit unit) throws NmmOperationException;
	
	/**
	 * Notify the NMM that a dial request to a remote unit has succeeded or failed.
	 * 
	 * @param remoteUnit
	 * @param modemUnit
	 * @param dialAttributes
	 * @throws NmmOperationException
	 */
	void dialRequestComplete(Unit remoteUnit, Unit modemUnit, Map dialAttributes) throws NmmOperationException;
	
	/**
	 * Notify the NMM that the active session to connections on the dialup modem for 
	 * a remote unit should be disconnected.
	 * 
	 * @param remoteUnit
	 * @param modemUnit
	 * @param dialAttributes
	 * @throws NmmOperationException
	 */
	void disconnectModemSession(Unit remoteUnit, Unit modemUnit, Map dialAttributes) throws NmmOperationException;

	/**
	 * Notify the NMM that the dial-back number changed.
	 * 
	 * @param dialAttributes
	 * @param eventAttrList
	 * @throws NmmOperationException
	 */
	public void dialbackNumberChanged(Map dialAttributes, List eventAttrList) throws NmmOperationException;	
}
