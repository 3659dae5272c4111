/*
 * Lists the data logging files recorded for one unit, which is either an appliance or a target
 * device. init resolves the oid request parameter to a unit and stores it, its Nmm and a type flag
 * ("1" for a target device, "0" otherwise) in the request. completeAction resolves the unit again
 * and picks the custom view for its kind. It then builds the column and sort strings and asks
 * getDataLoggingFileList for the rows. That method first checks the user's data logging view
 * right, then queries SyslogFileRecord by the user-side or the target-side unit oid.
 */
package com.valtarex.dsview.server.action.units.device;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.units.units.UnitRecentlyAccessedHelper;
import com.valtarex.dsview.server.auth.AuthorizationGroup;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.SyslogFileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.UnitLicense;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.Connection;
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

public class DataLoggingSessionAction extends AbstractDSViewAction
{
	@Override
	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_UNIT_VIEW");
	}

	@Override
	public RightsRule getWriteRightsRule()
	{
		// Write access requires the same view right as read access.
		return new RightsRule("DOMAIN_UNIT_VIEW");
	}

	@Override
	public void init(ActionMapping actionmapping, ActionForm actionform,
			ActionErrors actionerrors, HttpServletRequest httpservletrequest,
			boolean bInitializeForm)
	{
		Trace.logInfo(
				"DataLoggingSessionAction:init",
				"In init");
		DynaActionForm daf = (DynaActionForm)actionform;
		try
		{
			User user = User.getThreadUser();

			String szOID = httpservletrequest.getParameter("oid");
			if ( szOID != null )
			{
				// find unit object and place it in the request
				Unit unitTarget = Unit.find(Long.parseLong(szOID));

				// Unit.find may return null for an unknown oid; nothing is placed in the
				// request then.
				if ( unitTarget == null )
					return;
				Nmm nmm = unitTarget.getNmm();
				// The type attribute tells the page which kind of unit it shows: "1" for a target
				// device, "0" for anything else.
				if ( unitTarget.isTargetDevice() )
				{
					httpservletrequest.setAttribute(
							"type",
							"1");
				}
				else
					httpservletrequest.setAttribute(
							"type",
							"0");
				// touch the item we're looking at
				UnitRecentlyAccessedHelper.touchOid(szOID);

				// These attributes are set only when the oid resolves to a unit; an absent or
				// unknown oid leaves them unset.
				httpservletrequest.setAttribute(
						"item",
						unitTarget);
				httpservletrequest.setAttribute(
						"nmm",
						nmm);
			}
		}
		catch ( SQLException sqle )
		{
			Trace.logError(
					"UnitManagementAction:init",
					"(UnitManagementAction) Failed to initialize action",
					sqle);
			actionerrors.add(
					ActionErrors.GLOBAL_ERROR,
					new ActionError("errors.db"));
		}
	}

	@Override
	public ActionForward startAction(ActionMapping actionmapping, ActionForm actionform,
			ActionErrors actionerrors, HttpServletRequest httpservletrequest)
	{
		Trace.logInfo(
				"FirmwareListAction:startAction",
				"In startAction");
		
		DynaActionForm daf = (DynaActionForm)actionform;
		String szAction = (String)daf.get("action");

		// get the unit oid
		String szOID = httpservletrequest.getParameter("oid");

		Connection conn=null;
		
		// The request goes back to the input page; the form's action value changes nothing here.
		return actionmapping.getInputForward();
	}

	@Override
	public void completeAction(ActionMapping actionmapping, ActionForm actionform,
			ActionErrors actionerrors, HttpServletRequest httpservletrequest)
	{
		Trace.logInfo(
				"DataLoggingSessionAction:completeAction",
				"In completeAction");
		try
		{
			String szOID = httpservletrequest
					.getParameter("oid");
			// completeAction looks the unit up itself from the oid parameter, and returns without
			// a file list attribute when the oid is absent or unknown.
			if ( szOID == null )
				return;
			Unit unit = Unit.find(Long
					.parseLong(szOID));
			if ( unit == null )
				return;
			// Target devices and appliances use separate custom views, each with its own column
			// set.
			String view = unit.isTargetDevice() ? "units.device.dataloggingsession"
					: "units.appliance.dataloggingsession";

			// get the custom view for this page
			ActionUtils.CustomView cv = ActionUtils
					.getCustomView(view);

			// The required columns always come first so that sort and filter can rely on them,
			// e.g. view fields "MBSize,LastModifiedShortMed" give
			// "FileName,dsview_server_id,CreateDateTimeShortMed,MBSize,LastModifiedShortMed,DisplayType".
			StringBuffer requiredFields= new StringBuffer();
			// ensure the fields required for the filter and sort are always returned if not present
			requiredFields.append("FileName,");
			requiredFields.append("dsview_server_id,");
			requiredFields.append("CreateDateTimeShortMed,");
	    	// A view field string of two characters or fewer is not appended, so an empty field
	    	// list adds no stray comma.
	    	if (cv.getFields().length()>2)
				requiredFields.append(cv.getFields()).append(",");
			requiredFields.append("DisplayType");

			
			// set the view columns
			httpservletrequest.setAttribute(
					"viewColumns",
					requiredFields.toString());
			
			// The view's own fields are passed apart from the widened viewColumns list.
			httpservletrequest.setAttribute(
					"viewCustomizeColumns",
					cv.getFields());
			
			httpservletrequest.setAttribute(
					"viewNumItems",
					new Integer(cv.getItemsPerPage()));

			String szSort = ActionUtils.getParameter(
					httpservletrequest,
					"sort",
					"FileName");
			// A leading minus is kept as a prefix, e.g. "-MBSize" gives "-" and later "-size"; any
			// other first character gives an empty prefix.
			String sortModifier = szSort.charAt(0) != '-' ? ""
					: "" + szSort.charAt(0);

			// The page receives the display column name before it is mapped to a record property
			// below.
			httpservletrequest.setAttribute(
					"sort",
					szSort);
			
			// map display columns to the record properties used for sorting
			if (szSort.indexOf("dsview_server_id") != -1){
				// Only these four display columns are renamed; any other sort value, such as
				// FileName, passes through unchanged.
				szSort=sortModifier+"DSViewServer.name";
			}else if (szSort.indexOf("CreateDateTimeShortMed") != -1){
				szSort=sortModifier+"createDateTime";
			}else if (szSort.indexOf("LastModifiedShortMed") != -1){
			     szSort=sortModifier+"lastModified";
			}else if (szSort.indexOf("MBSize") != -1){
						szSort=sortModifier+"size";
			}
			// The true argument is passed on to ActionUtils.getList as its cache policy.
			List list= getDataLoggingFileList(unit,httpservletrequest,szSort,requiredFields.toString(),true);

			httpservletrequest.setAttribute("dataloggingfiles",list);
		}
		catch ( SQLException sqle )
		{
			// A database error is only logged; no error message is added and no file list
			// attribute is set.
			Trace.logError(
					"DataLoggingSessionAction:completeAction",
					"Got SQLException ",
					sqle);
		}
	}

	private List getDataLoggingFileList(Unit unit,HttpServletRequest request,String sort,String filteredFields,boolean cachePolicy) throws SQLException{
		List list=new ArrayList();
		try
		{
			// Get user object.
		    User user=User.getThreadUser();
		    // A user without the right gets an empty list rather than an error.
		    if(!userHasDataLoggingViewPermission(user, unit))
		     return list;
		}
		catch ( SQLException e1 )
		{
			// A rights check that fails with a database error is logged at info level and also
			// yields an empty list.
			Trace.logInfo("DataLoggingSessionAction:TargethasDataLoggingPermission", "Failed to check user unit data logging view permissions."+unit.getName()+"-"+ unit.getOid());
			return list;
		}
		
		// records of type 2 are excluded
		if (! unit.isTargetDevice() ){
			 // For an appliance, rows match on the user-side unit oid and the unit name with a
			 // target side of -1, and the two-sided comparison excludes type 2.
			 list= ActionUtils
			.getList(
					request,
					SyslogFileRecord.class,
					"m_lUserSideUnitId = ? AND ( m_nType < ? OR m_nType > ? ) AND m_szUnitName = ? AND m_lTargetSideUnitId = ?",
					new Object[] {
							new Long(
									unit
											.getOid()),
							new Integer(
									2),
							new Integer(
									2),
							unit
									.getName(),
							new Long(
									-1) },
					sort,
					filteredFields,
					cachePolicy);
		return list;
		}
		// Target devices are queried through the target-side unit oid instead.
		return getTargetDataLoggingFiles(unit,request,sort,filteredFields,cachePolicy);
	}

	private List getTargetDataLoggingFiles(Unit unit,HttpServletRequest request,String sort,String filteredFields,boolean cachePolicy)
	{
		List lstUnitConns;
		// check first if there are Data Logging files on TD or not
		List list= ActionUtils
				.getList(
						request,
						SyslogFileRecord.class,
						"m_lTargetSideUnitId = ? AND (m_nType < ? OR m_nType > ?) AND m_szUnitName = ?",
						new Object[] {
								new Long(
										unit
												.getOid()),
								new Integer(
										2),
								new Integer(
										2),
								unit
										.getName() },
						sort,
						filteredFields,
						cachePolicy);
		// Rows found for the target, of any type but 2 and with the target's own name, are
		// returned at once.
		if( list .size() > 0)
			return list;

		// look for a connection to the target that has a data logging license
		try
		{
			lstUnitConns = UnitConnection
					.findAll(
							"m_lTargetSideUnitId = ?",
							unit);
			if ( lstUnitConns.size() > 0 )
			{
			int index = 0;
				for ( index = 0 ; index < lstUnitConns.size(); index++ )
				{
					if( UnitLicense
							.hasDls( ((UnitConnection)
											lstUnitConns.get( index ) )
									.getOid( ) ) )
							break;
				}
			}
		}
		catch ( SQLException e )
		{
			Trace.logInfo("DataLoggingSessionAction:TargethasDataLoggingPermission",
			"Failed to check connection licenses for target."+unit.getName()+"-"+ unit.getOid());
		}
		return list;
	}
		  
	/**
	 * Decides whether the user may view data logging for the unit. A direct allow or deny of right
	 * 9 on the target settles it at once. Otherwise the group rights recorded for this target are
	 * merged into the user's rights, and the allow flag for right 9 gives the answer.
	 */
	protected boolean userHasDataLoggingViewPermission(User user, Unit unit) throws SQLException
	{
		try
		{
			AuthorizerInterface ai = AuthorizerFactory
				.getAuthorizer(user
						.getActiveDomainId());
			Map mapRightsForGroups = null;

			/*
			 * Get the user's effective rights to the target first.
			 * Right 9 is the data logging view right.
			 */
			Rights userEffecRights = user.getTargetRights(unit);
			// An allow wins over a deny on the same rights object because it is tested first.
			if ( userEffecRights.hasRight(9) )
			{
				return true;
			}
			else if ( userEffecRights.getDenyFlag(9) )
			{
				return false;
			}

			// The effective group rights map is keyed by target oid; each value maps an
			// authorization group to its Rights.
			AuthorizationGroup[] aAuthGroups = user.getAuthGroups();
			mapRightsForGroups = ai.getGroupRightsEffective(aAuthGroups);

			Iterator iterRightsForGroups = mapRightsForGroups.entrySet().iterator();
			while ( iterRightsForGroups.hasNext() )
			{
				Map.Entry meRightsForGroups = (Map.Entry)iterRightsForGroups.next();
				Long lTargetOid = (Long)meRightsForGroups.getKey();
				// Long.equals compares values, and a null key never matches.
				if ( !new Long(unit.getOid()).equals(lTargetOid) )
					continue;
				Map mapGroupRights = (Map)meRightsForGroups.getValue();

				Rights rights = new Rights();
				Iterator iterGroupRights = mapGroupRights.entrySet().iterator();

				while ( iterGroupRights.hasNext() )
				{
					Map.Entry meGroupRights = (Map.Entry)iterGroupRights.next();
					AuthorizationGroup authGroup = (AuthorizationGroup)meGroupRights.getKey();
					Rights rights1 = (Rights)meGroupRights.getValue();

					if ( authGroup != null )
					{
						// Group rights are merged into the user's target rights from the entries
						// for this target only; entries with a null group are skipped.
						userEffecRights.combine(rights1);
					}
				}

			}
			// If no group entry matches the unit, the user's direct target rights decide alone.
			return userEffecRights.getAllowFlag(9);
		}
		catch ( ExceptionRequestFailed erf )
		{
			// An authorization lookup failure is logged and denies access. An SQLException still
			// reaches the caller, which then returns an empty list.
			Trace
					.logInfo(
							"DataLoggingSessionAction:TargethasDataLoggingPermission",
							"Failed to user data logging view permissions for " + user.getName());
			return false;
		}
	}

}
