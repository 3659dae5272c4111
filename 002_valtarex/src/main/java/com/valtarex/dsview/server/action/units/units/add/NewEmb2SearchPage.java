/*
 * Search step of the embedded-appliance add wizard that ends in "newEmb2Found" or "newEmb2Failed".
 * It resolves the entered address, chooses an IPv4 or IPv6 NewEmbSearchStrategy, and passes itself
 * to the strategy as the NewEmbDiscoveryInterface callback. The strategy fills a one-slot array
 * with the discovered unit. This page then checks that the unit is manageable, records it, decides
 * whether secure mode can be chosen, and collects active KVM cascade connections into the form.
 * Failures add a global Struts error and set "newDeviceFailedLocation" for the failure page's back
 * button.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.EnrollmentFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class NewEmb2SearchPage extends WizardPage implements AddEmbedWizardConstants, NewEmbDiscoveryInterface
{
    public NewEmb2SearchPage()
    {
        super();
    }

    @Override
    public String action(
            HttpServletRequest request,
            WizardActionForm waf,
            ActionErrors errors)
    {
        String szForwardPage;

        try
        {
            InetAddress iaIpAddress = null;
            try
            {
                // Resolution accepts a literal address or a host name. If the text cannot be
                // resolved, an "errors.ipAddr" error quoting it is added and the user goes back to
                // the IP step.
                iaIpAddress = InetAddress.getByName((String)waf.get(getIpAddressKey()));
            }
            catch (UnknownHostException ex)
            {
                errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new org.apache.struts.action.ActionError("errors.ipAddr",(String)waf.get(getIpAddressKey())));
                waf.set("newDeviceFailedLocation", getFailurePageBackSelector(waf));
                return getFailureNavPage();
            }
            // The strategy is chosen by the resolved address family: an Inet4Address gets the IPv4
            // strategy, and anything else gets the IPv6 one.
            AddApplianceWizardConstants.IpType ipType = iaIpAddress instanceof Inet4Address ? AddApplianceWizardConstants.IpType.IPv4 : AddApplianceWizardConstants.IpType.IPv6;
            NewEmbSearchStrategy strategy = NewEmbSearchStrategy.getInstance(ipType, this);
            // Slot 0 receives the discovered unit from the strategy, which keeps its return value
            // free for a forward page.
            DiscoveredUnit[] duList = new DiscoveredUnit[1];
            // A non-null forward page means the strategy has decided the outcome. Null means the
            // unit was found and the checks below apply.
            szForwardPage = strategy.execute(request, waf, errors, duList);
            
            // The virtual flag is passed to the jsp before forwarding, so that it
            // can be shown whether the search found the appliance or failed.
            String szVirtualUnit = duList[0] != null ? duList[0].getProperty("Virtual") : null;
            waf.set("virtualUnit", new Boolean("true".equals(szVirtualUnit)));
            
            if (szForwardPage != null)
            {
                return szForwardPage;
            }

            // A found but unmanageable unit sends the user back to the IP step with the
            // "unmanagable" message.
            if(!duList[0].isManagable())
            {
                ActionError ae = new ActionError("units.addwizard.newApp.unmanagable");
                errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, ae);
                waf.set("newDeviceFailedLocation", getFailurePageBackSelector(waf));
                return getFailureNavPage();
            }
            
            // The discovered unit and its name are kept in the form for the add-device step to
            // read.
            waf.set("newDeviceDiscoveredUnit", duList[0]);
            waf.set("newDeviceDuName", duList[0].getName());

            Nmm currNmm = (Nmm)waf.get("newDeviceNmm");
            // "newDeviceTypeId" must already be an Integer in the form, because it is unboxed
            // before the Nmm is checked.
            int nSelectedUnitType = ((Integer)waf.get("newDeviceTypeId")).intValue();
            if (currNmm != null)
            {
                // When the Nmm supports enrollment, whether the secure-mode control is available
                // depends on the "avctSecureMode" configuration for the selected unit type.
                // Otherwise the control is turned off and secure mode is set to true.
                if(currNmm.isFeatureSupported("Enrollment"))
                {
                    EnrollmentFeatureInterface efi = (EnrollmentFeatureInterface)currNmm.getFeatureInterface("Enrollment");
                    waf.set("secureModeControlAvailable", new Boolean(efi.isConfigurationAvailable("avctSecureMode", nSelectedUnitType)));
                }
                else
                {
                    waf.set("secureModeControlAvailable", Boolean.FALSE);
                    waf.set("secureMode", Boolean.TRUE);
                }
            }
            else
            {
                // A missing Nmm counts as an internal error, and NO_BACK_PAGE is recorded instead
                // of the IP step.
                errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError("errors.internal"));
                waf.set("newDeviceFailedLocation", NO_BACK_PAGE);
                return getFailureNavPage();
            }

            // if the unit is a switch and has other KVM cascades, they get processed here
            if (UnitHelper.haveKvmCascadeDevices(duList[0]))
            {
                Iterator sc = duList[0].getCascadeKvmConnections().iterator();
                // The map orders the definitions with UnitHelper.PortComparator, keyed by each
                // definition's own key.
                TreeMap tmSortedConnections = new TreeMap(new UnitHelper.PortComparator());
                int nCount = 0;
                while (sc.hasNext())
                {
                    DiscoveredConnection dc = (DiscoveredConnection)sc.next();
                    // Only connections with status 2 are kept, and the running index counts kept
                    // connections only. For example, statuses 1, 2, 2 give indexes 0 and 1.
                    if (dc.getConnectionStatus() == 2)
                    {
                        CascadeSwitchDefinition csd = new CascadeSwitchDefinition(nCount++, duList[0], dc);
                        tmSortedConnections.put(csd.getKey(), csd);
                    }
                }
                // When nothing qualifies, the switch flag is false and no sorted map is put in the
                // form.
                if (!tmSortedConnections.isEmpty())
                {
                    waf.set("newDeviceAddSwitch",HAS_SWITCH_FLAG_TRUE);
                    waf.set("sortedConnections", tmSortedConnections);
                }
                else
                {
                    waf.set("newDeviceAddSwitch",HAS_SWITCH_FLAG_FALSE);
                }
            }
            else
            {
                waf.set("newDeviceAddSwitch",HAS_SWITCH_FLAG_FALSE);
            }            
            szForwardPage = "newEmb2Found";
        }
        catch (NmmOperationException noe)
        {
            Trace.logError("AddEmbeddedWizard", "NMM Operation Failed:" + noe.getMessage(), noe);       
            ActionError ae = null;
            

            // If nmm's don't match for the search and connect, put up a special error message, 
            // otherwise use the standard one for NMMs.
            if (noe.getErrorCode() == 101)
            {
                // Error code 101 is shown with the selected unit type's label taken from
                // "newDeviceTypeStr".
                String szUnitType = (String)waf.get("newDeviceTypeStr");
                Object[] args = {szUnitType}; 
                ae = new ActionError("units.addwizard.newApp.wrong.app.type", args);
            }
            else if (noe.hasLocalizedMessage())
            {
                // Any other operation failure uses its own localized key and arguments if present.
                // If it has none, the generic communication error is used.
                ae = new ActionError(noe.getMessageKey(), noe.getMessageArguments());
            }
            else
            {
                ae = new ActionError("errors.unit.unable.communicate");
            }
    
            errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, ae);
            waf.set("newDeviceFailedLocation", getFailurePageBackSelector(waf));
            szForwardPage = getFailureNavPage();
        }
        catch(ExceptionRequestFailed e)
        {
            // The underlying cause is logged when one exists. The user gets the communication
            // error and no back page.
            Throwable t = e.getCause() != null ? e.getCause() : e;
            Trace.logError("AddEmbeddedWizard", "Exception: " + t.getMessage(), t);
            errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.unable.communicate"));
            waf.set("newDeviceFailedLocation", NO_BACK_PAGE);
            szForwardPage = getFailureNavPage();
        }

        return szForwardPage;
    }

    @Override
    public String getFailureNavPage()
    {
        return "newEmb2Failed";
    }

    @Override
    public String getIpDbLookupFailureErrorKey()
    {
        // This key is specific to this page and ends in "emb2.failure.unitexists".
        return "units.addwizard.emb2.failure.unitexists";
    }

    @Override
    public String getIpAddressKey()
    {
        return "newDeviceIpAddr";
    }

    @Override
    public Integer getFailurePageBackSelector(WizardActionForm waf)
    {
        // Failures on this page always lead back to the IP entry step.
        return BACK_TO_IP;
    }

    @Override
    public void setDiscoveredFeatures(WizardActionForm waf, Map map)
    {
        // The address under "AvctAddress" and the full form map under "AvctFormProperties" are
        // handed to the discovery call.
        map.put("AvctAddress", (String)waf.get(getIpAddressKey()));
        map.put("AvctFormProperties", waf.getMap());
    }
}
