/*
 * Wizard step that makes this server a backup of a primary server. action first waits until the
 * DbConsistency flag clears, then sets the JVM system property "_isDSViewDemoting" to "true". If
 * the local database type is not unaffiliated, it demotes the database from primary. It then sends
 * this server's two certificates and private keys, Base64-encoded, to the primary through
 * BackupServerRegistration. A success code switches the database to backup mode and logs in the
 * admin user named for the primary. Other codes map to a "failReason" message and a "failed" or
 * "totallyfailed" result. The early returns and a finally block set the property back to "false".
 */
package com.valtarex.dsview.server.action.setup;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.db.DbConsistency;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.IntAuthenticationEntry;
import com.valtarex.dsview.server.model.LicenseKey;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.model.UserGroupMapping;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.dsview.server.util.BackupServerRegistration;
import com.valtarex.dsview.server.util.HttpsConfiguration;
import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;

import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForward;

public class SetupBackupWizardPage extends SetupWizardPage {

    /**
     * Returns the wizard outcome name: "success", "failed" or "totallyfailed". Errors go into ae
     * under "failReason". Form values read here come from earlier wizard pages, and "cert" is the
     * certificate stored by the primary-address page.
     */
    public String action(
            HttpServletRequest request,
            WizardActionForm afb,
            ActionErrors ae) {


        // Logged once before the wait loop so the message is not repeated on every poll.
        if (DbConsistency.m_dbconsistent) {
            Trace.logInfo("SetupBackupWizardPage", "DbConsistency is running");
        }
        // Polls the static flag every 5000 ms with no time limit. An interrupt is only logged, and
        // the loop keeps waiting.
        while (DbConsistency.m_dbconsistent) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
                Trace.logInfo("SetupBackupWizardPage", "Thread Interrupted");
            }
        }
        Trace.logInfo("SetupBackupWizardPage", "DbConsistency Stopped, '_isDSViewDemoting' be set true");

        // A system property is visible to all code in the same JVM. Every exit must set it back to
        // "false", which is why each early return below resets it.
        System.setProperty("_isDSViewDemoting", "true");

        Trace.logInfo("SetupBackupWizardPage:action", "Entry");


        int nDatabaseTypeNow = DSViewDatabase.getDatabaseType();

        /* 0: unaffiliated */
        if (nDatabaseTypeNow != 0) {

            // Precondition: whenever the database is not unaffiliated, the form holds a non-null
            // Integer under "databaseState" to compare with the current type.
            Integer integerDatabaseStateStart = (Integer) afb.get("databaseState");
            Trace.logInfo("SetupBackupWizardPage:action", "Database is not unaffiliated");

            /*
            *  We need to protect against the state changing on this server
            * while the wizard is being run
            */
            if (integerDatabaseStateStart.intValue() != nDatabaseTypeNow) {
                Trace.logError("SetupBackupWizardPage:action", "State changed since wizard was started. Old=" + integerDatabaseStateStart.intValue());

                ae.add("failReason", new ActionError("dsview.setup.primary.error"));

                Trace.logInfo("SetupBackupWizardPage", " '_isDSViewDemoting' be set false");

                //reset the demoting status
                System.setProperty("_isDSViewDemoting", "false");

                // Nothing has been demoted on this path, so the local database keeps its current
                // type.
                return "totallyfailed";
            }


            try {
                /* Demote to non-affiliated */
                Trace.logInfo("SetupBackupWizardPage:action", "Must demote from primary first");

                // Demotion happens before registration is tried, and no path in this method
                // restores the primary role if registration later fails.
                DSViewDatabase.demoteFromPrimary();
            } catch (ExceptionRequestFailed erf) {
                Trace.logError(
                        "SetupBackupWizardPage:action",
                        "Failed to Demote Server from Primary",
                        erf);
                ae.add("failReason", new ActionError("errors.internal"));

                Trace.logInfo("SetupBackupWizardPage", " '_isDSViewDemoting' be set false");

                //reset the demoting status
                System.setProperty("_isDSViewDemoting", "false");

                return "totallyfailed";
            }

        }


        /* Get primary address, port, name and password and certificate */
        String szAddress = (String) afb.get("address");
        // The casts assume the earlier pages stored an Integer port and String address, user name
        // and password in the form.
        int nPort = ((Integer) afb.get("port")).intValue();
        String szUsername = (String) afb.get("username");
        String szPassword = (String) afb.get("password");
        HttpsConfiguration httpsConfig = HttpsConfiguration.instance();
        int nCertificateLength = httpsConfig.getCertificateLength();
        // Holds the length of the second certificate. A configured length of 2048 gives 1024 here;
        // 1024, or any other configured value, leaves it at 2048.
        int nCertOtherLength = 2048;
        String szCertBase64Other = null;

        String szForward = "success";
        try {
            /* Get this server's certificates */
            DSViewServer dsvs = DSViewServer.getThisServer();
            // When this server has no DSViewServer record, owner id 0 is used for both certificate
            // lookups.
            long lId = (dsvs == null) ? 0 : dsvs.getOid();

            Certificate cert = Certificate.findByOwnerIdAndLength(lId, nCertificateLength);
            if (nCertificateLength == 2048) {
                nCertOtherLength = 1024;
            }

            Certificate certOther = Certificate.findByOwnerIdAndLength(lId, nCertOtherLength);
            // Both lookups must find a certificate; the encoded bytes and the private key data of
            // each are sent to the primary.
            byte[] abyCertEncoded = cert.getCertificate();
            byte[] abyCertEncodedOther = certOther.getCertificate();
            String szCertBase64 = StringUtilities.encodeAsBase64(abyCertEncoded);
            szCertBase64Other = StringUtilities.encodeAsBase64(abyCertEncodedOther);
            Trace.logInfo("SetupBackupWizardPage:action", "certificate encoded: " + szCertBase64 + "other certificate encoded: " + szCertBase64Other);

            byte[] abyKeyEncoded = cert.getPrivateKeyData();
            byte[] abyKeyEncodedOther = certOther.getPrivateKeyData();
            String szKeyBase64 = StringUtilities.encodeAsBase64(abyKeyEncoded);
            String szKeyBase64Other = StringUtilities.encodeAsBase64(abyKeyEncodedOther);
            Trace.logInfo("SetupBackupWizardPage:action", "key encoded");

            // Every '+' in the four Base64 strings becomes '*' before sending. The receiver must
            // turn '*' back into '+' before decoding, since '*' is not a Base64 character.
            szCertBase64 = szCertBase64.replace('+', '*');
            szCertBase64Other = szCertBase64Other.replace('+', '*');
            szKeyBase64 = szKeyBase64.replace('+', '*');
            szKeyBase64Other = szKeyBase64Other.replace('+', '*');

            /* Get the certificate the primary offered */
            X509Certificate certPrimary = (X509Certificate) afb.get("cert");

            ActionForward actionForward = ActionServletDSView.findActionForward(
                    "registerBackupServer");
            // Context path of this web app plus the path mapped to the "registerBackupServer"
            // forward, passed to the registration call.
            String szURL = request.getContextPath() + actionForward.getPath();

            /* Register backup with primary */
            BackupServerRegistration bsr = GlobalInjectService.getService(BackupServerRegistration.class);
            int nResult = bsr.registerBackupServer(szURL,
                                                   szAddress,
                                                   nPort,
                                                   nCertificateLength,
                                                   nCertOtherLength,
                                                   szUsername,
                                                   szPassword,
                                                   szCertBase64,
                                                   szCertBase64Other,
                                                   szKeyBase64,
                                                   szKeyBase64Other,
                                                   certPrimary);

            Trace.logInfo("SetupBackupWizardPage:action", "Result: " + nResult);
            // Codes 1 and 2 both count as success. Codes 3-7 and 9-12 each have their own message.
            // Code 8 and any other value fall to the default and end in "totallyfailed".
            switch (nResult) {
                case 1:
                case 2:

                    Trace.logInfo("SetupBackupWizardPage:action", "Result: BACKUP_SERVER_REG_SUCCESS");

                    /* Switch to backup mode */
                    DSViewDatabase.promoteToBackup(szAddress, nPort);

                    /* Log in as the admin user given for the primary */
                    try {
                        Trace.logInfo("SetupBackupWizardPage:action", "Logging in Admin User");

                        // Looks up the user entered for the primary in the domain returned by
                        // Domain.findByDomain(null). A SQLException here is only logged, and the
                        // result stays "success".
                        User userAdmin =
                                User.find(
                                        "m_lDomainId = ? AND m_szName = ?",
                                        new Object[]{Domain.findByDomain(null), szUsername});
                        LoginHelper.loginUser(request, userAdmin);
                    } catch (SQLException sqle) {
                        Trace.logError(
                                "SetupBackupWizardPage:action",
                                "Unable to login due to database error",
                                sqle);

                    }

                    Trace.logInfo("SetupBackupWizardPage:action","before going to Successful Finish Page ,refresh the keybase");
                    try {

                        // Only loads and traces the 1024-bit certificate with a null owner. Any
                        // exception, including a missing X509 form, is swallowed, so the trace
                        // cannot change the result.
                        Certificate system1024Cert = Certificate.findByOwnerAndLength((DSViewServer) null, 1024); 
                        if (system1024Cert != null) {
                            Trace.logFine("new system1024Cert:", system1024Cert.getX509Certificate().toString());
                        }
                    } catch (Exception e) {
                        //ignore if printing fails
                    }
                    Trace.logInfo("SetupBackupWizardPage:action", "Goto Successful Finish Page");

                    break;

                case 3:
                    Trace.logError("SetupBackupWizardPage:action", "Result: BACKUP_SERVER_REG_FAILURE_COULD_NOT_CONTACT_PRIMARY");

                    // Most "failed" cases clear the stored primary certificate. Code 4 instead
                    // clears only the password and keeps the certificate.
                    afb.set("cert", null);
                    ae.add("failReason", new ActionError("errors.regbackup.regFailCouldNotContact"));
                    szForward = "failed";
                    break;
                case 4:
                    Trace.logError("SetupBackupWizardPage:action", "Result: BACKUP_SERVER_REG_FAILURE_PRIMARY_LOGIN_FAILED");

                    afb.set("password", null);
                    ae.add("failReason", new ActionError("errors.regbackup.primaryLoginFailure"));
                    szForward = "failed";
                    break;
                case 5:
                    Trace.logError("SetupBackupWizardPage:action", "Result: BACKUP_SERVER_REG_FAILURE_NO_LICENSE_AVAILABLE");

                    afb.set("cert", null);
                    ae.add("failReason", new ActionError("errors.regbackup.noLicense"));
                    szForward = "failed";
                    break;
                case 6:
                    Trace.logError(
                            "SetupBackupWizardPage:action",
                            "Result: BACKUP_SERVER_REG_FAILURE_DATABASE_FAILURE");

                    // Code 6 ends in "totallyfailed" and leaves the form values as they are.
                    ae.add("failReason", new ActionError("errors.db"));
                    szForward = "totallyfailed";
                    break;
                case 7:
                    Trace.logError("SetupBackupWizardPage:action", "Result: BACKUP_SERVER_REG_FAILURE_BACKUP_SAME_AS_PRIMARY");

                    afb.set("cert", null);
                    ae.add("failReason", new ActionError("errors.regbackup.sameAsPrimary"));
                    szForward = "failed";
                    break;
                case 9:
                    Trace.logError(
                            "SetupBackupWizardPage:action",
                            "Result: REGISTER_BACKUP_FAIL_SERVER_NOT_A_PRIMARY");

                    afb.set("cert", null);
                    ae.add("failReason", new ActionError("errors.regbackup.primaryNotprimary"));
                    szForward = "failed";
                    break;
                case 10:
                    Trace.logError("SetupBackupWizardPage:action", "Result: REGISTER_BACKUP_FAIL_VERSION_MISMATCH");

                    afb.set("cert", null);
                    ae.add("failReason", new ActionError("errors.regbackup.versionMismatch"));
                    szForward = "failed";
                    break;
                case 11:
                    Trace.logError("SetupBackupWizardPage:action", "Result: REGISTER_BACKUP_FAIL_NOT_FOUND");

                    afb.set("cert", null);
                    ae.add("failReason", new ActionError("errors.regbackup.notFound"));
                    szForward = "failed";
                    break;
                case 12:
                    Trace.logError("SetupBackupWizardPage:action", "Result: REGISTER_BACKUP_FAIL_UNAVAILABLE");
                    afb.set("cert", null);
                    ae.add("failReason", new ActionError("errors.regbackup.unavailable"));
                    szForward = "failed";
                    break;
                default:
                    Trace.logError("SetupBackupWizardPage:action", "Unknown Result: " + nResult);
                    ae.add("failReason", new ActionError("errors.internal"));
                    szForward = "totallyfailed";
                    break;
            }

        } catch (SQLException sqle) {
            Trace.logError("SetupBackupWizardPage:action", "Error reading database", sqle);
            ae.add("failReason", new ActionError("errors.db"));
            szForward = "totallyfailed";
        } catch (Throwable t) {
            Trace.logError("SetupBackupWizardPage:action", "Failed to register backup", t);

            String szCode = null;

            // see if it was a refusal by remote server
            if (t instanceof ExceptionRequestFailed) {

                ExceptionRequestFailed erfThrown = (ExceptionRequestFailed) t;

                // The exception message is used as an error code, and a null or empty message
                // becomes "general". Only "-2" gets its own key ("error.-2"); "general" and any
                // other code fall back to "errors.internal".
                szCode = erfThrown.getMessage();

                /* Check for errorcode in the message part*/
                if (szCode == null || szCode.length() == 0) {
                    szCode = "general";
                }
            }

            if ("-2".equalsIgnoreCase(szCode)) {
                ae.add("failReason", new ActionError("error." + szCode));

            } else {

                ae.add("failReason", new ActionError("errors.internal"));
            }
            szForward = "totallyfailed";

        } finally {
            // The finally block runs after success and after either catch, so the property is
            // reset however the try block ends.
            Trace.logInfo("SetupBackupWizardPage", " '_isDSViewDemoting' be set false");

            //reset the demoting status
            System.setProperty("_isDSViewDemoting", "false");
        }

        return (szForward);
    }

    /**
     * Creates an admin in the top-level domain using that domain's auth server of type 1, with
     * preemption level 3. It then adds an internal authentication entry holding the password, with
     * account expiry 0 and an expiration date of now. Finally it maps the user to the
     * "usergroups.built-in.dsview.admin" group. All saves go through the passed
     * TransactionManager, and the saved user is returned.
     */
    private User addInitalAdminAccount(TransactionManager tzm, String szUsername, String szPassword) throws SQLException {
        Trace.logInfo("SetupPrimaryWizardPage:action", "Getting Top Level Domain Entry");
        Domain domainTop = Domain.findTopLevelDomain(tzm);

        Trace.logInfo("SetupPrimaryWizardPage:action", "Getting Internal Auth Server Entry");
        AuthServer asInternal =
                AuthServer.findByDomainAndType(tzm, domainTop, 1);

        Trace.logInfo("SetupPrimaryWizardPage:action", "Creating New Administrator User Entry");
        User userAdmin = GlobalInjectService.getService(User.class);

        userAdmin.setName(szUsername);
        userAdmin.setDomain(domainTop);
        userAdmin.setAuthServer(asInternal);
        userAdmin.setPreemptionLevel(3);
        // The user is saved first so that the authentication entry and the group mapping below can
        // refer to it.
        userAdmin.save(tzm);

        Trace.logInfo("SetupPrimaryWizardPage:action", "Creating Internal Auth Entry for Admin User");
        IntAuthenticationEntry iae = GlobalInjectService.getService(IntAuthenticationEntry.class);

        iae.setUser(userAdmin);
        iae.setPassword(szPassword);
        iae.setAcctExpires(0);
        iae.setExpirationDate(new Date(System.currentTimeMillis()));
        iae.save(tzm);

        Trace.logInfo("SetupPrimaryWizardPage:action", "Getting Built-in DSView Administrators User Group");
        UserGroup ugDSViewAdmin =
                UserGroup.findByDomainAndName(
                        tzm,
                        domainTop,
                        "usergroups.built-in.dsview.admin");

        Trace.logInfo("SetupPrimaryWizardPage:action", "Mapping Admin to DSView Administrators User Group");
        UserGroupMapping ugm = GlobalInjectService.getService(UserGroupMapping.class);

        ugm.setUser(userAdmin);
        ugm.setUserGroup(ugDSViewAdmin);
        ugm.save(tzm);

        return (userAdmin);
    }

    /**
     * Existing license keys are deleted before the new key is set and saved, using the same
     * TransactionManager for both steps.
     */
    private void addInstallLicenseKey(TransactionManager tzm, String szLicenseKey) throws SQLException {
        Trace.logInfo("SetupPrimaryWizardPage:action", "Removing any existing keys");
        LicenseKey.deleteAll(tzm);

        Trace.logInfo("SetupPrimaryWizardPage:action", "Saving DSView Server License Key Entry");
        LicenseKey lk = GlobalInjectService.getService(LicenseKey.class);

        lk.setKeyString(szLicenseKey, true);
        lk.save(tzm);
    }
}
