/*
 * Describes one connection of a unit: its target, a type string, a port and an optional custom
 * port label. Identity is the port and target alone, which UnitElement.addConnection relies on
 * when it skips connections already in its list.
 */
package com.valtarex.dsview.server.service.importer.generic.model;

import org.apache.commons.lang.builder.ToStringBuilder;

public class UnitConnectionElement
{
    /**
     * Connection type values; setType stores any string without checking it against them.
     */
    public static final String KVM_CONN = "Kvm";

    public static final String SERIAL_CONN = "Serial";

    public static final String POWER_CONN = "Power";

    public static final String SPC_CONN = "Spc";

    public static final String IPMI_CONN = "Ipmi";

    public static final String KVM_DVC_EMB_CONN = "KvmDvcEmb";

    public static final String KVM_NEC_IPF_CONN = "KvmNecIpf";

    public static final String KVM_DELL_DRAC_CONN = "KvmDellDrac";

    public static final String IBM_RSA_CONN = "IbmRsa";

    public static final String CLI_CONN = "Cli";

    public static final String PMD_CONN = "Pmd";

    public static final String SOL_CONN = "Sol";

    public static final String TERMINAL_SERVICES_CONN = "TerminalServices";

    public static final String VNC_CONN = "Vnc";

    public static final String XTERM_CONN = "Xterm";

    public static final String NX_CONN = "Nx";

    private String m_szTarget;

    private String m_szType;

    private String m_szPort;

    /**
     * Free label for the port, copied but ignored by equals and hashCode.
     */
    private String m_szCustomPortLabel;

    public UnitConnectionElement()
    {
    }

    /**
     * Copies all four String fields; Strings are immutable, so the copy is fully detached.
     */
    public UnitConnectionElement(UnitConnectionElement unitConnectionElement)
    {
        m_szTarget = unitConnectionElement.m_szTarget;
        m_szType = unitConnectionElement.m_szType;
        m_szPort = unitConnectionElement.m_szPort;
        m_szCustomPortLabel = unitConnectionElement.m_szCustomPortLabel;
    }

    public String getType()
    {
        return m_szType;
    }

    public void setType(String szType)
    {
        this.m_szType = szType;
    }

    public String getTarget()
    {
        return m_szTarget;
    }

    public void setTarget(String szUnitName)
    {
        this.m_szTarget = szUnitName;
    }

    public String getPort()
    {
        return m_szPort;
    }

    public void setPort(String szPort)
    {
        this.m_szPort = szPort;
    }

    public String getCustomPortLabel()
    {
        return m_szCustomPortLabel;
    }

    public void setCustomPortLabel(String szCustomPortLabel)
    {
        m_szCustomPortLabel = szCustomPortLabel;
    }

    /**
     * Uses only port and target so it stays consistent with equals; type and custom label do not
     * affect the hash. With both null the result is 31*31 = 961.
     */
    public int hashCode()
    {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((m_szPort == null) ? 0 : m_szPort.hashCode());
        result = PRIME * result + ((m_szTarget == null) ? 0 : m_szTarget.hashCode());
        return result;
    }

    /**
     * Two connections with the same port and target are equal even with different types, so adding
     * a Serial and then a Power connection on port "1" of the same target keeps only the Serial
     * one in a UnitElement.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final UnitConnectionElement other = (UnitConnectionElement) obj;
        if (m_szPort == null)
        {
            if (other.m_szPort != null)
            {
                return false;
            }
        }
        else if (!m_szPort.equals(other.m_szPort))
        {
            return false;
        }
        if (m_szTarget == null)
        {
            if (other.m_szTarget != null)
            {
                return false;
            }
        }
        else if (!m_szTarget.equals(other.m_szTarget))
        {
            return false;
        }
        return true;
    }

    /**
     * Reflection-based, so it shows type and label even though equality ignores them.
     */
    public String toString()
    {
        return ToStringBuilder.reflectionToString(this);
    }

}
