package com.valtarex.dsview.server.nmms.discover;

/**
 * This data object encapsulates a serial port's information which will eventually 
 * be added as a connection.  
 */
class SerialPortInfo
{
	//CONSTANTS
	public final static int DEVICE_TYPE_STANDARD = 1;
	public final static int DEVICE_TYPE_SPC = 2;
	
	
	//MEMBERS
    
    private int m_nPortNumber;
	/**
	 * m_nType is expected to hold one of the DEVICE_TYPE constants.
	 */
	private String m_szName;
	private int m_nType;
	private String m_szConnectionId;
	
	//CONSTRUCTORS
	
	SerialPortInfo(int nPortNumber, String szName, int nType, String szConnectionId)
	{
        m_nPortNumber = nPortNumber;
		m_szName = szName;
		m_nType = nType;
		m_szConnectionId = szConnectionId;
	}
    
	//ACCESSOR METHODS
	
	int getPortNumber()
	{
		return m_nPortNumber;
	}
	
	String getName()
	{
		return m_szName;
	}
	
	int getType()
	{
		return m_nType;
	}
	
	String getConnectionId()
	{
		return m_szConnectionId;
	}

}
