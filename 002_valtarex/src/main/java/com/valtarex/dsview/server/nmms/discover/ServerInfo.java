package com.valtarex.dsview.server.nmms.discover;

/**
 * This data object encapsulates a server's information which will eventually be used
 * when creating the DiscoveredUnit.  A server's name, port number, etc. can be found here.
 */
class ServerInfo
{

    /**
     * The power status starts as UNKNOWN (0) until setPowerStatus is called.
     */
    public static final int POWER_STATUS_UNKNOWN = 0;
    public static final int POWER_STATUS_OFF = 1;
    public static final int POWER_STATUS_ON = 2;

    //MEMBERS

	private int m_nPortNumber;
	private String m_szRipId;
	private RipInfo m_ripInfo;
	private int m_nChannelNumber;
	private String m_szName;
    private int m_nPowerStatus;

	//CONSTRUCTORS

	ServerInfo(int nPortNumber, String szRipId, int nChannelNumber,
               String szName)
	{
		m_nPortNumber = nPortNumber;
		m_szRipId = szRipId;
		m_nChannelNumber = nChannelNumber;
		m_szName = szName;
        // The RIP info is null until setRipInfo is called, so callers must check for null.
        m_ripInfo = null;
        m_nPowerStatus = POWER_STATUS_UNKNOWN;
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

	int getChannelNumber()
	{
		return m_nChannelNumber;
	}

	String getName()
	{
		return m_szName;
	}

    RipInfo getRipInfo()
    {
        return m_ripInfo;
    }

    void setRipInfo(RipInfo ripInfo)
    {
        m_ripInfo = ripInfo;
    }

    void setPowerStatus(int nPowerStatus)
    {
        m_nPowerStatus = nPowerStatus;
    }

    int getPowerStatus()
    {
        return m_nPowerStatus;
    }
}
