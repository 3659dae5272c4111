package com.valtarex.dsview.server.service.collector;

import java.util.Map;

//Taking care of right class for the request is left to the implementer.
//In other words it is implements what kind of a reply to send for a given
//request type

public interface InterfaceDataRequestHandler
{
	
    // Take a request and return a reply
	// The request and reply types are based on type of request
	// and will depend on what the request and reply maps will have
	// in the implementing class
    public Map handleDataRequest(Map controllerMap, Map entityMap, Map requestMap);
    
}
