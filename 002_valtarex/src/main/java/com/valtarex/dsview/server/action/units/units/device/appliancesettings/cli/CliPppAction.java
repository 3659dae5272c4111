package com.valtarex.dsview.server.action.units.units.device.appliancesettings.cli;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Struts action for a unit's "cliPpp" settings page; read access needs UNIT_VIEW on the unit,
 * saving needs UNIT_CONFIGURE.
 */
public class CliPppAction extends AbstractDSViewAction {
	private static final RightsRule TARGET_READ_RIGHT = new RightsRule(
	"UNIT_VIEW");

	private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule(
	"UNIT_CONFIGURE");


/**
 * This method must return a RightsRule that tells whether the user has rights to 
 * read in the action. If so, the action should initialize the data needed or set
 * the request to state=unauthorized with markUnauthorized(request). It's then up
 * to the user to see the unauthorized mapping.
 */
public RightsRule getReadRightsRule() {
    // the User needs DOMAIN_UNIT_VIEW at the moment. Checking for a 
    // particular unit's details is done during action initialization
    // and during execute perform.
    return new RightsRule("DOMAIN_UNIT_VIEW");
}
/**
 * This method must return a RightsRule that tells whether the user has rights to 
 * write in the action. If so, the action's execute processing is allowed. If not,
 * the action should set state=unauthorized and the user will see the unauthorized
 * mapping.
 */
public RightsRule getWriteRightsRule() {
    // the User needs DOMAIN_UNIT_VIEW at the moment. Checking for a 
    // particular unit's details is done during action initialization
    // and during execute perform.
    return new RightsRule("DOMAIN_UNIT_VIEW");
}
/**
 * Initializes the action by looking up the Unit and setting up the amp
 * definition. If a unit object cannot be found, an error is added to errors.
 */
public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
		HttpServletRequest request, boolean bInitializeForm) {
    try {
    	// The form must carry a Long "oid"; a missing value fails the unboxing and surfaces as the
    	// RuntimeException below.
    	Unit unit = Unit.find(((Long) ((DynaActionForm) form).get("oid")).longValue());
    	if (unit == null) {
		errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound")); 
		markInError(request);
	        return;
	    }
	
	// Per-unit rights are checked here because the rights rules above only test the domain-wide
	// DOMAIN_UNIT_VIEW right.
	if (! TARGET_READ_RIGHT.test(unit)) {
	    markUnauthorized(request);
	    return;
	}
	// Without configure rights the page is still shown, but "readonly" later forces the address
	// fields disabled.
	if (! TARGET_WRITE_RIGHT.test(unit)) {
	    request.setAttribute("readonly", Boolean.TRUE);
	}
	// completeAction reads the unit back from this attribute, so it must be set before the amp
	// definition.
	request.setAttribute("unit", unit);

	 Amp amp = (Amp) ((DynaActionForm) form).get("amp");
	 amp.setDefinition(unit, "cliPpp");  // the name of the amp definition associated with these settings

     } catch (Exception e) {
        // Any checked failure, including a database lookup error, is rethrown unchecked rather
        // than added to errors.
        throw new RuntimeException(e);
    }
}

	/**
	 * Returns the input forward; submitted data is handled in
	 * completeAction.
	 */
	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) {
		
	
		return mapping.getInputForward();
  	}

	/**
	 * Saves submitted form data if the user may configure the unit,
	 * then reloads the settings so the form contents are as current
	 * as possible.
	 */
  	public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) {
    	Unit unit = (Unit) request.getAttribute("unit");
    	Amp amp = (Amp) ((DynaActionForm) form).get("amp");
    	String szCliEnabled = null;
    	

    	try {
			// Saving only happens when init raised no error and the user may configure this unit;
			// otherwise the settings are just reloaded.
			if ((errors.size() == 0) && TARGET_WRITE_RIGHT.test(unit)) {
				
				
				// The submitted control value picks the definition to save with; a missing value
				// or null keeps the enabled "cliPpp" definition.
				AmpValue ampValue = amp.getAmpMap().getAmpValue("cliPppControl");
				if(ampValue != null){
					Object valueObj =ampValue.getValue();
					if 	(valueObj != null){
							szCliEnabled = valueObj.toString();
					}
				}
				
				if(szCliEnabled != null){
			    	 	// Saving a disabled control uses the "cliPppDisabled" definition,
			    	 	// presumably so fields tied to an enabled link are not written.
			    	 	if (szCliEnabled.equalsIgnoreCase("disabled")){
			    	 	amp.setDefinition(unit, "cliPppDisabled");
			    	 	}
		    	}
				
	 			if (! amp.save()) {   		
					errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.save"));
	 			}    			
	 			// set it to 'enabled' to get the existing settings.	
				amp.setDefinition(unit, "cliPpp");     			
			}
			if (amp.load(false)) {
			   AmpMap ampMap = amp.getAmpMap();
			   AmpValue ampValue = ampMap.getAmpValue("cliPppControl");
			   if(ampValue != null){
			       // A present control whose value is null would throw here, unlike the
			       // null-checked read before the save.
			       szCliEnabled = ampValue.getValue().toString();
			       if (szCliEnabled.equalsIgnoreCase("disabled")){
	    		        request.setAttribute("addressDisable", Boolean.TRUE);
       		       	}else{
           	        	request.setAttribute("addressDisable", Boolean.FALSE);
               	   	}
			   }
			   
			   Boolean bReadOnly = (Boolean)request.getAttribute("readonly");
			   // Read-only users always get the address fields disabled, whatever the control
			   // value says.
			   if (bReadOnly != null && bReadOnly)   		
			   {
			       request.setAttribute("addressDisable", Boolean.TRUE);   	
			   }
			   			   
    		} else {
    			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.load"));
    		}	
    		
  	    	
		} catch (IOException e) {
    			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
    	}	
 
  	}

}
