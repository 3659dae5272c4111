/*
 * Singleton registry of service listeners that dispatches each event by the interface a listener
 * implements. Every fire method copies the list under the lock and calls listeners outside it, so
 * a listener may register or unregister during dispatch. A database sync event goes first to sync
 * listeners and then to the model event manager, and a completed snapshot or incremental sync also
 * triggers a reload.
 */
package com.valtarex.dsview.event;

import com.valtarex.lib.debug.Trace;

import java.util.LinkedList;

public class ServiceEventManager {

	private static ServiceEventManager instance = null;
	private static byte[] lock = new byte[0];

	/**
	 * Guarded by this instance's lock; duplicates are rejected by equals.
	 */
	private LinkedList<ServiceEventListener> serviceEventListeners = new LinkedList<ServiceEventListener>();

	public static ServiceEventManager getInstance() {

		synchronized (lock) {

			if (instance == null)
				instance = new ServiceEventManager();

			return instance;
		}
	}

	public synchronized void addServiceEventListener(ServiceEventListener listener) {

		if (!serviceEventListeners.contains(listener))
			serviceEventListeners.add(listener);
	}

	public synchronized void removeServiceEventListener(ServiceEventListener listener) {

		if (serviceEventListeners.contains(listener))
			serviceEventListeners.remove(listener);
	}

	private synchronized LinkedList<ServiceEventListener> copyListeners() {

		return new LinkedList<ServiceEventListener>(serviceEventListeners);
	}

	public void fireDBSyncEvent(DBEventType dbEvent) {

		LinkedList<ServiceEventListener> listeners = copyListeners();

		// With no service listeners registered, ModelEventManager is not notified and no reload
		// runs.
		if (!listeners.isEmpty()) 
		{
			
			for (ServiceEventListener listener : listeners) 
			{
				// HttpsPortChangeListener is tested first, so a listener implementing both
				// interfaces is called once.
				if (listener instanceof HttpsPortChangeListener) 
				{
					((HttpsPortChangeListener) listener).handleDBSyncEvent(dbEvent);
				}
				else if (listener instanceof DatabaseSyncListener) 
				{
					((DatabaseSyncListener) listener).handleDBSyncEvent(dbEvent);
				}
			}

			//dispatch CRUD events
			ModelEventManager.getInstance().fireDBChangeEvent(dbEvent);
			
			//Trigger reload of cache
			switch(dbEvent)
			{
				// Example: for PostSnapshot, model classes get PostSnapshot and then
				// PerformReload, and cache listeners get PerformReload.
				case PostSnapshot :
				case PostIncremental:
					ModelEventManager.getInstance().fireDBChangeEvent(DBEventType.PerformReload);
					ServiceEventManager.getInstance().fireCacheLoadEvent(DBEventType.PerformReload);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Only HttpsPortChangeListener instances receive the new port and the id string.
	 */
	public void fireHttpsPortChangeEvent(int portNO, String guid) {

		LinkedList<ServiceEventListener> listeners = copyListeners();
		if (!listeners.isEmpty()) 
		{
			for (ServiceEventListener listener : listeners) 
			{
				if (listener instanceof HttpsPortChangeListener) 
				{
					((HttpsPortChangeListener) listener).handleHttpsPortChangeEvent(portNO, guid);
				}
			}
		}
	}
	
	public void fireCacheLoadEvent(DBEventType dbEvent) 
	{
		LinkedList<ServiceEventListener> listeners = copyListeners();
		if (!listeners.isEmpty()) 
		{
			for (ServiceEventListener listener : listeners) 
			{
				if (listener instanceof CacheEventListener) 
				{
					((CacheEventListener) listener).handleCacheLoadEvent(dbEvent);
				}
			}
		}
	}
	
	public void fireCacheShutDownEvent() 
	{
		LinkedList<ServiceEventListener> listeners = copyListeners();
		Trace.logInfo("ServiceEventManager","Enter into fireCacheShutDownEvent, service listener size {" + listeners.size() + " }");
		if (!listeners.isEmpty()) 
		{
			for (ServiceEventListener listener : listeners) 
			{
				if (listener instanceof CacheEventListener) 
				{
					((CacheEventListener) listener).handleCacheShutdownCacheEvent();
				}
			}
		}
	}
}
