/*
 * Replaces the installed license key from a Struts form submission. startAction joins four form
 * fields into one dash-separated key. It rejects the key if it matches the current install key or
 * fails parsing, and for a demo key it checks the time window and the keys already stored. These
 * checks and the replacement run inside the shared injected transaction, which the finally block
 * ends on every exit. On success the stored keys are deleted, the new one is saved and two license
 * service states are cleared before forwarding to "success".
 */
package com.valtarex.dsview.server.action.util;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.LicenseKey;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.license.LicenseManager;
import com.valtarex.dsview.server.service.license.LicenseService;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ChangeLicenseAction extends AbstractDSViewAction
{
    /**
     * Because this field is static, one transaction manager is shared by every instance of the
     * action; startAction calls begin, setRollbackOnly and end on it, so it must be injected
     * before the first request.
     */
    static protected @Inject
    TransactionManager transaction;

    /**
     * Returns the read rights rule for the action.
     * @return the Read Rights Rule for the action
     */
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
    }

    /**
     * Returns the write rights rule for the action.
     * @return the Write Rights Rule for the action
     */
    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }

    /*
     * (non-Javadoc)
     * @see
     * com.valtarex.dsview.server.action.AbstractDSViewAction#init(org.apache.struts.action.ActionMapping
     * , org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors,
     * javax.servlet.http.HttpServletRequest, boolean)
     */
    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request, boolean bInitializeForm)
    {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.valtarex.dsview.server.action.AbstractDSViewAction#startAction(org.apache.struts.action
     * .ActionMapping, org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors,
     * javax.servlet.http.HttpServletRequest)
     */
    public ActionForward startAction(ActionMapping actionMapping, ActionForm actionForm,
            ActionErrors errors, HttpServletRequest request)
    {
        Trace.logInfo("ChangeLicenseAction:startAction", "Get Action Form");
        // A missing form cannot yield a key, so the action returns to the input page without
        // adding any error.
        if (actionForm == null)
        {
            Trace.logError("ChangeLicenseAction:startAction", "Unable to get Action Form");
            return actionMapping.getInputForward();
        }
        DynaActionForm daf = (DynaActionForm) actionForm;

        String szLicenseKey;
        // Fields AB12, CD34, EF56 and GH78 give AB12-CD34-EF56-GH78; the comparison and the
        // parsing below both work on this joined string.
        szLicenseKey = daf.get("key1") + "-" + daf.get("key2") + "-" + daf.get("key3") + "-"
                + daf.get("key4");
        
        // Check if the new license key is the same as the existing one
        if (LicenseManager.getInstallKey().equalsIgnoreCase(szLicenseKey))
        {
            Trace.logInfo("ChangeLicenseAction:startAction",
                    "License Key is same as current which is duplicate");
            // The comparison ignores case, so a key that differs from the installed one only in
            // case is also rejected. Errors in this method attach to the key1 property, so they
            // appear beside the first field.
            errors.add("key1", new ActionError("errors.license.current.key"));
            return actionMapping.getInputForward();
        }
        LicenseKey licensekeyNew;
        // The new LicenseKey comes from the injection service. setKeyString validates the joined
        // string and reports a malformed key by throwing IllegalArgumentException, which is caught
        // below.
        licensekeyNew = GlobalInjectService.getService(LicenseKey.class);
        try
        {
            licensekeyNew.setKeyString(szLicenseKey, true);
            Trace.logInfo("ChangeLicenseAction:startAction", "License Key entered is valid");
        }
        catch (IllegalArgumentException iae)
        {
            Trace.logInfo("ChangeLicenseAction:startAction", "License Key is NOT VALID");
            errors.add("key1", new ActionError("errors.license.key"));
            return actionMapping.getInputForward();
        }

        Trace.logInfo("AddLicenseKeyAction:startAction", "License Key entered is valid");

        // Stays null when no stored key has install key type 2, which skips the start-date
        // comparison further down.
        LicenseKey lkTimebomb = null;
        try
        {
            // Every return between here and the catch passes through the finally block, so end
            // runs on validation failures as well as on success.
            transaction.begin();
            
            /* If user is replacing the existing one must be demo is time bound 
             * get types of existing licenses 
             */
            if (licensekeyNew.getType() == 0)
            {
                if (licensekeyNew.getInstallKeyType() == 2)
                {
                    // isTimeValid returns 1 when the demo period is over and -1 when it has not
                    // begun; any other value lets the key through.
                    int nValid = licensekeyNew.isTimeValid();
                    if (nValid == 1)
                    {
                        Trace.logError("ServerConfigWizardAction:License:Validate",
                                "Demo License Key has expired");
                        errors.add("key1", new ActionError("errors.license.demo.key.expired"));
                        return actionMapping.getInputForward();
                    }
                    if (nValid == -1)
                    {
                        Trace.logError("ServerConfigWizardAction:License:Validate",
                                "Demo License Key has expired");
                        errors.add("key1", new ActionError("errors.license.demo.key.notyet"));
                        return actionMapping.getInputForward();
                    }
                    // Only stored keys of type 0 are read, which is the same type the new key must
                    // have to reach this branch.
                    List listKeys = LicenseKey.findAll(transaction, "m_nType = ?", new Integer(0));

                    boolean bPermFound = false;

                    Iterator iter = listKeys.iterator();
                    while (iter.hasNext())
                    {
                        LicenseKey lkNext = (LicenseKey) iter.next();
                        // Are there any permanent license keys ??
                        if (lkNext.getInstallKeyType() == 0
                                || lkNext.getInstallKeyType() == 1)
                        {
                            // A single stored key of install type 0 or 1 is enough to block the
                            // demo, wherever it appears in the list.
                            bPermFound = true;
                        }
                        if (lkNext.getInstallKeyType() == 2)
                        {
                            // When several type 2 keys are stored, the one iterated last is kept.
                            lkTimebomb = lkNext;
                        }
                    }
                    // If there is permanent keys, case makes no sense
                    if (bPermFound)
                    {
                        Trace.logError("ServerConfigWizardAction:License:Validate",
                                "Permanent key found, so demo cannot be added");
                        errors.add("key1", new ActionError("errors.license.demo.perm.exists"));
                        return actionMapping.getInputForward();
                    }
                    // If there is a timebomb, check to see this one can be a possible update
                    if (lkTimebomb != null)
                    {
                        Calendar calExist = lkTimebomb.getStartDate();
                        Calendar calNew = licensekeyNew.getStartDate();
                        // The new demo must start strictly later than the stored one, so a demo
                        // with the same start date is rejected.
                        if (!calNew.after(calExist))
                        {
                            Trace.logError("ServerConfigWizardAction:License:Validate",
                                    "Existing Demo key found, with newer date");
                            errors.add("key1", new ActionError("errors.license.demo.newer.exists"));
                            return actionMapping.getInputForward();
                        }
                    }
                }
            }
            
            // delete the existing license keys since we will replace with the new one
            LicenseKey.deleteAll(transaction);
            // Saving after deleteAll leaves the new key as the only stored license key.
            licensekeyNew.save(transaction);
        }
        catch (SQLException sqle)
        {
            Trace.logError("ChangeLicenseAction:startAction", "Database Error", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            // Marking the transaction for rollback before the finally block's end keeps the delete
            // and the save from being committed after a database failure.
            transaction.setRollbackOnly();
            return actionMapping.getInputForward();
        }
        finally
        {
            transaction.end();
        }

        // These calls run only after the transaction ends without error, because every failure
        // path has already returned.
        LicenseService.clearExpiredDemoLicense();
        LicenseService.clearDuplicateKeyViolation();

        return actionMapping.findForward("success");
    }
}
