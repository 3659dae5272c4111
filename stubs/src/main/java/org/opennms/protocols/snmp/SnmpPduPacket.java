/*
 * Replacement for OpenNMS joesnmp's org.opennms.protocols.snmp.SnmpPduPacket (no registry serves
 * joesnmp): an SNMPv2 PDU (here the v2 notifications the trap session receives).
 */
package org.opennms.protocols.snmp;

import java.util.ArrayList;
import java.util.List;

public class SnmpPduPacket
{
    /** PDU type of an SNMPv2 trap */
    public static final int V2TRAP = 0xa7;
    /** PDU type of an inform request */
    public static final int INFORM = 0xa6;

    private final int m_command;
    private final int m_requestId;
    private final List m_varBinds = new ArrayList();

    public SnmpPduPacket(int command, int requestId)
    {
        m_command = command;
        m_requestId = requestId;
    }

    public void addVarBind(SnmpVarBind vb)
    {
        m_varBinds.add(vb);
    }

    public SnmpVarBind[] toVarBindArray()
    {
        return (SnmpVarBind[]) m_varBinds.toArray(new SnmpVarBind[m_varBinds.size()]);
    }

    public String toString()
    {
        return "command=" + m_command + " requestId=" + m_requestId + " varbinds=" + m_varBinds;
    }
}
