/*
 * Builds client-side proxies for the macro service. It keeps a mutable endpoint address and port
 * name. Each request for a port turns the current address into a URL, builds a
 * MacrosServiceBindingStub bound to this service, and stamps the port name on it. The lookup
 * methods route by port name or interface, and the endpoint setters accept only the single known
 * port.
 */
package com.valtarex.dsview.server.webservices.macros;

public class MacrosServiceInterfaceLocator extends org.apache.axis.client.Service implements MacrosServiceInterface {

    public MacrosServiceInterfaceLocator() {
    }


    public MacrosServiceInterfaceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public MacrosServiceInterfaceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for MacrosServiceApi
    private java.lang.String MacrosServiceApi_address = "http://localhost:80";

    @Override
    public java.lang.String getMacrosServiceApiAddress() {
        return MacrosServiceApi_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String MacrosServiceApiWSDDServiceName = "MacrosServiceApi";

    public java.lang.String getMacrosServiceApiWSDDServiceName() {
        return MacrosServiceApiWSDDServiceName;
    }

    /**
     * Changes the port name given to stubs built afterwards; stubs already returned keep the name
     * they were given.
     */
    public void setMacrosServiceApiWSDDServiceName(java.lang.String name) {
        MacrosServiceApiWSDDServiceName = name;
    }

    @Override
    public MacrosPortTypes getMacrosServiceApi() throws javax.xml.rpc.ServiceException {
           java.net.URL endpoint;
        try {
            // A malformed address is wrapped in ServiceException, so a bad value set through the
            // endpoint setter surfaces only here, when a proxy is requested.
            endpoint = new java.net.URL(MacrosServiceApi_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getMacrosServiceApi(endpoint);
    }

    @Override
    public MacrosPortTypes getMacrosServiceApi(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            // If stub construction fails with AxisFault, the caller gets null rather than an
            // exception, so the result must be null-checked.
            MacrosServiceBindingStub _stub = new MacrosServiceBindingStub(portAddress, this);
            _stub.setPortName(getMacrosServiceApiWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    /**
     * The address is not checked here; it is parsed only when the next stub is built.
     */
    public void setMacrosServiceApiEndpointAddress(java.lang.String address) {
        MacrosServiceApi_address = address;
    }


    // Use to get a proxy class for MacrosServiceApi
    @Override
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Matches when the requested interface is MacrosPortTypes or extends it. Any Throwable
            // raised while building the stub, including one from a malformed address, is rethrown
            // as ServiceException.
            if (com.valtarex.dsview.server.webservices.macros.MacrosPortTypes.class.isAssignableFrom(serviceEndpointInterface)) {
                MacrosServiceBindingStub _stub = new MacrosServiceBindingStub(new java.net.URL(MacrosServiceApi_address), this);
                _stub.setPortName(getMacrosServiceApiWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    @Override
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // A null name falls back to the interface lookup, the local part MacrosServiceApi returns
        // the main port, and any other name gets an interface-based stub renamed to that QName.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        if ("MacrosServiceApi".equals(inputPortName)) {
            return getMacrosServiceApi();
        }
        else  {
            // Other names still need an interface that MacrosPortTypes satisfies; otherwise the
            // class lookup throws before the rename.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    @Override
    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("urn:macros:webservices:server:dsview:valtarex:com", "MacrosServiceInterface");
    }

    private java.util.HashSet ports = null;

    @Override
    public java.util.Iterator getPorts() {
        // The port set is built on first call and holds exactly one QName, the only port this
        // locator knows.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("urn:macros:webservices:server:dsview:valtarex:com", "MacrosServiceApi"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// Only the exact name MacrosServiceApi is accepted; any other, including null, throws
// ServiceException.
if ("MacrosServiceApi".equals(portName)) {
            setMacrosServiceApiEndpointAddress(address);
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
        // Uses only the local part of the QName, so its namespace is ignored; a null QName raises
        // NullPointerException.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
