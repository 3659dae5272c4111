/*
 * Wraps a ClientChannel and forwards each identity, messaging, data and close call to it
 * unchanged. The only addition is a session access-rights value held in the wrapper itself. The
 * wrapped channel never sees that value; the shared-session classes read and change it to track
 * which client holds write access.
 */
package com.valtarex.dsview.server.service.ssh.connection;

import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.ssh.manager.ClientChannel;
import com.valtarex.dsview.server.service.ssh.manager.ReadWriteClientChannelInterface;
import com.valtarex.dsview.server.service.ssh.manager.SessionAccessRights;

/**
 * A client channel that decorates another implementation class. 
 */
public class ReadWriteClientChannel implements ReadWriteClientChannelInterface {

    private final ClientChannel clientChannel;
    /**
     * Starts as READ_ONLY. SharedSessionManager raises it to READ_WRITE for a target's first
     * client, and SessionMapper.toggleWriteAccess moves it between clients.
     */
    private SessionAccessRights sessionAccessRights = SessionAccessRights.READ_ONLY;

    public ReadWriteClientChannel(ClientChannel channel) {
        this.clientChannel = channel;
    }
    @Override
    public SessionAccessRights getSessionAccessRights() {
        return sessionAccessRights;
    }

    @Override
    public void setSessionAccessRights(SessionAccessRights accessRights) {
        // Only stores the value; telling the other clients is left to SessionMapper.
        this.sessionAccessRights = accessRights;
    }

    @Override
    public String getUserName() {
        return clientChannel.getUserName();
    }

    @Override
    public void sendMessage(String message) {
        clientChannel.sendMessage(message);
    }

    @Override
    public void sendChannelDataWithBuffering(byte[] data, int off, int len) {
        // Offset and length pass through untouched, so partial buffer reads from TrafficController
        // reach the wrapped channel as they are.
        clientChannel.sendChannelDataWithBuffering(data, off, len);
    }

    @Override
    public void sendStdoutData(byte[] data) {
        clientChannel.sendStdoutData(data);
    }

    @Override
    public void close() {
       clientChannel.close();
    }

    @Override
    public Long getApplianceOID() {
        return clientChannel.getApplianceOID();
    }

    @Override
    public String getPackedUserName() {
        return clientChannel.getPackedUserName();
    }

    @Override
    public Long getPortNumber() {
        return clientChannel.getPortNumber();
    }

    @Override
    public Long getTargetOID() {
        return clientChannel.getTargetOID();
    }

    @Override
    public boolean getSol() {
        return clientChannel.getSol();
    }

    @Override
    public User getCachedUser() {
        return clientChannel.getCachedUser();
    }
}
