/*
 * Replacement for the maker's com.valtarex.video.KeyboardMacroGroup (not served by any registry):
 * a named group of keyboard macros, e.g. those for one operating system. Only the members the
 * parts call.
 */
package com.valtarex.video;

/**
 * A macro group, known by its id and shown by its name.
 */
public class KeyboardMacroGroup
{
    /** The name of the built-in group of Windows macros. */
    public static final String MACRO_GROUP_WINDOWS = "Windows";

    private final String m_szID;
    private final String m_szName;

    KeyboardMacroGroup(String szID, String szName)
    {
        m_szID = szID;
        m_szName = szName;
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
