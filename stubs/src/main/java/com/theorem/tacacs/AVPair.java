/*
 * Stand-in for the Theorem TACACS+ client library's com.theorem.tacacs.AVPair (no registry serves
 * it; the TACACS+ sign-in client is not rebuilt in this build).
 */
package com.theorem.tacacs;

/** One TACACS+ attribute-value pair, "name=value" (mandatory) or "name*value" (optional). */
public class AVPair
{
    private final String m_name;
    private final String m_separator;
    private final String m_value;

    public AVPair(String name, String separator, String value)
    {
        m_name = name;
        m_separator = separator;
        m_value = value;
    }

    public String getName()
    {
        return m_name;
    }

    public String getValue()
    {
        return m_value;
    }

    public String toString()
    {
        return m_name + m_separator + m_value;
    }
}
