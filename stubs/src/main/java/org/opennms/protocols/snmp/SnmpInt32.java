/*
 * Replacement for OpenNMS joesnmp's org.opennms.protocols.snmp.SnmpInt32 (no registry serves
 * joesnmp): an SNMP INTEGER value.
 */
package org.opennms.protocols.snmp;

public class SnmpInt32 implements SnmpSyntax
{
    public static final byte ASNTYPE = 0x02;

    private final int m_value;

    public SnmpInt32(int value)
    {
        m_value = value;
    }

    public int getValue()
    {
        return m_value;
    }

    public byte typeId()
    {
        return ASNTYPE;
    }

    public String toString()
    {
        return Integer.toString(m_value);
    }
}
