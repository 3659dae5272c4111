/*
 * Holds one syslog event: its id, its timestamp and source address as strings, its text, and the
 * oid of its unit, which SysLogEventFilter uses to look up the unit type.
 */
package com.valtarex.dsview.server.service.logger;

public class SysLogEvent
{

    private static final String TRACE_CONTEXT = "SysLogEvent";
    private String m_szInfo = null;
    private String m_szTimeStamp = null;
    private String m_szIpAddress = null;
    /**
     * Boxed once so that getEventId returns an Integer, which the filter compares with equals.
     */
    private Integer m_nEventId;
    /**
     * The -1 initializer is always replaced by the constructor argument.
     */
    private long m_lUnitOid = -1;

    public SysLogEvent(int nEventId, String szTimeStamp, String szIpAddress,
            String szInfo, long lUnitOid)
    {
        m_nEventId = new Integer(nEventId);
        m_szTimeStamp = szTimeStamp;
        m_szIpAddress = szIpAddress;
        m_szInfo = szInfo;
        m_lUnitOid = lUnitOid;
    }

    public long getUnitOid()
    {
        return m_lUnitOid;
    }

    public Integer getEventId()
    {
        return m_nEventId;
    }

    public String getTimeStamp()
    {
        return m_szTimeStamp;
    }

    public String getIpAddress()
    {
        return m_szIpAddress;
    }

    public String getInfo()
    {
        return m_szInfo;
    }

}
