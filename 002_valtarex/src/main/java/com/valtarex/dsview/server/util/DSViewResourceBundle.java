package com.valtarex.dsview.server.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A resource bundle over the maps of the ResourceManager. A key is looked up in the current
 * locale of DSViewI18n (unless setUseCurrent(false)), then in each locale given at creation, in
 * order, then in the default locale; each locale is tried as language_COUNTRY, then language.
 */
public class DSViewResourceBundle extends java.util.ResourceBundle
{
    private final List m_locales = new ArrayList();

    private boolean m_bUseCurrent = true;

    public DSViewResourceBundle( Enumeration locales )
    {
        while ( locales != null && locales.hasMoreElements() )
        {
            m_locales.add( locales.nextElement() );
        }
    }

    public void setUseCurrent( boolean bUseCurrent )
    {
        m_bUseCurrent = bUseCurrent;
    }

    public boolean isUseCurrent()
    {
        return m_bUseCurrent;
    }

    /**
     * The names of the locale maps to search, most preferred first.
     */
    private List getLocaleNames()
    {
        List locales = new ArrayList();
        if ( m_bUseCurrent )
        {
            locales.add( DSViewI18n.getLocale() );
        }
        locales.addAll( m_locales );

        List names = new ArrayList();
        for ( Iterator it = locales.iterator(); it.hasNext(); )
        {
            Locale locale = (Locale) it.next();
            if ( locale == null )
            {
                continue;
            }
            if ( locale.getCountry().length() > 0 )
            {
                addName( names, locale.getLanguage() + "_" + locale.getCountry() );
            }
            addName( names, locale.getLanguage() );
        }
        addName( names, ResourceManager.DSVIEW_DEFAULT_LOCALE );
        // bundles without a locale suffix are kept under the null locale
        names.add( null );
        return names;
    }

    private static void addName( List names, String szName )
    {
        if ( !names.contains( szName ) )
        {
            names.add( szName );
        }
    }

    protected Object handleGetObject( String szKey )
    {
        ResourceManager.refreshResources();
        Map localeMaps = ResourceManager.getLocaleMaps();
        for ( Iterator it = getLocaleNames().iterator(); it.hasNext(); )
        {
            Map map = (Map) localeMaps.get( it.next() );
            if ( map != null )
            {
                Object value = map.get( szKey );
                if ( value != null )
                {
                    return value;
                }
            }
        }
        return null;
    }

    public Enumeration getKeys()
    {
        ResourceManager.refreshResources();
        Map localeMaps = ResourceManager.getLocaleMaps();
        Set keys = new HashSet();
        for ( Iterator it = getLocaleNames().iterator(); it.hasNext(); )
        {
            Map map = (Map) localeMaps.get( it.next() );
            if ( map != null )
            {
                keys.addAll( map.keySet() );
            }
        }
        return Collections.enumeration( keys );
    }
}
