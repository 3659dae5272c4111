package com.valtarex.dsview.server.util;

import com.valtarex.dsview.server.auth.DSViewServerAuthentication;
import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.IOException;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;

import org.apache.struts.action.ActionForward;

/**
 * Checks an administrator's credentials on another server before this server registers with it:
 * a request signed as that administrator is sent to the server's server-to-server path, whose
 * authentication answers 401 when the credentials are refused and 505 when the versions differ.
 */
public class ValidateAdminCredentials
{
    private ValidateAdminCredentials()
    {
    }

    /**
     * Returns the HTTP response code of the signed request.
     *
     * @param szContextPath the context path of this web application, shared by the other server
     * @param szAddress the other server's address
     * @param nPort the other server's HTTPS port
     * @param x509cert the certificate of the other server, the only one trusted
     * @param szAdminName the administrator's name on the other server
     * @param szAdminPassword the administrator's password
     * @throws IOException if the other server cannot be reached
     */
    public static int httpsResponseCode(String szContextPath, String szAddress, int nPort,
            X509Certificate x509cert, String szAdminName, String szAdminPassword)
            throws IOException
    {
        HttpsURLConnection https = null;
        try
        {
            ActionForward actionForward = ActionServletDSView.findActionForward("xml-rpc-action");
            URL url = new URL("https", szAddress, nPort, szContextPath + actionForward.getPath());
            https = (HttpsURLConnection) url.openConnection();
            https.setSSLSocketFactory(SSLHelper.getSSLSocketFactory(x509cert));
            DSViewServerAuthentication.signAsAdmin(https, szAdminName, szAdminPassword,
                    HttpsConfiguration.instance().getCertificateLength());
            https.setRequestMethod("GET");
            https.setDoInput(true);

            int nCode = https.getResponseCode();
            Trace.logInfo("ValidateAdminCredentials:httpsResponseCode", "HTTP Response Code is " + nCode);
            return nCode;
        }
        finally
        {
            if (https != null)
            {
                https.disconnect();
            }
        }
    }
}
