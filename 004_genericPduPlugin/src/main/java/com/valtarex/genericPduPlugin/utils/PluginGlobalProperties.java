package com.valtarex.genericPduPlugin.utils;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the plug-in's global properties, loaded once from its properties file on the class path.
 * Until init has run, getInstance returns an empty set, so every property takes its default.
 */
public class PluginGlobalProperties
{
    private static final String TRACE_CONTEXT = "PluginGlobalProperties";

    private static PluginProperties m_properties = new PluginProperties();

    private PluginGlobalProperties()
    {
    }

    /**
     * Loads the properties file from the class path.
     *
     * @param szPath class path folder of the file, ending with "/"
     * @param szFile name of the properties file
     */
    public static synchronized void init(String szPath, String szFile) throws IOException
    {
        InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(szPath + szFile);
        if (is == null)
            throw new IOException("No such resource: " + szPath + szFile);
        try {
            PluginProperties props = new PluginProperties();
            props.load(is);
            m_properties = props;
            Trace.logInfo(TRACE_CONTEXT, "Loaded " + szPath + szFile);
        } finally {
            is.close();
        }
    }

    public static synchronized PluginProperties getInstance()
    {
        return m_properties;
    }
}
