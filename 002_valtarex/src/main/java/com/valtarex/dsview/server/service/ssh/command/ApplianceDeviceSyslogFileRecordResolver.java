/*
 * Resolves the newest syslog file record for one appliance by querying all records by user-side
 * unit id with the oid passed at construction.
 */
package com.valtarex.dsview.server.service.ssh.command;

import com.valtarex.dsview.server.model.AbstractSyslogFileRecord;
import com.valtarex.dsview.server.model.SyslogFileRecord;

import java.sql.SQLException;
import java.util.List;

public class ApplianceDeviceSyslogFileRecordResolver extends AbstractSyslogFileRecordResolver
{

    public ApplianceDeviceSyslogFileRecordResolver(long applianceOID)
    {
        super(applianceOID);
    }

    protected List<SyslogFileRecord> runQuery() throws SQLException
    {
        return AbstractSyslogFileRecord.findAllByUserSideUnitId(getOid());
    }
}
