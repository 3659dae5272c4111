/*
 * Stand-in for the Theorem RADIUS client library's com.theorem.radius3.AttributeList (no registry
 * serves it): the RADIUS attributes of a request, as (type, value) pairs in the order added.
 */
package com.theorem.radius3;

import java.util.ArrayList;
import java.util.List;

public class AttributeList
{
    private final List m_types = new ArrayList();
    private final List m_values = new ArrayList();

    public AttributeList()
    {
    }

    /** Adds an integer attribute (a 32-bit big-endian value on the wire). */
    public void addAttribute(int type, int value)
    {
        addAttribute(type, new byte[] {(byte) (value >>> 24), (byte) (value >>> 16),
            (byte) (value >>> 8), (byte) value});
    }

    /** Adds a text attribute (UTF-8 on the wire). */
    public void addAttribute(int type, String value)
    {
        try
        {
            addAttribute(type, value.getBytes("UTF-8"));
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public void addAttribute(int type, byte[] value)
    {
        m_types.add(Integer.valueOf(type));
        m_values.add(value.clone());
    }
}
