/*
 * Replacement for the maker's com.valtarex.lib.net.MacAddress (not served by any registry):
 * a 6-byte Ethernet address, written as upper-case hex pairs separated by ':'
 * ("00:11:22:AA:BB:CC"). Only the members the parts call.
 */
package com.valtarex.lib.net;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.util.Arrays;

/**
 * A MAC address value of 6 bytes.
 */
public class MacAddress
{
    private static final int LENGTH = 6;

    private final byte[] m_abyAddress;

    /** Parses "00:11:22:AA:BB:CC", "00-11-22-aa-bb-cc" or "001122AABBCC". */
    public MacAddress(String szAddress) throws ExceptionInvalidArgument
    {
        if (szAddress == null)
        {
            throw new ExceptionInvalidArgument("MacAddress: no address");
        }
        String szHex = szAddress.trim();
        if (szHex.matches("[0-9A-Fa-f]{1,2}([:-][0-9A-Fa-f]{1,2}){5}"))
        {
            String[] aszParts = szHex.split("[:-]");
            m_abyAddress = new byte[LENGTH];
            for (int i = 0; i < LENGTH; i++)
            {
                m_abyAddress[i] = (byte)Integer.parseInt(aszParts[i], 16);
            }
        }
        else if (szHex.matches("[0-9A-Fa-f]{12}"))
        {
            m_abyAddress = new byte[LENGTH];
            for (int i = 0; i < LENGTH; i++)
            {
                m_abyAddress[i] = (byte)Integer.parseInt(szHex.substring(2 * i, 2 * i + 2), 16);
            }
        }
        else
        {
            throw new ExceptionInvalidArgument("MacAddress: invalid address " + szAddress);
        }
    }

    /** Takes the 6 raw address bytes. */
    public MacAddress(byte[] abyAddress) throws ExceptionInvalidArgument
    {
        if (abyAddress == null || abyAddress.length != LENGTH)
        {
            throw new ExceptionInvalidArgument("MacAddress: an address has 6 bytes");
        }
        m_abyAddress = abyAddress.clone();
    }

    /** The raw address bytes (a copy). */
    public byte[] getBytes()
    {
        return m_abyAddress.clone();
    }

    /** The address as "00:11:22:AA:BB:CC". */
    public String getString()
    {
        return getString(m_abyAddress);
    }

    /**
     * Formats bytes as upper-case hex pairs separated by ':'; null or no bytes give "".
     */
    public static String getString(byte[] abyAddress)
    {
        StringBuilder sb = new StringBuilder();
        if (abyAddress != null)
        {
            for (int i = 0; i < abyAddress.length; i++)
            {
                if (i > 0)
                {
                    sb.append(':');
                }
                sb.append(Character.toUpperCase(Character.forDigit((abyAddress[i] >> 4) & 0x0F, 16)));
                sb.append(Character.toUpperCase(Character.forDigit(abyAddress[i] & 0x0F, 16)));
            }
        }
        return sb.toString();
    }

    @Override
    public String toString()
    {
        return getString();
    }

    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof MacAddress) && Arrays.equals(m_abyAddress, ((MacAddress)obj).m_abyAddress);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(m_abyAddress);
    }
}
