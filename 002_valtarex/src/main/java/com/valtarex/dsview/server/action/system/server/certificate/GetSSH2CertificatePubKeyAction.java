/*
 * Streams the server's RSA public key to the browser in SSH2 public key file format. execute uses
 * the same access check, key-size choice and issuer-based naming as the PEM download. It also
 * loads the certificate's private key, because createRSAPublicKeyPEM builds an SSH key pair from
 * both keys with the SSH library classes before formatting the public half.
 * CertificateExportAction calls that static method too, to write the key to a file. A null return
 * means the response was written; caught database or security errors forward to "genericError".
 */
package com.valtarex.dsview.server.action.system.server.certificate;

import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.lib.debug.Trace;
import com.maverick.ssh.SshRsaPrivateCrtKey;
import com.maverick.ssh2.Ssh2RsaPublicKey;
import com.sshtools.publickey.SshKeyPair;
import com.sshtools.publickey.SshPublicKeyFile;
import com.sshtools.publickey.SshPublicKeyFileFactory;

import java.io.IOException;
import java.io.PrintStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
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

public class GetSSH2CertificatePubKeyAction extends Action
{
    /**
     * Context label used for every trace entry from execute.
     */
    private final String TRACE_CONTEXT = "GetSSH2CertificatePubKeyAction";

	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// setup errors
		ActionErrors ae = new ActionErrors();

		try {
            User user = User.getThreadUser();
            // A user missing right 0 or outside the top-level domain is rejected before any key is
            // loaded.
            if(!user.getDomainRights().hasRight(0) || !user.isTopLevelDomainMember())
            {
                Trace.logInfo(TRACE_CONTEXT,"Execute() Unauthorized user");
                ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
                saveErrors(request, ae);
                return (actionMapping.findForward("genericError"));
            }

		    Trace.logInfo(TRACE_CONTEXT,"execute() Creating PEM object using existing X509 certificate");
            // The default applies only when the request carries no "sslsettings" object; otherwise
            // its sslEncryptSize must parse as an integer.
            int sslEncryptSize = 1024;
            Settings set = (Settings) request.getAttribute("sslsettings");
            if(set != null)
                sslEncryptSize = Integer.parseInt(set.getProperties().getProperty("sslEncryptSize"));

            Certificate certificate = Certificate.findByOwnerAndLength((DSViewServer) null, sslEncryptSize);

            // FIXME: This needs to obtain the certificate from cryptosrv
            X509Certificate x509c = certificate.getX509Certificate();
            // A second lookup with the same owner and size supplies the private key, which the SSH
            // key pair needs alongside the public key.
            PrivateKey x509PrivateKey = Certificate.findByOwnerAndLength((DSViewServer) null, sslEncryptSize).getPrivateKey();

            Trace.logInfo(TRACE_CONTEXT,"execute() Setting Content Type and Header in response");

			 // The name is cut to the text after the first "CN=", with ".pub" appended first, so
			 // issuer "O=Org, CN=host" gives "host.pub".
			 String szFileName = x509c.getIssuerDN() + ".pub";
			 int cnIndex = szFileName.indexOf("CN=");
			 if (cnIndex != -1)
			 {
				 szFileName = szFileName.substring(cnIndex + 3);
			 }
			 response.setContentType ("application/pub");
			 response.setHeader("content-disposition","attachment;filename=\"" + szFileName + "\"");

			 Trace.logInfo(TRACE_CONTEXT,"execute() Writing SSH2 public key to OutputStream of response");
			 ServletOutputStream sos = response.getOutputStream();
			 // PrintStream writes the formatted key bytes unchanged to the response.
			 PrintStream ps = new PrintStream(sos);
			 // write the public key file
			 createRSAPublicKeyPEM(x509c, x509PrivateKey, ps);

			 // clean up
			 ps.flush();
			 // Closing the PrintStream also closes the servlet output stream.
			 ps.close();
		 }
	 catch (SQLException ex) {
		 // Database and security failures are collected into ae so the single check below reports
		 // them.
		 Trace.logError(TRACE_CONTEXT,"execute() Failed: Database error", ex);
		 ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
	 } catch (GeneralSecurityException ex)
	 {
		 Trace.logError(TRACE_CONTEXT,"execute() Security exception", ex);
		 ae.add(ActionErrors.GLOBAL_ERROR,
				 new ActionError("errors.certificate.SSH2PublicKey"));
	 }

	 // were there any errors?
	 if (ae.size() != 0) {
		 saveErrors(request, ae);
		 return (actionMapping.findForward("genericError"));
	 }

	 // Null tells Struts not to forward, because the key file is already in the response body.
	 return null;


	}

	public static void createRSAPublicKeyPEM(X509Certificate cert,PrivateKey privKey,PrintStream out)
	throws NoSuchAlgorithmException, InvalidKeySpecException,CertificateEncodingException, IOException
	{
        // The certificate must hold an RSA key and the private key must be an RSAPrivateCrtKey;
        // otherwise the casts throw ClassCastException, which execute does not catch.
        PublicKey pubKey = cert.getPublicKey();
        SshRsaPrivateCrtKey sshPrivCrtKey = new SshRsaPrivateCrtKey(
                ((RSAPrivateCrtKey) privKey).getModulus(),
                ((RSAPrivateCrtKey) privKey).getPublicExponent(),
                ((RSAPrivateCrtKey) privKey).getPrivateExponent(),
                ((RSAPrivateCrtKey) privKey).getPrimeP(),
                ((RSAPrivateCrtKey) privKey).getPrimeQ(),
                ((RSAPrivateCrtKey) privKey).getCrtCoefficient());
        // The public half is built from the certificate's key, not derived from the private key.
        Ssh2RsaPublicKey sshPublicKey = new Ssh2RsaPublicKey(
                ((RSAPublicKey) pubKey).getModulus(),
                ((RSAPublicKey) pubKey).getPublicExponent());
        SshKeyPair skp;
        // The two keys are paired, but only the pair's public key is formatted below.
        skp = SshKeyPair.getKeyPair(sshPrivCrtKey, sshPublicKey);
        SshPublicKeyFile pubFile = SshPublicKeyFileFactory.create(skp.getPublicKey(), "", 0);
        // getFormattedKey returns the complete key file contents as bytes, written in one call.
        byte[] rawPubKey = pubFile.getFormattedKey();
        out.write(rawPubKey, 0, rawPubKey.length);

    }
}
