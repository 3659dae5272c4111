/*
 * Serves the server SSL settings page and, on submit, either writes the server certificate's
 * public key as a PEM file, writes an SSH2 public key file, or saves the submitted settings and
 * announces them with a system message. init puts the values the page renders into request
 * attributes: the 1024- and 2048-bit certificates, a Settings object under "sslsettings" (built
 * for the thread user when the request has none), a PCI flag and save-button visibility.
 * startAction reads that same "sslsettings" attribute and branches on the "exportType" parameter.
 * Both export helpers pick the certificate by the settings' "sslEncryptSize" and hand the encoding
 * to the static writers of GetPEMCertificateAction and GetSSH2CertificatePubKeyAction. Results and
 * errors go back through request attributes and the passed ActionErrors.
 */
package com.valtarex.dsview.server.action.system.server.certificate;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.system.server.PciComplianceAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.SysMsgHndlr;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class CertificateExportAction extends AbstractDSViewAction
{
    /**
     * Injected statically by Guice and passed to Settings.save in the update branch, so it must be
     * set before settings can be stored.
     */
    @Inject protected static TransactionManager transaction;
    
    /*---------------------------------------------------------
    / AbstractDSViewAction::getReadRightsRule
    /---------------------------------------------------------*/
    public RightsRule getReadRightsRule()
    {
    	// Right name the base action checks for read access; the write rule below uses the
    	// matching edit right.
    	return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
    }
    
    /*---------------------------------------------------------
    / AbstractDSViewAction::getWriteRightsRule
    /---------------------------------------------------------*/
    public RightsRule getWriteRightsRule()
    {
    	return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }

    /*---------------------------------------------------------
    / AbstractDSViewAction::init
    /---------------------------------------------------------*/
    public void init(
        ActionMapping mapping,
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request,
        boolean bInitializeForm)
    {
        try
        {
            DynaActionForm daf = (DynaActionForm) form;

            // initialize the form attributes
            Settings set = (Settings) request.getAttribute("sslsettings");
            // Both key lengths are looked up with a null owner so the page can show either
            // certificate whatever size is configured.
            request.setAttribute("databaseCert", Certificate.findByOwnerAndLength((DSViewServer) null, 1024).getX509Certificate());
            request.setAttribute("databaseCert2048", Certificate.findByOwnerAndLength((DSViewServer) null, 2048).getX509Certificate());
            // A new Settings is owned by and targets the thread user, and is stored back on the
            // request so later code in this request finds the same object.
            if (set == null)
            {
                // the java action has yet to load the settings, so create
                // them now.  this is done for the populate renderer
                User u = User.getThreadUser();
                set = new Settings();
                set.setOwnerId(u.getOid());
                set.setTargetId(u.getOid());
                set.setName("sslsettings");

                request.setAttribute("sslsettings", set);
            }

            // flag PCI compliance mode for the page
            if ( PciComplianceAction.NO_SECURE_PAGES_CACHE)
            {
                // The attribute is only set when the flag is true, so the page sees it absent
                // rather than false otherwise.
                request.setAttribute("pciCompliance", PciComplianceAction.NO_SECURE_PAGES_CACHE);
            }

            // initialize the form
            if (bInitializeForm)
            {
                // Copies every stored property into the form map, replacing form entries that have
                // the same key.
                daf.getMap().putAll(set.getProperties());
            }

            // The same Settings object is exposed a second time under "options".
            request.setAttribute("options", set);

            DSViewServer dsvs = DSViewServer.getThisServer();
            request.setAttribute("showSave", true);
            // A server role of 2 hides the save button and sets updateCertificateRight; every
            // other role keeps showSave true.
            if (dsvs.getRole() == 2)
            {
                request.setAttribute("updateCertificateRight", 1);
                request.setAttribute("showSave", false);
            }
        }
        catch (SQLException sqle)
        {
            // Only SQLException is handled here; it is logged and reported as errors.db, and
            // attributes set before the failure stay on the request.
            Trace.logError("CertificateExportAction:Init", "Database error while retrieving request attributes", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
    }

    /*---------------------------------------------------------
    / AbstractDSViewAction::startAction
    /---------------------------------------------------------*/    
    public ActionForward startAction(ActionMapping mapping,
    		ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm) form;
        FileOutputStream fos = null;

        try
        {
            // The settings come from the request attribute, not the form, and every branch below
            // dereferences them.
            Settings set = (Settings) request.getAttribute("sslsettings");
            // exportType selects the branch: "cert" writes the PEM file, "ssh2Key" writes the SSH2
            // key file, and any other value saves the form as settings.
            if (request.getParameter("exportType").equals("cert"))
            {
                // The helper opens its own output stream; the null passed in is replaced inside
                // it.
                exportSystemCertToFile(fos, set);
                // The success message is set only when the export returned without throwing.
                request.setAttribute("saveResult", DSViewI18n.getResourceBundle().getString("system.server.certificate.msg.successfulsave"));
            }
            else
                if("ssh2Key".equals(request.getParameter("exportType")))
                {
                    exportSSH2CertPublicKey(fos, set);
                    request.setAttribute("saveResult", DSViewI18n.getResourceBundle().getString("system.server.ssh2Key.msg.successfulsave"));
                }
                else // update the settings
                {
                    // Form values are merged over the stored properties: a stored key the form
                    // lacks keeps its value, while a submitted key replaces it, e.g. stored
                    // sslEncryptSize "1024" plus submitted "2048" gives "2048".
                    Properties props = set.getProperties();
                    props.putAll(daf.getMap());
                    set.setProperties(props);
                    try
                    {
                        set.save(transaction);
                        // After saving, the stored properties are copied back into the form so the
                        // redisplayed page shows what was persisted.
                        daf.getMap().putAll(set.getProperties());
                        request.setAttribute("saveresult", "success");

                        // update the crypto server with the new settings
                        HashMap hm = new HashMap();
                        hm.put("ownerId", set.getOwnerId());
                        hm.put("targetId", set.getTargetId());
                        hm.put("name", "sslsettings");
                        // The size comes from the merged properties, so a just-submitted
                        // sslEncryptSize is sent; if the key is missing, string concatenation
                        // sends the text "null".
                        hm.put("certificateLength", "" + (String) props.get("sslEncryptSize"));
                        // Message type 12 carries the settings' owner, target, name and key
                        // length; a send failure is only logged below and does not undo the save.
                        SysMsgHndlr.sendMessage(12, hm);
                    }
                    catch (SQLException sqle)
                    {
                        // On a database failure the form keeps the merged, unsaved values and the
                        // page gets errors.db.
                        Trace.logError("SSLSettingsAction:execute", "Unable to save sslsettings information to database", sqle);
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                    }
                    catch (ExceptionRequestFailed ex)
                    {
                        Trace.logError("SSLSettingsAction:execute", "Failed to send update sys ssl setting message", ex);
                    }
                }
        }
        catch (ExceptionRequestFailed erf)
        {
            // An ExceptionRequestFailed that reaches this level is logged without adding a page
            // error.
            Trace.logError("SSLSettingHndlr:sendMessage", "Failed to send message", erf);
        }
        catch (Exception ioe)
        {
            Trace.logError("CertificateExportAction:startAction", "Exception. Unabled to export Data", ioe);

            // The message is chosen by exportType: "cert" gets the certificate error, and every
            // other value, including the settings-update branch, gets the SSH2 key error.
            String errorKey = "cert".equals(request.getParameter("exportType")) ? "errors.certificate.systemCertError" : "errors.certificate.ssh2PublicKeyError";
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(errorKey));
        }

        // Every path returns to the input page; the outcome is carried by request attributes and
        // errors.
        return mapping.getInputForward();
    }

    /*---------------------------------------------------------
    / CertificateExportAction::exportSystemCertToFile
    /---------------------------------------------------------*/
    private void exportSystemCertToFile(FileOutputStream fos, Settings set) throws Exception
    {
        Trace.logInfo("CertificateExportAction", "::exportSystemCertToFile. Creating PEM object using existing X509 certificate");

        // parseInt throws NumberFormatException when sslEncryptSize is absent or not numeric,
        // which startAction reports through its general catch.
        int sslEncryptSize = Integer.parseInt(set.getProperties().getProperty("sslEncryptSize"));
        Certificate certificate = Certificate.findByOwnerAndLength((DSViewServer) null, sslEncryptSize);

        // FIXME: This needs to obtain the certificate from cryptosrv
        X509Certificate x509c = certificate.getX509Certificate();

        Trace.logInfo("---------The X509Certificate is:---------", x509c.toString());
        // The name is cut to the text after the first "CN=", with ".pem" appended first so the
        // suffix survives; issuer "O=Org, CN=host" gives "host.pem", and a DN without CN keeps the
        // whole DN plus ".pem".
        String szFileName = x509c.getIssuerDN() + ".pem";
        int cnIndex = szFileName.indexOf("CN=");
        if (cnIndex != -1)
        {
            szFileName = szFileName.substring(cnIndex + 3);
        }
        // The file goes into the home directory of the user running the JVM, not to the browser,
        // and replaces any existing file of that name.
        fos = new FileOutputStream(System.getProperty("user.home") + File.separatorChar + szFileName);
        // The UTF-8 writer wraps the file stream, and closing the writer below also closes the
        // stream.
        Writer ps = new OutputStreamWriter(fos, Charset.forName("UTF-8"));
        // create the pem file
        GetPEMCertificateAction.createRSAPublicKeyPEM(x509c, ps);
        Trace.logInfo("CertificateExportAction", "::exportSystemCertToFile. Wrote PEM to " + System.getProperty("user.home") + File.separatorChar + szFileName);
        ps.flush();
        ps.close();
    }

    private void exportSSH2CertPublicKey(FileOutputStream fos, Settings set) throws Exception
    {
        Trace.logInfo("CertificateExportAction", "::exportSSH2CertPublicKey. Creating SSH2 cert public key object using existing X509 certificate");

        int sslEncryptSize = Integer.parseInt(set.getProperties().getProperty("sslEncryptSize"));
        Certificate certificate = Certificate.findByOwnerAndLength((DSViewServer) null, sslEncryptSize);

        // FIXME: This needs to obtain the certificate from cryptosrv
        X509Certificate x509c = certificate.getX509Certificate();
        // A second lookup with the same owner and size supplies the private key, which the SSH2
        // writer needs to build a key pair.
        PrivateKey x509PrivateKey = Certificate.findByOwnerAndLength((DSViewServer) null, sslEncryptSize).getPrivateKey();

        Trace.logInfo("CertificateExportAction", "::exportSSH2CertPublicKey. Setting file name.");
        String szFileName = x509c.getIssuerDN() + ".pub";
        int cnIndex = szFileName.indexOf("CN=");
        if (cnIndex != -1)
        {
            szFileName = szFileName.substring(cnIndex + 3);
        }
        fos = new FileOutputStream(System.getProperty("user.home") + File.separatorChar + szFileName);
        // PrintStream passes the formatted key bytes through unchanged, with no charset
        // conversion.
        PrintStream ps = new PrintStream(fos);
        // create the public cert key file
        GetSSH2CertificatePubKeyAction.createRSAPublicKeyPEM(x509c, x509PrivateKey, ps);
        Trace.logInfo("CertificateExportAction", "::exportSSH2CertPublicKey. Wrote SSH2 public key to " + System.getProperty("user.home") + File.separatorChar + szFileName);
        ps.flush();
        ps.close();
    }
}
