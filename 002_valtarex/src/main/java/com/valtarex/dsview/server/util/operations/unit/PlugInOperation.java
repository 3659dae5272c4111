/*
 * Runs a plug-in operation, described by the caller's input map, against a controller or a managed
 * target device. setInputData must be called first, since the operation type, display name, deck
 * id, confirmation message and connection path are all read from that map. Support needs a session
 * user, a rights rule that RightsHelper accepts for the unit, an NMM whose Control feature accepts
 * the type, and neither a deck id nor a confirmation message. executeOperation submits the request
 * through the Control feature of the operation's own NMM and, while the result is pending, polls
 * PowerService until it completes, fails or times out, writing an audit entry on success.
 */
package com.valtarex.dsview.server.util.operations.unit;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.action.units.views.operations.Operation;
import com.valtarex.dsview.server.auth.RightsHelper;
import com.valtarex.dsview.server.model.ConnectionPath;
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
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.operations.OperationsInterface;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class PlugInOperation extends BasicUnitOperation implements OperationsInterface, DSViewConstantsInterface
{
    private static final String TRACE_CONTEXT = "PlugInOperation";

    /**
     * Reused by getData: each call overwrites the same five keys in this one map and returns it,
     * so every caller gets the same instance and any extra keys they add stay in place.
     */
    Map m_mapData = new HashMap();
    /**
     * Starts empty, so reading the operation type before setInputData unboxes a null and throws
     * NullPointerException.
     */
    Map m_mapInputData = new HashMap();

    public PlugInOperation(Nmm nmm, Unit unit, String szClientSessionId)
    {
        super(nmm, unit, szClientSessionId);
    }

    /*
     * @see com.valtarex.dsview.server.util.operations.OperationsInterface#isSupported()
     */
    public boolean isSupported()
    {
        // Only SQLException is caught here; when a user exists, a runtime exception from reading
        // the input map, such as a missing operation type, reaches the caller.
        try
        {
            // Operator precedence groups this as (neither controller nor target device) or
            // unmanaged, the same rule executeOperation writes with explicit parentheses.
            if (!m_unit.isController() && !m_unit.isTargetDevice() || m_unit.isUnManaged())
                return false;
            
            return isSupportedByUnit(m_unit);
        }
        catch (SQLException sqle)
        {
            return false;
        }
    }

    /*
     * @see com.valtarex.dsview.server.util.operations.OperationsInterface#executeOperation(java.lang.Object)
     */
    public Map executeOperation(Object oInputData)
    {
        Map mapResults = new HashMap();
        mapResults.put("AvctClassification", "avctOperationStatus");
        
        // check if this is a valid user
        User user = OperationSupport.getUser(m_nmm, m_szClientSessionId);
        if (user == null)
        {
            mapResults.put("AvctStatus", "avctInvalidUser");
            return mapResults;
        }
        
        try
        {
            // Here the unit type is checked before rights, so an unsupported unit reports
            // avctNotSupported even when the rights rule would also deny it.
            if ((!m_unit.isController() && !m_unit.isTargetDevice()) || m_unit.isUnManaged())
            {
                mapResults.put("AvctStatus", "avctNotSupported");
                return mapResults;
            }
            else
            {
                // check if the operation is supported by the user
                if (!isSupportedByUser(user, m_unit))
                {
                    mapResults.put("AvctStatus", "avctInsufficientRights");
                    return mapResults;        
                }
                
                // Operations with a deck id or a confirmation message are refused here just as in
                // isSupportedByUnit, so they never reach the private executeOperation.
                if (!isSupportedByNmm(m_unit) || isConfirmMsgDefined() || isDeckDefined())
                {
                    mapResults.put("AvctStatus", "avctNotSupported");
                    return mapResults;
                }                    
                
                // Calls the private overload, which catches every exception itself, so only its
                // boolean reaches the status map.
                boolean bResult = executeOperation(m_unit);
                mapResults.put("AvctStatus", bResult ? "avctSuccess" : "avctFailure");
                return mapResults;
            }
        }
        catch (SQLException sqle)
        {
            mapResults.put("AvctStatus", "avctNotSupported");
            return mapResults;
        }
    }
    
    public Map getData()
    {       
        m_mapData.put("AvctClassification", "avctOperation");
        m_mapData.put("AvctOperationClassification", "avctOperationData");
        // The numeric operation type from the input map is autoboxed into the map as an Integer
        // id.
        m_mapData.put("AvctOperationId", getOperationType());
        m_mapData.put("AvctOperationName", getOperationName());
        m_mapData.put("AvctSessionId", m_szClientSessionId);
                
        return m_mapData;
    }
    
    public void logEvent()
    {
        AuditEvent event = AuditEvent.EVENT_UNIT_OPERATION_EXECUTED;
        // The audit entry records the operation's display name and the unit name; nothing is
        // written when the session no longer maps to a user.
        User user = OperationSupport.getUser(m_nmm, m_szClientSessionId);
        if (user != null)
        {                           
            // Any exception from the audit service is caught and reported at info level, so
            // auditing never changes the operation's outcome.
            try
            {
                AuditLogService.log(user.getActiveDomain(), event, m_unit, user.getName(), new String[]
                    { getOperationName(), m_unit.getName() });
            }
            catch (Exception sqle)
            {
                String szMsg = "Unable to log event after executing operation on unit: " + m_unit.getName();
                DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);     
            }
        }                 
    }    
    
    /**
     * Keeps the caller's map itself, not a copy, so later changes the caller makes to it alter
     * what this operation reads.
     */
    public void setInputData(Map mapInputData)
    {
        m_mapInputData = mapInputData;
    }
    
    public Map getInputData()
    {
        return m_mapInputData;
    }
    
    /*
     * Is the plug-in operation for the unit supported?
     * 
     * @param unit the unit.
     */
    private boolean isSupportedByUnit(Unit unit)
    {
        // All five conditions must hold; the user lookup comes first, so a missing session skips
        // the rights and NMM checks.
        User user = OperationSupport.getUser(m_nmm, m_szClientSessionId);
        if (user != null && isSupportedByUser(user, unit) && isSupportedByNmm(unit) && !isConfirmMsgDefined() && !isDeckDefined())
            return true;
        
        return false;
    }    
    
    /*
     * Is the plug-in operation supported by the NMM?
     * 
     * @param unit the unit that the NMM belongs to.
     * 
     */
    private boolean isSupportedByNmm(Unit unit)
    {
        // Returns true at the first of the unit's NMMs whose Control feature accepts the type;
        // null entries and NMMs without the feature are logged and skipped, and a null or empty
        // array yields false.
        try
        {    
            Nmm[] nmms = unit.getNmms();            
            if (nmms != null)
            {
                for (int nIndex = 0; nIndex < nmms.length; nIndex++)
                {                
                    Nmm nmm = nmms[nIndex];            
                    if (nmm == null)
                    {
                        String szMsg = "Unable to find NMM for unit: " + unit.getName();
                        DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
                    }
                    else
                    {                    
                        ControlFeatureInterface cfi = (ControlFeatureInterface)nmm.getFeatureInterface("Control");
                        if (cfi == null)
                        {
                            String szMsg = "Unable to get control feature interface for NMM: " + nmm.toString();
                            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
                        }
                        else
                        {
                            // The Control feature receives the operation type as its decimal
                            // string, for example type 42 becomes "42".
                            String szOperationType = "" + getOperationType();
                            if (szOperationType != null && szOperationType.length() > 0)
                            {
                                if (cfi.isOperationSupported(szOperationType, unit))
                                    return true;
                            }
                        }
                    }
                }
            }
            
            return false;
        }
        catch (NmmOperationException noe)
        {
            // An NmmOperationException from any NMM stops the search and reports unsupported, even
            // if a later NMM in the array would have accepted the type.
            String szMsg = "Unable to determine whether plug-in operation for unit is supported: " + m_unit.getName();
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);            
            return false;
        }
    }
       
    /*
     * Is the plug-in operation supported by the user?
     * 
     * @param user the user.
     * 
     */
    private boolean isSupportedByUser(User user, Unit unit)
    {        
        // Rights are decided from the rule registered for the operation type; with a connection
        // path the rule is checked against the path's first controller and this unit, otherwise
        // against this unit in both positions.
        int nOperType = getOperationType();
        
        // get the rights rule from the operation type
        String szRightsRule = Operation.getRightsRule(nOperType);
        if (szRightsRule == null || szRightsRule.length() == 0)
        {
            String szMsg = "The rights rule was not defined by plug-in operation: " + getOperationName();
            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);                
            return false;
        }

        // get the connection path in order to get the controller unit for the target device unit
        ConnectionPath cp = getOperationConnPath();
        // Every branch inside this block returns, so the unit-only check further down runs only
        // when the input map holds no connection path.
        if (cp != null)
        {            
            // check rights on the target device
            try
            {
                // A path with no controller denies access outright instead of falling back to the
                // unit-only check.
                Unit unitController = ConnectionPathHelper.getFirstControllerUnit(cp);
                if (unitController == null)
                {
                    String szMsg = "The user does not sufficient access rights to access plug-in operation: " + getOperationName() + " for appliance: " + unit.getName();
                    DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);            
                    return false;            
                }
                else
                {                    
                    if (RightsHelper.isNmmRightsRuleApplicable(szRightsRule, unitController, unit))
                        return true;
                    else
                    {
                        String szMsg = "The user does not sufficient access rights to access plug-in operation: " + getOperationName() + " for appliance: " + unit.getName();
                        DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);            
                        return false;
                    }
                }
            }
            catch (SQLException sqle)
            {
                String szMsg = "Unable to get connection path information for plug-in operation: " + getOperationName() + " for appliance: " + unit.getName();
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);            
                return false;
            }
        }

        if (!RightsHelper.isNmmRightsRuleApplicable(szRightsRule, unit, unit))
        {
            String szMsg = "The user does not sufficient access rights to access plug-in operation: " + getOperationName() + " for appliance: " + unit.getName();
            DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);            
            return false;
        }

        return true;
    }
    
    private boolean executeOperation(Unit unit)
    {
        try
        {            
            // Any exception not handled below, including a missing type in the input map, is
            // caught at the end and turned into false after an error message.
            int nOperationType = getOperationType();
            
            // it is possible that the operation uses a different NMM
            Nmm nmm = Operation.getNmm(nOperationType);
            // The NMM is looked up for the operation type rather than taken from the unit's NMMs
            // as isSupportedByNmm does, or from m_nmm.
            if (nmm == null)
            {
                String szMsg = "Unable to find NMM for the unit: " + unit.getName();
                DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
                return false;
            }            
            
            ControlFeatureInterface cfi = (ControlFeatureInterface) nmm.getFeatureInterface("Control");
            if (cfi == null)
            {
                String szMsg = "Unable to get control feature interface for NMM: " + nmm.toString();
                DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
                return false;
            }
            
            String szOperationType = "" + nOperationType;
            if (szOperationType != null && szOperationType.length() > 0)
            {                
                // The connection path may be null; it is handed to performOperation unchanged.
                ConnectionPath cp = getOperationConnPath();
                PowerResult powerResult= null;
                // sleepTime is the pause before each poll and maxWaitTime bounds the sum of those
                // pauses, both in milliseconds as Thread.sleep takes them.
                long  sleepTime = PowerConstants.MAX_POWER_OPR_TIME_OUT;
                long maxWaitTime = 30000L;
                long elapsedTime = 0;
                try
                {
                    // The unit's oid is sent as its decimal string alongside the unit; any
                    // exception from the submit returns false here with a trace message instead of
                    // reaching the outer catch.
                    powerResult = cfi.performOperation(unit,Long.toString(unit.getOid()), szOperationType, cp);
                }
                catch(Exception e)
                {
                    Trace.logError(TRACE_CONTEXT, "Exception trying to power on the unit :"+e);
                    return false;
                }
                // A null result leaves nothing to poll, so the method falls through to the final
                // false.
                if(powerResult != null)
                {
                    // status 6: the request has completed
                    if (powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_COMPLETED)
                    {
                        // logEvent runs only on success, so failed, timed-out or abandoned
                        // requests leave no audit entry.
                        logEvent();
                        return true;                                  
                    }
                    // statuses 7, 9, 3, 2 and 4: the power service reported an error
                    else if(powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_INVALID_OPERATION_TYPE || powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_NO_POWER_OPERATION_SUPPORT ||
                            powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_PATH_TO_UNIT_NOT_FOUND || powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_NOT_FOUND ||
                            powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_OWNER_NOT_FOUND)
                    {
                        String szMsg = "Cannot communicate with the power service";
                        DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);            
                        return false;
                    }
                    // statuses 0, 10 and 12: the request is pending, poll until it finishes or times out
                    int nStatus = powerResult.getRequestStatus();
                    // The loop runs while elapsedTime <= maxWaitTime, so the last pause can
                    // overshoot: if sleepTime were 5000, the status would be read after 5000,
                    // 10000 and so on up to 35000 ms, seven polls in all, before the loop exits.
                    if(powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_PENDING || powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_COMPLETED_UNVERIFIED ||
                            powerResult.getRequestStatus() == PowerConstants.REQUEST_STATE_IN_PROGRESS)
                    {
                        while(elapsedTime <=  maxWaitTime)
                        {
                            try
                            {
                                Thread.sleep(sleepTime);
                                elapsedTime += sleepTime;
                                // Each poll looks up the request by the id from the first result,
                                // and nStatus keeps the latest status for the check after the
                                // loop.
                                PowerResult powerRes = PowerService.getInstance().getRequestStatus(powerResult.getRequestId());
                                nStatus = powerRes.getRequestStatus();
                                if(powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_COMPLETED)
                                {
                                    logEvent();
                                    return true;
                                }
                                else if(powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_INVALID_OPERATION_TYPE || powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_NO_POWER_OPERATION_SUPPORT ||
                                        powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_PATH_TO_UNIT_NOT_FOUND || powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_NOT_FOUND ||
                                        powerRes.getRequestStatus() == PowerConstants.REQUEST_STATE_UNIT_OWNER_NOT_FOUND)
                                {
                                    String szMsg = "Cannot communicate with the power service";
                                    DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);            
                                    return false;
                                }
                            }
                            catch(Exception ex)
                            {
                                // Any exception during a poll, including an interrupted sleep or a
                                // null status result, returns false without an audit entry or
                                // error message.
                                return false;
                            }
                        }
                    }
                    // Reached on any status not listed above, or when polling runs out of time.
                    // Status 10 (done, not verified) is logged and reported as success; a request
                    // still pending or any other status is reported as failure.
                    if (nStatus == PowerConstants.REQUEST_STATE_COMPLETED_UNVERIFIED)
                    {
                        logEvent();
                        return true;
                    }
                    String szMsg = "The power request did not complete: " + getOperationName();
                    DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);
                    return false;
                }
                return false;
            }
            
            return true;
        }
        catch (Exception ex)
        {
            String szMsg = "The operation has not been performed successfully: " + getOperationName();
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg);            
            return false;                        
        }
    }
    
    /*
     * Get the NMM that contains the plug-in operation.  If the connection path is defined then get the 
     * NMM of the connection path; otherwise, get the NMM in the unit.
     * 
     * @param unit the unit.
     * 
     * @return the NMM.
     */
    private Nmm getNmm(Unit unit)
    {
        // Prefers the NMM of the input map's connection path and falls back to the unit's own NMM
        // only when no path is set; a failed lookup on either route yields null after a message.
        ConnectionPath cp = getOperationConnPath();
        if (cp != null)
        {
            try
            {
                Nmm nmm = ConnectionPathHelper.getNmm(cp);
                if (nmm != null)
                    return nmm;
                else
                {
                    String szMsg = "Unable to get NMM for unit: " + unit.getName();
                    DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);     
                    return null;
                }
            }
            catch (SQLException sqle)
            {
                String szMsg = "Unable to get connection path information for plug-in operation: " + getOperationName() + " for appliance: " + unit.getName();
                DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);            
                return null;
            }
        }
        else
        {
            Nmm nmm = unit.getNmm();
            if (nmm == null)
            {
                String szMsg = "Unable to get NMM for unit: " + unit.getName();
                DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);     
                return null;
            }
            
            return nmm;
        }
    }
    
    private boolean isDeckDefined()
    {
        // A non-empty deck id counts as defined; a null or empty entry, including a missing key,
        // counts as none.
        String szDeckId = getOperationDeckId();
        if (szDeckId != null && szDeckId.length() > 0)
            return true;
        
        return false;
    }
    
    private boolean isConfirmMsgDefined()
    {
        // Same test as isDeckDefined, applied to the confirmation message entry.
        String szConfirmMsg = getOperationConfirmMsg();
        if (szConfirmMsg != null && szConfirmMsg.length() > 0)
            return true;
        
        return false;
    }
    
    private String getOperationName()
    {
        // Yields null when the key is absent, and that null then appears in getData, the audit
        // entry and the debug messages.
        return (String)m_mapInputData.get(Operation.DISPLAY_NAME_KEY);            
    }
    
    private int getOperationType()
    {
        // Unboxes the stored Integer, so a missing entry throws NullPointerException and a value
        // of another type throws ClassCastException.
        return ((Integer)m_mapInputData.get(Operation.DBASE_VALUE_KEY)).intValue();                    
    }
    
    private String getOperationDeckId()
    {
        return (String)m_mapInputData.get(Operation.DECK_ID_KEY);            
    }
    
    private String getOperationConfirmMsg()
    {
        return (String)m_mapInputData.get(Operation.CONFIRM_MSG_KEY);            
    }
    
    private ConnectionPath getOperationConnPath()
    {
        // A missing entry yields null, in which case isSupportedByUser checks the rule on the unit
        // alone and executeOperation passes null on to performOperation.
        return (ConnectionPath)m_mapInputData.get(Operation.CONN_PATH_KEY);            
    }
}
