package com.valtarex.dsview.server.webservices.units;

public class UnitServiceInterfaceLocator extends org.apache.axis.client.Service implements UnitServiceInterface {

    public UnitServiceInterfaceLocator() {
    }


    public UnitServiceInterfaceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public UnitServiceInterfaceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for UnitServiceApi
    private java.lang.String UnitServiceApi_address = "http://localhost:80";

    /**
     * Returns the address as currently set; it is not checked to be a valid URL until a stub is
     * requested.
     */
    public java.lang.String getUnitServiceApiAddress() {
        return UnitServiceApi_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String UnitServiceApiWSDDServiceName = "UnitServiceApi";

    public java.lang.String getUnitServiceApiWSDDServiceName() {
        return UnitServiceApiWSDDServiceName;
    }

    /**
     * The name set here is applied to each stub created afterwards by getUnitServiceApi and by the
     * class-based getPort.
     */
    public void setUnitServiceApiWSDDServiceName(java.lang.String name) {
        UnitServiceApiWSDDServiceName = name;
    }

    public UnitPortTypes getUnitServiceApi() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            // The address is parsed on every call, so a malformed address set earlier surfaces
            // here as a ServiceException wrapping the MalformedURLException.
            endpoint = new java.net.URL(UnitServiceApi_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getUnitServiceApi(endpoint);
    }

    public UnitPortTypes getUnitServiceApi(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            // A new stub is built on every call; nothing is cached.
            UnitServiceBindingStub _stub = new UnitServiceBindingStub(portAddress, this);
            _stub.setPortName(getUnitServiceApiWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // A failure while building the stub yields null rather than an exception, so callers
            // of either getUnitServiceApi method must check the result.
            return null;
        }
    }

    /**
     * The string is stored as given and parsed only when the next stub is created.
     */
    public void setUnitServiceApiEndpointAddress(java.lang.String address) {
        UnitServiceApi_address = address;
    }


    // Use to get a proxy class for UnitServiceApi
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // The check passes only for UnitPortTypes or a subtype of it; a supertype such as
            // java.rmi.Remote falls through to the exception below.
            if (UnitPortTypes.class.isAssignableFrom(serviceEndpointInterface)) {
                UnitServiceBindingStub _stub = new UnitServiceBindingStub(new java.net.URL(UnitServiceApi_address), this);
                _stub.setPortName(getUnitServiceApiWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            // Any failure, including a malformed address or a null interface class, is wrapped in
            // a ServiceException.
            throw new javax.xml.rpc.ServiceException(t);
        }
        // Reached only when the requested interface is neither UnitPortTypes nor a subtype of it.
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
        // Only the local part is compared, so the namespace of the given QName is ignored.
        java.lang.String inputPortName = portName.getLocalPart();
        if ("UnitServiceApi".equals(inputPortName)) {
            // A matching name uses the address-based lookup, which can return null instead of
            // throwing.
            return getUnitServiceApi();
        }
        else  {
            // For any other port name, a stub is still built if the interface matches, and it is
            // relabelled with the full QName given; a non-matching interface throws from getPort
            // before the cast.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        // A new QName is built on each call, in the same namespace as the port QName from
        // getPorts.
        return new javax.xml.namespace.QName("urn:units:webservices:server:dsview:valtarex:com", "UnitServiceInterface");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The set is created on the first call and holds the single UnitServiceApi port QName.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("urn:units:webservices:server:dsview:valtarex:com", "UnitServiceApi"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// Only the exact, case-sensitive name "UnitServiceApi" is accepted; any other name, including
// null, throws a ServiceException.
if ("UnitServiceApi".equals(portName)) {
            setUnitServiceApiEndpointAddress(address);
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
        // Only the local part is passed on, so a null QName throws NullPointerException here
        // rather than a ServiceException.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
