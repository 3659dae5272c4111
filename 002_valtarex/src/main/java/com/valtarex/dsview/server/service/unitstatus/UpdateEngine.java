/*
 * Applies one incoming UnitStatus report to the records StatusSvc keeps for the reporting unit
 * ("unit"), its connections ("unitConn") and the targets behind those connections. performUpdate
 * loads the Unit and then runs updateUnitStatus, updateConnectionStatus and updateTargetStatus in
 * that order. The connection step fills m_hsTargets and may set m_bAnyActiveSessions, and the
 * later steps read both, so the order matters. Connection readings are merged per target-side
 * segment in StatusHolder objects, and per target across all its direct connections. Active rdp
 * and vnc sessions from SessionMgmt can skip targets or end a step early.
 */
package com.valtarex.dsview.server.service.unitstatus;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.Status;
import com.valtarex.dsview.server.service.StatusSvc;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.trap.SnmpTrapService;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Carries per-update state in its fields, which performUpdate sets and the private steps read
 * without synchronization. Concurrent calls on one instance would therefore mix their data, and
 * m_hsTargets is only ever added to.
 */
class UpdateEngine
{
    private static final String TRACE_CONTEXT = "UpdateEngine";
    
    /**
     * The unit status from which we are updating
     */
    private UnitStatus m_unitStatus = null;
    /**
     * The unit which is being updated
     */
    private Unit m_unit = null;    
    /**
     * Set of targets which need to be updated
     */
    private HashSet m_hsTargets = new HashSet();
    /**
     * Set true whenever updateConnectionStatus writes or removes a unitConn record.
     */
    private boolean m_bConnectionStatusChange = false;
    /**
     * Set when a connection's status counts as an active session in UnitStatusController, or when
     * the rdp/vnc shortcut sees incoming unit status 2. performUpdate uses it to add or clear
     * status 2 on the unit.
     */
    private boolean m_bAnyActiveSessions = false;
    private static final Unit TARGET = null;
    
    
    /**
     * Updates the unit, its connections and its targets from the given status.
     */
    protected void performUpdate(UnitStatus unitStatus)
    {
        int nStatus = 0;        
        
        // Stored before the checks below, so the field holds this report even when the method
        // returns early.
        m_unitStatus = unitStatus;
        
        // An oid of -1 is handled like a null report, so nothing is loaded or written.
        if(unitStatus == null || unitStatus.getOid() == -1)
        {
            Trace.logInfo(TRACE_CONTEXT, "Null UnitStatus passed for update");
            return;
        }
                
        // An incoming status of 3 ends the update before the unit is loaded, so no unit,
        // connection or target record changes.
        if(unitStatus.getStatus() == 3)
            return;
                
        try
        {
            // A failed load aborts the whole update, because all three steps below dereference
            // m_unit.
            m_unit = Unit.find(unitStatus.getOid());
        }
        catch(SQLException sqlException)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to retreive unit with id " + unitStatus.getOid(), sqlException);         
            return;
        }
        
        // updateConnectionStatus must run before updateTargetStatus, because it fills m_hsTargets,
        // which is the set of targets the latter walks.
        updateUnitStatus();                
        updateConnectionStatus();
        updateTargetStatus();

        // Read after the three steps, so it reflects any status that updateUnitStatus just set or
        // removed.
        nStatus = UnitStatusController.getOverallUnitStatus(StatusSvc.getStatus("unit", String.valueOf(m_unit.getOid())));

        // Looks for an rdp or vnc session that resolves to this unit while that unit's own status
        // is 2. Such a match ends the update, and the session-status logic below is skipped.
        List activeSessionList = SessionMgmt.getActiveSessions();
        Iterator iter = activeSessionList.iterator();
        while(iter.hasNext()){
            Session session = (Session)iter.next();
            if(!session.getSessionType().equalsIgnoreCase("rdp") && !session.getSessionType().equalsIgnoreCase("vnc")){
                continue;
            }
           
            Unit unit = null;
            // Resolves the session's control unit toward the user side by up to two hops. It goes
            // from the target to the user-side unit of its connection, then one hop further if
            // that unit is itself the target side of a connection. A target with no connection
            // stands for itself.
            try {
                Unit target = Unit.find(session.getControlUnitOid());
                UnitConnection uc = UnitConnection.findByTargetSideUnit(target);
                if(uc != null){
                    unit = uc.getUserSideUnit();
                    UnitConnection unitConn = UnitConnection.findByTargetSideUnit(unit);
                    if(unitConn != null){
                        unit = unitConn.getUserSideUnit();
                    }
                                    
                }else{
                    unit = target;
                }
            } catch (SQLException ex) {
                Logger.getLogger(UpdateEngine.class.getName()).log(Level.SEVERE, null, ex);
            }
          
            int status = unit.getStatus();
            // Sessions on other units, or units not at status 2, move on to the next session.
            if(!m_unit.equals(unit) || status != 2){
                continue;
            }

            return;
        }
        // Stored statuses 3 and 4 are left as updateUnitStatus set them. Otherwise the session
        // flag only moves the unit between status 2 and no record. For example, with no record
        // (overall status other than 2) and the flag set, status 2 is written.
        if(nStatus != 3 && nStatus != 4)
        {
            if(m_bAnyActiveSessions)
            {            
                // Already at 2 with sessions active, so there is nothing to write.
                if(nStatus == 2)
                    return;
                            
                //  Set the device status to active session
                StatusSvc.setStatus("unit", Long.toString(m_unit.getOid()), 
                        UnitStatusController.createSimpleStatus(2)); 
            }
            else
            {                
                // With no active sessions, a leftover status 2 is removed and any other status is
                // kept.
                if(nStatus == 2)
                {
                    //  Remove the active session status
                    StatusSvc.removeStatus("unit", Long.toString(m_unit.getOid())); 
                }
                else
                {
                    return;
                }
            }
        }
    }
    
    /**
     * Update the status of the unit based on its current status and the
     * incoming status of the device.
     */
    private void updateUnitStatus()
    {
        // The stored overall status is compared with the incoming one. Only the four transitions
        // below write anything; any other pair leaves the unit record unchanged.
        int nPreviousStatus = 0;
        
        //  Get the previous overall status of the unit
        nPreviousStatus = UnitStatusController.getOverallUnitStatus(
                StatusSvc.getStatus("unit", String.valueOf(m_unit.getOid())));

        // Stored 3 with incoming 2 sends the audit event and trap, then removes the record rather
        // than storing 2.
        if(nPreviousStatus == 3 && 
                m_unitStatus.getStatus() == 2)
        {
            AuditLogService.logUnit(AuditEvent.EVENT_UNIT_STATUS_RCM, m_unit, 
                    new String[] {m_unit.getName()}); 
            
            // Send out RCM trap
            SnmpTrapService.sendRegainedCommunicationTrap(m_unit);
            
            //  Gained communication, just remove the status
            StatusSvc.removeStatus("unit", Long.toString(m_unit.getOid()));              
        }
        else if( nPreviousStatus != 3 && 
                m_unitStatus.getStatus() == 1)
        {
            // Incoming 1 over any stored value but 3 sends the trap and stores 3. If the stored
            // value is already 3, no second audit entry or trap is sent.
            boolean isInfrastructure = false;
            
            try
            {
                // Rack rows and racks still get the trap and status 3, but no audit entry.
                if( m_unit.isRackRow() || m_unit.isRack() )
                    isInfrastructure = true;
            }
            catch(SQLException sqle)
            {
                // When the rack check fails, the unit counts as non-infrastructure, so the audit
                // entry is still written.
                Trace.logError(TRACE_CONTEXT, "Error determining if unit is infrastructure: " +
                        m_unit.getName(), sqle);
            }
                    
            if( !isInfrastructure )
            {
                AuditLogService.logUnit(AuditEvent.EVENT_UNIT_STATUS_LCM, m_unit, 
                        new String[] {m_unit.getName()});
            }
            else
            {
                Trace.logInfo(TRACE_CONTEXT, "Unit is infrastructure: " + m_unit.getName() + 
                        ", do not report LCMs");
            }
            
            //  Send out LCM Trap.
            SnmpTrapService.sendLossOfCommunicationTrap(m_unit);
                
           
            //  Set the device status to not communicating
            StatusSvc.setStatus("unit", Long.toString(m_unit.getOid()), 
                        UnitStatusController.createSimpleStatus(3)); 
        }
        else if(nPreviousStatus == 4 && m_unitStatus.getStatus() == 2)
        {            
            // Stored 4 returning to incoming 2 clears the record with no audit entry or trap.
            StatusSvc.removeStatus("unit", Long.toString(m_unit.getOid()));  
        }
        else if(nPreviousStatus != 4 && m_unitStatus.getStatus() == 4)
        {   
            // Incoming 4 over any other stored value stores 4. An incoming 1 never reaches this
            // branch because the one above takes it first.
            StatusSvc.setStatus("unit", Long.toString(m_unit.getOid()), 
                        UnitStatusController.createSimpleStatus(4)); 
        }
    }
    
    private static final int SPC_PORT_OFFSET = 100;
    
    /**
     * Update the connection status for all of the units connections
     */
    private void updateConnectionStatus()
    {
        List targetConnectionPaths = null;
        Status previousStatus = null;
        int nStatus = 0;
        ConnectionStatus connectionStatus = null;
        
        // Keyed by the target-side segment oid as a string, so every path ending on the same
        // segment folds into one StatusHolder.
        HashMap hmStatusHolders = new HashMap();      
        // Paths that lead to the report's target. handlerSessionStatus uses them to choose the
        // controller port for the status lookup.
        List connectionPaths = new ArrayList();
        
        try {
            // If any rdp or vnc session exists and the report's target is not the target side of
            // any connection, the method returns at once. The session flag then follows the
            // incoming unit status (2 sets it, anything else clears it), and no connection or
            // target is updated. The check does not depend on which session it is.
            List list = SessionMgmt.getActiveSessions();
            Iterator it = list.iterator();
            while(it.hasNext()){
                Session session = (Session)it.next();
                if(!session.getSessionType().equalsIgnoreCase("rdp") && !session.getSessionType().equalsIgnoreCase("vnc")){
                    continue;
                }
                
                UnitConnection uc = UnitConnection.findByTargetSideUnit(m_unitStatus.getTarget());
                if(uc == null){
                    int sessionStatus = m_unitStatus.getUnitStatus();
                    if(sessionStatus == 2){
                        m_bAnyActiveSessions = true;
                        return;
                    }else{
                        m_bAnyActiveSessions = false;
                        return;
                    }
                }                
            }
            // Gathers the paths to the target's connection. If that connection's user-side unit is
            // itself a target of another connection, that outer connection's paths are added
            // first, covering one cascade level.
            if(m_unitStatus.getTarget() != null){
                UnitConnection unitCon = UnitConnection.findByTargetSideUnit(m_unitStatus.getTarget());
                if(unitCon != null){
                    UnitConnection unitConn = UnitConnection.findByTargetSideUnit(unitCon.getUserSideUnit());
                    List pathsToTarget = ConnectionPathHelper.getConnectionPathsToEndPoint(unitCon);
                    if(unitConn != null){
                        List cascadeConnectionPaths = ConnectionPathHelper.getConnectionPathsToEndPoint(unitConn);
                        connectionPaths.addAll(cascadeConnectionPaths);
                        connectionPaths.addAll(pathsToTarget);
                    }else{
                        connectionPaths.addAll(pathsToTarget);
                    }
                }
            }
            
        } catch (SQLException ex) {
            // A lookup failure is only logged, and the main loop runs with whatever paths were
            // collected.
            Logger.getLogger(UpdateEngine.class.getName()).log(Level.SEVERE, null, ex);
        }
                
        //  Get all the connection paths stemming from the management device
        try
        {
            // If the unit's paths cannot be read, the method returns without adding targets or
            // writing any connection record.
            targetConnectionPaths = ConnectionPathHelper.getConnectionPaths(m_unit);
        }
        catch (SQLException sqle)
        {
            Trace.logError(TRACE_CONTEXT, "Error Finding Connections for Appliance", sqle);
            return;
        }
        
        // Each path adds one reading to its segment's holder. The readings are turned into a
        // status only after all paths are seen.
        for(Iterator iterator = targetConnectionPaths.iterator(); iterator.hasNext(); )
        {
            ConnectionPath unitConnectionPath = (ConnectionPath)iterator.next();
            
            try
            {
                //  Sometimes we get a connection path where there is no target, 
                //      continue if it is invalid
                if(unitConnectionPath.getTargetSideUnit() == null)
                    continue;
                
                // A cascade port of 0 falls back to the chassis target port. The same fallback is
                // repeated below for the status lookup.
                int nCascadePort = unitConnectionPath.getCascadePort();
                
                if(nCascadePort == 0)
                    nCascadePort = unitConnectionPath.getChassisTargetPort();
                        
                Trace.logInfo(TRACE_CONTEXT, "UserSide: " + unitConnectionPath.getUserSideUnit().getName() + 
                        "["+unitConnectionPath.getUserPort()+"]"  +
                        "<==>" + unitConnectionPath.getTargetSideUnit().getName() +
                        "["+nCascadePort+"]");        
                
                // Target ids go into a set as strings, so a target reached by several paths is
                // updated once in updateTargetStatus.
                m_hsTargets.add(String.valueOf(unitConnectionPath.getTargetSideSegment().getTargetSideUnitId()));
            }
            catch (SQLException sqle)
            {
                Trace.logError(TRACE_CONTEXT, "Error Finding Unit info of connection", sqle);
                // A lookup failure here ends the method, so none of the holders gathered so far is
                // written.
                return;
            }
            
            String szKey = String.valueOf(unitConnectionPath.getTargetSideSegment().getOid());
            StatusHolder statusHolder = (StatusHolder)hmStatusHolders.get(szKey);
            
            //  If there is no holder, create one            
            if(statusHolder == null)
            {
                statusHolder = new StatusHolder();
                statusHolder.m_lOid = unitConnectionPath.getTargetSideSegment().getOid();
                // Starts at 9999. Only readings of 102, or the merge after the loop, change it.
                statusHolder.m_nStatus = 9999;
                hmStatusHolders.put(szKey, statusHolder);
            }
            
            //  Count the KVM connections
            if(unitConnectionPath.getTargetSideSegment().getType() == 1)
                statusHolder.m_nTotalKvmConnections++;
            
            int nUserPort = unitConnectionPath.getUserPort();            
            
            //  Power devices use their own port numbering
            int nType = unitConnectionPath.getUserSideSegment().getType();
            if( nType == 4 || nType == 11 )
            {
                nUserPort = unitConnectionPath.getPowerDevicePortNumber();
            }
                        
            
            int nCascadePort = unitConnectionPath.getCascadePort();
            
            if(nCascadePort == 0)
                nCascadePort = unitConnectionPath.getChassisTargetPort();
                    
            
            try
            {
                // With a report target that has a connection, handlerSessionStatus picks the
                // status. A target without a connection looks nothing up, so connectionStatus
                // keeps the value it had from the previous path. With no target, the lookup uses
                // the user port, cascade port, rip and controller port.
                if(m_unitStatus.getTarget() != null){
                    UnitConnection unitCon = UnitConnection.findByTargetSideUnit(m_unitStatus.getTarget());
                    if(unitCon != null){
                        connectionStatus = handlerSessionStatus(connectionPaths, nUserPort, nCascadePort, unitConnectionPath);                               
                    }
                }else{
                    connectionStatus = m_unitStatus.findConnectionStatus(nUserPort, nCascadePort, unitConnectionPath.getRip(), unitConnectionPath.getControllerPort());
                }
            } catch (SQLException ex) {
                Logger.getLogger(UpdateEngine.class.getName()).log(Level.SEVERE, null, ex);
            }            
            
            // A null status leaves the holder unchanged for this path.
            if(connectionStatus != null)
            {
                int nConnectionStatus = UnitStatusController.getTargetDeviceStatus(connectionStatus);        
                
                // Most readings only raise a flag or a counter. 102 sets the holder's status
                // outright, and 9999 replaces it only while it is 101.
                switch(nConnectionStatus)
                {
                    case 101:
                        statusHolder.bPowerOnFound = true;
                        break;

                    case 102:
                        statusHolder.m_nStatus = nConnectionStatus;
                        break;

                    case 103:
                        statusHolder.bPowerOffFound = true;
                        break;

                    case 104:
                        statusHolder.m_nBlockedKvmConnections++;
                        break;

                    case 106:
                        statusHolder.m_nSuspendedConnections++;
                        break;
                    
                    case 9999:
                    {
                        if(statusHolder.m_nStatus == 101)
                            statusHolder.m_nStatus = nConnectionStatus;
                        
                        break;
                    }

                    default:
                        // Any other code is logged and otherwise ignored.
                        Trace.logError(TRACE_CONTEXT, "Unexpected status [" + nConnectionStatus +"]");
                        break;
                }
            }            
        }                
        
        // Merges each holder in a fixed order. Suspended connections give 106 first, then
        // all-KVM-blocked overrides anything but 102, then the power flags settle a status still
        // at 101 or 9999.
        for(Iterator iterator = hmStatusHolders.values().iterator(); iterator.hasNext(); )
        {
            StatusHolder statusHolder = (StatusHolder)iterator.next();
            
            if(statusHolder.m_nSuspendedConnections > 0)
                statusHolder.m_nStatus = 106;
            
            // Example: two KVM paths that both read 104, with no 102, give total 2 and blocked 2,
            // so the status becomes 104.
            if(statusHolder.m_nStatus != 102)
            {
                if(statusHolder.m_nTotalKvmConnections > 0 && 
                    statusHolder.m_nTotalKvmConnections <= statusHolder.m_nBlockedKvmConnections)
                {                
                    statusHolder.m_nStatus = 104;                 
                }
            }
            
            // Resolves only an undecided holder. Power on and off together give 105, off alone
            // gives 103, on alone gives 101, and neither leaves 9999.
            if(statusHolder.m_nStatus == 101 || statusHolder.m_nStatus == 9999 )
            {                
                if(statusHolder.bPowerOnFound && statusHolder.bPowerOffFound)
                    statusHolder.m_nStatus = 105;
                else if(statusHolder.bPowerOffFound && !statusHolder.bPowerOnFound)
                    statusHolder.m_nStatus = 103;
                else if(statusHolder.bPowerOnFound && !statusHolder.bPowerOffFound)
                    statusHolder.m_nStatus = 101;
            }                
                                    
            previousStatus = 
                StatusSvc.getStatus("unitConn", String.valueOf(statusHolder.m_lOid));
            
            // When no record is stored, 101 is never written, and 9999 is written only when the
            // report is complete. Any other status is written and may set the session flag.
            if(previousStatus == null)
            {
                if(statusHolder.m_nStatus == 9999)
                {
                    //  Only update when the incoming status is complete
                    if(m_unitStatus.isCompleteStatus() && 
                            (m_unitStatus.isCompleteStatus() || m_unitStatus.getStatus() == 1))
                    {
                        m_bConnectionStatusChange = true;
                        UnitStatusController.setConnectionStatus(statusHolder.m_lOid, 9999);
                    } 
                }
                else if(statusHolder.m_nStatus != 101)
                {
                    m_bConnectionStatusChange = true;
                    
                    if( UnitStatusController.isActiveSessionStatus(statusHolder.m_nStatus) )                    
                        m_bAnyActiveSessions = true;
                    
                    UnitStatusController.setConnectionStatus(statusHolder.m_lOid, statusHolder.m_nStatus);
                }
                
                //  Skip checking override
                continue;
            }
            
            
            // A 9999 holder over an existing record is written only when the stored overall status
            // differs and the report is complete. Otherwise, a stored active-session status still
            // sets the flag.
            if(statusHolder.m_nStatus == 9999)
            {
                nStatus = UnitStatusController.getOverallTargetDeviceStatus(previousStatus);
                
                if(nStatus != 9999 && m_unitStatus.isCompleteStatus())
                {
                    m_bConnectionStatusChange = true;
                    UnitStatusController.setConnectionStatus(statusHolder.m_lOid, 9999);
                }
                else if( UnitStatusController.isActiveSessionStatus(nStatus) )
                {
                    m_bAnyActiveSessions = true;
                }
            }
            else
            {
                // A decided status other than 101 is written only when it differs from the stored
                // value. 101 removes the record instead, which matches how updateTargetStatus
                // treats 101.
                nStatus = statusHolder.m_nStatus;
                
                if(nStatus != 101)
                {                
                    if( UnitStatusController.isActiveSessionStatus(nStatus) )                    
                        m_bAnyActiveSessions = true;
                    
                    if(UnitStatusController.getOverallTargetDeviceStatus(previousStatus) != nStatus)
                    {
                        m_bConnectionStatusChange = true;
                        UnitStatusController.setConnectionStatus(statusHolder.m_lOid, nStatus);
                    }
                }
                else
                {
                    m_bConnectionStatusChange = true;
                    StatusSvc.removeStatus("unitConn", 
                            Long.toString(statusHolder.m_lOid));
                }
            }
        }        
    }

    /**
     * Update all the statuses for the connected targets
     */
    private void updateTargetStatus()
    {
        List connectionList = null;        
        Status previousStatus = null;
        int nTemp = 0;
        int nStatus = 0;
        
        // Labelled so that a matching session can jump straight to the next target.
        targets:
        for(Iterator iterator = m_hsTargets.iterator(); iterator.hasNext(); )
        {
            // The set holds ids as strings, as added by updateConnectionStatus.
            long lTargetOid = Long.parseLong((String)iterator.next());
            
            //  Skip targets that currently have an active rdp/vnc session
            List activeSessionList = SessionMgmt.getActiveSessions();
            Iterator iter = activeSessionList.iterator();
            while(iter.hasNext()){
                Session session = (Session)iter.next();
                if(!session.getSessionType().equalsIgnoreCase("rdp") && !session.getSessionType().equalsIgnoreCase("vnc")){
                    continue;
                }
                Unit target = null;
                try {
                    // A session whose control unit is this target and has status 102 skips the
                    // target. The session list is fetched again for every target.
                    target = Unit.find(session.getControlUnitOid());
                    int status = target.getStatus();
                    if(target.getOid() == lTargetOid && status == 102){
                        continue targets;
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(UpdateEngine.class.getName()).log(Level.SEVERE, null, ex);
                }
            }           
                
            try
            {
                // A null list is logged and the target is skipped. An empty list leaves nStatus at
                // 101 with no flags, so the status stays 101.
                connectionList = UnitConnection.findAllByTargetSideUnitId(lTargetOid);
                if(connectionList == null)
                {
                    Trace.logError(TRACE_CONTEXT, "Unable to find connections to target [" + 
                            lTargetOid + "]");     
                    continue;
                }
            }
            catch (SQLException sqle)
            {
                Trace.logError(TRACE_CONTEXT, "Error Finding Connections for Target...", sqle);       
                continue;
            }
            
            // Performs the same fold as the per-segment merge in updateConnectionStatus. It reads
            // each direct connection's stored unitConn status instead of the incoming report, and
            // starts from 101 rather than 9999.
            nStatus = 101;
            int nTotalKvmConnections = 0;
            int nBlockedKvmConnections = 0;
            boolean bPowerOnFound = false;
            boolean bPowerOffFound = false;
                      
            for(Iterator connIterator = connectionList.iterator(); connIterator.hasNext(); )
            {
                UnitConnection unitConnection = (UnitConnection)connIterator.next();
                
                Trace.logInfo(TRACE_CONTEXT, "Target Connection. UserSide: [" + 
                        unitConnection.getUserPort() +"]" 
                        + "<==>" + "[" + unitConnection.getTargetPort() + "]");     
               
                
                try
                {
                    // Cascade, containment and data-monitoring links are skipped, as is any
                    // connection whose kind cannot be read.
                    if( unitConnection.isCascadeConnection() ||
                            unitConnection.isContainmentConnection() ||
                            unitConnection.isDataMonitoringConnection() )
                    {
                        continue;
                    }
                }
                catch ( SQLException sqle )
                {
                    Trace.logError(TRACE_CONTEXT, "Error determining type of connection...", sqle);       
                    continue;
                }
                
                //  Count the KVM connections
                if(unitConnection.getType() == 1)
                    nTotalKvmConnections++;
                
                nTemp = UnitStatusController.getOverallTargetDeviceStatus(
                                    StatusSvc.getStatus("unitConn", 
                                                    String.valueOf(unitConnection.getOid())));
                
                // 104 counts as blocked and as power on, and 102 sets the status and power on.
                // 9999 replaces only a status still at 101. 102 and 106 each overwrite whatever
                // came before, so the last of them seen wins.
                if(nTemp == 104)
                {
                    nBlockedKvmConnections++;
                    bPowerOnFound = true;
                }
                else if(nTemp == 102)
                {
                    nStatus = nTemp;
                    bPowerOnFound = true;
                }
                else if(nTemp == 9999)
                {
                    if(nStatus == 101)
                        nStatus = nTemp;
                }
                else if(nTemp == 103)
                {
                    bPowerOffFound = true;
                }
                else if(nTemp == 101)
                {
                    bPowerOnFound = true;
                }
                else if(nTemp == 106)
                {
                    nStatus = nTemp;
                }
            }                
            
            // Example: three KVM connections all reading 104 give total 3 and blocked 3, so the
            // status becomes 104 unless a 102 was seen.
            if(nStatus != 102)
            {
                if(nTotalKvmConnections > 0 && nTotalKvmConnections <= nBlockedKvmConnections) {
                    nStatus = 104;
                }
            }
            
            // Example: one connection at 101 and one at 103 leave nStatus at 101 with both flags
            // set, which gives 105.
            if(nStatus == 101 || nStatus == 9999 )
            {                
                if(bPowerOnFound && bPowerOffFound)
                    nStatus = 105;
                else if(bPowerOffFound && !bPowerOnFound)
                    nStatus = 103;
                else if(bPowerOnFound && !bPowerOffFound)
                    nStatus = 101;
            }            

            previousStatus = StatusSvc.getStatus("unit", String.valueOf(lTargetOid));
                
            // The target record changes only when the new status differs from the stored overall
            // status.
            if(UnitStatusController.getOverallTargetDeviceStatus(previousStatus) != nStatus)
            {                                
                if(nStatus == 101)
                {                    
                    //  The message from connections indicate that we have an overall status
                    //  of power on, make sure this status doesn't exist
                    StatusSvc.removeStatus("unit", Long.toString(lTargetOid));                
                }
                else
                {                    
                    StatusSvc.setStatus("unit", Long.toString(lTargetOid), 
                        UnitStatusController.createSimpleStatus(nStatus));
                }
            }
        }        
    }    
    
    /**
     * Holds information which is necessary to update the target device
     */
    private class StatusHolder
    {
        /**
         * Oid of the target-side segment whose unitConn record this holder decides.
         */
        public long m_lOid;
        public boolean bPowerOnFound = false;
        public boolean bPowerOffFound = false;
        public int m_nTotalKvmConnections = 0;
        public int m_nBlockedKvmConnections = 0;
        public int m_nSuspendedConnections = 0;
        /**
         * Starts at 9999, like the explicit assignment when the holder is created.
         */
        public int m_nStatus = 9999;
    }
    
    /**
     * Walks the collected paths until one matches unitConnectionPath by comparePath. For a match,
     * it looks up the status by the path's ports and stops. If the matching path has length 1, the
     * controller of the report's first connection status replaces the path's controller port. Each
     * non-matching path redoes the plain lookup, so no match gives the plain lookup and an empty
     * list gives null.
     */
    private ConnectionStatus handlerSessionStatus(List connectionPaths, int nUserPort, int nCascadePort, ConnectionPath unitConnectionPath){
        ConnectionStatus connectionStatus = null;
        Iterator it = connectionPaths.iterator();
        while(it.hasNext()){
            ConnectionPath connPath = (ConnectionPath)it.next();
            if(!unitConnectionPath.comparePath(connPath)){
                connectionStatus = m_unitStatus.findConnectionStatus(nUserPort, nCascadePort, unitConnectionPath.getRip(), unitConnectionPath.getControllerPort());
            }else{
                int controllerPort = unitConnectionPath.getControllerPort();
                if(connPath.getLength() == 1){
                    // Needs the report to hold at least one connection status, since get(0) on an
                    // empty list throws.
                    ConnectionStatus unitConnectionStatus = (ConnectionStatus)m_unitStatus.getConnectionStatusList().get(0);
                    controllerPort = unitConnectionStatus.getController();
                }
                connectionStatus = m_unitStatus.findConnectionStatus(nUserPort, nCascadePort, unitConnectionPath.getRip(), controllerPort);
                break;
            }
        }
        return connectionStatus;
    }
    
}
