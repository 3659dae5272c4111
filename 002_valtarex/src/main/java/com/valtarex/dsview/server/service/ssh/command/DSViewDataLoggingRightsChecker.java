/*
 * Decides whether the current thread's user may view the data log of one unit, identified by the
 * oid fixed at construction. hasAccessRights loads the unit and the thread user, then
 * checkAccessRights examines right 9. The user's own target rights decide first. Only when they
 * neither allow nor deny does it merge the group rights held on that unit and read the allow flag.
 * Database failures and failed authorization requests are logged and yield false.
 */
package com.valtarex.dsview.server.service.ssh.command;

import com.valtarex.dsview.server.auth.AuthorizationGroup;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

public class DSViewDataLoggingRightsChecker implements DataLoggingRightsChecker
{

   
    /**
     * Oid of the unit whose data log is guarded; the unit is looked up again on each call to
     * hasAccessRights.
     */
    private final long oid;

    public DSViewDataLoggingRightsChecker(long oid )
    {
        this.oid = oid;
    }

    
    public boolean hasAccessRights()
    {
    	
		boolean result = false;
		try
		{			
			Unit unit = Unit.find( oid );
			User user = User.getThreadUser();
			// Any SQLException from the unit lookup or from the group query lands in the catch
			// below and denies access.
			result =  checkAccessRights(user, unit);

		}
		catch (SQLException e)
		{
			Trace.logError( "DSViewDataLoggingRightsChecker", "hasAccessRights", e );
			result = false;
		}
		return result;

    }

    
    private boolean checkAccessRights(User user, Unit unit )
	throws SQLException
	{

	try
	{
		AuthorizerInterface authorizer = AuthorizerFactory
			.getAuthorizer( user.getActiveDomainId() );

		Map mapRightsForGroups = null;

		// right 9 is the data logging view right
		Rights userEffecRights = user.getTargetRights( unit ); // this is the user target rights.
		// A direct allow on the user returns at once and a direct deny returns false, so group
		// rights can never override either; only an undecided user right falls through to the
		// groups.
		if (userEffecRights.hasRight(9)) {
			return true;
		} else if (userEffecRights.getDenyFlag(9)) {
			return false;
		}

		// get the list of all the authorization groups this user is a member of.
		AuthorizationGroup[] authGroups = user.getAuthGroups();

		// get the groups target rights.
		mapRightsForGroups = authorizer.getGroupRightsEffective( authGroups );

		// combine the rights of every group on this target into the user rights
		Iterator iterRightsForGroups = mapRightsForGroups.entrySet().iterator();
		while( iterRightsForGroups.hasNext() )
		{
			Map.Entry entryRightsForGroups = (Map.Entry) iterRightsForGroups.next();
			// The outer map is keyed by target oid, and entries for other targets are skipped;
			// since Long.equals needs a Long key, a key of any other numeric type would never
			// match.
			if( !new Long( unit.getOid() ).equals( entryRightsForGroups.getKey() ) )
				continue;
			Map mapGroupRights = (Map) entryRightsForGroups.getValue();

			Iterator iterGroupRights = mapGroupRights.entrySet().iterator();
			while( iterGroupRights.hasNext() )
			{
				Map.Entry entryGroupRights = (Map.Entry) iterGroupRights.next();
				AuthorizationGroup authGroup = (AuthorizationGroup) entryGroupRights.getKey();
				Rights rights = (Rights) entryGroupRights.getValue();

				// Entries with a null group are skipped; every other group's rights are merged
				// into the user rights object.
				if( authGroup != null )
				{
					userEffecRights.combine( rights );
				}
			}
		}

		// The merged rights decide; if no group entry matched this unit, this is just the user's
		// own allow flag.
		return userEffecRights.getAllowFlag(9);
	}
	catch( ExceptionRequestFailed exception )
	{
		// A failed authorization request is logged at info level and treated as no access.
		Trace.logInfo("DataLoggingSessionAction:TargethasDataLoggingPermission", "Failed to user data logging view permissions for "+user.getName());
		return false;
	}

   }

   
}
