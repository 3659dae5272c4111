/*
 * Lets the current user set a new password on their internal authentication entry. init marks the
 * request unauthorized when the user has no such entry or its password is read-only. startAction
 * checks the new password against the policy of the authenticator on the user's authentication
 * server. It saves the password only when that policy returns no error. Both rights-rule getters
 * return null, and getRawFields names the three password form fields.
 */
package com.valtarex.dsview.server.action.profile.preferences;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.auth.AuthenticatorInternal;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.IntAuthenticationEntry;
import com.valtarex.dsview.server.model.User;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Allow password to be changed.
 */
public class ChangePasswordAction extends AbstractDSViewAction
{
    public RightsRule getReadRightsRule()
    {
        // Returns null instead of a rule, for both read and write.
        return null;
    }

    public RightsRule getWriteRightsRule()
    {
        return null;
    }

    public void init(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request,
            boolean bInitializeForm)
    {
        try
        {
            User user = User.getThreadUser();
            IntAuthenticationEntry iae = user.getIntAuthenticationEntry();

            // Marking the request unauthorized here is the only guard against users whose password
            // cannot be changed; startAction does not repeat the check.
            if (iae == null || iae.isPasswordReadonly())
            {
                markUnauthorized(request);
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError("ChangePasswordAction:init",
                    "Error Finding IAE", sqle);

            // A database failure while looking up the entry adds a global "errors.db" error and
            // marks the request in error.
            errors.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.db"));

            markInError(request);
        }
    }

    public ActionForward startAction(ActionMapping mapping,
                    ActionForm form, ActionErrors errors,
                    HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm)form;

        try
        {
            String szNewPassword = (String)daf.get("newPassword");
            User user = User.getThreadUser();

            // the password policy of the user's internal server
            ActionError ae = ((AuthenticatorInternal) AuthServer.find(user.getAuthServerId()).getAuthenticator())
                .getPasswordPolicyError(szNewPassword);
            // A policy error is attached to the "newPassword" field and returned before anything
            // is saved, so the stored password is left unchanged.
            if (ae != null)
            {
                errors.add("newPassword", ae);
                return mapping.getInputForward();
            }
            IntAuthenticationEntry iae = user.getIntAuthenticationEntry();
            iae.setPassword(szNewPassword);

            iae.save();
        }
        catch (SQLException sqle)
        {
            Trace.logError("ChangePasswordAction:execute",
                    "Unable to retrieve authentication settings from database",
                    sqle);

            // A database failure in the lookup or the save is logged and shown as a global
            // "errors.db" message, and the input page is returned.
            errors.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError("errors.db"));
        }

        return mapping.getInputForward();
    }

    public Set getRawFields()
    {
        // A new set is built on each call with the three password field names.
        HashSet hs = new HashSet();

        hs.add("oldPassword");
        hs.add("newPassword");
        hs.add("confirmPassword");

        return hs;
    }
}
