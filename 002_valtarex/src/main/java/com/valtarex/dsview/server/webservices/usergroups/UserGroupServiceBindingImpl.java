/*
 * Implements the user-group service by forwarding every operation to a static method of
 * UserGroupServiceHelper and returning that method's result unchanged. The class keeps no fields,
 * so nothing is shared between calls except what the helper itself holds. No method catches or
 * wraps exceptions, so anything the helper throws reaches the caller as is. Each rights operation
 * maps to a helper method with LDAP in its name, while group operations map to helper methods of
 * the same name.
 */
package com.valtarex.dsview.server.webservices.usergroups;

import com.valtarex.dsview.server.webservices.UserGroupServiceHelper;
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

import java.rmi.RemoteException;

public class UserGroupServiceBindingImpl implements UserGroupPortTypes{
    
    public GetVersionResponseType getVersion(GetVersion getVersion) throws RemoteException{
        // The helper takes no argument, so the response does not depend on the contents of the
        // request.
        return UserGroupServiceHelper.getVersion();
    }
    
    public AddUserGroupRightsResponseType addUserGroupRights(AddUserGroupRights addUserGroupRights) throws RemoteException {        
        // The request object is passed through as is, and any checking happens in the helper.
        return UserGroupServiceHelper.addLDAPUserGroupRights(addUserGroupRights); 
    }

    public GetListUserGroupRightsResponseType getListUserGroupRights(GetListUserGroupRights getListUserGroupRights) throws RemoteException {       
        return UserGroupServiceHelper.getListLDAPUserGroupRights(getListUserGroupRights);
    }

    public DeleteUserGroupRightsResponseType deleteUserGroupRights(DeleteUserGroupRights deleteUserGroupRights) throws RemoteException {       
         // Rights deletion is routed the same way as the other rights operations, to the
         // LDAP-named helper.
         return UserGroupServiceHelper.deleteLDAPUserGroupRights(deleteUserGroupRights);	
    }

    public ModifyUserGroupRightsResponseType modifyUserGroupRights(ModifyUserGroupRights modifyUserGroupRights) throws RemoteException {
        return UserGroupServiceHelper.modifyLDAPUserGroupRights(modifyUserGroupRights);
    }

    public AddUserGroupResponseType addUserGroup(AddUserGroup addUserGroup) throws RemoteException {        
        // Group creation goes to the helper method of the same name, with no LDAP variant.
        return UserGroupServiceHelper.addUserGroup(addUserGroup);  
    }

    public DeleteUserGroupResponseType deleteUserGroup(DeleteUserGroup deleteUserGroup) throws RemoteException {
        return UserGroupServiceHelper.deleteUserGroup(deleteUserGroup);
    }

    public ModifyUserGroupResponseType modifyUserGroup(ModifyUserGroup modifyUserGroup) throws RemoteException {
        return UserGroupServiceHelper.modifyUserGroup(modifyUserGroup);
    }

    public QueryUserGroupResponseType queryUserGroup(QueryUserGroup queryUserGroup) throws RemoteException {
        // The query result is returned unchanged from the helper, with no filtering here.
        return UserGroupServiceHelper.queryUserGroup(queryUserGroup);
    }

    public ListExternalAuthServiceResponseType listExternalAuthService(ListExternalAuthService listExternalAuthService) throws RemoteException {
        return UserGroupServiceHelper.listExternalAuthService(listExternalAuthService);
    }

    public GetUserGroupsFromLDAPResponseType getUserGroupsFromLDAP(GetUserGroupsFromLDAP getUserGroupsFromLDAP) throws RemoteException {
        // The last forwarding method; it returns whatever response object the helper builds,
        // unchanged.
        return UserGroupServiceHelper.getUserGroupsFromLDAP(getUserGroupsFromLDAP);
    }
}
