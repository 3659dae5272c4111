/*
 * Lists the locations of the user's active domain and handles bulk actions on selected ones, where
 * DELETE is the action that changes data. startAction parses a comma-separated list of OIDs and
 * checks each record inside one transaction. It deletes matching records when the action is DELETE
 * and writes one combined audit entry for the deleted names. completeAction loads the sorted,
 * filtered locations of the user's domain, with the custom view's columns and page size. The
 * transaction is ended in the finally block on every path, including the unauthorized return from
 * inside the loop.
 */
package com.valtarex.dsview.server.action.units.locations;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.SiteLocDept;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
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

public class LocationsListAction extends AbstractDSViewAction
{
	/**
	 * Static, so every instance uses the same manager; startAction brackets its work between begin
	 * and end.
	 */
	@Inject
	protected static TransactionManager transaction;
	
	/**
	 * Form action value that triggers deletion; with any other value the OIDs are only checked and
	 * nothing is changed.
	 */
	private static final String ACTION_DELETE = "DELETE";
	
	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_SITE_DEPT_LOC_EDIT");
	}

	public RightsRule getWriteRightsRule()
	{
		Trace.logInfo("LocationsListAction:init", "entered");
		return new RightsRule("DOMAIN_SITE_DEPT_LOC_EDIT");
	}

	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{
		request.setAttribute("navLocation", "units.locations.main.viewlocations");
	}

	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		DynaActionForm daf = (DynaActionForm) form;
		String szAction = (String) daf.get("action");
		Trace.logInfo("LocationsListAction:startAction", "action=" + szAction);
		try
		{
		    List touchedLocationsList = new ArrayList();
			transaction.begin();
			// StringTokenizer skips empty tokens, so "12,15,,40" yields 12, 15 and 40; each token
			// must parse as a long.
			StringTokenizer st = new StringTokenizer((String) daf.get("oids"), ",");
			while (st.hasMoreTokens())
			{
				long lOid = Long.parseLong(st.nextToken());
				Trace.logInfo("LocationsListAction:startAction", "Processing OID=" + lOid);
				SiteLocDept location = SiteLocDept.find(transaction, lOid);
				// 3 is the SiteLocDept type for locations
				if (location == null || location.getType() != 3)
				{
					Trace.logInfo("LocationsListAction:startAction", "Invalid location OID=" + lOid);
					continue;
				}
				Trace.logInfo("LocationsListAction:startAction", "Item name=" + location.getName() + " for OID=" + lOid);
				// A single OID from another domain aborts the request, and deletes done earlier in the
				// loop are rolled back.
				if (location.getDomainId() != User.getThreadUser().getActiveDomainId())
				{
					Trace.logError("LocationsListAction:startAction", "Item does not belong to the user's domain");
					transaction.setRollbackOnly();
					return sendUnauthorized(mapping, request);
				}

				if (szAction.equals(ACTION_DELETE))
				{
				    // The name is captured before delete so it can still go into the audit entry.
				    touchedLocationsList.add(location.getName());
					location.delete(transaction);
				}
			}
			// When nothing was deleted, because the action was not DELETE or every OID was
			// skipped, no audit entry is written.
			if (touchedLocationsList.size() > 0)
	        {
			    // names are joined with a NUL separator for the audit entry
			    String szLocations = "";
                // For names A, B and C the result is A, NUL, B, NUL, C; the separator goes only
                // between names, never after the last one.
                for (Iterator iter = touchedLocationsList.iterator(); iter.hasNext(); )
                {
                    szLocations += (String) iter.next();
                    if (iter.hasNext())
                    {
                        szLocations += '\0';
                    }
                }
	            AuditLogService.log(
	                    User.getThreadUser().getActiveDomain(), 
	                    AuditEvent.EVENT_UNIT_LOCATION_DELETED, 
	                    User.getThreadUser().getName(), 
	                    new String[]{szLocations});
	        }
		}
		catch (SQLException sqle)
		{
			// Setting rollback before end runs in finally undoes any deletes made before the
			// failure.
			transaction.setRollbackOnly();
			Trace.logError("LocationsListAction:startAction", "DB Exception", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
		finally
		{
			transaction.end();
		}
		// This check runs after the transaction has ended, so the input page is shown again only
		// when no error was added.
		if (errors.size() > 0)
		{
			return sendInError(mapping);
		}
		return mapping.getInputForward();
	}

	public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		Trace.logInfo("LocationsListAction:completeAction", "entered");

		// The "locations" custom view supplies both the visible columns and the page size of the
		// list page.
		ActionUtils.CustomView cv = ActionUtils.getCustomView("locations");
		request.setAttribute("viewColumns", cv.getFields());
		request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));

		// Sort falls back to name when the request has no sort parameter.
		String szSort = ActionUtils.getParameter(request, "sort", "name");
		request.setAttribute("sort", szSort);

		// Name is always filterable, followed by the view's columns; for fields "description" this
		// gives "name,description".
		String szFilterFields = "name," + cv.getFields();
		Trace.logInfo("LocationsListAction:completeAction", "Getting the list of locations from the database");
		// The query is limited to the location type and the active domain id, bound in the order
		// of the two placeholders.
		List list = ActionUtils.getList(
				request, 
				SiteLocDept.class,
				"m_nType = ? AND m_lDomainId = ?",
				new Object[] { new Integer(3), new Long(User.getThreadUser().getActiveDomainId()) }, 
				szSort,
				szFilterFields, true);
		Trace.logInfo("SitesListAction:completeAction", "Total locations=" + list.size());
		request.setAttribute("items", list);
	}
}
