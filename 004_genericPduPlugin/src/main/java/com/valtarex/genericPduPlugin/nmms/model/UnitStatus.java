/*
 * Extends the base status with a unit's category, a PDU index, an optional outlet index, a list of
 * connection statuses and two session flags set through setters. anyActiveSessions answers true
 * only when the active-sessions flag has been set.
 */
package com.valtarex.genericPduPlugin.nmms.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UnitStatus extends AbstractStatus
{
	private static final String TRACE_CONTEXT = "UnitStatus";
	
	private List<ConnectionStatus> m_connectionStatusList = new ArrayList<ConnectionStatus>();
	
	private boolean m_bActiveSessions = false; // session information is useful for this status object
	private boolean m_bInfoOnAllSessions = false; // active session information or ALL session information (passive)
	/**
	 * Starts empty, but both constructors overwrite it with the given index, which may be null.
	 */
	private String m_pduIndex = "";
	/**
	 * Stays null unless the constructor that takes an outlet index is used.
	 */
	private String m_outletIdx = null;
	private String m_category = null;
	
	public UnitStatus(long lOid, String category, String pduIndex, boolean bCompleteStatus, int nStatus)
	{
		super(lOid, bCompleteStatus, nStatus);
		m_pduIndex = pduIndex;
		m_category = category;
	}
	
	public UnitStatus(long lOid, String category, String pduIndex, String outletIndex, boolean bCompleteStatus, int nStatus)
	{
		super(lOid, bCompleteStatus, nStatus);
		m_pduIndex = pduIndex;
		m_outletIdx = outletIndex;
		m_category = category;
	}

	public void addConnectionStatus(ConnectionStatus connectionStatus)
	{
		m_connectionStatusList.add(connectionStatus);
	}

	/**
	 * Returns the internal list rather than a copy, so additions made by the caller appear here
	 * too.
	 */
	public List<ConnectionStatus> getConnectionStatusList()
	{
		return m_connectionStatusList;
	}

	public String getCategory() 
	{
		return m_category;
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
	 * Reports the flag set by setInfoOnAllSessions, and is false until that setter is called.
	 */
	public boolean infoOnAllActiveSessions()
	{
		return m_bInfoOnAllSessions;
	}
	
	public boolean anyActiveSessions()
	{
		if (m_bActiveSessions)
			return true;
		
		// connection statuses are not examined for active sessions
		Iterator connStatusIter = m_connectionStatusList.iterator();
		while (connStatusIter.hasNext())
		{
			ConnectionStatus status = (ConnectionStatus)connStatusIter.next();
		}
		return false;
	}
}
