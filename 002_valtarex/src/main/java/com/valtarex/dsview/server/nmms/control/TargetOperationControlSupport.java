/*
 * Performs an operation on a target device by handing it to the NMMs along every connection path
 * that reaches it. performOperation looks up the paths for the unit's OID. For each path whose NMM
 * is found, it asks TypeUtil for the operation types of the target-side segment and passes each
 * type that the NMM's Control feature supports to that feature, together with the controller unit
 * and the path. Results that are still pending are polled through PowerService by request id. The
 * call returns if any attempt counts as performed and throws NmmOperationException otherwise.
 */
package com.valtarex.dsview.server.nmms.control;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.power.PowerConstants;
import com.valtarex.dsview.server.service.power.PowerResult;
import com.valtarex.dsview.server.service.power.PowerService;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class TargetOperationControlSupport extends AbstractControlSupport
{
    private static final String TRACE_CONTEXT = "TargetOperationControlSupport ";

    private Nmm m_nmm = null;

    @Override
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init called");
        m_nmm = nmm;
    }

    /**
     * Accepts every operation id.
     */
    public boolean isOperationSupported(String szOperationId) throws NmmOperationException
    {
        return true;
    }
    
    /**
     * The operation types sent come from TypeUtil for each path, and the connection path itself is
     * passed on as the data argument.
     */
    @Override
    public void performOperation(final Unit unit, final String szOperationId, final Object oData) throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "Enter performOperation()");
        try
        {
            List listTargetOids = new ArrayList();
            // The unit's OID is wrapped in a one-element list because the path lookup takes a list
            // of target OIDs.
            listTargetOids.add(new Long(unit.getOid()));
            
            //Get the full connection paths
            List listConnPathsToTargetDevice = UnitSyncConnPathHelper.getConnectionPathsForTargets(-1, listTargetOids);
            
            //before we return control back to the calling service, we need to complete the operation through the NMMs
            boolean bPerformOperation = false;
            // Set once any path and operation type reaches a performed outcome and never cleared,
            // so one success among several paths or types is enough.
            boolean bPerformedByAny = false;
            
            //now for each connection path, try to perform the operation
            for(Iterator iterConnPaths = listConnPathsToTargetDevice.iterator(); iterConnPaths.hasNext(); )
            {
                ConnectionPath cp = (ConnectionPath)iterConnPaths.next(); 
                Nmm nmm = ConnectionPathHelper.getNmm(cp);
                if(nmm != null)
                {
                    UnitConnection uc = cp.getTargetSideSegment();
                    
                    //the NMM may support more than one operation type
                    List listOperTypes = TypeUtil.getOperationTypes(nmm, uc);
                    
                    //now, for each operation type
                    for(Iterator iterOperTypes = listOperTypes.iterator(); iterOperTypes.hasNext(); )
                    {
                        Integer nOperType = (Integer)iterOperTypes.next();
                        // The integer type becomes its decimal string, for example 4 becomes "4",
                        // and that string is what is passed to isOperationSupported and
                        // performOperation.
                        String szOperType = "" + nOperType;
                        if(nmm != null && nmm.isFeatureSupported("Control"))
                        {
                            //get the control feature interface
                            ControlFeatureInterface bci = (ControlFeatureInterface)nmm.getFeatureInterface("Control");
                            if(bci != null && bci.isOperationSupported(szOperType, unit))
                            {
                                // The operation goes to the controller unit that
                                // ConnectionPathHelper finds for this NMM on the path, with the
                                // target's OID as a string.
                                Unit unitController = ConnectionPathHelper.getControllerUnitForNmm(cp, nmm);
                                PowerResult powerResult = null;
                                long sleepTime = PowerConstants.MAX_POWER_OPR_TIME_OUT;
                                // Polling stops once the accumulated sleep exceeds 30 000 ms; each
                                // round sleeps MAX_POWER_OPR_TIME_OUT first, so elapsed time grows
                                // in steps of that constant.
                                long maxWaitTime = 30 * 1000;
                                long elapsedTime = 0;
                                try
                                {
                                    // An exception here is logged and leaves powerResult null,
                                    // which the else branch below also counts as not performed.
                                    powerResult = bci.performOperation(unitController, Long.toString(unit.getOid()), szOperType, cp);
                                }catch (Exception e) {
                                    Trace.logError(TRACE_CONTEXT, "Exception trying to perform operation on the unit :" + e);
                                    bPerformOperation = false;
                                }

                                // Check whether the performOperation() call succeeded.
                                // A pending request is polled until it completes or the wait time runs out.
                                if (powerResult != null) {
                                    // COMPLETED counts as performed, the five listed failure
                                    // states count as not performed, and the three pending-type
                                    // states start polling.
                                    if (powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_COMPLETED) {
                                        bPerformOperation = true;
                                    }

                                    if(powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_INVALID_OPERATION_TYPE ||
                                            powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_NO_POWER_OPERATION_SUPPORT ||
                                            powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_PATH_TO_UNIT_NOT_FOUND ||
                                            powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_NOT_FOUND ||
                                            powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_OWNER_NOT_FOUND ) {
                                        bPerformOperation = false;
                                    }

                                    if (powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_PENDING ||
                                            powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_COMPLETED_UNVERIFIED ||
                                            powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_IN_PROGRESS) {
                                        // Request statuses 0, 10 and 12 are polled again by
                                        // request id through PowerService until the wait limit
                                        // runs out. A request still pending then counts as performed.
                                        bPerformOperation = true;
                                        // The loop runs to the limit whatever status comes back. A
                                        // later COMPLETED sets the flag, a later failure state or
                                        // exception clears it, and other statuses leave it as it
                                        // was. If the sleep were 10 000 ms, checks happen at 10,
                                        // 20, 30 and 40 s, and the loop exits after the fourth
                                        // because 40 000 exceeds 30 000.
                                        while (elapsedTime <= maxWaitTime) {
                                            try
                                            {
                                                Thread.sleep(sleepTime);
                                                elapsedTime = elapsedTime + sleepTime;
                                                PowerResult powerRes = PowerService.getInstance().getRequestStatus(powerResult.getRequestId());
                                                if (powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_COMPLETED) {
                                                    bPerformOperation = true;
                                                }

                                                if(powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_INVALID_OPERATION_TYPE ||
                                                        powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_NO_POWER_OPERATION_SUPPORT ||
                                                        powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_PATH_TO_UNIT_NOT_FOUND ||
                                                        powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_NOT_FOUND ||
                                                        powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_OWNER_NOT_FOUND ) {
                                                    bPerformOperation = false;
                                                }
                                            }
                                            catch (Exception ex) {
                                                // An interrupted sleep or a failed status lookup
                                                // counts as not performed unless a later poll
                                                // reports COMPLETED.
                                                bPerformOperation = false;
                                            }
                                        }
                                    }
                                }
                                else {
                                    bPerformOperation = false;
                                }
                                // Folds this path and operation type into the overall result.
                                bPerformedByAny = bPerformedByAny || bPerformOperation;
                            }
                        }
                    }
                }
            }

            //NOTE: in the case where the operation was not performed for the target device,
            //we will throw an exception.
            if(!bPerformedByAny)
            {
                // Also reached when no connection path, no NMM or no supported operation type was
                // found.
                Trace.logError(TRACE_CONTEXT, "The operation was not performed by any NMMs for target device: " + unit.getName());
                throw new NmmOperationException();
            }
        }
        catch(SQLException sqle)
        {
            // A SQLException from any call in the try is wrapped with its cause kept.
            Trace.logError(TRACE_CONTEXT, "A database occurred while getting connection path to target device: " + unit.getName(), sqle);
            throw new NmmOperationException(sqle);
        }
	}

	/**
	 * Returns null for any arguments; the loop above counts a null result from a Control feature
	 * as not performed.
	 */
	@Override
	public PowerResult performOperation(Unit unit, String unitOid,
			String szOperationId, Object oData) throws Exception {
		return null;
	}
}
