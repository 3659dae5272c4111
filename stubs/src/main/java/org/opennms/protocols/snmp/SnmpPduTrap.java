/*
 * Replacement for OpenNMS joesnmp's org.opennms.protocols.snmp.SnmpPduTrap (no registry serves
 * joesnmp): an SNMPv1 trap PDU.
 */
package org.opennms.protocols.snmp;

import java.util.ArrayList;
import java.util.List;

public class SnmpPduTrap
{
    /** PDU type of an SNMPv1 trap */
    public static final int TRAP = 0xa4;

    private SnmpObjectId m_enterprise = new SnmpObjectId(".0.0");
    private SnmpIPAddress m_agentAddress = new SnmpIPAddress(new byte[4]);
    private int m_generic = 0;
    private int m_specific = 0;
    private long m_timeStamp = 0;
    private final List m_varBinds = new ArrayList();

    public SnmpPduTrap()
    {
    }

    public SnmpObjectId getEnterprise()
    {
        return m_enterprise;
    }

    public void setEnterprise(String enterprise)
    {
        m_enterprise = new SnmpObjectId(enterprise);
    }

    public void setEnterprise(SnmpObjectId enterprise)
    {
        m_enterprise = enterprise;
    }

    public SnmpIPAddress getAgentAddress()
    {
        return m_agentAddress;
    }

    public void setAgentAddress(SnmpIPAddress agentAddress)
    {
        m_agentAddress = agentAddress;
    }

    public int getGeneric()
    {
        return m_generic;
    }

    public void setGeneric(int generic)
    {
        m_generic = generic;
    }

    public int getSpecific()
    {
        return m_specific;
    }

    public void setSpecific(int specific)
    {
        m_specific = specific;
    }

    /** @return the agent's sysUpTime in hundredths of a second */
    public long getTimeStamp()
    {
        return m_timeStamp;
    }

    public void setTimeStamp(long timeStamp)
    {
        m_timeStamp = timeStamp;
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
        return "enterprise=" + m_enterprise + " agent=" + m_agentAddress + " generic=" + m_generic
            + " specific=" + m_specific + " timestamp=" + m_timeStamp + " varbinds=" + m_varBinds;
    }
}
