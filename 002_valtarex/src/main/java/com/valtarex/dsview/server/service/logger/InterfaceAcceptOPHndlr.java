/*
 * Operation handler that is driven by accepting a connection, as OPAccept does.
 */
package com.valtarex.dsview.server.service.logger;

public interface InterfaceAcceptOPHndlr extends InterfaceOPHndlr
{
  public void accept();
}
