/*
 * Callback that receives an exception; OPAccept passes one when it registers its channel.
 */
package com.valtarex.dsview.server.service.logger;

public interface InterfaceErrorHndlr
{
  public void handleError( Exception xx );
}
