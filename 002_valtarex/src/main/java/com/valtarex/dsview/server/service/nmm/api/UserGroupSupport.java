package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.model.UserRight;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserGroupSupport {
    @Inject
    protected static TransactionManager tranz;
    
    private static final String TRACE_CONTEXT = "UserGroupSupport";
    
    /**
     * Accessor to get instance.
     *
     * @return UserGroupSupport - an instance of the UserGroupSupport class
     */
    static UserGroupSupport getInstance()
    {
        UserGroupSupport ugs = GlobalInjectService.getService(UserGroupSupport.class); 
        return(ugs);
    }
    
    /**
     * Query for user groups matching the filter.
     *
     * @param nmm - instance of nmm class representing interface to caller
     * @param filterMap - Map containing elements/values that are to be used
     *                    as the WHERE clause in the select query operation.
     *
     * @return List  - list of instances (of elements + values) satisfying
     *                 (WHERE) query
     *
     * @exception DSViewException - Thrown when a database error occurs
     *
     */
    public static List getByQuery(
        Nmm nmm,
        Map filterMap)
        throws DSViewException {
        String szMethodContext = "UserGroupSupport.getByQuery";

        Map whereMap =
            RepositoryHelper.getWhereClauseForUserGroupQuery(nmm, filterMap);
        String szWhere = (String)whereMap.get("whereClause");
        Object[] aArgs = (Object[])whereMap.get("whereClauseArgs");
        List list = null;

        List mapList = new ArrayList();
        try {
        	list = UserGroup.findAll(tranz, szWhere, aArgs);
            Iterator listIter = list.iterator();
            while (listIter.hasNext()) {
            	UserGroup ug = (UserGroup) listIter.next();
                Map ugMap= new HashMap();

            	ugMap.put("AvctClassification", "avctUserGroupService");
        		ugMap.put("AvctOid", new Long(ug.getOid()));
        		ugMap.put("AvctName", ug.getName());
        		ugMap.put("AvctType", new Integer(ug.getType()));	
        		ugMap.put("AvctPreemptLevel", new Integer(ug.getPreemptionLevel()));
        		ugMap.put("AvctAuthServerId", new Long(ug.getAuthServerId()));
        		ugMap.put("AvctAssignedName", ug.getAssignedName());
        		
                mapList.add(ugMap);
            }
            
        } catch (SQLException sqlException) {
            String szMsg = "Database error";
            DebugHelper.showErrorMsg(nmm, szMethodContext, szMsg);
            throw new DSViewException(szMsg, 1);
        }
        return(mapList);
    }

    /**
     * Creates a custom user group in the active domain, replacing any
     * custom group of the same name, and copies the user rights of the
     * given groups to it.
     *
     * @param nmm - instance of nmm class representing interface to caller
     * @param elementMap - Map of elements/values of the new user group.
     *
     * @exception DSViewException - Thrown when a database error occurs
     *
     */
    public static void update(
        Nmm nmm,
        Map elementMap)
        throws DSViewException {
        String szMethodContext = "UserGroupSupport.update";
        UserGroup group = null;
        long lId = -1;
        
        try {
            long lDomainOid = User.getThreadUser().getActiveDomain().getOid();
            // type 2 = custom group
            UserGroup.deleteAll("m_lDomainId = ? AND m_szName = ? AND m_nType = ?", new Object[] {lDomainOid, (String)elementMap.get("AvctName"),
            		2});
            
            group = GlobalInjectService.getService(UserGroup.class);
            group.setDomainId(lDomainOid);
            group.setType(2);
            group.setAuthServerId(lId);
            group.setPreemptionLevel((Integer)elementMap.get("AvctPreemptLevel"));
            group.setName((String)elementMap.get("AvctName"));
            group.save();
            
            AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_USERGROUP_ADDED, User.getThreadUser().getName(), new String[] {
            	group.getDisplayName()						
            });
            
            long ugOid = group.getOid();
            
            List<Long> ugOidList = (List<Long>)elementMap.get("AvctUserGroupsRightsMapping");
            
            for(int i=0;i<ugOidList.size();i++)
            {
            	List<UserRight> list = UserRight.findAllByGroupId(ugOidList.get(i));
            	
            	for(int j=0;j<list.size();j++)
            	{
            		UserRight right = (list.get(j)).copy();
            		
            		right.setGroupId(ugOid);
            		
            		right.save();
            	}
            	
            }
            
        } catch (SQLException sqle) {
            String szMsg = "Database error";
            DebugHelper.showErrorMsg(nmm, szMethodContext, szMsg);
            throw new DSViewException(szMsg, 1);
        }
    }

}
