package com.valtarex.dsview.server.action.reports.auditlog.emailnotifications;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.service.audit.AuditEvent;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

/**
 * <p>
 * AddEmailNotificationEventsWizardPage
 * 
 * This class is the events page of the Add Email Notification wizard. In its
 * navigate method, it will store a convenient list of all AuditEvents in
 * the WizardActionForm for use on the events page of the wizard.  
 */
public class AddEmailNotificationEventsWizardPage extends WizardPage
{
	@Override
	public String navigate(String szDir, HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
	{
		if (szDir.equals(NAV_NEXT))
		{
			HashMap hmAvailEvents = new HashMap();
			AuditEvent[] aaeAuditEvents = AuditEvent.getAuditEventsArray();			
			for(int nEvent = 0; nEvent < aaeAuditEvents.length; nEvent++)
			{
				AuditEvent aeAuditEvent = aaeAuditEvents[nEvent];
				// Colons in the category and id become dots, so "a:b" is stored under the key
				// "a.b".
				String szCategoryEventId = aeAuditEvent.getCategoryAndId().replace(':', '.');
				// Events that share a display name appear only once; the first event with a given
				// name keeps its key, and later ones are dropped.
				if (!hmAvailEvents.containsValue(aeAuditEvent.getName()))
					hmAvailEvents.put(szCategoryEventId, aeAuditEvent.getName());
			}
			// The page reads the events from the form under "availevents".
			waf.set("availevents", hmAvailEvents);
		}
		
		return super.navigate(szDir, request, waf, ae);
	}
}
