/*
 * Shows and edits the connections that lead to one unit. init checks the user and, from the oid
 * request parameter, stores the unit and its Nmm in the request as item and nmm. completeAction
 * later reads those back to gather each distinct connection path ending at that unit, and hands
 * the resulting rows, sorted and filtered, to the page. startAction handles the delete command: it
 * walks a comma-separated oid list inside one transaction and either deletes each connection or
 * detaches its target side.
 */
package com.valtarex.dsview.server.action.units.device;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.units.units.UnitRecentlyAccessedHelper;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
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

public class ConnectionAction extends AbstractDSViewAction
{
	/**
	 * Injected statically, so one transaction manager is shared by every instance and request;
	 * startAction brackets all its deletions between begin and end on it.
	 */
	@Inject
	protected static TransactionManager	transaction;
	/**
	 * Value of the form's action field that triggers deletion; an empty action or any other value
	 * just returns to the input page.
	 */
	private static final String			ACTION_DELETE	= "_DELETE";

	@Override
	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_UNIT_VIEW");
	}

	@Override
	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_UNIT_EDIT");
	}

	@Override
	public void init(ActionMapping actionmapping, ActionForm actionform,
			ActionErrors actionerrors, HttpServletRequest httpservletrequest,
			boolean bInitializeForm)
	{
		DynaActionForm daf = (DynaActionForm)actionform;
		try
		{
			User user = User.getThreadUser();

			// user must be top-level domain member
			if ( !user.isTopLevelDomainMember() )
			{
				// Returning here leaves the item and nmm attributes unset for this request.
				markUnauthorized(httpservletrequest);
				return;
			}

			String szOID = httpservletrequest.getParameter("oid");
			if ( szOID != null )
			{
				// find unit object and place it in the request
				Unit unitTarget = Unit.find(Long.parseLong(szOID));
				// Unit.find may return null for an unknown oid; nothing is placed in the request then.
				if ( unitTarget == null )
				{
					return;
				}
				Nmm nmm = unitTarget.getNmm();

				// touch the item we're looking at
				UnitRecentlyAccessedHelper.touchOid(szOID);

				// completeAction reads these two attributes back from the same request, so init
				// must run before it.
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
			// A database failure is reported as a global errors.db message instead of being
			// thrown.
			actionerrors.add(
					ActionErrors.GLOBAL_ERROR,
					new ActionError("errors.db"));
		}
	}

	@Override
	public ActionForward startAction(ActionMapping actionmapping, ActionForm actionform,
			ActionErrors actionerrors, HttpServletRequest httpservletrequest)
	{
		DynaActionForm daf = (DynaActionForm)actionform;
		String szAction = (String)daf.get("action");

		if ( szAction.length() != 0 )
		{
			if ( szAction.equals(ACTION_DELETE) )
			{

				try
				{
					transaction.begin();

					// oids holds the selected connection oids separated by commas, e.g. "12,15"
					// gives two passes of the loop below.
					StringTokenizer st = new StringTokenizer(
							(String)daf.get("oids"),
							",");

					while ( st.hasMoreTokens() )
					{
						long lOid = Long.parseLong(st.nextToken());
						boolean bDeleteConnection = false;
						UnitConnection uc = UnitConnection.find(lOid);
						// The property is read again for each connection in the list.
						String szEnableMultiTD = System
								.getProperty(
										"ENABLE_MULTIPLE_TD_CONNECTION",
										"false");

						// connection type 21 is always deleted
						if ( uc.getType() == UnitConnection.TYPE_LOGICAL_RELATION )
						{
							bDeleteConnection = true;
						}

						// Boolean(String) is true only for "true" in any letter case, so " TRUE "
						// after trim turns the check on and any other text leaves it off.
						boolean bMultiTd = new Boolean(szEnableMultiTD.trim());

						if ( bMultiTd )
						{
							long lUserSideUnitOid = uc.getUserSideUnitId();
							// delete when more than one type 1 connection shares this user port
							List m_lstUnitConnections = UnitConnection
									.findAll(
											"m_lUserSideUnitId = ? AND m_nType = ? AND m_nUserPort = ?",
											new Object[] { new Long(lUserSideUnitOid),
												new Integer(
														1),
												new Integer(
														uc.getUserPort()) });

							// More than one match means another type 1 connection uses the same
							// user port on the same user-side unit, e.g. two matches for port 3,
							// and the connection is then deleted rather than detached.
							if ( m_lstUnitConnections.size() > 1 )
							{
								bDeleteConnection = true;
							}
						}

						if ( bDeleteConnection )
						{
							uc.delete(transaction);
						}
						else
						{
							// Otherwise the connection is kept but its target side and target port
							// label are cleared.
							uc.setTargetSideUnit(null);
							uc.setTargetPortLabel(null);
						}
						uc.save(transaction);

					}

				}
				catch ( Exception ex )
				{
					// Any failure, including a token that is not a number, marks the whole
					// transaction for rollback, covering every connection in the list.
					transaction.setRollbackOnly();
					actionerrors.add(
							ActionErrors.GLOBAL_ERROR,
							new ActionError("errors.db"));
				}
				finally
				{
					// end runs on every path, after success or after the rollback mark.
					transaction.end();
				}
			}
		}

		return actionmapping.getInputForward();
	}

	@Override
	public void completeAction(ActionMapping actionmapping, ActionForm actionform,
			ActionErrors actionerrors, HttpServletRequest httpservletrequest)
	{
		// get the custom view for this page
		ActionUtils.CustomView cv = ActionUtils.getCustomView("units.device.connection");

		// set the view columns
		cv.getFields();
		httpservletrequest.setAttribute(
				"viewColumns",
				cv.getFields());
		httpservletrequest.setAttribute(
				"viewNumItems",
				new Integer(cv.getItemsPerPage()));

		String szSort = ActionUtils.getParameter(
				httpservletrequest,
				"sort",
				"connection");
		httpservletrequest.setAttribute(
				"sort",
				szSort);
		// Filtering also covers the connection column, e.g. view fields "type,oid" give
		// "connection,type,oid".
		String szFilterFields = "connection," + cv.getFields();

		List listAllConnPaths = new ArrayList();
		List listConnObjs = new ArrayList();
		List listUnitConns = null;
		List listConnPaths = null;
		UnitConnection uc = null;
		ConnectionObject co;
		// Both values were placed in the request by init.
		Unit unitTarget = (Unit)httpservletrequest.getAttribute("item");
		Nmm nmm = (Nmm)httpservletrequest.getAttribute("nmm");

		try
		{
			listUnitConns = UnitConnection.findAll(
					"m_lTargetSideUnitId = ?",
					unitTarget);

			// Paths from every connection into the unit are merged, and hasConnPath skips a path
			// already collected, so a path reached through two connections appears once.
			for ( int i = 0; i < listUnitConns.size(); i++ )
			{
				uc = (UnitConnection)listUnitConns.get(i);
				listConnPaths = ConnectionPathHelper.getConnectionPathsToEndPoint(uc);

				Iterator iter = listConnPaths.iterator();
				while ( iter.hasNext() )
				{
					ConnectionPath cp = (ConnectionPath)iter.next();

					if ( !ConnectionPathHelper.hasConnPath(
							listAllConnPaths,
							cp) )
					{
						listAllConnPaths.add(cp);
					}
				}
			}

			Iterator iter = listAllConnPaths.iterator();
			while ( iter.hasNext() )
			{
				ConnectionPath cp = (ConnectionPath)iter.next();
				// Each row carries the path text and the path's target-side segment, which
				// supplies the row's type and oid.
				co = new ConnectionObject(
						cp.toString(),
						cp.getTargetSideSegment());
				listConnObjs.add(co);
			}

			// Rows are sorted by the sort parameter, which defaults to connection, and filtered
			// over szFilterFields.
			listConnObjs = ActionUtils.getFilteredList(
					httpservletrequest,
					listConnObjs,
					szSort,
					szFilterFields);

			httpservletrequest.setAttribute(
					"lstConnObjs",
					listConnObjs);

		}
		catch ( SQLException sqle )
		{
			Trace.logError(
					"ConnectionAction:completeAction",
					"Failed to locate all unit connections for target!",
					sqle);
			actionerrors.add(
					ActionErrors.GLOBAL_ERROR,
					new ActionError("errors.db"));
		}
	}

	/**
	 * Row bean for the page; its natural order is the path text compared as strings.
	 */
	public class ConnectionObject implements Comparable
	{
		String			m_szPath;
		UnitConnection	m_uc;

		ConnectionObject(String szPath, UnitConnection uc)
		{
			m_szPath = szPath;
			m_uc = uc;
		}

		@Override
		public int compareTo(Object obj)
		{
			// The cast requires the argument to be another ConnectionObject.
			String szPath = ((ConnectionObject)obj).getConnection();
			return getConnection().compareTo(szPath);
		}

		public String getConnection()
		{
			return m_szPath;
		}

		public String getType()
		{
			int nType = m_uc.getType();
			int nRelationType = -1;

			// the relationship type only applies to connection type 21
			if ( nType == 21 )
			{
				// For any other type, -1 is passed as the relation type.
				nRelationType = m_uc.getUserSideRelationshipType();
			}
			String szConnTypeDisplay = TypeUtil
					.getConnectionDisplayType(
							m_uc.getType(),
							nRelationType,
							false);
			return szConnTypeDisplay;
		}

		public long getOid()
		{
			return m_uc.getOid();
		}
	}
}
