package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.InitialIpConfigFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Searches for an unconfigured IPv6 unit; unlike IPv4, no mask is sent.
 */
class NewUAppSearchIPv6Strategy extends NewUAppSearchStrategy
{
    @Override
    public String execute(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) throws NmmOperationException
    {
        InitialIpConfigFeatureInterface feature = null;

        // Get the application or device type we are interested in.
        Integer nDeviceTypeId = (Integer) waf.get("newDeviceTypeId");

        // Get the nmm to communicate with unit.
        Nmm nmm = NmmFactory.getNmm(
                "dsview",
                nDeviceTypeId.toString());
        // Same internal-error handling as the IPv4 path, with no back page.
        if (nmm == null)
        {
            // A nmm can't be found somehow, very strange.
            errors.add(ActionErrors.GLOBAL_ERROR,
                       new ActionError("errors.internal"));
            waf.set("newDeviceFailedLocation", NO_BACK_PAGE);
            return "newAppFailed";
        }

        // Get the nmm interface that does the work for us.
        feature = (InitialIpConfigFeatureInterface)
            nmm.getFeatureInterface("InitialIpConfig");

        // Get the information that the user typed in.
        String szType = (String) waf.get("newDeviceTypeStr");
        String szIpAddress = (String) waf.get("unconfiguredIpAddr");

        // Package up all the search settings to send to the device.
        Map map = new HashMap();
        // Only the address is sent under the subnet key; no mask or prefix length goes with the
        // search.
        map.put("AvctSubnet", szIpAddress); // Yes, the label is Subnet.
        map.put("AvctFormProperties", waf.getMap());

        // Start with discovery.
        Trace.logInfo("AddApplianceWizard",
                               "Start unconfigured ipv6 address feature discovery");
        // An empty list means nothing was found; a null result is not handled.
        List duList = feature.discover(map);

        // If we didn't find our unit by searching then we are done.
        if (duList.size() == 0)
        {
            // This is pretty much what we expect will happen while the user is
            // trolling for a device that doesn't exist.
            super.setNoUnitsFoundError(waf, errors);
            return "newAppFailed";
        }

        // Go on to the next page with the selected unit.  Should be one since
        // our method of discovery usually only operates on one IP address at a
        // time.
        waf.set("discoverDuList", duList);
        // The list is stored whole so the configure page can select by index; only the first entry
        // is checked.
        DiscoveredUnit du = (DiscoveredUnit) duList.get(0);

        // Now do the regular device discover tests similar to what the discover
        // wizard does.
        super.doUnitNeedsMigrationCheck(waf, du, nmm);

        return "newUAppFound";
    }
}
