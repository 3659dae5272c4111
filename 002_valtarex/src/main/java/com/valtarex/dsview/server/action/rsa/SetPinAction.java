/*
 * Struts action that finishes an RSA new-PIN step by re-running authentication and picking a page
 * from the result. It reads the credentials map kept in the HTTP session and requires a non-empty
 * "rsa-new-pin" entry in it. It then calls LoginHelper.authenticateUser with the user and password
 * stored in that map. Afterwards it reads the map from the session again and chooses the forward
 * from its "rsa-last-error" code. Every failure path queues a global error and forwards to the
 * login page, and all but the missing-map path also clear the credentials map first.
 */
package com.valtarex.dsview.server.action.rsa;

import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/*
This action will set the new PIN on the RSA
authentication manager. It will back off to the login helper
and do the login again.
 */
public class SetPinAction extends Action {

    /**
     * Forward names looked up in the Struts mapping for this action; each return path uses one of
     * these two.
     */
    private static final String LOGIN_PAGE_FORWARD = "loginForward";
    private static final String PIN_ACCEPTED_FORWARD = "pinAccepted";

    /**
     * Message key shared by every access-denied path; the PIN-rejected path uses its own
     * "errors.pin.rejected" key instead.
     */
    private static final String ACCESS_DENIED_KEY = "errors.auth.access.denied";


    /**
     * Only guards the request: with no credentials map, or with no pending new PIN in it, the user
     * goes back to login. Otherwise the work is handed to setPin with the same map.
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                 HttpServletResponse response) throws IOException, SQLException {
        ActionErrors errors = new ActionErrors();

        Trace.logInfo("RsaSetPinAction:execute", "Entering");


        /* Check for the credentials Map */
        HashMap mapCredentials = LoginHelper.getCredentialsMap(request.getSession());

        /* If not available, access was denied */
        if (mapCredentials == null) {
            Trace.logError("RsaSetPinAction:execute", "Credentials Map does not exist");
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
            // saveErrors puts the errors into the request so the login page reached by the forward
            // can show them.
            saveErrors(request, errors);

            return mapping.findForward(LOGIN_PAGE_FORWARD);
        }

        /* Check for the new pin */
        String szNewPin = (String) mapCredentials.get("rsa-new-pin");
        // An empty string counts the same as a missing PIN, so either case sends the user back to
        // login.
        if ((szNewPin == null) || (szNewPin.length() == 0)) {
            Trace.logError("RsaSetPinAction:execute", "New PIN does not exist");

            /* Force them back to initial login screen */
            LoginHelper.clearCredentialsMap(request.getSession());
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
            saveErrors(request, errors);

            return mapping.findForward(LOGIN_PAGE_FORWARD);
        }

        /* Attempt to set the PIN */
        return setPin(mapping, form, request, mapCredentials);
    }

    /**
     * The outcome is read from the session credentials map after the authenticate call, not from
     * anything the call returns. So the call must leave "rsa-last-error" in the session map for
     * either of the two result codes to be seen.
     */
    private ActionForward setPin(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HashMap mapCredentials)
            throws IOException, SQLException {

        ActionErrors errors = new ActionErrors();

        Trace.logInfo("RsaSetPinAction:setPin", "Entering");

        // The casts assume the map holds a User under "user" and a String under "pass"; any other
        // type there throws ClassCastException.
        User user = (User) mapCredentials.get("user");
        String szPassword = (String) mapCredentials.get("pass");

        /* Call back into the login helper
            to attempt to authenticate the user */
        Trace.logInfo("RsaSetPinAction:setPin", "Calling Back Authenticate User");
        LoginHelper.authenticateUser(user.getName(),
                                     szPassword,
                                     user.getDomain().getName(),
                                     errors,
                                     request.getSession(),
                                     null);

        /* Check results */
        Trace.logInfo("RsaSetPinAction:setPin", "Get Updated Credentials Map");
        // The map is read from the session again after authenticating, and only this fresh
        // reference is used to judge the result. A null map here skips both checks and ends on the
        // access-denied path below.
        mapCredentials = LoginHelper.getCredentialsMap(request.getSession());
        if (mapCredentials != null) {

            // A missing code, or any value other than 6 or 7, also falls through to the
            // access-denied path. For example, 6 forwards to "pinAccepted" and 5 goes to login.
            Integer intLastErr = (Integer) mapCredentials.get("rsa-last-error");
            if (intLastErr != null) {
                int nLastErr = intLastErr.intValue();
                Trace.logInfo("RsaSetPinAction:setPin", "Last Error was " + nLastErr);

                /* 6: PIN accepted, 7: PIN rejected */
                if (nLastErr == 6) {
                    Trace.logInfo("RsaSetPinAction:setPin", "PIN Accepted. Forward to Pin Accepted");

                    // On success the credentials map is left in the session, unlike on both
                    // failure paths.
                    return mapping.findForward(PIN_ACCEPTED_FORWARD);
                } else if (nLastErr == 7) {
                    Trace.logInfo("RsaSetPinAction:setPin", "PIN Rejected. Forward to Login");

                    LoginHelper.clearCredentialsMap(request.getSession());
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.pin.rejected"));
                    saveErrors(request, errors);

                    return mapping.findForward(LOGIN_PAGE_FORWARD);
                }
            }
        }

        /* Any other outcome is treated as an error */
        Trace.logInfo("RsaSetPinAction:setPin", "Error. Forward to Login");

        // Reached when the map is gone, has no "rsa-last-error", or holds a code other than 6 or
        // 7.
        LoginHelper.clearCredentialsMap(request.getSession());
        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
        saveErrors(request, errors);

        return mapping.findForward(LOGIN_PAGE_FORWARD);
    }
}
