/*
 * Edits a unit's session settings: the encryption entries and the session timeout. init checks the
 * per-unit view and configure rights, flags the page read-only without configure right, and binds
 * the form's Amp to the "sessionSettings" definition. startAction validates the submission, adding
 * a field error when all four encryption entries are disabled or the timeout lies outside 1 to 90.
 * completeAction folds the enable checkbox and the duration into the Amp's single timeout value,
 * where 0 means off. It then saves, reloads and splits that value back into the two form fields.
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

public class SessionSettingsAction extends AbstractDSViewAction
{
    /**
     * Per-unit rights, tested on the looked-up unit, separate from the action-level rules below.
     */
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");
    
    /**
     * Duration put back into the form whenever the stored timeout is 0 or absent, so the field is
     * never shown empty.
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
        // Read and write access to the action both require the view right; changing the unit is
        // gated per unit by TARGET_WRITE_RIGHT.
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
        // Unlike SessionInfoAction, this init ignores bInitializeForm and binds the Amp on every
        // call.
        try {
            Unit unit = Unit.find(((Long) ((DynaActionForm) form).get("oid")).longValue());
            if (unit == null) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                this.markInError(request);
                return;
            }
            // Without the view right, the request is marked unauthorized and the Amp is left
            // unbound.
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
            // Binds the whole-unit definition; no session index is involved here.
            amp.setDefinition(unit, "sessionSettings");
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
        // Validate submission
        Amp amp = (Amp) ((DynaActionForm) form).get("amp");
        /* Reject a submission in which every encryption is disabled. 
         */
        String szKvmDesEncryption = null;
        String szKvm3DesEncryption = null;
        String szKvm128Encryption = null;
        String szKvmAesEncryption = null;
        AmpMap map;

        // Beans "1" to "4" of the KMEncryption map each hold an "enabled" value. A missing bean
        // leaves its string null.
        map = amp.getAmpMap().getBeanMap("KMEncryption").getBean("1");
        if (map != null) {
            szKvmDesEncryption = (String) map.getAmpValue("enabled").getValue();
        }

        map = amp.getAmpMap().getBeanMap("KMEncryption").getBean("2");
        if (map != null) {
            szKvm3DesEncryption = (String) map.getAmpValue("enabled").getValue();

        }

        map = amp.getAmpMap().getBeanMap("KMEncryption").getBean("3");
        if (map != null) {
            szKvm128Encryption = (String) map.getAmpValue("enabled").getValue();

        }

        map = amp.getAmpMap().getBeanMap("KMEncryption").getBean("4");
        if (map != null) {
            szKvmAesEncryption = (String) map.getAmpValue("enabled").getValue();

        }

        // The rule applies only when all four beans are present; if any is missing, no encryption
        // error is raised even when the present ones are all disabled.
        if ((szKvmDesEncryption != null) && (szKvm3DesEncryption != null)
                && (szKvm128Encryption != null) && (szKvmAesEncryption != null)) {
            if ((szKvmDesEncryption.equals("disabled") && szKvm3DesEncryption.equals("disabled")
                    && szKvm128Encryption.equals("disabled") && szKvmAesEncryption
                        .equals("disabled"))) {
                errors.add("encryptionsTitle", new ActionError(
                        "error.sessionsettings.noencryption"));
            }
        }

        DynaActionForm daf = (DynaActionForm) form;

        // A null duration skips the range check. Otherwise 0 and 91 fail, while 1 and 90 pass.
        Object timeoutDur = daf.get("timeoutDur");

        if (timeoutDur != null) {
            int nTimeout = (((Integer) timeoutDur).intValue());
            if (nTimeout < 1 || nTimeout > 90) {
                errors.add("timeoutDur",
                        new ActionError("error.sessionsettings.timeout"));
                
            }
        }

        // Errors are only collected here; the forward is the same either way. completeAction saves
        // only while errors is empty.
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
        Unit unit = (Unit) request.getAttribute("unit");
        Amp amp = (Amp) ((DynaActionForm) form).get("amp");
        DynaActionForm daf = (DynaActionForm) form;
        try {
            // Nothing is saved after a validation error or for a user without configure right on
            // this unit.
            if (errors.size() == 0 && TARGET_WRITE_RIGHT.test(unit)) {
                // While the form is initializing, the form's timeout fields are not copied into
                // the Amp, but save still runs.
                if (!isInitializing(request)) {
                    // If the Enable Timeout checkbox is unchecked set timeout
                    // to 0
                    Boolean enableTimeout = (Boolean) daf.get("enableTimeout");
                    Integer timeoutDur = (Integer) daf.get("timeoutDur");
                    AmpValue av = amp.getAmpMap().getAmpValue("timeout");
                    // An unchecked or null checkbox stores 0; a checked one stores the duration as
                    // given, so 30 stays 30.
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
            // Reloading after the save makes the form show the stored values rather than the
            // submitted ones.
            if (amp.load(false)) {
                // After any error, the timeout fields keep what was submitted, so the user sees
                // their own input next to the error.
                if (errors.size() == 0) {
                    // a timeout of 0 means the timeout is disabled
                    AmpValue av = amp.getAmpMap().getAmpValue("timeout");
                    if (av != null) {
                        // A stored 0 gives an unchecked box with duration 15; a stored 30 gives a
                        // checked box with duration 30.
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
                    // The readonly attribute is only set by init for users without configure
                    // rights; if it is absent the form is treated as editable.
                    if (Boolean.TRUE.equals(bReadOnly)) {
                        // read-only forms never show the timeout as enabled
                        daf.set("enableTimeout", Boolean.FALSE); 

                    }
                }
            }
            else {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.load"));
            }
        }
        catch (IOException e) {
            // Any I/O failure during save or load adds the generic Amp error key; form fields not
            // yet reset keep their submitted values.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.ERROR_KEY));
        }
    }
}
