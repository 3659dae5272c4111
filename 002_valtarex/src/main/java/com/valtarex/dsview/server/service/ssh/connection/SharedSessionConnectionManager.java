/*
 * When a shared destination's stream ends, switches the SwitchableDestination over to its null
 * destination.
 */
package com.valtarex.dsview.server.service.ssh.connection;

public class SharedSessionConnectionManager implements ConnectionManager {
    private final SwitchableDestination destinationSession;

    public SharedSessionConnectionManager(SwitchableDestination destinationSession) {
        this.destinationSession = destinationSession;

    }

    @Override
    public void destinationClosed() {
        destinationSession.switchDestination();
    }
}
