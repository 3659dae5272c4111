/*
 * Loads one audit log entry by the oid in the form and puts it on the request as item, but only if
 * the viewer's active domain is allowed to see it. Both read and write access require the audit
 * log view right.
 */
package com.valtarex.dsview.server.action.reports.auditlog;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.AuditLogEntry;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class AuditEntryAction extends AbstractDSViewAction {
	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_AUDIT_LOG_VIEW");
	}

	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_AUDIT_LOG_VIEW");
	}
	
	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{
		DynaActionForm daf = (DynaActionForm) form;

		try
		{
			long lCurrentUsersDomainId = User.getThreadUser().getActiveDomainId();
			// The form's oid must hold a Long; it names the entry to show.
			long lOidGiven = ((Long) daf.get("oid")).longValue();
			
			AuditLogEntry ale = AuditLogEntry.find(lOidGiven);
			
			if (ale == null)
			{
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.entry.notfound"));
				markInError(request);
				return;
			}
			
			// Entries without a domain may only be viewed from the top-level domain
			if (ale.getDomainId() == -1)
			{
				if (lCurrentUsersDomainId != Domain.findTopLevelDomain().getOid())
				{
					markUnauthorized(request);
					return;
				}
			}
			else
			{
				// An entry with a domain is shown only from that same active domain: an entry of
				// domain 7 is refused from domain 8, even when domain 8 is the top level.
				if (ale.getDomainId() != lCurrentUsersDomainId)
				{
					markUnauthorized(request);
					return;
				}
			}

			request.setAttribute("item", ale);
		}
		catch (SQLException sqle)
		{
			errors.add(ActionErrors.GLOBAL_ERROR,new ActionError("errors.db"));
		}
	}
	
	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{		
		// All loading happens in init, so starting the action just returns to the input page.
		return mapping.getInputForward();
	}
}
