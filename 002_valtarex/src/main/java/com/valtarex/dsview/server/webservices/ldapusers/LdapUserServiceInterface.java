/*
 * Declares the JAX-RPC service view of the LDAP user port: its endpoint address and factories that
 * return LdapUserPortTypes proxies, for the default address or a given URL.
 */
package com.valtarex.dsview.server.webservices.ldapusers;

public interface LdapUserServiceInterface extends javax.xml.rpc.Service {

/**
 * WSDL Service
 */
    public String getLdapUserServiceApiAddress();

    public LdapUserPortTypes getLdapUserServiceApi() throws javax.xml.rpc.ServiceException;

    public LdapUserPortTypes getLdapUserServiceApi(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
