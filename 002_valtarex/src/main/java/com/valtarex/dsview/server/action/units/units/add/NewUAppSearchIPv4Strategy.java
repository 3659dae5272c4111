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
 * Searches for an unconfigured IPv4 unit at the address and mask the user entered.
 */
public class NewUAppSearchIPv4Strategy extends NewUAppSearchStrategy
{
    public NewUAppSearchIPv4Strategy()
    {
        super();
    }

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
        // Treated as an internal error with no back page, since retrying the same type would find
        // no NMM again.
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
        String szNetMask = (String) waf.get("unconfiguredNetMask");

        // Package up all the search settings to send to the device.
        Map map = new HashMap();
        // The entered address is sent under the subnet key together with the mask to bound the
        // search.
        map.put("AvctSubnet", szIpAddress);
        map.put("AvctSubnetMask", szNetMask);
        map.put("AvctFormProperties", waf.getMap());

        // Start with discovery.
        Trace.logInfo("AddApplianceWizard",
                               "Start unconfigured ip address feature discovery");
        // An empty list is expected when nothing answers; the code relies on a non-null result.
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
        // Only the first unit is examined here; the whole list is kept so the configure page can
        // pick by index.
        DiscoveredUnit du = (DiscoveredUnit) duList.get(0);

        // Now do the regular device discover tests similar to what the discover
        // wizard does.
        super.doUnitNeedsMigrationCheck(waf, du, nmm);

        return "newUAppFound";
    }
}
