/*
 * Replacement for the MindTerm SSH2 library's com.mindbright.ssh2.SSH2Preferences (no registry serves MindTerm):
 * only the members the SSH clients call. 
 */
package com.mindbright.ssh2;

import java.util.Properties;

/** The settings of an SSH2 transport: algorithm lists, version string and the like. */
public class SSH2Preferences
{
    private final Properties m_preferences = new Properties();

    public SSH2Preferences()
    {
    }

    public SSH2Preferences(Properties preferences)
    {
        m_preferences.putAll(preferences);
    }

    public void setPreference(String name, String value)
    {
        m_preferences.setProperty(name, value);
    }

    public String getPreference(String name)
    {
        return m_preferences.getProperty(name);
    }
}
