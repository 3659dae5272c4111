/*
 * Keeps FindKey-to-oid-list entries in a named Ehcache from the given CacheManager and relays CRUD
 * changes to the FindKeys it holds. Every cache operation looks the Ehcache up by name. On a
 * change, fireFindKeyEventChange either clears the cache or wraps every stored key in a
 * FindKeyEvent and puts it on a queue shared by all instances. A daemon propagator thread, started
 * when the cache is enabled, drains that queue and calls each key's acceptFindKeyEvent. The
 * instance registers with ServiceEventManager so a cache shutdown makes it report disabled.
 */
package com.valtarex.dsview.common.cache;

import com.valtarex.dsview.event.CRUDEventType;
import com.valtarex.dsview.event.CacheEventListener;
import com.valtarex.dsview.event.DBEventType;
import com.valtarex.dsview.event.FindKeyEventListener;
import com.valtarex.dsview.event.ServiceEventManager;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.Status;

@SuppressWarnings("unchecked")
public class DSViewLinkedCacheFindKey<K extends FindKey, V extends List<Long>> implements LinkedCache<K, V>, CacheEventListener, Runnable
{
    private final String cacheName;
    private final CacheManager cacheManager;

    /**
     * Starts disabled; the propagator thread is started when the cache is enabled.
     */
    private boolean disabled = true;
    private Thread propagator;
    /**
     * Set to STATUS_SHUTDOWN by handleCacheShutdownCacheEvent; it affects only isDisabled and does
     * not stop the propagator.
     */
    private Status cacheStatus = Status.STATUS_ALIVE;
    
    /**
     * Reports disabled after a shutdown event even if the disabled flag is still false.
     */
    public boolean isDisabled()
    {
        if(cacheStatus.equals(Status.STATUS_SHUTDOWN))
            return true;
        
        return disabled;
    }

    public String getCacheName()
    {
        return cacheName;
    }

    public DSViewLinkedCacheFindKey(String cacheName, CacheManager cacheManager)
    {
        this.cacheName = cacheName;
        this.cacheManager = cacheManager;

        ServiceEventManager.getInstance().addServiceEventListener(this);
    }

    /**
     * Does nothing while a propagator is alive, so repeated enable calls start at most one thread
     * per instance.
     */
    private void startPropagator()
    {
        if (propagator != null && propagator.isAlive())
            return;
        Thread thr = new Thread(this, "Model Event Propogater");
        thr.setDaemon(true);
        thr.setPriority(Thread.MIN_PRIORITY);
        propagator = thr;
        thr.start();
    }

    private Ehcache getCache()
    {
        return cacheManager.getEhcache(cacheName);
    }

    /**
     * Sets the Ehcache's disabled state and this flag together; disabling also empties the cache,
     * and enabling starts the propagator that run relies on.
     */
    public synchronized void disable(boolean flag)
    {
        getCache().setDisabled(flag);
        this.disabled = flag;

        if (flag)
            clear();
        else
            startPropagator();
    }

    /**
     * Any existing element for an equal key is removed first, so the stored key becomes the one
     * passed in, not the earlier instance.
     */
    public synchronized void put(K key, V value)
    {
        Element element = getCache().get(key);
        if (element != null)
            getCache().removeElement(element);
        getCache().put(new Element(key, value));
    }

    public synchronized void remove(K key)
    {
        Element element = getCache().get(key);
        if (element != null)
            getCache().removeElement(element);
    }

    public V get(K key)
    {
        Element element = getCache().get(key);
        if (element != null)
            return (V) element.getValue();
        return null;
    }

    /**
     * Returns the key instance held in the cache, which may be a different object from the equal
     * key used to look it up.
     */
    public K getOriginalKey(K key)
    {
        Element element = getCache().get(key);
        if (element != null)
            return (K) element.getKey();
        return null;
    }

    public synchronized void clear()
    {
        getCache().removeAll();
    }

    /**
     * Only toggles the Ehcache's disabled state; the disabled field and the propagator are left as
     * they are.
     */
    public synchronized void setReadOnly(boolean flag)
    {
        getCache().setDisabled(flag);
    }

    public int getSize()
    {
        return getCache().getSize();
    }

    public List<V> getValues()
    {
        return null;
    }

    public void putValues(List<V> listElement)
    {
    }

    public List<V> query(String sWhere, Object oVars) throws Exception
    {
        return null;
    }

    public List<K> getKeys()
    {
        return getCache().getKeys();
    }

    /**
     * fire the event to refresh the cache based on find key type
     * 
     * @param eventName
     * @param lOid
     * @param primaryCache
     */
    public void fireFindKeyEventChange(CRUDEventType eventName, long lOid, DSViewLinkedCacheV2 primaryCache)
    {
        // For UPDATE, only the listed caches are cleared; every UPDATE returns here, so no event
        // is queued for it.
        if (CRUDEventType.UPDATE.equals(eventName))
        {
            // clear cache is used for some find key cache
            if (getCacheName().equals("DSViewServer.FindKey") || getCacheName().equals("DomainLicense.FindKey")
                    || getCacheName().equals("UnitConnection.FindKey") || getCacheName().equals("User.FindKey")
                    || getCacheName().equals("Views.FindKey") || getCacheName().equals("Unit.FindKey")
                    || getCacheName().equals("AuthServer.FindKey"))
            {
                clear();
            }
            return;
        }

        List<FindKeyEventListener> m_Listeners = new ArrayList<FindKeyEventListener>();
        for (K item : getKeys())
        {
            // Every cached key must implement FindKeyEventListener or this cast throws
            // ClassCastException.
            FindKeyEventListener listener = (FindKeyEventListener) item;

            switch (listener.getFindKeyType())
            {
                // Multiple-type keys are flagged dirty right away, before the queued event reaches
                // them.
                case Multiple:
                    listener.setMultiFindKeyDirty(true);
                    break;

            }

            m_Listeners.add(listener);

        }

        // Nothing is queued when the cache holds no keys.
        if (!m_Listeners.isEmpty())
        {
            synchronized (m_queue)
            {
                m_queue.addLast(new FindKeyEvent(m_Listeners, lOid, eventName, primaryCache, this));
                m_queue.notifyAll();
            }
        }
    }

    /**
     * Static, so one queue is shared by every instance; a propagator may fire another instance's
     * events, which works because each event carries its own find-key cache.
     */
    private static final LinkedList m_queue = new LinkedList();

    @SuppressWarnings("synthetic-access")
    public void run()
    {
        // The disabled flag is checked only between events, so a thread blocked in wait below
        // leaves only after some event is queued and processed.
        while (!disabled)
        {
            FindKeyEvent event = null;
            synchronized (m_queue)
            {
                while (m_queue.isEmpty())
                {
                    try
                    {
                        m_queue.wait();
                    }
                    catch (InterruptedException ie)
                    {
                    }
                }

                event = (FindKeyEvent) m_queue.removeFirst();
            }
            if (event != null)
            {
                try
                {
                    // Drains queued events one after another without going back to wait, and stops
                    // early if the cache is disabled.
                    while (event != null && !disabled)
                    {
                        event.fire();
                        synchronized (m_queue)
                        {
                            if (m_queue.isEmpty())
                                event = null;
                            else
                                event = (FindKeyEvent) m_queue.removeFirst();
                        }
                    }
                }
                finally
                {

                }
            }
        }
    }

    /**
     * Bundles one change (operation, oid, primary cache and originating find-key cache) with the
     * keys to notify, so it can be fired later on the propagator thread.
     */
    private static class FindKeyEvent
    {
        private CRUDEventType m_EventName;
        private long lOid;
        private DSViewLinkedCacheV2 m_PrimaryCache;
        private DSViewLinkedCacheFindKey m_FindKeyCache;
        private List<FindKeyEventListener> m_Listeners;

        private FindKeyEvent(List<FindKeyEventListener> listeners, long lOid, CRUDEventType eventName, DSViewLinkedCacheV2 primaryCache, DSViewLinkedCacheFindKey findKeyCache)
        {
            this.m_Listeners = listeners;
            this.m_EventName = eventName;
            this.lOid = lOid;
            this.m_PrimaryCache = primaryCache;
            this.m_FindKeyCache = findKeyCache;
        }

        /**
         * A failure in one listener is caught, and logged only when tracing is enabled, so the
         * remaining listeners still receive the event.
         */
        private void fire()
        {
            synchronized (m_Listeners)
            {
                Iterator iter = m_Listeners.iterator();
                while (iter.hasNext())
                {
                    FindKeyEventListener mlistener = null;
                    try
                    {
                        mlistener = (FindKeyEventListener) iter.next();
                        mlistener.acceptFindKeyEvent(m_EventName, lOid, m_PrimaryCache, m_FindKeyCache);
                    }
                    catch (Throwable thr)
                    {
                        if (Trace.isTraceEnabled())
                            Trace.logError("FindKeyEvent.Fire", "FindKeyName: { " + m_FindKeyCache.cacheName + " }", thr);
                    }
                }
            }
        }
    }

    @Override
    public void handleCacheLoadEvent(DBEventType eventType) {
    }

    @Override
    public void handleCacheShutdownCacheEvent() 
    {
        // Only records the shutdown; the cache contents and the disabled flag are left as they
        // are.
        cacheStatus = Status.STATUS_SHUTDOWN;
    }
}
