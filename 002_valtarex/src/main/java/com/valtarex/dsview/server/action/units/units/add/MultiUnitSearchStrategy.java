/*
 * Picks the multi-address search by address type: IPv4 gets the IPv4 strategy, and any other
 * value, null included, gets the IPv6 one. execute returns the wizard's next forward name.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

public abstract class MultiUnitSearchStrategy {
	public static final MultiUnitSearchStrategy getInstance(AddApplianceWizardConstants.IpType context) {
		if (context == AddApplianceWizardConstants.IpType.IPv4) {
			return new MultiUnitSearchIPv4Strategy();
		} else {
			return new MultiUnitSearchIPv6Strategy();
		}
	}

	public abstract String execute(HttpServletRequest request,
			WizardActionForm waf, ActionErrors errors, ArrayList alist);
	

}
