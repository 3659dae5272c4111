/*
 * Tests whether IPv6 addresses share a given leading bit prefix with a reference address. The
 * constructor keeps the reference address's first prefix bits as a BitSet. isInNetwork extracts
 * the same bits from a candidate and compares them; IPv4 addresses are rejected by the constructor
 * and never match.
 */
package com.valtarex.dsview.server.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.text.StringCharacterIterator;
import java.util.BitSet;

public class IPv6Util
{

    private static final String CNAME = "IPv6Util";
    
    private final InetAddress m_iaIpAddress;
    private int m_szPrefix;
    private final BitSet m_bsNetworkMask;

    public IPv6Util(InetAddress iaIpAddress, int szPrefix)
    {
        if (iaIpAddress instanceof Inet4Address)
        {
            throw new IllegalArgumentException(
                    "Only Inet6Address types are supported.");
        }

        // A prefix outside 1 to the address bit length falls back to the full length: for a
        // 16-byte address, 0 or 200 becomes 128, which then matches only the exact address.
        byte[] addressBytes = iaIpAddress.getAddress();
        // If prefix is out of bounds, set appropriately
        if (szPrefix > 0 && szPrefix <= (addressBytes.length * 8))
            m_szPrefix = szPrefix;
        else
            m_szPrefix = addressBytes.length * 8;
        this.m_iaIpAddress = iaIpAddress;

        // m_szPrefix must be set before this call, because getBitSet reads it.
        this.m_bsNetworkMask = getBitSet(iaIpAddress);
    }

    public boolean isInNetwork(InetAddress iaIpAddress)
    {
        if (iaIpAddress instanceof Inet4Address)
            return false;
        
        BitSet test = getBitSet(iaIpAddress);

        // XOR clears every bit where the two agree, so an empty result means the prefixes are
        // equal; with prefix 64, 2001:db8::1 and 2001:db8::ffff match.
        test.xor(m_bsNetworkMask);

        return (test.cardinality() == 0);
    }

    /**
     * Spells each byte as 8 unsigned binary digits: byte -1 becomes 255, written "11111111", and
     * byte 5 becomes "101", padded to "00000101". Bit i of the result is the i-th character within
     * the first m_szPrefix digits.
     */
    private BitSet getBitSet(InetAddress iaIpAddress)
    {
        byte[] ipSegments = iaIpAddress.getAddress();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < ipSegments.length; i++)
        {
            String bs = Integer.toBinaryString(ipSegments[i] < 0 ? ipSegments[i]+256:ipSegments[i]);

            if (bs.length() < 8)
                addPadding(sb, 8 - bs.length());
            sb.append(bs);
        }

        BitSet mask = new BitSet(m_szPrefix);
        StringCharacterIterator it = new StringCharacterIterator(sb.substring(0, m_szPrefix));
        for (char ch = it.first(); ch != StringCharacterIterator.DONE; ch = it.next())
        {
            mask.set(it.getIndex(), (ch == '1' ? true : false));
        }

        return mask;
    }

    private void addPadding(StringBuffer sb, int count)
    {
        for (int i = 0; i < count; i++)
        {
            sb.append("0");
        }
    }

}
