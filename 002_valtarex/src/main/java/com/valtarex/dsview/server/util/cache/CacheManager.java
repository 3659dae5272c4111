/*
 * A LinkedHashMap subclass that adds no behaviour and only defines two integer constants naming
 * cache strategies.
 */
package com.valtarex.dsview.server.util.cache;

import java.util.LinkedHashMap;

public class CacheManager extends LinkedHashMap
{
//////////////////////////////////////////////////////////////////////////////
// CACHE STRATEGY DEFINITIONS
//////////////////////////////////////////////////////////////////////////////
    /**
     * Simple Cache Strategy
     */
    public static final int CACHE_STRATEGY_SIMPLE = 0;
    /**
     * Complex Cache Strategy
     */
    public static final int CACHE_STRATEGY_COMPLEX = 1;

}
