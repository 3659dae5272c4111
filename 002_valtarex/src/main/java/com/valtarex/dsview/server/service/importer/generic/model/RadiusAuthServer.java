/*
 * Read-only RADIUS settings over AuthServer: authentication type and shared secret.
 */
package com.valtarex.dsview.server.service.importer.generic.model;

public interface RadiusAuthServer extends AuthServer
{ 
    public String getAuthType();
    public String getSecret();
    
} // end interface
