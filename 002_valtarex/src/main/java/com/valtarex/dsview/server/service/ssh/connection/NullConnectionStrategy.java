/*
 * A strategy that does nothing: stdin data is discarded, and opening or closing has no effect.
 */
package com.valtarex.dsview.server.service.ssh.connection;

public class NullConnectionStrategy implements ConnectionStrategyInterface {
    @Override
    public void processStdinData(byte[] data) {

    }

    @Override
    public void closeConnection() {
        
    }

    @Override
    public void openConnection() {
        
    }
}
