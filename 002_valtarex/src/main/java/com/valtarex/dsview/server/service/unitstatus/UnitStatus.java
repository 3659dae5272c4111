/*
 * Describes a unit as the base status built from its oid plus a list of per-connection statuses,
 * an explicit active-sessions flag, an all-sessions flag and an optional target unit. Both
 * findConnectionStatus forms scan the connection list in insertion order and return the first
 * entry whose connectionMatch accepts the arguments. anyActiveSessions combines the explicit flag
 * with each connection's own isActive answer.
 */
package com.valtarex.dsview.server.service.unitstatus;

import com.valtarex.dsview.server.model.Unit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Status of a unit and of its target connections.
 */
public class UnitStatus extends AbstractStatus
{
    private static final String TRACE_CONTEXT = "UnitStatus";

    /**
     * Duplicates are not rejected, so when two entries match the same port, cascade and rip,
     * lookups return the one added first.
     */
    private List m_targetConnectionStatusList = new ArrayList();
    /**
     * When true, anyActiveSessions answers true without looking at any connection.
     */
    private boolean m_bActiveSessions = false;
    private boolean m_bInfoOnAllSessions = false;

    private Unit target = null;

    public void setTarget(Unit target)
    {
        this.target = target;
    }

    public Unit getTarget()
    {
        return this.target;
    }

    public UnitStatus(long lOid)
    {
        super(lOid);
    }

    public UnitStatus(long lOid, boolean bCompleteStatus, int nStatus)
    {
        super(lOid, bCompleteStatus, nStatus);
    }

    public void addConnectionStatus(ConnectionStatus connectionStatus)
    {
        m_targetConnectionStatusList.add(connectionStatus);
    }

    /**
     * Returns the live list rather than a copy, so adding to it has the same effect as
     * addConnectionStatus.
     */
    public List getConnectionStatusList()
    {
        return m_targetConnectionStatusList;
    }

    /**
     * Returns null when nothing matches, which includes an empty list.
     */
    public ConnectionStatus findConnectionStatus(int nPort, int nCascade,
            String szRip)
    {
        Iterator connStatusIter = m_targetConnectionStatusList.iterator();
        while (connStatusIter.hasNext())
        {
            ConnectionStatus connectionStatus = (ConnectionStatus) connStatusIter
                    .next();

            if (connectionStatus.connectionMatch(nPort, nCascade, szRip))
            {
                return connectionStatus;
            }
        }

        return null;
    }

    /**
     * Same scan as the three-argument form, but the match also takes the controller number into
     * account.
     */
    public ConnectionStatus findConnectionStatus(int nPort, int nCascade,
            String szRip, int nController)
    {
        Iterator connStatusIter = m_targetConnectionStatusList.iterator();
        while (connStatusIter.hasNext())
        {
            ConnectionStatus connectionStatus = (ConnectionStatus) connStatusIter
                    .next();

            if (connectionStatus.connectionMatch(nPort, nCascade, szRip,
                    nController))
            {
                return connectionStatus;
            }
        }

        return null;
    }

    public void setActiveSession(boolean bActiveSessions)
    {
        m_bActiveSessions = bActiveSessions;
    }

    public void setInfoOnAllSessions(boolean bInfoOnAllSessions)
    {
        m_bInfoOnAllSessions = bInfoOnAllSessions;
    }

    /**
     * Only reports what setInfoOnAllSessions stored; it starts false and nothing here derives it
     * from the sessions.
     */
    public boolean infoOnAllActiveSessions()
    {
        return m_bInfoOnAllSessions;
    }

    /**
     * Check if there is any active sessions associated to any of the
     * connections.
     * 
     * @return true is any session is active.
     */
    public boolean anyActiveSessions()
    {
        // Just tell us if any is active
        if (m_bActiveSessions)
        {
            return true;
        }

        // Dig in to see if any latent session is active
        Iterator connStatusIter = m_targetConnectionStatusList.iterator();
        // Reached only when the flag is false; for connections [idle, active] the scan returns
        // true at the second entry, and an empty list falls through to false.
        while (connStatusIter.hasNext())
        {
            ConnectionStatus connectionStatus = (ConnectionStatus) connStatusIter
                    .next();

            // Active, thus return true
            if (connectionStatus.isActive())
            {
                return true;
            }
        }

        // If we got here, we didn't have an active session
        return false;
    }

    @Override
    public String toString()
    {
        // Prints only the explicit flag, so a unit whose connections are active but whose flag is
        // false still shows "activeSessions: false"; each entry gets a trailing ", ".
        StringBuffer bf = new StringBuffer("UnitStatus: activeSessions: "
                + m_bActiveSessions + ": {");
        Iterator iter = m_targetConnectionStatusList.iterator();
        while (iter.hasNext())
        {
            ConnectionStatus connStatus = (ConnectionStatus) iter.next();
            bf.append(connStatus);
            bf.append(", ");
        }
        bf.append("}");
        return bf.toString();
    }
}
