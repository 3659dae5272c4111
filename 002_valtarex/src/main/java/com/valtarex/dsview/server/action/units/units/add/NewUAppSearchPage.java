package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Validates the entered address and hands the search to the IPv4 or IPv6 strategy.
 */
public class NewUAppSearchPage extends WizardPage implements AddApplianceWizardConstants
{
    public NewUAppSearchPage()
    {
        super();
    }

    @Override
    @SuppressWarnings("unchecked")
    public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        String szPage = "newUAppFound";

        // Get the IP address we are interested in.
        String szIpAddress = (String) waf.get("unconfiguredIpAddr");

        // Validate the address.
        InetAddress iaIpAddress = null;
        try
        {
            // Also accepts host names, which are resolved through name lookup; an empty or null
            // value resolves to the local loopback address rather than failing.
            iaIpAddress = InetAddress.getByName(szIpAddress);
        }
        catch (UnknownHostException e)
        {
            errors.add(ActionErrors.GLOBAL_ERROR,
                       new ActionError("errors.ipAddr", szIpAddress));
            // This is the page that will get to us.
            waf.set("newDeviceFailedLocation", BACK_TO_APP_SETTINGS);
            return "newAppFailed";
        }
        Trace.logInfo("AddApplianceWizard",
                               "Using unconfigured ip address: " +
                               iaIpAddress.getHostAddress());

        try
        {
            // Find which strategy fits the right path for IPv4 and IPv6
            IpType ipType = (iaIpAddress instanceof Inet4Address) ?
                            IpType.IPv4 : IpType.IPv6;
            NewUAppSearchStrategy strategy =
                NewUAppSearchStrategy.getInstance(ipType);

            // Execute the search and get the new page
            szPage = strategy.execute(request, waf, errors);
        }
        catch (NmmOperationException e)
        {
            // This is an error that usually means the user is trying something
            // that isn't supported by the device.
            errors.add(ActionErrors.GLOBAL_ERROR,
                       new ActionError("errors.internal"));
            // An NMM operation failure offers no back page, unlike an invalid address, which
            // returns to the settings page.
            waf.set("newDeviceFailedLocation", NO_BACK_PAGE);
            return "newAppFailed";
        }

        return szPage;
    }
}
