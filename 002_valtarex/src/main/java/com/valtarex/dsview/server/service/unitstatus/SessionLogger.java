/*
 * Runs a second background thread that logs session starts and ends. addSession queues a
 * time-stamped LoggingHolder only when Session.isLoggingNeeded accepts the status. performTask
 * takes one holder per call, waits until SessionMgmt.SESSION_LOGGING_DELAY has passed since it was
 * queued, and then works on the session as SessionMgmt holds it at that moment. Only sessions
 * whose unit is assigned to this server reach UnitSessionController.performLogging. Ended sessions
 * are dropped from SessionMgmt once their end logging is due or no logging is needed.
 */
package com.valtarex.dsview.server.service.unitstatus;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.Status;
import com.valtarex.dsview.server.service.StatusSvc;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;

import java.sql.SQLException;

class SessionLogger extends ThreadContinuous
{
    private final static String TRACE_CONTEXT = "SessionLogger";

    //session logging is performed by a dedicated thread/queue
    private BlockingQueue m_sessionQueue;

    private final static long MSGLOOP_SLEEP_TIME = 5; // ms

    public SessionLogger()
    {
        super(MSGLOOP_SLEEP_TIME);
        m_sessionQueue = new BlockingQueue();
        start();
    }

    public void addSession(String szSessionId)
    {
        // Looks up the current status by id. An unknown id queues nothing, because the
        // two-argument form ignores a null status.
        Status status = StatusSvc.getStatus("session", szSessionId);
        addSession(szSessionId, status);
    }

    public void addSession(String szSessionId, Status status)
    {
        if (status == null)
        {
            return; 
        }
        // The same check is repeated on the live Session in performTask, since the session can
        // change during the delay.
        if (Session.isLoggingNeeded(status))
        {
            m_sessionQueue.add(new LoggingHolder(szSessionId));
        }
    }

    protected void performTask()
    {
        try
        {

            LoggingHolder loggingHolder  = (LoggingHolder)m_sessionQueue.remove();

            //delay before processing just in case a few posts still need to be flushed
            long nDelay = SessionMgmt.SESSION_LOGGING_DELAY - (System.currentTimeMillis() - loggingHolder.m_lEntryTime);
            // Sleeps only for the part of the delay not yet spent in the queue. Example: with a
            // 3000 ms delay and an item queued 1200 ms ago, it sleeps 1800 ms. An item already
            // older than the delay runs at once.
            if (nDelay > 0)
            {
                sleep(nDelay);
            }

            Trace.logInfo(TRACE_CONTEXT, "Session Logging Processing Id[" + loggingHolder.m_szSessionId + "]");

            //This section gets information about the session
            Session session = SessionMgmt.getSession(loggingHolder.m_szSessionId);
            if (session == null)
            {
                return;
            }

            //an ended session that needs no logging is dropped from memory
            if (!session.isLoggingNeeded())
            {
                Trace.logInfo(TRACE_CONTEXT, "No logging needed for [" + loggingHolder.m_szSessionId + "]" + session.toString());
                // An active session stays in memory even when no logging is needed now.
                if (session.getEndTime() > 0)
                {
                    Trace.logInfo(TRACE_CONTEXT, "Removing session, not needed. " + loggingHolder.m_szSessionId);
                    SessionMgmt.removeSession(loggingHolder.m_szSessionId);
                }
                return;
            }

            //only log sessions of units assigned to this DSView server
            {
                try
                {
                    Unit unit = Unit.find(session.getControlUnitOid());
	                // A missing unit, a unit with no server, or a unit assigned to another server
	                // each end the pass but leave the session in memory.
	                if (unit == null)
	                {
	                    return;
	                }
                    DSViewServer dsviewServer = unit.getDSViewServer();
                    if (dsviewServer == null)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "No DSView Server assinged to " + unit.getOid());
                        return;
                    }
                    
                    if (dsviewServer.getOid() != DSViewServer.getThisServer().getOid())
                    {
                    	//don't handle this as its not for me
                        return;
                    }
                }
                catch (SQLException sqlException)
                {
                    //clear the session from memory so it is not logged later
                    Trace.logError(TRACE_CONTEXT, "Problems accessing DB", sqlException);
                    SessionMgmt.removeSession(loggingHolder.m_szSessionId);
                    return;
                }
            }

            // Both needs are read before either log status is changed, and these captured values
            // drive the removal and logging steps below.
            boolean bStartLogNeeded = session.isStartLogNeeded();
            if (bStartLogNeeded)
            {
                session.setStartLogStatus(2);
            }

            boolean bEndLogNeeded = session.isEndLogNeeded();
            if (bEndLogNeeded)
            {
                session.setEndLogStatus(2);
            }

            // A session whose end is logged leaves SessionMgmt. Otherwise its changed log status
            // is republished to StatusSvc.
            if (bEndLogNeeded)
            {
                SessionMgmt.removeSession(session.getId());
            }
            else
            {
            	StatusSvc.setStatus("session", session.getId(), session.toStatus());
            }


            // This check comes after the removal or republish, so a stealth session still has its
            // state updated but gets no logging call.
            if (SessionMgmt.isStealth(session))
            {
                //stealth sessions are not logged
                return;
            }

            if ((bStartLogNeeded) || (bEndLogNeeded))
            {
                // Display properties are worked out only when a log entry will be written.
                session.determineDisplayProperties();
            }

            if (bStartLogNeeded)
            {
                // Start is logged before end, so a session that needs both gets its entries in
                // that order.
                UnitSessionController.performLogging(true, session);
            }


            if (bEndLogNeeded)
            {
                UnitSessionController.performLogging(false, session);
            }


        }
        catch (InterruptedException iException)
        {
            //do nothing, keep processing 
        }
    }
}
