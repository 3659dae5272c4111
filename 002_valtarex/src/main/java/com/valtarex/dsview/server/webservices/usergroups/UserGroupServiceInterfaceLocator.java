/*
 * Creates UserGroupServiceBindingStub proxies for the single LDAPUserGroupServiceApi port. It
 * keeps a mutable endpoint address string and a WSDD port name, and reads both whenever a stub is
 * built. Callers can change the address by port name through setEndpointAddress before obtaining a
 * stub. Lookups by Class or by port QName lead to the same stub construction.
 */
package com.valtarex.dsview.server.webservices.usergroups;

public class UserGroupServiceInterfaceLocator extends org.apache.axis.client.Service implements com.valtarex.dsview.server.webservices.usergroups.UserGroupServiceInterface {

    public UserGroupServiceInterfaceLocator() {
    }


    public UserGroupServiceInterfaceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public UserGroupServiceInterfaceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for LDAPUserGroupServiceApi
    private java.lang.String LDAPUserGroupServiceApi_address = "http://localhost:80";

    public java.lang.String getLDAPUserGroupServiceApiAddress() {
        return LDAPUserGroupServiceApi_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String LDAPUserGroupServiceApiWSDDServiceName = "LDAPUserGroupServiceApi";

    public java.lang.String getLDAPUserGroupServiceApiWSDDServiceName() {
        return LDAPUserGroupServiceApiWSDDServiceName;
    }

    public void setLDAPUserGroupServiceApiWSDDServiceName(java.lang.String name) {
        LDAPUserGroupServiceApiWSDDServiceName = name;
    }

    /**
     * The address is parsed on every call, so a change made through setEndpointAddress applies to
     * the next stub. A string with no scheme, such as "server01", fails with
     * MalformedURLException, which is rethrown wrapped in a ServiceException.
     */
    public com.valtarex.dsview.server.webservices.usergroups.UserGroupPortTypes getLDAPUserGroupServiceApi() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(LDAPUserGroupServiceApi_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getLDAPUserGroupServiceApi(endpoint);
    }

    public com.valtarex.dsview.server.webservices.usergroups.UserGroupPortTypes getLDAPUserGroupServiceApi(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            // Passing this locator to the stub ties the stub to this service instance.
            com.valtarex.dsview.server.webservices.usergroups.UserGroupServiceBindingStub _stub = new com.valtarex.dsview.server.webservices.usergroups.UserGroupServiceBindingStub(portAddress, this);
            _stub.setPortName(getLDAPUserGroupServiceApiWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            // An AxisFault from building the stub is swallowed and null is returned, so callers
            // must check for null. Other exception types propagate.
            return null;
        }
    }

    public void setLDAPUserGroupServiceApiEndpointAddress(java.lang.String address) {
        LDAPUserGroupServiceApi_address = address;
    }


    // Use to get a proxy class for LDAPUserGroupServiceApi
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
      java.rmi.Remote _stub;
      try{
        // Accepts UserGroupPortTypes itself or any supertype of it, such as Object.class. A
        // subinterface or an unrelated class leaves _stub null and leads to the exception below. A
        // null Class makes isAssignableFrom throw NullPointerException, which the catch turns into
        // a ServiceException.
        if (com.valtarex.dsview.server.webservices.usergroups.UserGroupPortTypes.class.isAssignableFrom(serviceEndpointInterface)) {
            com.valtarex.dsview.server.webservices.usergroups.UserGroupServiceBindingStub _stub1 = new com.valtarex.dsview.server.webservices.usergroups.UserGroupServiceBindingStub(new java.net.URL(LDAPUserGroupServiceApi_address), this);
            _stub1.setPortName(getLDAPUserGroupServiceApiWSDDServiceName());
            _stub = (java.rmi.Remote) _stub1;
          }
        else {
            _stub = null;
        }
      }catch (Throwable t) {
        throw new javax.xml.rpc.ServiceException(t);
        }

        if (_stub != null) {
            return _stub;
        }


        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        // Only the local part is compared, so the namespace of portName is ignored. On a match,
        // the Class argument is ignored too.
        java.lang.String inputPortName = portName.getLocalPart();
        if ("LDAPUserGroupServiceApi".equals(inputPortName)) {
            return getLDAPUserGroupServiceApi();
        }
        else  {
            // For any other port name, the class-based stub is returned with its port name
            // replaced by the given QName.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("urn:usergroups:webservices:server:dsview:valtarex:com", "UserGroupServiceInterface");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The set is built on the first call and reused afterwards; it always holds exactly one
        // port QName.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("urn:usergroups:webservices:server:dsview:valtarex:com", "LDAPUserGroupServiceApi"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// The match on the port name is exact and case-sensitive. Any other name throws, leaving the
// address unchanged.
if ("LDAPUserGroupServiceApi".equals(portName)) {
            setLDAPUserGroupServiceApiEndpointAddress(address);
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
        // Only the QName's local part is used; a null portName throws NullPointerException.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
