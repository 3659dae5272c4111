package com.valtarex.dsview.server.util.nmm;

import java.io.Serializable;

/**
 * One named value of a NameValues collection: a String name and an Integer/Boolean/String/Float/etc.
 * Object value. The name may not be null.
 */
public final class NameValueEntry implements Serializable
{
    private final String m_szName;

    private final Object m_value;

    /**
     * @throws IllegalArgumentException if the name is null
     */
    public NameValueEntry(String szName, Object value)
    {
        if (szName == null)
        {
            throw new IllegalArgumentException("A named value needs a name");
        }
        m_szName = szName;
        m_value = value;
    }

    public String getName()
    {
        return m_szName;
    }

    public Object getValue()
    {
        return m_value;
    }

    public String toString()
    {
        return m_szName + "=" + m_value;
    }
}
