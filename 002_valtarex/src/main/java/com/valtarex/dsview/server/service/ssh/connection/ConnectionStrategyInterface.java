/*
 * The lifecycle of one channel's connection: open it, feed it the client's stdin bytes, then close
 * it.
 */
package com.valtarex.dsview.server.service.ssh.connection;

public interface ConnectionStrategyInterface {
    void processStdinData(byte[] stdInData);

    void closeConnection();

    void openConnection();
}
