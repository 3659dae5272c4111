/*
 * Holds a terminal's type and size, starting as VT100 at 80 columns by 24 rows, and writes a trace
 * entry on every read and write.
 */
package com.valtarex.dsview.server.service.ssh;

import com.valtarex.lib.debug.Trace;

class TerminalSettings
{
    /**
     * Volatile lets a value set on one thread be seen on another without locking. Each field is
     * updated on its own, so a reader may see width and height from different updates.
     */
    private volatile int m_nWidth = 80;
    private volatile int m_nHeight = 24;
    private volatile String m_szType = "VT100";
    
    /**
     * No checks are made: null, zero or negative values are stored as given.
     */
    public void setType(String szType)
    {
        m_szType = szType;
        Trace.logInfo("TerminalSettigns:setType", "Terminal Is: " + m_szType);
    }
    
    public void setWidth(int nWidth)
    {
        m_nWidth = nWidth;
        Trace.logInfo("TerminalSettigns:setWidth", "Terminal Width Is: " + m_nWidth);
    }
    
    public void setHeight(int nHeight)
    {
        m_nHeight = nHeight;
        Trace.logInfo("TerminalSettigns:setHeight", "Terminal Height Is: " + m_nHeight);
    }
    
    public String getType()
    {
        Trace.logInfo("TerminalSettigns:getType", "Terminal Is: " + m_szType);
        return(m_szType);
    }
    
    public int getWidth()
    {
        Trace.logInfo("TerminalSettigns:getWidth", "Terminal Width Is: " + m_nWidth);
        return(m_nWidth);
    }
    
    public int getHeight()
    {
        Trace.logInfo("TerminalSettigns:getHeight", "Terminal Height Is: " + m_nHeight);
        return(m_nHeight);
    }
}
