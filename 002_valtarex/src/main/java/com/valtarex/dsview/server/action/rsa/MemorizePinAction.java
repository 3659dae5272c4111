/*
 * Handles the page where a user is shown the PIN that RSA generated and decides whether to keep
 * it. execute first checks that the session's credentials map exists and holds the "rsa-pin-data"
 * entry. It then sends GET to setupForm, which exposes that PinData to the page, and POST to
 * doAction, which reads the form's action button. OK forwards to the set-PIN step and leaves the
 * credentials in place. NO, any other value, or a missing map or PIN data ends at the login
 * forward with an access-denied error, and only NO also clears the credentials.
 */
package com.valtarex.dsview.server.action.rsa;

import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.lib.debug.Trace;
import com.rsa.authagent.authapi.PinData;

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
import org.apache.struts.action.DynaActionForm;

public class MemorizePinAction extends Action
{
	private final static String LOGIN_PAGE_FORWARD	= "loginForward";
	private final static String SET_PIN_FORWARD		= "setPinForward";

	private final static String ACTION_NO			= "NO";
	private final static String ACTION_OK			= "OK";
	
    private static final String ACCESS_DENIED_KEY = "errors.auth.access.denied";

	
	/**
	 * Both guards run before the request method is examined, so setupForm and doAction can rely on
	 * a non-null map and PinData. Any method other than GET or POST, such as HEAD, falls through
	 * to the login forward without clearing the credentials.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		ActionErrors errors = new ActionErrors();
		Trace.logInfo("MemorizePinAction:execute", "Entering");

		// Get the Credentials Map from the HTTP Session
		// If it does not exist then error out to login
		HashMap mapCredentials = LoginHelper.getCredentialsMap(request.getSession());
		if(mapCredentials == null)
		{
			Trace.logError("MemorizePinAction:execute", "Credentials Map does not exist");
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
			saveErrors(request, errors);
			return(mapping.findForward(LOGIN_PAGE_FORWARD));
		}
		
		// NewPinAction reads this same key, and a missing entry is treated exactly like a missing
		// map.
		PinData pindata = (PinData)mapCredentials.get("rsa-pin-data");
		if(pindata == null)
		{
			Trace.logError("MemorizePinAction:execute", "PIN Data does not exist");
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
			saveErrors(request, errors);
			return(mapping.findForward(LOGIN_PAGE_FORWARD));
		}
		
		if(request.getMethod().equals("GET"))
		{
			Trace.logInfo("MemorizePinAction:execute", "Get Request, Setting up Form");
			return(setupForm(mapping, form, request, response, mapCredentials, pindata));
		}
		else if(request.getMethod().equals("POST"))
		{
			Trace.logInfo("MemorizePinAction:execute", "Post Request, Doing Action");
			return(doAction(mapping, form, request, response, mapCredentials, pindata));
		}

		// Any other request method goes back to login
		Trace.logError("MemorizePinAction:execute", "Invalid Request, Goto Login");
		errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
		saveErrors(request, errors);
		return(mapping.findForward(LOGIN_PAGE_FORWARD));
	}

	public ActionForward setupForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, HashMap mapCredentials, PinData pindata) throws IOException
	{
		Trace.logInfo("MemorizePinAction:setupForm", "Entering");

		// Show the memorize pin page
		request.setAttribute("pindata", pindata);
		
		Trace.logInfo("MemorizePinAction:setupForm", "Returning Memorize PIN JSP Forward");
		return(mapping.getInputForward());
	}
	
	public ActionForward doAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, HashMap mapCredentials, PinData pindata) throws IOException
	{
		Trace.logInfo("MemorizePinAction:doAction", "Entering");

		ActionErrors errors = new ActionErrors();
		DynaActionForm daf = (DynaActionForm)form;

		String szAction = (String)daf.get("action");
		// The comparison is case-sensitive, so "no" or "ok" fall through to the unknown-action
		// branch.
		if(szAction.equals(ACTION_NO) == true)
		{
			Trace.logInfo("MemorizePinAction:doAction", "Action is NO, goto Login");
			// Declining drops the session credentials, so the user must start the login over. The
			// OK branch keeps them, including the "rsa-new-pin" value that NewPinAction stored
			// before forwarding here.
			LoginHelper.clearCredentialsMap(request.getSession());
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
			saveErrors(request, errors);
			return(mapping.findForward(LOGIN_PAGE_FORWARD));
		}
		else if(szAction.equals(ACTION_OK) == true)
		{
			Trace.logInfo("MemorizePinAction:doAction", "Action is OK, goto Set PIN Forward");
			return(mapping.findForward(SET_PIN_FORWARD));
		}

		// Unknown action
		Trace.logInfo("MemorizePinAction:doAction", "Unknown Action: "+szAction);
		errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
		saveErrors(request, errors);
		return(mapping.findForward(LOGIN_PAGE_FORWARD));
	}

}
