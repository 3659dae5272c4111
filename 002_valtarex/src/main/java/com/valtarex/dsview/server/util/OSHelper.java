/*
 * Decides the host operating system from the "os.name" system property and logs each decision
 * through Trace.
 */
package com.valtarex.dsview.server.util;

import com.valtarex.lib.debug.Trace;

public class OSHelper {
    
    private static final String m_szWindowsId = "Windows";
    
    public static boolean isWindows()
    {
        String szOperatingSystem = System.getProperty("os.name");
        // Only a prefix check: any name that does not start with "Windows" is treated as Unix.
        if (szOperatingSystem.startsWith(m_szWindowsId))
        {
            Trace.logInfo("OSHelper:isWindows", "Server running on Windows");
            return true;
        }
        Trace.logInfo("OSHelper:isWindows", "Server running on Unix");
        return false;
    }
    
    public static boolean isUnix()
    {
        // Calls isWindows, so one isUnix call writes two log lines.
        boolean isUnix = !isWindows();
        Trace.logInfo("OSHelper:isUnix", "Server running on Unix is "+ isUnix);
        return isUnix;
    }

}
