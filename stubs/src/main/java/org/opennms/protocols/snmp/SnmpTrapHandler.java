/*
 * Replacement for OpenNMS joesnmp's org.opennms.protocols.snmp.SnmpTrapHandler (no registry serves
 * joesnmp): the receiver of the traps and errors of an SnmpTrapSession.
 */
package org.opennms.protocols.snmp;

import java.net.InetAddress;

public interface SnmpTrapHandler
{
    /** An SNMPv2 trap or inform was received. */
    void snmpReceivedTrap(SnmpTrapSession session, InetAddress agent, int port,
        SnmpOctetString community, SnmpPduPacket pdu);

    /** An SNMPv1 trap was received. */
    void snmpReceivedTrap(SnmpTrapSession session, InetAddress agent, int port,
        SnmpOctetString community, SnmpPduTrap pdu);

    /** The session hit an error; see the ERROR_ codes of SnmpTrapSession. */
    void snmpTrapSessionError(SnmpTrapSession session, int error, Object ref);
}
