/*
 * A destination endpoint whose open reports success as a boolean and which exposes one stream for
 * each direction of traffic.
 */
package com.valtarex.dsview.server.service.ssh.connection;

import java.io.InputStream;
import java.io.OutputStream;

public interface DestinationSession {
    boolean openConnection();
    void closeConnection();
    OutputStream getOutputStream();
    InputStream getInputStream();
}
