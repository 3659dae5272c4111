/*
 * Handles the form posted when a user's password has expired. A GET just shows the form. A POST
 * validates the form, checks the new password against the policy of the user's authentication
 * server, saves it, and completes the login. Policy, input or database failures return the form
 * with errors.
 */
package com.valtarex.dsview.server.action.util;

import com.valtarex.dsview.server.auth.AuthenticatorInternal;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.IntAuthenticationEntry;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * The PasswordExpiredAction receives the new password posted after the user's authentication
 * password has expired. If the new password validates and can be saved, the user will be logged in.
 */
public class PasswordExpiredAction extends Action
{
	public ActionForward execute(ActionMapping mapping,
								 ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response)
			throws IOException
	{
        // Only a POST carries a new password; a GET renders the empty form.
        if(request.getMethod().equals("GET"))
        {
            return mapping.getInputForward();
        }
    	ActionErrors errors  = new ActionErrors();
        // Form validation runs first, and the password is only processed if it adds no errors.
        errors.add(form.validate(mapping, request));

        if(errors.size() == 0)
        {
            DynaActionForm daf = (DynaActionForm) form;
            try
            {
                String szNewPassword = (String) daf.get("newPassword");
                // The user is taken from the current thread, not from the form.
                User user = User.getThreadUser();
                // the password policy of the user's internal server
                ActionError ae = ((AuthenticatorInternal) AuthServer.find(user.getAuthServerId()).getAuthenticator())
                    .getPasswordPolicyError(szNewPassword);
                if (ae != null)
                {
                    // The policy error is attached to the newPassword field so the form can show
                    // it beside the input.
                    errors.add("newPassword", ae);
                    saveErrors(request, errors);
                    return mapping.getInputForward();
                }
                IntAuthenticationEntry iae = user.getIntAuthenticationEntry();
                iae.setPassword(szNewPassword);
                iae.save();

                HttpSession session = request.getSession(true);
                // The expired marker is cleared only after the password is saved.
                session.removeAttribute("_password_expired");
                
				 LoginHelper.completeLogin(request, response, user);
				 // Returning null tells Struts no forward is needed, since completeLogin has
				 // handled the response.
				 return null;
            }
            catch(IOException ioe)
            {
                Trace.logError("PasswordExpiredAction:execute", "Unable to login with new password", ioe);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.auth.login"));
            }
            catch(SQLException sqle)
            {
                Trace.logError("PasswordExpiredAction:execute", "Unable to retrieve authentication settings from database", sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            }
        }

        // Validation errors and the database or login errors caught above are all shown on the
        // input form.
        saveErrors(request, errors);
		return mapping.getInputForward();
	}
}
