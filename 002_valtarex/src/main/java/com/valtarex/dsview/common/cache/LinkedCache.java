package com.valtarex.dsview.common.cache;

import java.util.List;

/**
 * Keyed cache view; implementations may report disabled after a shutdown event whatever disable()
 * last set.
 */
public interface LinkedCache<K, V> {
	/**
	 * disable the cache
	 */
	public void disable(boolean flag);
	/**
	 * add an item to the cache
	 * @param id
	 * @param element
	 */
	public void put(K id, V element);
	public void remove(K id);
	public V get(K id);
	/**
	 * clear the cache
	 */
	public void clear();
	/**
	 * set cache as read only 
	 * @param flag
	 */
	public void setReadOnly(boolean flag);
	/**
	 * get cache size
	 */
	public int getSize();
	/**	 
	 * Retrieve all values held in the cache
	 */
	public List<V> getValues();
	/**
	 * Put the values into the cache
	 */
	public void putValues(List<V> lst);	
	/** 
	 * Query the cache with a where clause and its variables
	 */
	public List<V> query(String sWhere, Object oVars) throws Exception;
	
	public List<K> getKeys();
	
	public boolean isDisabled();
}
