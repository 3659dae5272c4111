/*
 * Serializable callback for one find-key type: it receives each entity change by oid together with
 * the linked cache and find key involved, and it can be flagged as dirty for multi-key lookups.
 */
package com.valtarex.dsview.event;

import com.valtarex.dsview.common.cache.DSViewLinkedCacheFindKey;
import com.valtarex.dsview.common.cache.DSViewLinkedCacheV2;
import com.valtarex.dsview.common.cache.FindKey;

import java.io.Serializable;

public interface FindKeyEventListener extends Serializable {

	public FindKey.FindKeyType getFindKeyType( );
	
	public void acceptFindKeyEvent(CRUDEventType eventName, long oid, DSViewLinkedCacheV2 cache, DSViewLinkedCacheFindKey fk);
	
	public void setMultiFindKeyDirty(boolean isDirty);
}
