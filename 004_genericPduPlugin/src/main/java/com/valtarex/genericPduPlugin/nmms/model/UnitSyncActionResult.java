/*
 * Records the outcome of one synchronization step for a unit: which action was taken, a
 * description, a result code and, only when a result needs it, the connection path involved.
 * Instances are filled either by the full constructors or by the no-argument constructor plus
 * setters. isSuccessful and isFailed compare the stored code against the RESULT_CODE constants.
 */
package com.valtarex.genericPduPlugin.nmms.model;

public class UnitSyncActionResult
{
	public static final String TRACE_CONTEXT = "UnitSyncActionResult";
	/**
	 * The -1 defaults mark an unset oid, action id and result code when the no-argument
	 * constructor is used; a result code of -1 makes both isSuccessful and isFailed return false.
	 */
	private long m_lUnitOid = -1;
	private int m_nActionId = -1;
	private String m_szActionDesc = "";
	private int m_nResultCode = -1;
	private ConnectionPath m_connPath; // This is usually not necessary, only add if this result requires it
	
	public static final int RESULT_CODE_SUCCESS = 1;
	public static final int RESULT_CODE_FAILED = 2;
	public static final int RESULT_CODE_NO_ACTION_NECESSARY = 3; // e.g. synchronize removal where record doesn't exist

	/**
	 * Each removal id is its add id plus 100, for example ACTION_ID_ADD_CD_CONN 1 pairs with
	 * ACTION_ID_REMOVE_CD_CONN 101, and the update ids start at 200.
	 */
	public static final int ACTION_ID_ADD_CD_CONN = 1;
	public static final int ACTION_ID_ADD_NON_CD_CONN = 2; // may be serial, kvm and/or power
	public static final int ACTION_ID_ADD_TD = 3;
	public static final int ACTION_ID_ADD_CD = 4;
	public static final int ACTION_ID_ADD_RIP = 5;
	public static final int ACTION_ID_REMOVE_CD_CONN = 101;
	public static final int ACTION_ID_REMOVE_NON_CD_CONN = 102;
	public static final int ACTION_ID_REMOVE_TD = 103;
	public static final int ACTION_ID_REMOVE_CD = 104;
	public static final int ACTION_ID_REMOVE_RIP = 105;
	public static final int ACTION_ID_UPDATE_TD_NAME = 200;
	public static final int ACTION_ID_UPDATE_CD_NAME = 201;
	public static final int ACTION_ID_MODIFY_DEVICE_TYPE = 202;
	
	public UnitSyncActionResult()
	{
	}

	public UnitSyncActionResult(long lUnitOid, int nActionId, String szActionDesc, int nResultCode)
	{
		// Passes a null connection path, so getConnectionPath returns null for results built this
		// way.
		this(lUnitOid, null, nActionId, szActionDesc, nResultCode);
	}

	public UnitSyncActionResult(long lUnitOid, ConnectionPath connPath, int nActionId, String szActionDesc, int nResultCode)
	{
		m_lUnitOid = lUnitOid;
		m_nActionId = nActionId;
		m_szActionDesc = szActionDesc;
		m_nResultCode = nResultCode;
		m_connPath = connPath;
	}

	public int getActionId() {
		return m_nActionId;
	}

	public void setActionId(int nActionId) {
		m_nActionId = nActionId;
	}

	public String getActionDescription() {
		return m_szActionDesc;
	}

	public void setActionDescription(String szActionDesc) {
		m_szActionDesc = szActionDesc;
	}

	public int getResultCode() {
		return m_nResultCode;
	}

	public void setResultCode(int nResultCode) {
		m_nResultCode = nResultCode;
	}

	public long getUnitOid() {
		return m_lUnitOid;
	}

	public void setUnitOid(long lUnitOid) {
		m_lUnitOid = lUnitOid;
	}

	// Convenience methods
	
	public boolean isSuccessful()
	{
		if (m_nResultCode == RESULT_CODE_SUCCESS)
			return true; 
		else
			return false;
	}
	
	/**
	 * A result code of RESULT_CODE_NO_ACTION_NECESSARY (3) counts as neither failed nor
	 * successful.
	 */
	public boolean isFailed()
	{
		if (m_nResultCode == RESULT_CODE_FAILED)
			return true; 
		else
			return false;
	}

	public ConnectionPath getConnectionPath() {
		return m_connPath;
	}

	public void setConnectionPath(ConnectionPath connPath) {
		this.m_connPath = connPath;
	}
}
