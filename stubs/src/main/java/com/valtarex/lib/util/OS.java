/*
 * Replacement for the maker's com.valtarex.lib.util.OS (not served by any registry): which
 * operating system this JVM runs on, from the os.name system property. Only the members the parts
 * call.
 */
package com.valtarex.lib.util;

import java.util.Locale;

/**
 * Operating system tests.
 */
public final class OS
{
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

    private OS()
    {
    }

    /** True on any Windows version. */
    public static boolean isWindows()
    {
        return OS_NAME.startsWith("windows");
    }

    /** True on Linux. */
    public static boolean isLinux()
    {
        return OS_NAME.startsWith("linux");
    }
}
