package com.valtarex.dsview.server.nmms.discover;

/**
 * This data object encapsulates a SPC socket's information which will eventually be used
 * when creating the DiscoveredUnit.
 */
class SpcSocketInfo
{
    //Members
    
    private String m_szName;
    private int m_nSocketNumber;
    private String m_szLabel;
    
    //Constructors
    
    SpcSocketInfo(int nSocketNumber, String szName, String szLabel)
    {
        // Each SpcSocketInfo keeps both a name and a label for the socket.
        m_szName = szName;
        m_nSocketNumber = nSocketNumber;
        m_szLabel = szLabel;
    }
    
    //Getters
    
    String getName()
    {
        return m_szName;
    }
    
    int getSocketNumber()
    {
        return m_nSocketNumber;
    }
    
    /**
     * The method name is used as it stands; it returns the socket label.
     */
    String geLabel()
    {
        return m_szLabel;
    }
}
