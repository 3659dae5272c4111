/*
 * Operation handler that is told to read through read().
 */
package com.valtarex.dsview.server.service.logger;

public interface InterfaceReadHndlr extends InterfaceOPHndlr
{
  public void read();
}
