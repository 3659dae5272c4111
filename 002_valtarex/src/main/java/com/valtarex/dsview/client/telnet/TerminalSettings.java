/*
 * Holds the terminal type, width and height, starting at VT100 with 80 columns and 24 rows, and
 * logs every read and write through Trace.
 */
package com.valtarex.dsview.client.telnet;

import com.valtarex.lib.debug.Trace;

class TerminalSettings
{
  /**
   * Volatile makes a value set on one thread visible to readers on other threads, though the three
   * fields are updated independently.
   */
  private volatile int m_nWidth = 80;
  private volatile int m_nHeight = 24;
  private volatile String m_szType = "VT100";
  
  /**
   * The value is stored exactly as given.
   */
  public void setType(final String szType)
  {
    m_szType = szType;
    Trace.logInfo("TerminalSettigns:setType", "Terminal Is: " + m_szType);
  }
  
  public void setWidth(final int nWidth)
  {
    m_nWidth = nWidth;
    Trace.logInfo("TerminalSettigns:setWidth", "Terminal Width Is: " + m_nWidth);
  }
  
  public void setHeight(final int nHeight)
  {
    m_nHeight = nHeight;
    Trace.logInfo("TerminalSettigns:setHeight", "Terminal Height Is: " + m_nHeight);    
  }
  
  /**
   * Getters log as well, so each read adds a trace line.
   */
  public String getType()
  {
    Trace.logInfo("TerminalSettigns:getType", "Terminal Is: " + m_szType);    
    return m_szType;
  }
  
  public int getWidth()
  {
    Trace.logInfo("TerminalSettigns:getWidth", "Terminal Width Is: " + m_nWidth);    
    return m_nWidth;
  }
  
  public int getHeight()
  {
    Trace.logInfo("TerminalSettigns:getHeight", "Terminal Height Is: " + m_nHeight);    
    return m_nHeight;
  }
}
