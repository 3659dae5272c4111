/*
 * Replacement for the maker's com.valtarex.lib.util.ThreadLocalization (not served by any
 * registry): the time zone and locales of the request the current thread serves, kept per thread.
 * Only the members the parts call.
 */
package com.valtarex.lib.util;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Per-thread localization settings; null clears a setting.
 */
public final class ThreadLocalization
{
    private static final ThreadLocal m_tlTimeZone = new ThreadLocal();
    private static final ThreadLocal m_tlLocales = new ThreadLocal();

    private ThreadLocalization()
    {
    }

    /** Sets the current thread's time zone; null removes it. */
    public static void setTimeZone(TimeZone timeZone)
    {
        if (timeZone == null)
        {
            m_tlTimeZone.remove();
        }
        else
        {
            m_tlTimeZone.set(timeZone);
        }
    }

    /** Sets the current thread's locales, most preferred first; null removes them. */
    public static void setLocales(Locale[] aLocales)
    {
        if (aLocales == null)
        {
            m_tlLocales.remove();
        }
        else
        {
            m_tlLocales.set(aLocales.clone());
        }
    }
}
