/*
 * Reboots a controller appliance through the "Control" feature of its own NMM and reports the
 * outcome as a status map. isSupported and executeOperation apply the same conditions: a
 * controller unit, a session user, right code 1, and a Control feature that says "Reboot" is
 * supported. executeOperation gives each failing check its own status. rebootAppliance sends the
 * request and, while it is pending or unverified, polls PowerService until it completes, fails or
 * the wait runs out. Unlike PowerOnOperation there is no walk over connections, and a reboot
 * judged done is recorded through logEvent.
 */
package com.valtarex.dsview.server.util.operations.unit;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.action.units.views.operations.Operation;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.api.OperationSupport;
import com.valtarex.dsview.server.service.power.PowerConstants;
import com.valtarex.dsview.server.service.power.PowerResult;
import com.valtarex.dsview.server.service.power.PowerService;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.operations.OperationsInterface;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class RebootOperation extends BasicUnitOperation implements OperationsInterface, DSViewConstantsInterface {
    /**
     * Context label for the debug and trace messages this class writes.
     */
    private static final String TRACE_CONTEXT = "RebootOperation";

    public RebootOperation( Nmm nmm, Unit unit, String szClientSessionId ) {
        super( nmm, unit, szClientSessionId );
    }

    /**
     * Non-controllers are never listed. For a controller, isSupportedByControllerUnit decides, and
     * a SQLException from isController means the operation is not listed.
     */
    @Override
    public boolean isSupported() {
        try {
            if( !m_unit.isController() )
                return false;

            return isSupportedByControllerUnit( m_unit );
        }
        catch( SQLException sqle ) {
            return false;
        }
    }

    /**
     * oInputData is ignored. Checks run as user, right, controller kind, NMM reboot support, and
     * the first failure returns its own status. avctFailure covers every false from
     * rebootAppliance, including a request still pending when polling stops.
     */
    @Override
    public Map executeOperation( Object oInputData ) {
        Map mapResults = new HashMap();

        // verify is the user is valid
        mapResults.put( "AvctClassification", "avctOperationStatus" );
        User user = OperationSupport.getUser( m_nmm, m_szClientSessionId );
        if( user == null ) {
            mapResults.put( "AvctStatus", "avctInvalidUser" );
            return mapResults;
        }

        // verify is the user has rights
        if( !isSupportedByUser( user ) ) {
            mapResults.put( "AvctStatus", "avctInsufficientRights" );
            return mapResults;
        }

        try {
            if( !m_unit.isController() ) {
                mapResults.put( "AvctStatus", "avctNotSupported" );
                return mapResults;
            }

            if( !isSupportedByControllerNmm( m_unit ) ) {
                mapResults.put( "AvctStatus", "avctNotSupported" );
                return mapResults;
            }

            boolean bResult = rebootAppliance( m_unit );
            mapResults.put( "AvctStatus", bResult ? "avctSuccess" : "avctFailure" );
            return mapResults;
        }
        catch( SQLException sqle ) {
            // A SQLException from isController reports avctNotSupported.
            mapResults.put( "AvctStatus", "avctNotSupported" );
            return mapResults;
        }
    }

    /**
     * AvctOperationId "avctReboot" is the id UnitOperation.execute uses to reach this class; the
     * display name comes from Operation for code 8.
     */
    @Override
    public Map getData() {
        Map mapData = new HashMap();
        mapData.put( "AvctClassification", "avctOperation" );
        mapData.put( "AvctOperationClassification", "avctOperationData" );
        mapData.put( "AvctOperationId", "avctReboot" );
        mapData.put( "AvctOperationName", Operation.getDisplayName( 8 ));
        mapData.put( "AvctSessionId", m_szClientSessionId );
        return mapData;
    }

    /**
     * Writes the rebooted audit entry with the unit name as its argument. With no session user
     * nothing is written, and a logging exception only produces an info message.
     */
    @Override
    public void logEvent() {
        AuditEvent event = AuditEvent.EVENT_UNIT_REBOOTED;

        User user = OperationSupport.getUser( m_nmm, m_szClientSessionId );
        if( user != null ) {
            try {
                AuditLogService.log( user.getActiveDomain(), event, m_unit, user.getName(), new String[] { m_unit.getName() } );
            }
            catch( Exception sqle ) {
                String szMsg = "Unable to log event after executing operation on unit: " + m_unit.getName();
                DebugHelper.showInfoMsg( m_nmm, TRACE_CONTEXT, szMsg );
            }
        }
    }

    /**
     * && short-circuits, so the rights and NMM queries run only for a known session user.
     */
    public boolean isSupportedByControllerUnit( Unit unit ) {
        User user = OperationSupport.getUser( m_nmm, m_szClientSessionId );
        if( user != null && isSupportedByUser( user ) && isSupportedByControllerNmm( unit ))
            return true;
        return false;
    }

    /**
     * Having the Control feature is not enough: it must also answer true to isOperationSupported
     * for "Reboot" on this unit. A missing NMM or feature means not supported. An
     * NmmOperationException shows an error and also counts as not supported.
     */
    public boolean isSupportedByControllerNmm( Unit unit ) {
        // we need to verify if NMM implements the reboot operation
        Nmm nmm = unit.getNmm();
        if( nmm == null )
            return false;

        try {
            ControlFeatureInterface cfi = (ControlFeatureInterface) nmm.getFeatureInterface( "Control" );
            if( cfi == null )
                return false;
        
            if( cfi.isOperationSupported( "Reboot", unit ) )
                return true;
            return false;
        }
        catch( NmmOperationException noe ) {
            String szMsg = "A error occured while determining whether reboot operation is supported";
            DebugHelper.showErrorMsg( m_nmm, TRACE_CONTEXT, szMsg );
            return false;   
        }
    }

    /**
     * Checks right code 1 on m_unit. A SQLException writes an info message and denies the right.
     */
    private boolean isSupportedByUser( User user ) {
        try {
            boolean bIsAllowed = user.getTargetRights( m_unit ).hasRight( 1 );
            return bIsAllowed;
        }
        catch( SQLException sqle ) {
            String szMsg = "Unable to determine whether the user has the right to reboot the unit: " + m_unit.getName();
            DebugHelper.showInfoMsg( m_nmm, TRACE_CONTEXT, szMsg );
            return false;
        }
    }
    
    /**
     * Returns true when the request completes or ends with the completed-unverified status.
     * Returns false when the unit has no NMM or Control feature, when an exception occurs, on a
     * null result, on any of the five hard failure statuses, or when a request is still pending
     * after polling.
     */
    private boolean rebootAppliance(Unit unit) {
        try {
            Nmm nmm = unit.getNmm();
            if( nmm == null ) {
                String szMsg = "Unable to get NMM from appliance unit";
                DebugHelper.showErrorMsg( m_nmm, TRACE_CONTEXT, szMsg );
                return false;
            }
            
            ControlFeatureInterface cfi = (ControlFeatureInterface) nmm.getFeatureInterface( "Control" );
            if( cfi == null ) {
                String szMsg = "Unable to get control feature interface from NMM";
                DebugHelper.showErrorMsg( m_nmm, TRACE_CONTEXT, szMsg );
                return false;
            }

            PowerResult powerResult = null;
            long sleepTime = PowerConstants.MAX_POWER_OPR_TIME_OUT;
            long maxWaitTime = 30 * 1000;
            long elapsedTime = 0;
            try {
                // The unit's object id, written as a decimal string, goes along with the "Reboot"
                // operation name; the last argument is null.
                powerResult = cfi.performOperation(unit, Long.toString(unit.getOid()), "Reboot", null);
            } catch (Exception e) {
                Trace.logError(TRACE_CONTEXT, "Exception trying to power on the unit :" + e);
                return false;
            }

            if (powerResult != null) {
                // nStatus holds the latest status seen: the first result here, then each poll
                // result. It decides the outcome once polling stops.
                int nStatus = powerResult.getRequestStatus();
                if (powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_COMPLETED) {
                    // power state log message
                    logEvent();
                    return true;
                } else if ((powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_INVALID_OPERATION_TYPE) 
                        || (powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_NO_POWER_OPERATION_SUPPORT)
                        || (powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_PATH_TO_UNIT_NOT_FOUND)
                        || (powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_NOT_FOUND)
                        || (powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_OWNER_NOT_FOUND)) {
                    String szMsg = "The reboot operation has not been performed";
                    DebugHelper.showErrorMsg( m_nmm, TRACE_CONTEXT, szMsg );
                    return false;
                } else if ((powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_PENDING)
                        || (powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_COMPLETED_UNVERIFIED)
                        || (powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_IN_PROGRESS)) {
                    // poll the power service until the request finishes or the wait time runs out
                    while (elapsedTime <= maxWaitTime) {
                        try {
                            Thread.sleep(sleepTime);
                            elapsedTime += sleepTime;
                            // Polls reuse the request id from the first result. Any status other
                            // than completed or a hard failure leads to another sleep. For
                            // example, if every poll stays completed-unverified, the loop runs the
                            // full wait (seven polls with a 5 000 ms interval) and the check below
                            // then returns true.
                            PowerResult powerRes = PowerService.getInstance().getRequestStatus(powerResult.getRequestId());
                            nStatus = powerRes.getRequestStatus();
                            if ( powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_COMPLETED) { 
                                logEvent();
                                return true;
                            } else if ((powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_INVALID_OPERATION_TYPE) 
                                    || (powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_NO_POWER_OPERATION_SUPPORT) 
                                    || (powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_PATH_TO_UNIT_NOT_FOUND) 
                                    || (powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_NOT_FOUND) 
                                    || (powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_OWNER_NOT_FOUND)) {

                                String szMsg = "The reboot operation has not been performed";
                                DebugHelper.showErrorMsg( m_nmm, TRACE_CONTEXT, szMsg );
                                return false;
                            }
                            
                        } catch (Exception ex) {
                            // An interrupted sleep, a failed status lookup or a null poll result
                            // ends with false.
                            return false;
                        }
                    }
                }

                // Status 10 (done, not verified) is logged as a reboot; a request still pending
                // when the wait runs out, or any other status, has not been performed.
                if (nStatus == PowerConstants.REQUEST_STATE_COMPLETED_UNVERIFIED) {
                    logEvent();
                    return true;
                }
                // Reached for a request still pending or in progress when the wait runs out, and
                // for a first status outside all three groups, which skips polling altogether.
                String szMsg = "The reboot operation has not been performed";
                DebugHelper.showErrorMsg( m_nmm, TRACE_CONTEXT, szMsg );
                return false;
            } else {
                // A null result ends with false without an error message.
                return false;
            }
        }
        catch( Exception noe ) {
            // Any exception not handled inside, such as one from reading the unit's NMM or object
            // id, shows the not-performed message and returns false.
            String szMsg = "The reboot operation has not been performed";
            DebugHelper.showErrorMsg( m_nmm, TRACE_CONTEXT, szMsg );
            return false;
        }
    }
}
