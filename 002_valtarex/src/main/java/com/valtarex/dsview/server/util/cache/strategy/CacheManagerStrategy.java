/*
 * An empty interface: it declares no methods or constants.
 */
package com.valtarex.dsview.server.util.cache.strategy;

public interface CacheManagerStrategy
{
}
