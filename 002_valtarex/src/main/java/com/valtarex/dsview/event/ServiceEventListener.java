/*
 * Marker type for objects that ServiceEventManager can register and dispatch to.
 */
package com.valtarex.dsview.event;

public interface ServiceEventListener {
}
