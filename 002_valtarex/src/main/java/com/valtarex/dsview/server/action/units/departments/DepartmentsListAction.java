/*
 * Lists the departments of the user's active domain and deletes the ones selected. startAction
 * handles all the selected ids in one transaction. A department from another domain marks the
 * whole batch rollback-only and ends in an unauthorized response. The names of the deleted
 * departments are joined into one audit entry. completeAction loads the type 2 departments of the
 * active domain with the requested sort and filter fields.
 */
package com.valtarex.dsview.server.action.units.departments;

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

/**
 * Struts action class for the departments:list action. Purpose is to list all
 * available departments.
 * 
 */
public class DepartmentsListAction extends AbstractDSViewAction
{
	/**
	 * Static, so every instance and every request uses this one manager.
	 */
	@Inject
	protected static TransactionManager transaction;
	
	private static final String ACTION_DELETE = "DELETE";

	@Override
	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_SITE_DEPT_LOC_EDIT");
	}
		
	@Override
	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_SITE_DEPT_LOC_EDIT");
	}
	
	@Override
	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{
		Trace.logInfo("DepartmentsListAction:init", "entered");
		
		request.setAttribute("navLocation", "units.departments.main.viewdepartments");
	}

	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		DynaActionForm daf = (DynaActionForm) form;
		
		String szAction = (String)daf.get("action");

		Trace.logInfo("DepartmentsListAction:startAction", "action="+szAction);
		
   		try
    	{
   			// Collects the names of the deleted departments, so that one audit entry covers the
   			// whole batch.
   			List touchedDeptList = new ArrayList();
			// One transaction spans every id, unlike the per-id transactions in the services list.
			transaction.begin();
			StringTokenizer st = new StringTokenizer((String)daf.get("oids"), ",");
			while (st.hasMoreTokens())
			{
				// A non-numeric token throws NumberFormatException, which escapes this method,
				// though the finally block still ends the transaction.
				long lOid = Long.parseLong(st.nextToken());
				
				Trace.logInfo("DepartmentsListAction:startAction", "Processing OID="+lOid);
				
				SiteLocDept dept = SiteLocDept.find(transaction, lOid);
				// Only records of type 2 are handled as departments; missing ids or other types
				// are logged and skipped.
				if(dept != null && dept.getType() == 2)
				{
					Trace.logInfo("DepartmentsListAction:startAction", "Item name="+dept.getName()+" for OID="+lOid);
					
					//Ensure that the domain of the item belongs to user's domain
					if (dept.getDomainId() != User.getThreadUser().getActiveDomainId())
					{
						Trace.logError("DepartmentsListAction:startAction", "Item does not belong to the user's domain");
						transaction.setRollbackOnly();
						return sendUnauthorized(mapping, request);
					}
					// The action must equal "DELETE" exactly, including case. Any other action
					// still runs the domain checks but changes nothing.
					if (szAction.equals(ACTION_DELETE))
					{
						touchedDeptList.add(dept.getName());
						dept.delete(transaction);
					}
				}
				else
				{
					Trace.logInfo("DepartmentsListAction:startAction", "Invalid department OID="+lOid);
				}
			}
			if(touchedDeptList.size() > 0)
			{
				// The names are joined with a '\0' separator and no trailing separator, so "A" and
				// "B" become "A\0B", which is passed as a single audit argument.
				String szDepartments = "";
				Iterator iter = touchedDeptList.iterator();
				while(iter.hasNext())
				{
					szDepartments += (String)iter.next();
					if(iter.hasNext())
					{
						szDepartments += '\0';
					}
				}
				AuditLogService.log(
						User.getThreadUser().getActiveDomain(), 
						AuditEvent.EVENT_UNIT_DEPT_DELETED, 
						User.getThreadUser().getName(), 
						new String[] { szDepartments });
			}
    	}
    	catch(SQLException sqle)
    	{
    		Trace.logError("DepartmentsListAction:startAction", "DB Exception", sqle);
    		errors.add("org.apache.struts.action.GLOBAL_ERROR",  new ActionError("errors.db"));
    		transaction.setRollbackOnly();
    	}
    	finally
    	{
    		transaction.end();
    	}

		// A database error sends the request to the error path; otherwise the list page is shown
		// again.
		if (errors.size() > 0)
		{
			return sendInError(mapping);
		}
		else
		{
			return mapping.getInputForward();
		}
	}
	
	@Override
	public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		Trace.logInfo("DepartmentsListAction:completeAction", "entered");

		ActionUtils.CustomView cv = ActionUtils.getCustomView("departments");
		request.setAttribute("viewColumns", cv.getFields());
		request.setAttribute("viewNumItems",  new Integer(cv.getItemsPerPage()));

		String szSort = ActionUtils.getParameter(request, "sort", "name");
		request.setAttribute("sort", szSort);

		// The name is always a filter field, so view fields "description" give "name,description".
		String szFilterFields = "name," + cv.getFields();
		
		Trace.logInfo("DepartmentsListAction:completeAction", "Getting the list of departments from the database");
		
		// The two placeholders are bound in order, to type 2 and to the active domain id, so only
		// this domain's departments are listed.
		List list = ActionUtils.getList(
										request, 
										SiteLocDept.class, 
										"m_nType = ? AND m_lDomainId = ?", 
										new Object[] { new Integer(2), new Long(User.getThreadUser().getActiveDomainId()) }, 
										szSort, 
										szFilterFields, true);
		
		Trace.logInfo("DepartmentsListAction:completeAction", "Total departments=" + list.size());
		
		request.setAttribute("items", list);
	}
	
}
