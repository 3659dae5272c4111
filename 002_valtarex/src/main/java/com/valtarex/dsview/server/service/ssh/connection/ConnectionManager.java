/*
 * Declares a single no-argument hook, destinationClosed, that an implementation uses to react when
 * a destination session ends.
 */
package com.valtarex.dsview.server.service.ssh.connection;

public interface ConnectionManager {
    void destinationClosed();
}
