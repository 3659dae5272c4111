package com.valtarex.dsview.server.action.units.profiles;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.KVMProfile;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Struts action behind a KVM profile's video settings page; it loads the profile with the default
 * profile and saves the posted values.
 */
public class ModifyVideoSettingsAction extends AbstractDSViewAction
{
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
		Trace.logInfo( "ModifyVideoSettingsAction:init", "entered" );

		DynaActionForm daf = (DynaActionForm)form;

		Trace.logInfo( "ModifyVideoSettingsAction:init", "Form: " + form );

		try
		{
			Trace.logInfo( "ModifyVideoSettingsAction:init", "oid: " + daf.get( "oid" ) );

			KVMProfile profile =
				KVMProfile.find( ((Long)daf.get( "oid" )).longValue( ) );

			Trace.logInfo( "ModifyVideoSettingsAction:init", "profile: " + profile );

			// init stops here, so "kvmProfile" is never set and startAction cannot use it for this
			// request.
			if( profile == null )
			{
				Trace.logInfo( "ModifyVideoSettingsAction:init",
					"Profile record not found" );
				errors.add( ActionErrors.GLOBAL_ERROR,
					new ActionError( "errors.profile.notfound" ) );
				markInError( request );
				return;
			}
			
			request.setAttribute( "navLocation", "units.profiles.profile.video" );			
			request.setAttribute( "kvmProfile", profile );
			
			// Since we are global editing the profile details, we need ot be able to show inheriting from the default
			// values, so lets get to updating request with our updated default
			KVMProfile dfltProfile = KVMProfile.getDefaultProfileA( );			
			request.setAttribute( "default", dfltProfile );
			

			// The form is filled from the profile only on first display, so values posted in a
			// failed round trip are kept.
			if( bInitializeForm == true )
			{
				Trace.logInfo( "ModifyVideoSettingsAction:init", "Initializing Form" );

				ActionUtils.copyProperties( daf, profile );
			}
			
			// Some specific properties in the form's map might be set to a specific value that indicates
			// that the setting should be set to the corresponding default setting for the the profile.			
			setOverrideFlag( daf, "backgroundRefresh", "backgroundRefreshOverride", dfltProfile.getBackgroundRefreshOverride( ) );
			// Each call takes the default profile's value only when the property holds an inherit
			// marker.
			setOverrideFlag( daf, "dvcColorDepth", "dvcColorDepthOverride", dfltProfile.getDvcColorDepthOverride( ) );
			setOverrideFlag( daf, "videoScaling", "videoScalingOverride", dfltProfile.getVideoScalingOverride( ) );
						
			updateOverrideCache( daf, profile, dfltProfile );
		}
		catch( SQLException sqle )
		{
			Trace.logError( "ModifyVideoSettingsAction:init", "DB Exception", sqle );
			errors.add( ActionErrors.GLOBAL_ERROR,
				new ActionError( "errors.db" ) );
			markInError( request );
			return;
		}

		finally
		{
			Trace.logInfo( "ModifyVideoSettingsAction:init", "exited" );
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
		Trace.logInfo( "ModifyVideoSettingsAction:startAction", "entered" );

		DynaActionForm daf = (DynaActionForm)form;

		try
		{
			KVMProfile profile = (KVMProfile)request.getAttribute( "kvmProfile" );

			// Every posted form field is copied onto the profile before the save; the profile
			// comes from the request attribute that init set.
			ActionUtils.copyProperties( profile, daf.getMap( ) );

			profile.save( );
			
			// Since we are global editing the profile details, we need ot be able to show inheriting from the default
			// values, so lets get to updating request with our updated default
			KVMProfile dfltProfile = KVMProfile.getDefaultProfileA( );			
			request.setAttribute( "default", dfltProfile );
			
			
			updateOverrideCache( daf, profile, dfltProfile );

			// Generate an audit event.
			AuditLogService.log
			( 
				User.getThreadUser( ).getActiveDomain( ),
				AuditEvent.EVENT_KVM_SESSION_PROFILE_MODIFIED,
				User.getThreadUser( ).getName( ),
				new String[]{ profile.getName( ) } 
			);
		}
		catch( SQLException sqle )
		{
			// The audit event is skipped on failure, and the input forward is returned as on
			// success.
			Trace.logError( "ModifyVideoSettingsAction:startAction", "DB Exception", sqle );
			errors.add( ActionErrors.GLOBAL_ERROR,
				new ActionError( "errors.db" ) );
		}

		Trace.logInfo( "ModifyVideoSettingsAction:startAction", "exiting" );
		return mapping.getInputForward( );
	}
	
	private void setOverrideFlag( 
		DynaActionForm daf,
		String propName,
		String overrideName,
		Object defaultSetting )
	{
		// Is there an intherited value?
		Object setting = daf.getMap( ).get( propName );
		
		// Logs the class of defaultSetting, or null when the default value is null.
		Trace.logInfo( "ModifyVideoSettingsAction:setOverrideFlag", "Property(\"" + propName + "\")==" + setting + "; Default=" + defaultSetting + " [" + ( defaultSetting == null ? null : defaultSetting.getClass( ) ) + "];" );
		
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
	 * String.valueOf gives "null" for a null override, so the page must treat "null" as a possible
	 * value.
	 */
	private void updateOverrideCache(
		DynaActionForm daf,
		KVMProfile profile,
		KVMProfile dfltProfile )
	{
		daf.set( "defaultDvcColorDepthOverride", String.valueOf( dfltProfile.getDvcColorDepthOverride( ) ) );
		daf.set( "profileDvcColorDepthOverride", String.valueOf( profile.getDvcColorDepthOverride( ) ) );
		
		daf.set( "defaultVideoScalingOverride", String.valueOf( dfltProfile.getVideoScalingOverride( ) ) );
		daf.set( "profileVideoScalingOverride", String.valueOf( profile.getVideoScalingOverride( ) ) );
		
		daf.set( "defaultBackgroundRefreshOverride", String.valueOf( dfltProfile.getBackgroundRefreshOverride( ) ) );
		daf.set( "profileBackgroundRefreshOverride", String.valueOf( profile.getBackgroundRefreshOverride( ) ) );		
	}	
}
