/*
 * Holds a unit's oid, a status code drawn from the four constants, and a flag telling whether the
 * status is complete. A new object starts with status RESPONDING and the complete flag false, and
 * the one-argument constructor leaves both that way.
 */
package com.valtarex.dsview.server.service.unitstatus;

/**
 * Base class for all status objects.
 */
public abstract class AbstractStatus
{
    private static final String TRACE_CONTEXT = "AbstractStatus";

    public static final int NOT_RESPONDING = 1;
    public static final int RESPONDING = 2;
    public static final int UNAVAILABLE = 3;
    public static final int CONSISTENCY_ERROR = 4;

    private long m_lUnitOid = -1;
    private int m_nUnitStatus = RESPONDING;
    private boolean m_bCompleteStatus = false;
    /**
     * Kept apart from m_nUnitStatus: setStatus and getStatus never touch it, and it stays 0 until
     * setUnitStatus is called.
     */
    private int unitStatus;

    public void setUnitStatus(int unitStatus) {
        this.unitStatus = unitStatus;
    }
    
    public int getUnitStatus() {
        return unitStatus;
    }
    
    public AbstractStatus(final long lOid)
    {
        setOid(lOid);
    }

    public AbstractStatus(final long lOid, final boolean bCompleteStatus, final int nStatus)
    {
        setOid(lOid);
        setCompleteStatusIndicator(bCompleteStatus);
        setStatus(nStatus);
    }

    public long getOid()
    {
        return m_lUnitOid;
    }

    public void setOid(final long lOid)
    {
        m_lUnitOid = lOid;
    }

    public int getStatus()
    {
        return m_nUnitStatus;
    }

    public void setStatus(final int nStatus)
    {
        m_nUnitStatus = nStatus;
    }

    public boolean isCompleteStatus()
    {
        return m_bCompleteStatus;
    }

    public void setCompleteStatusIndicator(final boolean bCompleteStatus)
    {
        m_bCompleteStatus = bCompleteStatus;
    }
}
