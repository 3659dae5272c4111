/*
 * Powers on a managed target device through the power paths of its connections and reports the
 * outcome as a status map. UnitOperation calls isSupported to decide whether to list the operation
 * and executeOperation to run it. Both test the same conditions, but executeOperation tests them
 * one at a time so that each failing check gets its own status. powerOnTargetDevice does the work:
 * it walks the unit's type 3 connections and their connection paths, asks each path's "Power"
 * feature to power on, and polls PowerService while a request is still pending. A confirmed power
 * on writes an audit entry through logEvent, and all methods share the inherited m_nmm, m_unit and
 * m_szClientSessionId fields.
 */
package com.valtarex.dsview.server.util.operations.unit;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.action.units.views.operations.Operation;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.PowerControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.PowerFeatureInterface;
import com.valtarex.dsview.server.service.nmm.api.OperationSupport;
import com.valtarex.dsview.server.service.power.PowerConstants;
import com.valtarex.dsview.server.service.power.PowerResult;
import com.valtarex.dsview.server.service.power.PowerService;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.operations.OperationsInterface;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PowerOnOperation extends BasicUnitOperation
        implements OperationsInterface, DSViewConstantsInterface {
    /**
     * Context label passed with every debug and trace message this class writes.
     */
    private static final String TRACE_CONTEXT = "PowerOnOperation";

    public PowerOnOperation(Nmm nmm, Unit unit, String szClientSessionId) {
        super(nmm, unit, szClientSessionId);
    }

    /**
     * Used when listing operations: anything other than a managed target device is left off at
     * once, and the rest is decided by isSupportedByTargetDevice. A SQLException from the unit
     * flag checks counts as not supported, so the operation just does not appear in the list.
     */
    @Override
    public boolean isSupported() {
        try {
            if (!m_unit.isTargetDevice() || m_unit.isUnManaged())
                return false;

            return isSupportedByTargetDevice(m_unit);
        } catch (SQLException sqle) {
            return false;
        }
    }

    /**
     * oInputData is not read. The checks run in a fixed order (user, right, device kind, NMM
     * feature, type 3 connection), and the first one that fails sets AvctStatus and returns. For
     * example, a valid user without the right gets avctInsufficientRights even when the unit is
     * not a target device. Every returned map holds AvctClassification plus exactly one
     * AvctStatus.
     */
    @Override
    public Map executeOperation(Object oInputData) {
        Map mapResults = new HashMap();

        // verify is the user is valid
        mapResults.put("AvctClassification", "avctOperationStatus");
        // The user is looked up from the client session id; null means the session has no user.
        User user = OperationSupport.getUser(m_nmm, m_szClientSessionId);
        if (user == null) {
            mapResults.put("AvctStatus", "avctInvalidUser");
            return mapResults;
        }

        // verify is the user has rights
        if (!isSupportedByUser(user)) {
            mapResults.put("AvctStatus", "avctInsufficientRights");
            return mapResults;
        }

        try {
            if (!m_unit.isTargetDevice() || m_unit.isUnManaged()) {
                mapResults.put("AvctStatus", "avctNotSupported");
                return mapResults;
            }

            if (!isSupportedByTargetDeviceNmm(m_unit)) {
                mapResults.put("AvctStatus", "avctNotSupported");
                return mapResults;
            }
            // verify if the target unit has power connection
            if (!OperationSupport.hasAtLeastOneConn(m_nmm, m_unit,
                    3)) {
                mapResults.put("AvctStatus", "avctNoPowerConnection");
                return mapResults;
            }
            // avctFailure covers every false from powerOnTargetDevice: an exception, a hard
            // failure status, a null result, a request still pending after the wait, and a failed
            // connection query.
            boolean bResult = powerOnTargetDevice(m_unit);
            mapResults.put("AvctStatus", bResult ? "avctSuccess" : "avctFailure");
            return mapResults;
        } catch (SQLException sqle) {
            // A database failure while reading the unit flags or connections reports
            // avctNotSupported, not avctFailure.
            mapResults.put("AvctStatus", "avctNotSupported");
            return mapResults;
        }
    }

    /**
     * Descriptor map used for listing. Its AvctOperationId is the id that UnitOperation.execute
     * matches to run this class, and the display name comes from Operation for code 12.
     * UnitOperation compares these maps for equality, and the session id is part of that
     * comparison.
     */
    @Override
    public Map getData() {
        Map mapData = new HashMap();
        mapData.put("AvctClassification", "avctOperation");
        mapData.put("AvctOperationClassification", "avctOperationData");
        mapData.put("AvctOperationId", "avctPowerOn");
        mapData.put("AvctOperationName", Operation.getDisplayName(12));
        mapData.put("AvctSessionId", m_szClientSessionId);
        return mapData;
    }

    /**
     * Writes the powered-on audit entry in the user's active domain, with the unit name as its
     * only argument. With no session user nothing is written. Any exception from logging becomes
     * an info message, so a power on that worked still reports success.
     */
    @Override
    public void logEvent() {
        AuditEvent event = AuditEvent.EVENT_UNIT_POWERED_ON;

        User user = OperationSupport.getUser(m_nmm, m_szClientSessionId);
        if (user != null) {
            try {
                AuditLogService.log(user.getActiveDomain(), event, m_unit, user.getName(),
                        new String[]{m_unit.getName()});
            } catch (Exception sqle) {
                String szMsg = "Unable to log event after executing operation on unit: "
                        + m_unit.getName();
                DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
            }
        }
    }

    /**
     * && stops at the first false, so the right and NMM lookups run only for a known user on a
     * unit that has at least one type 3 connection.
     */
    public boolean isSupportedByTargetDevice(Unit unit) {
        User user = OperationSupport.getUser(m_nmm, m_szClientSessionId);

        if (user != null
                && OperationSupport.hasAtLeastOneConn(m_nmm, unit, 3)
                && isSupportedByUser(user) && isSupportedByTargetDeviceNmm(unit))
            return true;

        return false;
    }

    /**
     * Looks only at the NMM that owns the unit, not at m_nmm, and requires that NMM to return a
     * non-null "PowerControl" feature interface.
     */
    public boolean isSupportedByTargetDeviceNmm(Unit unit) {
        // we need to verify if the NMM implements power control
        Nmm nmm = unit.getNmm();
        if (nmm == null) {
            return false;
        }

        PowerControlFeatureInterface pcfi = (PowerControlFeatureInterface)
                nmm.getFeatureInterface("PowerControl");
        if (pcfi == null) {
            return false;
        }

        return true;
    }

    /**
     * Checks right code 6 on m_unit, not on a unit passed to the other checks. A SQLException
     * writes an info message and denies the right.
     */
    private boolean isSupportedByUser(User user) {
        try {
            boolean bHasPower = user.getTargetRights(m_unit).hasRight(6);

            return bHasPower;
        } catch (SQLException sqle) {
            String szMsg = "Unable to determine whether the user has the right to control power on unit: "
                    + m_unit.getName();
            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
            return false;
        }
    }

    /**
     * Walks every connection whose target side is this unit and tries power on through each type 3
     * connection path that offers a "Power" feature. Any success status returns true at once,
     * while an exception, a null result or a failure status returns false at once. If no path
     * gives a final answer, including when the unit has no such connection, the result is false.
     */
    private boolean powerOnTargetDevice(Unit unit) {
        try {
            // Finds every UnitConnection whose target side is this unit, matched by the unit's
            // object id.
            List listConn = UnitConnection.findAll("m_lTargetSideUnitId = ?",
                    new Object[]{new Long(unit.getOid())});

            // Power on through each power connection of the unit
            Iterator iterConn = listConn.iterator();
            while (iterConn.hasNext()) {
                UnitConnection ucToTarget = (UnitConnection) iterConn.next();

                int nConnType = ucToTarget.getType();
                // Only type 3 connections are tried; connections of any other type are skipped.
                if (nConnType != 3) {
                    continue;
                }

                // One connection can yield several paths to its end point; they are tried in list
                // order until one gives a final answer.
                List list = ConnectionPathHelper.getConnectionPathsToEndPoint(ucToTarget);

                for (Iterator iterConnPath = list.iterator(); iterConnPath.hasNext(); ) {
                    ConnectionPath cp = (ConnectionPath) iterConnPath.next();

                    PowerFeatureInterface pfi = (PowerFeatureInterface) ConnectionPathHelper.getFeatureInterface(cp, "Power");

                    // A path without a "Power" feature is skipped rather than treated as a
                    // failure.
                    if (pfi == null)
                        continue;

                    PowerResult powerResult = null;
                    // The loop below runs while elapsed time is at most 30 000 ms, and elapsed
                    // time grows by one interval per poll. With a 5 000 ms interval, for example,
                    // it polls at 5, 10, and so on up to 35 s: seven polls in all before it gives
                    // up.
                    long sleepTime = PowerConstants.MAX_POWER_OPR_TIME_OUT;
                    long maxWaitTime = 30 * 1000;
                    long elapsedTime = 0;
                    try {
                        // An exception from the feature ends the whole method with false, so later
                        // paths are not tried.
                        powerResult = pfi.powerOn(unit, cp);
                    } catch (Exception e) {
                        Trace.logError(TRACE_CONTEXT, "Exception trying to power on the unit :" + e);
                        return false;
                    }

                    if (powerResult != null) {
                        // The request finished on the first call: write the audit entry, then
                        // report success.
                        if (powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_COMPLETED) {
                            // power state log message
                            logEvent();
                            return true;
                        } else if ((powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_INVALID_OPERATION_TYPE)
                                || (powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_NO_POWER_OPERATION_SUPPORT)
                                || (powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_PATH_TO_UNIT_NOT_FOUND)
                                || (powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_NOT_FOUND)
                                || (powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_OWNER_NOT_FOUND)) {
                            // These five statuses mean the request cannot be carried out, so the
                            // method stops with false instead of trying another path.
                            String szMsg = "Cannot communicate with the power service";
                            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                            return false;
                        } else if ((powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_PENDING)
                                || (powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_COMPLETED_UNVERIFIED)
                                || (powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_IN_PROGRESS)) {
                            // poll the power service until the request finishes or the wait time runs out
                            while (elapsedTime <= maxWaitTime) {
                                try {
                                    Thread.sleep(sleepTime);
                                    elapsedTime += sleepTime;
                                    // Each poll asks PowerService about the request id from the
                                    // first result. Any status other than completed or the five
                                    // hard failures, such as still pending, just leads to another
                                    // sleep.
                                    PowerResult powerRes = PowerService.getInstance().getRequestStatus(powerResult.getRequestId());
                                    if (powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_COMPLETED) {
                                        // power state log message
                                        logEvent();
                                        return true;
                                    } else if ((powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_INVALID_OPERATION_TYPE)
                                            || (powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_NO_POWER_OPERATION_SUPPORT)
                                            || (powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_PATH_TO_UNIT_NOT_FOUND)
                                            || (powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_NOT_FOUND)
                                            || (powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_OWNER_NOT_FOUND)) {

                                        String szMsg = "Cannot communicate with the power service";
                                        DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                                        return false;
                                    }

                                } catch (Exception ex) {
                                    // An interrupted sleep, a failed status lookup or a null poll
                                    // result all end the method with false.
                                    return false;
                                }
                            }
                        }

                        // request still pending or in another state; log the event and go on
                        logEvent();
                    } else {
                        // A null result from powerOn ends with false without trying other paths.
                        return false;
                    }
                }
            }

            // Reached when no path confirmed the power on, including a unit with no usable power
            // path.
            return false;
        } catch (SQLException sqle) {
            // A SQLException from the connection query is shown as an error and reported as a
            // failure.
            String szMsg = "Unable to get power connection information";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
            return false;
        }
    }
}
