/*
 * ExpandableMap is a map backed by two parallel arrays of keys and values, each grown by one slot
 * when a key is added. A lookup with get never misses: an unknown key is appended with a fresh
 * empty child ExpandableMap, so reads build a tree on demand. The key "value" holds a leaf value
 * that isValueSet, getValue, setValue, resetValue and put handle apart from child keys. Entries
 * from entrySet point at array positions, so they read whatever the arrays hold when used.
 */
package com.valtarex.dsview.server.amp;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class provides a Map which will permit adhoc key-value pairs to
 * be stored.
 */

public class ExpandableMap
    extends AbstractMap
{
    private static final String VALUE_KEY = "value";
    /**
     * The value at index x belongs to the key at index x, and the two arrays are always replaced
     * together so their lengths stay equal.
     */
    private Object[] m_keys = new Object[0];
    private Object[] m_values = new Object[0];
    
    ExpandableMap()
    {
        ;
    }

    /**
     * Linear scan comparing with equals, where a null key matches only a stored null. On a miss it
     * adds the key with a new empty ExpandableMap and returns that child, e.g. get("a") on an
     * empty map leaves one key "a" and returns its child.
     */
    public Object get(Object key)
    {
        for (int x = 0; x < m_keys.length; x++)
        {
            if (key == null)
            {
                if (m_keys[x] == null)
                    return m_values[x];                         
            }
            else
            {
                if (m_keys[x] != null && key.equals(m_keys[x]))
                    return m_values[x];           
            }
        }

        // Copying into arrays one slot longer keeps insertion order, at the cost of a full copy
        // per new key.
        Object[] tmpKeys = new Object[m_keys.length + 1];
        System.arraycopy(m_keys, 0, tmpKeys, 0, m_keys.length);
        tmpKeys[m_keys.length] = key;
        Object[] tmpValues = new Object[m_values.length + 1];
        System.arraycopy(m_values, 0, tmpValues, 0, m_values.length);
        tmpValues[m_values.length] = new ExpandableMap();
        m_keys = tmpKeys;
        m_values = tmpValues;

        return m_values[m_values.length - 1];
    }

    /**
     * Rebuilt on each call from the current indexes and wrapped unmodifiable, though an entry's
     * setValue still writes into the arrays.
     */
    public Set entrySet()
    {
        Set set = new HashSet();
        for (int x = 0; x < m_keys.length; x++)
        {
            set.add(new ExpandableEntry(x));
        }

        return Collections.unmodifiableSet(set);
    }

    /**
     * Same scan as get but adds nothing, so isValueSet and getValue can test for "value" without
     * growing the map.
     */
    public boolean containsKey(Object key)
    {
        for (int x = 0; x < m_keys.length; x++)
        {
            if (key == null)
            {
                if (m_keys[x] == null)
                    return true;                         
            }
            else
            {
                if (m_keys[x] != null && key.equals(m_keys[x]))
                    return true;           
            }
        }
        
        return false;
    }

    /**
     * Two passes: count keys other than "value" to size the new arrays, then copy those pairs in
     * order. It calls equals on each stored key, so no stored key may be null here.
     */
    public void resetValue()
    {
        int nCnt = 0;
        for (int nOff = 0; nOff < m_keys.length; nOff++)
        {
            if (!m_keys[nOff].equals(VALUE_KEY))
                nCnt++;
        }

        Object[] keys = new Object[nCnt];
        Object[] values = new Object[nCnt];

        int nOff2 = 0;
        for (int nOff = 0; nOff < m_keys.length; nOff++)
        {
            if (!m_keys[nOff].equals(VALUE_KEY))
            {
                keys[nOff2] = m_keys[nOff];
                values[nOff2] = m_values[nOff];
                nOff2++;
            }
        }

        m_keys = keys;
        m_values = values;
    }

    public boolean isValueSet()
    {
        return containsKey(VALUE_KEY);
    }

    public Object getValue()
    {
        // The check comes first because get would otherwise insert "value" holding an empty
        // ExpandableMap.
        if (containsKey(VALUE_KEY))
            return get(VALUE_KEY);
        else
            return null;
    }

    /**
     * A form's populate (BeanUtils) sets a posted amp.name.value as the "value" entry of this
     * map; other keys are refused as AbstractMap refuses them.
     */
    public Object put(Object key, Object value)
    {
        // Any other key goes to AbstractMap.put, which throws UnsupportedOperationException.
        if (!VALUE_KEY.equals(key))
        {
            return super.put(key, value);
        }
        Object old = getValue();
        setValue(value);
        return old;
    }

    public void setValue(Object value)
    {
        // The key is the constant "value", so only the non-null branch can match; an existing slot
        // is overwritten, otherwise the pair is appended.
        Object key = VALUE_KEY;
        for (int x = 0; x < m_keys.length; x++)
        {
            if (key == null)
            {
                if (m_keys[x] == null)
                {
                    m_values[x] = value;
                    return;
                }
            }
            else
            {
                if (m_keys[x] != null && key.equals(m_keys[x]))
                {
                    m_values[x] = value;
                    return;
                }
            }
        }

        Object[] tmpKeys = new Object[m_keys.length + 1];
        System.arraycopy(m_keys, 0, tmpKeys, 0, m_keys.length);
        tmpKeys[m_keys.length] = key;
        Object[] tmpValues = new Object[m_values.length + 1];
        System.arraycopy(m_values, 0, tmpValues, 0, m_values.length);
        tmpValues[m_values.length] = value;
        m_keys = tmpKeys;
        m_values = tmpValues;
    }

    /**
     * Entries are equal only when they share index and parent map, and hashCode is the index.
     */
    private class ExpandableEntry
        implements Map.Entry
    {
        private int m_nIdx;
        private ExpandableMap m_parent;
    
        public ExpandableEntry(int nIdx)
        {
            m_nIdx = nIdx;
            m_parent = ExpandableMap.this;
        }

        public boolean equals(Object o)
        {
            ExpandableEntry ee = (ExpandableEntry)o;
            return (m_nIdx == ee.m_nIdx && m_parent == ee.m_parent);
        }

        public Object getKey()
        {
            return m_keys[m_nIdx];
        }

        public Object getValue()
        {
            return m_values[m_nIdx];
        }

        public int hashCode()
        {
            return m_nIdx;
        }

        /**
         * Writes through into the parent's m_values and returns the previous value.
         */
        public Object setValue(Object value)
        {
            Object obj = m_values[m_nIdx];
            m_values[m_nIdx] = value;
            return obj;
        }
    }
}
