/*
 * Replacement for the maker's com.valtarex.video.ApplianceSessionInfo (not served by any
 * registry): the keyboard macros and macro groups a KVM session offers, read through the viewer
 * interface. Only the members the parts call.
 */
package com.valtarex.video;

import com.valtarex.lib.interfaces.InterfaceViewer3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Macros and macro groups come from two places: the global ones are the built-in group
 * KeyboardMacroGroup.MACRO_GROUP_WINDOWS with the macro KeyboardMacro.MACRONAME_CTRL_ALT_DEL,
 * followed by those defined in the viewer's global preferences; the user ones are defined in the
 * current user's viewer preferences. In the preferences a property "macro.&lt;id&gt;" names a
 * macro and "macrogroup.&lt;id&gt;" names a macro group (ordered by id). Nothing is read until
 * populateMacros is called.
 */
public class ApplianceSessionInfo
{
    private static final String MACRO_PREFIX = "macro.";
    private static final String GROUP_PREFIX = "macrogroup.";
    /** The id prefix of the built-in macro and group; preference entries may not use it. */
    private static final String BUILTIN_PREFIX = "builtin.";

    private final InterfaceViewer3 m_viewer;
    private final List m_globalMacros = new ArrayList();
    private final List m_userMacros = new ArrayList();
    private final List m_globalGroups = new ArrayList();
    private final List m_userGroups = new ArrayList();

    public ApplianceSessionInfo(InterfaceViewer3 viewer)
    {
        m_viewer = viewer;
    }

    /** (Re)reads the macros and macro groups. */
    public synchronized void populateMacros()
    {
        m_globalMacros.clear();
        m_userMacros.clear();
        m_globalGroups.clear();
        m_userGroups.clear();
        m_globalGroups.add(new KeyboardMacroGroup(BUILTIN_PREFIX + "windows", KeyboardMacroGroup.MACRO_GROUP_WINDOWS));
        m_globalMacros.add(new KeyboardMacro(BUILTIN_PREFIX + "ctrlaltdel", KeyboardMacro.MACRONAME_CTRL_ALT_DEL));
        read(m_viewer.getGlobalPreferences(), m_globalMacros, m_globalGroups);
        read(m_viewer.getUserPreferences(), m_userMacros, m_userGroups);
    }

    /** The user macros (if bUser), then the global ones (if bGlobal). */
    public synchronized KeyboardMacro[] getMacros(boolean bUser, boolean bGlobal)
    {
        List list = select(m_userMacros, m_globalMacros, bUser, bGlobal);
        return (KeyboardMacro[])list.toArray(new KeyboardMacro[list.size()]);
    }

    /** The user macro groups (if bUser), then the global ones (if bGlobal). */
    public synchronized KeyboardMacroGroup[] getMacroGroups(boolean bUser, boolean bGlobal)
    {
        List list = select(m_userGroups, m_globalGroups, bUser, bGlobal);
        return (KeyboardMacroGroup[])list.toArray(new KeyboardMacroGroup[list.size()]);
    }

    private static List select(List user, List global, boolean bUser, boolean bGlobal)
    {
        List list = new ArrayList();
        if (bUser)
        {
            list.addAll(user);
        }
        if (bGlobal)
        {
            list.addAll(global);
        }
        return list;
    }

    private static void read(Properties prefs, List macros, List groups)
    {
        if (prefs == null)
        {
            return;
        }
        Map mapMacros = new TreeMap();
        Map mapGroups = new TreeMap();
        for (Iterator iter = prefs.stringPropertyNames().iterator(); iter.hasNext();)
        {
            String szKey = (String)iter.next();
            if (szKey.startsWith(MACRO_PREFIX + BUILTIN_PREFIX) || szKey.startsWith(GROUP_PREFIX + BUILTIN_PREFIX))
            {
                continue;
            }
            if (szKey.startsWith(MACRO_PREFIX) && szKey.length() > MACRO_PREFIX.length())
            {
                mapMacros.put(szKey.substring(MACRO_PREFIX.length()), prefs.getProperty(szKey));
            }
            else if (szKey.startsWith(GROUP_PREFIX) && szKey.length() > GROUP_PREFIX.length())
            {
                mapGroups.put(szKey.substring(GROUP_PREFIX.length()), prefs.getProperty(szKey));
            }
        }
        for (Iterator iter = mapMacros.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iter.next();
            macros.add(new KeyboardMacro((String)entry.getKey(), (String)entry.getValue()));
        }
        for (Iterator iter = mapGroups.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iter.next();
            groups.add(new KeyboardMacroGroup((String)entry.getKey(), (String)entry.getValue()));
        }
    }
}
