/*
 * Manages user groups bound to authentication servers of type 2, the rights those groups hold on
 * units and unit groups, and listings of external servers and the groups they report. Each
 * operation calls WebServiceHelper.checkAuthentication first, and each except getVersion then
 * checks the caller's domain rights through hasRightsToEdit or hasRightsToView. Write operations
 * run between tranz.begin() and tranz.end(), with end() in a finally block, and mark the shared
 * static transaction rollback-only on SQLException before raising a SystemError fault. Rights
 * travel as a 96-character string of three 32-position blocks (allow, deny, inherit). Each one is
 * read from a UserRight record through Rights.getRightStates, merged with a template by the
 * compare/combine helpers, normalized by getUpdatedRightStates where used, and written back as
 * masks. Write operations report their outcome as numeric return codes, while the read operations
 * raise faults instead.
 */
package com.valtarex.dsview.server.webservices;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.AuthenticationEntry;
import com.valtarex.dsview.server.auth.AuthenticatorInterface;
import com.valtarex.dsview.server.auth.AuthorizationGroup;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.model.UserRight;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.dsview.server.util.bean.TextQuery;
import com.valtarex.dsview.server.webservices.common.FaultType;
import com.valtarex.dsview.server.webservices.common.GetVersionResponseType;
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
import com.valtarex.dsview.server.xmlhttp.rights.UsersAndUnits;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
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
 * Holds no instance state: every operation is static and works through the static transaction
 * manager and the lookup tables declared below, so an instance gives access to nothing beyond
 * those statics.
 */
public class UserGroupServiceHelper implements InterfaceUserGroupService
{

    /**
     * Shared, statically injected transaction manager that every write operation uses and that is
     * passed to the lookup helpers. It must be populated before any operation runs, because each
     * write path calls begin() on it. Every begin() in this class is paired with end() in a
     * finally block.
     */
    @Inject
    protected static TransactionManager tranz;
    private static final String CNAME = "UserGroupServiceHelper";
    /**
     * Prefix of an IN clause. queryUserGroup appends a parenthesised placeholder list such as
     * '(?,?)', sized to the number of type 2 servers it found.
     */
    private static final String WHERE_AUTH_SERVER_ID_IN = "auth_server_id in ";
    /**
     * Used by listExternalAuthService with the value 1, so that listing leaves out servers whose
     * type is 1.
     */
    private static final String WHERE_AUTH_SERVER_EXTERNAL_TYPE = "type != ? ";
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.webservice");   
    /**
     * Numeric outcome codes that the write operations put into their responses through set_return.
     * A caller reads the number itself, so changing a value changes what callers receive.
     */
    private final static int SUCCESSFUL_OPERATION = 1;
    private final static int INVALID_UNITNAME_AND_UNITGROUPNAME = 2;
    private final static int INVALID_GROUPNAME = 3;
    private final static int NOT_ENOUGH_RIGHTS = 4;
    private final static int INVALID_RIGHTNAME = 5;
    private final static int NO_THIS_ITEM = 6;
    private final static int UNEXISTING_LDAP_SERVICE = 7;
    private static int INVALID_ROLE_ID = 8;
    private final static int UNEXISTING_USERGROUP_IN_DSVIEW = 9;
    private final static int UNEXISTING_USERGROUP_IN_LDAP = 10;
    private final static int INVALID_PREEMPTIONLEVEL = 11;
    private final static int EXISTED_USERGROUP = 12;
     /** Text constants */
    private static final String WS_USERGROUP_FAULT = "webservice.usergroup.faultstring";
    
    
    /**
     * Maps lower-case built-in group names to the same five key strings that getRoleValue returns
     * for role ids 1 to 5.
     */
    private static final Map m_BuiltInUserGroupNamesSub = new HashMap();
    static
    {
        m_BuiltInUserGroupNamesSub.put("users", "usergroups.built-in.users");
        m_BuiltInUserGroupNamesSub.put("user administrators", "usergroups.built-in.user.admin");
        m_BuiltInUserGroupNamesSub.put("appliance administrators", "usergroups.built-in.appliance.admin");
        m_BuiltInUserGroupNamesSub.put("dsview administrators", "usergroups.built-in.dsview.admin");
        m_BuiltInUserGroupNamesSub.put("auditors", "usergroups.built-in.auditor");
    }
    
    /**
     * Right name lookup. Keys are stored lower-cased so modifyLDAPUserGroupRights can match a
     * request's right name regardless of case, after removing newlines and trimming. The values 0
     * to 9 are the positions of each right inside every 32-character state block.
     */
    private final static Map Right;

    static
    {
        Right = new HashMap();
        Right.put("View Unit Information".toLowerCase(), new Integer(0));
        Right.put("Reboot Appliance and Disconnect Sessions".toLowerCase(), new Integer(1));
        Right.put("Flash Upgrade Appliance".toLowerCase(), new Integer(2));
        Right.put("Configure Unit Settings".toLowerCase(), new Integer(3));
        Right.put("Configure Appliance Local User Accounts".toLowerCase(), new Integer(4));
        Right.put("Establish Viewer Sessions".toLowerCase(), new Integer(5));
        Right.put("Control Target Device Power".toLowerCase(), new Integer(6));
        Right.put("Establish Virtual Media Sessions".toLowerCase(), new Integer(7));
        // Autoboxed to Integer, so all ten entries hold the same value type as the explicit new
        // Integer entries.
        Right.put("Establish Reserved Virtual Media Sessions".toLowerCase(), 8);
        Right.put("View Data Logging".toLowerCase(), new Integer(9));
    }

    /**
     * Status names accepted in a modify request, matched case-sensitively. Each value is the index
     * of the 32-character block (allow 0, deny 1, inherit 2) in which the right gets set; status 3
     * for removal is assigned separately and never comes from this map.
     */
    private final static Map Right_Status;

    static
    {
        Right_Status = new HashMap();
        Right_Status.put("Allow", new Integer(0));
        Right_Status.put("Deny", new Integer(1));
        Right_Status.put("Inherit", new Integer(2));
    }

   /**
    * Maps external unit type names to the rights that apply to them
    */
   private static final Map<String,Integer[]> unitType_Rights; 
    
   /**
    * getAvailableRightsByUnitType matches these keys as substrings of a TypeMapping external
    * value. Each array lists the right ids reported for that unit type; for example, a type whose
    * value contains 'avctDsr' reports only rights 0 to 4.
    */
   static
   {
        unitType_Rights = new HashMap<String, Integer[]>();
        unitType_Rights.put("avctAcs", new Integer[] {0, 1, 2, 3, 9});
        unitType_Rights.put("avctDsr", new Integer[] {0, 1, 2, 3, 4});
        unitType_Rights.put("avctGenericTargetDevice", new Integer[] {0, 3, 5, 6, 7, 8, 9});
   }
   
   /**
    * Reverse of Right, keyed by id with the display casing. It is used both to validate a numeric
    * right id (only keys 0 to 9 exist) and to name each right in query output.
    */
   private final static Map Right_query;
   static
   {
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
   }
   
    /** Class constructor */
    public UserGroupServiceHelper()
    {        
    }
    
    /**
     *<p>Gets the Version of the relevant API.</p>
     *
     */
    public static GetVersionResponseType getVersion()
            throws RemoteException
    {
        M_LOGGER.log(Level.INFO, CNAME + "(getVersion): Start");
        // Enforce authentication
        WebServiceHelper.checkAuthentication(); 

        GetVersionResponseType response = new GetVersionResponseType();
        // Every response built in this class carries this same version string.
        response.setVersion("1.2");

        M_LOGGER.log(Level.INFO, CNAME + "(getVersion): Completed");
        return response;
    }

    //deleting specific rights for specific LDAP user group
    /**
     *<p>Delete a LDAP user group's Rights.</p>
     * 
     * @param 
     *      <code>DeleteUserGroupRights</code> This class contains a <code> DeleteUserGroupRightsRequestType object.
     *
     */
    public static DeleteUserGroupRightsResponseType deleteLDAPUserGroupRights(DeleteUserGroupRights parameters)
    throws RemoteException
    {
        M_LOGGER.log(Level.INFO, CNAME + "(deleteUserGroupsRights): Started");
        // checkAuthentication returns the calling user, whose domain rights are tested inside the
        // transaction below.
        User user = WebServiceHelper.checkAuthentication(); 
        
        DeleteUserGroupRightsResponseType res = new DeleteUserGroupRightsResponseType();
        res.setVersion("1.2");
        
        // The request names the group by group name plus server name, and lists targets as units
        // and unit groups, each given either by id or by name.
        DeleteUserGroupRightsRequestType req = parameters.getDeleteUserGroupRightsRequest();
        UsergroupNameDetail reqgroupname = req.getUsergroupname();
        UnitsDetail[] requnits = req.getArrayofunits();
        UnitGroupsDetail[] requnitgroups = req.getArrayofunitgroups();

        long userGroupOid = 0;

        try
        {
            // This begin() is matched by end() in the finally block, which also runs on each early
            // return below.
            tranz.begin();
            //** test if user has enough rights
            if (!hasRightsToEdit(user))
            {
                res.set_return(NOT_ENOUGH_RIGHTS);
                M_LOGGER.log(Level.INFO, CNAME
                        + "(deleteUserUserGroupsRights) Completed Unsuccessfully: User With Not Enough Rights");
                return res;
            }
            //** test if usergroup existed
            UserGroup usergroupToAdd = getUserGroup(tranz, reqgroupname.getGroupname(),
                	getLDAPAuthServerId(reqgroupname.getLDAPname()));
            // Three different cases all produce INVALID_GROUPNAME: a group or server name that is
            // '?' or empty, or a lookup that found no group.
            if (reqgroupname.getGroupname().equals("?") || usergroupToAdd == null||reqgroupname.getLDAPname().equals("?")
            		||reqgroupname.getGroupname().equals("")||reqgroupname.getLDAPname().equals(""))
            {
                res.set_return(INVALID_GROUPNAME);
                M_LOGGER.log(Level.INFO, CNAME
                        + "(deleteUserGroupsRights) Completed Unsuccessfully: Invalid Group Name ");
                return res;
            }
            //** test if unit/unitgroup exist
            for (int i=0;i<requnits.length;i++)
            {
            	 // Every '?' is stripped from ids and names, so an entry sent as '?' becomes empty
            	 // and is skipped by the emptiness test below instead of being looked up.
            	 UnitsDetail ud = requnits[i];
            	 ud.setUnitId(ud.getUnitId().replace("?", ""));
            	 ud.setUnitname(ud.getUnitname().replace("?", ""));
            }
            for (int i=0;i<requnitgroups.length;i++)
            {
            	 UnitGroupsDetail ud = requnitgroups[i];
            	 ud.setUnitgroupId(ud.getUnitgroupId().replace("?", ""));
            	 ud.setUnitgroupname(ud.getUnitgroupname().replace("?", ""));
            }
            // All targets are resolved before any record is touched. An entry whose id and name
            // are both empty is ignored, but one that resolves to nothing ends the call with
            // INVALID_UNITNAME_AND_UNITGROUPNAME, leaving every target unchanged.
            List<Unit> availableUnitList = new ArrayList<Unit>();
            for (UnitsDetail u: requnits)
            {
                if (((u.getUnitId() != null && !u.getUnitId().isEmpty()) || (u.getUnitname() != null && !u.getUnitname().isEmpty())))
                {                
                    // getInternalUnit prefers the id over the name and searches only the caller's
                    // active domain.
                    Unit unit = getInternalUnit(tranz, u);
                    //** unit or unitgroup cannot be found                    
                    if(unit == null)
                    {
                        res.set_return(INVALID_UNITNAME_AND_UNITGROUPNAME);
                        M_LOGGER.log(Level.INFO, CNAME
                                + "(deleteUserUserGroupsRights) Completed Unsuccessfully:  Invalid UnitName and unitgroup name");
                        return res;
                    }
                    availableUnitList.add(unit);                
                }
            }

            List<UnitGroup> availableUnitGroups = new ArrayList<UnitGroup>();
            for (UnitGroupsDetail u : requnitgroups)
            {
                if (((u.getUnitgroupId() != null && !u.getUnitgroupId().isEmpty()) 
                        || (u.getUnitgroupname() != null && !u.getUnitgroupname().isEmpty())))
                {
                    // getInternalUnitGroup likewise prefers the id, and rewrites the display names
                    // of built-in groups to their stored keys before searching.
                    UnitGroup ug = getInternalUnitGroup(tranz, u);
                    //** unit or unitgroup cannot be found                    
                    if(ug == null)
                    {
                        res.set_return(INVALID_UNITNAME_AND_UNITGROUPNAME);
                        M_LOGGER.log(Level.INFO, CNAME
                                + "(deleteUserUserGroupsRights) Completed Unsuccessfully:  Invalid UnitName and unitgroup name");
                        return res;
                    }
                    availableUnitGroups.add(ug);
                }
            }                                
            // Each resolved unit is handled on its own: a unit with no rights record for this
            // group is logged and skipped, and every other unit's record is rewritten and saved.
            for (int j = 0; j < availableUnitList.size(); j++)
            {
                //** operate on each chosen unit for the specified usergroup
                Unit unit = availableUnitList.get(j);

                // The group oid is reread for each target, but it has the same value for every
                // target of one call.
                userGroupOid = usergroupToAdd.getOid();

                // Template of ten 'F' followed by 'T' characters; only its first 32 characters are
                // used, as the request mask for compareDeleteRights. The 'F' at positions 0 to 9
                // clears those rights, while the 'T' at positions 10 to 31 keeps the stored
                // states.
                String tempRight = "FFFFFFFFFFTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTT";
                String szAllowRights = tempRight.substring(0, 32);

                Rights ar = new Rights();
                // Finds the single record for this (group, target) pair, with the unit's oid as
                // the target id.
                UserRight ur = UserRight.find("m_lGroupId = ? AND m_lTargetId = ?", new Object[] {
                        Long.valueOf(userGroupOid), Long.valueOf(unit.getOid()),});

                if (ur == null)
                {
                    res.set_return(NO_THIS_ITEM);
                    M_LOGGER.log(Level.INFO, CNAME
                            + "(deleteUserGroupsRights): there isn't this item in database"); 
                }
                else
                {
                    // getRightStates reads from a map of targets, so the single record is wrapped
                    // in a one-entry map keyed by its oid. Indexes 0, 1 and 2 select the allow,
                    // deny and inherit state strings.
                    HashMap hmTargets = new HashMap();
                    Rights r = new Rights(ur.getAllowRights(),
                            ur.getDenyRights(), ur.getInheritRights());
                    hmTargets.put(ur.getOid(), r);

                    String szAllowStates = Rights.getRightStates(0, hmTargets);
                    String szDenyStates = Rights.getRightStates(1, hmTargets);
                    String szInheritStates = Rights.getRightStates(2, hmTargets);
                    // The inherit states pass through UsersAndUnits.getNewInhritRights before any
                    // comparison, as in every other read-modify-write path in this class.
                    szInheritStates = UsersAndUnits.getNewInhritRights(szInheritStates);

                    // Returns 96 characters: allow, then deny, then inherit. For example, a stored
                    // allow 'T' at position 3 becomes 'F' in all three blocks, while position 12
                    // keeps whatever allow, deny and inherit characters were stored.
                    String aszRights = compareDeleteRights(
                            szAllowRights, szAllowStates, szDenyStates, szInheritStates);

                    // The 96-character result is cut back into its three blocks at 32 and 64 so it
                    // can be normalized.
                    String AllowRights = aszRights.substring(0, 32);
                    String DenyRights = aszRights.substring(32, 64);
                    String InheritRights = aszRights.substring(64, 96);

                    // Normalizes precedence per right: a 'T' in allow forces deny and inherit to
                    // 'F', and a 'T' in deny forces inherit to 'F'.
                    String finalStates = getUpdatedRightStates(AllowRights, DenyRights, InheritRights);
                    String finalAllowRights = finalStates.substring(0, 32);
                    String finalDenyRights = finalStates.substring(32, 64);
                    String finalInheritRights = finalStates.substring(64, 96);

                    // A fresh Rights object is filled from the final state strings, so the old
                    // record's masks carry over only through those strings.
                    ar = Rights.getUpdatedRights(ar, finalAllowRights, finalDenyRights, finalInheritRights);
                    ur.setAllowRights(ar.getAllowMask());
                    ur.setDenyRights(ar.getDenyMask());
                    // The inherit column is written from getInverseInheritMask, the same form
                    // every write in this class uses. Target and group ids are set again before
                    // save.
                    ur.setInheritRights(ar.getInverseInheritMask());
                    ur.setTargetId(unit.getOid());
                    ur.setGroupId(userGroupOid);
                    ur.save();
                }          
            }

            // Same read, clear and normalize sequence as the unit loop, applied to each resolved
            // unit group's record.
            for (int j = 0; j < availableUnitGroups.size(); j++)
            {
                //** operate on each chosen unitgroup for the specified usergroup
                UnitGroup unitgroup = availableUnitGroups.get(j);

                userGroupOid = usergroupToAdd.getOid();

                String tempRight = "FFFFFFFFFFTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTT";
                String szAllowRights = tempRight.substring(0, 32);

                Rights ar = new Rights();
                UserRight ur = UserRight.find("m_lGroupId = ? AND m_lTargetId = ?", new Object[] {
                        Long.valueOf(userGroupOid), Long.valueOf(unitgroup.getOid()),});

                if (ur == null)
                {
                    res.set_return(NO_THIS_ITEM);
                    M_LOGGER.log(Level.INFO, CNAME
                            + "(deleteUserGroupsRights): there isn't this item in database"); 
                }
                else
                {
                    HashMap hmTargets = new HashMap();
                    Rights r = new Rights(ur.getAllowRights(),
                            ur.getDenyRights(), ur.getInheritRights());
                    hmTargets.put(ur.getOid(), r);

                    String szAllowStates = Rights.getRightStates(0, hmTargets);
                    String szDenyStates = Rights.getRightStates(1, hmTargets);
                    String szInheritStates = Rights.getRightStates(2, hmTargets);
                    szInheritStates = UsersAndUnits.getNewInhritRights(szInheritStates);

                    String aszRights = compareDeleteRights(
                            szAllowRights, szAllowStates, szDenyStates, szInheritStates);

                    String AllowRights = aszRights.substring(0, 32);
                    String DenyRights = aszRights.substring(32, 64);
                    String InheritRights = aszRights.substring(64, 96);

                    String finalStates = getUpdatedRightStates(AllowRights, DenyRights, InheritRights);
                    String finalAllowRights = finalStates.substring(0, 32);
                    String finalDenyRights = finalStates.substring(32, 64);
                    String finalInheritRights = finalStates.substring(64, 96);

                    ar = Rights.getUpdatedRights(ar, finalAllowRights, finalDenyRights, finalInheritRights);
                    ur.setAllowRights(ar.getAllowMask());
                    ur.setDenyRights(ar.getDenyMask());
                    ur.setInheritRights(ar.getInverseInheritMask());
                    ur.setTargetId(unitgroup.getOid());
                    ur.setGroupId(userGroupOid);
                    ur.save();
                }          
            }
        }
        catch (SQLException ex)
        {
            Logger.getLogger(UserGroupServiceHelper.class.getName()).log(
                    Level.SEVERE, null, ex);
            // The transaction is marked rollback-only before the SystemError fault is raised;
            // end() still runs in the finally block.
            tranz.setRollbackOnly();
            throw WebServiceHelper.createFault(FaultType.SystemError);
        }
        finally
        {
            tranz.end();
        }

        // Reached only after the transaction has ended without an early return or a fault.
        res.set_return(SUCCESSFUL_OPERATION);
        M_LOGGER.log(Level.INFO, CNAME
                + "(deltetUserToUserGroupsRighsts): Completed Successfully");
        return res;
    }

    //add Rights to LDAP UserGroup
    /**
     *<p>add a LDAP user group's Rights.</p>
     * 
     * @param 
     *      <code>addUserGroupRights</code> This class contains a <code> AddUserGroupRightsRequestType object.
     *
     */
    public static AddUserGroupRightsResponseType addLDAPUserGroupRights(
            AddUserGroupRights parameters) throws RemoteException
    {
        M_LOGGER.log(Level.INFO, CNAME
                + "(addUserGroupsRights): Started");
        // Same preamble as deleteLDAPUserGroupRights: authenticate, then inside the transaction
        // check edit rights, then the named group, then the targets.
        User user = WebServiceHelper.checkAuthentication(); 
        
        AddUserGroupRightsResponseType ugres = new AddUserGroupRightsResponseType();
        ugres.setVersion("1.2");
        
        AddUserGroupRightsRequestType ugreq = parameters.getAddUserGroupRightsRequest(); 

        UsergroupNameDetail requestusergroup = ugreq.getUsergroupname();

        UnitsDetail[] requestunits = ugreq.getArrayofunits();
        UnitGroupsDetail[] requestunitgroups = ugreq.getArrayofunitgroups();

        long userGroupOid = 0;  

        try 
        {
            tranz.begin();
            //** test if user has enough rights
            if (!hasRightsToEdit(user))
            {
                ugres.set_return(NOT_ENOUGH_RIGHTS);
                M_LOGGER.log(Level.INFO, CNAME
                        + "(addUserUserGroupsRights) Completed Unsuccessfully: User With Not Enough Rights");
                return ugres;
            }
            //** test if usergroup existed
            UserGroup usergroupToAdd = getUserGroup(tranz, requestusergroup.getGroupname(),
            		getLDAPAuthServerId(requestusergroup.getLDAPname()));
            // Same invalid-name conditions as the delete operation, all reported as
            // INVALID_GROUPNAME.
            if (requestusergroup.getGroupname().equals("?") || usergroupToAdd == null
            	|| requestusergroup.getLDAPname().equals("?")||requestusergroup.getGroupname().equals("")
            	||requestusergroup.getLDAPname().equals(""))
            {
                ugres.set_return(INVALID_GROUPNAME);
                M_LOGGER.log(Level.INFO, CNAME
                        + "(addUserGroupsRights) Completed Unsuccessfully: Invalid Group Name ");
                return ugres;
            }
            //** test if unit/unitgroup exist
            for (int i=0;i<requestunits.length;i++)
            {
            	 // '?' is stripped as in the delete operation, so entries sent as '?' are skipped
            	 // rather than looked up.
            	 UnitsDetail ud = requestunits[i];
            	 ud.setUnitId(ud.getUnitId().replace("?", ""));
            	 ud.setUnitname(ud.getUnitname().replace("?", ""));
            }
            for (int i=0;i<requestunitgroups.length;i++)
            {
            	 UnitGroupsDetail ud = requestunitgroups[i];
            	 ud.setUnitgroupId(ud.getUnitgroupId().replace("?", ""));
            	 ud.setUnitgroupname(ud.getUnitgroupname().replace("?", ""));
            }           	
            // Every target must resolve before any right is written, so one bad entry leaves all
            // targets unchanged.
            List<Unit> availableUnitList = new ArrayList<Unit>();
            for (UnitsDetail u: requestunits)
            {
                if (((u.getUnitId() != null && !u.getUnitId().isEmpty()) || (u.getUnitname() != null && !u.getUnitname().isEmpty())))
                {                
                    Unit unit = getInternalUnit(tranz, u);
                    //** unit or unitgroup cannot be found                    
                    if(unit == null)
                    {
                        ugres.set_return(INVALID_UNITNAME_AND_UNITGROUPNAME);
                        M_LOGGER.log(Level.INFO, CNAME
                                + "(addUserGroupRights) Completed Unsuccessfully:  Invalid UnitName and unitgroup name");
                        return ugres;
                    }
                    availableUnitList.add(unit);                
                }
            }

            List<UnitGroup> availableUnitGroups = new ArrayList<UnitGroup>();
            for (UnitGroupsDetail u : requestunitgroups)
            {
                if (((u.getUnitgroupId() != null && !u.getUnitgroupId().isEmpty()) 
                        || (u.getUnitgroupname() != null && !u.getUnitgroupname().isEmpty())))
                {
                    UnitGroup ug = getInternalUnitGroup(tranz, u);
                    //** unit or unitgroup cannot be found                    
                    if(ug == null)
                    {
                        ugres.set_return(INVALID_UNITNAME_AND_UNITGROUPNAME);
                        M_LOGGER.log(Level.INFO, CNAME
                                + "(addUserGroupRights) Completed Unsuccessfully:  Invalid UnitName and unitgroup name");
                        return ugres;
                    }
                    availableUnitGroups.add(ug);
                }
            }           

            for (int j = 0; j < availableUnitList.size(); j++)
            {
                //** operate on each chosen unit for the specified usergroup
                Unit unit = availableUnitList.get(j);

                userGroupOid = usergroupToAdd.getOid();

                // Template: allow the first ten rights, nothing denied or inherited
                String tempRight = "TTTTTTTTTTFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
                // The template is split into its three 32-character blocks: allow has 'T' at
                // positions 0 to 9, and deny and inherit are all 'F'.
                String szAllowRights = tempRight.substring(0, 32);
                String szDenyRights = tempRight.substring(32, 64);
                String szInheritRights = tempRight.substring(64, 96);

                // Update the activated rights
                Rights ar = new Rights();
                // Masks built from the template alone; a target with no record yet receives
                // exactly these.
                ar = Rights.getUpdatedRights(ar, szAllowRights, szDenyRights, szInheritRights);

                // Update the actual rights in the database
                UserRight ur = UserRight.find("m_lGroupId = ? AND m_lTargetId = ?", new Object[] {
                        Long.valueOf(userGroupOid), Long.valueOf(unit.getOid()),});

                // With no record yet, a new injected UserRight is created holding the template
                // masks, so its allow states are set at positions 0 to 9 only.
                if (ur == null)
                {
                    ur = GlobalInjectService.getService(UserRight.class);
                    ur.setAllowRights(ar.getAllowMask());
                    ur.setDenyRights(ar.getDenyMask());
                    ur.setInheritRights(ar.getInverseInheritMask());
                    ur.setTargetId(unit.getOid());
                    ur.setGroupId(userGroupOid);
                    ur.save();
                }
                else
                {
                    // With an existing record, its three state strings are read the same way as in
                    // the delete operation.
                    HashMap hmTargets = new HashMap();
                    Rights r = new Rights(ur.getAllowRights(),
                            ur.getDenyRights(), ur.getInheritRights());
                    hmTargets.put(ur.getOid(), r);

                    String szAllowStates = Rights.getRightStates(0, hmTargets);
                    String szDenyStates = Rights.getRightStates(1, hmTargets);
                    String szInheritStates = Rights.getRightStates(2, hmTargets);
                    szInheritStates = UsersAndUnits.getNewInhritRights(szInheritStates);
                    StringBuilder szRightStates = new StringBuilder();
                    szRightStates.append(szAllowStates);
                    szRightStates.append(szDenyStates);
                    szRightStates.append(szInheritStates);

                    // Only the allow block is merged. compareRights keeps a stored 'T', turns any
                    // position requested as 'T' into 'T', and otherwise keeps the stored 'F' or
                    // 'I'. Deny and inherit come unchanged from the record.
                    String AllowRights = compareRights(szAllowRights, szAllowStates);
                    String DenyRights = szRightStates.substring(32, 64);
                    String InheritRights = szRightStates.substring(64, 96);
                    // Normalization then clears deny and inherit wherever allow is now 'T'. For
                    // example, a stored deny 'T' at right 2 ends as allow 'T', deny 'F' and
                    // inherit 'F'.
                    String finalStates = getUpdatedRightStates(AllowRights, DenyRights, InheritRights);
                    String finalAllowRights = finalStates.substring(0, 32);
                    String finalDenyRights = finalStates.substring(32, 64);
                    String finalInheritRights = finalStates.substring(64, 96);

                    ar = Rights.getUpdatedRights(ar, finalAllowRights, finalDenyRights, finalInheritRights);
                    ur.setAllowRights(ar.getAllowMask());
                    ur.setDenyRights(ar.getDenyMask());
                    ur.setInheritRights(ar.getInverseInheritMask());
                    ur.setTargetId(unit.getOid());
                    ur.setGroupId(userGroupOid);
                    ur.save();
                }        
            }

            // Same create-or-merge sequence for unit groups, with the unit group's oid as the
            // target id.
            for (int j = 0; j < availableUnitGroups.size(); j++)
            {
                //** operate on each chosen unitgroup for the specified usergroup
                UnitGroup unitgroup = availableUnitGroups.get(j);

                userGroupOid = usergroupToAdd.getOid();

                // Template: allow the first ten rights, nothing denied or inherited
                String tempRight = "TTTTTTTTTTFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
                String szAllowRights = tempRight.substring(0, 32);
                String szDenyRights = tempRight.substring(32, 64);
                String szInheritRights = tempRight.substring(64, 96);

                // Update the activated rights
                Rights ar = new Rights();
                ar = Rights.getUpdatedRights(ar, szAllowRights, szDenyRights, szInheritRights);

                // Update the actual rights in the database
                UserRight ur = UserRight.find("m_lGroupId = ? AND m_lTargetId = ?", new Object[] {
                        Long.valueOf(userGroupOid), Long.valueOf(unitgroup.getOid()),});

                if (ur == null)
                {
                    ur = GlobalInjectService.getService(UserRight.class);
                    ur.setAllowRights(ar.getAllowMask());
                    ur.setDenyRights(ar.getDenyMask());
                    ur.setInheritRights(ar.getInverseInheritMask());
                    ur.setTargetId(unitgroup.getOid());
                    ur.setGroupId(userGroupOid);
                    ur.save();
                }
                else
                {
                    HashMap hmTargets = new HashMap();
                    Rights r = new Rights(ur.getAllowRights(),
                            ur.getDenyRights(), ur.getInheritRights());
                    hmTargets.put(ur.getOid(), r);

                    String szAllowStates = Rights.getRightStates(0, hmTargets);
                    String szDenyStates = Rights.getRightStates(1, hmTargets);
                    String szInheritStates = Rights.getRightStates(2, hmTargets);
                    szInheritStates = UsersAndUnits.getNewInhritRights(szInheritStates);
                    StringBuilder szRightStates = new StringBuilder();
                    szRightStates.append(szAllowStates);
                    szRightStates.append(szDenyStates);
                    szRightStates.append(szInheritStates);

                    String AllowRights = compareRights(szAllowRights, szAllowStates);
                    String DenyRights = szRightStates.substring(32, 64);
                    String InheritRights = szRightStates.substring(64, 96);
                    String finalStates = getUpdatedRightStates(AllowRights, DenyRights, InheritRights);
                    String finalAllowRights = finalStates.substring(0, 32);
                    String finalDenyRights = finalStates.substring(32, 64);
                    String finalInheritRights = finalStates.substring(64, 96);

                    ar = Rights.getUpdatedRights(ar, finalAllowRights, finalDenyRights, finalInheritRights);
                    ur.setAllowRights(ar.getAllowMask());
                    ur.setDenyRights(ar.getDenyMask());
                    ur.setInheritRights(ar.getInverseInheritMask());
                    ur.setTargetId(unitgroup.getOid());
                    ur.setGroupId(userGroupOid);
                    ur.save();
                }        
            }
        }
        catch (SQLException ex)
        {
            Logger.getLogger(UserGroupServiceHelper.class.getName()).log(
                    Level.SEVERE, null, ex);
            tranz.setRollbackOnly();
            throw WebServiceHelper.createFault(FaultType.SystemError);
        }
        finally
        {
            tranz.end();
        }
        ugres.set_return(SUCCESSFUL_OPERATION);
        M_LOGGER.log(Level.INFO, CNAME
                + "(addUserToUserGroups): Completed Successfully");
        return ugres;
    }

    //get a User Group's Rights
    /**
     *<p>get a LDAP user group's Rights.</p>
     * 
     * @param 
     *      <code>GetListUserGroupRights</code> This class contains a <code> GetListUserGroupRightsRequestType object.
     *
     */  
    public static GetListUserGroupRightsResponseType getListLDAPUserGroupRights(
            GetListUserGroupRights parameters) throws RemoteException
    {
        M_LOGGER.log(Level.INFO, CNAME
                + "(getListUserGroupsRights): Started");
        // Read-only: this operation opens no transaction of its own, and every failure is raised
        // as a fault with a text key rather than returned as a code.
        User user = WebServiceHelper.checkAuthentication(); 
        
        GetListUserGroupRightsResponseType res = new GetListUserGroupRightsResponseType();
        res.setVersion("1.2");

        GetListUserGroupRightsRequestType req = parameters.getGetListUserGroupRightsRequest(); 

        UsergroupNameDetail requsergroup = req.getUsergroupname();
        UnitsDetail[] requnits = req.getArrayofunits();
        UnitGroupsDetail[] requnitgroups = req.getArrayofunitgroups();

        try
        {
            //** test if user has enough rights
            if (!hasRightsToView(user))
            {
                M_LOGGER.log(Level.INFO, CNAME
                        + "(getListUserGroupsRights) Completed Unsuccessfully: User With Not Enough Rights");
                throw WebServiceHelper.createFault(FaultType.InvalidParameter,
                    WS_USERGROUP_FAULT + ".userRightNotFound");
            }
            //** test if usergroup exists
            UserGroup usergroup = getUserGroup(tranz, requsergroup.getGroupname(),
                	getLDAPAuthServerId(requsergroup.getLDAPname()));
            
            // A '?' or empty name, or a group that is not found, raises an InvalidParameter fault
            // carrying the '.userGroupNotFound' text key.
            if (requsergroup.getGroupname().equals("?") || usergroup == null
            		|| requsergroup.getLDAPname().equals("?")||requsergroup.getGroupname().equals("")
            		||requsergroup.getLDAPname().equals(""))
            {
            	M_LOGGER.log(Level.INFO, CNAME
                        + "(getListUserGroupsRights) Completed Unsuccessfully:  Invalid User Group Name ");
            	throw WebServiceHelper.createFault(FaultType.InvalidParameter,
                    WS_USERGROUP_FAULT + ".userGroupNotFound");
            }
            //** test if unit/unitgroup exist
            for (int i=0;i<requnits.length;i++)
            {
            	 UnitsDetail ud = requnits[i];
            	 ud.setUnitId(ud.getUnitId().replace("?", ""));
            	 ud.setUnitname(ud.getUnitname().replace("?", ""));
            }
            for (int i=0;i<requnitgroups.length;i++)
            {
            	 UnitGroupsDetail ud = requnitgroups[i];
            	 ud.setUnitgroupId(ud.getUnitgroupId().replace("?", ""));
            	 ud.setUnitgroupname(ud.getUnitgroupname().replace("?", ""));
            }          	
            List<Unit> availableUnitList = new ArrayList<Unit>();
            for (UnitsDetail u: requnits)
            {
                if (((u.getUnitId() != null && !u.getUnitId().isEmpty()) || (u.getUnitname() != null && !u.getUnitname().isEmpty())))
                {                
                    Unit unit = getInternalUnit(tranz, u); 
                    //** unit or unitgroup cannot be found                    
                    if(unit == null)
                    {				
                        M_LOGGER.log(Level.INFO, CNAME
                                + "(getListUserGroupsRights) Completed Unsuccessfully:  Invalid UnitName and unitgroup name");
                        throw WebServiceHelper.createFault(FaultType.InvalidParameter,
                            WS_USERGROUP_FAULT + ".unitOrUnitGroupNotFound");
                    }
                    availableUnitList.add(unit);                
                }
            }

            List<UnitGroup> availableUnitGroups = new ArrayList<UnitGroup>();
            for (UnitGroupsDetail u : requnitgroups)
            {
                if (((u.getUnitgroupId() != null && !u.getUnitgroupId().isEmpty()) 
                        || (u.getUnitgroupname() != null && !u.getUnitgroupname().isEmpty())))
                {
                    UnitGroup ug = getInternalUnitGroup(tranz, u);
                    //** unit or unitgroup cannot be found                     
                    if(ug == null)
                    {				
                        M_LOGGER.log(Level.INFO, CNAME
                                + "(getListUserGroupsRights) Completed Unsuccessfully:  Invalid UnitName and unitgroup name");
                        throw WebServiceHelper.createFault(FaultType.InvalidParameter,
                            WS_USERGROUP_FAULT + ".unitOrUnitGroupNotFound");
                    }
                    availableUnitGroups.add(ug);
                }
            }                                
            // lstOfUnitRights is reused across units and cleared after each one, so each
            // UnitRights entry holds only its own unit's rights.
            List<UnitRights> ListOfUnitsAndRights = new ArrayList<UnitRights>();
            List<RightDetail> lstOfUnitRights = new ArrayList<RightDetail>();           

            for (int i = 0; i < availableUnitList.size(); i++)
            {
                //** operate on each chosen unit for the specified usergroup
                Unit unit = availableUnitList.get(i);

                // A target with no record for this group fails the whole call with
                // '.rightNotFound', whereas the write operations log it and skip it.
                UserRight ur = UserRight.find("m_lGroupId = ? AND m_lTargetId = ?", new Object[] {
                        Long.valueOf(usergroup.getOid()), Long.valueOf(unit.getOid()),});
                //** no rights record for this unit
                if (ur == null)
                {
                    throw WebServiceHelper.createFault(FaultType.InvalidParameter,
                        WS_USERGROUP_FAULT + ".rightNotFound");
                }
                
                Rights r = new Rights(ur.getAllowRights(), ur.getDenyRights(), ur.getInheritRights());
                // The rights reported for a unit depend on its type. When the type has no
                // TypeMapping or no matching key, all ten ids from Right are used, in that map's
                // iteration order.
                Integer[] intAvailableRights = getAvailableRightsByUnitType(tranz, unit.getUnitType());
                List<Integer> lstAvailableRights = new ArrayList<Integer>(Right.values());
               // restrict to the rights of the unit's type when known
                if (intAvailableRights != null && intAvailableRights.length > 0)
                {
                	// Arrays.asList gives a fixed-size list backed by the shared unitType_Rights
                	// array; here it is only iterated.
                	lstAvailableRights = Arrays.asList(intAvailableRights);
                }
              
                Iterator iter2 = lstAvailableRights.iterator();

                int j;

                // Each right is reported at most once, with the first set flag in the order allow,
                // deny, inherit. A right with none of the three flags set is left out.
                while (iter2.hasNext())
                {   
                    j = (Integer) iter2.next();
                    if (r.getAllowFlag(j))
                    {
                        lstOfUnitRights.add(new RightDetail(
                                String.valueOf(j), Right_query.get(j).toString(),
                                "Allow"));
                        continue;
                    }
                    if (r.getDenyFlag(j))
                    {
                        lstOfUnitRights.add(new RightDetail(
                                String.valueOf(j), Right_query.get(j).toString(),
                                "Deny"));
                        continue;
                    }
                    if (r.getInheritFlag(j))
                    {
                        lstOfUnitRights.add(new RightDetail(
                                String.valueOf(j), Right_query.get(j).toString(),
                                "Inherit"));
                        continue;
                    }
                }
                UnitRights unitRights = new UnitRights();
                // The array is sized to the list, so toArray fills and returns this same array.
                RightDetail[] uRights = new RightDetail[lstOfUnitRights
                        .size()];
                for (int s = 0; s < lstOfUnitRights.size(); s++)
                    uRights[s] = lstOfUnitRights.get(s);
                // Each unit is reported by its oid as text plus its name, the same two fields a
                // request can use to name it.
                unitRights.setUnitDetail(new UnitsDetail(String.valueOf(unit
                        .getOid()), unit.getName()));
                unitRights.setRightDetail(lstOfUnitRights
                        .toArray(uRights));
                ListOfUnitsAndRights.add(unitRights);
                lstOfUnitRights.clear();
            }
            UnitRights[] arrUnitRights = new UnitRights[ListOfUnitsAndRights
                    .size()];
            for (int i = 0; i < ListOfUnitsAndRights.size(); i++)
            {
                arrUnitRights[i] = ListOfUnitsAndRights.get(i);
            }
            res.setReturn_units_rights(arrUnitRights);
            // Group details are filled in once, after the units and before the unit groups. The
            // server name comes from the AuthServer whose oid the group references.
            UserGroupListDetail ugld = new UserGroupListDetail();
            AuthserverListDetail ald = new AuthserverListDetail();
            ald.setAuthserverId(String.valueOf(usergroup
                    .getAuthServerId()));

            AuthServer as = AuthServer
                    .find("m_lOid = ?",
                            Long.valueOf(usergroup.getAuthServerId()));

            ald.setAuthserverName(as.getName());
            ugld.setAuthserverListDetail(ald);
            ugld.setUsergroupname(usergroup.getDisplayName());
            ugld.setUsergroupPreemption_level(String.valueOf(usergroup.getPreemptionLevel()));
            ugld.setUsergroupType(String.valueOf(usergroup.getDisplayType()));
            ugld.setUsergroupRole(usergroup.getDisplayRole());

            UserGroupList ugl = new UserGroupList();
            ugl.setUsergroupListDetail(ugld);
            res.setReturn_usergroupList(ugl);

            List<UnitGroupRights> lstOfUnitGroupAndRights = new ArrayList<UnitGroupRights>();
            List<RightDetail> lstOfUnitGroupRights = new ArrayList<RightDetail>();
            int k;
            for (int i = 0; i < availableUnitGroups.size(); i++)
            {
                UnitGroup unitgroup = availableUnitGroups.get(i);  
                UserRight ur = UserRight.find("m_lGroupId = ? AND m_lTargetId = ?", new Object[] {
                        Long.valueOf(usergroup.getOid()), Long.valueOf(unitgroup.getOid()),});

                if (ur == null)
                {                                          
                    throw WebServiceHelper.createFault(FaultType.InvalidParameter,
                        WS_USERGROUP_FAULT + ".rightNotFound");
                }
                Rights r = new Rights(ur.getAllowRights(), ur.getDenyRights(), ur.getInheritRights());
                
                // Unit groups get no type restriction: every id from 0 to Right.size() minus one
                // (0 to 9) is checked, in the same allow, deny, inherit order.
                for (k = 0; k < Right.size(); k++)
                {   
                    if (r.getAllowFlag(k))
                    {
                        lstOfUnitGroupRights.add(new RightDetail(
                                String.valueOf(k), Right_query.get(k).toString(),
                                "Allow"));
                    } else if (r.getDenyFlag(k))
                    {
                        lstOfUnitGroupRights.add(new RightDetail(
                                String.valueOf(k), Right_query.get(k).toString(),
                                "Deny"));
                    } else if (r.getInheritFlag(k))
                    {
                        lstOfUnitGroupRights.add(new RightDetail(
                                String.valueOf(k), Right_query.get(k).toString(),
                                "Inherit"));
                    }
                }
                UnitGroupRights unitGroupRights = new UnitGroupRights();
                RightDetail[] ugRights = new RightDetail[lstOfUnitGroupRights
                        .size()];
                for (int m = 0; m < lstOfUnitGroupRights.size(); m++)
                    ugRights[m] = lstOfUnitGroupRights.get(m);
                unitGroupRights.setUnitGroupDetail(new UnitGroupsDetail(String
                        .valueOf(unitgroup.getOid()), unitgroup.getName()));
                unitGroupRights.setRightDetail(lstOfUnitGroupRights
                        .toArray(ugRights));
                lstOfUnitGroupAndRights.add(unitGroupRights);
                lstOfUnitGroupRights.clear();
            }                       

            UnitGroupRights[] arrUnitGroupRights = new UnitGroupRights[lstOfUnitGroupAndRights
                    .size()];

            for (int i = 0; i < lstOfUnitGroupAndRights.size(); i++)
            {
                arrUnitGroupRights[i] = lstOfUnitGroupAndRights
                        .get(i);
            }
            res.setReturn_unitgroups_rights(arrUnitGroupRights);
        }
        catch (SQLException ex)
        {
        	Logger.getLogger(UserGroupServiceHelper.class.getName()).log(
                    Level.SEVERE, null, ex);
        	throw WebServiceHelper.createFault(FaultType.SystemError);
        }
        M_LOGGER.log(Level.INFO, CNAME
                + "(getListTUserGroupsRighss): Completed Successfully");
        return res;
    }

    
    //modify Rights to LDAP UserGroup
    /**
     *<p>modify a LDAP user group's Rights.</p>
     * 
     * @param 
     *      <code>ModifyUserGroupRights</code> This class contains a <code> ModifyUserGroupRightsRequestType object.
     *
     */  
    public static ModifyUserGroupRightsResponseType modifyLDAPUserGroupRights(
            ModifyUserGroupRights parameters) throws RemoteException
    {
        M_LOGGER.log(Level.INFO, CNAME
                + "(modifyUserGroupsRights): Started");
        // Runs two passes in two transactions. The first validates everything and applies Allow,
        // Deny or Inherit settings; the second clears the rights whose status was empty or '?'.
        User user = WebServiceHelper.checkAuthentication(); 
        
        ModifyUserGroupRightsResponseType res = new ModifyUserGroupRightsResponseType();
        res.setVersion("1.2");
        
        ModifyUserGroupRightsRequestType req = parameters.getModifyUserGroupRightsRequest(); 

        UsergroupNameDetail requsergroup = req.getUsergroupname();
        UnitsDetail[] requnits = req.getArrayofunits();
        UnitGroupsDetail[] requnitgroups = req.getArrayofunitgroups();

        // Each RightDetail names a right by id or by name, plus a status. With an empty array,
        // only validation runs and success is returned.
        RightDetail[] rightsAdd = req.getArrayofrightsToModify();
        UserGroup usergroup = null;
        List<Unit> availableUnitList = null;
        // usergroup and both target lists stay null until the first pass resolves them; the
        // removal pass relies on those values.
        List<UnitGroup> availableUnitGroups = null;
        // Declared outside the first transaction so the removal pass below can use it
        String tempRemoveRight = "TTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTT"; 
        try
        {
            //** test if user has enough rights
            tranz.begin();
            if (!hasRightsToEdit(user))
            {
                res.set_return(NOT_ENOUGH_RIGHTS);
                M_LOGGER.log(Level.INFO, CNAME
                        + "(modifyUserGroupsRights  Completed Unsuccessfully: User With Not Enough Rights");
                return res;
            }
            //** test if usergroup existed
            usergroup = getUserGroup(tranz, requsergroup.getGroupname(),
            		getLDAPAuthServerId(requsergroup.getLDAPname()));
            if (requsergroup.getGroupname().equals("?") || usergroup == null
            		||requsergroup.getLDAPname().equals("?")||requsergroup.getGroupname().equals("")
            		||requsergroup.getLDAPname().equals(""))
            {
                res.set_return(INVALID_GROUPNAME);
                M_LOGGER.log(Level.INFO, CNAME
                        + "(modifyUserGroupsRights) Completed Unsuccessfully:  Invalid Group Name ");
                return res;
            }
            //** test if unit/unitgroup exist
            for (int i=0;i<requnits.length;i++)
            {
            	 UnitsDetail ud = requnits[i];
            	 ud.setUnitId(ud.getUnitId().replace("?", ""));
            	 ud.setUnitname(ud.getUnitname().replace("?", ""));
            }
            for (int i=0;i<requnitgroups.length;i++)
            {
            	 UnitGroupsDetail ud = requnitgroups[i];
            	 ud.setUnitgroupId(ud.getUnitgroupId().replace("?", ""));
            	 ud.setUnitgroupname(ud.getUnitgroupname().replace("?", ""));
            }
            availableUnitList = new ArrayList<Unit>();
            for (UnitsDetail u: requnits)
            {
                if (((u.getUnitId() != null && !u.getUnitId().isEmpty()) || (u.getUnitname() != null && !u.getUnitname().isEmpty())))
                {                
                    Unit unit = getInternalUnit(tranz, u);
                    //** unit or unitgroup cannot be found                    
                    if(unit == null)
                    {
                        res.set_return(INVALID_UNITNAME_AND_UNITGROUPNAME);
                        M_LOGGER.log(Level.INFO, CNAME
                                + "(modifyUserGroupsRights) Completed Unsuccessfully:  Invalid UnitName and unitgroup name");
                        return res;
                    }
                    availableUnitList.add(unit);                
                }
            }

            availableUnitGroups = new ArrayList<UnitGroup>();
            for (UnitGroupsDetail u : requnitgroups)
            {
                if (((u.getUnitgroupId() != null && !u.getUnitgroupId().isEmpty()) 
                        || (u.getUnitgroupname() != null && !u.getUnitgroupname().isEmpty())))
                {
                    UnitGroup ug = getInternalUnitGroup(tranz, u);
                    //** unit or unitgroup cannot be found                     
                    if(ug == null)
                    {
                        res.set_return(INVALID_UNITNAME_AND_UNITGROUPNAME);
                        M_LOGGER.log(Level.INFO, CNAME
                                + "(modifyUserGroupsRights) Completed Unsuccessfully:  Invalid UnitName and unitgroup name");
                        return res;
                    }
                    availableUnitGroups.add(ug);
                }
            }             
            //**If there are rights to be added
            if (rightsAdd.length!=0)
            {                
                // Parallel arrays: intRights[i] holds the right id of the i-th request entry, and
                // intRightStatuses[i] holds its block index 0 to 2, or 3 for removal.
                int[] intRights = new int[rightsAdd.length];          
                int[] intRightStatuses = new int[rightsAdd.length];         
                Object val_Right = null;
                for (int i=0; i<rightsAdd.length; i++)
                {	  
                    val_Right = null;
                    // A non-empty id is used as given. Otherwise the name has newlines removed, is
                    // trimmed and lower-cased, then looked up in Right, so ' View Data Logging'
                    // followed by a newline resolves to 9.
                    if (rightsAdd[i].getRightId()!=null && !rightsAdd[i].getRightId().isEmpty())
                    {
                        val_Right=rightsAdd[i].getRightId();
                    }
                    else if(rightsAdd[i].getRightName()!=null && !rightsAdd[i].getRightName().isEmpty())
                    {
                        val_Right=Right.get(rightsAdd[i].getRightName().replaceAll("\n", "").trim().toLowerCase());                            
                    }                                  

                    if(val_Right==null)
                    {
                        res.set_return(INVALID_RIGHTNAME);
                        M_LOGGER.log(Level.INFO, CNAME
                                + "(modifyUserGroupsRights) Completed Unsuccessfully: Invalid Right name");
                        return res;
                    }

                    // Both paths are reduced to an int, which is then checked against Right_query
                    // so that only ids 0 to 9 pass.
                    intRights[i]=Integer.valueOf(val_Right.toString());

                    if(!Right_query.containsKey(intRights[i]))
                    {
                        res.set_return(INVALID_RIGHTNAME);
                        M_LOGGER.log(Level.INFO, CNAME
                                + "(modifyUserGroupsRights) Completed Unsuccessfully: Invalid Right id");
                        return res;
                    }

                    // an empty status means the right is to be removed
                    if(("".equals(rightsAdd[i].getRightStatus()))||("?".endsWith(rightsAdd[i].getRightStatus())))
                    {
                        // '?'.endsWith(status) is true for '?' and for the empty string, so both
                        // values mean removal and are recorded as status 3.
                        intRightStatuses[i]=3;
                    }
                    else
                    {
                        // Any other status must be exactly 'Allow', 'Deny' or 'Inherit', giving 0,
                        // 1 or 2.
                        intRightStatuses[i]=Integer.valueOf(Right_Status.get(rightsAdd[i].getRightStatus()).toString());
                    }

                }              
                // Add template of 96 characters, read by combineAddRights: 'F' keeps the stored
                // state, 'T' sets it, and a lowercase 'f' written below forces it clear.
                String tempRight = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
                int nOffSet; 
                for (int i=0;i<intRights.length;i++)
                {
                    // nOffSet is the right id and also its position inside each 32-character
                    // block, so block b of right r sits at index 32*b + r.
                    nOffSet = intRights[i];                     
                    //** offset the removed right from the other states if it exist                    
                    if (intRightStatuses[i]==3)  
                    {
                        // Removal writes 'F' at the right's position in all three blocks of the
                        // all-'T' removal mask; right 4, for example, gives 'F' at 4, 36 and 68.
                        // combineDeleteRights later keeps only positions that are 'T' in both the
                        // mask and the stored states.
                        for(int it=0;it < 3;it++)
                        {
                            String sLeft = tempRemoveRight.substring(0, 32*it+nOffSet);
                            String sRight = tempRemoveRight.substring(32*it+nOffSet+1);
                            tempRemoveRight = sLeft + "F" + sRight;
                        }
                    }                       
                    else
                    {                                        
                        // The chosen block gets 'T' and the other two blocks get 'f'. For example,
                        // right 5 with Deny sets index 37 to 'T' and indexes 5 and 69 to 'f'. A
                        // later entry for the same right rewrites all three marks, so the last
                        // status given wins.
                        String sLeft = tempRight.substring(0, 32*intRightStatuses[i]+nOffSet);
                        String sRight = tempRight.substring(32*intRightStatuses[i]+nOffSet+1);
                        tempRight = sLeft + "T" + sRight;
                        if (intRightStatuses[i]==0)                        		
                        {
                        	String szLeft = tempRight.substring(0, 32+nOffSet);
                        	String szRight = tempRight.substring(32+nOffSet+1);
                        	tempRight = szLeft + "f" + szRight;
                        	String zLeft = tempRight.substring(0, 64+nOffSet);
                        	String zRight = tempRight.substring(64+nOffSet+1);
                        	tempRight = zLeft + "f" + zRight;
                        }
                        else if(intRightStatuses[i]==1)                       		
                        {
                        	String szLeft = tempRight.substring(0, nOffSet);
                        	String szRight = tempRight.substring(nOffSet+1);
                        	tempRight = szLeft + "f" + szRight;
                        	String zLeft = tempRight.substring(0, 64+nOffSet);
                        	String zRight = tempRight.substring(64+nOffSet+1);
                        	tempRight = zLeft + "f" + zRight;
                        }
                        else if(intRightStatuses[i]==2)
                        {
                        	 String szLeft = tempRight.substring(0, nOffSet);
                        	 String szRight = tempRight.substring(nOffSet+1);
                        	 tempRight = szLeft + "f" + szRight;
                        	 String zLeft = tempRight.substring(0, 32+nOffSet);
                        	 String zRight = tempRight.substring(32+nOffSet+1);
                        	 tempRight = zLeft + "f" + zRight;
                        }
                    }                 
                }              
                // Split into blocks to build the masks for targets that have no record yet;
                // targets with a record are merged through addRightToUserGroup instead.
                String szAllowRights = tempRight.substring(0, 32);
                String szDenyRights = tempRight.substring(32, 64);
                String szInheritRights = tempRight.substring(64, 96);             
                // Update the activated rights
                Rights ar = new Rights();
                // Masks built from the add template alone; they are written as they are to any
                // target without an existing record for this group.
                ar = Rights.getUpdatedRights(ar, szAllowRights, szDenyRights, szInheritRights);

                //**operate on each chosen unit
                for (int k = 0; k < availableUnitList.size(); k++)
                {
                    Unit unit = availableUnitList.get(k);                  
                    // Update the actual rights in the database                   
                    UserRight ur = UserRight.find("m_lGroupId = ? AND m_lTargetId = ?", new Object[] {
                            Long.valueOf(usergroup.getOid()), Long.valueOf(unit.getOid()),});

                    // A missing record is created from the template masks. An existing one is
                    // merged, so positions marked 'F' keep their stored state.
                    if (ur == null)
                    {
                        ur = GlobalInjectService.getService(UserRight.class);
                        ur.setAllowRights(ar.getAllowMask());
                        ur.setDenyRights(ar.getDenyMask());
                        ur.setInheritRights(ar.getInverseInheritMask());
                        ur.setTargetId(unit.getOid());
                        ur.setGroupId(usergroup.getOid());
                        ur.save();
                    }
                    else
                    {
                        addRightToUserGroup(ur, ar, tempRight, unit, usergroup);  
                    }              
                }
                
                //**operate on each chosen unitgroup
                for (int k = 0; k < availableUnitGroups.size(); k++)
                {
                    UnitGroup unitgroup = availableUnitGroups.get(k);                  

                    // Update the actual rights in the database                   
                    UserRight ur = UserRight.find("m_lGroupId = ? AND m_lTargetId = ?", new Object[] {
                            Long.valueOf(usergroup.getOid()), Long.valueOf(unitgroup.getOid()),});

                    if (ur == null)
                    {
                        ur = GlobalInjectService.getService(UserRight.class);
                        ur.setAllowRights(ar.getAllowMask());
                        ur.setDenyRights(ar.getDenyMask());
                        ur.setInheritRights(ar.getInverseInheritMask());
                        ur.setTargetId(unitgroup.getOid());
                        ur.setGroupId(usergroup.getOid());
                        ur.save();
                    }
                    else
                    {
                        addRightToUserGroup(ur, ar, tempRight, unitgroup, usergroup);  
                    }              
                }
            }


        }   
        catch (SQLException ex)
        {
            Logger.getLogger(UserGroupServiceHelper.class.getName()).log(
                    Level.SEVERE, null, ex);
            tranz.setRollbackOnly();
            throw WebServiceHelper.createFault(FaultType.SystemError);
        }
        finally
        {
            // The first transaction ends here whether it returned early, failed or finished. The
            // removal pass below runs only after a normal finish, since every early exit above
            // returns from the method.
            tranz.end();
        }

        //**If rights are to be removed
        try
        {
            // Removal runs in its own transaction, separate from the add pass that has already
            // ended.
            tranz.begin();
            // The mask is still all 'T' when no entry asked for removal, and in that case this
            // pass changes nothing.
            if(!"TTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTTT".equals(tempRemoveRight))            
            {
                Rights ar=new Rights();              
                // usergroup and the target lists are non-null here, because the first pass
                // resolved them before it could finish normally.
                for (int k = 0; k < availableUnitList.size(); k++)
                {
                    Unit unit = availableUnitList.get(k);

                    UserRight ur = UserRight.find("m_lGroupId = ? AND m_lTargetId = ?", new Object[] {
                            Long.valueOf(usergroup.getOid()), Long.valueOf(unit.getOid()),});

                    // A target with no record is logged and skipped, since there is nothing to
                    // remove from it.
                    if (ur == null)
                    {  
                        res.set_return(NO_THIS_ITEM);
                        M_LOGGER.log(Level.INFO, CNAME
                                + "(modifyUserGroupRights ): invalid modify ");
                    }
                    else
                    {              	
                        removeRightToUserGroup(ur, ar, tempRemoveRight, unit, usergroup);  
                    }              
                }
                for (int k = 0; k < availableUnitGroups.size(); k++)
                {
                    UnitGroup unitgroup = availableUnitGroups.get(k);

                    UserRight ur = UserRight.find("m_lGroupId = ? AND m_lTargetId = ?", new Object[] {
                            Long.valueOf(usergroup.getOid()), Long.valueOf(unitgroup.getOid()),});

                    if (ur == null)
                    {  
                        res.set_return(NO_THIS_ITEM);
                        M_LOGGER.log(Level.INFO, CNAME
                                + "(modifyUserGroupRights ): invalid modify ");
                    }
                    else
                    {              	
                        removeRightToUserGroup(ur, ar, tempRemoveRight, unitgroup, usergroup);   
                    }              
                }
            }
        }
        catch (SQLException ex)
        {
            Logger.getLogger(UserGroupServiceHelper.class.getName()).log(
                    Level.SEVERE, null, ex);
            tranz.setRollbackOnly();
            throw WebServiceHelper.createFault(FaultType.SystemError);
        }
        finally
        {
            tranz.end();
        }
        res.set_return(SUCCESSFUL_OPERATION);
        return res;
    }   

    /**
     * Clears rights from one existing record. It reads the record's three state strings, combines
     * them position by position with the removal mask through combineDeleteRights, and saves the
     * resulting masks. obj may be a Unit or a UnitGroup, and its oid becomes the record's target
     * id.
     */
    private static void removeRightToUserGroup(UserRight ur, Rights ar, String szRights, Object obj, UserGroup usergroup) throws SQLException
    {                                         
        HashMap hmTargets = new HashMap();
        Rights r = new Rights(ur.getAllowRights(), ur.getDenyRights(), ur.getInheritRights());
        hmTargets.put(ur.getOid(), r);

        String szAllowStates = Rights.getRightStates(0, hmTargets);
        String szDenyStates = Rights.getRightStates(1, hmTargets);
        String szInheritStates = Rights.getRightStates(2, hmTargets);
        szInheritStates = UsersAndUnits.getNewInhritRights(szInheritStates);
        StringBuilder szRightStates = new StringBuilder();    
        szRightStates.append(szAllowStates);
        szRightStates.append(szDenyStates);
        szRightStates.append(szInheritStates);

        // Only 'T' survives the combination. For example, mask 'F' at position 4 over a stored
        // allow 'T' yields 'F', and a stored 'I' at any position also comes out 'F'.
        String finalStates = combineDeleteRights(szRights, szRightStates.toString());

        String finalAllowRights = finalStates.substring(0, 32);
        String finalDenyRights = finalStates.substring(32, 64);
        String finalInheritRights = finalStates.substring(64, 96);

        ar = Rights.getUpdatedRights(ar, finalAllowRights, finalDenyRights, finalInheritRights);
        ur.setAllowRights(ar.getAllowMask());
        ur.setDenyRights(ar.getDenyMask());
        ur.setInheritRights(ar.getInverseInheritMask());
        // Both instanceof tests run; for an object of any other type the record keeps its previous
        // target id.
        if(obj instanceof Unit)
        {
            Unit unit = (Unit)obj;
            ur.setTargetId(unit.getOid());
        }
        if(obj instanceof UnitGroup)
        {
            UnitGroup unitgroup = (UnitGroup)obj;
            ur.setTargetId(unitgroup.getOid());          
        }              
        ur.setGroupId(usergroup.getOid());
        ur.save();      
    }

    /**
     * Position-wise AND over the length of rights: 'T' only where both strings hold an uppercase
     * 'T', otherwise 'F'. For example, rights 'TFT' with states 'TTI' gives 'TFF'. states must be
     * at least as long as rights.
     */
    public static String combineDeleteRights(String rights, String states)
    {
        StringBuilder sbu = new StringBuilder();
        for (int i = 0; i < rights.length(); i++)
        {
            if (rights.charAt(i) == 'T' && states.charAt(i) =='T')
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
     * Resolves a request unit in the caller's active domain, by id when one is given and by name
     * otherwise. It returns null when both are empty; otherwise it returns whatever Unit.find
     * gives, and the callers test that for null.
     */
    private static Unit getInternalUnit(TransactionManager tranz, UnitsDetail und) throws RemoteException, SQLException
    {
        Unit unit = new Unit();
        // Try and get the unit by id
        if (und.getUnitId()!=null && !"".equals(und.getUnitId()))
        {
            // The id string is passed to the query unchanged, whereas getInternalUnitGroup parses
            // its id to a Long.
            unit = Unit.find(tranz, "m_lDomainId = ? AND  m_lOid = ?", new Object[] { 
                    new Long(User.getThreadUser().getActiveDomainId()), 
                    und.getUnitId(), });                                                
        }//end if
        else if(und.getUnitname()!=null && !"".equals(und.getUnitname()))
        {
            unit = Unit.find(tranz, "m_lDomainId = ? AND  m_szName = ?", new Object[] { 
                    new Long(User.getThreadUser().getActiveDomainId()), 
                    und.getUnitname(), });
        }                    
        else
            return null;
        return unit;
    }

    /**
     * Resolves a request unit group by oid when an id is given, otherwise by stored name; returns
     * null when both are empty. The id text must parse as a long.
     */
    private static UnitGroup getInternalUnitGroup(TransactionManager tranz, UnitGroupsDetail u) throws RemoteException, SQLException
    {
        UnitGroup ug = new UnitGroup();
        // Try and get the unit group by id
        if (u.getUnitgroupId()!=null && !"".equals(u.getUnitgroupId()))
        {
            ug = UnitGroup.find(tranz, "m_lOid = ?", new Object[] { 
                    Long.valueOf(Long.parseLong(u.getUnitgroupId())),}); 
        }
        else if(u.getUnitgroupname()!=null && !"".equals(u.getUnitgroupname()))
        {
            String name = u.getUnitgroupname();
            // Built-in groups are stored under keys, so three display names are rewritten before
            // lookup. 'Unassigned' becomes '$unitgroups.built-in.global.unassigned$'. 'Personal
            // Root' and 'Global Root' (any case, spaces turned into dots) become
            // '$unitgroups.built-in.personal.root$' and '$unitgroups.built-in.global.root$'. Any
            // other name is looked up as given.
            if(u.getUnitgroupname().toLowerCase().equals("unassigned"))
            {
                name = "$unitgroups.built-in.global."
                    + u.getUnitgroupname().toLowerCase() + "$";
            }
            if(u.getUnitgroupname().toLowerCase().replace(" ", ".").equals("personal.root"))
            {
                name = "$unitgroups.built-in."
                    + u.getUnitgroupname().toLowerCase().replace(" ", ".") + "$";
            }
            if(u.getUnitgroupname().toLowerCase().replace(" ", ".").equals("global.root"))
            {
                name = "$unitgroups.built-in."
                    + u.getUnitgroupname().toLowerCase().replace(" ", ".") + "$";
            }
            ug = UnitGroup.find(tranz, "m_szName = ?", new Object[] {
                    name, });
        }
        else
            return null;
        return ug;
    }
    /**
     * Merges a requested allow block into the stored allow states, position by position over the
     * length of rights. A stored 'T' or 't' gives 'T' and skips the request. A stored 'F'/'f' or
     * 'I' is written first, then replaced with 'T' when the request has 'T' at that position. For
     * example, rights 'TF' with states 'FI' gives 'TI'.
     */
    public static String compareRights(String rights, String states)
    {
        StringBuilder sbu = new StringBuilder();
        for (int i = 0; i < rights.length(); i++)
        {
            switch (states.charAt(i))
            {
            case 'F':
            case 'f':
                sbu.append('F');
                break;

            case 'I':
                sbu.append(states.charAt(i));
                break;

            case 'T':
            case 't':
                sbu.append('T');
                continue;
            }                    
            switch (rights.charAt(i))
            {
            case 'T':
            case 't':
                // deleteCharAt(i) removes the character appended for this position just above: one
                // character has been appended for each earlier position, so the builder's last
                // index is i.
                sbu.deleteCharAt(i);
                sbu.append('T');
                break;
            }
        }
        return sbu.toString();
    }	

    /**
     * Builds all three blocks at once from the request mask. Where rights has 'F' or 'f', all
     * three blocks get 'F'; where it has 'T', 't' or 'I', each block copies its stored character
     * from states, denyRights or inheritRights. The result is allow, deny and inherit
     * concatenated, three times the mask's length.
     */
    public static String compareDeleteRights(String rights, String states,String denyRights,String inheritRights)
    {
        StringBuilder sbu = new StringBuilder();
        StringBuilder sde = new StringBuilder();
        StringBuilder sin=new StringBuilder();
        for (int i = 0; i < rights.length(); i++)
        {
            switch (rights.charAt(i))
            {
            case 'F':
            case 'f':
                sbu.append('F');
                sde.append('F');
                sin.append('F');
                break;

            case 'I':
            	sbu.append(states.charAt(i));
            	sde.append(denyRights.charAt(i));
            	sin.append(inheritRights.charAt(i));
                break;                   

            case 'T':
            case 't':
            	sbu.append(states.charAt(i));
            	sde.append(denyRights.charAt(i));
            	sin.append(inheritRights.charAt(i));
            	break;
            }
        }
       
        return sbu.append(sde).append(sin).toString();
    }

   /**
    * Walks the three state strings position by position and applies the precedence allow over deny
    * over inherit; the continue statements skip the lower blocks once a 'T' has decided them. For
    * example, allow 'F', deny 'T', inherit 'T' yields 'F', 'T', 'F', and allow 'I', deny 'F',
    * inherit 'T' yields 'I', 'F', 'T'. Lowercase input is folded to uppercase, and each output
    * block matches the allow string's length when every character is F, f, I, T or t.
    */
   public static String getUpdatedRightStates(String szAllowedStates, String szDeniedStates, String szInheritedStates)
   {
       // A right set in the allow (or deny) states is cleared from the later states
       StringBuilder szAllowBuilder = new StringBuilder();
       StringBuilder szDenyBuilder = new StringBuilder();
       StringBuilder szInheritBuilder = new StringBuilder();
       
       for (int nRight = 0; nRight < szAllowedStates.length(); nRight ++)
       {
           char cState;
           cState = szAllowedStates.charAt(nRight);
           switch (cState)
           {
           case 'F':
           case 'f':
               szAllowBuilder.append("F");
               break;
               
           case 'I':              
               szAllowBuilder.append("I");
               break;

           case 'T':
           case 't':
               szAllowBuilder.append("T");
               szDenyBuilder.append("F");
               szInheritBuilder.append("F");
               continue;
           }
           cState = szDeniedStates.charAt(nRight);
           switch (cState)
           {
           case 'F':
           case 'f':
               szDenyBuilder.append("F");
               break;
               
           case 'I':              
               szDenyBuilder.append("I");
               break;

           case 'T':
           case 't':
               szDenyBuilder.append("T");
               szInheritBuilder.append("F");
               continue;
           }
           cState = szInheritedStates.charAt(nRight);
           switch (cState)
           {
           case 'F':
           case 'f':
               szInheritBuilder.append("F");
               break;
               
           case 'I':              
               szInheritBuilder.append("I");
               break;

           case 'T':
           case 't':
               szInheritBuilder.append("T");
               break;
           }
           
       }
       return szAllowBuilder.append(szDenyBuilder).append(szInheritBuilder).toString();
   }
   
  /**
   * Applies the add template to one existing record. It reads the stored allow, deny and inherit
   * states, overlays the template through combineAddRights, and saves the resulting masks with
   * obj's oid (a Unit or UnitGroup) as the target id. This path does not call
   * getUpdatedRightStates; the template's 'f' marks are what clear the other two blocks.
   */
  private static void addRightToUserGroup(UserRight ur, Rights ar, String szRights, Object obj, UserGroup usergroup) throws SQLException
  {                                         
	  HashMap hmTargets = new HashMap();
	  Rights r = new Rights(ur.getAllowRights(), ur.getDenyRights(), ur.getInheritRights());
      hmTargets.put(ur.getOid(), r);

      String szAllowStates = Rights.getRightStates(0, hmTargets);
      String szDenyStates = Rights.getRightStates(1, hmTargets);
      String szInheritStates = Rights.getRightStates(2, hmTargets);
      szInheritStates = UsersAndUnits.getNewInhritRights(szInheritStates);
      StringBuilder szRightStates = new StringBuilder();    
      szRightStates.append(szAllowStates);
      szRightStates.append(szDenyStates);
      szRightStates.append(szInheritStates);

      // For example, with right 5 set to Deny: index 37 'T' sets deny, indexes 5 and 69 'f' clear
      // allow and inherit, and every index left at 'F' keeps its stored character.
      String finalStates = combineAddRights(szRights, szRightStates.toString());

      String finalAllowRights = finalStates.substring(0, 32);
      String finalDenyRights = finalStates.substring(32, 64);
      String finalInheritRights = finalStates.substring(64, 96);

      ar = Rights.getUpdatedRights(ar, finalAllowRights, finalDenyRights, finalInheritRights);
      ur.setAllowRights(ar.getAllowMask());
      ur.setDenyRights(ar.getDenyMask());
      ur.setInheritRights(ar.getInverseInheritMask());
      if(obj instanceof Unit)
      {
          Unit unit = (Unit)obj;
          ur.setTargetId(unit.getOid());
      }
      if(obj instanceof UnitGroup)
      {
          UnitGroup unigroup = (UnitGroup)obj;
          ur.setTargetId(unigroup.getOid());          
      }              
      ur.setGroupId(usergroup.getOid());
      ur.save();      
  }

   /**
    * Position-wise overlay over the length of rights: 'T' sets 'T', lowercase 'f' forces 'F', and
    * uppercase 'F' copies the stored character. For example, rights 'TfF' over states 'FTI' gives
    * 'TFI'.
    */
   public static String combineAddRights(String rights, String states)
   {
       StringBuilder sbu = new StringBuilder();
       for (int i = 0; i < rights.length(); i++)
       {
           if (rights.charAt(i) == 'F'&&states.charAt(i) =='F')
           {
               sbu.append('F');
           }
           else if(rights.charAt(i) == 'f')
           {
          	 sbu.append('F');
           }
           else if(rights.charAt(i) == 'T')
           {
           	sbu.append('T');
           }
           else if(rights.charAt(i) == 'F')
           {
           	sbu.append(states.charAt(i));           	
           }
       }
       return sbu.toString();
   } 
   
	/**
	 * Finds the TypeMapping whose internal value equals the unit type. It returns the rights array
	 * of the first unitType_Rights key, in HashMap iteration order, that appears inside that
	 * mapping's external value. It returns null when there is no mapping or no key matches.
	 */
	private static Integer[] getAvailableRightsByUnitType(TransactionManager tranz, int unitType) throws RemoteException, SQLException {
		Integer[] intAvailableRights = null;

		TypeMapping mapping = TypeMapping.find(tranz, "m_nInternalValue = ?", Integer.valueOf(unitType));
		if (mapping != null) {
			String szExternalValue = mapping.getExternalValue();

			Iterator iter = unitType_Rights.entrySet().iterator();
			while (iter.hasNext()) {

				Map.Entry entry = (Map.Entry) iter.next();

				if (entry.getKey() != null && szExternalValue.indexOf(entry.getKey().toString()) > -1) {
					intAvailableRights = (Integer[]) entry.getValue();
					break;
				}
			}
		}

		return intAvailableRights;
	}
   
	//**add an external user group
    /**
     *<p>add an external user group.</p>
     * 
     * @param 
     *      <code>AddUserGroup</code> This class contains a <code> AddUserGroupRequestType object.
     * @return
     * 		<code>AddUserGroupResponseType</code>
     *
     */
    public static AddUserGroupResponseType addUserGroup(AddUserGroup parameters  )
    throws RemoteException
    {
    	//test if the user is valid!
    	User user = WebServiceHelper.checkAuthentication();
		
		//declare and initialize the pojo object
		AddUserGroupResponseType augResTy 	= new AddUserGroupResponseType();
		augResTy.setVersion( "1.2" );
		//extract the request from the web service and the necessary parameters from the parameter
		AddUserGroupRequestType augReqTy 	= parameters.getAddUserGroupRequest();
		// Several groups may be added in one call. They are processed in array order, and the
		// first failing check returns its code after any earlier groups in the array have already
		// been saved within this transaction.
		GroupInfoDetail[] gid           	= augReqTy.getGroupsInfoDetail();
		
		Domain domain = null;
		UserGroup group = null;
		
		//try .... finally block for the transaction
		try
		{
			tranz.begin();
			//test if the user has enough rights
			if( !hasRightsToEdit( user ) ){
				augResTy.set_return( NOT_ENOUGH_RIGHTS );
				M_LOGGER.log( Level.INFO, CNAME + "(addUserGroup) Completed Unsuccessfully: User With Not Enough Rights");
				return augResTy;
			}
			// declare the parameters
			String szGroupname = "";
			String ldapName    = "";
			String roleId      = "";
			String preemptionLevel = "";
			
			for(int itr = 0;itr < gid.length; itr++)
			{
				szGroupname = gid[itr].getGroupName();
				ldapName    = gid[itr].getLdapName();
				roleId      = gid[itr].getRoleId();
				preemptionLevel = gid[itr].getPreemptionLevel();
				
				//get the server id by the LDAP name
				long authServerId = getLDAPAuthServerId( ldapName );
				// -1 is getLDAPAuthServerId's result when the active domain has no type 2 server
				// with that name.
				if( authServerId == -1){  //test if the LDAP exists
					augResTy.set_return( UNEXISTING_LDAP_SERVICE );
					M_LOGGER.log( Level.INFO, CNAME + "(addUserGroup): Completed Unsuccessfully: No LDAP AuthServer");
					return augResTy;
				}
				//test whether the new usergroup exists 
				//in the LDAP server
				if( !isExistInLDAP( szGroupname,ldapName ) ){ 
					// isExistInLDAP enumerates the server's groups and requires an exact,
					// case-sensitive name match.
					augResTy.set_return( UNEXISTING_USERGROUP_IN_LDAP );
					M_LOGGER.log( Level.INFO, CNAME + "(addUserGroup): Completed Unsuccessfully: the usergroup unexist in ldap!");
					return augResTy;
				}
				//the preemtion_level is 1-4
		        if(!isNumOfRange(preemptionLevel,4)){
		        	// isNumOfRange accepts a single digit from 1 to 4, so '04' and '10' are both
		        	// rejected.
		        	augResTy.set_return( INVALID_PREEMPTIONLEVEL );
		        	M_LOGGER.log( Level.INFO, CNAME + "(addUserGroup): Completed Unsuccessfully: invalid preemptionLevel!");
		        	return augResTy;
		        }
		        //the roleId  is 1-6
				if(!isNumOfRange(roleId,6))
				{
					// Role ids 1 to 6 pass; getRoleValue maps ids 1 to 5 to built-in group keys.
					augResTy.set_return( INVALID_ROLE_ID );
					M_LOGGER.log( Level.INFO, CNAME + "(addUserGroup): Completed Unsuccessfully: invalid role id!");
					return augResTy;
				}
				//test if the usergroup exists in dsview
				if( UserGroup.count( "m_lDomainId = ? AND m_szName = ? AND m_lAuthServerId = ?", new Object[]{
							 User.getThreadUser().getActiveDomain(),
							 szGroupname, 
							 				 authServerId} )!=0 ){
					// A group with the same name and server already in the active domain stops the
					// call with EXISTED_USERGROUP.
					augResTy.set_return(EXISTED_USERGROUP);
					M_LOGGER.log( Level.INFO, CNAME + "(addUserGroup): Completed Unsuccessfully: usergroup already exist!");
					return augResTy;
				}else{	
					
					// The domain comes from the thread's current user; it becomes the new group's
					// domain and the scope of the role lookup.
					domain = User.getThreadUser().getActiveDomain();
					
					group = GlobalInjectService.getService(UserGroup.class);
					
					group.setDomainId(domain.getOid());
					// The new group is stored with type 2, while the role groups whose rights it
					// copies are found as type 1.
					group.setType(2);
					group.setAuthServerId( authServerId );
					// parseInt cannot fail here, because isNumOfRange has already limited the text
					// to one digit from 1 to 4.
					group.setPreemptionLevel( Integer.parseInt( preemptionLevel ) );
					group.setName(szGroupname);
					group.save();
					
					// One audit entry per added group, naming it by display name; a further entry
					// with no names follows the loop.
					AuditLogService.log(User.getThreadUser().getActiveDomain(),
							AuditEvent.EVENT_USERGROUP_ADDED,
							User.getThreadUser().getName(),
							new String[]{ group.getDisplayName() }); 
					// if the usergroup is authenticated by LDAP  
					if( authServerId != -1 )
					{
						try{
							// The role is a type 1 group in the same domain whose name is the key
							// from getRoleValue. When it is found, the authorizer computes that
							// role's rights and assigns them to the new group;
							// setRoleBasedAccessRights runs whether or not it was found.
							UserGroup role = UserGroup.find("m_lDomainId = ? AND m_nType = ? AND m_szName = ?",
								new Object[] {domain, new Integer(1), getRoleValue( Integer.parseInt( roleId ) )});
							
							if(role != null){
								AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(domain.getOid());
								ai.setRights(group, domain, ai.getRights(new AuthorizationGroup[] { role }, domain));						
							}
							group.setRoleBasedAccessRights();					
						}catch(ExceptionRequestFailed erf){
							// On an authorizer failure the new group is deleted again, and the
							// response is returned as built so far.
							group.delete();
							return augResTy;
						}//end of catch
					}//end if 
				} //end else
			} //end for
			
			AuditLogService.log(User.getThreadUser().getActiveDomain(),
					AuditEvent.EVENT_USERGROUP_ADDED,
					User.getThreadUser().getName(),
					new String[]{}); 
			
		}catch( SQLException sqle ){
			M_LOGGER.log( Level.SEVERE, "SQL command failed: {0}", sqle.getMessage() );
			tranz.setRollbackOnly();
			throw WebServiceHelper.createFault( FaultType.SystemError );
		}finally{
			tranz.end();
		} //end try...finally ...
		//return the final result of the 
		//success or failure of this request
		augResTy.set_return(SUCCESSFUL_OPERATION);
		M_LOGGER.log( Level.INFO, CNAME + "(aUserGroup): Completed Successfully");
		return augResTy;
		
    } //end of the addUserGroup
    
    //delete an external user group
    /**
     *<p>delete an external user group.</p>
     * 
     * @param 
     *      <code>DeleteUserGroup</code> This class contains a <code> DeleteUserGroupRequestType object.
     * @return
     * 		<code>DeleteUserGroupResponseType</code>
     *
     */
    public static DeleteUserGroupResponseType deleteUserGroup( DeleteUserGroup parameters )throws RemoteException
    {	
    	//step1: test if the user is valid!
    	User user = WebServiceHelper.checkAuthentication();
		
		//step2: declare and initialize the pojo object
		DeleteUserGroupResponseType dugResTy 	= new DeleteUserGroupResponseType();
		dugResTy.setVersion( "1.2" );
		
		//step3: extract the request from the web service 
		//		 and get the necessary parameters from the parameter
		DeleteUserGroupRequestType dugReqTy 	= parameters.getDeleteUserGroupRequest();
		// Each detail names a group and its server. Groups are deleted in array order, and the
		// first unknown server or group stops the call with its code.
		UserGroupDetail[] ugd           	= dugReqTy.getUserGroupsDetail();
		
		AuditEvent auditEvent = AuditEvent.EVENT_USERGROUP_DELETED;
		ArrayList touchedGroups = new ArrayList();
		
		//step4: try .... finally block for the transaction
		try
		{
			tranz.begin();
			//step5: test if the user has enough rights
			if( !hasRightsToEdit( user ) ){
				dugResTy.set_return( NOT_ENOUGH_RIGHTS );
				M_LOGGER.log( Level.INFO, CNAME + "(deleteUserGroup) Completed Unsuccessfully: User With Not Enough Rights");
				return dugResTy;
				
			}//end of if
			
			//step6: declare the parameters
			String groupName = "";
			long authServerId = 0;
			String ldapName   = "";
			UserGroup usergroupToRemove = GlobalInjectService.getService( UserGroup.class ); 
			for(int itr = 0;itr < ugd.length; itr++)
			{

				groupName = ugd[itr].getGroupName();
				ldapName    = ugd[itr].getLdapName();
				
				//step7:get the server id by the LDAP name
				authServerId = getLDAPAuthServerId( ldapName );
				if( authServerId == -1 ){  //test if the LDAP exists!!!
					dugResTy.set_return( UNEXISTING_LDAP_SERVICE );
					M_LOGGER.log( Level.INFO, CNAME + "(deleteUserGroup): Completed Unsuccessfully: Unexisting LDAP Service");
					return dugResTy;
				}
				
				//step8:test if the usergroup exists in dsview
				//get the usergroup if it exists,otherwise,return null
				usergroupToRemove = getExternalUserGroup( tranz,groupName,authServerId );
				// getExternalUserGroup matches on server id, active domain and exact name.
				if( usergroupToRemove == null ){
					dugResTy.set_return( UNEXISTING_USERGROUP_IN_DSVIEW );
					M_LOGGER.log( Level.INFO, CNAME + "(deleteUserGroup) No such a usergroup!");
					return dugResTy;
				}
				
				// Deleted through the shared transaction; its display name is collected for a
				// single audit entry.
				usergroupToRemove.delete( tranz );
				touchedGroups.add(usergroupToRemove.getDisplayName());
				auditEvent = AuditEvent.EVENT_USERGROUP_DELETED;
				
			} //end of the for
			// Names are joined with a NUL character between them, so groups 'A' and 'B' give 'A',
			// NUL, 'B', and a single group gives just its name.
			String szGroups = "";
            for(Iterator iter = touchedGroups.iterator(); iter.hasNext(); )
            {
                String szGroup = (String)iter.next();
                szGroups += szGroup;
                if(iter.hasNext())
                    szGroups += (char)0;
            }
            // The audit entry is written even when the request held no groups, with an empty name
            // string.
            AuditLogService.log(User.getThreadUser().getActiveDomain(),
                auditEvent, User.getThreadUser().getName(), new String[]{szGroups}); 
		}catch( SQLException sqle ){
			M_LOGGER.log( Level.SEVERE, "SQL command failed: {0}", sqle.getMessage() );
			tranz.setRollbackOnly();
			throw WebServiceHelper.createFault( FaultType.SystemError );
		}finally{
			tranz.end();
		} //end try...finally ...
		//return the final result of the 
		//success or failure of this request
		dugResTy.set_return( SUCCESSFUL_OPERATION );
		M_LOGGER.log( Level.INFO, CNAME + "(deleteUserGroup): Completed Successfully");
		return dugResTy;
    } //end of the deleteUserGroup
    
    //modify an external user group
    /**
     *<p>modify an external user group's name, preemption level and role.</p>
     * 
     * @param 
     *      <code>ModifyUserGroup</code> This class contains a <code> ModifyUserGroupRequestType object.
     * @return
     * 		<code>ModifyUserGroupResponseType</code>
     *
     */
    public static ModifyUserGroupResponseType modifyUserGroup( ModifyUserGroup parameters )throws RemoteException
    {	
    	//step1: test if the user is valid!
    	User user = WebServiceHelper.checkAuthentication();
		
		//step2: declare and initialize the pojo object
		ModifyUserGroupResponseType mugResTy = new ModifyUserGroupResponseType();
		mugResTy.setVersion( "1.2" );
		
		//step3: extract the request from the web service 
		//		 and get the necessary parameters from the parameter
		ModifyUserGroupRequestType mugReqTy 	= parameters.getModifyUserGroupRequest();
		// Handles one group per call, plus an optional new name, preemption level and role id; an
		// empty string leaves that field unchanged.
		UserGroupDetail ugt           	= mugReqTy.getUserGroupDetail();
		
		
		//step4: try .... finally block for the transaction
		try
		{
			tranz.begin();
			//step5: test if the user has enough rights
			if( !hasRightsToEdit( user ) ){
				mugResTy.set_return( NOT_ENOUGH_RIGHTS );
				M_LOGGER.log( Level.INFO, CNAME + "(modifyUserGroup) Completed Unsuccessfully: User With Not Enough Rights");
				return mugResTy;	
			}
			//step6: declare the parameters
			String groupName = "";
			String ldapName  = "";
			String newGroupName = "";
			long authServerId = 0;
			groupName = ugt.getGroupName();
			ldapName  = ugt.getLdapName();
			authServerId = getLDAPAuthServerId( ldapName );
			newGroupName = mugReqTy.getNewGroupName();
			//-----------Modify the user group's name---------//
			UserGroup userGroup = getExternalUserGroup( tranz,groupName,authServerId );
			authServerId = getLDAPAuthServerId( ldapName );
			
			if( authServerId == -1 ){
				mugResTy.set_return( UNEXISTING_LDAP_SERVICE );
				M_LOGGER.log( Level.INFO, CNAME + "(modifyUserGroup): Completed Unsuccessfully: Unexisting LDAP Service");
				return 		mugResTy;
			}//end if
			
			if( userGroup == null ){
				mugResTy.set_return( UNEXISTING_USERGROUP_IN_DSVIEW );
				M_LOGGER.log( Level.INFO, CNAME + "(modifyUserGroup) No such a usergroup!");
				return mugResTy;
			}//end if
			
			// No rename happens when isEveryone() is true or the new name is empty. A rename
			// requires the new name to be listed by the server, otherwise the call returns
			// UNEXISTING_USERGROUP_IN_LDAP.
			if(!userGroup.isEveryone()&&!newGroupName.equals("")){//test if it needs the modification
				userGroup.setName(newGroupName);
				if( !isExistInLDAP( newGroupName,ldapName ) ){ 
					mugResTy.set_return( UNEXISTING_USERGROUP_IN_LDAP );
				M_LOGGER.log( Level.INFO, CNAME + "(modifyUserGroup): Completed Unsuccessfully: the usergroup unexist in ldap!");
				return mugResTy;
				}
			}
			//---------------modify the preemption level-----------//
			if( !mugReqTy.getPreemptionLevel().equals("") ){
				String preemptionLevel = mugReqTy.getPreemptionLevel();
			        // Same single-digit 1 to 4 rule as in addUserGroup.
			        if(!isNumOfRange( preemptionLevel,4 ) ){
			        	mugResTy.set_return( INVALID_PREEMPTIONLEVEL );
			        	M_LOGGER.log( Level.INFO, CNAME + "(modifyUserGroup): Completed Unsuccessfully: invalid preemptionLevel!");
			        	return mugResTy;
			        }
			        // parseInt cannot fail here, because the level was just limited to one digit
			        // from 1 to 4.
			        userGroup.setPreemptionLevel( Integer.parseInt( preemptionLevel ) );
			}//end if
			// save() runs before the role is processed, so an invalid role id below is reported
			// after the name and preemption changes have been saved.
			userGroup.save();
			AuditLogService.log(User.getThreadUser().getActiveDomain(),
					AuditEvent.EVENT_USERGROUP_MODIFIED,
					User.getThreadUser().getName(),				 
					new String[]{ userGroup.getDisplayName() }); 
			//--------modify the role id-------------------------//
			String roleId      = mugReqTy.getRoleId();
			// Role changes apply only when the group's server id is not -1 and a role id is given.
			if( userGroup.getAuthServerId() != -1 && !roleId.equals("") ){
				try
				{
					 //check if the requested role id is in the valid interval
					 if(!isNumOfRange(roleId,6)){
						mugResTy.set_return( INVALID_ROLE_ID );
				        M_LOGGER.log( Level.INFO, CNAME + "(modifyUserGroup): Completed Unsuccessfully: invalid role id!");
				        return mugResTy;
					 }//end if
					 // Role ids 1 to 5 name a built-in role group. When no matching type 1 group
					 // exists in the group's domain, the group's rights are set to an empty Rights
					 // object.
					 String roleNameValue = getRoleValue(Integer.parseInt(roleId));
					 // look up the role in the group's domain
					 Domain domain = userGroup.getDomain();
					 UserGroup role = UserGroup.find("m_lDomainId = ? AND m_nType = ? AND m_szName = ?",
								new Object[] {domain, new Integer(1), roleNameValue});
					 AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(domain.getOid());
				     if(role != null)
				     {
				         ai.setRights(userGroup, domain, ai.getRights(new AuthorizationGroup[] { role }, domain));				        
				     }
				     else
				     {
				    	 //no matching role: clear the rights
				         ai.setRights(userGroup, domain, new Rights());
				     }
				}catch(ExceptionRequestFailed erf){
					// An authorizer failure is only logged; the call still returns success.
					M_LOGGER.log(Level.INFO, CNAME + "(modifyUserGroup): Authorizer Failure");
				}//end catch
			}
		}catch( SQLException sqle ){
			M_LOGGER.log( Level.SEVERE, "SQL command failed: {0}", sqle.getMessage() );
			tranz.setRollbackOnly();
			throw WebServiceHelper.createFault( FaultType.SystemError );
		}finally{
			tranz.end();
		} //end try...finally ...
		//return the final result of the 
		//success or failure of this request
		mugResTy.set_return( SUCCESSFUL_OPERATION );
		M_LOGGER.log( Level.INFO, CNAME + "(modifyUserGroup) Completed successfully!");
		return mugResTy;
    }
    
    //query the external user group information
    /**
     *<p>query the external user group information.</p>
     * 
     * @param 
     *      <code>QueryUserGroup</code> This class contains a <code> QueryUserGroupRequestType object.
     * @return
     * 		<code>QueryUserGroupResponseType</code>
     *
     */
    public static QueryUserGroupResponseType queryUserGroup( QueryUserGroup parameters )throws RemoteException
    {       
    	//step1: test if the user is valid!
    	User user = WebServiceHelper.checkAuthentication();
		
		//step2: declare and initialize the pojo object
		QueryUserGroupResponseType qugResTy = new QueryUserGroupResponseType();
		qugResTy.setVersion( "1.2" );
		
		//step3: extract the request from the web service 
		//		 and get the necessary parameters from the parameter
		QueryUserGroupRequestType qugReqTy 	= parameters.getQueryUserGroupRequest();
		// An empty result array is prepared up front so the no-server case below can return it.
		List groupList        	= new ArrayList();
		GroupInfoToDisplay[] gitd = new GroupInfoToDisplay[groupList.size()];  
		//step4: try block for the query
		try
		{
			// A caller without view rights gets a NotAuthorized fault rather than a return code.
			if( !hasRightsToView( user ) ){ //step5: test if the user has enough rights
				M_LOGGER.log( Level.INFO, CNAME + "(queryUserGroup) Completed Unsuccessfully: User with not enough rights");
				throw WebServiceHelper.createFault( FaultType.NotAuthorized );
			}
			//step6: query the external user group!
			ActionUtils.CustomView cv = ActionUtils.getCustomView("usergroups");
            // The caller's filter string is applied over the 'name' field plus the fields of the
            // 'usergroups' custom view, and results are sorted by displayName.
            String szFilter = qugReqTy.getFilterString();
            String szSort = "displayName";
            String szFilterFields = "name," + cv.getFields();
           
            // Only groups attached to type 2 servers of the active domain are listed; with no such
            // server, an empty array is returned at once.
            List ldapList      = AuthServer.findAllByDomainAndType( User.getThreadUser().getActiveDomain(),2);
            if (ldapList.isEmpty())
            {
                qugResTy.set_return( gitd );
                return qugResTy;
            }
            // Builds the IN list and its parameters together. For example, with three servers,
            // mark becomes '(?,?,?)' and object holds the domain id followed by the three server
            // oids, matching the four placeholders.
            String mark = "(";
            Object[] object = new Object[ldapList.size()+1];
            object[0] = new Long( User.getThreadUser().getActiveDomainId());
            for(int i = 0; i<ldapList.size();i++)
            {
            	AuthServer as = (AuthServer)ldapList.get(i);
     
            	long oid =  as.getOid();
            	object[i + 1] = oid;
            	if( i == ldapList.size() - 1){
            		mark += "?)";
            	}//end if
            	else{
            		mark += "?,";
            	}//end else	 
            }	
            groupList = ActionUtils.getList(UserGroup.class,
                "m_lDomainId = ? AND " + WHERE_AUTH_SERVER_ID_IN + mark,
                object, szSort, szFilter, szFilterFields);  
            GroupInfoToDisplay ugDetail = null;
            String name = "";
            AuthServer ldapName = null;
            String type = "";
            String preemptionLevel = "";
            String role = "";
            gitd = new GroupInfoToDisplay[groupList.size()];
            for(int i=0;i<groupList.size();i++)
            {
            	// Results come back as CachingBeanWrapper rows read by property name; the string
            	// concatenation turns a null preemption level into the text 'null'.
            	CachingBeanWrapper entry = (CachingBeanWrapper)groupList.get(i);
            	name = (String)entry.get("name");
                type = (String)entry.get("displayType");
                ldapName=(AuthServer)entry.get("authServer");
                preemptionLevel =(entry.get("preemptionLevel")+"");
                role = (String)entry.get("displayRole");
                ugDetail = new GroupInfoToDisplay();
                ugDetail.setGroupName(name);
                ugDetail.setLdapName(ldapName.getName());
                ugDetail.setPreemptionLevel(preemptionLevel);
                ugDetail.setRoleName(role);
                ugDetail.setType(type);
                gitd[i] = ugDetail;
            }
            qugResTy.set_return( gitd );
		}catch( SQLException sqle ){
			M_LOGGER.log( Level.SEVERE, "SQL command failed: {0}", sqle.getMessage() );
			throw WebServiceHelper.createFault( FaultType.SystemError );
		}//end try...catch ...
		M_LOGGER.log( Level.INFO, CNAME + "(modifyUserGroup) Completed successfully!");
		return qugResTy;
    }

    //list the external authentication server name
    /**
     *<p>list the external authentication server name.</p>
     * 
     * @param 
     *      <code>ListExternalAuthService</code> This class contains a <code> ListExternalAuthServiceRequestType object.
     * @return
     * 		<code>ListExternalAuthServiceResponseType</code>
     *
     */
    public static ListExternalAuthServiceResponseType listExternalAuthService( ListExternalAuthService parameters 
    	)throws RemoteException
    {	
    	//step1: test if the user is valid!
    	User user = WebServiceHelper.checkAuthentication();
		
		//step2: declare and initialize the pojo object
		ListExternalAuthServiceResponseType lasResTy = new ListExternalAuthServiceResponseType();
		lasResTy.setVersion( "1.2" );
		
		//step3: extract the request from the web service
		parameters.getListExternalAuthServiceRequest();
		List externalAuthServerList = new ArrayList();
		AuthServiceDetail[] asd = new AuthServiceDetail[externalAuthServerList.size()]; 
			
		//step4: try block for the query
		try
		{
			//step5: test if the user has enough rights
			if( !hasRightsToView( user ) ){
				M_LOGGER.log( Level.INFO, CNAME + "(listLDAPAuthService) Completed Unsuccessfully: User with not enough rights");
				throw WebServiceHelper.createFault( FaultType.NotAuthorized );
			}//end of if
			
			//step6: query the external authentication server list!
			externalAuthServerList = AuthServer.findAll("m_lDomainId = ? AND "+
    				WHERE_AUTH_SERVER_EXTERNAL_TYPE, new Object[] { 
				Long.valueOf(User.getThreadUser().getDomainId()), 
				Integer.valueOf(1) } );
			// Lists servers of the user's own domain (getDomainId, not the active domain used
			// elsewhere) whose type is not 1, reported by name and type name in the order findAll
			// returns them.
			asd = new AuthServiceDetail[externalAuthServerList.size()]; 
			AuthServiceDetail asDetail = null;
			String serviceName = "";
			String serverType  = "";
			for( int i = 0; i<externalAuthServerList.size();i++ ){
				AuthServer entry = (AuthServer)externalAuthServerList.get( i );
				serviceName = entry.getName();
				serverType  = entry.getTypeName();
				asDetail    = new AuthServiceDetail();
				asDetail.setServiceName( serviceName );
				asDetail.setServiceType( serverType );
				asd[ i ] = asDetail;
			}
		}catch( SQLException sqle ){
			M_LOGGER.log( Level.SEVERE, "SQL command failed: {0}", sqle.getMessage() );
			throw WebServiceHelper.createFault( FaultType.SystemError );
		}//end of catch
		lasResTy.set_return( asd );
		M_LOGGER.log( Level.INFO, CNAME + "(listLDAPAuthService) Completed successfully!");
		return lasResTy;
    }
    
    //get the list of external user groups from the external authentication service
    /**
     *<p>list the user groups of an external authentication service.</p>
     * 
     * @param 
     *      <code>GetUserGroupsFromLDAP</code> This class contains a <code> GetUserGroupsFromLDAPRequestType object.
     * @return
     * 		<code>GetUserGroupsFromLDAPResponseType</code>
     *
     */
    public static GetUserGroupsFromLDAPResponseType getUserGroupsFromLDAP( GetUserGroupsFromLDAP parameters )
    	throws RemoteException
    {	
    	//test if the user is valid!
		User user = WebServiceHelper.checkAuthentication();
		//declare and initialize the pojo object
		GetUserGroupsFromLDAPResponseType	   gugResTy = new GetUserGroupsFromLDAPResponseType();
		gugResTy.setVersion( "1.2" );
		//extract the request from the web service and the necessary parameters from the parameter
		GetUserGroupsFromLDAPRequestType gugReqTy = parameters.getGetUserGroupsFromLDAPRequest();
		List groupList        	= new ArrayList();
		UserGroupName[] ldapUserGroups = new UserGroupName[groupList.size()];
		try
		{
			if( !hasRightsToView( user ) ){ //test if the user has enough rights
				M_LOGGER.log( Level.INFO, CNAME + "(getUserGroupsFromLDAP) Completed Unsuccessfully: User with not enough rights");
				throw WebServiceHelper.createFault( FaultType.NotAuthorized );
			}//end if
			//get all the usergroup
			String ldapName     = gugReqTy.getLdapName();
			// The server is found by name in the user's domain with no type condition; an unknown
			// name raises an InvalidParameter fault.
			AuthServer as = AuthServer.find( "m_lDomainId = ? AND m_szName = ?", new Object[]{
				Long.valueOf( User.getThreadUser().getDomainId() ), ldapName } );
			if(as==null){
				M_LOGGER.log( Level.INFO, CNAME + "(getUserGroupsFromLDAP) Completed Unsuccessfully: Unexisting LDAP Service");
				throw WebServiceHelper.createFault( FaultType.InvalidParameter,WS_USERGROUP_FAULT + ".unexistingLdapService" );
			}//end if
			AuthenticatorInterface auth = as.getAuthenticator();
			TextQuery tq = null;
			// enumGroups fills groupList with AuthenticationEntry objects; the query argument is
			// null, and only each entry's name is returned.
			auth.enumGroups( groupList,tq);
			ldapUserGroups = new UserGroupName[ groupList.size() ]; 
			int n=0 ;
			for (Iterator iter = groupList.iterator(); iter.hasNext();) 
	        {
	            AuthenticationEntry ae = (AuthenticationEntry) iter.next();
	            ldapUserGroups[n++] = new UserGroupName( ae.getName() );
	        }//end for
			gugResTy.set_return( ldapUserGroups );
		}catch( SQLException sqle ){
			M_LOGGER.log( Level.SEVERE, "SQL command failed: {0}", sqle.getMessage() );
			throw WebServiceHelper.createFault( FaultType.SystemError );
		}//end try...catch ...
		M_LOGGER.log( Level.INFO, CNAME + "(getUserGroupsFromLDAP) Completed successfully!");
		return gugResTy;
    }
    
    // get the external user group from the database for other usage
    private static UserGroup getExternalUserGroup( TransactionManager tranz, String groupName, long authServerId ) 
    throws RemoteException, SQLException
    {
    	 // Single lookup by server id, active domain and exact name; returns null when no group
    	 // matches.
    	 UserGroup ug = UserGroup.find( tranz, "m_lAuthServerId = ? AND m_lDomainId = ? AND m_szName = ?",new Object[] { 
    			Long.valueOf(authServerId) ,
    			new Long(User.getThreadUser().getActiveDomainId()), groupName,});
    	 return ug;
    } //end of  ...()
    
    /**
     * Scans every group attached to the server and keeps the one whose name equals groupName
     * exactly. The loop does not stop at a match, so when several groups share the name, the last
     * one in the list is returned; null is returned when none match.
     */
    private static UserGroup getUserGroup( TransactionManager tranz, String groupName, long authServerId ) 
		throws RemoteException, SQLException
		{
			UserGroup usergroup = null;
			List<UserGroup> usergroupList = UserGroup.findAllByAuthServerId( tranz, authServerId );
			for (int i = 0; i < usergroupList.size(); i++)
			{
				UserGroup ug = usergroupList.get(i);
				if (ug.getName().equals(groupName))
				{
					usergroup = ug;	
				}
			}
			return usergroup;
		}
    //get the authentication server id from the ldap name
    private static long getLDAPAuthServerId( String ldapName ) throws RemoteException, SQLException{
    	
    	 // Only type 2 servers in the active domain are considered. -1 stands for no match, and
    	 // every caller either tests for it or passes it on to a lookup.
    	 AuthServer as = AuthServer.find( "m_lDomainId = ? AND m_szName = ? AND m_nType = ?", new Object[] {
                 new Long(User.getThreadUser().getActiveDomainId()), ldapName, Integer.valueOf(2)
             });
    	if (as != null)
	       {
	         return as.getOid();
      	}  
	     else
	       {
	         return -1;
	       }
    }
    
    //get the corresponding value from the role id
    private static String getRoleValue(int roleId) throws RemoteException{
    	
    	  String roleValue  = "";  
 	      // Ids 1 to 5 map to built-in role keys; 6 and any other id give an empty string.
 	      switch ( roleId ) {
 	      		case 1:  roleValue = "usergroups.built-in.dsview.admin";
                         break;
                case 2:  roleValue = "usergroups.built-in.user.admin";
                         break;
                case 3:  roleValue = "usergroups.built-in.appliance.admin";
                         break;
                case 4:  roleValue = "usergroups.built-in.auditor";
                         break;
                case 5:  roleValue = "usergroups.built-in.users";
                         break;
                case 6:  roleValue = "";                                      
                         break;
                default: break;
           }//end of switch
	       return roleValue;
    }
    //test if the number is in the range 1..max
    private static boolean isNumOfRange( String num, int max )throws RemoteException{
    	// matches() requires the whole string to be one character in the range '1' to max, so max
    	// must be a single digit. For example, max 6 accepts '1' to '6' and rejects '0', '7' and
    	// '12'.
    	return num.matches("[1-"+max+"]");
    	 //this regex means the num belongs to the interval[1-max]
    }
    
    //test if the user has the rights to edit user groups
    private static boolean hasRightsToEdit( User user ) throws RemoteException,SQLException{
    	
    	boolean bHasEditingRights = false; 
    	// Both domain rights 4 and 6 are required; holding only one of them is not enough.
    	if(user.getDomainRights().hasRight(4)&&
    	   user.getDomainRights().hasRight(6)){

    		bHasEditingRights = true;
    		
    	}//end of if
    	return bHasEditingRights;
    	
    }//end of hasRightsToEdit(User user)
    
  //test if the user has the rights to view ...
    private static boolean hasRightsToView( User user ) throws RemoteException,SQLException{
    	
    	boolean bHasViewingRights = false; 
    	// Both domain rights 5 and 7 are required for any of the read operations.
    	if(user.getDomainRights().hasRight(5)&&
    	    user.getDomainRights().hasRight(7)){
    		bHasViewingRights = true;
    	}//end if
    	return bHasViewingRights;
    	
    }//end of hasRightsToView(User user)
    
    // test if the user group exists in the LDAP server
    private static boolean isExistInLDAP( String groupName, String ldapName ) throws RemoteException, SQLException{
		
    	List groupList        	= new ArrayList();
    	// Finds the server by name in the user's domain with no type condition and returns false
    	// when there is none. Otherwise it enumerates the server's groups and requires an exact,
    	// case-sensitive name match.
    	AuthServer as = AuthServer.find( "m_lDomainId = ? AND m_szName = ?", new Object[]{
				Long.valueOf( User.getThreadUser().getDomainId() ), ldapName } );
		if(as==null){
			return false;
		}//end if
		AuthenticatorInterface auth = as.getAuthenticator();
		TextQuery tq = null;
		auth.enumGroups( groupList,tq);
		for (Iterator iter = groupList.iterator(); iter.hasNext();) 
        {
            AuthenticationEntry ae = (AuthenticationEntry) iter.next();
            if(groupName.equals( ae.getName() )){
            	return true;
            }//end if
        }//end of for
		return false;
	}//end of isExistInLDAP()
 	
}
