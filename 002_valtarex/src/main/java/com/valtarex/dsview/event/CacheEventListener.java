/*
 * Service listener told when caches should load or shut down.
 */
package com.valtarex.dsview.event;

public interface CacheEventListener extends ServiceEventListener {
	public void handleCacheLoadEvent(DBEventType eventType);
	public void handleCacheShutdownCacheEvent();
}
