/*
 * Shows and updates a service's fail action and TCP port. init finds the service by the "oid"
 * request parameter, loads its unit, checks read and write rights to set "readonly" or mark the
 * request unauthorized, records whether any target-side connection of the unit is KVM, and fills
 * the form on first display. startAction reloads the service, requires write rights, applies the
 * form values and saves through the shared transaction, which it ends in a finally block on every
 * path.
 */
package com.valtarex.dsview.server.action.units.device;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.UnitPropertiesAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Service;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Action that displays and edits the properties of a service
 */

public class ServiceView extends UnitPropertiesAction
{
	/**
	 * Static field injected once and shared by every instance and request that uses this action.
	 */
	@Inject
	protected static TransactionManager transaction;
	private static final String ACTION_REMOVE = "Remove";

	// RIGHTS FUNCTIONS

	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_UNIT_VIEW");
	}

	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_UNIT_EDIT");
	}

	/**
	 * Sets up the request attributes and the form for the service page
	 */

	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{
		Trace.logInfo("ServiceView:init", "entered");

		DynaActionForm daf = (DynaActionForm) form;

		try
		{
			User.getThreadUser();

			// Determine unit
			String szOID = request.getParameter("oid");
			// The "oid" parameter must be a decimal long; Long.parseLong otherwise throws
			// NumberFormatException, which the SQLException handler does not catch.
			Service service = Service.getServiceByOid(transaction, Long.parseLong(szOID));
			request.setAttribute("serviceItem", service);
			long lUnitID = service.getUnitId();
			Unit unit = Unit.find(lUnitID);
			request.setAttribute("unitItem", unit);

			// Cannot go on without the proper rights

			if (TARGET_READ_RIGHT.test(unit))
			{
				if (TARGET_WRITE_RIGHT.test(unit) == false)
				{
					Trace.logError("ServiceViewer:init", "no write rights, setting to read only");
					// If the user does not have write rights, they are not allowed to change anything
					request.setAttribute("readonly", Boolean.TRUE);
				} else
					request.setAttribute("readonly", Boolean.FALSE);
			} else
			{
				Trace.logError("ServiceView:init", "no read rights");
				markUnauthorized(request);
				return;
			}

			//check if unit has a kvm connection
			List list = UnitConnection.findAllByTargetSideUnit(transaction, unit);
			Iterator iter = list.iterator();
			boolean bHasKvmConnection = false;
			while (iter.hasNext())
			{
				UnitConnection uc = (UnitConnection) iter.next();
				// connection type 1 is KVM
				if (uc.getType() == UnitConnection.TYPE_KVM)
				{
					bHasKvmConnection = true;
					break;
				}
			}
			// The loop stops at the first KVM connection, so the flag is true if at least one
			// exists.
			request.setAttribute("hasKvmConnection", new Boolean(bHasKvmConnection));
			request.setAttribute("serviceType", new Integer(service.getType()));
			// Initialize the form
			if (bInitializeForm)
			{
				daf.set("actionOnServiceProblem", new Integer(service.getFailAction()));
				// The form holds the port as a String, so it is converted here and parsed back in
				// startAction.
				daf.set("tcpPort", "" + service.getTcpPort());
			}
		} catch (SQLException sqle)
		{
			Trace.logError("ServiceView:init", "(ServiceView) Failed to initialize action", sqle);
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
			return;
		}
	}

	/**
	 * Saves the fail action and TCP port of the service
	 */

	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		Trace.logInfo("ServiceView:startAction", "entered");
		DynaActionForm daf = (DynaActionForm) form;
		String szOID = request.getParameter("oid");

		try
		{
			Service service = Service.getServiceByOid(transaction, Long.parseLong(szOID));
			Unit unit = Unit.find(service.getUnitId());
			// Write rights are checked again on save, because init's read-only flag only affects
			// the page shown.
			if (TARGET_WRITE_RIGHT.test(unit) == false)
			{
				Trace.logError("ServiceView:startAction", "no write rights");
				markUnauthorized(request);
				return mapping.getInputForward();
			}
			try
			{
				service.setFailAction((Integer) daf.get("actionOnServiceProblem"));
			} catch (Exception ex)
			{ // keep the current fail action
			}
			// A non-numeric port throws NumberFormatException, which is not caught here.
			service.setTcpPort(Integer.parseInt((String) daf.get("tcpPort")));
			service.save(transaction);
		} catch (SQLException sqle)
		{
			Trace.logError("ServiceView:init", "(ServiceView) Failed to initialize action", sqle);
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
			// Marks the transaction for rollback so the end call in the finally block does not
			// commit the failed save.
			transaction.setRollbackOnly();
			return mapping.findForward("failure");
		} finally
		{
			// Runs on every exit, including the unauthorized return above, so each call of
			// startAction ends the transaction once.
			transaction.end();
		}

		return mapping.getInputForward();
	}

	public boolean getAutoLaunch()
	{
		return true;
	}

	public void setAutoLaunch()
	{
	}
}
