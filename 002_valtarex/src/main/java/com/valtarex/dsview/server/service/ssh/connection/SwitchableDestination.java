/*
 * Passes every call to the current destination, which starts as the given one and can be replaced
 * by the null destination. After the switch, reads end at once and writes are dropped.
 */
package com.valtarex.dsview.server.service.ssh.connection;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Allows to switch between a current destination implementation and another implementation.
 * This class is thread safe.
 */
public class SwitchableDestination implements DestinationSession {
    private final NullDestinationSession nullDestinationSession;
    private DestinationSession currentDestination;

    public SwitchableDestination(DestinationSession destination, NullDestinationSession nullDestinationSession) {
        this.nullDestinationSession = nullDestinationSession;
        this.currentDestination = destination;
    }

    @Override
    public OutputStream getOutputStream() {
        synchronized (currentDestination) {
            return currentDestination.getOutputStream();
        }
    }

    @Override
    public InputStream getInputStream() {
        synchronized (currentDestination) {
            return currentDestination.getInputStream();
        }

    }

    public void switchDestination() {
        synchronized (currentDestination) {
            currentDestination = nullDestinationSession;
        }
    }

    @Override
    public boolean openConnection() {
        synchronized (currentDestination) {
            // A failed open switches to the null destination, and true is returned in both cases,
            // so callers never see the failure.
            if (!currentDestination.openConnection()) {
                switchDestination();
            }
        }
        return true;
    }

    @Override
    public void closeConnection() {
        synchronized (currentDestination) {
            // After a switch this closes the null destination, which does nothing; the original
            // destination is not closed here.
            currentDestination.closeConnection();
        }
    }
}
