package com.valtarex.dsview.server.util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Gives the localization (bundle, locale and time zone) of the current thread. The servlet filter
 * sets it for each request; a thread that has none (a task, a service) gets the default one: the
 * JVM's locale and time zone and a bundle that follows the current locale.
 */
public class DSViewI18n
{
    private static final ThreadLocal<Localization> m_tlLocalization = new ThreadLocal<Localization>();

    private static Localization m_defaultLocalization;

    private DSViewI18n()
    {
    }

    public static void setLocalization( Localization localization )
    {
        if ( localization == null )
        {
            m_tlLocalization.remove();
        }
        else
        {
            m_tlLocalization.set( localization );
        }
    }

    public static Localization getLocalization()
    {
        Localization localization = m_tlLocalization.get();
        if ( localization == null )
        {
            localization = getDefaultLocalization();
            m_tlLocalization.set( localization );
        }
        return localization;
    }

    private static synchronized Localization getDefaultLocalization()
    {
        if ( m_defaultLocalization == null )
        {
            m_defaultLocalization = new Localization();
            m_defaultLocalization.setLocale( Locale.getDefault() );
            m_defaultLocalization.setTimeZone( TimeZone.getDefault() );
            m_defaultLocalization.setResourceBundle( new DSViewResourceBundle( new Vector().elements() ) );
        }
        // each thread gets its own copy, so a change of locale or zone stays in that thread
        return (Localization) m_defaultLocalization.clone();
    }

    public static ResourceBundle getResourceBundle()
    {
        return getLocalization().getResourceBundle();
    }

    public static Locale getLocale()
    {
        Locale locale = getLocalization().getLocale();
        return ( locale != null ) ? locale : Locale.getDefault();
    }

    public static TimeZone getTimeZone()
    {
        TimeZone tz = getLocalization().getTimeZone();
        return ( tz != null ) ? tz : TimeZone.getDefault();
    }

    /**
     * A collator of the current locale, for sorting names as the user reads them.
     */
    public static Collator getCollator()
    {
        return Collator.getInstance( getLocale() );
    }

    /**
     * The string of the key, or the key itself when the bundle does not hold it.
     */
    public static String getStringOrKey( ResourceBundle rb, String szKey )
    {
        if ( rb == null || szKey == null )
        {
            return szKey;
        }
        try
        {
            return rb.getString( szKey );
        }
        catch ( MissingResourceException mre )
        {
            return szKey;
        }
    }

    /**
     * Parses a list of locale names such as "en,fr_CA de" into Locales. Null or blank gives an
     * empty list.
     */
    public static List getLocales( String szLocales )
    {
        List locales = new ArrayList();
        if ( szLocales == null )
        {
            return locales;
        }
        StringTokenizer st = new StringTokenizer( szLocales, ",; \t" );
        while ( st.hasMoreTokens() )
        {
            String[] aszParts = st.nextToken().trim().split( "[_-]", 3 );
            if ( aszParts.length == 1 )
            {
                locales.add( new Locale( aszParts[0] ) );
            }
            else if ( aszParts.length == 2 )
            {
                locales.add( new Locale( aszParts[0], aszParts[1] ) );
            }
            else
            {
                locales.add( new Locale( aszParts[0], aszParts[1], aszParts[2] ) );
            }
        }
        return locales;
    }

    /**
     * The display names, in the current locale, of the given list of locale names, joined by ", ".
     */
    public static String getLocalesDisplayName( String szLocales )
    {
        StringBuffer sb = new StringBuffer();
        Locale current = getLocale();
        for ( Iterator it = getLocales( szLocales ).iterator(); it.hasNext(); )
        {
            if ( sb.length() > 0 )
            {
                sb.append( ", " );
            }
            sb.append( ( (Locale) it.next() ).getDisplayName( current ) );
        }
        return sb.toString();
    }
}
