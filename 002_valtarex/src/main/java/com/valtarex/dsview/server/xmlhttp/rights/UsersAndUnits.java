/*
 * Handles XML requests for the access-rights screens. request reads the requestType value,
 * rebuilds a shared static DOM (a root with a "source" child) and dispatches. The list builders
 * append users, units, user groups or a nested unit-group tree under source. The rights operations
 * instead add a "target/states" element under the root. An update splits a 96-character
 * allow/deny/inherit state string, normalizes it, and creates, merges or deletes the UserRight row
 * for each target/group pair, then re-reads the states and writes audit events. request is
 * synchronized because every builder writes into the static doc and elementSource, and saveResult
 * carries the last update outcome into later responses.
 */
package com.valtarex.dsview.server.xmlhttp.rights;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.action.units.group.views.TopologyViewUnitGroupListProducer;
import com.valtarex.dsview.server.auth.AuthorizationTarget;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerHelper;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.auth.RightsHelper;
import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.model.UserRight;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.servlet.XmlHttpServlet;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.dsview.server.util.bean.TextQuery;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.CredentialException;

import org.apache.struts.action.ActionErrors;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Access rights GUI requests.
 */
public class UsersAndUnits
{
    /**
     * Name of the request child that selects the operation; also reused as the trace context for
     * log lines.
     */
    public static final String TRACE_CONTEXT = "requestType";

    public static final String KEY_GET_USERS = "getUsers";
    public static final String KEY_GET_UNITGROUPS = "getUnitGroups";
    public static final String KEY_GET_USERGROUPS = "getUserGroups";
    public static final String KEY_GET_UNITS = "getUnits";
    /**
     * The combined keys run two list builders in one request; each builder appends its own sibling
     * element under source, in the order request calls them.
     */
    public static final String KEY_GET_UNITSGROUP_USERSGROUP = "getUserGroups&getUnitGroups";
    public static final String KEY_GET_UNITS_USERSGROUP = "getUnits&getUserGroups";
    public static final String KEY_GET_UNITSGROUP_USERS= "getUnitGroups&getUsers";
    public static final String KEY_GET_UNITS_USERS= "getUsers&getUnits";
    public static final String KEY_UPDATE_RIGHTS = "updateRights";
    
    /**
     * Rebuilt by every call to request and read by every builder and by performGetRightsRequest,
     * so none of them may run before request has set these fields.
     */
    public static Document doc;
    public static Element elementRoot;
    public static Element elementSource;
    

    /**
     * Both parameters are comma-separated oid lists. Left oids are authorization targets (units or
     * unit groups) and right oids are users or user groups, matching m_lTargetId and m_lGroupId.
     */
    public static final String KEY_LEFT_OIDS  = "leftOid";
    public static final String KEY_RIGHT_OIDS = "rightOid";
    public static final String GET_RIGHTS_REQUEST_TYPE            = "getRights";
    public static final String GET_AVAILABLE_TARGETS_REQUEST_TYPE = "getAvailableTargets";
    public static final String UPDATE_REQUEST_TYPE = "updateRights";
    public static final String GET_ACCESS_RIGHT_REQUEST_TYPE = "getAccessRights";
    
    /**
     * Starts empty and is set to "success" or "fail" only by applyRights. A later getAccessRights
     * response still reports the value left by the most recent update.
     */
    private static String saveResult = "";

    /**
     * Builds a fresh document per call and returns its root; a requestType that matches no key
     * yields a root holding only an empty source element.
     */
    public static synchronized Element request(Element eParams)
        throws CredentialException, IOException, ExceptionRequestFailed
    {
        String szType = XmlHelper.getChildValue(eParams, TRACE_CONTEXT);

        // Replacing doc here discards the previous response, which is why the method is
        // synchronized: two interleaved calls would write into each other's tree.
        doc = XmlHelper.createDocument("root");
        elementRoot = doc.getDocumentElement();
        // create an element called "source"
        elementSource = XmlHelper.createChildElement(elementRoot, "source");
        
        // Get Users List request 
        if (KEY_GET_USERS.equals(szType)) // "getUsers"
        {
           getUsers();
        }
        // Get Units List request 
        else if (KEY_GET_UNITS.equals(szType)) // "getUnits"
        {
            getUnits();
        }
        // Get Unit Group request 
        else if (KEY_GET_UNITGROUPS.equals(szType)) // "getUnitGroups"
        {
            getUnitGroups();
        }
        // Get User Group request
        else if (KEY_GET_USERGROUPS.equals(szType)) // "getUserGroups"
        {
            getUserGroups();
        }
        //getUnitGroups & getUserGroups
        else if (KEY_GET_UNITSGROUP_USERSGROUP.equals(szType)) // "getUserGroups&getUnitGroups"
        {
            
            getUnitGroups();
            getUserGroups();
        }
        //getUnits & getUsers
        else if (KEY_GET_UNITS_USERS.equals(szType)) // "getUsers&getUnits"
        {
           getUnits();
           getUsers();
        }
        //getUnits & getUserGroups
        else if (KEY_GET_UNITS_USERSGROUP.equals(szType)) // "getUnits&getUserGroups"
        {
            getUnits();
            getUserGroups();
        }
        //getUnitGroups & getUsers
        else if (KEY_GET_UNITSGROUP_USERS.equals(szType)) // "getUnitGroups&getUsers"
        {
            
            getUnitGroups();
            getUsers();
        }
        //this Request has the parameters leftOid, rightOid and szRight
        else if (KEY_UPDATE_RIGHTS.equals(szType)) // "updateRights"
        {
            // szRight must carry at least 96 state characters, 32 each for allow, deny and
            // inherit, or the substring calls in applyRights throw.
            String leftOid = XmlHelper.getChildValue(eParams, KEY_LEFT_OIDS);  
            String rightOid = XmlHelper.getChildValue(eParams, KEY_RIGHT_OIDS);  
            String szApplyRight = XmlHelper.getChildValue(eParams, "szRight");
            // The permission check runs before any write, so a caller without the domain right
            // gets a CredentialException and no row is changed.
            checkAccessRightsPermission();
            applyRights(leftOid, rightOid, szApplyRight);
            // After the write, the current states are read back into the same document so the
            // response shows the outcome together with saveResult.
            performGetRightsRequest(eParams); 
            // Logged only after applyRights returns, even when saveResult became "fail"; a failure
            // inside the audit step is caught there and does not affect the response.
            updateAuditEventLog(leftOid, rightOid);

        }
	    else if (GET_ACCESS_RIGHT_REQUEST_TYPE.equals(szType))  
	    {
	        performGetRightsRequest(eParams); 
	    }
        // The element returned by performGetRightsRequest is not used here; the response is always
        // the root of the static doc.
        return doc.getDocumentElement();
    }

    //check that the current user holds the required domain right
    private static void checkAccessRightsPermission()
        throws CredentialException
    {
        // Any exception while reading the domain rights counts as a denial, so the check fails
        // closed rather than letting the request continue.
        User currentUser = User.getThreadUser();
        boolean bAllowed;
        try
        {
            bAllowed = (currentUser != null) && currentUser.getDomainRights().hasRight(22);
        }
        catch (Exception ex)
        {
            Logger.getLogger(UsersAndUnits.class.getName()).log(Level.SEVERE, null, ex);
            bAllowed = false;
        }
        if (!bAllowed)
        {
            throw new CredentialException();
        }
    }

    //lists the non-virtual users of the active domain
    @SuppressWarnings("unchecked")
	public static void getUsers()
    {
         // Lists every non-virtual user of the caller's active domain as "users/item" with "name"
         // and "oid" children. On a database error the list stays empty but the "users" element is
         // still emitted.
         List userlist = new ArrayList();
       
        try
        {
            userlist = User.findAll("m_lDomainId = ? AND m_byVirtual = ?",
               new Object[] 
            {new Long(User.getThreadUser().getActiveDomainId()), Boolean.FALSE});

        }
        catch (SQLException ex)
        {
            Logger.getLogger(UsersAndUnits.class.getName()).log(Level.SEVERE, null, ex);
        }
       
             
        Element elementSourceUsers = XmlHelper.createChildElement(elementSource, "users");
        
        for (Iterator iter = userlist.iterator(); iter.hasNext();)
        {
            DbBean bean = (DbBean) iter.next();
            User user = (User) bean;
              
            Element elementItem = XmlHelper.createChildElement(elementSourceUsers, "item");
                
            XmlHelper.createChildValue(elementItem, "name", user.getName());
            XmlHelper.createChildValue(elementItem, "oid", String.valueOf(user.getOid()));
        

        }
     
    }
   

    /**
     * Same pattern as getUsers for every unit of the active domain, with no further filter,
     * emitted under "units".
     */
    @SuppressWarnings("unchecked")
	public static void getUnits()
    {
        List unitlist = new ArrayList();
         
       try
        {
            unitlist = Unit.findAll("m_lDomainId = ?",new Object[] 
            {new Long(User.getThreadUser().getActiveDomainId())});
        }
        catch (SQLException ex)
        {
            Logger.getLogger(UsersAndUnits.class.getName()).log(Level.SEVERE, null, ex);
        }

    
        Element elementSourceUnits = XmlHelper.createChildElement(elementSource, "units");
        
        for (Iterator iter = unitlist.iterator(); iter.hasNext();)
        {
             

            DbBean bean = (DbBean) iter.next();
            Unit unit = (Unit) bean;
              
            Element elementItem = XmlHelper.createChildElement(elementSourceUnits, "item");

            XmlHelper.createChildValue(elementItem, "name", unit.getName());
            XmlHelper.createChildValue(elementItem, "oid", String.valueOf(unit.getOid()));
        }
      
    }
    
    @SuppressWarnings("unchecked")
	public static void getUserGroups()
    {
        // Same pattern as getUsers for user groups of the active domain whose m_nType equals 2,
        // emitted under "usergroups".
        List userGroupList = new ArrayList();
        
        try
        {
           userGroupList = UserGroup.findAll("m_nType = ? AND m_lDomainId = ?", new Object[] 
           { Integer.valueOf(2),new Long(User.getThreadUser().getActiveDomainId())});
 
        }
        catch (SQLException ex)
        {
             Logger.getLogger(UsersAndUnits.class.getName()).log(Level.SEVERE, null, ex);
        }
         
        Element elementSourceUserGroups = XmlHelper.createChildElement(elementSource, "usergroups");
        
        for (Iterator iter = userGroupList.iterator(); iter.hasNext();)
        {
             
             
            DbBean bean = (DbBean) iter.next();
            UserGroup usergroup = (UserGroup) bean;
              
            Element elementItem = XmlHelper.createChildElement(elementSourceUserGroups, "item");
           
            XmlHelper.createChildValue(elementItem, "name", usergroup.getName());
            XmlHelper.createChildValue(elementItem, "oid", String.valueOf(usergroup.getOid()));

        }
       
    }
    
    /**
     * Emits the unit-group hierarchy as "unitgroups/node" containing one nested "node" per group,
     * with name and oid held as attributes rather than child elements as in the flat lists.
     */
    public static void getUnitGroups()
    {
         
        
        List unitGroupList = new ArrayList();
    
        //use "produceList" method to get List of unit groups
        unitGroupList = produceList(null,"name",null,null);
         
        
        // The extra wrapper node gives the tree a single root element under unitgroups; the
        // top-level groups become its children.
        Element elementSourceUnitGroups = XmlHelper.createChildElement(elementSource, "unitgroups");
        Element elementNode = XmlHelper.createChildElement(elementSourceUnitGroups, "node");
         
         
        for (Iterator iter = unitGroupList.iterator(); iter.hasNext();)
        {
            
            Element elementSubNode = XmlHelper.createChildElement(elementNode, "node");

            
            // produceList has already unwrapped these entries, whereas deeper children come
            // wrapped in CachingBeanWrapper and are unwrapped in createXML.
            TopologyViewUnitGroupListProducer.GroupNode gn = (TopologyViewUnitGroupListProducer.GroupNode) iter.next();
            UnitGroup unitgroup = gn.getUnitGroup();
            
            
            elementSubNode.setAttribute("name", unitgroup.getName());
            elementSubNode.setAttribute("oid", String.valueOf(unitgroup.getOid()));
            
             
            // Leaf groups get no children; others are expanded recursively, so the XML depth
            // follows the group nesting.
            if( !gn.isLeaf())
            {
               
               createXML(elementSubNode, gn);
            }
            
            
        }
        
        
        
    }
    
    /**
     * Recursively appends one "node" per child group under elementItem and descends while a child
     * has children of its own; the recursion ends at groups whose child list is empty.
     */
    private static void createXML(Element elementItem, TopologyViewUnitGroupListProducer.GroupNode gn)
    {
       Iterator subiter = gn.getChildren().iterator();
       
       while(subiter.hasNext())
       {
               Element elementNode = XmlHelper.createChildElement(elementItem, "node");
         
               CachingBeanWrapper cw = (CachingBeanWrapper) subiter.next();
               TopologyViewUnitGroupListProducer.GroupNode subgn =
                               (TopologyViewUnitGroupListProducer.GroupNode) cw.getBean();
               UnitGroup unitgroup = subgn.getUnitGroup();
               elementNode.setAttribute("name", unitgroup.getName());
               elementNode.setAttribute("oid", String.valueOf(unitgroup.getOid()));
               
               if( !subgn.getChildren().isEmpty())
               {
                  createXML(elementNode, subgn);
               }
               

       }
    }

    /**
     * Applies one state string to every pair of target (left) and group (right) oid. The string is
     * first normalized so each right has a single winning state, then turned into masks. Per pair,
     * a new row is created, an existing row is merged, or an existing row is deleted when no
     * supported right of the target carries a state.
     */
    public static void applyRights(String szLeft, String szRight, String szApplyRight)
    {
        String arrLeft[] = szLeft.split(",");
        String arrRight[] =  szRight.split(",");
        
        // Positions 0-31 are allow, 32-63 deny and 64-95 inherit; each character is the state of
        // the right with that index.
        String szpAllowRights = szApplyRight.substring(0, 32);
        String szpDenyRights = szApplyRight.substring(32, 64);
        String szpInheritRights = szApplyRight.substring(64, 96);
        
        // Normalizing here means the same masks are reused for every pair below; for example
        // inherit 'F', deny 'T', allow 'T' on one right becomes allow 'F', deny 'T', inherit 'F'.
        String szNewApplyRights = getUpdatedRightStates(szpAllowRights, szpDenyRights, szpInheritRights);
        
        
        String szAllowRights = szNewApplyRights.substring(0, 32);
        String szDenyRights = szNewApplyRights.substring(32, 64);
        String szInheritRights = szNewApplyRights.substring(64, 96);
        
        com.valtarex.dsview.server.auth.Rights ar = new com.valtarex.dsview.server.auth.Rights();
         ar = com.valtarex.dsview.server.auth.Rights.getUpdatedRights(ar, szAllowRights, szDenyRights, szInheritRights);
        try
        {
            //update database 
           String szWhere = "m_lTargetId = ? AND m_lGroupId = ?";
           
           // The outer loop walks groups and the inner loop walks targets, so with two targets and
           // three groups six rows are examined.
           for (int i = 0; i < arrRight.length; i++)
           { 
              for (int j = 0; j < arrLeft.length; j++)
              {
             // The target's supported rights decide whether this request sets anything for it. An
             // unknown target or one without supported rights leaves bHasRightSet false, which
             // deletes an existing row.
             AuthorizationTarget atgt = AuthorizerHelper.getAuthorizationTarget(new Long(arrLeft[j]));
             String availableRights = null;
                        
             if (atgt != null)
             {
                  availableRights = getAccessRightsToDisplay(atgt);
             }
             boolean bHasRightSet = false;
             int iOrder = 0;
             if (availableRights != null)
             {
                 String arrTemp[] = availableRights.split(",");
                 for (String szOrder: arrTemp)
                 {
                          // getAccessRightsToDisplay prefixes every index with a comma, so the
                          // first split token is empty; for example ",0,3" splits to "", "0", "3"
                          // and only 0 and 3 are tested.
                          if (!szOrder.isEmpty())
                          {
                               iOrder = Integer.valueOf(szOrder);
                            if (ar.getAllowFlag(iOrder))
                            {
                                 bHasRightSet = true;
                                 break;
                            }

                           if (ar.getDenyFlag(iOrder))
                           {
                               bHasRightSet = true;
                               break;
                           }

                           if (ar.getInheritFlag(iOrder))
                           {
                               bHasRightSet = true;
                               break;
                           }
                       }
                     }
             }
           // At most one row is expected per target/group pair; its absence selects the create
           // branch.
           UserRight us = UserRight.find(szWhere, new Object[] { Long.valueOf(arrLeft[j]), Long.valueOf(arrRight[i])});
          
               if (us == null && bHasRightSet)
               {
                    // New rows come from the injection service and store the inverse inherit mask,
                    // which getNewInhritRights undoes when states are read back.
                    us = GlobalInjectService.getService(UserRight.class);

                    us.setAllowRights(ar.getAllowMask());
                    us.setDenyRights(ar.getDenyMask());
                    us.setInheritRights(ar.getInverseInheritMask());
                    us.setTargetId(Long.valueOf(arrLeft[j]));
                    us.setGroupId(Long.valueOf(arrRight[i]));
                    us.save();
              }
                else if ((us != null) && (bHasRightSet))
                {
                    // Merge path: the stored masks are turned back into a 96-character state
                    // string so that compareRights can keep stored states wherever the new string
                    // says 'I'.
                    HashMap hmTargets = new HashMap();

                    com.valtarex.dsview.server.auth.Rights r = new com.valtarex.dsview.server.auth.Rights(us.getAllowRights(), us.getDenyRights(), us.getInheritRights());
                    hmTargets.put(us.getOid(), r);

                    String szAllowStates = com.valtarex.dsview.server.auth.Rights.getRightStates(0, hmTargets);
                    String szDenyStates = com.valtarex.dsview.server.auth.Rights.getRightStates(1, hmTargets);
                    String szInheritStates = com.valtarex.dsview.server.auth.Rights.getRightStates(2, hmTargets);
                    // The inherit part is flipped by getNewInhritRights so it reads in the same
                    // sense as the request's inherit segment before the two strings are compared.
                    StringBuilder szRightStates = new StringBuilder().append(szAllowStates).append(szDenyStates).append(getNewInhritRights(szInheritStates));

                    // Positions that are 'T' or 'F' in the new states overwrite the stored ones;
                    // 'I' keeps the stored character. For example new "TIF" with stored "FTT"
                    // gives "TTF".
                    String finalStates = compareRights(szNewApplyRights, szRightStates.toString());

                    String finalAllowRights = finalStates.substring(0, 32);
                    String finalDenyRights = finalStates.substring(32, 64);
                    String finalInheritRights = finalStates.substring(64, 96);

                    com.valtarex.dsview.server.auth.Rights tempRight = new com.valtarex.dsview.server.auth.Rights();
                    tempRight = com.valtarex.dsview.server.auth.Rights.getUpdatedRights(tempRight, finalAllowRights, finalDenyRights, finalInheritRights);
                    us.setAllowRights(tempRight.getAllowMask());
                    us.setDenyRights(tempRight.getDenyMask());
                    us.setInheritRights(tempRight.getInverseInheritMask());

                   us.save();
                    } 
                  else if ((us != null) && (!bHasRightSet))
                  {
                      // Reached when a row exists but none of the target's supported rights has a
                      // state in the request, so the pair loses its explicit rights.
                      us.delete();
                  }
              }
          }
        } 
        catch (SQLException ex) 
         {
                // Rows already saved or deleted earlier in the loops stay changed; only the
                // remaining pairs are skipped and "fail" is reported.
                Logger.getLogger(UsersAndUnits.class.getName()).log(Level.SEVERE, null, ex);
                 saveResult = "fail";
                 return;
        }   
         
        saveResult = "success";
                 
    }
    
    
    /**
     * Appends "target/states" under the existing root with three values: the combined state string
     * of all selected pairs, the last save result, and the comma-prefixed list of right indexes to
     * show. It relies on request having created doc first.
     */
    protected static Element performGetRightsRequest(Element eParams)
        throws CredentialException, IOException, ExceptionRequestFailed
    {
            
        Trace.logInfo(
            TRACE_CONTEXT,
            "Entering performGetRightsRequest()");
        
        // The bundle is only needed to localize the database error message in the catch block.
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        DSViewI18n.getLocale();

        String targetType = XmlHelper.getChildValue(eParams, "targetType");

        try
        {
            //check that the current user holds the required domain right
            User currentUser = User.getThreadUser();
            // Repeats the domain-right check because this method is also reached directly for
            // getAccessRights, which has no separate check.
            if ((currentUser == null) || (!currentUser.getDomainRights().hasRight(22))) 
            {
                throw new CredentialException();
            }

            
            String szLeftOids = null;
            String szRightOids = null;
            
            
            
            if (eParams != null)
            {
                 Trace.logInfo(TRACE_CONTEXT,"Parameters were passed.");

                 //extract selected nodes, if exists
                 //target Leftoids and target Rightoids
                 szLeftOids  = XmlHelper.getChildValue(eParams, KEY_LEFT_OIDS);
                 szRightOids = XmlHelper.getChildValue(eParams,KEY_RIGHT_OIDS);
                
          }
          
         
          String[] arrLeftOids = szLeftOids.split(",");
          String[] arrRightOids = szRightOids.split(",");
            
            
            
            Long lTargetOid = null;
            
            Trace.logInfo(TRACE_CONTEXT,"Parsing target oids.");
            
            //availableRights for DSView App
           String availableRights = ",0,1,2,3,4,5,6,7,8,9,10,11,12";
                      
         
         long lDomainId = User.getThreadUser().getActiveDomainId();
         AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(lDomainId);
         
         Map mGroupMapUnitRightsInherited = null;
         
         List<String> listAvailableRight = new ArrayList<String>();
        
         
        Trace.logInfo(TRACE_CONTEXT,"Create blank XML document");
         
        Element elementRoot = doc.getDocumentElement();
        Element elementTarget = XmlHelper.createChildElement(elementRoot, "target");
        Element elementTargetstates = XmlHelper.createChildElement(elementTarget, "states");
        
        String szWhere = "";
        szWhere = "m_lTargetId = ? AND m_lGroupId = ?";
        
        List szArrayRights = new ArrayList();
         
        for (int i = 0; i < arrLeftOids.length; i++)
        { 
             
              for (int j = 0; j < arrRightOids.length; j++)
              {
                   // Each left entry is a single oid here; units that are not controllers or
                   // target devices, or are unmanaged, drop out, and the inherited lookup then
                   // covers only the remaining targets.
                   Collection unitsOrUnitgroups = getSelectedAuthTargets(arrLeftOids[i]);
                    AuthorizationTarget[] aAuthTargets = new AuthorizationTarget[unitsOrUnitgroups.size()];
                    System.arraycopy(unitsOrUnitgroups.toArray(), 0, aAuthTargets, 0, unitsOrUnitgroups.size());
                   mGroupMapUnitRightsInherited = ai.getTargetRightsInherited(aAuthTargets);
              
                  // The inherited result is keyed by group oid; a group with no inherited entry
                  // keeps the empty rights strings set just below.
                  Map mUnitRightsInherited = (Map)mGroupMapUnitRightsInherited.get(Long.valueOf(arrRightOids[j]));

                 String szAllowInherited = RightsHelper.getEmptyRightsString();
                 String szDenyInherited = RightsHelper.getEmptyRightsString();

                 if (mUnitRightsInherited != null)
                 {
                     szAllowInherited = RightsHelper.getRightStates(0, mUnitRightsInherited);
                     szDenyInherited = RightsHelper.getRightStates(1, mUnitRightsInherited);
                 } 
                 
                 
                 
                 UserRight us = UserRight.find(szWhere, new Object[] { Long.valueOf(arrLeftOids[i]), Long.valueOf(arrRightOids[j])});
                 String szAllowStates = null;
                 String szDenyStates = null;
                 String szInheritStates = null;
                 
                 if(us == null)
                 {
                    // No stored row means every right reads as 'F' in all three parts.
                    String tempRight = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
                    
                    szAllowStates = tempRight.substring(0, 32);
                    szDenyStates = tempRight.substring(32,64);
                    szInheritStates = tempRight.substring(64, 96);
                    
                 }
                    
                 else
                 {
                     HashMap hmTargets = new HashMap();

                     lTargetOid = new Long(us.getOid());
                     com.valtarex.dsview.server.auth.Rights r = new com.valtarex.dsview.server.auth.Rights(us.getAllowRights(), us.getDenyRights(), us.getInheritRights());
                     hmTargets.put(lTargetOid, r);
           
                     szAllowStates = com.valtarex.dsview.server.auth.Rights.getRightStates(0, hmTargets);
                     szDenyStates = com.valtarex.dsview.server.auth.Rights.getRightStates(1, hmTargets);
                     szInheritStates = com.valtarex.dsview.server.auth.Rights.getRightStates(2, hmTargets);
                 
                 }
                
                 // One entry per target/group pair: allow, deny and flipped inherit states,
                 // followed by the inherited allow and deny states.
                 szArrayRights.add(new StringBuffer().append(szAllowStates).append(szDenyStates).append(getNewInhritRights(szInheritStates)).append(szAllowInherited).append(szDenyInherited));
              
                    
                
              }
           
               // Supported rights are gathered once per target, and only for these two targetType
               // values; for other types the default list is kept.
               if (("UintAndUser".equals(targetType)) || ("UintAndUserGroup".equals(targetType)))
               {
                 
                   AuthorizationTarget atgt = AuthorizerHelper.getAuthorizationTarget(new Long(arrLeftOids[i]));
                   

                   if (atgt != null)
                   {
                        listAvailableRight.add(getAccessRightsToDisplay(atgt));
                   }                                                                        
                   
               }
               
        }
       
        String szRight = "";

         
        // With no selected pair the response falls back to all 'F' states, the same as an unsaved
        // row.
        if(szArrayRights.isEmpty())
        {
            szRight = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
        }
    else
     {
        // Folds the entries pairwise with combineRights. Because repeating an operand does not
        // change the result, the outcome per position is 'T' if every entry has 'T', 'F' if every
        // entry has 'F', and 'I' otherwise; for example "TF" and "TT" give "TI".
        for (int i = 0; i < szArrayRights.size(); i++) 
        {
             

            if(szArrayRights.size() == 1)
            {
                szRight = szArrayRights.get(i).toString();
            }
            else
            {
               if(i == 0)
               {
                 szRight = combineRights(szArrayRights.get(i).toString(),szArrayRights.get(i+1).toString());
               }
               if(i == (szArrayRights.size()-1))
               {
                  szRight = combineRights(szRight, szArrayRights.get(i).toString());
                }
                else
                {
                  szRight = combineRights(szRight, szArrayRights.get(i+1).toString());
                }
            }
        }
      }
        
        
        
       // listAvailableRight.size() > 1 
      if((!listAvailableRight.isEmpty()) && (listAvailableRight.size() > 1))
      {
            // Computes the intersection of the collected lists over the default indexes: an index
            // is kept only if the inner loop reaches the last list without breaking.
            String totalAvailableRight[] = availableRights.split(",");
            StringBuilder sb = new StringBuilder();
            for(int i=0; i<totalAvailableRight.length; i++)
            {
                 
                for (Iterator iter = listAvailableRight.iterator(); iter.hasNext();)
                {
                    String tempRight = (String)iter.next(); 

                    // Appending a comma to the list and searching for ",n," keeps index 1 from
                    // matching inside ",10,". The empty first token never breaks, so it always
                    // adds a leading ",".
                    if(!totalAvailableRight[i].isEmpty() && !(tempRight + ",").contains("," + totalAvailableRight[i] + ","))
                    {
                        break;
                    }

                    if(!iter.hasNext())
                    {
                          
                         sb.append(",").append(totalAvailableRight[i]);
                         
                    }
                        
                 }  
                
            }
             // sb starts with "," from the empty token followed by ",n" per kept index, so
             // dropping one character leaves the usual form; for example ",,0,3" becomes ",0,3".
             availableRights = sb.substring(1);
      }
      else if(listAvailableRight.size() == 1)
      {
            availableRights =  listAvailableRight.get(0);
      }
        
    
       XmlHelper.createChildValue(elementTargetstates, "rightStates", szRight);
       // Reports saveResult as it stands, so a getAccessRights call shows the outcome of the most
       // recent update or an empty value before any update.
       XmlHelper.createChildValue(elementTargetstates, "appplyresult", saveResult);
       XmlHelper.createChildValue(elementTargetstates, "availbleRights", availableRights);
      return doc.getDocumentElement();

        }
    
         catch(SQLException sqle)
         {
                Trace.logError(TRACE_CONTEXT,"SQL ERROR " + sqle.getMessage());
                // Returns an error element built by XmlHttpServlet with code 3 and the localized
                // database message in place of the states.
                return XmlHttpServlet.createXmlError
                (3, rb.getString("errors.db"), null);
         }
    }
 
     /**
      * True when any of the user's groups has the localized name of the built-in admin group; a
      * database error while loading the groups yields false.
      */
     public static boolean hasAdmin(User u)
    {
        boolean result = false;
        try
        {
            List l = u.getUserGroups();
            for (Iterator it = l.iterator(); it.hasNext();)
            {
                UserGroup ug = (UserGroup) it.next();
                if (DSViewI18n.getResourceBundle().getString("usergroups.built-in.dsview.admin").equals(ug.getName()))
                {
                    result = true;
                    break;
                } 
            }
            
        } 
        catch (SQLException ex)
        {
            Logger.getLogger(UsersAndUnits.class.getName()).log(Level.SEVERE, null, ex);
        }   
        
        return result;
    }
    /**Get all Rights that are available to this authtarget object.
     * 
     * @param tgt
     * @return 
     */
    protected static String getAccessRightsToDisplay(AuthorizationTarget tgt)
    {
        StringBuffer sb = new StringBuffer("");
        
        // Returns "" when the target supports nothing; otherwise the TreeSet sorts the indexes, so
        // {5, 0, 3} becomes ",0,3,5".
        Set setRightsToAuthTarget = tgt.getSupportedRights();
        if (setRightsToAuthTarget == null) return sb.toString();
        
        TreeSet setRights = new TreeSet(setRightsToAuthTarget);
        
        
        Iterator iter = setRights.iterator();
        
        while (iter.hasNext()) 
        {
            
            
            Integer nRight = (Integer)iter.next();
                sb.append(",").append(nRight.intValue());
                
                     
        }
        return sb.toString();
    }
    
    
    /**
     * Merges two state strings position by position, with 'T' and 'F' kept only where both agree
     * and 'I' everywhere else. The length is taken from first, so second must be at least as long.
     */
    public static String combineRights(String first, String second)
    {
      StringBuilder sbu = new StringBuilder();
     
      for (int i=0; i<first.length(); i++)
      {
            if ((first.charAt(i) == 'T') && (second.charAt(i) == 'T'))
            {
               sbu.append('T');
            }
            else if ((first.charAt(i) == 'F') && (second.charAt(i) == 'F'))
            {
               sbu.append('F');
            }
            else
            {
               sbu.append('I'); 
            }
       }
      return sbu.toString();
    }

    /**
     * Overlays first onto second: F/f and T/t in first win, 'I' takes second's character. Any
     * other character is dropped, which shortens the result.
     */
    public static String compareRights(String first, String second)
    {
        StringBuilder sbu = new StringBuilder();
        
        for (int i=0; i<first.length(); i++)
        {
            char cState = first.charAt(i);
             switch (cState )
             {
                 case 'F':
                 case 'f':
                 sbu.append('F');
                 break;
                 case 'T':
                 case 't':
                 sbu.append('T');
                 break;
                 case 'I':
                 sbu.append(second.charAt(i));
                 break;
             }
       }
       return sbu.toString();
    }
    /**
     * Flips inherit states, 'F' to 'T' and 'T' to 'F'; every other character, including 'I',
     * becomes 'F'.
     */
    public static String getNewInhritRights(String szInheritRights)
    {
         
         
     
         StringBuilder szNewInheritInherit = new StringBuilder(); 
         for (int i = 0; i < szInheritRights.length(); i++)
         {
             char cState;
             cState = szInheritRights.charAt(i);
             switch (cState)
             {
                 case 'F':
                 szNewInheritInherit.append('T');
                 break;
                 case 'T':
                 szNewInheritInherit.append('F');
                 break;
                 default:
                 szNewInheritInherit.append('F');
                 break;
             }
         }
         return szNewInheritInherit.toString();
    }
    
    /**
     * Resolves each right index to one consistent state, with inherit taking priority over deny
     * and deny over allow. Every character must be one of F, f, I, T or t; any other character
     * appends nothing and shifts the later indexes. The deny and inherit strings must be at least
     * as long as the allow string.
     */
    public static String getUpdatedRightStates(String szAllowedStates, String szDeniedStates, String szInheritedStates)
    {
         
        StringBuilder szAllowBuilder = new StringBuilder();
        StringBuilder szDenyBuilder = new StringBuilder();
        StringBuilder szInheritBuilder = new StringBuilder();
        Trace.logInfo(TRACE_CONTEXT,"getUpdatedAccessRights szAllowedStates=" + szAllowedStates);
        
        for (int nRight = 0; nRight < szAllowedStates.length(); nRight++)
        {
            // An inherit 'T' fixes the right as inherited with allow and deny 'F', and continue
            // skips the deny and allow checks for this index.
            char cState = szInheritedStates.charAt(nRight);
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
                    szAllowBuilder.append("F");
                    szDenyBuilder.append("F");
                    szInheritBuilder.append("T");
                    continue;
            }
            // Reached only when inherit is 'F' or 'I', so each builder holds exactly nRight
            // characters before this index is appended.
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
                    szAllowBuilder.append("F");
                    // Each builder has nRight + 1 characters at this point, so deleting index
                    // nRight replaces the inherit character just appended with 'F'.
                    szInheritBuilder.deleteCharAt(nRight);
                    szInheritBuilder.append("F");
                    continue;
            }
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
                    // An allow 'T' clears the deny and inherit states of this index by replacing
                    // the characters appended just above.
                    szDenyBuilder.deleteCharAt(nRight);
                    szDenyBuilder.append("F");
                    szInheritBuilder.deleteCharAt(nRight);
                    szInheritBuilder.append("F");
                    break;
             }
        }
        return szAllowBuilder.append(szDenyBuilder).append(szInheritBuilder).toString();
    }
    
    /**
     * Returns the top-level unit groups as unwrapped GroupNode objects, skipping those the node
     * marks as filtered. The evn and errors arguments are not read.
     */
    private static List produceList(ElementViewNode evn, String szSort,  String szFilterFields, ActionErrors errors)
    {
        String szShowGroup = null;
        
        TextQuery tq = null;
       
        if (szFilterFields != null)
        {
            String szFilter = null;
            if (szFilter!=null && szFilter.trim().length()!=0)
            {
                tq = new TextQuery(szFilter);
            }
        }
        // The root node is built with the requested sort key and with null for both the query and
        // the show-group value.
        TopologyViewUnitGroupListProducer.GroupNode root = new TopologyViewUnitGroupListProducer.GroupNode(
            tq, szSort, szShowGroup);
        List list = new ArrayList();
        for (Iterator iter=root.getChildren().iterator(); iter.hasNext();)
        {
            CachingBeanWrapper cbw = (CachingBeanWrapper) iter.next();
            TopologyViewUnitGroupListProducer.GroupNode gn =
                (TopologyViewUnitGroupListProducer.GroupNode) cbw.getBean();
            if (!gn.isFiltered())
            {
                list.add(gn);
            }
        }
         
        return list;
    }
 

    /**
     * Resolves each comma-separated oid to a unit or, failing that, a unit group. Null or empty
     * input gives an empty list, and a token that is not a number throws NumberFormatException.
     */
    protected static List getSelectedAuthTargets(String szOids) 
        throws SQLException
    {
        ArrayList alAuthTargets = new ArrayList();
        if (szOids == null || szOids.length() == 0)
        {
            return alAuthTargets;
        }
        StringTokenizer st = new StringTokenizer(szOids, ",");
        while (st.hasMoreTokens())
        {
            long lOid = Long.parseLong(st.nextToken());
            Unit unit = Unit.find(lOid);
            if (unit != null)
            {
                // skip units that are neither controllers nor target devices, and unmanaged units
                if (!unit.isController() && !unit.isTargetDevice()) continue;
                // Only managed controllers or target devices are kept; an oid found as a unit is
                // not looked up again as a unit group, even when the unit is skipped.
                if (unit.isUnManaged()) continue;                
                alAuthTargets.add(unit);
            }
            else
            {
                UnitGroup ug = UnitGroup.find(lOid);
                if (ug != null)
                {
                    alAuthTargets.add(ug);
                }
            }
        }
        return alAuthTargets;
    }
    
    
    /**
     * Writes one access-control audit event per user or user group in rightOid, each naming the
     * whole comma-separated list of target names; a database error is logged and no further events
     * are written.
     */
    private static void updateAuditEventLog(String leftOid, String rightOid)
    {
                     
        try {
            String[] leftOids = leftOid.split(",");
            String[] rightOids = rightOid.split(",");
                        
            Domain domain = User.getThreadUser().getDomain();
            String szUser = User.getThreadUser().getName();
            
            //unit or group
            StringBuffer sbAuthTargets = new StringBuffer("");
               
            // Tries each oid as a unit group first and as a unit second, joining the names with ",
            // " except after the last one.
            for (int i = 0; i < leftOids.length; i++) {
                long unitOid = Long.parseLong(leftOids[i]);
                
                UnitGroup group = UnitGroup.find(unitOid);
                if (group == null) {
                    Unit unit = Unit.find(unitOid);                   
                    if ( i < leftOids.length-1 )
                        sbAuthTargets.append( unit.getName() ).append(", ");
                    else
                        sbAuthTargets.append( unit.getName() );
                } else {
                    if ( i < leftOids.length-1 )
                        sbAuthTargets.append( group.getName() ).append(", ");
                    else
                        sbAuthTargets.append( group.getName() );
                }
            }
            
            StringBuffer sbObjects = new StringBuffer(""); 
 
            // Each right oid is looked up as a user group first; when none matches it is read as a
            // user, and the event carries that name.
            for (int i = 0; i < rightOids.length; i++){
                long userOid = Long.parseLong(rightOids[i]);
                
                UserGroup group = UserGroup.find(userOid);
                if (group == null){
                    User user = User.find(userOid);
                    String userName = user.getName();
                    
                    //Audit log event
                    AuditLogService.log(domain, AuditEvent.EVENT_ACCESS_CONTROL_MODIFIED, szUser, 
                            new String[] {userName, sbAuthTargets.toString()});
                    
                } else {
                    //User Group
                    sbObjects.append( group.getName() ).append(", ");
                    

                    AuditLogService.log(domain, AuditEvent.EVENT_ACCESS_CONTROL_MODIFIED, szUser, 
                            new String[] {group.getName(), sbAuthTargets.toString()});

                }

            }  
            
        } catch (SQLException ex) {
            Logger.getLogger(UsersAndUnits.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


}
