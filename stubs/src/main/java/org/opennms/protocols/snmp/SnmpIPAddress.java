/*
 * Replacement for OpenNMS joesnmp's org.opennms.protocols.snmp.SnmpIPAddress (no registry serves
 * joesnmp): an SNMP IpAddress value (four octets).
 */
package org.opennms.protocols.snmp;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SnmpIPAddress implements SnmpSyntax
{
    public static final byte ASNTYPE = 0x40;

    private final byte[] m_data;

    public SnmpIPAddress(byte[] data)
    {
        m_data = data.clone();
    }

    public SnmpIPAddress(InetAddress address)
    {
        this(address.getAddress());
    }

    /**
     * @param address a dotted IPv4 address or a host name
     * @throws SnmpBadConversionException if it does not resolve to an IPv4 address
     */
    public SnmpIPAddress(String address) throws SnmpBadConversionException
    {
        try
        {
            byte[] data = InetAddress.getByName(address).getAddress();
            if (data.length != 4)
            {
                throw new SnmpBadConversionException("Not an IPv4 address: " + address);
            }
            m_data = data;
        }
        catch (UnknownHostException e)
        {
            throw new SnmpBadConversionException("Unknown address: " + address);
        }
    }

    /** @throws SnmpBadConversionException if the value is not four octets long */
    public InetAddress convertToIpAddress() throws SnmpBadConversionException
    {
        if (m_data.length != 4)
        {
            throw new SnmpBadConversionException("IpAddress must have 4 octets, has " + m_data.length);
        }
        try
        {
            return InetAddress.getByAddress(m_data);
        }
        catch (UnknownHostException e)
        {
            throw new SnmpBadConversionException(e.getMessage());
        }
    }

    public byte[] getString()
    {
        return m_data.clone();
    }

    public byte typeId()
    {
        return ASNTYPE;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < m_data.length; i++)
        {
            if (i > 0)
            {
                sb.append('.');
            }
            sb.append(m_data[i] & 0xff);
        }
        return sb.toString();
    }
}
