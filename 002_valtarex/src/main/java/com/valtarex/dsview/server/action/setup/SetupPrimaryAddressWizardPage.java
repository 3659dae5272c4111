/*
 * On moving forward from the primary-address page, this step connects to the entered address and
 * port through SSLHelper. It keeps the first certificate of the returned chain in the form under
 * "cert", and the backup setup page later sends it with the registration. If the chain cannot be
 * fetched, the step returns "failed" with a could-not-contact error. Otherwise navigation
 * continues through the superclass.
 */
package com.valtarex.dsview.server.action.setup;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.socket.SSLHelper;

import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class SetupPrimaryAddressWizardPage extends SetupWizardPage {

	public String navigate(
			String szNav,
			HttpServletRequest request,
			WizardActionForm afb,
			ActionErrors ae)
	{
		if (szNav.equalsIgnoreCase(NAV_NEXT))
		{
			String szAddress = (String) afb.get("address");
			int nPort = ((Integer) afb.get("port")).intValue();

			// Assume the worst
			afb.set("cert", null);

			/* Load the certificate for display on the next page */
			try
			{
				/* Get the certificate chain */
				Trace.logInfo("SetupPrimaryAddressWizardPage:navigate", 
					      "Get the certificate chain for Primary Server");

				// "cert" was cleared just above, so a failed fetch leaves it null instead of
				// keeping a certificate from an earlier address.
				X509Certificate x509cChain[] = (X509Certificate[]) SSLHelper.getCertificateChain(szAddress, nPort);

				/* Grab the first cert */
				X509Certificate certX509 = x509cChain[0];

				Trace.logInfo("SetupPrimaryAddressWizardPage:navigate", 
					      "Got the certificate for the Primary Server. "+
					      "SubjectDN="+certX509.getSubjectDN());
				
				/* Save it for display on the next page */
				afb.set("cert", certX509);
			}
			catch(ExceptionRequestFailed erf)
			{
				Trace.logInfo("SetupPrimaryAddressWizardPage:navigate", 
					      "Failed to get certificate. Navigate next to failure");

				ae.add("failReason", new ActionError("errors.regbackup.couldNotContactPrimary"));
				// Returns before super.navigate, so the superclass navigation does not run when
				// the primary cannot be reached.
				return "failed";
			}
		}

		// Reached for every direction other than next, and after a successful fetch.
		return(super.navigate(szNav, request, afb, ae));
	}
}
