/*
 * Replacement for OpenNMS joesnmp's org.opennms.protocols.snmp.SnmpVarBind (no registry serves
 * joesnmp): one variable binding, an object identifier with its value.
 */
package org.opennms.protocols.snmp;

public class SnmpVarBind
{
    private final SnmpObjectId m_name;
    private final SnmpSyntax m_value;

    public SnmpVarBind(String name, SnmpSyntax value)
    {
        this(new SnmpObjectId(name), value);
    }

    public SnmpVarBind(SnmpObjectId name, SnmpSyntax value)
    {
        m_name = name;
        m_value = value;
    }

    public SnmpObjectId getName()
    {
        return m_name;
    }

    public SnmpSyntax getValue()
    {
        return m_value;
    }

    public String toString()
    {
        return m_name + " = " + m_value;
    }
}
