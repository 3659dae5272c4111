/*
 * Contract for deciding whether a user may use a client channel, with session licensing left to
 * the manager passed in.
 */
package com.valtarex.dsview.server.service.ssh;

import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.ssh.manager.ClientChannel;
import com.valtarex.dsview.server.service.ssh.manager.SshUserLicenseManagerInterface;

public interface UserValidationInterface
{
	boolean validateUser(User user, ClientChannel channel, SshUserLicenseManagerInterface sshUserLicenseManager);
}
