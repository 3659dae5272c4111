/*
 * Package-private base view giving a server's name, host and port.
 */
package com.valtarex.dsview.server.service.importer.generic.model;

interface AuthServer {

    public String getName();
    
    public String getHostname();
    
    public String getPort();
    
}
