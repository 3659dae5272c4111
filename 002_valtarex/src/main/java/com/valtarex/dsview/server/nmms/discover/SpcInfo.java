package com.valtarex.dsview.server.nmms.discover;

import java.util.ArrayList;
import java.util.List;

/**
 * This data object will be used to store all the information returned from SPC wired to host device.
 * It will be used later for creating SPCDeviceUnit
 */
class SpcInfo
{
    // Static constants

    public final static int STATUS_PENDING  = 1;  // powered on, but not responding yet
    /**
     * The status values run from 1 to 4, and each differs in meaning from the RipInfo status
     * values.
     */
    public final static int STATUS_OFFLINE  = 2;  // powered off, or bad IP config
    public final static int STATUS_ONLINE   = 3;  // powered on and passed MD5
    public final static int STATUS_LOGINERR = 4;  // bad username/password
    
    public final static int VENDOR_VALTAREX              = 1;
    public final static int VENDOR_SERVER_TECHNOLOGY    = 2;
    public final static int VENDOR_BAY_TECH             = 3;
    public final static int VENDOR_CYCLADES             = 4;
    
    public final static int TYPE_SPC = 1;
    public final static int TYPE_PMD = 2;
    
    // Members
    
    
    private String m_szName;
    private String m_szModel;
    private int m_nPortNumber;
    private int m_nSocketCount;
    private int m_nStatus;
    private String m_szConnectionId;
    /**
     * The list is starts empty rather than null; setSocketInformation replaces the list object
     * itself instead of copying its contents.
     */
    private List m_socketInfoList = new ArrayList(); // List of SpcSocketInfo objects
	private int m_nVendor;
	private int m_nDeviceNumber;
	private int m_nType;
	private int m_nIndex;
    
    //Constructors
    
    SpcInfo(int nPortNumber, String szName, int nStatus, int nSocketCount, String szConnectionId)
    {
    	// In the short form, the index equals the port number, and the defaults are device 1,
    	// vendor Valtarex, type SPC and an empty model.
    	this(nPortNumber, nPortNumber, 1, VENDOR_VALTAREX, TYPE_SPC, szName, "", nStatus, nSocketCount, szConnectionId);
    }
    
    SpcInfo(int nIndex, int nPortNumber, int nDeviceNumber, int nVendor, int nType, String szName, String szModel, int nStatus, int nSocketCount, String szConnectionId)
    {
    	m_nIndex = nIndex;
        // The index and the port number are kept apart, since several devices can share one port
        // through the device number.
        m_nPortNumber = nPortNumber; // physical port on the appliance
        m_nDeviceNumber = nDeviceNumber; //device number on the port
        m_nVendor = nVendor;
        m_nType = nType;
        m_szName = szName;
        m_szModel = szModel;
        m_nStatus = nStatus;
        m_nSocketCount = nSocketCount;
        m_szConnectionId = szConnectionId;
    }
    
    //Getters and Setters
    int getPortNumber()
    {
        return m_nPortNumber;
    }
    
    void setPortNumber(int nPortNumber)
    {
        m_nPortNumber = nPortNumber;
    }

    int getSocketCount()
    {
        return m_nSocketCount;
    }
    
    void setSocketCount(int nSocketCount)
    {
        m_nSocketCount = nSocketCount;
    }

    List getSocketInformation()
    {
        // Returns the list the object holds, so changes to it change this object.
        return m_socketInfoList;
    }
    
    void setSocketInformation(List socketInfoList)
    {
        m_socketInfoList = socketInfoList;
    }
    
    String getName()
    {
        return m_szName;
    }
    
    void setName(String szName)
    {
        m_szName = szName;
    }
    
    int getStatus()
    {
        return m_nStatus;
    }
    
    void setStatus(int nStatus)
    {
        m_nStatus = nStatus;
    }
    
    String getConnectionId()
    {
        return m_szConnectionId;
    }
    
    void setConnectionId(String szConnectionId)
    {
        m_szConnectionId = szConnectionId;
    }
    
    int getVendor()
    {
    	return m_nVendor;
    }
    
    void setVendor(int nVendor)
    {
    	m_nVendor = nVendor;
    }
    
    int getDeviceNumber()
    {
    	return m_nDeviceNumber;
    }
    
    void setDeviceNumber(int nDeviceNumber)
    {
    	m_nDeviceNumber = nDeviceNumber;
    }

    int getType()
    {
    	return m_nType;
    }
    
    void setType(int nType)
    {
    	m_nType = nType;
    }
    
    int getIndex()
    {
    	return m_nIndex;
    }
    
    void setIndex(int nIndex)
    {
    	m_nIndex = nIndex;
    }
    
    String getModel()
    {
        return m_szModel;
    }
    
    void setModel(String szModel)
    {
        m_szModel = szModel;
    }
}
