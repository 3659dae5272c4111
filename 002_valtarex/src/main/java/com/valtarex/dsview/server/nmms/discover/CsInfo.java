/*
 * Immutable record of one cascading switch link: port number, RipId string, type code, channel
 * count, status code and name, all fixed by the package-private constructor and read back through
 * package-private getters.
 */
package com.valtarex.dsview.server.nmms.discover;

/**
 * <p>
 * Used to save cascading switch link information.
 * </p>
 * 
 */
// This class is package-private.
class CsInfo
{
    /**
     * Type codes run from 2 to 4 and status codes from 1 to 2; the constructor stores whatever
     * ints it is given without checking them against these constants.
     */
    public static final int SW_TYPE_UNKNOWN = 2;

    public static final int SW_TYPE_AUTOVIEW_2K = 3;

    public static final int SW_TYPE_DELL_BLADE = 4;

    public static final int STATUS_OFFLINE = 1;

    public static final int STATUS_ONLINE = 2;

    private int m_nPortNumber;

    private String m_szRipId;

    private int m_nType;

    private int m_nChannels;

    private int m_nStatus;

    private String m_szName;

    CsInfo(int nPortNumber, String szRipId, int nType, int nChannels, int nStatus,
            String szName)
    {
        m_nPortNumber = nPortNumber;
        m_szRipId = szRipId;
        m_nType = nType;
        m_nChannels = nChannels;
        m_nStatus = nStatus;
        m_szName = szName;
    }

    int getPortNumber()
    {
        return m_nPortNumber;
    }

    String getRipId()
    {
        return m_szRipId;
    }

    int getType()
    {
        return m_nType;
    }

    int getChannels()
    {
        return m_nChannels;
    }

    int getStatus()
    {
        return m_nStatus;
    }

    String getName()
    {
        return m_szName;
    }
}
