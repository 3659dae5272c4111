package com.valtarex.dsview.server.action.units.rights;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.units.group.views.elementviews.UnitGroupNode;
import com.valtarex.dsview.server.action.units.views.elementviews.GroupNode;
import com.valtarex.dsview.server.auth.AuthorizationGroup;
import com.valtarex.dsview.server.auth.AuthorizationTarget;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerHelper;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.auth.RightsHelper;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.db.DbUtil;
import com.valtarex.dsview.server.framework.elementview.ElementViewHelper;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public abstract class AbstractAssignRightsAction extends AbstractDSViewAction
{
	// Action Button Tags
	protected static final String ACTION_SAVE = "SAVE";
	protected static final String ACTION_UPDATE = "UPDATE";
	protected static final String ACTION_OK = "OK";
	protected static final String ACTION_CANCEL = "CANCEL";
	
	// Selection mode targ
	protected static final String SELECTION_MODE_SELECT_UNITS = "SELECTED_UNITS";
	protected static final String SELECTION_MODEL_SELECT_ALL_UNITS = "ALL_UNITS";
	protected static final String SELECTION_MODE_GROUP_NODE = "GROUP_NODE";

	/**
	 * Abstract method that gets the navigation location from the selected and derived element view node
	 * @param szElementViewNode
	 * @return
	 */
	abstract public String getNavLocationFromList( String szElementViewNode );
	/**
	 * Abstract method that gets the navigation location from the current drill down location
	 * @return
	 */
	abstract public String getNavLocationDrillDown( );
	/**
	 * Abstract method that gets the view name from the derived element view.
	 * @param szElementViewNode
	 * @return
	 */
	abstract public String getViewName( String szElementViewNode );

	/**
	 * Initialize the action
	 * @param ActionMapping mapping
	 * @param ActionForm form
	 * @param ActionErrors errors
	 * @param HttpServletRequest request
	 */
	@Override
	public void init( ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm )
	{
		// get the form bean
		DynaActionForm daf = (DynaActionForm)form;
		// get the assign access rights action
		String szAction = (String)daf.get("op");
		String szOpTypeRights = "7";
		// determine if the form needs to be initialized
		bInitializeForm = bInitializeForm  ||  szAction.equals(szOpTypeRights) || szAction.equals( "rights" ) || szAction.equals( "rootRights" );
		// determine if the action is either OK or CANCEL
		boolean bIsFromUpdatePage = szAction.equals( ACTION_OK ) || szAction.equals( ACTION_CANCEL );

		// create a new empty list to append the selected units and unit groups
		Collection unitCollection = null;
		// get the domain ID
		long lDomainId = User.getThreadUser().getActiveDomainId();
		// get the authorization interface
		AuthorizerInterface ai = AuthorizerFactory.getAuthorizer( lDomainId );
		
		try
		{
			// get the element view node from the linked parameter referenced by the applicable form field
			String szElementViewNode = (String)daf.get( "view" );
			// get the selected OIDs referenced by the applicable form field
			String szSelectedOids = (String)daf.get( "oids" );
			// initialize the navigation location
			String szNavLocation = null;
			// initialize the mode from the list
			String szSelectedMode = null;

			// if the element view node exists, create a navigation location from the view 
			if  ( !szElementViewNode.equals( "" ) )
			{
				szNavLocation = getNavLocationFromList( szElementViewNode );
				// get the element view node
				ElementViewNode evn = ElementViewHelper.getElementViewNode( szElementViewNode );
				// if the element view node was not resolved, return an error
				if  ( evn == null )
				{
					// add the error for not finding a unit(s)
					errors.add( ActionErrors.GLOBAL_ERROR, new ActionError("errors.rights.unit.specify") );
					// mark the error
					markInError( request );
					// failed to find the element view node, exit
					return;
				}
				// put the view name into the request
				request.setAttribute( "viewname", getViewName( szElementViewNode ) );
				// get all selected units
				unitCollection = getSelectedAuthTargets( szSelectedOids );
				// set the selected mode for all selected units
				szSelectedMode = SELECTION_MODE_SELECT_UNITS;
				// if the is a group node AND no selected units return more selected units
				if  ( (evn != null) && (evn instanceof GroupNode) && unitCollection.size() == 0 )
				{
					// create the unit collection object
					unitCollection = new ArrayList();
					// get the unit group
					UnitGroup ug = ((GroupNode)evn).getUnitGroup();
					// add the unit group to the list
					unitCollection.add( ug );
					// set the selection mode for the group node
					szSelectedMode = SELECTION_MODE_GROUP_NODE;
				} else if  ( (evn != null) && (evn instanceof UnitGroupNode) && unitCollection.size() == 0 )
				{
					// create the unit collection object
					unitCollection = new ArrayList();
					// get the unit group
					UnitGroup ug = ((UnitGroupNode)evn).getUnitGroup();
					// add the unit group to the list
					unitCollection.add( ug );
					// set the selection mode for the group node
					szSelectedMode = SELECTION_MODE_GROUP_NODE;
				} else if  ( unitCollection.size() == 0  &&  evn != null )
				{
					// if there are no selected units, get all members from the element view node
					unitCollection = evn.getElementView().getMembers( false, "" );
					// set the selection mode for all units
					szSelectedMode = SELECTION_MODEL_SELECT_ALL_UNITS;
				}
				
				
				
			} else
			{
				// get the default navigation location
				szNavLocation = getNavLocationDrillDown( );
				// get the target OID from the request parameter
				unitCollection = getSelectedAuthTargets( (String)daf.get("targetOid") );
			}

			// write the target units into the action form
			request.setAttribute( "navLocation", szNavLocation );
			request.setAttribute( "selectedMode", szSelectedMode );
			request.setAttribute( "selectedUnits", unitCollection );
			request.setAttribute( "numSelectedOids", new Integer( unitCollection.size() ) );
			// if there are no selected OIDs, return an error
			if  ( unitCollection.size() == 0 )
			{
				// determine if a selected mode has been set
				if  ( szSelectedMode != null )
					errors.add( ActionErrors.GLOBAL_ERROR, new ActionError("errors.rights.unit.specify") );
				else
					errors.add( ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound") );
				// mark as error
				markInError( request );
				// exit
				return;
			} else if  ( szSelectedMode == null )
			{
				// get the first target from the collection
				Object unitTarget = unitCollection.iterator().next();
				// write the target unit into the action form
				request.setAttribute( "targetUnit", unitTarget );
			}
			// get the import unit/group collection
			Object unit = unitCollection.iterator().next();
			// write the unit into the form for importing rights
			request.setAttribute( "unit", unit );
			// get the access rights to display
			String szRightsToDisplay = getAccessRightsToDisplay( unitCollection );
			// determine if there are any rights to display
			if  ( szRightsToDisplay.length() == 0 )
			{
				// otherwise, there are no matching rights to access
				errors.add( ActionErrors.GLOBAL_ERROR, new ActionError("errors.rights.unit.noRights") );
				// mark as error
				markInError( request );
				// exit
				return;
			}
			// write the rights to display to the request
			request.setAttribute( "accessRights", szRightsToDisplay );

			// convert the unit collection to an array of authorization targets
			AuthorizationTarget[] aAuthTargets = new AuthorizationTarget[unitCollection.size()];
			System.arraycopy( unitCollection.toArray(), 0, aAuthTargets, 0, unitCollection.size() );

			// allocate the group map object
			Map mGroupMapUnitRightsInherited = null;
			// allocate the group map object
			Map mGroupMapUnitRights = ai.getTargetRights(aAuthTargets);

			// now save all the implicit include groups
			Set implicitIncludes = new HashSet(); 
			Iterator iter = mGroupMapUnitRights.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry me = (Map.Entry)iter.next();
				boolean bImplied = false;
				Iterator iterRights = ((Map)me.getValue()).values().iterator();
				while(iterRights.hasNext() && !bImplied)
				{
					Rights r = (Rights)iterRights.next();
					bImplied = !r.hasAnyBitsSet();
				}
				
				if (bImplied)
					implicitIncludes.add(me.getKey());
			}
			request.setAttribute("implicitIncludeCount", new Integer(implicitIncludes.size()));
			
			// determine if the update button was pushed
			boolean bIsUpdateRequested = szAction.equals( ACTION_UPDATE );
			// if the update button was pushed, do not update the form because we are on the update page
			if ( bIsUpdateRequested )
			{
				// initialize the auth group list page
				initUpdateAuthGroupPage( request, implicitIncludes );
			} else
			{
				// determine if a unit has no inherit flag set
				boolean bGlobalRoot = false;
		
				// get the group map for inherited rights
				mGroupMapUnitRightsInherited = ai.getTargetRightsInherited(aAuthTargets);
				// add a 0 right for any targets that do not have rights
				for  (int nIdx = 0; nIdx < aAuthTargets.length; nIdx++ )
				{
					AuthorizationTarget tgt = aAuthTargets[nIdx];
					// get the currently selected OID
					long lOidFromView = tgt.getOid();
					// this is the global root if we have one unit that has no inherit flag
					if  ( bGlobalRoot == false && !tgt.isInheritenceAllowed() )
						bGlobalRoot = true;
	
					// add missing target rights
					Iterator iterGroupUnitRights = mGroupMapUnitRights.entrySet().iterator();
					while( iterGroupUnitRights.hasNext() )
					{
						Map.Entry unitRightsEntry = (Map.Entry) iterGroupUnitRights.next();
						HashMap hmTgtRights = (HashMap)unitRightsEntry.getValue();
						boolean bFoundUnit = false;
						Iterator iter1 = hmTgtRights.keySet().iterator();
						while  ( iter1.hasNext() )
						{
							AuthorizationTarget tgtFromMap = (AuthorizationTarget)iter1.next();
							if  ( tgtFromMap.getOid() == lOidFromView )
							{
								bFoundUnit = true;
								break;
							}
						}
						// for all missing targets from the rights list, add a 0 rights since this enables a UI
						// to select the missing targets from the selected targets list
						if  ( !bFoundUnit )
						{
							// no rights found for this matching target, so this is a new target
							// loop over all target rights and add missing target rights, default to 
							// a right value of 0
							Rights rights = new Rights();
							hmTgtRights.put( tgt, rights );
						}
					}
				}
				// set the global root flag
				daf.set( "globalRoot", new Boolean( bGlobalRoot ) );
				
				String szInitialAuthGroupOids = "";
				String szUpdatedAuthGroupOids = "";
				HashMap hmOidName = new HashMap();
				
				// copy the unique list of Auth Groups with rights on each device into form attribute
				if( bInitializeForm )
				{
					// need to set the initialAuthGroupOids that is a list of all auth groups with rights to any unit
					Iterator iter1 = mGroupMapUnitRights.keySet().iterator();
					while( iter1.hasNext() )
					{
						Long lGroupOid = (Long)iter1.next();
						// determine if there is an auth group for this id
						AuthorizationGroup ag = AuthorizerHelper.getAuthorizationGroup( lGroupOid );
						if  ( ag != null )
						{
							// determine the friendly name from the access rights table/authorizer id
							hmOidName.put( lGroupOid, AuthorizerHelper.getAuthorizationGroupName( lGroupOid ) );
							szInitialAuthGroupOids += "," + lGroupOid;
						}
					}
					daf.set( "initialAuthGroupOids", szInitialAuthGroupOids );
					daf.set( "authGroupOids", szInitialAuthGroupOids );  // updated list is initial list
				} else
				{
					szUpdatedAuthGroupOids = ((String)daf.get( "authGroupOids" ));
					// need to update the mGroupMapUnitRights to account for any new groups added by user
					Set authGroupOids = new HashSet(implicitIncludes);
					// have to do some reverse logic to get the added authGroupOids missing from the
					// mGroupMapUnitRights, so get the Groups OIDs from the authGroupOids field
					StringTokenizer st = new StringTokenizer( szUpdatedAuthGroupOids, "," );
					while( st.hasMoreTokens() )
					{
						// get the first group OID
						String szOid = st.nextToken().trim();
						// save only those groups missing from the interface
						authGroupOids.add( new Long( szOid ) );
					}
					
					// now we have a list of all included groups from the UI
					// get a list of all rights for each group/unit
					StringBuffer sbUpdateGroups = new StringBuffer();
					Iterator iterGroups = authGroupOids.iterator();
					while( iterGroups.hasNext() )
					{
						Long lGroupOid = (Long)iterGroups.next();
						// append the added group to updated list for next page
						if (sbUpdateGroups.length() > 0)
							sbUpdateGroups.append(",");
						sbUpdateGroups.append(lGroupOid.longValue());
						// determine if there is an auth group for this id
						AuthorizationGroup ag = AuthorizerHelper.getAuthorizationGroup( lGroupOid );
						if  ( ag != null )
						{
							// save the access rights friendly name
							hmOidName.put(lGroupOid, AuthorizerHelper.getAuthorizationGroupName(lGroupOid));
							// if this group exists, get its rights
							Map mTgtRights = (Map)mGroupMapUnitRights.get( lGroupOid );
							if  ( mTgtRights == null )
							{
								// for new auth groups, set the rights with 0 rights
								HashMap hmTgtRights = new HashMap();
								Rights rights = new Rights();
								Iterator iter1 = unitCollection.iterator();
								while( iter1.hasNext() )
								{
									AuthorizationTarget tgt = (AuthorizationTarget)iter1.next();
									hmTgtRights.put( tgt, rights );
								}
								mGroupMapUnitRights.put( lGroupOid, hmTgtRights );
							}
						}
					}
					daf.set( "authGroupOids", sbUpdateGroups.toString() );
				}
				request.setAttribute("authGroupList", new ValueSortedSet(DSViewI18n.getLocale(), hmOidName));
	
				// write the update list of auth group OIDs into the form
				if  ( bInitializeForm || bIsFromUpdatePage )
				{
					List alAddedAuthGroupOids = new ArrayList();
					if  ( bIsFromUpdatePage )
					{
						szInitialAuthGroupOids = (String)daf.get( "initialAuthGroupOids" );
						// build the list of new authorization groups that have been added
						// from the update page, if necessary add the currently selected group for the drill down
						alAddedAuthGroupOids = getAddedAuthGroupOids( szInitialAuthGroupOids, szUpdatedAuthGroupOids );
						// determine if there are any added authorization groups, if so, force the first one
						// added to be selected
						if  ( alAddedAuthGroupOids.size() > 0 )
							daf.set( "authGroupOidToSelect", alAddedAuthGroupOids.get(0) );
						// update the updated group oids to the new list of added groups, as well
						daf.set( "initialAuthGroupOids", szUpdatedAuthGroupOids );
					}
					
					HashMap hmGroupRightStates = new HashMap();
					Iterator iter1 = mGroupMapUnitRights.entrySet().iterator();
					while(iter1.hasNext())
					{
						Map.Entry me = (Map.Entry)iter1.next();
						Long lGroupOid = (Long)me.getKey();
						Map mUnitRights = (Map)me.getValue();
						
						String szAllowStates = RightsHelper.getRightStates( 0, mUnitRights );
						String szDenyStates = RightsHelper.getRightStates( 1, mUnitRights );
						String szInheritStates = RightsHelper.getRightStates( 2, mUnitRights );
						// inherited states
						Map mUnitRightsInherited = (Map)mGroupMapUnitRightsInherited.get( lGroupOid );
						String szAllowInherited = RightsHelper.getEmptyRightsString();
						String szDenyInherited = RightsHelper.getEmptyRightsString();
						if (mUnitRightsInherited != null)
						{
							szAllowInherited = RightsHelper.getRightStates( 0, mUnitRightsInherited );
							szDenyInherited = RightsHelper.getRightStates( 1, mUnitRightsInherited );
						}
						
						// update the assigned rights with the update rights form is applicable, this way all the new group rights will be set to UNCHECKED,
						// and the previous initialized group rights will have the states they were on the previous page
						if ( bIsFromUpdatePage && alAddedAuthGroupOids.contains(lGroupOid) )
						{
							szAllowStates = RightsHelper.getRightStatesForAddedObjects( 0, mUnitRights );
							szDenyStates = RightsHelper.getRightStatesForAddedObjects( 1, mUnitRights );
							szInheritStates = RightsHelper.getRightStatesForAddedObjects( 2, mUnitRights );
						}
						hmGroupRightStates.put( String.valueOf(lGroupOid),
												szAllowStates + szDenyStates + szInheritStates + szAllowInherited + szDenyInherited );
					}
	
					// fire off the form to get the hidden attributes updated
					Map map = (Map)daf.get("authGroupAccessRightStates");
					if ( map != null )
					{
						Iterator iter2 = map.entrySet().iterator();
						while( iter2.hasNext() )
						{
							Map.Entry me = (Map.Entry)iter2.next();
							String szGroupOid = (String)me.getKey();
							String szStates = (String)me.getValue();
							if ( !alAddedAuthGroupOids.contains( Long.valueOf( szGroupOid ) ) )
							{
								if ( hmGroupRightStates.containsKey( szGroupOid ) )
								{
									hmGroupRightStates.put( szGroupOid, szStates );
								}
							}
						}
					}
					daf.set( "authGroupAccessRightStates", hmGroupRightStates );
				}
			}
		} catch ( SQLException sqle )
		{
			Trace.logError("AssignAccessRightsAction:init", "Unable to initialize access rights", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
			markInError(request);
		} catch ( ExceptionRequestFailed erf )
		{
			Trace.logError("AssignAccessRightsAction:Init", "Unable to get target rights", erf);
			errors.add( ActionErrors.GLOBAL_ERROR, new ActionError("errors.rights.unit.target.get") );
			markInError( request );
		}
	}

	/**
	 *  Start the transaction to save the access rights
	 * @param ActionMapping mapping
	 * @param ActionForm form
	 * @param ActionErrors errors
	 * @param HttpServletRequest request
	 */
	@Override
	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		// get the form bean
		DynaActionForm daf = (DynaActionForm)form;
		// get the assign access rights action
		String szAction = (String)daf.get("op");
		// get the domain ID
		long lDomainId = User.getThreadUser().getActiveDomainId();
		// get the authorization interface
		AuthorizerInterface ai = AuthorizerFactory.getAuthorizer( lDomainId );
		// check the action to determine what kind of action was called
		if  ( szAction.equals( ACTION_UPDATE ) )
		{
			// go to the update page
			return mapping.findForward( "updateAuthGroups" );
		} else if  ( szAction.equals( ACTION_OK ) || szAction.equals( ACTION_CANCEL ) )
		{
			// return to the listing page
			return mapping.getInputForward();
		} else if ( szAction.equals( ACTION_SAVE ) )
		{
			// now save all the values that changed
			// get an iterator over all groups, get all the rights corresponding to each group
			HashMap hm = (HashMap)daf.get("authGroupAccessRightStates");
			try
			{
				// to prevent unsaved account management list changes
				String szAuthGroups = (String)daf.get( "authGroupOids" );
				// get the collection of target units
				Collection unitCollection = (Collection)request.getAttribute( "selectedUnits" );
				// create a list to store all the authorization groups, we have to audit all user, user groups
				// because CM sets rights for all user, user groups for a particular object, such as "SAVE ALL"
				List listAuthGroups = new ArrayList();
				// iterate over all target units for the rights
				Iterator iterUnits = unitCollection.iterator();
				while( iterUnits.hasNext() )
				{
					// get the authorization target
					AuthorizationTarget tgt = (AuthorizationTarget)iterUnits.next();
					// get the supported rights set
					Set setRightsToAuthTarget = tgt.getSupportedRights();
					for( Iterator iterGroups = hm.entrySet().iterator(); iterGroups.hasNext(); )
					{
						Map.Entry me = (Map.Entry)iterGroups.next();
						Long lAuthGroupOid = Long.valueOf( (String)me.getKey() );
						String szAccessRights = (String)me.getValue();
						// get the rights states
						String szAllowedRights = szAccessRights.substring( 0, 32 );
						String szDeniedRights = szAccessRights.substring( 32, 64 );
						String szInheritedRights = szAccessRights.substring( 64, 96 );
						// determine if this is a user group, if not, get then user
						AuthorizationGroup ag = AuthorizerHelper.getAuthorizationGroup( lAuthGroupOid );
						// determine if there is an auth group for this id
						if  ( ag != null )
						{
							AuthorizationGroup[] authGroups = new AuthorizationGroup[1];
							authGroups[0] = ag;
							// get the rights for the team and device
							Rights rightsCurrent = ai.getRights( authGroups, tgt );
							// determine the rights from our access rights states
							Rights rightsNew = getUpdatedAccessRights( rightsCurrent, szAllowedRights, szDeniedRights, szInheritedRights, tgt, setRightsToAuthTarget );
							
							try
							{
								// set the updated rights if the group is still listed, otherwise clear its rights
								int nPos = ( "," + szAuthGroups.replaceAll( "\\s", "" ) + "," ).indexOf( "," + lAuthGroupOid.toString() + "," );
								if ( nPos != -1 )
								{
									ai.setRights( ag, tgt, rightsNew );
								} else
								{
									Rights rights = new Rights();
									ai.setRights( ag, tgt, rights );
								}
								// save the authorization group in the list of auth groups for auditing
								if ( !listAuthGroups.contains( ag ) )
									listAuthGroups.add( ag );
							} catch( ExceptionRequestFailed erf )
							{
								Trace.logError("AssignAccessRightsAction:startAction", "Unable to assign access rights to unit " + tgt.getName(), erf);
								errors.add( ActionErrors.GLOBAL_ERROR, new ActionError("errors.rights.unit.target.save") );
							}
						}
					}
				}
				
				// log the access control changes to the audit log
				updateAuditEventLog( daf, unitCollection, listAuthGroups );
			} catch ( SQLException sqle )
			{
				Trace.logError("AssignAccessRightsAction:startAction", "Unable to save access rights", sqle);
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));            
			}
		}
		return mapping.getInputForward();
	}
	/**
	 * Update the audit event log with the authorization group that was affected
	 * @param daf
	 * @param unitCollection
	 * @param listAuthGroups
	 * @throws SQLException 
	 */
	protected void updateAuditEventLog( DynaActionForm daf, Collection unitCollection, List listAuthGroups ) throws SQLException
	{
		Domain domain = User.getThreadUser().getActiveDomain();
		String szUser = User.getThreadUser().getName();
		
		// now update the group rights for this user group or user
		String szAuthGroups = "";
		Iterator iterAuthGroups = listAuthGroups.iterator();
		while( iterAuthGroups.hasNext() )
		{
			AuthorizationGroup ag = (AuthorizationGroup)iterAuthGroups.next();
			long lAuthGrouOid = ag.getOid();
			UserGroup ug = UserGroup.find( lAuthGrouOid );
			// if we are here, then there is an auth group, determine if it is a user grou if not, get it as a user
			if( ug == null )
			{
				User user = User.find( lAuthGrouOid );
				if (user != null)
					szAuthGroups += user.getName(); 
			} else
			{
				szAuthGroups += ug.getName();
			}
			if ( iterAuthGroups.hasNext() )
				szAuthGroups += '\u0000';
		}
				
		// get the targets in a string
		String szObjects = "";
		Iterator iterUnits = unitCollection.iterator();
		while ( iterUnits.hasNext() )
		{
			AuthorizationTarget aTgt = (AuthorizationTarget)iterUnits.next();
			szObjects += aTgt.getName() + ", ";
			if ( iterUnits.hasNext() )
				szObjects += '\u0000';
		}
		// only send the event when there are targets and auth groups
		if ( unitCollection.size() > 0 && listAuthGroups.size() > 0 )
		{
			AuditLogService.log(domain, AuditEvent.EVENT_ACCESS_CONTROL_MODIFIED, szUser, new String[] { szAuthGroups, szObjects });
		}
	}
	
	/**
	 * init the unit group drill down page
	 * @param request
	 * @throws SQLException 
	 */
	protected void initUpdateAuthGroupPage( HttpServletRequest request, Set implicitIncludes ) throws SQLException
	{
		// need to return all auth groups (user, user group) in the domain, exclude the auth groups that are in the group rights list from the initial page
		try
		{
			DbUtil du = GlobalInjectService.getService( DbUtil.class );

		// get all domain user groups and users
		Domain domain = User.getThreadUser().getActiveDomain();
		List listUserGroups = UserGroup.findAllByDomain( du.transaction, domain );
		HashMap hmAvailAuthGroups = new HashMap();
		// put the user groups into the HashMp
		Iterator iter = listUserGroups.iterator();
		while( iter.hasNext() )
		{
			UserGroup ug = (UserGroup)iter.next();
			Object key = new Long( ug.getOid() );
			if ( !implicitIncludes.contains( key ) )
			{
				hmAvailAuthGroups.put( key, ug.getDisplayName() );
			}
		}
		// get all domain users
		listUserGroups = User.findAll( du.transaction, "m_lDomainId = ? AND m_byVirtual = ?", new Object[] {User.getThreadUser().getActiveDomain(), Boolean.FALSE } );
		// put the users into the HashMap
		Iterator iter1 = listUserGroups.iterator();
		while( iter1.hasNext() )
		{
			User u = (User)iter1.next();
			Object key = new Long( u.getOid() );
			if ( !implicitIncludes.contains( key ) )
			{
				hmAvailAuthGroups.put( key, u.getName());
			}
		}
		// write the map of user groups to the form
		request.setAttribute( "availAuthGroups", hmAvailAuthGroups );
		} catch ( Throwable t )
		{
			throw t;
		}
	}
	
	/**
	 * Get all auth groups (user groups, user alias) that are in updatedAuthGroupOids but not in initialAuthGroupOids
	 * @param szInitialAuthGroupOids
	 * @param szUpdatedAuthGroupOids
	 * @return the list of added auth group OIDs
	 */
	protected List getAddedAuthGroupOids( String szInitialAuthGroupOids, String szUpdatedAuthGroupOids )
	{
		ArrayList alAuthGroupOids = new ArrayList();
		StringTokenizer stUpdated = new StringTokenizer( szUpdatedAuthGroupOids, "," );
		while( stUpdated.hasMoreTokens() )
		{
			boolean bFound = false;
			String szUpdatedOid = stUpdated.nextToken().trim();
			StringTokenizer stInitial = new StringTokenizer( szInitialAuthGroupOids, "," );
			String szInitialOid = null;
			while( stInitial.hasMoreTokens() )
			{
				szInitialOid = stInitial.nextToken().trim();
				if  ( szInitialOid.equals( szUpdatedOid ) )
				{
					bFound = true;
					break;
				}
			}
			if ( !bFound )
			{
				alAuthGroupOids.add( Long.valueOf( szUpdatedOid ) );
			}
		}
		
		return alAuthGroupOids;
	}
	
	/**
	 * Get the selected authorization tartets from the list OIDs
	 * @param szOids
	 * @return
	 */
	protected List getSelectedAuthTargets( String szOids ) throws SQLException
	{
		ArrayList alAuthTargets = new ArrayList();
		if ( szOids == null || szOids.length() == 0 )
		{
			return alAuthTargets;
		}
		StringTokenizer st = new StringTokenizer( szOids, "," );
		while( st.hasMoreTokens() )
		{
			long lOid = Long.parseLong( st.nextToken() );
			Unit unit = Unit.find( lOid );
			if  ( unit != null )
			{
				// make sure unit is controller or target device
				if ( !unit.isController() && !unit.isTargetDevice() )
					continue;
				if ( !unit.isUnManaged() )
				{
					alAuthTargets.add( unit );
				}
				continue;
			}
			UnitGroup ug = UnitGroup.find( lOid );
			if  ( ug != null )
			{
				alAuthTargets.add( ug );
			}
		}
		return alAuthTargets;
	}
	
	/**
	 * Get the rights to display to the user
	 * @param unitCollection 
	 * return the rights to display as a concatenated string of rights
	 */
	protected String getAccessRightsToDisplay( Collection unitCollection )
	{
		String szAccessRights = "";
		// sorted set of all unit rights
		TreeSet setUnitRights = new TreeSet();
		Iterator iterUnits = unitCollection.iterator();
		// collect the rights supported by any target
		while( iterUnits.hasNext() )
		{
			AuthorizationTarget aTgt = (AuthorizationTarget)iterUnits.next();
			Set setRights = aTgt.getSupportedRights();
			if  ( setRights == null )
				continue;
			Iterator iterRights = setRights.iterator();
			while( iterRights.hasNext() )
			{
				// get the right
				Integer nRight = (Integer)iterRights.next();
				// add the right to the set of rights
				setUnitRights.add( nRight );
			}
		}
		// get an iterator over all supported rights for the unit
		Iterator iter = setUnitRights.iterator();
		while( iter.hasNext() )
		{
			Integer nRight = (Integer)iter.next();
			szAccessRights += "," + nRight.intValue();
		}
		return szAccessRights;
	}

	/**
	 * Get the updates access rights from the access appendation states
	 * @param rights
	 * @param szAllowedStates
	 * @param szDeniedStates
	 * @param szInheritedStates
	 * @param aTgt
	 * @param setRightsToAuthTarget
	 * @return
	 */
	protected Rights getUpdatedAccessRights( Rights rights, String szAllowedStates, String szDeniedStates, String szInheritedStates, AuthorizationTarget aTgt, Set setRightsToAuthTarget )
	{
		Rights rUpdated = rights;
		for( int nRight = 0; nRight < szAllowedStates.length(); nRight++ )
		{
			// we need to determine first if the target has the right to update
			if( !setRightsToAuthTarget.contains( new Integer(nRight) ))
			{
				// the right must be unchecked and disabled
				rUpdated.setAllowFlag( nRight, false );
				rUpdated.setDenyFlag( nRight, false );
				rUpdated.setInheritFlag( nRight, true );
				continue;
			}
			
			// determine if the right or right group needs to be updated
			// start with inherit flags first
			char cState = szInheritedStates.charAt( nRight );
			switch( cState )
			{
			case 'T':
			case 't':
				rUpdated.setAllowFlag( nRight, false );
				rUpdated.setDenyFlag( nRight, false );
				rUpdated.setInheritFlag( nRight, true );
				continue;
			case 'F':
			case 'f':
				rUpdated.setInheritFlag( nRight, false );
			default:
				break;
			}
			// determine if we should set the not deny flag
			cState = szDeniedStates.charAt( nRight );
			switch( cState )
			{
			case 't':
			case 'T':
				rUpdated.setAllowFlag( nRight, false );
				rUpdated.setDenyFlag( nRight, true );
				break;
			case 'F':
			case 'f':
				rUpdated.setDenyFlag( nRight, false );
			default:
				break;
			}
			// determine if we cancel the allow flag, or set it
			cState = szAllowedStates.charAt( nRight );
			switch( cState )
			{
			case 'T':
			case 't':
				rUpdated.setAllowFlag( nRight, true );
				break;
			case 'F':
			case 'f':
				rUpdated.setAllowFlag( nRight, false );
			default:
				break;
			}
		}
		return rUpdated;
	}

	/**
	 * Get the rights rule required to view the access rights
	 * @return
	 */
	@Override
	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_ACL_VIEW");
	}

	/**
	 * Get the rights rule required to modify and save the access rights
	 * @return
	 */
	@Override
	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_ACL_EDIT");
	}
}
