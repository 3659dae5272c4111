/*
 * Client-side JAX-RPC service contract for the unit service, exposing the default endpoint address
 * and two ways to obtain a UnitPortTypes proxy.
 */
package com.valtarex.dsview.server.webservices.units;

public interface UnitServiceInterface extends javax.xml.rpc.Service {
    public java.lang.String getUnitServiceApiAddress();

    public UnitPortTypes getUnitServiceApi() throws javax.xml.rpc.ServiceException;

    public UnitPortTypes getUnitServiceApi(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
