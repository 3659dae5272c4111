/*
 * Client proxy for five remote-session operations: connect, status check, access-mode change,
 * termination and a version query. Each method hands its wrapper request to the inherited invoke
 * together with the operation name, an action string, the request and response element and type
 * names, and the expected response class, then casts what comes back to that class. The BEANS
 * array goes to the superclass constructor and lists the wrapper and common classes these calls
 * exchange. The namespace constants keep the element and type names of every call consistent.
 */
package com.valtarex.dsview.server.webservices.remoteSession;

import javax.xml.namespace.QName;

import com.valtarex.dsview.server.webservices.DocumentLiteralStub;
import com.valtarex.dsview.server.webservices.common.CommonResponseType;
import com.valtarex.dsview.server.webservices.common.CredentialInfoType;
import com.valtarex.dsview.server.webservices.common.DataFieldsType;
import com.valtarex.dsview.server.webservices.common.FaultType;
import com.valtarex.dsview.server.webservices.common.GetVersion;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
import com.valtarex.dsview.server.webservices.common.ListFilterType;
import com.valtarex.dsview.server.webservices.common.ResponseType;
import com.valtarex.dsview.server.webservices.common.SessionHeaderType;
import com.valtarex.dsview.server.webservices.common.SeverityCodeType;
import com.valtarex.dsview.server.webservices.common.UnitIdType;
import com.valtarex.dsview.server.webservices.remoteSession.schema.ConnVMSession;
import com.valtarex.dsview.server.webservices.remoteSession.schema.ConnVMSessionRequestType;
import com.valtarex.dsview.server.webservices.remoteSession.schema.ConnVMSessionResponseType;
import com.valtarex.dsview.server.webservices.remoteSession.schema.DetermineVMStatus;
import com.valtarex.dsview.server.webservices.remoteSession.schema.DetermineVMStatusRequestType;
import com.valtarex.dsview.server.webservices.remoteSession.schema.DetermineVMStatusResponseType;
import com.valtarex.dsview.server.webservices.remoteSession.schema.ModifyVMSessionAccessMode;
import com.valtarex.dsview.server.webservices.remoteSession.schema.ModifyVMSessionAccessModeRequestType;
import com.valtarex.dsview.server.webservices.remoteSession.schema.ModifyVMSessionAccessModeResponseType;
import com.valtarex.dsview.server.webservices.remoteSession.schema.TerminateVMSession;
import com.valtarex.dsview.server.webservices.remoteSession.schema.TerminateVMSessionRequestType;
import com.valtarex.dsview.server.webservices.remoteSession.schema.TerminateVMSessionResponseType;

/**
 * Client stub of the RemoteSessionPortTypes port: every operation is a document/literal call to the
 * endpoint the locator gives.
 */
public class RemoteSessionServiceBindingStub extends DocumentLiteralStub implements RemoteSessionPortTypes {
    /**
     * Namespace of the remoteSession schema, used for every element and type name except those of
     * getVersion.
     */
    private static final String NS = "urn:schema:remoteSession:webservices:server:dsview:valtarex:com";
    /**
     * Namespace of the shared common schema, where the getVersion elements and types are named.
     */
    private static final String COMMON_NS = "urn:common:webservices:server:dsview:valtarex:com";
    /**
     * Prefix of every action string; because it ends in '#', ACTION + "connVMSession" gives
     * urn:remoteSession:webservices:server:dsview:valtarex:com#connVMSession.
     */
    private static final String ACTION = "urn:remoteSession:webservices:server:dsview:valtarex:com#";
    /**
     * Twenty-three classes: the wrapper, request type and response type of each of the four
     * remoteSession operations, then eleven common-schema types, including the GetVersion pair and
     * the UnitIdType nested in the status and access-mode requests.
     */
    private static final Class[] BEANS = {
        ConnVMSession.class,
        ConnVMSessionRequestType.class,
        ConnVMSessionResponseType.class,
        DetermineVMStatus.class,
        DetermineVMStatusRequestType.class,
        DetermineVMStatusResponseType.class,
        ModifyVMSessionAccessMode.class,
        ModifyVMSessionAccessModeRequestType.class,
        ModifyVMSessionAccessModeResponseType.class,
        TerminateVMSession.class,
        TerminateVMSessionRequestType.class,
        TerminateVMSessionResponseType.class,
        CommonResponseType.class,
        CredentialInfoType.class,
        DataFieldsType.class,
        FaultType.class,
        GetVersion.class,
        GetVersionResponseType.class,
        ListFilterType.class,
        ResponseType.class,
        SessionHeaderType.class,
        SeverityCodeType.class,
        UnitIdType.class
    };

    /**
     * Passes the endpoint, the owning service and BEANS to the superclass; any AxisFault raised
     * during that setup reaches the caller.
     */
    public RemoteSessionServiceBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service, BEANS);
    }

    /**
     * The action suffix here is controlSession, not the operation name, so renaming this method
     * leaves the action string unchanged; the request goes out as the modifyVMSessionAccessMode
     * element of the anonymous >modifyVMSessionAccessMode type.
     */
    public ModifyVMSessionAccessModeResponseType modifyVMSessionAccessMode(ModifyVMSessionAccessMode parameters) throws java.rmi.RemoteException {
        return (ModifyVMSessionAccessModeResponseType) invoke("modifyVMSessionAccessMode", ACTION + "controlSession",
                new QName(NS, "modifyVMSessionAccessMode"), new QName(NS, ">modifyVMSessionAccessMode"), parameters,
                new QName(NS, "modifyVMSessionAccessModeResponseType"), new QName(NS, "ModifyVMSessionAccessModeResponseType"), ModifyVMSessionAccessModeResponseType.class);
    }

    /**
     * As with the access-mode call, the action suffix, terminateSession, differs from the
     * operation name.
     */
    public TerminateVMSessionResponseType terminateVMSession(TerminateVMSession parameters) throws java.rmi.RemoteException {
        return (TerminateVMSessionResponseType) invoke("terminateVMSession", ACTION + "terminateSession",
                new QName(NS, "terminateVMSession"), new QName(NS, ">terminateVMSession"), parameters,
                new QName(NS, "terminateVMSessionResponseType"), new QName(NS, "TerminateVMSessionResponseType"), TerminateVMSessionResponseType.class);
    }

    /**
     * Every name here uses COMMON_NS, and the response element is getVersionResponse rather than
     * following the ...ResponseType pattern of the other calls.
     */
    public GetVersionResponseType getVersion(GetVersion parameters) throws java.rmi.RemoteException {
        return (GetVersionResponseType) invoke("getVersion", ACTION + "getVersion",
                new QName(COMMON_NS, "getVersion"), new QName(COMMON_NS, ">getVersion"), parameters,
                new QName(COMMON_NS, "getVersionResponse"), new QName(COMMON_NS, "GetVersionResponseType"), GetVersionResponseType.class);
    }

    /**
     * Sends a DetermineVMStatus wrapper, whose request type carries a port string and a
     * UnitIdType, and casts the reply to DetermineVMStatusResponseType.
     */
    public DetermineVMStatusResponseType determineVMStatus(DetermineVMStatus parameters) throws java.rmi.RemoteException {
        return (DetermineVMStatusResponseType) invoke("determineVMStatus", ACTION + "determineVMStatus",
                new QName(NS, "determineVMStatus"), new QName(NS, ">determineVMStatus"), parameters,
                new QName(NS, "determineVMStatusResponseType"), new QName(NS, "DetermineVMStatusResponseType"), DetermineVMStatusResponseType.class);
    }

    /**
     * The action suffix matches the operation name, and the result is cast to
     * ConnVMSessionResponseType, the same class passed as the last argument to invoke.
     */
    public ConnVMSessionResponseType connVMSession(ConnVMSession parameters) throws java.rmi.RemoteException {
        return (ConnVMSessionResponseType) invoke("connVMSession", ACTION + "connVMSession",
                new QName(NS, "connVMSession"), new QName(NS, ">connVMSession"), parameters,
                new QName(NS, "connVMSessionResponseType"), new QName(NS, "ConnVMSessionResponseType"), ConnVMSessionResponseType.class);
    }
}
