/*
 * Edits one existing location. init looks the record up by the form's OID, checks that it is a
 * location in the user's active domain, and stores it as the "location" request attribute. When
 * asked to initialize the form, init also copies the record's properties into it. startAction
 * takes that request attribute, copies the submitted form values onto it, saves it and writes an
 * audit entry. startAction returns the input page whether or not the save succeeded.
 */
package com.valtarex.dsview.server.action.units.locations;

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

public class ModifyLocationAction extends AbstractDSViewAction
{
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
		Trace.logInfo("ModifyLocationAction:init", "entered");

		DynaActionForm daf = (DynaActionForm) form;

		try
		{
			// The form's oid property is read as a Long.
			SiteLocDept location = SiteLocDept.find(((Long) daf.get("oid")).longValue());
			// 3 is the SiteLocDept type for locations
			if (location == null || location.getType() != 3)
			{
				Trace.logInfo("ModifyLocationAction:init", "Location record not found");
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.location.notfound"));
				markInError(request);
				return;
			}
			// A record from another domain is marked unauthorized and never stored on the request,
			// so it reaches neither the form nor startAction.
			if (location.getDomainId() != User.getThreadUser().getActiveDomainId())
			{
				Trace.logInfo("ModifyLocationAction:init", "Location domain does not match user's domain");
				markUnauthorized(request);
				return;
			}

			request.setAttribute("navLocation", "units.locations.location.name");
			request.setAttribute("location", location);

			// Type is set on every call, not only on initialization, so the form always carries
			// the location code.
			daf.set("type", new Integer(3));

			// Copying only on initialization keeps the stored values from overwriting what the
			// user just submitted.
			if (bInitializeForm)
			{
				ActionUtils.copyProperties(daf, location);
			}
		}
		catch (SQLException sqle)
		{
			Trace.logError("ModifyLocationAction:init", "DB Exception", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
			markInError(request);
		}
	}

	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		DynaActionForm daf = (DynaActionForm) form;
		try
		{
			// Uses the record init stored on this same request; every matching form property, type
			// included, replaces the stored value.
			SiteLocDept location = (SiteLocDept) request.getAttribute("location");
			ActionUtils.copyProperties(location, daf.getMap());				
			location.save();
			
			AuditLogService.log(
					User.getThreadUser().getActiveDomain(), 
					AuditEvent.EVENT_UNIT_LOCATION_MODIFIED, 
					User.getThreadUser().getName(), 
					new String[]{location.getName()});
		}
		catch (SQLException sqle)
		{
			Trace.logError("ModifyLocationAction:startAction", "DB Exception", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
		// The input page is returned on success and on failure; in the failure case errors holds
		// the database message.
		return mapping.getInputForward();
	}
}
