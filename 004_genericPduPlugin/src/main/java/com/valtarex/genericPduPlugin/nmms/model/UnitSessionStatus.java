/*
 * Holds a unit's status, built through the AbstractStatus constructors, plus a list of sessions
 * kept in the order addSession is called.
 */
package com.valtarex.genericPduPlugin.nmms.model;

import java.util.ArrayList;
import java.util.List;

public class UnitSessionStatus extends AbstractStatus
{
	private static final String TRACE_CONTEXT = "UnitSessionStatus";
	
	private List m_sessionList = new ArrayList();
	
	public UnitSessionStatus(long lOid)
	{
		super(lOid);
	}
	public UnitSessionStatus(long lOid, boolean bCompleteStatus, int nStatus)
	{
		super(lOid, bCompleteStatus, nStatus);
	}

	public void addSession(Session session)
	{
		m_sessionList.add(session);
	}

	public List getSessions()
	{
		// Returns the internal list itself, so any change a caller makes shows up here.
		return m_sessionList;
	}
}
