package com.valtarex.dsview.server.webservices.ldapusers;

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

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Web Service supporting LDAP Users.
 * 
 */
public interface LdapUserPortTypes extends Remote {

    /**
     * Web Service operation
     * 
     * @param getVersion
     * @return
     * @throws RemoteException
     */
    GetVersionResponseType getVersion(GetVersion getVersion) throws RemoteException;

    /**
     * Web Service operation
     * 
     * @param addLDAPUsers
     * @return
     * @throws RemoteException
     */
    AddLDAPUsersResponseType addLDAPUsers(AddLDAPUsers addLDAPUsers) throws RemoteException;

    /**
     * Web Service operation
     * 
     * @param deleteLDAPUsers
     * @return
     * @throws RemoteException
     */
    DeleteLDAPUsersResponseType deleteLDAPUsers(DeleteLDAPUsers deleteLDAPUsers)
            throws RemoteException;

    /**
     * Web Service operation
     * 
     * @param modifyLDAPUsers
     * @return
     * @throws RemoteException
     */
    ModifyLDAPUsersResponseType modifyLDAPUsers(ModifyLDAPUsers modifyLDAPUsers)
            throws RemoteException;

    /**
     * Web Service operation
     * 
     * @param getLDAPUsers
     * @return
     * @throws RemoteException
     */
    GetLDAPUsersResponseType getLDAPUsers(GetLDAPUsers getLDAPUsers) throws RemoteException;

    /**
     * Web Service operation
     * 
     * @param addRightsToLDAPUser
     * @return
     * @throws RemoteException
     */
    AddRightsToLDAPUserResponseType addRightsToLDAPUser(AddRightsToLDAPUser addRightsToLDAPUser)
            throws RemoteException;

    /**
     * Web Service operation
     * 
     * @param removeRightsFromLDAPUser
     * @return
     * @throws RemoteException
     */
    RemoveRightsFromLDAPUserResponseType removeRightsFromLDAPUser(RemoveRightsFromLDAPUser removeRightsFromLDAPUser)
            throws RemoteException;

    /**
     * Web Service operation
     * 
     * @param modifyRightsForLDAPUser
     * @return
     * @throws RemoteException
     */
    ModifyRightsForLDAPUserResponseType modifyRightsForLDAPUser(ModifyRightsForLDAPUser modifyRightsForLDAPUser)
            throws RemoteException;

    /**
     * Web Service operation
     * 
     * @param getRightsFromLDAPUser
     * @return
     * @throws RemoteException
     */
    GetRightsFromLDAPUserResponseType getRightsFromLDAPUser(GetRightsFromLDAPUser getRightsFromLDAPUser)
            throws RemoteException;

    /**
     * Web Service operation
     * 
     * @param getExternalAuthServices
     * @return
     * @throws RemoteException
     */
    GetExternalAuthServicesResponseType getExternalAuthServices(GetExternalAuthServices getExternalAuthServices)
            throws RemoteException;

    /**
     * Web Service operation
     * 
     * @param getExternalLDAPUsers
     * @return
     * @throws RemoteException
     */
    GetExternalLDAPUsersResponseType getExternalLDAPUsers(GetExternalLDAPUsers getExternalLDAPUsers)
            throws RemoteException;
}
