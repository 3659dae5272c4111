/*
 * Holds one right as a name and a state, with string constants for unit right names; the copy
 * constructor lets holders hand out independent copies, and equality covers both fields.
 */
package com.valtarex.dsview.server.service.importer.generic.model;

import org.apache.commons.lang.builder.ToStringBuilder;

public class RightElement
{

    public static final String UNIT_VIEW = "UNIT_VIEW";

    public static final String UNIT_REBOOT = "UNIT_REBOOT";

    public static final String UNIT_FLASH = "UNIT_FLASH";

    public static final String UNIT_CONFIGURE = "UNIT_CONFIGURE";

    public static final String UNIT_ADMINISTER_LOCAL_ACCTS = "UNIT_ADMINISTER_LOCAL_ACCTS";

    public static final String UNIT_ESTABLISH_TD_SESSION = "UNIT_ESTABLISH_TD_SESSION";

    public static final String UNIT_CONTROL_TD_POWER = "UNIT_CONTROL_TD_POWER";

    public static final String UNIT_ESTABLISH_VM_SESSION = "UNIT_ESTABLISH_VM_SESSION";

    public static final String UNIT_ESTABLISH_RESERVED_VM_SESSION = "UNIT_ESTABLISH_RESERVED_VM_SESSION";

    public static final String UNIT_VIEW_DATA_LOGGING = "UNIT_VIEW_DATA_LOGGING";

    private String m_szName;

    private String m_szState;

    public RightElement()
    {
    }

    /**
     * Both fields are Strings, which are immutable, so sharing them leaves the copy independent of
     * the source.
     */
    public RightElement(RightElement right)
    {
        m_szName = right.m_szName;
        m_szState = right.m_szState;
    }

    public void setName(String szName)
    {
        m_szName = szName;
    }

    public String getName()
    {
        return m_szName;
    }

    public void setState(String szState)
    {
        m_szState = szState;
    }

    public String getState()
    {
        return m_szState;
    }

    /**
     * Combines name then state with multiplier 31, a null field counting as 0: with both null the
     * result is 31*(31*1+0)+0 = 961. It uses the same two fields as equals, so the two stay
     * consistent.
     */
    public int hashCode()
    {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((m_szName == null) ? 0 : m_szName.hashCode());
        result = PRIME * result + ((m_szState == null) ? 0 : m_szState.hashCode());
        return result;
    }

    /**
     * Rights with the same name but different states are unequal; a subclass instance never equals
     * a RightElement because getClass must match.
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
        final RightElement other = (RightElement) obj;
        if (m_szName == null)
        {
            if (other.m_szName != null)
            {
                return false;
            }
        }
        else if (!m_szName.equals(other.m_szName))
        {
            return false;
        }
        if (m_szState == null)
        {
            if (other.m_szState != null)
            {
                return false;
            }
        }
        else if (!m_szState.equals(other.m_szState))
        {
            return false;
        }
        return true;
    }

    /**
     * Lists fields by reflection, so a field added later appears without changing this method.
     */
    public String toString()
    {
        return ToStringBuilder.reflectionToString(this);
    }

}
