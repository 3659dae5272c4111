package com.valtarex.dsview.server.action.units.units.device.appliancesettings.cli;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Struts action for a unit's "cliSettings" page; it also builds the choices for the CLI port
 * selector.
 */
public class CliSettingsAction extends AbstractDSViewAction {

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
    	Unit unit = Unit.find(((Long) ((DynaActionForm) form).get("oid")).longValue());
    	if (unit == null) {
            errors.add(ActionErrors.GLOBAL_ERROR,
            		new ActionError("errors.unit.notfound")); 
            markInError(request);
            return;
        }
        // Per-unit rights are checked here because the rights rules above only test the
        // domain-wide DOMAIN_UNIT_VIEW right.
        if (! TARGET_READ_RIGHT.test(unit)) {
            markUnauthorized(request);
            return;
        }
        // Without configure rights the page is still shown, but "readonly" later forces the access
        // character field disabled.
        if (! TARGET_WRITE_RIGHT.test(unit)) {
            request.setAttribute("readonly", Boolean.TRUE);
        }
		request.setAttribute("unit", unit);

		Amp amp = (Amp) ((DynaActionForm) form).get("amp");
		amp.setDefinition(unit, "cliSettings");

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
	public ActionForward startAction(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request) {
	
		return mapping.getInputForward();
  	}

	/**
	 * Saves submitted form data if the user may configure the unit,
	 * then reloads the settings so the form contents are as current
	 * as possible.
	 */
  	public void completeAction(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request) {
    	Unit unit = (Unit) request.getAttribute("unit");
    	Amp amp = (Amp) ((DynaActionForm) form).get("amp");
        try {
	    	// Saving only happens when init raised no error and the user may configure this unit;
	    	// the load below always runs so the page shows the stored values.
	    	if ((errors.size() == 0) && TARGET_WRITE_RIGHT.test(unit)) {
	 			if (! amp.save()) {   		
	 				errors.add(ActionErrors.GLOBAL_ERROR, 
      					new ActionError("errors.amp.save")); 
	 			}    			
	 		}
		    if (amp.load(false)) {
			    AmpMap ampMap = amp.getAmpMap();
	    		AmpValue ampValue = ampMap.getAmpValue("cliConnectCtrl");
	    		if (ampValue != null) {
	            	// A present cliConnectCtrl with a null value would throw here; an absent value
	            	// leaves "accessCharDisable" unset.
	            	String szAllowConnectEnabled = ampValue.getValue().toString();	   
	                 if (szAllowConnectEnabled.equalsIgnoreCase("disabled")){
		                request.setAttribute("accessCharDisable", Boolean.TRUE);
	                } else {
		            	request.setAttribute("accessCharDisable", Boolean.FALSE);
		            }	    			
	    		}
      			Boolean bReadOnly = (Boolean)request.getAttribute("readonly");
      			// Read-only users always get the access character field disabled, whatever
      			// cliConnectCtrl says.
      			if (bReadOnly != null && bReadOnly) {   		
      				request.setAttribute("accessCharDisable", Boolean.TRUE);   	
      			}
				// now collect the standard and CLI ports for the CLI port selection.
      			// populate a hashmap with the available port ids and their display labels.
      			HashMap hmAvailPorts = new HashMap();      			
	  			ResourceBundle rb = DSViewI18n.getResourceBundle();
				// The label pattern takes the port index as argument {0}; for example, index "3"
				// is put into the pattern's {0} slot.
				String szPattern = rb.getString("units.cpsPorts.label");
				MessageFormat mf = new MessageFormat(szPattern, DSViewI18n.getLocale());

      			// Each entry in the display list is a map holding at least "index" and
      			// "cpsPortType" strings.
      			List portList = AmpHelper.createDisplayList(amp.getAmpMap().getBeanMap("ports"));
      			Iterator iter = portList.iterator();
      			amp.getAmpMap().getAmpValue("cliPortNum");
      			
				// Key "0" is the "no CLI" choice and is always offered, even when the unit reports
				// no ports.
				hmAvailPorts.put( "0", rb.getString("units.cpsPorts.nocli.label") );   			

      			
   			
     			if (portList.isEmpty() == false) {
     				while (iter.hasNext() ) { 				
                        HashMap map = (HashMap) iter.next();
                        String portId = (String)map.get("index");
                        String portType = (String) map.get("cpsPortType"); 
					    // A port without a "cpsPortType" value would throw here; types other than
					    // standard or CLI are left out of the list.
					    if (portType.compareToIgnoreCase("standard") == 0){	
							Object aoParams[]={portId};
							String szPortId = MessageFormat.format(szPattern, aoParams);
							hmAvailPorts.put(portId, szPortId );
					    } else if (portType.compareToIgnoreCase("CLI") == 0){
	             			// A dedicated CLI port is listed under its bare index, and
	             			// "dedicatedCLI" is set for the page.
	             			request.setAttribute("dedicatedCLI",Boolean.TRUE);
							hmAvailPorts.put(portId, portId );

						}
    					
                     } 
                     
 				 }
 				 // The choices are handed over as a ValueSortedSet built with the current locale,
 				 // so the page does not see HashMap order.
 				 request.setAttribute("availPorts", new ValueSortedSet(DSViewI18n.getLocale(), hmAvailPorts));
	    	} else {
    			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.load"));
    		}	
 		} catch (IOException e) {
			// Unlike the other actions, an IOException here reports Amp.ERROR_KEY rather than the
			// communication error key.
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.ERROR_KEY));
		}
  	}

}
