package com.valtarex.dsview.server.service.proxy;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.InterfaceInfo;
import com.valtarex.lib.net.IpAddress;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is the IPv4 Strategy used by ProxyService
 * @see ProxyService
 */
class ProxyIPv4Strategy extends ProxyStrategy
{
    private InetAddress m_iaIpAddress;
    private String m_szAddrAndRanges;

    public ProxyIPv4Strategy(InetAddress iaIpAddress, String szAddrAndRanges)
    {
        m_iaIpAddress = iaIpAddress;
        m_szAddrAndRanges = szAddrAndRanges;
    }

    /**
     * This checks whether the client address lies outside the networks of all
     * local interfaces; returns false when it is on one of them.
     * @param serverAddress the server address the client is trying to connect to (not used here).
     */
    public boolean onNetwork(InetAddress serverAddress)
    {
        InterfaceInfo [] ii = InterfaceInfo.getAll();
        // A null interface list leaves the client counted as off every network, so this returns
        // true.
        for (int x = 0; (ii != null) && (x < ii.length); x++)
        {
            // Only the client address is tested, against each local interface's network.
            if (ii[x].isInNetwork(m_iaIpAddress.getAddress())) {
                return false;
            }
        }
        return true;
    }

    /**
     * This check to see whether a client address is in one of the ranges provided by the administrator.
     */
    public boolean inRange()
    {
        long lIp = 0;
        try
        {
            // The 4-byte address is turned into a number so it can be compared with the numeric
            // bounds of each range.
            lIp = IpAddress.getLong(m_iaIpAddress.getAddress());
        }
        catch (ExceptionInvalidArgument eia)
        {
            Trace.logError("ProxyIPv4Strategy:inRange", "InetAddress Failed To Convert to Long, Perhaps it's IPv6", eia);
            return false;
        }

        List ranges = convertToRanges();
        if (null != ranges)
        {
            // Entries are consumed in pairs, low then high, matching the order convertToRanges
            // adds them.
            for (Iterator iter = ranges.iterator(); iter.hasNext();)
            {
                Long lLowIp = (Long) iter.next();
                Long lHighIp = (Long) iter.next();

                // Both bounds are inclusive; a pair given as high-low matches nothing.
                if((lIp >= lLowIp.longValue()) && (lIp <= lHighIp.longValue()))
                    return true;
            }
        }

        return false;
    }

    private List convertToRanges()
    {
        List ranges = new ArrayList();
        String szRanges = m_szAddrAndRanges.replaceAll("[^\\d\\.\\-,]", "");
        String [] aszRanges = szRanges.split(",");
        for (int i = 0; i < aszRanges.length; i++)
        {
            String [] aszRange = aszRanges[i].split("-");
            try
            {
                long lLowIp = IpAddress.getLong(aszRange[0]);
                long lHighIp = lLowIp;
                if (aszRange.length != 1)
                    lHighIp = IpAddress.getLong(aszRange[1]);

                // The list holds flat low/high pairs; inRange reads them two at a time, so both
                // values must always be added together.
                ranges.add(new Long(lLowIp));
                ranges.add(new Long(lHighIp));
            }
            catch (ExceptionInvalidArgument eia)
            {
                // A malformed entry is logged and skipped, and the remaining entries are still
                // parsed.
                Trace.logError("ProxyService:convertToRanges", "Invalid IP In Range " + aszRanges[i], eia);
            }
        }
        return ranges;
    }
}
