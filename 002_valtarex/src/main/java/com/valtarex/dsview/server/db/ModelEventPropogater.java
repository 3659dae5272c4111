/*
 * Delivers model events to listener collections on one low-priority daemon thread started when the
 * class loads. propogate appends an event and wakes that thread. The thread waits until the queue
 * has an event, then holds the database semaphore exclusively while it fires events in FIFO order
 * until the queue is empty.
 */
package com.valtarex.dsview.server.db;

import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.lib.debug.Trace;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class ModelEventPropogater implements Runnable 
{
	private static final LinkedList m_queue = new LinkedList();
		
	static {
		// The constructor starts the worker thread; no reference to the instance is kept.
		new ModelEventPropogater();
	}

	private ModelEventPropogater() {
		Thread thr = new Thread(this, "Model Event Propogater");
		thr.setDaemon(true);
		thr.setPriority(Thread.MIN_PRIORITY);
		thr.start();
	}

	public static void propogate(Collection listeners, Class clazz, long oid, String szEvent) {
		// Empty collections are never queued. The collection is stored by reference, so listeners
		// added before firing also receive the event.
		if (!listeners.isEmpty()) {
			synchronized (m_queue) {
				m_queue.addLast(new Event(listeners, clazz, oid, szEvent));
				m_queue.notifyAll();
			}
		}
	}

	public void run() {
		while (true) {
			Event event = null;
			synchronized (m_queue) {
				// Re-checks after each wakeup; interrupts are ignored.
				while (m_queue.isEmpty()) {
					try {
						m_queue.wait();
					}
					catch (InterruptedException ie) {
					}
				}
				event = (Event) m_queue.removeFirst();
			}
			if (event != null) {
				try {
					// Taken once per batch; events queued while firing are delivered before the
					// release.
					DSViewDatabase.getSemaphore().acquireExclusive();
					while (event != null) {
						event.fire();
						synchronized (m_queue) {
							event = m_queue.isEmpty() ? null : (Event) m_queue.removeFirst();
						}
					}
				} finally {
					DSViewDatabase.getSemaphore().releaseExclusive();
				}
			}
		}
	}

	private static class Event {
		private final Collection m_listeners;

		private final Class m_clazz;

		private final long m_oid;

		private final String m_szEvent;

		private Event(Collection listeners, Class clazz, long oid, String szEvent) {
			m_listeners = listeners;
			m_clazz = clazz;
			m_oid = oid;
			m_szEvent = szEvent;
		}

		private void fire() {
			synchronized (m_listeners) {
				Iterator iter = m_listeners.iterator();
				while (iter.hasNext()) {
					try {
						ModelListener listener = (ModelListener) iter.next();
						listener.modelEvent(m_clazz, m_oid, m_szEvent);
					}
					catch (Throwable thr) {
						if (Trace.isTraceEnabled()) {
							Trace.logError("Abstract<JavaClass/>:invalidate", "Observer threw Exception", thr);
						}
					}
				}
			}
		}
	}
}
