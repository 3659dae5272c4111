/*
 * Server-side Axis skeleton for the event service. A static block builds one operation description
 * per operation, recording its request element, response element, return type and SOAP action, and
 * registers it both in a flat list and in a map keyed by operation name. Axis can query these
 * descriptions through the two static accessors. Calls themselves go to the instance methods,
 * which forward each request to a wrapped EventPortTypes implementation and return its result.
 */
package com.valtarex.dsview.server.webservices.events;

public class EventServiceBindingSkeleton implements EventPortTypes, org.apache.axis.wsdl.Skeleton {
    /**
     * Target of every call; set once, by a constructor.
     */
    private EventPortTypes impl;
    /**
     * Maps an operation name to a list of descriptions, so one name could hold several; the static
     * block adds exactly one description for each of its three names.
     */
    private static java.util.Map _myOperations = new java.util.Hashtable();
    /**
     * Holds every description in registration order: getVersion, addEvent, logEvent.
     */
    private static java.util.Collection _myOperationsList = new java.util.ArrayList();

    /**
    * Returns List of OperationDesc objects with this name
    */
    public static java.util.List getOperationDescByName(String methodName) {
        // Returns null for a name that was never registered, such as "deleteEvent"; the list
        // returned is the shared one, so changes to it affect later lookups.
        return (java.util.List)_myOperations.get(methodName);
    }

    /**
    * Returns Collection of OperationDescs
    */
    public static java.util.Collection getOperationDescs() {
        // Hands out the shared collection itself, not a copy.
        return _myOperationsList;
    }

    static {
        org.apache.axis.description.OperationDesc _oper;
        org.apache.axis.description.ParameterDesc [] _params;
        // The request is a single parameter whose element is getVersion in the common namespace,
        // with schema type >getVersion, bound to the GetVersion class.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "getVersion"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", ">getVersion"), com.valtarex.dsview.server.webservices.common.GetVersion.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("getVersion", _params, new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "getVersionResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "GetVersionResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "getVersion"));
        _oper.setSoapAction("urn:events:webservices:server:dsview:valtarex:com#getVersion");
        _myOperationsList.add(_oper);
        // Creates the name's list on first use, so a repeated name appends to the list rather than
        // replacing it.
        if (_myOperations.get("getVersion") == null) {
            _myOperations.put("getVersion", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("getVersion")).add(_oper);
        // addEvent and logEvent follow the same pattern but take their elements and types from the
        // events schema namespace; their SOAP actions stay in the events service namespace.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", "addEvent"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", ">addEvent"), com.valtarex.dsview.server.webservices.events.schema.AddEvent.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("addEvent", _params, new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", "addEventResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", "AddEventResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "addEvent"));
        _oper.setSoapAction("urn:events:webservices:server:dsview:valtarex:com#addEvent");
        _myOperationsList.add(_oper);
        if (_myOperations.get("addEvent") == null) {
            _myOperations.put("addEvent", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("addEvent")).add(_oper);
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", "logEvent"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", ">logEvent"), com.valtarex.dsview.server.webservices.events.schema.LogEvent.class, false, false), 
        };
        _oper = new org.apache.axis.description.OperationDesc("logEvent", _params, new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", "logEventResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", "LogEventResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "logEvent"));
        _oper.setSoapAction("urn:events:webservices:server:dsview:valtarex:com#logEvent");
        _myOperationsList.add(_oper);
        if (_myOperations.get("logEvent") == null) {
            _myOperations.put("logEvent", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("logEvent")).add(_oper);
    }

    /**
     * With no argument, calls go to EventServiceBindingImpl, which in turn calls
     * EventServiceHelper.
     */
    public EventServiceBindingSkeleton() {
        this.impl = new EventServiceBindingImpl();
    }

    /**
     * Lets any other EventPortTypes implementation receive the calls instead.
     */
    public EventServiceBindingSkeleton(EventPortTypes impl) {
        this.impl = impl;
    }
    public com.valtarex.dsview.server.webservices.common.GetVersionResponseType getVersion(com.valtarex.dsview.server.webservices.common.GetVersion parameters) throws java.rmi.RemoteException
    {
        // Pure delegation: the result and any RemoteException from impl pass through untouched.
        com.valtarex.dsview.server.webservices.common.GetVersionResponseType ret = impl.getVersion(parameters);
        return ret;
    }

    public com.valtarex.dsview.server.webservices.events.schema.AddEventResponseType addEvent(com.valtarex.dsview.server.webservices.events.schema.AddEvent parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.events.schema.AddEventResponseType ret = impl.addEvent(parameters);
        return ret;
    }

    public com.valtarex.dsview.server.webservices.events.schema.LogEventResponseType logEvent(com.valtarex.dsview.server.webservices.events.schema.LogEvent parameters) throws java.rmi.RemoteException
    {
        com.valtarex.dsview.server.webservices.events.schema.LogEventResponseType ret = impl.logEvent(parameters);
        return ret;
    }

}
