/*
 * Contract for attaching a read-write client channel to a DestinationSession, toggling that
 * channel's write access, and detaching it again.
 */
package com.valtarex.dsview.server.service.ssh.manager;

import com.valtarex.dsview.server.service.ssh.connection.DestinationSession;

public interface SessionManager {
	public DestinationSession addClientSession(final ReadWriteClientChannelInterface clientChannel);
	
	public void toggleWriteAccess(final ReadWriteClientChannelInterface clientChannel);
	
	public void removeClientSession(final ReadWriteClientChannelInterface clientChannel);
}
