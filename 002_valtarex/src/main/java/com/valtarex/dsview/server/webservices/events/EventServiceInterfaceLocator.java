/*
 * Client-side factory for event service proxies. It keeps a mutable endpoint address, which
 * defaults to port 80 on localhost, and a port name. Whenever a proxy is requested, it builds an
 * EventServiceBindingStub bound to that address and to this service. The typed getters and the
 * generic JAX-RPC getPort overloads all construct stubs the same way, and setEndpointAddress
 * redirects later requests, so the address must be set before a proxy is requested.
 */
package com.valtarex.dsview.server.webservices.events;

public class EventServiceInterfaceLocator extends org.apache.axis.client.Service implements EventServiceInterface {

    public EventServiceInterfaceLocator() {
    }


    public EventServiceInterfaceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public EventServiceInterfaceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for EventServiceApi
    private java.lang.String EventServiceApi_address = "http://localhost:80";

    public java.lang.String getEventServiceApiAddress() {
        return EventServiceApi_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String EventServiceApiWSDDServiceName = "EventServiceApi";

    public java.lang.String getEventServiceApiWSDDServiceName() {
        return EventServiceApiWSDDServiceName;
    }

    public void setEventServiceApiWSDDServiceName(java.lang.String name) {
        EventServiceApiWSDDServiceName = name;
    }

    public EventPortTypes getEventServiceApi() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            // A malformed address, for example one with no scheme, is wrapped in a
            // ServiceException rather than thrown raw.
            endpoint = new java.net.URL(EventServiceApi_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getEventServiceApi(endpoint);
    }

    public EventPortTypes getEventServiceApi(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        // If building the stub raises an AxisFault, this returns null instead of throwing, so
        // callers of either getEventServiceApi overload must check for null.
        try {
            EventServiceBindingStub _stub = new EventServiceBindingStub(portAddress, this);
            _stub.setPortName(getEventServiceApiWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setEventServiceApiEndpointAddress(java.lang.String address) {
        EventServiceApi_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Only EventPortTypes itself or a type extending it is served; a null class makes
            // isAssignableFrom throw, and the catch turns that into a ServiceException.
            if (EventPortTypes.class.isAssignableFrom(serviceEndpointInterface)) {
                EventServiceBindingStub _stub = new EventServiceBindingStub(new java.net.URL(EventServiceApi_address), this);
                _stub.setPortName(getEventServiceApiWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            // Any failure here, including a malformed address, comes back as a ServiceException
            // that wraps the cause.
            throw new javax.xml.rpc.ServiceException(t);
        }
        // Reached for any interface that is not assignable to EventPortTypes.
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a port named EventServiceApi in any namespace gets
        // the configured stub; for this name the interface argument is not checked.
        if ("EventServiceApi".equals(inputPortName)) {
            return getEventServiceApi();
        }
        else  {
            // Any other port name still needs a matching interface, and the stub is then
            // relabelled with the caller's full QName.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("urn:events:webservices:server:dsview:valtarex:com", "EventServiceInterface");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // Built on the first call; it holds the single EventServiceApi port.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("urn:events:webservices:server:dsview:valtarex:com", "EventServiceApi"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// Only EventServiceApi is accepted; any other name, including null, throws a ServiceException.
if ("EventServiceApi".equals(portName)) {
            setEventServiceApiEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // A null QName throws NullPointerException here, before the name check.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
