/*
 * Declares the client-side JAX-RPC service contract: the default endpoint address of the single
 * port, and two ways to obtain a UserGroupPortTypes proxy, either at that address or at an
 * explicit URL.
 */
package com.valtarex.dsview.server.webservices.usergroups;

public interface UserGroupServiceInterface extends javax.xml.rpc.Service {
    public java.lang.String getLDAPUserGroupServiceApiAddress();

    public com.valtarex.dsview.server.webservices.usergroups.UserGroupPortTypes getLDAPUserGroupServiceApi() throws javax.xml.rpc.ServiceException;

    public com.valtarex.dsview.server.webservices.usergroups.UserGroupPortTypes getLDAPUserGroupServiceApi(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
