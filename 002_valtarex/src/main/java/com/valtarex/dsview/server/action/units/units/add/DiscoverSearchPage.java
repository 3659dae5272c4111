/*
 * Handles the discovery search step of the add-unit wizard. It clears any earlier selection, picks
 * the IPv4 or IPv6 search strategy from the form's address type, and returns whatever forward name
 * that strategy produces.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.lib.debug.Trace;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

public class DiscoverSearchPage extends WizardPage
{
    public static final String TRACE_CONTEXT = "DiscoverSearchPage";

    @Override
    public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        Trace.logInfo(TRACE_CONTEXT, "In action");
        waf.set("discoverSelectedIds", "");
        AddApplianceWizardConstants.IpType ipType =
                AddApplianceWizardConstants.IpType.valueOf((String)waf.get("IPaddressType"));
        DiscoverSearchStrategy strategy = DiscoverSearchStrategy.getInstance(ipType);
        return strategy.execute(request, waf, errors);
    }

}
