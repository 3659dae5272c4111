package com.valtarex.dsview.server.nmms.data;

import com.valtarex.dsview.server.service.nmm.DataFieldInfo;
import com.valtarex.protocols.snmp.TypeConversion;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * DataFieldInfo for a field with a fixed set of allowed values
 * 
 */
public class EnumDataFieldInfo implements DataFieldInfo
{
    /** The enumerated values */
    private HashSet m_values = new HashSet();
    
    /** The name */
    private String m_szName;
    
    /** Readable flag */
    private boolean m_bReadable;
    
    /** Writeable flag */
    private boolean m_bWriteable;
    
    /**
     * Constructor
     * <br/><b>SecurityDoc:</b> n/a
     * @param szName The name
     * @param values The enumerated values allowed
     * @param bReadable Readable flag
     * @param bWriteable Writeable flag
     */
    public EnumDataFieldInfo(String szName, Collection values,  boolean bReadable, boolean bWriteable)
    {
        m_bReadable = bReadable;
        m_bWriteable = bWriteable;
        m_szName = szName;
        // The values are copied, so later changes to the passed collection have no effect.
        m_values.addAll(values);
    }
    
    public boolean validate(Object obj)
    {
        obj = TypeConversion.asString(obj);
        // Matching is done on the string form, so Boolean.TRUE validates against "true".
        return m_values.contains(obj);
    }
    
    public int getType()
    {
        return 2;
    }
    
    public String getName()
    {
        return m_szName;
    }
    
    public Set getValues()
    {
        // This is a read-only view, so callers cannot change the allowed values.
        return Collections.unmodifiableSet(m_values);
    }
    
    public boolean isReadable()
    {
        return m_bReadable;
    }
    
    public boolean isWriteable()
    {
        return m_bWriteable;
    }
    
    public String toString()
    {
        return "Name: " + getName() +
        "  Type: " + getType() + 			
        "  Access: " + (isReadable() ? (isWriteable() ? "rw" : "ro") : ( isWriteable() ? "wo" : "na") ) +
        "  Values: " + getValues();
    }
}
