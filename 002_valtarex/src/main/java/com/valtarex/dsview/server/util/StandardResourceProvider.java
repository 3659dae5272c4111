/*
 * Loads .properties files under the web application's /WEB-INF/res directory into one key-value
 * map per locale, and reloads them when the files change. getResourceBundles rescans the tree on
 * each call. findBundles both collects the files with their key prefixes and reports the newest
 * modification time. refreshResources compares that time with the last load, and
 * anyResourceBundleChanges compares it with a caller's timestamp.
 */
package com.valtarex.dsview.server.util;

import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.lib.debug.Trace;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class StandardResourceProvider
    implements ResourceProvider
{
    private static final String RESOURCE_PATH = "/WEB-INF/res";

    /**
     * Replaced as a whole by each reload, never changed in place; empty until the first load.
     */
    private Map m_hmLocales = Collections.EMPTY_MAP;
    /**
     * Newest file time seen at the last reload. With no files the scan returns Long.MIN_VALUE,
     * which is below the starting 0, so nothing is loaded.
     */
    private long m_lLastRefresh = 0;

    public StandardResourceProvider()
    {
    }

    @Override
    public Map getResourceBundles()
    {
        refreshResources();
        return m_hmLocales;
    }

    @Override
    public boolean anyResourceBundleChanges( long lTimestamp )
    {
        File fDir = new File( ActionServletDSView.findServletContext().getRealPath( RESOURCE_PATH ) );
        fDir.getAbsolutePath();
        Map bundles = new HashMap();
        long lTime = findBundles( fDir, "", bundles );
        // True only if some bundle file is newer than the given timestamp; an empty or missing
        // directory gives Long.MIN_VALUE and so false.
        return lTime > lTimestamp;
    }

    private void refreshResources()
    {
        File fDir = new File( ActionServletDSView.findServletContext().getRealPath( RESOURCE_PATH ) );
        fDir.getAbsolutePath();

        Map bundles = new HashMap();
        long lTime = findBundles( fDir, "", bundles );

        // If we have up to date resources, then return.
        if ( lTime < m_lLastRefresh )
        {
            return;
        }
        // Only a newest time strictly older than the last load skips the reload, so an unchanged
        // tree, whose newest time is equal, is read again.
        m_lLastRefresh = lTime;

        Map locales = new HashMap();

        // Load the bundles, grouped by locale.
        for ( Iterator iter = bundles.entrySet().iterator(); iter.hasNext(); )
        {
            Map.Entry me = (Map.Entry) iter.next();
            File file = (File) me.getKey();
            String szName = file.getName();
            // Strips the ".properties" suffix that findBundles required, so
            // "messages_fr.properties" passes "messages_fr" to ResourceManager.determineLocale.
            szName = szName.substring( 0, szName.length() - ".properties".length() );
            String szLocale = ResourceManager.determineLocale( szName );

            Map map = (Map) locales.get( szLocale );
            if ( map == null )
            {
                map = new HashMap();
                locales.put( szLocale, map );
            }
            // Files mapped to the same locale share one map, and a later file in HashMap iteration
            // order overwrites equal keys.
            loadBundle( file, (String) me.getValue(), map );
        }

        m_hmLocales = locales;
    }

    /**
     * Recursive: each directory level appends its name and a dot to the prefix, so
     * res/admin/ui/x.properties gets prefix "admin.ui.". Returns the newest lastModified of the
     * .properties files found in all subdirectories; directory times themselves are not counted.
     */
    private long findBundles( File fDir, String szPrefix, Map bundles )
    {
        long lMaxTime = Long.MIN_VALUE;

        if ( fDir.exists() )
        {
            File[] files = fDir.listFiles();
            for ( int x = 0; x < files.length; x++ )
            {
                File file = files[x];
                if ( file.isDirectory() )
                {
                    String szNewPrefix = szPrefix + file.getName() + ".";
                    long lTime = findBundles( file, szNewPrefix, bundles );
                    if ( lTime > lMaxTime )
                    {
                        lMaxTime = lTime;
                    }
                }
                else if ( file.isFile() && file.getName().endsWith( ".properties" ) )
                {
                    bundles.put( file, szPrefix );
                    long lTime = file.lastModified();
                    if ( lTime > lMaxTime )
                    {
                        lMaxTime = lTime;
                    }
                }
            }
        }

        return lMaxTime;
    }

    /**
     * Stores each property under the file's prefix, so key "title" in a file with prefix "admin."
     * becomes "admin.title". A failed read is logged, and whatever was loaded up to that point is
     * still copied.
     */
    private void loadBundle( File fProps, String szPrefix, Map bundle )
    {
        Properties props = new Properties();
        BufferedInputStream fis = null;
        try
        {
            fis = new BufferedInputStream( new FileInputStream( fProps ) );
            props.load( fis );
        }
        catch ( IOException ioe )
        {
            Trace.logError( "DSViewResourceBundle", "Could not load Resource Properties", ioe );
        }
        finally
        {
            try { fis.close(); } catch ( Exception e ) { }
        }

        for ( Iterator it = props.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry me = (Map.Entry) it.next();
            String key = szPrefix + me.getKey();
            bundle.put( key, me.getValue() );
        }
    }

}
