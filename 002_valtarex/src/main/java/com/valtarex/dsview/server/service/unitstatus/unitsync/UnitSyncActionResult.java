package com.valtarex.dsview.server.service.unitstatus.unitsync;

import com.valtarex.dsview.server.model.ConnectionPath;

/**
 * This class represents the result of an operation performed by the
 * unit synchronize service.  Each result object represents the outcome
 * of a specific operation performed on a specific unit.
 */
public class UnitSyncActionResult {

    /**
     * @param lUnitOid the unit that this result is for
     * @param nActionId the ID of the action, one of the ACTION_ID_* constants
     * @param szActionDesc a human-readable text describing the action
     * @param nResultCode the outcome as a result code value, e.g. 
     *    RESULT_CODE_SUCCESS, RESULT_CODE_FAILED, RESULT_CODE_NO_ACTION_NECESSARY.
     */
    public UnitSyncActionResult(
        long lUnitOid, int nActionId, String szActionDesc, int nResultCode) {

        // Delegates with a null connection path, so getConnectionPath() returns null for results
        // built this way.
        this(lUnitOid, null, nActionId, szActionDesc, nResultCode);
    }

    /**
     * Constructor
     *
     * @param lUnitOid the unit that this result is for
     * @param connPath the ConnectionPath object this result relates to
     * @param nActionId the ID of the action, one of the ACTION_ID_* constants
     * @param szActionDesc a human-readable text describing the action
     * @param nResultCode the outcome as a result code value, e.g.
     *    RESULT_CODE_SUCCESS, RESULT_CODE_FAILED, RESULT_CODE_NO_ACTION_NECESSARY.
     */
    public UnitSyncActionResult(
        long lUnitOid, ConnectionPath connPath, int nActionId, String szActionDesc, int nResultCode) {

        m_lUnitOid = lUnitOid;
        m_nActionId = nActionId;
        m_szActionDesc = szActionDesc;
        m_nResultCode = nResultCode;
        m_connPath = connPath;
    }

    /**
     * Default constructor
     */
    public UnitSyncActionResult() {
    }

    /**
     * @return the action ID
     */
    public int getActionId() {
        return m_nActionId;
    }

    /**
     * @param nActionId the action ID
     */
    public void setActionId(int nActionId) {
        m_nActionId = nActionId;
    }
    /**
     * @return the action description
     */
    public String getActionDescription() {
        return m_szActionDesc;
    }

    /**
     * @param szActionDesc the action description
     */
    public void setActionDescription(String szActionDesc) {
        m_szActionDesc = szActionDesc;
    }

    /**
     * @return the result code, e.g. RESULT_CODE_SUCCESS, 
     *   RESULT_CODE_FAILED, RESULT_CODE_NO_ACTION_NECESSARY.
     */
    public int getResultCode() {
        return m_nResultCode;
    }

    /**
     * @param nResultCode the result code
     */
    public void setResultCode(int nResultCode) {
        m_nResultCode = nResultCode;
    }

    /**
     * @return the oid of the unit
     */
    public long getUnitOid() {
        return m_lUnitOid;
    }

    /**
     * @param lUnitOid the unit's oid
     */
    public void setUnitOid(long lUnitOid) {
        m_lUnitOid = lUnitOid;
    }

    /**
     * @return if result code is RESULT_CODE_SUCCESS
     */
    public boolean isSuccessful() {
        // A default-constructed result has code -1, so it reports neither success nor failure.
        return m_nResultCode == RESULT_CODE_SUCCESS;
    }

    /**
     * @return if result code is RESULT_CODE_FAILED
     */
    public boolean isFailed() {
        return m_nResultCode == RESULT_CODE_FAILED;
    }

    /**
     * @return the ConnectionPath object this result relates to
     */
    public ConnectionPath getConnectionPath() {
        return m_connPath;
    }

    /**
     * @param connPath the ConnectionPath object
     */
    public void setConnectionPath(ConnectionPath connPath) {
        m_connPath = connPath;
    }

    /**
     * result code values
     */
    public static final int RESULT_CODE_SUCCESS = 1;
    /**
     * These codes start at 1 and do not match the 0-based RESULT_* codes of
     * TargetDeviceNameAdjusterInterface.
     */
    public static final int RESULT_CODE_FAILED = 2;
    public static final int RESULT_CODE_NO_ACTION_NECESSARY = 3;

    /**
     * Action IDs
     */
    public static final int ACTION_ID_ADD_CD_CONN    = 1;   // add a cascade device connection
    public static final int ACTION_ID_ADD_NON_CD_CONN    = 2;   // add a non-cascade device connection
    public static final int ACTION_ID_ADD_TD          = 3;   // add a target device
    public static final int ACTION_ID_ADD_CD          = 4;   // add a cascade device
    public static final int ACTION_ID_ADD_RIP         = 5;   // add a rip/unknown device

    /**
     * Remove actions use 1xx codes, name updates and the device-type change use 2xx codes, and add
     * actions use single-digit codes.
     */
    public static final int ACTION_ID_REMOVE_CD_CONN  = 101; // remove a cascade device connection
    public static final int ACTION_ID_REMOVE_NON_CD_CONN  = 102; // remove a non-cascade device connection
    public static final int ACTION_ID_REMOVE_TD       = 103; // remove a target device
    public static final int ACTION_ID_REMOVE_CD       = 104; // remove a cascade device
    public static final int ACTION_ID_REMOVE_RIP      = 105; // remove a rip/unknown device

    public static final int ACTION_ID_UPDATE_TD_NAME  = 200; // update a target device's name
    public static final int ACTION_ID_UPDATE_CD_NAME  = 201; // update a cascade device's name

    public static final int ACTION_ID_MODIFY_DEVICE_TYPE = 202; // modify a device's type

    /**
     * debug trace context
     */
    public static final String TRACE_CONTEXT = "UnitSyncActionResult";

    private long m_lUnitOid = -1L;
    private int m_nActionId = -1;
    private String m_szActionDesc = "";
    private int m_nResultCode = -1;
    private ConnectionPath m_connPath;
}
