/*
 * Describes one connection of a unit, identified by port, cascade, an optional rip string and a
 * controller, together with its power state, a list of session type and status pairs, and details
 * of the user session. The constructors set the identity and power state and record one session
 * through setSessionStatus. Further sessions can be appended with addSession or setSessionStatus.
 * The is methods scan the session list to summarise it, and connectionMatch lets a caller find the
 * entry for a given port, cascade, rip and, optionally, controller.
 */
package com.valtarex.dsview.server.service.unitstatus;

import com.valtarex.dsview.server.model.ConnectionPath;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConnectionStatus
{
    private static final String TRACE_CONTEXT = "ConnectionStatus";

    // Power status
    public static final int NOT_APPLICABLE = 0;
    /**
     * Power states stored by setPowerStatus; NOT_APPLICABLE (0) is also the field's default.
     */
    public static final int POWER_UNKNOWN = 1;
    public static final int POWER_ON = 2;
    public static final int POWER_OFF = 3;
    public static final int POWER_LOCKED_ON = 4;
    public static final int POWER_LOCKED_OFF = 5;
    public static final int POWER_PENDING_ON = 6;
    public static final int POWER_PENDING_OFF = 7;
    
    // Session type
    public static final int SESSION_TYPE_SERIAL = 1;
    /**
     * Session type codes held in SessionInfo; isSessionStatusAvailable searches by these values.
     */
    public static final int SESSION_TYPE_KVM = 2;
    public static final int SESSION_TYPE_VM = 3;
    public static final int SESSION_TYPE_SOL = 4;
    public static final int SESSION_TYPE_PLUGIN_DEFINED = 5;
    public static final int SESSION_TYPE_DIRECT_CMD = 6;
    public static final int SESSION_TYPE_SPACCESS_BROWSER = 7;
    public static final int SESSION_TYPE_SPACCESS_AUTOLOGIN = 8;
    public static final int SESSION_TYPE_SPACCESS_KVM = 9;

    // session status
    public static final int SESSION_STATUS_IDLE = 1;
    /**
     * Session status codes tested by isIdle, isActive, isBlocked and isSuspended.
     */
    public static final int SESSION_STATUS_ACTIVE = 2;
    public static final int SESSION_STATUS_BLOCKED = 4;
    public static final int SESSION_STATUS_SUSPENDED = 5;

    private int m_nPort = 0;
    private int m_nCascade = 0;
    private int m_nController = 0;
    private int m_nPowerStatus = 0;
    private String m_szRip = null;
    private String m_szUserName = null;
    private String m_szTargetName = null;
    private String m_szTerminatedBy = null;
    private int m_nActiveSessions = 0;
    /**
     * getTerminated returns null until setSessionDetails is called, so null means no details were
     * set, which is distinct from false.
     */
    private Boolean m_bTerminated = null;
    /**
     * Session type and status pairs in insertion order; every constructor except the no-argument
     * one adds one entry.
     */
    private List m_listSessions = new ArrayList();

    private ConnectionPath m_cp = null;

    public ConnectionStatus()
    {
    }

    /**
     * Records the session through setSessionStatus, so the object starts with one SessionInfo in
     * its list; the controller stays 0.
     */
    public ConnectionStatus(final int nPort, final int nCascade, final int nPowerStatus,
            final String szRip, final int nSessionType, final int nSessionStatus)
    {
        setPort(nPort);
        setCascade(nCascade);
        setPowerStatus(nPowerStatus);
        setRip(szRip);
        setSessionStatus(nSessionType, nSessionStatus);
    }

    /**
     * Like the six-argument constructor but also sets the controller, which only the four-argument
     * connectionMatch compares.
     */
    public ConnectionStatus(final int nPort, final int nCascade, final int nPowerStatus,
            final String szRip, final int nSessionType, final int nSessionStatus,
            final int nController)
    {
        setPort(nPort);
        setCascade(nCascade);
        setPowerStatus(nPowerStatus);
        setRip(szRip);
        setSessionStatus(nSessionType, nSessionStatus);
        setController(nController);
    }

    /**
     * Same as the six-argument form with a null rip, so connectionMatch on it succeeds only when
     * the caller also passes a null rip.
     */
    public ConnectionStatus(final int nPort, final int nCascade, final int nPowerStatus,
            final int nSessionType, final int nSessionStatus)
    {
        this(nPort, nCascade, nPowerStatus, null, nSessionType, nSessionStatus);
    }

    public int getPort()
    {
        return m_nPort;
    }

    public void setPort(final int nPort)
    {
        m_nPort = nPort;
    }

    public int getCascade()
    {
        return m_nCascade;
    }

    public void setCascade(final int nCascade)
    {
        m_nCascade = nCascade;
    }
    
    public int getController()
    {
        return m_nController;
    }

    public void setController(final int nController)
    {
        m_nController = nController;
    }

    public int getPowerStatus()
    {
        return m_nPowerStatus;
    }

    public void setPowerStatus(final int nPowerStatus)
    {
        m_nPowerStatus = nPowerStatus;
    }

    public String getRip()
    {
        return m_szRip;
    }

    public void setRip(final String szRip)
    {
        m_szRip = szRip;
    }

    /**
     * SessionInfo does not override equals, so contains compares references: only re-adding the
     * same instance is skipped, and two entries with equal type and status are both kept.
     */
    public void addSession(SessionInfo si)
    {
        if (!m_listSessions.contains(si))
        {
            m_listSessions.add(si);
        }
    }

    public List getSessions()
    {
        return m_listSessions;
    }

    /**
     * Appends rather than replaces. Calling it with (2, 1) and then (2, 2) leaves two entries,
     * after which isActive returns true and isIdle returns false.
     */
    public void setSessionStatus(final int nSessionType, final int nSessionStatus)
    {
        SessionInfo si = new SessionInfo(nSessionType, nSessionStatus);
        addSession(si);
    }

    /**
     * Replaces all five detail fields at once without touching the session list, so
     * getActiveSessionCount is independent of the size of getSessions.
     */
    public void setSessionDetails(final String szUserName, final String szTargetName,
            final String szTerminatedBy, final boolean bTerminated, final int nActiveSessions)
    {
        m_szUserName = szUserName;
        m_szTargetName = szTargetName;
        m_szTerminatedBy = szTerminatedBy;
        m_bTerminated = new Boolean(bTerminated);
        m_nActiveSessions = nActiveSessions;
    }

    public String getUserName()
    {
        return m_szUserName;
    }

    public String getTargetName()
    {
        return m_szTargetName;
    }

    public String getTerminatedByUserName()
    {
        return m_szTerminatedBy;
    }

    public int getActiveSessionCount()
    {
        return m_nActiveSessions;
    }

    public Boolean getTerminated()
    {
        return m_bTerminated;
    }

    /**
     * Rips match when both are null or both are equal strings; a null on only one side never
     * matches. The controller is not compared here.
     */
    public boolean connectionMatch(final int nPort, final int nCascade, final String szRip)
    {
        if (getPort() == nPort && getCascade() == nCascade)
        {
            if ((getRip() == null && szRip == null)
                    || (getRip() != null && szRip != null && getRip().equals(szRip)))
            {
                return true;
            }
        }
        return false;
    }
    
    public boolean connectionMatch(final int nPort, final int nCascade, final String szRip, final int nController)
    {
        if (getPort() == nPort && getCascade() == nCascade && getController() == nController)
        {
            if ((getRip() == null && szRip == null)
                    || (getRip() != null && szRip != null && getRip().equals(szRip)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * checks the connection status to see if all sessions on the connection path are idle.
     */
    public boolean isIdle()
    {
        // An empty session list counts as idle because the loop never finds a non-idle entry, so
        // the no-argument constructor gives isIdle true.
        Iterator iter = m_listSessions.iterator();
        while (iter.hasNext())
        {
            SessionInfo si = (SessionInfo) iter.next();
            
            int nSessionStatus = si.getStatus();
            if (nSessionStatus != SESSION_STATUS_IDLE)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * checks the connection status to see if there is an active session on the connection path.
     */
    public boolean isActive()
    {

        // True as soon as any entry is active, so a list holding both an idle and an active
        // session is active and not idle.
        Iterator iter = m_listSessions.iterator();
        while (iter.hasNext())
        {
            SessionInfo si = (SessionInfo) iter.next();
            
            int nSessionStatus = si.getStatus();
            if (nSessionStatus == SESSION_STATUS_ACTIVE)
            {
                return true;
            }
        }
        return false;
    }

    public boolean isBlocked()
    {
        Iterator iter = m_listSessions.iterator();
        while (iter.hasNext())
        {
            SessionInfo si = (SessionInfo) iter.next();
            
            int nSessionStatus = si.getStatus();
            if (nSessionStatus == SESSION_STATUS_BLOCKED)
            {
                return true;
            }
        }
        return false;
    }

    public boolean isSuspended()
    {

        Iterator iter = m_listSessions.iterator();
        while (iter.hasNext())
        {
            SessionInfo si = (SessionInfo) iter.next();

            int nSessionStatus = si.getStatus();
            if (nSessionStatus == SESSION_STATUS_SUSPENDED)
            {
                return true;
            }
        }
        return false;
    }

    public boolean isNotApplicable()
    {
        Iterator iter = m_listSessions.iterator();
        while (iter.hasNext())
        {
            SessionInfo si = (SessionInfo) iter.next();

            int nSessionStatus = si.getStatus();
            int nSessionType = si.getType();
            // NOT_APPLICABLE is 0, so any session whose type or status was given as 0 makes the
            // whole connection not applicable.
            if ((nSessionType == NOT_APPLICABLE) || (nSessionStatus == NOT_APPLICABLE))
            {
                return true;
            }
        }
        return false;

    }

    /**
     * Looks only at the type, not the status, and stops at the first entry of that type.
     */
    public boolean isSessionStatusAvailable(int nSessionType)
    {
        boolean bFound = false;

        Iterator iter = m_listSessions.iterator();
        while (iter.hasNext())
        {
            SessionInfo si = (SessionInfo) iter.next();
            if (si.getType() == nSessionType)
            {
                bFound = true;
                break;
            }
        }
        return bFound;
    }

    public ConnectionPath getConnPath()
    {
        return m_cp;
    }

    public void setConnPath(ConnectionPath cp)
    {
        m_cp = cp;
    }

    @Override
    public String toString()
    {
        // Only port, cascade, rip and power status appear; the controller, sessions and session
        // details are left out of the text.
        return new StringBuilder().append("ConnectionStatus:Port[")
                .append(String.valueOf(getPort())).append("]").append("Cascade[")
                .append(String.valueOf(getCascade())).append("]").append("Rip[").append(getRip())
                .append("]").append("Power[").append(String.valueOf(getPowerStatus())).append(
                        "]").toString();
    }

    /**
     * A pair of one session type and one status, set only in the constructor and never changed
     * afterwards.
     */
    public static class SessionInfo
    {
        private int m_nSessionType;
        private int m_nSessionStatus;

        public SessionInfo(int nSessionType, int nSessionStatus)
        {
            m_nSessionType = nSessionType;
            m_nSessionStatus = nSessionStatus;
        }

        public int getType()
        {
            return m_nSessionType;
        }

        public int getStatus()
        {
            return m_nSessionStatus;
        }
    }
}
