/*
 * Offers the rights operation on global unit groups only. Whether it is available is decided once,
 * when it is constructed, from the thread user's domain right 22. Database errors during either
 * check leave the answer false.
 */
package com.valtarex.dsview.server.action.units.group.views.operations;

import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperation;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperationCallback;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;

import java.sql.SQLException;

/**
 * This class implements the rights operator for a unit group
 *
 */
public class RightsOperation implements ElementViewOperation
{
    private final boolean m_bIsAvailable;
    
    public RightsOperation()
    {
        boolean bIsAvailable = false;
        try
        {
            // The right is read once for the thread user at construction. Later calls to
            // isAvailable return this stored value and do not check again.
            bIsAvailable = User.getThreadUser().getDomainRights().hasRight( 22 );
        }
        catch( SQLException sqle )
        {
            // bIsAvailable is already set to false at this point 
        }
        m_bIsAvailable = bIsAvailable;
    }

    public Object apply( ElementViewNode context, String keys[], ElementViewOperationCallback callback )
    {
        return null;
    }

    public boolean isAvailable()
    {
        return m_bIsAvailable;
    }

    public boolean isApplicable( Object target )
    {
        if( !(target instanceof UnitGroup) ) return false;
        UnitGroup ug = (UnitGroup)target;
        boolean bApplicable = false;
        try
        {
            // If the SQLException is thrown, bApplicable stays false, so the operation is not
            // offered.
            bApplicable = ug.isGlobal();
        }
        catch( SQLException sqlException )
        {
        }
        return bApplicable;
    }
    
    public int getMaxAllowed()
    {
        // Any number of global groups, at least one, may be selected.
        return Integer.MAX_VALUE;
    }
    
    public int getMinAllowed()
    {
        return 1;
    }
    
    public void addData( String key, Object value )
    {        
    }

    public boolean isExclusive() 
    {
        return true;
    }
}
