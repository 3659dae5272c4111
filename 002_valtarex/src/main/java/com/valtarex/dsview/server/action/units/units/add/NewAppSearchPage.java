/*
 * Runs the search step of the add-appliance wizard. It resolves the address the user entered,
 * picks an IPv4 or IPv6 search strategy to discover the unit, then stores the discovered unit and
 * a set of option flags in the wizard form and returns the name of the next page. Results come
 * back through a one-element DiscoveredUnit array that the strategy fills in. performDiscovery
 * fills such an array by calling the Discover feature of the NMM stored in the form. Every failure
 * adds an ActionError, sets "newDeviceFailedLocation" and returns "newAppFailed"; earlier pages
 * must have put "newDeviceNmm", "newDeviceTypeId", "numAddOnUnits" and "newDeviceIpAddr" in the
 * form.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.EnrollmentFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewUnitTypeProperties;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.operations.OperationTypeHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * A wizard page whose action method turns the entered address into a discovered unit and chooses
 * the next wizard page from what that unit supports.
 */
public class NewAppSearchPage extends WizardPage implements AddApplianceWizardConstants
{
    /**
     * Returns the forward name for the next page. All results are written into the wizard form,
     * and any errors are added to errors.
     */
    @Override
	public String action(HttpServletRequest req, WizardActionForm waf, ActionErrors errors)
    {
        // set flag to merge target device with the same name by default
        waf.set("displayMergeTDWithSameName", Boolean.TRUE);
        // Add-on mode is on whenever "numAddOnUnits" is anything other than Integer 0. The select
        // page sets it to 1 for an NmmAddOn NMM and to 0 otherwise, so it must hold an Integer
        // before this runs.
        boolean bAddOn = !waf.get("numAddOnUnits").equals(new Integer(0));

        String szForwardPage;

        /*
         * First get ipaddress entered by user
         */
        InetAddress iaIpAddress = null;

        try {
            // getByName accepts either a literal IPv4 or IPv6 address or a host name; a name that
            // cannot be resolved raises UnknownHostException.
            iaIpAddress = InetAddress.getByName((String) waf.get("newDeviceIpAddr"));
        } 
        catch (UnknownHostException e) {
            // not a valid ip address
            Trace.logError("AddApplianceWizard", "Exception: " + e.getMessage(), e);

            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.ipAddr", (String) waf.get("newDeviceIpAddr")));
            // BACK_TO_IP tells the failure page to send the user back to the address entry step.
            waf.set("newDeviceFailedLocation", BACK_TO_IP);

            return "newAppFailed";
        }

        try 
        {
            /*
             * Perform unit discovery on the ip address
             */
            DiscoveredUnit duList[] = new DiscoveredUnit[1];            
            
            // A resolved address that is not an Inet4Address is treated as IPv6, so a host name
            // picks its strategy from the family it resolved to.
            IpType ipType = 
            	(iaIpAddress instanceof Inet4Address) ? IpType.IPv4 : IpType.IPv6;

            // The strategy writes the discovered unit into duList[0]. A non-null return means it
            // has already chosen where to go, for example a failure page or migration, so this
            // step stops there.
            szForwardPage = NewAppSearchStrategy.getInstance(ipType).execute(
            		req, waf, errors, duList, bAddOn);
            
            if ((szForwardPage != null) || (duList == null) || (duList.length <= 0)
                            ) {
                return szForwardPage;
            }

            /*
             * We found something, see if we can manage it
             */
            if ((duList[0] == null) || !duList[0].isManagable()) {
                // A missing unit or one the discovery marks as not manageable cannot be added, so
                // the user is sent back to the address step.
                ActionError ae = new ActionError("units.addwizard.newApp.unmanagable");

                errors.add(ActionErrors.GLOBAL_ERROR, ae);
                waf.set("newDeviceFailedLocation", BACK_TO_IP);
                return "newAppFailed";
            }
            
            // flag whether the unit's display type is one of the ACS6000 (2048) appliance types
            boolean isACS6000type = false;
            
            Trace.logInfo("---------NetworkAction-->unit.getName():---------", duList[0].getName()+"");
            String typeValue = duList[0].getDisplayType();

            String typeValuesFor2048=DSViewUnitTypeProperties.getApplianceFor2048();
            // The check is a substring search of the type within the property string, so any
            // occurrence of the display type text in that list sets the flag.
            if(typeValuesFor2048.indexOf(typeValue)!=-1)
            {
            	isACS6000type=true;
            }
            
            waf.set("isacs6000type",isACS6000type);
            
            // put the unit into the waf
            waf.set("newDeviceDiscoveredUnit", duList[0]);
            waf.set("newDeviceDuName", duList[0].getName());
            // The address is overwritten with the one reported by the discovered unit, so later
            // pages work with the unit's own address rather than the typed text.
            waf.set("newDeviceIpAddr", duList[0].getAddress());

            // These two flags decide the forward at the end: bAtLeastOneOption means the
            // select-option page has something to show, and bSkipSelectOptionPage suppresses that
            // page for add-on units.
            Boolean bAtLeastOneOption = Boolean.FALSE;
            Boolean bSkipSelectOptionPage = Boolean.FALSE;

            Nmm currNmm = (Nmm) waf.get("newDeviceNmm");
            int nSelectedUnitType = ((Integer) waf.get("newDeviceTypeId")).intValue();

            /*****************************************************************************
             * The NMM object may be null, so check it before use.
             */
            if (currNmm != null) {                
                if (currNmm.isFeatureSupported("Enrollment")) 
                {
                    EnrollmentFeatureInterface efi = (EnrollmentFeatureInterface) currNmm
                                    .getFeatureInterface("Enrollment");
                    // Secure mode can only be offered when the Enrollment feature reports the
                    // "avctSecureMode" configuration for the selected unit type.
                    Boolean bHasSecControl = new Boolean(efi.isConfigurationAvailable(
                    		"avctSecureMode", nSelectedUnitType));
                    
                    waf.set("secureModeControlAvailable", bHasSecControl);
					if (bHasSecControl)
					{
						bAtLeastOneOption = Boolean.TRUE;	
					}
                } 
                else 
                {
                    // Without the Enrollment feature the control is hidden and secure mode is
                    // forced on.
                    waf.set("secureModeControlAvailable", Boolean.FALSE);
                    waf.set("secureMode", Boolean.TRUE);
                }
                
                /*
                 * CASCADE PAGE
                 * If there is KVM Cascade support, then set up the
                 * the field for display on the Select Option page.
                 */
                if (!bAddOn)
                {
                    /*
                     * Collect the KVM Cascade connections with status 2,
                     * sorted by port, as switches to select from.
                     */
                    if (UnitHelper.haveKvmCascadeDevices(duList[0])) 
                    {
                        // Only connections with status 2 become selectable cascade switches.
                        // nCount numbers them in iteration order before the TreeMap reorders them
                        // by port, and two definitions with the same key leave only the later one.
                        Iterator sc = duList[0].getCascadeKvmConnections().iterator();
                        TreeMap tmSortedConnections = new TreeMap(new UnitHelper.PortComparator());

                        int nCount = 0;                                                        

                        DiscoveredConnection dc;
                        while (sc.hasNext()) {
                            dc = (DiscoveredConnection) sc.next();
                            if (dc.getConnectionStatus() == 2
                            		) {
                                CascadeSwitchDefinition csd = new CascadeSwitchDefinition(
                                		nCount++, duList[0], dc);
                                tmSortedConnections.put(csd.getKey(), csd);
                            }
                        }

                        if (!tmSortedConnections.isEmpty()) {

                            // The switch flag is set only when at least one status-2 connection
                            // was found, so a unit whose cascade connections all have other
                            // statuses reports no switch.
                            waf.set("newDeviceAddSwitch", HAS_SWITCH_FLAG_TRUE);
                            waf.set("sortedConnections", tmSortedConnections);
                        } else {
                            waf.set("newDeviceAddSwitch", HAS_SWITCH_FLAG_FALSE);
                        }
                    } else {
                        waf.set("newDeviceAddSwitch", HAS_SWITCH_FLAG_FALSE);
                    }
                }
                else
                {
                    // In add-on mode, cascade setup is skipped and the unit's operation list
                    // decides whether the select-option page must be bypassed.
                    if (OperationTypeHelper.isUnsupportedUnitOperation(duList[0], 
                            "avctAddUnitSelectOptionsPage", currNmm)) 
                    {
                        bSkipSelectOptionPage = Boolean.TRUE;
                    };
                }
                                
                // We have been fully initialized - 
                // we can now populate the field allConnTypes 
                // to setup the select option page
                List listDiscoveredUnits = new ArrayList();
                listDiscoveredUnits.add(duList[0]);
                // This call is expected to leave a Properties object under "connTypes"; the next
                // line reads it without a null check, and a non-empty set counts as an option.
                UnitHelper.updateDiscoveredConnTypeSettings(waf, listDiscoveredUnits, true);

                Properties propConnTypes = (Properties)waf.get("connTypes");
                if (!propConnTypes.isEmpty()) {
                    bAtLeastOneOption = Boolean.TRUE;
                }
         		//validating the unit has targetdevices or not. If it has target device then set true to atLeastOneTargetDevice
                if(UnitHelper.hasAtLeastOneTargetDevice(duList[0])){
                	// A unit with target devices always has something to choose on the
                	// select-option page.
                	waf.set("atLeastOneTargetDevice", Boolean.TRUE);
                	//If unit has target device then set bAtLeastOneOption as true
                	bAtLeastOneOption = Boolean.TRUE; 
                }else{
                	waf.set("atLeastOneTargetDevice", Boolean.FALSE);
                }
                waf.set("atLeastOneOption", bAtLeastOneOption);
                
                
                // check allow same name operation for controller and append corresponding data setting
                if (OperationTypeHelper.isUnsupportedUnitOperation(duList[0], 
                		"avctDiscoverAllowSameName", currNmm)) 
                {
                	// These settings override the merge default set at the start of the method.
                	waf.set("discoverAllowSameName", Boolean.FALSE);
                	waf.set("displayMergeTDWithSameName", Boolean.FALSE);
                };
                // An explicit "enabled" or "disabled" property value then overrides
                // discoverAllowSameName, matching case-insensitively. Any other value leaves it
                // unchanged, and displayMergeTDWithSameName is never restored here.
                String szMergeProperty = TypeUtil.getPropertyValue(duList[0], 
                		"avctDiscoverAllowSameName", currNmm);
                if ("enabled".equalsIgnoreCase(szMergeProperty)) {
                	waf.set("discoverAllowSameName", Boolean.TRUE);
                } else if ("disabled".equalsIgnoreCase(szMergeProperty)) {
                	waf.set("discoverAllowSameName", Boolean.FALSE);
                }

                // forward control to page where there are options,
                // otherwise forward to add page

                if (bAtLeastOneOption && bSkipSelectOptionPage.equals(Boolean.FALSE)) {
                    // Example: an add-on unit with options but skipSelectOptionPage set goes to
                    // "addUnitEnrollExtension", and a non-add-on unit with no options goes to
                    // "newAppAddDevice".
                    szForwardPage = "newAppFound";
                } 
                else if (bAddOn)
                {
                    szForwardPage = "addUnitEnrollExtension";
                }
                else 
                {
                    szForwardPage =  "newAppAddDevice";
                }
                return szForwardPage;
            } 
            else // currNmm == null
            {
                // Without an NMM there is nothing to retry from the address page, so NO_BACK_PAGE
                // is used.
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.internal"));
                waf.set("newDeviceFailedLocation", NO_BACK_PAGE);

                return "newAppFailed";
            }
        } 
        catch (NmmOperationException noe)
        {
            Trace.logError("AddApplianceWizard", "NMM Operation Failed:" + noe.getMessage(), noe);
            ActionError ae;
            // Error code 101 is reported as a wrong appliance type, naming the type the user
            // selected.
            if (noe.getErrorCode() == 101)
            {
                String szUnitType = (String)waf.get("newDeviceTypeStr");
                Object[] args = {szUnitType};
                ae = new ActionError("units.addwizard.newApp.wrong.app.type", args);
            }
            else
            {
                // Other NMM failures show the exception's own message key and arguments when it
                // has one, and otherwise fall back to a generic communication error.
                if (noe.hasLocalizedMessage())
                {
                    ae = new ActionError(noe.getMessageKey(), noe.getMessageArguments());
                }
                else // unhandled
                {
                    ae = new ActionError("errors.unit.unable.communicate");
                }
            }
            errors.add(ActionErrors.GLOBAL_ERROR, ae);
            waf.set("newDeviceFailedLocation", BACK_TO_IP);

            return "newAppFailed";
        }
        catch (ExceptionRequestFailed e)
        {
            // The wrapped cause is logged when present, because it usually carries the real
            // failure rather than the wrapper.
            Throwable t = e.getCause() != null ? e.getCause() : e;

            Trace.logError("AddApplianceWizard", "Exception: " + t.getMessage(), t);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.unable.communicate"));
            // A failed request is shown with NO_BACK_PAGE, so the user is not offered a way back
            // to the address step.
            waf.set("newDeviceFailedLocation", NO_BACK_PAGE);

            return "newAppFailed";
        }
    }

    /**
     * discover unit
     * 
     * @param req
     * @param errors
     * @return - a forward page to go to, or null to continue
     * @throws NmmOperationException
     * @throws Exception 
     */
    public String performDiscovery(HttpServletRequest req, WizardActionForm waf, ActionErrors errors,
    		DiscoveredUnit[] duList, boolean bAddOn)
    throws NmmOperationException, Exception 
    {
    	// Discovers the unit through the Discover feature of the NMM in "newDeviceNmm" and stores
    	// it in duList[0]. It returns a forward name to stop the step, or null to let the caller
    	// continue, and throws when discovery cannot run or finds nothing.
    	String szIpAddress = "";
        /*
         * Perform discovery of the unit through the Discover feature
         * driver of the selected NMM, which returns a DiscoveredUnit.
         */

        Nmm currNmm = (Nmm) waf.get("newDeviceNmm");

        if (currNmm != null) 
        {        	
            if (currNmm.isFeatureSupported("Discover")) 
            {
                DiscoverFeatureInterface dfi = (DiscoverFeatureInterface) currNmm
                                .getFeatureInterface("Discover");

                Map map = new HashMap();
                if (!bAddOn)
                {
                    // A normal add sends the typed address plus the whole form map. An add-on add
                    // takes its options from AddOnSupport and reads the address back from them, so
                    // that address may be null.
                    szIpAddress = (String) waf.get("newDeviceIpAddr");
                    map.put("AvctAddress", szIpAddress);                    
                    map.put("AvctFormProperties", waf.getMap());                    
                }
                else
                {
                    map.putAll(AddOnSupport.getDiscoveryOptions(waf, currNmm));
                    map.put("AvctType", waf.get("newDeviceTypeId"));
                    szIpAddress = (String)map.get("AvctAddress");
                }

                String szDiscoverReason = (String)waf.get("AvctDiscoverReason");

                // When a discover reason is present it is passed on and the duplicate check is
                // skipped; otherwise a unit already stored under this address stops the add.
                if (szDiscoverReason != null) {
                    map.put("AvctDiscoverReason", szDiscoverReason);
                } else {
                    // Check to see if unit is already added. Quit right away
                    // if it is.
                    // Do not add the unit again!
                    if (szIpAddress != null && UnitHelper.checkDbForUnitByAddress(szIpAddress)) {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                                              "units.addwizard.newApp.failure.unitexists",
                                              new Object[] {new String(szIpAddress)}));
                        waf.set("newDeviceFailedLocation", BACK_TO_IP);

                        return "newAppFailed";
                    }
                }
                
                // Extra discovery parameters are passed as an empty map.
                duList[0] = dfi.discover(map, new HashMap());

                // Finding no unit is reported as an NmmOperationException whose message key gets
                // the selected type name and the address as arguments.
                if (duList[0] == null) {
                    /*
                     * OK, we had a problem, we could not find any units!
                     */
                	NmmOperationException noe = new NmmOperationException(
                			"units.addwizard.newApp.found.header3", new Object[] {
                            waf.get("newDeviceTypeStr"), szIpAddress });
                	throw noe;
                }
                // check migration
                String szNeedsMigration = duList[0].getProperty("migrationNeeded");
                // Only the exact string "true" triggers migration. In that case the unit is stored
                // here and the flow jumps straight to the add-device page.
                if (szNeedsMigration != null && szNeedsMigration.equals("true")) {
                    // migration is needed
                    // jump to newAppAddDevice action
                    waf.set("newDeviceDiscoveredUnit", duList[0]);
                    waf.set("newDeviceDuName", duList[0].getName());
                    waf.set("migrationNeeded", "true");
                    return "newAppAddDevice";
                }
                
                // Null tells the caller that discovery succeeded and normal processing should
                // continue.
                return null;
            } 
            else 
            {
                // Both a missing Discover feature and a missing NMM raise a plain Exception that
                // carries the NMM in its message.
                throw new Exception("Unable to execute discovery with NMM(" + currNmm
                                + ") and feature (" + "Discover" + ").");
            }
        }
        else  // currNmm == null
        {
            throw new Exception("Unable to execute discovery with NMM(" + currNmm
                            + ") and feature (" + "Discover" + ").");
        }
    }
}
