/*
 * Replacement for the maker's com.valtarex.lib.net.IpAddress (not served by any registry):
 * an IPv4 or IPv6 address held as its raw bytes, parsed and formatted through
 * java.net.InetAddress. Only the members the parts call.
 */
package com.valtarex.lib.net;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * An IP address value: 4 bytes for IPv4, 16 for IPv6. Only numeric addresses are accepted; host
 * names are never looked up.
 */
public class IpAddress
{
    private final byte[] m_abyAddress;

    /** Parses a dotted IPv4 address ("10.0.0.1") or a numeric IPv6 address ("0:0:0:0:0:0:0:0"). */
    public IpAddress(String szAddress) throws ExceptionInvalidArgument
    {
        m_abyAddress = parse(szAddress);
    }

    /** Takes the raw address bytes, 4 for IPv4 or 16 for IPv6. */
    public IpAddress(byte[] abyAddress) throws ExceptionInvalidArgument
    {
        if (abyAddress == null || (abyAddress.length != 4 && abyAddress.length != 16))
        {
            throw new ExceptionInvalidArgument("IpAddress: an address has 4 or 16 bytes");
        }
        m_abyAddress = abyAddress.clone();
    }

    /** Takes an IPv4 address as the unsigned number of its 4 bytes (0 to 0xFFFFFFFF). */
    public IpAddress(long lAddress) throws ExceptionInvalidArgument
    {
        if (lAddress < 0 || lAddress > 0xFFFFFFFFL)
        {
            throw new ExceptionInvalidArgument("IpAddress: " + lAddress + " is not an IPv4 address");
        }
        m_abyAddress = toBytes(lAddress);
    }

    /** The raw address bytes (a copy). */
    public byte[] getBytes()
    {
        return m_abyAddress.clone();
    }

    /** The address in its numeric text form, dotted for IPv4. */
    public String getString()
    {
        try
        {
            return InetAddress.getByAddress(m_abyAddress).getHostAddress();
        }
        catch (UnknownHostException uhe)
        {
            // cannot happen: the length is checked on construction
            throw new IllegalStateException(uhe);
        }
    }

    @Override
    public String toString()
    {
        return getString();
    }

    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof IpAddress) && Arrays.equals(m_abyAddress, ((IpAddress)obj).m_abyAddress);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(m_abyAddress);
    }

    /** The unsigned number of this IPv4 address; an IPv6 address is refused. */
    public long getLong() throws ExceptionInvalidArgument
    {
        return getLong(m_abyAddress);
    }

    /** The unsigned number of a dotted IPv4 address, e.g. "10.0.0.1" gives 167772161. */
    public static long getLong(String szAddress) throws ExceptionInvalidArgument
    {
        return getLong(parse(szAddress));
    }

    /** The unsigned number of 4 IPv4 address bytes; any other length is refused. */
    public static long getLong(byte[] abyAddress) throws ExceptionInvalidArgument
    {
        if (abyAddress == null || abyAddress.length != 4)
        {
            throw new ExceptionInvalidArgument("IpAddress: not an IPv4 address");
        }
        long lValue = 0;
        for (int i = 0; i < 4; i++)
        {
            lValue = (lValue << 8) | (abyAddress[i] & 0xFF);
        }
        return lValue;
    }

    /** The dotted IPv4 text of an unsigned address number, e.g. 167772161 gives "10.0.0.1". */
    public static String getString(long lAddress) throws ExceptionInvalidArgument
    {
        return new IpAddress(lAddress).getString();
    }

    private static byte[] toBytes(long lAddress)
    {
        return new byte[] { (byte)(lAddress >> 24), (byte)(lAddress >> 16), (byte)(lAddress >> 8), (byte)lAddress };
    }

    private static byte[] parse(String szAddress) throws ExceptionInvalidArgument
    {
        if (szAddress == null)
        {
            throw new ExceptionInvalidArgument("IpAddress: no address");
        }
        String szText = szAddress.trim();
        if (szText.indexOf(':') >= 0)
        {
            // numeric IPv6 (InetAddress does not look up text containing ':')
            String szV6 = szText;
            if (szV6.startsWith("[") && szV6.endsWith("]"))
            {
                szV6 = szV6.substring(1, szV6.length() - 1);
            }
            if (!szV6.matches("[0-9A-Fa-f:][0-9A-Fa-f:.]*(%[0-9A-Za-z_.]+)?"))
            {
                throw new ExceptionInvalidArgument("IpAddress: invalid address " + szAddress);
            }
            try
            {
                byte[] aby = InetAddress.getByName(szV6).getAddress();
                if (aby.length == 4)
                {
                    // an IPv4-mapped address comes back as IPv4 bytes; keep the IPv6 form
                    byte[] aby16 = new byte[16];
                    aby16[10] = (byte)0xFF;
                    aby16[11] = (byte)0xFF;
                    System.arraycopy(aby, 0, aby16, 12, 4);
                    aby = aby16;
                }
                return aby;
            }
            catch (UnknownHostException uhe)
            {
                throw new ExceptionInvalidArgument("IpAddress: invalid address " + szAddress);
            }
        }
        String[] aszParts = szText.split("\\.", -1);
        if (aszParts.length != 4)
        {
            throw new ExceptionInvalidArgument("IpAddress: invalid address " + szAddress);
        }
        byte[] aby = new byte[4];
        for (int i = 0; i < 4; i++)
        {
            String szPart = aszParts[i];
            if (szPart.length() == 0 || szPart.length() > 3 || !szPart.matches("[0-9]+"))
            {
                throw new ExceptionInvalidArgument("IpAddress: invalid address " + szAddress);
            }
            int nValue = Integer.parseInt(szPart);
            if (nValue > 255)
            {
                throw new ExceptionInvalidArgument("IpAddress: invalid address " + szAddress);
            }
            aby[i] = (byte)nValue;
        }
        return aby;
    }
}
