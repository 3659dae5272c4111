/*
 * Runs a background thread that takes new sessions and session status changes off one queue and
 * reconciles them with the sessions SessionMgmt already holds for the same control unit. Status
 * changes arrive wrapped in StatusHolder and sessions arrive as themselves; performTask takes one
 * item per call and dispatches it by class. Both paths ask SessionMgmt.findMatchingSession for a
 * SessionMatchResults. When isMatchGoodForUpdate accepts the best match, the two records are
 * folded into one key; otherwise the item becomes a new entry. Results are published to StatusSvc
 * under the "session" category, and status changes also go to SessionMgmt's session logger.
 */
package com.valtarex.dsview.server.service.unitstatus;

import com.valtarex.dsview.server.service.Status;
import com.valtarex.dsview.server.service.StatusSvc;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;

import java.util.Map;

class SessionAnalyzer extends ThreadContinuous
{
	private static final String TRACE_CONTEXT = "SessionAnalyzer";

    //session adds and status updates are processed in order by a dedicated thread/queue
    private BlockingQueue m_sessionQueue = null;


	private final static long MSGLOOP_SLEEP_TIME = 5; // ms

    /**
     * The thread starts as soon as the object is built, so queued items can be processed before
     * the constructor's caller takes its next step.
     */
    public SessionAnalyzer()
    {
        super(MSGLOOP_SLEEP_TIME);
        m_sessionQueue = new BlockingQueue();
        start();
    }

    /**
     * Only the id is used later: processing reads the status again from StatusSvc by id rather
     * than using the one passed here.
     */
    public void addSession(String szStatusId, Status status)
    {
        m_sessionQueue.add(new StatusHolder(szStatusId, status));
    }

    public void addSession(Session session)
    {
        m_sessionQueue.add(session);
    }

	protected void performTask()
	{
        try
        {
            Object oToProcess = m_sessionQueue.remove();

            // Anything other than a Session or a StatusHolder is only logged and then dropped.
            if (oToProcess instanceof Session)
            {
                processSessionAdds((Session)oToProcess);
            }
            else if (oToProcess instanceof StatusHolder)
            {
                processStatusUpdates((StatusHolder)oToProcess);
            }
            else
            {
                Trace.logError(TRACE_CONTEXT, "Unexpected object type " + oToProcess);
            }
        }
        catch (InterruptedException iException)
        {
            //do nothing, keep processing 
        }
	}

    private void processStatusUpdates(StatusHolder statusHolder)
    {
		Trace.logInfo(TRACE_CONTEXT, "Session Status Processing Id[" + statusHolder.m_szStatusId + "]");
        // Reloads the current status by id. If StatusSvc no longer has it, the update is ignored.
        Status status = StatusSvc.getStatus("session", statusHolder.m_szStatusId);
        if (status == null)
        {
            return;
        }

        // A known id needs no matching: its references are updated in place and it goes straight
        // to the logger.
        if (SessionMgmt.isSessionAvailable(statusHolder.m_szStatusId))
        {
            //process update to previous existing session and hand it to the logger
            SessionMgmt.updateSessionReferences(statusHolder.m_szStatusId, status);
            SessionMgmt.m_sessionLogger.addSession(statusHolder.m_szStatusId, status);
            return;
        }
        else
        {
            //unknown status id: merge it with a matching known session if there is one
            Session session = new Session(statusHolder.m_szStatusId, status);

            Map mSessions = SessionMgmt.getSessions(session.getControlUnitOid());
            SessionMatchResults matchResults = SessionMgmt.findMatchingSession(mSessions, session);
            if (matchResults.isMatchGoodForUpdate())
            {
                String szSessionKey = matchResults.getBestSessionMatch().getId();
                Session sessionMatch = matchResults.getBestSessionMatch();

                boolean bStatusUpdated = false;

                // Whichever record has more information keeps its key. If the new one does, the
                // matched key is removed and the new id is stored. Otherwise the new id is
                // removed, and the matched key keeps its stored status, updated with the new
                // session's data.
                if (session.hasMoreInfo(sessionMatch))
                {
                    bStatusUpdated = sessionMatch.updateStatus(status);
                    SessionMgmt.removeSession(szSessionKey);
                    SessionMgmt.addSession(statusHolder.m_szStatusId, status);
                    if (bStatusUpdated)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "Updating Session[" + statusHolder.m_szStatusId + "]");
                        StatusSvc.setStatus("session", statusHolder.m_szStatusId, status);
                    }
                    else
                    {
                        //still need to send off to log even though there was no 
                        //  change to the status id
                        SessionMgmt.m_sessionLogger.addSession(statusHolder.m_szStatusId, status);
                    }
                }
                else
                {
                    // The surviving status is the matched key's current copy from StatusSvc, not
                    // the incoming one.
                    status = StatusSvc.getStatus("session", szSessionKey);
                    bStatusUpdated = session.updateStatus(status);
                    SessionMgmt.removeSession(statusHolder.m_szStatusId);
                    SessionMgmt.addSession(szSessionKey, status);
                    if (bStatusUpdated)
                    {
                        Trace.logInfo(TRACE_CONTEXT, "Updating Session[" + szSessionKey + "]");
                        StatusSvc.setStatus("session", szSessionKey, status);
                    }
                }
            }
            else
            {
                //go ahead and add this session since it doesn't really look like anything we have
                Trace.logInfo(TRACE_CONTEXT, "Adding Session[" + statusHolder.m_szStatusId + "]");
                SessionMgmt.addSession(statusHolder.m_szStatusId, status);

                //also dispatch to logger
                SessionMgmt.m_sessionLogger.addSession(statusHolder.m_szStatusId, status);
            }
        }
    }


    private void processSessionAdds(Session session)
    {
        Trace.logInfo(TRACE_CONTEXT, "Session Add Processing " + session);
        // Matching runs against the sessions SessionMgmt holds for this session's control unit.
        Map mSessions = SessionMgmt.getSessions(session.getControlUnitOid());
        SessionMatchResults matchResults = SessionMgmt.findMatchingSession(mSessions, session);
        if (matchResults.isMatchGoodForUpdate())
        {
            String szSessionKey = matchResults.getBestSessionMatch().getId();
            Session sessionMatch = matchResults.getBestSessionMatch();

            // On a match, the new session gets no id of its own. Its data is merged into the
            // matched key's stored status, which is re-added under that key and republished only
            // if updateStatus reports a change.
            Status status = StatusSvc.getStatus("session", szSessionKey);
            final boolean bStatusUpdated = session.updateStatus(status);

            SessionMgmt.addSession(szSessionKey, status);

            if (bStatusUpdated)
            {
                Trace.logInfo(TRACE_CONTEXT, "Updating Session[" + szSessionKey + "]");
                StatusSvc.setStatus("session", szSessionKey, status);
            }
        }
        else
        {
            // Both conditions are needed to drop it: an active session, or an ended one that can
            // be logged, is still added.
            if ((session.getEndTime() > 0) &&
                (!session.isLoggingSupported()))
            {
                //an ended session that cannot be logged is of no use
                Trace.logInfo(TRACE_CONTEXT, "Dropping Session[" + session + "]");
                return;
            }
                
            Status status = session.toStatus();

            // A fresh id is generated from the control unit, and the status is stored in
            // SessionMgmt before it is published to StatusSvc.
            String szSessionId = SessionMgmt.createSessionId(session.getControlUnitOid());

            Trace.logInfo(TRACE_CONTEXT, "Adding Session[" + szSessionId + "]");
            SessionMgmt.addSession(szSessionId, status);
            StatusSvc.setStatus("session", szSessionId, status);
        }
    }

}
