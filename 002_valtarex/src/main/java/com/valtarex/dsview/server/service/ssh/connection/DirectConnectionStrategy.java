/*
 * Gives one client channel its own destination, not shared with other channels. On open it builds
 * a direct SSH destination, wraps it so dialup is tried if the direct connection fails, and places
 * that inside a SwitchableDestination. It then starts a new thread running a TrafficController for
 * the channel, the destination and a SingleConnectionManager. Stdin bytes are written straight to
 * the destination's output stream.
 */
package com.valtarex.dsview.server.service.ssh.connection;

import com.valtarex.dsview.server.service.ssh.manager.ClientChannel;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.util.Arrays;

public class DirectConnectionStrategy implements ConnectionStrategyInterface {

    private final ClientChannel channel;
    private final String command;
    /**
     * Null until openConnection runs and again after closeConnection.
     */
    private SwitchableDestination destinationSession;

    public DirectConnectionStrategy(ClientChannel channel) {
        this(channel, "");
    }

    public DirectConnectionStrategy(ClientChannel channel, String command) {
        this.channel = channel;
        this.command = command;
    }

    /**
     * Bytes that arrive before open or after close are logged and dropped. Write errors are logged
     * but not propagated, so the client channel stays up.
     */
    public void processStdinData(byte[] data) {
        if (null == destinationSession) {
            Trace.logInfo(getClass().getName(), "processStdinData: destination does not exists");
            return;
        }
        try {
            destinationSession.getOutputStream().write(data);
        } catch (IOException e) {
            Trace.logError(getClass().getName(), "processStdinData : got an error writing to the destination.", e);
        }
    }

    /**
     * Requires a prior openConnection. Clearing the field afterwards makes later stdin be dropped.
     */
    public void closeConnection() {
        destinationSession.closeConnection();
        destinationSession = null;
    }

    public void openConnection() {
        DestinationSession mindTermDestination = new MindtermDestination(channel.getApplianceOID(), channel.getTargetOID(),
                channel.getPortNumber(), channel.getSol(), command);
        // The direct attempt is tried first, and dialup only if it fails.
        DestinationSession fallBackDestination = new FallbackDialupDestination(mindTermDestination, channel
                .getApplianceOID(), channel.getTargetOID(), channel.getPortNumber(),
                channel.getSol());

        destinationSession = new SwitchableDestination(fallBackDestination, new NullDestinationSession());
        // If no route opens, the client channel is closed and no traffic thread starts.
        if (!destinationSession.openConnection()) {
            channel.close();
            return;
        }
        // The traffic controller gets a one-element channel list because this destination serves
        // only this channel.
        TrafficController trafficController = new TrafficController(Arrays.asList(new ClientChannel[] { channel }),
                destinationSession, new SingleConnectionManager(channel));
        Thread thread = new Thread(trafficController);
        thread.start();
    }
}
