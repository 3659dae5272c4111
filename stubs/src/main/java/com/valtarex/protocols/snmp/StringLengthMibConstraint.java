/*
 * Replacement for the maker's com.valtarex.protocols.snmp.StringLengthMibConstraint (not served by
 * any registry): the inclusive bounds on the length of a text value a MIB node allows.
 */
package com.valtarex.protocols.snmp;

public class StringLengthMibConstraint
{
    private final int m_nMinLength;
    private final int m_nMaxLength;

    public StringLengthMibConstraint(int nMinLength, int nMaxLength)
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
