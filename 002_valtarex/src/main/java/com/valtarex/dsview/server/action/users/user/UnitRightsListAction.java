/*
 * Lists the units or unit groups on which a selected user or user group holds rights, with one
 * right state per view column. init resolves the oid form value, trying a user group before a
 * user, and stores it as the "item" request attribute after a domain check. completeAction asks
 * the domain's authorizer for effective rights per target. It splits each target's rights into
 * those held by the item itself and those inherited from a user's other groups, and wraps matching
 * targets in UnitRights rows. Rows whose view columns all report no right are dropped, and the
 * rest are sorted, filtered and stored as "items".
 */
package com.valtarex.dsview.server.action.users.user;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.AuthorizationGroup;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class UnitRightsListAction extends AbstractDSViewAction
{

	// Pairs a unit or unit group with its direct and inherited rights.
	public class UnitRights
	{

		/**
		 * Right states from getRightState; the rights check in completeAction treats 0 as no right
		 * and any other value as a right being set.
		 */
		private final static int RIGHT_NOT_ALLOWED 		= 0;
		private final static int RIGHT_ALLOWED 			= 1;
		private final static int RIGHT_ALLOWED_INHERITED = 2;
		private final static int RIGHT_DENIED 			= 3;
		private final static int RIGHT_DENIED_INHERITED 	= 4;

		/**
		 * Each constructor sets only one of these and leaves the other null; getName and
		 * isUnitGroup rely on that.
		 */
		private Unit m_unit = null;
		private UnitGroup m_unitGroup = null;
		
		/**
		 * Rights held by the selected item's own authorization group on this target, and the
		 * combined rights from a user's other groups.
		 */
		private Rights m_rightsAuthGroup = null;
		private Rights m_rightsInherited = null;

		public UnitRights(Unit unit, Rights rightsAuthGroup, Rights rightsInherited)
		{
			m_unit = unit;
			m_rightsAuthGroup = rightsAuthGroup;
			m_rightsInherited = rightsInherited;
		}

		public UnitRights(UnitGroup ug, Rights rightsAuthGroup, Rights rightsInherited)
		{
			m_unitGroup = ug;
			m_rightsAuthGroup = rightsAuthGroup;
			m_rightsInherited = rightsInherited;
		}

		public String getName()
		{
			if (m_unit != null)
				return m_unit.getName();
			return m_unitGroup.getName();
		}

		public Unit getUnit()
		{
			return m_unit;
		}

		public UnitGroup getUnitgroup()
		{
			return m_unitGroup;
		}

		public boolean isUnitGroup()
		{
			if (m_unitGroup != null) return true;
			return false;
		}

		/**
		 * Each getter passes a fixed right id to getRightState; completeAction reaches them by
		 * reflection, turning a column name such as viewerSessions into getViewerSessions, so
		 * renaming a getter drops that column from the rights check.
		 */
		public int getViewerSessions()
		{
			return getRightState(5);
		}

		public int getPowerControl()
		{
			return getRightState(6);
		}

		public int getReboot()
		{
			return getRightState(1);
		}

		public int getFlashUpgrade()
		{
			return getRightState(2);
		}

		public int getView()
		{
			return getRightState(0);
		}

		public int getConfigure()
		{
			return getRightState(3);
		}

		public int getVmSessions()
		{
			return getRightState(7);
		}

		public int getReservedVmSessions()
		{
			return getRightState(8);
		}

		public int getLocalUsers()
		{
			return getRightState(4);
		}

		public int getDataloggingSessions()
		{
			return getRightState(9);
		}

		public int getEstablishSPAccessBrowserSessions()
		{
			return getRightState(10);
		}

		public int getEstablishSPAccessAutoLoginSessions()
		{
			return getRightState(11);
		}

		public int getEstablishSPAccessVKVMSessions()
		{
			return getRightState(12);
		}

		/**
		 * Direct rights win over inherited ones, and at each level a deny wins over an allow.
		 * Example: a direct allow with an inherited deny gives RIGHT_ALLOWED (1), an inherited
		 * deny alone gives RIGHT_DENIED_INHERITED (4), and no flag anywhere gives
		 * RIGHT_NOT_ALLOWED (0).
		 */
		private int getRightState(int nRightId)
		{
			Boolean bDenied = m_rightsAuthGroup.getDenyFlag(nRightId);
			
			if (bDenied)
				return RIGHT_DENIED;
			
			Boolean bAllowed = m_rightsAuthGroup.getAllowFlag(nRightId);
			
			if (bAllowed)
				return RIGHT_ALLOWED;
		
			bDenied = m_rightsInherited.getDenyFlag(nRightId);
			
			if (bDenied)
				return RIGHT_DENIED_INHERITED;
		
			bAllowed = m_rightsInherited.getAllowFlag(nRightId);
			
			if (bAllowed)
				return RIGHT_ALLOWED_INHERITED;
		
			return RIGHT_NOT_ALLOWED;
		}
	}

	public RightsRule getReadRightsRule()
	{
		return new RightsRule( "DOMAIN_ACL_VIEW" );
	}

	public RightsRule getWriteRightsRule()
	{
		return new RightsRule( "DOMAIN_ACL_EDIT" );
	}

	public void init( ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm )
	{
		DynaActionForm daf = (DynaActionForm)form;

		try
		{
			// User groups are looked up first, so an oid that matches a user group is never tried
			// as a user.
			UserGroup userGroup = UserGroup.find( ((Long)daf.get("oid")).longValue() );

			if( userGroup != null )
			{
				// A group outside the caller's active domain is rejected without a not-found
				// error.
				if( userGroup.getDomainId() != User.getThreadUser().getActiveDomainId() )
				{
					markUnauthorized( request );
					return;
				}

				request.setAttribute( "item", userGroup );
				return;
			}

			// The same oid is reused for the user lookup; a missing or virtual user stops here
			// with a not-found error.
			User user = User.find( ((Long)daf.get("oid")).longValue() );

			if( user == null || user.isVirtual() )
			{
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError( "errors.user.notfound" ) );
				markInError( request );
				return;
			}

			if( user.getActiveDomainId() != User.getThreadUser().getActiveDomainId() )
			{
				markUnauthorized( request );
				return;
			}

			request.setAttribute( "item", user );
		}
		catch (SQLException sqle) {
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError( "errors.db" ));
			markInError( request );
		}
	}

	public ActionForward startAction( ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request )
	{
		return mapping.getInputForward();
	}

	public void completeAction( ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request )
	{
		DSViewI18n.getResourceBundle();
		
		// Any viewType other than allunits, appliances or unitgroups, including a missing one,
		// falls back to the devices view.
		String szViewType = ActionUtils.getParameter( request, "viewType", "devices" );
		
		boolean bIsAllUnits = szViewType.equals("allunits");
		boolean bIsAppliancesView = szViewType.equals("appliances");
		boolean bIsUnitGroups = szViewType.equals("unitgroups");
		
		long nDomainId = 0;
		ActionUtils.CustomView cv = null;
		
		if (bIsAllUnits)
			cv = ActionUtils.getCustomView( "effectiverights.allunits" );
		else if (bIsAppliancesView)
			cv = ActionUtils.getCustomView( "effectiverights.appliances" );
		else if (bIsUnitGroups)
			cv = ActionUtils.getCustomView( "effectiverights.unitgroups" );
		else
			cv = ActionUtils.getCustomView( "effectiverights.devices" );
	
		//The user must always be allowed to see the name, no matter how the admin has configured the views
		String szFilterFields = "name," + cv.getFields();
	
		// The page gets the view's own fields, without the name column added above.
		request.setAttribute( "viewColumns", cv.getFields() );
		// the view chosen, which the page's Customize view link opens
		request.setAttribute( "customView", "effectiverights." + (bIsAllUnits ? "allunits" : bIsAppliancesView ? "appliances" : bIsUnitGroups ? "unitgroups" : "devices") );
		request.setAttribute( "viewNumItems", new Integer(cv.getItemsPerPage()) );
	
		String szSort = ActionUtils.getParameter( request, "sort", "name" );
		request.setAttribute( "sort", szSort );

		Object oSelectedItem = request.getAttribute("item");

		ArrayList alUnits = new ArrayList();

		// Get the list of units/unitgroups and their authorizations.
		try
		{
			Map mapUserGroupsForUser = null;
			// The authorizer comes from the caller's active domain, while targets are later
			// matched against the selected item's own domain id.
			AuthorizerInterface ai = AuthorizerFactory.getAuthorizer( User.getThreadUser().getActiveDomainId() );
			Map mapRightsForGroups = null;

			if( oSelectedItem instanceof User )
			{
				AuthorizationGroup[] aAuthGroups = ((User)oSelectedItem).getAuthGroups();				
				// The result maps each target oid to a map from authorization group to the Rights
				// that group holds there.
				mapRightsForGroups = ai.getGroupRightsEffective( aAuthGroups );

				nDomainId = ((User)oSelectedItem).getDomainId();
			}
			else if( oSelectedItem instanceof UserGroup )
			{
				// A user group is passed as its only authorization group, so its rights on a
				// target all count as direct and none as inherited.
				AuthorizationGroup[] aAuthGroups = new AuthorizationGroup[1];
				aAuthGroups[0] = (AuthorizationGroup)oSelectedItem;				
				mapRightsForGroups = ai.getGroupRightsEffective( aAuthGroups );

				nDomainId = ((UserGroup)oSelectedItem).getDomainId();
			}
			else 
			{
				// Reached when init stored no item, for example after a failed lookup; it returns
				// before "items" is set.
				Trace.logError( "UnitRightsListAction", "Invalid user type");
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError( "errors.user.groups.rights" ));
				return;
			}

			// Now map units to the objects.
			Iterator iterRightsForGroups = mapRightsForGroups.entrySet().iterator();
			while( iterRightsForGroups.hasNext() )
			{
				Map.Entry meRightsForGroups = (Map.Entry)iterRightsForGroups.next();
				Long lTargetOid = (Long)meRightsForGroups.getKey();
				Map mapGroupRights = (Map)meRightsForGroups.getValue();

				// Fresh Rights objects per target keep one target's direct and inherited rights
				// from carrying over to the next.
				Rights rightsThisAuthGroup = new Rights();
				Rights rightsInherited = new Rights();

				Iterator iterGroupRights = mapGroupRights.entrySet().iterator();
				while( iterGroupRights.hasNext() )
				{
					Map.Entry meGroupRights = (Map.Entry)iterGroupRights.next();
					AuthorizationGroup authGroup = (AuthorizationGroup)meGroupRights.getKey();
					Rights rights = (Rights)meGroupRights.getValue();

					// Entries keyed by a null group are ignored.
					if (authGroup != null)
					{
						// The item is cast to AuthorizationGroup for its oid whether it is a User
						// or a UserGroup; for a user this picks out the rights held by the user
						// itself.
						if ( authGroup.getOid() == ((AuthorizationGroup)oSelectedItem).getOid()) // This rights apply to ONLY this user group.
						{
							rightsThisAuthGroup = rights;
						}
						else if (oSelectedItem instanceof User)
						{
							// Rights from other groups count as inherited only when a user is selected.
							rightsInherited.combine( rights );
						}
					}
				}

				// The oid is looked up both as a unit and as a unit group; the view type decides
				// which may produce a row.
				Unit unit = Unit.find( lTargetOid.longValue() );
				UnitGroup ug = UnitGroup.find( lTargetOid.longValue() );

				// A unit counts only outside the unit-groups view, in the item's domain, when
				// managed and not a cascade switch; allunits then takes any such unit, appliances
				// only appliances and devices only target devices.
				if( unit != null && !bIsUnitGroups && unit.getDomainId() == nDomainId && !unit.isUnManaged() && !unit.isCascadeSwitch() )
				{
					if (bIsAllUnits)
					{
						alUnits.add( new UnitRights(unit,rightsThisAuthGroup, rightsInherited) );
					}
					else if (bIsAppliancesView && unit.isAppliance())
					{
						alUnits.add( new UnitRights(unit,rightsThisAuthGroup, rightsInherited) );
					}
					else if (!bIsAppliancesView && !bIsAllUnits && unit.isTargetDevice())
					{
						alUnits.add( new UnitRights(unit,rightsThisAuthGroup, rightsInherited) );
					}
				}
				else if( ug != null && bIsUnitGroups && ug.getOwnerId() == nDomainId )
				{
					alUnits.add( new UnitRights(ug,rightsThisAuthGroup, rightsInherited) );
				}
			}
		}
		catch (SQLException sqle)
		{
			// Rows built before the failure stay in alUnits and still go through the rights check
			// and sort below.
			Trace.logError("UnitRightsListAction", "A database error has occurred", sqle);
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError( "errors.db" ));
		}
		catch (ExceptionRequestFailed erf)
		{
			Trace.logError("UnitRightsListAction", "Unable to retrieve group rights", erf);
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError( "errors.user.groups.rights" ));
		}

		String szMethod = null;
		StringBuilder sb = new StringBuilder();
		Object result = null;

		Iterator iter = alUnits.iterator();
		while( iter.hasNext() )
		{
			boolean bHasRights = false;
			UnitRights unitRights = (UnitRights)iter.next();

			//to determine if the target has any rights we check all fields except the name field
			//so, enumerate over each field and if any are set then break out of the loop
			for (String szFilterField : szFilterFields.split(","))
			{
				if (!szFilterField.isEmpty() && !szFilterField.equals("name"))
				{
					try
					{
						// The builder is emptied and reused for every column of every row.
						szMethod = sb.delete(0,sb.length()).append("get").append(szFilterField.substring(0,1).toUpperCase()).append(szFilterField.substring(1)).toString();

						Method method = UnitRights.class.getDeclaredMethod(szMethod,null);
						if (method != null)
						{
							result = method.invoke(unitRights, null);
							//a nonzero right state means the right is allowed or denied, directly or inherited
							if (Integer.valueOf(result.toString()).intValue() != 0)
							{
								bHasRights = true;
								break;
							}
						}
					} catch (NoSuchMethodException nsme) {
						Trace.logError( "UnitRightsListAction", "No such method exception", nsme );
					}
					catch (IllegalAccessException iae) {
						Trace.logError( "UnitRightsListAction", "Illegal access exception", iae );
					}
					catch (InvocationTargetException ite) {
						Trace.logError( "UnitRightsListAction", "Invocation target exception", ite );
					}
				}
			}
			// A row with no column showing a right state is removed; if the view has no right
			// columns at all, every row goes.
			if (!bHasRights) iter.remove();
		}

		// Sorting and filtering by the name-prefixed field list happen in ActionUtils; the result
		// is what the page lists.
		List list = ActionUtils.getFilteredList( request, alUnits, szSort, szFilterFields );
		request.setAttribute( "items", list );
	}
}
