/*
 * Once a direct-tcpip channel is confirmed open, records the local port of its socket against the
 * session: on the session's active unit when one is registered, and in the server's shared
 * port-to-session map.
 */
package com.valtarex.dsview.server.service.ssh;

import com.maverick.sshd.LocalForwardingChannel;

import java.net.Socket;

public class SshServerLocalForwardingChannel extends LocalForwardingChannel
{
    /**
     * Records the local port of the forwarded connection for this session.
     */
    @Override
    protected void onChannelOpenConfirmation()
    {

        super.onChannelOpenConfirmation();

        //  Get the socket
        Socket socket = socketChannel.socket();
        int nLocalPort = socket.getLocalPort();
        byte[] sessionId = this.getSessionIdentifier();

        // The unit is null when no active session was added for this session identifier, so the
        // port is only kept in the map.
        SshActiveUnit activeUnit = (SshActiveUnit) SshServer.getActiveUnit(sessionId);
        if (activeUnit != null)
        {
            activeUnit.setLocalPort(new Integer(nLocalPort));
        }
        SshServer.addForwardingPort(new Integer(nLocalPort), sessionId);

    }

}
