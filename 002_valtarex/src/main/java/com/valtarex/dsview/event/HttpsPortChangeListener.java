package com.valtarex.dsview.event;

public interface HttpsPortChangeListener extends ServiceEventListener {
	public void handleDBSyncEvent(DBEventType eventType);
	
	/**
	 * Fired when the HTTPS port changes.
	 */
	public void handleHttpsPortChangeEvent(int portNo, String sessionId);
}
