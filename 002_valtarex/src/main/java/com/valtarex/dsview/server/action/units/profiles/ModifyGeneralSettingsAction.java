/*
 * Edits the general settings of an existing KVM profile: default macro group, keyboard passthrough
 * mode and menu activation key. init loads the profile by the form's "oid" and puts it, the
 * default profile and the list of available macro groups on the request. It optionally fills the
 * form from the profile, then resolves override flags for inherited settings and refreshes the
 * cached default/profile override fields. startAction copies the form map onto the profile that
 * init stored under "kvmProfile", saves it, refreshes the cache and writes an audit event. In
 * startAction both success and a database failure return to the input page.
 */
package com.valtarex.dsview.server.action.units.profiles;

import com.valtarex.dsview.client.viewer.PropertyAccessViewer;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.KVMProfile;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.video.ApplianceSessionInfo;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ModifyGeneralSettingsAction extends AbstractDSViewAction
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
        Trace.logInfo("ModifyGeneralSettingsAction:init", "entered");
        final DynaActionForm daf = (DynaActionForm) form;
        KVMProfile profile;

        try {

            Trace.logInfo(
                "ModifyGeneralSettingsAction:init",
                "oid: " + daf.get("oid"));
            // The form's "oid" must hold a Long; a null result from find means no such profile and
            // ends init with "errors.profile.notfound" and the request marked in error.
            profile =
                KVMProfile.find(((Long) daf.get("oid")).longValue());

            if (profile == null) {
                Trace.logInfo(
                    "ModifyGeneralSettingsAction:init",
                    "Profile record not found");
                errors.add(
                    ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.profile.notfound"));
                markInError(request);
                return;
            }

            request.setAttribute(
                "navLocation",
                "units.profiles.profile.general");
            request.setAttribute("kvmProfile", profile);

            final KVMProfile dfltProfile = KVMProfile.getDefaultProfileA();
            request.setAttribute("default", dfltProfile);
            // The macro group choices are built fresh on each init through getMacroGroups below.
            request.setAttribute("macroGroups", getMacroGroups());

            // Form fields are refilled from the stored profile only when bInitializeForm is true;
            // otherwise the submitted values are kept.
            if (bInitializeForm) {
                ActionUtils.copyProperties(daf, profile);
            }

            // Override resolution runs after the optional copy so it sees the final form values.
            // For example, if "menuActivationKey" holds the inherit marker,
            // "menuActivationKeyOverride" becomes the default profile's menu activation key
            // override.
            setOverrideFlag(daf, "defaultMacroGroup",
                "defaultMacroGroupOverride",
                dfltProfile.getDefaultMacroGroupOverride());
            setOverrideFlag(daf, "keyboardPassthroughMode",
                "keyboardPassthroughModeOverride",
                dfltProfile.getKeyboardPassthroughModeOverride());
            setOverrideFlag(daf, "menuActivationKey",
                "menuActivationKeyOverride",
                dfltProfile.getMenuActivationKeyOverride());

            updateOverrideCache(daf, profile, dfltProfile);

        } catch (SQLException sqle) {
            // Any database error ends init with "errors.db" and marks the request in error; the
            // finally block logs the exit on this path, on the not-found return and on success.
            Trace.logError(
                "ModifyGeneralSettingsAction:init",
                "DB Exception",
                sqle);
            errors.add(
                ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
            markInError(request);
            return;
        } finally {
            Trace.logInfo("ModifyGeneralSettingsAction:init", "exited");
        }

    }

    /**
     * Builds one "key=value; " segment per map entry in the key set's iteration order; an empty
     * map gives an empty string.
     */
    private String describe(Map props)
    {
        StringBuffer buf = new StringBuffer();
        Iterator iter = props.keySet().iterator();
        while( iter.hasNext() ) {
            Object key = iter.next();
            Object val = props.get(key);
            buf.append(key).append('=').append(val).append("; ");
        }
        return buf.toString();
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
        Trace.logInfo("ModifyGeneralSettingsAction:startAction", "entered");

        final DynaActionForm daf = (DynaActionForm) form;
        KVMProfile profile;
        try {
            // Relies on init having stored the loaded profile on this same request under
            // "kvmProfile".
            profile =
                (KVMProfile) request.getAttribute("kvmProfile");
            // Form values, including override flags resolved in init, are copied onto the profile
            // before save, then the default profile is re-read so the refreshed cache matches
            // stored values.
            ActionUtils.copyProperties(
                profile,
                daf.getMap());
            profile.save();
            KVMProfile dfltProfile =
                KVMProfile.getDefaultProfileA();
            request.setAttribute("default", dfltProfile);

            updateOverrideCache(daf, profile, dfltProfile);

            // Logged only after a successful save; a SQLException jumps past it to the catch.
            AuditLogService.log(
                User.getThreadUser().getActiveDomain(),
                AuditEvent.EVENT_KVM_SESSION_PROFILE_MODIFIED,
                User.getThreadUser().getName(),
                new String[] { profile.getName()});
        } catch (SQLException sqle) {
            Trace.logError(
                "ModifyGeneralSettingsAction:startAction",
                "DB Exception",
                sqle);
            // The error is added without calling markInError; both this path and success reach the
            // input forward below.
            errors.add(
                ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
        }

        Trace.logInfo("ModifyGeneralSettingsAction:startAction", "exiting");

        return mapping.getInputForward();
    }

    /**
     * Builds an ApplianceSessionInfo around a PropertyAccessViewer, loads its macros, and returns
     * the groups as a fixed-size list view of the returned array.
     */
    private List getMacroGroups() {
        ApplianceSessionInfo asInfo =
            new ApplianceSessionInfo(new PropertyAccessViewer());
        asInfo.populateMacros();

        return Arrays.asList(
            asInfo.getMacroGroups(false, true));
    }

    // When the property inherits the default, the override flag takes the default profile's value
    private void setOverrideFlag(
        DynaActionForm daf,
        String propName,
        String overrideName,
        Object defaultSetting)
    {
        // Logs the form value and the default setting with its class before testing. The form
        // value counts as inherited when it equals KVMProfile.INHERIT_DEFAULT_INT_SETTING or the
        // text "inheritDefaultSetting"; any other value leaves the override field unchanged.
        Object setting = daf.getMap().get(propName);
        Trace.logInfo("ModifyGeneralSettingsAction:setOverrideFlag", "Property(\"" + propName + "\")==" + setting + "; Default=" + defaultSetting + " [" + defaultSetting.getClass() + "];");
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
        daf.set("defaultDefaultMacroGroupOverride",
            String.valueOf(dfltProfile.getDefaultMacroGroupOverride()));
        daf.set("profileDefaultMacroGroupOverride",
            String.valueOf(profile.getDefaultMacroGroupOverride()));
        daf.set("defaultKeyboardPassthroughModeOverride",
            String.valueOf(dfltProfile.getKeyboardPassthroughModeOverride()));
        daf.set("profileKeyboardPassthroughModeOverride",
            String.valueOf(profile.getKeyboardPassthroughModeOverride()));
        daf.set("defaultMenuActivationKeyOverride",
            String.valueOf(dfltProfile.getMenuActivationKeyOverride()));
        daf.set("profileMenuActivationKeyOverride",
            String.valueOf(profile.getMenuActivationKeyOverride()));
    }
}
