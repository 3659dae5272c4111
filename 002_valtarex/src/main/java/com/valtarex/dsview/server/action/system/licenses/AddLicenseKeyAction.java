/*
 * Handles the form that adds a license key. It joins four key fields into one dashed string and
 * accepts it first as an add-on key, otherwise as an install key. It then runs a chain of checks;
 * when any check fails, it adds an error under "key1" and returns the input forward. A key that
 * passes leads to removal of older demo keys, the save and follow-up license service calls, all
 * inside one transaction that is begun at the start and ended in the finally block. On success, or
 * after a database error, control goes to the saved "view-license-keys" location.
 */
package com.valtarex.dsview.server.action.system.licenses;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.helper.TriDESHelper;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.LicenseKey;
import com.valtarex.dsview.server.service.GlobalInjectService;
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

public class AddLicenseKeyAction extends AbstractDSViewAction
{
    /**
     * Static, so one manager is shared by every instance of this action and every request it
     * serves. startAction calls begin, then setRollbackOnly on a database error, and always end.
     */
    @Inject
    protected static TransactionManager transaction;

    /**
     * Opening the add form needs the same edit right as saving it, so both rules name
     * DOMAIN_SYSTEM_SETTINGS_EDIT.
     */
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }

    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }

    /**
     * Nothing is prepared before the form is shown; all the work happens in startAction.
     */
    public void init(
            ActionMapping mapping,
            ActionForm form,
            ActionErrors errors,
            HttpServletRequest request,
            boolean bInitializeForm)
    {

    }

    public ActionForward startAction(
            ActionMapping mapping,
            ActionForm form,
            ActionErrors errors,
            HttpServletRequest request)
    {
        // The form must be a DynaActionForm with fields key1 to key4, or the cast throws
        // ClassCastException.
        DynaActionForm daf = (DynaActionForm) form;
        try
        {
            // Every early return below lies inside this try, so the finally block ends the
            // transaction on each path, including the validation failures.
            transaction.begin();

            // Parts are joined with dashes, so "AB12", "CD34", "EF56" and "GH78" give
            // "AB12-CD34-EF56-GH78". A null field is concatenated as the text "null".
            String szLicenseKey =
                    daf.get("key1") + "-" + daf.get("key2")
                            + "-" + daf.get("key3") + "-"
                            + daf.get("key4");
            // A fresh key object comes from the injection service and is filled in by setKeyString
            // below.
            LicenseKey licensekeyNew =
                    GlobalInjectService.getService(LicenseKey.class);
            LicenseKey licensekeyDemo = null;
            boolean bValidAddOn = false;
            boolean bValidInstall = false;

            // setKeyString signals a rejected string with IllegalArgumentException; the second
            // argument false tries it as an add-on key.
            try
            {
                licensekeyNew.setKeyString(szLicenseKey, false);
                bValidAddOn = true;
            }
            catch (IllegalArgumentException iae)
            {
                Trace.logInfo(
                        "AddLicenseKeyAction:startAction",
                        "NOT VALID Add-On Key");
            }

            // The install form (second argument true) is tried only when the add-on form failed,
            // so at most one of the two flags ends up true.
            if (!bValidAddOn)
            {
                try
                {
                    licensekeyNew.setKeyString(szLicenseKey, true);
                    bValidInstall = true;
                }
                catch (IllegalArgumentException iae)
                {
                    Trace.logInfo(
                            "AddLicenseKeyAction:startAction",
                            "NOT VALID Install Key");
                }
            }

            // Neither form accepted the string, so the user gets the generic invalid-key error.
            if (!bValidAddOn && !bValidInstall)
            {
                errors.add("key1", new ActionError("errors.license.key"));
                return mapping.getInputForward();
            }

            Trace.logInfo(
                    "AddLicenseKeyAction:startAction",
                    "License Key entered is valid");

            // The stored m_abyKey column is compared with the new key's bytes after TriDESHelper
            // encryption with the helper's own key. Any matching row rejects the key as a
            // duplicate.
            int nCount =
                    LicenseKey.count(
                            transaction,
                            "m_abyKey = ?",
                            TriDESHelper.encrypt(
                                    licensekeyNew.getKey(),
                                    TriDESHelper.getInstance().getKeyBase64()));
            if (nCount > 0)
            {
                Trace.logError(
                        "AddLicenseKeyAction:startAction",
                        "License Key is DUPLICATE");
                errors.add(
                        "key1",
                        new ActionError("errors.license.key.duplicate"));
                return mapping.getInputForward();
            }

            // for a valid key:
            // 1 - check if new demo key has been added - check times
            // 2 - if new demo or add-on, then delete any existing demos
            if (bValidInstall || bValidAddOn)
            {
                // Reached only with one flag set, since the case with neither flag set returned
                // above. All stored keys of the new key's type are loaded once and used both for
                // the demo checks and for the demo deletion below.
                List listKeys = // get all installed licenses of this type
                LicenseKey.findAll(
                        transaction,
                        "m_nType = ?",
                        new Integer(licensekeyNew.getType()));

                // Install key type 2 is treated as a demo key. It must be inside its time window,
                // no key of install type 0 or 1 of the same type may exist, and it must start
                // later than any existing demo.
                if (licensekeyNew.getInstallKeyType() == 2)
                {
                    // check to see if demo key has expired or has not started
                    int nValid = licensekeyNew.isTimeValid();
                    // isTimeValid returning 1 gives the expired error and -1 gives the
                    // not-yet-started error; any other value lets the demo through.
                    if (nValid == 1)
                    {
                        Trace.logError(
                                "AddLicenseKeyAction:startAction",
                                "Demo License Key has expired");
                        errors.add(
                                "key1",
                                new ActionError(
                                        "errors.license.demo.key.expired"));
                        return mapping.getInputForward();
                    }
                    else if (nValid == -1)
                    {
                        Trace.logError(
                                "AddLicenseKeyAction:startAction",
                                "Demo License Key has expired");
                        errors.add(
                                "key1",
                                new ActionError(
                                        "errors.license.demo.key.notyet"));
                        return mapping.getInputForward();
                    }

                    boolean bPermFound = false;
                    // A single pass both flags a permanent key and remembers a demo key; with
                    // several demos, the last one in list order is kept.
                    Iterator iter = listKeys.iterator();
                    while (iter.hasNext() == true)
                    {
                        LicenseKey lkNext = (LicenseKey) iter.next();
                        if (lkNext.getInstallKeyType() == 0
                                || lkNext.getInstallKeyType() == 1)
                            bPermFound = true;

                        if (lkNext.getInstallKeyType() == 2)
                            licensekeyDemo = lkNext;
                    }
                    if (bPermFound)
                    {
                        Trace.logError(
                                "AddLicenseKeyAction:startAction",
                                "Permanent key found, so demo cannot be added");
                        errors.add(
                                "key1",
                                new ActionError(
                                        "errors.license.demo.perm.exists"));
                        return mapping.getInputForward();
                    }
                    if (licensekeyDemo != null)
                    {
                        // check date of demo key
                        Calendar calExist = licensekeyDemo.getStartDate();
                        Calendar calNew = licensekeyNew.getStartDate();

                        // after is strict, so a new demo whose start equals or precedes the
                        // existing demo's start is rejected. Only a strictly later start passes.
                        if (!calNew.after(calExist) == true)
                        {
                            Trace.logError(
                                    "AddLicenseKeyAction:startAction",
                                    "Existing Demo key found, with newer date");
                            errors.add(
                                    "key1",
                                    new ActionError(
                                            "errors.license.demo.newer.exists"));
                            return mapping.getInputForward();
                        }
                    }
                }

                // For type 0 the whole LicenseKey.deleteAll call is used. Other types delete only
                // the stored demo keys (install type 2) of their own type, so a new add-on or
                // install key replaces a demo.
                if (licensekeyNew.getType() == 0)
                {
                    LicenseKey.deleteAll(transaction);
                }
                else
                {
                    Iterator iter = listKeys.iterator();
                    while (iter.hasNext() == true)
                    {
                        LicenseKey lkNext = (LicenseKey) iter.next();

                        // Each demo key is deleted by its oid; the Long wrapper just unboxes back
                        // to the same long value.
                        if (lkNext.getInstallKeyType() == 2)
                            LicenseKey.delete(
                                    transaction,
                                    new Long(lkNext.getOid()).longValue());
                    }
                }
                    
                // The license service is notified of the change: type 0 uses the call without a
                // type argument, and every other type passes its own type.
                if (licensekeyNew.getType() == 0)
                    LicenseService.clearExpiredDemoLicense();
                else
                    LicenseService.clearExpiredDemoLicense(licensekeyNew.getType());
            }

            // Type 3 keys with nmm id 2 are refused with the unsupported error. This check and the
            // one below run after the deletes above, within the same transaction.
            if(licensekeyNew.getType() == 3 && 
                    licensekeyNew.getNmmId() == 2)
            {
                Trace.logError(
                        "AddLicenseKeyAction:startAction",
                        "Unsupported license nmm id ");
                errors.add(
                        "key1",
                        new ActionError("errors.license.key.unsupportPMP"));
                return mapping.getInputForward();
            }
            
            // Only one type 3 key per nmm id is allowed: the new id is compared with each stored
            // type 3 key, and the first match rejects the new key.
            if (licensekeyNew.getType() == 3)
            {
                int nNewNmmId = licensekeyNew.getNmmId();
                List listOfNmmLicenses =// get all installed licenses of this type
                LicenseKey.findAll(
                        transaction,
                        "m_nType = ?",
                        new Integer(3));
                Iterator iter = listOfNmmLicenses.iterator();
                while (iter.hasNext() == true)
                {
                    LicenseKey lkNext = (LicenseKey) iter.next();
                    int nNmmId = lkNext.getNmmId();
                    if (nNewNmmId == nNmmId)
                    {
                        Trace.logError(
                                "AddLicenseKeyAction:startAction",
                                "Existing license found with same nmm id = "
                                        + nNewNmmId);
                        errors.add(
                                "key1",
                                new ActionError(
                                        "errors.license.key.duplicatenmm"));
                        return mapping.getInputForward();
                    }
                }
            }

            // The save is reached only after every check above has passed.
            licensekeyNew.save(transaction);

            // A type 1 key that grants at least one user also clears any recorded client license
            // violation.
            if (licensekeyNew.getType() == 1 && licensekeyNew.getNumUsers() > 0)
            	LicenseService.clearClientLicenseViolation();            
        }
        catch (SQLException sqle)
        {
            // Marking the transaction rollback-only lets end() in the finally block undo the work.
            // The method then still goes on to the saved location forward, carrying the errors.db
            // error.
            transaction.setRollbackOnly();
            Trace.logError(
                    "AddLicenseKeyAction:startAction",
                    "A database error has occurred",
                    sqle);
            errors.add(
                    ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.db"));
        }
        finally
        {
            transaction.end();
        }

        // The forward comes from the location saved under "view-license-keys"; if none is found, a
        // global error is added and sendInError is returned.
        ActionForward af =
                ActionUtils.getSavedLocationForward(
                		request,
                		"view-license-keys");
        if (af == null)
        {
            Trace
                    .logError("AddLicenseKeyAction:startAction", "Could not find ActionForward for view-license-keys");
            errors.add(
            		ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.saveLocationUrl"));
            return sendInError(mapping);
        }

        return af;
    }
}
