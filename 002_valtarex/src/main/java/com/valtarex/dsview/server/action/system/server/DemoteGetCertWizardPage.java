package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.socket.SSLHelper;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * <P>This wizard page takes the information from the previous wizard page and
 * retrieves the security certificate from the primary server for the user to 
 * approve.</P>
 */
public class DemoteGetCertWizardPage extends WizardPage
{
    /** This is a context for trace purposes */
    public static final String TRACE_CTXT = "DemotePrimaryAddressWizardPage";
    
    /**
     * This method is overridden to retrieve the primary server's certificate and
     * choose the next page depending on the result.
     * @see com.valtarex.dsview.server.action.WizardPage#action(javax.servlet.http.HttpServletRequest, com.valtarex.dsview.server.action.WizardActionForm, org.apache.struts.action.ActionErrors)
     */
    @Override
    public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
    {
        // Any failure falls through to the general failure page.
        String nextPage = "generalFailure";
        String primaryIp = (String) waf.get("primaryIp");
        // The port must be set on the form as an Integer or this cast throws.
        int primaryPort = ((Integer) waf.get("primaryPort")).intValue();
        
        // Attempt to get the certificate chain
        try
        {
            Trace.logInfo(TRACE_CTXT, "Retrieve the certificate chain for Primary Server at " 
                          + primaryIp + ":" + primaryPort);
            Certificate[] certChain = SSLHelper.getCertificateChain(primaryIp, primaryPort);
            // Only the leaf certificate, at index 0, is shown for approval.
            X509Certificate certX509 = (X509Certificate)certChain[0];
            Trace.logInfo(TRACE_CTXT, "Got the certificate for the Primary Server. SubjectDN=" 
                    + certX509.getSubjectDN());
            // Place the certificate in the template and ensure the next page is the correct page
            waf.set("cert", certX509);
            request.setAttribute("cert", certX509);
            nextPage = "confirmCert";
        }
        catch (ExceptionRequestFailed erf)
        {
            Trace.logInfo(TRACE_CTXT, "Failed to retrive certificate from primary.");
            ae.add("failReason", new ActionError("errors.regbackup.couldNotContactPrimary"));
            // Place a null certificate into the template so we know that the certificate is
            // unavailable
            waf.set("cert", null);
            nextPage = "generalFailure";
        }
        return(nextPage);
    }
}
