/*
 * Read-only view of a server's Active Directory settings: SSL mode, domain, browse credentials,
 * search DNs and the anonymous-browse flag.
 */
package com.valtarex.dsview.server.service.importer.generic.model;

public interface ActiveDirectoryAuthServer extends AuthServer {

    public String getSSLMode();
   
    public String getDomain();
    
    public String getBrowseUserName();
    
    public String getBrowseUserPassword();
    
    public String getSearchUserDN();
    
    public String getSearchGroupDN();
    
    public boolean browseAnonymous();
    
}
