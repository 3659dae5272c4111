/*
 * Stand-in for the Theorem TACACS+ client library's com.theorem.tacacs.AttributeList (no registry serves
 * it; the TACACS+ sign-in client is not rebuilt in this build).
 */
package com.theorem.tacacs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The attribute-value pairs of an authorization request or reply, in order. */
public class AttributeList
{
    private final List m_pairs = new ArrayList();

    public AttributeList()
    {
    }

    public void add(String name, String separator, String value)
    {
        m_pairs.add(new AVPair(name, separator, value));
    }

    /** @return an iterator over the AVPair entries */
    public Iterator iterator()
    {
        return m_pairs.iterator();
    }
}
