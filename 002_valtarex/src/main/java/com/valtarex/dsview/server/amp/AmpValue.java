package com.valtarex.dsview.server.amp;

import com.valtarex.dsview.server.service.nmm.DataFieldInfo;

/**
 * This class provides strong typing for the raw data inside the AMP.
 * The AMP is a tree of Maps of Object (no shock) that represents the
 * old DSView structures. In order to provide strong typing and
 * capabilities enumeration without the intrusion of AMP bindings, this
 * class might be used to store a cache of metadata that represents the
 * type of the raw data inside the AMP for a particular field.
 * <p>
 * The storage of the value is routed directly to the AMP: get, set
 * operations will be forwarded. This class is generally directly placed
 * in the AMP tree in place of Objects.
 */

public class AmpValue
{
    private ExpandableMap m_backingMap;
    private DataFieldInfo m_dfi;
    private String m_szDataName;

    /**
     * The value itself lives in the backing map under "value"; this object keeps only the data
     * name and field info.
     */
    AmpValue(String szDataName, DataFieldInfo dfi,
        ExpandableMap backingMap)
    {
        m_szDataName = szDataName;
        m_backingMap = backingMap;
        m_dfi = dfi;
    }

    public DataFieldInfo getInfo()
    {
        return m_dfi;
    }

    public Object getValue()
    {
        // Null when no value was set, which is not the same as a value set to null; use isAssigned
        // to tell them apart.
        return m_backingMap.getValue();
    }

    public void setValue(Object obj)
    {
        m_backingMap.setValue(obj);
    }

    public void clear()
    {
        m_backingMap.resetValue();
    }

    public boolean isAssigned()
    {
        return m_backingMap.isValueSet();
    }

    public String getDataName()
    {
        return m_szDataName;
    }

    public boolean isValid()
    {
        // An unassigned value is never valid, whatever the field info allows.
        return (isAssigned() && getInfo().validate(getValue()));
    }

    /**
     * Calls isValid and getValue, so printing runs the field's validation.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("AmpValue[ getDataName: ");
        sb.append(getDataName());
        sb.append(" | isAssigned: ");
        sb.append(isAssigned());
        sb.append(" | getInfo: ");
        sb.append(getInfo());
        sb.append(" | isValid: ");
        sb.append(isValid());
        sb.append(" | getValue: ");
        sb.append(getValue());
        sb.append(" ]");

        return sb.toString();
    }
}
