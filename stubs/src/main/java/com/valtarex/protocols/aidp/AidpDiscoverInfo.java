/*
 * Replacement for the maker's com.valtarex.protocols.aidp.AidpDiscoverInfo (not served by any
 * registry): what an appliance tells about itself in an AIDP discovery answer, or the IP settings
 * sent to it: model, MAC address, IP address, subnet mask, gateway, and for IPv6 the host name,
 * prefix length and address mode.
 */
package com.valtarex.protocols.aidp;

import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;

public class AidpDiscoverInfo
{
    private final int m_nModel;
    private final MacAddress m_macAddress;
    private final IpAddress m_ipAddress;
    private final IpAddress m_subnetMask;
    private final IpAddress m_gateway;
    private final String m_szHostName;
    private final int m_nPrefixLength;
    private final int m_nMode;

    public AidpDiscoverInfo(int nModel, MacAddress macAddress, IpAddress ipAddress, IpAddress subnetMask, IpAddress gateway)
    {
        this(nModel, macAddress, ipAddress, subnetMask, gateway, "", 0, 1);
    }

    public AidpDiscoverInfo(int nModel, MacAddress macAddress, IpAddress ipAddress, IpAddress subnetMask,
            IpAddress gateway, String szHostName, int nPrefixLength, int nMode)
    {
        m_nModel = nModel;
        m_macAddress = macAddress;
        m_ipAddress = ipAddress;
        m_subnetMask = subnetMask;
        m_gateway = gateway;
        m_szHostName = szHostName;
        m_nPrefixLength = nPrefixLength;
        m_nMode = nMode;
    }

    public int getModel()
    {
        return m_nModel;
    }

    public MacAddress getMacAddress()
    {
        return m_macAddress;
    }

    public IpAddress getIpAddress()
    {
        return m_ipAddress;
    }

    public IpAddress getSubnetMask()
    {
        return m_subnetMask;
    }

    public IpAddress getGateway()
    {
        return m_gateway;
    }

    public String getHostName()
    {
        return m_szHostName;
    }

    public int getPrefixLength()
    {
        return m_nPrefixLength;
    }

    public int getMode()
    {
        return m_nMode;
    }
}
