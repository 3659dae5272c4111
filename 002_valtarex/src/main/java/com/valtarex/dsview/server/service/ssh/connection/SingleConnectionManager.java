/*
 * Closes its single client channel when the destination it reads from closes.
 */
package com.valtarex.dsview.server.service.ssh.connection;

import com.valtarex.dsview.server.service.ssh.manager.ClientChannel;

public class SingleConnectionManager implements ConnectionManager {
    private final ClientChannel channel;

    public SingleConnectionManager(ClientChannel channel) {
        this.channel = channel;
    }

    @Override
    public void destinationClosed() {
        channel.close();
    }


}
