/*
 * Serves the page that lists one unit's services and removes the services chosen on it. init turns
 * away users outside the top-level domain and puts the unit named by the oid parameter in the
 * request. startAction deletes each service in the comma-separated oids field when the action is
 * REMOVE, using one transaction per service. completeAction loads the unit's services, marks each
 * one launchable or not by the caller's rights on that unit, and exposes them with the custom
 * view's columns and page size.
 */
package com.valtarex.dsview.server.action.units.device;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.Service;
import com.valtarex.dsview.server.model.ToolAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ServicesListAction extends AbstractDSViewAction
{
	/**
	 * Static and filled by injection, so every instance shares it; startAction and completeAction
	 * both run their work through it.
	 */
	@Inject
	protected static TransactionManager transaction;
	private static final String ACTION_REMOVE = "REMOVE";

	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_UNIT_VIEW");
	}

	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_UNIT_EDIT");
	}

	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{
		Trace.logInfo("ServicesListAction:init", "entered");

		DynaActionForm daf = (DynaActionForm) form;
		User user = null;

		try
		{
			user = User.getThreadUser();

			// Unauthorized callers stop here, before any unit is looked up.
			if (!user.isTopLevelDomainMember())
			{
				markUnauthorized(request);
				return;
			}

			String szOID = request.getParameter("oid");
			// A missing or empty oid leaves the item attribute unset.
			if (szOID != null && szOID.length() > 0)
			{
				Unit unitTarget = Unit.find(Long.parseLong(szOID));
				request.setAttribute("item", unitTarget);
			}

		}
		catch (SQLException sqle)
		{
			Trace.logError("ServicesListAction:init", "(ServicesListAction) Failed to initialize action", sqle);
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
		}
	}

	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		DynaActionForm daf = (DynaActionForm) form;
		String szAction = (String) daf.get("action");

		Trace.logInfo("ServicesListAction:startAction", "action=" + szAction);

		// The oids field is split on commas, so "12,15" removes services 12 and 15 in two separate
		// transactions. A failure on one adds an error and rolls back only that one, and the loop
		// goes on to the next.
		StringTokenizer st = new StringTokenizer((String) daf.get("oids"), ",");
		while (st.hasMoreTokens())
		{
			String szOid = st.nextToken();

			// Any action other than REMOVE, compared case-insensitively, stops the loop at its
			// first token, so nothing is deleted.
			if (szOid == null || !szAction.equalsIgnoreCase(ACTION_REMOVE))
			{
				Trace.logError("ServicesListAction:startAction", "Ignoring unsupported action="+szAction);
				break;
			}

			Trace.logInfo("ServicesListAction:startAction", "Removing service ID=" + szOid);

			try
			{
				transaction.begin();
				Service service = Service.getServiceByOid(transaction, Long.parseLong(szOid));
				service.delete(transaction);
				// trigger child unit model changes so child units will be notified that the slot has service info
				ToolAction.modelEvent(Unit.class, service.getUnitId(), ModelListener.EVENT_DELETE, new Properties());
			}
			catch (SQLException sqle)
			{
				Trace.logError("ServicesListAction:init", "(ServicesListAction) Failed to initialize action", sqle);
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
				transaction.setRollbackOnly();
			}
			finally 
			{
				// The transaction is ended here whether it committed or was marked rollback-only.
				transaction.end();
			}
		}

		// Any error in the shared errors object, including one added before this method ran, sends
		// the request to the failure forward instead of back to the input page.
		if (errors.size() > 0)
			return mapping.findForward("failure");

		return mapping.getInputForward();
	}

	public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		Trace.logInfo("ServicesListAction:completeAction", "entered");

		ActionUtils.CustomView cv = ActionUtils.getCustomView("units.device.services");
		request.setAttribute("viewColumns", cv.getFields());
		request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));

		// Sort falls back to the service column when the request names none.
		String szSort = ActionUtils.getParameter(request, "sort", "service");
		request.setAttribute("sort", szSort);

		String szOID = request.getParameter("oid");
		if (szOID != null)
		{
			try 
			{
				// The list is built only when an oid parameter is present; without one, the items
				// attribute stays unset.
				Unit unitTarget = Unit.find(transaction, Long.parseLong(szOID));
				List list = Service.getServicesByUnit(transaction, unitTarget);

				setRights(list, unitTarget);
				request.setAttribute("items", list);
			}
			catch (SQLException sqle)
			{
				Trace.logError("ServicesListAction:completeAction", "(ServicesListAction) Failed to complete action", sqle);
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
			}
		}
	}

	/**
	 * Every service gets the same flag, because right 5 is checked against the one unit rather
	 * than per service. With the right, all of them become launchable; without it, none do.
	 */
	private void setRights(List itemList, Unit unit)
	{
		Iterator items = itemList.iterator();
		while (items.hasNext())
		{
			Service service = (Service) items.next();
			// right 5: establish session
			if ( Utils.hasRight(unit, 5) )
			{
				service.setLaunchable(true);
			}
			else
			{
				Trace.logInfo("ServicesListAction:setRights", "User does not have Establish Session Right");
				service.setLaunchable(false);
			}
		}
	}
}
