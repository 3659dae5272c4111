/*
 * Picks the most recently modified syslog file record from whatever a subclass's runQuery returns,
 * and gives null when the query finds none; subclasses supply only the query, keyed by the oid
 * given at construction.
 */
package com.valtarex.dsview.server.service.ssh.command;

import com.valtarex.dsview.server.model.SyslogFileRecord;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class AbstractSyslogFileRecordResolver
            implements SyslogFileRecordResolver
{

    private final long oid;

    private final Comparator<SyslogFileRecord> COMPARATOR =
        new SyslogFileRecordComparator();

    public AbstractSyslogFileRecordResolver(long oid)
    {
        this.oid = oid;
    }

    public long getOid()
    {
        return this.oid;
    }

    public SyslogFileRecord resolveSyslogFileRecord() throws SQLException
    {
        List<SyslogFileRecord> syslogFileRecord = runQuery();

        if (0 == syslogFileRecord.size())
            return null;

        // Sorts the returned list in place, oldest modification first, so the last element is the
        // newest; the sort is stable, so among equal times the one latest in query order wins.
        Collections.sort(syslogFileRecord, COMPARATOR);
        return syslogFileRecord.get(syslogFileRecord.size() - 1);
    }

    protected abstract List<SyslogFileRecord> runQuery()
            throws SQLException;

    private static class SyslogFileRecordComparator
                implements Comparator<SyslogFileRecord>
    {
        @Override
        public int compare(SyslogFileRecord record1,
                           SyslogFileRecord record2)
        {
            return record1.getModifiedDateTime().compareTo(
                    record2.getModifiedDateTime());
        }
    }
}
