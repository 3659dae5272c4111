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
class NewAppSearchIPv6Strategy extends NewAppSearchStrategy {
    public static final String TRACE_CTXT = "NewAppSearchIPv6Strategy";

    /*
     * (non-Javadoc)
     * @see com.valtarex.dsview.server.action.units.units.add.NewAppSearchStrategy#execute(javax.servlet.http.HttpServletRequest, com.valtarex.dsview.server.action.WizardActionForm, org.apache.struts.action.ActionErrors, com.valtarex.dsview.server.nmms.discover.DiscoveredUnit[], boolean)
     */
    @Override
    public String execute(HttpServletRequest request, WizardActionForm waf, ActionErrors errors, DiscoveredUnit[] duList, boolean bAddOn)
        throws NmmOperationException, ExceptionRequestFailed {
        /*
         * get all of the info from the wizard's Ip Info page, and make the discover call, if the discover call fails, set up the page back to input the ip
         * address again
         */
        String szIpAddress = "";
        Nmm currNmm = (Nmm) waf.get("newDeviceNmm");
        if ((currNmm != null) && currNmm.isFeatureSupported("Discover")) {
            // discover feature supported
            DiscoverFeatureInterface dfi = (DiscoverFeatureInterface) currNmm.getFeatureInterface("Discover");

            Map map = new HashMap();
            if (!bAddOn) {
                szIpAddress = (String) waf.get("newDeviceIpAddr");
                map.put("AvctAddress", szIpAddress);
                map.put("AvctFormProperties", waf.getMap());
            }
            else {

                map.putAll(AddOnSupport.getDiscoveryOptions(waf, currNmm));
                // pass the unit type on to discovery
                map.put("AvctType",  waf.get("newDeviceTypeId"));
                szIpAddress = (String) map.get("AvctAddress");
            }

            String szDiscoverReason = (String) (waf.get("AvctDiscoverReason"));
            // Unlike the IPv4 path, there is no VirtualCenter exemption; any address already in
            // the database is rejected.
            if (szDiscoverReason == null){
                try {
                    //if this IP is already assigned to a existing unit
                    if(szIpAddress!=null && !szIpAddress.equals("") &&
                         UnitHelper.checkDbForUnitByAddress(szIpAddress)) {
                        //if the unit is already in the database, add an error and display the
                        // InitIP page
                        errors.add(ActionErrors.GLOBAL_ERROR,
                            new ActionError("units.addwizard.newApp.failure.unitexists",
                                    new Object[] {new String(szIpAddress)} ));
                        // set form's failed location so that the failure select page doesn't
                        // default to back to continue.
                        waf.set("newDeviceFailedLocation", BACK_TO_IP);
                        // The failed location BACK_TO_IP sends the failure page back to address
                        // entry.
                        return "newAppFailed";
                    }
                } catch (SQLException e) {
                    // log the exception in tracer.
                    Trace.logError(TRACE_CTXT, e.getMessage());

                    throw new ExceptionRequestFailed("Cannot retrieve Unit with address: "+ szIpAddress +
                            " from database.", e);
                }
            }
            else {
                // pass the given discover reason on to discovery
                map.put("AvctDiscoverReason", szDiscoverReason);
            }
            duList[0] = dfi.discover(map, new HashMap());
            // add empty map since we don't know about all of the discovered stuff yet.
            if (duList[0] == null) {
                // Every supported type id is listed in the not-found message, not only the
                // requested one.
                Set setIdTypes = currNmm.getIds("dsview");

                // get a list of types supported
                StringBuffer sbNmmType = new StringBuffer();
                for(Iterator iter = setIdTypes.iterator(); iter.hasNext();) {
                    sbNmmType.append(TypeUtil.getUnitDisplayType((String) iter.next(), true));
                    if (iter.hasNext()) {
                        sbNmmType.append(DSViewI18n.getResourceBundle().getString("list.separator"));
                    }
                }

                String szNmmType = sbNmmType.toString();
                // Reads the add-on address again from the options map before the message is built.
                if (bAddOn) {
                    szIpAddress = (String) map.get("AvctAddress");
                }

                NmmOperationException noe = new NmmOperationException("units.addwizard.newApp.found.header3",
                    new Object[] { szNmmType, szIpAddress});
                throw noe;
            }

            String szNeedsMigration = duList[0].getProperty("migrationNeeded");
            if (szNeedsMigration != null && szNeedsMigration.equals("true"))
            {
                waf.set("newDeviceDiscoveredUnit", duList[0]);
                waf.set("newDeviceDuName", duList[0].getName());
                waf.set("migrationNeeded", "true");
                // A unit that needs migration goes directly to the add-device page; null otherwise
                // lets the caller continue.
                return "newAppAddDevice";
            }
            return null;
        }
        else {
            // discover feature not supported
            throw new ExceptionRequestFailed("Unable to execute discovery with NMM(" + currNmm + ") and feature ("
                + "Discover" + ").");
        }
    }
}
