package com.valtarex.dsview.server.util;

import java.util.Map;

/**
 * This interface is used by the Resource Manager to provide additional
 * resource bundles, for example used in a plug in.  The method getResourceBundles()
 * is used by the ResourceManager to get the bundles.  The method anyResourceBundleChanges()
 * is used by the ResourceManager to find out if there have been any changes
 * to the resource bundles supplied by the ResourceProvider.
 * This method provides a technique to improve performance by only polling all
 * the resource bundles if this method returns that they have changed.
 */
public interface ResourceProvider
{
    /**
     * Returns true if the resource bundles have been changed since the given
     * date stamp.
     * @param LastRefresh long timestamp of the last refresh in milliseconds since 1970
     * @return boolean true if there were changes since LastRefresh.
     */
    public boolean anyResourceBundleChanges(long LastRefresh);

    /**
     * Gets a map of resource maps.  The first map is keyed as a string (of
     * a locale) and contains the map (by key) of all the message strings.  These
     * message strings are separated into a map by locale so that each locale
     * may have its own set of message substitutions.
     * @return gets a maps of maps of all the resource bundles.
     */
    public Map getResourceBundles();
}
