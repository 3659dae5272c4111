package com.valtarex.dsview.common.cache;

import com.valtarex.dsview.event.CRUDEventType;
import com.valtarex.dsview.event.FindKeyEventListener;
import com.valtarex.lib.debug.Trace;

import java.util.Arrays;
import java.util.List;

/*
 * findKey structure for where and oVars
 */
public class FindKey implements FindKeyEventListener {
	public enum FindKeyType {
		Single, Multiple
	};

	private FindKeyType findKeyType;
	private String szWhere;
	private Object oVars;

	private Object[] m_oVars;
	private int m_nHashCode;
	
	private boolean isMultiFindKeyDirty = false;

	public FindKey(String szWhere, Object oVars, BaseFilter filter,
			FindKeyType findKeyType) {

		this.findKeyType = findKeyType;
		this.szWhere = szWhere;
		this.oVars = oVars;
		/*
		 * The size of the array is the basic requirement which includes
		 * - where clause, filter and key type
		 */
		int nSize = 3;

		// Accomodate the oVars if it's not null
		if (oVars != null) {
			// An Object[] contributes each element to the key; for example, where, filter, type
			// plus two variables gives a size of 5. Any other object contributes one slot.
			nSize += (oVars instanceof Object[]) ? ((Object[]) oVars).length
					: 1;
		}
		
		// Allocate storage space for the key
		m_oVars = new Object[nSize];
		
		/*
		 * Place the where clause, filter, key type and oVars into the object
		 * array so it can be used as the find key
		 */
		m_oVars[0] = szWhere;
		m_oVars[1] = filter;
		// The type name is part of the key, so a Single and a Multiple key with the same clause
		// are never equal.
		m_oVars[2] = this.findKeyType.toString();
		
		if (oVars != null) {
			if (oVars instanceof Object[]) {
				System.arraycopy((Object[]) oVars, 0, m_oVars, 3, nSize - 3);
			} else {
				m_oVars[3] = oVars;
			}
		}

		// The sum of the element hashes is order-independent, while equals compares by position,
		// so reordered variables collide in hash but are not equal.
		m_nHashCode = 0;
		// Calculate our hashcode as the sum of the element hashcodes
		for (int nIdx = 0; nIdx < nSize; nIdx++) {
			Object o = m_oVars[nIdx];
			if (o != null) {
				m_nHashCode += o.hashCode();
			}
		}
	}

	@Override
	public int hashCode() {
		return m_nHashCode;
	}

	@Override
	public boolean equals(Object oFK) {
		// Assumes the argument is a FindKey; any other type throws ClassCastException and null
		// throws NullPointerException.
		return Arrays.equals(m_oVars, ((FindKey) oFK).m_oVars);
	}

	@Override
	public void acceptFindKeyEvent(CRUDEventType eventName, long lOid,
			DSViewLinkedCacheV2 primaryCache, DSViewLinkedCacheFindKey findkeyCache) {
		Object element = findkeyCache.get(this);
		// Only keys that already have a cached entry are updated by events.
		if(element==null)return ; 
		
		switch (eventName) {
		case INSERT:
			switch (getFindKeyType()) {
			case Multiple:
	            boolean qualified = false;
	              try {
	                // Checks whether the new row matches this key's clause before its oid is added
	                // to the cached list.
	                qualified = primaryCache.qualified(szWhere, oVars, lOid);
	              } catch (Exception ex) {
	              } finally {
	                if (qualified) {
	                    Trace.logFine("FindKey.AcceptFindKeyEvent",
	                                    "FindKey CacheName {" + findkeyCache.getCacheName() + " }, Add new OID {" + lOid + "}");
	                	synchronized(element){
		                	// Locks on the cached list itself, so every other writer to the list
		                	// must use the same lock.
		                	List<Long> findList = (List<Long>) element;
		                	findList.add(lOid);
	                	}
	                	// Passes false after a successful in-place update.
	                	setMultiFindKeyDirty(Boolean.FALSE);	                	
	                }
	              }
				break;
			case Single:
				// Not applicable
				break;
			default:
				break;
			}
			break;
		case DELETE:
			List<Long> findList = (List<Long>) element;
			switch (getFindKeyType()) {
			case Multiple:
				synchronized(element){
					// The cast to Long selects remove(Object); without it remove(int) would treat
					// the oid as an index.
					findList.remove((Long)lOid);
					Trace.logFine("FindKey.AcceptFindKeyEvent",
                            "FindKey CacheName {" + findkeyCache.getCacheName() + " }, Mutiple Findkey Remove,  OID {" + lOid + "}");
	          		setMultiFindKeyDirty(Boolean.FALSE);
				}
				
				break;
			case Single:
				// A Single entry is dropped from the find-key cache only when its sole oid is the
				// one deleted.
				if ( findList.get(0).longValue()==lOid) {
	                Trace.logFine("FindKey.AcceptFindKeyEvent",
                            "FindKey CacheName {" + findkeyCache.getCacheName() + " }, Single Findkey Remove,  OID {" + lOid + "}");
					findkeyCache.remove(this);
				}
				break;
			default:
				break;
			}
			break;
			
		default:
			// other events do not update the find key
			break;
		}
	}

	/**
	 * get type of FindKey: single or multiple
	 */
	@Override
	public FindKey.FindKeyType getFindKeyType() {
		return findKeyType;
	}

	@Override
	public void setMultiFindKeyDirty(boolean isDirty) {
		synchronized (this) {
			isMultiFindKeyDirty = isDirty;
		}		
	}
		
	public boolean isMultiFindKeyDirty () {
		synchronized (this) {
			return isMultiFindKeyDirty;
		}
	}

}
