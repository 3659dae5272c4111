/*
 * Power-cycles a managed target device for a client session and reports the outcome as a status
 * map. isSupported and executeOperation test the same conditions: a session user, right 6 on the
 * unit, a PowerControl feature on the unit's NMM, and at least one type-3 connection.
 * executeOperation checks them in a fixed order so that each failure maps to its own status
 * string. The cycle itself goes through UnitHelper. While the request is pending, PowerService is
 * polled by request id. An audit entry is written through logEvent each time a completed status is
 * seen.
 */
package com.valtarex.dsview.server.util.operations.unit;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.action.units.views.operations.Operation;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.PowerControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.api.OperationSupport;
import com.valtarex.dsview.server.service.power.PowerConstants;
import com.valtarex.dsview.server.service.power.PowerResult;
import com.valtarex.dsview.server.service.power.PowerService;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.operations.OperationsInterface;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor only passes its arguments on to BasicUnitOperation. m_nmm, m_unit and
 * m_szClientSessionId, which every method reads, are never assigned in this class.
 */
public class PowerCycleOperation extends BasicUnitOperation
        implements OperationsInterface, DSViewConstantsInterface
{
    /**
     * Tag given to DebugHelper and Trace so their messages name this operation.
     */
    private static final String TRACE_CONTEXT = "PowerCycleOperation";

    public PowerCycleOperation(Nmm nmm, Unit unit, String szClientSessionId)
    {
        super(nmm, unit, szClientSessionId);
    }

    @Override
    public boolean isSupported()
    {
        // The unit kind is checked first, so the user, connection and feature lookups run only for
        // managed target devices. A SQLException while reading the unit counts as unsupported.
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
        // Every return carries AvctClassification plus exactly one AvctStatus. The order of checks
        // decides which status wins: a user without right 6 on an unmanaged unit gets
        // avctInsufficientRights, not avctNotSupported. oInputData is not read.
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

                // avctFailure covers every outcome of powerCycleTargetDevice except a seen
                // completed status, including running out of polling time.
                boolean bResult = powerCycleTargetDevice(m_unit);
                mapResults.put("AvctStatus", bResult ? "avctSuccess" : "avctFailure");
            }
            else
            {
                mapResults.put("AvctStatus", "avctNotSupported");
            }
        }
        catch (SQLException sqle)
        {
            // A SQLException from the unit-kind checks is reported the same way as an unmanaged
            // unit.
            mapResults.put("AvctStatus", "avctNotSupported");
            return mapResults;
        }

        return mapResults;
    }

    @Override
    public Map getData()
    {
        // Only describes the operation and checks neither support nor rights; 14 is passed as it
        // stands to pick the display name.
        Map mapData = new HashMap();
        mapData.put("AvctClassification", "avctOperation");
        mapData.put("AvctOperationClassification", "avctOperationData");
        mapData.put("AvctOperationId", "avctPowerCycle");
        mapData.put("AvctOperationName", Operation.getDisplayName(14));
        mapData.put("AvctSessionId", m_szClientSessionId);
        return mapData;
    }

    /**
     * Record this request in the audit log
     */
    @Override
    public void logEvent()
    {
        // Returns quietly when the session has no user. An exception from the audit service is
        // shown only as an info message, so a failed audit never changes the operation's result.
        AuditEvent event = AuditEvent.EVENT_UNIT_POWER_CYCLED;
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
        // All four conditions must hold and are tested left to right, so a unit without a type-3
        // connection never triggers the rights lookup. Target kind and managed state are not
        // checked here; isSupported does that before calling.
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
        // Only the presence of the PowerControl feature on the unit's NMM is tested; the interface
        // is not used afterwards.
        Nmm nmm = unit.getNmm();
        if (nmm == null)
        {
            return false;
        }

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
                // Reads right 6 from the user's target rights for m_unit. A SQLException is shown
                // as an info message and treated as lacking the right.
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

    private boolean powerCycleTargetDevice(Unit unit)
    {
        // The power connections found for the unit are handed to UnitHelper.powerCycle, which
        // makes the request.
        List listPowerConn = UnitHelper.getPowerConn(unit);
        
        boolean bResult= false;
        
        PowerResult powerResult = null;
        
        // The polling interval is in milliseconds, since it goes to Thread.sleep, and maxWaitTime
        // caps the summed sleeps. With a 5000 ms interval, polls happen at 5000 through 35000 ms
        // elapsed, seven in all, because elapsed <= 30000 still holds at 30000.
        long sleepTime = PowerConstants.MAX_POWER_OPR_TIME_OUT;
        long maxWaitTime = 30000L;
        long elapsedTime = 0;
              
        try
        {
            powerResult = UnitHelper.powerCycle(unit, listPowerConn);           
        }
        catch (Exception e)
        {
            // When the request throws, powerResult stays null and the else branch returns false.
            Trace.logError(TRACE_CONTEXT, "Exception trying to power on the unit :" + e);
            bResult= false;
        }
        
        if(powerResult != null)
        {
            // Three separate tests run on one status value. A status matched by none of them, such
            // as one not listed, leaves bResult false without polling.
            if (powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_COMPLETED)
            {
                logEvent();
                bResult =  true;
            }
            
            if(powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_INVALID_OPERATION_TYPE ||
               powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_NO_POWER_OPERATION_SUPPORT ||
               powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_PATH_TO_UNIT_NOT_FOUND ||
               powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_NOT_FOUND ||
               powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_OWNER_NOT_FOUND)
            {
                String szMsg = "Cannot communicate with the power service";
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                bResult =  false;
            }
            
            if(powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_PENDING ||
               powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_COMPLETED_UNVERIFIED ||
               powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_IN_PROGRESS)
            {
                // poll the request until it finishes or the wait limit is reached
                while (elapsedTime <= maxWaitTime)
                {
                    try
                    {
                        Thread.sleep(sleepTime);
                        elapsedTime += sleepTime;
                        // Each poll queries the request id from the first result; the first
                        // result's own status is not reread.
                        PowerResult powerRes = PowerService.getInstance()
                                .getRequestStatus(powerResult.getRequestId());

                        // Polling stops early only on completed or a listed failure; otherwise it
                        // runs until elapsedTime passes maxWaitTime and returns the last bResult.
                        if(powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_COMPLETED)
                        {
                            logEvent();
                            bResult =  true;
                            break;
                        }
                        
                        if(powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_INVALID_OPERATION_TYPE ||
                           powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_NO_POWER_OPERATION_SUPPORT ||
                           powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_PATH_TO_UNIT_NOT_FOUND ||
                           powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_NOT_FOUND ||
                           powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_OWNER_NOT_FOUND)
                        {
                            String szMsg = "Cannot communicate with the power service";
                            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                            bResult =  false;
                            break;
                        }
                    }
                    catch (Exception ex)
                    {
                        bResult =  false;
                    }
                }
            }
        }
        else
        {
            bResult =  false;
        }
        return bResult;
    }
}
