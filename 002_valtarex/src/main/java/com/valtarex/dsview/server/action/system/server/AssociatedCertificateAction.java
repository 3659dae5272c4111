package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.DSViewServerAuthentication;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.StringUtilities;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.URL;
import java.security.KeyFactory;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.sql.SQLException;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Shows the SSL certificate of an associated DSView Server next to the one stored
 * in the database, and on confirmation fetches and stores that server's private key.
 */
public class AssociatedCertificateAction extends AbstractDSViewAction
{
    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#init(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest, boolean)
     */
    @Override
	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
                     HttpServletRequest request, boolean bInitializeForm)
    {
        // The oid comes from the form and may be null; null means "look up the primary server"
        // further down.
        Long lOid = (Long) ((DynaActionForm)form).get("oid");

        // the associated-primary-certificate page always looks up the primary server
        String url = request.getRequestURI();
        // Takes the last path segment without its extension, so
        // "/x/associated-primary-certificate.do" gives "associated-primary-certificate"; a URI
        // with no dot would make substring throw.
        String subUrl = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
        if (subUrl.equalsIgnoreCase("associated-primary-certificate"))
        {
            // Clearing the oid forces the primary lookup even if the form carried an oid.
            lOid = null;
        }

        // can't be zero
        if (lOid !=  null && lOid.longValue() == 0)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.invalid", "Argument"));
            markInError(request);
        }
        else
        {
            DSViewServer dsvs = null;
            try
            {
                // they want to know their own certificate
                request.setAttribute("localServer", DSViewServer.getThisServer());
                if (lOid !=  null)
                {
                    dsvs = DSViewServer.find(lOid.longValue());
                }
                else
                {
                    // Role 1 is treated as the primary server here and in the other actions of
                    // this package.
                    dsvs = DSViewServer.find("m_nRole = ?", new Integer(1));
                }
            }
            catch (SQLException sqle)
            {
                // reported below as a database error since dsvs stays null
            }

            // A null result covers both "no such server" and a swallowed SQLException, so both
            // show the same database error.
            if (dsvs == null)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                markInError(request);
            }
            else
            {
                // completeAction reads this attribute back, so it must be set whenever init
                // succeeds.
                request.setAttribute("otherServer", dsvs);
                ((DynaActionForm)form).set("oid", new Long(dsvs.getOid()));
            }
        }
    }

    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#startAction(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
     */
    @Override
	public ActionForward startAction(ActionMapping mapping, ActionForm form,
    		ActionErrors errors, HttpServletRequest request)
        {
        return mapping.getInputForward();
        }

    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#completeAction(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
     */
    @Override
	public void completeAction(ActionMapping mapping, ActionForm form,
    		ActionErrors errors, HttpServletRequest request)
    {
        DSViewServer dsvs = (DSViewServer) request.getAttribute("otherServer");
        // A primary target is reached through this server's primary address; any other server is
        // reached through its backup address.
        String szHost = ((dsvs.getRole() == 1) ? DSViewServer.getThisServer().getPrimaryAddress() : dsvs.getBackupAddress());
        String szCert = (String) ((DynaActionForm)form).get("certificate");
        X509Certificate cert = null;
        int certificateLength = 0;
        try
        {
            // get the ssl certificate for the Other DSView Server (or its backup)
            cert = (X509Certificate)SSLHelper.getCertificateChain(szHost, dsvs.getPort())[0];
            // The key length is read from the text of the key's toString, so it stays 0 if neither
            // "2048 bits" nor "1024 bits" appears.
            String publicKey = cert.getPublicKey().toString();
            int size2048 = publicKey.indexOf("2048 bits");
            int size1024 = publicKey.indexOf("1024 bits");
            if (size2048 != -1)
            {
                certificateLength = 2048;
            }

            // Checked after the 2048 test, so if both strings appear 1024 wins.
            if (size1024 != -1)
            {
                certificateLength = 1024;
            }
            
            ((DynaActionForm)form).set("certificate", StringUtilities.encodeAsBase64(cert.getEncoded()));
        }
        catch (Exception e)
        {
            // The confirmed-certificate branch below still runs with cert null and length 0.
            errors.add("sslCert", new ActionError("errors.system.server.certificate.notresponding"));
        }

        // The form value was captured before the fetched certificate overwrote it, so this is the
        // certificate the user confirmed on the earlier page; an empty value means display only.
        if (szCert != null && szCert.length() > 0)
        {
            DataInputStream dis = null;
            try
            {
                // Convert the input Base64 to a java.security.cert.X509Certificate
                CertificateFactory x509cf = CertificateFactory.getInstance("X509");
                X509Certificate httpsCert = (X509Certificate) x509cf.generateCertificate(new ByteArrayInputStream(
                        StringUtilities.decodeBase64(szCert)));

                // Open an SSL connection to the Other DSView Server
                String szURL = "https://" + szHost + ":" + dsvs.getPort() + "/dsview/server/get-private-key.do";
                URL url = new URL(szURL);
                HttpsURLConnection hurlc = (HttpsURLConnection) url.openConnection();
                DSViewServerAuthentication.setHeaders(hurlc);
                // only trust the certificate the user confirmed
                hurlc.setSSLSocketFactory(SSLHelper.getSSLSocketFactory(httpsCert));
                // Opening the stream performs the handshake, which fails unless the peer presents
                // the confirmed certificate.
                dis = new DataInputStream(hurlc.getInputStream());

                // The peer answers with one line holding the Base64 PKCS#8 private key.
                String szPK = dis.readLine();
                // Reuses the stored certificate of this length, or creates one bound to this
                // server if none exists.
                Certificate tmp = dsvs.refresh().getCertificate(certificateLength);
                if (tmp == null)
                {
                    tmp = GlobalInjectService.getService(Certificate.class);
                    tmp.setDSViewServer(dsvs);
                }
                // The certificate stored is the one fetched above, not the one the user confirmed;
                // the mismatch check at the end compares these.
                tmp.setX509Certificate(cert);
                tmp.setCertificateLength(certificateLength);
                
                // Assume that the public and private keys have the same algorithm
                String szAlg = cert.getPublicKey().getAlgorithm();

                // Now build the private key of the keypair using the algorithm and the
                // encoded private key generated at the Other DSView Server
                KeyFactory kf = KeyFactory.getInstance(szAlg);
                tmp.setPrivateKey(kf.generatePrivate
                                  (new PKCS8EncodedKeySpec
                                   (StringUtilities.decodeBase64(szPK))));
                tmp.save();
            }
            catch (Exception e)
            {
                // Any failure in fetching, decoding or saving leaves the database unchanged apart
                // from whatever was saved before the throw.
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.system.server.certificate.update"));
            }
            finally
            {
                // an error has already been reported, ignore any exception on close
                if (dis != null)
                {
                    try
                    {
                        dis.close();
                    }
                    catch (Exception e) {}
                }
            }
        }
        Trace.logInfo("AssociatedCertificateAction", "Get  https://" + szHost + ":" +dsvs.getPort() + "  client certificate length "+certificateLength);
     
        // Put the server's X509Certificate into the ServletRequest for display to user
        request.setAttribute("sslCert", cert);

        // get the certificate stored in the database
        Certificate dbCert = null;
        try
        {
            // Refreshed again so a key saved above is reflected in what is shown.
            dbCert = dsvs.refresh().getCertificate(certificateLength);
        }
        catch (Exception e)
        {
            dbCert = null;
        }
        if (dbCert == null)
        {
            errors.add("dbCert", new ActionError("errors.system.server.certificate.missing"));
        }
        else
        {
            request.setAttribute("dbCert", dbCert.getX509Certificate());
        }

        // if the certificate in the certificate store is not that of the HTTPS connection, we cannot trust the connection
        X509Certificate otherCert = (X509Certificate) request.getAttribute("dbCert");
        // Compared only when both sides exist; a missing side is reported by its own error
        // instead.
        if (otherCert != null && cert != null && !cert.equals(otherCert))
        {
            errors.add("dbCert", new ActionError("errors.system.server.certificate.mismatch"));
        }
    }

    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.Action#getReadRightsRule()
     */
    @Override
	public RightsRule getReadRightsRule()
    {
        // Viewing needs view rights; confirming needs edit rights.
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
    }

    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.Action#getWriteRightsRule()
     */
    @Override
	public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }
}
