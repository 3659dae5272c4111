/*
 * Service listener that receives each database sync phase from ServiceEventManager.
 */
package com.valtarex.dsview.event;

public interface DatabaseSyncListener extends ServiceEventListener {

	public void handleDBSyncEvent(DBEventType eventType);
}
