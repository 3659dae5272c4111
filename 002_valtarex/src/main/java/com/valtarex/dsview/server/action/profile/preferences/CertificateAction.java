/*
 * Lets the current user replace or remove the X.509 certificate on their own account. init rejects
 * a missing or virtual user and puts the user's oid into the form. It also stores the user and any
 * existing certificate as the request attributes "user" and "cert". startAction works inside one
 * transaction from the shared TransactionManager: it deletes any existing certificate and then, if
 * a file was uploaded, parses it and saves it as the new certificate. An upload that does not
 * parse marks the transaction rollback-only and adds a field error. When no errors are present, a
 * user-modified audit event is logged.
 */
package com.valtarex.dsview.server.action.profile.preferences;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.upload.FormFile;

/**
 * Allow the user to modify their certificate.
 */
public class CertificateAction extends AbstractDSViewAction
{
	/**
	 * The field is static and injected, so every instance and call uses the same
	 * TransactionManager.
	 */
	@Inject
	protected static TransactionManager transaction;

	public void init(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request,
			boolean bInitializeForm)
	{
		DynaActionForm daf = (DynaActionForm) form;
		try
		{
			User user = User.getThreadUser();

			// A null or virtual user gets a global error, and the request is marked in error
			// before any form field is set.
			if (user == null || user.isVirtual())
			{
				errors.add(ActionErrors.GLOBAL_ERROR,
						new ActionError("errors.user.notfound"));

				markInError(request);

				return;
			}

			if (user.getActiveDomainId() != User.getThreadUser()
					.getActiveDomainId())
			{
				markUnauthorized(request);

				return;
			}

			// The oid is stored in the form as a Long under "userId".
			daf.set("userId", new Long(user.getOid()));

			request.setAttribute("user", user);

			Certificate cert = user.getCertificate();

			if (cert != null)
			{
				request.setAttribute("cert", cert);
			}
			else
			{
				// The attribute is removed when the user has no certificate, so startAction's null
				// check finds nothing to delete.
				request.removeAttribute("cert");
			}
		}
		catch (SQLException ex)
		{
			errors.add(ActionErrors.GLOBAL_ERROR,
					new ActionError("errors.db"));
			markInError(request);
		}
	}

	public ActionForward startAction(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request)
	{
		DynaActionForm daf = (DynaActionForm) form;

		try
		{
			transaction.begin();

			User user = (User) request.getAttribute("user");
			Certificate cert = (Certificate) request.getAttribute("cert");

			if (cert != null)
			{
				// The old certificate is deleted before the upload is examined, so a submit with a
				// null file only removes the certificate. A bad file still has this delete in the
				// same transaction that is marked rollback-only.
				cert.delete(transaction);

				request.removeAttribute("cert");
			}

			FormFile ffCertificate = (FormFile) daf.get("certificate");

			if (ffCertificate != null)
			{
				cert = GlobalInjectService.getService(Certificate.class);
				cert.setUser(user);

				X509Certificate x509c = convertToCertificate(ffCertificate
						.getFileData());

				// convertToCertificate returns null whenever the bytes cannot be parsed as a
				// certificate.
				if (x509c == null)
				{
					transaction.setRollbackOnly();

					ResourceBundle rb = DSViewI18n.getResourceBundle();

					errors.add("certificate", new ActionError(
							"errors.certificate.format", rb
									.getString("users.accounts.certificate.label.cert")));
				}
				else
				{
					cert.setX509Certificate(x509c);
					cert.save(transaction);

					request.setAttribute("cert", cert);
				}
			}

			// The check counts every entry in the errors collection, including any it held when
			// startAction was called. The thread user's name is logged as the acting user and the
			// edited user's name as the event argument.
			if (errors.size() == 0)
			{
				String szAdmin = User.getThreadUser().getName();

				AuditLogService.log(User.getThreadUser()
						.getActiveDomain(), AuditEvent.EVENT_USER_MODIFIED,
						szAdmin, new String[] { user.getName() });
			}
		}
		catch (SQLException ex)
		{
			errors.add(ActionErrors.GLOBAL_ERROR,
					new ActionError("errors.db"));
			transaction.setRollbackOnly();
		}
		catch (IOException ex)
		{
			errors.add(ActionErrors.GLOBAL_ERROR,
					new ActionError("errors.db"));
		}
		finally
		{
			// end() runs on every path, including the field-error and exception paths.
			transaction.end();
		}
		return mapping.getInputForward();
	}

	/**
	 * Parses the uploaded bytes with a "X509" CertificateFactory, which accepts DER or Base64 PEM
	 * encoding, and returns null on CertificateException.
	 */
	private X509Certificate convertToCertificate(byte[] abyCert)
	{
		try
		{
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			ByteArrayInputStream bais = new ByteArrayInputStream(abyCert);

			return (X509Certificate) cf.generateCertificate(bais);
		}
		catch (CertificateException e)
		{
			return null;
		}
	}
}
