/*
 * Builds listener workers for a local port, and relay workers for an accepted socket toward a
 * remote address.
 */
package com.valtarex.dsview.server.spaccess.relay;

import java.net.Socket;

class NetWorkFactory{

	static ListenNetWorker createListenNetWork(boolean isSSL, String port){
		return new ListenNetWorker(isSSL,port);
	}

	static RelayNetWorker createRelayNetWork(RemoteAddress remoteAddress, Socket relaySocket){
		return new RelayNetWorker(remoteAddress, relaySocket);
	}

}
