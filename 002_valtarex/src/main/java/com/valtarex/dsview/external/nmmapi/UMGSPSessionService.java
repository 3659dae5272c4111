/*
 * Lets add-ons test whether an address is proxied for a session and look up the DSView address for
 * a session. It also requests and confirms session reservations through network maps.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

public interface UMGSPSessionService 
{
    public boolean isProxied(String ipAddress, String sessionId) 
        throws DSViewException;
             
    public String getDsviewIP(String sessionId) 
        throws DSViewException;

    public Map requestSesssionReservation(Map network) 
        throws DSViewException;
    
    public boolean confirmSesssionReservation(Map network) 
        throws DSViewException;
}
