package com.valtarex.dsview.server.action.units.profiles;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.KVMProfile;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Displays the list of KVM profiles and deletes selected ones.
 */
public class ProfilesListAction extends AbstractDSViewAction
{
	/**
	 * A static field filled by Guice's static injection; every instance of this action shares the
	 * one TransactionManager.
	 */
	@Inject
	protected static TransactionManager transaction;

	private final static String ACTION_DELETE = "DELETE";

	public RightsRule getReadRightsRule( )
	{
		return new RightsRule( "DOMAIN_UNIT_EDIT" );
	}

	public RightsRule getWriteRightsRule( )
	{
		return new RightsRule( "DOMAIN_UNIT_EDIT" );
	}

	/* (non-Javadoc)
	 * @see com.valtarex.dsview.server.action.AbstractDSViewAction#init(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest, boolean)
	 */
	public void init( ActionMapping mapping,
		ActionForm form,
		ActionErrors errors,
		HttpServletRequest request,
		boolean bInitializeForm )
	{
		// Set the nav menu highlight state.
		request.setAttribute( "navLocation", "units.profiles.main.viewprofiles" );
	}

	/* (non-Javadoc)
	 * @see com.valtarex.dsview.server.action.AbstractDSViewAction#startAction(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
	 */
	public ActionForward startAction( ActionMapping mapping,
		ActionForm form,
		ActionErrors errors,
		HttpServletRequest request )
	{
		// Get the action from the form (could be delete).
		DynaActionForm daf = (DynaActionForm)form;
		String szAction = (String)daf.get( "action" );

		Trace.logInfo( "ProfilesListAction:startAction", "action=" + szAction );

		try
		{
			List touchedProfilesList = new ArrayList( );
			
			// Start a transaction.
			transaction.begin( );

			// Break up the incoming oid list.
			for( StringTokenizer st = new StringTokenizer( (String)daf.get( "oids" ), "," );
				st.hasMoreTokens( ); )
			{
				// A token that is not a number throws NumberFormatException, which the
				// SQLException catch does not handle; the finally block still ends the
				// transaction.
				long lOid = Long.parseLong( st.nextToken( ) );

				Trace.logInfo( "ProfilesListAction:startAction", "Processing OID=" + lOid );
				
				// Grab the profile record.
				KVMProfile profile = KVMProfile.find( transaction, lOid );

				// An OID with no profile, for example one already deleted, is skipped and does not
				// count as an error.
				if( profile == null )
				{
					Trace.logInfo( "ProfilesListAction:startAction", "Invalid location OID=" + lOid );
					continue;
				}

				Trace.logInfo( "ProfilesListAction:startAction", "Item name=" + profile.getName( ) + " for OID=" + lOid );

				// Only the profiles of the user's active domain, as the list shows them.
				if( profile.getDomainId( ) != User.getThreadUser( ).getActiveDomainId( ) )
				{
					transaction.setRollbackOnly( );
					return sendUnauthorized( mapping, request );
				}

				// Delete...
				if( szAction.equals( ACTION_DELETE ) == true )
				{
					// The name is read before delete so it can still go into the audit message.
					touchedProfilesList.add( profile.getName( ) );
					profile.delete( transaction );
				}
			}
			
			// prepare string for audit log
			if ( touchedProfilesList.size() > 0 )
			{
				// All names go into one audit argument, split by NUL characters; for example "A",
				// "B" become "A\0B".
				String szLocations = "";
				for ( Iterator iter = touchedProfilesList.iterator(); iter.hasNext(); )
				{
					szLocations += (String)iter.next();
					if ( iter.hasNext() )
						szLocations += '\0';
				}

				// Generate an audit event.
				AuditLogService.log
				( 
					User.getThreadUser( ).getActiveDomain( ),
					AuditEvent.EVENT_KVM_SESSION_PROFILE_DELETED,
					User.getThreadUser( ).getName( ),
					new String[]{ szLocations } 
				);
			}
			
		} catch( SQLException sqle )
		{
			// Roll things back.
			transaction.setRollbackOnly( );

			Trace.logError( "ProfilesListAction:startAction", "DB Exception", sqle );
			errors.add( ActionErrors.GLOBAL_ERROR,
				new ActionError( "errors.db" ) );
		}

		// End the transaction.
		finally
		{
			// end is always called, after commit or after setRollbackOnly.
			transaction.end( );
		}

		// If we had errors, send back in error
		if ( errors.size( ) > 0 )
			return( sendInError( mapping ) );
		
		// Just go back to profile page as a "it worked". 
		return mapping.getInputForward( );
	}

	/* (non-Javadoc)
	 * @see com.valtarex.dsview.server.action.AbstractDSViewAction#completeAction(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
	 */
	public void completeAction( ActionMapping mapping,
		ActionForm form,
		ActionErrors errors,
		HttpServletRequest request )
	{
		Trace.logInfo( "ProfilesListAction:completeAction", "entered" );

		// Get the fields out of the user profile.
		ActionUtils.CustomView cv = ActionUtils.getCustomView( "profiles" );

		request.setAttribute( "viewColumns", cv.getFields( ) );
		request.setAttribute( "viewNumItems", new Integer( cv.getItemsPerPage( ) ) );

		// grab the sort.
		String szSort = ActionUtils.getParameter( request, "sort", "name" );
		request.setAttribute( "sort", szSort );
		
		// prepare the list of fields to filter out (possbly null) + the one we need
		String szFilterFields = "name," + cv.getFields( );
		
		// get the profile list
		List list = ActionUtils.getList
		( 
			request, 
			KVMProfile.class, 
			"m_lDomainId = ?",
			new Object[]{ new Long( User.getThreadUser( ).getActiveDomainId( ) ) },
			szSort, 
			szFilterFields, 
			true
		);
		
		request.setAttribute( "items", list );
	}
}
