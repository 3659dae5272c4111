/*
 * Ties one client channel to its own forwarding destination. openConnection builds and opens the
 * destination, then starts a thread that copies destination output back to the channel.
 * processStdinData writes client input to the destination, and closeConnection closes it. If the
 * open fails, the channel is closed and no thread starts.
 */
package com.valtarex.dsview.server.service.ssh.connection;

import com.valtarex.dsview.server.service.ssh.manager.ClientChannel;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.util.Arrays;

/**
 * Forwards a client channel to a remote destination session and closes the channel when the destination closes.
 */
public class RemoteConnectionStrategy implements ConnectionStrategyInterface {
    private ClientChannel channel;
    private DestinationSession destinationSession;

    public RemoteConnectionStrategy(ClientChannel channel) {
        this.channel = channel;
    }

    @Override
    public void processStdinData(byte[] data) {
        // Input that arrives before openConnection or after closeConnection is logged and dropped.
        if (destinationSession == null) {
            Trace.logInfo(getClass().getName(), "processStdinData: destination does not exists");
            return;
        }
        try {
            destinationSession.getOutputStream().write(data);
        }
        catch (IOException e) {
            Trace.logError(getClass().getName(), "processStdinData : got an error writing to the destination.", e);
        }
    }

    @Override
    public void closeConnection() {
        destinationSession.closeConnection();
        destinationSession = null;
    }

    @Override
    public void openConnection() {
        destinationSession = new MindtermForwardingDestination(channel.getPackedUserName(), channel.getApplianceOID(), channel.getTargetOID(), channel.getPortNumber());
        if (!destinationSession.openConnection()) {
            channel.close();
            return;
        }
        // SingleConnectionManager closes the channel when the destination's stream ends, so a
        // closed remote end also ends this client's session.
        TrafficController trafficController = new TrafficController(Arrays.asList(channel), destinationSession, new SingleConnectionManager(channel));
        // TODO use a thread pool for this.
        Thread thread = new Thread(trafficController);
        thread.start();
    }
}
