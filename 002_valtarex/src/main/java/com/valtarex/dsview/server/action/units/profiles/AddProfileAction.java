/*
 * Creates a new KVM session profile from the submitted name and sends the user on to a saved
 * "view-profiles" location. init only sets the navigation location on the request. startAction
 * does the work: it gets a profile through the inject service, ties it to the current user's
 * active domain with an empty property set, saves it and records an audit event. A database
 * failure returns to the input page with an "errors.db" message. A missing saved location is
 * reported through sendInError.
 */
package com.valtarex.dsview.server.action.units.profiles;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.KVMProfile;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class AddProfileAction extends AbstractDSViewAction
{
    /* (non-Javadoc)
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#getReadRightsRule()
     */
    public RightsRule getReadRightsRule() {
        // Reading and writing both require the same DOMAIN_UNIT_EDIT right, as getWriteRightsRule
        // below also returns.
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
        Trace.logInfo("AddProfileAction:init", "entered");
        final DynaActionForm daf = (DynaActionForm) form;
        Trace.logInfo("AddProfileAction:init", "form: " + form);
        request.setAttribute("navLocation",
            "units.profiles.main.viewprofiles");
        Trace.logInfo("AddProfileAction:init", "exited");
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
        Trace.logInfo("AddProfileAction:startAction", "entered");
        final DynaActionForm daf = (DynaActionForm) form;
        ActionForward af;
        try {
            // The instance comes from GlobalInjectService, not a constructor. Its domain is the
            // thread user's active domain, so the new profile belongs to whatever domain the user
            // is working in when the form is submitted.
            KVMProfile profile = GlobalInjectService.getService(KVMProfile.class);
            profile.setName((String) daf.get("name"));
            profile.setDomainId(User.getThreadUser().getActiveDomainId());
            profile.setProperties(new Properties());
            profile.save();

            // The audit entry is written only after save returns; if save throws SQLException,
            // control jumps to the catch and no audit event is logged.
            AuditLogService.log(
                User.getThreadUser().getActiveDomain(),
                AuditEvent.EVENT_KVM_SESSION_PROFILE_ADDED,
                User.getThreadUser().getName(),
                new String[] { profile.getName()});
        } catch (SQLException sqle) {
            errors.add(
                ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.db"));
            return mapping.getInputForward();
        }

        // The forward is looked up only after a successful save, so a null result here is reported
        // as an error even though the profile is already stored.
        af = ActionUtils.getSavedLocationForward(request, "view-profiles");
        if (af == null) {
            Trace.logError(
                "AddProfileAction:startAction",
                "Could not find ActionForward for view-profiles");
            errors.add(
                ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.saveLocationUrl"));
            return sendInError(mapping);
        }
        Trace.logInfo("AddProfileAction:startAction", "exiting normally");
        return af;
    }
}
