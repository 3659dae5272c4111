package com.valtarex.genericPduPlugin.utils;

import java.util.Properties;

/**
 * The plug-in's settings, read from its properties file.
 */
public class PluginProperties extends Properties
{
    /**
     * Returns the property as a boolean ("true" in any case), or the default when it is not set.
     */
    public boolean getBoolean(String szKey, boolean bDefault)
    {
        String szValue = getProperty(szKey);
        if (szValue == null)
            return bDefault;
        return Boolean.valueOf(szValue.trim()).booleanValue();
    }
}
