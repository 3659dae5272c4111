package com.valtarex.dsview.server.service.logger;

import com.valtarex.lib.debug.Trace;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * Parses one UTF-8 syslog line of the form "priority datetime ip TYPE...[pid]...:text". Fields
 * that are absent keep -1 or null.
 */
public class LogPacket
{
  public ByteBuffer m_bbData;
  private int nPos = 0;  
  /**
   * Each packet builds its own decoder because CharsetDecoder is not thread-safe.
   */
  private Charset charset = Charset.forName("UTF-8");
  private CharsetDecoder decoder = charset.newDecoder();
  private CharsetEncoder encoder = charset.newEncoder();
  
  public String m_szPriority;
  public String m_szDT;
  public String m_szIP;
  public String m_szLogType;
  public String m_szProcessId;
  public int m_nProcessId = -1;
  public String m_szPid;
  public int m_nPid = -1;
  public String m_szLogText;
  public String m_szOutText;
  public long m_lSrcOid = -1;
  public long m_lTgtOid = -1;
  public long m_lUCOid = -1;
  public String m_szTargetName = null;
  public long m_lDomainId = -1;
  public long m_lServerId = -1;

  public LogPacket( ByteBuffer bbData )
    throws SysLogException
  {
    m_bbData = bbData;

    // read thru packet and parse out the data
    try {
      // look for ascii space between each token
      CharBuffer cbData = decoder.decode(bbData);

      String szData = cbData.toString();

      int nStart = 0;
      int nEnd = 0;

      // handle priority
      nEnd = szData.indexOf(" ", nStart);
      // A missing space makes indexOf return -1, and substring then throws. The catch below turns
      // this into SysLogException code 103.
      m_szPriority = szData.substring(nStart, nEnd);
      nStart = nEnd + 1;

      // handle the datetime
      nEnd = szData.indexOf(" ", nStart);
      m_szDT = szData.substring(nStart, nEnd);
      // reset pointers
      nStart = nEnd + 1;

      // handle the IP address
      nEnd = szData.indexOf(" ", nStart);
      m_szIP = szData.substring(nStart, nEnd);
      // reset pointers
      nStart = nEnd + 1;

      // handle the TARGET & PID
      nEnd = szData.indexOf(":", nStart);
      // The type is the first three characters after the IP, so "DLS[12]:x" gives the type "DLS".
      m_szLogType = szData.substring(nStart, nStart + 3);

      if (!(m_szLogType.equals(InterfaceLogHndlrL.TYPE_DLS) ||
            m_szLogType.equals(InterfaceLogHndlrL.TYPE_DLA) ||
            m_szLogType.equals(InterfaceLogHndlrL.TYPE_EVT)))
                throw new SysLogException("Invalid pkt type: " + m_szLogType, 103);

      // The pid comes from the first brackets between the IP and the colon. For "DLA" it is stored as the process
      // id, and otherwise as m_nPid. Text that is not numeric throws and fails the packet.
      if (szData.indexOf("[", nStart) != -1 && (nEnd == -1 || szData.indexOf("[", nStart) < nEnd))  {
        if (m_szLogType.equals(InterfaceLogHndlrL.TYPE_DLA))  {
          m_szProcessId = szData.substring(szData.indexOf("[", nStart) + 1, szData.indexOf("]", nStart));
          m_nProcessId = Integer.parseInt(m_szProcessId);
        }
        else  {
          m_szPid = szData.substring(szData.indexOf("[", nStart) + 1, szData.indexOf("]", nStart));
          m_nPid = Integer.parseInt(m_szPid);
        }
      }

      // reset pointers
      nStart = nEnd + 1;

      // handle the LOGTEXT, this is the rest of the string
      m_szLogText = szData.substring(nStart);
      // The output form is "[datetime]:text" plus the platform line separator, which is what
      // EventLogHndlr forwards.
      m_szOutText = "[" + m_szDT + "]:" + m_szLogText + System.getProperty("line.separator");

    }
    catch ( Exception xx ) {
      Trace.logError("LogPacket:ctor", "Failed to create pkt!", xx);
      throw new SysLogException("Failed to create pkt!", 103, xx);
    }
  }

  public String getTargetId()
  {
    return m_nPid != -1 ? (m_szLogType + "_" + m_szIP + "_" + m_szPid): (m_szLogType + "_" + m_szIP);
  }

  /**
   * This must stay in step with getTargetId so that ids built from separate fields match the ids
   * of parsed packets.
   */
  public static String makeTargetId(String szLogType, String szIP, int nPid)
  {
    return nPid != -1 ? (szLogType + "_" + szIP + "_" + nPid): (szLogType + "_" + szIP);
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("[").append(m_szDT).append("] ").append(m_szLogText);
    return sb.toString();
  }
}
