/*
 * Switches the server to the primary role at the end of the setup wizard and then finishes
 * first-time setup. The action method checks the database type against the databaseState that
 * SetupWizardAction.init stored in the form, demotes from backup when the type is not 0, and then
 * promotes to primary. After that it installs the license key from the form if init found none,
 * creates an admin account if init stored no admin user, sends the license key, logs the admin in
 * and returns success. The two private helpers write through the shared injected
 * TransactionManager, and every failure path adds a failReason error and returns totallyfailed.
 */
package com.valtarex.dsview.server.action.setup;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.IntAuthenticationEntry;
import com.valtarex.dsview.server.model.LicenseKey;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.model.UserGroupMapping;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.license.LicenseService;
import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class SetupPrimaryWizardPage extends SetupWizardPage
{
    /**
     * Injected statically, so one TransactionManager is shared by all instances; action passes it
     * to both helpers for every delete and save.
     */
    @Inject
    protected static TransactionManager transaction;

    @Override
    public String action(HttpServletRequest request, WizardActionForm afb, ActionErrors ae)
    {
        User userAdmin = null;

        Trace.logInfo("SetupPrimaryWizardPage:action", "Entry");

        // Demote first if not unaffiliated
        int nDatabaseTypeNow = DSViewDatabase.getDatabaseType();

        // A type of 0 means unaffiliated, so this block runs only when the server already has a
        // role that must be dropped before promotion.
        if (nDatabaseTypeNow != 0)
        {
            Integer integerDatabaseStateStart = (Integer)afb.get("databaseState");

            Trace.logInfo("SetupPrimaryWizardPage:action", "Database is not unaffiliated");

            // The state recorded by init must still match the current one; for example, if init
            // saw type 0 but the type is now non-zero, the role changed while the wizard was open
            // and the action stops before touching the database.
            if (integerDatabaseStateStart.intValue() != nDatabaseTypeNow)
            {
                Trace.logError("SetupPrimaryWizardPage:action", "State changed since wizard was started. Old=" + integerDatabaseStateStart.intValue());

                ae.add("failReason", new ActionError("dsview.setup.backup.error"));

                return "totallyfailed";
            }

            try
            {
                Trace.logInfo("SetupBackupWizardPage:action", "Must demote from backup first");

                DSViewDatabase.demoteFromBackup();
            }

            catch(ExceptionRequestFailed erf)
            {
                Trace.logError("SetupPrimaryWizardPage:action", "Failed to Demote Server from Backup", erf);

                ae.add("failReason", new ActionError("errors.internal"));

                return "totallyfailed";
            }
        }

        // Promote to Primary

        try
        {
            Trace.logInfo("SetupPrimaryWizardPage:action", "Promoting Server to Primary");

            DSViewDatabase.promoteToPrimary();
        }

        catch(ExceptionRequestFailed erf)
        {
            Trace.logError("SetupPrimaryWizardPage:action", "Failed to Promote Server to Primary", erf);

            // Best-effort rollback of a partial promotion; a second failure is swallowed so the
            // first error is the one reported.
            try
            {
                DSViewDatabase.demoteFromPrimary();
            }

            catch(ExceptionRequestFailed erf2)
            {
                // ignore, already failing
            }

            ae.add("failReason", new ActionError("errors.internal"));

            return "totallyfailed";
        }

        try
        {
            // Set by init to whether an install license key already exists; a missing value fails
            // on unboxing and lands in the Throwable catch below.
            Boolean bLicenseExist = (Boolean)afb.get("license");

            if (!bLicenseExist)
            {
                // Joins the four key fields with hyphens, so parts ABCD, EFGH, IJKL and MNOP
                // become ABCD-EFGH-IJKL-MNOP.
                String szLicenseKey =
                    afb.get("key1") + "-" +
                    afb.get("key2") + "-" +
                    afb.get("key3") + "-" +
                    afb.get("key4");

                addInstallLicenseKey(transaction, szLicenseKey);
            }

            userAdmin = (User)afb.get("adminUser");

            // init stores the rights-checked thread user here, and null when it skipped the rights
            // check for an unaffiliated server with no top-level domain, which is the case where a
            // first admin account is created.
            if (userAdmin == null)
            {
                String szUsername = (String)afb.get("username");
                String szPassword = (String)afb.get("password");

                userAdmin = addInitalAdminAccount(transaction, szUsername, szPassword);
            }

            LicenseService.sendLicenseKey();

            Trace.logInfo("SetupPrimaryWizardPage:action", "Logging in Administrative User");
            // Logs in either the existing user or the new admin, so the finish page is reached
            // with that user's session.
            LoginHelper.loginUser(request, userAdmin);

            Trace.logInfo("SetupPrimaryWizardPage:action", "Goto Finish Page");

            return "success";
        }

        catch(Throwable t)
        {
            // Any failure after promotion ends up here, including SQLException from the helpers;
            // unlike the promotion failure above, no demotion is attempted, so the server keeps
            // its primary role.
            Trace.logError("SetupPrimaryWizardPage", "Unable to add admin user account and license key", t);

            ae.add("failReason", new ActionError("errors.internal"));

            return "totallyfailed";
        }
    }

    private void addInstallLicenseKey(TransactionManager tzm, String szLicenseKey) throws SQLException
    {
        Trace.logInfo("SetupPrimaryWizardPage:action", "Removing any existing keys");
        // Clears every stored key first so the new install key is the only one left after the
        // save.
        LicenseKey.deleteAll(tzm);

        Trace.logInfo("SetupPrimaryWizardPage:action", "Saving DSView Server License Key Entry");
        LicenseKey lk = GlobalInjectService.getService(LicenseKey.class);
        lk.setKeyString(szLicenseKey, true);

        lk.save(tzm);
    }

    private User addInitalAdminAccount(TransactionManager tzm, String szUsername, String szPassword) throws SQLException
    {
        Trace.logInfo("SetupPrimaryWizardPage:action", "Getting Top Level Domain Entry");

        // The top-level domain becomes the admin's domain and also scopes the auth server and user
        // group lookups below.
        Domain domainTop = Domain.findTopLevelDomain(tzm);

        Trace.logInfo("SetupPrimaryWizardPage:action", "Getting Internal Auth Server Entry");

        AuthServer asInternal = AuthServer.findByDomainAndType(tzm, domainTop, 1);

        Trace.logInfo("SetupPrimaryWizardPage:action", "Creating New Administrator User Entry");

        User userAdmin = GlobalInjectService.getService(User.class);

        userAdmin.setName(szUsername);
        userAdmin.setDomain(domainTop);
        userAdmin.setAuthServer(asInternal);
        userAdmin.setPreemptionLevel(3);

        // Saved before the authentication entry and the group mapping, which both point to this
        // user.
        userAdmin.save(tzm);

        Trace.logInfo("SetupPrimaryWizardPage:action", "Creating Internal Auth Entry for Admin User");

        IntAuthenticationEntry iae = GlobalInjectService.getService(IntAuthenticationEntry.class);

        iae.setUser(userAdmin);
        iae.setPassword(szPassword);
        iae.setAcctExpires(0);
        iae.setExpirationDate(new Date(System.currentTimeMillis()));

        iae.save(tzm);

        Trace.logInfo("SetupPrimaryWizardPage:action", "Getting Built-in DSView Administrators User Group");

        // The built-in administrators group is looked up by its resource-key name within the
        // top-level domain; mapping the new user into it is the last write of the setup.
        UserGroup ugDSViewAdmin = UserGroup.findByDomainAndName(tzm, domainTop, "usergroups.built-in.dsview.admin");

        Trace.logInfo("SetupPrimaryWizardPage:action", "Mapping Admin to DSView Administrators User Group");

        UserGroupMapping ugm = GlobalInjectService.getService(UserGroupMapping.class);

        ugm.setUser(userAdmin);
        ugm.setUserGroup(ugDSViewAdmin);

        ugm.save(tzm);

        return userAdmin;
    }
}
