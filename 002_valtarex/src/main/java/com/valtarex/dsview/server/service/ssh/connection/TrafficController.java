package com.valtarex.dsview.server.service.ssh.connection;

import com.valtarex.dsview.server.service.ssh.manager.ClientChannel;

import java.io.IOException;
import java.util.List;

/**
 * TODO not all classes here can be reused by the telnet implementation - need to investigate more
 * how much reuse is possible here.
 * Handles traffic between the connection manager and client channels. Notifies the connection manager
 * when the connection destination is closed and closes client channels when TrafficController.run finishes.
 */
public class TrafficController implements Runnable {
    private final List<? extends ClientChannel> clientList;
    private final DestinationSession destinationSession;
    private final ConnectionManager connectionManager;

    public TrafficController(List<? extends ClientChannel> clientList, DestinationSession destinationSession, ConnectionManager connectionManager) {
        this.clientList = clientList;
        this.destinationSession = destinationSession;
        this.connectionManager = connectionManager;
    }

    /**
     * Runs until the destination's stream reaches end of stream or fails. Only then does it tell the
     * manager and close the clients. An IOException also leads to both steps.
     */
    @Override
    public void run() {
        // Begin copying stdout data untill stdout finishes
        byte[] buffer = new byte[2048];

        int byteCounter = 0;
        try {
            // The stream is fetched again on each read, so a SwitchableDestination that has
            // switched is read from its new target.
            while ((byteCounter = destinationSession.getInputStream().read(buffer)) != -1) {
                writeToAllClients(buffer, byteCounter);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // The manager is told first, and then every client in the list at that moment is
            // closed.
            connectionManager.destinationClosed();
            closeChannels();
        }
    }

    private void closeChannels() {
        for (ClientChannel clientChannel: clientList) {
            clientChannel.close();
        }
    }

    /**
     * This method is responsible for writing destination session data to all client channels.
     * @param buffer
     * @param byteCounter
     */
    private void writeToAllClients(byte[] buffer, int byteCounter) {
       // Writes only the bytes read in this pass, 0 to byteCounter, and never the whole 2048-byte
       // buffer.
       for (ClientChannel clientChannel: clientList) {
           clientChannel.sendChannelDataWithBuffering(buffer, 0, byteCounter);
       }
    }

}
