/*
 * Replacement for the maker's com.valtarex.video.MajorFunction (not served by any registry): a
 * viewer function that can be placed on the KVM viewer's toolbar. Only the members the parts
 * call.
 */
package com.valtarex.video;

/**
 * A toolbar function, known by its id "FUNCTION_n" (as KVM profiles store them) and shown by its
 * name.
 */
public class MajorFunction
{
    private static final String ID_PREFIX = "FUNCTION_";

    private final String m_szID;
    private final String m_szName;

    private MajorFunction(int nIndex)
    {
        m_szID = ID_PREFIX + nIndex;
        m_szName = "Function " + nIndex;
    }

    /**
     * The default functions FUNCTION_0 up to and including FUNCTION_nLast, in that order; none for
     * a negative nLast.
     */
    public static MajorFunction[] getDefaultMajorFunctions(int nLast)
    {
        MajorFunction[] aFns = new MajorFunction[Math.max(nLast + 1, 0)];
        for (int i = 0; i < aFns.length; i++)
        {
            aFns[i] = new MajorFunction(i);
        }
        return aFns;
    }

    public String getID()
    {
        return m_szID;
    }

    public String getName()
    {
        return m_szName;
    }

    @Override
    public String toString()
    {
        return m_szName;
    }
}
