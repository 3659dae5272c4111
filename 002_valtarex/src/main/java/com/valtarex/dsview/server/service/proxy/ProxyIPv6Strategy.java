package com.valtarex.dsview.server.service.proxy;

import com.valtarex.dsview.server.util.IPv6Util;
import com.valtarex.dsview.server.util.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is the IPv6 Strategy used by ProxyService to determine
 * whether or not an IP address is valid within a range.
 * @see ProxyService
 */
class ProxyIPv6Strategy extends ProxyStrategy
{
    private InetAddress m_iaIpAddress;
    private String m_szAddrAndRanges;
    private static final Integer DEFAULT_PREFIX = Integer.valueOf("128");

    public ProxyIPv6Strategy(InetAddress iaIpAddress, String szAddrAndRanges)
    {
        m_iaIpAddress = iaIpAddress;
        m_szAddrAndRanges = szAddrAndRanges;
    }

    /**
     * This check to see whether a server address is in the same
     * network as the client and should be proxied.
     * @param serverAddress the server addres the client is trying to connect to.
     */
    public boolean onNetwork(InetAddress serverAddress)
    {
        // The client's /64 is taken as its network whatever prefix its interface really has.
        IPv6Util ipUtil = new IPv6Util(m_iaIpAddress, 64);
        // True if the serverAddress is in client's /64 network
        return ipUtil.isInNetwork(serverAddress);
    }

    /**
     * This check to see whether a client address is in one of the
     * ranges provided by the administrator.
     */
    public boolean inRange()
    {
        Map addresses = convertToIpv6Addresses();
        if(addresses == null || addresses.isEmpty())
            return false;

        for(Iterator iter = addresses.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iter.next();
            InetAddress ia = null;
            try
            {
                ia = InetAddress.getByName((String)entry.getKey());
            }
            catch(UnknownHostException ex)
            {
                // Text that does not resolve as an address is skipped and the remaining entries
                // are still tried.
                continue;
            }
            // The network is built around the client using the entry's prefix, then tested against
            // the entry's address.
            IPv6Util ipUtil = new IPv6Util(m_iaIpAddress, (Integer)entry.getValue());
            if(ipUtil.isInNetwork(ia))
                return true;

        }

        return false;
    }

    private Map convertToIpv6Addresses()
    {
        Map addresses = new HashMap();
        // A hyphen with any spaces around it becomes a comma, so both ends of "a - b" are treated
        // as separate addresses, each matched on its own prefix rather than as a span.
        String temp = m_szAddrAndRanges.replaceAll("\\s*\\-\\s*", ",");
        String [] szRanges = temp.split(",");
        if(szRanges == null || szRanges.length == 0)
            return Collections.EMPTY_MAP;

        for(int i = 0; i < szRanges.length; i++)
        {
            // IPv4 entries in the shared list are skipped, since an IPv6 client is never matched
            // against them.
            if(Utils.isValidIPv4(szRanges[i]))
                continue;

            int indx = szRanges[i].indexOf("/");
            // An entry with no "/suffix" gets prefix 128, so only that exact address matches.
            Integer prefix = DEFAULT_PREFIX;
            // A slash at position 0 is not treated as a prefix, and the whole text is kept as the
            // key.
            if(indx > 0)
            {
                try
                {
                    prefix = Integer.valueOf(szRanges[i].substring(indx + 1, szRanges[i].length()));
                }
                catch(NumberFormatException nfe)
                {
                    // An entry whose prefix is not a number is dropped rather than defaulted.
                    continue;
                }
            }
            // Keys are unique, so a repeated address keeps only the prefix given last.
            addresses.put(indx > 0 ? szRanges[i].substring(0, indx) : szRanges[i], prefix);
        }

        return addresses;
    }


}
