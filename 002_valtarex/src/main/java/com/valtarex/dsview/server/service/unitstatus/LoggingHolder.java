/*
 * Pairs a session id with the millisecond time it was queued, which sets when its logging may
 * start.
 */
package com.valtarex.dsview.server.service.unitstatus;

class LoggingHolder
{
    public String m_szSessionId = null;
    public long m_lEntryTime = 0;

    public LoggingHolder(String szSessionId)
    {
        m_szSessionId = szSessionId;
        m_lEntryTime = System.currentTimeMillis();
    }
}
