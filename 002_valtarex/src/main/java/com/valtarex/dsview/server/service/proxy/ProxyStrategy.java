package com.valtarex.dsview.server.service.proxy;

import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * This is the basic strategy for the Proxy Feature.
 * The subclasses are:
 * <ul>
 *  <li>ProxyIPv4Strategy</li>
 *  <li>ProxyIPv6Strategy</li>
 * </ul>
 * Each subclass will perform the appropriate proxy checks needed to determine
 * whether or not to proxy a session based on the implementation.
 */
abstract class ProxyStrategy
{
    /**
     * Factory method to get the instance of this class.
     */
    public static ProxyStrategy getInstance(InetAddress context, String szAddrAndRanges)
    {
        // Every address that is not an Inet4Address, including null, gets the IPv6 strategy.
        if(context instanceof Inet4Address)
            return new ProxyIPv4Strategy(context, szAddrAndRanges);
        return new ProxyIPv6Strategy(context, szAddrAndRanges);
    }

    /**
     * No Proxy at all. Always establishing a legacy connection.
     */
    public boolean ignoreProxy()
    {
        // Used for PROXY_DISABLED: never proxy.
        return false;
    }

    /**
     * Always Proxy the session.
     */
    public boolean useProxy()
    {
        // Used for PROXY_ALL: proxy every session.
        return true;
    }

    /**
     * Check to see whether a session should be proxied based on whether the destination server
     * is on the same network as this client.
     */
    public abstract boolean onNetwork(InetAddress serverAddress);

    /**
     * Check to see whether the a client address is in one of the ranges defined by the
     * administrator.
     */
    public abstract boolean inRange();
}
