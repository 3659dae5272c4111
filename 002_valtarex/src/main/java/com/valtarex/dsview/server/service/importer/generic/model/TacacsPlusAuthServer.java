/*
 * Read-only TACACS+ settings over AuthServer: auth type, secret, service, and the method, service,
 * protocol and attribute for group lookup.
 */
package com.valtarex.dsview.server.service.importer.generic.model;

public interface TacacsPlusAuthServer extends AuthServer
{
    public String getAuthType()   ;
    public String getSecret();
    public String getService();
    public String getGroupAuthMethod(); 
    public String getGroupService();
    public String getGroupProtocol();
    public String getGroupAttributeName(); 
} // end interface
