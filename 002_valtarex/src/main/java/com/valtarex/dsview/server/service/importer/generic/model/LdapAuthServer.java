/*
 * Read-only view of an LDAP authentication server's settings on top of AuthServer: SSL mode, bind
 * account, search bases and object classes for users and groups, the attributes linking members to
 * groups, and anonymous browsing.
 */
package com.valtarex.dsview.server.service.importer.generic.model;

public interface LdapAuthServer extends AuthServer
{
    public String getSSLMode();

    public String getBindUserName();

    public String getBindPassword();
    
    public String getSearchBaseUserDN();
    
    public String getUserKeyAttribute();
    
    public String getUserObject();
    
    public String getUserNameAttribute();
    
    public String getSearchBaseGroupDN();
    
    public String getGroupObject();
    
    public String getMemberAttribute();
    
    public String getUserNameMemberAttribute();
        
    public boolean browseAnonymous();
} // end interface
