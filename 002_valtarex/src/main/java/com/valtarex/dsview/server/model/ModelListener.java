/*
 * Callback for insert, update and delete events on model objects, each identified by class and
 * oid, with event names taken from CRUDEventType strings.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.event.CRUDEventType;

public interface ModelListener
{

    public static final String EVENT_UPDATE = CRUDEventType.UPDATE.toString();
    public static final String EVENT_INSERT = CRUDEventType.INSERT.toString();
    public static final String EVENT_DELETE = CRUDEventType.DELETE.toString();

    public void modelEvent(Class modelClass, long lOid, String szEvent);
}
