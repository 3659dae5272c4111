/*
 * Contract for the syslog file manager: start and stop, bulk actions on file records chosen by
 * oid, reading stored files and checking their signatures, and lookups and updates of file
 * records. Records are keyed by file name pattern, source and target unit, user domain and server.
 * The manager also receives the syslog events of InterfaceSysLogEventL.
 */
package com.valtarex.dsview.server.service.logger;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

public interface InterfaceSysLogFileMgr extends InterfaceSysLogEventL
{
  public static final int FILE_OPEN = 0;
  public static final int FILE_CLOSE = 1;
  public static final int FILE_DELETE = 2;
  public static final int FILE_BUSY = 3;
  public static final int FILE_MISSING = 4;

  public void start();
  public void stop();

  public void updateSyslogFile(List oids, int nAction) throws SysLogException;

  public InputStream getFileInputStream( String szFileName )
    throws SysLogException;
  public boolean verifySyslogFileSign( String szFileName );

  public String getOpenFileName(String szFileNamePattern, long lUnitSrcOid, long lUnitTgtOid, long lUserDomainId, long lServerId, long lUCOid) throws SysLogException;

  public long getFileOid(String szFileNamePattern, String szFileName, long lUnitSrcOid, long lUnitTgtOid, long lUserDomainId, long lServerId) throws SysLogException;

  public long getFileSize(String szFileNamePattern, String szFileName, long lUnitSrcOid, long lUnitTgtOid, long lUserDomainId, long lServerId) throws SysLogException;

  /**
   * Writes one file record from the file name with its name and signature patterns, the oid, the
   * source, target and user-connection units, domain, server, type, start and end time, size and
   * archived flag.
   */
  public void updateSyslogFileRecord( String szFileName,
                                      String szFileNamePattern,
                                      String szSignPattern,
                                      long  oid,
                                      long lSrcOid,
                                      long lTgtOid,
                                      long lUCOid,
                                      long lUserDomainId,
                                      long lServerId,
                                      int  nType,
                                      Date dtStart,
                                      Date dtEnd,
                                      long lSize,
                                      boolean bArchived) throws SysLogException;
}
