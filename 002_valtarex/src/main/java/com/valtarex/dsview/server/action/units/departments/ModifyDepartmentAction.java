/*
 * Edits an existing department of the user's active domain, found by the form's "oid". init
 * rejects records that are missing or not of type 2 as errors, and records from another domain as
 * unauthorized. Otherwise it puts the record on the request as "department" and can copy it into
 * the form. startAction reads that request attribute, so it needs init to have run first on the
 * same request and passed its checks. It copies the form's values onto the record, saves it,
 * audits, and returns to the input page.
 */
package com.valtarex.dsview.server.action.units.departments;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.SiteLocDept;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Struts action class for the departments:modify action. Purpose is to modify an
 * existing department.
 * 
 */
public class ModifyDepartmentAction extends AbstractDSViewAction
{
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
		
	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{
		Trace.logInfo("ModifyDepartmentAction:init", "entered");
		
		DynaActionForm daf = (DynaActionForm) form;
		
		try
		{
			SiteLocDept department = SiteLocDept.find(((Long) daf.get("oid")).longValue());
			
			// Type 2 marks a department, so a location or site record with this oid is reported as
			// not found.
			if(department == null || department.getType() != 2)
			{
				Trace.logInfo("ModifyDepartmentAction:init", "Department record not found");
				errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.department.notfound"));
				markInError(request);
				return;
			}
			
			if(department.getDomainId() != User.getThreadUser().getActiveDomainId())
			{
				Trace.logInfo("ModifyDepartmentAction:init", "Department domain does not match user's domain");
				markUnauthorized(request);				
				return;
			}
			
			request.setAttribute("navLocation", "units.departments.department.name");
			request.setAttribute("department", department);
			
			// This is set on every call, not only when initializing, so the form always carries
			// type 2 when its map is copied onto the record.
			daf.set("type", Integer.valueOf(2));
			
			if (bInitializeForm)
			{
				// The stored values overwrite the form only when initializing, so the user's edits
				// are kept otherwise.
				ActionUtils.copyProperties(daf, department);
			}
		}
		catch(SQLException sqle)
		{
			Trace.logError("ModifyDepartmentAction:init", "DB Exception", sqle);
			errors.add("org.apache.struts.action.GLOBAL_ERROR",  new ActionError("errors.db"));
			markInError(request);
		}
	}
	
	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		DynaActionForm daf = (DynaActionForm) form;
		
		try
		{
			// This is the record init placed on the request after its not-found and domain checks.
			SiteLocDept department = (SiteLocDept) request.getAttribute("department");
			
			// Every entry of the form's map is copied onto the record before the save.
			ActionUtils.copyProperties(department, daf.getMap());
	        department.save();
	        
			// The audit entry uses the name after the copy, so it records the new name.
			AuditLogService.log(
					User.getThreadUser().getActiveDomain(), 
					AuditEvent.EVENT_UNIT_DEPT_MODIFIED, 
					User.getThreadUser().getName(), 
					new String[] { department.getName() });
		}
		catch(SQLException sqle)
		{
			Trace.logError("ModifyDepartmentAction:startAction", "DB Exception", sqle);
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));			
		}

		// The input page is returned after both success and a database error.
		return (mapping.getInputForward());
	}
	
}
