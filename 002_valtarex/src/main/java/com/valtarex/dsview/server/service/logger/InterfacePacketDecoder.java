/*
 * Turns raw packet bytes into a LogPacket and signals failure with SysLogException.
 */
package com.valtarex.dsview.server.service.logger;

import java.nio.ByteBuffer;

public interface InterfacePacketDecoder
{
  public LogPacket decode( ByteBuffer bbData )
    throws SysLogException;
}
