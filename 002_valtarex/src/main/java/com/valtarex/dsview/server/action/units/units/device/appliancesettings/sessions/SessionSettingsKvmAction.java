/*
 * Handles the KVM session settings page: the same flow as SessionSettingsAction, bound to the
 * "sessionSettingsKvm" definition, with AES depending on the unit type. init parses the unit's
 * type as an integer, asks isAesSupported, and passes "aes" to the page as "true" or "false".
 * startAction repeats that test, so the fourth encryption bean counts toward the all-disabled rule
 * only on supporting types; it also checks the 1 to 90 timeout range. completeAction folds the
 * checkbox and duration into one timeout value, where 0 means off, then saves, reloads and splits
 * it back.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.sessions;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * This action handles sessionSettings configuration. 
 */

public class SessionSettingsKvmAction extends AbstractDSViewAction
{
    /**
     * Per-unit rights, tested on the looked-up unit, separate from the action-level rules below.
     */
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");

    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");

    private static final String AMP_DEFINITION = "sessionSettingsKvm";

    /**
     * Duration shown in the form when the stored timeout is 0 or absent.
     */
    private static final int DEFAULT_SESSION_TIMEOUT = 15;

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#getReadRightsRule()
     */
    @Override
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#getWriteRightsRule()
     */
    @Override
    public RightsRule getWriteRightsRule()
    {
        // Read and write access to the action both require the view right; editing is gated per
        // unit by TARGET_WRITE_RIGHT.
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#init(org.apache.struts.action.ActionMapping,
     *      org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors,
     *      javax.servlet.http.HttpServletRequest, boolean)
     */
    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request, boolean bInitializeForm)
    {
        // Like SessionSettingsAction, and unlike SessionInfoAction, this init runs on every call
        // regardless of bInitializeForm.
        try {
            Unit unit = Unit.find(((Long) ((DynaActionForm) form).get("oid")).longValue());
            if (unit == null) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                this.markInError(request);
                return;
            }
            if (!TARGET_READ_RIGHT.test(unit)) {
                this.markUnauthorized(request);
                return;
            }

            // SessionSettings are readonly without the configure right
            if (!TARGET_WRITE_RIGHT.test(unit)) {
                request.setAttribute("readonly", Boolean.TRUE);
            }
            // Put objects in the request
            request.setAttribute("unit", unit);
            Amp amp = (Amp) ((DynaActionForm) form).get("amp");
            amp.setDefinition(unit, AMP_DEFINITION);
            String szUnitType = unit.getType();
            // The unit type must be a decimal integer string; otherwise parseInt throws, and the
            // catch below rethrows the error as a RuntimeException.
            int nType = Integer.parseInt(szUnitType);
            boolean bAES = isAesSupported(nType);

            if (bAES) {
                // The attribute is the string "true" or "false", not a Boolean, and is set for
                // every unit that passes the rights checks.
                request.setAttribute("aes", "true");
            }
            else {
                request.setAttribute("aes", "false");
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#startAction(org.apache.struts.action.ActionMapping,
     *      org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors,
     *      javax.servlet.http.HttpServletRequest)
     */
    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {
        AmpMap map;
        // Validate submission
        Amp amp = (Amp) ((DynaActionForm) form).get("amp");
        /*
         * Reject a submission in which every supported encryption is disabled
         */
        String szKvmDesEncryption = null;
        // Beans "1" to "3" are always read; bean "4" is read only for AES-capable types, so on
        // other types its value is ignored.
        map = amp.getAmpMap().getBeanMap("KMEncryption").getBean("1");
        if (map != null) {
            szKvmDesEncryption = (String) map.getAmpValue("enabled").getValue();
        }
        String szKvm3DesEncryption = null;
        map = amp.getAmpMap().getBeanMap("KMEncryption").getBean("2");
        if (map != null) {
            szKvm3DesEncryption = (String) map.getAmpValue("enabled").getValue();

        }
        String szKvm128Encryption = null;
        map = amp.getAmpMap().getBeanMap("KMEncryption").getBean("3");
        if (map != null) {
            szKvm128Encryption = (String) map.getAmpValue("enabled").getValue();

        }
        // This depends on init's unit attribute. There is no catch in this method, so a
        // non-numeric unit type throws out of startAction.
        Unit unit = (Unit) request.getAttribute("unit");
        String szUnitType = unit.getType();
        int nType = Integer.parseInt(szUnitType);

        boolean bAES = isAesSupported(nType);

        String szKvmAesEncryption = null;
        if (bAES) {
            map = amp.getAmpMap().getBeanMap("KMEncryption").getBean("4");
            if (map != null) {
                szKvmAesEncryption = (String) map.getAmpValue("enabled").getValue();
            }
        }

        // Raises the error when beans 1 to 3 are all present and disabled, and either the type
        // lacks AES or bean 4 is present and disabled. On an AES type with bean 4 missing, no
        // error is raised.
        if ((szKvmDesEncryption != null) && (szKvm3DesEncryption != null)
                && (szKvm128Encryption != null)) {
            if ((szKvmDesEncryption.equals("disabled") && szKvm3DesEncryption.equals("disabled") && szKvm128Encryption
                        .equals("disabled"))) {
                if (bAES) {
                    if ((szKvmAesEncryption != null)
                            && (szKvmAesEncryption.equals("disabled"))) {
                        errors.add("encryptionsTitle", new ActionError(
                                "error.sessionsettings.noencryption"));
                    }
                }
                else {
                    errors.add("encryptionsTitle", new ActionError(
                            "error.sessionsettings.noencryption"));
                }
            }
        }

        DynaActionForm daf = (DynaActionForm) form;
        // Same range rule as SessionSettingsAction: a null value is skipped, 1 to 90 passes, and 0
        // or 91 fails.
        Object timeoutDur = daf.get("timeoutDur");

        if (timeoutDur != null) {
            int nTimeout = (((Integer) timeoutDur).intValue());
            if (nTimeout < 1 || nTimeout > 90) {
                errors.add("timeoutDur",
                        new ActionError("error.sessionsettings.timeout"));
            }

        }

        return mapping.getInputForward();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#completeAction(org.apache.struts.action.ActionMapping,
     *      org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors,
     *      javax.servlet.http.HttpServletRequest)
     */
    @Override
    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request)
    {
        Amp amp = (Amp) ((DynaActionForm) form).get("amp");
        DynaActionForm daf = (DynaActionForm) form;
        Unit unit = (Unit) request.getAttribute("unit");

        try {
            // Nothing is saved after a validation error or for a user without configure right on
            // this unit.
            if (errors.size() == 0 && TARGET_WRITE_RIGHT.test(unit)) {
                // During initialization, the form's timeout fields are not copied into the Amp,
                // but save still runs.
                if (!isInitializing(request)) {
                    // If the Enable Timeout checkbox is unchecked set timeout
                    // to 0
                    Boolean enableTimeout = (Boolean) daf.get("enableTimeout");
                    Integer timeoutDur = (Integer) daf.get("timeoutDur");
                    AmpValue av = amp.getAmpMap().getAmpValue("timeout");
                    // An unchecked or null checkbox stores 0; a checked one stores the duration
                    // unchanged.
                    if (enableTimeout != null && enableTimeout) {
                        av.setValue(timeoutDur);
                    }
                    else {
                        av.setValue(new Integer(0));
                    }
                }
                if (!amp.save()) {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.save"));
                }

            }
            // Reloading after the save makes the form reflect the stored values rather than the
            // submitted ones.
            if (amp.load(false)) {
                if (errors.size() == 0) {
                    // a timeout of 0 means the timeout is disabled
                    AmpValue av = amp.getAmpMap().getAmpValue("timeout");
                    if (av != null) {
                        // A stored 0 gives an unchecked box with duration 15; a stored 45 gives a
                        // checked box with duration 45.
                        int value = ((Integer) av.getValue()).intValue();
                        if (value == 0) {
                            daf.set("enableTimeout", Boolean.FALSE);
                            daf.set("timeoutDur", new Integer(DEFAULT_SESSION_TIMEOUT));
                        }
                        else {
                            // if it is valid then set it to true
                            daf.set("enableTimeout", Boolean.TRUE);
                            daf.set("timeoutDur", new Integer(value));
                        }
                    }
                    else {
                        // if get fails then set it back to defaults
                        daf.set("enableTimeout", Boolean.FALSE);
                        daf.set("timeoutDur", new Integer(DEFAULT_SESSION_TIMEOUT));
                    }
                    Boolean bReadOnly = (Boolean) request.getAttribute("readonly");
                    // A missing readonly attribute means the user may edit the settings.
                    if (bReadOnly != null && bReadOnly) {
                        // read-only forms never show the timeout as enabled
                        daf.set("enableTimeout", Boolean.FALSE);
                    }
                }

            }
            else {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.load"));
            }
        }
        catch (IOException ioe) {
            // Any I/O failure during save or load adds the generic Amp error key, as in
            // SessionSettingsAction.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.ERROR_KEY));
        }
    }

    /**
     * Returns true only for the unit type codes listed in the switch; every other code, negative
     * ones included, gives false. Package-private, it is called by both init and startAction, so
     * the two agree on whether AES is offered. The initial value of bRetVal is always overwritten
     * by the switch.
     */
    boolean isAesSupported(int nType)
    {
        boolean bRetVal = true;

        // unit types whose appliances support AES encryption
        switch (nType) {
        case 12:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 58:
        case 59:
        case 60:
        case 61:
        case 62:
        case 65:
        case 66:
            bRetVal = true;
            break;
        default:
            bRetVal = false;
            break;

        }
        return bRetVal;
    }
}
