/*
 * Empty marker type shared by the accept and read operation handlers.
 */
package com.valtarex.dsview.server.service.logger;

public interface InterfaceOPHndlr
{
}
