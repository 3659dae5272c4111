/*
 * Synchronized set of event listeners; adding the same listener twice keeps one entry. snapshot
 * lets callers notify listeners while others add or remove them.
 */
package com.valtarex.dsview.server.service.delegate;

import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class ListenerList
{
	private HashSet m_listeners = new HashSet();

	public ListenerList ()
	{
		// do nothing
	}

	public synchronized void add (EventListener listener)
	{
		m_listeners.add(listener);
	}

	public synchronized void remove (EventListener listener)
	{
		m_listeners.remove(listener);
	}

	public synchronized void removeAll ()
	{
		m_listeners.clear();
	}
	
	public synchronized Iterator snapshot()
	{
		// The shallow clone is taken under the lock, so the returned iterator never sees later
		// changes.
		return ( (Set) m_listeners.clone()).iterator();
	}

	public int size ()
	{
		return m_listeners.size();
	}
}
