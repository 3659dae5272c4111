/*
 * Client side of the LDAP user service. It covers adding, deleting, modifying and listing LDAP
 * users, managing their rights, listing external authentication services and external users, and
 * reading the service version. Each method builds the request and response QNames for its
 * operation and calls the inherited invoke with the caller's bean. It then casts the returned
 * object to the response class of that operation. The constructor passes a fixed list of bean
 * classes to DocumentLiteralStub, and the stub itself holds no other state. For every operation
 * except getVersion, the elements and types are in the ldapusers schema namespace, and the
 * SOAPAction is the ACTION prefix followed by a name.
 */
package com.valtarex.dsview.server.webservices.ldapusers;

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
import com.valtarex.dsview.server.webservices.ldapusers.schema.AddLDAPUsers;
import com.valtarex.dsview.server.webservices.ldapusers.schema.AddLDAPUsersRequestType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.AddLDAPUsersResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.AddRightsToLDAPUser;
import com.valtarex.dsview.server.webservices.ldapusers.schema.AddRightsToLDAPUserRequestType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.AddRightsToLDAPUserResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.DeleteLDAPUsers;
import com.valtarex.dsview.server.webservices.ldapusers.schema.DeleteLDAPUsersRequestType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.DeleteLDAPUsersResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetExternalAuthServices;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetExternalAuthServicesResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetExternalLDAPUsers;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetExternalLDAPUsersRequestType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetExternalLDAPUsersResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetLDAPUsers;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetLDAPUsersRequestType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetLDAPUsersResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetRightsFromLDAPUser;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetRightsFromLDAPUserRequestType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetRightsFromLDAPUserResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.LDAPServerDetail;
import com.valtarex.dsview.server.webservices.ldapusers.schema.LDAPUserDetail;
import com.valtarex.dsview.server.webservices.ldapusers.schema.ModifyLDAPUsers;
import com.valtarex.dsview.server.webservices.ldapusers.schema.ModifyLDAPUsersRequestType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.ModifyLDAPUsersResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.ModifyRightsForLDAPUser;
import com.valtarex.dsview.server.webservices.ldapusers.schema.ModifyRightsForLDAPUserRequestType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.ModifyRightsForLDAPUserResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.RemoveRightsFromLDAPUser;
import com.valtarex.dsview.server.webservices.ldapusers.schema.RemoveRightsFromLDAPUserRequestType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.RemoveRightsFromLDAPUserResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.RightDetail;
import com.valtarex.dsview.server.webservices.ldapusers.schema.UnitDetail;
import com.valtarex.dsview.server.webservices.ldapusers.schema.UnitGroupDetail;
import com.valtarex.dsview.server.webservices.ldapusers.schema.UnitGroupRights;
import com.valtarex.dsview.server.webservices.ldapusers.schema.UnitRights;
import com.valtarex.dsview.server.webservices.ldapusers.schema.UserDetailsToDisplay;
import com.valtarex.dsview.server.webservices.ldapusers.schema.UserGroupDetail;

/**
 * Client stub of the LdapUserPortTypes port: every operation is a document/literal call to the
 * endpoint the locator gives.
 */
public class LdapUserServiceBindingStub extends DocumentLiteralStub implements LdapUserPortTypes {
    /**
     * Namespace of every ldapusers operation's elements and types.
     */
    private static final String NS = "urn:schema:ldapusers:webservices:server:dsview:valtarex:com";
    /**
     * Used only by getVersion, whose element and types are in the common namespace shared with the
     * event stub.
     */
    private static final String COMMON_NS = "urn:common:webservices:server:dsview:valtarex:com";
    /**
     * SOAPAction prefix. addLDAPUsers, for example, sends
     * "urn:ldapusers:webservices:server:dsview:valtarex:com#addLDAPUsers".
     */
    private static final String ACTION = "urn:ldapusers:webservices:server:dsview:valtarex:com#";
    /**
     * Holds the wrapper, request and response classes of each operation. It also lists detail
     * classes such as LDAPServerDetail, RightDetail, UnitDetail and UserGroupDetail, which no
     * method here takes or returns directly, and then the common types. GetExternalAuthServices
     * appears without a request type class. A new operation's beans belong in this list.
     */
    private static final Class[] BEANS = {
        AddLDAPUsers.class,
        AddLDAPUsersRequestType.class,
        AddLDAPUsersResponseType.class,
        AddRightsToLDAPUser.class,
        AddRightsToLDAPUserRequestType.class,
        AddRightsToLDAPUserResponseType.class,
        DeleteLDAPUsers.class,
        DeleteLDAPUsersRequestType.class,
        DeleteLDAPUsersResponseType.class,
        GetExternalAuthServices.class,
        GetExternalAuthServicesResponseType.class,
        GetExternalLDAPUsers.class,
        GetExternalLDAPUsersRequestType.class,
        GetExternalLDAPUsersResponseType.class,
        GetLDAPUsers.class,
        GetLDAPUsersRequestType.class,
        GetLDAPUsersResponseType.class,
        GetRightsFromLDAPUser.class,
        GetRightsFromLDAPUserRequestType.class,
        GetRightsFromLDAPUserResponseType.class,
        LDAPServerDetail.class,
        LDAPUserDetail.class,
        ModifyLDAPUsers.class,
        ModifyLDAPUsersRequestType.class,
        ModifyLDAPUsersResponseType.class,
        ModifyRightsForLDAPUser.class,
        ModifyRightsForLDAPUserRequestType.class,
        ModifyRightsForLDAPUserResponseType.class,
        RemoveRightsFromLDAPUser.class,
        RemoveRightsFromLDAPUserRequestType.class,
        RemoveRightsFromLDAPUserResponseType.class,
        RightDetail.class,
        UnitDetail.class,
        UnitGroupDetail.class,
        UnitGroupRights.class,
        UnitRights.class,
        UserDetailsToDisplay.class,
        UserGroupDetail.class,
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

    public LdapUserServiceBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        // Passes the endpoint, the service and BEANS to the superclass, which is where a
        // construction failure surfaces as an AxisFault.
        super(endpointURL, service, BEANS);
    }

    public GetVersionResponseType getVersion(GetVersion parameters) throws java.rmi.RemoteException {
        // Uses COMMON_NS for the element, the ">getVersion" request type and both response names,
        // unlike every other method here. It matches the event stub's getVersion call.
        return (GetVersionResponseType) invoke("getVersion", ACTION + "getVersion",
                new QName(COMMON_NS, "getVersion"), new QName(COMMON_NS, ">getVersion"), parameters,
                new QName(COMMON_NS, "getVersionResponse"), new QName(COMMON_NS, "GetVersionResponseType"), GetVersionResponseType.class);
    }

    public AddLDAPUsersResponseType addLDAPUsers(AddLDAPUsers parameters) throws java.rmi.RemoteException {
        // The arguments follow the same pattern everywhere: operation name, SOAPAction, request
        // element, the ">" anonymous request type, request bean, response element, response type
        // and the class the result is cast to.
        return (AddLDAPUsersResponseType) invoke("addLDAPUsers", ACTION + "addLDAPUsers",
                new QName(NS, "addLDAPUsers"), new QName(NS, ">addLDAPUsers"), parameters,
                new QName(NS, "addLDAPUsersResponse"), new QName(NS, "AddLDAPUsersResponseType"), AddLDAPUsersResponseType.class);
    }

    public DeleteLDAPUsersResponseType deleteLDAPUsers(DeleteLDAPUsers parameters) throws java.rmi.RemoteException {
        // The request is the DeleteLDAPUsers wrapper, and the result is cast to
        // DeleteLDAPUsersResponseType. A reply of another class would fail that cast.
        return (DeleteLDAPUsersResponseType) invoke("deleteLDAPUsers", ACTION + "deleteLDAPUsers",
                new QName(NS, "deleteLDAPUsers"), new QName(NS, ">deleteLDAPUsers"), parameters,
                new QName(NS, "deleteLDAPUsersResponse"), new QName(NS, "DeleteLDAPUsersResponseType"), DeleteLDAPUsersResponseType.class);
    }

    public ModifyLDAPUsersResponseType modifyLDAPUsers(ModifyLDAPUsers parameters) throws java.rmi.RemoteException {
        // Sends the ModifyLDAPUsers wrapper under the modifyLDAPUsers element. The reply is read
        // as a modifyLDAPUsersResponse element of type ModifyLDAPUsersResponseType.
        return (ModifyLDAPUsersResponseType) invoke("modifyLDAPUsers", ACTION + "modifyLDAPUsers",
                new QName(NS, "modifyLDAPUsers"), new QName(NS, ">modifyLDAPUsers"), parameters,
                new QName(NS, "modifyLDAPUsersResponse"), new QName(NS, "ModifyLDAPUsersResponseType"), ModifyLDAPUsersResponseType.class);
    }

    public GetLDAPUsersResponseType getLDAPUsers(GetLDAPUsers parameters) throws java.rmi.RemoteException {
        // Lists users through the getLDAPUsers operation and returns a GetLDAPUsersResponseType.
        // The reply is built by the deserializer registered for that class.
        return (GetLDAPUsersResponseType) invoke("getLDAPUsers", ACTION + "getLDAPUsers",
                new QName(NS, "getLDAPUsers"), new QName(NS, ">getLDAPUsers"), parameters,
                new QName(NS, "getLDAPUsersResponse"), new QName(NS, "GetLDAPUsersResponseType"), GetLDAPUsersResponseType.class);
    }

    public AddRightsToLDAPUserResponseType addRightsToLDAPUser(AddRightsToLDAPUser parameters) throws java.rmi.RemoteException {
        // The first of four rights operations. Each sends its own wrapper, and each has distinct
        // request and response classes in BEANS.
        return (AddRightsToLDAPUserResponseType) invoke("addRightsToLDAPUser", ACTION + "addRightsToLDAPUser",
                new QName(NS, "addRightsToLDAPUser"), new QName(NS, ">addRightsToLDAPUser"), parameters,
                new QName(NS, "addRightsToLDAPUserResponse"), new QName(NS, "AddRightsToLDAPUserResponseType"), AddRightsToLDAPUserResponseType.class);
    }

    public RemoveRightsFromLDAPUserResponseType removeRightsFromLDAPUser(RemoveRightsFromLDAPUser parameters) throws java.rmi.RemoteException {
        // Removes rights through the removeRightsFromLDAPUser element and returns a
        // RemoveRightsFromLDAPUserResponseType.
        return (RemoveRightsFromLDAPUserResponseType) invoke("removeRightsFromLDAPUser", ACTION + "removeRightsFromLDAPUser",
                new QName(NS, "removeRightsFromLDAPUser"), new QName(NS, ">removeRightsFromLDAPUser"), parameters,
                new QName(NS, "removeRightsFromLDAPUserResponse"), new QName(NS, "RemoveRightsFromLDAPUserResponseType"), RemoveRightsFromLDAPUserResponseType.class);
    }

    public ModifyRightsForLDAPUserResponseType modifyRightsForLDAPUser(ModifyRightsForLDAPUser parameters) throws java.rmi.RemoteException {
        // Its operation name, SOAPAction suffix and element name are all
        // "modifyRightsForLDAPUser", and its response type is ModifyRightsForLDAPUserResponseType.
        return (ModifyRightsForLDAPUserResponseType) invoke("modifyRightsForLDAPUser", ACTION + "modifyRightsForLDAPUser",
                new QName(NS, "modifyRightsForLDAPUser"), new QName(NS, ">modifyRightsForLDAPUser"), parameters,
                new QName(NS, "modifyRightsForLDAPUserResponse"), new QName(NS, "ModifyRightsForLDAPUserResponseType"), ModifyRightsForLDAPUserResponseType.class);
    }

    public GetRightsFromLDAPUserResponseType getRightsFromLDAPUser(GetRightsFromLDAPUser parameters) throws java.rmi.RemoteException {
        // Reads rights through the getRightsFromLDAPUser operation. The reply is typed
        // GetRightsFromLDAPUserResponseType.
        return (GetRightsFromLDAPUserResponseType) invoke("getRightsFromLDAPUser", ACTION + "getRightsFromLDAPUser",
                new QName(NS, "getRightsFromLDAPUser"), new QName(NS, ">getRightsFromLDAPUser"), parameters,
                new QName(NS, "getRightsFromLDAPUserResponse"), new QName(NS, "GetRightsFromLDAPUserResponseType"), GetRightsFromLDAPUserResponseType.class);
    }

    public GetExternalAuthServicesResponseType getExternalAuthServices(GetExternalAuthServices parameters) throws java.rmi.RemoteException {
        // Sends the GetExternalAuthServices wrapper. Its reply is typed
        // GetExternalAuthServicesResponseType, which sits in BEANS next to LDAPServerDetail.
        return (GetExternalAuthServicesResponseType) invoke("getExternalAuthServices", ACTION + "getExternalAuthServices",
                new QName(NS, "getExternalAuthServices"), new QName(NS, ">getExternalAuthServices"), parameters,
                new QName(NS, "getExternalAuthServicesResponse"), new QName(NS, "GetExternalAuthServicesResponseType"), GetExternalAuthServicesResponseType.class);
    }

    public GetExternalLDAPUsersResponseType getExternalLDAPUsers(GetExternalLDAPUsers parameters) throws java.rmi.RemoteException {
        // The request and response elements and types follow the same naming as the other
        // ldapusers operations, with the getExternalLDAPUsers element and the
        // GetExternalLDAPUsersResponseType result.
        return (GetExternalLDAPUsersResponseType) invoke("getExternalLDAPUsers", ACTION + "getExternalUsers",
                new QName(NS, "getExternalLDAPUsers"), new QName(NS, ">getExternalLDAPUsers"), parameters,
                new QName(NS, "getExternalLDAPUsersResponse"), new QName(NS, "GetExternalLDAPUsersResponseType"), GetExternalLDAPUsersResponseType.class);
    }
}
