package com.valtarex.dsview.server.action.units.profiles;

import com.valtarex.dsview.client.viewer.PropertyAccessViewer;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.KVMProfile;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.video.ApplianceSessionInfo;
import com.valtarex.video.KeyboardMacro;
import com.valtarex.video.MajorFunction;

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
 * Struts action behind a KVM profile's toolbar page: init loads the profile, the default profile
 * and the selectable macros and functions; startAction saves the posted settings.
 */
public class ModifyToolbarSettingsAction extends AbstractDSViewAction
{
	private static final String INHERIT_DEFAULT_TOOLBAR = "defaultToolbarInherited";
	/**
	 * Cap on macros plus functions together, not on each list alone; for example 6 macros and 5
	 * functions gives 11 and the save is refused.
	 */
	private static final int MAX_TOOLBAR_ITEMS = 10;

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
		Trace.logInfo( "modifyToolbarAction:init", "entered" );

		DynaActionForm daf = (DynaActionForm)form;

		try
		{
			// Get list of available macros.
			List listAvailableMacros = getAvailableMacroList( );
			// These wrapper lists are also read back in startAction to turn posted names into IDs,
			// so init must have set them before startAction runs.
			request.setAttribute( "toolbarMacros", listAvailableMacros );

			// Get list of available functions.
			List listAvailableFunctions = getAvailableFunctionList( );
			request.setAttribute( "toolbarFunctions", listAvailableFunctions );
			
			
			// We should also copy the list of macros into the format suited for
			// the overall kvm profiles properties screen, just so that it can
			// open modal for a corresponding list editing
			List listMacroNames = getItemNames( listAvailableMacros );			
			// Same macros as plain name strings, for the list editor on the overall KVM profile
			// screen.
			request.setAttribute( "availableMacros", listMacroNames );			
			
			// Same as the macros.  We need to do a copy of the item 
			// names to a property name suitable for the modal in the overall
			// kvm profile propertes				
			List listFunctionNames = getItemNames( listAvailableFunctions );			
			request.setAttribute( "availableFunctions", listFunctionNames );
			
			// Grab the actual profile we are showing
			KVMProfile profile =
				KVMProfile.find( ((Long)daf.get( "oid" )).longValue( ) );

			// A missing profile ends init early, so "kvmProfile" and "default" are never set for
			// this request.
			if( profile == null )
			{
				Trace.logInfo( "modifyToolbarAction:init",
					"Profile record not found" );
				errors.add( ActionErrors.GLOBAL_ERROR,
					new ActionError( "errors.profile.notfound" ) );
				markInError( request );
				return;
			}
			
			// Expose the profile and the default profile so that inherited values can be shown
			
			request.setAttribute( "navLocation", "units.profiles.profile.toolbar" );
			request.setAttribute( "kvmProfile", profile );			
			KVMProfile dfltProfile = KVMProfile.getDefaultProfileA( );
			
			request.setAttribute( "default", dfltProfile );
			
			
			// Populate our DFA with the list of macros.
			if( bInitializeForm == true )
			{
				// Only on first display; otherwise the posted form values are kept so a rejected
				// save shows what the user entered.
				ActionUtils.copyProperties( daf, profile );

				List listCurrentMacros = getCurrentMacroList( profile, listAvailableMacros );

				// The form holds names, not IDs; startAction maps the names back to IDs through
				// itemNamesToIDs.
				daf.set( "currentMacroList", itemListToNameString( listCurrentMacros ) );
	
				List listCurrentFunctions = getCurrentFunctionList( profile, listAvailableFunctions );
	
				daf.set( "currentFunctionList", itemListToNameString( listCurrentFunctions ) );
			}
			
			// If the hide delay is inherited, show the default profile's override value.
			
			setOverrideFlag( daf, "toolbarHideDelay", "toolbarHideDelayOverride", dfltProfile.getToolbarHideDelayOverride( ) );

			
			// If this profile inherits the default toolbar, show the default profile's
			// toolbar override value instead of its own.
			
			if( profile.isDefaultToolbarInherited( ) )
			{
				// Put straight into the form map, so the shown value comes from the default
				// profile even when bInitializeForm is false.
				daf.getMap( ).put( "defaultToolbarOverride", dfltProfile.getDefaultToolbarOverride( ) );

			}
			
			// Runs on every init, whether or not the form was initialized, so the cached default
			// and profile override strings always reflect the current records.
			updateOverrideCache( daf, profile, dfltProfile );
		}
		catch( SQLException sqle )
		{
			Trace.logError( "modifyToolbarAction:init", "DB Exception", sqle );
			errors.add( ActionErrors.GLOBAL_ERROR,
				new ActionError( "errors.db" ) );
			markInError( request );
			return;
		}

		finally
		{
			Trace.logInfo( "modifyToolbarAction:init", "exited" );
		}
	}

	/* (non-Javadoc)
	 * @see com.valtarex.dsview.server.action.AbstractDSViewAction#startAction(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
	 */
	public ActionForward startAction( ActionMapping mapping,
		ActionForm form,
		ActionErrors errors,
		HttpServletRequest request )
	{
		Trace.logInfo( "modifyToolbarAction:startAction", "entered" );

		DynaActionForm daf = (DynaActionForm)form;

		try
		{
			// Grab our profile
			KVMProfile profile = (KVMProfile)request.getAttribute( "kvmProfile" );

			// Populate it with everything posted.
			ActionUtils.copyProperties( profile, daf.getMap( ) );
			
			// Check whether the profile inherits the default toolbar or has its own.
			
			Boolean bInherited = (Boolean)daf.getMap( ).get( INHERIT_DEFAULT_TOOLBAR );
			
			// A missing or false flag means the profile keeps its own toolbar and the posted lists
			// are checked and stored; a true flag leaves the stored lists untouched.
			if( Boolean.TRUE.equals( bInherited ) )
			{
				// Inherit the default toolbar.
				profile.setDefaultToolbarInherited( true );
			}
			else
			{
				// Handle our function list
				String currentMacroList = (String)daf.get( "currentMacroList" );
				String currentFunctionList = (String)daf.get( "currentFunctionList" );
	
				// Both lists are counted by comma tokens; an empty string counts as zero items.
				int macroCount = getItemCount( currentMacroList );
				int functionCount = getItemCount( currentFunctionList );
	
				// Verify that we do not have more than the allowed number of items.
				if( macroCount + functionCount > MAX_TOOLBAR_ITEMS )
				{
					// Report the error on both lists
					errors.add( "toolbarMacros",
						new ActionError( "errors.profile.toomany",
							new Object[]{ new Integer( MAX_TOOLBAR_ITEMS ) } ) );
					// The same error goes on both lists because the limit covers their sum.
					errors.add( "toolbarFunctions",
						new ActionError( "errors.profile.toomany",
							new Object[]{ new Integer( MAX_TOOLBAR_ITEMS ) } ) );
	
					// Returns before save, so nothing from this post is written, although
					// copyProperties above has already changed the in-memory profile.
					return mapping.getInputForward( );
				}
				
				else
				{
					// Push the macro list and function list back into profile
					List listAvailableMacros = (List)request.getAttribute( "toolbarMacros" );
		
					// Names that match no available macro are dropped without error, so the stored
					// ID list can be shorter than the posted one.
					profile.setToolbarMacros( itemNamesToIDs( currentMacroList, listAvailableMacros ) );
				
					List listAvailableFns = (List)request.getAttribute( "toolbarFunctions" );
				
					profile.setToolbarFunctions( itemNamesToIDs( currentFunctionList, listAvailableFns ) );
				}
				
			}

			// Write the profile back to the database.
			profile.save( );
			
			// Since we are global editing the profile details, we need ot be able to show inheriting from the default
			// values, so lets get to updating request with our updated default
			KVMProfile dfltProfile = KVMProfile.getDefaultProfileA( );
			
			// The default is read again after the save so that the form shows its current values.
			request.setAttribute( "default", dfltProfile );
			
			// Refresh the cached override values in the form
			updateOverrideCache( daf, profile, dfltProfile );
			

			// Generate an audit event.
			AuditLogService.log( User.getThreadUser( ).getActiveDomain( ),
				AuditEvent.EVENT_KVM_SESSION_PROFILE_MODIFIED,
				User.getThreadUser( ).getName( ),
				new String[]{ profile.getName( ) } );
		}
		catch( SQLException sqle )
		{
			// Error writing to the database, not so good.
			Trace.logError( "modifyToolbarAction:startAction", "DB Exception", sqle );
			// On a DB error the audit event is skipped, but the page still returns through the
			// input forward like a success.
			errors.add( ActionErrors.GLOBAL_ERROR,
				new ActionError( "errors.db" ) );
		}

		// Just go back to profile page as a "it worked". 
		Trace.logInfo( "modifyToolbarAction:startAction", "exiting" );
		return mapping.getInputForward( );
	}

	/**
	 * If the property holds either inherit marker, an Integer constant or the string
	 * "inheritDefaultSetting", the override field is set to the default profile's value; any other
	 * value leaves the override field as it is.
	 */
	private void setOverrideFlag( 
		DynaActionForm daf,
		String propName,
		String overrideName,
		Object defaultSetting )
	{
		// Is there an intherited value?
		Object setting = daf.getMap( ).get( propName );
		
		if( KVMProfile.INHERIT_DEFAULT_INT_SETTING.equals( setting ) )
		{
			// There is, so lets put the default in its place
			daf.getMap( ).put( overrideName, defaultSetting );
		}
		
		else if( "inheritDefaultSetting".equals( setting ) )
		{
			// There is, so lets put the default in its place
			daf.getMap( ).put( overrideName, defaultSetting );
		}
	}

	/**
	 * Stores the default's and the profile's override values as strings in the form;
	 * String.valueOf turns a null value into "null".
	 */
	private void updateOverrideCache(
		DynaActionForm daf,
		KVMProfile profile,
		KVMProfile dfltProfile )
	{
		daf.set( "defaultToolbarHideDelayOverride", String.valueOf( dfltProfile.getToolbarHideDelayOverride( ) ) );
		daf.set( "profileToolbarHideDelayOverride", String.valueOf( profile.getToolbarHideDelayOverride( ) ) );
		
		daf.set( "defaultDefaultToolbarOverride", String.valueOf( dfltProfile.getDefaultToolbarOverride( ) ) );
		daf.set( "profileDefaultToolbarOverride", String.valueOf( profile.getDefaultToolbarOverride( ) ) );
	}
	
	/**
	 * Builds MacroWrappers from the macros an ApplianceSessionInfo loads through a
	 * PropertyAccessViewer; the list order follows the array that getMacros returns.
	 */
	private List getAvailableMacroList( )
	{
		List listMacros = new ArrayList( );
		
		// Get a session info backed by a property access viewer
		ApplianceSessionInfo asInfo = new ApplianceSessionInfo( new PropertyAccessViewer( ) );
		
		// Now load 'em
		asInfo.populateMacros( );
		
		// Ask for 'em, and roll 'em
		KeyboardMacro[] aKMs = asInfo.getMacros( false, true );
		
		for( int i = 0; i < aKMs.length; i++ )
			listMacros.add( new MacroWrapper( aKMs[i] ) );

		return listMacros;
	}

	private List getAvailableFunctionList( )
	{
		List listFns = new ArrayList( );

		// Wraps every default major function for the select fields; the argument is passed as is.
		MajorFunction[] aFns = MajorFunction.getDefaultMajorFunctions
			( 
				2
			);
		
		for( int i = 0; i < aFns.length; i++ )
			listFns.add( new FunctionWrapper( aFns[i] ) );
		
		return listFns;
	}

	/**
	 * Takes a list of items and returns a list of names for those objects.
	 *
	 * @param listItems A List of items. The items must have an overloaded
	 * toString which returns the item's name.
	 *
	 * @return A List of strings which are each the names of the items in the
	 * original list.
	 */
	private List getItemNames( List listItems )
	{
		// Create the return value
		List listNames = new ArrayList( );

		// Iterate the list and add the item name to listNames
		for( Iterator it = listItems.iterator( ); it.hasNext( ); )
		{
			// Take advantage of the overloaded toString to grab the name
			listNames.add( it.next( ).toString( ) );
		}

		return listNames;
	}

	/**
	 * From the profile, the list of all available macros and a list of the
	 * current IDs in the profile, make a list of macros which have been
	 * selected for this profile.
	 *
	 * @param profile The current KVM profile.
	 * @param listAvailableMacros A List of MacroWrappers which are iterated
	 * looking for IDs for macros which match the profile IDs.
	 *
	 * @return A List of MacroWrappers with all the macros contained in both
	 * listAvailableMacros and the profile's macro property.
	 */
	private List getCurrentMacroList(
		KVMProfile profile,
		List listAvailableMacros )
	{
		return itemIDsToList( profile.getToolbarMacros( ), listAvailableMacros );
	}

	/**
	 * From the profile, the list of all available functions and a list of the
	 * current IDs in the profile, make a list of functions which have been
	 * selected for this profile.
	 *
	 * @param profile The current KVM profile.
	 * @param listAvailableFunctions A List of FunctionWrappers which are iterated
	 * looking for IDs for functions which match the profile IDs.
	 *
	 * @return A List of FunctionWrappers with all the functions contained in both
	 * listAvailableFunctions and the profile's function property.
	 */
	private List getCurrentFunctionList(
		KVMProfile profile,
		List listAvailableFunctions )
	{
		return itemIDsToList( profile.getToolbarFunctions( ), listAvailableFunctions );
	}

	/**
	 * Verifies the number of items in a comma-delimited list of items.
	 *
	 * @param items A comma-delimited list of items (either macros or functions).
	 *
	 * @return The number of items in this list.
	 */
	private int getItemCount( String items )
	{
		// StringTokenizer skips empty tokens, so "a,,b" counts 2 and "" counts 0; a null string
		// throws.
		return new StringTokenizer( items, "," ).countTokens( );
	}

	/**
	 * Takes a comma delimited list of IDs and returns the list of all items
	 * in listAvailableItems which are in the list of IDs.
	 *
	 * @param itemIds A list of IDs (either macros or functions) to find in
	 * listAvailableItems.
	 * @param listAvailableItems A list of items which you need to find the
	 * corrisponding IDs for.
	 *
	 * @return A List of items in listAvailableItems which matched to IDs in itemIds.
	 */
	private List itemIDsToList(
		String itemIds,
		List listAvailableItems )
	{
		// Output follows the order of itemIds; an ID found in no item is skipped, and a repeated
		// ID adds the same item twice.
		List listItems = new ArrayList( );

		// Iterate the IDs to find
		for( StringTokenizer st = new StringTokenizer( itemIds, "," );
			st.hasMoreTokens( ); )
		{
			String token = st.nextToken( );

			// Iterate listAvailableItems trying to find an ID that matches
			for( Iterator it = listAvailableItems.iterator( );
				it.hasNext( ); )
			{
				Wrapper item = (Wrapper)it.next( );

				if( item.getID( ).equals( token ) )
				{
					listItems.add( item );
					break;
				}
			}
		}

		return listItems;
	}

	/**
	 * Takes a list of items and returns a comma delimited list of their names.
	 *
	 * @param list A List of Wrappers whose names you want in a single string.
	 *
	 * @return A comma delimited list of the names of the items passed in list.
	 */
	private String itemListToNameString( List list )
	{
		StringBuffer buf = new StringBuffer( );
		int fnCount = 0;

		for( Iterator it = list.iterator( );
			it.hasNext( ); )
		{
			Wrapper fn = (Wrapper)it.next( );

			// Puts a comma before every item except the first, e.g. [A,B,C] becomes "A,B,C".
			if( fnCount++ > 0 )
				buf.append( "," );

			buf.append( fn );
		}

		return buf.toString( );
	}

	/**
	 * Takes a comma delimited list of names and returns a comma delimited list
	 * of tthe IDs of the selected functions/macros/etc.
	 *
	 * @param itemNames The comma delimited list of name of items you want the ID
	 * for.
	 * @param listAvailableItems An List of items to iterate to find IDs for itemNames
	 * item.
	 *
	 * @return A comma delimited list of IDs for the items contained in itemNames and
	 * listAvailableItems.
	 */
	private String itemNamesToIDs(
		String itemNames,
		List listAvailableItems )
	{
		StringBuffer buf = new StringBuffer( );
		int fnCount = 0;

		for( StringTokenizer st = new StringTokenizer( itemNames, "," );
			st.hasMoreTokens( ); )
		{
			String token = st.nextToken( );

			for( Iterator it = listAvailableItems.iterator( );
				it.hasNext( ); )
			{
				Wrapper item = (Wrapper)it.next( );

				// Matches on display name, so when two items share a name only the first one's ID
				// is used; a name that itself contains a comma never matches.
				if( item.toString( ).equals( token ) )
				{
					if( fnCount++ > 0 )
						buf.append( "," );

					buf.append( item.getID( ) );
					break;
				}
			}
		}

		return buf.toString( );
	}

	/**
	 * Wrapper base class that defines the interface for Macro/Function Wrappers.
	 */
	private static abstract class Wrapper
	{
		public abstract String getID( );
	}

	/**
	 * A wrapper for functions so that the MajorFunction class can be used in an
	 * HTML select field.
	 */
	private static class FunctionWrapper extends Wrapper
	{
		public MajorFunction delegate;

		public FunctionWrapper( MajorFunction fn )
		{
			super();
			delegate = fn;
		}

		/**
		 * The name returned here is what select fields show and what itemNamesToIDs matches on.
		 */
		public String toString( )
		{
			return delegate.getName( );
		}

		public String getID( )
		{
			return delegate.getID( );
		}
	}

	/**
	 * A wrapper for macros so that the KeyboardMacro class can be used in an
	 * HTML select field.
	 */
	private static class MacroWrapper extends Wrapper
	{
		public KeyboardMacro delegate;

		public MacroWrapper( KeyboardMacro macro )
		{
			super();
			delegate = macro;
		}

		public String toString( )
		{
			return delegate.getName( );
		}

		public String getID( )
		{
			return delegate.getID( );
		}
	}
}
