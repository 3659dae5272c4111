/*
 * Contract for a log handler that receives each parsed packet as well as file-manager and syslog
 * events; the constants are the packet type codes.
 */
package com.valtarex.dsview.server.service.logger;

public interface InterfaceLogHndlrL extends InterfaceSysLogFileMgrEventL, InterfaceSysLogEventL
{
  public static final String TYPE_EVT = "EVT";
  public static final String TYPE_DLS = "DLS";
  public static final String TYPE_DLA = "DLA";
  public void handleLog( LogPacket pkt );
}
