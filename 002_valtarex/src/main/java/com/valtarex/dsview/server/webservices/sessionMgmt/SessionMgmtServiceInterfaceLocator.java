/*
 * Creates client stubs for the session-management service on top of the Axis client Service. It
 * keeps a mutable endpoint address, defaulting to a local HTTP address, and a port name, and gives
 * every stub it builds an address and that port name. The generic getPort and setEndpointAddress
 * methods map the single known port, SessionMgmtServiceApi, onto the port-specific methods, so an
 * address set either way ends up in the same field.
 */
package com.valtarex.dsview.server.webservices.sessionMgmt;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class SessionMgmtServiceInterfaceLocator extends Service implements SessionMgmtServiceInterface {

    public SessionMgmtServiceInterfaceLocator() {
    }


    public SessionMgmtServiceInterfaceLocator(EngineConfiguration config) {
        super(config);
    }

    public SessionMgmtServiceInterfaceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

// Use to get a proxy class for SessionMgmtServiceApi
    private String SessionMgmtServiceApi_address = "http://localhost:80";

    public String getSessionMgmtServiceApiAddress() {
        return SessionMgmtServiceApi_address;
    }

// The WSDD service name defaults to the port name.
    private String SessionMgmtServiceApiWSDDServiceName = "SessionMgmtServiceApi";

    public String getSessionMgmtServiceApiWSDDServiceName() {
        return SessionMgmtServiceApiWSDDServiceName;
    }

    public void setSessionMgmtServiceApiWSDDServiceName(String name) {
        SessionMgmtServiceApiWSDDServiceName = name;
    }

    public SessionMgmtPortTypes getSessionMgmtServiceApi() throws ServiceException {
        URL endpoint;
        try {
            // A malformed address is reported as a ServiceException wrapping the
            // MalformedURLException.
            endpoint = new URL(SessionMgmtServiceApi_address);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getSessionMgmtServiceApi(endpoint);
    }

    public SessionMgmtPortTypes getSessionMgmtServiceApi(URL portAddress) throws ServiceException {
        try {
            // If the stub constructor raises an AxisFault, this method returns null rather than
            // throwing, so callers must check the result.
            SessionMgmtServiceBindingStub _stub = new SessionMgmtServiceBindingStub(portAddress, this);
            _stub.setPortName(getSessionMgmtServiceApiWSDDServiceName());
            return _stub;
        } catch (AxisFault e) {
            return null;
        }
    }

    public void setSessionMgmtServiceApiEndpointAddress(String address) {
        SessionMgmtServiceApi_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // Matches SessionMgmtPortTypes or any subtype of it; a null class makes
            // isAssignableFrom throw, and the catch below turns that into a ServiceException.
            if (SessionMgmtPortTypes.class.isAssignableFrom(serviceEndpointInterface)) {
                SessionMgmtServiceBindingStub _stub = new SessionMgmtServiceBindingStub(new URL(SessionMgmtServiceApi_address), this);
                _stub.setPortName(getSessionMgmtServiceApiWSDDServiceName());
                return _stub;
            }
        } catch (Throwable t) {
            // Wraps any failure, including a malformed stored address, in a ServiceException.
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        if (portName == null) {
            // A null port name falls back to choosing the stub by interface alone.
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        if ("SessionMgmtServiceApi".equals(inputPortName)) {
            // The known port name ignores the requested interface and uses the configured address
            // and port name.
            return getSessionMgmtServiceApi();
        } else {
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("urn:sessionMgmt:webservices:server:dsview:valtarex:com", "SessionMgmtServiceInterface");
    }

    private HashSet ports = null;

    public Iterator getPorts() {
        // Builds the one-element port set on the first call and reuses it afterward.
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("urn:sessionMgmt:webservices:server:dsview:valtarex:com", "SessionMgmtServiceApi"));
        }
        return ports.iterator();
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(String portName, String address) throws ServiceException {
        if ("SessionMgmtServiceApi".equals(portName)) {
            setSessionMgmtServiceApiEndpointAddress(address);
        } else { // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // Matches on the local part only, so the namespace of the QName is ignored.
        setEndpointAddress(portName.getLocalPart(), address);
    }
}
