/*
 * Holds a unit's status: an oid, a status code meant to be one of the three constants, and a flag
 * telling whether the status is complete. Subclasses set these through either constructor or the
 * setters, none of which checks its input.
 */
package com.valtarex.genericPduPlugin.nmms.model;

public abstract class AbstractStatus
{
	private static final String TRACE_CONTEXT = "AbstractStatus";
	public static final int NOT_RESPONDING = 1;
	public static final int RESPONDING = 2;
	public static final int UNAVAILABLE = 3;
	private long m_lUnitOid = -1;
	/**
	 * Starts as RESPONDING, so the one-argument constructor leaves the unit responding and
	 * incomplete.
	 */
	private int m_nUnitStatus = RESPONDING;
	private boolean m_bCompleteStatus = false;

	public AbstractStatus(long lOid)
	{
		setOid(lOid);
	}

	public AbstractStatus(long lOid, boolean bCompleteStatus, int nStatus)
	{
		setOid(lOid);
		setCompleteStatusIndicator(bCompleteStatus);
		setStatus(nStatus);
	}

	public long getOid() {
		return m_lUnitOid;
	}

	public void setOid(long lOid)
	{
		m_lUnitOid = lOid;
	}

	public int getStatus()
	{
		return m_nUnitStatus;
	}

	public void setStatus(int nStatus)
	{
		m_nUnitStatus = nStatus;
	}

	public boolean isCompleteStatus() {
		return m_bCompleteStatus;
	}

	public void setCompleteStatusIndicator(boolean bCompleteStatus)
	{
		m_bCompleteStatus = bCompleteStatus;
	}

}
