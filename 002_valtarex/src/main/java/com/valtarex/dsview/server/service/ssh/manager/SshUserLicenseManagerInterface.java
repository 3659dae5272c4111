/*
 * Registers and releases client-channel sessions against a domain license; SshUserLicenseManager
 * implements it.
 */
package com.valtarex.dsview.server.service.ssh.manager;

public interface SshUserLicenseManagerInterface {
	public boolean addSession(ClientChannel clientChannel, long domainId);
	public void removeSession(ClientChannel clientChannel);
}
