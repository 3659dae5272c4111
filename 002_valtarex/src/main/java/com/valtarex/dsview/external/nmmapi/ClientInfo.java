/*
 * Exposes a client's time zone, an untyped locale list and its network address.
 */
package com.valtarex.dsview.external.nmmapi;

import java.net.InetAddress;
import java.util.List;
import java.util.TimeZone;

public interface ClientInfo
{
    public TimeZone getTimeZone();

    public List getLocales();
    
    public InetAddress getClientAddress();
}
