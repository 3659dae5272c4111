/*
 * Base for the IPv4 and IPv6 discovery searches, each of which returns a forward name from
 * execute. getInstance hands out a new IPv4 strategy for IPv4 and a new IPv6 strategy for any
 * other value, including null.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

public abstract class DiscoverSearchStrategy
{

    public abstract String execute(HttpServletRequest request, WizardActionForm waf,
            ActionErrors errors);

    public static final DiscoverSearchStrategy getInstance(AddApplianceWizardConstants.IpType context)
    {
        return context == AddApplianceWizardConstants.IpType.IPv4 ? new DiscoverSearchIPv4Strategy()
                : new DiscoverSearchIPv6Strategy();
    }

}
