/*
 * Shows the confirmation page after a new RSA PIN is accepted and then ends the PIN flow. When a
 * credentials map is present, GET renders the input page, and POST clears the credentials and
 * forwards to "login". A missing map, or any other request method, goes to the login forward with
 * an access-denied error.
 */
package com.valtarex.dsview.server.action.rsa;

import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PinAcceptedAction extends Action
{
	private final static String LOGIN_PAGE_FORWARD		= "loginForward";

    private static final String ACCESS_DENIED_KEY = "errors.auth.access.denied";

	
	/**
	 * Unlike the other RSA actions, this one needs no PinData or error code, only that a
	 * credentials map exists.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		ActionErrors errors = new ActionErrors();
		Trace.logInfo("PinAcceptedAction:execute", "Entering");

		// Get the Credentials Map from the HTTP Session
		// If it does not exist then error out to login
		HashMap mapCredentials = LoginHelper.getCredentialsMap(request.getSession());
		if(mapCredentials == null)
		{
			Trace.logError("PinAcceptedAction:execute", "Credentials Map does not exist");
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
			saveErrors(request, errors);
			return(mapping.findForward(LOGIN_PAGE_FORWARD));
		}

		
		if(request.getMethod().equals("GET"))
		{
			Trace.logInfo("PinAcceptedAction:execute", "Show the PIN Accepted JSP Page");
			return(mapping.getInputForward());
		}
		else if(request.getMethod().equals("POST"))
		{
			// User is notified that Pin was accepted so Clear Credentials and go to login
			Trace.logInfo("PinAcceptedAction:execute", "User Notified of PIN Accepted. Goto Login");
			LoginHelper.clearCredentialsMap(request.getSession());
			// POST uses the "login" forward rather than LOGIN_PAGE_FORWARD and saves no error,
			// unlike every failure path in this class.
			return(mapping.findForward("login"));
		}

		// Any other request method goes back to login
		Trace.logError("PinAcceptedAction:execute", "Invlaid Request Method");
		errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
		saveErrors(request, errors);
		return(mapping.findForward(LOGIN_PAGE_FORWARD));

	}
	

}
