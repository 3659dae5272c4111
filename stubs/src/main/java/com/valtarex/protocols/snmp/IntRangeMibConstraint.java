/*
 * Replacement for the maker's com.valtarex.protocols.snmp.IntRangeMibConstraint (not served by any
 * registry): the inclusive range of integer values a MIB node allows.
 */
package com.valtarex.protocols.snmp;

public class IntRangeMibConstraint
{
    private final int m_nLow;
    private final int m_nHigh;

    public IntRangeMibConstraint(int nLow, int nHigh)
    {
        m_nLow = nLow;
        m_nHigh = nHigh;
    }

    public int getLow()
    {
        return m_nLow;
    }

    public int getHigh()
    {
        return m_nHigh;
    }
}
