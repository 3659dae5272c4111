/*
 * Creates a connection strategy for each client channel; ConnectionStrategyFactory implements it.
 */
package com.valtarex.dsview.server.service.ssh.connection;

import com.valtarex.dsview.server.service.ssh.manager.ClientChannel;

public interface ConnectionStrategyFactoryInterface {
    ConnectionStrategyInterface createConnectionStrategy(ClientChannel clientChannel);
}
