/*
 * Answers per-request questions for the plugin API: which user a client session belongs to, and
 * whether a unit has a connection of a given type. getUser depends on isRequestFromPlugInUser, so
 * a request is tied to a user only when its session id resolves through ClientSessionSupport.
 */
package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;

import java.sql.SQLException;

public class OperationSupport 
{
    private static final String TRACE_CONTEXT = "OperationSupport";
    
    private OperationSupport()
    {        
    }
    
    /**
     * Returns null when nmm is null, the session id is null, or no user matches the session;
     * otherwise it resolves the same session a second time to return its user.
     */
    public static User getUser(
        Nmm nmm,
        String szClientSessionId)
    {    
        User user = null;
        
        if( (nmm != null) && isRequestFromPlugInUser(nmm, szClientSessionId) )
        {
            user = ClientSessionSupport.getUserBySessionId(nmm, szClientSessionId); 
        }        
        
        return user;
    }
    
    public static boolean isRequestFromPlugInUser(
        Nmm nmm,
        String szClientSessionId)
    {                
        boolean bIsRequestFromPlugInUser = false;
        
        if( (nmm != null) && (szClientSessionId != null) )
        {
            User user = ClientSessionSupport.getUserBySessionId(nmm, szClientSessionId);
            if( user != null )
            {
                bIsRequestFromPlugInUser = true; 
            }                       
        }
               
        return bIsRequestFromPlugInUser;
    }
    
    /**
     * Counts connections whose target side is the given unit and whose type is nConnType; a
     * database failure is logged as a power-connection lookup error and reported as false.
     */
    public static boolean hasAtLeastOneConn   (
        Nmm     nmm,
        Unit    unit,
        int     nConnType)
    {               
        try
        {
            int nPowerConn = UnitConnection.count(
                "m_lTargetSideUnitId = ? AND m_nType = ?",
                new Object [] {unit, new Integer(nConnType)} );
              
            return (nPowerConn > 0);
        }
        catch( SQLException sqle )
        {
            String szMsg =                 
                "Unable to get number of power connections for unit: " +
                unit.getName();
            
            DebugHelper.showErrorMsg(nmm, TRACE_CONTEXT, szMsg, sqle);
            
            return false;
        }
    }
}
