/*
 * Singleton that routes entity changes to registered entity classes. propogateEvent queues events
 * per transaction id, and notifyEvent either fires a transaction's events in order on commit or
 * drops them, then removes that queue. Firing looks up a static invalidate(CRUDEventType, DbBean)
 * method on the entity's domain class and invokes it reflectively. fireDBChangeEvent likewise
 * calls a static fireDBChangeEvent(DBEventType) on each registered class.
 */
package com.valtarex.dsview.event;

import com.valtarex.dsview.common.cache.DSViewLinkedCache;
import com.valtarex.dsview.common.cache.LinkedCache;
import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.lib.debug.Trace;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ModelEventManager {

	private static ModelEventManager instance = null;
	/**
	 * Lock object that guards lazy creation of the singleton.
	 */
	private static byte[] lock = new byte[0];
	
	public static ModelEventManager getInstance() {
		
		synchronized (lock) {
			
			if (instance == null)
				instance = new ModelEventManager();
			
			return instance;
		}
	}
	
	/**
	 * Only classes in this list get invalidate or DB-change calls; addModelListener skips
	 * duplicates.
	 */
	public List<Class<? extends DbBean>> modelListeners = new ArrayList<Class<? extends DbBean>>();

	/**
	 * Static map from transaction id to that transaction's pending events.
	 */
	private static final LinkedCache<Integer, LinkedList<JPAModelEvent>> m_queue 
	   = new DSViewLinkedCache<Integer, LinkedList<JPAModelEvent>>();

	public synchronized void addModelListener(Class<? extends DbBean> modelBean) {
		
		if (!modelListeners.contains(modelBean))
			modelListeners.add(modelBean);
	}
	
	/**
	 * Fires the event immediately, without queuing it for a transaction.
	 */
	public synchronized void fireModelEvent(CRUDEventType eventName, DbBean modelBean) {

		// The domain class chooses the handler; a change to an unregistered class is silently
		// dropped.
		Class<? extends DbBean> listener = modelBean.getDomainClass();

		if (modelListeners.contains(listener)) {

		    try {
		        // getDeclaredMethod finds only methods declared on that exact class, not inherited
		        // ones.
		        Method invalidateMethod = 
		            listener.getDeclaredMethod(
		                "invalidate", 
		                new Class[] { CRUDEventType.class, DbBean.class });

		        // The null target works only for a static method; every failure, including a
		        // missing method, is ignored.
		        invalidateMethod.invoke(null, new Object[] { eventName, modelBean });
		    } catch(Exception e) { /* Ignore */ }
		}
	}

	public synchronized void removeModelListener(Class<? extends DbBean> listener) {

		modelListeners.remove(listener);
	}

	public synchronized void fireDBChangeEvent(DBEventType eventName) {
		
		// Runs while holding the manager lock, so registration changes wait until the loop ends.
		for (Iterator<Class<? extends DbBean>> i = modelListeners.iterator(); i.hasNext();) 
		{			Class<? extends DbBean> listener = i.next();
			
		    try {
		        Method mDBChange = 
		            listener.getDeclaredMethod(
		                "fireDBChangeEvent", 
		                new Class[] { DBEventType.class });

		        mDBChange.invoke(null,  new Object[] { eventName });
		    }catch(Exception e) {
		    	// A class that fails is printed and the loop moves on to the next class.
		    	e.printStackTrace();
		    }
		}
	}

	public void propogateEvent(int txID, DbBean modelBean, CRUDEventType eventName) {
	
		// If no class is registered yet, the event is not queued at all and is lost even if a
		// class registers before the commit.
		if (!modelListeners.isEmpty()) {
			LinkedList<JPAModelEvent> eventList = m_queue.get(txID);
			
			// The first event of a transaction creates its list, which the put below stores.
			if ( eventList == null)  {
				eventList = new LinkedList<JPAModelEvent>();
			}
			
			synchronized ( eventList) {
				eventList.addLast(new JPAModelEvent(txID, modelBean, eventName));
				Trace.logFine("ModelEventManager.propogateEvent", "txID { " + txID + " } event { " + eventName + " } OID { " + modelBean.getOid()  + " }" );
			}
	
			m_queue.put(txID, eventList);
		}

	}
	
	/**
	 * Example: transaction 7 queues INSERT then UPDATE; notifyEvent(7, true) fires INSERT and then
	 * UPDATE, while notifyEvent(7, false) discards both unfired.
	 */
	public void notifyEvent(int txID, boolean committed) {
		
		LinkedList<JPAModelEvent> eventList = m_queue.get(txID);
		
		if (eventList == null || eventList.isEmpty())
			return;
		
		synchronized (eventList) {
			for (Iterator<JPAModelEvent> i = eventList.iterator(); i.hasNext();) 
			{
				JPAModelEvent jpaEvent = i.next();		
				
				if (txID == jpaEvent.txID && committed) {
					jpaEvent.fire();	
					Trace.logFine("ModelEventManager.notifyEvent", "txID { " + txID + " } event { " + jpaEvent.eventName + " } OID { " + jpaEvent.modelBean.getOid()  + " }" );
				}
			}	
			
			// The list is emptied under its lock before the map entry is removed.
			eventList.clear();
		}
		
		m_queue.remove(txID);
	}
	
	/**
	 * As an inner class, it checks the manager's current registry at fire time, so a class removed
	 * before commit gets no call.
	 */
	private class JPAModelEvent {
		
		private int txID;
		private DbBean modelBean;
		private CRUDEventType eventName;
		
		public JPAModelEvent(int txID, DbBean modelBean, CRUDEventType eventName) {
			this.txID = txID;
			this.modelBean = modelBean;
			this.eventName = eventName;
		}
		
		private void fire()
		{
			Class<? extends DbBean> listener = modelBean.getDomainClass();

			if (modelListeners.contains(listener)) {

			    try {
			        Method invalidateMethod = 
			            listener.getDeclaredMethod(
			                "invalidate", 
			                new Class[] { CRUDEventType.class, DbBean.class });

			        invalidateMethod.invoke(null, new Object[] { eventName, modelBean });
			    } catch(Exception e) { /* Ignore */ }
			}
		}
	}
	
}
