/*
 * Collects the outcome of comparing one search session with candidate sessions, with one
 * updateResults call per candidate. It then answers whether the best candidate is good enough for
 * viewing, removal, adding or update. Levels run from 0 to 3: 0 counts as no match, 1 as a
 * connection match, 2 as a connection-and-user match, and 3 makes updateResults return true. The
 * best candidate is the first one seen at the highest level, and the counts let the decisions
 * reject ambiguous level-2 matches.
 */
package com.valtarex.dsview.server.service.unitstatus;

import com.valtarex.lib.debug.Trace;

public class SessionMatchResults
{
    private final static String TRACE_CONTEXT = "SessionMatchResults";

    private Session m_searchSession = null;
    private Session m_bestSessionMatch = null;
    private int m_nBestSessionMatchLevel = 0;
    private int m_nConnectionUserMatchCount = 0;
    private int m_nConnectionMatchCount = 0;
    private int m_nNoMatchCount = 0;


    public SessionMatchResults(Session searchSession)
    {
        m_searchSession = searchSession;
    }
    
    public boolean updateResults(Session session, int nMatchLevel)
    {
        //do some cleanups to show ending for connections
        if ((nMatchLevel != 3) &&
            (session.getEndTime() > 0))
        {
            nMatchLevel = 0;
        }

        // A session getting removed cannot match an entry that already has a user.
        if ((nMatchLevel == 1) &&
            (getSearchSession().getEndTime() > 0) &&
            (session.getUserName() != null) &&
            (session.getUserName().length() > 0))
        {
            nMatchLevel = 0;
        }
        

        // The comparison is strictly greater, so a later candidate at the same level does not
        // replace the earlier one.
        if (nMatchLevel > m_nBestSessionMatchLevel)
        {
            m_nBestSessionMatchLevel = nMatchLevel;
            m_bestSessionMatch = session;
        }

        switch(nMatchLevel)
        {
            case 0: m_nNoMatchCount++;
                break;

            case 1:
                m_nConnectionMatchCount++;
                break;

            case 2: 
                m_nConnectionUserMatchCount++;
                break;

            // Level 3 is recorded as best above but is not added to any count.
            case 3:
                return true;

            default:
                Trace.logError(TRACE_CONTEXT, "Unsupported match level " + nMatchLevel);
                break;
        }

        return false;
    }

    public Session getSearchSession()
    {
        return m_searchSession;
    }

    public Session getBestSessionMatch()
    {
        return m_bestSessionMatch;
    }

    public int getBestSessionMatchLevel()
    {
        return m_nBestSessionMatchLevel;
    }

    public int getConnectionUserMatchCount()
    {
        return m_nConnectionUserMatchCount;
    }

    public int getConnectionMatchCount()
    {
        return m_nConnectionMatchCount;
    }

    public int getNoMatchCount()
    {
        return m_nNoMatchCount;
    }

    public int getTotalMatchCount()
    {
        // Level 0 and level 3 candidates are not included in this total.
        return m_nConnectionUserMatchCount + m_nConnectionMatchCount;
    }

    public boolean isMatchGoodForViewing()
    {
        if (getBestSessionMatch() == null)
        {
            return false;
        }

        // Viewing and removal apply the same rule: level 2 is accepted only when at most one
        // candidate reached it. Example: two candidates at level 2 give a count of 2, so the
        // answer is false.
        switch(getBestSessionMatchLevel())
        {
            case 0: return false;
            case 1: return true;
            case 2: 
                if (getConnectionUserMatchCount() > 1)
                {
                    return false;
                }
                return true;
            case 3: return true;
            default:
                Trace.logError(TRACE_CONTEXT, "Unsupported match level " + getBestSessionMatchLevel());
        }

        return false; 
    }

    public boolean isMatchGoodForRemoval()
    {
        if (getBestSessionMatch() == null)
        {
            return false;
        }

        switch(getBestSessionMatchLevel())
        {
            case 0: return false;
            case 1: return true;
            case 2: 
                if (getConnectionUserMatchCount() > 1)
                {
                    return false;
                }
                return true;
            case 3: return true;
            default:
                Trace.logError(TRACE_CONTEXT, "Unsupported match level " + getBestSessionMatchLevel());
        }

        return false; 
    }

    public boolean isMatchGoodForAdding()
    {
        if (getBestSessionMatch() == null)
        {
            return false;
        }

        // Adding accepts any level from 1 to 3 without looking at the counts.
        switch(getBestSessionMatchLevel())
        {
            case 0: return false;
            case 1: return true;
            case 2: return true;
            case 3: return true;
            default:
                Trace.logError(TRACE_CONTEXT, "Unsupported match level " + getBestSessionMatchLevel());
        }

        return false; 
    }

    public boolean isMatchGoodForUpdate()
    {
        if (getBestSessionMatch() == null)
        {
            return false;
        }

        //an ending search session matching a still active session is judged
        //  by the removal rules
        if ((getSearchSession().getEndTime() > 0)&&
            (getBestSessionMatch().getEndTime() <= 0))
        {
                return isMatchGoodForRemoval();
        }

        // Example: the search session is active and started at 500, and the best match is an ended
        // level-1 session that started at 200. With a total match count of 1 the answer is false;
        // with 2 it falls to the removal rules.
        if ((getBestSessionMatchLevel() != 3) &&
            (getBestSessionMatchLevel() != 0) &&
            (getBestSessionMatch().getEndTime() > 0) &&
            (getSearchSession().getEndTime() <= 0) &&
            (getSearchSession().getStartTime() > getBestSessionMatch().getStartTime()))
        {
            //an active session started after an ended match only qualifies
            //  when more than one match was found
            if (getTotalMatchCount() > 1)
            {
                return isMatchGoodForRemoval();
            }
            return false; 
        }

        // All remaining cases, such as an active search session matched to an active candidate,
        // use the adding rules.
        return isMatchGoodForAdding();
    }

}
