/*
 * Declares the remote user service as fifteen operations. Each one takes a single request wrapper
 * and returns a single response bean, and UserServiceBindingImpl implements all of them by
 * forwarding to UserServiceHelper. Because the interface extends java.rmi.Remote, every method has
 * to declare RemoteException, and callers must handle it whether or not an implementation ever
 * throws it. Each wrapper, such as AddLocalUser, holds its real request under one property, and
 * static type descriptions map the beans to XML. Adding an operation means declaring it here,
 * implementing it in UserServiceBindingImpl, and giving it request and response beans.
 */
package com.valtarex.dsview.server.webservices.users;

import com.valtarex.dsview.server.webservices.common.GetVersion;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
import com.valtarex.dsview.server.webservices.users.schema.AddLocalUser;
import com.valtarex.dsview.server.webservices.users.schema.AddLocalUserResponseType;
import com.valtarex.dsview.server.webservices.users.schema.AddRightsToUser;
import com.valtarex.dsview.server.webservices.users.schema.AddRightsToUserResponseType;
import com.valtarex.dsview.server.webservices.users.schema.AddUserToUserGroups;
import com.valtarex.dsview.server.webservices.users.schema.AddUserToUserGroupsResponseType;
import com.valtarex.dsview.server.webservices.users.schema.DeleteLocalUser;
import com.valtarex.dsview.server.webservices.users.schema.DeleteLocalUserResponseType;
import com.valtarex.dsview.server.webservices.users.schema.DeleteRightsFromUser;
import com.valtarex.dsview.server.webservices.users.schema.DeleteRightsFromUserResponseType;
import com.valtarex.dsview.server.webservices.users.schema.GetUserGroupsAssignedToUser;
import com.valtarex.dsview.server.webservices.users.schema.GetUserGroupsAssignedToUserResponseType;
import com.valtarex.dsview.server.webservices.users.schema.GetUsersAssignedToUserGroup;
import com.valtarex.dsview.server.webservices.users.schema.GetUsersAssignedToUserGroupResponseType;
import com.valtarex.dsview.server.webservices.users.schema.ModifyLocalUserDetail;
import com.valtarex.dsview.server.webservices.users.schema.ModifyLocalUserDetailResponseType;
import com.valtarex.dsview.server.webservices.users.schema.ModifyRightsToUser;
import com.valtarex.dsview.server.webservices.users.schema.ModifyRightsToUserResponseType;
import com.valtarex.dsview.server.webservices.users.schema.ModifyUserToUserGroups;
import com.valtarex.dsview.server.webservices.users.schema.ModifyUserToUserGroupsResponseType;
import com.valtarex.dsview.server.webservices.users.schema.QueryAllLocalUsers;
import com.valtarex.dsview.server.webservices.users.schema.QueryAllLocalUsersResponseType;
import com.valtarex.dsview.server.webservices.users.schema.QueryRightsToUser;
import com.valtarex.dsview.server.webservices.users.schema.QueryRightsToUserResponseType;
import com.valtarex.dsview.server.webservices.users.schema.RemoveUserFromAllUserGroups;
import com.valtarex.dsview.server.webservices.users.schema.RemoveUserFromAllUserGroupsResponseType;
import com.valtarex.dsview.server.webservices.users.schema.RemoveUserFromUserGroups;
import com.valtarex.dsview.server.webservices.users.schema.RemoveUserFromUserGroupsResponseType;

/**
 * Remote port of the user service: each operation takes its request wrapper and returns the
 * matching response, and any of them may throw RemoteException.
 */
public interface UserPortTypes extends java.rmi.Remote {
    /**
     * Takes a GetVersion wrapper like every other operation, although UserServiceBindingImpl never
     * reads it.
     */
    public GetVersionResponseType getVersion(GetVersion parameters) throws java.rmi.RemoteException;
    /**
     * The wrapper holds one AddUserToUserGroupsRequestType, which the binding passes on without
     * looking inside.
     */
    public AddUserToUserGroupsResponseType addUserToUserGroups(AddUserToUserGroups parameters) throws java.rmi.RemoteException;
    public RemoveUserFromUserGroupsResponseType removeUserFromUserGroups(RemoveUserFromUserGroups parameters) throws java.rmi.RemoteException;
    public RemoveUserFromAllUserGroupsResponseType removeUserFromAllUserGroups(RemoveUserFromAllUserGroups parameters) throws java.rmi.RemoteException;
    public GetUserGroupsAssignedToUserResponseType getUserGroupsAssignedToUser(GetUserGroupsAssignedToUser parameters) throws java.rmi.RemoteException;
    public GetUsersAssignedToUserGroupResponseType getUsersAssignedToUserGroup(GetUsersAssignedToUserGroup parameters) throws java.rmi.RemoteException;
    public ModifyUserToUserGroupsResponseType modifyUserToUserGroups(ModifyUserToUserGroups parameters) throws java.rmi.RemoteException;
    /**
     * The inner request lists unit groups, units and a single user detail. The response carries a
     * version string and an int return value.
     */
    public AddRightsToUserResponseType addRightsToUser(AddRightsToUser parameters) throws java.rmi.RemoteException;
    public DeleteRightsFromUserResponseType deleteRightsFromUser(DeleteRightsFromUser parameters) throws java.rmi.RemoteException;
    public ModifyRightsToUserResponseType modifyRightsToUser(ModifyRightsToUser parameters) throws java.rmi.RemoteException;
    public QueryRightsToUserResponseType queryRightsToUser(QueryRightsToUser parameters) throws java.rmi.RemoteException;
    public DeleteLocalUserResponseType deleteLocalUser(DeleteLocalUser parameters) throws java.rmi.RemoteException;
    /**
     * The inner AddLocalUserRequestType carries arrays of local user group details and of user
     * details to add. The AddLocalUserResponseType answer holds a version string and an int return
     * value.
     */
    public AddLocalUserResponseType addLocalUser(AddLocalUser parameters) throws java.rmi.RemoteException;
    public ModifyLocalUserDetailResponseType modifyLocalUserDetail(ModifyLocalUserDetail parameters) throws java.rmi.RemoteException;
    public QueryAllLocalUsersResponseType queryAllLocalUsers(QueryAllLocalUsers parameters) throws java.rmi.RemoteException;
}
