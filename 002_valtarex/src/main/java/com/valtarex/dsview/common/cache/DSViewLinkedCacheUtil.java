/*
 * Wraps one named Ehcache held by a CacheManager behind the LinkedCache interface and stores
 * values as given, without copying. Each operation looks the cache up again by name, and most
 * reading and writing methods are synchronized on this wrapper. The constructor registers the
 * wrapper for service events, and a later shutdown event makes isDisabled report true whatever the
 * disabled flag says.
 */
package com.valtarex.dsview.common.cache;

import com.valtarex.dsview.event.CacheEventListener;
import com.valtarex.dsview.event.DBEventType;
import com.valtarex.dsview.event.ServiceEventManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.Status;

/**
 * The generic utility class is to hold standard methods for managing the lifecycle of a managed cache.
 * 
 */
public class DSViewLinkedCacheUtil <K, V>  implements LinkedCache<K, V>, CacheEventListener  {
	/*
	 * Cache Name
	 */
	private final String cacheName;
	
	/*
	 * Cache Manager that holds the named cache
	 */
	private final CacheManager cacheManager;
	/*
	 * Is the cache disabled?
	 */
	private boolean disabled;
        
    /*
     * Cache Status
     */
    private Status cacheStatus;

	/**
	 * Constructor to setup the cache instance
	 */
	public DSViewLinkedCacheUtil(String cacheName, CacheManager cacheManager) {
		// Starts disabled, so isDisabled returns true until disable(false) is called.
		this.disabled = true;
                this.cacheStatus = Status.STATUS_ALIVE;
		this.cacheName = cacheName;
		this.cacheManager = cacheManager;
		ServiceEventManager.getInstance().addServiceEventListener(this);
	}

	/**
	 * Get the cache back 
	 */
	private Ehcache getCache() {
		// Resolved by name on every call rather than held, so each method sees whatever cache the
		// manager holds under that name at that moment.
		return this.cacheManager.getEhcache(this.cacheName);
	}

	@Override
	public boolean isDisabled() {
            // A shutdown event overrides the flag: once it arrives this returns true from then on,
            // since nothing here resets cacheStatus.
            if (this.cacheStatus.equals(Status.STATUS_SHUTDOWN)) return true;
            return this.disabled;
	}

	@Override
	public synchronized void disable(boolean flag) {
		// The underlying Ehcache is disabled as well, and a true flag also empties it through
		// clear(); enabling leaves the contents as they are.
		getCache().setDisabled(flag);
		this.disabled = flag;

		/*
		 * If the cache is being disabled, remove all the objects in the cache.
		 */
		if (this.disabled == true) {
			this.clear();
		}
	}
	
	@Override
	public synchronized void put(K id, V element) {
		Element oldElement;
		oldElement = getCache().get(id);
		if (oldElement != null) {
			getCache().removeElement(oldElement);
		}
		getCache().put(new Element(id, element));
	}
	
	@Override
	public synchronized void remove(K id) {
		Element element;
		element = getCache().get(id);
		if ( element != null) {
			getCache().removeElement(element);
		}
	}
	
	@Override
	public synchronized V get(K id) {
		Element element;
		element = getCache().get(id);
		if (element != null) {
			return (V)element.getValue();
		}
		return null;
	}
	
	@Override
	public synchronized void clear() {
		getCache().removeAll();
	}
	
	@Override
	public synchronized void setReadOnly(boolean flag) {
		// Only the Ehcache's disabled state changes; this wrapper's own flag stays the same, so
		// isDisabled does not reflect it.
		getCache().setDisabled(flag);
	}
	
	@Override
	public synchronized int getSize() {
		return getCache().getSize();
	}
	
	@Override
	public synchronized List<V> getValues() {
        List<V> result = new ArrayList<V>();
        List<K> keyList = getKeys();
        if(keyList.size() > 0) {
		
	        V value = null;
	        K lookupKey = null;
	        
			// Only the first key is probed: if get finds no value for it, an empty list comes back
			// without reading the other keys, e.g. keys [7, 9] with no value for 7 yields [].
			lookupKey = keyList.get(0);
			value = this.get(lookupKey);
			if(value == null) return result;

			// The values of the returned map become the result, in the map's iteration order.
			Map<K, V> cacheEntries = getCache().getAllWithLoader(keyList, null);
			if(cacheEntries != null && !cacheEntries.isEmpty()) {			   
				Collection<V> vList = cacheEntries.values();
				if(vList != null && !vList.isEmpty()){
					result = new ArrayList<V>(vList);
				}
			}
        }
        
        return result;		
	}

	@Override
	public List<K> getKeys() {
		return getCache().getKeys();
	}

	@Override
	public synchronized void putValues(List<V> listElement) {
				
	}

	@Override
	public List<V> query(String sWhere, Object oVars) throws Exception {
		return null;
	}
		
	public boolean isKeyInCache(K key) {
		return getCache().isKeyInCache(key);
	}

	@Override
	public void handleCacheLoadEvent(DBEventType eventType) {
	}

    @Override
    public void handleCacheShutdownCacheEvent() {
        // Nothing in this class sets the status back, so isDisabled keeps reading it as shut down.
        this.cacheStatus = Status.STATUS_SHUTDOWN;
    }

}
