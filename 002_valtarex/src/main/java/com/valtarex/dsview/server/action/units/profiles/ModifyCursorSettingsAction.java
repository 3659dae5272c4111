/*
 * Edits the cursor and mouse settings of an existing KVM profile, keeping each setting's override
 * flag in line with the default profile. init loads the profile by the form's "oid" and stores it
 * and the default profile on the request. It optionally fills the form from the profile, then
 * resolves override flags for inherited settings and refreshes the cached default/profile override
 * fields. startAction takes the profile init stored under "kvmProfile", copies the form map onto
 * it, saves it, refreshes the same cache and logs an audit event. In startAction both success and
 * a database failure return to the input page.
 */
package com.valtarex.dsview.server.action.units.profiles;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.KVMProfile;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ModifyCursorSettingsAction extends AbstractDSViewAction
{
    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#getReadRightsRule()
     */
    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_UNIT_EDIT");
    }

    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#getWriteRightsRule()
     */
    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_UNIT_EDIT");
    }

    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#init()
     */
    public void init(
        ActionMapping mapping,
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request,
        boolean bInitializeForm)
    {
        Trace.logInfo("ModifyCursorSettingsAction:init", "entered");

        final DynaActionForm daf = (DynaActionForm) form;
        Trace.logInfo("ModifyCursorSettingsAction:init", "Form: " + form);

        KVMProfile profile;

        try {

            Trace.logInfo(
                "ModifyCursorSettingsAction:init",
                "oid: " + daf.get("oid"));
            // The form's "oid" must hold a Long. find returns null when no profile has that id,
            // which is handled just below.
            profile =
                KVMProfile.find(((Long) daf.get("oid")).longValue());

            Trace.logInfo(
                "ModifyCursorSettingsAction:init",
                "profile: " + profile);
            if (profile == null) {
                Trace.logInfo(
                    "ModifyCursorSettingsAction:init",
                    "Profile record not found");
                // On a missing profile the error is added and the request is marked in error
                // before any attribute is set, so "kvmProfile" and "default" are absent from the
                // request.
                errors.add(
                    ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.profile.notfound"));
                markInError(request);
                return;
            }

            profile.checkMouseSyncNotifyPopup();

            request.setAttribute(
                "navLocation",
                "units.profiles.profile.cursor");
            request.setAttribute("kvmProfile", profile);

            final KVMProfile dfltProfile = KVMProfile.getDefaultProfileA();
            request.setAttribute("default", dfltProfile);

            // The form is filled from the stored profile only when bInitializeForm is true;
            // otherwise the submitted values stay and the override resolution below works on them.
            if (bInitializeForm) {
                ActionUtils.copyProperties(daf, profile);
            }

            // Runs after the optional copy so it sees the final form values. Each of the four
            // calls pairs a setting with its override field; for example, "localCursorType" set to
            // inherit makes "localCursorTypeOverride" the default profile's local cursor type
            // override.
            setOverrideFlag(daf, "localCursorType",
                "localCursorTypeOverride",
                dfltProfile.getLocalCursorTypeOverride());
            setOverrideFlag(daf, "singleCursorMode",
                "singleCursorModeOverride",
                dfltProfile.getSingleCursorModeOverride());
            setOverrideFlag(daf, "singleCursorTerminateKey",
                "singleCursorTerminateKeyOverride",
                dfltProfile.getSingleCursorTerminateKeyOverride());
            setOverrideFlag(
                daf,
                "absoluteMouseSynchronization",
                "absoluteMouseSynchronizationOverride",
                dfltProfile.getAbsoluteMouseSynchronizationOverride()
                );

            updateOverrideCache(daf, profile, dfltProfile);

        } catch (SQLException sqle) {
            // A database error adds "errors.db" and marks the request in error; the finally block
            // still logs the exit, as it does on the not-found return.
            Trace.logError(
                "ModifyCursorSettingsAction:init",
                "DB Exception",
                sqle);
            errors.add(
                ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
            markInError(request);
            return;
        } finally {
            Trace.logInfo("ModifyCursorSettingsAction:init", "exited");
        }
    }

    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#startAction()
     */
    public ActionForward startAction(
        ActionMapping mapping,
        ActionForm form,
        ActionErrors errors,
        HttpServletRequest request)
    {
        Trace.logInfo("ModifyCursorSettingsAction:startAction", "entered");

        final DynaActionForm daf = (DynaActionForm) form;
        KVMProfile profile;
        try {
            // Relies on init having placed the loaded profile on this same request under
            // "kvmProfile".
            profile =
                (KVMProfile) request.getAttribute("kvmProfile");
            // Form values, including the override flags resolved in init, are copied onto the
            // profile before it is saved.
            ActionUtils.copyProperties(
                profile,
                daf.getMap());
            profile.save();

            // The default profile is fetched again after the save, so the request attribute and
            // the refreshed cache reflect the current stored values.
            KVMProfile dfltProfile =
                 KVMProfile.getDefaultProfileA();
            request.setAttribute("default", dfltProfile);

            updateOverrideCache(daf, profile, dfltProfile);

            // Logged only when save succeeds; a SQLException skips the audit entry.
            AuditLogService.log(
                User.getThreadUser().getActiveDomain(),
                AuditEvent.EVENT_KVM_SESSION_PROFILE_MODIFIED,
                User.getThreadUser().getName(),
                new String[] { profile.getName()});
        } catch (SQLException sqle) {
            Trace.logError(
                "ModifyCursorSettingsAction:startAction",
                "DB Exception",
                sqle);
            // This path adds "errors.db" but does not call markInError; both this path and success
            // fall through to the input forward.
            errors.add(
                ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
        }

        Trace.logInfo("ModifyCursorSettingsAction:startAction", "exiting");

        return mapping.getInputForward();
    }

    // When the property inherits the default, the override flag takes the default profile's value
    private void setOverrideFlag(
        DynaActionForm daf,
        String propName,
        String overrideName,
        Object defaultSetting)
    {
        // A setting counts as inherited when it equals KVMProfile.INHERIT_DEFAULT_INT_SETTING or
        // the text "inheritDefaultSetting", so numeric and string form values are both handled.
        // Any other value leaves the override field as it was.
        Object setting = daf.getMap().get(propName);
        if( KVMProfile.INHERIT_DEFAULT_INT_SETTING.equals(setting)
            || "inheritDefaultSetting".equals(setting)) {
            daf.getMap().put(overrideName, defaultSetting);
        }
    }

    private void updateOverrideCache(
        DynaActionForm daf,
        KVMProfile profile,
        KVMProfile dfltProfile)
    {
        daf.set(
            "defaultLocalCursorTypeOverride",
            String.valueOf(dfltProfile.getLocalCursorTypeOverride()));
        daf.set(
            "profileLocalCursorTypeOverride",
            String.valueOf(profile.getLocalCursorTypeOverride()));
        daf.set(
            "defaultSingleCursorModeOverride",
            String.valueOf(dfltProfile.getSingleCursorModeOverride()));
        daf.set(
            "profileSingleCursorModeOverride",
            String.valueOf(profile.getSingleCursorModeOverride()));
        daf.set(
            "defaultSingleCursorTerminateKeyOverride",
            String.valueOf(dfltProfile.getSingleCursorTerminateKeyOverride()));
        daf.set(
            "profileSingleCursorTerminateKeyOverride",
            String.valueOf(profile.getSingleCursorTerminateKeyOverride()));
        daf.set(
            "defaultAbsoluteMouseSynchronizationOverride",
            String.valueOf(dfltProfile.getAbsoluteMouseSynchronizationOverride()));
        daf.set(
            "profileAbsoluteMouseSynchronizationOverride",
            String.valueOf(profile.getAbsoluteMouseSynchronizationOverride()));
    }
}
