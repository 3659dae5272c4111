/*
 * Callbacks telling a listener that a PacketHndlr's channel failed or reached end of stream.
 */
package com.valtarex.dsview.server.service.logger;

public interface InterfacePacketHndlrL
{
  public void channelError( PacketHndlr ph, Exception xx );
  public void channelEOS( PacketHndlr ph );
}
