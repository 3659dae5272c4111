/*
 * Looks up authentication server records that match a caller's filter and returns them as a list,
 * each converted by the mapping helper. The filter map becomes a SQL where clause with positional
 * arguments. The records are fetched through the shared transaction manager, and any failure
 * outside the per-record conversion becomes a DSViewException with code 1.
 */
package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmAuthServiceHelper;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AuthServiceSupport {
	
	/**
	 * Shared by every call; Guice sets a static field only when static injection is requested for
	 * this class.
	 */
	@Inject
	protected static TransactionManager tranz;
	
    private static final String TRACE_CONTEXT = "AuthServiceSupport";

	public static List getByQuery( Nmm nmm, Map filterMap )
		throws DSViewException
	{
		String szMethodContext = "AuthServiceSupport.getByQuery";
	    // The helper's map holds the clause text under "whereClause" and its bound values under
	    // "whereClauseArgs".
	    Map whereMap = RepositoryHelper.getWhereClauseForAuthSvcQuery( nmm, filterMap );
	    String szWhere = (String)whereMap.get( "whereClause" );
	    Object aArgs[] = (Object[])whereMap.get( "whereClauseArgs" );
	    List list = null;
	    List mapList = new ArrayList();
	    
	    try
	    {
	        list = AuthServer.findAll( tranz, szWhere, aArgs );
	        for ( Iterator listIter = list.iterator(); listIter.hasNext(); )
	        {
	            AuthServer as = (AuthServer)listIter.next();
	            
	            // A record that fails to convert is logged at info level and left out, so the list
	            // can be shorter than the query result, or empty.
	            try
	            {
	                mapList.add(
	                    NmmAuthServiceHelper.convertAuthServer( nmm, tranz, as ));
	            }
	            catch( NmmOperationException noe )
	            {
	                DebugHelper.showInfoMsg( nmm, szMethodContext, noe.getMessage() );
	            }
	        }
	    }
	    catch ( SQLException sqlException )
	    {
            String szMsg = "Database error";
            DebugHelper.showErrorMsg( nmm, szMethodContext, szMsg );
            throw new DSViewException( szMsg, 1 );
	    }
	    catch( Exception sqlException )
	    {
            String szMsg = "Database error";
            DebugHelper.showErrorMsg( nmm, szMethodContext, szMsg );
            throw new DSViewException( szMsg, 1 );
	    }
	    
	    return mapList;
	}
}
