/*
 * Replacement for the maker's com.valtarex.protocols.snmp.IntMibConstraint (not served by any
 * registry): a single integer value a MIB node allows.
 */
package com.valtarex.protocols.snmp;

public class IntMibConstraint
{
    private final int m_nValue;

    public IntMibConstraint(int nValue)
    {
        m_nValue = nValue;
    }

    public int getValue()
    {
        return m_nValue;
    }
}
