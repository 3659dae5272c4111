/*
 * Axis server skeleton for the remote session service: it publishes a description of each SOAP
 * operation and forwards the actual calls to a RemoteSessionPortTypes implementation. A static
 * initializer builds one OperationDesc per operation, recording its request parameter, response
 * QName, element name and SOAP action. It stores each descriptor both in an ordered collection and
 * in a map keyed by method name, which Axis can read through getOperationDescs and
 * getOperationDescByName. At run time each interface method passes its argument to impl and
 * returns the result, so behaviour lives in whichever implementation the constructor received.
 */
package com.valtarex.dsview.server.webservices.remoteSession;

import com.valtarex.dsview.server.webservices.common.GetVersion;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
import com.valtarex.dsview.server.webservices.remoteSession.schema.ConnVMSession;
import com.valtarex.dsview.server.webservices.remoteSession.schema.ConnVMSessionResponseType;
import com.valtarex.dsview.server.webservices.remoteSession.schema.DetermineVMStatus;
import com.valtarex.dsview.server.webservices.remoteSession.schema.DetermineVMStatusResponseType;
import com.valtarex.dsview.server.webservices.remoteSession.schema.ModifyVMSessionAccessMode;
import com.valtarex.dsview.server.webservices.remoteSession.schema.ModifyVMSessionAccessModeResponseType;
import com.valtarex.dsview.server.webservices.remoteSession.schema.TerminateVMSession;
import com.valtarex.dsview.server.webservices.remoteSession.schema.TerminateVMSessionResponseType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class RemoteSessionServiceBindingSkeleton implements RemoteSessionPortTypes, org.apache.axis.wsdl.Skeleton {

    /**
     * Target of every forwarded call; it is set once in a constructor and never reassigned, so it
     * decides the behaviour of all five operations.
     */
    private RemoteSessionPortTypes impl;
    /**
     * Maps a method name to a List of its OperationDescs; keeping a list per name lets several
     * descriptors share one name, though here each of the five names gets exactly one entry. It is
     * static and filled once at class load, so every skeleton instance shares it.
     */
    private static Map _myOperations = new Hashtable();
    /**
     * Holds all OperationDescs in registration order: modifyVMSessionAccessMode,
     * terminateVMSession, getVersion, determineVMStatus, connVMSession.
     */
    private static Collection _myOperationsList = new ArrayList();
    /**
     * Returns List of OperationDesc objects with this name
     */
    public static List getOperationDescByName(String methodName) {
        // Returns null, not an empty list, for a name that was never registered, such as "foo", so
        // callers must check the result.
        return (List)_myOperations.get(methodName);
    }
    /**
     * Returns Collection of OperationDescs
     */
    public static Collection getOperationDescs() {
        // Returns the static collection itself rather than a copy, so anything a caller adds to it
        // is seen by every later caller.
        return _myOperationsList;
    }

    static {
        // _oper and _params are reused for all five registrations; each block assigns a fresh
        // array and descriptor, so entries already added to the collections are not changed.
        org.apache.axis.description.OperationDesc _oper;
        org.apache.axis.description.ParameterDesc [] _params;
        // One IN parameter per operation: its element QName is the schema namespace plus the
        // operation name, and its type QName prefixes that name with '>' to refer to the element's
        // anonymous type.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "modifyVMSessionAccessMode"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", ">modifyVMSessionAccessMode"), com.valtarex.dsview.server.webservices.remoteSession.schema.ModifyVMSessionAccessMode.class, false, false),
        };
        _oper = new org.apache.axis.description.OperationDesc("modifyVMSessionAccessMode", _params, new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "modifyVMSessionAccessModeResponseType"));
        // The return type QName starts with an upper-case letter, while the response QName passed
        // to the constructor starts lower-case; the two are distinct names and are kept exactly as
        // written.
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "ModifyVMSessionAccessModeResponseType"));
        // The element QName has an empty namespace, so the operation is identified by the
        // unqualified local name modifyVMSessionAccessMode.
        _oper.setElementQName(new javax.xml.namespace.QName("", "modifyVMSessionAccessMode"));
        // The action fragment here is controlSession, not the method name, so a client that sends
        // a SOAP action must use this string for this operation.
        _oper.setSoapAction("urn:remoteSession:webservices:server:dsview:valtarex:com#controlSession");
        _myOperationsList.add(_oper);
        // Creates the list only if it is absent before adding, so a second descriptor registered
        // under the same name would join the existing list.
        if (_myOperations.get("modifyVMSessionAccessMode") == null) {
            _myOperations.put("modifyVMSessionAccessMode", new ArrayList());
        }
        ((List)_myOperations.get("modifyVMSessionAccessMode")).add(_oper);
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "terminateVMSession"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", ">terminateVMSession"), com.valtarex.dsview.server.webservices.remoteSession.schema.TerminateVMSession.class, false, false),
        };
        _oper = new org.apache.axis.description.OperationDesc("terminateVMSession", _params, new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "terminateVMSessionResponseType"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "TerminateVMSessionResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "terminateVMSession"));
        // The action fragment is terminateSession, which again differs from the method name.
        _oper.setSoapAction("urn:remoteSession:webservices:server:dsview:valtarex:com#terminateSession");
        _myOperationsList.add(_oper);
        if (_myOperations.get("terminateVMSession") == null) {
            _myOperations.put("terminateVMSession", new ArrayList());
        }
        ((List)_myOperations.get("terminateVMSession")).add(_oper);
        // getVersion's parameter uses the common namespace rather than the remoteSession schema
        // namespace, matching the GetVersion class from the common package.
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "getVersion"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", ">getVersion"), com.valtarex.dsview.server.webservices.common.GetVersion.class, false, false),
        };
        // The response QName is getVersionResponse, without the ResponseType suffix the other
        // operations use, while the SOAP action below still sits under the remoteSession urn.
        _oper = new org.apache.axis.description.OperationDesc("getVersion", _params, new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "getVersionResponse"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "GetVersionResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "getVersion"));
        _oper.setSoapAction("urn:remoteSession:webservices:server:dsview:valtarex:com#getVersion");
        _myOperationsList.add(_oper);
        if (_myOperations.get("getVersion") == null) {
            _myOperations.put("getVersion", new ArrayList());
        }
        ((List)_myOperations.get("getVersion")).add(_oper);
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "determineVMStatus"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", ">determineVMStatus"), com.valtarex.dsview.server.webservices.remoteSession.schema.DetermineVMStatus.class, false, false),
        };
        _oper = new org.apache.axis.description.OperationDesc("determineVMStatus", _params, new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "determineVMStatusResponseType"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "DetermineVMStatusResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "determineVMStatus"));
        _oper.setSoapAction("urn:remoteSession:webservices:server:dsview:valtarex:com#determineVMStatus");
        _myOperationsList.add(_oper);
        if (_myOperations.get("determineVMStatus") == null) {
            _myOperations.put("determineVMStatus", new ArrayList());
        }
        ((List)_myOperations.get("determineVMStatus")).add(_oper);
        _params = new org.apache.axis.description.ParameterDesc [] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "connVMSession"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", ">connVMSession"), com.valtarex.dsview.server.webservices.remoteSession.schema.ConnVMSession.class, false, false),
        };
        _oper = new org.apache.axis.description.OperationDesc("connVMSession", _params, new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "connVMSessionResponseType"));
        _oper.setReturnType(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "ConnVMSessionResponseType"));
        _oper.setElementQName(new javax.xml.namespace.QName("", "connVMSession"));
        // For connVMSession, as for determineVMStatus, the action fragment equals the method name.
        _oper.setSoapAction("urn:remoteSession:webservices:server:dsview:valtarex:com#connVMSession");
        _myOperationsList.add(_oper);
        if (_myOperations.get("connVMSession") == null) {
            _myOperations.put("connVMSession", new ArrayList());
        }
        ((List)_myOperations.get("connVMSession")).add(_oper);
    }

    /**
     * Default wiring used when Axis creates the skeleton itself: calls go to
     * RemoteSessionServiceBindingImpl and from there to the helper.
     */
    public RemoteSessionServiceBindingSkeleton() {
        this.impl = new RemoteSessionServiceBindingImpl();
    }

    /**
     * Lets a caller supply a different implementation; passing null makes every operation throw
     * NullPointerException on its first call.
     */
    public RemoteSessionServiceBindingSkeleton(RemoteSessionPortTypes impl) {
        this.impl = impl;
    }
    public ModifyVMSessionAccessModeResponseType modifyVMSessionAccessMode(ModifyVMSessionAccessMode parameters) throws java.rmi.RemoteException
    {
        // The result and any RemoteException come back from impl unchanged; the four methods below
        // follow the same pass-through pattern.
        ModifyVMSessionAccessModeResponseType ret = impl.modifyVMSessionAccessMode(parameters);
        return ret;
    }

    public TerminateVMSessionResponseType terminateVMSession(TerminateVMSession parameters) throws java.rmi.RemoteException
    {
        TerminateVMSessionResponseType ret = impl.terminateVMSession(parameters);
        return ret;
    }

    public GetVersionResponseType getVersion(GetVersion parameters) throws java.rmi.RemoteException
    {
        GetVersionResponseType ret = impl.getVersion(parameters);
        return ret;
    }

    public DetermineVMStatusResponseType determineVMStatus(DetermineVMStatus parameters) throws java.rmi.RemoteException
    {
        DetermineVMStatusResponseType ret = impl.determineVMStatus(parameters);
        return ret;
    }

    public ConnVMSessionResponseType connVMSession(ConnVMSession parameters) throws java.rmi.RemoteException
    {
        ConnVMSessionResponseType ret = impl.connVMSession(parameters);
        return ret;
    }

}
