package com.valtarex.dsview.server.service.ssh.license;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.Status;
import com.valtarex.dsview.server.service.StatusSvc;
import com.valtarex.dsview.server.service.license.LicenseService;
import com.valtarex.dsview.server.service.ssh.manager.ClientChannel;
import com.valtarex.dsview.server.service.ssh.manager.SshUserLicenseManagerInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Each user holds one license no matter how many SSH channels they open; the license is taken on
 * the first channel and given back when the last one closes.
 */
public class SshUserLicenseManager implements SshUserLicenseManagerInterface {
	private final Map<User, UserSessionMapper> sshUserSessionMap = new HashMap<>();

	@Override
	public synchronized boolean addSession(ClientChannel clientChannel, long domainId) {
		UserSessionMapper userSessionMapper = sshUserSessionMap.get(clientChannel.getCachedUser());
		if (null == userSessionMapper) {
			// A nonzero result means no license is available, so the channel is refused and
			// nothing is recorded.
			int nResult = LicenseService.checkAvailableLicense(domainId);
			if (nResult != 0) {
				return false;
			}
			userSessionMapper = createUserSessionMapper();
			sshUserSessionMap.put(clientChannel.getCachedUser(), userSessionMapper);
			Status status = new Status();
			status.set("domain", domainId + "");
			StatusSvc.setStatus("licuser", getStatusServiceKey(clientChannel), status);
		}

		// Runs for both new and existing users, so later channels share the license taken by the
		// first.
		userSessionMapper.addChannel(clientChannel);
		return true;
	}

	@Override
	public synchronized void removeSession(ClientChannel clientChannel) {
		UserSessionMapper userSessionMapper = sshUserSessionMap.get(clientChannel.getCachedUser());
		// Removing a channel for a user with no mapper does nothing, so an unmatched remove is
		// harmless.
		if (null != userSessionMapper && userSessionMapper.removeChannel(clientChannel)) {
			// since this is the last session we can remove the cached UserSessionMapper for this user
			sshUserSessionMap.remove(clientChannel.getCachedUser());
			StatusSvc.removeStatus("licuser", getStatusServiceKey(clientChannel));
		}
	}


	private UserSessionMapper createUserSessionMapper() {
		UserSessionMapper userSessionMapper = new UserSessionMapper();
		return userSessionMapper;
	}

	/**
	 * Creates a string key that includes the users name with a unique server identifier, used to
	 * uniquely identify the login status in the status table.
	 * 
	 * @return - The string key
	 */
	private String getStatusServiceKey(ClientChannel clientChannel) {
		return clientChannel.getUserName() + ":" + DSViewServer.getThisServer().getGuid();
	}

}
