/*
 * Abstracts one client connection: the user it belongs to, the appliance, port and target it
 * addresses, and ways to send text or bytes back and close it.
 */
package com.valtarex.dsview.server.service.ssh.manager;

import com.valtarex.dsview.server.model.User;

public interface ClientChannel {
	public User getCachedUser();

	public abstract Long getApplianceOID();

	public abstract Long getPortNumber();
	
	public abstract Long getTargetOID();

	public abstract String getUserName();

	public abstract String getPackedUserName();

	public abstract boolean getSol();

	public void sendMessage(String szMessage);

	public void sendChannelDataWithBuffering(byte[] szData, int nOffset, int nLen);

	public void sendStdoutData(final byte[] szData);

	public void close();
}
