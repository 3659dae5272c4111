/*
 * Client side of the user group web service. Each interface method sends one request bean as a
 * document/literal SOAP call through the inherited invoke helper and casts the result to the
 * matching response bean. The constructor first passes the endpoint, the javax.xml.rpc Service and
 * the full list of bean classes to DocumentLiteralStub. Every method passes the same eight
 * arguments in the same order, built from one operation word. Only getVersion takes its QNames
 * from the common namespace instead of the usergroups schema namespace.
 */
package com.valtarex.dsview.server.webservices.usergroups;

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
import com.valtarex.dsview.server.webservices.usergroups.schema.AddUserGroup;
import com.valtarex.dsview.server.webservices.usergroups.schema.AddUserGroupRequestType;
import com.valtarex.dsview.server.webservices.usergroups.schema.AddUserGroupResponseType;
import com.valtarex.dsview.server.webservices.usergroups.schema.AddUserGroupRights;
import com.valtarex.dsview.server.webservices.usergroups.schema.AddUserGroupRightsRequestType;
import com.valtarex.dsview.server.webservices.usergroups.schema.AddUserGroupRightsResponseType;
import com.valtarex.dsview.server.webservices.usergroups.schema.AuthServiceDetail;
import com.valtarex.dsview.server.webservices.usergroups.schema.AuthserverListDetail;
import com.valtarex.dsview.server.webservices.usergroups.schema.DeleteUserGroup;
import com.valtarex.dsview.server.webservices.usergroups.schema.DeleteUserGroupRequestType;
import com.valtarex.dsview.server.webservices.usergroups.schema.DeleteUserGroupResponseType;
import com.valtarex.dsview.server.webservices.usergroups.schema.DeleteUserGroupRights;
import com.valtarex.dsview.server.webservices.usergroups.schema.DeleteUserGroupRightsRequestType;
import com.valtarex.dsview.server.webservices.usergroups.schema.DeleteUserGroupRightsResponseType;
import com.valtarex.dsview.server.webservices.usergroups.schema.GetListUserGroupRights;
import com.valtarex.dsview.server.webservices.usergroups.schema.GetListUserGroupRightsRequestType;
import com.valtarex.dsview.server.webservices.usergroups.schema.GetListUserGroupRightsResponseType;
import com.valtarex.dsview.server.webservices.usergroups.schema.GetUserGroupsFromLDAP;
import com.valtarex.dsview.server.webservices.usergroups.schema.GetUserGroupsFromLDAPRequestType;
import com.valtarex.dsview.server.webservices.usergroups.schema.GetUserGroupsFromLDAPResponseType;
import com.valtarex.dsview.server.webservices.usergroups.schema.GroupInfoDetail;
import com.valtarex.dsview.server.webservices.usergroups.schema.GroupInfoToDisplay;
import com.valtarex.dsview.server.webservices.usergroups.schema.ListExternalAuthService;
import com.valtarex.dsview.server.webservices.usergroups.schema.ListExternalAuthServiceRequestType;
import com.valtarex.dsview.server.webservices.usergroups.schema.ListExternalAuthServiceResponseType;
import com.valtarex.dsview.server.webservices.usergroups.schema.ModifyUserGroup;
import com.valtarex.dsview.server.webservices.usergroups.schema.ModifyUserGroupRequestType;
import com.valtarex.dsview.server.webservices.usergroups.schema.ModifyUserGroupResponseType;
import com.valtarex.dsview.server.webservices.usergroups.schema.ModifyUserGroupRights;
import com.valtarex.dsview.server.webservices.usergroups.schema.ModifyUserGroupRightsRequestType;
import com.valtarex.dsview.server.webservices.usergroups.schema.ModifyUserGroupRightsResponseType;
import com.valtarex.dsview.server.webservices.usergroups.schema.QueryUserGroup;
import com.valtarex.dsview.server.webservices.usergroups.schema.QueryUserGroupRequestType;
import com.valtarex.dsview.server.webservices.usergroups.schema.QueryUserGroupResponseType;
import com.valtarex.dsview.server.webservices.usergroups.schema.RightDetail;
import com.valtarex.dsview.server.webservices.usergroups.schema.UnitGroupRights;
import com.valtarex.dsview.server.webservices.usergroups.schema.UnitGroupsDetail;
import com.valtarex.dsview.server.webservices.usergroups.schema.UnitRights;
import com.valtarex.dsview.server.webservices.usergroups.schema.UnitsDetail;
import com.valtarex.dsview.server.webservices.usergroups.schema.UserGroupDetail;
import com.valtarex.dsview.server.webservices.usergroups.schema.UserGroupList;
import com.valtarex.dsview.server.webservices.usergroups.schema.UserGroupListDetail;
import com.valtarex.dsview.server.webservices.usergroups.schema.UserGroupName;
import com.valtarex.dsview.server.webservices.usergroups.schema.UsergroupNameDetail;

/**
 * Client stub of the UserGroupPortTypes port: every operation is a document/literal call to the
 * endpoint the locator gives.
 */
public class UserGroupServiceBindingStub extends DocumentLiteralStub implements UserGroupPortTypes {
    /**
     * Namespace of the usergroups schema elements and types. The same string appears in the schema
     * beans' TypeDesc, as in AddUserGroup, so a change here must be mirrored there or the QNames
     * no longer agree.
     */
    private static final String NS = "urn:schema:usergroups:webservices:server:dsview:valtarex:com";
    /**
     * Namespace of the shared common types. Only getVersion's request and response QNames use it.
     */
    private static final String COMMON_NS = "urn:common:webservices:server:dsview:valtarex:com";
    /**
     * Prefix of every SOAPAction; the operation name is appended after the '#'. For example,
     * addUserGroup gives urn:usergroups:webservices:server:dsview:valtarex:com#addUserGroup. This
     * prefix lacks the schema: segment that NS has, so the two are not interchangeable.
     */
    private static final String ACTION = "urn:usergroups:webservices:server:dsview:valtarex:com#";
    /**
     * Bean classes handed to the superclass constructor: the usergroups schema beans first, then
     * the common-namespace types. For each operation, the wrapper, request type and response type
     * appear together. Nested types such as GroupInfoDetail and RightDetail sit among them.
     */
    private static final Class[] BEANS = {
        AddUserGroup.class,
        AddUserGroupRequestType.class,
        AddUserGroupResponseType.class,
        AddUserGroupRights.class,
        AddUserGroupRightsRequestType.class,
        AddUserGroupRightsResponseType.class,
        AuthServiceDetail.class,
        AuthserverListDetail.class,
        DeleteUserGroup.class,
        DeleteUserGroupRequestType.class,
        DeleteUserGroupResponseType.class,
        DeleteUserGroupRights.class,
        DeleteUserGroupRightsRequestType.class,
        DeleteUserGroupRightsResponseType.class,
        GetListUserGroupRights.class,
        GetListUserGroupRightsRequestType.class,
        GetListUserGroupRightsResponseType.class,
        GetUserGroupsFromLDAP.class,
        GetUserGroupsFromLDAPRequestType.class,
        GetUserGroupsFromLDAPResponseType.class,
        GroupInfoDetail.class,
        GroupInfoToDisplay.class,
        ListExternalAuthService.class,
        ListExternalAuthServiceRequestType.class,
        ListExternalAuthServiceResponseType.class,
        ModifyUserGroup.class,
        ModifyUserGroupRequestType.class,
        ModifyUserGroupResponseType.class,
        ModifyUserGroupRights.class,
        ModifyUserGroupRightsRequestType.class,
        ModifyUserGroupRightsResponseType.class,
        QueryUserGroup.class,
        QueryUserGroupRequestType.class,
        QueryUserGroupResponseType.class,
        RightDetail.class,
        UnitGroupRights.class,
        UnitGroupsDetail.class,
        UnitRights.class,
        UnitsDetail.class,
        UserGroupDetail.class,
        UserGroupList.class,
        UserGroupListDetail.class,
        UserGroupName.class,
        UsergroupNameDetail.class,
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
     * Any AxisFault from the superclass setup propagates out of the constructor, so the caller
     * gets no stub in that case.
     */
    public UserGroupServiceBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service, BEANS);
    }

    /**
     * getVersion takes its element and type QNames from COMMON_NS. Its SOAPAction still uses the
     * usergroups ACTION prefix, so the call is still addressed as a usergroups operation.
     */
    public GetVersionResponseType getVersion(GetVersion parameters) throws java.rmi.RemoteException {
        // The arguments are, in order: the operation name, the SOAPAction, the request element
        // QName, and the request type QName, where the leading '>' names the anonymous type of
        // that element. Then come the request bean, the response element QName, the response type
        // QName and the class the result is bound to. The cast matches that last class.
        return (GetVersionResponseType) invoke("getVersion", ACTION + "getVersion",
                new QName(COMMON_NS, "getVersion"), new QName(COMMON_NS, ">getVersion"), parameters,
                new QName(COMMON_NS, "getVersionResponse"), new QName(COMMON_NS, "GetVersionResponseType"), GetVersionResponseType.class);
    }

    /**
     * Remote failures reach the caller as RemoteException. The method adds no handling of its own.
     */
    public AddUserGroupRightsResponseType addUserGroupRights(AddUserGroupRights parameters) throws java.rmi.RemoteException {
        return (AddUserGroupRightsResponseType) invoke("addUserGroupRights", ACTION + "addUserGroupRights",
                new QName(NS, "addUserGroupRights"), new QName(NS, ">addUserGroupRights"), parameters,
                new QName(NS, "addUserGroupRightsResponse"), new QName(NS, "AddUserGroupRightsResponseType"), AddUserGroupRightsResponseType.class);
    }

    /**
     * The five names here are written out by hand from one operation word, and nothing derives
     * them. They must agree with one another and with the bean TypeDescs, so a typo in any one
     * breaks only this operation.
     */
    public GetListUserGroupRightsResponseType getListUserGroupRights(GetListUserGroupRights parameters) throws java.rmi.RemoteException {
        return (GetListUserGroupRightsResponseType) invoke("getListUserGroupRights", ACTION + "getListUserGroupRights",
                new QName(NS, "getListUserGroupRights"), new QName(NS, ">getListUserGroupRights"), parameters,
                new QName(NS, "getListUserGroupRightsResponse"), new QName(NS, "GetListUserGroupRightsResponseType"), GetListUserGroupRightsResponseType.class);
    }

    public DeleteUserGroupRightsResponseType deleteUserGroupRights(DeleteUserGroupRights parameters) throws java.rmi.RemoteException {
        return (DeleteUserGroupRightsResponseType) invoke("deleteUserGroupRights", ACTION + "deleteUserGroupRights",
                new QName(NS, "deleteUserGroupRights"), new QName(NS, ">deleteUserGroupRights"), parameters,
                new QName(NS, "deleteUserGroupRightsResponse"), new QName(NS, "DeleteUserGroupRightsResponseType"), DeleteUserGroupRightsResponseType.class);
    }

    public ModifyUserGroupRightsResponseType modifyUserGroupRights(ModifyUserGroupRights parameters) throws java.rmi.RemoteException {
        return (ModifyUserGroupRightsResponseType) invoke("modifyUserGroupRights", ACTION + "modifyUserGroupRights",
                new QName(NS, "modifyUserGroupRights"), new QName(NS, ">modifyUserGroupRights"), parameters,
                new QName(NS, "modifyUserGroupRightsResponse"), new QName(NS, "ModifyUserGroupRightsResponseType"), ModifyUserGroupRightsResponseType.class);
    }

    /**
     * The request type >addUserGroup is the same QName that AddUserGroup's TypeDesc declares. The
     * response element addUserGroupResponse is bound to AddUserGroupResponseType, whose class is
     * listed in BEANS.
     */
    public AddUserGroupResponseType addUserGroup(AddUserGroup parameters) throws java.rmi.RemoteException {
        return (AddUserGroupResponseType) invoke("addUserGroup", ACTION + "addUserGroup",
                new QName(NS, "addUserGroup"), new QName(NS, ">addUserGroup"), parameters,
                new QName(NS, "addUserGroupResponse"), new QName(NS, "AddUserGroupResponseType"), AddUserGroupResponseType.class);
    }

    /**
     * Same pattern as addUserGroup. Only the operation word changes, in the SOAPAction, in both
     * element names and in both type names.
     */
    public DeleteUserGroupResponseType deleteUserGroup(DeleteUserGroup parameters) throws java.rmi.RemoteException {
        return (DeleteUserGroupResponseType) invoke("deleteUserGroup", ACTION + "deleteUserGroup",
                new QName(NS, "deleteUserGroup"), new QName(NS, ">deleteUserGroup"), parameters,
                new QName(NS, "deleteUserGroupResponse"), new QName(NS, "DeleteUserGroupResponseType"), DeleteUserGroupResponseType.class);
    }

    public ModifyUserGroupResponseType modifyUserGroup(ModifyUserGroup parameters) throws java.rmi.RemoteException {
        return (ModifyUserGroupResponseType) invoke("modifyUserGroup", ACTION + "modifyUserGroup",
                new QName(NS, "modifyUserGroup"), new QName(NS, ">modifyUserGroup"), parameters,
                new QName(NS, "modifyUserGroupResponse"), new QName(NS, "ModifyUserGroupResponseType"), ModifyUserGroupResponseType.class);
    }

    /**
     * Query returns its result through QueryUserGroupResponseType. Like every method here, this
     * stub passes the request bean through unchanged and adds no checks.
     */
    public QueryUserGroupResponseType queryUserGroup(QueryUserGroup parameters) throws java.rmi.RemoteException {
        return (QueryUserGroupResponseType) invoke("queryUserGroup", ACTION + "queryUserGroup",
                new QName(NS, "queryUserGroup"), new QName(NS, ">queryUserGroup"), parameters,
                new QName(NS, "queryUserGroupResponse"), new QName(NS, "QueryUserGroupResponseType"), QueryUserGroupResponseType.class);
    }

    /**
     * The request and response beans for this call are in BEANS as ListExternalAuthService,
     * ListExternalAuthServiceRequestType and ListExternalAuthServiceResponseType.
     */
    public ListExternalAuthServiceResponseType listExternalAuthService(ListExternalAuthService parameters) throws java.rmi.RemoteException {
        return (ListExternalAuthServiceResponseType) invoke("listExternalAuthService", ACTION + "listExternalAuthService",
                new QName(NS, "listExternalAuthService"), new QName(NS, ">listExternalAuthService"), parameters,
                new QName(NS, "listExternalAuthServiceResponse"), new QName(NS, "ListExternalAuthServiceResponseType"), ListExternalAuthServiceResponseType.class);
    }

    /**
     * The type names keep the capitals of LDAP, as in GetUserGroupsFromLDAPResponseType. They
     * match the class names in BEANS exactly.
     */
    public GetUserGroupsFromLDAPResponseType getUserGroupsFromLDAP(GetUserGroupsFromLDAP parameters) throws java.rmi.RemoteException {
        return (GetUserGroupsFromLDAPResponseType) invoke("getUserGroupsFromLDAP", ACTION + "getUserGroupsFromLDAP",
                new QName(NS, "getUserGroupsFromLDAP"), new QName(NS, ">getUserGroupsFromLDAP"), parameters,
                new QName(NS, "getUserGroupsFromLDAPResponse"), new QName(NS, "GetUserGroupsFromLDAPResponseType"), GetUserGroupsFromLDAPResponseType.class);
    }
}
