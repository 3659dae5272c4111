/*
 * Powers off a managed target device for a client session and reports the outcome as a status map.
 * The rights, feature and connection gating is shared by isSupported and executeOperation: a
 * session user, right 6 on the unit, a PowerControl feature on the unit's NMM, and at least one
 * type-3 connection. The work is done by walking the unit's type-3 connections and their
 * connection paths. The first path exposing a Power feature gets the powerOff request. While that
 * request is pending, PowerService is polled by request id, and logEvent writes the audit entry.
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

/**
 * The constructor only forwards its arguments to BasicUnitOperation. m_nmm, m_unit and
 * m_szClientSessionId are read throughout but never assigned here.
 */
public class PowerOffOperation extends BasicUnitOperation
        implements OperationsInterface, DSViewConstantsInterface
{
    /**
     * Tag given to DebugHelper and Trace so their messages name this operation.
     */
    private static final String TRACE_CONTEXT = "PowerOffOperation";

    public PowerOffOperation(Nmm nmm, Unit unit, String szClientSessionId)
    {
        super(nmm, unit, szClientSessionId);
    }

    @Override
    public boolean isSupported()
    {
        // Cheap unit-kind checks run first. Only managed target devices reach the user, connection
        // and feature tests, and a SQLException while reading the unit means unsupported.
        try
        {
            if (!m_unit.isTargetDevice() || m_unit.isUnManaged())
            {
                return false;
            }

            return isSupportedByTargetDevice(m_unit);
        }
        catch (SQLException sqle)
        {
            return false;
        }
    }

    @Override
    public Map executeOperation(Object oInputData)
    {
        // Each return holds AvctClassification and one AvctStatus. Checks run in this order: user,
        // right, unit kind, PowerControl feature, type-3 connection. So a session without a user
        // gets avctInvalidUser even for an unsupported unit. oInputData is not read.
        Map mapResults = new HashMap();
        mapResults.put("AvctClassification", "avctOperationStatus");
        User user = OperationSupport.getUser(m_nmm, m_szClientSessionId);
        if (user == null)
        {
            mapResults.put("AvctStatus", "avctInvalidUser");
            return mapResults;
        }

        if (!isSupportedByUser(user))
        {
            mapResults.put("AvctStatus", "avctInsufficientRights");
            return mapResults;
        }

        try
        {

            if (m_unit.isTargetDevice() && !m_unit.isUnManaged())
            {
                if (!isSupportedByTargetDeviceNmm(m_unit))
                {
                    mapResults.put("AvctStatus", "avctNotSupported");
                    return mapResults;
                }
                if (!OperationSupport.hasAtLeastOneConn(m_nmm, m_unit, 3))
                {
                    mapResults.put("AvctStatus", "avctNoPowerConnection");
                    return mapResults;
                }

                // Any outcome other than a confirmed power off, including a timeout or no usable
                // path, becomes avctFailure.
                boolean bResult = powerOffTargetDevice(m_unit);
                mapResults.put("AvctStatus", bResult ? "avctSuccess" : "avctFailure");
            }
            else
            {
                mapResults.put("AvctStatus", "avctNotSupported");
            }
        }
        catch (SQLException sqle)
        {
            // A SQLException from the unit-kind checks gets the same status as an unmanaged unit.
            mapResults.put("AvctStatus", "avctNotSupported");
            return mapResults;
        }

        return mapResults;
    }

    @Override
    public Map getData()
    {
        // Describes the operation only, with no support or rights check; 13 is passed as it stands
        // to pick the display name.
        Map mapData = new HashMap();
        mapData.put("AvctClassification", "avctOperation");
        mapData.put("AvctOperationClassification", "avctOperationData");
        mapData.put("AvctOperationId", "avctPowerOff");
        mapData.put("AvctOperationName", Operation.getDisplayName(13));
        mapData.put("AvctSessionId", m_szClientSessionId);
        return mapData;
    }

    /**
     * Record this request in the audit log
     */
    @Override
    public void logEvent()
    {
        // Returns quietly without a session user. Audit failures are shown only as info messages
        // and never reach the caller, so the power result is unaffected.
        AuditEvent event = AuditEvent.EVENT_UNIT_POWERED_OFF;
        User user = OperationSupport.getUser(m_nmm, m_szClientSessionId);
        if (user == null)
        {
            return;
        }
        try
        {
            AuditLogService.log(
                user.getActiveDomain(),
                event,
                m_unit,
                user.getName(),
                new String[] { m_unit.getName() });
        }
        catch (Exception sqle)
        {
            String szMsg = "Unable to log event after executing operation on unit: " +
                m_unit.getName();
            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
        }
    }

    public boolean isSupportedByTargetDevice(Unit unit)
    {
        // The four conditions are tested left to right and all must hold, so the rights lookup
        // runs only for a unit with a type-3 connection. Unit kind and managed state are left to
        // isSupported.
        User user = OperationSupport.getUser(m_nmm, m_szClientSessionId);
        if (user != null && OperationSupport.hasAtLeastOneConn(m_nmm, unit,
                3) && isSupportedByUser(user) &&
                isSupportedByTargetDeviceNmm(unit))
        {
            return true;
        }

        return false;
    }
    
    public boolean isSupportedByTargetDeviceNmm(Unit unit)
    {
        // The NMM is taken from m_unit; the unit argument is not read in this method.
        Nmm nmm = m_unit.getNmm();
        if (nmm == null)
        {
            return false;
        }

        // Only whether the PowerControl feature is present matters; the interface itself is not
        // used.
        PowerControlFeatureInterface pcfi = (PowerControlFeatureInterface)nmm
                .getFeatureInterface("PowerControl");

        if (pcfi == null)
        {
            return false;
        }
        return true;
    }

    private boolean isSupportedByUser(User user)
    {
        try
        {
                // Right 6 is read from the user's target rights for m_unit. A SQLException is
                // shown as an info message and treated as lacking the right.
                boolean bHasPower = user.getTargetRights(m_unit).hasRight(
                        6);
                return bHasPower;
        }
        catch (SQLException sqle)
        {
            String szMsg = "Unable to determine whether the user has the right to control " +
                "power on unit: " + m_unit.getName();
            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
            return false;
        }
    }

    /**
     * Returns on the first path that exposes a Power feature and reaches a definite status. If no
     * type-3 connection or no such path exists, it falls through and reports false.
     */
    private boolean powerOffTargetDevice(Unit unit)
    {
        try
        {
            // Loads every connection whose target-side unit id equals this unit's oid. With no
            // rows, both loops are skipped and false is returned.
            List listConn = UnitConnection.findAll("m_lTargetSideUnitId = ?",
                    new Object[] { new Long(unit.getOid()) });
            Iterator iterConn = listConn.iterator();
            while (iterConn.hasNext())
            {
                UnitConnection ucToTarget = (UnitConnection)iterConn.next();
                int nConnType = ucToTarget.getType();
                // Only type-3 connections are followed; each can yield several connection paths to
                // its end point.
                if (nConnType == 3)
                {
                    List list = ConnectionPathHelper.getConnectionPathsToEndPoint(ucToTarget);
                    Iterator iterConnPath = list.iterator();
                    while (iterConnPath.hasNext())
                    {
                        ConnectionPath cp = (ConnectionPath)iterConnPath.next();
                        PowerFeatureInterface pfi = (PowerFeatureInterface)ConnectionPathHelper
                                .getFeatureInterface(cp,
                                        "Power");
                        // Paths without a Power feature are skipped, so the request goes to the
                        // first path, in list order, that has one.
                        if (pfi != null)
                        {
                            PowerResult powerResult = null;
                            
                            // The interval is in milliseconds, as Thread.sleep uses it, and
                            // elapsedTime sums the sleeps up to maxWaitTime. With a 10000 ms
                            // interval, polls happen at 10000, 20000, 30000 and 40000 ms, because
                            // the test elapsed <= 30000 still passes at 30000.
                            long sleepTime = PowerConstants.MAX_POWER_OPR_TIME_OUT;
                            long maxWaitTime = 30000L;
                            long elapsedTime = 0;
                                  
                            try
                            {
                                powerResult = pfi.powerOff(unit, cp);           
                            }
                            catch (Exception e)
                            {
                                // A thrown powerOff ends the whole search with false; no further
                                // path is tried.
                                Trace.logError(TRACE_CONTEXT, "Exception trying to power on the unit :" + e);
                                return false;
                            }
                            
                            if(powerResult != null)
                            {
                                // A completed first response is logged and returned at once, with
                                // no polling.
                                if (powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_COMPLETED)
                                {
                                    logEvent();
                                    return true;
                                }
                                
                                // These five statuses are treated as a failure to reach the power
                                // service and end the search with false.
                                if(powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_INVALID_OPERATION_TYPE ||
                                   powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_NO_POWER_OPERATION_SUPPORT ||
                                   powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_PATH_TO_UNIT_NOT_FOUND ||
                                   powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_NOT_FOUND ||
                                   powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_OWNER_NOT_FOUND)
                                {
                                    String szMsg = "Cannot communicate with the power service";
                                    DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                                    return false;
                                }
                                
                                // Only these three statuses start polling. Any other status skips
                                // straight to the logEvent call below.
                                if(powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_PENDING ||
                                   powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_COMPLETED_UNVERIFIED ||
                                   powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_IN_PROGRESS)
                                {
                                    // poll the request until it finishes or the wait limit is reached
                                    while (elapsedTime <= maxWaitTime)
                                    {
                                        try
                                        {
                                            // If sleep or the status query throws, the method
                                            // returns false at once instead of polling again.
                                            Thread.sleep(sleepTime);
                                            elapsedTime += sleepTime;
                                            // Polls use the request id from the first response,
                                            // not a new request.
                                            PowerResult powerRes = PowerService.getInstance()
                                                    .getRequestStatus(powerResult.getRequestId());

                                            if(powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_COMPLETED)
                                            {
                                                logEvent();
                                                return true;
                                            }
                                            
                                            if(powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_INVALID_OPERATION_TYPE ||
                                               powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_NO_POWER_OPERATION_SUPPORT ||
                                               powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_PATH_TO_UNIT_NOT_FOUND ||
                                               powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_NOT_FOUND ||
                                               powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_OWNER_NOT_FOUND)
                                            {
                                                String szMsg = "Cannot communicate with the power service";
                                                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                                                return false;
                                            }
                                        }
                                        catch (Exception ex)
                                        {
                                            return false;
                                        }
                                    }
                                }
                                // Reached when the first status matched none of the tests or
                                // polling passed maxWaitTime. The event is logged and the search
                                // moves to the next path, where a new powerOff request is made.
                                logEvent();
                            }
                            else
                            {
                                // A null response ends the search with false.
                                return false;
                            }
                        }
                    }
                }
            }
            // Reached when no path confirmed the power off, including a unit with no usable power
            // path.
            return false;
        }
        catch (SQLException sqle)
        {
            // A SQLException anywhere in the connection or path search is shown as an error
            // message and reported as false.
            String szMsg = "Unable to get power connection information";
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
            return false;
        }
    }
}
