package com.valtarex.dsview.server.service.unitstatus;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.service.Status;
import com.valtarex.dsview.server.service.StatusSvc;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Similar functionality to users and groups keep track of active sessions in a unit.
 */
public class SessionMgmt
{
    private static final String TRACE_CONTEXT = "SessionMgmt";

    // This map holds all the base session ids (don't have the targetid in it)
    private static Map m_SessionsByBaseId = Collections
            .synchronizedMap(new HashMap());
    /**
     * Maps each full session id to its base id; this is the authority for whether a session is
     * still available, so removal here hides the session even while its status record persists.
     */
    private static Map m_SessionsMap = Collections
            .synchronizedMap(new HashMap());

    protected static SessionAnalyzer m_sessionAnalyzer = new SessionAnalyzer();
    protected static SessionLogger m_sessionLogger = new SessionLogger();

    protected final static int SESSION_LOGGING_DELAY = Integer.parseInt(System
            .getProperty("SESSION_LOGGING_DELAY", "30000"));

    /**
     * Guards only the id counter; the uniqueness check against the status service runs outside
     * this lock, so two threads never receive the same counter value but the check itself is not
     * atomic with publication.
     */
    private static Object m_syncSessionIds = new Object();
    private static int m_nNextSessionStatusId = 1;

    /**
     * Private constructor.
     */
    private SessionMgmt()
    {
    }

    /**
     * Create a session id.
     * 
     * @param lUnitOid
     *            current controlling unit's oid.
     * @return a session id.
     */
    protected static String createSessionId(long lUnitOid)
    {
        boolean bNeedSessionId = true;
        String szSessionId = null;

        // Loops until a candidate id is unused by any "session" status, which matters after the
        // counter wraps and may revisit ids still in use.
        while (bNeedSessionId)
        {
            synchronized(m_syncSessionIds)
            {
                // Id format is "unitOid.serverOid.counter", for example unit 42 on server 7 with
                // counter 15 gives "42.7.15"; getSessionIds(long) relies on the leading "unitOid."
                // prefix.
                szSessionId = String.valueOf(lUnitOid) + "."
                        + String.valueOf(DSViewServer.getThisServer().getOid())
                        + "." + String.valueOf(m_nNextSessionStatusId);

                // Increment for the next session
                // Check to see if the session id is too large
                if (m_nNextSessionStatusId == Integer.MAX_VALUE)
                {
                    m_nNextSessionStatusId = 1;
                }
                else
                {
                    m_nNextSessionStatusId++;
                }
            }

            // Can't use a session id that already exists
            if (StatusSvc.getStatus("session", szSessionId) == null)
            {
                bNeedSessionId = false;
            }
        }

        return szSessionId;
    }

    /**
     * Finds an active session matching the lookup parameter.
     * Parse the lookup and find matching sessions to the passed id.
     * 
     * @param szLookupId
     *            The session id to match against.
     * @return the matching active session or null if not found.
     */
    public static Session findActiveSessionForDisplayByLookupId(String szLookupId)
    {
        // Create a session for lookup against current values
        Session lookupSession = null;
        
        try
        {
            // The lookup id arrives URL-encoded and is decoded as UTF-8 before being parsed into a
            // Session used only as a match template.
            lookupSession = new Session(URLDecoder.decode(szLookupId, "UTF-8"));
        }
        catch (ExceptionConstructorFailed ecfException)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to parse lookup string", ecfException);
            return null;
        }
        catch (UnsupportedEncodingException ueException)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to parse lookup string", ueException);
            return null;
        }

        // Get the happy path value if it exists.
        return getActiveSessionForDisplay(lookupSession);

    }

    /**
     * Update session references. This could be a remove/delete, or Add status update. This is a call back from the status
     * update service.
     * 
     * @param szId
     *            session id.
     * @param status
     *            altered status object. If null, then the session status is deleted.
     */
    public static void sessionUpdate(String szId, Status status)
    {
        // A null status is the status service's signal that the session record was deleted, so
        // only the local references are dropped here.
        if (status == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Session Status Update id[" + szId + "] Deleted.");
            removeSessionReferences(szId);
        }
        else
        {
            Trace.logInfo(TRACE_CONTEXT, "Session Status Update id[" + szId + "] base["
                    + status.get("baseid", "") + "] full["
                    + status.get("fullid", "") + "]");

            m_sessionAnalyzer.addSession(szId, status);
        }
    }

    /**
     * This session update has been stored in the session database. Facilitate aggregating information using live session
     * and session log values.
     * 
     * @param session
     *            the session to be added.
     */
    public static void sessionAdd(Session session)
    {
        if (session == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "Session to be added is null. Unexpected...");
            return;
        }
        Trace.logInfo(TRACE_CONTEXT, "Session Status Add " + session);

        m_sessionAnalyzer.addSession(session);
    }

    /**
     * Session state changes, so update our internal lookup references.
     * 
     * @param szSessionId
     *            id to be added or updated.
     * @param status
     *            base id associated to this session id.
     */
    protected static void updateSessionReferences(String szSessionId, Status status)
    {
        // Just remove any matching references.
        removeSessionReferences(szSessionId);

        // Add the entry
        addSession(szSessionId, status);
    }

    /**
     * Remove references from the dictionaries.
     * 
     * @param szSessionId
     *            session id to be removed.
     * @return true if references were found and removed.
     */
    private static boolean removeSessionReferences(String szSessionId)
    {
        // Both maps are changed under the m_SessionsMap lock so the full-id map and the per-base
        // map stay consistent with each other.
        synchronized (m_SessionsMap)
        {
            // Get the base id
            String szBaseId = (String) m_SessionsMap.get(szSessionId);
            if (szBaseId == null)
            {
                // Session is not present, don't need to remove it.
                return false;
            }

            // Remove the reference in the first dictionary m_SessionsMap. This
            // will make the session not available via: isSessionAvailable(String)
            m_SessionsMap.remove(szSessionId);

            Map sessionsByBase = (Map) m_SessionsByBaseId.get(szBaseId);
            if (sessionsByBase != null)
            {
                // Remove the second reference for the lookup usage. Don't need
                // to update the status as this removes it from use altogether.
                sessionsByBase.remove(szSessionId);

                // Empty inner maps are dropped so getSessionIds(long) never sees a base id with no
                // sessions.
                if (sessionsByBase.size() <= 0)
                {
                    // Remove the first level item since there is no second
                    // level entries.
                    m_SessionsByBaseId.remove(szBaseId);
                }
            }
            return true;
        }
    }

    /**
     * Remove all the sessions for this unit.
     * 
     * @param lUnitId
     *            the unit identifier.
     */
    protected static void removeSessions(long lUnitId)
    {
        // Works on a copied id list, so removeSession can change the maps while this loop runs.
        List list = getSessionIds(lUnitId);
        Iterator iter = list.iterator();
        while (iter.hasNext())
        {
            String szSessionKey = (String) iter.next();
            removeSession(szSessionKey);
        }
    }

    /**
     * Removes an active session matching the lookup parameter. This exists to support the three-value lookup for embedded
     * client.
     * 
     * @param szLookupId
     *            The session base or full id to match against.
     * @return true if a session was successfully removed.
     */
    public static boolean removeSessionByLookup(String szLookupId)
    {

        Trace.logInfo(TRACE_CONTEXT, "Removing session by lookup[" + szLookupId + "]");
        // Get the happy path value if it exists.
        Session session = SessionMgmt.findActiveSessionForDisplayByLookupId(szLookupId);
        if (session != null)
        {
            return removeSession(session.getId());
        }

        // Didn't do anything to remove so return false.
        return false;
    }

    /**
     * Remove session from the list (update of dictionaries) using a session key.
     * 
     * @param sessionId
     *            the session to be removed.
     */
    public static boolean removeSession(String sessionId)
    {
        Trace.logInfo(TRACE_CONTEXT, "Removing session [" + sessionId + "]");

        // References are removed before the status is deleted; the status service's delete
        // callback then finds nothing and returns false harmlessly.
        boolean bSessionRemoved = removeSessionReferences(sessionId);

        // The status service is notified of this removal, thus triggering
        // removal from dictionary
        StatusSvc.removeStatus("session", sessionId);

        return bSessionRemoved;
    }

    /**
     * Removes an active session matching the lookup parameter. This exists to support the three-value lookup for embedded
     * client.
     * 
     * @param oldSession
     *            Old session to be removed.
     * @return true if a session was successfully removed.
     */
    public static boolean removeSession(Session oldSession)
    {
        Trace.logInfo(TRACE_CONTEXT, "Removing session [" + oldSession.getId() + "]");

        // First try the happy path
        boolean bSessionRemoved = removeSession(oldSession.getId());

        // Falls back to fuzzy matching against the unit's current sessions when the exact id is no
        // longer known.
        if (bSessionRemoved != true)
        {
            SessionMatchResults matchResults = findMatchingSession(oldSession);
            if (matchResults.isMatchGoodForRemoval())
            {
                bSessionRemoved = removeSession(matchResults.getBestSessionMatch()
                        .getId());
            }
        }

        return bSessionRemoved;
    }

    /**
     * Add session to the dictionaries.
     * 
     * @param szId
     *            session identifier for this session.
     * @param status
     *            status details the session.
     */
    protected static void addSession(String szId, Status status)
    {
        // A missing base id becomes the empty string, so such sessions share one bucket keyed by
        // "".
        String szBaseId = status.get("baseid", "");

        synchronized (m_SessionsMap)
        {
            // Gets the base id from the full id
            // Set the base id to the full id
            m_SessionsMap.put(szId, szBaseId);

            // Fetching the session based upon the unit and port
            Map sessionsByBase = (Map) m_SessionsByBaseId.get(szBaseId);
            if ((sessionsByBase == null))
            {
                // Didn't find any from before
                sessionsByBase = new HashMap();
                // The session id is now the value and the status for the key
                m_SessionsByBaseId.put(szBaseId, sessionsByBase);
            }

            // The inner map is keyed by session id with the full id as value.
            sessionsByBase.put(szId, status.get("fullid", ""));
        }
    }

    /**
     * Get all the session ids.
     * 
     * @return list of session ids.
     */
    private static List getSessionIds()
    {
        ArrayList list = new ArrayList();

        // Iteration over a synchronized map's key set must hold the map's lock, which the block
        // below does; the copy lets callers iterate without it.
        Set keySet = m_SessionsMap.keySet();

        synchronized (m_SessionsMap)
        {
            Iterator iter = keySet.iterator();
            while (iter.hasNext())
            {
                list.add((String) iter.next());
            }// while
        }// synchronized

        return list;
    }

    /**
     * Get all sessions.
     * 
     * @return list of still valid sessions.
     */
    public static List getActiveSessions()
    {
        ArrayList list = new ArrayList();

        // create on deck list
        List sessionIdList = getSessionIds();

        // interate over list getting status objects
        Iterator iter = sessionIdList.iterator();
        while (iter.hasNext())
        {
            String sessionKey = (String) iter.next();
            // Sessions whose status is gone or whose end time is set are skipped.
            Session session = getActiveSession(sessionKey);

            if (session == null)
            {
                continue;
            }

            list.add(session);
        }// while

        return list;
    }

    /**
     * Get all sessions, but add the prettyified information.
     * 
     * @param includeStealth
     *            flag indicating whether stealth sessions should be included in the list.
     * @return list of still valid sessions.
     */
    public static List getActiveSessionsForDisplay(boolean includeStealth)
    {
        ArrayList list = new ArrayList();

        // create on deck list
        List sessionIdList = getSessionIds();

        // interate over list getting status objects
        Iterator iter = sessionIdList.iterator();
        while (iter.hasNext())
        {
            String sessionKey = (String) iter.next();
            Session session = getActiveSession(sessionKey);

            if (session == null)
            {
                continue;
            }

            // Get pretty display info
            session.determineDisplayProperties();

            // Is this a stealth session?
            if (!includeStealth && isStealth(session))
            {
                continue;
            }

            list.add(session);
        }// while

        return list;
    }

    /**
     * Determine whether the session represented represents a stealth mode session.
     * 
     * @param session
     *            session to test.
     * @return true if the session is stealth otherwise false.
     */
    protected static boolean isStealth(Session session)
    {
        // A session counts as stealth if its display mode equals, ignoring case, any of three
        // localized stealth labels.
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szmode = session.getModeDisplay();
        if (szmode == null)
        {
            // Just return false because we obviously don't have stealth session
            // type
            return false;
        }

        // Go through resource bundles looking for different stealth flags
        try
        {
            // The user stealth mode.
            String szflag = rb.getString("data.symbols.sessionMode.stealth");
            if (szmode.equalsIgnoreCase(szflag))
            {
                return true;
            }

            // The unit display of stealth mode.
            szflag = rb.getString("units.units.sessions.mode.stealth");
            if (szmode.equalsIgnoreCase(szflag))
            {
                return true;
            }

            // The unit display of stealth mode as all capitals.
            szflag = rb.getString("units.units.sessions.mode.STEALTH");
            if (szmode.equalsIgnoreCase(szflag))
            {
                return true;
            }
        }
        catch (MissingResourceException mreException)
        {
            Trace.logInfo(TRACE_CONTEXT,
                    "Unable to get resource for session stealth indicator.");
            return false;
        }// try

        return false;
    }

    /**
     * Get all currently known sessions.
     * 
     * @return list of still valid sessions.
     */
    public static List getAllSessions()
    {
        ArrayList list = new ArrayList();

        // create on deck list
        List sessionIdList = getSessionIds();

        // interate over list getting status objects
        Iterator iter = sessionIdList.iterator();
        while (iter.hasNext())
        {
            String sessionKey = (String) iter.next();
            Session session = getSession(sessionKey);

            if (session == null)
            {
                continue;
            }

            list.add(session);
        }// while

        return list;
    }

    /**
     * Is the session still available.
     * 
     * @param szSessionId
     *            of the session to check for still being active, where administrators have not deleted the session.
     * @return true if the session is still available.
     */
    public static boolean isSessionAvailable(String szSessionId)
    {
        // Use the reference tracking map to see if the session is still running
        if (m_SessionsMap.get(szSessionId) == null)
        {
            // Session Id not found, so thus not available
            return false;
        }

        // Found it, thus available
        return true;
    }

    // ignore end time... if not NULL, then get a dead session.
    public static Session getSession(String szSessionId)
    {
        // don't show removed sessions
        if (isSessionAvailable(szSessionId) == false)
        {
            return null;
        }

        // find status object for this session
        Status status = StatusSvc.getStatus("session", szSessionId);

        if (status == null)
        {
            return null;
        }

        Session session = new Session(szSessionId, status);

        return session;
    }

    /**
     * An end time above zero means the session has ended, so it is hidden.
     */
    public static Session getActiveSession(String szSessionId)
    {
        // find the indicated session
        Session session = getSession(szSessionId);

        // don't show inactive sessions
        if (session != null && session.getEndTime() > 0)
        {
            return null;
        }

        return session;
    }

    /**
     * Gets an active session and determines the content for display.
     * 
     * @param szSessionId
     *            session identifier to use for lookup.
     * @return Session for display purposes including the active status and stealth mode if applicable.
     */
    public static Session getActiveSessionForDisplay(String szSessionId)
    {
        Session session = SessionMgmt.getActiveSession(szSessionId);

        if (session == null)
        {
            return null;
        }

        // Get pretty display
        session.determineDisplayProperties();

        return session;
    }

    /**
     * Gets an active session and determines the content for display.
     * 
     * @param oldSession
     *            Old session to use for lookup.
     * @return Session for display purposes including the active status and stealth mode if applicable.
     */
    public static Session getActiveSessionForDisplay(Session oldSession)
    {
        // First try the happy path
        Session session = SessionMgmt.getSession(oldSession.getId());

        if (session == null)
        {
            SessionMatchResults matchResults = findMatchingSession(oldSession);
            // Viewing may accept a looser match than removal, which uses isMatchGoodForRemoval.
            if (matchResults.isMatchGoodForViewing())
            {
                session = matchResults.getBestSessionMatch();
            } else
            {
                // Match not good enough, return null.
                return null;
            }//if
        }//if
        // Don't show inactive sessions.
        if (session.getEndTime() > 0)
        {
            return null;
        }//if

        // Get pretty display.
        session.determineDisplayProperties();

        return session;
    }

    /**
     * Return the keys of the sessions that match that of the unit id.
     * 
     * @param lUnitId
     *            the unit identifier.
     * @return a list of session identifiers.
     */
    protected static List getSessionIds(long lUnitId)
    {
        List list = new ArrayList();
        ArrayList baseIdList = new ArrayList();

        Set keySet = m_SessionsByBaseId.keySet();

        synchronized (m_SessionsByBaseId)
        {
            Iterator iter = keySet.iterator();
            while (iter.hasNext())
            {
                baseIdList.add((String) iter.next());
            }// while
        }// synchronized

        // The trailing dot keeps unit 1 from matching base ids of unit 12.
        String szPartialKey = String.valueOf(lUnitId) + ".";
        // Search for partial key
        Iterator iter = baseIdList.iterator();
        while (iter.hasNext())
        {
            String szBaseId = (String) iter.next();
            // Grab only the matching sessions for goodness sake
            if (szBaseId.startsWith(szPartialKey) == false)
            {
                continue;
            }

            // The base id found is the key, so grab all session ids
            // matching
            synchronized (m_SessionsMap)
            {
                Map sessionsByBase = (Map) m_SessionsByBaseId.get(szBaseId);
                if (sessionsByBase != null)
                {
                    list.addAll(sessionsByBase.keySet());
                }
            }
        }

        return list;
    }

    /**
     * Get all sessions for the target device connections.
     * 
     * @param lUnitId
     *            unit identifier.
     * @return Map of sessions for the indicated unit.
     */
    public static Map getSessions(long lUnitId)
    {
        HashMap map = new HashMap();

        List list = getSessionIds(lUnitId);

        // create on deck list
        Iterator iter = list.iterator();
        while (iter.hasNext())
        {
            String szSessionKey = (String) iter.next();
            Session session = getSession(szSessionKey);

            if (session == null)
            {
                continue;
            }

            map.put(szSessionKey, session);
        }// while

        return map;
    }

    /**
     * Find sessions that matching old session passed in.
     * 
     * @param session
     *            session to match against.
     * @return Session closest to match from current sessions.
     */
    protected static SessionMatchResults findMatchingSession(Session session)
    {
        Map currentSessionMap = getSessions(session.getControlUnitOid());
        return SessionMgmt.findMatchingSession(currentSessionMap, session);
    }

    /**
     * Find sessions that matching old session passed in.
     * 
     * @param sessionMap
     *            Map to search against.
     * @param session
     *            session to match against.
     * @return Session closest to match from current sessions.
     */
    protected static SessionMatchResults findMatchingSession(Map sessionMap, Session session)
    {
        SessionMatchResults matchResults = new SessionMatchResults(session);
        int nMatchingMatchLevel = 0;
        Iterator iter = sessionMap.entrySet().iterator();
        // Stops at the first candidate for which updateResults reports true; otherwise every
        // session is scored.
        while (iter.hasNext())
        {
            Map.Entry sessionEntry = (Map.Entry) iter.next();
            Session checkSession = (Session) sessionEntry.getValue();

            // Find out the match level from current session
            int nMatchLevel = session.match(checkSession);

            // If this is a better match then thus track it.
            if (matchResults.updateResults(checkSession, nMatchLevel))
            {
                break;
            }// if
        }// while

        return matchResults;
    }// findMatchingSession

}// SessionMgmt
