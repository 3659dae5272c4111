package com.valtarex.genericPduPlugin.services;

/**
 * Class that represents operational status information of an NMM.
 * 
 */
public class NmmOperationalStatus
{
    /**
     * Values of getStatus(); the constructor does not check them, so any int can be stored.
     */
    public final static int STATUS_UNKNOWN = 0;
    public final static int STATUS_INACTIVE = 1;
    public final static int STATUS_ACTIVE = 2;
    public final static int STATUS_INITIALIZING = 3;
    public final static int STATUS_SHUTTING_DOWN = 4;
    public final static int STATUS_UPGRADING = 5;
    public final static int STATUS_MIXED = 6;
    public final static int STATUS_CONSOLIDATING = 7;
    /**
     * Operational status constant.
     */
    private int m_nStatus;
    /**
     * Detailed (human readable) operational status.
     */
    private String m_szDetailedStatus;
    /**
     * Detailed operational status key.
     */
    private String m_szDetailedStatusKey;

    /**
     * Constructs operational status information from an NMM.
     * 
     * @param nStatus
     *            Operational status constant.
     * @param szDetailedStatus
     *            Detailed (human readable) operational status.
     * @param szDetailedStatusKey
     *            Detailed operational status key.
     */
    public NmmOperationalStatus(int nStatus, String szDetailedStatus,
        String szDetailedStatusKey)
    {
        // Values are stored unchanged; any of them may be null or out of range.
        m_nStatus = nStatus;
        m_szDetailedStatus = szDetailedStatus;
        m_szDetailedStatusKey = szDetailedStatusKey;
    }

    public int getStatus()
    {
        return m_nStatus;
    }

    public String getDetailedStatus()
    {
        return m_szDetailedStatus;
    }

    public String getDetailedStatusKey()
    {
        return m_szDetailedStatusKey;
    }

}
