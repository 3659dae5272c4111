/*
 * Loads one email notification by the form's oid, checks that it belongs to the thread user's
 * active domain, and puts it in the request as "selectedEmailNotification". init also fills the
 * form from the notification when asked, and adds maps of selectable audit events and of global
 * unit groups owned by the active domain. startAction reads that same request attribute, copies
 * the submitted form values onto it and saves it, so it depends on init having stored the
 * notification earlier in the request. Database errors are logged and reported as "errors.db".
 */
package com.valtarex.dsview.server.action.reports.auditlog.emailnotifications;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.EmailNotification;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * <p>EditEmailNotificationAction</p>
 * 
 * This action is responsible for editing an existing email notification.  Only one item (email notification) may be passed in.
 */
public class EditEmailNotificationAction extends AbstractDSViewAction
{

	/**
	 * Reading needs the domain audit log view right, while writing (saving an edit) needs the edit
	 * right.
	 */
	@Override
	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_AUDIT_LOG_VIEW");
	}

	@Override
	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_AUDIT_LOG_EDIT");
	}

	@Override
	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{
		DynaActionForm daf = (DynaActionForm) form;
		try 
		{
			
			EmailNotification en = EmailNotification.find(((Long) daf.get("oid")).longValue());
			// A notification owned by another domain gets the same not-found error as a missing
			// one, and init returns before any lists are built.
			if (en == null || en.getDomainId() != User.getThreadUser().getActiveDomainId()) 
			{
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.emailnotifications.notfound"));
				markInError(request);
				return;
			}
			
			request.setAttribute("selectedEmailNotification", en);
	
			// Form values come from the stored notification only when bInitializeForm is set;
			// otherwise the values the user submitted stay in the form.
			if(bInitializeForm)
			{
				ActionUtils.copyProperties(daf, en);
			}
			
			HashMap hmAvailEvents = new HashMap();
			AuditEvent[] aaeAuditEvents = AuditEvent.getAuditEventsArray();			
			for(int nEvent = 0; nEvent < aaeAuditEvents.length; nEvent++)
			{
				AuditEvent aeAuditEvent = aaeAuditEvents[nEvent];
				// Keys swap ':' for '.', so a category and id of "A:1" becomes "A.1". Unlike the
				// add wizard's events page, repeated names are not skipped here, so every event
				// gets an entry.
				String szCategoryEventId = aeAuditEvent.getCategoryAndId().replace(':', '.');
				hmAvailEvents.put(szCategoryEventId, aeAuditEvent.getName());
			}
			daf.set("availevents", hmAvailEvents);
			
			
			String szSort = ActionUtils.getParameter(request, "sort", "name");
			request.setAttribute("sort", szSort);
			List list = UnitGroup.findAll();
			HashMap hmAvailGroups = new HashMap();
			for(int i=0; i<list.size(); i++)
			{
				UnitGroup entry = (UnitGroup)list.get(i);
				// As in the add wizard, only global groups owned by the active domain are listed.
				if (!(entry.isRoot()) && entry.isGlobal()
						&& entry.getOwnerId() == User.getThreadUser().getActiveDomainId())
				{
					// The key is the group's oid as a decimal string, and the value is its
					// hierarchy name.
					hmAvailGroups.put(""+entry.getOid(), entry.getHiearchyName());
				}
			}
			daf.set("availUnitGroups", hmAvailGroups);
			
		} catch (SQLException sqle) 
		{
			Trace.logError("EditEmailNotificationAction:init", "A database error has occurred", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
	}

	@Override
	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		DynaActionForm daf = (DynaActionForm) form;
		try
		{
			EmailNotification en = (EmailNotification) request.getAttribute("selectedEmailNotification");
			// Every entry of the submitted form map is copied onto the notification, which is then
			// saved without a transaction argument, unlike the add wizard.
			ActionUtils.copyProperties(en, daf.getMap());
			en.save();
		} 
		catch (SQLException sqle) 
		{
			Trace.logError("EditEmailNotificationAction:startAction", "A database error has occurred", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
		// Whether or not the save failed, control returns to the input page, and any failure
		// travels in errors.
		return mapping.getInputForward();
	}
}
