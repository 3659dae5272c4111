/*
 * Writes the write-access audit event for an SSH passthrough channel by resolving the channel's
 * target unit and its domain, then passing both to the audit log service.
 */
package com.valtarex.dsview.server.service.ssh;

import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.ssh.manager.ReadWriteClientChannelInterface;

import java.sql.SQLException;

public class AuditLogServiceProvider implements AuditLogServiceInterface
{

    @Override
    public void logWriteAccess(ReadWriteClientChannelInterface clientChannel)
    {
        try
        {
            // The target OID names the unit whose domain and name go into the event.
            Unit unit = Unit.find(clientChannel.getTargetOID().longValue());
            Domain domain = unit.getDomain();

            AuditLogService.log(domain,
                    AuditEvent.EVENT_SSH_PASSTHROUGH_ACQUIRED_WRITE_ACCESS, unit,
                    clientChannel.getUserName(), new String[]
                    {
                            clientChannel.getUserName(), unit.getName()
                    });
        } catch (SQLException e)
        {
            // Database failures surface unchecked, since the interface method declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }

    }
}
