/*
 * Implements the LDAP user web service port by passing each incoming request object straight to
 * the matching static method of LDAPUserServiceHelper and returning that method's response
 * unchanged. The class has no fields, so each call depends only on its argument and the helper,
 * and the operations need no particular calling order. User operations (add, delete, modify, get),
 * rights operations (add, remove, modify, get) and the two external lookups all follow this same
 * pattern. Nothing here catches exceptions, so anything the helper throws reaches the caller as
 * is.
 */
package com.valtarex.dsview.server.webservices.ldapusers;

import com.valtarex.dsview.server.webservices.LDAPUserServiceHelper;
import com.valtarex.dsview.server.webservices.common.GetVersion;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.AddLDAPUsers;
import com.valtarex.dsview.server.webservices.ldapusers.schema.AddLDAPUsersResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.AddRightsToLDAPUser;
import com.valtarex.dsview.server.webservices.ldapusers.schema.AddRightsToLDAPUserResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.DeleteLDAPUsers;
import com.valtarex.dsview.server.webservices.ldapusers.schema.DeleteLDAPUsersResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetExternalAuthServices;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetExternalAuthServicesResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetExternalLDAPUsers;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetExternalLDAPUsersResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetLDAPUsers;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetLDAPUsersResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetRightsFromLDAPUser;
import com.valtarex.dsview.server.webservices.ldapusers.schema.GetRightsFromLDAPUserResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.ModifyLDAPUsers;
import com.valtarex.dsview.server.webservices.ldapusers.schema.ModifyLDAPUsersResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.ModifyRightsForLDAPUser;
import com.valtarex.dsview.server.webservices.ldapusers.schema.ModifyRightsForLDAPUserResponseType;
import com.valtarex.dsview.server.webservices.ldapusers.schema.RemoveRightsFromLDAPUser;
import com.valtarex.dsview.server.webservices.ldapusers.schema.RemoveRightsFromLDAPUserResponseType;

/**
 * LDAP user web service; each operation delegates to LDAPUserServiceHelper.
 * 
 */
public class LdapUserServiceBindingImpl implements LdapUserPortTypes {
    /**
     * The request parameter is ignored because the helper's getVersion takes no input, so the
     * reply is the same whatever the request holds.
     */
    public GetVersionResponseType getVersion(GetVersion parameters) throws java.rmi.RemoteException {
        return LDAPUserServiceHelper.getVersion();
    }

    public AddLDAPUsersResponseType addLDAPUsers(AddLDAPUsers parameters) throws java.rmi.RemoteException {
        // The whole request object is handed over as received, so any checks or unpacking of its
        // contents happen in the helper, not here.
        return LDAPUserServiceHelper.addLDAPUsers(parameters);
    }

    public DeleteLDAPUsersResponseType deleteLDAPUsers(DeleteLDAPUsers parameters) throws java.rmi.RemoteException {
        // Deleting users goes through its own helper method, separate from the rights removal
        // further down.
        return LDAPUserServiceHelper.deleteLDAPUsers(parameters);
    }

    public ModifyLDAPUsersResponseType modifyLDAPUsers(ModifyLDAPUsers parameters) throws java.rmi.RemoteException {
        return LDAPUserServiceHelper.modifyLDAPUsers(parameters);
    }

    public GetLDAPUsersResponseType getLDAPUsers(GetLDAPUsers parameters) throws java.rmi.RemoteException {
        // Reads the users themselves; their rights are read by getRightsFromLDAPUser instead.
        return LDAPUserServiceHelper.getLDAPUsers(parameters);
    }

    public AddRightsToLDAPUserResponseType addRightsToLDAPUser(AddRightsToLDAPUser parameters) throws java.rmi.RemoteException {
        // Each of the four rights operations maps one-to-one to a helper method with the same
        // name.
        return LDAPUserServiceHelper.addRightsToLDAPUser(parameters);
    }

    public RemoveRightsFromLDAPUserResponseType removeRightsFromLDAPUser(RemoveRightsFromLDAPUser parameters) throws java.rmi.RemoteException {
        return LDAPUserServiceHelper.removeRightsFromLDAPUser(parameters);
    }

    public ModifyRightsForLDAPUserResponseType modifyRightsForLDAPUser(ModifyRightsForLDAPUser parameters) throws java.rmi.RemoteException {
        return LDAPUserServiceHelper.modifyRightsForLDAPUser(parameters);
    }

    public GetRightsFromLDAPUserResponseType getRightsFromLDAPUser(GetRightsFromLDAPUser parameters) throws java.rmi.RemoteException {
        return LDAPUserServiceHelper.getRightsFromLDAPUser(parameters);
    }

    public GetExternalAuthServicesResponseType getExternalAuthServices(GetExternalAuthServices parameters) throws java.rmi.RemoteException {
        // External authentication services are queried through the same helper as local users.
        return LDAPUserServiceHelper.getExternalAuthServices(parameters);
    }

    public GetExternalLDAPUsersResponseType getExternalLDAPUsers(GetExternalLDAPUsers parameters) throws java.rmi.RemoteException {
        // The external user lookup uses its own request and response types, separate from
        // getLDAPUsers.
        return LDAPUserServiceHelper.getExternalLDAPUsers(parameters);
    }

}
