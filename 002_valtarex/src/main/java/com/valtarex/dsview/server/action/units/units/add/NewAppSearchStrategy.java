package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

/**
 * NewAppSearchStrategy is an abstract class that 
 * acts as the Strategy Design Pattern Interface,
 * the context being IP protocol Version 4 or 6
 *
 */
abstract class NewAppSearchStrategy implements AddApplianceWizardConstants
{
    /**
     * 
     * @param context - the IP protocol version of the address
     * @return the strategy for that IP protocol version
     */
    public static final NewAppSearchStrategy getInstance(IpType context)
    {
    	// Any value other than IPv4, null included, selects the IPv6 strategy.
    	if (context == IpType.IPv4)
        {
    		// A new strategy object is created on every call; none is cached.
    		return new NewAppSearchIPv4Strategy();
    	}
    	else
        {
    		return new NewAppSearchIPv6Strategy();
    	}
    }
    
    /**
     * Fills duList[0] when a unit is found; returns a forward page to stop the caller, or null to
     * let it continue.
     */
    public abstract String execute(
    	HttpServletRequest req, WizardActionForm waf, ActionErrors errors,
		DiscoveredUnit[] duList, boolean bAddOn)
    throws NmmOperationException, ExceptionRequestFailed;
    
}
