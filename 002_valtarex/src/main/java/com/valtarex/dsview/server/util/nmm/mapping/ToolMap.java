package com.valtarex.dsview.server.util.nmm.mapping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A Map that is keyed on two inputs.
 */
public class ToolMap
    implements Serializable
{
    public static final long serialVersionUID = 42L;

    /**
     * The map.
     */
    private HashMap m_outerMap;

    /**
     * Main constructor.
     */
    public ToolMap()
    {
        m_outerMap = new HashMap();
    }

    /**
     * Copy constructor.
     * @param existingMap the existing map.
     */
    public ToolMap(ToolMap existingMap)
    {
        // The inner maps are copied, but the value lists are shared with the source, so changing a
        // list changes it in both maps.
        m_outerMap = new HashMap();
        // The outer keys are assumed to be strings here, although put accepts any object as the
        // primary key.
        Set<String> keys = existingMap.m_outerMap.keySet();
        for (String key : keys)
        {
            Map innerMap = (Map)existingMap.m_outerMap.get(key);

            // copy the map
            HashMap newMap = new HashMap();
            Set<Object> innerKeys = innerMap.keySet();
            for (Object innerKey : innerKeys)
            {
                Object value = innerMap.get(innerKey);
                newMap.put(innerKey, value);
            }

            m_outerMap.put(key, newMap);
        }
    }

    /**
     * Add an entry to the map.
     * @param primaryKey the primary key.
     * @param secondaryKey the secondary key.
     * @param value the value for this pair of keys.
     */
    public void put(Object primaryKey, Object secondaryKey, List value)
    {
        Map innerMap = (Map)m_outerMap.get(primaryKey);
        if (innerMap == null)
        {
            innerMap = new HashMap();
            m_outerMap.put(primaryKey, innerMap);
        }
        innerMap.put(secondaryKey, value);
    }

    /**
     * Get an entry from the map.
     * @param primaryKey the primary key.
     * @param secondaryKey the secondary key.
     * @return List the value for this pair of keys.  If a list doesn't already
     * exist for these keys, a blank one will be created, added to the map and returned.
     */
    public List get(Object primaryKey, Object secondaryKey)
    {
        // A read creates missing entries, so calling get also grows the map; use getInnerMap or
        // getList to read without changing it.
        Map innerMap = (Map)m_outerMap.get(primaryKey);
        List list = null;
        if (innerMap == null)
        {
            innerMap = new HashMap();
            m_outerMap.put(primaryKey, innerMap);
        }

        list = (List)innerMap.get(secondaryKey);
        if (list == null)
        {
            list = new ArrayList();
            innerMap.put(secondaryKey, list);
        }

        return list;
    }

    /**
     * Get the inner map for a primary key.
     * @param primaryKey the primary key.
     * @return the inner map.
     */
    public Map getInnerMap(Object primaryKey)
    {
        return (Map)m_outerMap.get(primaryKey);
    }

    /**
     * Remove an entry from the map.
     * @param primaryKey the primary key.
     * @param secondaryKey the secondary key.
     */
    public void remove(Object primaryKey, Object secondaryKey)
    {
        Map innerMap = (Map)m_outerMap.get(primaryKey);
        if (innerMap == null)
        {
            // A missing primary key is ignored; an inner map emptied by removals is kept under its
            // key.
            return;
        }
        innerMap.remove(secondaryKey);
    }
    
    /**
     * Remove an entry from the map.
     * @param primaryKey the primary key.
     */
    public void remove(Object primaryKey)
    {
        m_outerMap.remove(primaryKey);
    }

    /**
     * Get a list of all the items for a given primary key, ordered by secondary key.
     * @param primaryKey the primary key.
     */
    public List getList(Object primaryKey)
    {
        ArrayList list = new ArrayList();
        // A null primary key returns an empty list instead of reaching HashMap's null-key slot.
        if (primaryKey == null)
        {
            return list;
        }

        Map innerMap = (Map)m_outerMap.get(primaryKey);
        if (innerMap == null)
        {
            return list;
        }

        // The sort uses the natural ordering of the secondary keys, so they must be mutually
        // comparable or this throws ClassCastException. Lists are joined in key order, for example
        // keys 1 and 2 holding [a] and [b, c] give [a, b, c].
        TreeMap sortedMap = new TreeMap(innerMap);
        for (Iterator innerVals = sortedMap.values().iterator(); innerVals.hasNext();)
        {
            List entries = (List)innerVals.next();
            list.addAll(entries);
        }

        return list;
    }

    public void clear()
    {
        m_outerMap.clear();
    }
}
