/*
 * Caches DbBean values by key in one named Ehcache and answers SQL-like where clauses against it.
 * Values are copied with trueCopy when stored through put or putValues and when read through get,
 * while getValues and query return the cached objects themselves. A query parses the clause with
 * SqlLexer and SqlParser, then an SqlWalker bound to the Ehcache and the variables runs the tree,
 * optionally narrowed to one key. qualified builds on this to test a single oid. A shutdown event
 * marks the instance disabled.
 */
package com.valtarex.dsview.common.cache;

import com.valtarex.dsview.common.cache.sqlparser.SqlLexer;
import com.valtarex.dsview.common.cache.sqlparser.SqlParser;
import com.valtarex.dsview.common.cache.sqlparser.SqlWalker;
import com.valtarex.dsview.event.CacheEventListener;
import com.valtarex.dsview.event.DBEventType;
import com.valtarex.dsview.event.ServiceEventManager;
import com.valtarex.dsview.server.db.DbBean;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.Status;
import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.Results;

public class DSViewLinkedCacheV2<K, V extends DbBean> implements LinkedCache<K, V>, CacheEventListener{

	  private final String cacheName;
	  private final CacheManager cacheManager;
	  /**
	   * Starts true in the constructor, so isDisabled reports true until disable(false) is called.
	   */
	  private boolean disabled;
          private Status cacheStatus;
	  
	  /**
	   * Constructor
	   * @param cacheName
	   * @param cacheManager
	   */
	  public DSViewLinkedCacheV2(String cacheName, CacheManager cacheManager) {
	    this.disabled = true;
            this.cacheStatus = Status.STATUS_ALIVE;
	    this.cacheName = cacheName;
	    this.cacheManager = cacheManager;
	    ServiceEventManager.getInstance().addServiceEventListener(this);
	  }
	  
	  /**
	   * Return cache
	   */
	  private Ehcache getCache() {
	    return this.cacheManager.getEhcache(this.cacheName);
	  }	  
	 
	  @Override
	  public boolean isDisabled() {
              if (this.cacheStatus.equals(Status.STATUS_SHUTDOWN)) return true;
	      return this.disabled;
	  }
	  
	  @Override
	  public synchronized void disable(boolean flag) {
	      // Disables the Ehcache as well; only a true flag also empties it through clear().
	      getCache().setDisabled(flag);
	      this.disabled = flag;
	      
	      /*
	       * If the cache is being disabled, remove all the objects in the cache.
	       */
	      if (this.disabled == true) {
	    	  this.clear();
	      }
	  }

	  
	  /**
	   * 
	   * add data to the cache
	   * @param id
	   * @param element
	   */
	  @Override
	  public synchronized void put(K id, V element) {
	    Element oldElement;
	    	oldElement = getCache().get(id);
	    	if (oldElement != null) {
	    		getCache().removeElement(oldElement);
	    	}
	    	// A copy is stored rather than the caller's bean; element must be non-null because
	    	// trueCopy is called on it.
	    	getCache().put(new Element(id, element.trueCopy()));
	  }

	  /**
	   * remove data by id
	   */
	  @Override
	  public synchronized void remove(K id) {
	    Element element;
	    	element = getCache().get(id);
	    	if ( element != null ) {
	    		getCache().removeElement(element);
	    	}
	  }

	  /**
         * Not synchronized; returns a copy of the cached bean made with trueCopy().
         */
	  @Override
          public V get(K id) {
	    Element element;
	    V value = null;
	     element = getCache().get(id);
	      if (element != null) {
		      value = (V) element.getValue();
		      // The cached bean itself is never handed out here; callers get the object trueCopy
		      // produces.
		      return (V) value.trueCopy();
	      }
	    
	    return null;
	  }

	  /**
	   * clean the cache
	   */
	  @Override
	  public synchronized void clear() {
	    getCache().removeAll();
	  }

	  /**
	   * set as read only
	   */
	  @Override
	  public synchronized void setReadOnly(boolean flag) {
	    // Changes only the Ehcache's disabled state, not this class's flag, so isDisabled is
	    // unaffected.
	    getCache().setDisabled(flag);
	  }

	  /**
	   * get size
	   */
	  @Override
	  public int getSize() {
	    return getCache().getSize();
	  }

	  /**
	   * get all data from the cache
	   */
	  @Override
	  public List<V> getValues() {
        List<V> result = new ArrayList<V>();
        List<K> keyList = getKeys();
        if(keyList.size() > 0) {
		
	        V value = null;
	        K lookupKey = null;
	        
			// Probes only the first key; if get finds nothing there, an empty list is returned
			// without reading the other keys. The copy that get makes here is then discarded.
			lookupKey = keyList.get(0);
			value = this.get(lookupKey);
			if(value == null) return result;

			// These values come from the returned map directly, not through get, so they are the
			// cached beans rather than copies.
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

	  
	  /**
	   * Returns true when the where clause, limited to this oid as key, matches at least one
	   * cached value; an empty result, a null result or any exception counts as no match.
	   */
	  public boolean qualified(String szWhere, Object oVars, long oid) {
	        try {
	            List<V> list = null;
	            // Boxing to Long selects the three-argument query, so the walker adds key criteria
	            // for this oid.
	            list = query(szWhere, oVars, new Long(oid));
	            if (list == null || list.isEmpty()) {
	                return false;
	            }
	        } catch (Exception ex) {
	            Logger.getLogger(DSViewLinkedCacheV2.class.getName()).log(Level.SEVERE, null, ex);
	            return false;
	        }
	        return true;
	    }

	  /**
	   * batch put elements into the cache 
	   */
	  @Override
	  public synchronized void putValues(List<V> listElement) {
	    if (listElement != null && !listElement.isEmpty()) {
	      for (V dbElement : listElement) {
	        // Keys are each bean's oid boxed as Long, matching the Long keys that qualified and
	        // query use. Unlike put, no existing element is removed first.
	        getCache().put(new Element(Long.valueOf(dbElement.getOid()), dbElement.trueCopy()));
	      }
	    }
	  }

	  @Override
	  public List<V> query(String sWhere, Object oVars) throws Exception {
			  return query(sWhere, oVars, null);
	  }
	  

	  /**
	   * Over loaded with key criteria; returns all values when the where clause or its variables are missing
	   * @param sWhere
	   * @param oVars
	   * @param keyValue
	   * @throws Exception
	   */
	  public List<V> query(String sWhere, Object oVars, Long keyValue) throws Exception {
		  // A null clause or null variables skip parsing and return getValues(), i.e. every cached
		  // value.
		  if(sWhere==null || oVars == null)
			  return getValues();
	    List<V> result = new ArrayList<V>();
	    SqlLexer lexer = new SqlLexer(new StringReader(sWhere));
	    SqlParser parser = new SqlParser(lexer);
	    // Parse errors surface as exceptions from here; qualified catches and logs them.
	    parser.query();

	    SqlWalker walker = new SqlWalker();
	    walker.setCache(getCache());
	    walker.setObjectVars(oVars);
	    if (keyValue != null) {
	      // Restricts the search to the element whose key equals keyValue.
	      walker.addKeyCriteria(keyValue); // find by key
	    }
	    walker.query(parser.getAST());
	    Results queryResult = walker.getResults();

	    // Each match is cast to V and added without copying, in the order Results.all() gives.
	    for (Result item : queryResult.all()) {
	      result.add((V) item.getValue());
	    }

	    return result;
	  }

	  @Override
	  public void handleCacheLoadEvent(DBEventType eventType) {
	  }

    @Override
    public void handleCacheShutdownCacheEvent() {
        // After this, isDisabled returns true for the rest of this instance's life.
        this.cacheStatus = Status.STATUS_SHUTDOWN;
    }

}
