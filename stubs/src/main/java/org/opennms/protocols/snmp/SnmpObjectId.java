/*
 * Replacement for OpenNMS joesnmp's org.opennms.protocols.snmp.SnmpObjectId (no registry serves
 * joesnmp): an SNMP OBJECT IDENTIFIER, written like joesnmp with a leading period (".1.3.6.1").
 */
package org.opennms.protocols.snmp;

import org.snmp4j.smi.OID;

public class SnmpObjectId implements SnmpSyntax
{
    public static final byte ASNTYPE = 0x06;

    private final OID m_oid;

    /** @param oid dotted form, with or without the leading period */
    public SnmpObjectId(String oid)
    {
        m_oid = new OID(oid.startsWith(".") ? oid.substring(1) : oid);
    }

    SnmpObjectId(OID oid)
    {
        m_oid = oid;
    }

    OID toOID()
    {
        return m_oid;
    }

    public byte typeId()
    {
        return ASNTYPE;
    }

    public String toString()
    {
        return "." + m_oid.toDottedString();
    }
}
