/*
 * Gives clients a JAX-RPC service object for the LDAP user port, handing out
 * LdapUserServiceBindingStub proxies built on the Axis client Service. The endpoint address and
 * the WSDD port name are instance fields, read each time a stub is created, so setters affect only
 * stubs made afterwards. Stubs come from getLdapUserServiceApi, with or without an explicit URL,
 * or from the getPort methods, which fall back to the class-based lookup when the port name is
 * null or unrecognised. getPorts and setEndpointAddress know only the single port
 * LdapUserServiceApi.
 */
package com.valtarex.dsview.server.webservices.ldapusers;

public class LdapUserServiceInterfaceLocator extends org.apache.axis.client.Service implements LdapUserServiceInterface {

/**
 * WSDL Service
 */

    public LdapUserServiceInterfaceLocator() {
    }


    /**
     * Passes an Axis engine configuration through to the base Service.
     */
    public LdapUserServiceInterfaceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    /**
     * Lets the base class load service metadata from a WSDL location for the named service; the
     * endpoint field below still starts at its built-in default.
     */
    public LdapUserServiceInterfaceLocator(String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for LdapUserServiceApi
    private String LdapUserServiceApi_address = "http://localhost:80";

    public String getLdapUserServiceApiAddress() {
        return LdapUserServiceApi_address;
    }

    // The WSDD service name defaults to the port name.
    private String LdapUserServiceApiWSDDServiceName = "LdapUserServiceApi";

    public String getLdapUserServiceApiWSDDServiceName() {
        return LdapUserServiceApiWSDDServiceName;
    }

    public void setLdapUserServiceApiWSDDServiceName(String name) {
        LdapUserServiceApiWSDDServiceName = name;
    }

    public LdapUserPortTypes getLdapUserServiceApi() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            // A malformed address fails only here, wrapped in a ServiceException, not when the
            // setter stored it.
            endpoint = new java.net.URL(LdapUserServiceApi_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getLdapUserServiceApi(endpoint);
    }

    public LdapUserPortTypes getLdapUserServiceApi(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            LdapUserServiceBindingStub _stub = new LdapUserServiceBindingStub(portAddress, this);
            _stub.setPortName(getLdapUserServiceApiWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // An AxisFault from the stub constructor yields null rather than an exception, so
            // callers have to check the result.
            return null;
        }
    }

    public void setLdapUserServiceApiEndpointAddress(String address) {
        LdapUserServiceApi_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Any class assignable to LdapUserPortTypes, including the interface itself, gets a
            // stub for the current address. Failures inside this block, such as a malformed
            // address, are wrapped in a ServiceException.
            if (LdapUserPortTypes.class.isAssignableFrom(serviceEndpointInterface)) {
                LdapUserServiceBindingStub _stub = new LdapUserServiceBindingStub(new java.net.URL(LdapUserServiceApi_address), this);
                _stub.setPortName(getLdapUserServiceApiWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        // Reached for any interface not assignable to LdapUserPortTypes.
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
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a QName in any namespace with this local name takes
        // this path, and it can return null if stub creation fails.
        if ("LdapUserServiceApi".equals(inputPortName)) {
            return getLdapUserServiceApi();
        }
        else  {
            // Other names still get the class-based stub, whose port name is then replaced by the
            // full given QName.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        // Builds a new QName on each call.
        return new javax.xml.namespace.QName("urn:ldapusers:webservices:server:dsview:valtarex:com", "LdapUserServiceInterface");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // Built on the first call and reused afterwards; it holds the one port QName.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("urn:ldapusers:webservices:server:dsview:valtarex:com", "LdapUserServiceApi"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(String portName, String address) throws javax.xml.rpc.ServiceException {
        
// Only the exact string LdapUserServiceApi is accepted. Any other name throws, with the name
// appended straight after the message text.
if ("LdapUserServiceApi".equals(portName)) {
            setLdapUserServiceApiEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, String address) throws javax.xml.rpc.ServiceException {
        // Uses only the local part, so the namespace is ignored; a null QName throws a
        // NullPointerException here.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
