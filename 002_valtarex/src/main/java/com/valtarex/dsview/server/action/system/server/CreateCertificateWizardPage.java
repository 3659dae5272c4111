/*
 * Wizard step that, on Next, replaces this server's certificate. It checks that the user is a
 * top-level domain member and builds an X.500 subject from the form. It then makes a key pair of
 * the configured length, stores the new certificate in place of the server's existing ones inside
 * a transaction, and installs it in the HTTPS configuration. Only once the transaction has ended
 * without errors does it write an audit event and send the certificate and private key in a system
 * message. Every other direction goes straight to the base wizard navigation.
 */
package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.SysMsgHndlr;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.HttpsConfiguration;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.security.PKIHelper;
import com.google.inject.Inject;

import java.security.KeyPair;
import java.sql.SQLException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * <P>This wizard page takes the information from the previous wizard page and
 * creates a new certificate for this server.</P>
 */
public class CreateCertificateWizardPage extends WizardPage
{
	/**
	 * Static and shared by all instances; begun at the start of Next handling and ended in
	 * finally, including on the early returns.
	 */
	@Inject
	protected static TransactionManager transaction;
    /**
     * The navigate method is overridden to ensure the next button takes the user 
     * to the correct page
     * @see com.valtarex.dsview.server.action.WizardPage#navigate(java.lang.String, javax.servlet.http.HttpServletRequest, com.valtarex.dsview.server.action.WizardActionForm, org.apache.struts.action.ActionErrors)
     */
    @Override
    public String navigate(String szDirection, HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
    {
        // For the next button, it is a special case
        if (!szDirection.equals(NAV_NEXT))
        {
            // Only NAV_NEXT is intercepted; any other direction leaves certificates untouched.
            return(super.navigate(szDirection, request, waf, ae));
        }
        Certificate certificate = null;
        // Create the certificate
		try {
			transaction.begin();
			// check for authorization locally for servers to take this action
			if (!User.getThreadUser().isTopLevelDomainMember()) {
				Trace.logInfo("GetCsrAction:perform", "Unauthorized user");
				ae.add(
						ActionErrors.GLOBAL_ERROR,
						new ActionError("errors.unauthorized"));
				// Returning inside the try still runs finally, so the transaction is ended before
				// "failed" reaches the wizard.
				return "failed";
			}
			StringBuffer sbSubject = new StringBuffer();
			Trace
					.logInfo("CreateCertificateWizardPage:navigate",
							"Creating subject for new Certificate from form data");
			// Values are quoted as given, e.g. CN="srv1",O="Org",L="City",ST="State",C="US"; OU is
			// inserted only when non-null and non-empty.
			sbSubject.append("CN=\"" + waf.get("commonName") + "\"");
			sbSubject.append(",O=\"" + waf.get("organization") + "\"");
			String szOU = (String) waf.get("organizationalUnit");
			if (szOU != null && szOU.length() != 0) {
				sbSubject.append(",OU=\"" + szOU + "\"");
			}

			sbSubject.append(",L=\"" + waf.get("city") + "\"");
			sbSubject.append(",ST=\"" + waf.get("state") + "\"");
			sbSubject.append(",C=\"" + waf.get("country") + "\"");
			Trace.logInfo("CreateCertificateWizardPage:navigate",
					"Certificate subject=" + sbSubject);
			Trace.logInfo("CreateCertificateWizardPage:navigate",
					"Getting a database connection");
			/* Get a certificate object, generate the security certificate and save */
			certificate = GlobalInjectService.getService(Certificate.class);
			Trace.logInfo("CreateCertificateWizardPage:navigate",
					"Creating public/private KeyPair");
			// Key size follows the HTTPS configuration: 2048 and 1024 are handled, and any other
			// value returns an empty page name without creating a certificate.
			int certificateLength = HttpsConfiguration.instance().getCertificateLength();
			KeyPair kp = null;
			if (certificateLength == 2048) {
				kp = PKIHelper.getKeyPairFor2048();
			} else if (certificateLength == 1024) {
				kp = PKIHelper.getKeyPair();
			} else {
				return "";
			}

			certificate.setPrivateKey(kp.getPrivate());
			Trace.logInfo("CreateCertificateWizardPage:navigate",
					"Generating new X509Certificate");
			certificate.setX509Certificate(PKIHelper.generateCertificate(
					sbSubject.toString(), kp));
			/* Make this a DSViewServer file, associate it with this server */
			DSViewServer dsvs = DSViewServer.getThisServer(transaction);

			certificate.setDSViewServer(dsvs);
			Trace.logInfo("CreateCertificateWizardPage:navigate",
					"Deleting existing Certificates for " + dsvs.getName());
			// Existing certificates of this server matching the new certificate's length are
			// deleted in the same transaction before the new one is saved.
			Certificate.deleteAllByOwnerAndLength(transaction,dsvs, certificate
					.getCertificateLength());
			Trace.logInfo("CreateCertificateWizardPage:navigate",
					"Saving new Certificate for " + dsvs.getName());
			certificate.save(transaction);
			Trace.logInfo("CreateCertificateWizardPage:navigate",
					"Commiting changes to the database");
			Trace
					.logInfo("CreateCertificateWizardPage:navigate",
							"Updating HTTPS configuration with new Certificate");
			HttpsConfiguration hc = HttpsConfiguration.instance();
			// The HTTPS configuration is updated inside the try, before the transaction ends.
			hc.setCertificateChain(certificate.getPrivateKey(), certificate
					.getX509CertificateChain());

		} catch (SQLException ex) {
			transaction.setRollbackOnly();
			Trace.logError("CreateCertificateWizardPage:navigate",
					"Database Error", ex);
			ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		} finally{
			transaction.end();
		}
		// Any error in ae returns "failed" with no audit entry or message. Past this check no
		// SQLException occurred, so certificate is non-null.
		if (ae.size() > 0) {
			return "failed";
		}
        // The audit event records the new certificate's SHA-1 and MD5 thumbprints, in that order.
        String[] aszParameters = {certificate.getSHA1Thumbprint(), certificate.getMD5Thumbprint()};
        AuditLogService.log(AuditEvent.EVENT_SERVER_CERTIFICATE_UPDATED,
                User.getThreadUser().getName(),
                aszParameters);
        
        try
        {
            HashMap hm = new HashMap();
            hm.put("certificate", certificate.getCertificate()); 
            hm.put("privatekey", certificate.getPrivateKey());
            // A send failure is only logged; the wizard still moves on to the next page.
            SysMsgHndlr.sendMessage(2, hm);
        }
        catch (ExceptionRequestFailed ex)
        {
            Trace.logError("CreateCertificateWizardPage:navigate","Failed to send update cert message", ex);
        }

        // Forward onto the next page
        return(super.navigate(szDirection, request, waf, ae));
    }
}
