package com.valtarex.dsview.server.action.reports.auditlog.emailnotifications;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.EmailNotification;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * <p>
 * AddEmailNotificationCompleteWizardPage
 * 
 * This class is the last page of the Add Email Notification wizard. In its
 * navigate method, it will create a new EmailNotification and fill it with the user 
 * input.  After this wizard, a new EmailNotification will be in the database.
 */
public class AddEmailNotificationCompleteWizardPage extends WizardPage
{
	@Inject
	protected static TransactionManager transaction;

	/**
	 * Only a NAV_NEXT step saves anything; other directions go straight to the base navigation.
	 */
	@Override
	public String navigate(String szDir, HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
	{
		if (szDir.equals(NAV_NEXT))
		{
			try
			{
				// The transaction begun here is always closed in the finally block, both on
				// success and after a database error.
				transaction.begin();
				
				EmailNotification en = 
					GlobalInjectService.getService(EmailNotification.class);
				
				// The notification is bound to the user's active domain, which is the domain the
				// list and edit actions later check.
				en.setDomainId(User.getThreadUser().getActiveDomainId());
				en.setSubject((String) waf.get("subject"));
				en.setFromAddress((String) waf.get("fromaddress"));
				en.setToAddress((String) waf.get("toaddress"));
				en.setNotifyEvents((String) waf.get("notifyevents"));
				en.setNotifyUnitGroups((String) waf.get("notifyUnitGroups"));
				// The save uses the open transaction, so it commits or rolls back together with
				// transaction.end().
				en.save(transaction);
			}
			catch (SQLException sqle)
			{
				Trace.logError("AddEmailNotificationCompletedWizardPage:navigate", 
					"Unable to save Email Notification to the database", sqle);
				ae.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
				// Marking rollback before end() stops a partly written notification from being
				// committed; "failed" is returned without calling the base navigation.
				transaction.setRollbackOnly();
				return "failed";
			}
			finally
			{
				transaction.end();
			}
		}				

		// Reached after a successful save, or for any direction other than NAV_NEXT.
		return super.navigate(szDir, request, waf, ae);
	}
}
