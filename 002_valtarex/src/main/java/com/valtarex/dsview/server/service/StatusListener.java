/*
 * Callback for receiving a Status update tagged with its origin and key.
 */
package com.valtarex.dsview.server.service;

public interface StatusListener
{
  public void statusUpdate(String szOrigin, String szKey, Status sMessage);
}
