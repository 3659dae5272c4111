/*
 * Replacement for OpenNMS joesnmp's org.opennms.protocols.snmp.SnmpSyntax (no registry serves
 * joesnmp): the common type of SNMP values, with the member the trap code calls.
 */
package org.opennms.protocols.snmp;

public interface SnmpSyntax
{
    /** @return the ASN.1/BER type of the value: 2 INTEGER, 4 OCTET STRING, 0x40 IpAddress, ... */
    byte typeId();
}
