/*
 * Adds a certificate pasted into the form as Base64 text to the end of the X.509 chain stored for
 * an auth server. startAction loads the server by oid, creates its certificate record when it has
 * none, and rejects a chain that already holds 16 entries. It then parses and appends the new
 * certificate, stores the form's ip value under a property keyed by the new entry's position, and
 * saves both records before writing an audit entry. All of this runs in one transaction; on
 * success the browser is redirected back to the input page for the same oid.
 */
package com.valtarex.dsview.server.action.users.authserver;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.util.StringUtilities;
import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class AcceptCertificateAction extends AbstractDSViewAction {

	@Inject 
	protected static TransactionManager transaction;

	public void init(ActionMapping mapping,
			ActionForm form,
			ActionErrors errors,
			HttpServletRequest request,
			boolean bInitializeForm)
	{
		Trace.logInfo("AcceptCertificateAction:init", "Entered");
	}

	public ActionForward startAction(ActionMapping mapping,
			ActionForm form,
			ActionErrors errors,
			HttpServletRequest request)
	{
		Trace.logInfo("AcceptCertificateAction:startAction", "Entered");

		DynaActionForm daf = (DynaActionForm)form;

		// The oid names the auth server to edit and is reused in the redirect at the end.
		Long lOid = (Long) daf.get("oid");

		try {
			transaction.begin();

			AuthServer authServer = AuthServer.find(lOid.longValue());

			if(authServer == null) {
				errors.add(ActionErrors.GLOBAL_ERROR,
						new ActionError("errors.authserver.notfound"));
				return sendInError(mapping);
			}

			Certificate cert = authServer.getCertificate();
			// Starts empty so that a server with no certificate gets a one-entry chain below.
			X509Certificate[] x509certs = new X509Certificate[0];

			if(cert == null) {
				// The new certificate record is linked to the server here and saved along with the
				// rest of the changes.
				cert = GlobalInjectService.getService(Certificate.class);
				cert.setAuthServer(authServer);
			} else {
				x509certs = cert.getX509CertificateChain();
				if (x509certs.length == 16) {
					errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
							"errors.certificate.max"));
					return sendInError(mapping);
				}
			}
			
			Trace.logInfo("AcceptCertificateAction:startAction", "Getting Certificate");

			CertificateFactory cf = CertificateFactory.getInstance("X509");

			byte[] abyCert = StringUtilities.decodeBase64((String) daf.get("certificate"));
			ByteArrayInputStream bais = new ByteArrayInputStream(abyCert);
			X509Certificate newCert = (X509Certificate) cf.generateCertificate(bais);

			// The new chain is one longer than the old one, so a server with 3 certificates gets a
			// 4-entry chain whose last slot holds the parsed certificate.
			X509Certificate[] newChain = new X509Certificate[x509certs.length + 1];

			System.arraycopy(x509certs, 0, newChain, 0, x509certs.length);

			newChain[newChain.length - 1] = newCert;

			cert.setX509CertificateChain(newChain);
			// The property index matches the certificate's position: appending to a 3-entry chain
			// stores the ip under ip.3, and a first certificate uses ip.0.
			authServer.setProperty("ip." + (newChain.length - 1),
					(String) daf.get("ip"));
			cert.save(transaction);
			authServer.save(transaction);

			String szAdmin = User.getThreadUser().getName();
			AuditLogService.log(authServer.getDomain(),
					AuditEvent.EVENT_AUTHSERVER_MODIFIED,
					szAdmin,
					new String[] { authServer.getName() });
		} catch (ExceptionInvalidArgument eia) {
			Trace.logError(
					"AcceptCertificateAction:startAction",
					"Bad Base64 Data?",
					eia);

			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
			return sendInError(mapping);
		} catch (CertificateException ce) {
			Trace.logError("AcceptCertificateAction:startAction",
					"Bad Cert Data?", ce);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
			return sendInError(mapping);
		} catch (SQLException sqle) {
			transaction.setRollbackOnly();
			Trace.logError("AcceptCertificateAction:startAction",
					"DB Error", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
			return sendInError(mapping);
		} finally {
			// Runs on every exit, including the early returns for a missing server or a full
			// chain, so the transaction is always ended.
			transaction.end();
		}

		// redirect back to the input page for this object
		return new ActionForward(mapping.getInputForward().getPath() + "?oid=" + lOid, true);
	}

}
