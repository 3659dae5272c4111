/*
 * Serves user-administration web-service calls: group membership, per-unit and per-unit-group
 * rights, and creating, editing, deleting and listing local users. Each operation authenticates
 * the caller, checks domain rights with hasRightsToEdit or hasRightsToView, resolves request
 * details through the getInternal lookups and returns a response carrying a status code, or throws
 * a fault. Writing operations run between tranz.begin() and a finally tranz.end(), flagging
 * rollback on SQLException; queries use tranz without calling begin. Rights travel as 96-character
 * T/F strings, 32 characters each for allow, deny and inherit, which Rights.getUpdatedRights turns
 * into the masks stored on UserRight records.
 */
package com.valtarex.dsview.server.webservices;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.HiddenUnitMapping;
import com.valtarex.dsview.server.model.IntAuthenticationEntry;
import com.valtarex.dsview.server.model.PropertyTable;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.model.UserGroupMapping;
import com.valtarex.dsview.server.model.UserRight;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.webservices.common.FaultType;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
import com.valtarex.dsview.server.webservices.users.schema.AddLocalUser;
import com.valtarex.dsview.server.webservices.users.schema.AddLocalUserRequestType;
import com.valtarex.dsview.server.webservices.users.schema.AddLocalUserResponseType;
import com.valtarex.dsview.server.webservices.users.schema.AddRightsToUser;
import com.valtarex.dsview.server.webservices.users.schema.AddRightsToUserRequestType;
import com.valtarex.dsview.server.webservices.users.schema.AddRightsToUserResponseType;
import com.valtarex.dsview.server.webservices.users.schema.AddUserToUserGroups;
import com.valtarex.dsview.server.webservices.users.schema.AddUserToUserGroupsRequestType;
import com.valtarex.dsview.server.webservices.users.schema.AddUserToUserGroupsResponseType;
import com.valtarex.dsview.server.webservices.users.schema.DeleteLocalUser;
import com.valtarex.dsview.server.webservices.users.schema.DeleteLocalUserRequestType;
import com.valtarex.dsview.server.webservices.users.schema.DeleteLocalUserResponseType;
import com.valtarex.dsview.server.webservices.users.schema.DeleteRightsFromUser;
import com.valtarex.dsview.server.webservices.users.schema.DeleteRightsFromUserRequestType;
import com.valtarex.dsview.server.webservices.users.schema.DeleteRightsFromUserResponseType;
import com.valtarex.dsview.server.webservices.users.schema.GetUserGroupsAssignedToUser;
import com.valtarex.dsview.server.webservices.users.schema.GetUserGroupsAssignedToUserRequestType;
import com.valtarex.dsview.server.webservices.users.schema.GetUserGroupsAssignedToUserResponseType;
import com.valtarex.dsview.server.webservices.users.schema.GetUsersAssignedToUserGroup;
import com.valtarex.dsview.server.webservices.users.schema.GetUsersAssignedToUserGroupRequestType;
import com.valtarex.dsview.server.webservices.users.schema.GetUsersAssignedToUserGroupResponseType;
import com.valtarex.dsview.server.webservices.users.schema.KeyWords;
import com.valtarex.dsview.server.webservices.users.schema.LocalUserGroupDetail;
import com.valtarex.dsview.server.webservices.users.schema.ModifyLocalUserDetail;
import com.valtarex.dsview.server.webservices.users.schema.ModifyLocalUserDetailRequestType;
import com.valtarex.dsview.server.webservices.users.schema.ModifyLocalUserDetailResponseType;
import com.valtarex.dsview.server.webservices.users.schema.ModifyRightsToUser;
import com.valtarex.dsview.server.webservices.users.schema.ModifyRightsToUserRequestType;
import com.valtarex.dsview.server.webservices.users.schema.ModifyRightsToUserResponseType;
import com.valtarex.dsview.server.webservices.users.schema.ModifyUserToUserGroups;
import com.valtarex.dsview.server.webservices.users.schema.ModifyUserToUserGroupsRequestType;
import com.valtarex.dsview.server.webservices.users.schema.ModifyUserToUserGroupsResponseType;
import com.valtarex.dsview.server.webservices.users.schema.QueryAllLocalUsers;
import com.valtarex.dsview.server.webservices.users.schema.QueryAllLocalUsersRequestType;
import com.valtarex.dsview.server.webservices.users.schema.QueryAllLocalUsersResponseType;
import com.valtarex.dsview.server.webservices.users.schema.QueryRightsToUser;
import com.valtarex.dsview.server.webservices.users.schema.QueryRightsToUserRequestType;
import com.valtarex.dsview.server.webservices.users.schema.QueryRightsToUserResponseType;
import com.valtarex.dsview.server.webservices.users.schema.RemoveUserFromAllUserGroups;
import com.valtarex.dsview.server.webservices.users.schema.RemoveUserFromAllUserGroupsRequestType;
import com.valtarex.dsview.server.webservices.users.schema.RemoveUserFromAllUserGroupsResponseType;
import com.valtarex.dsview.server.webservices.users.schema.RemoveUserFromUserGroups;
import com.valtarex.dsview.server.webservices.users.schema.RemoveUserFromUserGroupsRequestType;
import com.valtarex.dsview.server.webservices.users.schema.RemoveUserFromUserGroupsResponseType;
import com.valtarex.dsview.server.webservices.users.schema.RightDetail;
import com.valtarex.dsview.server.webservices.users.schema.UnitDetail;
import com.valtarex.dsview.server.webservices.users.schema.UnitGroupDetail;
import com.valtarex.dsview.server.webservices.users.schema.UnitGroupRights;
import com.valtarex.dsview.server.webservices.users.schema.UnitRights;
import com.valtarex.dsview.server.webservices.users.schema.UserDetail;
import com.valtarex.dsview.server.webservices.users.schema.UserDetailToAdd;
import com.valtarex.dsview.server.webservices.users.schema.UserDetailToDisplay;
import com.valtarex.dsview.server.webservices.users.schema.UserDetailToModify;
import com.valtarex.dsview.server.webservices.users.schema.UserDetailToReturn;
import com.valtarex.dsview.server.webservices.users.schema.UserGroupDetail;
import com.valtarex.dsview.server.webservices.users.schema.UserGroupDetailToReturn;
import com.valtarex.dsview.server.webservices.users.schema.UserGroupList;
import com.valtarex.dsview.server.xmlhttp.rights.UsersAndUnits;
import com.google.inject.Inject;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All operations are static and the class has no instance fields; state shared between calls lives
 * only in static fields: the injected transaction manager and the lookup maps filled by the static
 * block.
 */
public class UserServiceHelper implements InterfaceUserService
{

    /**
     * Static field injection with Guice only happens when the injector requests static injection
     * for this class; until then tranz is null. Every operation except getVersion and the string
     * helpers either calls begin/end on it or passes it to finders, and being static it is one
     * instance shared by all concurrent requests.
     */
    @Inject
    protected static TransactionManager tranz;
    
    /**
     * Prefix for the log messages written by the right-name and right-status checks in
     * modifyRightsToUser.
     */
    private static final String CNAME = "UserServiceHelper";

    /**
     * Shared by the service operations, which log start and completion at INFO and SQL failures at
     * SEVERE with the exception message as parameter {0}.
     */
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.webservice");

    /**
     * Base key for fault messages; callers append a suffix such as ".invalidPassword" or
     * ".userExist" when creating a fault with WebServiceHelper.createFault.
     */
    private static final String WS_LOCALUSER_FAULT = "webservice.localuser.faultstring";
    
    /**
     * Status codes written into response return fields. Most failed checks set their code and
     * return at once, so checks after the first failing one are not run and a response carries a
     * single code.
     */
    public static final int SUCCESSFUL_OPERATION	= 1; //successful operation
    public static final int INVALID_USERNAME		= 2; //invalid  username
    public static final int INVALID_GROUPNAME		= 3; //invalid  groupname
    public static final int NOT_ENOUGH_RIGHTS		= 4; //not enough rights
    public static final int LAST_USER_ADMIN			= 5; //last DSView Administrator
    public static final int INVALID_UNIT_OID_NAME	= 6; //invalid unit oid or name
    public static final int NO_THIS_ITEM			= 7; //there isn't this item in database
    public static final int INVALID_RIGHT_NAME	    = 8; //invalid right name	
    public static final int INVALID_UNITGROUP_OID_NAME	    = 9; //invalid unit group oid or name
    public static final int INVALID_RIGHT_ID	    = 10; //invalid right id
    public static final int INVALID_RIGHT_STATUS	    = 11; //invalid right status
    
    /**
     * Lower-case display names of the built-in user groups mapped to the resource keys under which
     * those groups are stored. Lookups lower-case the input first, so "Auditors" becomes
     * "auditors" and resolves to "usergroups.built-in.auditor".
     */
    public static Map m_BuiltInUserGroupNames = new HashMap(); 
    /**
     * Built-in group ids as strings, matching LocalUserGroupDetail whose group id is a String;
     * getInternalUserGroupByLocalUserGroupDetail checks this map before the table of stored group
     * oids, so "5" resolves to the users group key.
     */
    public static Map m_BuiltInLocalUserGroupIds;
    /**
     * Lower-case right names mapped to the right's index within each 32-character block of a
     * rights string; modifyRightsToUser strips newlines, trims and lower-cases a requested name
     * before the lookup, so "View Data Logging " with a trailing space finds 9.
     */
    public static Map Right;
    /**
     * Inverse of Right: index to display name, used to label each RightDetail that
     * queryRightsToUser returns.
     */
    public static Map Right_query ;
    /**
     * Status word to block number in a 96-character rights string: 0 for the allow block
     * (positions 0 to 31), 1 for deny (32 to 63), 2 for inherit (64 to 95). Keys are matched
     * exactly, so "allow" in lower case is not found.
     */
    private static Map right_Status;
    /**
     * Built-in group ids with Integer keys, consulted by getInternalUserGroup after it parses the
     * request's group id with Integer.valueOf.
     */
    private static Map m_BuiltInUserGroupIds;
    /**
     * Unit-type fragments mapped to the right indices that apply to that type;
     * getAvailableRightsByUnitType picks the first fragment found inside a unit's type string, and
     * queryRightsToUser reports only those indices for that unit.
     */
    private static Map<String, Integer[]> unitType_Rights;
    
    /**
     * Runs once when the class loads, so every map is filled before any static operation reads it.
     */
    static
    { 
        
        m_BuiltInUserGroupNames.put("users", "usergroups.built-in.users");
        m_BuiltInUserGroupNames.put("user administrators", "usergroups.built-in.user.admin");
        m_BuiltInUserGroupNames.put("appliance administrators", "usergroups.built-in.appliance.admin");
        m_BuiltInUserGroupNames.put("dsview administrators", "usergroups.built-in.dsview.admin");
        m_BuiltInUserGroupNames.put("auditors", "usergroups.built-in.auditor");
        
        m_BuiltInLocalUserGroupIds = new HashMap();
        m_BuiltInLocalUserGroupIds.put("1","usergroups.built-in.dsview.admin");
        m_BuiltInLocalUserGroupIds.put("2", "usergroups.built-in.user.admin");
        m_BuiltInLocalUserGroupIds.put("3", "usergroups.built-in.appliance.admin");
        m_BuiltInLocalUserGroupIds.put("4", "usergroups.built-in.auditor");
        m_BuiltInLocalUserGroupIds.put("5", "usergroups.built-in.users");
        Right = new HashMap();
        // Keys are lower-cased at insertion so that the lower-cased lookup in modifyRightsToUser
        // matches regardless of the case the caller used.
        Right.put("View Unit Information".toLowerCase(), 0);
        Right.put("Reboot Appliance and Disconnect Sessions".toLowerCase(), 1);
        Right.put("Flash Upgrade Appliance".toLowerCase(), 2);
        Right.put("Configure Unit Settings".toLowerCase(), 3);
        Right.put("Configure Appliance Local User Accounts".toLowerCase(), 4);
        Right.put("Establish Viewer Sessions".toLowerCase(), 5);
        Right.put("Control Target Device Power".toLowerCase(), 6);
        Right.put("Establish Virtual Media Sessions".toLowerCase(), 7);
        Right.put("Establish Reserved Virtual Media Sessions".toLowerCase(), 8);
        Right.put("View Data Logging".toLowerCase(), 9);
        Right_query = new HashMap();
        Right_query.put(0, "View Unit Information");
        Right_query.put(1, "Reboot Appliance and Disconnect Sessions");
        Right_query.put(2, "Flash Upgrade Appliance");
        Right_query.put(3, "Configure Unit Settings");
        Right_query.put(4, "Configure Appliance Local User Accounts");
        Right_query.put(5, "Establish Viewer Sessions");
        Right_query.put(6, "Control Target Device Power");
        Right_query.put(7, "Establish Virtual Media Sessions");
        Right_query.put(8, "Establish Reserved Virtual Media Sessions");
        Right_query.put(9, "View Data Logging");
        right_Status = new HashMap();
        right_Status.put("Allow", 0);
        right_Status.put("Deny", 1);
        right_Status.put("Inherit", 2);
        
        
        // Puts the same five name-to-key pairs again; a HashMap keeps one entry per key, so the
        // map still holds five entries.
        m_BuiltInUserGroupNames.put("users", "usergroups.built-in.users");
        m_BuiltInUserGroupNames.put("user administrators", "usergroups.built-in.user.admin");
        m_BuiltInUserGroupNames.put("appliance administrators", "usergroups.built-in.appliance.admin");
        m_BuiltInUserGroupNames.put("dsview administrators", "usergroups.built-in.dsview.admin");
        m_BuiltInUserGroupNames.put("auditors", "usergroups.built-in.auditor");
        
        
        m_BuiltInUserGroupIds = new HashMap();
        m_BuiltInUserGroupIds.put(6,"");
        m_BuiltInUserGroupIds.put(5,"usergroups.built-in.users");
        m_BuiltInUserGroupIds.put(4,"usergroups.built-in.auditor");
        m_BuiltInUserGroupIds.put(2,"usergroups.built-in.user.admin");
        m_BuiltInUserGroupIds.put(3,"usergroups.built-in.appliance.admin");
        m_BuiltInUserGroupIds.put(1,"usergroups.built-in.dsview.admin");
    	
        unitType_Rights = new HashMap<>();
		// Each array lists the right indices reported for units whose type string contains the
		// key; with the first key, for example, a unit is reported with rights 0, 1, 2, 3 and 9
		// only.
		unitType_Rights.put("avctAcs", new Integer[] { 0, 1, 2, 3, 9 });
		unitType_Rights.put("avctDsr", new Integer[] { 0, 1, 2, 3, 4 });
		unitType_Rights.put("avctGenericTargetDevice",
				new Integer[] { 0, 3, 5, 6, 7, 8, 9 });

    }

    /**
     * Instances hold no state; every operation is static.
     */
    public UserServiceHelper()
    {
    }

    /**
     * Authenticates the caller and returns the fixed interface version "1.0"; the authenticated
     * user is not used further and no transaction is opened.
     */
    public static GetVersionResponseType getVersion() throws RemoteException
    {
        M_LOGGER.log(Level.INFO, "UserServiceHelper(getVersion): Started");

        WebServiceHelper.checkAuthentication();

        GetVersionResponseType response = new GetVersionResponseType();

        response.setVersion("1.0");

        M_LOGGER.log(Level.INFO, "UserServiceHelper(getVersion): Completed");

        return response;
    }

    /**
     * Adds one user to several groups. Inside one transaction it checks edit rights, resolves the
     * user by name in the caller's active domain, then walks the group array in order: an
     * unresolvable group ends the call with INVALID_GROUPNAME after mappings for earlier groups
     * were already saved, and a group the user already belongs to is skipped so no duplicate
     * mapping is written. One audit entry naming the modified user is logged after the loop.
     */
    public static AddUserToUserGroupsResponseType addUserToUserGroups(AddUserToUserGroups parameters) throws RemoteException
    { 
    	M_LOGGER.log(Level.INFO, "UserServiceHelper(addUserToUserGroups): Started");
    	
    	User user = WebServiceHelper.checkAuthentication();
    	
    	AddUserToUserGroupsResponseType auResTy = new AddUserToUserGroupsResponseType();
    	auResTy.setVersion("1.0");
    	
    	AddUserToUserGroupsRequestType auReqTy = parameters.getAddUserToUserGroupsRequest();
    	
    	UserDetail ud = auReqTy.getUserDetail();
    	UserGroupDetail ugd[] = auReqTy.getUserGroupsDetail();
    	
        // Every return inside this try, including the early failure returns, passes through the
        // finally block, so the begin() here is matched by exactly one end().
        try 
        {
        	tranz.begin();
            
        	if(!hasRightsToEdit(user))
        	{
	        	auResTy.set_return(NOT_ENOUGH_RIGHTS);
	        	M_LOGGER.log(Level.INFO, "UserServiceHelper(addUserToUserGroups) Completed Unsuccessfully: User With Not Enough Rights");
	        	return auResTy;
        	}
           
            // Only non-virtual users of the caller's active domain are found; a name from another
            // domain yields null and the INVALID_USERNAME response.
            User userToModify = getInternalUser(tranz, ud, user);
            
            if(userToModify == null)
            {
	            	auResTy.set_return(INVALID_USERNAME);
	            	M_LOGGER.log(Level.INFO, "UserServiceHelper(addUserToUserGroups) Completed Unsuccessfully: " +
	            			                 " Invalid Username ");
	            	return auResTy;
            }
            
            // Groups are handled in array order; a failure partway stops the loop without touching
            // later groups.
            for(int nitr = 0; nitr < ugd.length; nitr++)
            {
            	UserGroup usergroupToAdd = getInternalUserGroup(tranz,ugd[nitr]);
            	
            	if(usergroupToAdd == null)
            	{
            			auResTy.set_return(INVALID_GROUPNAME);
            			M_LOGGER.log(Level.INFO, "UserServiceHelper(addUserToUserGroups) Completed Unsuccessfully: Invalid Group Name ");
            			return auResTy;
            	}
            	
            	// A mapping instance is taken from the injector for every group, but it is only
            	// filled and saved when the find below returns null.
            	UserGroupMapping ugm  = GlobalInjectService.getService(UserGroupMapping.class);
            	
            	// only add the mapping if it does not exist yet
            	if (null == UserGroupMapping.find(tranz,"m_lUserId = ? AND m_lUserGroupId = ?",new Object[]{userToModify,usergroupToAdd}))
                {
                    ugm.setUser(userToModify);
                    ugm.setUserGroup(usergroupToAdd);
                    ugm.save(tranz);     
                }
            	            
            }
                       
             // Logged once per request with the modified user's name, whatever number of groups
             // was added.
             AuditLogService.log(user.getActiveDomain(), AuditEvent.EVENT_USER_MODIFIED, user.getName(), new String[] { userToModify.getName() });
             
        } catch (SQLException sqle)
        {
        	M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
        	// Flags the transaction for rollback before the fault is thrown; the finally block
        	// still calls end() afterwards.
        	tranz.setRollbackOnly();
            throw WebServiceHelper.createFault(com.valtarex.dsview.server.webservices.common.FaultType.SystemError);
            
        } finally 
        {
        	tranz.end();
        	
        }
        
        // Reached only when the try finished without an early return or exception, so success is
        // reported only after every group was processed.
        auResTy.set_return(SUCCESSFUL_OPERATION);
        
        M_LOGGER.log(Level.INFO, "UserServiceHelper(addUserToUserGroups): Completed Successfully");
        
        return auResTy;
    }
    
    /**
     * Removes one user from each listed group in one transaction. For every group the stored name
     * is compared, ignoring case, with the built-in administrators group of that group's domain;
     * when that domain is top level and the last-administrator check finds the user to be the
     * group's sole member, the call stops with LAST_USER_ADMIN. Groups earlier in the array have
     * already lost the user when a later group fails.
     */
    @SuppressWarnings({ "unused", "rawtypes" })
	public static RemoveUserFromUserGroupsResponseType removeUserFromUserGroups(
                                        RemoveUserFromUserGroups parameters) throws RemoteException 
    {
    	M_LOGGER.log(Level.INFO, "UserServiceHelper(removeUserFromUserGroups): Started");
    	
        User user = WebServiceHelper.checkAuthentication();
        
        RemoveUserFromUserGroupsResponseType ruResTy = new RemoveUserFromUserGroupsResponseType();
        ruResTy.setVersion("1.0");
        
        RemoveUserFromUserGroupsRequestType ruReqTy = parameters.getRemoveUserFromUserGroupsRequest();
               
        UserDetail ud = ruReqTy.getUserDetail() ;
        UserGroupDetail ugd[] = ruReqTy.getUserGroupsDetail();
        
        try 
        {
        	tranz.begin();
            
        	if(!hasRightsToEdit(user))
        	{
	        	ruResTy.set_return(NOT_ENOUGH_RIGHTS);
	        	M_LOGGER.log(Level.INFO, "UserServiceHelper(removeUserFromUserGroups) Completed Unsuccessfully: User With Not Enough Rights");
	        	return ruResTy;
        	}
            
            User userToModify = getInternalUser(tranz,ud,user);
            if(userToModify == null)
            {
            	ruResTy.set_return(INVALID_USERNAME);
            	M_LOGGER.log(Level.INFO, "UserServiceHelper(removeUserFromUserGroups) Completed Unsuccessfully: Invalid Username");
            	return ruResTy;
            	
            }
            
            for(int itr = 0 ; itr<ugd.length;itr++)
            {
            	
            	UserGroup usergroupToRemove = getInternalUserGroup(tranz,ugd[itr]);
            	
            	if(usergroupToRemove == null)
            	{
            		ruResTy.set_return(INVALID_GROUPNAME);
            		M_LOGGER.log(Level.INFO, "UserServiceHelper(removeUserFromUserGroups) Completed Unsuccessfully: Invalid Group Name");
                	return ruResTy;
            	}
            	// The domain of the group being removed, not the caller's, decides which
            	// administrators group it is compared with.
            	Domain groupDomain = usergroupToRemove.getDomain(tranz);

                 // Looks up the administrators group by its stored key in that domain and takes
                 // its stored name for the case-insensitive comparison below.
                 String szDSViewAdminName = UserGroup.findByDomainAndName(tranz, groupDomain, "usergroups.built-in.dsview.admin").getName();
                 if (groupDomain != null && groupDomain.isTopLevelDomain() &&
                         szDSViewAdminName.equalsIgnoreCase(usergroupToRemove.getName()))
                 {
                     // The last-administrator check counts members of the built-in administrators
                     // group in the active domain of the user being modified; it is true only when
                     // that user is the sole member.
                     if (isLastDSViewAdministrator(tranz, userToModify))
                     {
                     	
                     	ruResTy.set_return(LAST_USER_ADMIN);
                     	M_LOGGER.log(Level.INFO, "UserServiceHelper(removeUserFromUserGroups) Completed Unsuccessfully: User Is Last Administrator");
                    	return ruResTy;    
                     	
                     }
                     
                 }
                 
                 // Deletes by user oid and group oid; no check is made that such a mapping
                 // existed, so naming a group the user is not in still counts as handled.
                 UserGroupMapping.deleteAll(tranz,"m_lUserId = ? AND m_lUserGroupId = ?",new Object[]{new Long(userToModify.getOid()),new Long(usergroupToRemove.getOid())});
            }
            
            
             AuditLogService.log(user.getActiveDomain(), AuditEvent.EVENT_USER_MODIFIED, user.getName(), new String[] { userToModify.getName() });
             
        } catch (SQLException sqle)
        {
        	M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
        	tranz.setRollbackOnly();
            throw WebServiceHelper.createFault(com.valtarex.dsview.server.webservices.common.FaultType.SystemError);
            
        } finally
        {
        	tranz.end();
        	
        }
        
        ruResTy.set_return(SUCCESSFUL_OPERATION);
        
        M_LOGGER.log(Level.INFO, "UserServiceHelper(removeUserFromUserGroups): Completed Successfully");
        
        return ruResTy;
    }

    /**
     * Removes every group mapping of one user. When the user's domain is top level and the user is
     * the sole member of the administrators group, nothing is deleted and LAST_USER_ADMIN is
     * returned; otherwise all mappings go in one deleteAllByUser call followed by one audit entry.
     */
    public static RemoveUserFromAllUserGroupsResponseType removeUserFromAllUserGroups(RemoveUserFromAllUserGroups parameters) throws RemoteException
    {
    	M_LOGGER.log(Level.INFO, "UserServiceHelper(removeUserFromAllUserGroups): Started");
    	
        User user = WebServiceHelper.checkAuthentication();
        
        RemoveUserFromAllUserGroupsResponseType ruResTy = new RemoveUserFromAllUserGroupsResponseType();
        ruResTy.setVersion("1.0");
        
        RemoveUserFromAllUserGroupsRequestType ruReqTy = parameters.getRemoveUserFromAllUserGroupsRequest();
        
        UserDetail ud = ruReqTy.getUserDetail();
        
        try 
        {
        	tranz.begin();
        	
        	if(!hasRightsToEdit(user))
        	{
	        	ruResTy.set_return(NOT_ENOUGH_RIGHTS);
	        	M_LOGGER.log(Level.INFO, "UserServiceHelper(removeUserFromAllUserGroups) Completed Unsuccessfully: User with not enough rights");
	        	return ruResTy;
        	}
            
            User userToModify = getInternalUser(tranz,ud,user);
            
            if(userToModify == null)
            {
            	ruResTy.set_return(INVALID_USERNAME);
            	M_LOGGER.log(Level.INFO, "UserServiceHelper(removeUserFromAllUserGroups) Completed Unsuccessfully: Invalid Username");
            	return ruResTy;
            	
            }
        	
            // Only users of a top-level domain are guarded; for other domains the
            // last-administrator check is not evaluated because && stops at the first false
            // operand.
            if(userToModify.getDomain().isTopLevelDomain() && isLastDSViewAdministrator(tranz,userToModify))
            {
            	  ruResTy.set_return(LAST_USER_ADMIN);
            	  M_LOGGER.log(Level.INFO, "UserServiceHelper(removeUserFromAllUserGroups) Completed Unsuccessfully: User is Last Administrator");
              	  return ruResTy;    
     	
            }
            
            UserGroupMapping.deleteAllByUser(tranz, userToModify);
            
             AuditLogService.log(user.getActiveDomain(), AuditEvent.EVENT_USER_MODIFIED, user.getName(), new String[] { userToModify.getName() });
        
        } catch (SQLException sqle)
        {
        	M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
        	tranz.setRollbackOnly();
            throw WebServiceHelper.createFault(com.valtarex.dsview.server.webservices.common.FaultType.SystemError);
            
        } finally
        {
            tranz.end();
        	
        }
        
        ruResTy.set_return(SUCCESSFUL_OPERATION);
        
        M_LOGGER.log(Level.INFO, "UserServiceHelper(removeUserFromAllUserGroups): Completed");
        
        return ruResTy;
               
    }

    /**
     * Lists the groups a user belongs to. No transaction is begun, so failures need no end() and
     * the catch does not flag rollback. Each returned entry carries the group's display name, a
     * type code "1" for built-in or "2" otherwise, the authentication server's name and id when
     * the group has one (empty strings when not) and the group's preemption level.
     */
    @SuppressWarnings({ "unused", "rawtypes" })
	public static GetUserGroupsAssignedToUserResponseType 
    getUserGroupsAssignedToUser(GetUserGroupsAssignedToUser parameters) throws RemoteException
    {
    	M_LOGGER.log(Level.INFO, "UserServiceHelper(getUserGroupsAssignedToUser): Started");
    	
        User user = WebServiceHelper.checkAuthentication();
        
        GetUserGroupsAssignedToUserResponseType ugResTy = new GetUserGroupsAssignedToUserResponseType();
        ugResTy.setVersion("1.0");
        
        GetUserGroupsAssignedToUserRequestType ugReqTy = parameters.getGetUserGroupsAssignedToUserRequest();
                      		   
        UserDetail ud = ugReqTy.getUserDetail();
        
        // The empty list gives a zero-length array, so failure responses carry an empty group list
        // rather than null.
        List lUserGroupMapping = new ArrayList();
        UserGroupDetailToReturn ugd[] = new UserGroupDetailToReturn[lUserGroupMapping.size()];
        
        try 
        {
        	
        	if(!hasRightsToView(user))
        	{
        		ugResTy.setReturn_UserGroups(ugd);
        		ugResTy.setReturn_Status(NOT_ENOUGH_RIGHTS);
	        	M_LOGGER.log(Level.INFO, "UserServiceHelper(getUserGroupsAssignedToUser) Completed Unsuccessfully: User with not enough rights");
	        	return ugResTy;
        	}
           
        	User userDetail = getInternalUser(tranz,ud,user);
        	
        	if(userDetail == null)
            {
            	ugResTy.setReturn_UserGroups(ugd);
        		ugResTy.setReturn_Status(INVALID_USERNAME);
            	M_LOGGER.log(Level.INFO, "UserServiceHelper(getUserGroupsAssignedToUser) Completed Unsuccessfully: Invalid Username");
            	return ugResTy;
            	
            }
        	
            lUserGroupMapping = UserGroupMapping.findAllByUser(tranz,userDetail);
         
            // Sized to the number of mappings; a mapping whose group has a null or empty display
            // name leaves its slot null, because nitr still advances at the end of the loop body.
            ugd = new UserGroupDetailToReturn[lUserGroupMapping.size()];
            
            int nitr = 0;
            
            for (Iterator iter = lUserGroupMapping.iterator(); iter.hasNext();) 
            {
            	
                    UserGroupMapping ugm = (UserGroupMapping) iter.next();
                    UserGroup ug = ugm.getUserGroup();
                   
                    String szGroupName = ug.getDisplayName();
                                       
                    // A group without an authentication server takes the else branch, which fills
                    // server name and id with empty strings.
                    if(ug.getAuthServer(tranz)!=null)
                    {
                    	
                    	if((szGroupName!=null )&& (szGroupName.length()!=0))
                    	{
                    		
                    			if(ug.getType() == UserGroup.USER_GROUP_TYPE_BUILT_IN)
                    			{
                                  ugd[nitr] = new UserGroupDetailToReturn(szGroupName, String.valueOf(1),ug.getAuthServer(tranz).getName(),String.valueOf(ug.getAuthServerId()),String.valueOf(ug.getPreemptionLevel()));
                    			}
                    			else
                    			{
                    				ugd[nitr] = new UserGroupDetailToReturn(szGroupName, String.valueOf(2),ug.getAuthServer(tranz).getName(),String.valueOf(ug.getAuthServerId()),String.valueOf(ug.getPreemptionLevel()));
                    			}
                    	}
                        
                    }
                    else
                    {
                        if((szGroupName!=null )&& (szGroupName.length()!=0))
                        {
                        	if(ug.getType() == UserGroup.USER_GROUP_TYPE_BUILT_IN)
                    		{
                              ugd[nitr] = new UserGroupDetailToReturn(szGroupName, String.valueOf(1),"","",String.valueOf(ug.getPreemptionLevel()));
                    		}
                    		else
                    		{
                    			ugd[nitr] = new UserGroupDetailToReturn(szGroupName, String.valueOf(2),"","",String.valueOf(ug.getPreemptionLevel()));
                    		}
                        }
                    	
                    }
                    
                    nitr++;
     
            }
            
        } catch(SQLException sqle)
        {
        	// No rollback flag is set here since this method never called begin().
        	M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
            throw WebServiceHelper.createFault(com.valtarex.dsview.server.webservices.common.FaultType.SystemError);
                	
        } 
        
        ugResTy.setReturn_UserGroups(ugd);
        ugResTy.setReturn_Status(SUCCESSFUL_OPERATION);
        
        M_LOGGER.log(Level.INFO, "UserServiceHelper(getUserGroupsAssignedToUser): Completed");
        
        return ugResTy;
    }

/**
 * Replaces some of a user's group memberships: first removes the user from every group in the
 * remove list, with the same last-administrator guard as removeUserFromUserGroups, then adds the
 * user to every group in the add list, skipping groups already mapped. Removals run before
 * additions, so a group named in both arrays is deleted and then considered again for adding. Any
 * unresolvable group stops the call at that point, after earlier changes were made.
 */
@SuppressWarnings("unused")
public static ModifyUserToUserGroupsResponseType modifyUserToUserGroups(ModifyUserToUserGroups parameters) throws RemoteException
{ 
	M_LOGGER.log(Level.INFO, "UserServiceHelper(addUserToUserGroups): Started");
	
	User user = WebServiceHelper.checkAuthentication();
	
	ModifyUserToUserGroupsResponseType muResTy = new ModifyUserToUserGroupsResponseType();
	muResTy.setVersion("1.0");
	
	ModifyUserToUserGroupsRequestType muReqTy = parameters.getModifyUserToUserGroupsRequest();
	
	UserDetail ud = muReqTy.getUser();
	UserGroupDetail ugdFrom[] = muReqTy.getToRemoveUserGroups();
	UserGroupDetail ugdTo[] = muReqTy.getToAddUserGroups();
	
	Connection conn = null;    	
	
    try 
    {
    	tranz.begin();
        
    	if(!hasRightsToEdit(user))
    	{
        	muResTy.set_return(NOT_ENOUGH_RIGHTS);
        	M_LOGGER.log(Level.INFO, "UserServiceHelper(addUserToUserGroups) Completed Unsuccessfully: User With Not Enough Rights");
        	return muResTy;
    	}
    	
        User userToModify = getInternalUser(tranz, ud, user);
        
        if(userToModify == null)
        {
            	muResTy.set_return(INVALID_USERNAME);
            	M_LOGGER.log(Level.INFO, "UserServiceHelper(addUserToUserGroups) Completed Unsuccessfully: " +
            			                 " Invalid Username ");
            	return muResTy;
        }
        
        for(int itr = 0 ; itr<ugdFrom.length;itr++)
        {
        	
        	UserGroup usergroupToRemove = getInternalUserGroup(tranz,ugdFrom[itr]);
        	
        	if(usergroupToRemove == null)
        	{
        		muResTy.set_return(INVALID_GROUPNAME);
        		M_LOGGER.log(Level.INFO, "UserServiceHelper(removeUserFromUserGroups) Completed Unsuccessfully: Invalid Group Name");
            	return muResTy;
        	}
        	Domain groupDomain = usergroupToRemove.getDomain(tranz);

             String szDSViewAdminName = UserGroup.findByDomainAndName(tranz, groupDomain, "usergroups.built-in.dsview.admin").getName();
             if (groupDomain != null && groupDomain.isTopLevelDomain() &&
                     szDSViewAdminName.equalsIgnoreCase(usergroupToRemove.getName()))
             {
                 if (isLastDSViewAdministrator(tranz, userToModify))
                 {
                 	
                 	muResTy.set_return(LAST_USER_ADMIN);
                 	M_LOGGER.log(Level.INFO, "UserServiceHelper(removeUserFromUserGroups) Completed Unsuccessfully: User Is Last Administrator");
                	return muResTy;    
                 	
                 }
                 
             }
             
             UserGroupMapping.deleteAll(tranz,"m_lUserId = ? AND m_lUserGroupId = ?",new Object[]{new Long(userToModify.getOid()),new Long(usergroupToRemove.getOid())});
        }
        
        
        for(int nitr = 0; nitr < ugdTo.length; nitr++)
        {
        	UserGroup usergroupTo = getInternalUserGroup(tranz,ugdTo[nitr]);
        	
        	if(usergroupTo == null)
        	{
        			muResTy.set_return(INVALID_GROUPNAME);
        			M_LOGGER.log(Level.INFO, "UserServiceHelper(addUserToUserGroups) Completed Unsuccessfully: Invalid Group Name ");
        			return muResTy;
        	}
        	
        	UserGroupMapping ugm  = GlobalInjectService.getService(UserGroupMapping.class);
        	
        	// Same existence check as addUserToUserGroups, so a user already in the group keeps a
        	// single mapping.
        	if (null == UserGroupMapping.find(tranz,"m_lUserId = ? AND m_lUserGroupId = ?",new Object[]{userToModify,usergroupTo}))
            {
                ugm.setUser(userToModify);
                ugm.setUserGroup(usergroupTo);
                ugm.save(tranz);     
            }
        	            
        }
        
        AuditLogService.log(user.getActiveDomain(), AuditEvent.EVENT_USER_MODIFIED, user.getName(), new String[] { userToModify.getName() });
        
    } catch (SQLException sqle)
    {
    	M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
    	tranz.setRollbackOnly();
        throw WebServiceHelper.createFault(com.valtarex.dsview.server.webservices.common.FaultType.SystemError);
        
    } finally 
    {
    	tranz.end();
    	
    }
    
    muResTy.set_return(SUCCESSFUL_OPERATION);
    
    M_LOGGER.log(Level.INFO, "UserServiceHelper(addUserToUserGroups): Completed Successfully");
    
    return muResTy;
}

/**
 * Lists the users mapped to one group. Without key words, or with the placeholder "?", every
 * mapped user is returned; with key words only users whose name contains them, ignoring case. Null
 * profile fields are replaced by empty strings, and the authentication server's name and id are
 * included for each user. No transaction is begun, and the result array is trimmed to the number
 * of entries written.
 */
@SuppressWarnings("rawtypes")
public static GetUsersAssignedToUserGroupResponseType
	getUsersAssignedToUserGroup(GetUsersAssignedToUserGroup parameters) throws RemoteException 
{
    M_LOGGER.log(Level.INFO, "UserServiceHelper(getUsersAssignedToUserGroup): Started");
	
    User user = WebServiceHelper.checkAuthentication();
    
    GetUsersAssignedToUserGroupResponseType ugResTy = new GetUsersAssignedToUserGroupResponseType();
    ugResTy.setVersion("1.0");
    
    GetUsersAssignedToUserGroupRequestType ugReqTy = parameters.getGetUsersAssignedToUserGroupRequest();
    
    UserGroupDetail ugd = ugReqTy.getUserGroupDetail();
    // "?" is treated below like an empty value, the same way this class treats "?" in other
    // request fields.
    String keyWords = ugReqTy.getKeyWords();
    
    List lUserMapping = new ArrayList();
    UserDetailToReturn ud[] = new UserDetailToReturn[lUserMapping.size()];
    
    try 
    {
    	
    	if(!hasRightsToView(user))
    	{
    		ugResTy.setReturn_UserDetail(ud);
    		ugResTy.setReturn_Status(NOT_ENOUGH_RIGHTS);
        	M_LOGGER.log(Level.INFO, "UserServiceHelper(getUsersAssignedToUserGroup) Completed Unsuccessfully: User with not enough rights");
        	return ugResTy;
    	}
       
    	 // An unresolvable group ends the call with an empty user array.
    	 UserGroup userGroupDetail = getInternalUserGroup(tranz,ugd);
    	
    	if(userGroupDetail == null)
        {
        	ugResTy.setReturn_UserDetail(ud);
    		ugResTy.setReturn_Status(INVALID_USERNAME);
        	M_LOGGER.log(Level.INFO, "UserServiceHelper(getUsersAssignedToUserGroup) Completed Unsuccessfully: Invalid Username");
        	return ugResTy;
        	
        }
    	
        lUserMapping = UserGroupMapping.findAllByUserGroup(tranz,userGroupDetail);
        
        ud = new UserDetailToReturn[lUserMapping.size()];
        
        int nitr = 0;
        
        // with key words only users whose name contains them are returned
        if(!keyWords.isEmpty() && !"?".equals(keyWords))
        {
        
        for (Iterator iter = lUserMapping.iterator(); iter.hasNext();) 
        {
        	
                UserGroupMapping ugm = (UserGroupMapping) iter.next();
                User u = ugm.getUser();
               
                String szGroupName = u.getName();            
                
                String szFullname="";
                String szAccountStatus = "";
                String szHomeAddress = "";
                String szBusinessAddress = "";
                String szBusinessPhone = "";
                String szHomePhone = "";
                String MobilePhone ="";
                String szBusinessPager = "";
                
                if(u.getFullName()!=null)
                {
                  szFullname = u.getFullName();
                }
                
                if(u.getAccountStatusName()!=null)
                {
                  szAccountStatus = u.getAccountStatusName();
                }
                
                if(u.getHomeAddress()!=null)
                {
                	szHomeAddress = u.getHomeAddress();
                }
                
                if(u.getBusinessAddress()!=null)
                {
                	szBusinessAddress  = u.getBusinessAddress();
                }
                
                if(u.getBusinessPhone()!=null)
                {
                	szBusinessPhone = u.getBusinessPhone();
                }
                
                if(u.getHomePhone()!=null)
                {
                	szHomePhone = u.getHomePhone();
                }
                
                if(u.getMobilePhone()!=null)
                {
                	MobilePhone = u.getMobilePhone();
                }
                
                if(u.getBusinessPager()!=null)
                {
                szBusinessPager = u.getBusinessPager();
                }
                
                // Matching is a case-insensitive substring test, e.g. key words "ADM" match user
                // "sysadmin". A user that fails the test reaches continue before nitr++, so
                // matching users are packed at the start of ud with no gaps.
                if(szGroupName.toLowerCase().indexOf(keyWords.toLowerCase()) >= 0 &&
                		(szGroupName!=null ) && (szGroupName.length()!=0))
                 {
                	ud[nitr] = new UserDetailToReturn(szGroupName,szFullname,szAccountStatus,u.getPreemptionLevel(),u.getAuthServer(tranz).getName(),u.getAuthServerId(),szHomeAddress,szBusinessAddress,szBusinessPhone,szHomePhone,MobilePhone,szBusinessPager);
                }
                else
                {
                	continue;
                }
                
                nitr++;
                
        }
        
        }
        else
        {
        	// Without a filter every mapping is written in mapping order.
        	for (Iterator iter = lUserMapping.iterator(); iter.hasNext();) 
            {
            	
                    UserGroupMapping ugm = (UserGroupMapping) iter.next();
                    User u = ugm.getUser();
                   
                    String szGroupName = u.getName();            
                    
                    String szFullname="";
                    String szAccountStatus = "";
                    String szHomeAddress = "";
                    String szBusinessAddress = "";
                    String szBusinessPhone = "";
                    String szHomePhone = "";
                    String MobilePhone ="";
                    String szBusinessPager = "";
                    
                    if(u.getFullName()!=null)
                    {
                      szFullname = u.getFullName();
                    }
                    
                    if(u.getAccountStatusName()!=null)
                    {
                      szAccountStatus = u.getAccountStatusName();
                    }
                    
                    if(u.getHomeAddress()!=null)
                    {
                    	szHomeAddress = u.getHomeAddress();
                    }
                    
                    if(u.getBusinessAddress()!=null)
                    {
                    	szBusinessAddress  = u.getBusinessAddress();
                    }
                    
                    if(u.getBusinessPhone()!=null)
                    {
                    	szBusinessPhone = u.getBusinessPhone();
                    }
                    
                    if(u.getHomePhone()!=null)
                    {
                    	szHomePhone = u.getHomePhone();
                    }
                    
                    if(u.getMobilePhone()!=null)
                    {
                    	MobilePhone = u.getMobilePhone();
                    }
                    
                    if(u.getBusinessPager()!=null)
                    {
                    szBusinessPager = u.getBusinessPager();
                    }
                    
                      if ((szGroupName!=null ) 
                    		  && (szGroupName.length()!=0))
                    {
                 	ud[nitr] = new UserDetailToReturn(szGroupName,szFullname,szAccountStatus,u.getPreemptionLevel(),u.getAuthServer(tranz).getName(),u.getAuthServerId(),szHomeAddress,szBusinessAddress,szBusinessPhone,szHomePhone,MobilePhone,szBusinessPager);
                }
                    
                    // Increments even when the name is empty, leaving that slot null, and the copy
                    // below keeps such slots.
                    nitr++;
            }
        	
        }
        
        // Trims the array to the entries written: with five mappings of which two match the key
        // words, nitr is 2 and the returned array has length 2.
        ud = Arrays.copyOf(ud, nitr);
        
    } catch(SQLException sqle)
    {
    	M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
        throw WebServiceHelper.createFault(com.valtarex.dsview.server.webservices.common.FaultType.SystemError);
            	
    } 
    
    ugResTy.setReturn_UserDetail(ud);
    ugResTy.setReturn_Status(SUCCESSFUL_OPERATION);
    
    M_LOGGER.log(Level.INFO, "UserServiceHelper(getUsersAssignedToUserGroup): Completed");
    
    return ugResTy;

	
}


/**
 * Grants a user a fixed rights set on each listed unit and unit group: rights 0 to 9 allowed,
 * nothing denied or inherited. An existing UserRight record for a target has all three masks
 * overwritten, so any earlier deny or inherit state for that target is replaced; a missing record
 * is created. Units and groups are all resolved before any record is written, so an invalid target
 * fails the call before anything is saved. No audit entry is written.
 */
public static AddRightsToUserResponseType addRightsToUser(AddRightsToUser parameters) throws RemoteException
{
	
	M_LOGGER.log(Level.INFO, "UserServiceHelper(addRightsToUser): Started");
	
    User user = WebServiceHelper.checkAuthentication();
    
    AddRightsToUserResponseType arResTy = new AddRightsToUserResponseType();
    arResTy.setVersion("1.0");
    
    AddRightsToUserRequestType arReqTy = parameters.getAddRightsToUserRequest();
    
    // A missing unit or unit-group list is treated as empty, so a request may name only units,
    // only groups, or neither.
    UnitDetail und[] = arReqTy.getUnitsDetail() != null ? arReqTy.getUnitsDetail() : new UnitDetail[0];
    UnitGroupDetail ungd[] = arReqTy.getUnitGroupsDetail() != null ? arReqTy.getUnitGroupsDetail() : new UnitGroupDetail[0];
    UserDetail usd = arReqTy.getUserDetail();
    
    try 
    {
    	
    	tranz.begin();
    	
    	if(!hasRightsToEdit(user))
    	{
    		arResTy.set_return(NOT_ENOUGH_RIGHTS);
    		M_LOGGER.log(Level.INFO, "UserServiceHelper(addRightsToUser) Completed Unsuccessfully: User with not enough rights");
    		return arResTy;
    	}
       
    	User userDetail = getInternalUser(tranz,usd,user);
    	
    	if(userDetail == null)
        {
    		arResTy.set_return(INVALID_USERNAME);
    		M_LOGGER.log(Level.INFO, "UserServiceHelper(addRightsToUser) Completed Unsuccessfully: Invalid Username");
    		return arResTy;	
    	}
    	
    	List lu = new ArrayList();
    	
    	for(int i = 0;i< und.length;i++)
    		{
    		   // An entry is skipped only when id and name are both empty or both "?"; a mixed
    		   // entry such as id "" with name "?" passes and is looked up by the name "?".
    		   if((!"".equals(und[i].getUnitId())||!"".equals(und[i].getUnitName())) && 
    				(!"?".equals(und[i].getUnitId())||!"?".equals(und[i].getUnitName()))	   
    		     )
    		   {
    		      Unit unitDetail = getInternalUnit(tranz,und[i]);
    		      
    		      if(unitDetail == null)
    		      {
    		    	  arResTy.set_return(INVALID_UNIT_OID_NAME);
    		      		M_LOGGER.log(Level.INFO, "UserServiceHelper(addRightsToUser) Completed Unsuccessfully: Invalid Unitoid");
    		      		return arResTy;	
    		      }
    		      
    		      lu.add(unitDetail); 
    		   }
    		}
    	
        // Copies the resolved units into a typed array; the list holds only units that passed the
        // filter above, in request order.
        Unit unitArray[] = new Unit[lu.size()];
    	
        for(int i = 0;i<lu.size();i++)
        {
        	unitArray[i] = (Unit)lu.get(i);
        	
        }
        
        List lug = new ArrayList();
    	
    	for(int i = 0;i< ungd.length;i++)
    		{
    		   if((!"".equals(ungd[i].getUnitGroupId())||!"".equals(ungd[i].getUnitGroupName())) && 
    				(!"?".equals(ungd[i].getUnitGroupId())||!"?".equals(ungd[i].getUnitGroupName()))	   
    		     )
    		   {
    		      UnitGroup unitGroupDetail = getInternalUnitGroup(tranz,ungd[i]);
    		      
    		      if(unitGroupDetail == null)
    		      {
    		    	  arResTy.set_return(INVALID_UNITGROUP_OID_NAME);
    		      		M_LOGGER.log(Level.INFO, "UserServiceHelper(addRightsToUser) Completed Unsuccessfully: Invalid Unit group oid or name");
    		      		return arResTy;	
    		      }
    		      
    		      lug.add(unitGroupDetail); 
    		   }
    		}
    	
        UnitGroup unitGroupArray[] = new UnitGroup[lug.size()];
    	
        for(int i = 0;i<lug.size();i++)
        {
        	unitGroupArray[i] = (UnitGroup)lug.get(i);
        	
        }
        
        // allow, deny and inherit states of the rights, 32 characters each
        String tempRight = "TTTTTTTTTTFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
        
        	// Cuts the 96-character string into its three blocks: here allow gets ten T's followed
        	// by 22 F's, while deny and inherit are all F.
        	String szAllowRights = tempRight.substring(0,32);
			String szDenyRights = tempRight.substring(32,64);
			String szInheritRights = tempRight.substring(64,96);
			
			Rights ar = new Rights();
			
	        // getUpdatedRights fills the masks from the three blocks; the same Rights object is
	        // then applied to every target below.
	        ar = Rights.getUpdatedRights(ar, szAllowRights, szDenyRights, szInheritRights);
	        
         for(int i = 0;i< unitArray.length;i++)
         {
	        	// m_lGroupId holds the user's oid and m_lTargetId the target's oid, so one record
	        	// is fetched per user and target. This finder and the save() calls below are used
	        	// without tranz.
	        	UserRight ur = UserRight.find("m_lGroupId = ? AND m_lTargetId = ?",new Object[]{Long.valueOf(userDetail.getOid()),Long.valueOf(unitArray[i].getOid())});
	        	
	        	if(ur == null)
		           {
		        	UserRight ur2 = GlobalInjectService.getService(UserRight.class);
		        	
		        	ur2.setAllowRights(ar.getAllowMask());
		        	ur2.setDenyRights(ar.getDenyMask());
		        	// The inherit column receives the inverse inherit mask, as in every other
		        	// place this class writes a UserRight.
		        	ur2.setInheritRights(ar.getInverseInheritMask());
		        	ur2.setTargetId(unitArray[i].getOid());
		        	ur2.setGroupId(userDetail.getOid());
		        	ur2.save();
		           }
		          else
		           {
		        	   
		        	  	ur.setAllowRights(ar.getAllowMask());
			        	ur.setDenyRights(ar.getDenyMask());
			        	ur.setInheritRights(ar.getInverseInheritMask());
			        	ur.save();
		        	
		           }
	            
         }
        
         // Unit groups get the same treatment, matched by the group's oid in m_lTargetId.
         for(int i = 0;i< unitGroupArray.length;i++)
                 {
         	        	UserRight ur = UserRight.find("m_lGroupId = ? AND m_lTargetId = ?",new Object[]{Long.valueOf(userDetail.getOid()),Long.valueOf(unitGroupArray[i].getOid())});
         	        	
         	        	if(ur == null)
         		           {
         		        	UserRight ur2 = GlobalInjectService.getService(UserRight.class);
         		        	
         		        	ur2.setAllowRights(ar.getAllowMask());
         		        	ur2.setDenyRights(ar.getDenyMask());
         		        	ur2.setInheritRights(ar.getInverseInheritMask());
         		        	ur2.setTargetId(unitGroupArray[i].getOid());
         		        	ur2.setGroupId(userDetail.getOid());
         		        	ur2.save();
         		           }
         		          else
         		           {
         		        	   
         		        	  	ur.setAllowRights(ar.getAllowMask());
         			        	ur.setDenyRights(ar.getDenyMask());
         			        	ur.setInheritRights(ar.getInverseInheritMask());
         			        	ur.save();
         		        	
         		           }
         	            
                 }
        
    } catch (SQLException sqle)
    {
    	M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
    	tranz.setRollbackOnly();
        throw WebServiceHelper.createFault(com.valtarex.dsview.server.webservices.common.FaultType.SystemError);
        
    } finally 
    {
    	tranz.end();
    	
    } 
             
    arResTy.set_return(SUCCESSFUL_OPERATION);
    
    M_LOGGER.log(Level.INFO, "UserServiceHelper(addRightsToUser): Completed");
    
    return arResTy;
}

/**
 * Clears every allow, deny and inherit state for a user on the listed units and unit groups.
 * Unlike addRightsToUser it never creates records: the first target with no UserRight record ends
 * the call with NO_THIS_ITEM, after the records of earlier targets in the loops have already been
 * saved.
 */
public static DeleteRightsFromUserResponseType deleteRightsFromUser(DeleteRightsFromUser parameters) throws RemoteException
{
	
	M_LOGGER.log(Level.INFO, "UserServiceHelper(deleteRightsFromUser): Started");
	
    User user = WebServiceHelper.checkAuthentication();
    
    DeleteRightsFromUserResponseType drResTy = new DeleteRightsFromUserResponseType();
    drResTy.setVersion("1.0");
    
    DeleteRightsFromUserRequestType drReqTy = parameters.getDeleteRightsFromUserRequest();
    
    UnitDetail und[] = drReqTy.getUnitsDetail() != null ? drReqTy.getUnitsDetail() : new UnitDetail[0];
    UnitGroupDetail ungd[] = drReqTy.getUnitGroupsDetail() != null ? drReqTy.getUnitGroupsDetail() : new UnitGroupDetail[0];
    UserDetail usd = drReqTy.getUserDetail();
    
    try 
    {
    	
    	tranz.begin();
    	
    	if(!hasRightsToEdit(user))
    	{
    		drResTy.set_return(NOT_ENOUGH_RIGHTS);
    		M_LOGGER.log(Level.INFO, "UserServiceHelper(deleteRightsFromUser) Completed Unsuccessfully: User with not enough rights");
    		return drResTy;
    	}
       
    	User userDetail = getInternalUser(tranz,usd,user);
    	
    	if(userDetail == null)
        {
    		drResTy.set_return(INVALID_USERNAME);
    		M_LOGGER.log(Level.INFO, "UserServiceHelper(deleteRightsFromUser) Completed Unsuccessfully: Invalid Username");
    		return drResTy;	
    	}
    	
    	List lu = new ArrayList();
    	
    	for(int i = 0;i< und.length;i++)
    		{
    		   if((!"".equals(und[i].getUnitId())||!"".equals(und[i].getUnitName())) && 
    				(!"?".equals(und[i].getUnitId())||!"?".equals(und[i].getUnitName()))	   
    		     )
    		   {
    		      Unit unitDetail = getInternalUnit(tranz,und[i]);
    		      
    		      if(unitDetail == null)
    		      {
    		    	  drResTy.set_return(INVALID_UNIT_OID_NAME);
    		      		M_LOGGER.log(Level.INFO, "UserServiceHelper(deleteRightsFromUser) Completed Unsuccessfully: Invalid Unitoid");
    		      		return drResTy;	
    		      }
    		      
    		      lu.add(unitDetail); 
    		   }
    		}
    	
    	Unit unitArray[] = new Unit[lu.size()];
    	
    	for(int i = 0;i<lu.size();i++)
    	{
    		unitArray[i] = (Unit)lu.get(i);
    		
    	}
        
        List lug = new ArrayList();
    	
    	for(int i = 0;i< ungd.length;i++)
    		{
    		   if((!"".equals(ungd[i].getUnitGroupId())||!"".equals(ungd[i].getUnitGroupName())) && 
    				(!"?".equals(ungd[i].getUnitGroupId())||!"?".equals(ungd[i].getUnitGroupName()))	   
    		     )
    		   {
    		      UnitGroup unitGroupDetail = getInternalUnitGroup(tranz,ungd[i]);
    		      
    		      if(unitGroupDetail == null)
    		      {
    		    	  drResTy.set_return(INVALID_UNITGROUP_OID_NAME);
    		      		M_LOGGER.log(Level.INFO, "UserServiceHelper(deleteRightsFromUser) Completed Unsuccessfully: Invalid Unit Group oid or name");
    		      		return drResTy;	
    		      }
    		      
    		      lug.add(unitGroupDetail); 
    		   }
    		}
    	
        UnitGroup unitGroupArray[] = new UnitGroup[lug.size()];
    	
        for(int i = 0;i<lug.size();i++)
        {
        	unitGroupArray[i] = (UnitGroup)lug.get(i);
        	
        }
        
        // all allow, deny and inherit states cleared
        String tempRight = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
        
        	// All three blocks come from an all-F string, so no position is T in any block passed
        	// to getUpdatedRights.
        	String szAllowRights = tempRight.substring(0,32);
			String szDenyRights = tempRight.substring(32,64);
			String szInheritRights = tempRight.substring(64,96);
			Rights ar=new Rights();
	        ar = Rights.getUpdatedRights(ar, szAllowRights, szDenyRights, szInheritRights);
	        
         for(int i = 0;i< unitArray.length;i++)
         {
	        	// Here the oids are passed as autoboxed long values rather than wrapped with
	        	// Long.valueOf; the query condition is the same as in addRightsToUser.
	        	UserRight ur = UserRight.find("m_lGroupId = ? AND m_lTargetId = ?",
	                                       new Object[]{userDetail.getOid(),unitArray[i].getOid()});
	        	
		           // A target without a record ends the call here; targets earlier in this loop,
		           // and all units when this happens in the group loop, have already been saved.
		           if(ur == null)
		           {
		
		        		drResTy.set_return(NO_THIS_ITEM);
		        		M_LOGGER.log(Level.INFO, "UserServiceHelper(deleteRightsFromUser): there isn't this item in database");
		        		return drResTy;   
		           }
	        	ur.setAllowRights(ar.getAllowMask());
	        	ur.setDenyRights(ar.getDenyMask());
	        	ur.setInheritRights(ar.getInverseInheritMask());
	        	ur.save();
         }
        
         for(int i = 0;i< unitGroupArray.length;i++)
	                 {
	         	        	UserRight ur = UserRight.find("m_lGroupId = ? AND m_lTargetId = ?",
	         	                                        new Object[]{userDetail.getOid(),unitGroupArray[i].getOid()});
	         	        	
	         		           if(ur == null)
	         		           {
	         		
	         		        		drResTy.set_return(NO_THIS_ITEM);
	         		        		M_LOGGER.log(Level.INFO, "UserServiceHelper(deleteRightsFromUser): there isn't this item in database");
	         		        		return drResTy;   
	         		           }
	         	        	ur.setAllowRights(ar.getAllowMask());
	         	        	ur.setDenyRights(ar.getDenyMask());
	         	        	ur.setInheritRights(ar.getInverseInheritMask());
	         	        	ur.save();
	                 }
	        
	    } catch (SQLException sqle)
	    {
	    	M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
	    	tranz.setRollbackOnly();
	        throw WebServiceHelper.createFault(com.valtarex.dsview.server.webservices.common.FaultType.SystemError);
	        
	    } finally 
	    {
	    	tranz.end();
	    	
	    } 
    
    // Success means every listed target had a record and was cleared.
    drResTy.set_return(SUCCESSFUL_OPERATION);
    
    M_LOGGER.log(Level.INFO, "UserServiceHelper(deleteRightsFromUser): Completed");
    
    return drResTy;
}

/**
 * Sets or removes individual rights of a user on the listed units and unit groups in two phases.
 * The first phase, in one transaction, resolves user and targets, builds an add string in which
 * the chosen block of each right with a status is T and the other two blocks are f, and merges it
 * into each target's record via addRightToUser or creates a record from it. Rights sent without a
 * status mark F at their three positions in tempRemoveRight; a second begin/end pair then clears
 * those positions on existing records via removeRightFromUser.
 */
public static ModifyRightsToUserResponseType modifyRightsToUser(ModifyRightsToUser parameters) throws RemoteException
{
	M_LOGGER.log(Level.INFO, "UserServiceHelper(modifyRightsToUser): Started");

	User user = WebServiceHelper.checkAuthentication();


	ModifyRightsToUserResponseType mrResTy = new ModifyRightsToUserResponseType();
	mrResTy.setVersion("1.0");

	ModifyRightsToUserRequestType mrReqTy = parameters.getModifyRightsToUserRequest(); 

	UnitDetail und[] = mrReqTy.getUnitsDetail() != null ? mrReqTy.getUnitsDetail() : new UnitDetail[0];
	UnitGroupDetail ungd[] = mrReqTy.getUnitGroupsDetail() != null ? mrReqTy.getUnitGroupsDetail() : new UnitGroupDetail[0];
	UserDetail usd = mrReqTy.getUserDetail();
	RightDetail rdToAdd[] = mrReqTy.getToModifyRightsDetail();

	// Declared outside the first try so the removal phase after it can reuse the resolved targets;
	// they are reassigned inside to arrays sized by the number of resolved entries.
	Unit unitArray[] = new Unit[und.length];
	UnitGroup unitGroupArray[] = new UnitGroup[ungd.length];

	// Also needed by the second phase, hence declared before the first try.
	User userDetail = null;

	// rights without a status are removed: their positions are set to F here
	String tempRemoveRight = "TTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTT";

	try 
	{

		tranz.begin();

		if(!hasRightsToEdit(user))
		{
			mrResTy.set_return(NOT_ENOUGH_RIGHTS);
			M_LOGGER.log(Level.INFO, "UserServiceHelper(modifyRightsToUser) Completed Unsuccessfully: User with not enough rights");
			return mrResTy;
		}

		userDetail = getInternalUser(tranz,usd,user);

		if(userDetail == null)
		{
			mrResTy.set_return(INVALID_USERNAME);
			M_LOGGER.log(Level.INFO, "UserServiceHelper(modifyRightsToUser) Completed Unsuccessfully: Invalid Username");
			return mrResTy;
		}

		List lu = new ArrayList();

		for(int i = 0;i< und.length;i++)
		{
			if((!"".equals(und[i].getUnitId())||!"".equals(und[i].getUnitName())) && 
					(!"?".equals(und[i].getUnitId())||!"?".equals(und[i].getUnitName()))	   
					)
			{ 
				Unit unitDetail = getInternalUnit(tranz,und[i]);

				if(unitDetail == null)
				{
					mrResTy.set_return(INVALID_UNIT_OID_NAME);
					M_LOGGER.log(Level.INFO, "UserServiceHelper(modifyRightsToUser) Completed Unsuccessfully: Invalid Unitoid");
					return mrResTy;
				}

				lu.add(unitDetail); 
			}
		}

		unitArray = new Unit[lu.size()];

		for(int i = 0;i<lu.size();i++)
		{
			unitArray[i] = (Unit)lu.get(i);

		}

		List lug = new ArrayList();

		for(int i = 0;i< ungd.length;i++)
		{ 
			if((!"".equals(ungd[i].getUnitGroupId())||!"".equals(ungd[i].getUnitGroupName())) && 
					(!"?".equals(ungd[i].getUnitGroupId())||!"?".equals(ungd[i].getUnitGroupName()))	   
					)
			{
				UnitGroup unitGroupDetail = getInternalUnitGroup(tranz,ungd[i]);

				if(unitGroupDetail == null)
				{
					mrResTy.set_return(INVALID_UNITGROUP_OID_NAME);
					M_LOGGER.log(Level.INFO, "UserServiceHelper(modifyRightsToUser) Completed Unsuccessfully: Invalid UnitGroupoid or name");
					return mrResTy;
				}

				lug.add(unitGroupDetail); 
			}
		}

		unitGroupArray = new UnitGroup[lug.size()];

		for(int i = 0;i<lug.size();i++)
		{
			unitGroupArray[i] = (UnitGroup)lug.get(i);

		}

		// With an empty rights list both phases are skipped: nothing is written and
		// tempRemoveRight stays all T, so the call only validates the user and targets before
		// reporting success.
		if(rdToAdd.length!=0){
			int[] intRights = new int[rdToAdd.length];
			int[] intRightStatuses = new int[rdToAdd.length];
			Object val_Right = null;
			for(int i=0;i<rdToAdd.length;i++)
			{
				val_Right = null;
				// A right id takes precedence over a name when both are present; the id string is
				// used as given, without a lookup in Right.
				if ((rdToAdd[i].getRightOid() != null)
						&& (!rdToAdd[i].getRightOid().isEmpty())) {
					val_Right = rdToAdd[i].getRightOid();
				} else if ((rdToAdd[i].getRightName() != null)
						&& (!rdToAdd[i].getRightName().isEmpty())) {
					// Names are normalised before the lookup: "View Data Logging" followed by a
					// newline loses the newline, is trimmed and lower-cased, and maps to 9; an
					// unknown name leaves val_Right null.
					val_Right = Right.get(rdToAdd[i].getRightName().replaceAll("\n",
							"").trim().toLowerCase());
				}
				if (val_Right == null) {
					M_LOGGER.log(Level.INFO, CNAME
							+ "(modifyRightsForLDAPUser) Completed Unsuccessfully: Invalid Right name");
					mrResTy.set_return(INVALID_RIGHT_NAME);
					return mrResTy;
				}
				// A non-numeric right id makes Integer.valueOf throw NumberFormatException, which
				// is not an SQLException and so passes the catch below; the finally still ends the
				// transaction.
				intRights[i] =Integer.valueOf( val_Right.toString());

				String tempStatus = rdToAdd[i].getRightStatus();

				// A null status is neither "" nor "?", so it enters this branch, matches none of
				// the three words and yields INVALID_RIGHT_STATUS; only "" and "?" select removal.
				if (!"".equals(rdToAdd[i].getRightStatus())
						&& !"?".equals(rdToAdd[i].getRightStatus())) {
					if (!"Allow".equals(tempStatus)
							&& !"Deny".equals(tempStatus)
							&& !"Inherit".equals(tempStatus)) {
						M_LOGGER.log(Level.INFO, CNAME
								+ "(modifyRightsForLDAPUser) Completed Unsuccessfully: Invalid Right Status");
						mrResTy.set_return(INVALID_RIGHT_STATUS);
						return mrResTy;
					} else {
						// right_Status gives the block number used as the offset multiplier below:
						// Allow 0, Deny 1, Inherit 2.
						intRightStatuses[i] = Integer.valueOf(right_Status
								.get(rdToAdd[i].getRightStatus()).toString());
					}
				} else {
					// no status given: the right is to be removed
					intRightStatuses[i] = 3;
				}
			}
			// Starts all F: an upper-case F means keep the record's current state in
			// combineAddRights, so rights not named in the request are left as they are on
			// existing records.
			String tempRight = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
			for (int i = 0; i < intRights.length; i++) {

				int nOffSet = intRights[i];

				// Rights marked for removal only change tempRemoveRight and stay F in tempRight,
				// so the add phase keeps their current state until the removal phase clears them.
				if (intRightStatuses[i] == 3) {
					for (int it = 0; it < 3; it++) {
						// For it = 0, 1, 2 the replaced position is nOffSet, 32 + nOffSet and 64 +
						// nOffSet; e.g. right 3 clears positions 3, 35 and 67.
						String sLeft = tempRemoveRight.substring(0, 32 * it
								+ nOffSet);
						String sRight = tempRemoveRight
								.substring(32 * it + nOffSet + 1);

						tempRemoveRight = sLeft + "F" + sRight;

					}
					continue;
				}
				
				// Sets T at the right's position in the chosen block; e.g. right 9 with Deny (1)
				// sets position 32 + 9 = 41.
				String sLeft = tempRight.substring(0, 32
						* intRightStatuses[i] + nOffSet);
				String sRight = tempRight.substring(32
						* intRightStatuses[i] + nOffSet + 1);
				tempRight = sLeft + "T" + sRight;
				
				// Allow
				if (intRightStatuses[i] == 0) {
					// For Allow, the deny and inherit positions of the same right get a lower-case
					// f, which combineAddRights turns into F whatever the record held, so the
					// right ends up allowed only.
					String szLeft = tempRight.substring(0,
							32 + nOffSet);
					String szRight = tempRight.substring(32 + nOffSet + 1);

					tempRight = szLeft + "f" + szRight;

					String zLeft = tempRight.substring(0,
							64 + nOffSet);
					String zRight = tempRight.substring(64 + nOffSet + 1);

					tempRight = zLeft + "f" + zRight;
				}
				// Deny
				if (intRightStatuses[i] == 1) {
					// For Deny, the allow and inherit positions get f: right 9 denied gives f at
					// 9, T at 41 and f at 73, so after merging the right is denied only.
					String szLeft = tempRight.substring(0, nOffSet);
					String szRight = tempRight.substring(nOffSet + 1);

					tempRight = szLeft + "f" + szRight;

					String zLeft = tempRight.substring(0,
							64 + nOffSet);
					String zRight = tempRight.substring(64 + nOffSet + 1);

					tempRight = zLeft + "f" + zRight;
				}
				// Inherit
				if (intRightStatuses[i] == 2) {
					// For Inherit, the allow and deny positions get f, leaving only the inherit
					// position set.
					String szLeft = tempRight.substring(0, nOffSet);
					String szRight = tempRight.substring(nOffSet + 1);

					tempRight = szLeft + "f" + szRight;

					String zLeft = tempRight.substring(0,
							32 + nOffSet);
					String zRight = tempRight.substring(32 + nOffSet + 1);

					tempRight = zLeft + "f" + zRight;
				}
			} 

			// These blocks, still holding lower-case f's, go to getUpdatedRights for records
			// created fresh below; existing records instead merge tempRight with their current
			// states in addRightToUser.
			String szAllowRights = tempRight.substring(0, 32);
			String szDenyRights = tempRight.substring(32, 64);
			String szInheritRights = tempRight.substring(64, 96);

			Rights r = new Rights();

			r = Rights.getUpdatedRights(r, szAllowRights, szDenyRights,
					szInheritRights);

			for (int i = 0; i < unitArray.length; i++) {

				// Unit records are looked up with the transactional finder and the target oid
				// first; the unit-group loop below uses the finder without tranz, with the same
				// condition written in the other order.
				UserRight ur = UserRight.find(tranz, "m_lTargetId = ? AND m_lGroupId = ?",
						new Object[] { Long.valueOf(unitArray[i].getOid()),
								Long.valueOf(userDetail.getOid()) });

				// A new record takes r's masks directly, so only the rights named with a status
				// are set on it.
				if (ur == null) {
					ur = GlobalInjectService.getService(UserRight.class);
					ur.setAllowRights(r.getAllowMask());
					ur.setDenyRights(r.getDenyMask());
					ur.setInheritRights(r.getInverseInheritMask());
					ur.setGroupId(userDetail.getOid());
					ur.setTargetId(unitArray[i].getOid());
					ur.save(tranz);
				} else {
					// An existing record keeps the states of rights the request did not name; see
					// addRightToUser.
					addRightToUser(ur, r, tempRight, tranz);

				}
				
				
			}

			for (int i = 0; i < unitGroupArray.length; i++) {

				UserRight ur = UserRight.find("m_lGroupId = ? AND m_lTargetId = ?",
						new Object[] { Long.valueOf(userDetail.getOid()),
								Long.valueOf(unitGroupArray[i].getOid()) });

				if (ur == null) {
					ur = GlobalInjectService.getService(UserRight.class);
					ur.setAllowRights(r.getAllowMask());
					ur.setDenyRights(r.getDenyMask());
					ur.setInheritRights(r.getInverseInheritMask());
					ur.setGroupId(userDetail.getOid());
					ur.setTargetId(unitGroupArray[i].getOid());
					ur.save(tranz);
				} else {

					addRightToUser(ur, r, tempRight, tranz);
				}
			}
		}
	}catch (SQLException sqle)
     {
     	M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
     	tranz.setRollbackOnly();
         throw WebServiceHelper.createFault(com.valtarex.dsview.server.webservices.common.FaultType.SystemError);
         
         } 
          finally 
         {
         	// Closes the first phase; the removal phase below opens its own transaction only if
         	// some right was sent without a status.
         	tranz.end();
      }
 
     try
     {
     	
     // tempRemoveRight is still all T when no right asked for removal, so the second phase is
     // skipped entirely.
     if(!"TTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTT".equals(tempRemoveRight))
     {
    	 
    	 tranz.begin();
       
        // An empty Rights object handed to removeRightFromUser, which overwrites its masks for
        // each record it handles.
        Rights r = new Rights();
        
        for(int i = 0;i< unitArray.length;i++)
        {
				UserRight ur = UserRight.find(tranz, "m_lTargetId = ? AND m_lGroupId = ?",
		                new Object[]{Long.valueOf(unitArray[i].getOid()),Long.valueOf(userDetail.getOid())});
				
		         // A target without a record has nothing to clear; the loop logs it and moves on
		         // to the next target rather than returning.
		         if(ur == null)
		         {
		        	 
		        	mrResTy.set_return(NO_THIS_ITEM);
             	    M_LOGGER.log(Level.INFO, "UserServiceHelper(modifyRightsToUser): there isn't this item in database");
		         }
		         else
		         {
		         
		         // Clears the positions marked F in tempRemoveRight and keeps every other state of
		         // this record.
		         removeRightFromUser(ur,r,tempRemoveRight,tranz);
		         
		         }
          
        }
       
        for(int i = 0;i< unitGroupArray.length;i++)
        {
				UserRight ur = UserRight.find(tranz, "m_lGroupId = ? AND m_lTargetId = ?",
		                                          new Object[]{Long.valueOf(userDetail.getOid()),Long.valueOf(unitGroupArray[i].getOid())});
				
		         if(ur == null)
		         {
		        	 
		        	mrResTy.set_return(NO_THIS_ITEM);
             	    M_LOGGER.log(Level.INFO, "UserServiceHelper(modifyRightsToUser): there isn't this item in database");
		         }
		         else
		         {
		         
		         removeRightFromUser(ur,r,tempRemoveRight,tranz);
		
		         }
          
        }
        
     }  
        	
	}catch (SQLException sqle)
     {
     	M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
     	tranz.setRollbackOnly();
         throw WebServiceHelper.createFault(com.valtarex.dsview.server.webservices.common.FaultType.SystemError);
         
         } 
          finally 
         {
         	tranz.end();
      }

     mrResTy.set_return(SUCCESSFUL_OPERATION);

     M_LOGGER.log(Level.INFO, "UserServiceHelper(modifyRightsToUser): Completed");

     return mrResTy;


    }

    
    /**
     * Merges an add string into one stored UserRight record. The record's current masks are turned
     * back into three state strings by Rights.getRightStates, with the inherit block passed
     * through UsersAndUnits.getNewInhritRights, and concatenated in allow, deny, inherit order.
     * combineAddRights lets T and f in szRights override and F keep the current character; the
     * merged 96 characters become new masks on ar, whose passed-in value is overwritten, before
     * the record is saved in the given transaction.
     */
    private static void addRightToUser(
            UserRight ur, Rights ar, String szRights,TransactionManager tranz)
                throws SQLException
        {
            HashMap hmTargets = new HashMap();

            Rights r = new Rights(ur.getAllowRights(), ur.getDenyRights(), ur.getInheritRights());
            
            // getRightStates takes a map of targets, so the one record is wrapped in a
            // single-entry map keyed by its oid.
            hmTargets.put(ur.getOid(), r);

            String szAllowStates = Rights.getRightStates(0, hmTargets);
            String szDenyStates = Rights.getRightStates(1, hmTargets);
            String szInheritStates = Rights.getRightStates(2, hmTargets);
            StringBuilder szRightStates = new StringBuilder();
            szRightStates.append(szAllowStates);
            szRightStates.append(szDenyStates);
            szRightStates.append(UsersAndUnits.getNewInhritRights(szInheritStates));

                    // szRights is 96 characters long and sets the loop length in combineAddRights,
                    // so the current-state string must have at least 96 characters as well.
                    String finalStates = combineAddRights(szRights, szRightStates.toString());

        String finalAllowRights = finalStates.substring(0,32);
        String finalDenyRights = finalStates.substring(32,64);
        String finalInheritRights = finalStates.substring(64,96);

        ar = Rights.getUpdatedRights(ar, finalAllowRights, finalDenyRights, finalInheritRights);

        ur.setAllowRights(ar.getAllowMask());
        ur.setDenyRights(ar.getDenyMask());
        ur.setInheritRights(ar.getInverseInheritMask());

            ur.save(tranz);

        }
    /**
     * Counterpart of addRightToUser for removal: the current state string is built the same way,
     * and combineDeleteRights keeps a T only where both szRights and the current states have T, so
     * each F in szRights clears that position while a T leaves the stored state in place.
     */
    public static void removeRightFromUser(
            UserRight ur, Rights ar, String szRights,TransactionManager tranz)
                throws SQLException
        {
            HashMap hmTargets = new HashMap();
            Rights r = new Rights(ur.getAllowRights(), ur.getDenyRights(), ur.getInheritRights());

            hmTargets.put(ur.getOid(), r);  

            String szAllowStates = Rights.getRightStates(0, hmTargets);
            String szDenyStates = Rights.getRightStates(1, hmTargets);
            String szInheritStates = Rights.getRightStates(2, hmTargets);

            StringBuilder szRightStates = new StringBuilder();

            szRightStates.append(szAllowStates);
            szRightStates.append(szDenyStates);
            szRightStates.append(UsersAndUnits.getNewInhritRights(szInheritStates));

                    String finalStates = combineDeleteRights(szRights, szRightStates.toString());

        String finalAllowRights = finalStates.substring(0,32);
        String finalDenyRights = finalStates.substring(32,64);
        String finalInheritRights = finalStates.substring(64,96);

        ar = Rights.getUpdatedRights(ar, finalAllowRights, finalDenyRights, finalInheritRights);

        ur.setAllowRights(ar.getAllowMask());
        ur.setDenyRights(ar.getDenyMask());
        ur.setInheritRights(ar.getInverseInheritMask());

            ur.save(tranz);

        }  
    
    /**
     * Position-wise AND of two T/F strings over the length of szRights: T only where both have T.
     * E.g. rights "TFT" with states "TTF" give "TFF". Any character other than upper-case T counts
     * as F, and szStates must be at least as long as szRights.
     */
    public static String combineDeleteRights(String szRights, String szStates)            
    {
        StringBuilder sbu = new StringBuilder();

        for (int i=0; i< szRights.length();i++){

            if(((szRights.charAt(i)) == 'T') && 
                    ((szStates.charAt(i)) == 'T'))
            {
                sbu.append('T');
            }
            else
            {
                sbu.append('F');
            }
        }

        return sbu.toString();
    }
   /**
    * Merges a request string into current states position by position over the length of szRights:
    * T gives T, lower-case f gives F, upper-case F copies the current state character. E.g. rights
    * "TfF" with states "FTt" give "TFt". A character in szRights other than T, F or f appends
    * nothing, so the result is then shorter than szRights.
    */
   public static String combineAddRights(String szRights, String szStates)            
    {
        StringBuilder sbu = new StringBuilder();

        for (int i=0; i< szRights.length();i++){

            if(((szRights.charAt(i)) == 'F') &&
                        ((szStates.charAt(i)) == 'F'))
            {  sbu.append('F');}
            else
                if(((szRights.charAt(i)) == 'f' ))
                {   sbu.append('F');}
                else
                    if(((szRights.charAt(i)) == 'T'))
                    {   sbu.append('T');}
                    else
                        if(((szRights.charAt(i)) == 'F'))
                        {   sbu.append(szStates.charAt(i));}

        }

        return sbu.toString();
    }


    
 /**
  * Reports a user's rights on the listed units and unit groups without opening a transaction.
  * Targets with no UserRight record are left out of the response. Each reported right carries its
  * index, display name and one status: Allow if its allow flag is set, otherwise Deny if denied,
  * otherwise Inherit if inherited; a right with no flag set is omitted. Units report only the
  * rights for their unit type when one is known, unit groups always test indices 0 to 9.
  */
 @SuppressWarnings("rawtypes")
 public static QueryRightsToUserResponseType queryRightsToUser(QueryRightsToUser parameters) throws RemoteException
 {
 	M_LOGGER.log(Level.INFO, "UserServiceHelper(queryRightsToUser): Started");
 	
     User user = WebServiceHelper.checkAuthentication();
     
    QueryRightsToUserResponseType qrResTy = new QueryRightsToUserResponseType();
     qrResTy.setVersion("1.0");
     
     QueryRightsToUserRequestType qrReqTy = parameters.getQueryRightsToUserRequest();
    
     UnitDetail und[] = qrReqTy.getUnitsDetail() != null ? qrReqTy.getUnitsDetail() : new UnitDetail[0];
     UnitGroupDetail ungd[] = qrReqTy.getUnitGroupsDetail() != null ? qrReqTy.getUnitGroupsDetail() : new UnitGroupDetail[0];
     UserDetail usd = qrReqTy.getUserDetail();
     
     // Zero-length arrays so that every early failure response carries empty lists instead of
     // nulls.
     UnitRights rdToUnit[] = new UnitRights[0];
     UnitGroupRights rdToUnitGroup[] = new UnitGroupRights[0];
      
     RightDetail [] uRights=null;  
     
         
     try
     {
     	
     	if(!hasRightsToView(user))
     	{
     		qrResTy.setReturn_units_rights(rdToUnit);
     		qrResTy.setReturn_unitgroups_rights(rdToUnitGroup);
     		qrResTy.setReturn_Status(NOT_ENOUGH_RIGHTS);
     		M_LOGGER.log(Level.INFO, "UserServiceHelper(queryRightsToUser) Completed Unsuccessfully: User with not enough rights");
     		return qrResTy;
     	}
        
     	User userDetail = getInternalUser(tranz,usd,user);
         
     	if(userDetail == null)
         {
     		qrResTy.setReturn_units_rights(rdToUnit);
     		qrResTy.setReturn_unitgroups_rights(rdToUnitGroup);
     		qrResTy.setReturn_Status(INVALID_USERNAME);
     		M_LOGGER.log(Level.INFO, "UserServiceHelper(queryRightsToUser) Completed Unsuccessfully: Invalid Username");
         	return qrResTy;	
     	}
     	
     	List<UnitRights> lstOfUnitAndRights = new ArrayList<UnitRights>();
     	List<RightDetail> lstOfUnitRights = new ArrayList<RightDetail>();

         List lu = new ArrayList();
     	
     	for(int i = 0;i< und.length;i++)
     		{
     		   if((!"".equals(und[i].getUnitId())||!"".equals(und[i].getUnitName())) && 
     				(!"?".equals(und[i].getUnitId())||!"?".equals(und[i].getUnitName()))	   
     		     )
     		   {
     		      Unit unitDetail = getInternalUnit(tranz,und[i]);
     		      
     		      if(unitDetail == null)
     		      {
     		    	 qrResTy.setReturn_units_rights(rdToUnit);
          		     qrResTy.setReturn_unitgroups_rights(rdToUnitGroup);
          		     qrResTy.setReturn_Status(INVALID_UNIT_OID_NAME);
     		    	  
     		      		M_LOGGER.log(Level.INFO, "UserServiceHelper(queryRightsToUser) Completed Unsuccessfully: Invalid Unitoid");
     		      		return qrResTy;	
     		      }
     		      
     		      lu.add(unitDetail); 
     		   }
     		}
     	
     	 Unit unit[] = new Unit[lu.size()];
     	
         for(int i = 0;i<lu.size();i++)
         {
         	unit[i] = (Unit)lu.get(i);
         	
         }
     	
     	List lug = new ArrayList();
     	
     	for(int i = 0;i< ungd.length;i++)
     		{
     		   if((!"".equals(ungd[i].getUnitGroupId())||!"".equals(ungd[i].getUnitGroupName())) && 
     				(!"?".equals(ungd[i].getUnitGroupId())||!"?".equals(ungd[i].getUnitGroupName()))	   
     		     )
     		   {
     		      UnitGroup unitGroupDetail = getInternalUnitGroup(tranz,ungd[i]);
     		      
     		      if(unitGroupDetail == null)
     		      {
     		    	 qrResTy.setReturn_units_rights(rdToUnit);
        		     qrResTy.setReturn_unitgroups_rights(rdToUnitGroup);
        		     qrResTy.setReturn_Status(INVALID_UNITGROUP_OID_NAME);
     		    	  
     		      		M_LOGGER.log(Level.INFO, "UserServiceHelper(queryRightsToUser) Completed Unsuccessfully: Invalid UnitGroupOid");
     		      		return qrResTy;	
     		      }
     		      
     		      lug.add(unitGroupDetail); 
     		   }
     		}
     	
         UnitGroup unitGroup[] = new UnitGroup[lug.size()];
     	
         for(int i = 0;i<lug.size();i++)
         {
        	 unitGroup[i] = (UnitGroup)lug.get(i);
         	
         }
     
         
         rdToUnit = new UnitRights[unit.length];
         
        for(int i=0;i<unit.length;i++)
        {
        	UserRight ur = UserRight.find("m_lGroupId = ? AND m_lTargetId = ?", new Object[]{Long.valueOf(userDetail.getOid()),Long.valueOf(unit[i].getOid())});
        	
            if(ur != null){
            	
                Rights r = new Rights(ur.getAllowRights(), ur.getDenyRights(), ur.getInheritRights());
                
                // only the rights that apply to this type of unit are reported
                Integer[] intAvailableRights = getAvailableRightsByUnitType(tranz, unit[i].getUnitType());
                
                // Default when the unit type has no entry: all values of Right, indices 0 to 9, in
                // that HashMap's iteration order, which therefore sets the order of the reported
                // rights.
                List<Integer> lstAvailableRights = new ArrayList(Right.values());
                
                // A type found in unitType_Rights narrows the list to that entry's indices, in the
                // order written in the static block.
                if (intAvailableRights != null && intAvailableRights.length > 0)
				{
					lstAvailableRights = Arrays.asList(intAvailableRights);
				}
                
                // The list is reused for every unit; clearing it is safe because toArray below
                // copies the entries into a new array owned by that unit's UnitRights.
                lstOfUnitRights.clear();
                
                for(Iterator iter2 = lstAvailableRights.iterator();iter2.hasNext();)
                {
                	int j = (Integer) iter2.next();
                	
                	if(r.getAllowFlag(j)){
                		
                		lstOfUnitRights.add(new RightDetail(String.valueOf(j),Right_query.get(j).toString(),"Allow"));
                    }
                    else{
                        if(r.getDenyFlag(j))
                        {
                        	lstOfUnitRights.add(new RightDetail(String.valueOf(j),Right_query.get(j).toString(),"Deny"));
                        }
                        else{
                            if(r.getInheritFlag(j)){
                            	lstOfUnitRights.add(new RightDetail(String.valueOf(j),Right_query.get(j).toString(),"Inherit"));
                                
                            }
                            
                        }
                    }
                	
                }
                
                UnitRights unitRights  = new UnitRights();
                
                uRights = new RightDetail[lstOfUnitRights.size()];
                
                // UnitDetail is built with the name first and the oid as a string second.
                unitRights.setUnitDetail(new UnitDetail(unit[i].getName(),String.valueOf(unit[i].getOid())));
                
                unitRights.setRightDetail(lstOfUnitRights.toArray(uRights));
                
                lstOfUnitAndRights.add(unitRights);

            }
            
        }
        
        rdToUnit = new UnitRights[lstOfUnitAndRights.size()];

        qrResTy.setReturn_units_rights(lstOfUnitAndRights.toArray(rdToUnit));
        
        List<UnitGroupRights> lstOfUnitGroupAndRights = new ArrayList<UnitGroupRights>();
    	List<RightDetail> lstOfUnitGroupRights = new ArrayList<RightDetail>();
        
        RightDetail [] ugRights=null;
        
        for(int i=0;i<unitGroup.length;i++)
        {
        	
        	UserRight ur = UserRight.find("m_lGroupId = ? AND m_lTargetId = ?", new Object[]{Long.valueOf(userDetail.getOid()),Long.valueOf(unitGroup[i].getOid())});
        	
            if(ur != null){
            	
                Rights r = new Rights(ur.getAllowRights(), ur.getDenyRights(), ur.getInheritRights());
                
                lstOfUnitGroupRights.clear();
                
                
                // Unit groups have no type filter; every index from 0 to Right.size() - 1 is
                // tested in ascending order.
                for(int j=0;j<Right.size();j++)
                {
                	
                	if(r.getAllowFlag(j)){
                		
                    	lstOfUnitGroupRights.add(new RightDetail(String.valueOf(j),Right_query.get(j).toString(),"Allow"));
                    }
                    else{
                        if(r.getDenyFlag(j))
                        {
                        	lstOfUnitGroupRights.add(new RightDetail(String.valueOf(j),Right_query.get(j).toString(),"Deny"));
                        }
                        else{
                            if(r.getInheritFlag(j)){
                            	lstOfUnitGroupRights.add(new RightDetail(String.valueOf(j),Right_query.get(j).toString(),"Inherit"));
                                
                            }
                            
                        }
                    }
                	
                	
                }
              
                UnitGroupRights unitGroupRights = new UnitGroupRights();
            	
                ugRights = new RightDetail[lstOfUnitGroupRights.size()];
                
                // UnitGroupDetail is built with the oid first and the name second, the reverse of
                // the UnitDetail order above.
                unitGroupRights.setUnitGroupDetail(new UnitGroupDetail(String.valueOf(unitGroup[i].getOid()),unitGroup[i].getName()));
                
                unitGroupRights.setRightDetail(lstOfUnitGroupRights.toArray(ugRights));
                
                lstOfUnitGroupAndRights.add(unitGroupRights);
                
            }
            
        }
        
        rdToUnitGroup = new UnitGroupRights[lstOfUnitGroupAndRights.size()];
        
        qrResTy.setReturn_unitgroups_rights(lstOfUnitGroupAndRights.toArray(rdToUnitGroup));
        
        qrResTy.setReturn_Status(SUCCESSFUL_OPERATION);
        
     } catch (SQLException sqle)
     {
     	M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
         throw WebServiceHelper.createFault(com.valtarex.dsview.server.webservices.common.FaultType.SystemError);
             	
     } 
 
     M_LOGGER.log(Level.INFO, "UserServiceHelper(queryRightsToUser): Completed");
     
     
     return qrResTy;
 	
 }
 
 /**
  * Finds a unit in the thread user's active domain: by name and oid when both differ from "", by
  * name alone when only the name is given, by oid alone when only the id is given. If none of
  * these applies, the Unit constructed on the first line is returned, which is not null. A
  * non-numeric id makes new Long throw NumberFormatException.
  */
 private static Unit getInternalUnit(TransactionManager tranz, UnitDetail und) throws  RemoteException,SQLException 
 {
 	 
	 Unit unit = new Unit();
	 // This test compares with "" only, so a null name or id also counts as given here.
	 if(!"".equals(und.getUnitName()) && !"".equals(und.getUnitId()))
	 {
		 unit = Unit.find(tranz,"m_lDomainId = ? AND  m_szName = ? AND m_lOid = ?",new Object[]{new Long(User.getThreadUser().getActiveDomainId()),und.getUnitName(),new Long(und.getUnitId())}); 
	 }
	 else if(und.getUnitName()!=null && !("".equals(und.getUnitName())))
	 {
		 unit = Unit.find(tranz,"m_lDomainId = ? AND  m_szName = ?",new Object[]{new Long(User.getThreadUser().getActiveDomainId()),und.getUnitName()}); 
	 }
    else if(und.getUnitId()!=null && !("".equals(und.getUnitId())))
 	{
 		 unit = Unit.find(tranz,"m_lDomainId = ? AND  m_lOid = ?",new Object[]{new Long(User.getThreadUser().getActiveDomainId()),new Long(und.getUnitId())}); 
 	}

    
     return unit;
    
 }
 
 /**
  * Finds a unit group by name and oid, by oid alone or by name alone, in that order of preference,
  * without a domain condition. The display names "Global Root", "Unassigned" and "Personal Root"
  * are translated into their stored $-delimited keys before matching; with both fields present
  * both must match. As in getInternalUnit, a detail with neither field yields the UnitGroup
  * constructed first, not null.
  */
 private static UnitGroup getInternalUnitGroup(TransactionManager tranz, UnitGroupDetail ungd) throws  RemoteException,SQLException 
 {
 	
     UnitGroup ug = new UnitGroup();
     

     if(!"".equals(ungd.getUnitGroupId()) && !"".equals(ungd.getUnitGroupName()))
     { 
     	if("Global Root".equals(ungd.getUnitGroupName())){
     		ug = UnitGroup.find(tranz,"m_szName = ? AND m_lOid = ?",new Object[]{"$unitgroups.built-in.global.root$",new Long(ungd.getUnitGroupId())});
         }else if("Unassigned".equals(ungd.getUnitGroupName())){
         	ug = UnitGroup.find(tranz,"m_szName = ? AND m_lOid = ?",new Object[]{"$unitgroups.built-in.global.unassigned$",new Long(ungd.getUnitGroupId())});
         }else if("Personal Root".equals(ungd.getUnitGroupName())){
 			ug = UnitGroup.find(tranz,"m_szName = ? AND m_lOid = ?",new Object[]{"$unitgroups.built-in.personal.root$",new Long(ungd.getUnitGroupId())});
 		}else{
 			ug = UnitGroup.find(tranz,"m_szName = ? AND m_lOid = ?",new Object[]{ungd.getUnitGroupName(),new Long(ungd.getUnitGroupId())}); 
 		}
       
     }
 	
 	else if (ungd.getUnitGroupId()!=null && !("".equals(ungd.getUnitGroupId()))) 
     {
     	// The id-only branch is tested before the name-only branch, so a detail with an id and an
     	// empty name is matched on the oid alone.
     	ug = UnitGroup.find(tranz,"m_lOid = ?",new Object[]{new Long(ungd.getUnitGroupId())}); 
     }
     else if (ungd.getUnitGroupName()!=null && !("".equals(ungd.getUnitGroupName()))) 
     {
     	if("Global Root".equals(ungd.getUnitGroupName())){
     		ug = UnitGroup.find(tranz,"m_szName = ?",new Object[]{"$unitgroups.built-in.global.root$"}); 
         }else if("Unassigned".equals(ungd.getUnitGroupName())){
         	ug = UnitGroup.find(tranz,"m_szName = ?",new Object[]{"$unitgroups.built-in.global.unassigned$"});
         }else if("Personal Root".equals(ungd.getUnitGroupName())){
         	ug = UnitGroup.find(tranz,"m_szName = ?",new Object[]{"$unitgroups.built-in.personal.root$"});
         }else{
         	ug = UnitGroup.find(tranz,"m_szName = ?",new Object[]{ungd.getUnitGroupName()});
         }
     }
 	 
     return ug;
    
 }
 
 
 /**
  * Normalises three state strings so each position has at most one T across the blocks, giving
  * allow priority over deny and deny over inherit, and returns allow + deny + inherit. E.g. allow
  * "TFF", deny "TTF", inherit "TTT" give "TFF" + "FTF" + "FFT". Lower-case t and f are accepted
  * and the output is upper case. The loop runs over the allow string's length, so the other two
  * must be at least as long.
  */
 public static String getUpdatedRightStates(String szAllowedStates, String szDeniedStates,
         String szInheritedStates)
 {
  StringBuilder szAllowBuilder = new StringBuilder();    
  StringBuilder szDenyBuilder = new StringBuilder();
  StringBuilder szInheritBuilder = new StringBuilder();
        
     for (int nRight = 0; nRight < szAllowedStates.length(); nRight++)
        {
      char cState = szAllowedStates.charAt(nRight);
      
      // Case F or f appends F and, having no break, runs into default; a character that is neither
      // T, t, F nor f goes straight to default without appending to the allow block.
      switch (cState)
      {
       case 'F':
       case 'f':
        szAllowBuilder.append("F");
        // not allowed: fall through to the deny and inherit states
       default:
        cState = szDeniedStates.charAt(nRight);
        switch (cState)
        {
         case 'f':
         case 'F':
          szDenyBuilder.append("F");
          break;
         case 'T':
         case 't':
          szDenyBuilder.append("T");
          szInheritBuilder.append("F");
          // continue moves to the next position of the for loop, skipping the inherit lookup and
          // the break below.
          continue;
        }
        cState = szInheritedStates.charAt(nRight);
        
        switch (cState)
        {
         case 'f':
         case 'F':
          szInheritBuilder.append("F");
          break;
          
         case 't':
         case 'T':
          szInheritBuilder.append("T");
          break;
        }
        // Leaves the outer switch, so the T case below is not reached after the fall-through.
        break;
        
       case 'T':
       case 't':
        // => set only allow
        szAllowBuilder.append("T");
        szDenyBuilder.append("F");
        szInheritBuilder.append("F");
        break;
      }
            
        }
          return szAllowBuilder.append(szDenyBuilder).append(szInheritBuilder).toString();
 }

    /**
     * Deletes one or more users. Before anything is removed, the whole list is scanned and the
     * call fails with INVALID_USERNAME if any name equals the caller's own, compared
     * case-sensitively. Each user is then resolved in the caller's active domain and, unless it is
     * the sole member of the administrators group in a top-level domain, deleted together with its
     * dependent rows; an unresolvable user stops the call after earlier users were already
     * deleted. An empty or missing list raises a NoUserDeleted fault.
     */
    public static DeleteLocalUserResponseType deleteLocalUser(
                                        DeleteLocalUser parameters) throws RemoteException 
    {
    	M_LOGGER.log(Level.INFO, "UserServiceHelper(deleteLocalUser): Started");
    	
        User user = WebServiceHelper.checkAuthentication();
        
        DeleteLocalUserResponseType ruResTy = new DeleteLocalUserResponseType();
        ruResTy.setVersion("1.0");
        
        DeleteLocalUserRequestType ruReqTy = parameters.getDeleteLocalUserRequest();
               
        UserDetail[] ud = ruReqTy.getUsersDetail() ;
        
        try 
        {
        	tranz.begin();
            
        	if(!hasRightsToEdit(user))
        	{
	        	ruResTy.set_return(NOT_ENOUGH_RIGHTS);
	        	M_LOGGER.log(Level.INFO, "UserServiceHelper(deleteLocalUser) Completed Unsuccessfully: User with not enough rights");
	        	return ruResTy;
        	}
        	
        	if(null != ud && ud.length != 0 ){
        	    // the logged in user cannot delete itself
        	    for(int i = 0;i< ud.length;i++){
                	String nameTemp = ud[i].getUserName();
                	if(nameTemp.equals(user.getName())){
        	        	ruResTy.set_return(INVALID_USERNAME);
                    	M_LOGGER.log(Level.INFO, "UserServiceHelper(deleteLocalUser) Completed Unsuccessfully: Invalid Username");
                    	return ruResTy;}
                }
        	    for(int i = 0;i< ud.length;i++)
        	    {
        	     UserDetail temp = ud[i];
        	     User userToModify = getInternalUser(tranz,temp,user);
  
        	     if(userToModify == null)
        	         {
        	          tranz.end();
        	          ruResTy.set_return(INVALID_USERNAME);
        	          M_LOGGER.log(Level.INFO, "UserServiceHelper(deleteLocalUser) Completed Unsuccessfully: Invalid Username");
        	          return ruResTy;	
        	        }
                
                // Only users of a top-level domain are tested against the last-administrator rule
                // before deletion.
                if(userToModify.getDomain().isTopLevelDomain() && isLastDSViewAdministrator(tranz,userToModify))
                {
                      tranz.end();
                      ruResTy.set_return(LAST_USER_ADMIN);
                      M_LOGGER.log(Level.INFO, "UserServiceHelper(deleteLocalUser) Completed Unsuccessfully: User is Last Administrator");
                      return ruResTy;    
         	
                }
                else{
                
                // The user row is removed by name; the dependent rows below are removed by the
                // user's oid, read from the object fetched before the delete.
                User.deleteAllByName(tranz,userToModify.getName());
                // Rows tied to the user: certificates, owned unit groups, settings and property
                // tables by owner, settings and property tables that target the user,
                // authentication entries, group and hidden-unit mappings, and scheduled tasks it
                // created.
                Certificate.deleteAll(tranz,"owner_id = ?",userToModify.getOid());
                IntAuthenticationEntry.deleteAll(tranz,"user_id = ?",userToModify.getOid());
                UserGroupMapping.deleteAll(tranz,"user_id = ?",userToModify.getOid());
                HiddenUnitMapping.deleteAll(tranz,"user_id = ?",userToModify.getOid());
                UnitGroup.deleteAll(tranz,"owner_id = ?",userToModify.getOid());
                Settings.deleteAll(tranz,"owner_id = ?",userToModify.getOid());
                Settings.deleteAll(tranz,"target_id = ?",userToModify.getOid());
                PropertyTable.deleteAll(tranz,"owner_id = ?",userToModify.getOid());
                PropertyTable.deleteAll(tranz,"target_id = ?",userToModify.getOid());
				ScheduledTask.deleteAll(tranz, "creator_id = ?", userToModify.getOid());
               
                // One audit entry per deleted user, recorded with the user-modified event.
                AuditLogService.log(user.getActiveDomain(), AuditEvent.EVENT_USER_MODIFIED, user.getName(), new String[] { userToModify.getName() });
                
                 
            }
        	    }
        	} else{
        		tranz.end();
        		M_LOGGER.log(Level.SEVERE, "(deleteLocalUsers) getUser failed: {0}",  "No user has been deleted");
                throw WebServiceHelper.createFault(FaultType.NoUserDeleted, WS_LOCALUSER_FAULT+".noUserDeleted");
        	}
           
             
        } catch (SQLException sqle)
        {
        	M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
        	tranz.setRollbackOnly();
            throw WebServiceHelper.createFault(com.valtarex.dsview.server.webservices.common.FaultType.SystemError);
            
        } finally
        {
        	tranz.end();
        	
        }
        
        ruResTy.set_return(SUCCESSFUL_OPERATION);
        
        M_LOGGER.log(Level.INFO, "UserServiceHelper(deleteLocalUser): Completed");
        
        return ruResTy;
    
    }
    
    
	/**
	 * Creates local users and puts each into the requested groups. Names and passwords are
	 * validated outside the transaction: a missing, empty or "?" name returns INVALID_USERNAME, a
	 * bad password throws an InvalidParameter fault, and null or "?" in preemption level and group
	 * fields become empty strings. Inside the transaction the groups are resolved once so a bad
	 * group fails before any user is written; then each user is checked for a duplicate name,
	 * written by addUserToDatabase, read back and mapped to every group.
	 */
	public static AddLocalUserResponseType addLocalUser(AddLocalUser parameters) throws RemoteException
    { 
    	M_LOGGER.log(Level.INFO, "UserServiceHelper(addLocalUser): Started");
    	
    	User user = WebServiceHelper.checkAuthentication();
    	
    	AddLocalUserResponseType auResTy = new AddLocalUserResponseType();
    	auResTy.setVersion("1.0");
    	
    	AddLocalUserRequestType auReqTy = parameters.getAddLocalUserRequest();
    	
    	UserDetailToAdd[] udtas = auReqTy.getUsersDetailToAdd();
    	LocalUserGroupDetail lugds[] = auReqTy.getLocalUserGroupsDetail();
    	
    	if(null != udtas && udtas.length > 0 ){
    	    for(UserDetailToAdd udta:udtas){
    	        if(null != udta.getUserName() && !udta.getUserName().equals("?") && !udta.getUserName().isEmpty()){}
    	        else{
    	        	auResTy.set_return(INVALID_USERNAME);
    	        	M_LOGGER.log(Level.INFO, "UserServiceHelper(addLocalUser) Completed Unsuccessfully: User With Not Enough Rights");
       				return auResTy;
    	           }
    	        
    	        if(null != udta.getUserPass() && !(udta.getUserPass().equals("?")) && !udta.getUserPass().isEmpty()){}
		        else{
		        	M_LOGGER.log(Level.INFO, "UserServiceHelper(addLocalUser) Completed Unsuccessfully:  password is invalid");
	    			 throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LOCALUSER_FAULT+".invalidPassword");
	    			}
		        if(null == udta.getPreemptionLevel() || udta.getPreemptionLevel().equals("?")){
		        	udta.setPreemptionLevel("");
		        }
    	    }
    	    
		        // Normalising null and "?" to "" lets the default test below call isEmpty() on the
		        // first group's fields without a null check.
		        if(null != lugds && lugds.length > 0 ){
		        	for(LocalUserGroupDetail lugd:lugds){
		        		if(null == lugd.getGroupId() || lugd.getGroupId().equals("?")){
	        				lugd.setGroupId("");
	        			}
		        		if(null == lugd.getGroupName() || lugd.getGroupName().equals("?")){
		        			lugd.setGroupName("");
		        		}
		        		if(null == lugd.getGroupType() || lugd.getGroupType().equals("?")){
		        			lugd.setGroupType("");
		        		}
		        	}
		        }
		        
		        // without a group the new users go to the built-in Users group
		        if(lugds == null || lugds.length == 0 || (lugds!= null && lugds.length == 1
		        && lugds[0].getGroupId().isEmpty() && lugds[0].getGroupName().isEmpty())){
			    	 	// Id "5" is found in m_BuiltInLocalUserGroupIds and resolves to the
			    	 	// built-in users key, so new users land in that group when none was
			    	 	// requested.
			    	 	LocalUserGroupDetail lugd = new LocalUserGroupDetail("5","Users","1");
		                lugds = new LocalUserGroupDetail[1];
		                lugds[0] = lugd;
			   }
            
        try 
          {
           	// Edit rights are checked only here, so validation failures above are reported before
           	// the rights check runs.
           	tranz.begin();
               
           	if(!hasRightsToEdit(user))
           	{
   	        	auResTy.set_return(NOT_ENOUGH_RIGHTS);
   	        	M_LOGGER.log(Level.INFO, "UserServiceHelper(addLocalUser) Completed Unsuccessfully: User With Not Enough Rights");
   				return auResTy;
           	}
           	
           	User userToModify = null;  
           	UserGroup usergroupToAdd = null;
           	
           	// A first pass that only resolves each group, so an invalid group ends the call before
           	// any user is created.
           	for(int nitr = 0; nitr < lugds.length; nitr++){
        			usergroupToAdd = getInternalUserGroupByLocalUserGroupDetail(tranz,lugds[nitr]);
        			if(usergroupToAdd == null)
        	    	{
        	    		auResTy.set_return(INVALID_GROUPNAME);
        	    		M_LOGGER.log(Level.INFO, "UserServiceHelper(addLocalUser) Completed Unsuccessfully: Invalid Group");
        	    		return auResTy;
        	    	}
        	    	            
        		}
        	            
                   for(UserDetailToAdd udta:udtas){
           	        String uName = udta.getUserName() ; 
					boolean bExist = false;
					// Any existing user found under this name aborts the whole request with a
					// SystemError fault carrying the userExist key; users created earlier in this
					// loop are not removed by this method.
					User u = User.findByName(tranz, uName);
					if(u != null)
					{
						bExist = true;
					}
           	        if(bExist)
           	        {
           	        	M_LOGGER.log(Level.INFO, "UserServiceHelper(addLocalUser) Completed Unsuccessfully: " +
   			                 " Repeated Username ");
           	        	throw WebServiceHelper.createFault(FaultType.SystemError, WS_LOCALUSER_FAULT+".userExist");
           	        }
               
               AddLocalUserResponseType temp = addUserToDatabase(tranz,udta,user,auResTy);
               if(temp != null)
               {
            	   auResTy.set_return(temp.get_return());
                  	M_LOGGER.log(Level.INFO, "UserServiceHelper(addLocalUser) Completed Unsuccessfully: " +
      			                 " Invalid Username ");
                  	return auResTy;
               }
           	
                   // The saved user is read back as a non-virtual user of the caller's active
                   // domain to obtain the persisted object for the mappings.
                   userToModify = getInternalUserByString(tranz,uName,user);
               if(userToModify == null){
               		auResTy.set_return(INVALID_USERNAME);
               		M_LOGGER.log(Level.INFO, "UserServiceHelper(addLocalUser) Completed Unsuccessfully: " +
               			                 " Invalid Username ");
               		return auResTy;
               }       
               for(int nitr = 0; nitr < lugds.length; nitr++){
           			// Groups are resolved again for every user; the earlier pass served only to
           			// reject bad groups before any write.
           			usergroupToAdd = getInternalUserGroupByLocalUserGroupDetail(tranz,lugds[nitr]);
           			if(usergroupToAdd == null)
           	    	{
           	    		auResTy.set_return(INVALID_GROUPNAME);
           	    		M_LOGGER.log(Level.INFO, "UserServiceHelper(addLocalUser) Completed Unsuccessfully: Invalid Group Name ");
           	    		return auResTy;
           	    	}
           	        
           	        // findLocalUserGroup only returns groups with authentication server id -1, so
           	        // every resolved group passes this test and gets a mapping.
           	        if(null != usergroupToAdd && usergroupToAdd.getAuthServerId() == -1)
           	        {
              
                       UserGroupMapping ugm = new UserGroupMapping();
                       ugm.setUser(userToModify);
                       ugm.setUserGroup(usergroupToAdd);
                       ugm.save(tranz);   
                       
           	          }
                   
           	    } 
           	  }           
             // Logged once after the loop, naming the last user created.
             AuditLogService.log(user.getActiveDomain(), AuditEvent.EVENT_USER_MODIFIED, user.getName(), new String[] { userToModify.getName() });
                
            } catch (SQLException sqle)
            {
            	M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
            	tranz.setRollbackOnly();
                throw WebServiceHelper.createFault(com.valtarex.dsview.server.webservices.common.FaultType.SystemError);
                
            } finally
            {
            	tranz.end();
            	
            }
            
             auResTy.set_return(SUCCESSFUL_OPERATION);
             
             M_LOGGER.log(Level.INFO, "UserServiceHelper(addLocalUser): Completed Successfully");
             
             return auResTy;           
        
    	}
    	// Reached only when the user list is null or empty, since the non-empty branch always
    	// returns or throws.
    	M_LOGGER.log(Level.INFO, "UserServiceHelper(addLocalUser) Completed Unsuccessfully: " +
                " userName and Password can't be empty ");
        throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LOCALUSER_FAULT+".requireUserNameAndPassword");
    }
   
    

    /**
     * Writes one new local user and its password entry. Any virtual user of the same name in the
     * active domain is deleted first; the user is placed in the active domain under the
     * authentication server found by findByDomainAndType with type 1, given the requested
     * preemption level 1 to 4 or 1 by default, and saved. An authentication entry with the
     * password, not disabled, lockout count 0 and no expiration date is then saved for it. Invalid
     * input is reported by throwing a fault; on success null is returned.
     */
    private static AddLocalUserResponseType
        addUserToDatabase(TransactionManager tranz, UserDetailToAdd udta,
            User uLoggedInUser, AddLocalUserResponseType auResTy)throws RemoteException, SQLException
    {   
        
    	long lId = -1;
        if(lId == -1)
        {
        	User.deleteAll(tranz, "m_lDomainId = ? AND m_szName = ? AND m_byVirtual = ?", new Object[]{User.getThreadUser().getActiveDomain(),udta.getUserName(),Boolean.TRUE});
        }
        
        User user = new User();
         
        user.setDomainId(User.getThreadUser().getActiveDomainId());

        if(lId == -1)
        {
        
        	AuthServer as  = AuthServer.findByDomainAndType(tranz, User.getThreadUser().getActiveDomain(), 1);
        	
        	if(as == null)
        	{
        		M_LOGGER.log(Level.INFO, "UserServiceHelper(addUserToDatabase) Completed Unsuccessfully: Invalid authentication server");
        		throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LOCALUSER_FAULT+".invalidAuthentication");
        	}
        	
        	user.setAuthServer(as);
        
        }
        else
        {
        	if(AuthServer.find(tranz, lId) == null)
        	{
        		M_LOGGER.log(Level.INFO, "UserServiceHelper(addUserToDatabase) Completed Unsuccessfully: Invalid authentication server");
        		throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LOCALUSER_FAULT+".invalidAuthentication");
        	}
        	
        	user.setAuthServerId(lId);
        }
        
        if((null != udta.getPreemptionLevel()) && !(udta.getPreemptionLevel().equals("")) && !(udta.getPreemptionLevel().equals("?"))){
        	String preep = udta.getPreemptionLevel();
        	// matches() tests the whole string, so only a single digit 1 to 4 passes; "12" or " 2"
        	// is rejected with an InvalidParameter fault.
        	if(!preep.matches("[1-4]")){
            	M_LOGGER.log(Level.INFO, "UserServiceHelper(addUserToDatabase) Completed Unsuccessfully: Invalid preemption level");
                throw WebServiceHelper.createFault( FaultType.InvalidParameter, WS_LOCALUSER_FAULT+".invalidPreemptionLevel");
         	}
        	user.setPreemptionLevel(Integer.parseInt(preep));
        }
        else{
        	user.setPreemptionLevel(1);
        }
        
        user.setName(udta.getUserName());
        
        user.save(tranz);
                
           if(lId == -1)
           {
        	IntAuthenticationEntry iae = new IntAuthenticationEntry();
        	iae.setUser(user);
        	
        	// These password checks repeat the ones in addLocalUser, and reaching them throws only
        	// after the user row above has been saved.
        	if(null == udta.getUserPass()){
        		M_LOGGER.log(Level.INFO, "UserServiceHelper(addUserToDatabase) Completed Unsuccessfully: Invalid password");
                throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LOCALUSER_FAULT+".invalidPassword");
        	}
        	if(udta.getUserPass().equals("")){
        		M_LOGGER.log(Level.INFO, "UserServiceHelper(addUserToDatabase) Completed Unsuccessfully: Invalid password");
                throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LOCALUSER_FAULT+".invalidPassword");
        	}
        	iae.setPassword(udta.getUserPass());
        	iae.setDisabled(false);
        	iae.setExpiresNever(false);
        	iae.setLockoutCount(0);
        	iae.setLockoutTime(null);
        	iae.setPasswordReadonly(false);
        	iae.setAcctExpires(0);
        	iae.setExpirationDate(null);
           
        	iae.save(tranz);
        	
           }
        
        return null;        
    }

	/**
	 * Updates a user's password and profile fields. Each field is written only when the request
	 * value is non-null, not "?" and not empty, so a request cannot set a field to blank. The
	 * password goes to the user's authentication entry, saved through tranz; profile changes are
	 * saved with the no-argument save(). A preemption level must parse as 1 to 4, otherwise an
	 * InvalidParameter fault is thrown.
	 */
	public static ModifyLocalUserDetailResponseType modifyLocalUserDetail(ModifyLocalUserDetail parameters) throws RemoteException
    {
    	M_LOGGER.log(Level.INFO, "UserServiceHelper(modifyLocalUserDetail): Started");
    	
        User user = WebServiceHelper.checkAuthentication();
        
        ModifyLocalUserDetailResponseType auResTy = new ModifyLocalUserDetailResponseType();
        auResTy.setVersion("1.0");
        
        ModifyLocalUserDetailRequestType auReqTy = parameters.getModifyLocalUserDetailRequest(); 
        
        UserDetail ud = auReqTy.getUserDetail();
        UserDetailToModify udtm = auReqTy.getUserDetailToModify();
        
        try 
           {
             tranz.begin();
                
             if(!hasRightsToEdit(user))
             {
     	        	auResTy.set_return(NOT_ENOUGH_RIGHTS);
     	        	M_LOGGER.log(Level.INFO, "UserServiceHelper(userDetailToModify) Completed Unsuccessfully: User With Not Enough Rights");
     	        	return auResTy;
             }
          
             
             User userToModify = getInternalUser(tranz,ud,user);
             
             if(userToModify == null)
             {
     	            auResTy.set_return(INVALID_USERNAME);
     	            M_LOGGER.log(Level.INFO, "UserServiceHelper(addUserToUserGroups) Completed Unsuccessfully: " +
     	            			                 " Invalid Username ");
     	            return auResTy;
             }
            if(null != udtm.getPassword() && !udtm.getPassword().equals("?") && !udtm.getPassword().equals("")){
                        	IntAuthenticationEntry iae = userToModify.getIntAuthenticationEntry(tranz);
                        	iae.setPassword(udtm.getPassword());
                            
                        	iae.save(tranz);
             }
            if(null != udtm.getBusinessAddress() && !udtm.getBusinessAddress().equals("?") && !udtm.getBusinessAddress().equals("")){
            	userToModify.setBusinessAddress(udtm.getBusinessAddress());
            }
            if(null != udtm.getBusinessPhone() && !udtm.getBusinessPhone().equals("?") && !udtm.getBusinessPhone().equals("")){
            	userToModify.setBusinessPhone(udtm.getBusinessPhone());
            }
            if(null != udtm.getHomeAddress() && !udtm.getHomeAddress().equals("?") && !udtm.getHomeAddress().equals("")){
            	userToModify.setHomeAddress(udtm.getHomeAddress());
            }
            if(null != udtm.getHomePhone() && !udtm.getHomePhone().equals("?") && !udtm.getHomePhone().equals("")){
            	userToModify.setHomePhone(udtm.getHomePhone());
            }
            if(null != udtm.getEmail0() && !udtm.getEmail0().equals("?") && !udtm.getEmail0().equals("")){
            	userToModify.setEmail0(udtm.getEmail0());
            }
            if(null != udtm.getEmail1() && !udtm.getEmail1().equals("?") && !udtm.getEmail1().equals("")){
            	userToModify.setEmail1(udtm.getEmail1());
            }
            if(null != udtm.getEmail2() && !udtm.getEmail2().equals("?") && !udtm.getEmail2().equals("")){
            	userToModify.setEmail2(udtm.getEmail2());
            }
            if(null != udtm.getEmail3() && !udtm.getEmail3().equals("?") && !udtm.getEmail3().equals("")){
            	userToModify.setEmail3(udtm.getEmail3());
            }
            if(null != udtm.getEmail4() && !udtm.getEmail4().equals("?") && !udtm.getEmail4().equals("")){
            	userToModify.setEmail4(udtm.getEmail4());
            }
            if(null != udtm.getEmail5() && !udtm.getEmail5().equals("?") && !udtm.getEmail5().equals("")){
            	userToModify.setEmail5(udtm.getEmail5());
            }
            if(null != udtm.getMobileBusinessPhone() && !udtm.getMobileBusinessPhone().equals("?") && !udtm.getMobileBusinessPhone().equals("")){
            	userToModify.setMobileBusinessPhone(udtm.getMobileBusinessPhone());
            }
            if(null != udtm.getMobilePhone() && !udtm.getMobilePhone().equals("?") && !udtm.getMobilePhone().equals("")){
            	userToModify.setMobilePhone(udtm.getMobilePhone());
            }
            if(null != udtm.getNotes() && !udtm.getNotes().equals("?") && !udtm.getNotes().equals("")){
            	userToModify.setNotes(udtm.getNotes());
            }
            if(null != udtm.getPreemptionLevel() && !udtm.getPreemptionLevel().equals("?") && !udtm.getPreemptionLevel().equals(""))
            {
            	// The fault thrown for an out-of-range value is not a NumberFormatException, so it
            	// passes this catch; the catch only handles text that does not parse as an int,
            	// such as "high".
            	try{
            		 int Preep = Integer.parseInt(udtm.getPreemptionLevel());
            	     if(Preep != 1 && Preep != 2 && Preep != 3 && Preep != 4 )
            	         {
              		     M_LOGGER.log(Level.INFO, "UserServiceHelper(addLocalUser) Completed Unsuccessfully: Invalid preemption level");
                         throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LOCALUSER_FAULT+".invalidPreemptionLevel");
            	         }
            	     userToModify.setPreemptionLevel(Preep);
            	}catch(NumberFormatException nfe)
            	{
            		M_LOGGER.log(Level.INFO, "UserServiceHelper(addLocalUser) Completed Unsuccessfully: Invalid preemption level");
                    throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LOCALUSER_FAULT+".invalidPreemptionLevel");
                        
            	}
            }
                		
            // Saved with the no-argument save(), unlike the authentication entry above which is
            // saved through tranz.
            userToModify.save();
                                        
             AuditLogService.log(user.getActiveDomain(), AuditEvent.EVENT_USER_MODIFIED, user.getName(), new String[] { userToModify.getName() });
             
        } catch (SQLException sqle)
        {
        	M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
        	tranz.setRollbackOnly();
            throw WebServiceHelper.createFault(com.valtarex.dsview.server.webservices.common.FaultType.SystemError);
            
        } finally 
        {
        	tranz.end();
        	
        }
        
        auResTy.set_return(SUCCESSFUL_OPERATION);
        
        M_LOGGER.log(Level.INFO, "UserServiceHelper(modifyLocalUserDetail): Completed Successfully");
        
        return auResTy;    
    }

	 /**
	  * Lists users with their profile fields and group memberships, optionally filtered by a name
	  * fragment. Missing rights are reported by throwing a fault rather than a status code. The
	  * users from User.findAll are counted once to size the result array exactly and walked again
	  * to fill it; both passes use filterUser, which lower-cases its arguments itself, so they
	  * agree on which users match. No transaction is begun.
	  */
	 @SuppressWarnings("rawtypes")
	public static QueryAllLocalUsersResponseType
     queryAllLocalUsers(QueryAllLocalUsers parameters) throws RemoteException
	 	{
			M_LOGGER.log(Level.INFO, "UserServiceHelper(queryAllLocalUsers): Started");
			
			User user = WebServiceHelper.checkAuthentication();
			
		    QueryAllLocalUsersResponseType ugResTy = new QueryAllLocalUsersResponseType();
		    ugResTy.setVersion("1.0");
		    
		    QueryAllLocalUsersRequestType ugReqTy = parameters.getQueryAllLocalUsersRequest();
		    
		    KeyWords kw = ugReqTy.getKeyWords();
		 	
		    List lUsers = new ArrayList(); 
		    UserDetailToDisplay ud[] = new UserDetailToDisplay[lUsers.size()];
		    
		    try 
		    {
		    	
		    	if(!hasRightsToView(user))
		    	{
			    	M_LOGGER.log(Level.SEVERE, "UserServiceHelper(queryAllLocalUsers) Completed Unsuccessfully: No enough rights to view the details");
		            throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LOCALUSER_FAULT+".noEnoughRightsForUser");
		    	}
		    	
		    	
		        lUsers = User.findAll(tranz);
		        
		        int nitr = 0;
		        int filteredUserSize = 0;
		        
		        // Only a placeholder; both loops assign each listed user to u.
		        User u = GlobalInjectService.getService(User.class);
		        
		        // count the users matching the name filter to size the result
		        if(kw.getNameDescription() != null && !kw.getNameDescription().equals("?"))
		        {
		        	String uName;
		        	boolean filtered = true;
		        	
		        	for (Iterator iter = lUsers.iterator(); iter.hasNext();) 
			         {
			            
			             u = (User)iter.next();
			             
			            	uName = u.getName();
			            	
				             filtered = filterUser(uName,kw.getNameDescription());
				             
				             if(filtered)
				             {
				            	 filteredUserSize ++;
				             }
			          }
		        	
		        }
		        else
		        {
		        	// Without a filter every user is listed, so the array takes the full size.
		        	filteredUserSize = lUsers.size();
		        }
		        
		        ud = new UserDetailToDisplay[filteredUserSize];
		        
		        List lUserGroupMapping = new ArrayList();
		        UserGroup ug = new UserGroup();
		        
		        StringBuffer szAuth = new StringBuffer();
		        
		        // Declared once outside the loop; the string fields are reset to "" at the start
		        // of each user so a null field never shows the previous user's value.
		        String uName;
		        String uFullName="";
		        String uAccountStatusName = "";
		        int uPreempLevel = 0;
		        String uServerName = "";
		        Long uServerId = (long) 0;
		        String uHomeAddress = "";
		        String uBusinessAddress  = "";
		        String uBusinessPhone ="";
		        String uHomePhone = "";
		        String uMobilePhone ="";
		        String uMobileBusinessPhone ="";
		        String uBusinessPager ="";
		        
		        String uGroupName = "";
		        
				int uGroupPreempLevel = 0;
				

		        List groupList = new ArrayList();
		        
		        for (Iterator iter = lUsers.iterator(); iter.hasNext();) 
		        {
		        	 
		            u= (User)iter.next();
		           		
		            uName = u.getName();

		            boolean bFilteredUser = false;
		            
			        if(kw.getNameDescription() != null && !kw.getNameDescription().equals("?"))
				    {
				        	bFilteredUser = filterUser(uName.toLowerCase(),kw.getNameDescription().toLowerCase());
				        	if(!bFilteredUser)
				        	{
				        		continue;
				        	}
			        }
			        
		            uFullName = "";
		            
		            uAccountStatusName = "";
		            uServerName = "";
		            uHomeAddress = "";
		            uBusinessAddress  = "";
		            uBusinessPhone ="";
		            uHomePhone = "";
		            uMobilePhone ="";
		            uMobileBusinessPhone ="";
		            uBusinessPager ="";
		                         
		            if(null != u.getFullName())
		            {
		            	  uFullName = u.getFullName();
		            }
		                    
		            if(null != u.getAccountStatusName())
		            {
		              uAccountStatusName = u.getAccountStatusName();
		            }
		                    
		            uPreempLevel = u.getPreemptionLevel();
		                    
		            if(null != u.getAuthServer(tranz).getName())
		                    
		            {
		                   uServerName = u.getAuthServer(tranz).getName();
		            }
		                    
		            uServerId =u.getAuthServerId();
		                    
		            if(null != u.getHomeAddress())
		                    
		            { 
		                   uHomeAddress = u.getHomeAddress();
		            }
		                    
		            if(null != u.getBusinessAddress())
		                    
		            {
		                   uBusinessAddress  = u.getBusinessAddress();
		            }
		                    
		            if(null != u.getBusinessPhone())
		                    
		            {
		                   uBusinessPhone = u.getBusinessPhone();
		            }
		                    
		            if(null != u.getHomePhone())
		                    
		            {
		                   uHomePhone = u.getHomePhone();
		            }
		                    
		            if(null != u.getMobilePhone())
		                    
		            {
		                   uMobilePhone = u.getMobilePhone();
		            }
		                    
		            if(null != u.getMobileBusinessPhone())
		                    
		            {
		                   uMobileBusinessPhone = u.getMobileBusinessPhone();
		            }
		                    
		            if(null != u.getBusinessPager())
		                    
		            {
		                   uBusinessPager = u.getBusinessPager();
		            }
		                    
		                    // Memberships of this user; each becomes a UserGroupList with the
		                    // group's display name and preemption level.
		                    lUserGroupMapping = UserGroupMapping.findAllByUser(tranz,u);
		                    
		                    Iterator liter = lUserGroupMapping.iterator();
		                    
		                    // Cleared per user because the list object is shared across
		                    // iterations.
		                    groupList.clear();
		                    
		                    while(liter.hasNext()){
		                    
		                    	UserGroupMapping ugm = (UserGroupMapping)liter.next();
		                    	
		                    	ug = ugm.getUserGroup();
		                    
				                uGroupName = ug.getDisplayName();
						                    
				                uGroupPreempLevel = ug.getPreemptionLevel();
						                    
				                groupList.add(new UserGroupList(uGroupName,uGroupPreempLevel));
		                    }
				                    
		                    
		                    // Copied into a new array per user, so clearing groupList for the next
		                    // user does not change this user's entry.
		                    UserGroupList uGroupList[] = new UserGroupList[groupList.size()];
		                    
		                    for(int i = 0;i<groupList.size();i++)
				        	{
		                    	
		                    	uGroupList[i] = (UserGroupList)groupList.toArray()[i];
				        		
				        	}
		                    
		                    // nitr advances only for listed users, and the counting pass sized the
		                    // array to hold each of them.
		                    ud[nitr++] = new UserDetailToDisplay(uName,uFullName,uAccountStatusName,
								             uPreempLevel,uServerName,uServerId,
								             uHomeAddress,uBusinessAddress  ,uBusinessPhone,
								             uHomePhone,uMobilePhone ,uMobileBusinessPhone ,
								             uBusinessPager,uGroupList);    
		          
		            }        
		        } 
		        catch (SQLException sqle)
		        {
		        	M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
		        	throw WebServiceHelper.createFault(com.valtarex.dsview.server.webservices.common.FaultType.SystemError);
		        	
		        } 
		        		        
		        ugResTy.set_return(ud);		       
		        
		        M_LOGGER.log(Level.INFO, "UserServiceHelper(queryAllLocalUsers): Completed");		        
		        
		        return ugResTy;
		    
		 }
	
	/**
	 * Finds a non-virtual user by exact name in the active domain of the given logged-in user;
	 * callers treat null as no match.
	 */
	private static User getInternalUserByString(TransactionManager tranz, String userName, User uLoggedInUser) throws  RemoteException,SQLException 
	{
	    return User.find(tranz, "m_szName = ? AND m_byVirtual = ? AND m_lDomainId = ?", new Object[]{userName,Boolean.FALSE,new Long(uLoggedInUser.getActiveDomainId())});
	}

    /**
     * Same lookup as getInternalUserByString with the name taken from the request detail; used by
     * the operations that receive a UserDetail.
     */
    private static User getInternalUser(TransactionManager tranz, UserDetail ud, User uLoggedInUser) throws  RemoteException,SQLException 
    {
           return User.find(tranz, "m_szName = ? AND m_byVirtual = ? AND m_lDomainId = ?", new Object[]{ud.getUserName(),Boolean.FALSE,new Long(uLoggedInUser.getActiveDomainId())});
    }
    
    /**
     * Resolves a group detail to a stored group with authentication server id -1 in the thread
     * user's active domain. For a missing, empty or 1 type, a built-in id from
     * m_BuiltInUserGroupIds or a built-in display name is first replaced by its stored key, and
     * the detail's group name is overwritten with it. The lookup then uses the name if present,
     * else the id, first with the given type or 1 and, if nothing is found, with the given type or
     * 2, so an untyped detail finds type-1 groups before type-2 groups.
     */
    private static UserGroup getInternalUserGroup(TransactionManager tranz, UserGroupDetail ugd) throws  RemoteException,SQLException 
    {
    
        String szGroupName = null;
   
        // built-in groups are stored under their resource key names
        if( (ugd.getGroupType() == null || ugd.getGroupType().isEmpty() ||
     		   (ugd.getGroupType()!=null && Integer.valueOf(ugd.getGroupType()) == 1)))
      	{
      		// An id found in the built-in table wins over any name the caller also sent: id "2"
      		// sets the name to the user-administrators key whatever name was given.
      		if(((ugd.getGroupId() != null) && !(ugd.getGroupId().isEmpty())) && m_BuiltInUserGroupIds.containsKey(Integer.valueOf(ugd.getGroupId())))
      		{
      			szGroupName = (String) m_BuiltInUserGroupIds.get(Integer.valueOf(ugd.getGroupId()));
      			ugd.setGroupName(szGroupName);
      		}
      		else if ((ugd.getGroupName() != null) && !(ugd.getGroupName().isEmpty()))
    	        {
    	            // Lower-casing makes "Auditors" and "AUDITORS" both map to the auditor key; a
    	            // name that is not built-in is left as sent, in its original case.
    	            szGroupName = ugd.getGroupName().toLowerCase();
    	            
    	            if(m_BuiltInUserGroupNames.containsKey(szGroupName))
    	            {
    	                szGroupName = (String) m_BuiltInUserGroupNames.get(szGroupName);
    	                ugd.setGroupName(szGroupName);
    	            }
    	        }
      		
      	}
          
        UserGroup ug = null;
       
        if ((ugd.getGroupName() != null) && !(ugd.getGroupName().isEmpty()))
        {
           
                  ug = UserGroup.find(tranz, "m_nType = ? AND m_szName = ? AND m_lAuthServerId = ? AND m_lDomainId = ?"+
                                             " AND NOT (m_szName = ? ) ", new Object[]{(ugd.getGroupType() != null && !(ugd.getGroupType().isEmpty()))?Integer.valueOf(ugd.getGroupType()):new Integer(1),ugd.getGroupName(),new Long(-1),new Long(User.getThreadUser().getActiveDomainId()),""});
                 // When a type was given, both queries carry the same type value, so the retry
                 // only changes the result for untyped details.
                 if(ug == null)
                  {
                 	 ug = UserGroup.find(tranz, "m_nType = ? AND m_szName = ? AND m_lAuthServerId = ? AND m_lDomainId = ?"+
                                                " AND NOT (m_szName = ? ) ", new Object[]{(ugd.getGroupType() != null && !(ugd.getGroupType().isEmpty()))?Integer.valueOf(ugd.getGroupType()):new Integer(2),ugd.getGroupName(),new Long(-1),new Long(User.getThreadUser().getActiveDomainId()),""});
                  }
             
            }
            else
            {
                if ((ugd.getGroupId() != null) && !(ugd.getGroupId().isEmpty()))
                {
                	
                	ug = UserGroup.find(tranz, "m_nType = ? AND m_lOid = ? AND m_lAuthServerId = ? AND m_lDomainId = ?"+
                            " AND NOT (m_szName = ? ) ", new Object[]{(ugd.getGroupType() != null && !(ugd.getGroupType().isEmpty()))?Integer.valueOf(ugd.getGroupType()):new Integer(1),Long.valueOf(ugd.getGroupId()),new Long(-1),new Long(User.getThreadUser().getActiveDomainId()),""});
                
                	if(ug == null)
                	{
                		ug = UserGroup.find(tranz, "m_nType = ? AND m_lOid = ? AND m_lAuthServerId = ? AND m_lDomainId = ?"+
                                           " AND NOT (m_szName = ? ) ", new Object[]{(ugd.getGroupType() != null && !(ugd.getGroupType().isEmpty()))?Integer.valueOf(ugd.getGroupType()):new Integer(2),Long.valueOf(ugd.getGroupId()),new Long(-1),new Long(User.getThreadUser().getActiveDomainId()),""});
                	}
                }
                     
            }
        

        return ug;
     
    }
    
    
    /**
     * Resolves a local-group detail to a stored group with no authentication server in the thread
     * user's active domain, or null. A group id is tried as a built-in id ("1" to "5") and then as
     * the oid of any stored group, whose name comes from a table built from UserGroup.findAll;
     * without a matching id the type and name decide: type 1 with a built-in display name, or type
     * 2 with a stored name that is not a built-in display name. The detail's group name may be
     * left rewritten.
     */
    private static UserGroup getInternalUserGroupByLocalUserGroupDetail(TransactionManager tranz, LocalUserGroupDetail lugd) throws  RemoteException,SQLException 
    {
    
        String szGroupName = null;
        String szGroupNameOrigin = null;
        
        int groupType = 1;
        
        // All groups are read, without a domain condition, only to build the oid-to-name table
        // below.
        List lug = UserGroup.findAll(tranz);
        
        UserGroup ugs[] = new UserGroup[lug.size()];
        
        // group oid (as string) -> group name
        HashMap hmGroup = new HashMap();
        
        int nit = 0;
        
      for (Iterator it = lug.iterator(); it.hasNext();)
          {
          	
          	ugs[nit] = (UserGroup)it.next();
          	
          	long oid = ugs[nit].getOid();
          	
          	hmGroup.put((new Long(oid)).toString(), ugs[nit].getName());
          	
          	nit++;
          	
          }        
        
       if(null != lugd.getGroupId() && !lugd.getGroupId().isEmpty()){
    	   String szGroupId = lugd.getGroupId();
    	   // Built-in ids are checked before stored oids; e.g. "3" resolves to the
    	   // appliance-administrators key and is searched as type 1.
    	   if(m_BuiltInLocalUserGroupIds.containsKey(szGroupId))
           {
           	szGroupName = (String) m_BuiltInLocalUserGroupIds.get(szGroupId);
           	lugd.setGroupName(szGroupName);
           	return findLocalUserGroup(lugd,tranz,groupType);
           	
           }
           else if(hmGroup.containsKey(szGroupId))
           {
           	// An id that is a stored oid gives that group's stored name; if its lower-cased form
           	// is a built-in display name it is replaced by the key and searched as type 1,
           	// otherwise searched as type 2 under the stored name.
           	szGroupName = (String) hmGroup.get(szGroupId);
           	lugd.setGroupName(szGroupName);
           	szGroupName = szGroupName.toLowerCase();
               if(m_BuiltInUserGroupNames.containsKey(szGroupName))
               {
               	szGroupName = (String) m_BuiltInUserGroupNames.get(szGroupName);
               	lugd.setGroupName(szGroupName);
               	}
               else
               {
            	   groupType = 2;
               } 
               return findLocalUserGroup(lugd,tranz,groupType);
        }
           else{
        	   
        	   // Reached when the id matches neither table; the name and type then decide as in
        	   // the branch without an id, and a type that is not a number, including "", makes
        	   // parseInt throw NumberFormatException.
        	   szGroupNameOrigin = lugd.getGroupName().toLowerCase();
        	   if(Integer.parseInt(lugd.getGroupType()) == 1 && m_BuiltInUserGroupNames.containsKey(szGroupNameOrigin)){
        		    szGroupName = (String) m_BuiltInUserGroupNames.get(szGroupNameOrigin);
                   	lugd.setGroupName(szGroupName);
                   	UserGroup ug =  findLocalUserGroup(lugd, tranz, groupType);
                   	// Puts back the caller's name, in lower case, after searching by key, so the
                   	// detail no longer carries the key.
                   	lugd.setGroupName(szGroupNameOrigin);
                   	return ug;
                     }
        	   else if(Integer.parseInt(lugd.getGroupType()) == 2 && hmGroup.containsValue(lugd.getGroupName())
        			   && !(m_BuiltInUserGroupNames.containsKey(szGroupNameOrigin))){
        		       // containsValue compares exactly, so a type-2 name must match a stored
        		       // group name including case.
        		       groupType = 2;
                       return findLocalUserGroup(lugd, tranz, groupType);
        	   }
        	   else{
        		   return null;}
           }
           }
       else if (null != lugd.getGroupType() && !lugd.getGroupType().isEmpty() && 
    		   null != lugd.getGroupName() && !lugd.getGroupName().isEmpty()){
    	   szGroupNameOrigin = lugd.getGroupName().toLowerCase();
    	   if(Integer.parseInt(lugd.getGroupType()) == 1 && m_BuiltInUserGroupNames.containsKey(szGroupNameOrigin)){
   		    szGroupName = (String) m_BuiltInUserGroupNames.get(szGroupNameOrigin);
                  	lugd.setGroupName(szGroupName);
                  	UserGroup ug =  findLocalUserGroup(lugd, tranz, groupType);
                  	lugd.setGroupName(szGroupNameOrigin);
                  	return ug;
                    }
       	   else if(Integer.parseInt(lugd.getGroupType()) == 2 && hmGroup.containsValue(lugd.getGroupName())
     			   && !(m_BuiltInUserGroupNames.containsKey(szGroupNameOrigin))){
     		       groupType = 2;
                      return findLocalUserGroup(lugd, tranz, groupType);
       	   }
       	   else{
       		   return null;}
    	}
       else{
    	   // Neither an id nor both type and name were given.
    	   return null;
       } 
    }

    /**
     * True only when the caller's domain rights include both right 4 and right 6; either one
     * missing makes every writing operation return NOT_ENOUGH_RIGHTS.
     */
    private static boolean hasRightsToEdit(User user) throws RemoteException,SQLException
    {
        boolean bHasEditingRights = false;
        
        if(user.getDomainRights().hasRight(4) && user.getDomainRights().hasRight(6))
        {
        	bHasEditingRights = true;  
        }

        return bHasEditingRights;
    }

    /**
     * True only when the caller's domain rights include both right 5 and right 7; the query
     * operations check this instead of edit rights.
     */
    private static boolean hasRightsToView(User user) throws RemoteException,SQLException
    {
        boolean bHasViewingRights = false;
       
        if(user.getDomainRights().hasRight(5) && user.getDomainRights().hasRight(7))
        {
        	
        	bHasViewingRights = true; 
        	
        }
        

        return bHasViewingRights;
    }



    /**
     * Finds the built-in administrators group (type 1) in the active domain of the given user and
     * reads its members; returns true only when there is exactly one member and it is this user.
     * With two members, or when the user is not a member, it returns false; the membership test
     * relies on User equality.
     */
    private static boolean
        isLastDSViewAdministrator(TransactionManager tranz, User user) throws RemoteException, SQLException
    {
    	List lDSViewAdmins = new ArrayList();
        lDSViewAdmins = UserGroup.find(tranz,"m_lDomainId = ? AND m_nType = ? AND m_szName = ?",new Object[]{new Long(user.getActiveDomainId()), new Integer(1), "usergroups.built-in.dsview.admin"}).getUsersViaUserGroupMapping(tranz);
    
    	boolean bLastAdmin = false;
		if (lDSViewAdmins.size() == 1)
		{
		    if (lDSViewAdmins.contains(user))
		    {
		        bLastAdmin = true;
		    }
	
		}
		return bLastAdmin;

        
    }
    
    
    /**
     * Case-insensitive substring test; an empty fragment matches every name. E.g. ("Admin2",
     * "adm") is true and ("Admin2", "min3") is false.
     */
    public static boolean filterUser(String name, String fields)
    {
        
   		name = name.toLowerCase();
   		fields = fields.toLowerCase();
   		
   		 
   		if(name.contains(fields))
   		{
       
   			return true;
   		}
   		
   		return false;
		
    }
    
    /**
     * Single lookup used by the local-group resolution: the group must have the given type and
     * exact name, authentication server id -1, belong to the thread user's active domain and have
     * a non-empty name.
     */
    public static UserGroup findLocalUserGroup(LocalUserGroupDetail lugd,TransactionManager tranz,int groupType)
	 throws RemoteException,SQLException{
	 UserGroup ug = UserGroup.find(tranz, "m_nType = ? AND m_szName = ? AND m_lAuthServerId = ? AND m_lDomainId = ?"+
               " AND NOT (m_szName = ? ) ", new Object[]{new Integer(groupType),lugd.getGroupName(),new Long(-1),new Long(User.getThreadUser().getActiveDomainId()),""});
	 return ug;
	}
    
    /**
     * Maps a unit's internal type number to the right indices reported for that type. The
     * TypeMapping gives an external type string, and the first key of unitType_Rights found inside
     * that string wins. Since the map is a HashMap, which key is tried first is unspecified when a
     * string contains more than one. Null comes back when there is no mapping or no key matches,
     * and queryRightsToUser then falls back to all rights.
     */
    private static Integer[] getAvailableRightsByUnitType(TransactionManager tranz, int unitType) throws RemoteException, SQLException
	{
		Integer[] intAvailableRights = null;
		
		TypeMapping mapping = TypeMapping.find(tranz, "m_nInternalValue = ?", unitType);
    	
        if (mapping != null)
        {
        	String szExternalValue = mapping.getExternalValue();
        	
        	for (Iterator iter = unitType_Rights.entrySet().iterator(); iter.hasNext();) 
            {
            	Map.Entry entry = (Map.Entry)iter.next();
            	
               if(entry.getKey() != null && szExternalValue.indexOf(entry.getKey().toString()) > -1)
               {
            	   intAvailableRights = (Integer[])entry.getValue();
            	   break;
               }
               
            }
        	
        }
        
		return intAvailableRights;
	}

}
