/*
 * Client-side JAX-RPC service view that hands out RemoteSessionPortTypes proxies, either at the
 * configured default address or at an explicit URL.
 */
package com.valtarex.dsview.server.webservices.remoteSession;

public interface RemoteSessionServiceInterface extends javax.xml.rpc.Service {

    public java.lang.String getRemoteSessionServiceApiAddress();

    public RemoteSessionPortTypes getRemoteSessionServiceApi() throws javax.xml.rpc.ServiceException
	;

    public RemoteSessionPortTypes getRemoteSessionServiceApi(java.net.URL portAddress) throws javax.xml.rpc.ServiceException
	;
}
