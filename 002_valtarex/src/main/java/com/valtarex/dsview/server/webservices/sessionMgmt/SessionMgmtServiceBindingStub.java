/*
 * Client side of the session-management port. Each method sends its request bean through the
 * inherited invoke and casts the result to that operation's response class. Calls differ only in
 * what they pass to invoke: the operation name, a SOAPAction made of ACTION plus that name, the
 * request element and type QNames, the bean, the response element and type QNames, and the
 * expected return class. BEANS, given to the superclass when the stub is constructed, lists the
 * request, response and common classes these operations use.
 */
package com.valtarex.dsview.server.webservices.sessionMgmt;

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
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.Authenticate;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.AuthenticateResponseType;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.Logout;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.LogoutResponseType;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.MutualAuthenticationRequestType;
import com.valtarex.dsview.server.webservices.sessionMgmt.schema.MutualAuthenticationResponseType;

/**
 * Client stub of the SessionMgmtPortTypes port: every operation is a document/literal call to the
 * endpoint the locator gives.
 */
public class SessionMgmtServiceBindingStub extends DocumentLiteralStub implements SessionMgmtPortTypes {
    /**
     * Namespace of the sessionMgmt schema, which qualifies the element and type names of
     * authenticate, logout and mutualAuthentication.
     */
    private static final String NS = "urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com";
    /**
     * Namespace of the shared common schema; in this stub only getVersion uses it.
     */
    private static final String COMMON_NS = "urn:common:webservices:server:dsview:valtarex:com";
    /**
     * Prefix of every SOAPAction. For logout, ACTION + "logout" gives
     * urn:sessionMgmt:webservices:server:dsview:valtarex:com#logout.
     */
    private static final String ACTION = "urn:sessionMgmt:webservices:server:dsview:valtarex:com#";
    /**
     * Lists six sessionMgmt schema classes, then eleven common-namespace classes. It includes
     * FaultType, SeverityCodeType and others that no method here names directly.
     */
    private static final Class[] BEANS = {
        Authenticate.class,
        AuthenticateResponseType.class,
        Logout.class,
        LogoutResponseType.class,
        MutualAuthenticationRequestType.class,
        MutualAuthenticationResponseType.class,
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
     * Leaves all setup to the superclass, with this stub's BEANS. An AxisFault thrown there
     * reaches the caller, and no stub is created.
     */
    public SessionMgmtServiceBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service, BEANS);
    }

    /**
     * getVersion uses the common namespace for all four QNames but still this port's ACTION
     * prefix, so its SOAPAction ends in #getVersion.
     */
    public GetVersionResponseType getVersion(GetVersion parameters) throws java.rmi.RemoteException {
        return (GetVersionResponseType) invoke("getVersion", ACTION + "getVersion",
                new QName(COMMON_NS, "getVersion"), new QName(COMMON_NS, ">getVersion"), parameters,
                new QName(COMMON_NS, "getVersionResponse"), new QName(COMMON_NS, "GetVersionResponseType"), GetVersionResponseType.class);
    }

    /**
     * The request type is the anonymous '>authenticate' type, which matches the Authenticate
     * wrapper class. That class declares no properties.
     */
    public AuthenticateResponseType authenticate(Authenticate parameters) throws java.rmi.RemoteException {
        return (AuthenticateResponseType) invoke("authenticate", ACTION + "authenticate",
                new QName(NS, "authenticate"), new QName(NS, ">authenticate"), parameters,
                new QName(NS, "authenticateResponse"), new QName(NS, "AuthenticateResponseType"), AuthenticateResponseType.class);
    }

    /**
     * Follows the same pattern as authenticate: the request type is '>logout', and the reply maps
     * onto LogoutResponseType.
     */
    public LogoutResponseType logout(Logout parameters) throws java.rmi.RemoteException {
        return (LogoutResponseType) invoke("logout", ACTION + "logout",
                new QName(NS, "logout"), new QName(NS, ">logout"), parameters,
                new QName(NS, "logoutResponse"), new QName(NS, "LogoutResponseType"), LogoutResponseType.class);
    }

    /**
     * Unlike the other calls, this one passes the named MutualAuthenticationRequestType as the
     * request type, not a '>' anonymous type. The parameter is therefore that type itself, with no
     * wrapper class around it.
     */
    public MutualAuthenticationResponseType mutualAuthentication(MutualAuthenticationRequestType parameters) throws java.rmi.RemoteException {
        return (MutualAuthenticationResponseType) invoke("mutualAuthentication", ACTION + "mutualAuthentication",
                new QName(NS, "mutualAuthentication"), new QName(NS, "MutualAuthenticationRequestType"), parameters,
                new QName(NS, "mutualAuthenticationResponse"), new QName(NS, "MutualAuthenticationResponseType"), MutualAuthenticationResponseType.class);
    }
}
