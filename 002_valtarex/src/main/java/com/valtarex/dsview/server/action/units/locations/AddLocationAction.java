/*
 * Creates one location record in the user's active domain from the submitted name, writes an audit
 * entry for it, and then sends the user to the saved view-locations forward. init prepares the
 * form by fixing its type to the location code, and startAction builds, saves and audits the
 * record. A database failure returns the input page with a generic error. A missing saved forward
 * is logged and reported as an error instead.
 */
package com.valtarex.dsview.server.action.units.locations;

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

public class AddLocationAction extends AbstractDSViewAction
{

	/**
	 * Showing the add form and submitting it both need the same site, department and location edit
	 * right.
	 */
	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_SITE_DEPT_LOC_EDIT");
	}

	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_SITE_DEPT_LOC_EDIT");
	}

	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{		
		DynaActionForm daf = (DynaActionForm) form;
		
		// The locations list entry is the navigation location while the add form is shown.
		request.setAttribute("navLocation", "units.locations.main.viewlocations");
		
		// 3 is the SiteLocDept type for locations
		daf.set("type", new Integer(3));
	}

	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		DynaActionForm daf = (DynaActionForm) form;
		
		try
		{
			// The new record comes from the injection service, not a constructor; before save it
			// gets the user's active domain, the submitted name, the location type and an empty
			// description.
			SiteLocDept location = GlobalInjectService.getService(SiteLocDept.class);
			location.setDomain(User.getThreadUser().getActiveDomain());
			location.setName((String) daf.get("name"));
			location.setType(3);
			location.setDescription("");
			location.save();
			
			// The audit entry is written only after save returns without an SQLException, so a
			// failed insert leaves no audit record.
			AuditLogService.log(
					User.getThreadUser().getActiveDomain(), 
					AuditEvent.EVENT_UNIT_LOCATION_ADDED, 
					User.getThreadUser().getName(), 
					new String[]{location.getName()});
		}
		catch (SQLException sqle)
		{
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
			return mapping.getInputForward();
		}

		// If no saved forward is found, the new location is already saved and audited, yet the
		// request still ends in error.
		ActionForward af = ActionUtils.getSavedLocationForward(request, "view-locations");
		if (af == null)
		{
			Trace.logError("AddLocationAction:startAction", "Could not find ActionForward for view-locations");
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.saveLocationUrl"));
			return sendInError(mapping);
		}

		return af;
	}
}
