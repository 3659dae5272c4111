/*
 * Pairs a per-entity CRUD callback with a database-wide phase callback.
 */
package com.valtarex.dsview.event;

public interface EntityModelListener {

	public void firePostJPAActionEvent(CRUDEventType eventName, BaseModelBean mBean);
	public void fireDBChangeEvent(DBEventType eventName);
}
