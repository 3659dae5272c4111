/*
 * Supplies the syslog file record query for one target device: the oid passed to the base class is
 * read back through getOid, and runQuery looks up the records with findAllByTargetSideUnitId.
 */
package com.valtarex.dsview.server.service.ssh.command;

import com.valtarex.dsview.server.model.AbstractSyslogFileRecord;
import com.valtarex.dsview.server.model.SyslogFileRecord;

import java.sql.SQLException;
import java.util.List;

public class TargetDeviceSyslogFileRecordResolver extends AbstractSyslogFileRecordResolver
{

    public TargetDeviceSyslogFileRecordResolver( long targetDeviceOID )
    {
        super( targetDeviceOID );
    }

    @Override
    protected List<SyslogFileRecord> runQuery() throws SQLException
    {
        return AbstractSyslogFileRecord.findAllByTargetSideUnitId( getOid() );
    }

}
