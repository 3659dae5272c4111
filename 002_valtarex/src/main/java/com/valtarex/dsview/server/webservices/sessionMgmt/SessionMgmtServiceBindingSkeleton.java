/*
 * Describes the session-management operations to the Apache Axis runtime and forwards each
 * incoming call to a wrapped SessionMgmtPortTypes implementation. A static initializer builds one
 * OperationDesc per operation, recording its request element, parameter type, response element,
 * return type and SOAP action. It stores each description both in an ordered collection and in a
 * map keyed by operation name. The two static accessors expose this state, which every instance
 * shares. Each instance method hands its argument to the delegate and returns the delegate's
 * response as is.
 */
package com.valtarex.dsview.server.webservices.sessionMgmt;

import com.valtarex.dsview.server.webservices.common.GetVersion;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.Authenticate;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.AuthenticateResponseType;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.Logout;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.LogoutResponseType;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.MutualAuthenticationRequestType;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.MutualAuthenticationResponseType;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.wsdl.Skeleton;

public class SessionMgmtServiceBindingSkeleton implements SessionMgmtPortTypes, Skeleton {

    /**
     * Delegate that receives every forwarded call; set once by a constructor.
     */
    private SessionMgmtPortTypes impl;
    /**
     * Maps an operation name to a list of descriptions so that an overloaded name could hold
     * several; each name registered here gets exactly one.
     */
    private static Map _myOperations = new Hashtable();
    /**
     * Every description, in the order the static initializer registered them.
     */
    private static Collection _myOperationsList = new ArrayList();

    static {
        OperationDesc _oper;
        ParameterDesc[] _params;
        // Each operation has a single IN parameter bound to its request element; the '>' prefix in
        // the type QName is the Axis notation for the anonymous type declared inside the element
        // of that name.
        _params = new ParameterDesc[]{
            new ParameterDesc(new QName("urn:common:webservices:server:dsview:valtarex:com", "getVersion"), ParameterDesc.IN, new QName("urn:common:webservices:server:dsview:valtarex:com", ">getVersion"), GetVersion.class, false, false),};
        // getVersion uses the common namespace for its request and response, yet its SOAP action
        // still sits under the session-management namespace like the others.
        _oper = new OperationDesc("getVersion", _params, new QName("urn:common:webservices:server:dsview:valtarex:com", "getVersionResponse"));
        _oper.setReturnType(new QName("urn:common:webservices:server:dsview:valtarex:com", "GetVersionResponseType"));
        _oper.setElementQName(new QName("", "getVersion"));
        _oper.setSoapAction("urn:sessionMgmt:webservices:server:dsview:valtarex:com#getVersion");
        _myOperationsList.add(_oper);
        // Creating the list only when the name is absent means a second registration under the
        // same name would be appended to the existing list instead of replacing it.
        if (_myOperations.get("getVersion") == null) {
            _myOperations.put("getVersion", new ArrayList());
        }
        ((List) _myOperations.get("getVersion")).add(_oper);
        _params = new ParameterDesc[]{
            new ParameterDesc(new QName("urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com", "authenticate"), ParameterDesc.IN, new QName("urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com", ">authenticate"), Authenticate.class, false, false),};
        _oper = new OperationDesc("authenticate", _params, new QName("urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com", "authenticateResponse"));
        _oper.setReturnType(new QName("urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com", "AuthenticateResponseType"));
        _oper.setElementQName(new QName("", "authenticate"));
        _oper.setSoapAction("urn:sessionMgmt:webservices:server:dsview:valtarex:com#authenticate");
        _myOperationsList.add(_oper);
        if (_myOperations.get("authenticate") == null) {
            _myOperations.put("authenticate", new ArrayList());
        }
        ((List) _myOperations.get("authenticate")).add(_oper);
        _params = new ParameterDesc[]{
            new ParameterDesc(new QName("urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com", "logout"), ParameterDesc.IN, new QName("urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com", ">logout"), Logout.class, false, false),};
        _oper = new OperationDesc("logout", _params, new QName("urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com", "logoutResponse"));
        _oper.setReturnType(new QName("urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com", "LogoutResponseType"));
        _oper.setElementQName(new QName("", "logout"));
        _oper.setSoapAction("urn:sessionMgmt:webservices:server:dsview:valtarex:com#logout");
        _myOperationsList.add(_oper);
        if (_myOperations.get("logout") == null) {
            _myOperations.put("logout", new ArrayList());
        }
        ((List) _myOperations.get("logout")).add(_oper);
        // Unlike the other three, this parameter names the declared type
        // MutualAuthenticationRequestType rather than an anonymous element type.
        _params = new ParameterDesc[]{
            new ParameterDesc(new QName("urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com", "mutualAuthentication"), ParameterDesc.IN, new QName("urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com", "MutualAuthenticationRequestType"), MutualAuthenticationRequestType.class, false, false),};
        _oper = new OperationDesc("mutualAuthentication", _params, new QName("urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com", "mutualAuthenticationResponse"));
        _oper.setReturnType(new QName("urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com", "MutualAuthenticationResponseType"));
        _oper.setElementQName(new QName("", "mutualAuthentication"));
        _oper.setSoapAction("urn:sessionMgmt:webservices:server:dsview:valtarex:com#mutualAuthentication");
        _myOperationsList.add(_oper);
        if (_myOperations.get("mutualAuthentication") == null) {
            _myOperations.put("mutualAuthentication", new ArrayList());
        }
        ((List) _myOperations.get("mutualAuthentication")).add(_oper);
    }

    /**
     * Returns List of OperationDesc objects with this name
     */
    public static List getOperationDescByName(String methodName) {
        // Returns null for any name not registered in the static initializer.
        return (List) _myOperations.get(methodName);
    }

    /**
     * Returns Collection of OperationDescs
     */
    public static Collection getOperationDescs() {
        // Returns the shared static collection itself, so any change made through it is seen by
        // every later caller.
        return _myOperationsList;
    }

    /**
     * With no argument, the skeleton serves calls through a new SessionMgmtServiceBindingImpl.
     */
    public SessionMgmtServiceBindingSkeleton() {
        this.impl = new SessionMgmtServiceBindingImpl();
    }

    /**
     * Lets the caller choose which implementation receives every forwarded call.
     */
    public SessionMgmtServiceBindingSkeleton(SessionMgmtPortTypes impl) {
        this.impl = impl;
    }

    public GetVersionResponseType getVersion(GetVersion parameters) throws RemoteException {
        // A RemoteException from the delegate propagates unchanged to the caller.
        GetVersionResponseType ret = impl.getVersion(parameters);
        return ret;
    }

    public AuthenticateResponseType authenticate(Authenticate parameters) throws RemoteException {
        AuthenticateResponseType ret = impl.authenticate(parameters);
        return ret;
    }

    public LogoutResponseType logout(Logout parameters) throws RemoteException {
        LogoutResponseType ret = impl.logout(parameters);
        return ret;
    }

    public MutualAuthenticationResponseType mutualAuthentication(MutualAuthenticationRequestType parameters) throws RemoteException {
        MutualAuthenticationResponseType ret = impl.mutualAuthentication(parameters);
        return ret;
    }

}
