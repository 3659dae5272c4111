/*
 * Creates a department in the current user's active domain. init sets the navigation location and
 * presets the form's type to 2. startAction builds a record of type 2 with the form's name and an
 * empty description, saves it, and writes an audit entry. It then forwards to the location saved
 * under "view-departments".
 */
package com.valtarex.dsview.server.action.units.departments;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.SiteLocDept;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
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

public class AddDepartmentAction extends AbstractDSViewAction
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
		DynaActionForm daf = (DynaActionForm) form;
		
		request.setAttribute("navLocation", "units.departments.main.viewdepartments");

		// Type 2 is the value this action saves, and the one that the department list and the
		// modify action look for.
		daf.set("type", new Integer(2));
	}
	
	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		DynaActionForm daf = (DynaActionForm) form;
		
		try
		{
			// The new record is obtained from GlobalInjectService instead of being constructed
			// here.
			SiteLocDept department = GlobalInjectService.getService(SiteLocDept.class);
			department.setDomain(User.getThreadUser().getActiveDomain());
			department.setName((String) daf.get("name"));
			department.setType(2);
			department.setDescription("");
			department.save();
			
			// The audit entry is written only after save returns, so a failed save leaves no audit
			// record.
			AuditLogService.log(
							User.getThreadUser().getActiveDomain(), 
							AuditEvent.EVENT_UNIT_DEPT_ADDED, 
							User.getThreadUser().getName(), 
							new String[] { department.getName() });
		}
		catch (SQLException sqle)
		{
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
			// On a database failure the user goes back to the input form with the error.
			return (mapping.getInputForward());
		}

		ActionForward af = ActionUtils.getSavedLocationForward(request, "view-departments");
		
		// If no location was saved under "view-departments", an error is added and the request is
		// sent to the error path, although the department has already been saved.
		if (af == null)
		{
			Trace.logError("AddDepartmentAction:startAction", "Could not find ActionForward for view-departments");
			errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.saveLocationUrl"));
			return sendInError(mapping);
		}
		else
		{
			return af;
		}			
	}
}
