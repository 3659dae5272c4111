/*
 * Shows and edits the settings of one service, which is found by the "oid" request parameter. init
 * loads the service and its unit and puts both on the request. It checks read rights, sets a
 * readonly flag from the write rights, records whether the unit has a KVM connection on its target
 * side, and can seed the form. startAction loads the service again inside a transaction, copies
 * the fail action and TCP port from the form, and saves it. Both methods share the static injected
 * TransactionManager.
 */
package com.valtarex.dsview.server.action.units.common.properties;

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

public class ServiceView extends UnitPropertiesAction
{
	/**
	 * Static, so every instance and every request uses this one manager.
	 */
	@Inject
	protected static TransactionManager transaction;

	private static final String ACTION_REMOVE = "Remove";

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
	public void init(final ActionMapping mapping,
					 final ActionForm form,
					 final ActionErrors errors, 
					 final HttpServletRequest request, 
					 final boolean bInitializeForm)
	{
		Trace.logInfo("ServiceView:init", "entered");
		
		DynaActionForm daf = (DynaActionForm)form;
		
		try
		{
			User.getThreadUser();
			String szOID = request.getParameter("oid");
			// A missing or non-numeric oid makes Long.parseLong throw NumberFormatException, which
			// the SQLException handler below does not catch.
			Service service = Service.getServiceByOid(transaction, Long.parseLong(szOID));
			request.setAttribute("serviceItem", service);
			
			long lUnitID = service.getUnitId();
			Unit unit = Unit.find(lUnitID);
			request.setAttribute("unitItem", unit);
			
			// Read rights decide whether anything is shown at all; write rights only choose
			// between readonly TRUE and FALSE.
			if (TARGET_READ_RIGHT.test(unit))
			{
				if (!TARGET_WRITE_RIGHT.test(unit))
				{
					Trace.logError("ServiceViewer:init", "no write rights, setting to read only");
					request.setAttribute("readonly", Boolean.TRUE);
				}
				else
				{
					request.setAttribute("readonly", Boolean.FALSE);
				}

				// Check whether the unit has a KVM connection
				boolean bHasKvmConnection = false;
				// The scan stops at the first KVM connection it finds, and the flag stays false
				// when the unit has no target-side connections.
				List list = UnitConnection.findAllByTargetSideUnit(transaction, unit);
				Iterator iter = list.iterator();
				while (iter.hasNext())
				{
					final UnitConnection uc = (UnitConnection)iter.next();
					if (uc.getType() == UnitConnection.TYPE_KVM)
					{
						bHasKvmConnection = true;
						break;
					}
				}
				request.setAttribute("hasKvmConnection", new Boolean(bHasKvmConnection));
				request.setAttribute("serviceType", new Integer(service.getType()));
				
				// The form is filled from the stored service only when asked, so otherwise the
				// values already on the form are kept.
				if (bInitializeForm)
				{
					daf.set("actionOnServiceProblem", new Integer(service.getFailAction()));
					// The port goes on the form as text, so 5900 becomes "5900", and startAction
					// parses it back with Integer.parseInt.
					daf.set("tcpPort", ""+service.getTcpPort());
				}
			}
			else
			{
				Trace.logError("ServiceView:init", "no read rights");
				markUnauthorized(request);
			}
		}	
		catch(SQLException sqle)
		{
			Trace.logError("ServiceView:init", "(ServiceView) Failed to initialize action", sqle);
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
		}
	}

	@Override
	public ActionForward startAction(final ActionMapping mapping, 
									 final ActionForm form,
									 final ActionErrors errors, 
									 final HttpServletRequest request)
	{
		Trace.logInfo("ServiceView:startAction", "entered");
		
		final DynaActionForm daf = (DynaActionForm)form;
		final String szOID = request.getParameter("oid");	
		
		try
		{
			// The finally block ends the transaction on every path, including the early return to
			// "failure".
			transaction.begin();
			
			Service service = Service.getServiceByOid(transaction, Long.parseLong(szOID));
			
			try
			{
				// If "actionOnServiceProblem" is null, the Integer cast and unboxing throw an
				// exception that is swallowed here, and the port is still saved.
				service.setFailAction(((Integer)daf.get("actionOnServiceProblem")).intValue());
			}
			catch (Exception e)
			{
				// ignore, possible not in the list depending on type of service
			}
			// A non-numeric port throws NumberFormatException, which escapes this method, though
			// the finally block still ends the transaction.
			service.setTcpPort(Integer.parseInt((String)daf.get("tcpPort")));
			service.save(transaction);			
		}
		catch(SQLException sqle)
		{
			Trace.logError("ServiceView:init", "(ServiceView) Failed to initialize action", sqle);
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
			// The transaction is marked rollback-only before transaction.end() runs in the finally
			// block.
			transaction.setRollbackOnly();
			return (mapping.findForward("failure"));
		}
		finally
		{
			transaction.end();
		}

		return mapping.getInputForward();
	}
	
	/**
	 * Always returns true, and the setter below takes no value and changes nothing.
	 */
	public boolean getAutoLaunch()
	{
		return true;
	}

	public void setAutoLaunch(){}
}
