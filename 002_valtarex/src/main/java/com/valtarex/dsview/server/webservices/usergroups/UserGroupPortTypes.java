/*
 * Remote service contract for user-group administration, with eleven operations. Each takes a
 * single request wrapper and returns the matching response wrapper. Each can fail with
 * RemoteException, as java.rmi.Remote requires of remote methods. UserGroupServiceBindingImpl is
 * the server-side implementation.
 */
package com.valtarex.dsview.server.webservices.usergroups;

import com.valtarex.dsview.server.webservices.common.GetVersion;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
import com.valtarex.dsview.server.webservices.usergroups.schema.AddUserGroup;
import com.valtarex.dsview.server.webservices.usergroups.schema.AddUserGroupResponseType;
import com.valtarex.dsview.server.webservices.usergroups.schema.AddUserGroupRights;
import com.valtarex.dsview.server.webservices.usergroups.schema.AddUserGroupRightsResponseType;
import com.valtarex.dsview.server.webservices.usergroups.schema.DeleteUserGroup;
import com.valtarex.dsview.server.webservices.usergroups.schema.DeleteUserGroupResponseType;
import com.valtarex.dsview.server.webservices.usergroups.schema.DeleteUserGroupRights;
import com.valtarex.dsview.server.webservices.usergroups.schema.DeleteUserGroupRightsResponseType;
import com.valtarex.dsview.server.webservices.usergroups.schema.GetListUserGroupRights;
import com.valtarex.dsview.server.webservices.usergroups.schema.GetListUserGroupRightsResponseType;
import com.valtarex.dsview.server.webservices.usergroups.schema.GetUserGroupsFromLDAP;
import com.valtarex.dsview.server.webservices.usergroups.schema.GetUserGroupsFromLDAPResponseType;
import com.valtarex.dsview.server.webservices.usergroups.schema.ListExternalAuthService;
import com.valtarex.dsview.server.webservices.usergroups.schema.ListExternalAuthServiceResponseType;
import com.valtarex.dsview.server.webservices.usergroups.schema.ModifyUserGroup;
import com.valtarex.dsview.server.webservices.usergroups.schema.ModifyUserGroupResponseType;
import com.valtarex.dsview.server.webservices.usergroups.schema.ModifyUserGroupRights;
import com.valtarex.dsview.server.webservices.usergroups.schema.ModifyUserGroupRightsResponseType;
import com.valtarex.dsview.server.webservices.usergroups.schema.QueryUserGroup;
import com.valtarex.dsview.server.webservices.usergroups.schema.QueryUserGroupResponseType;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface UserGroupPortTypes extends Remote{
    /**
     * Its request and response types come from the common package rather than the user-group
     * schema package.
     */
    public GetVersionResponseType getVersion(GetVersion parameter) throws RemoteException;
    /**
     * Each of the four rights operations takes and returns its own wrapper type, so their
     * parameters and results are not interchangeable.
     */
    public AddUserGroupRightsResponseType addUserGroupRights(AddUserGroupRights parameter) throws RemoteException;
    public GetListUserGroupRightsResponseType getListUserGroupRights(GetListUserGroupRights parameter) throws RemoteException;
    public DeleteUserGroupRightsResponseType deleteUserGroupRights(DeleteUserGroupRights parameter) throws RemoteException;
    public ModifyUserGroupRightsResponseType modifyUserGroupRights(ModifyUserGroupRights parameter) throws RemoteException;
    /**
     * The group add, delete, modify and query operations, likewise each with its own request and
     * response pair.
     */
    public AddUserGroupResponseType addUserGroup(AddUserGroup parameter) throws RemoteException;
    public DeleteUserGroupResponseType deleteUserGroup(DeleteUserGroup parameter) throws RemoteException;
    public ModifyUserGroupResponseType modifyUserGroup(ModifyUserGroup parameter) throws RemoteException;
    public QueryUserGroupResponseType queryUserGroup(QueryUserGroup parameter) throws RemoteException;
    /**
     * Its request and response types are separate from those of the group and rights operations.
     */
    public ListExternalAuthServiceResponseType listExternalAuthService(ListExternalAuthService parameter) throws RemoteException;
    public GetUserGroupsFromLDAPResponseType getUserGroupsFromLDAP(GetUserGroupsFromLDAP parameter) throws RemoteException;
}
