/*
 * Groups client channels by target OID, so all clients of one target share one destination session
 * and one traffic thread. The first client for a target gets write access, an opened destination
 * and a new SessionMapper. Later clients are sent a notice naming the current writer and are added
 * to the existing mapper. When the last client of a target leaves, its mapper is dropped and its
 * destination closed.
 */
package com.valtarex.dsview.server.service.ssh.connection;

import com.valtarex.dsview.server.service.ssh.AuditLogServiceInterface;
import com.valtarex.dsview.server.service.ssh.AuditLogServiceProvider;
import com.valtarex.dsview.server.service.ssh.command.DSViewMessages;
import com.valtarex.dsview.server.service.ssh.manager.ReadWriteClientChannelInterface;
import com.valtarex.dsview.server.service.ssh.manager.SessionAccessRights;
import com.valtarex.dsview.server.service.ssh.manager.SessionManager;

import java.text.MessageFormat;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implementation of SessionManager for shared sessions.
 * Shared sessions allows more than one user to share a read write session.
 */
public class SharedSessionManager implements SessionManager {

    /**
     * Keyed by target OID, which must be non-null because TreeMap's natural ordering rejects null
     * keys.
     */
    private final Map<Long, SessionMapper> targetSessionMap = new TreeMap<Long, SessionMapper>();
    private final AuditLogServiceInterface auditLogService = new AuditLogServiceProvider();
    private final DSViewMessages messages;
    /**
     * Holds the latest caller of addClientSession, so createSessionMapper can read its sol flag
     * and add it to the new mapper.
     */
    private ReadWriteClientChannelInterface clientChannel;

    public SharedSessionManager(DSViewMessages messages) {
        this.messages = messages;
    }


    @Override
    public synchronized DestinationSession addClientSession(ReadWriteClientChannelInterface clientChannel) {
        this.clientChannel = clientChannel;
        SessionMapper sessionMapper = targetSessionMap.get(clientChannel.getTargetOID());
        if (null == sessionMapper) {
            // The first connection is read write by default
            clientChannel.setSessionAccessRights(SessionAccessRights.READ_WRITE);
            sessionMapper = createSessionMapper(clientChannel.getApplianceOID(), clientChannel.getTargetOID(), clientChannel.getPortNumber());
            targetSessionMap.put(clientChannel.getTargetOID(), sessionMapper);
            // The first client's write access is audited here, because toggleWriteAccess is not
            // called for it.
            auditLogService.logWriteAccess(clientChannel);
        } else {
            // If nobody holds write access, MessageFormat inserts the text "null" for the writer's
            // name.
            String message = FormattedMessage(messages.getInitialReadOnlyMessage(), sessionMapper.getWriteUser());
            clientChannel.sendMessage(message);
            sessionMapper.addClientChannel(clientChannel);
        }
        // Both branches return the target's shared destination, so a new client writes into the
        // session that is already running.
        return sessionMapper.getDestinationSession();
    }

    private SessionMapper createSessionMapper(Long applianceOID, Long targetOID, Long port) {
        // ToDo this object should be created by a different object.
        DestinationSession mindTermDestination = new MindtermDestination(applianceOID, targetOID, port, clientChannel.getSol());
        DestinationSession fallBackDestination = new FallbackDialupDestination(mindTermDestination, applianceOID, targetOID, port, clientChannel.getSol());
        SwitchableDestination destinationSession = new SwitchableDestination(fallBackDestination, new NullDestinationSession());
        destinationSession.openConnection();
        SessionMapper sessionMapper = new SessionMapper(destinationSession, messages, auditLogService);
        // The opening client is added before the traffic thread starts.
        sessionMapper.addClientChannel(clientChannel);
        ConnectionManager connectionManager = new SharedSessionConnectionManager(destinationSession);
        // The thread gets the mapper's live list, so clients added later also receive destination
        // output.
        TrafficController newTrafficController = new TrafficController(sessionMapper.getClientList(), destinationSession, connectionManager);
        // TODO use a thread pool for this.
        Thread thread = new Thread(newTrafficController);
        thread.start();
        return sessionMapper;
    }

    @Override
    public synchronized void toggleWriteAccess(ReadWriteClientChannelInterface clientChannel) {
        SessionMapper sessionMapper = targetSessionMap.get(clientChannel.getTargetOID());
        sessionMapper.toggleWriteAccess(clientChannel);

    }

    @Override
    public synchronized void removeClientSession(ReadWriteClientChannelInterface clientChannel) {
        SessionMapper sessionMapper = targetSessionMap.get(clientChannel.getTargetOID());
        if (null != sessionMapper) {
            // Only removing the last client closes the shared destination.
            if (sessionMapper.removeClientChannel(clientChannel)) {
                targetSessionMap.remove(clientChannel.getTargetOID());
                sessionMapper.getDestinationSession().closeConnection();
            }
        }
    }


    private String FormattedMessage(String unformattedMessage, String argument) {
        String helpMessage =  MessageFormat.format(unformattedMessage, argument);
        return messages.getStartOfMessageMarker() + helpMessage + messages.getEndOfMessageMarker();
    }
}
