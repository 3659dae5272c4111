/*
 * Holds one appliance port's RIP data: port number, RIP id, switch type, connection level, switch
 * channel count and status. All of it is set only in the constructor and read back through
 * package-private getters.
 */
package com.valtarex.dsview.server.nmms.discover;

/**
 * This data object encapsulates RIP information.  This may include RIP id,
 * switch information, etc.
 */
class RipInfo
{
	//CONSTANTS
	public final static int SW_TYPE_NONE = 1;
	/**
	 * Switch type codes. The constructor does not check that the given value is one of them.
	 */
	public final static int SW_TYPE_UNKNOWN = 2;
	public final static int SW_TYPE_AUTOVIEW_2K = 3;
	public final static int SW_TYPE_DELL_BLADE = 4;
	
	/**
	 * Connection level codes, stored exactly as passed in.
	 */
	public final static int CONN_LEVEL_ONE = 1;
	public final static int CONN_LEVEL_TWO = 2;
	public final static int CONN_LEVEL_UNKNOWN = 3;
    
    /**
     * Status codes for the status field; other values are not rejected.
     */
    public final static int STATUS_OFFLINE = 1;
    public final static int STATUS_ONLINE = 2;
	
	//MEMBERS
	private int m_nPortNumber;
	private String m_szRipId;
	private int m_nSwitchType;
	private int m_nConnectionLevel;
	private int m_nSwitchChannels;
	private int m_nStatus;
	
	//CONSTRUCTORS
	
	RipInfo(int nPortNumber, String szRipId, int nSwitchType, 
			            int nConnectionlevel, int nSwitchChannels, int nStatus )
	{
		m_nPortNumber = nPortNumber;
		m_szRipId = szRipId;
		m_nSwitchType = nSwitchType;
		m_nConnectionLevel = nConnectionlevel;
		m_nSwitchChannels = nSwitchChannels;
        m_nStatus = nStatus;
	}
	
	//ACCESSOR METHODS
	
	int getPortNumber()
	{
		return m_nPortNumber;
	}
	
	String getRipId()
	{
		return m_szRipId;
	}
	
	int getSwitchType()
	{
		return m_nSwitchType;
	}
	
	int getConnectionLevel()
	{
		return m_nConnectionLevel;
    }
    
    int getSwitchChannels()
    {
        return m_nSwitchChannels;
    }
    
    int getStatus()
    {
        return m_nStatus;
    }

}
