/*
 * Handles the Next step of a certificate-import wizard. It checks that the thread user belongs to
 * the top-level domain, then parses the uploaded file as a PEM or binary PKCS7 bundle, or else as
 * a raw X.509 certificate. The import is accepted only if the first imported certificate has the
 * same public key as the server's stored certificate of the configured key length. On a match it
 * saves the new chain in a transaction, loads it into the HTTPS configuration, writes an audit
 * record with the thumbprints and notifies managed devices, then falls through to the default
 * navigation. Errors are gathered in the ActionErrors and turn into a "failed" result.
 */
package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.SysMsgHndlr;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.HttpsConfiguration;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;
import com.valtarex.pki.x509.CertHelper;
import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.upload.FormFile;

import sun.security.pkcs.PKCS7;

/**
 * Wizard page used to import a certificate to be used by HTTPS.
 */
public class ImportCertificateWizardPage extends WizardPage
{
    /**
     * Static and injected, so all instances share one manager; navigate begins it inside the try
     * and the finally block ends it on every path that leaves the try.
     */
    @Inject
    protected static TransactionManager transaction;

    /**
     * Start navigate to given page
     * @param szDirection the navigation direction
     * @param request HttpServletRequest
     * @param waf wizard action form
     * @param ae action errors (can be used to add action errors to display)
     * @return target page Id if success, "failed" otherwise
     */
    @Override
    public String navigate(String szDirection, HttpServletRequest request, 
        WizardActionForm waf, ActionErrors  ae)
    {
        // Only process next, do the other default functions for other actions
        if (!szDirection.equals(NAV_NEXT))
            return super.navigate(szDirection, request, waf, ae);

        // Declared outside the try because the audit and device notification below read it after
        // the transaction has ended.
        Certificate certificate = null;
                
        try
        {
            transaction.begin();
            
            //check if the user is top level
            User user = User.getThreadUser();
            // The early return still passes through finally, so the transaction is ended even for
            // a rejected user.
            if (!user.isTopLevelDomainMember())
            {
                Trace.logInfo("ImportCertificateWizardPage:navigate", "Unauthorized user");
                ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
                return "failed";
            }

            Trace.logInfo("ImportCertificateWizardPage:navigate", "Getting Certificate file to import");

            // get the certificate file and convert it to X509Certificate
            FormFile ffCertificate = (FormFile) waf.get("certToImport");
            // A read failure here raises IOException, which the outer handler reports as a
            // certificate format error.
            byte[] abyFileData = ffCertificate.getFileData();
            
            Trace.logInfo("ImportCertificateWizardPage:navigate", "Creating new X509Certificate from imported file");
            X509Certificate x509cNew[];
            // Any failure in either PKCS7 branch falls to the catch below, which retries the same
            // bytes as a single raw X.509 certificate.
            try
            {
                // if we have a base64 encoded file, use PKCS7 to decode things 
                if (abyFileData[0] == '-')
                {
                    // A leading '-' marks a PEM-style text file; the loop rebuilds only the base64
                    // body in sb.
                    StringBuffer sb = new StringBuffer();

                    // need to strip out the ---BEGIN CERTIFICATE--- and the ---END CERTIFICATE---
                    boolean bNewLine = true;
                    // bIgnoreLine is set for a line whose first character is '-' (the BEGIN/END
                    // markers) and cleared at the next line break.
                    boolean bIgnoreLine = false;
                    // For example, lines "-----BEGIN CERTIFICATE-----", "AAAA", "BBBB" and
                    // "-----END CERTIFICATE-----" leave sb as "AAAABBBB": line breaks are dropped
                    // and both marker lines are skipped.
                    for (int nIdx = 0; nIdx < abyFileData.length; nIdx++)
                    {
                        // Each byte maps to a char by a plain cast, which matches ASCII base64
                        // text.
                        char ch = (char)abyFileData[nIdx];
                        
                        if (bNewLine)
                        {
                            // Only the first character of a line decides whether it is a marker; a
                            // '-' later in a kept line is appended.
                            if (ch == '-')
                            {
                                bNewLine = false;
                                bIgnoreLine = true;
                            }
                            else if (ch == '\r' || ch == '\n')
                            {
                                // we just ignore
                            }
                            else
                            {
                                bNewLine = false;
                                sb.append(ch);
                            }
                        }
                        else
                        {
                            // A line break ends the current line, so the next character is tested
                            // again as a line start.
                            if (ch == '\r' || ch == '\n')
                            {
                                bNewLine = true;
                                bIgnoreLine = false;
                            }
                            else if (!bIgnoreLine)
                            {
                                sb.append(ch);
                            }
                        }
                    }
                    // The rebuilt text is base64-decoded and parsed as PKCS7, and the chain is
                    // taken from its certificates.
                    PKCS7 p7 = new PKCS7(StringUtilities.decodeBase64(sb.toString()));
                    x509cNew = CertHelper.findSubjectChain(p7.getCertificates());
                }
                else
                {
                    // try PKCS7 decode on binary
                    PKCS7 p7 = new PKCS7(abyFileData);
                    x509cNew = CertHelper.findSubjectChain(p7.getCertificates());
                }
            }
            catch(Exception ex)
            {
                // try raw x509 cert
                CertificateFactory cf = CertificateFactory.getInstance("X509");
                // CertificateFactory accepts DER or PEM-encoded X.509 input, so the original bytes
                // are passed rather than the stripped buffer; a failure raises
                // CertificateException for the outer catch.
                ByteArrayInputStream bais = new ByteArrayInputStream(abyFileData);
                // Only one certificate is produced here, so the stored chain becomes just that
                // certificate.
                x509cNew = new X509Certificate[]{(X509Certificate) cf.generateCertificate(bais)};
            }
    
            Trace.logInfo("ImportCertificateWizardPage:navigate", "Getting a database connection");
                    
            // get the public key from the current certificate
            int sslEncryptSize = 2048; // default
            // When present, this attribute selects which stored certificate to compare by key
            // length; without it 2048 is used.
            Settings set = (Settings)request.getAttribute("clientsslsettings");
            // validate pointer to settings
            if(set != null)
            {
            	// For example, a property of "4096" makes the lookup below ask for the server
            	// certificate of length 4096.
            	sslEncryptSize = Integer.parseInt(set.getProperties().getProperty("sslEncryptSize"));
            }
            DSViewServer dsvs = DSViewServer.getThisServer(transaction);   
            certificate = dsvs.getCertificateByLength(DSViewServer.getThisServer().getOid(), sslEncryptSize);       	

            X509Certificate x509cCurrent = certificate.getX509Certificate();
            PublicKey pkCurrent = x509cCurrent.getPublicKey();
            // Only index 0 of the imported chain is compared, so that certificate must be the one
            // issued for this server's existing key pair.
            PublicKey pkNew = x509cNew[0].getPublicKey();
    
            // compare the new certificate's public key with the current public key
            Trace.logInfo("ImportCertificateWizardPage:navigate", "Comparing public keys of imported certificate and existing certificate");
            // Matching keys keep the stored private key paired with the new certificate, since
            // only the chain is replaced below.
            if (!pkNew.equals(pkCurrent))
            {
                Trace.logInfo("ImportCertificateWizardPage:navigate", "Public keys do not match");
                ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.certificate.publicKeyMismatch"));
                return "failed";
            }
    
            Trace.logInfo("ImportCertificateWizardPage:navigate", "Saving new X509Certificate for " + dsvs.getName());
    
            // update the public key and chain of the current certificate
            certificate.setX509CertificateChain(x509cNew);
            // The save runs in the open transaction; an SQLException marks it rollback-only before
            // end() runs in the finally block.
            certificate.save(transaction);
        
            Trace.logInfo("ImportCertificateWizardPage:navigate", "Commiting changes to the database");
                    
            Trace.logInfo("ImportCertificateWizardPage:navigate", "Updating HTTPS configuration with new Certificate");
            HttpsConfiguration hc = HttpsConfiguration.instance();
            // The running HTTPS setup gets the unchanged private key together with the new chain.
            hc.setCertificateChain(certificate.getPrivateKey(), 
                certificate.getX509CertificateChain());
        }
        catch(IOException ex)
        {
            Trace.logError("ImportCertificateWizardPage:navigate", "Could not read imported file", ex);
            ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.certificate.format"));
        }
        catch(CertificateException ex)
        {
            Trace.logError("ImportCertificateWizardPage:navigate", "Could not create X509 certificate", ex);
            ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.certificate.format"));
        }
        catch(SQLException ex)
        {
            // Only database failures mark the transaction for rollback; format errors occur before
            // anything is saved.
            transaction.setRollbackOnly();
            Trace.logError("ImportCertificateWizardPage:navigate", "Failed to update database", ex);
            ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        finally
        {
            transaction.end();
        }
        
        // Any error recorded above stops here, before the audit and the notification; on the
        // success path certificate was set in the try.
        if (ae.size() > 0)
            return "failed";
        
        // The audit entry records the new certificate's SHA-1 and MD5 thumbprints under the
        // importing user's name.
        String aszParameters[]= { certificate.getSHA1Thumbprint(), certificate.getMD5Thumbprint() };
        AuditLogService.log(AuditEvent.EVENT_SERVER_CERTIFICATE_UPDATED, User.getThreadUser().getName(), aszParameters);
        
        // notify managed devices that certificate has been updated
        try
        {
            HashMap hm= new HashMap();
            hm.put("certificate",certificate.getCertificate());
            hm.put("privatekey", certificate.getPrivateKey());
            // The certificate and private key go to SysMsgHndlr in a map under the keys
            // "certificate" and "privatekey".
            SysMsgHndlr.sendMessage(2,hm);
        }
        catch (ExceptionRequestFailed erf)
        {
            // A failed send is only logged; the import still counts as done and navigation
            // continues.
            Trace.logError("ImportCertificateWizardPage:navigate", "Failed to send update cert message",erf);
        }
        
        // After a successful import, the default next-page handling decides the target page.
        return super.navigate(szDirection, request, waf, ae);
    }
}
