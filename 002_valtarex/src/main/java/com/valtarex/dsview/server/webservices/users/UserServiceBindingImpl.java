/*
 * Implements the remote user port by handing each request straight to a static method of
 * UserServiceHelper and returning whatever that method produces. The class has no fields, so it
 * holds no state of its own, and one instance can serve any number of calls. No method catches
 * anything, so an exception raised by the helper reaches the caller unchanged, and a null result
 * is returned as is. getVersion is the only method that does not pass its argument on.
 */
package com.valtarex.dsview.server.webservices.users;

import com.valtarex.dsview.server.webservices.UserServiceHelper;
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
 * User web service; each operation delegates to UserServiceHelper.
 */
public class UserServiceBindingImpl implements UserPortTypes {
    /**
     * The GetVersion wrapper is dropped because the helper's getVersion takes no argument, so
     * nothing in the request can change the reply.
     */
    public GetVersionResponseType getVersion(GetVersion parameters) throws java.rmi.RemoteException {
        return UserServiceHelper.getVersion();
    }

    /**
     * Passes the whole wrapper, not its inner request. Any unwrapping, and any handling of a
     * missing inner request (the element has minOccurs 0), happens in the helper, since this
     * method does neither.
     */
    public AddUserToUserGroupsResponseType addUserToUserGroups(AddUserToUserGroups parameters) throws java.rmi.RemoteException {
        return UserServiceHelper.addUserToUserGroups(parameters);
    }

    public RemoveUserFromUserGroupsResponseType removeUserFromUserGroups(RemoveUserFromUserGroups parameters) throws java.rmi.RemoteException {
        return UserServiceHelper.removeUserFromUserGroups(parameters);
    }

    /**
     * Has its own wrapper type and helper method, separate from removeUserFromUserGroups, so a
     * change to one operation does not reach the other.
     */
    public RemoveUserFromAllUserGroupsResponseType removeUserFromAllUserGroups(RemoveUserFromAllUserGroups parameters) throws java.rmi.RemoteException {
        return UserServiceHelper.removeUserFromAllUserGroups(parameters);
    }

    public GetUserGroupsAssignedToUserResponseType getUserGroupsAssignedToUser(GetUserGroupsAssignedToUser parameters) throws java.rmi.RemoteException {
        return UserServiceHelper.getUserGroupsAssignedToUser(parameters);
    }

    public GetUsersAssignedToUserGroupResponseType getUsersAssignedToUserGroup(GetUsersAssignedToUserGroup parameters) throws java.rmi.RemoteException {
        return UserServiceHelper.getUsersAssignedToUserGroup(parameters);
    }

    public ModifyUserToUserGroupsResponseType modifyUserToUserGroups(ModifyUserToUserGroups parameters) throws java.rmi.RemoteException {
        return UserServiceHelper.modifyUserToUserGroups(parameters);
    }

    /**
     * After deserialization, the wrapper's inner request may hold null for its unit groups, units
     * or user detail, because each of these is declared with minOccurs 0.
     */
    public AddRightsToUserResponseType addRightsToUser(AddRightsToUser parameters) throws java.rmi.RemoteException {
        return UserServiceHelper.addRightsToUser(parameters);
    }

    public DeleteRightsFromUserResponseType deleteRightsFromUser(DeleteRightsFromUser parameters) throws java.rmi.RemoteException {
        return UserServiceHelper.deleteRightsFromUser(parameters);
    }

    public ModifyRightsToUserResponseType modifyRightsToUser(ModifyRightsToUser parameters) throws java.rmi.RemoteException {
        return UserServiceHelper.modifyRightsToUser(parameters);
    }

    public QueryRightsToUserResponseType queryRightsToUser(QueryRightsToUser parameters) throws java.rmi.RemoteException {
        return UserServiceHelper.queryRightsToUser(parameters);
    }

    public DeleteLocalUserResponseType deleteLocalUser(DeleteLocalUser parameters) throws java.rmi.RemoteException {
        return UserServiceHelper.deleteLocalUser(parameters);
    }

    /**
     * The inner request's group and user arrays reach the helper exactly as Axis built them, so
     * either one is null when the message left that element out.
     */
    public AddLocalUserResponseType addLocalUser(AddLocalUser parameters) throws java.rmi.RemoteException {
        return UserServiceHelper.addLocalUser(parameters);
    }

    public ModifyLocalUserDetailResponseType modifyLocalUserDetail(ModifyLocalUserDetail parameters) throws java.rmi.RemoteException {
        return UserServiceHelper.modifyLocalUserDetail(parameters);
    }

    /**
     * Like every method here, it adds nothing to the helper's result. Changing what the service
     * returns therefore means changing UserServiceHelper.
     */
    public QueryAllLocalUsersResponseType queryAllLocalUsers(QueryAllLocalUsers parameters) throws java.rmi.RemoteException {
        return UserServiceHelper.queryAllLocalUsers(parameters);
    }
}
