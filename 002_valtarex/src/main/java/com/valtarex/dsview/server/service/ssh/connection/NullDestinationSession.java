/*
 * A destination that always opens successfully, reads as already at end of stream, and discards
 * every write. Both streams are created once and the same objects are returned on every call.
 */
package com.valtarex.dsview.server.service.ssh.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NullDestinationSession implements DestinationSession {
    private final InputStream inputStream;
    private final OutputStream outputStream;

    public NullDestinationSession() {
        inputStream = new NullInputStream();
        outputStream = new NullOutputStream();

    }
    @Override
    public OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public boolean openConnection() {
        return true;
    }

    /**
     * Returning -1 makes a reader loop such as TrafficController.run stop on its first read.
     */
    private static class NullInputStream extends InputStream {
        @Override
        public int read() throws IOException {
            return -1;
        }
    }

    private static class NullOutputStream extends OutputStream {
        @Override
        public void write(int b) throws IOException {
        }
    }

    @Override
    public void closeConnection() {

    }
}
