/*
 * Replacement for the maker's com.valtarex.video.KeyboardMacro (not served by any registry): a
 * named key sequence a KVM viewer can send. Only the members the parts call.
 */
package com.valtarex.video;

/**
 * A keyboard macro, known by its id and shown by its name.
 */
public class KeyboardMacro
{
    /** The name of the built-in macro that sends Ctrl+Alt+Del. */
    public static final String MACRONAME_CTRL_ALT_DEL = "Ctrl+Alt+Del";

    private final String m_szID;
    private final String m_szName;

    KeyboardMacro(String szID, String szName)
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
