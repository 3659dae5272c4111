/*
 * Stand-in for the Starla JLAN SMB client library's com.starla.util.StringList (no registry serves it; the
 * SMB admin client used to list NT domain users and groups is not rebuilt in this build).
 */
package com.starla.util;

import java.util.ArrayList;
import java.util.List;

/** An ordered list of strings. */
public class StringList
{
    private final List m_list = new ArrayList();

    public StringList()
    {
    }

    public void addString(String s)
    {
        m_list.add(s);
    }

    public int numberOfStrings()
    {
        return m_list.size();
    }

    public String getStringAt(int index)
    {
        return (String) m_list.get(index);
    }
}
