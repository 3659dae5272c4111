/*
 * Streams the server certificate's RSA public key to the browser as a PEM download. execute admits
 * only users who hold domain right 0 and belong to the top-level domain. It takes the key size
 * from an "sslsettings" request attribute (1024 when there is none), loads the certificate of that
 * size and names the file from its issuer DN. It then writes the key through
 * createRSAPublicKeyPEM, which CertificateExportAction also uses for files. A null return tells
 * Struts the response has been written; caught errors forward to "genericError".
 */
package com.valtarex.dsview.server.action.system.server.certificate;

import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.StringUtilities;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.sql.SQLException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetPEMCertificateAction extends Action
{

    /*---------------------------------------------------------
    / GetPEMCertificateAction::execute
    /---------------------------------------------------------*/
    public ActionForward execute(
        ActionMapping actionMapping,
        ActionForm actionForm,
        HttpServletRequest request,
        HttpServletResponse response)
        throws IOException
    {
        // setup errors
        ActionErrors ae = new ActionErrors();

        try
        {
            User user = User.getThreadUser();
            // Lacking right 0 or not being a top-level domain member rejects the user; errors are
            // saved here and the method returns before anything is written.
            if (!user.getDomainRights().hasRight(0) || !user.isTopLevelDomainMember())
            {
                Trace.logInfo("GetPEMCertificateAction:execute", "Unauthorized user");
                ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
                saveErrors(request, ae);
                return (actionMapping.findForward("genericError"));
            }

            Trace.logInfo("GetPEMCertificateAction:execute", "Creating PEM object using existing X509 certificate");
            // The default applies only when no settings object is on the request; a present object
            // must carry a numeric sslEncryptSize or parseInt throws.
            int sslEncryptSize = 1024;
            Settings set = (Settings) request.getAttribute("sslsettings");
            if (set != null)
                sslEncryptSize = Integer.parseInt(set.getProperties().getProperty("sslEncryptSize"));

            Certificate certificate = Certificate.findByOwnerAndLength((DSViewServer) null, sslEncryptSize);

            // FIXME: This needs to obtain the certificate from cryptosrv
            X509Certificate x509c = certificate.getX509Certificate();

            Trace.logInfo("---------The X509Certificate is: ---------", x509c.toString());

            Trace.logInfo("GetPEMCertificateAction:execute", "Setting Content Type and Header in response");
            // The same issuer-based naming as the file export: issuer "O=Org, CN=host" gives
            // "host.pem".
            String szFileName = x509c.getIssuerDN() + ".pem";
            int cnIndex = szFileName.indexOf("CN=");
            if (cnIndex != -1)
            {
                szFileName = szFileName.substring(cnIndex + 3);
            }
            response.setContentType("application/pem");
            // "attachment" makes the browser save the body as a file under the derived name
            // instead of showing it.
            response.setHeader("content-disposition", "attachment;filename=\"" + szFileName + "\"");

            Trace.logInfo("GetPEMCertificateAction:execute", "Writing PEM to OutputStream of response");
            ServletOutputStream sos = response.getOutputStream();
            Writer ps = new OutputStreamWriter(sos, Charset.forName("UTF-8"));
            // create the pem file
            createRSAPublicKeyPEM(x509c, ps);

            // clean up
            ps.flush();
            // Closing the writer also closes the servlet output stream, which commits the
            // download.
            ps.close();
        }
        catch (SQLException ex)
        {
            // Database and security failures are collected into ae rather than rethrown, so the
            // shared check below handles both.
            Trace.logError("GetCsrAction:execute", "Failed: Database error", ex);
            ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        catch (GeneralSecurityException ex)
        {
            Trace.logError("GetCsrAction:execute", "Security exception", ex);
            ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.certificate.csrError"));
        }

        // were there any errors?
        if (ae.size() != 0)
        {
            // Any collected error forwards to "genericError" with the errors saved on the request.
            saveErrors(request, ae);
            return (actionMapping.findForward("genericError"));
        }

        // Returning null means Struts does no forwarding, because the body has already been
        // written.
        return null;
    }

    /*---------------------------------------------------------
    / GetPEMCertificateAction::createRSAPublicKeyPEM
    /---------------------------------------------------------*/
    public static void createRSAPublicKeyPEM(X509Certificate cert, Writer out) throws NoSuchAlgorithmException, InvalidKeySpecException,
        CertificateEncodingException, IOException
    {
        char[] certChars;

        // The public key's standard encoding (for an X.509 key, SubjectPublicKeyInfo DER) is
        // Base64-encoded, then framed by BEGIN/END PUBLIC KEY lines.
        certChars = StringUtilities.encodeAsBase64(cert.getPublicKey().getEncoded()).toCharArray();

        out.write("-----BEGIN PUBLIC KEY-----\n");

        int len = 64;
        int offset = 0;
        int currentCount = 0;
        char[] temp = new char[len];

        // Writes one char at a time and starts a new line after every 64, so a 216-char encoding
        // gives lines of 64, 64, 64 and 24.
        for (int index = 0; index < certChars.length; index++)
        {

            out.write(certChars, index, 1);
            currentCount++;

            if (currentCount >= len)
            {
                out.write("\n");
                currentCount = 0;
            }
        }

        // currentCount resets at 64, so it is always below 64 here and this newline is always
        // written, ending the last line; for a length that is an exact multiple of 64 that line is
        // empty.
        if (currentCount < len)
        {
            out.write("\n");
        }

        out.write("-----END PUBLIC KEY-----\n");
    }
}
