/*
 * Lists the services of one unit and removes the services selected from that list. init lets only
 * top-level domain members in, and it puts the unit on the request as "item" when an oid is given.
 * startAction walks a comma-separated list of service ids and deletes each one in its own
 * transaction. completeAction gathers the view columns, page size and sort key, and the unit's
 * services for the page. Every database call goes through the static injected TransactionManager.
 */
package com.valtarex.dsview.server.action.units.common.properties;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Service;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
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
	@Inject
	protected static TransactionManager transaction;
	
	private static final String ACTION_REMOVE = "REMOVE";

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
		Trace.logInfo("ServicesListAction:init", "entered");
		
		DynaActionForm daf = (DynaActionForm)form;
		
		try
		{
			
			// Users outside the top-level domain are marked unauthorized, and nothing else is set
			// on the request.
			User user = User.getThreadUser();
			if (!user.isTopLevelDomainMember())
			{
				markUnauthorized(request);
				return;
			}
			
			String szOID = request.getParameter("oid");
			
			// The oid is optional here, and both a null and an empty value are skipped.
			if(szOID != null && szOID.length() > 0)
			{
				Unit unitTarget = Unit.find(Long.parseLong(szOID));
				request.setAttribute("item", unitTarget);
			}
		}
		catch(SQLException sqle)
		{
			Trace.logError("ServicesListAction:init", "(ServicesListAction) Failed to initialize action", sqle);
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
		}
	}

	public ActionForward startAction(ActionMapping mapping, 
									  ActionForm form,
									  ActionErrors errors, 
									  HttpServletRequest request)
	{
		DynaActionForm daf = (DynaActionForm) form;
		
		String szAction = (String)daf.get("action");

		Trace.logInfo("ServicesListAction:startAction", "action="+szAction);
		// The form's "oids" value is split on commas, so "12,40" deletes services 12 and 40, and
		// an empty value runs no loop at all.
		StringTokenizer st = new StringTokenizer((String)daf.get("oids"), ",");
		while (st.hasMoreTokens())
		{
			String szOid = st.nextToken();			
				
			// The action is compared without regard to case, so "remove" and "REMOVE" both match.
			// Any other action logs once and stops at the first id.
			if (szOid != null && szAction.equalsIgnoreCase(ACTION_REMOVE))
			{				
				Trace.logInfo("ServicesListAction:startAction", "Removing service ID="+szOid);
				try
				{
					// Each id gets its own begin and end. A database failure marks only that id's
					// transaction rollback-only, and the loop goes on with the next id.
					transaction.begin();
					Service service = Service.getServiceByOid(transaction, Long.parseLong(szOid));
					service.delete(transaction);
				}
				catch(SQLException sqle)
				{
					Trace.logError("ServicesListAction:init", "(ServicesListAction) Failed to initialize action", sqle);
					errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
					transaction.setRollbackOnly();
				}
				finally
				{
					transaction.end();
				}
			}
			else
			{
				Trace.logError("ServicesListAction:startAction", "Ignoring unsupported action="+szAction);
				break;
			}
		}
		
		// One failed id sends the whole request to "failure", even when other ids were deleted.
		if (errors.size() > 0)
		{
			return (mapping.findForward("failure"));
		}
		else
		{
			return (mapping.getInputForward());
		}
	}

	@Override
	public void completeAction(final ActionMapping mapping,
							   final ActionForm form,
							   final ActionErrors errors, 
							   final HttpServletRequest request)
	{
		Trace.logInfo("ServicesListAction:completeAction", "entered");
		
		ActionUtils.CustomView cv = ActionUtils.getCustomView("units.properties.services");
		request.setAttribute("viewColumns", cv.getFields());
		request.setAttribute("viewNumItems",  new Integer(cv.getItemsPerPage()));
		
		// The sort key comes from the "sort" parameter and falls back to "service".
		String szSort = ActionUtils.getParameter(request, "sort", "service");
		request.setAttribute("sort", szSort);
		
		String szOID = request.getParameter("oid");
		
		// Only null is skipped here. An empty oid reaches Long.parseLong and throws
		// NumberFormatException, whereas init skips it.
		if(szOID != null)
		{
			try
			{
				Unit unitTarget = Unit.find(transaction, Long.parseLong(szOID));
				List list = Service.getServicesByUnit(transaction, unitTarget);				
				request.setAttribute("items", list);
			}
			catch (SQLException sqle)
			{
				Trace.logError("ServicesListAction:completeAction", "(ServicesListAction) Failed to complete action", sqle);
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
			}
		}
	}
}
