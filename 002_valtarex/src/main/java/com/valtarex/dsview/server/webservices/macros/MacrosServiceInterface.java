/*
 * Lets a client read the macro endpoint address and obtain a port proxy for it or for a chosen
 * URL.
 */
package com.valtarex.dsview.server.webservices.macros;

public interface MacrosServiceInterface extends javax.xml.rpc.Service {
    public java.lang.String getMacrosServiceApiAddress();

    public MacrosPortTypes getMacrosServiceApi() throws javax.xml.rpc.ServiceException;

    public MacrosPortTypes getMacrosServiceApi(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
