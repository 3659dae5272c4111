/*
 * Contract for plugin network connections: open from an entity map of device attributes, close,
 * and report the local address.
 */
package com.valtarex.genericPduPlugin.network;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Map;

public interface PluginNetConnection {

	public abstract void openConnection(Map m)
			throws UnknownHostException, IOException, Exception;
	
	public abstract void closeConnection() throws UnknownHostException, IOException, Exception;
	
	public abstract String getHostAddress();

}
