/*
 * Carries one connection's state: its id, type and port as strings, a power status code and the
 * target unit's status. Values come from the five-argument constructor or the setters, in any
 * order. getPowerStatusString maps the power code to a text token for callers. SessionInfo is a
 * separate immutable pair of session type and status.
 */
package com.valtarex.genericPduPlugin.nmms.model;

public class ConnectionStatus
{
	private static final String TRACE_CONTEXT = "ConnectionStatus";
	/**
	 * NOT_APPLICABLE is 0, the default of m_nPowerStatus, so an object built with the empty
	 * constructor reports it.
	 */
	public static final int NOT_APPLICABLE = 0;
	public static final int POWER_UNKNOWN = 1;
	public static final int POWER_ON = 2;
	public static final int POWER_OFF = 3;
	public static final int POWER_LOCKED_ON = 4;
	public static final int POWER_LOCKED_OFF = 5;

	private UnitStatus m_targetStatus = null;
	/**
	 * Empty rather than null by default, though the five-argument constructor or setConnectionID
	 * can still store null.
	 */
	private String m_connectionID = "";
	private int m_nPowerStatus;
	private String m_connectionType = null;
	private String m_port = null;


	/**
	 * Creates an empty ConnectionStatus object.
	 */
	public ConnectionStatus()
	{
	}


	/**
	 * fill in the appropriate stuff
	 * 
	 * @param port
	 * @param connId
	 * @param type
	 * @param nPowerStatus
	 * @param targetStatus
	 */
	public ConnectionStatus( String port, String connId, String type, int nPowerStatus, UnitStatus targetStatus)
	{
		m_connectionID = connId;
		m_targetStatus = targetStatus;
		m_port = port;
		m_connectionType = type;
		setPowerStatus(nPowerStatus);
	}
	
	public void setConnectionID( String connId )
	{
		m_connectionID = connId;
	}

	public String getConnectionID()
	{
		return m_connectionID;
	}

	public void setTargetStatus( UnitStatus targetStatus )
	{
		m_targetStatus = targetStatus;
	}

	public UnitStatus getTargetStatus()
	{
		return m_targetStatus;
	}

	public String getConnectionType()
	{
		return m_connectionType;
	}

	public void setConnectionType( String connectionType)
	{
		m_connectionType = connectionType;
	}

	public String getPort()
	{
		return m_port;
	}

	public void setPort( String port )
	{
		m_port = port;
	}

	public int getPowerStatus()
	{
		return m_nPowerStatus;
	}

	public String getPowerStatusString()
	{
		switch (m_nPowerStatus)
		{
			case POWER_ON: return "avctOn";
			case POWER_OFF: return "avctOff";
			case POWER_LOCKED_ON: return "avctLockedOn";
			case POWER_LOCKED_OFF: return "avctLockedOff";
			// POWER_UNKNOWN, NOT_APPLICABLE and any value outside the constants all land here; for
			// example 0 gives avctUnknown.
			default: return "avctUnknown";
		}
		
	}

	public void setPowerStatus(int nPowerStatus)
	{
		m_nPowerStatus = nPowerStatus;
	}

	public String toString()
	{
		// Only the id and the numeric power code are printed; type, port and target status are
		// left out.
		return new StringBuilder()
		.append("ConnectionStatus:")
		.append("ConneciotnID[").append(m_connectionID).append("]")
		.append("Power[").append(String.valueOf(getPowerStatus())).append("]")
		.toString();
	}

	/**
	 * Both values are fixed at construction, since there are no setters.
	 */
	public static class SessionInfo {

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
