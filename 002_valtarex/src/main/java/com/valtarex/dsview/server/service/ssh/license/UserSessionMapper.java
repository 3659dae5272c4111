/*
 * Holds the client channels one user has open, so SshUserLicenseManager can tell when the last one
 * closes; removeChannel returns true whenever the list is empty after removal.
 */
package com.valtarex.dsview.server.service.ssh.license;

import com.valtarex.dsview.server.service.ssh.manager.ClientChannel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserSessionMapper {
	private final List<ClientChannel> clientChannelList = new CopyOnWriteArrayList<>();

	public synchronized void addChannel(ClientChannel clientChannel) {
		clientChannelList.add(clientChannel);
	}

	public synchronized boolean removeChannel(ClientChannel clientChannel) {
		clientChannelList.remove(clientChannel);
		boolean lastClient = clientChannelList.size() == 0;
		return lastClient;
	}
}
