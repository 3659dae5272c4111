/*
 * Loads cache settings from a properties file once, when the class is first used, and exposes
 * whether caching is enabled. The static block calls init, and init sets the enabled flag from the
 * loaded properties. Read or parse failures are logged and leave the flag false, so CacheHandler
 * then starts no monitor thread.
 */
package com.valtarex.dsview.common.cache;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class DSViewCacheProperties
{
    private static final String DATASOURCE_PATH = "";
    public static final String DSVIEW_PROPERTIES_FILE = "cache.properties";

    private static boolean m_szCacheEnabled = false;

    private static Properties m_propertiesServer = new Properties();
    /**
     * Runs once on class load; an exception here would otherwise fail class initialization, so
     * both checked failures are caught and only logged.
     */
    static
    {
        try
        {
            init(DSVIEW_PROPERTIES_FILE);
        }
        catch (ExceptionRequestFailed erf)
        {
            Trace.logError("DSViewCacheProperties", "Invalid Property " + erf.getMessage() + " in " + DSVIEW_PROPERTIES_FILE);
        }
        catch (IOException ioe)
        {
            Trace.logError("DSViewCacheProperties", "Unable to read " + DSVIEW_PROPERTIES_FILE + " Error:" + ioe.getMessage());
        }
    }

    private DSViewCacheProperties()
    {
    }

    static public void init(String szPropertiesFile) throws ExceptionRequestFailed, IOException
    {
        Trace.logInfo("DSViewCacheProperties", "Reading dsview-cache.properties");
        // The path is logged in absolute form below so the directory actually searched can be seen
        // in the trace.
        File fileProperties = new File(DATASOURCE_PATH + DSVIEW_PROPERTIES_FILE);
        Trace.logInfo("DSViewCacheProperties", "Absolute Path is " + fileProperties.getAbsolutePath());
        FileInputStream fisProperties = null;

        try
        {
            fisProperties = new FileInputStream(fileProperties);
            // If the file is missing or unreadable, the IOException leaves init after the finally
            // closes the stream, so the log loop and flag update never run.
            m_propertiesServer.load(fisProperties);
        }
        finally
        {
            if (fisProperties != null)
            {
                try
                {
                    fisProperties.close();
                }
                catch (Exception ex)
                { /* Ignore */ }
            }
        }

        Trace.logInfo("DSViewCacheProperties", "------------ DSView Cache Properties ------------");
        // Logs every loaded key and value, which makes it possible to check what the cache was
        // configured with.
        for (Enumeration eKeys = m_propertiesServer.keys(); eKeys.hasMoreElements();)
        {
            String szKey = (String) eKeys.nextElement();
            String szValue = m_propertiesServer.getProperty(szKey);

            Trace.logInfo("DSViewCacheProperties", szKey + " = " + szValue);
        }
        Trace.logInfo("DSViewCacheProperties", "---------- End DSView Cache Properties ----------");

        try
        {
            // Only the value "true", ignoring case and surrounding spaces, enables the cache; for
            // example " TRUE " gives true, while "yes" or a missing key (default "") gives false.
            m_szCacheEnabled = "true".equalsIgnoreCase(m_propertiesServer.getProperty("cache.enabled", "").trim());
        }
        catch (Exception ex)
        {
            Trace.logError("DSViewCacheProperties", "load cache properties", ex);
        }

        Trace.logInfo("DSViewCacheProperties", "cache.enabled { " + m_szCacheEnabled + " }");
    }

    public static boolean getCacheEnabled()
    {
        return m_szCacheEnabled;
    }
}
