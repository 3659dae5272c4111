package com.valtarex.dsview.server.action.units.units.device.appliancesettings.network;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.TypeConversion;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Struts action for a unit's "network" settings page; it works out which address fields the page
 * shows disabled.
 */
public class NetworkAction extends AbstractDSViewAction {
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
	Trace.logInfo("NetworkAction:init", "entering");
    try {

    	// The form must carry a Long "oid". Only SQLException is caught, so a missing value fails
    	// the unboxing and propagates.
    	Unit unit = Unit.find(((Long) ((DynaActionForm) form).get("oid")).longValue());
    	if (unit == null) {
    		Trace.logError("NetworkAction:init", "unit is null");
            errors.add(ActionErrors.GLOBAL_ERROR,
            		new ActionError("errors.unit.notfound")); 
            markInError(request);
            return;
        }
        // Per-unit rights are checked here because the rights rules above only test the
        // domain-wide DOMAIN_UNIT_VIEW right.
        if (! TARGET_READ_RIGHT.test(unit)) {
        	Trace.logError("NetworkAction:init", "no read rights");
            markUnauthorized(request);
            return;
        }
        // Without configure rights the page is still shown, but "readonly" later forces the
        // address fields disabled.
        if (! TARGET_WRITE_RIGHT.test(unit)) {
        	Trace.logError("NetworkAction:init", "no write rights, setting to read only");
            request.setAttribute("readonly", Boolean.TRUE);
        }
		request.setAttribute("unit", unit);

		Amp amp = (Amp) ((DynaActionForm) form).get("amp");
		amp.setDefinition(unit, "network");

     } catch (SQLException sqle) {
    	 // A database failure marks the request in error; the unit and amp definition are then
    	 // left unset.
    	 Trace.logError("NetworkAction:init", "got sqlexception = " + sqle);
         errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
         markInError(request);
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
  		Trace.logInfo("NetworkAction:completeAction", "entering");
    	Unit unit = (Unit) request.getAttribute("unit");
    	Amp amp = (Amp) ((DynaActionForm) form).get("amp");
    	try {
	    	// Saving only happens when init raised no error and the user may configure this unit.
	    	if ((errors.size() == 0) && TARGET_WRITE_RIGHT.test(unit)) {
	 			if (! amp.save()) {
	 				Trace.logError("NetworkAction:completeAction", "amp not saved");
	 				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.ERROR_KEY));
	 			} else {
	 				Trace.logInfo("NetworkAction:completeAction", "amp saved");
	 				// This assumes the network definition always holds an "ipAddress" value;
	 				// comparing it with the unit's stored address has no effect here.
	 				AmpValue av = amp.getAmpMap().getAmpValue("ipAddress");
	 				if (av.isAssigned()) {
	 					if (!unit.getIpAddress().equals(
								TypeConversion.asString(av.getValue()))) {
						}// end if ipAddress changed
					}// end if av is assigned
				}// end if amp saved
	 		}

		    if (amp.load(false)) {
			    AmpMap ampMap = amp.getAmpMap();
	    		AmpValue ampValueDhcp = ampMap.getAmpValue("dhcpControl");
	    		AmpValue ampValueBootp = ampMap.getAmpValue("bootpControl");
    			// These flags track the request attributes of the same names so the combined
    			// "networkDisable" can be worked out below.
    			boolean ipv4Disable = Boolean.FALSE;
                boolean addressDisable = Boolean.FALSE; 
                boolean subnetDisable = Boolean.FALSE;
    			
    			AmpValue ampValueInetType = ampMap.getAmpValue("inetAddressType");

    			ampMap.getAmpValue("ipAddress");

    			// "ipv4Disable" is always set FALSE for the page, even when the local flag turns
    			// true for IPv6.
    			request.setAttribute("ipv4Disable", Boolean.FALSE);
                String ipType = null;

                // Without an inetAddressType value the unit only supports IPv4.
    			if (ampValueInetType == null) {
                    request.setAttribute("addressType", "IPv4");
                }
                else {
                    // A present inetAddressType with a null value would throw here.
                    ipType = ampValueInetType.getValue().toString();
                    if (ipType.equalsIgnoreCase("ipV6")) {                    
                        ipv4Disable = Boolean.TRUE;
    			    } else {
    			        ipv4Disable = Boolean.FALSE;
    			    }
                }
                // "ipv6Disable" is the inverse of the local flag, so it is TRUE whenever the type
                // is not IPv6.
                request.setAttribute("ipv6Disable", !ipv4Disable);

				// True if DHCP or BOOTP is enabled
			    if ((ampValueDhcp != null) || (ampValueBootp != null)) {			    	
			        String szDhcpEnabled = null;
			        if (ampValueDhcp != null){
			            szDhcpEnabled = ampValueDhcp.getValue().toString();
			        }

	    			String szBootpEnabled = null;
			        if (ampValueBootp != null) {
		    		    szBootpEnabled = ampValueBootp.getValue().toString();
			        }
	    			
	    			// DHCP or BOOTP being "enabled" disables manual addressing; if neither value
	    			// exists, "addressDisable" stays unset unless the unit is read-only.
	    			if(((szDhcpEnabled != null) && szDhcpEnabled.equalsIgnoreCase("enabled")) ||
		        		((szBootpEnabled != null) && szBootpEnabled.equalsIgnoreCase("enabled"))) {

		            	request.setAttribute("addressDisable", Boolean.TRUE);
                        addressDisable = true;
			    	} else { 
			        	request.setAttribute("addressDisable", Boolean.FALSE);
                        addressDisable = false;
		    		}
			    }
		    
        		Boolean bReadOnly = (Boolean)request.getAttribute("readonly");
  			    // Read-only users always get the address fields disabled, after the DHCP/BOOTP
  			    // result.
  			    if (bReadOnly != null && bReadOnly) {   		
  				    request.setAttribute("addressDisable", Boolean.TRUE);
                    addressDisable = true;
  			    }

                // If inetAddressType is null, we know we are not in V6 mode
                // If we are in V6 mode, disable subnetmask. Else, enable it.
                if (ampValueInetType == null)
        		{                
                    // enable subnet mask when in IPV4 mode
                    request.setAttribute("subnetDisable", Boolean.FALSE);
    				subnetDisable = false;
    			}
                else {
                    if (ampValueInetType.getValue().toString().equalsIgnoreCase("ipV6"))
                    {                    
                        // remove subnet mask when in IPV6 mode
                        request.setAttribute("subnetDisable", Boolean.TRUE);
        				subnetDisable = true;
                    }
                    else
                    {                    
                        // enable subnet mask when in IPV4 mode
                        request.setAttribute("subnetDisable", Boolean.FALSE);
        				subnetDisable = false;
                    }
                }            	
                
                // disable Network Settings section if any children item is disabled
                if (ipv4Disable || addressDisable || subnetDisable)
                {
                    // With IPv6, DHCP or BOOTP, or read-only, "networkDisable" turns TRUE, because
                    // ipv4Disable, addressDisable or subnetDisable is true.
                    request.setAttribute("networkDisable", Boolean.TRUE);
                }
                else
                {
                    request.setAttribute("networkDisable", Boolean.FALSE);
                }
            
    		} else {
				Trace.logError("NetworkAction:completeAction", "amp not loaded");
    			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.ERROR_KEY));
    		}
    	} catch(IOException ioe) {
			Trace.logError("NetworkAction:completeAction", "got IOException" + ioe);
    		// A communication failure during save or load is reported with Amp.COMM_ERROR_KEY.
    		errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
    	}
    }
}
