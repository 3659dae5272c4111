/*
 * Declares the event service's three remote operations, version lookup, adding an event and
 * logging an event, each taking one request wrapper and returning one response wrapper.
 */
package com.valtarex.dsview.server.webservices.events;

public interface EventPortTypes extends java.rmi.Remote {
    public com.valtarex.dsview.server.webservices.common.GetVersionResponseType getVersion(com.valtarex.dsview.server.webservices.common.GetVersion parameters) throws java.rmi.RemoteException;
    public com.valtarex.dsview.server.webservices.events.schema.AddEventResponseType addEvent(com.valtarex.dsview.server.webservices.events.schema.AddEvent parameters) throws java.rmi.RemoteException;
    public com.valtarex.dsview.server.webservices.events.schema.LogEventResponseType logEvent(com.valtarex.dsview.server.webservices.events.schema.LogEvent parameters) throws java.rmi.RemoteException;
}
