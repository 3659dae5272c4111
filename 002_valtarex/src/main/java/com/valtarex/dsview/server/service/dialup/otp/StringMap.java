package com.valtarex.dsview.server.service.dialup.otp;

import java.util.Map;

/**
 * A map of named values as a request's parameter map holds them: each name maps to an array of
 * strings (String[]).
 */
public class StringMap
{
    private final Map m_map;

    /**
     * Wraps the given map; it is used, not copied.
     */
    public StringMap(Map map)
    {
        m_map = map;
    }

    public void put(String szName, String[] aszValues)
    {
        m_map.put(szName, aszValues);
    }

    /**
     * The first value of the name, or null if the name has none. A value stored as a single
     * String is returned as it is.
     */
    public String getString(String szName)
    {
        Object value = m_map.get(szName);
        if (value instanceof String[])
        {
            String[] aszValues = (String[]) value;
            return (aszValues.length > 0) ? aszValues[0] : null;
        }
        return (value == null) ? null : value.toString();
    }

    public Map getMap()
    {
        return m_map;
    }
}
