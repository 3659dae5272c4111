/*
 * Handles the RSA next-tokencode prompt, which is allowed only while the credentials map records
 * last error code 2 or 4. execute rejects any other code and clears the credentials; otherwise GET
 * just shows the input page and POST goes to doAction. On OK, doAction validates the form, stores
 * the entered code under "rsa-next-code" and calls LoginHelper.authenticateUser again with the
 * stored username, domain and password. Success completes the login, while failure, CANCEL or an
 * unknown action clears the credentials and returns to login with an access-denied error.
 */
package com.valtarex.dsview.server.action.rsa;

import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class NextTokencodeAction extends Action
{
	private final static String LOGIN_PAGE_FORWARD		= "loginForward";

	private final static String NEXT_TOKEN_FIELD_NAME	= "nextTokencode";//should match the property name in the form 
	
	private final static String ACTION_OK				= "OK";
	private final static String ACTION_CANCEL			= "CANCEL";
	    
    private static final String ACCESS_DENIED_KEY = "errors.auth.access.denied";

	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, SQLException
	{
		ActionErrors errors = new ActionErrors();

		Trace.logInfo("NextTokencodeAction:execute", "Entering");

		// Get the Credentials Map from the HTTP Session
		// If it does not exist then error out to login
		HashMap mapCredentials = LoginHelper.getCredentialsMap(request.getSession());
		if(mapCredentials == null)
		{
			Trace.logError("NextTokencodeAction:execute", "Credentials Map does not exist");
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
			saveErrors(request, errors);
			return(mapping.findForward(LOGIN_PAGE_FORWARD));
		}

		// If we aren't a NEXT_TOKEN rsa-last-error (codes 2 or 4), then error out to login
		Integer intLastErr = (Integer)mapCredentials.get("rsa-last-error");
		// The nested tests let only 2 or 4 through: 2 fails the outer test, 4 passes the outer but
		// fails the inner, and null or a value such as 3 satisfies both and is rejected.
		if((intLastErr==null) || (intLastErr.intValue() != 2))
		{
			if((intLastErr==null) || (intLastErr.intValue() != 4))
			{
				Trace.logError("NextTokencodeAction:execute", "Last Error was not a NEXT_CODE error");
				// Unlike the missing-map case, this rejection also discards the credentials.
				LoginHelper.clearCredentialsMap(request.getSession());
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
				saveErrors(request, errors);				
				return(mapping.findForward(LOGIN_PAGE_FORWARD));				
			}
		}

		
		if(request.getMethod().equals("GET"))
		{
			// Just show the Next Tokencode JSP Page (no population necessary)
			Trace.logInfo("NextTokencodeAction:execute", "Get Request, Setting show Next Tokencode JSP");
			return(mapping.getInputForward());
		}
		else if(request.getMethod().equals("POST"))
		{
			Trace.logInfo("NextTokencodeAction:execute", "Post Request, Doing Action");
			return(doAction(mapping, form, request, response, mapCredentials));
		}

		// Any other request method goes back to login
		Trace.logError("NextTokencodeAction:execute", "Invalid Request, Goto Login");
		errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
		saveErrors(request, errors);
		return(mapping.findForward(LOGIN_PAGE_FORWARD));
	}


	
	public ActionForward doAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, HashMap mapCredentials) throws IOException, SQLException
	{
		Trace.logInfo("NextTokencodeAction:doAction", "Entering");

		// Get the User Object from the credentials map
		User user = (User)mapCredentials.get("user");
		String szUsername = "";
		String szDomainname = "";
		if(user != null)
		{
			szUsername = user.getName();
			szDomainname = user.getDomain().getName();
		}
		
		ActionErrors errors = new ActionErrors();
		DynaActionForm daf = (DynaActionForm)form;

		String szAction = (String)daf.get("action");
		if(szAction.equals(ACTION_CANCEL) == true)
		{
			Trace.logInfo("NextTokencodeAction:doAction", "Action is CANCEL, goto Login");
			LoginHelper.clearCredentialsMap(request.getSession());
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
			saveErrors(request, errors);
			return(mapping.findForward(LOGIN_PAGE_FORWARD));
		}
		else if(szAction.equals(ACTION_OK) == true)
		{
			// Validate the Nextcode by running the Validate Method
			Trace.logInfo("NextTokencodeAction:doAction", "Action is OK. Validating Form");
			// The form's own validate results are merged into errors, which is still empty at this
			// point, so any entry means the tokencode failed the form rules.
			errors.add(form.validate(mapping, request));
			if(errors.size() > 0)
			{
				Trace.logInfo("NextTokencodeAction:doAction", "Validation Error go to Input JSP");
				saveErrors(request, errors);
				return(mapping.getInputForward());
			}

			// Nextcode is valid, now try to continue authentication w/new nextcode
			Trace.logInfo("NextTokencodeAction:doAction", "Nextcode is valid ");
			
			// Get the next code
			String szNextCode = (String)daf.get(NEXT_TOKEN_FIELD_NAME);
			// No next-code argument is given to authenticateUser, so this map entry is the only
			// place the entered code is kept.
			mapCredentials.put("rsa-next-code", szNextCode);
			
			// Now call ContinueAuthenticate
			Trace.logInfo("NextTokencodeAction:doAction", "Continue Authenticate User");			
			String szPassword = (String)mapCredentials.get("pass");
			Map mapUser = new HashMap();
			// The client's remote address is passed in the extra user attributes under the
			// AvctSourceAddress key.
			mapUser.put("AvctSourceAddress", request.getRemoteAddr());				
			// Any errors from this call are added to the same errors object that the failure path
			// saves.
			user = LoginHelper.authenticateUser(szUsername, szPassword, szDomainname, errors, request.getSession(), mapUser);
			if(user != null)
			{
				// Success. Complete Login
				Trace.logInfo("NextTokencodeAction:doAction", "Authentication Successful. Complete Login");
				LoginHelper.completeLogin(request, response, user);
				LoginHelper.clearCredentialsMap(request.getSession());
				// Returning null tells Struts that no forward follows, so the response is whatever
				// completeLogin produced. The credentials are cleared only after completeLogin has
				// run.
				return(null);
			}
				
			// Failed to continue authentication so error out
			Integer intLastErrorCode = (Integer)mapCredentials.get("rsa-last-error");//this should be the last error created by LoginHelper.authenticateUser()
			// The map is re-read after the call. Code 4 only selects a different log message, and
			// both cases end the same way below.
			if((intLastErrorCode!=null)&&(intLastErrorCode.intValue()==4))
			{
				Trace.logError("NextTokencodeAction:doAction", "NEXT_CODE_BAD");
			}
			else
			{
				Trace.logError("NextTokencodeAction:doAction", "Invalid Continuation.");
			}
			
			LoginHelper.clearCredentialsMap(request.getSession());
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
			saveErrors(request, errors);
			return(mapping.findForward(LOGIN_PAGE_FORWARD));
		}
		
		// Unknown action
		Trace.logError("NextTokencodeAction:doAction", "Invalid Action "+szAction);
		// Unlike MemorizePinAction and NewPinAction, an unknown action here also clears the
		// credentials.
		LoginHelper.clearCredentialsMap(request.getSession());
		errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
		saveErrors(request, errors);
		return(mapping.findForward(LOGIN_PAGE_FORWARD));
	}

}
