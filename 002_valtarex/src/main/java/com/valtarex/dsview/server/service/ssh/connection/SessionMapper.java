/*
 * Keeps the client channels that share one destination and moves write access among them.
 * toggleWriteAccess makes the chosen channel READ_WRITE and all others READ_ONLY, sending each a
 * marked notice. removeClientChannel hands write access to the oldest remaining channel when the
 * writer leaves. The copy-on-write list lets TrafficController iterate while channels are added or
 * removed.
 */
package com.valtarex.dsview.server.service.ssh.connection;

import com.valtarex.dsview.server.service.ssh.AuditLogServiceInterface;
import com.valtarex.dsview.server.service.ssh.command.DSViewMessages;
import com.valtarex.dsview.server.service.ssh.manager.ClientChannel;
import com.valtarex.dsview.server.service.ssh.manager.ReadWriteClientChannelInterface;
import com.valtarex.dsview.server.service.ssh.manager.SessionAccessRights;

import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Encapsulates a list of client channels associated with a destination session.
 * This clas is responsible to send message data to all the clients.
 * ToDO Thread synchronization can be improved.
 */
public class SessionMapper {
    /**
     * Insertion order matters: index 0 is the oldest remaining channel, which receives write
     * access when the writer is removed.
     */
    private final List<ReadWriteClientChannelInterface> clientChannelList = new CopyOnWriteArrayList<ReadWriteClientChannelInterface>();
    private final DestinationSession destinationSession;
    private final DSViewMessages messages;
    private final AuditLogServiceInterface auditLogService;

    public SessionMapper(SwitchableDestination destinationSession, DSViewMessages messages, AuditLogServiceInterface auditLogService) {
        this.auditLogService = auditLogService;
        this.destinationSession = destinationSession;
        this.messages = messages;
    }

    public synchronized void addClientChannel(ReadWriteClientChannelInterface clientChannel) {
        clientChannelList.add(clientChannel);
    }

    public DestinationSession getDestinationSession() {
        return destinationSession;
    }

    /**
     * Returns the name of the last READ_WRITE channel in list order, or null if no channel writes.
     * It is not synchronized and reads the copy-on-write list directly.
     */
    public String getWriteUser() {
        String userName = null;
        for (ReadWriteClientChannelInterface channel: clientChannelList) {
            if (SessionAccessRights.READ_WRITE.equals(channel.getSessionAccessRights())) {
                userName = channel.getUserName();
            }
        }
        return userName;
    }

    /**
     * @param clientChannel
     * @return If current Session does not have clients anymore returns true, otherwise false..
     */
    public synchronized boolean removeClientChannel(ReadWriteClientChannelInterface clientChannel) {
        clientChannelList.remove(clientChannel);
        // Computed after the removal, so removing the only channel returns true. Removing a
        // channel that is not in the list leaves the size unchanged.
        boolean lastClient = clientChannelList.size() == 0;
        // The first connection will be write access unless user toggle write access.
        if (!lastClient && SessionAccessRights.READ_WRITE.equals(clientChannel.getSessionAccessRights())) {
            ReadWriteClientChannelInterface channel = clientChannelList.get(0);
            // Example with channels A (writer), B and C: removing A leaves B and C, so writeUser
            // inside the toggle is null. B becomes the writer without a notice, C is told that B
            // now writes, and then B is told that A had write access.
            toggleWriteAccess(channel);
            channel.sendMessage(messages.getStartOfMessageMarker() + MessageFormat.format(messages.getForceReadWriteMessage(), clientChannel.getUserName()) + messages.getEndOfMessageMarker());
        }
        return lastClient;
    }

    public synchronized void toggleWriteAccess(ReadWriteClientChannelInterface clientChannel) {
        String writeUser = getWriteUser(); //Before notifying the change let's save the value.
        if (!SessionAccessRights.READ_WRITE.equals(clientChannel.getSessionAccessRights())) {
            // Only a change to write access is audited. Toggling a channel that already writes
            // logs nothing but still sends all the notices again.
            auditLogService.logWriteAccess(clientChannel);
        }
        for (ReadWriteClientChannelInterface channel: clientChannelList) {
            if (channel == clientChannel) {
                channel.setSessionAccessRights(SessionAccessRights.READ_WRITE);
                if (writeUser != null) {
                    channel.sendMessage(messages.getStartOfMessageMarker() + MessageFormat.format(messages.getForceReadWriteMessage(), writeUser) + messages.getEndOfMessageMarker());
                }
            } else {

                channel.setSessionAccessRights(SessionAccessRights.READ_ONLY);
                channel.sendMessage(messages.getStartOfMessageMarker() + MessageFormat.format(messages.getForceReadOnlyMessage(), clientChannel.getUserName()) + messages.getEndOfMessageMarker());
            }
        }
    }

    public List<? extends ClientChannel> getClientList() {
        return clientChannelList;
    }
}
