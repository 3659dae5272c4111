/*
 * Client factory for the remote session service, built on the Axis Service class. It holds a
 * mutable endpoint address and port name, and creates a RemoteSessionServiceBindingStub bound to
 * that address each time a port is requested, through either the typed getRemoteSessionServiceApi
 * methods or the generic JAX-RPC getPort calls. Address setters affect only later requests.
 * getPort with an unknown port name falls back to a lookup by interface, while setEndpointAddress
 * rejects any name other than RemoteSessionServiceApi.
 */
package com.valtarex.dsview.server.webservices.remoteSession;

public class RemoteSessionServiceInterfaceLocator extends org.apache.axis.client.Service implements RemoteSessionServiceInterface {

    public RemoteSessionServiceInterfaceLocator() {
    }


    /**
     * Passes the engine configuration to Axis; the endpoint address still starts at the field's
     * default value.
     */
    public RemoteSessionServiceInterfaceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public RemoteSessionServiceInterfaceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for RemoteSessionServiceApi
    private java.lang.String RemoteSessionServiceApi_address = "http://localhost:80";

    public java.lang.String getRemoteSessionServiceApiAddress() {
        // Returns the current address, which setEndpointAddress or
        // setRemoteSessionServiceApiEndpointAddress may have replaced.
        return RemoteSessionServiceApi_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String RemoteSessionServiceApiWSDDServiceName = "RemoteSessionServiceApi";

    public java.lang.String getRemoteSessionServiceApiWSDDServiceName() {
        return RemoteSessionServiceApiWSDDServiceName;
    }

    public void setRemoteSessionServiceApiWSDDServiceName(java.lang.String name) {
        RemoteSessionServiceApiWSDDServiceName = name;
    }

    /**
     * Parses the stored address into a URL on every call, so an address set earlier takes effect
     * here; a malformed string surfaces as a ServiceException wrapping MalformedURLException.
     */
    public RemoteSessionPortTypes getRemoteSessionServiceApi() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(RemoteSessionServiceApi_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getRemoteSessionServiceApi(endpoint);
    }

    public RemoteSessionPortTypes getRemoteSessionServiceApi(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
		try{
			RemoteSessionServiceBindingStub _stub =
				new RemoteSessionServiceBindingStub(portAddress, this);
			// The port name comes from the WSDD service name field, which stays
			// RemoteSessionServiceApi unless its setter changes it.
			_stub.setPortName(getRemoteSessionServiceApiWSDDServiceName());
			return _stub;
		}catch(org.apache.axis.AxisFault axisfault){
			// An AxisFault from stub construction yields null instead of an exception, so callers
			// of either getRemoteSessionServiceApi method must check for null.
			return null;
		}
    }

    public void setRemoteSessionServiceApiEndpointAddress(java.lang.String address) {
        RemoteSessionServiceApi_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Accepts RemoteSessionPortTypes itself or any subinterface of it.
            if (RemoteSessionPortTypes.class.isAssignableFrom(serviceEndpointInterface)) {
                RemoteSessionServiceBindingStub _stub = new RemoteSessionServiceBindingStub(new java.net.URL(RemoteSessionServiceApi_address), this);
                _stub.setPortName(getRemoteSessionServiceApiWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            // Any failure here, including a malformed address or an AxisFault, becomes a
            // ServiceException; this differs from getRemoteSessionServiceApi(URL), which returns
            // null on an AxisFault.
            throw new javax.xml.rpc.ServiceException(t);
        }
        // Reached when the interface is not RemoteSessionPortTypes or a subtype of it, for example
        // when java.rmi.Remote.class is passed.
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // A null port name skips name matching and goes straight to the lookup by interface.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so the namespace of portName is ignored.
        if ("RemoteSessionServiceApi".equals(inputPortName)) {
            return getRemoteSessionServiceApi();
        }
        else  {
            // An unknown name still gets the default stub if the interface matches; the cast then
            // relabels that stub with the caller's QName.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        // Builds a new QName on each call.
        return new javax.xml.namespace.QName("urn:remoteSession:webservices:server:dsview:valtarex:com", "RemoteSessionServiceInterface");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // Created lazily on the first call, and holds a single port QName.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("urn:remoteSession:webservices:server:dsview:valtarex:com", "RemoteSessionServiceApi"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {

// Uses an exact, case-sensitive match on the plain port name.
if ("RemoteSessionServiceApi".equals(portName)) {
            setRemoteSessionServiceApiEndpointAddress(address);
        }
         else
{
            // Any other name, including null, is rejected; a null name appears as "null" in the
            // message.
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Delegates using only the local part; a null QName throws NullPointerException before the
        // String overload is reached.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
