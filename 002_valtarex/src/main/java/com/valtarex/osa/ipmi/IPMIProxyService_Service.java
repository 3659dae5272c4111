/*
 * Service factory that gives the proxy's default address and returns an IPMIProxy, either at that
 * address or at a given URL.
 */
package com.valtarex.osa.ipmi;

public interface IPMIProxyService_Service extends javax.xml.rpc.Service {
    public java.lang.String getIPMIProxyServiceAddress();

    public IPMIProxy getIPMIProxyService() throws javax.xml.rpc.ServiceException;

    public IPMIProxy getIPMIProxyService(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
