/*
 * Keeps the server's record of sessions on managed units up to date from two sources: periodic
 * unit status reports and session certificates that arrive with audit events.
 * updateSessions(UnitStatus) turns each connection status into a Session, or polls the NMM's
 * Session feature on gateway units, and collects them into a UnitSessionStatus. processSessionCert
 * builds one Session from a certificate, may post a hint to UnitStatusService, and also produces a
 * UnitSessionStatus. Both hand that status to updateSessions(UnitSessionStatus), which merges it
 * into SessionMgmt and closes leftover sessions when the update is complete. performLogging writes
 * the audit entries, and m_unit is shared state that updateSessions(UnitStatus) must set before
 * performSessionPoll reads it.
 */
package com.valtarex.dsview.server.service.unitstatus;

import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.SessionFeatureInterface;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.adsap2.Adsap2SessionCertificate;

import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static-only holder for session bookkeeping; every entry point is a static method and the private
 * constructor stops instances from being created.
 */
public class UnitSessionController
{
    /**
     * Tag passed to Trace for most log calls here; processSessionCert and performLogging use a
     * longer method-specific tag for their first trace line.
     */
    private static final String TRACE_CONTEXT = "UnitSessionController";
    
    /**
     * Shared static state: updateSessions(UnitStatus) sets this field and performSessionPoll reads
     * it, so updateSessions(UnitStatus) is synchronized to keep calls from seeing each other's unit.
     */
    private static Unit m_unit = null;

    private UnitSessionController()
    {
        // disallow instantiation
    }
    
    /**
     * Get list of sessions.
     *
     * @param includeStealth
     * <li>true: return stealth and visible sessions</li>
     * <li>false: return visible sessions only</li>
     * @return list of sessions
     */
    public static List getSessions(boolean includeStealth)
    {
        // Delegates to SessionMgmt with the flag unchanged, so the stealth filtering itself
        // happens there.
        return SessionMgmt.getActiveSessionsForDisplay(includeStealth);
    }
    
    /**
     * @param szLookupSessionId lookup id of the session
     * @return session info
     */
    public static Session getSession(String szLookupSessionId)
    {
        // Looks up by lookup id rather than session id; the result when nothing matches is
        // whatever SessionMgmt returns.
        return SessionMgmt.findActiveSessionForDisplayByLookupId(szLookupSessionId);
    }
    
    /**
     * @param szLookupSessionId lookup id of the session
     */
    public static void removeSession(String szLookupSessionId)
    {
        // Removal is keyed by lookup id, unlike disconnectSession, which takes the session id.
        SessionMgmt.removeSessionByLookup(szLookupSessionId);
    }
    
    /**
     * @param szSessionId id of the session
     */
    public static void disconnectSession(String szSessionId)
    {
        // only logs the request, the session is not disconnected here
        Trace.logInfo(TRACE_CONTEXT, "Disconnect session [" + szSessionId + "]");
    }
    
    /**
     * @param sessionStatus
     */
    protected static void updateSessions(UnitSessionStatus sessionStatus)
    {
        // Captured once before any work so every leftover session closed at the end of this pass
        // gets the same end time.
        long lEndTime = System.currentTimeMillis();
        if (sessionStatus == null)
        {
            return;
        }
        // Tracked sessions of this unit keyed by session id; entries are removed as incoming
        // sessions match, so what remains after the first loop is what the update no longer
        // reports.
        Map currentSessionMap = SessionMgmt.getSessions(sessionStatus.getOid());
        List sessions = sessionStatus.getSessions();
        
        // iterate through new sessions
        for (Iterator iter = sessions.iterator(); iter.hasNext();)
        {
            Session session = (Session) iter.next();
            // SessionMgmt scores the incoming session against the tracked ones and reports the
            // best match, its level and the number of matches.
            SessionMatchResults matchResults = SessionMgmt.findMatchingSession(currentSessionMap, session);
            
            // check if match is good enough to merge sessions
            if (matchResults.isMatchGoodForUpdate())
            {
            	Session matchingSession = matchResults.getBestSessionMatch();
                currentSessionMap.remove(matchingSession.getId());
                // An incoming session that already carries an end time is marked with end log
                // status 1 before it is stored.
                if (session.getEndTime() > 0)
                {
                    session.setEndLogStatus(1);
                }
                SessionMgmt.sessionAdd(session);
                
                // check if multiple matches exist
                if ((session.getEndTime() > 0) && (session.getActiveSessionCount() > 0) && (matchResults.getBestSessionMatchLevel() != 3) && (matchResults.getTotalMatchCount() <= 1))
                {
                    // a session that ended while still reporting active sessions
                    // is recorded again as a newly started session
                    Session newSession = new Session();
                    // The fresh session starts now rather than at the ended session's start, and
                    // gets the control unit, type and target name copied from it.
                    newSession.setStartTime(System.currentTimeMillis());
                    newSession.setControlUnitOid(session.getControlUnitOid());
                    newSession.setSessionType(session.getSessionType());
                    newSession.setTargetName(session.getTargetName());
                    // The same Connector objects are added to the new session, so both sessions
                    // share them.
                    for (Iterator connIter = session.getConnectors().iterator(); connIter.hasNext();)
                    {
                        Connector connector = (Connector) connIter.next();
                        newSession.addConnector(connector);
                    }
                    newSession.setStartLogStatus(1);
                    SessionMgmt.sessionAdd(newSession);
                }
            }
            else
            {
                // didn't find matching session
                // this session must have just started
                if ((session.getEndTime() <= 0) && (session.getStartTime() > 0))
                {
                    session.setStartLogStatus(1);
                    SessionMgmt.sessionAdd(session);
                }
            }
        }
        
        // if we are not processing a complete status update,
        // then even though no other sessions were found in
        // the update, we still can't assume that the sessions
        // not found are no longer active
        if (!sessionStatus.isCompleteStatus())
        {
            return;
        }
        
        // iterate through sessions that are left over
        // these sessions completed
        for (Iterator sessionEntryIter = currentSessionMap.entrySet().iterator(); sessionEntryIter.hasNext();)
        {
            Map.Entry sessionEntry = (Map.Entry) sessionEntryIter.next();
            String szSessionKey = (String) sessionEntry.getKey();
            // The session is read back from SessionMgmt by key rather than taken from the map
            // value, so the current stored object is the one that gets closed.
            Session session = SessionMgmt.getSession(szSessionKey);
            
            // skip sessions that are no longer tracked
            if (session == null)
            {
                continue;
            }
            
            // mark session as completed
            session.setEndLogStatus(1);
            // An end time already reported by the unit is kept; only sessions without one get
            // lEndTime.
            if (session.getEndTime() <= 0)
            {
                session.setEndTime(lEndTime);
            }
            // Stores the closed session again so the end log status and end time take effect in
            // SessionMgmt.
            SessionMgmt.sessionAdd(session);
        }
    }
    
    /**
     * @param unitStatus
     */
    protected static synchronized void updateSessions(UnitStatus unitStatus)
    {
        // One timestamp for the whole pass: the start time of sessions built from connection
        // statuses, their end time when inactive or terminated, and the end time in stopped audit
        // events for plugin sessions that vanished.
        long lStartTime = System.currentTimeMillis();
        if (unitStatus == null)
        {
            return;
        }
        
        // check for complete status or not
        boolean bCompleteStatus = false;
        // Complete only if the unit says so and either covers all active sessions or has none;
        // e.g. complete true, infoOnAllActiveSessions false, anyActiveSessions true gives false,
        // so the merge will not close leftover sessions.
        if (unitStatus.isCompleteStatus())
        {
            if (unitStatus.infoOnAllActiveSessions())
            {
                bCompleteStatus = true;
            }
            else if (!unitStatus.anyActiveSessions())
            {
                // no active sessions, so the status is complete
                bCompleteStatus = true;
            }
        }
        
        // loop through the unit status info
        // creating sessions as we go
        long oid = unitStatus.getOid();
        // Oid 0 stops processing before the unit lookup, so m_unit keeps whatever unit an earlier
        // call set.
        if (oid == 0) {
            return;
        }
        
        // The unit is kept in a static field because performSessionPoll reads it; a failed lookup
        // is logged and stops processing.
        try {
            m_unit = Unit.find(oid);
        } catch (SQLException ex) {
            Logger.getLogger(UnitSessionController.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        if (m_unit == null) {
            Trace.logError(TRACE_CONTEXT, "Unable to find unit");
            return;
        }
        
        // The controlling NMM decides whether the plugin polling branch below is taken and
        // supplies the Session feature that performSessionPoll uses.
        Nmm nmm = m_unit.getControllingNmm();
        if (nmm == null) {
            Trace.logError(TRACE_CONTEXT, "Unable to find NMM for unit");
            return;
        }

        // Carries the unit oid, the completeness computed above and the unit's status; every
        // session built in the loop is added to it and merged in one call at the end.
        UnitSessionStatus sessionStatus = new UnitSessionStatus(unitStatus.getOid(), bCompleteStatus, unitStatus.getStatus());

        List connectionStatusList = unitStatus.getConnectionStatusList();
        for (Iterator iter = connectionStatusList.iterator(); iter.hasNext();)
        {
            ConnectionStatus connectionStatus = (ConnectionStatus) iter.next();
            // Connections flagged not applicable contribute no session at all.
            if (connectionStatus.isNotApplicable())
            {
                continue;
            }
            String targetName = connectionStatus.getTargetName();
            
            // Polling is used only when the connection reports session status 8, 7, 9 or 5 and the
            // NMM's uniqueId equals the gateway string; under any other NMM the same connection
            // goes to the else branch and gets a type from the first status code that matches
            // there.
            if (((connectionStatus.isSessionStatusAvailable(8))
                    || (connectionStatus.isSessionStatusAvailable(7))
                    || (connectionStatus.isSessionStatusAvailable(9))
                    || (connectionStatus.isSessionStatusAvailable(5)))
                    && ("valtarex.com|UniversalManagementGateway".equals(nmm.getId("uniqueId"))))
            {
                // Polls once per qualifying connection, so a unit with several such connections is
                // polled several times; the poll reads m_unit set above.
                UnitSessionStatus pluginSessionStatus = performSessionPoll(nmm);
            
                // check if a good status was returned
                if (pluginSessionStatus == null)
                {
                    // Without plugin data this connection is skipped and the remaining connections
                    // are still processed.
                    continue;
                }
                List pluginSessions = pluginSessionStatus.getSessions();
                List sessions = new ArrayList();
                // Keeps only plugin sessions of the three spAccess types whose target unit name
                // equals this connection's target name ignoring case, and fills in the target
                // name, one connector per path hop from its user port, and the controlling oid.
                for (Iterator itor = pluginSessions.iterator(); itor.hasNext();)
                {
                    Session session = (Session) itor.next();
                    ConnectionPath cp = session.getConnectionPath();
                    Unit target = null;
                    target = session.getTargetUnit();

                    if ((session.getSessionType().equalsIgnoreCase("spAccessAutologin"))
                            || (session.getSessionType().equalsIgnoreCase("spAccessBrowser"))
                            || (session.getSessionType().equalsIgnoreCase("spAccessVKVM")))
                    {
                        // Plugin sessions without a target unit are skipped here, because there is
                        // no name to compare.
                        if ((target != null) && target.getName().equalsIgnoreCase(targetName))
                        {
                            session.setTargetName(target.getName());
                            for (Iterator it = cp.iterator(); it.hasNext();)
                            {
                                UnitConnection uc = (UnitConnection) it.next();
                                session.addConnector(new Connector(session.getSessionType(), String.valueOf(uc.getUserPort())));
                            }
                            session.setControlUnitOid(oid);
                            sessions.add(session);
                        }
                    }
                }
                // checkSessions holds every polled session, including those filtered out above,
                // and is used later to decide which tracked sessions the plugin still reports.
                List checkSessions = new ArrayList();
                checkSessions.addAll(pluginSessions);
                List activeSessions = new ArrayList();
                Session session = null;
                // All tracked spAccess sessions of this unit start as candidates for closing and
                // are whittled down by the loops that follow.
                Map map = SessionMgmt.getSessions(sessionStatus.getOid());
                Iterator keyIter = map.keySet().iterator();
    
                while (keyIter.hasNext())
                {
                    session = (Session) map.get(keyIter.next());
                    if ((session.getSessionType().equalsIgnoreCase("spAccessAutologin"))
                            || (session.getSessionType().equalsIgnoreCase("spAccessBrowser"))
                            || (session.getSessionType().equalsIgnoreCase("spAccessVKVM")))
                    {
                        activeSessions.add(session);
                    }
                    
                }
    
                // drop plugin sessions that are already tracked as active
                for (Iterator itor = sessions.iterator(); itor.hasNext();)
                {
                    session = (Session) itor.next();
                    for (Iterator it = activeSessions.iterator(); it.hasNext();)
                    {
                        Session checkSession = (Session) it.next();
                        // Only match quality 3 counts as already tracked and removes the polled
                        // session from the add list; any lower quality leaves it to be added as
                        // new.
                        int matchQuality = checkSession.match(session);
    
                        if (matchQuality == 3)
                        {
                            itor.remove();
                            break;
                        }
                    }
                }
    
                // keep only active sessions that the plugin no longer reports
                for (Iterator itor = activeSessions.iterator(); itor.hasNext();)
                {
                    session = (Session) itor.next();
                    String activeTargetName = session.getTargetName();
                    long activeStartTime = session.getStartTime();
    
                    for (Iterator it = checkSessions.iterator(); it.hasNext();)
                    {
                        session = (Session) it.next();
                        Unit checkTarget = session.getTargetUnit();
                        String checkTargetName = (checkTarget != null) ? checkTarget.getName() : null;
                        long checkStartTime = session.getStartTime();
    
                        // A tracked session survives if any polled session has the same target
                        // name ignoring case and exactly the same start time; e.g. tracked "srv1"
                        // at 1000 and polled "SRV1" at 1000 survive, while a start of 1001 does
                        // not, and a polled session with no target unit never matches.
                        if ((activeTargetName.equalsIgnoreCase(checkTargetName))
                                && (activeStartTime == checkStartTime))
                        {
                            itor.remove();
                            break;
                        }
                    }
                }
    
                // now remove all sessions from the activeSessions list from
                // the currentSessions
    
                for (Iterator itor = activeSessions.iterator(); itor.hasNext();)
                {
                    session = (Session) itor.next();
                    // Each tracked session the plugin no longer reports is removed from
                    // SessionMgmt here and its stopped audit entry is written directly, so it
                    // never goes through updateSessions(UnitSessionStatus).
                    SessionMgmt.removeSession(session);
    
                    // session stopped/terminated message
                    AuditEvent auditEvent = AuditEvent.EVENT_SESSION_STOPPED;
                    // Times are embedded as tokens of the form $#TIME<millis>#$; e.g. start 1000
                    // gives "$#TIME1000#$", and the end token uses lStartTime because no end time
                    // is recorded on the session.
                    String szStartTime = "$#TIME" + session.getStartTime() + "#$";
                    String szEndTime = "$#TIME" + lStartTime + "#$";
                    
                    String[] aszParams =
                    {
                        session.getSessionTypeDisplay(),
                        szStartTime,
                        szEndTime,
                        session.getDuration(),
                        session.getConnPathDisplay()
                    };
                    // The domain stays null when the controlling unit is missing or the lookup
                    // fails, and the audit entry is still written with a null domain.
                    Domain domain = null;
                    try
                    {
                        Unit controllingUnit = Unit.find(session.getControlUnitOid());
                        if (controllingUnit != null)
                        {
                            domain = controllingUnit.getDomain();
                        }
                        else
                        {
                            domain = null;
                        }
                    }
                    catch (SQLException sqle)
                    {
                        Trace.logError(TRACE_CONTEXT, "Error accessing database", sqle);
                    }
                    Unit targetSideUnit = session.getTargetUnit();
                    AuditLogService.log(domain, auditEvent, targetSideUnit, session.getUserName(), 
                            aszParams);
                }
                // Polled sessions left after the duplicate check are new to tracking and go into
                // the status for the final merge.
                for (Iterator itor = sessions.iterator(); itor.hasNext();)
                {
                    session = (Session) itor.next();
    
                    sessionStatus.addSession(session);
                }
            }
            else
            {
                Session session = new Session();
                session.setControlUnitOid(unitStatus.getOid());
                // Status codes are tested in a fixed order and the first one available wins, so a
                // connection reporting several codes becomes one session of the first matching
                // type; each type uses its own connector kind for the port and the cascade.
                if (connectionStatus.isSessionStatusAvailable(2))
                {
                    session.setSessionType("kvm");
                    session.addConnector(new Connector(1, String.valueOf(connectionStatus.getPort())));
                    // The RIP connector is only added for kvm and virtualMedia, and only when the
                    // RIP text is non-empty.
                    if ((connectionStatus.getRip() != null) && (connectionStatus.getRip().length() > 0))
                    {
                        session.addConnector(new Connector(2, connectionStatus.getRip()));
                    }
                    // A positive cascade adds a second connector of the same kind; e.g. port 3 and
                    // cascade 2 give Connector(1, "3") and Connector(1, "2").
                    if (connectionStatus.getCascade() > 0)
                    {
                        session.addConnector(new Connector(1, String.valueOf(connectionStatus.getCascade())));
                    }
                }
                else if (connectionStatus.isSessionStatusAvailable(3))
                {
                    session.setSessionType("virtualMedia");
                    session.addConnector(new Connector(5, String.valueOf(connectionStatus.getPort())));
                    if ((connectionStatus.getRip() != null) && (connectionStatus.getRip().length() > 0))
                    {
                        session.addConnector(new Connector(2, connectionStatus.getRip()));
                    }
                    if (connectionStatus.getCascade() > 0)
                    {
                        session.addConnector(new Connector(5, String.valueOf(connectionStatus.getCascade())));
                    }
                }
                else if (connectionStatus.isSessionStatusAvailable(1))
                {
                    session.setSessionType("serial");
                    session.addConnector(new Connector(3, String.valueOf(connectionStatus.getPort())));
                    if (connectionStatus.getCascade() > 0)
                    {
                        session.addConnector(new Connector(3, String.valueOf(connectionStatus.getCascade())));
                    }
                }
                else if (connectionStatus.isSessionStatusAvailable(4))
                {
                    session.setSessionType("sol");
                    session.addConnector(new Connector(6, String.valueOf(connectionStatus.getPort())));
                    if (connectionStatus.getCascade() > 0)
                    {
                        session.addConnector(new Connector(6, String.valueOf(connectionStatus.getCascade())));
                    }
                }
                else if (connectionStatus.isSessionStatusAvailable(5))
                {
                    session.setSessionType("plugin_defined");
                    session.addConnector(new Connector(7, String.valueOf(connectionStatus.getPort())));
                }
                else if (connectionStatus.isSessionStatusAvailable(6))
                {
                    session.setSessionType("directCmd");
                    session.addConnector(new Connector(8, String.valueOf(connectionStatus.getPort())));
                    if (connectionStatus.getCascade() > 0)
                    {
                        session.addConnector(new Connector(8, String.valueOf(connectionStatus.getCascade())));
                    }
                }
                else if (connectionStatus.isSessionStatusAvailable(8))
                {
                    session.setSessionType("spAccessAutologin");
                    session.addConnector(new Connector(10, String.valueOf(connectionStatus.getPort())));
                    if (connectionStatus.getCascade() > 0)
                    {
                        session.addConnector(new Connector(10, String.valueOf(connectionStatus.getCascade())));
                    }
                }
                else if (connectionStatus.isSessionStatusAvailable(7))
                {
                    session.setSessionType("spAccessBrowser");
                    session.addConnector(new Connector(9, String.valueOf(connectionStatus.getPort())));
                    if (connectionStatus.getCascade() > 0)
                    {
                        session.addConnector(new Connector(9, String.valueOf(connectionStatus.getCascade())));
                    }
                }
                else if (connectionStatus.isSessionStatusAvailable(9))
                {
                    session.setSessionType("spAccessVKVM");
                    session.addConnector(new Connector(11, String.valueOf(connectionStatus.getPort())));
                    if (connectionStatus.getCascade() > 0)
                    {
                        session.addConnector(new Connector(11, String.valueOf(connectionStatus.getCascade())));
                    }
                }
                else
                {
                    // A connection with none of the handled codes is logged and skipped; the other
                    // connections are still processed.
                    Trace.logError(TRACE_CONTEXT, "Unexpected session status=");
                    continue;
                }
                // The start time is set even for a session that is about to be marked ended, so an
                // ended session has equal start and end times.
                session.setStartTime(lStartTime);
                if ((connectionStatus.getTargetName() != null) && (connectionStatus.getTargetName().length() > 0))
                {
                    session.setTargetName(connectionStatus.getTargetName());
                }
                if ((connectionStatus.getUserName() != null) && (connectionStatus.getUserName().length() > 0))
                {
                    session.setUserName(connectionStatus.getUserName());
                }
                // A count of 0 is not applied, leaving whatever default Session holds.
                if (connectionStatus.getActiveSessionCount() != 0)
                {
                    session.setActiveSessionCount(connectionStatus.getActiveSessionCount());
                }
    
                // session ended or was terminated
                if ((!connectionStatus.isActive())
                        || ((connectionStatus.getTerminated() != null) && (connectionStatus.getTerminated() == true)))
                {
                    session.setTerminatingUserName(connectionStatus.getTerminatedByUserName());
                    session.setEndTime(lStartTime);
                }
                sessionStatus.addSession(session);
            }
        }
        // Runs even when no session was collected; with a complete status that means every tracked
        // session of this unit still found in SessionMgmt is closed.
        updateSessions(sessionStatus);
    }
    
    /**
     * Process session information from session certificate.
     *
     * @param auditEvent audit event
     * @param x509Cert session certificate
     * @param lOid connection oid
     * @param szPreemptingUserName user name who preempted a session
     * @param szTerminateReason reason for terminate
     * @param sessionType type of the session
     */
    protected static void processSessionCert(AuditEvent auditEvent, X509Certificate x509Cert,
		long lOid, String szPreemptingUserName, String szTerminateReason, String sessionType)
    {
        if (Trace.isTraceEnabled())
        {
            Trace.logInfo("UnitSessionController.processSessionCert", "Session type: " + sessionType);
        }
		// One timestamp, used as either the start or the end time depending on the audit event.
		long lStartTime = System.currentTimeMillis();
		
		// get connection from oid
		if ((auditEvent == null) || (x509Cert == null) || (lOid == -1))
		{
		    Trace.logInfo(TRACE_CONTEXT, "Null hint passed.");
		    return;
		}
		Unit targetUnit = null;
		UnitConnection targetUnitConnection = null;
		try
		{
		    // The oid names a unit connection; its target-side unit identifies the target, and the
		    // connection itself is the endpoint for the path lookup below.
		    targetUnitConnection = UnitConnection.find(lOid);
		    if (targetUnitConnection != null)
		    {
		        targetUnit = targetUnitConnection.getTargetSideUnit();
		    }
		}
		catch (SQLException sqle)
		{
		    Trace.logError(TRACE_CONTEXT, "Failure accessing the database", sqle);
		    return;
		}
		
		if (targetUnit == null)
		{
		    Trace.logInfo(TRACE_CONTEXT, "Target unit could not be found");
		    return;
		}
		// The wrapper exposes the certificate's address levels, user name, preemption and mode,
		// and the address levels are rewritten in it below for plugin certificates.
		Adsap2SessionCertificate sessionCertificate = new Adsap2SessionCertificate(x509Cert);
	
		if ((sessionCertificate.getAddressLevels() == null) ||
				(sessionCertificate.getAddressLevels().length <= 0))
		{
		    Trace.logError(TRACE_CONTEXT, "No address levels found in certificate");
		    return;
		}
		else
		{
	        List connectionPathList = null;
	        try
	        {
	            connectionPathList = ConnectionPathHelper.getConnectionPathsToEndPoint(targetUnitConnection);
	        }
	        catch (SQLException sqle)
	        {
	            Trace.logError(TRACE_CONTEXT, "Failure accessing the database", sqle);
	            return;
	        }
	        ConnectionPath connPathUsed = null;
	        String[] aszAddressLevels = sessionCertificate.getAddressLevels();
	        // Needs more than four address levels with the marker text at index 3; e.g. ["x",
	        // "Some Tool devconsole", "user1", marker, "c1", "c2"] gives sub-tool "devconsole",
	        // user "user1" and address levels ["c1", "c2"].
	        boolean isMPPluginCert = aszAddressLevels.length > 4 && "MergePoint Plugin Certificate".equals(aszAddressLevels[3]);
	        boolean hasLevel2 = false;
	        String subToolType = "";
	        if (isMPPluginCert)
	        {
	            // Sub-tool type is the text after the last space; with no space, or a space only
	            // at index 0, it stays empty.
	            int beginIdx = aszAddressLevels[1].lastIndexOf(" ");
	            if (beginIdx > 0)
	            {
	                subToolType = aszAddressLevels[1].substring(beginIdx + 1);
	            }
	            String username = aszAddressLevels[2];
	            // An empty user name in the certificate levels leaves the certificate's own user
	            // name in place.
	            if (!"".equals(username))
	            {
	                sessionCertificate.setUsername(username);
	            }
	            String connectionId = aszAddressLevels[4];
	            if (aszAddressLevels.length > 5)
	            {
	                hasLevel2 = true;
	                String connectionIdLevel2 = aszAddressLevels[5];
	                aszAddressLevels = new String[]{connectionId, connectionIdLevel2};
	            }
	            else
	            {
	                aszAddressLevels = new String[]{connectionId};
	            }
	            sessionCertificate.setAddressLevels(aszAddressLevels);
	        }
	        
	        // lookup connection to target, checking for muxed connections
	        for (Iterator iter = connectionPathList.iterator(); iter.hasNext();)
	        {
	            ConnectionPath connPath = (ConnectionPath) iter.next();
	            // The first path whose matchingPaths accepts the address levels is used, so the
	            // order of connectionPathList decides among several matches.
	            if (connPath.matchingPaths(sessionCertificate.getAddressLevels()))
	            {
	                connPathUsed = connPath;
	                break;
	            }
	        }
	        if (connPathUsed == null)
	        {
	            Trace.logError(TRACE_CONTEXT, "Unable to find connection path for target");
	            return;
	        }
	        
	        // must be a valid session then
	        long lControlUnitOid = connPathUsed.getUserSideSegment().getUserSideUnitId();
	        // Marked incomplete, so the final merge only adds or updates this one session and
	        // never closes other tracked sessions; status 2 is passed as given.
	        UnitSessionStatus sessionStatus = new UnitSessionStatus(lControlUnitOid, false, 2);
		    
            Session session = new Session();
	        session.setControlUnitOid(lControlUnitOid);
	        session.setUserName(sessionCertificate.getUsername());
	        session.setCertSerialNumber(x509Cert.getSerialNumber());
	        // A non-empty preemption string is parsed with Integer.parseInt, so non-numeric text
	        // throws NumberFormatException out of this method.
	        if ((sessionCertificate.getPreemption() != null) && (sessionCertificate.getPreemption().length() > 0))
	        {
	        	session.setPreemptionLevel(Integer.parseInt(sessionCertificate.getPreemption()));
	        }
	        session.setMode(sessionCertificate.getMode());
	        
	        // determine session type and connectors from the connection path
		    String szRip = null;
	        // Every hop overwrites the session type, so the last hop decides it, while connectors
	        // accumulate from all hops and szRip keeps the last RIP-format connection id.
	        for (Iterator connIter = connPathUsed.iterator(); connIter.hasNext();)
	        {
	            UnitConnection unitConn = (UnitConnection) connIter.next();
	            switch (unitConn.getType())
			    {
			        // Connection type 1 becomes virtualMedia only when the caller passed that
			        // session type; any other value makes it kvm.
			        case 1:
                        if ("virtualMedia".equals(sessionType)) {
                            session.setSessionType("virtualMedia");
                            session.addConnector(new Connector(5, String.valueOf(unitConn.getUserPort())));
                        } else {
                            session.setSessionType("kvm");
                            session.addConnector(new Connector(1, String.valueOf(unitConn.getUserPort())));
                        }
			            if ((unitConn.getConnectionId() != null) && (unitConn.getConnectionId().length() > 0))
			            {
			                // an ip address
			                if (ConnectionPath.isRipFormat(unitConn.getConnectionId()))
			                {
			                    session.addConnector(new Connector(2, unitConn.getConnectionId()));
			                    szRip = unitConn.getConnectionId();
			                }
			            }
                        break;
			        case 2:
                        session.setSessionType("serial");
				        session.addConnector(new Connector(3, String.valueOf(unitConn.getUserPort())));
                        break;
			        case 12:
				        session.setSessionType("sol");
				        session.addConnector(new Connector(6, String.valueOf(unitConn.getUserPort())));
                        break;
			        // Other connection types are accepted only for ssh, where sub-tool devconsole
			        // gives sol and anything else gives serial, or for directCmd; any other
			        // session type abandons the certificate with nothing stored or hinted.
			        default:
                        Trace.logInfo(TRACE_CONTEXT, "DANA: Connection type " + unitConn.getType()
                                        + ", session type: " + sessionType + ", subtool type: " + subToolType);
                        if ("ssh".equals(sessionType)) {
                            if ("devconsole".equals(subToolType)) {
                                session.setSessionType("sol");
                                session.addConnector(new Connector(6, String.valueOf(unitConn.getUserPort())));
                            } else {
                                session.setSessionType("serial");
                                session.addConnector(new Connector(3, String.valueOf(unitConn.getUserPort())));
                            }
                        } else if ("directCmd".equals(sessionType)) {
                            session.setSessionType("directCmd");
                            session.addConnector(new Connector(8, String.valueOf(unitConn.getUserPort())));
                        } else {
                            Trace.logInfo(TRACE_CONTEXT, "Unexpected/Unsupported connection type " + unitConn.getType() + " or session type: " + sessionType);
                            return;
                        }
			    }
			}
	        
		    // process audit event
		    if (auditEvent.equals(AuditEvent.EVENT_SESSION_STARTED))
		    {
		        // Only a started event sets a start time; the other three events record the same
		        // timestamp as the end time.
		        session.setStartTime(lStartTime);
		    }
		    else if (auditEvent.equals(AuditEvent.EVENT_SESSION_STOPPED))
		    {
		        session.setEndTime(lStartTime);
		    }
		    else if (auditEvent.equals(AuditEvent.EVENT_SESSION_TERMINATED))
		    {
		        session.setEndTime(lStartTime);
		        // Terminated and preempted set the two flags in opposite ways; performLogging
		        // later picks the audit event from these flags.
		        session.setPreempted(false);
	            session.setTerminated(true);
		    	session.setTerminateReason(szTerminateReason);
		    }
		    else if (auditEvent.equals(AuditEvent.EVENT_SESSION_PREEMPTED))
		    {
		        session.setEndTime(lStartTime);
		        session.setPreempted(true);
		        session.setTerminated(false);
		        session.setTerminatingUserName(szPreemptingUserName);
		    }
		    else
		    {
		        Trace.logInfo(TRACE_CONTEXT, "Unexpected/Unsupported event " + auditEvent);
		        return;
		    }
		    
		    // check if there is an existing session on this target
		    int nSessions = 0;
		    // Counts open, non-stealth tracked sessions of the controlling unit whose path ends at
		    // the same target unit; sessions without a connection path are not counted.
		    Map targetSessionMap = SessionMgmt.getSessions(lControlUnitOid);
		    if (targetSessionMap != null)
		    {
		        for (Iterator entryIter = targetSessionMap.entrySet().iterator(); entryIter.hasNext();)
		        {
		            Map.Entry sessionEntry = (Map.Entry) entryIter.next();
		            Session nextSession = (Session) sessionEntry.getValue();
		            if ((nextSession.getEndTime() > 0) || (SessionMgmt.isStealth(nextSession)))
		            {
		                continue;
		            }
		            ConnectionPath connPath = nextSession.getConnectionPath();
		            if (connPath != null)
		            {
		                if (connPath.getTargetSideSegment().getTargetSideUnitId() == targetUnit.getOid())
		                {
		                    nSessions++;
		                }
		            }
		        }
		    }
		    
		    // apply session
            sessionStatus.addSession(session);
		    
		    // check if we need to add a hint
		    boolean bSerialSession = session.getSessionType().equalsIgnoreCase("serial");
		    boolean bSolSession = session.getSessionType().equalsIgnoreCase("sol");
		    boolean bKvmSession = session.getSessionType().equalsIgnoreCase("kvm");
            boolean bVmSession = session.getSessionType().equalsIgnoreCase("virtualMedia");
            boolean bDirectCmdSession = session.getSessionType().equalsIgnoreCase("directCmd");
            // KVM sessions get a hint only when not preempted and either still open or at most one
            // on the target; other types need at most one on the target. E.g. a stopped KVM with
            // nSessions 2 gets none, while a stopped serial session with nSessions 1 does.
            if (((bKvmSession)
                            && ((!(session.isPreempted())) && ((session.getEndTime() <= 0) || (nSessions <= 1))))
                            || ((!(bKvmSession)) && (nSessions <= 1)))
            {
                UnitStatus unitStatus = new UnitStatus(lControlUnitOid);
                // A negative user port is sent as 0.
                int nPort = connPathUsed.getUserPort();
                if (nPort < 0)
                {
                    nPort = 0;
                }
                // Falls back to the chassis target port when there is no positive cascade, then
                // clamps at 0; e.g. cascade 0 and chassis 4 give 4, and -1 and -1 give 0.
                int nCascade = connPathUsed.getCascadePort();
                if (nCascade <= 0)
                {
                    nCascade = connPathUsed.getChassisTargetPort();
                }
                if (nCascade < 0)
                {
                    nCascade = 0;
                }
                // Each recognised type maps to its own type code; the status code is 2 while the
                // session has no end time and 1 once it has one.
                int nSessionType = 0;
                int nSessionStatus = 0;
                if (bSerialSession)
                {
                    nSessionType = 1;
                    if (session.getEndTime() <= 0)
                    {
                        nSessionStatus = 2;
                    }
                    else
                    {
                        nSessionStatus = 1;
                    }
                }
                else if (bSolSession)
                {
                    nSessionType = 4;
                    if (session.getEndTime() <= 0)
                    {
                        nSessionStatus = 2;
                    }
                    else
                    {
                        nSessionStatus = 1;
                    }
                }
                else if (bKvmSession)
                {
                    nSessionType = 2;
                    if (session.getEndTime() <= 0)
                    {
                        nSessionStatus = 2;
                    }
                    else
                    {
                        nSessionStatus = 1;
                    }
                }
                else if (bVmSession)
                {
                    nSessionType = 3;
                    if (session.getEndTime() <= 0) {
                        nSessionStatus = 2;
                    } else {
                        nSessionStatus = 1;
                    }
                }
                else if (bDirectCmdSession)
                {
                    nSessionType = 6;
                    if (session.getEndTime() <= 0) {
                        nSessionStatus = 2;
                    } else {
                        nSessionStatus = 1;
                    }
                }

                // The hint holds a single connection status with 0 as the third argument; szRip
                // stays null unless a type 1 hop had a RIP-format id.
                unitStatus.addConnectionStatus(new ConnectionStatus(nPort, nCascade, 0, szRip,
                                nSessionType, nSessionStatus));
                UnitStatusService.addHint(unitStatus);
            }
            // The merge runs whether or not a hint was posted.
            updateSessions(sessionStatus);
		}
    }

    /**
     * Perform logging for a session.
     *
     * @param bStartSession true: log start of session;
	 * 		false: log end of session
     * @param session session to log
     */
    protected static void performLogging(boolean bStartSession, Session session)
    {
        if (Trace.isTraceEnabled())
        {
            Trace.logInfo("UnitSessionController.performLogging", "Session type: " + session.getSessionType());
        }
	    Domain domain = null;
	    try
	    {
	        // A missing controlling unit or a database error writes no audit entry at all, unlike
	        // the plugin branch in updateSessions, which logs with a null domain.
	        Unit controllingUnit = Unit.find(session.getControlUnitOid());
	        if (controllingUnit == null)
	        {
	            return;
	        }
	        domain = controllingUnit.getDomain();
	    }
	    catch (SQLException sqle)
	    {
	        Trace.logError(TRACE_CONTEXT, "Error accessing database", sqle);
	        return;
	    }
	    String szStartTime = "$#TIME" + session.getStartTime() + "#$";
	    // For a start event the end token is built but never placed in the parameters.
	    String szEndTime = "$#TIME" + session.getEndTime() + "#$";
	    AuditEvent auditEvent = null;
	    String[] aszParams = null;
	    // Event order is start, then preempted, then terminated, else stopped, so a session
	    // flagged both preempted and terminated is logged as preempted; start entries carry three
	    // parameters, stopped five, and preempted or terminated six.
	    if (bStartSession)
	    {
	        auditEvent = AuditEvent.EVENT_SESSION_STARTED;
	        aszParams = new String[]
	        {
	            session.getSessionTypeDisplay(),
	            szStartTime,
	            session.getConnPathDisplay()
	        };
	    }
	    else if (session.isPreempted())
	    {
	        auditEvent = AuditEvent.EVENT_SESSION_PREEMPTED;
	        aszParams = new String[]
            {
                session.getSessionTypeDisplay(),
                szStartTime,
                szEndTime,
                session.getDuration(),
                session.getConnPathDisplay(),
                session.getTerminatingUser()
            };
	    }
	    else if (session.isTerminated())
	    {
	        auditEvent = AuditEvent.EVENT_SESSION_TERMINATED;
	        session.getTerminateReason();
	        
	        aszParams = new String[]
            {
                session.getSessionTypeDisplay(),
                szStartTime,
                szEndTime,
                session.getDuration(),
                session.getConnPathDisplay(),
                session.getTerminateReason()
            };
	    }
	    else
	    {
	        auditEvent = AuditEvent.EVENT_SESSION_STOPPED;
	        aszParams = new String[]
            {
                session.getSessionTypeDisplay(),
                szStartTime,
                szEndTime,
                session.getDuration(),
                session.getConnPathDisplay()
            };
	    }
	    // Uses the target unit object when one is known, and otherwise the log overload that takes
	    // the target's display name.
	    Unit targetSideUnit = session.getTargetUnit();
	    if (targetSideUnit != null)
	    {
	        AuditLogService.log(domain, auditEvent, targetSideUnit, session.getUserName(), 
	                aszParams);
	    }
	    else
	    {
	        AuditLogService.log(domain, auditEvent, session.getTargetNameDisplay(), session.getUserName(), 
	                aszParams);
	    }
    }
    
    /**
     * Asks the controlling NMM's Session feature for the sessions of m_unit; returns null when the
     * feature is unsupported, its interface is missing, or the query throws NmmOperationException,
     * which is logged.
     */
    private static UnitSessionStatus performSessionPoll(Nmm nmm)
    {
        UnitSessionStatus sessionStatus = null;

        // check if Session feature is supported
        if (!nmm.isFeatureSupported("Session"))
        {
            return null;
        }

        // get the Session feature interface
        SessionFeatureInterface sessionFeature = (SessionFeatureInterface) nmm.getFeatureInterface("Session");
        if (sessionFeature == null)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to find Session Feature in NMM for unit");
            return null;
        }

        // attempt to query for Session status
        try
        {
            // m_unit must already have been set by updateSessions(UnitStatus), and it is passed as
            // both arguments.
            sessionStatus = sessionFeature.getSessionInformation(m_unit, m_unit);
        }
        catch (NmmOperationException noException)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to get Session info from unit", noException);
        }

        return sessionStatus;
    }
}
