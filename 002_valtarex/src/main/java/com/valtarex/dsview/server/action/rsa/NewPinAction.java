/*
 * Drives the RSA new-PIN page, where a user either accepts a system-generated PIN or types one.
 * execute rejects sessions that lack a credentials map or the "rsa-pin-data" PinData, then routes
 * GET to setupForm and POST to doAction. setupForm uses the PinData's selectability to disable one
 * radio option and preselect the PIN type. On OK, doAction either stores the system PIN under
 * "rsa-new-pin" and goes to the memorize page, or validates the typed PIN against the PinData's
 * limits and stores it before forwarding to set-PIN. CANCEL clears the credentials, and both it
 * and unknown actions end at login with an access-denied error.
 */
package com.valtarex.dsview.server.action.rsa;

import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.lib.debug.Trace;
import com.rsa.authagent.authapi.PinData;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class NewPinAction extends Action
{
	private final static String LOGIN_PAGE_FORWARD		= "loginForward";
	private final static String MEMORIZE_PIN_FORWARD	= "memorizePinForward";
	private final static String SET_PIN_FORWARD			= "setPinForward";

	/**
	 * These are the values of the pinType radio property; doAction treats any value other than 1
	 * as the choose-your-own path.
	 */
	private final static int PINTYPE_RSA_GENERATE		= 1;
	private final static int PINTYPE_CHOOSE_PIN			= 2;

	private final static String PINTYPE_RADIO_NAME		= "pinType";//should match the property name in the form
	private final static String NEW_PIN_FIELD_NAME		= "newPin";//should match the property name in the form 
	private final static String CONFIRM_PIN_FIELD_NAME	= "confirmPin";//should match the property name in the form
	
	
	private final static String ACTION_OK				= "OK";
	private final static String ACTION_CANCEL			= "CANCEL";
	
    private static final String ACCESS_DENIED_KEY = "errors.auth.access.denied";

	
	/**
	 * Uses the same guard order as MemorizePinAction: map, then PinData, then request method.
	 * Methods other than GET or POST go to login without clearing the credentials.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		ActionErrors errors = new ActionErrors();

		Trace.logInfo("NewPinAction:execute", "Entering");

		// Get the Credentials Map from the HTTP Session
		// If it does not exist then error out to login
		HashMap mapCredentials = LoginHelper.getCredentialsMap(request.getSession());
		if(mapCredentials == null)
		{
			Trace.logError("NewPinAction:execute", "Credentials Map does not exist");
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
			saveErrors(request, errors);
			return(mapping.findForward(LOGIN_PAGE_FORWARD));
		}
		
		
		PinData pindata = (PinData)mapCredentials.get("rsa-pin-data");
		if(pindata == null)
		{
			Trace.logError("NewPinAction:execute", "PIN Data does not exist");
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
			saveErrors(request, errors);
			return(mapping.findForward(LOGIN_PAGE_FORWARD));
		}
		
		if(request.getMethod().equals("GET"))
		{
			Trace.logInfo("NewPinAction:execute", "Get Request, Setting up Form");
			return(setupForm(mapping, form, request, response, mapCredentials, pindata));
		}
		else if(request.getMethod().equals("POST"))
		{
			Trace.logInfo("NewPinAction:execute", "Post Request, Doing Action");
			return(doAction(mapping, form, request, response, mapCredentials, pindata));
		}

		// Any other request method goes back to login
		Trace.logError("NewPinAction:execute", "Invalid Request, Goto Login");
		errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
		saveErrors(request, errors);
		return(mapping.findForward(LOGIN_PAGE_FORWARD));
	}

	public ActionForward setupForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, HashMap mapCredentials, PinData pindata) throws IOException
	{
		Trace.logInfo("NewPinAction:setupForm", "Entering");

		DynaActionForm daf = (DynaActionForm)form;

		boolean bDisableChoosePin = false;
		boolean bDisableGeneratePin = false;
		
		// These defaults also cover any selectability value outside 0 to 2: both options stay
		// enabled and generate is preselected, the same result as case 1.
		int nDefaultRadioButton = PINTYPE_RSA_GENERATE;
		switch(pindata.getUserSelectable())
		{
			case 0: // PinData.CANNOT_CHOOSE_PIN
				// Only the choose option is disabled here; the generate flag keeps its false
				// default.
				bDisableChoosePin = true;
				nDefaultRadioButton = PINTYPE_RSA_GENERATE;
				Trace.logInfo("NewPinAction:setupForm", "PinData.CANNOT_CHOOSE_PIN");
				break;

			case 1: // PinData.USER_SELECTABLE
				bDisableGeneratePin = false;
				bDisableChoosePin = false;
				nDefaultRadioButton = PINTYPE_RSA_GENERATE;
				Trace.logInfo("NewPinAction:setupForm", "PinData.USER_SELECTABLE");
				break;

			case 2: // PinData.MUST_CHOOSE_PIN
				// For example, a value of 2 yields disableGeneratePin=true, disableChoosePin=false
				// and pinType=2.
				bDisableGeneratePin = true;
				nDefaultRadioButton = PINTYPE_CHOOSE_PIN;
				Trace.logInfo("NewPinAction:setupForm", "PinData.MUST_CHOOSE_PIN");
				break;				
		}

		// The booleans are autoboxed into request attributes for the page. They are rebuilt on
		// every GET and are not kept in the form.
		request.setAttribute("disableGeneratePin", bDisableGeneratePin);
		request.setAttribute("disableChoosePin", bDisableChoosePin);
		// Seeding the form property makes the page open with the radio option that the PinData
		// permits already selected.
		daf.set(PINTYPE_RADIO_NAME, new Integer(nDefaultRadioButton));
		
		Trace.logInfo("NewPinAction:setupForm", "Returning New PIN JSP Forward");
		return(mapping.getInputForward());
	}
	
	public ActionForward doAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, HashMap mapCredentials, PinData pindata) throws IOException
	{
		Trace.logInfo("NewPinAction:doAction", "Entering");

		ActionErrors errors = new ActionErrors();
		DynaActionForm daf = (DynaActionForm)form;

		// This is a case-sensitive match on the submitted button value; anything other than CANCEL
		// or OK reaches the unknown-action branch at the end.
		String szAction = (String)daf.get("action");
		if(szAction.equals(ACTION_CANCEL) == true)
		{
			Trace.logInfo("NewPinAction:doAction", "Action is CANCEL, goto Login");
			LoginHelper.clearCredentialsMap(request.getSession());
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
			saveErrors(request, errors);
			return(mapping.findForward(LOGIN_PAGE_FORWARD));
		}
		else if(szAction.equals(ACTION_OK) == true)
		{
			// Users selection Ok
			Trace.logInfo("NewPinAction:doAction", "Action is OK");
			
			// The Forward is based on the PIN Type
			Integer intPinType = (Integer)daf.get(PINTYPE_RADIO_NAME);
			
			// Exactly 1 selects the generated PIN; any other number, including 2, goes to the
			// validation branch.
			if(intPinType.intValue() == PINTYPE_RSA_GENERATE)
			{
				Trace.logInfo("NewPinAction:doAction", "User Selected RSA will Generate, so goto Memorize PIN page");
				
				// Put the Pin in the map and show the next page
				mapCredentials.put("rsa-new-pin", pindata.getSystemPin());
				return(mapping.findForward(MEMORIZE_PIN_FORWARD));
			}
			else
			{
				Trace.logInfo("NewPinAction:doAction", "User Selected I will create PIN, so validate PIN Entered");

				// User Selected to Create own pin so validate what is entered
				final String szPinField = DSViewI18n.getResourceBundle().getString("rsa.newpin.pin.label");
				final String szConfirmField = DSViewI18n.getResourceBundle().getString("rsa.newpin.confirm.label");

				// The checks below run in a fixed order (empty, min length, max length, digits,
				// confirmation) and stop at the first failure, returning to the input page with a
				// single error on the newPin field. For example, with limits 4 and 8 on a
				// numeric-only token, "12a45" passes both length checks at 5 characters and then
				// fails the digit check.
				String szNewPin = (String)daf.get(NEW_PIN_FIELD_NAME);
				String szConfirmPin = (String)daf.get(CONFIRM_PIN_FIELD_NAME);
				
				// If PIN is null or 0 length error
				if((szNewPin == null) || (szNewPin.length() == 0))
				{
					Trace.logInfo("NewPinAction:doAction", "New PIN is null or 0 length");
					errors.add(NEW_PIN_FIELD_NAME, new ActionError("errors.required", szPinField));
					saveErrors(request, errors);
					return(mapping.getInputForward());
				}

				// Now check minlength of PIN
				if(szNewPin.length() < pindata.getMinPinLength())
				{
					Trace.logInfo("NewPinAction:doAction", "New PIN length "+szNewPin.length()+" is less than required PIN length of "+pindata.getMinPinLength());
					errors.add(NEW_PIN_FIELD_NAME, new ActionError("errors.minlength", szPinField, new Integer(pindata.getMinPinLength())));
					saveErrors(request, errors);
					return(mapping.getInputForward());					
				}

				// Now check maxlength of PIN
				if(szNewPin.length() > pindata.getMaxPinLength())
				{
					Trace.logInfo("NewPinAction:doAction", "New PIN length "+szNewPin.length()+" is greater than max PIN length of "+pindata.getMaxPinLength());
					errors.add(NEW_PIN_FIELD_NAME, new ActionError("errors.maxlength", szPinField, new Integer(pindata.getMaxPinLength())));
					saveErrors(request, errors);
					return(mapping.getInputForward());
				}
				
				// Now check if alphanumeric is supported
				if(pindata.isAlphanumeric() == false)
				{
					// Check for only digits 0-9
					Pattern pattern = Pattern.compile("[0-9]*");
					// matches() requires the whole PIN to be digits; the empty string that "*"
					// would accept was already rejected above.
					Matcher matcher = pattern.matcher(szNewPin);
					if(matcher.matches() == false)
					{
						Trace.logInfo("NewPinAction:doAction", "PIN contains characters other then 0-9");
						errors.add(NEW_PIN_FIELD_NAME, new ActionError("errors.password.numeric", szPinField));
						saveErrors(request, errors);
						return(mapping.getInputForward());
					}
				}
					
				// Now check if PIN matches the confirm pin
				if(szNewPin.equals(szConfirmPin) == false)
				{
					Trace.logInfo("NewPinAction:doAction", "PIN and Confirm PIN fields do not match");
					// A missing confirmation (null) also lands here because equals returns false;
					// the error names both field labels.
					errors.add(NEW_PIN_FIELD_NAME, new ActionError("errors.mismatch", szPinField, szConfirmField));
					saveErrors(request, errors);
					return(mapping.getInputForward());
				}
								
				// PIN Validated! so forward to Set Pin Action
				Trace.logInfo("NewPinAction:doAction", "PIN valid so forward to Set Pin action");
				// Only a PIN that passed every check is stored; on any failure, an earlier
				// "rsa-new-pin" value in the map stays as it was.
				mapCredentials.put("rsa-new-pin", szNewPin);
				return(mapping.findForward(SET_PIN_FORWARD));
			}
		}

		// Unknown action
		Trace.logInfo("NewPinAction:doAction", "Unknown Action: "+szAction);
		// Unlike CANCEL, this path leaves the credentials map in the session.
		errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(ACCESS_DENIED_KEY));
		saveErrors(request, errors);
		return(mapping.findForward(LOGIN_PAGE_FORWARD));
	}
	
}
