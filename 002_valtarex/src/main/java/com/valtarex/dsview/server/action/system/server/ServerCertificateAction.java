/*
 * Runs the server certificate page. init picks the certificate for the chosen key length and
 * exposes the current user's client SSL settings; startAction saves those settings and
 * reconfigures HTTPS with the chosen certificate. Both methods share the settings object through
 * the "clientsslsettings" request attribute, which init creates when it is absent, so startAction
 * expects init to have run earlier in the same request. The form's sslEncryptSize value picks the
 * certificate length unless its hash code is zero. Database errors are logged and reported as
 * "errors.db".
 */
package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.HttpsConfiguration;
import com.valtarex.dsview.server.util.VersionHelper;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.io.FileOutputStream;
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

public class ServerCertificateAction extends AbstractDSViewAction {
    /**
     * The field is static, so every instance shares one injected TransactionManager; startAction
     * saves through it.
     */
    @Inject
    protected static TransactionManager transaction;

    /**
     * Viewing needs the DOMAIN_SYSTEM_SETTINGS_VIEW right, and changes need
     * DOMAIN_SYSTEM_SETTINGS_EDIT.
     */
    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
    }

    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }

    public void init(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request,
            boolean bInitializeForm) {
        try {
            DynaActionForm daf = (DynaActionForm) form;
            int sslEncryptSize;
            // Get the cached settings that were created on the post generate
            // certificate for later post-
            // processing, if they exist.
            Settings set = (Settings) request.getAttribute("clientsslsettings");
            long serverOid = DSViewServer.getThisServer().getOid();
            // With no cached settings, new ones are created, owned by and targeted at the current
            // user, named "clientsslsettings", and cached on the request so later steps reuse the
            // same object.
            if (set == null) {
                User u = User.getThreadUser();
                set = new Settings();
                set.setOwnerId(u.getOid());
                set.setTargetId(u.getOid());
                set.setName("clientsslsettings");
                request.setAttribute("clientsslsettings", set);
                // A form size with a non-zero hash code is parsed as an integer and used to look
                // up this server's certificate of that length. Otherwise the length-2048
                // certificate is used.
                if (daf.getMap().get("sslEncryptSize").hashCode() != 0) {
                    sslEncryptSize = Integer
                            .parseInt(daf.getMap().get("sslEncryptSize")
                                    .toString());
                    Certificate cert = DSViewServer.getThisServer()
                            .getCertificateByLength(serverOid, sslEncryptSize);
                    request.setAttribute("databaseCert", cert);
                } else {
                    Certificate cert = DSViewServer.getThisServer()
                            .getCertificateByLength(serverOid, 2048);
                    request.setAttribute("databaseCert", cert);
                }
            } else {
                // With cached settings, the stored sslEncryptSize is the fallback, and a form
                // value with a non-zero hash code overrides it. For example, a stored 1024 with a
                // form 2048 looks up the length-2048 certificate.
                sslEncryptSize = Integer.parseInt(set.getProperties()
                        .getProperty("sslEncryptSize"));
                Certificate cert;
                if (daf.getMap().get("sslEncryptSize").hashCode() == 0) {
                    cert = DSViewServer.getThisServer().getCertificateByLength(
                            serverOid, sslEncryptSize);
                    request.setAttribute("databaseCert", cert);
                } else {
                    sslEncryptSize = Integer.parseInt(daf.getMap()
                            .get("sslEncryptSize").toString());
                    cert = DSViewServer.getThisServer().getCertificateByLength(
                            serverOid, sslEncryptSize);
                    request.setAttribute("databaseCert", cert);
                }
            }

            // The PCI flag is put on the request only when it is true.
            if (PciComplianceAction.NO_SECURE_PAGES_CACHE)
                request.setAttribute("pciCompliance",
                        PciComplianceAction.NO_SECURE_PAGES_CACHE);

            // Stored settings are copied into the form only on first entry, so a posted form keeps
            // the user's values.
            if (bInitializeForm)
                daf.getMap().putAll(set.getProperties());

            request.setAttribute("options", set);
        } catch (SQLException sqle) {
            Trace.logError("CertificateExportAction:Init",
                    "Database error while retrieving request attributes", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request) {
        DynaActionForm daf = (DynaActionForm) form;
        FileOutputStream fos = null;
        // Uses the settings cached by init. The posted form map is merged over the stored
        // properties, so form keys replace stored keys of the same name.
        Settings set = (Settings) request.getAttribute("clientsslsettings");
        Properties props = set.getProperties();
        props.putAll(daf.getMap());
        set.setProperties(props);
        Certificate cert = new Certificate();
        int sslEncryptSize = 2048;
        try {

            // Saves through the shared transaction before touching HTTPS, so a database failure
            // skips the whole HTTPS reconfiguration.
            set.save(transaction);
            // refresh the form with the saved settings
            daf.getMap().putAll(set.getProperties());
            request.setAttribute("saveresult", "success");
            // The length stays 2048 unless the form value has a non-zero hash code; for example,
            // "4096" selects the length-4096 certificate.
            if (daf.getMap().get("sslEncryptSize").hashCode() != 0)
                sslEncryptSize = Integer.parseInt(daf.getMap()
                        .get("sslEncryptSize").toString());
            long serverOid = DSViewServer.getThisServer().getOid();
            cert = DSViewServer.getThisServer().getCertificateByLength(
                    serverOid, sslEncryptSize);
            request.setAttribute("databaseCert", cert);
            HashMap hm = new HashMap();
            hm.put("ownerId", set.getOwnerId());
            hm.put("targetId", set.getTargetId());
            hm.put("name", "clientsslsettings");
            hm.put("certificateLength", "" + (String) props.get("sslEncryptSize"));

            // Pushes the certificate's private key and chain, the length, and a server name
            // carrying the version into the HTTPS configuration, then calls redeploy.
            HttpsConfiguration.instance().setCertificateChain(
                    cert.getPrivateKey(), cert.getX509CertificateChain());
            HttpsConfiguration.instance().setCertificateLength(sslEncryptSize);
            HttpsConfiguration.instance().setServerName(
                    "Exemplar DSView 3/" + VersionHelper.getVersion());
            HttpsConfiguration.instance().redeploy();
        } catch (SQLException sqle) {
            Trace.logError("ServerCertificateAction:execute",
                    "Unable to save client ssl setting information to database",
                    sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
        return mapping.getInputForward();
    }
}
