/*
 * Prepares the options step of the add-appliance wizard. init copies the secure-mode and
 * same-name-merge defaults from the global wizard settings into the form. It then passes the
 * single unit found after IP configuration to the shared connection-type helper.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.system.server.wizards.WizardDefaultGlobalSettingsHelper;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

public class NewUAppOptionsPage extends WizardPage implements AddApplianceWizardConstants
{
    private static final String TRACE_CONTEXT = "NewUAppOptionsPage";

    public NewUAppOptionsPage()
    {
        super();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        Trace.logInfo(TRACE_CONTEXT, "Entering init");

        waf.set("secureMode", new Boolean(WizardDefaultGlobalSettingsHelper.isAddUnitWizardSecureModeEnabled()));
        waf.set("discoverAllowSameName", new Boolean(WizardDefaultGlobalSettingsHelper.isAddUnitWizardMergeEnabled()));

        // The configure page sets this once rediscovery on the new address succeeds. It is wrapped
        // in a one-element list because the helper takes a list of units.
        DiscoveredUnit du = (DiscoveredUnit) waf.get("newDeviceDiscoveredUnit");
        List listDiscoveredUnits = new ArrayList();
        listDiscoveredUnits.add(du);

        UnitHelper.updateDiscoveredConnTypeSettings(waf, listDiscoveredUnits, true);
    }

}
