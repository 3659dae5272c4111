/*
 * Kind of row change carried by model events and passed to invalidate handlers.
 */
package com.valtarex.dsview.event;

public enum CRUDEventType {

	INSERT, DELETE, UPDATE, SELECT
}
