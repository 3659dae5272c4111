package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 *
 * search for new appliances through discover.
 */
class NewAppSearchIPv4Strategy extends NewAppSearchStrategy {
    public static final String TRACE_CTXT = "NewAppSearchIPv4Strategy";

    /*
     * (non-Javadoc)
     * @see com.valtarex.dsview.server.action.units.units.add.NewAppSearchStrategy#execute(javax.servlet.http.HttpServletRequest,
     *      com.valtarex.dsview.server.action.WizardActionForm, org.apache.struts.action.ActionErrors,
     *      com.valtarex.dsview.server.nmms.discover.DiscoveredUnit[], boolean)
     */
    @Override
    public String execute(HttpServletRequest request, WizardActionForm waf, ActionErrors errors, DiscoveredUnit[] duList, boolean bAddOn)
        throws NmmOperationException, ExceptionRequestFailed {
        /*
         * get all of the info from the wizard's Ip Info page, and make the discover call, if the discover call fails, set up the page back to input the ip
         * address again
         */
        String szIpAddress = "";
        // Without an NMM that supports Discover, the else branch throws instead of returning a
        // page.
        Nmm currNmm = (Nmm) waf.get("newDeviceNmm");
        if ((currNmm != null) && currNmm.isFeatureSupported("Discover")) {
            // discover feature supported
            DiscoverFeatureInterface dfi = (DiscoverFeatureInterface) currNmm.getFeatureInterface("Discover");
            Map map = new HashMap();
            // A plain add takes the typed address and the whole form; an add-on builds its options
            // and reads the address back from them.
            if (!bAddOn) {
                szIpAddress = (String) waf.get("newDeviceIpAddr");
                map.put("AvctAddress", szIpAddress);
                map.put("AvctFormProperties", waf.getMap());
            }
            else {
                map.putAll(AddOnSupport.getDiscoveryOptions(waf, currNmm));
                // an add-on with no discovery page of its own takes the address typed on the IP page
                if (!map.containsKey("AvctAddress")) map.put("AvctAddress", waf.get("newDeviceIpAddr"));
                // pass the unit type on to discovery
                map.put("AvctType", waf.get("newDeviceTypeId"));
                szIpAddress = (String) map.get("AvctAddress");
            }

            String szDiscoverReason = (String) waf.get("AvctDiscoverReason");
            String szIsVCType = null;

            try {
                szIsVCType = (String) waf.get("newDeviceTypeStr");
            } catch (Exception e) {
                szIsVCType = "";
            }
            
            // The duplicate-address check runs only when no discover reason was given; a given
            // reason is passed to discovery instead.
            if (szDiscoverReason == null) {
                try {
                  //a VMware VirtualCenter address may already be in use, so only other types are checked
                    if(!"VMware VirtualCenter".equals(szIsVCType) && szIpAddress != null && !szIpAddress.equals("")
                     && UnitHelper.checkDbForUnitByAddress(szIpAddress))  {
                        //if the unit is already in the database, add an error and display the
                        // InitIP page
                        errors.add(ActionErrors.GLOBAL_ERROR,
                                new ActionError("units.addwizard.newApp.failure.unitexists", new Object[] {new String(szIpAddress)} ));
                        //
                        // set form's failed location so that the failure select page doesn't
                        // default to back to continue.
                        //
                        waf.set("newDeviceFailedLocation", BACK_TO_IP);
                        // The failed location is set to BACK_TO_IP so that the failure page sends
                        // the user back to enter the address.
                        return "newAppFailed";
                    }
                } catch (SQLException e) {
                    Trace.logError(TRACE_CTXT, e.getMessage());
                    throw new ExceptionRequestFailed("Cannot retrieve Unit with address: " + szIpAddress
                            + " from database.", e);
                }
            }
            else {
                // pass the given discover reason on to discovery
                map.put("AvctDiscoverReason", szDiscoverReason);
            }
            // The discovered unit is returned through the caller's one-element array; the caller
            // must pass an array of length at least one.
            duList[0] = dfi.discover(map, new HashMap()); // add empty map since we don't know about all of the discovered stuff yet.

            // A null result means nothing matching was found, reported with the supported type
            // names and the address.
            if (duList[0] == null) {

                Set setIdTypes = currNmm.getIds("dsview");

                // get a list of types supported
                StringBuffer sbNmmType = new StringBuffer();
                String reqType = (String) waf.get("newDeviceTypeStr");
                for(Iterator iter = setIdTypes.iterator(); iter.hasNext();) {
                    String displayType = TypeUtil.getUnitDisplayType((String)iter.next(), true);
                    // Only the type the user requested is listed, so the message usually names one
                    // type.
                    if(!displayType.equals(reqType)) {
                        continue;
                    }
                    sbNmmType.append(displayType);
                    // The separator depends on later ids, so a skipped last id can leave a
                    // trailing separator.
                    if(iter.hasNext()) {
                        sbNmmType.append(DSViewI18n.getResourceBundle().getString("list.separator"));
                    }
                }
                String szNmmType = sbNmmType.toString();
                NmmOperationException noe = new NmmOperationException("units.addwizard.newApp.found.header3", new Object[] { szNmmType, szIpAddress});

                throw noe;
            }

            String szNeedsMigration = duList[0].getProperty("migrationNeeded");
            // A unit that needs migration is stored on the form and sent straight to the
            // add-device page.
            if (szNeedsMigration != null && szNeedsMigration.equals("true"))
            {
                waf.set("newDeviceDiscoveredUnit", duList[0]);
                waf.set("newDeviceDuName", duList[0].getName());
                waf.set("migrationNeeded", "true");
                return "newAppAddDevice";
            }
            // Null tells the caller to continue its usual flow.
            return null;
        }
        else {
            // discover feature not supported
            throw new ExceptionRequestFailed("Unable to execute discovery with NMM(" + currNmm + ") and feature ("
                    + "Discover" + ").");
        }
    }
}
