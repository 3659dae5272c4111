/*
 * ShowDataLogCommand treats a null result as no data log being available.
 */
package com.valtarex.dsview.server.service.ssh.command;

import com.valtarex.dsview.server.model.SyslogFileRecord;

import java.sql.SQLException;

/**
 * Resolves a single SyslogFileRecord
 *
 */
public interface SyslogFileRecordResolver
{
    public SyslogFileRecord resolveSyslogFileRecord() throws SQLException;
}
