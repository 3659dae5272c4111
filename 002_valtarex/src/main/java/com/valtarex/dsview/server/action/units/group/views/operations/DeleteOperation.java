/*
 * Deletes the selected unit groups and all of their subgroups inside one transaction. Ids that
 * match no group are skipped, as are system-defined groups and groups the thread user may not
 * edit: a global group needs DOMAIN_UNIT_GROUP_EDIT, and a personal group must be owned by the
 * user. The hierarchy names of every removed group are collected, written as one audit event, and
 * "refresh" is returned. A SQL failure rolls back the whole batch.
 */
package com.valtarex.dsview.server.action.units.group.views.operations;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperation;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperationCallback;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.UnitGroupMapping;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeleteOperation implements ElementViewOperation
{
    @Inject
    protected static TransactionManager transaction;
    private RightsRule GLOBAL_RIGHTS = new RightsRule("DOMAIN_UNIT_GROUP_EDIT");
	
    public Object apply( ElementViewNode context, final String keys[], ElementViewOperationCallback callback )
    {
        List lUnitsDeleted = new ArrayList();
        
        try
        {
            // The finally block pairs this begin with end, so the transaction is closed on every
            // exit, including the early null and "refresh" returns.
            transaction.begin();
            for( int nIdx = 0; nIdx < keys.length; ++nIdx )
            {
                // Progress is reported before each key is handled. Multiplying before dividing
                // avoids truncating to zero: four keys give 0, 25, 50 and 75.
                callback.setProgress( nIdx*100 / keys.length, null );
                String szId = keys[nIdx];
                
                // Keys are parsed as plain numeric oids with no type prefix. A
                // NumberFormatException is not caught here, but the finally block still ends the
                // transaction.
                UnitGroup ug = UnitGroup.find( transaction, Long.parseLong( szId ) );
                if( ug == null ) continue;
                if( ug.isSystemDefined(transaction) ) continue;
                //if the user doesn't have rights on the iterated node, don't delete it
                if( ! (ug.isGlobal(transaction) ? GLOBAL_RIGHTS.test() : (ug.getOwnerId() == User.getThreadUser().getOid()))) continue;
				if( ug == null ) continue;
                deleteUnitGroupTree( transaction, ug, lUnitsDeleted );
            } 
            // When nothing was deleted, no audit entry is written and null is returned.
            if(lUnitsDeleted.size() == 0) return null;
            String szGroups = "";
            // Names are joined with a NUL character into one string, so ["A","B"] becomes "A\0B"
            // and is logged as a single-element argument array.
            for(Iterator iter = lUnitsDeleted.iterator(); iter.hasNext();){
            	szGroups += (String) iter.next();
            	if(iter.hasNext()) szGroups += '\0';
            }
        	AuditLogService.log( User.getThreadUser().getActiveDomain(),
        			AuditEvent.EVENT_UNIT_GROUP_DELETED, User.getThreadUser()
        					.getName(), new String[]{ szGroups } );	
            return "refresh";	
        }    
        catch( SQLException sqle )
        {
            // The rollback mark makes end() undo every deletion from this batch, and the method
            // then returns null.
            callback.addError( "errors.sql" );
            transaction.setRollbackOnly();
        }
        finally
        {
            transaction.end();
        }
        return null;
    }

    public boolean isAvailable()
    {
        return true;
    }
    
    public void addData( String key, Object value )
    {   
    }

    public boolean isApplicable( Object obj ) 
    {
        if( !(obj instanceof UnitGroup) ) return false;
        UnitGroup ug = (UnitGroup)obj;
        try
        {
        	if (ug.isSystemDefined()) return false; //can't delete "System Defined" group nodes
        	//they can delete personal groups
            if (!ug.isGlobal() || User.getThreadUser().getDomainRights().hasRight(14))
            {
            	return true;
            }
            return false;
        }
        catch( SQLException sqlException )
        {
        }
        return false;
    }

    public int getMaxAllowed()
    {
        // Any number of groups, at least one, can be deleted at once.
        return Integer.MAX_VALUE;
    }
    
    public int getMinAllowed()
    {
        return 1;
    }

	public boolean isExclusive() {
		return true;
	}
	
	/**
	 * Children are removed first, then the group's name is recorded and the group itself deleted.
	 * The name is taken before delete is called.
	 */
	public static void deleteUnitGroupTree(TransactionManager tzm, UnitGroup ug, List lGroupsDeleted) throws SQLException {
		deleteUnitGroupChildren(tzm, ug, lGroupsDeleted);
		lGroupsDeleted.add(ug.getHiearchyName(tzm));
		ug.delete(tzm);
	}
	
	public static void deleteUnitGroupChildren(TransactionManager tzm, UnitGroup ug, List lGroupsDeleted) throws SQLException {
        // The walk is depth-first, so a grandchild's name is added before its parent's name.
        // Mappings without a child group are skipped.
        for( Iterator iter = ug.getUnitGroupMappings(tzm).iterator(); iter.hasNext(); )
        
        {
            UnitGroupMapping ugm = (UnitGroupMapping) iter.next();
            UnitGroup childUnitGroup = ugm.getChildUnitGroup(tzm);
            if( childUnitGroup != null )
            {
            	deleteUnitGroupChildren(tzm, childUnitGroup, lGroupsDeleted);
        		lGroupsDeleted.add(childUnitGroup.getHiearchyName(tzm));            	
                childUnitGroup.delete(tzm);
            }
        }
	}
}
