/*
 * An in-memory key/value cache on an access-ordered LinkedHashMap with a fixed size cap. Writes
 * are dropped while it is disabled or read-only. Reads are refused only when it is disabled and
 * not read-only.
 */
package com.valtarex.dsview.common.cache;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DSViewLinkedCache<K, V> implements LinkedCache<K, V>
{
    private boolean disabled = false;

    private boolean readOnlyFlag = false;

    private LinkedHashMap<K, V> m_lhmCache;

    public boolean isDisabled()
    {
        return disabled;
    }

    public void disable(boolean flag)
    {
        this.disabled = flag;

        // Disabling also empties the map, so re-enabling starts from an empty cache.
        if (flag)
            clear();
    }

    public DSViewLinkedCache()
    {
        // Access order (true) moves each get or put to the end of the map, so the eldest entry is
        // the least recently used one.
        m_lhmCache = new LinkedHashMap<K, V>(20000, (float) 0.75, true)
        {
            private static final long serialVersionUID = 1;

            protected boolean removeEldestEntry(Map.Entry meEldest)
            {
                // After each put, the map drops its eldest entry once it holds more than 20000;
                // for example, inserting a 20001st key evicts the least recently used key.
                return (size() > 20000);
            }
        };
    }

    /**
     * Silently ignores the put while disabled or read-only; callers get no signal that nothing was
     * stored.
     */
    public synchronized void put(K key, V entity)
    {
        if (disabled || readOnlyFlag)
            return;
        m_lhmCache.put(key, entity);
    }

    public synchronized void remove(K key)
    {
        if (disabled || readOnlyFlag)
            return;
        m_lhmCache.remove(key);
    }

    /**
     * Synchronized because the map is access-ordered. A disabled cache still answers reads if
     * read-only is set.
     */
    public synchronized V get(K key)
    {
        if (disabled && !readOnlyFlag)
            return null;
        return m_lhmCache.get(key);
    }

    public synchronized void clear()
    {
        m_lhmCache.clear();
    }

    /**
     * Not synchronized, so the size read here may lag behind a concurrent put or remove.
     */
    public int getSize()
    {
        return m_lhmCache.size();
    }

    public void setReadOnly(boolean flag)
    {
        this.readOnlyFlag = flag;
    }

    public void putValues(List<V> listElement)
    {
    }

    public List<V> getValues()
    {
        return null;
    }

    public List<V> query(String sWhere, Object oVars) throws Exception
    {
        return null;
    }

    public List<K> getKeys()
    {
        return null;
    }
}
