/*
 * Callbacks that report, for a given OPAccept, either the newly accepted socket channel or the
 * exception that ended an accept.
 */
package com.valtarex.dsview.server.service.logger;

import java.nio.channels.SocketChannel;

public interface InterfaceOPAcceptL
{
  public void opAcceptConnected( OPAccept opAccept,
                                 SocketChannel sc );
  public void opAcceptError( OPAccept opAccept,
                             Exception xx );
}
