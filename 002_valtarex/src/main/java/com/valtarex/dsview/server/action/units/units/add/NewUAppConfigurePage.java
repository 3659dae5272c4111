package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.InitialIpConfigFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.lib.debug.Trace;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Wizard step that pushes the new network settings to the unit, waits, then rediscovers it on the
 * new address to decide the next page.
 */
public class NewUAppConfigurePage extends WizardPage implements AddApplianceWizardConstants
{
    public NewUAppConfigurePage()
    {
        super();
    }

    @Override
    @SuppressWarnings("unchecked")
    public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        DiscoveredUnit du = null;
        Nmm nmm = null;
        String szIpAddress;
        String szPage = "newUAppOptions"; // default is the next page in the wizard

        // Set destination location if we need to return to application settings.
        waf.set("newDeviceFailedLocation", BACK_TO_APP_SETTINGS);

        try
        {
            // Get the parameters from the app settings page.
            szIpAddress = (String) waf.get("unconfiguredIpAddr");
            String szSubnetMask = (String) waf.get("unconfiguredNetMask");
            String szGateway = (String) waf.get("unconfiguredGateway");
            Integer nPrefixLength = (Integer) waf.get("unconfiguredPrefixLength");
            Integer nDeviceTypeId = (Integer) waf.get("newDeviceTypeId");
            Integer indexOfDevice = (Integer) waf.get("unconfiguredDeviceIndex");
            ArrayList deviceList = (ArrayList) waf.get("discoverDuList");

            // Check if the IP address is already used.
            if (UnitHelper.checkDbForUnitByAddress(szIpAddress))
            {
                errors.add(
                        ActionErrors.GLOBAL_ERROR,
                        new ActionError("units.addwizard.newApp.failure.unitexists",
                                new Object[] {new String(szIpAddress)}));
                szPage = "newAppFailed";
                return szPage;
            }

            // Pick the selected unit from the discovered list.
            du = (DiscoveredUnit) deviceList.get(indexOfDevice);
            String szMacAddress = du.getProperty("macAddress1");

            // Get the nmm to communicate with unit.
            nmm = com.valtarex.dsview.server.service.nmm.NmmFactory.getNmm("dsview",
                    nDeviceTypeId.toString());

            if (nmm == null)
            {
                // A nmm can't be found somehow, very strange and we are done.
                throw new Exception("Could not find an NMM for type: " + nDeviceTypeId.toString());
            }

            // Get the nmm interface that does the work for us and the updating.
            InitialIpConfigFeatureInterface feature = (InitialIpConfigFeatureInterface) nmm.getFeatureInterface("InitialIpConfig");

            // Set new network settings using the information from the app settings page.
            // Trace a very generic message.
            Trace.logInfo("AddApplianceWizard", "Attempting to configure the appliance with new IP address.");

            // Package up all the settings to send to the nmm.
            Map map = new HashMap();
            map.put("AvctMacAddress", szMacAddress);
            map.put("AvctAddress", szIpAddress);
            // The subnet key carries the IP address itself, not a network address, matching what
            // the search strategies send.
            map.put("AvctSubnet", szIpAddress);
            map.put("AvctSubnetMask", szSubnetMask);
            map.put("AvctGatewayAddress", szGateway);
            map.put("AvctNetworkPrefixLength", nPrefixLength);
            map.put("AvctFormProperties", waf.getMap());

            // After this call the unit may already be on the new address, which is why later
            // failures are reported as configured but not added.
            feature.setIpConfiguration(map);
            Connection dbConn = null;
        }
        catch (Throwable e)
        {
            // When configuring fails, the unit is not added to the
            // database and not configured.
            // A generic error is reported for all exceptions.
            Trace.logError("AddApplianceWizard", "Exception: " + e, e);
            errors.add(ActionErrors.GLOBAL_ERROR,
                       new ActionError("units.addwizard.newUApp.failure.notaddednotconfigured"));
            szPage = "newAppFailed";
            return szPage;
        }

        // Runs only when the first phase succeeded, so nmm is non-null here.
        try
        {
            if (nmm.isFeatureSupported("Discover"))
            {
                DiscoverFeatureInterface dfi = (DiscoverFeatureInterface) nmm.getFeatureInterface("Discover");

                // Pause while the device comes up on the new IP address.
                String pauseTime = System.getProperty("pauseForIpConfig", "30000");

                Trace.logInfo("AddApplianceWizard", "Pause " + pauseTime
                        + "ms while the appliance comes up on new IP address.");
                // Blocks the request thread for the whole pause.
                Thread.sleep(Integer.parseInt(pauseTime));

                Map map = new HashMap();
                map.put("AvctAddress", szIpAddress);
                map.put("AvctFormProperties", waf.getMap());
                DiscoveredUnit newUnit = dfi.discover(map, new HashMap());

                if (newUnit == null)
                {
                    throw new Exception("Unable to discover newly configure device at: "
                            + szIpAddress);
                }
                else if (newUnit.isManagable())
                {
                    waf.set("newDeviceDiscoveredUnit", newUnit);
                    waf.set("newDeviceDuName", newUnit.getName());

                    String szNeedsMigration = newUnit.getProperty("migrationNeeded");
                    // Only the exact lowercase string "true" counts; a missing property means no
                    // migration.
                    if (szNeedsMigration != null && szNeedsMigration.equals("true"))
                    {
                        waf.set("migrationNeeded", "true");
                        // Migration skips the cascade switch logic and jumps straight to the add
                        // device page.
                        szPage = "newAppAddDevice";
                    }
                    else
                    {
                        // Determine whether the cascade switch page will have
                        // candidate switches.
                        boolean bHasCascadeSwitch = false;
                        if (UnitHelper.haveKvmCascadeDevices(newUnit))
                        {
                            // Only connections that are connected to cascade
                            // devices are listed.
                            Iterator iter = newUnit.getCascadeKvmConnections().iterator();
                            // Add port sort and then destination sort.
                            TreeMap tmSortedConnections = new TreeMap(
                                    new UnitHelper.PortComparator());
                            // Gives each kept connection a sequence number; it only rises for
                            // connected entries, so the numbers have no gaps.
                            int nCount = 0; // counts the number of connections
                            while (iter.hasNext())
                            {
                                DiscoveredConnection dc = (DiscoveredConnection) iter.next();
                                // 2 is the connected status.
                                if (dc.getConnectionStatus() == 2)
                                {
                                    // This isn't a switch, but the search allows this.
                                    CascadeSwitchDefinition csd = new CascadeSwitchDefinition(
                                            nCount++, newUnit, dc);
                                    tmSortedConnections.put(csd.getKey(), csd);
                                }
                            }
                            if (!tmSortedConnections.isEmpty())
                            {
                                // then we have some candidates and can use this page.
                                waf.set("newDeviceAddSwitch", HAS_SWITCH_FLAG_TRUE);
                                // Stored only when non-empty; on the false branches any earlier
                                // value is left in the form.
                                waf.set("sortedConnections", tmSortedConnections);
                            }
                            else
                            {
                                // this is the case where there are cascade switches
                                // but no connected switches.
                                waf.set("newDeviceAddSwitch", HAS_SWITCH_FLAG_FALSE);
                            }
                        }
                        else
                        {
                            // this is the case where there is no switch cascaded to
                            // so unit should be added without associating it to a switch
                            waf.set("newDeviceAddSwitch", HAS_SWITCH_FLAG_FALSE);
                        }
                    }
                }
                else
                {
                    throw new Exception("Newly configure device not managable at: " + szIpAddress);
                }
            }
            else
            {
                throw new Exception("Nmm does not support feature: Discover");
            }
        }
        catch (Throwable e)
        {
            // The unit is not added to the database, even though it was
            // configured. Failures here are most likely because the unit is not
            // ready to be discovered yet after the new config, so going back and
            // redoing everything is not offered.
            Trace.logError("AddApplianceWizard", "Exception: " + e, e);
            errors.add(ActionErrors.GLOBAL_ERROR,
                       new ActionError("units.addwizard.newUApp.failure.notaddedbutconfigured"));
            // Going back would redo the IP change on a unit that already took it, so no back page
            // is offered.
            waf.set("newDeviceFailedLocation", NO_BACK_PAGE);
            szPage = "newAppFailed";
        }

        return szPage;
    }
}
