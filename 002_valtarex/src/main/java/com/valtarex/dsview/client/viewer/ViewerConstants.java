package com.valtarex.dsview.client.viewer;

/**
 * Shared by the viewer client and the server's viewer XML-RPC commands. The classes that
 * implement it read no constant through it, so it declares none.
 */
public interface ViewerConstants
{
}
