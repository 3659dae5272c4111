/*
 * Replacement for the maker's com.valtarex.lib.net.InterfaceInfo (not served by any registry):
 * the addresses and networks of this host's interfaces, read through
 * java.net.NetworkInterface. Only the members the parts call.
 */
package com.valtarex.lib.net;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * One address of a local interface together with its network prefix length.
 */
public class InterfaceInfo
{
    private final byte[] m_abyAddress;
    private final int m_nPrefixLength;

    private InterfaceInfo(InetAddress address, int nPrefixLength)
    {
        m_abyAddress = address.getAddress();
        m_nPrefixLength = nPrefixLength;
    }

    /**
     * One entry per address of every interface that is up; null if the interfaces cannot be read.
     */
    public static InterfaceInfo[] getAll()
    {
        try
        {
            List list = new ArrayList();
            Enumeration enumIfaces = NetworkInterface.getNetworkInterfaces();
            while (enumIfaces != null && enumIfaces.hasMoreElements())
            {
                NetworkInterface ni = (NetworkInterface)enumIfaces.nextElement();
                if (!ni.isUp())
                {
                    continue;
                }
                for (InterfaceAddress ia : ni.getInterfaceAddresses())
                {
                    if (ia.getAddress() != null)
                    {
                        list.add(new InterfaceInfo(ia.getAddress(), ia.getNetworkPrefixLength()));
                    }
                }
            }
            return (InterfaceInfo[])list.toArray(new InterfaceInfo[list.size()]);
        }
        catch (SocketException se)
        {
            return null;
        }
    }

    /**
     * True if the address (4 or 16 raw bytes) lies on this interface's network, i.e. agrees with
     * the interface address in the first prefix-length bits. Addresses of the other family never
     * match.
     */
    public boolean isInNetwork(byte[] abyAddress)
    {
        if (abyAddress == null || abyAddress.length != m_abyAddress.length)
        {
            return false;
        }
        int nBits = Math.min(Math.max(m_nPrefixLength, 0), m_abyAddress.length * 8);
        for (int i = 0; i < nBits; i++)
        {
            int nMask = 0x80 >> (i % 8);
            if ((abyAddress[i / 8] & nMask) != (m_abyAddress[i / 8] & nMask))
            {
                return false;
            }
        }
        return true;
    }
}
