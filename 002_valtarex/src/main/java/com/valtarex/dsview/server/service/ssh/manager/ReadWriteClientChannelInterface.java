/*
 * A client channel that also carries read-only or read-write access rights.
 */
package com.valtarex.dsview.server.service.ssh.manager;

public interface ReadWriteClientChannelInterface extends ClientChannel {
	public SessionAccessRights getSessionAccessRights();

	public void setSessionAccessRights(SessionAccessRights sessionAccessRights);
}
