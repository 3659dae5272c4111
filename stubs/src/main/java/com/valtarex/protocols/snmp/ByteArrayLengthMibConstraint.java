/*
 * Replacement for the maker's com.valtarex.protocols.snmp.ByteArrayLengthMibConstraint (not served by
 * any registry): the inclusive bounds on the size of an octet string value a MIB node allows.
 */
package com.valtarex.protocols.snmp;

public class ByteArrayLengthMibConstraint
{
    private final int m_nMinLength;
    private final int m_nMaxLength;

    public ByteArrayLengthMibConstraint(int nMinLength, int nMaxLength)
    {
        m_nMinLength = nMinLength;
        m_nMaxLength = nMaxLength;
    }

    public int getMinLength()
    {
        return m_nMinLength;
    }

    public int getMaxLength()
    {
        return m_nMaxLength;
    }
}
