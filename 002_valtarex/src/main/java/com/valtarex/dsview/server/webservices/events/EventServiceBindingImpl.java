/*
 * Server-side implementation of the event service that forwards each operation to static methods
 * of EventServiceHelper and returns their responses unchanged.
 */
package com.valtarex.dsview.server.webservices.events;

import com.valtarex.dsview.server.webservices.EventServiceHelper;
import com.valtarex.dsview.server.webservices.common.GetVersion;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
import com.valtarex.dsview.server.webservices.events.schema.AddEvent;
import com.valtarex.dsview.server.webservices.events.schema.AddEventResponseType;
import com.valtarex.dsview.server.webservices.events.schema.LogEvent;
import com.valtarex.dsview.server.webservices.events.schema.LogEventResponseType;

import java.rmi.RemoteException;

public class EventServiceBindingImpl implements EventPortTypes{

	@Override
	public GetVersionResponseType getVersion(GetVersion parameters)
			throws java.rmi.RemoteException {
	    // The request wrapper is ignored; the version comes from the helper alone.
	    return EventServiceHelper.getVersion();    
	}

    @Override
	public AddEventResponseType addEvent(AddEvent parameters)throws RemoteException
	{
	    // The request is passed through unchanged and the helper's result is returned as is.
	    return EventServiceHelper.addEvent( parameters);
	}

    @Override
	public LogEventResponseType logEvent(LogEvent parameters)throws RemoteException
	{
	    return EventServiceHelper.logEvent( parameters);
	}
}
