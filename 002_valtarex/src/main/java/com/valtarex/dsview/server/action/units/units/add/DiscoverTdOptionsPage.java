/*
 * Prepares the options page shown after units are picked from a discovery. init loads the
 * secure-mode and same-name merge defaults and resolves the comma-separated selected addresses
 * against the discovered unit list. It then flags on the request whether every selected unit has
 * an appliance type from the 2048 type list. It finishes by updating connection-type settings for
 * the whole discovered list, not just the selection.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.system.server.wizards.WizardDefaultGlobalSettingsHelper;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.util.DSViewUnitTypeProperties;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

public class DiscoverTdOptionsPage extends WizardPage implements AddApplianceWizardConstants
{
    private static final String TRACE_CONTEXT = "DiscoverTdOptionsPage";

    @Override
    @SuppressWarnings("unchecked")
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        Trace.logInfo(TRACE_CONTEXT, "Entering init");

        waf.set("secureMode", new Boolean(WizardDefaultGlobalSettingsHelper
                .isAddUnitWizardSecureModeEnabled()));
        waf.set("discoverAllowSameName", new Boolean(WizardDefaultGlobalSettingsHelper
                .isAddUnitWizardMergeEnabled()));

        List listDiscoveredUnits = (List)waf.get("discoverDuList");
        String szSelectedIds = (String)waf.get("discoverSelectedIds");
        List<DiscoveredUnit> listSelectedUnits = getSelectedUnits(szSelectedIds, listDiscoveredUnits);

        // flag whether all selected units are of a 2048 appliance type
        request.setAttribute("isacs6000type", Boolean.TRUE);
        String typeValuesFor2048 = DSViewUnitTypeProperties.getApplianceFor2048();
        for (DiscoveredUnit du : listSelectedUnits)
        {
            String typeValue = du.getDisplayType();
            // indexOf tests substring containment in the whole string, so a display type matches
            // if it appears anywhere inside it, including inside a longer entry.
            if (typeValuesFor2048.indexOf(typeValue) == -1)
            {
                request.setAttribute("isacs6000type", Boolean.FALSE);
            }
        }

        UnitHelper.updateDiscoveredConnTypeSettings(waf, listDiscoveredUnits, true);
    }

    /**
     * Locate an ip address in the list of discovered units.
     * 
     * @param szIpAddress
     * @param listDiscoveredUnits
     * @return the matching unit, or null if none
     */
    @SuppressWarnings("unchecked")
    private DiscoveredUnit findUnit(String szIpAddress, List listDiscoveredUnits)
    {
        // A linear scan that returns the first unit whose address equals the id exactly; later
        // units with the same address are never returned.
        Iterator iter = listDiscoveredUnits.iterator();
        while (iter.hasNext())
        {
            DiscoveredUnit du = (DiscoveredUnit)iter.next();
            if (szIpAddress.equals(du.getAddress()))
            {
                return du;
            }
        }
        return null;
    }

    /**
     * Collect the discovered units whose addresses appear in the comma separated id list.
     * 
     * @param szSelectedIds
     * @param listDiscoveredUnits
     * @return the selected units
     */
    private List getSelectedUnits(String szSelectedIds, List listDiscoveredUnits)
    {
        List listUnits = new ArrayList();
        // StringTokenizer skips empty tokens, so "a,,b" or an empty string from a reset selection
        // yields only real ids. Ids with no matching unit are dropped, repeated ids add the unit
        // again, and the result keeps the order of the ids.
        for (StringTokenizer st = new StringTokenizer(szSelectedIds, ","); st.hasMoreTokens();)
        {
            String szSelectedId = st.nextToken();
            DiscoveredUnit du = findUnit(szSelectedId, listDiscoveredUnits);
            if (du != null)
            {
                listUnits.add(du);
            }
        }
        return listUnits;
    }
}
