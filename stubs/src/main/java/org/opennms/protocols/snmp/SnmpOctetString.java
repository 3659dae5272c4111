/*
 * Replacement for OpenNMS joesnmp's org.opennms.protocols.snmp.SnmpOctetString (no registry serves
 * joesnmp): an SNMP OCTET STRING value.
 */
package org.opennms.protocols.snmp;

public class SnmpOctetString implements SnmpSyntax
{
    public static final byte ASNTYPE = 0x04;

    private final byte[] m_data;

    public SnmpOctetString(byte[] data)
    {
        m_data = data == null ? new byte[0] : data.clone();
    }

    /** @return a copy of the octets */
    public byte[] getString()
    {
        return m_data.clone();
    }

    public byte typeId()
    {
        return ASNTYPE;
    }

    /** @return the octets read as text in the platform charset */
    public String toString()
    {
        return new String(m_data);
    }
}
