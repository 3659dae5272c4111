package com.valtarex.dsview.server.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * This class manages the resource bundles and maintains a map of them.
 * Completely encapsulates access to the resource bundles.
 * <p>
 * The ResourceManager stores the resource bundles as a maps of maps in
 * which the top level map is the locale and the second (sub) level maps
 * contain the key and value of the resource entries.
 */
public class ResourceManager
{
    public static final String DSVIEW_DEFAULT_LOCALE = "en";

    /** contains the one and only ResourceManager instance */
    private static ResourceManager m_rmInstance;

    /** a synchronized list of all the resource providers */
    private List m_ProviderList = Collections.synchronizedList(new ArrayList());

    /** contains the map of locales.  Each map element is a (sub) locale map */
    private Map m_hmLocales = new HashMap();

    /** the last time the resource bundles where refreshed (in milliseconds) */
    private long m_LastRefresh = 0;

    /** the bundle of a manager made by getManager; the singleton has none */
    private ResourceBundle m_bundle;

    private ResourceManager(ResourceBundle bundle)
    {
        m_bundle = bundle;
    }

    /**
     * A manager of one named resource bundle on the class path (default locale), for the tools
     * that run outside the server, such as the backup and restore.
     * @param szBundleName the base name of the bundle
     * @return a manager that reads that bundle
     */
    public static ResourceManager getManager(String szBundleName)
    {
        return new ResourceManager(ResourceBundle.getBundle(szBundleName));
    }

    /**
     * The string of the key in the bundle of a manager made by getManager.
     * @throws java.util.MissingResourceException if the bundle does not hold the key
     */
    public String getString(String szKey)
    {
        return m_bundle.getString(szKey);
    }

    /** the private constructor for the Singleton pattern */
    private ResourceManager()
    {
        // register the base resource provider (the de facto standard)
        addProvider(new StandardResourceProvider(), false);
    }

    /**
     * gets the ResourceManager instance using the Singleton design pattern
     * @return the one and only ResourceManager instance
     */
    public static synchronized ResourceManager getInstance()
    {
        if(m_rmInstance == null)
        {
            m_rmInstance = new ResourceManager();
        }
        return m_rmInstance;
    }

    /**
     * A short cut method to register a new provider which invokes the already
     * existing addProvider() method.
     * @param provider an instance of a class that implements the ResourceProvider
     * interface.
     */
    public static void registerProvider(ResourceProvider provider)
    {
        getInstance().addProvider(provider, true);
    }

    /**
     * Adds the given resource provider to the list of providers.
     * NOTE: The provider's resource bundles are only merged into the map
     * of resource bundles if bLoadBundles is true.
     * @param provider an instance of a class that implements the ResourceProvider
     * interface.
     */
    public void addProvider(ResourceProvider provider, boolean bLoadBundles)
    {
        // A provider that is already listed is ignored, so registering it twice never merges its
        // bundles twice.
        if(!m_ProviderList.contains(provider))
        {
            m_ProviderList.add(provider);
            if(bLoadBundles)
            {
                // This merges into the live map in place, so a later provider's key overwrites the
                // same key from an earlier one.
                mergeLocaleMaps(m_hmLocales, provider.getResourceBundles());
            }
        }
    }

    /**
     * A short cut method to unregister a provider which invokes the
     * removeProvider() method.
     * @param provider an instance of a class that implements the ResourceProvider
     * interface.
     */
    public static void unRegisterProvider(ResourceProvider provider)
    {
        getInstance().removeProvider(provider);
    }

    /**
     * Removes the given resource provider from the list of providers.
     * NOTE: This method also rebuilds the map of resource bundles.
     * @param provider an instance of a class that implements the ResourceProvider
     * interface.
     */
    public void removeProvider(ResourceProvider provider)
    {
        m_ProviderList.remove(provider);
        // The whole map is rebuilt so that keys supplied only by the removed provider disappear.
        // Overlapping keys take the value from the last provider in the list.
        rebuildLocaleMaps();
    }

    /**
     * This is a convenience method to refresh all the resources.
     */
    public static void refreshResources()
    {
        if(getInstance().anyResourceBundleChanges())
        {
          getInstance().rebuildLocaleMaps();
        }
    }

    /**
     * Returns true if there are any changes to the resource bundles.  For each
     * registered resource provider, if any is true then we return true.
     * Returns false only if all the providers' anyResourceBundleChanges
     * have returned false.
     * @return boolean true if any ResourceProvider indicate a change to their
     * resource bundles.
     */
    private boolean anyResourceBundleChanges()
    {
        // go through all the providers and if any one provider returns true,
        // we must rebuild all the bundles
        synchronized(m_ProviderList)
        {
            Iterator listIter = m_ProviderList.iterator();
            while(listIter.hasNext())
            {
                ResourceProvider provider = (ResourceProvider) listIter.next();
                if(provider.anyResourceBundleChanges(m_LastRefresh))
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Rebuilds the map of all the resource bundles.
     */
    private void rebuildLocaleMaps()
    {
        // set the last refresh date to now
        m_LastRefresh = System.currentTimeMillis();
        // create a new map to add all the entries to
        Map hmLocales = new HashMap();
        // for all of the providers, merge their resource bundles
        synchronized(m_ProviderList)
        {
            Iterator listIter = m_ProviderList.iterator();
            while(listIter.hasNext())
            {
                ResourceProvider provider = (ResourceProvider) listIter.next();
                mergeLocaleMaps(hmLocales, provider.getResourceBundles());
            }
        }
        // replace the old map with the new one
        m_hmLocales = hmLocales;
    }

    /**
     * Merges given locale maps into one map.  Essentially, for each ResourceProvider
     * returned ResourceBundles, we then merge the bundles into a one Locale mapped
     * collection of locale maps
     * @param targetLocales a map (by locales) of maps (by key) of resource messages
     * @param newLocales a map (by locales) of maps (by key) of resource messages
     */
    private void mergeLocaleMaps(Map targetLocales, Map newLocales)
    {
        Iterator localeIter = newLocales.entrySet().iterator();
        // for each new locale map, merge it with the other locale maps
        while(localeIter.hasNext())
        {
            Map.Entry entry = (Map.Entry) localeIter.next();
            // get the new locale
            String szLocale = (String) entry.getKey();
            // get the new locale map
            Map localeMap = (Map) entry.getValue();
            // get the old locale map
            Map targetMap = (Map) targetLocales.get(szLocale);
            // if the old map is null, create a new one.
            if(targetMap == null)
            {
                targetMap = new HashMap();
                targetLocales.put(szLocale, targetMap);
                // for the null locale, also set DSView's default locale (en)
                if(szLocale == null)
                {
                    targetLocales.put(DSVIEW_DEFAULT_LOCALE, targetMap);
                }
            }
            // add all the providers message strings to the current locale's map
            targetMap.putAll(localeMap);
        }
    }

    /**
     * gets all locales and their associated local maps of resources
     * @return a map keyed by locale strings of the maps of resources
     */
    public static Map getLocaleMaps()
    {
        return getInstance().m_hmLocales;
    }
    
    /**
     * Figures out which locale a message is part of.  Basically,
     * if there is a _ three letter sub string from the end.
     * @param szName a string key containing the message key and
     * possibly a locale string.
     * @return the locale string at the end of the key, or null if there is none.
     */
    public static String determineLocale(String szName)
    {
        String szLocale = null;
        // For "msg_en" this returns "en"; for "msg_en_US" it returns "en_US", because an
        // underscore 6 from the end widens the match. Throws on a null name.
        if( (szName.length() >= 3) && (szName.charAt(szName.length()-3)=='_') )
        {
            szLocale = szName.substring(szName.length()-2);
            if( (szName.length() >= 6) && (szName.charAt(szName.length()-6)=='_') )
            {
                szLocale = szName.substring(szName.length()-5);
            }
        }
        return szLocale;
    }
}
