/*
 * Loads MIB definitions from XML classpath resources under a settable base path prefix.
 */
package com.valtarex.genericPduPlugin.helpers;

import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.IOException;
import java.io.InputStream;

public class PluginMibLoader
{
    /**
     * Static prefix shared by all callers; setMibPath changes what later single-argument loadMib
     * calls use.
     */
    protected static String mibPath = "mibs/";

    public String m_basePath; 

    private PluginMibLoader()
    {

    }

    public static void setMibPath(String path)
    {
        mibPath = path;
    }

    public static void loadMib(String file) throws IOException
    {
        loadMib(mibPath, file);
    }

    public static void loadMib(String path, String file) throws IOException
    {
        // For example, "pdu" becomes "pdu.xml", while a name already ending in ".xml" is kept as
        // it is.
        if (!file.endsWith(".xml"))
        {
            file = new StringBuilder(file).append(".xml").toString();
        }
        // The path and file are joined with no separator, so the path needs its trailing slash; a
        // null path becomes the text "null".
        InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(new StringBuilder(String.valueOf(path)).append(file).toString());
        MibXmlLoader.loadMib(is);
    }

}
