/*
 * Records an audit entry when an SSH client channel gains write access.
 */
package com.valtarex.dsview.server.service.ssh;

import com.valtarex.dsview.server.service.ssh.manager.ReadWriteClientChannelInterface;

public interface AuditLogServiceInterface
{

    public abstract void logWriteAccess(ReadWriteClientChannelInterface clientChannel);

}
