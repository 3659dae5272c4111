/*
 * Events from the file manager asking a listener to archive, synchronise, view or delete target
 * files.
 */
package com.valtarex.dsview.server.service.logger;

public interface InterfaceSysLogFileMgrEventL
{
  public void archiveEvent(TargetEvent teo) throws SysLogException;
  public void synchEvent();
  public void viewEvent(TargetEvent teo) throws SysLogException;
  public void deleteEvent(TargetEvent teo);
}
