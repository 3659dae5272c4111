/*
 * Replacement for the maker's com.valtarex.lib.util.ObserverHint (not served by any registry):
 * the hint passed to java.util.Observer objects, a hint code with an optional argument. Only the
 * members the parts call.
 */
package com.valtarex.lib.util;

/**
 * What changed, as a code chosen by the Observable, with the object it concerns (may be null).
 */
public class ObserverHint
{
    private final int m_nHint;
    private final Object m_argument;

    public ObserverHint(int nHint, Object argument)
    {
        m_nHint = nHint;
        m_argument = argument;
    }

    /** The hint code. */
    public int getHint()
    {
        return m_nHint;
    }

    @Override
    public String toString()
    {
        return "ObserverHint[" + m_nHint + ", " + m_argument + "]";
    }
}
