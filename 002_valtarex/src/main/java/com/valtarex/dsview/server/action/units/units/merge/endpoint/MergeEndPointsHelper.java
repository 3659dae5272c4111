package com.valtarex.dsview.server.action.units.units.merge.endpoint;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.NmmSettingsHelper;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple helper class, where methods can be used to determine and update whether a given UnitConnection
 * represents a connection to a target endpoint that hasn't been merged yet or to a target endpoint that has already
 * been merged before.
 */
public class MergeEndPointsHelper
{
    @Inject
    protected static TransactionManager tranz;
    public final static String TRACE_CONTEXT = "MergeEndPointsHelper";

    // the status for those connections that have been merged already
    private static String STATUS_MERGED = "merged";
    
    public static void updateEndPointMergeStatus( UnitConnection uc, String szStatus )
    {
        try
        {
            updateEndPointMergeStatus( tranz, uc, szStatus );
        }
        catch (Exception sqle)
        {
            tranz.setRollbackOnly();
            Trace.logError( TRACE_CONTEXT, "Unable to update merge status in the database", sqle );
        }
        finally
        {
            tranz.end();
        }
    }
     
    @SuppressWarnings ("unchecked")
    public static void updateEndPointMergeStatus( TransactionManager tzm, UnitConnection uc, String szStatus )
    {
        try
        {        	
            Map mapExtendedProp = new HashMap();
            mapExtendedProp.put( "" + uc.getOid(), szStatus );
            NmmSettingsHelper.updateConnectionExtendedSettingsInDB( tzm, uc, mapExtendedProp ); 
        }
        catch (Exception ex)
        {
            Trace.logError( TRACE_CONTEXT, "Unable to update merge status for connection", ex );
        }
    }

    public static boolean isConnectionToEndPointMerged( UnitConnection uc )
    {
        try
        {
            Settings addOnSettings = NmmSettingsHelper.getAddOnNmmSettingsForConnection( tranz, uc );            
            String szProperty = addOnSettings.getProperty( "" + uc.getOid() );
            if (null != szProperty && szProperty.length() > 0)
            {                                
            	if ( szProperty.equals(STATUS_MERGED)) // already merged
            		return true;
            }

            // now, check if the endpoint needs to be merged:
            // if the endpoint has no other connections, then it doesnt need to be merged
            int nConnCount = UnitConnection.count( tranz, "m_lTargetSideUnitId = ?", new Object[]
            {
                new Long( uc.getTargetSideUnitId() )
            } );
            if (nConnCount < 2)
                return false;

            updateEndPointMergeStatus( tranz, uc, STATUS_MERGED );
            return true;

        }
        catch (SQLException sqle)
        {
            Trace.logError( TRACE_CONTEXT,
                            "Unable to determine whether connection to target endpoint has been merged", sqle );
        }
        return false;
    }
}
