/*
 * Serves the web-service operations for directory users: listing users and auth servers, adding,
 * modifying and deleting their local records, and granting, changing, reading and removing their
 * rights on units and unit groups. The service operations authenticate the caller through
 * WebServiceHelper, strip every '?' from request strings, validate formats and check domain rights
 * before working through the shared tranz, mapping SQL failures to SystemError faults. Private
 * helpers resolve request details into records of the thread user's active domain. Rights travel
 * as a 96-character string of three 32-character sections, allow, deny and inherit, which
 * combineAddRights and combineDeleteRights merge with stored masks.
 */
package com.valtarex.dsview.server.webservices;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.auth.AuthenticationEntry;
import com.valtarex.dsview.server.auth.AuthenticatorInterface;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Domain;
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
import com.valtarex.dsview.server.xmlhttp.rights.UsersAndUnits;
import com.google.inject.Inject;

import java.rmi.RemoteException;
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
 * Every method and field here is static, so the class keeps no per-instance state and all calls
 * share tranz and the lookup tables below.
 */
public class LDAPUserServiceHelper implements InterfaceLDAPUserService {

	/**
	 * Transaction manager shared by all operations. The editing operations call begin, request
	 * setRollbackOnly on SQL failure and call end in a finally block. The read operations
	 * getLDAPUsers, getRightsFromLDAPUser, getExternalAuthServices and getExternalLDAPUsers pass
	 * it to lookups without calling begin or end.
	 */
	@Inject
    protected static TransactionManager tranz;
	private static final String CNAME = LDAPUserServiceHelper.class.getSimpleName();
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.webservice");
    /**
     * Prefix of the fault-string keys; each fault appends a suffix such as ".userNotFound" or
     * ".lastAdmin".
     */
    private static final String WS_LDAPUSER_FAULT = "webservice.ldapuser.faultstring";
   
    /**
     * Result codes for the responses' _return field; addLDAPUsers, deleteLDAPUsers and
     * modifyLDAPUsers preset it to -1 and overwrite it with SUCCESSFUL_OPERATION once their work
     * has gone through.
     */
    public static final int SUCCESSFUL_OPERATION = 1;
    public static final int INVALID_USERNAME = 2;
    public static final int DUPLICATE_USERNAME = 3;
    public static final int NOT_ENOUGH_RIGHTS = 4;
    public static final int LAST_USER_ADMIN = 5;
    public static final int INVALID_GROUPNAME = 6;
    public static final int INVALID_UNITOID = 7;
    public static final int INVALID_UNITGROUPOID = 8;
    public static final int INVALID_RIGHT_NAME = 9;
    public static final int NO_USERRIGHT_ITEM = 10;
    
    /**
     * Maps lower-case display names of the built-in user groups to the name keys stored for them;
     * getInternalUserGroup lowers the requested name before the lookup, so "Auditors" becomes
     * "usergroups.built-in.auditor".
     */
    public static Map m_BuiltInUserGroupNames = new HashMap();
    static {
        m_BuiltInUserGroupNames.put("users", "usergroups.built-in.users");
        m_BuiltInUserGroupNames.put("user administrators", "usergroups.built-in.user.admin");
        m_BuiltInUserGroupNames.put("appliance administrators", "usergroups.built-in.appliance.admin");
        m_BuiltInUserGroupNames.put("dsview administrators", "usergroups.built-in.dsview.admin");
        m_BuiltInUserGroupNames.put("auditors", "usergroups.built-in.auditor");
    }
    /**
     * Maps numeric built-in group ids, as sent in a request's group id, to the stored name keys;
     * getInternalUserGroup consults it before the name map, so id 1 resolves to
     * "usergroups.built-in.dsview.admin" whatever name was sent.
     */
    private static Map m_BuiltInUserGroupIds = new HashMap();
    static {
        m_BuiltInUserGroupIds.put(6, "");
        m_BuiltInUserGroupIds.put(5, "usergroups.built-in.users");
        m_BuiltInUserGroupIds.put(4, "usergroups.built-in.auditor");
        m_BuiltInUserGroupIds.put(2, "usergroups.built-in.user.admin");
        m_BuiltInUserGroupIds.put(3, "usergroups.built-in.appliance.admin");
        m_BuiltInUserGroupIds.put(1, "usergroups.built-in.dsview.admin");
    }
    
    
    /**
     * Maps lower-case right names to their offset, 0 to 9, within each 32-character section of a
     * rights string; modifyRightsForLDAPUser uses it when a right is given by name instead of id.
     */
    private static Map Right = new HashMap();
    static {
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
    }
    
    /**
     * Inverse of Right, turning an offset back into the display name for the rights reported by
     * getRightsFromLDAPUser.
     */
    private static Map Right_query = new HashMap();
    static {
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
    }
    
    /**
     * Maps a right status to the index of its section in the 96-character rights string: allow
     * starts at 0, deny at 32, inherit at 64, so status s and offset n address position 32 * s +
     * n.
     */
    private static Map right_Status = new HashMap();
    static {
    	right_Status.put("Allow", 0);
    	right_Status.put("Deny", 1);
    	right_Status.put("Inherit", 2);
    }
    
    /**
     * Right offsets offered per unit type, keyed by a fragment that getAvailableRightsByUnitType
     * searches for inside the type mapping's external value; unit types that match no key fall
     * back to every offset in Right.
     */
    private static Map<String, Integer[]> unitType_Rights = new HashMap();
    static {
    	unitType_Rights.put("avctAcs", new Integer[]{ 0, 1, 2, 3, 9 });
    	unitType_Rights.put("avctDsr", new Integer[]{ 0, 1, 2, 3, 4 });
    	unitType_Rights.put("avctGenericTargetDevice", new Integer[]{ 0, 3, 5, 6, 7, 8, 9 });
    }
    
    private static Map userGroup_Type=new HashMap();
    static {
    	userGroup_Type.put(1, "Built-in");
    	userGroup_Type.put(1, "User defined");
    }
    
	/**
	 * Returns the fixed interface version "1.0" once the caller has passed checkAuthentication; no
	 * database access or rights check is involved.
	 */
	public static GetVersionResponseType getVersion() throws RemoteException {
		M_LOGGER.log(Level.INFO, CNAME + "(getVersion): Started");
		WebServiceHelper.checkAuthentication();

		GetVersionResponseType response = new GetVersionResponseType();
		response.setVersion("1.0");
		M_LOGGER.log(Level.INFO, CNAME + "(getVersion): Completed");

		return response;
	}

	/**
	 * Creates local records for directory users of one named auth server and puts them into the
	 * requested user groups. Each name must exist in that server's directory. Names already held
	 * by a non-virtual user of the active domain are collected and reported together as one
	 * duplicateUser fault, raised after tranz.end and without setRollbackOnly, so the other names
	 * of the same request are processed first.
	 */
	public static AddLDAPUsersResponseType addLDAPUsers(
			AddLDAPUsers parameters) throws RemoteException {
		M_LOGGER.log(Level.INFO, CNAME + "(addLDAPUsers): Started");
		User user = WebServiceHelper.checkAuthentication();

		AddLDAPUsersResponseType aluResTy = new AddLDAPUsersResponseType();
		aluResTy.setVersion("1.0");
		aluResTy.set_return(-1);

		AddLDAPUsersRequestType aluReqTy = parameters
				.getAddLDAPUsersRequest();
		LDAPUserDetail[] users = aluReqTy.getLdapUsersDetail();
		// Every '?' is removed from incoming strings before validation or lookup, so "ad?min" is
		// handled as "admin".
		if(users != null && users.length > 0) {
			for(LDAPUserDetail ldapUser : users) {
				ldapUser.setUserName(ldapUser.getUserName().replace("?", ""));
			}
		}
		
		UserGroupDetail[] userGroups = aluReqTy.getUserGroupsDetail();
		if (userGroups != null && userGroups.length > 0) {
			for (UserGroupDetail userGroup : userGroups) {
				userGroup.setGroupId(userGroup.getGroupId().replace("?", ""));
				userGroup.setGroupName(userGroup.getGroupName().replace("?", ""));
				userGroup.setGroupType(userGroup.getGroupType().replace("?", ""));
				
				// String.matches needs the whole value to match, so the alternation accepts an
				// empty id or digits only: "" and "12" pass, "12a" fails.
				if(!userGroup.getGroupId().matches("^|\\d+$")) {
					M_LOGGER.log(Level.SEVERE, CNAME + "(addLDAPUsers) Completed Unsuccessfully: Invalid user group id");
					throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".invalidUserGroupId");
				}
				
				// Group type must be empty, "1" or "2"; getInternalUserGroup treats an empty type
				// as 1.
				if(!userGroup.getGroupType().matches("^|[1-2]$")) {
					M_LOGGER.log(Level.SEVERE, CNAME + "(addLDAPUsers) Completed Unsuccessfully: Invalid user group type");
					throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".invalidUserGroupType");
				}
			}
		}
		// With no group entries, or a single entry whose id and name are both empty, a single
		// default entry for the Users group is used instead, so such a request still maps the new
		// users into a group.
		if((userGroups == null) || (userGroups != null && userGroups.length == 0) 
				|| (userGroups != null && (userGroups.length == 1 && (userGroups[0].getGroupId().isEmpty() && userGroups[0].getGroupName().isEmpty())))) {
			UserGroupDetail ugDetail = new UserGroupDetail("5", "Users", "1");
			userGroups = new UserGroupDetail[1];
			userGroups[0] = ugDetail;
		}		
		
		String preemption_level = aluReqTy.getPreemptionLevel();
		if (preemption_level != null) {
			preemption_level = preemption_level.replace("?", "");
		}
		// A missing or empty preemption level defaults to "1"; any other value must be one digit
		// from 1 to 4, so "5" or "01" is rejected.
		if (preemption_level == null || preemption_level.isEmpty()) {
			preemption_level = "1";
		} else {
			if(!preemption_level.matches("^[1-4]$"))
			{
				M_LOGGER.log(Level.SEVERE, CNAME + "(addLDAPUsers) Completed Unsuccessfully: Invalid preemption level");
				throw WebServiceHelper.createFault(FaultType.InvalidParameter,
						WS_LDAPUSER_FAULT + ".preemptionLevel");
			}
		}

		String szLdap = aluReqTy.getLdapServer();
		// aszErrors has one slot per requested name and nIndex counts the duplicates written into
		// it; users.length is read here, so the request must carry the user array.
		int nLength = users.length;
		int nIndex = 0;
		String[] aszErrors = new String[nLength];

		try {
			tranz.begin();

			// The rights check runs after begin, so its fault still passes through the finally
			// block that calls end.
			if (!hasRightsToEdit(user)) {
				M_LOGGER
						.log(
								Level.SEVERE,
								CNAME
										+ "(addLDAPUsers) Completed Unsuccessfully: User with not enough rights");
				throw WebServiceHelper.createFault(FaultType.NotAuthorized);
			}
			
			// A null or empty server name, or one carried by no type-2 auth server of the caller's
			// active domain, yields null here and an authServerNotFound fault.
			AuthServer authServer = getLDAPAuthServer(tranz, user, szLdap);
			if(authServer == null) {
				M_LOGGER
				.log(
						Level.SEVERE,
						"(addLDAPUsers) AuthServer failed: {0}",
						"There is no specified auth server");
				throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".authServerNotFound");
			}
			
			// All group entries are resolved before any user is created, so an unknown group
			// faults before the user loop starts; entries with both id and name empty are skipped.
			List<UserGroup> lstUgs = new ArrayList<UserGroup>();
			for (UserGroupDetail userGroup : userGroups) {
				if((userGroup.getGroupId() == null || (userGroup.getGroupId() != null && userGroup.getGroupId().isEmpty()))
						&& (userGroup.getGroupName() == null || userGroup.getGroupName().isEmpty())) {
					continue;
				}
				UserGroup ug = getInternalUserGroup(tranz, userGroup);
				if (ug == null) {
					M_LOGGER
							.log(
									Level.INFO,
									CNAME
											+ "(addLDAPUsers) Completed Unsuccessfully: Invalid Group Name ");
					throw WebServiceHelper.createFault(
							FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".userGroupNotFound");
				}
				lstUgs.add(ug);
			}
						
			AuthenticatorInterface auth = authServer.getAuthenticator();
			String szUsername = null;
			for(int n = 0;n < nLength;n++)
			{
				szUsername = users[n].getUserName();
				// Each name is checked against the server's directory first; a name missing there
				// faults the whole request at that point.
				if (!auth.userExists(szUsername, null)) {
					M_LOGGER
							.log(
									Level.INFO,
									CNAME
											+ "(addLDAPUsers) Completed Unsuccessfully: The user provided doesn't exist in LDAP server");
					throw WebServiceHelper.createFault(
							FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".userNotFound");
				}else {
					// Duplicates are judged only against non-virtual users of the thread user's
					// active domain; a virtual user of the same name does not count and is deleted
					// just below so the new real record replaces it.
					if(User.count("m_lDomainId = ? AND m_szName = ? AND m_byVirtual = ?"
							, new Object[]{User.getThreadUser().getActiveDomain(), szUsername, Boolean.FALSE}) == 0) {				
						User.deleteAll(tranz, "m_lDomainId = ? AND m_szName = ? AND m_byVirtual = ?"
								, new Object[]{User.getThreadUser().getActiveDomain(), szUsername, Boolean.TRUE});
						// The new user is tied to the active domain and the resolved auth server
						// and saved before the group mappings reference it.
						User userToAdd = GlobalInjectService.getService(User.class);
						userToAdd.setDomainId(User.getThreadUser()
								.getActiveDomainId());
						userToAdd.setAuthServerId(authServer.getOid());
						userToAdd.setPreemptionLevel(Integer.valueOf(preemption_level));					
						userToAdd.setName(szUsername);					
						userToAdd.save(tranz);
						
						 for(UserGroup ug:lstUgs) {
							 // A mapping is created only when find returns none for this user and
							 // group.
							 UserGroupMapping ugm = UserGroupMapping.find(tranz,
									 "m_lUserId = ? AND m_lUserGroupId = ?", new Object[]{userToAdd, ug});
							 if (ugm == null) {
								 ugm = GlobalInjectService.getService(UserGroupMapping.class);
								 ugm.setUser(userToAdd);
								 ugm.setUserGroup(ug);
								 ugm.save(tranz);
							 }
						 }
						
						String szAdmin = User.getThreadUser().getName();
						// Each user actually created gets its own audit entry naming the thread
						// user as actor; duplicate names get none.
						AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_USER_ADDED, szAdmin, new String[] { userToAdd.getName() });
						
					}else { 
							// A name already present is recorded instead of faulting at once, so
							// the remaining names are still processed.
							aszErrors[nIndex++] = szUsername;	 
					}
				}
			}
			
		} catch (SQLException sqle) {
			M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
			tranz.setRollbackOnly();
			throw WebServiceHelper.createFault(FaultType.SystemError);
		} finally {
			tranz.end();
		}	
		
		// nIndex of 0 means no duplicates; otherwise the collected names are logged comma-joined,
		// with the trailing comma cut, and a duplicateUser fault is thrown after the transaction
		// has already ended.
		if (nIndex == 0) 
		{
			aluResTy.set_return(SUCCESSFUL_OPERATION);
			M_LOGGER.log(Level.INFO, CNAME + "(addLDAPUsers): Completed");
			return aluResTy;
		}
		else 
		{
			StringBuilder sb = new StringBuilder();

			for (String dupUserName : aszErrors) {
				sb.append(dupUserName).append(",");
			}

			M_LOGGER
					.log(
							Level.SEVERE,
							"(addLDAPUsers) Username: {0} are already in the database",
							sb.toString().substring(0, sb.length() - 1));
			throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".duplicateUser");
			
		}

	}

	/**
	 * Deletes the local records of the requested directory users while keeping a DSView
	 * administrator whose auth server has type 1 in the top-level domain. Each user is resolved
	 * through getLDAPUser on the named server, or on all type-2 servers when none is named, and
	 * must be non-virtual. Deletions come first; the administrator check then runs on the members
	 * that remain and, on failure, requests rollback before faulting.
	 */
	public static DeleteLDAPUsersResponseType deleteLDAPUsers(
			DeleteLDAPUsers parameters) throws RemoteException {
		M_LOGGER.log(Level.INFO, CNAME + "(deleteLDAPUser): Started");
		User user = WebServiceHelper.checkAuthentication();

		DeleteLDAPUsersResponseType dluResTy = new DeleteLDAPUsersResponseType();
		dluResTy.setVersion("1.0");
		dluResTy.set_return(-1);

		DeleteLDAPUsersRequestType dluReqTy = parameters.getDeleteLDAPUsersRequest();
		LDAPUserDetail[] users = dluReqTy.getLdapUsersDetail();
		if(users != null && users.length > 0) {
			for(LDAPUserDetail ldapUser : users) {
				ldapUser.setUserName(ldapUser.getUserName().replace("?", ""));
			}
		}
		
		String ldapServer = dluReqTy.getLdapServer();
		if(ldapServer != null) {
			ldapServer = ldapServer.replace("?", "");
		}
		
		try {
			tranz.begin();

			if (!hasRightsToEdit(user)) {
				M_LOGGER
						.log(
								Level.INFO,
								CNAME
										+ "(deleteLDAPUsers) Completed Unsuccessfully: User with not enough rights");
				throw WebServiceHelper.createFault(FaultType.NotAuthorized);
			}
			
			// lDomain is captured before the deletions and later selects the administrators group
			// to inspect.
			long lDomain = User.getThreadUser().getActiveDomainId();
			List touchedUserList = new ArrayList();
			
			String szUserName = null;			
			for(LDAPUserDetail ldapUser : users) {
				szUserName = ldapUser.getUserName();
				User userToDelete = getLDAPUser(tranz, ldapUser, user, ldapServer);
				
				// Virtual users count as not found, so only real local records are deleted; an
				// unknown name faults with userNotFound.
				if(userToDelete == null || userToDelete.isVirtual()) {
					M_LOGGER
					.log(
							Level.SEVERE,
							CNAME
							+ "(deleteLDAPUsers): User not found");
					throw WebServiceHelper.createFault(
							FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".userNotFound");
				}
				
				touchedUserList.add(userToDelete.getName());
				
				// Compares the authenticated caller's active domain with the thread user's; a
				// mismatch faults with NotAuthorized before the delete.
				if (user.getActiveDomainId() != User.getThreadUser()
						.getActiveDomainId()) {
					M_LOGGER
							.log(
									Level.SEVERE,
									CNAME
											+ "(deleteLDAPUsers): Can't touch user from another domain");
					throw WebServiceHelper
							.createFault(FaultType.NotAuthorized);
				}				

				userToDelete.delete(tranz);
			}
			
            // The administrator check and the audit entry run only when at least one user was
            // deleted; the group searched is the built-in DSView administrators group, type 1, of
            // the active domain.
            if(!touchedUserList.isEmpty()){
            	UserGroup ug = UserGroup.find(tranz, "m_lDomainId = ? AND m_nType = ? AND m_szName = ?", new Object[]{new Long(lDomain),
            		new Integer(1), "usergroups.built-in.dsview.admin" });
                                
            	boolean bHasAdmin = false;
            	int nExternalAdmins = 0;
                Iterator iter = (ug.getUsersViaUserGroupMapping(tranz)).iterator();
                
				// Scanning stops at the first member whose auth server type is 1; nExternalAdmins
				// counts members seen before that point whose type is not
				// AuthServer.AUTH_SERVER_TYPE_INTERNAL, and it only selects the wording of the log
				// message below.
				while(!bHasAdmin && iter.hasNext()) {
                	User adminUser = (User)iter.next();
                	bHasAdmin = adminUser.getAuthServer(tranz).getType()
            		== 1;
                	if(adminUser.getAuthServer(tranz).getType() != AuthServer.AUTH_SERVER_TYPE_INTERNAL){
                		nExternalAdmins++;
                	}
                }
				
				// The rule applies only in the top-level domain: with no type-1 administrator
				// left, the touched list is cleared, rollback is requested and a lastAdmin fault
				// is thrown, so no audit entry is written.
				if (User.getThreadUser().getActiveDomainId() == Domain
							.findTopLevelDomain().getOid() && !bHasAdmin) {	
					touchedUserList.clear();
					tranz.setRollbackOnly();
					if(nExternalAdmins == 0){
						M_LOGGER
						.log(
								Level.SEVERE,
								CNAME
								+ "(deleteLDAPUsers): Couldn't delete the last DSView admin");
					} else {
						M_LOGGER
						.log(
								Level.SEVERE,
								CNAME
								+ "(deleteLDAPUsers): Couldn't delete the last internal DSView admin");
					}
					throw WebServiceHelper.createFault(FaultType.SystemError, WS_LDAPUSER_FAULT + ".lastAdmin");
				}
				dluResTy.set_return(SUCCESSFUL_OPERATION);
				M_LOGGER.log(Level.INFO, CNAME + "(deleteLDAPUser): Started");
				
				Domain dom = User.getThreadUser().getActiveDomain();
		    	String szAdmin = User.getThreadUser().getName();
		    	// audit entry
		    	String szUsers = "";
		    	// Deleted names are joined with a NUL character between them, so names "a" and "b"
		    	// become "a\0b" with no trailing separator, and logged as one audit argument.
		    	Iterator iter1 = touchedUserList.iterator();
		    	while (iter1.hasNext())
		    	{
		    		szUsers = szUsers + (String) iter1.next();
		    		if (iter1.hasNext())
		    		{
		    			szUsers = szUsers + (char) 0;
		    		}
		    	}
		    	AuditLogService.log(dom, AuditEvent.EVENT_USERFILE_DELETED, szAdmin, new String[] { szUsers });
            }
		}catch (SQLException sqle) {
			M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
			tranz.setRollbackOnly();
			throw WebServiceHelper.createFault(FaultType.SystemError);
		}finally {
			tranz.end();
		}
		return dluResTy;
	}

	/**
	 * Updates one directory user's preemption level, full name, name and group memberships in one
	 * transaction. Group entries to remove and to add are resolved before anything changes; the
	 * user record is saved, removals are applied before additions, and finally, if the user had
	 * been a DSView administrator, the top-level domain must still hold an administrator with an
	 * internal authentication entry.
	 */
	public static ModifyLDAPUsersResponseType modifyLDAPUsers(
			ModifyLDAPUsers parameters) throws RemoteException {
		M_LOGGER.log(Level.INFO, CNAME + "(modifyLDAPUsers): Started");
		User user = WebServiceHelper.checkAuthentication();

		ModifyLDAPUsersResponseType mluResTy = new ModifyLDAPUsersResponseType();
		mluResTy.setVersion("1.0");
		mluResTy.set_return(-1);

		ModifyLDAPUsersRequestType mluReqTy = parameters
				.getModifyLDAPUsersRequest();
		String ldapServer = mluReqTy.getLdapServer();
		if(ldapServer != null) {
			ldapServer = ldapServer.replace("?", "");
		}
		LDAPUserDetail ldapUser = mluReqTy.getLdapUserDetail();
		if(ldapUser != null) {
			ldapUser.setUserName(ldapUser.getUserName().replace("?", ""));
		}
		
		String newName = mluReqTy.getNewName();
		if(newName != null) {
			newName = newName.replace("?", "");
		}
		String fullName = mluReqTy.getFullName();
		if(fullName != null) {
			fullName = fullName.replace("?", "");
		}
		UserGroupDetail[] toAddUserGroups = mluReqTy.getToAddUserGroupsDetail() != null ? mluReqTy.getToAddUserGroupsDetail() : new UserGroupDetail[0];
		if(toAddUserGroups != null && toAddUserGroups.length > 0) {
			for(UserGroupDetail ugd:toAddUserGroups) {
				ugd.setGroupId(ugd.getGroupId().replace("?", ""));
				ugd.setGroupName(ugd.getGroupName().replace("?", ""));
				ugd.setGroupType(ugd.getGroupType().replace("?", ""));
				
				if(!ugd.getGroupId().matches("^|\\d+$")) {
					M_LOGGER.log(Level.SEVERE, CNAME + "(modifyLDAPUsers) Completed Unsuccessfully: Invalid user group id");
					throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".invalidUserGroupId");
				}
				
				if(!ugd.getGroupType().matches("^|[1-2]$")) {
					M_LOGGER.log(Level.SEVERE, CNAME + "(modifyLDAPUsers) Completed Unsuccessfully: Invalid user group type");
					throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".invalidUserGroupType");
				}
			}
		}
		
		UserGroupDetail[] toRemoveUserGroups = mluReqTy.getToRemoveUserGroupsDetail() != null ? mluReqTy.getToRemoveUserGroupsDetail() : new UserGroupDetail[0];
		if(toRemoveUserGroups != null && toRemoveUserGroups.length > 0) {
			for(UserGroupDetail ugd:toRemoveUserGroups) {
				ugd.setGroupId(ugd.getGroupId().replace("?", ""));
				ugd.setGroupName(ugd.getGroupName().replace("?", ""));
				ugd.setGroupType(ugd.getGroupType().replace("?", ""));
				
				if(!ugd.getGroupId().matches("^|\\d+$")) {
					M_LOGGER.log(Level.SEVERE, CNAME + "(modifyLDAPUsers) Completed Unsuccessfully: Invalid user group id");
					throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".invalidUserGroupId");
				}
				
				if(!ugd.getGroupType().matches("^|[1-2]$")) {
					M_LOGGER.log(Level.SEVERE, CNAME + "(modifyLDAPUsers) Completed Unsuccessfully: Invalid user group type");
					throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".invalidUserGroupType");
				}
			}
		}
		
		String preemption_level = mluReqTy.getPreemptionLevel();
		if(preemption_level != null)
			preemption_level = preemption_level.replace("?", "");
		
		// Unlike addLDAPUsers, an empty level passes here and leaves the stored level unchanged; a
		// non-empty one must be one digit from 1 to 4.
		if (preemption_level != null && !preemption_level.toString().matches("^|[1-4]$")) {
			M_LOGGER.log(Level.INFO, CNAME + "(modifyLDAPUsers) Completed Unsuccessfully: preemption level is not in the range (1-4)");
			throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".preemptionLevel");
		}

		try 
		{
			tranz.begin();

			if (!hasRightsToEdit(user)) {
				M_LOGGER.log(Level.INFO, CNAME + "(modifyLDAPUsers) Completed Unsuccessfully: User with not enough rights");
				throw WebServiceHelper.createFault(FaultType.NotAuthorized);
			}
			
			// getLDAPUser faults on its own when a named server is unknown; a null result means no
			// non-virtual user of that name exists on the selected servers.
			User userToEdit = getLDAPUser(tranz, ldapUser, user, ldapServer);
			
			if(userToEdit == null) {
				M_LOGGER
				.log(
						Level.SEVERE,
						CNAME
								+ "(modifyLDAPUsers): Couldn't find the user provided");
				throw WebServiceHelper
						.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".userNotFound");
			}
			
			List<UserGroup> lstUgsToRemove = new ArrayList<UserGroup>();
			// toRemoveUserGroups and toAddUserGroups are empty arrays when omitted from the request.
			for(UserGroupDetail toRemoveUserGroup : toRemoveUserGroups) {
				if((toRemoveUserGroup.getGroupId() == null || (toRemoveUserGroup.getGroupId() != null && toRemoveUserGroup.getGroupId().isEmpty()))
						&& (toRemoveUserGroup.getGroupName() == null || toRemoveUserGroup.getGroupName().isEmpty())) {
					continue;
				}
				UserGroup ug = getInternalUserGroup(tranz, toRemoveUserGroup);
				if(ug == null) {
					M_LOGGER.log(Level.SEVERE, "(modifyLDAPUsers) Invalid User group: {0}", "The user group to be removed cannot be found");
					throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".userGroupNotFound");
				}
				
				lstUgsToRemove.add(ug);
			}
			
			List<UserGroup> lstUgsToAdd = new ArrayList<UserGroup>();
			for(UserGroupDetail toAddUserGroup : toAddUserGroups) {
				if((toAddUserGroup.getGroupId() == null || (toAddUserGroup.getGroupId() != null && toAddUserGroup.getGroupId().isEmpty()))
						&& (toAddUserGroup.getGroupName() == null || toAddUserGroup.getGroupName().isEmpty())) {
					continue;
				}
				UserGroup ug = getInternalUserGroup(tranz, toAddUserGroup);
				if(ug == null) {
					M_LOGGER.log(Level.SEVERE, "(modifyLDAPUsers) Invalid User group: {0}", "The user group to be added cannot be found");
					throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".userGroupNotFound");
				}
				
				lstUgsToAdd.add(ug);
			}

			// Each field changes only when a non-empty value was sent; empty or missing values
			// keep what is stored.
			if (preemption_level != null && !preemption_level.isEmpty()) {
				userToEdit.setPreemptionLevel(Integer
						.valueOf(preemption_level));
			}
			if (fullName != null && !fullName.isEmpty()) {
				userToEdit.setFullName(fullName);
			}

			// A rename needs the server to be named and the new name to exist in its directory;
			// when the directory lacks the name, the rename is skipped without a fault while the
			// other changes still apply.
			if (newName != null && !newName.isEmpty()) {
				AuthServer as = getLDAPAuthServer(tranz, user, ldapServer);
				if(as == null) {
					M_LOGGER.log(Level.SEVERE, "(modifyLDAPUsers) AuthServer failed: {0}", "There is no specified auth server");
					throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".authServerNotFound");
				}
				AuthenticatorInterface auth = as.getAuthenticator();
				if(auth.userExists(newName, null))
				userToEdit.setName(newName);
			}
			userToEdit.save(tranz);
			
			// Check group and DSView admins 
			UserGroup ugDSViewAdmins = UserGroup.find(tranz, "m_lDomainId = ? AND m_nType = ? AND m_szName = ?", new Object[]{new Long(userToEdit.getActiveDomainId()),
                new Integer(1), "usergroups.built-in.dsview.admin" });
            
            // bWasAdmin is taken before the group changes, so it reflects membership in the
            // built-in DSView administrators group of the user's active domain as stored before
            // this request.
            boolean bWasAdmin = (UserGroupMapping.count(tranz, "m_lUserGroupId = ? AND m_lUserId = ?", new Object[] {ugDSViewAdmins, userToEdit}) > 0);
			
            //Remove userGroups 
			List ugms = UserGroupMapping.findAllByUser(tranz, userToEdit);
			// Each group to remove deletes one matching mapping and also drops it from ugms, so
			// the add step below compares against the membership left after removals; a group the
			// user is not in is ignored.
			if (ugms != null && ugms.size() > 0) {
				for(UserGroup ug:lstUgsToRemove) {										
					for(Iterator iter = ugms.iterator();iter.hasNext();) {
						UserGroupMapping ugm = (UserGroupMapping)iter.next();
						if (ugm.getUserGroup().getOid() == ug.getOid()) {
							ugm.delete(tranz);
							iter.remove();
							break;
						}
					}
				}
			}
			
			//Add userGroups
			boolean bInUserGroup = false;
			// A group is mapped only if none of the user's remaining mappings points to it;
			// bInUserGroup is reset after each group so one match does not suppress the next.
			for(UserGroup ug:lstUgsToAdd) {
				Iterator iter2 = ugms.iterator();
				while (iter2.hasNext()) 
				{
					UserGroupMapping ugm2 = (UserGroupMapping)iter2.next();
					if (ugm2.getUserGroup(tranz).getOid() == ug.getOid()) {
						bInUserGroup = true;
						break;
					}
				}
				
				if (!bInUserGroup) {
					UserGroupMapping ugmToAdd = GlobalInjectService.getService(UserGroupMapping.class);
					ugmToAdd.setUser(userToEdit);
					ugmToAdd.setUserGroup(ug);
					ugmToAdd.save(tranz);
				}
				bInUserGroup = false;
			}
			
			// Only a user who was in the administrators group triggers the check, which scans the
			// group's current members for one with an internal authentication entry.
			if (bWasAdmin) {	
            	// the top-level domain must keep at least one internally authenticated DSView admin
            	boolean bHasAdmin = false;
            	List <User> userList = ugDSViewAdmins.getUsersViaUserGroupMapping(tranz);
            	Iterator iter = userList.iterator();
            	while (iter.hasNext() && !bHasAdmin) {
            		User groupUser = (User)iter.next();
            		if (groupUser.getIntAuthenticationEntry(tranz) != null) {
            			bHasAdmin = true;
            		}
            	}             	
            	// Outside the top-level domain the check never faults; inside it, finding no such
            	// member requests rollback of the whole modification, including the field changes
            	// saved above.
            	if (User.getThreadUser().getActiveDomainId() == Domain
						.findTopLevelDomain().getOid() && !bHasAdmin) {
            		M_LOGGER
	    			.log(
	    				Level.SEVERE,
	    				CNAME
	    						+ "(modifyLDAPUsers): Couldn't delete the last DSView admin");
            		tranz.setRollbackOnly();
            		throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".lastAdmin");
            	}
            }				
			mluResTy.set_return(SUCCESSFUL_OPERATION);
			M_LOGGER.log(Level.INFO, CNAME + "(modifyLDAPUsers): Started");
			
			String szAdmin = User.getThreadUser().getName();
			// The audit entry carries the user's name as it stands after any rename.
			AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_USER_MODIFIED, szAdmin, new String[] { userToEdit.getName() });
		} catch (SQLException sqle) 
		{
			M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
			tranz.setRollbackOnly();
			throw WebServiceHelper.createFault(FaultType.SystemError);
		} finally {
			tranz.end();
		}
		return mluResTy;
	}

	/**
	 * Lists the active domain's non-virtual users of the named type-2 server, or of every type-2
	 * server when none is named, optionally narrowed to members of one user group and to names
	 * containing a search string. Each result carries the user's name, comma-joined group display
	 * names, preemption level and auth server name.
	 */
	public static GetLDAPUsersResponseType getLDAPUsers(GetLDAPUsers parameters)
			throws RemoteException {
		M_LOGGER.log(Level.INFO, CNAME + "(getLDAPUsers): Started");
		
		User user = WebServiceHelper.checkAuthentication();

		GetLDAPUsersResponseType gluResTy = new GetLDAPUsersResponseType();
		gluResTy.setVersion("1.0");

		GetLDAPUsersRequestType gluReqTy = parameters.getGetLDAPUsersRequest();

		String szSearch = gluReqTy.getSearchString();
		if (szSearch != null) {
			szSearch = szSearch.replace("?", "");
		}
		UserGroupDetail userGroup = gluReqTy.getUserGroupDetail();
		if(userGroup != null) {
			userGroup.setGroupId(userGroup.getGroupId().replace("?", ""));
			userGroup.setGroupName(userGroup.getGroupName().replace("?", ""));
			userGroup.setGroupType(userGroup.getGroupType().replace("?", ""));
			
			if(!userGroup.getGroupId().matches("^|\\d+$")) {
				M_LOGGER.log(Level.SEVERE, CNAME + "(getLDAPUsers) Completed Unsuccessfully: Invalid user group id");
				throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".invalidUserGroupId");
			}
			
			if(!userGroup.getGroupType().matches("^|[1-2]$")) {
				M_LOGGER.log(Level.SEVERE, CNAME + "(getLDAPUsers) Completed Unsuccessfully: Invalid user group type");
				throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".invalidUserGroupType");
			}
		}
		
		String ldapServer = gluReqTy.getLdapServer();
		if(ldapServer != null) {
			ldapServer = ldapServer.replace("?", "");
		}
		
		try {
			if (!hasRightsToView(user)) {
				M_LOGGER
						.log(
								Level.INFO,
								CNAME
										+ "(getLDAPUsers) Completed Unsuccessfully: User with not enough rights");
				throw WebServiceHelper.createFault(FaultType.NotAuthorized);
			}
			
			List lstUsers = new ArrayList();
			lstUsers = getLDAPUsers(tranz, user, ldapServer);
			// An empty result is only logged; the filters below keep it empty and an empty array
			// is returned.
			if(lstUsers == null || lstUsers.isEmpty()) {
				M_LOGGER
	            .log(Level.INFO, CNAME
	                    + "(getLDAPUsers) Completed Unsuccessfully: No LDAP users found");
			}
						
			// The group filter applies only when an id or name is given; an unknown group faults,
			// and a group with no mappings empties the result.
			if(userGroup != null && ((userGroup.getGroupId() != null && !userGroup.getGroupId().isEmpty()) ||
					(userGroup.getGroupName() != null && !userGroup.getGroupName().isEmpty()))) {	
				UserGroup ug = getInternalUserGroup(tranz, userGroup);
				
				if(ug == null) {
					M_LOGGER.log(Level.INFO, CNAME
		                    + "(getLDAPUsers) : Invalid Group Name");
					throw WebServiceHelper.createFault(
							FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".userGroupNotFound");
				}
				
				List ugms = UserGroupMapping.findAll(tranz, "m_lUserGroupId = ?", ug);
				if(ugms != null && !ugms.isEmpty()) {
					int i = 0;
					// For each user, i counts mappings passed before a match; reaching ugms.size()
					// means no mapping of the group names this user, so the user is removed. With
					// 3 mappings and no match, i ends at 3 and the user is dropped.
					for(Iterator it = lstUsers.iterator(); it.hasNext(); ) {
						i = 0;
						User user2 = (User)it.next();
						for (Iterator iter = ugms.iterator(); iter.hasNext(); ) {
							UserGroupMapping ugm = (UserGroupMapping)iter.next();
							if (ugm.getUser().getOid() == user2.getOid()) {
								break;
							}
							i++;
						}					
						if(i == ugms.size())
						it.remove();
						
					}
				}else {
					M_LOGGER.log(Level.INFO, CNAME
		                    + "(getLDAPUsers) Completed Unsuccessfully: No LDAP users found");
						lstUsers = new ArrayList();
				}				
			}
			

			// Name matching is a case-insensitive substring test: "adm" keeps "Admin1" and drops
			// "jdoe".
			if(szSearch != null && !szSearch.isEmpty()) {
				szSearch = szSearch.toLowerCase();
				for(Iterator iter = lstUsers.iterator();iter.hasNext();) {					
					User iterUser = (User)iter.next();
					if (iterUser.getName().toLowerCase().indexOf(szSearch) == -1) {
						iter.remove();
					}
				}
			}
			
			// The array is sized after filtering, so the loop below fills every slot.
			UserDetailsToDisplay[] udToDisplays = new UserDetailsToDisplay[lstUsers.size()];
			int n = 0;
			// One builder serves every user and is emptied after each entry, so group names never
			// carry over from one user to the next.
			StringBuilder sb = new StringBuilder();
			for(Iterator iter = lstUsers.iterator();iter.hasNext();) {
				User iterUser = (User)iter.next();
				AuthServer authServer = iterUser.getAuthServer(tranz);
				List lstUgms = UserGroupMapping.findAllByUser(tranz, iterUser);
				for(Iterator it = lstUgms.iterator();it.hasNext();) {
					UserGroupMapping ugm = (UserGroupMapping)it.next();
					sb.append(ugm.getUserGroup(tranz).getDisplayName()).append(",");
				}
				// Group names are comma-joined with the trailing comma cut; with no groups the
				// builder stays empty.
				udToDisplays[n++] = new UserDetailsToDisplay(iterUser.getName(), 
						sb.length() > 0 && sb.substring(sb.length() - 1, sb.length()).equals(",") ? sb.substring(0, sb.length() - 1):sb.toString(), iterUser.getPreemptionLevel(), authServer.getName());
				sb.delete(0, sb.length());
			}			
			gluResTy.set_return(udToDisplays);
		} catch (SQLException sqle) {
			M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}",sqle.getMessage());
			throw WebServiceHelper.createFault(FaultType.SystemError);
		}
		M_LOGGER.log(Level.INFO, CNAME + "(getLDAPUsers): Completed");
		return gluResTy;
	}

	/**
	 * Allows every right offset 0 to 9 for each requested user on each requested unit and unit
	 * group. Users, units and unit groups are resolved before any change, and at least one unit or
	 * unit group must resolve. A target without a rights record for the user gets a new one built
	 * from these masks; an existing record goes through addRightToLDAPUser, which sets the ten
	 * allow flags and leaves every other position as stored.
	 */
	public static AddRightsToLDAPUserResponseType addRightsToLDAPUser(
			AddRightsToLDAPUser parameters) throws RemoteException {
		M_LOGGER
				.log(Level.INFO, CNAME + "(addRightsToLDAPUser): Started");
		User user = WebServiceHelper.checkAuthentication();

		AddRightsToLDAPUserResponseType artluResTy = new AddRightsToLDAPUserResponseType();
		artluResTy.setVersion("1.0");

		AddRightsToLDAPUserRequestType artluReqTy = parameters.getAddRightsToLDAPUserRequest();
		LDAPUserDetail[] users = artluReqTy.getLdapUsersDetail();
		if(users != null && users.length > 0){
			for(LDAPUserDetail ldapUser:users) {
				ldapUser.setUserName(ldapUser.getUserName().replace("?", ""));
			}
		}
		
		// A missing unit or unit-group list becomes an empty array; entries whose id and name are
		// both empty are skipped later, so blank entries count as absent.
		UnitDetail[] units = artluReqTy.getListOfUnits() != null ? artluReqTy.getListOfUnits() : new UnitDetail[0];
		if(units != null && units.length > 0) {
			for(UnitDetail unit:units) {
				unit.setUnitId(unit.getUnitId().replace("?", ""));
				unit.setUnitName(unit.getUnitName().replace("?", ""));
			}
		}
		
		UnitGroupDetail[] unitGroups = artluReqTy.getListOfUnitGroups() != null ? artluReqTy.getListOfUnitGroups() : new UnitGroupDetail[0];
		if(unitGroups != null && unitGroups.length > 0) {
			for(UnitGroupDetail ug:unitGroups) {
				ug.setUnitGroupId(ug.getUnitGroupId().replace("?", ""));
				ug.setUnitGroupName(ug.getUnitGroupName().replace("?", ""));
			}
		}
		
		String ldapServer = artluReqTy.getLdapServer();
		if(ldapServer != null) {
			ldapServer = ldapServer.replace("?", "");
		}
		
		try {
			tranz.begin();

			if (!hasRightsToEdit(user)) {
				M_LOGGER
						.log(
								Level.INFO,
								CNAME
										+ "(addRightsToLDAPUser) Completed Unsuccessfully: User with not enough rights");
				throw WebServiceHelper.createFault(FaultType.NotAuthorized);
			}
			
			List<User> lstUsers = new ArrayList<User>();
			for(LDAPUserDetail ldapUser:users) {
				User user_ldap = getLDAPUser(tranz, ldapUser, user, ldapServer);
				if(user_ldap == null) {
					M_LOGGER
					.log(
							Level.INFO,
							CNAME
							+ "(addRightsToLDAPUser) Completed Unsuccessfully: Invalid Username");
					throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".userNotFound");
				}
				lstUsers.add(user_ldap);
			}
						
			List<Unit> lstUnits = new ArrayList<Unit>();
			boolean bHasUnits = false;
			// bHasUnits turns true only for an entry that resolved, so a request whose lists hold
			// only blank entries faults with noUnitOrUnitGroup.
			for(int i = 0;i < units.length;i++)
			{
				if((units[i].getUnitId() == null || (units[i].getUnitId() != null && units[i].getUnitId().isEmpty()))
						&& (units[i].getUnitName() == null || units[i].getUnitName().isEmpty()))
				{
					continue;
				}
				
				Unit unitDetail = getInternalUnit(tranz, units[i]);
				if(unitDetail == null) {
					M_LOGGER
					.log(
							Level.INFO,
							CNAME
							+ "(addRightsToLDAPUser) Completed Unsuccessfully: Invalid Unitoid");
					throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".unitNotFound");
				}
				lstUnits.add(unitDetail);				
				bHasUnits = true;
			}
			
			List <UnitGroup> lstUnitGroups = new ArrayList<UnitGroup>();			
			for(int i = 0;i < unitGroups.length;i++)
			{
				if((unitGroups[i].getUnitGroupId() == null || (unitGroups[i].getUnitGroupId() != null && unitGroups[i].getUnitGroupId().isEmpty()))
						&& (unitGroups[i].getUnitGroupName() == null || unitGroups[i].getUnitGroupName().isEmpty()))
				{
					continue;
				}
				
				UnitGroup ug = getInternalUnitGroup(tranz, unitGroups[i]);
				if(ug == null) {
					M_LOGGER
					.log(
							Level.INFO,
							CNAME
							+ "(addRightsToLDAPUser) Completed Unsuccessfully: Invalid UnitGroupoid");
					throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".unitGroupNotFound");
				}
				lstUnitGroups.add(ug);				
				bHasUnits = true;
			}
			
			if(!bHasUnits) {
				M_LOGGER
				.log(
						Level.INFO,
						CNAME
						+ "(addRightsToLDAPUser) Completed Unsuccessfully: At least one unit or unit group is necessary");
				throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".noUnitOrUnitGroup");
			}

			// allow, deny and inherit states, 32 flags each
			String tempRight = "TTTTTTTTTTFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
			// Only the first ten allow positions are 'T'; the new record's masks come from these
			// three sections through Rights.getUpdatedRights.
			String szAllowRights = tempRight.substring(0, 32);
			String szDenyRights = tempRight.substring(32, 64);
			String szInheritRights = tempRight.substring(64, 96);

			Rights r = new Rights();		
			r = Rights.getUpdatedRights(r, szAllowRights, szDenyRights,szInheritRights);
			
			for(User userDetail: lstUsers) {
				Unit unit = null;
				for(Iterator iter = lstUnits.iterator();iter.hasNext();) {
					unit = (Unit)iter.next();
					// Unit records are looked up by target and user oid; the unit-group lookup
					// below names the same two columns in the other order, with parameters to
					// match.
					UserRight ur = UserRight.find(tranz,
							"m_lTargetId = ? AND m_lGroupId = ?",
							new Object[] { new Long(unit.getOid()), new Long(userDetail.getOid()) });
					if (ur == null) {
						ur = GlobalInjectService.getService(UserRight.class);
						ur.setAllowRights(r.getAllowMask());
						ur.setDenyRights(r.getDenyMask());
						// The stored inherit field receives the inverse of the inherit mask, as
						// addRightToLDAPUser and removeRightFromUser also write it.
						ur.setInheritRights(r.getInverseInheritMask());
						ur.setGroupId(userDetail.getOid());
						ur.setTargetId(unit.getOid());
						ur.save(tranz);
					} else {
						addRightToLDAPUser(ur, r, tempRight, unit.getOid(), userDetail, tranz);
					}
				}
				
				UnitGroup ug = null;
				for (Iterator iter1 = lstUnitGroups.iterator(); iter1.hasNext(); )
				{
					ug = (UnitGroup) iter1.next();
					UserRight ur = UserRight.find(tranz, "m_lGroupId = ? AND m_lTargetId = ?",
							new Object[] { new Long(userDetail.getOid()),
							new Long(ug.getOid()) });
					
					if (ur == null)
					{
						ur = GlobalInjectService.getService(UserRight.class);
						ur.setAllowRights(r.getAllowMask());
						ur.setDenyRights(r.getDenyMask());
						ur.setInheritRights(r.getInverseInheritMask());
						ur.setGroupId(userDetail.getOid());
						ur.setTargetId(ug.getOid());
						ur.save(tranz);
					} else {
						addRightToLDAPUser(ur, r, tempRight, ug.getOid(), userDetail, tranz);
					}
				}
			}
			artluResTy.set_return(SUCCESSFUL_OPERATION);			
		} catch (SQLException sqle) {
			
			M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
			tranz.setRollbackOnly();
			throw WebServiceHelper.createFault(FaultType.SystemError);
		}finally{
			tranz.end();
		}
		M_LOGGER.log(Level.INFO, CNAME + "(addRightsToLDAPUser): Completed");
		return artluResTy;
	}

	/**
	 * Clears the allow flags of offsets 0 to 9 for each requested user on each requested unit and
	 * unit group, keeping every deny and inherit position as stored. Unlike addRightsToLDAPUser, a
	 * target with no rights record for the user faults with userRightNotFound instead of getting a
	 * new record.
	 */
	public static RemoveRightsFromLDAPUserResponseType removeRightsFromLDAPUser(
			RemoveRightsFromLDAPUser parameters) throws RemoteException {
		M_LOGGER.log(Level.INFO, CNAME + "(removeRightsFromLDAPUser): Started");
		User user = WebServiceHelper.checkAuthentication();

		RemoveRightsFromLDAPUserResponseType rrfluResTy = new RemoveRightsFromLDAPUserResponseType();
		rrfluResTy.setVersion("1.0");

		RemoveRightsFromLDAPUserRequestType rrfluReqTy = parameters.getRemoveRightsFromLDAPUserRequest();
		LDAPUserDetail[] users = rrfluReqTy.getLdapUsersDetail();
		if(users != null && users.length > 0){
			for(LDAPUserDetail ldapUser:users) {
				ldapUser.setUserName(ldapUser.getUserName().replace("?", ""));
			}
		}
		
		UnitDetail[] units = rrfluReqTy.getListOfUnits() != null ? rrfluReqTy.getListOfUnits() : new UnitDetail[0];
		if(units != null && units.length > 0) {
			for(UnitDetail unit:units) {
				unit.setUnitId(unit.getUnitId().replace("?", ""));
				unit.setUnitName(unit.getUnitName().replace("?", ""));
			}
		}
		
		UnitGroupDetail[] unitGroups = rrfluReqTy.getListOfUnitGroups() != null ? rrfluReqTy.getListOfUnitGroups() : new UnitGroupDetail[0];
		if(unitGroups != null && unitGroups.length > 0) {
			for(UnitGroupDetail ug:unitGroups) {
				ug.setUnitGroupId(ug.getUnitGroupId().replace("?", ""));
				ug.setUnitGroupName(ug.getUnitGroupName().replace("?", ""));
			}
		}
		
		String ldapServer = rrfluReqTy.getLdapServer();
		if(ldapServer != null) {
			ldapServer = ldapServer.replace("?", "");
		}
		
		try {
			tranz.begin();

			if (!hasRightsToEdit(user)) {
				M_LOGGER
						.log(
								Level.INFO,
								CNAME
										+ "(removeRightsFromLDAPUser) Completed Unsuccessfully: User with not enough rights");
				throw WebServiceHelper.createFault(FaultType.NotAuthorized);
			}
			
			List<User> lstUsers = new ArrayList<User>();
			for(LDAPUserDetail ldapUser:users) {
				User user_ldap = getLDAPUser(tranz, ldapUser, user, ldapServer);
				if(user_ldap == null) {
					M_LOGGER
					.log(
							Level.INFO,
							CNAME
							+ "(removeRightsFromLDAPUser) Completed Unsuccessfully: Invalid Username");
					throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".userNotFound");
				}
				lstUsers.add(user_ldap);
			}
						
			List<Unit> lstUnits = new ArrayList<Unit>();
			boolean bHasUnits = false;
			for(int i = 0;i < units.length;i++)
			{
				if((units[i].getUnitId() == null || (units[i].getUnitId() != null && units[i].getUnitId().isEmpty()))
						&& (units[i].getUnitName() == null || units[i].getUnitName().isEmpty()))
				{
					continue;
				}
				
				Unit unitDetail = getInternalUnit(tranz, units[i]);
				if(unitDetail == null) {
					M_LOGGER
					.log(
							Level.INFO,
							CNAME
							+ "(removeRightsFromLDAPUser) Completed Unsuccessfully: Invalid Unitoid");
					throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".unitNotFound");
				}
				lstUnits.add(unitDetail);				
				bHasUnits = true;
			}
			
			List <UnitGroup> lstUnitGroups = new ArrayList<UnitGroup>();			
			for(int i = 0;i < unitGroups.length;i++)
			{
				if((unitGroups[i].getUnitGroupId() == null || (unitGroups[i].getUnitGroupId() != null && unitGroups[i].getUnitGroupId().isEmpty()))
						&& (unitGroups[i].getUnitGroupName() == null || unitGroups[i].getUnitGroupName().isEmpty()))
				{
					continue;
				}
				
				UnitGroup ug = getInternalUnitGroup(tranz, unitGroups[i]);
				if(ug == null) {
					M_LOGGER
					.log(
							Level.INFO,
							CNAME
							+ "(removeRightsFromLDAPUser) Completed Unsuccessfully: Invalid UnitGroupoid");
					throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".unitGroupNotFound");
				}
				lstUnitGroups.add(ug);				
				bHasUnits = true;
			}
			
			if(!bHasUnits) {
				M_LOGGER
				.log(
						Level.INFO,
						CNAME
						+ "(removeRightsFromLDAPUser) Completed Unsuccessfully: At least one unit or unit group is necessary");
				throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".noUnitOrUnitGroup");
			}

			// With combineDeleteRights a position stays 'T' only if it is 'T' both here and in the
			// stored states, so the ten leading 'F' clear allow offsets 0 to 9 and the 'T'
			// everywhere else preserves the rest.
			String tempRight = "FFFFFFFFFFTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTT";

			// An empty Rights is handed to each removeRightFromUser call as the base that
			// Rights.getUpdatedRights fills from the merged strings.
			Rights r = new Rights();		
			
			for(User userDetail: lstUsers) {
				Unit unit = null;
				for(Iterator iter = lstUnits.iterator();iter.hasNext();) {
					unit = (Unit)iter.next();
					UserRight ur = UserRight.find(tranz,
							"m_lTargetId = ? AND m_lGroupId = ?",
							new Object[] { new Long(unit.getOid()), new Long(userDetail.getOid()) });
					if (ur == null) {
						M_LOGGER
						.log(
								Level.INFO,
								CNAME
								+ "(removeRightsFromUser): The user right doesn't exist in the database");
						throw WebServiceHelper.createFault(
								FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".userRightNotFound");
					}
					
					removeRightFromUser(ur, r, tempRight, unit.getOid(), userDetail, tranz);					
				}
				
				UnitGroup ug = null;
				for (Iterator iter1 = lstUnitGroups.iterator(); iter1.hasNext(); )
				{
					ug = (UnitGroup) iter1.next();
					UserRight ur = UserRight.find(tranz, "m_lGroupId = ? AND m_lTargetId = ?",
							new Object[] { new Long(userDetail.getOid()),
							new Long(ug.getOid()) });
					
					if (ur == null)
					{
						M_LOGGER
						.log(
								Level.INFO,
								CNAME
								+ "(removeRightsFromUser): The user right doesn't exist in the database");
						throw WebServiceHelper.createFault(
								FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".userRightNotFound");
					}
					
					removeRightFromUser(ur, r, tempRight, ug.getOid(), userDetail, tranz);					
				}
			}
			rrfluResTy.set_return(SUCCESSFUL_OPERATION);
		} catch (SQLException sqle) {
			M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}",sqle.getMessage());
			tranz.setRollbackOnly();
			throw WebServiceHelper.createFault(FaultType.SystemError);
		}finally {
			tranz.end();
		}
		
		M_LOGGER.log(Level.INFO, CNAME + "(removeRightsFromUser): Completed");
		return rrfluResTy;
	}

	/**
	 * Sets chosen rights to Allow, Deny or Inherit, or removes them, for each requested user on
	 * each requested unit and unit group. The request is encoded into two 96-character strings:
	 * tempRight marks what to set, tempRemoveRight marks what to clear. The set pass runs in one
	 * transaction and ends it; the removal pass opens a second one, so a fault there does not
	 * reach the first, which has already ended.
	 */
	public static ModifyRightsForLDAPUserResponseType modifyRightsForLDAPUser(
			ModifyRightsForLDAPUser parameters) throws RemoteException {
		M_LOGGER
				.log(Level.INFO, CNAME + "(modifyRightsForLDAPUser): Started");
		User user = WebServiceHelper.checkAuthentication();

		ModifyRightsForLDAPUserResponseType mrfluResTy = new ModifyRightsForLDAPUserResponseType();
		mrfluResTy.setVersion("1.0");

		ModifyRightsForLDAPUserRequestType mrfluReqTy = parameters.getModifyRightsForLDAPUserRequest();
		LDAPUserDetail[] users = mrfluReqTy.getLdapUsersDetail();
		if(users != null && users.length > 0){
			for(LDAPUserDetail ldapUser:users) {
				ldapUser.setUserName(ldapUser.getUserName().replace("?", ""));
			}
		}
		
		// Holds every right change in the request, whether it sets or removes a right.
		RightDetail[] toAddRights = mrfluReqTy.getToModifyRightsDetail();
		if(toAddRights != null && toAddRights.length > 0) {
			for(RightDetail right:toAddRights){
				right.setRightId(right.getRightId().replace("?", ""));
				right.setRightName(right.getRightName().replace("?", ""));
				right.setRightStatus(right.getRightStatus().replace("?", ""));
				
				// Right ids must be empty or one digit from 0 to 9; "10" is rejected.
				if(!right.getRightId().matches("^|[0-9]$")) {
					M_LOGGER.log(Level.INFO, CNAME
		                    + "(modifyRightsForLDAPUser) Completed Unsuccessfully: Invalid right id");
		            throw WebServiceHelper.createFault(
		                    FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".invalidRightId");
				}
				
				// Status must be empty or exactly Allow, Deny or Inherit, case-sensitive, matching
				// the keys of right_Status.
				if(!right.getRightStatus().matches("^|Allow|Deny|Inherit")) {
					M_LOGGER.log(Level.INFO, CNAME
		                    + "(modifyRightsForLDAPUser) Completed Unsuccessfully: Invalid right status");
		            throw WebServiceHelper.createFault(
		                    FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".invalidRightStatus");
				}
			}
		}
		
		UnitDetail[] units = mrfluReqTy.getListOfUnits() != null ? mrfluReqTy.getListOfUnits() : new UnitDetail[0];
		if(units != null && units.length > 0) {
			for(UnitDetail unit:units) {
				unit.setUnitId(unit.getUnitId().replace("?", ""));
				unit.setUnitName(unit.getUnitName().replace("?", ""));
			}
		}
		
		UnitGroupDetail[] unitGroups = mrfluReqTy.getListOfUnitGroups() != null ? mrfluReqTy.getListOfUnitGroups() : new UnitGroupDetail[0];
		if(unitGroups != null && unitGroups.length > 0) {
			for(UnitGroupDetail ug:unitGroups) {
				ug.setUnitGroupId(ug.getUnitGroupId().replace("?", ""));
				ug.setUnitGroupName(ug.getUnitGroupName().replace("?", ""));
			}
		}
		
		String ldapServer = mrfluReqTy.getLdapServer();
		if(ldapServer != null) {
			ldapServer = ldapServer.replace("?", "");
		}
		
		List<User> lstUsers= null;
		List<Unit> lstUnits = null;
		List<UnitGroup> lstUnitGroups = null;
		
		// All 'T' means nothing to remove; each right with status 3 turns its position in all
		// three sections to 'F'.
		String tempRemoveRight = "TTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTT";
		try {
			tranz.begin();

			if (!hasRightsToEdit(user)) {
				M_LOGGER
						.log(
								Level.INFO,
								CNAME
										+ "(modifyRightsForLDAPUser) Completed Unsuccessfully: User with not enough rights");
				throw WebServiceHelper.createFault(FaultType.NotAuthorized);
			}
			
			lstUsers = new ArrayList<User>();
			for(LDAPUserDetail ldapUser:users) {
				User user_ldap = getLDAPUser(tranz, ldapUser, user, ldapServer);
				if(user_ldap == null) {
					M_LOGGER
					.log(
							Level.INFO,
							CNAME
							+ "(modifyRightsForLDAPUser) Completed Unsuccessfully: Invalid Username");
					throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".userNotFound");
				}
				lstUsers.add(user_ldap);
			}
						
			lstUnits = new ArrayList<Unit>();
			boolean bHasUnits = false;
			for(int i = 0;i < units.length;i++)
			{
				if((units[i].getUnitId() == null || (units[i].getUnitId() != null && units[i].getUnitId().isEmpty()))
						&& (units[i].getUnitName() == null || units[i].getUnitName().isEmpty()))
				{
					continue;
				}
				
				Unit unitDetail = getInternalUnit(tranz, units[i]);
				if(unitDetail == null) {
					M_LOGGER
					.log(
							Level.INFO,
							CNAME
							+ "(modifyRightsForLDAPUser) Completed Unsuccessfully: Invalid Unitoid");
					throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".unitNotFound");
				}
				lstUnits.add(unitDetail);				
				bHasUnits = true;
			}
			
			lstUnitGroups = new ArrayList<UnitGroup>();			
			for(int i = 0;i < unitGroups.length;i++)
			{
				if((unitGroups[i].getUnitGroupId() == null || (unitGroups[i].getUnitGroupId() != null && unitGroups[i].getUnitGroupId().isEmpty()))
						&& (unitGroups[i].getUnitGroupName() == null || unitGroups[i].getUnitGroupName().isEmpty()))
				{
					continue;
				}
				
				UnitGroup ug = getInternalUnitGroup(tranz, unitGroups[i]);
				if(ug == null) {
					M_LOGGER
					.log(
							Level.INFO,
							CNAME
							+ "(modifyRightsForLDAPUser) Completed Unsuccessfully: Invalid UnitGroupoid");
					throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".unitGroupNotFound");
				}
				lstUnitGroups.add(ug);				
				bHasUnits = true;
			}
			
			if(!bHasUnits) {
				M_LOGGER
				.log(
						Level.INFO,
						CNAME
						+ "(modifyRightsForLDAPUser) Completed Unsuccessfully: At least one unit or unit group is necessary");
				throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".noUnitOrUnitGroup");
			}
		
		// toAddRights must be present here; an empty array skips the set pass, and the removal
		// pass below then finds nothing to do.
		if (toAddRights.length != 0) 
		{
			List<Integer> lstRights = new ArrayList<Integer>();
			List<Integer> lstRightStatuses = new ArrayList<Integer>();
			String val_Right = null;
			for (int i = 0; i < toAddRights.length; i++) {
				val_Right = null;
				// An id wins over a name; a name is matched after removing newlines, trimming and
				// lower-casing, so " View Data Logging\n" gives offset 9. An entry with neither is
				// skipped, and an unmatched name faults with rightNotFound.
				if (toAddRights[i].getRightId() != null && !toAddRights[i].getRightId().isEmpty()) {
					val_Right = toAddRights[i].getRightId();
				} else if (toAddRights[i].getRightName() != null && !toAddRights[i].getRightName().isEmpty()) {
					Object objTemp = Right.get(toAddRights[i].getRightName().replaceAll("\n", "").trim().toLowerCase());
					if(objTemp != null)
						val_Right = objTemp.toString();
					
				}else {
					continue;
				}

				// lstRights and lstRightStatuses stay index-aligned: each accepted entry adds one
				// offset and one status.
				if (val_Right != null) {
					lstRights.add(Integer.valueOf(val_Right));
					// status 3 marks a right to be removed
					if (!"".equals(toAddRights[i].getRightStatus())) {
						if(!"?".equals(toAddRights[i].getRightStatus()))
							lstRightStatuses.add(Integer.valueOf(right_Status.get(toAddRights[i].getRightStatus()).toString()));
						else
							lstRightStatuses.add(3);	
					} else
						lstRightStatuses.add(3);
				} else {
					M_LOGGER
							.log(
									Level.INFO,
									CNAME
											+ "(modifyRightsForLDAPUser) Completed Unsuccessfully: Invalid Right name");
					throw WebServiceHelper.createFault(
							FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".rightNotFound");
				}
			}		
		
			// tempRight starts all 'F', which combineAddRights reads as keep the stored flag; 'T'
			// sets a flag and 'f' forces it clear.
			String tempRight = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
			if(lstRights.size() > 0) {
				Integer[] intRights = new Integer[lstRights.size()];
				lstRights.toArray(intRights);
				Integer[] intRightStatuses = new Integer[lstRightStatuses.size()];
				lstRightStatuses.toArray(intRightStatuses);
				for (int i = 0; i < intRights.length; i++) {

					int nOffSet = intRights[i];
					// A removal only edits tempRemoveRight; tempRight keeps 'F' at that offset, so
					// the set pass leaves the stored flags there alone.
					if (intRightStatuses[i] == 3) {
						// The three iterations clear offset n at n, 32 + n and 64 + n; removing
						// offset 9 turns positions 9, 41 and 73 to 'F'.
						for (int it = 0; it < 3; it++) {
							String sLeft = tempRemoveRight.substring(0,
									32 * it + nOffSet);
							String sRight = tempRemoveRight.substring(32 * it
									+ nOffSet + 1);
							tempRemoveRight = sLeft + "F" + sRight;
						}
					} else {
						// The chosen section gets 'T' and the other two sections get 'f', so one
						// status replaces the others. Deny on offset 5 (status 1) writes 'T' at 37
						// and 'f' at 5 and 69: allow and inherit cleared, deny set.
						String sLeft = tempRight.substring(0,
								32 * intRightStatuses[i] + nOffSet);
						String sRight = tempRight.substring(32
								* intRightStatuses[i] + nOffSet + 1);
						tempRight = sLeft + "T" + sRight;
						if (intRightStatuses[i] == 0) {
							String szLeft = tempRight.substring(0,
									32 + nOffSet);
							String szRight = tempRight.substring(32 + nOffSet
									+ 1);
							tempRight = szLeft + "f" + szRight;
							String zLeft = tempRight.substring(0,
									64 + nOffSet);
							String zRight = tempRight.substring(64 + nOffSet
									+ 1);
							tempRight = zLeft + "f" + zRight;
						} else if (intRightStatuses[i] == 1) {
							String szLeft = tempRight.substring(0, nOffSet);
							String szRight = tempRight.substring(nOffSet + 1);
							tempRight = szLeft + "f" + szRight;
							String zLeft = tempRight.substring(0,
									64 + nOffSet);
							String zRight = tempRight.substring(64 + nOffSet
									+ 1);
							tempRight = zLeft + "f" + zRight;
						} else if (intRightStatuses[i] == 2) {
							String szLeft = tempRight.substring(0, nOffSet);
							String szRight = tempRight.substring(nOffSet + 1);
							tempRight = szLeft + "f" + szRight;
							String zLeft = tempRight.substring(0,
									32 + nOffSet);
							String zRight = tempRight.substring(32 + nOffSet
									+ 1);
							tempRight = zLeft + "f" + zRight;
						}
					}
				}
				
				
				// These sections become the masks for targets without a record; targets with one
				// are merged through addRightToLDAPUser using the same string.
				String szAllowRights = tempRight.substring(0, 32);
				String szDenyRights = tempRight.substring(32, 64);
				String szInheritRights = tempRight.substring(64, 96);
				
				Rights r = new Rights();		
				r = Rights.getUpdatedRights(r, szAllowRights, szDenyRights,szInheritRights);
				
				for(User userDetail: lstUsers)
				{
					Unit unit = null;
					for(Iterator iter = lstUnits.iterator();iter.hasNext();)
					{
						unit = (Unit)iter.next();
						UserRight ur = UserRight.find(tranz,
								"m_lTargetId = ? AND m_lGroupId = ?",
								new Object[] { new Long(unit.getOid()), new Long(userDetail.getOid()) });
						// A missing record is created from the masks built above, as in
						// addRightsToLDAPUser.
						if (ur == null) 
						{
							ur = GlobalInjectService.getService(UserRight.class);
							ur.setAllowRights(r.getAllowMask());
							ur.setDenyRights(r.getDenyMask());
							ur.setInheritRights(r.getInverseInheritMask());
							ur.setGroupId(userDetail.getOid());
							ur.setTargetId(unit.getOid());
							ur.save(tranz);
						}
						else 
						{
							addRightToLDAPUser(ur, r, tempRight, unit.getOid(), userDetail, tranz);
						}
					}
					
					UnitGroup ug = null;
					
					for (Iterator iter1 = lstUnitGroups.iterator(); iter1.hasNext(); )
					{
						ug = (UnitGroup) iter1.next();
						UserRight ur = UserRight.find(tranz, "m_lGroupId = ? AND m_lTargetId = ?", new Object[] { new Long(userDetail.getOid()),
									new Long(ug.getOid()) });
						
						if (ur == null) 
						{
							ur = GlobalInjectService.getService(UserRight.class);
							ur.setAllowRights(r.getAllowMask());
							ur.setDenyRights(r.getDenyMask());
							ur.setInheritRights(r.getInverseInheritMask());
							ur.setGroupId(userDetail.getOid());
							ur.setTargetId(ug.getOid());
							ur.save(tranz);
						}
						else 
						{
							addRightToLDAPUser(ur, r, tempRight, ug.getOid(), userDetail, tranz);
						}
					}
				}
			}
		}
		} catch (SQLException sqle) {
			
			M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
			tranz.setRollbackOnly();
			throw WebServiceHelper.createFault(FaultType.SystemError);
		}finally{
			tranz.end();
		}
		
		// The removal pass runs only when some position was turned to 'F'; it needs an existing
		// record for every user and target, otherwise it faults with userRightNotFound.
		try {
			tranz.begin();
			if (!tempRemoveRight.equals("TTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTT"))
			{
				Rights r = new Rights();		
				for(User userDetail : lstUsers)
				{
					Unit unit = null;
					for(Iterator iter = lstUnits.iterator();iter.hasNext();)
					{
						unit = (Unit)iter.next();
						UserRight ur = UserRight.find(tranz,
								"m_lTargetId = ? AND m_lGroupId = ?",
								new Object[] { new Long(unit.getOid()), new Long(userDetail.getOid()) });
						if (ur == null) {
							M_LOGGER
							.log(
									Level.INFO,
									CNAME
									+ "(modifyRightsForLDAPUser): The user right doesn't exist in the database");
							throw WebServiceHelper.createFault(
									FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".userRightNotFound");
						}
						
						// combineDeleteRights keeps a stored flag only where tempRemoveRight is
						// 'T', so a removed right ends with its allow, deny and inherit positions
						// all 'F'.
						removeRightFromUser(ur, r, tempRemoveRight, unit.getOid(), userDetail, tranz);				
					}
					
					UnitGroup ug = null;
					for (Iterator iter1 = lstUnitGroups.iterator(); iter1.hasNext(); )
					{
						ug = (UnitGroup) iter1.next();
						UserRight ur = UserRight.find(tranz, "m_lGroupId = ? AND m_lTargetId = ?",
								new Object[] { new Long(userDetail.getOid()),
								new Long(ug.getOid()) });
						
						if (ur == null)
						{
							M_LOGGER
							.log(
									Level.INFO,
									CNAME
									+ "(modifyRightsForLDAPUser): The user right doesn't exist in the database");
							throw WebServiceHelper.createFault(
									FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".userRightNotFound");
						}
						
						removeRightFromUser(ur, r, tempRemoveRight, ug.getOid(), userDetail, tranz);					
					}
				}
			}
		} catch (SQLException sqle) 
		{
			M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
			tranz.setRollbackOnly();
			throw WebServiceHelper.createFault(FaultType.SystemError);
		} finally
		{
			tranz.end();
		}
		M_LOGGER.log(Level.INFO, CNAME + "(modifyRightsForLDAPUser): Completed");

		// The success code is set only after both passes have finished without a fault.
		mrfluResTy.set_return(SUCCESSFUL_OPERATION);
		return mrfluResTy;
	}

	/**
	 * Reports one user's details and, for each requested unit and unit group holding a rights
	 * record for that user, every right with the flag it carries. Flags are tested allow first,
	 * then deny, then inherit, and a right with none of the three is left out. Units list only the
	 * offsets their unit type offers; unit groups list offsets 0 to 9.
	 */
	public static GetRightsFromLDAPUserResponseType getRightsFromLDAPUser(
			GetRightsFromLDAPUser parameters) throws RemoteException {
		M_LOGGER
				.log(Level.INFO, CNAME + "(getRightsFromLDAPUser): Started");
		User user = WebServiceHelper.checkAuthentication();

		GetRightsFromLDAPUserResponseType grfluResTy = new GetRightsFromLDAPUserResponseType();
		grfluResTy.setVersion("1.0");

		GetRightsFromLDAPUserRequestType grfluReqTy = parameters.getGetRightsFromLDAPUserRequest();
		LDAPUserDetail[] users = grfluReqTy.getLdapUsersDetail();
		if(users != null && users.length > 0) {
			for(LDAPUserDetail ldapUser:users) {
				ldapUser.setUserName(ldapUser.getUserName().replace("?", ""));
			}
		}
		
		// Unlike the editing operations, these lists are not defaulted to empty arrays; the loops
		// below read their length.
		UnitDetail[] units = grfluReqTy.getListOfUnits();
		if(units != null && units.length > 0) {
			for(UnitDetail unit:units) {
				unit.setUnitId(unit.getUnitId().replace("?", ""));
				unit.setUnitName(unit.getUnitName().replace("?", ""));
			}
		}
		
		UnitGroupDetail[] unitGroups = grfluReqTy.getListOfUnitGroups();
		if(unitGroups != null && unitGroups.length > 0) {
			for(UnitGroupDetail ug:unitGroups) {
				ug.setUnitGroupId(ug.getUnitGroupId().replace("?", ""));
				ug.setUnitGroupName(ug.getUnitGroupName().replace("?", ""));
			}
		}
		
		String ldapServer = grfluReqTy.getLdapServer();
		if(ldapServer != null) {
			ldapServer = ldapServer.replace("?", "");
		}

		try {
			if (!hasRightsToView(user)) {
				M_LOGGER
						.log(
								Level.INFO,
								CNAME
										+ "(getRightsFromLDAPUser) Completed Unsuccessfully: User with not enough rights");
				throw WebServiceHelper.createFault(FaultType.NotAuthorized);
			}
			
			// Only the first entry of the user list is read, so the request must carry at least
			// one.
			User userDetail = getLDAPUser(tranz, users[0], user, ldapServer);
			if(userDetail == null) {
				M_LOGGER
				.log(
						Level.INFO,
						CNAME
						+ "(getRightsFromLDAPUser) Completed Unsuccessfully: Invalid Username");
				throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".userNotFound");
			}
			
			AuthServer authServer = userDetail.getAuthServer(tranz);
			List lstUgms = UserGroupMapping.findAllByUser(tranz, userDetail);
			StringBuilder sb = new StringBuilder();
			for(Iterator iter = lstUgms.iterator();iter.hasNext();) {
				UserGroupMapping ugm = (UserGroupMapping)iter.next();
				sb.append(ugm.getUserGroup(tranz).getDisplayName()).append(",");
			}
			
			UserDetailsToDisplay userDetails = new UserDetailsToDisplay(userDetail.getName(), 
					sb.length() > 0 && sb.substring(sb.length() - 1, sb.length()).equals(",") ? sb.substring(0, sb.length() - 1):sb.toString(), userDetail.getPreemptionLevel(), authServer.getName());
			grfluResTy.setReturn_user_details(userDetails);
			
			List<Unit> lstUnits = new ArrayList<Unit>();
			boolean bHasUnits = false;
			for(int i = 0;i < units.length;i++)
			{
				if((units[i].getUnitId() == null || (units[i].getUnitId() != null && units[i].getUnitId().isEmpty()))
						&& (units[i].getUnitName() == null || units[i].getUnitName().isEmpty()))
				{
					continue;
				}
				
				Unit unitDetail = getInternalUnit(tranz, units[i]);
				if(unitDetail == null) {
					M_LOGGER
					.log(
							Level.INFO,
							CNAME
							+ "(getRightsFromLDAPUser) Completed Unsuccessfully: Invalid Unitoid");
					throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".unitNotFound");
				}
				lstUnits.add(unitDetail);				
				bHasUnits = true;
			}
			
			List <UnitGroup> lstUnitGroups = new ArrayList<UnitGroup>();			
			for(int i = 0;i < unitGroups.length;i++)
			{
				if((unitGroups[i].getUnitGroupId() == null || (unitGroups[i].getUnitGroupId() != null && unitGroups[i].getUnitGroupId().isEmpty()))
						&& (unitGroups[i].getUnitGroupName() == null || unitGroups[i].getUnitGroupName().isEmpty()))
				{
					continue;
				}
				
				UnitGroup ug = getInternalUnitGroup(tranz, unitGroups[i]);
				if(ug == null) {
					M_LOGGER
					.log(
							Level.INFO,
							CNAME
							+ "(getRightsFromLDAPUser) Completed Unsuccessfully: Invalid UnitGroupoid");
					throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".unitGroupNotFound");
				}
				lstUnitGroups.add(ug);				
				bHasUnits = true;
			}
			
			if(!bHasUnits) {
				M_LOGGER
				.log(
						Level.INFO,
						CNAME
						+ "(addRightsToLDAPUser) Completed Unsuccessfully: At least one unit or unit group is necessary");
				throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".noUnitOrUnitGroup");
			}
			
			List<UnitRights> lstOfUnitAndRights = new ArrayList<UnitRights>();
			List<RightDetail> lstOfUnitRights = new ArrayList<RightDetail>();		
			RightDetail[] uRights = null;
			
			for(Iterator iter = lstUnits.iterator();iter.hasNext();)
			{
				Unit unit = (Unit)iter.next();
				// Targets without a record for this user are left out of the response instead of
				// faulting.
				UserRight ur = UserRight.find(tranz, "m_lGroupId = ? AND m_lTargetId = ?", new Object[] { new Long(userDetail.getOid()), new Long(unit.getOid()) });
				
				if(ur != null)		
				{			
					Rights r = new Rights(ur.getAllowRights(), ur.getDenyRights(), ur.getInheritRights());
					// Unit types with no entry in unitType_Rights fall back to all ten offsets
					// from Right; a type whose external value contains "avctGenericTargetDevice"
					// lists 0, 3, 5, 6, 7, 8 and 9.
					Integer[] intAvailableRights = getAvailableRightsByUnitType(tranz, unit.getUnitType());
					List<Integer> lstAvailableRights = new ArrayList<Integer>(Right.values());
					
					if(intAvailableRights != null && intAvailableRights.length > 0) {
						lstAvailableRights = Arrays.asList(intAvailableRights);
					}
					
					// The scratch list is cleared per unit and copied into a fresh array by
					// toArray, so each UnitRights keeps its own rights.
					lstOfUnitRights.clear();
					for(Iterator iter2 = lstAvailableRights.iterator();iter2.hasNext();) {
						int j = ((Integer)iter2.next()).intValue();
						if (r.getAllowFlag(j))
						{
							lstOfUnitRights.add(new RightDetail(String.valueOf(j),Right_query.get(j).toString(),"Allow"));
						}
						else if (r.getDenyFlag(j))
						{
							lstOfUnitRights.add(new RightDetail(String.valueOf(j),Right_query.get(j).toString(),"Deny"));
						}
						else if (r.getInheritFlag(j))
						{
							lstOfUnitRights.add(new RightDetail(String.valueOf(j),Right_query.get(j).toString(),"Inherit"));
						}
					}
					UnitRights unitRights = new UnitRights();
					uRights = new RightDetail[lstOfUnitRights.size()];
					unitRights.setUnitDetail(new UnitDetail(unit.getName(), String.valueOf(unit.getOid())));
					unitRights.setRightDetail(lstOfUnitRights.toArray(uRights));
					lstOfUnitAndRights.add(unitRights);
				}
			}
			UnitRights[] arrUnitRights = new UnitRights[lstOfUnitAndRights.size()];
			grfluResTy.setReturn_units_rights(lstOfUnitAndRights.toArray(arrUnitRights));
			
			List<UnitGroupRights> lstOfUnitGroupAndRights = new ArrayList<UnitGroupRights>();
			List<RightDetail> lstOfUnitGroupRights = new ArrayList<RightDetail>();
			RightDetail[] ugRights = null;			
			
			for (Iterator iter1 = lstUnitGroups.iterator(); iter1.hasNext(); )
			{
				UnitGroup ug = (UnitGroup)iter1.next();
				UserRight ur = UserRight.find(tranz, "m_lGroupId = ? AND m_lTargetId = ?", new Object[] { new Long(userDetail.getOid()), new Long(ug.getOid())});
				
				if(ur != null)		
				{			
					Rights r = new Rights(ur.getAllowRights(), ur.getDenyRights(), ur.getInheritRights());				
					
					lstOfUnitGroupRights.clear();
					// Unit groups always list offsets 0 up to Right.size() - 1, that is 0 to 9.
					for(int j = 0;j < Right.size();j++) {						
						if (r.getAllowFlag(j))
						{
							lstOfUnitGroupRights.add(new RightDetail(String.valueOf(j),Right_query.get(j).toString(),"Allow"));
						}
						else if (r.getDenyFlag(j))
						{
							lstOfUnitGroupRights.add(new RightDetail(String.valueOf(j),Right_query.get(j).toString(),"Deny"));
						}
						else if (r.getInheritFlag(j))
						{
							lstOfUnitGroupRights.add(new RightDetail(String.valueOf(j),Right_query.get(j).toString(),"Inherit"));
						}
					}
					UnitGroupRights unitGroupRights = new UnitGroupRights();
					ugRights = new RightDetail[lstOfUnitGroupRights.size()];
					unitGroupRights.setUnitGroupDetail(new UnitGroupDetail(String.valueOf(ug.getOid()), ug.getName()));
					unitGroupRights.setRightDetail(lstOfUnitGroupRights.toArray(ugRights));
					lstOfUnitGroupAndRights.add(unitGroupRights);
				}
			}
			UnitGroupRights[] arrUnitGroupRights = new UnitGroupRights[lstOfUnitGroupAndRights.size()];
			grfluResTy.setReturn_unitgroups_rights(lstOfUnitGroupAndRights.toArray(arrUnitGroupRights));
			
		}catch (SQLException sqle) {
			M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
			throw WebServiceHelper.createFault(FaultType.SystemError);
		}
		M_LOGGER.log(Level.INFO, CNAME + "(getRightsFromLDAPUser): Completed");
		return grfluResTy;
	}

	/**
	 * Names every auth server of the caller's active domain whose type is not 1; this is a wider
	 * set than getLDAPAuthServers, which takes type 2 only.
	 */
	public static GetExternalAuthServicesResponseType getExternalAuthServices(
			GetExternalAuthServices parameters) throws RemoteException {
		M_LOGGER.log(Level.INFO, CNAME + "(getExternalAuthServices): Started");
		User user = WebServiceHelper.checkAuthentication();

		GetExternalAuthServicesResponseType geaResTy = new GetExternalAuthServicesResponseType();
		geaResTy.setVersion("1.0");

		try {
			if (!hasRightsToView(user)) {
				M_LOGGER
						.log(
								Level.INFO,
								CNAME
										+ "(getExternalAuthServices) Completed Unsuccessfully: User with not enough rights");
				throw WebServiceHelper.createFault(FaultType.NotAuthorized);
			}
			List authServers = AuthServer.findAll(tranz, "m_lDomainId = ? AND NOT (m_nType = ? ) ",
					new Object[] {User.getThreadUser().getActiveDomainId(), Integer.valueOf(1)});

			// A null result returns the response without a server list; an empty list yields an
			// empty array.
			if(authServers == null) {
				M_LOGGER
                .log(
                        Level.SEVERE,
                        CNAME
                                + "(getExternalAuthServices) Completed Unsuccessfully: No auth servers found");
				return geaResTy;
			}else {
				int i = authServers.size();
				LDAPServerDetail[] ldapservers = new LDAPServerDetail[i];
				int n = 0;
				for(Iterator iter = authServers.iterator();iter.hasNext();) {
					AuthServer authServer = (AuthServer)iter.next();
					ldapservers[n++] = new LDAPServerDetail(authServer.getName());
				}
				geaResTy.set_return(ldapservers);
			}
			
		}catch (SQLException sqle) {
			M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
			throw WebServiceHelper.createFault(FaultType.SystemError);
		}
		M_LOGGER.log(Level.INFO, CNAME + "(getExternalAuthServices): Completed");
		return geaResTy;
	}

	/**
	 * Lists every user name that the named server's authenticator enumerates, whether or not a
	 * local record exists for it; the server must be a type-2 server of the active domain.
	 */
	public static GetExternalLDAPUsersResponseType getExternalLDAPUsers(
			GetExternalLDAPUsers parameters) throws RemoteException {
		M_LOGGER.log(Level.INFO, CNAME + "(getExternalLDAPUsers): Started");
		User user = WebServiceHelper.checkAuthentication();

		GetExternalLDAPUsersResponseType geluResTy = new GetExternalLDAPUsersResponseType();
		geluResTy.setVersion("1.0");
		
		GetExternalLDAPUsersRequestType geluReqTy = parameters.getGetExternalLDAPUsersRequest();
		
		String ldapServer = geluReqTy.getLdapServer();
		if(ldapServer != null) {
			ldapServer = ldapServer.replace("?", "");
		}
		
		try {
			if (!hasRightsToView(user)) {
				M_LOGGER
						.log(
								Level.SEVERE,
								CNAME
										+ "(getExternalLDAPUsers) Completed Unsuccessfully: User with not enough rights");
				throw WebServiceHelper.createFault(FaultType.NotAuthorized);
			}			
			AuthServer authServer = getLDAPAuthServer(tranz, user, ldapServer);
			if(authServer == null) {
				M_LOGGER
				.log(
						Level.SEVERE,
						"(getExternalLDAPUsers) AuthServer failed: {0}",
						"There is no specified auth server");
				throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".authServerNotFound");
			}
			
			List lstLDAPUsers = new ArrayList();
			AuthenticatorInterface auth = authServer.getAuthenticator();
			// enumUsers fills the list with AuthenticationEntry objects, of which only the names
			// are returned.
			auth.enumUsers(lstLDAPUsers, null);
			
			LDAPUserDetail[] ldapUsers = new LDAPUserDetail[lstLDAPUsers.size()];
			int n = 0;
			for(Iterator iter = lstLDAPUsers.iterator();iter.hasNext();) {
				AuthenticationEntry ae = (AuthenticationEntry)iter.next();
				ldapUsers[n++] = new LDAPUserDetail(ae.getName());
			}
			geluResTy.set_return(ldapUsers);
			
		}catch (SQLException sqle) {
			M_LOGGER.log(Level.SEVERE, "SQL command failed: {0}", sqle.getMessage());
			throw WebServiceHelper.createFault(FaultType.SystemError);
		}
		M_LOGGER.log(Level.INFO, CNAME + "(getExternalLDAPUsers): Completed");
		return geluResTy;
	}

	/**
	 * Merges a removal string into one stored rights record and saves it. The record's allow, deny
	 * and inherit states are read through Rights.getRightStates and laid end to end, the inherit
	 * part passed through UsersAndUnits.getNewInhritRights; combineDeleteRights then keeps a
	 * stored 'T' only where szRights is also 'T'. The result is split into three 32-character
	 * sections and written back as masks, the inherit field getting the inverse inherit mask.
	 */
	private static void removeRightFromUser(UserRight ur, Rights ar,
			String szRights, Long oId, User userDetail, TransactionManager tranz) throws SQLException {
		HashMap hmTargets = new HashMap();
		Rights r = new Rights(ur.getAllowRights(), ur.getDenyRights(), ur
				.getInheritRights());
		
		// The map holds only this record, keyed by its oid, so the state strings describe this one
		// target.
		hmTargets.put(ur.getOid(), r);
		
		String szAllowStates = Rights.getRightStates(0,
				hmTargets);
		String szDenyStates = Rights.getRightStates(1,
				hmTargets);
		String szInheritStates = Rights.getRightStates(2,
				hmTargets);
		
		StringBuilder szRightStates = new StringBuilder()
					.append(szAllowStates)
					.append(szDenyStates)
					.append(UsersAndUnits.getNewInhritRights(szInheritStates));
		
		String finalStates = combineDeleteRights(szRights, szRightStates
				.toString());
		
		String finalAllowRights = finalStates.substring(0, 32);
		String finalDenyRights = finalStates.substring(32, 64);
		String finalInheritRights = finalStates.substring(64, 96);
		
		// The merged result replaces the passed-in Rights, and its masks overwrite all three
		// stored fields, so positions not cleared keep the values they had.
		ar = Rights.getUpdatedRights(ar, finalAllowRights, finalDenyRights,
				finalInheritRights);
		
		ur.setAllowRights(ar.getAllowMask());
		ur.setDenyRights(ar.getDenyMask());
		ur.setInheritRights(ar.getInverseInheritMask());
		
		// Target and user ids are written from the caller's values before saving.
		ur.setTargetId(oId);
		ur.setGroupId(userDetail.getOid());
		ur.save(tranz);
	}

	/**
	 * Projects three rights sections through a selector. For each position of str1, 'T' or 't'
	 * copies that position of str2, denyRights and inheritRights; 'F' or 'f' writes 'F' to all
	 * three; any other character adds nothing, shortening the output. The three results are
	 * concatenated. With str1 "TF", str2 "TT", denyRights "FT" and inheritRights "TT" the result
	 * is "TF" + "FF" + "TF" = "TFFFTF".
	 */
	public static String compareDeleteRights(String str1, String str2,
			String denyRights, String inheritRights) {
		StringBuilder sbu = new StringBuilder();
		StringBuilder sde = new StringBuilder();
		StringBuilder sin = new StringBuilder();
		
		for (int i = 0; i < str1.length(); i++) {
			switch (str1.charAt(i)) {
			case 'T':
			case 't':
				sbu.append(str2.charAt(i));
				sde.append(denyRights.charAt(i));
				sin.append(inheritRights.charAt(i));
				break;
			case 'F':
			case 'f':
				sbu.append('F');
				sde.append('F');
				sin.append('F');
				break;
			default:
				break;
			}
		}
		return sbu.append(sde).append(sin).toString();
	}
	
	/**
	 * Counterpart of removeRightFromUser for additions: the same stored states are merged with
	 * szRights through combineAddRights, so 'T' sets a flag, 'f' clears it and 'F' keeps the
	 * stored value, and the record is saved with the resulting masks.
	 */
	private static void addRightToLDAPUser(UserRight ur, Rights ar,
			String szRights, Long oId, User userDetail, TransactionManager tranz) throws SQLException {
		HashMap hmTargets = new HashMap();
		Rights r = new Rights(ur.getAllowRights(), ur.getDenyRights(), ur
				.getInheritRights());
		
		hmTargets.put(ur.getOid(), r);
		
		String szAllowStates = Rights.getRightStates(0,
				hmTargets);
		String szDenyStates = Rights.getRightStates(1,
				hmTargets);
		String szInheritStates = Rights.getRightStates(2,
				hmTargets);
		
		StringBuilder szRightStates = new StringBuilder()
					.append(szAllowStates)
					.append(szDenyStates)
					.append(UsersAndUnits.getNewInhritRights(szInheritStates));
		
		String finalStates = combineAddRights(szRights, szRightStates
				.toString());

		String finalAllowRights = finalStates.substring(0, 32);
		String finalDenyRights = finalStates.substring(32, 64);
		String finalInheritRights = finalStates.substring(64, 96);
		
		ar = Rights.getUpdatedRights(ar, finalAllowRights, finalDenyRights,
				finalInheritRights);
		
		ur.setAllowRights(ar.getAllowMask());
		ur.setDenyRights(ar.getDenyMask());
		ur.setInheritRights(ar.getInverseInheritMask());
		
		ur.setTargetId(oId);
		ur.setGroupId(userDetail.getOid());
		ur.save(tranz);
	}
	
	/**
	 * Merges a request string with stored states position by position: 'T' gives 'T', 'f' gives
	 * 'F', 'F' copies the stored character, and any other request character adds nothing,
	 * shortening the result. Request "TfF" over stored "FTF" gives "TFF": set, clear, keep.
	 */
	public static String combineAddRights(String str1, String str2) {
        StringBuilder sbu = new StringBuilder();
        
        for (int i = 0; i < str1.length(); i++) {
            if (str1.charAt(i) == 'F' && str2.charAt(i) == 'F')
                sbu.append('F');
            else if (str1.charAt(i) == 'f')
                sbu.append('F');
            else if (str1.charAt(i) == 'T')
                sbu.append('T');
            else if (str1.charAt(i) == 'F')
                sbu.append(str2.charAt(i));
        }
        
        return sbu.toString();
    }
	
    /**
     * Keeps 'T' only where both strings have 'T'; every other position, lower-case letters
     * included, gives 'F'. Request "TFT" over stored "TTF" gives "TFF". The length follows str1.
     */
    public static String combineDeleteRights(String str1, String str2) {
        StringBuilder sbu = new StringBuilder();
        
        for (int i = 0; i < str1.length(); i++) {
            if (str1.charAt(i) == 'T' && str2.charAt(i) == 'T')
                sbu.append('T');
            else
                sbu.append('F');
        }
        
        return sbu.toString();
    }

	/**
	 * Resolves a unit of the thread user's active domain. When neither id nor name equals the
	 * empty string, both must match; otherwise the id alone is used if present, else the name
	 * alone. Returns null when nothing matches or both fields are empty.
	 */
	private static Unit getInternalUnit(TransactionManager tranz, UnitDetail und) throws RemoteException, SQLException {
		Unit unit = null;
		if(!"".equals(und.getUnitName()) && !"".equals(und.getUnitId())) {
			unit = Unit.find(tranz,
	                "m_lDomainId = ? AND  m_szName = ? AND m_lOid = ?",
	                new Object[]{User.getThreadUser().getActiveDomainId(),
	                    und.getUnitName(), Long.valueOf(und.getUnitId())});
		}else {
			if(und.getUnitId() != null && !und.getUnitId().isEmpty()) {
				unit = Unit.find(tranz,
						"m_lDomainId = ? AND  m_lOid = ?",
		                new Object[]{User.getThreadUser().getActiveDomainId(),
		                    Long.valueOf(und.getUnitId())});
			}else {
				if(und.getUnitName() != null && !und.getUnitName().isEmpty()) {
					unit = Unit.find(tranz,
							"m_lDomainId = ? AND  m_szName = ?",
			                new Object[]{User.getThreadUser().getActiveDomainId(),
			                    und.getUnitName()});
				}
			}			
		}
		
		return unit;
	}
	
	/**
	 * Finds the type-2 auth server with this exact name in the logged-in user's active domain; a
	 * null or empty name returns null without a query.
	 */
	private static AuthServer getLDAPAuthServer(TransactionManager tranz, User uLoggedInUser, String ldapServer) throws RemoteException, SQLException {
		AuthServer authServer = null;
		if(ldapServer != null && !ldapServer.isEmpty()) {
			authServer = AuthServer.find(tranz, 
					"m_lDomainId = ? AND m_nType = ? AND m_szName = ?",
					new Object[]{uLoggedInUser.getActiveDomainId(), Integer.valueOf(2), ldapServer});
		}
		
		return authServer;
	}
	
	/**
	 * Every type-2 auth server of the logged-in user's active domain, used when a request names no
	 * server.
	 */
	private static List getLDAPAuthServers(TransactionManager tranz, User uLoggedInUser) throws RemoteException, SQLException {
		List lstAuthServers = AuthServer.findAll(tranz, 
				"m_lDomainId = ? AND m_nType = ?",
				new Object[]{uLoggedInUser.getActiveDomainId(), Integer.valueOf(2)});

		return lstAuthServers;
	}
	
	/**
	 * Finds the non-virtual user of this name in the active domain whose auth server is the named
	 * one, or any type-2 server when none is named. A named but unknown server, or no type-2
	 * server at all, faults with authServerNotFound.
	 */
	private static User getLDAPUser(TransactionManager tranz, LDAPUserDetail lud, User uLoggedInUser, String ldapServer) throws RemoteException, SQLException {
		
		List <AuthServer> lstAuthServers = new ArrayList<AuthServer>();
		if(ldapServer != null && !ldapServer.isEmpty()) {
			AuthServer authServer = getLDAPAuthServer(tranz, uLoggedInUser, ldapServer);
			if(authServer == null) {
				throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".authServerNotFound");
			}
			lstAuthServers.add(authServer);
		}else {
			lstAuthServers = getLDAPAuthServers(tranz, uLoggedInUser);
		}
		int intAuthServers = lstAuthServers.size();
		if(intAuthServers == 0) {
			throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".authServerNotFound");
		}
		// The IN list gets one placeholder per server, whose oids follow the three fixed
		// parameters. With two servers the clause is "auth_server_id IN (?,?)" and params are
		// name, false, domain id, oid1, oid2.
		String szWhereAuthIDIn = "auth_server_id IN (";
		Object[] params = new Object[intAuthServers + 3];
		params[0] = lud.getUserName();
		params[1] = Boolean.valueOf(false);
		params[2] = uLoggedInUser.getActiveDomainId();
		int j = 3;
		for(Iterator<AuthServer> iter = lstAuthServers.iterator();iter.hasNext();) {
			szWhereAuthIDIn += "?" + ",";
			params[j++] = iter.next().getOid();
		}
		// At least one server exists here, so the last character is always the trailing comma,
		// which the closing parenthesis replaces.
		if(szWhereAuthIDIn.substring(szWhereAuthIDIn.length() -1, szWhereAuthIDIn.length()).equals(",")) {
			szWhereAuthIDIn = szWhereAuthIDIn.substring(0, szWhereAuthIDIn.length() - 1) + ")"; 
		}

		User uLDAPUser = User.find(tranz,
				"m_szName = ? AND m_byVirtual = ? AND m_lDomainId = ? AND " + szWhereAuthIDIn,
				params);
		
		return uLDAPUser;
	}

	/**
	 * Same server selection and IN-list building as getLDAPUser but without the name condition,
	 * returning every matching user; params hold false and the domain id before the server oids.
	 */
	private static List getLDAPUsers(TransactionManager tranz, User uLoggedInUser, String ldapServer) throws RemoteException, SQLException {
		List <AuthServer> lstAuthServers = new ArrayList<AuthServer>();
		if(ldapServer != null && !ldapServer.isEmpty()) {
			AuthServer authServer = getLDAPAuthServer(tranz, uLoggedInUser, ldapServer);
			if(authServer == null) {
				throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".authServerNotFound");
			}
			lstAuthServers.add(authServer);
		}else {
			lstAuthServers = getLDAPAuthServers(tranz, uLoggedInUser);
		}
		int intAuthServers = lstAuthServers.size();
		if(intAuthServers == 0) { 
			throw WebServiceHelper.createFault(FaultType.InvalidParameter, WS_LDAPUSER_FAULT + ".authServerNotFound");
		}
		
		String szWhereAuthIDIn = "auth_server_id IN (";
		Object[] params = new Object[intAuthServers + 2];
		params[0] = Boolean.valueOf(false);
		params[1] = uLoggedInUser.getActiveDomainId();
		int j = 2;
		for(Iterator<AuthServer> iter = lstAuthServers.iterator();iter.hasNext();) {
			szWhereAuthIDIn += "?" + ",";
			params[j++] = iter.next().getOid();
		}
		if(szWhereAuthIDIn.substring(szWhereAuthIDIn.length() -1, szWhereAuthIDIn.length()).equals(",")) {
			szWhereAuthIDIn = szWhereAuthIDIn.substring(0, szWhereAuthIDIn.length() - 1) + ")"; 
		}

		List LDAPUsers = User.findAll(tranz,
				"m_byVirtual = ? AND m_lDomainId = ? AND " + szWhereAuthIDIn,
				params);
		
		return LDAPUsers;
	}
	
	/**
	 * Resolves a user group of the active domain from a request entry, possibly rewriting the
	 * entry's name. For an empty type or type 1, a known built-in id replaces the name with its
	 * built-in key, else a known built-in display name is swapped for its key. The query then
	 * matches by name when one is present, else by id, always with auth server id -1; the type
	 * defaults to 1. Returns null when nothing matches or neither id nor name is given.
	 */
	private static UserGroup getInternalUserGroup(TransactionManager tranz, UserGroupDetail ugd) throws RemoteException, SQLException {
		String szGroupName = null;
		// Type 2 entries skip the built-in translation and are searched by their name or id as
		// given.
		if(((ugd.getGroupType() == null || ugd.getGroupType().isEmpty()) || (ugd.getGroupType() != null && Integer.valueOf(ugd.getGroupType()) == 1))) {
			
			if (ugd.getGroupId() != null && !ugd.getGroupId().isEmpty() && m_BuiltInUserGroupIds.containsKey(Integer.valueOf(ugd.getGroupId())))
			{
				szGroupName = (String) m_BuiltInUserGroupIds.get(Integer.valueOf(ugd.getGroupId()));
				ugd.setGroupName(szGroupName);
			}
			else
			{
				if(ugd.getGroupName() != null && !ugd.getGroupName().isEmpty()) {
					szGroupName = ugd.getGroupName().toLowerCase();
					// The lookup uses the lower-case name, so built-in display names map to their
					// keys in any capitalisation.
					if(m_BuiltInUserGroupNames.containsKey(szGroupName)) {
						szGroupName = (String)m_BuiltInUserGroupNames.get(szGroupName);
						ugd.setGroupName(szGroupName);
					}
				}
			}
		}
		
		UserGroup ug = null;
		// Name takes priority: once a name is set, including one filled in from the built-in
		// tables, the id plays no part in the query.
		if(ugd.getGroupName() != null && !ugd.getGroupName().isEmpty()) {
			ug = UserGroup.find(tranz, "m_nType = ? AND m_szName = ? AND m_lAuthServerId = ? AND m_lDomainId = ? AND NOT (m_szName = ? ) ",
					new Object[] {(ugd.getGroupType() != null && !ugd.getGroupType().isEmpty()) ? Integer.valueOf(ugd.getGroupType()):Integer.valueOf(1)
					, ugd.getGroupName(), Long.valueOf(-1L), User.getThreadUser().getActiveDomainId(), ""});
		}else {
			if(ugd.getGroupId() != null && !ugd.getGroupId().isEmpty()) {
				ug = UserGroup.find(tranz, "m_nType = ? AND m_lOid = ? AND m_lAuthServerId = ? AND m_lDomainId = ? AND NOT (m_szName = ? ) ",
						new Object[] {(ugd.getGroupType() != null && !ugd.getGroupType().isEmpty()) ? Integer.valueOf(ugd.getGroupType()):Integer.valueOf(1)
						, Long.valueOf(ugd.getGroupId()), Long.valueOf(-1L), User.getThreadUser().getActiveDomainId(), ""});				
			}
		}
		
		return ug;
	}
	
	/**
	 * Resolves a unit group of the active domain, mapping the display names Global Root,
	 * Unassigned and Personal Root, in any case, to their stored built-in names and writing that
	 * back into the request entry. Lookup then follows getInternalUnit: both fields when neither
	 * is the empty string, else the id, else the name; null when nothing matches.
	 */
	private static UnitGroup getInternalUnitGroup(TransactionManager tranz, UnitGroupDetail ungd) throws RemoteException, SQLException {
		UnitGroup ug = null;
		if (ungd.getUnitGroupName() != null){
			if("Global Root".equalsIgnoreCase(ungd.getUnitGroupName())) {
				ungd.setUnitGroupName("$unitgroups.built-in.global.root$");
			}else if("Unassigned".equalsIgnoreCase(ungd.getUnitGroupName())) {
				ungd.setUnitGroupName("$unitgroups.built-in.global.unassigned$");
			}else if("Personal Root".equalsIgnoreCase(ungd.getUnitGroupName())) {
				ungd.setUnitGroupName("$unitgroups.built-in.personal.root$");
			}
		}
		if(!"".equals(ungd.getUnitGroupId()) && !"".equals(ungd.getUnitGroupName())) {
			ug = UnitGroup.find(tranz,
	                "m_lDomainId = ? AND m_szName = ? AND m_lOid = ?",
	                new Object[]{User.getThreadUser().getActiveDomainId(),
	                    ungd.getUnitGroupName(), Long.valueOf(ungd.getUnitGroupId())});
		}else if(ungd.getUnitGroupId() != null && !ungd.getUnitGroupId().isEmpty()) {
			ug = UnitGroup.find(tranz, "m_lDomainId = ? AND m_lOid = ?",
					new Object[]{User.getThreadUser().getActiveDomainId(), Long.valueOf(ungd.getUnitGroupId())});
		}else if(ungd.getUnitGroupName() != null && !"".equals(ungd.getUnitGroupName())) {
			ug = UnitGroup.find(tranz, "m_lDomainId = ? AND m_szName = ?",
					new Object[]{User.getThreadUser().getActiveDomainId(), ungd.getUnitGroupName()});
		}		
		
		return ug;
	}
	
	/**
	 * Editing needs both domain rights 4 and 6; either one missing returns false, and the callers
	 * fault with NotAuthorized.
	 */
	private static boolean hasRightsToEdit(User user) throws RemoteException, SQLException {
		boolean bHasEditingRights = false;
		
		if(user.getDomainRights().hasRight(4) && user.getDomainRights().hasRight(6)) {
			bHasEditingRights = true;
		}
		
		return bHasEditingRights;
		
	}
	
	/**
	 * Viewing needs both domain rights 5 and 7; either one missing returns false, and the callers
	 * fault with NotAuthorized.
	 */
	private static boolean hasRightsToView(User user) throws RemoteException, SQLException {
		boolean bHasViewingRights = false;
		
		if(user.getDomainRights().hasRight(5) && user.getDomainRights().hasRight(7)) {
			bHasViewingRights = true;
		}
		
		return bHasViewingRights;
		
	}
	/**
	 * Translates an internal unit type into the right offsets it offers. The TypeMapping with this
	 * internal value supplies an external string, and the first unitType_Rights key found inside
	 * it wins: an external value containing "avctDsr" gives 0, 1, 2, 3 and 4. Returns null when no
	 * mapping exists or no key matches; when several keys match, HashMap iteration order decides
	 * which.
	 */
	private static Integer[] getAvailableRightsByUnitType(TransactionManager tranz, int unitType) throws RemoteException, SQLException {
		Integer[] intAvailableRights = null;
		
		TypeMapping mapping = TypeMapping.find(tranz, "m_nInternalValue = ?", Integer.valueOf(unitType));
		if(mapping != null) {
			String szExternalValue = mapping.getExternalValue();
			for (Iterator iter = unitType_Rights.entrySet().iterator(); iter.hasNext(); )
			{
				Map.Entry entry = (Map.Entry)iter.next();
				if(entry.getKey() != null) {
					if (szExternalValue.indexOf(entry.getKey().toString()) > -1) {
						intAvailableRights = (Integer[]) entry.getValue();
						break;
					}
				}
			}
		}
		
		return intAvailableRights;
	}
}
