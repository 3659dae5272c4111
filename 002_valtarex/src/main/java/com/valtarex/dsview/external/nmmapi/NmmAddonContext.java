/*
 * Gives add-on code the current user's name, its oid and active zone oid, the domain and session
 * maps, client details and the DSViewInterface services.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

public interface NmmAddonContext
{
    public String getUsername();
    
    public long getUserActiveZoneOid();

    public Map getDomainMap();

    public Map getSessionMap();
    
    public DSViewInterface getDSView();
    
    public ClientInfo getClientInfo();
    
    public long getUserOid();
}
