/*
 * Runs bulk actions on the active domain's email notifications and builds their list view.
 * startAction reads an action name and a comma-separated oid string from the form. Inside one
 * transaction it either deletes each matching notification or sends a test email for it, and it
 * turns mail failures into per-item errors. completeAction loads the domain's notifications into
 * request attributes, sorted and filtered according to the "emailnotifications" custom view.
 */
package com.valtarex.dsview.server.action.reports.auditlog.emailnotifications;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.EmailNotification;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.EmailNotificationService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.StringTokenizer;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.internet.AddressException;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * <p>
 * EmailNotificationListAction
 * 
 * This class is responsible for actions on the list of EmailNotifications
 * of the active domain.
 * Its possible actions are the following:
 * <li>DELETE - Deletes a set of EmailNotifications</li>
 * <li>TEST - Tests the EmailNotification by sending a test email</li>
 */
public class EmailNotificationListAction extends AbstractDSViewAction
{
	/**
	 * The manager is injected into a static field, so every instance of this action shares it, and
	 * startAction pairs begin with end in finally.
	 */
	@Inject
	protected static TransactionManager transaction;
	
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
	
	/**
	 * There is nothing to prepare here, because the list is built in completeAction.
	 */
	@Override
	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{
	}

	@Override
	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		DynaActionForm daf = (DynaActionForm) form;

		// Any action other than DELETE or TEST only checks that each oid belongs to the domain.
		String szAction = (String) daf.get("action");

		try
		{
			transaction.begin();
			long lUserDomainId = User.getThreadUser().getActiveDomainId();
			// run actions for each item in the oids attribute in form
			StringTokenizer st = new StringTokenizer((String) daf.get("oids"), ",");
			while (st.hasMoreTokens())
			{
				// StringTokenizer skips empty parts, so "3,,7" yields oids 3 and 7, and each token
				// must parse as a plain long.
				long lOid = Long.parseLong(st.nextToken());
				EmailNotification en = EmailNotification.find(transaction, lOid);
				// Oids with no matching notification are skipped silently.
				if (en == null)
					continue;

				long lEmailNotificationDomainId = en.getDomainId();
				// A foreign-domain oid aborts the whole request, and deletes before it are rolled
				// back.
				if (lEmailNotificationDomainId != lUserDomainId)
				{
					transaction.setRollbackOnly();
					return sendUnauthorized(mapping, request);
				}
		
				if (szAction.equals("DELETE"))
				{
					// The delete runs in the shared transaction, which a later SQL error in this
					// request marks rollback-only along with everything else.
					en.delete(transaction);
				}
				else if (szAction.equals("TEST"))
				{
					String szSubject = en.getSubject();
					String szSmtpAddress = EmailNotificationService.getSmtpAddress();
					// Without an SMTP address, only this item gets an error naming its subject,
					// and the loop moves on to the next oid.
					if (szSmtpAddress == null || szSmtpAddress.length() == 0)
					{
						errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("emailnotifications.send.failed.invalidSmtpAddress", szSubject));
						continue;
					}
					// AddressException and SendFailedException are subclasses of
					// MessagingException, so they must be caught before it.
					try
					{
						EmailNotificationService.testEmailNotification(en);
					}
					catch (AddressException ae)
					{
						errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("emailnotifications.send.failed.addressFormat"));
					}
					catch (SendFailedException sfe)
					{
						boolean bIsAddressError = false;
						
						Address[] aInvalidAddresses = sfe.getInvalidAddresses();
						// A null array gives the general failure message. A non-null but empty
						// array adds no message for this item.
						if (aInvalidAddresses != null)
						{
							bIsAddressError = true;
							for (int nAddress = 0; nAddress < aInvalidAddresses.length; nAddress++)
							{
								String szAddress = aInvalidAddresses[nAddress].toString();
								errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
										"emailnotifications.send.failed.invalidAddresses", szSubject, szAddress));
							}
						}												
						if (!bIsAddressError)
							errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
									"emailnotifications.send.failed.general", szSubject));
					}
					catch (MessagingException me)
					{
						errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
								"emailnotifications.send.failed.general", szSubject));						
					}
				}
			}
		}
		catch (SQLException sqle)
		{
			Trace.logError("EmailNotificationListAction:startAction", "A database error has occurred");
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
			transaction.setRollbackOnly();
		}
		finally
		{
			transaction.end();
		}

		// Any error, including a single failed test, leads to "genericError", but only after every
		// oid has been processed.
		return errors.size() > 0 ? mapping.findForward("genericError") : mapping.getInputForward();
	}

	@Override
	public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		DSViewI18n.getResourceBundle();
		ActionUtils.CustomView cv = ActionUtils.getCustomView("emailnotifications");
		// The filter fields are "subject" followed by the view's columns; for example, view fields
		// "toaddress,fromaddress" give "subject,toaddress,fromaddress".
		String szFilterFields = "subject," + cv.getFields();
		request.setAttribute("viewColumns", cv.getFields());
		request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
		
		String szSort = ActionUtils.getParameter(request, "sort", "subject");

		request.setAttribute("sort", szSort);
		// Only rows whose m_lDomainId equals the active domain id are listed, ordered by the
		// requested sort column, which defaults to subject.
		List list = ActionUtils.getList(request, EmailNotification.class, "m_lDomainId = ?", new Object[] 
            { Long.valueOf(User.getThreadUser().getActiveDomainId()) }, szSort, szFilterFields, true);

		request.setAttribute("items", list);
	}
		
}
