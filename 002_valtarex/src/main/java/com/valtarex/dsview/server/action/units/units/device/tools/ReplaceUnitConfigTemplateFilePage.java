/*
 * Runs the wizard page where the user gives the address of the device that replaces a unit. init
 * fills in the display type, a default IP address and the unit's Nmm before delegating to the base
 * page. validate checks the address only when the user moves forward.
 */
package com.valtarex.dsview.server.action.units.units.device.tools;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.units.add.AddApplianceWizardConstants;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.net.InetAddress;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class ReplaceUnitConfigTemplateFilePage extends WizardPage implements
        ConfigFileWizardConstants, AddApplianceWizardConstants
{
    public ReplaceUnitConfigTemplateFilePage()
    {
    }

    @Override
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
    {
        Unit unit = (Unit) waf.get("unit");
        String szIPAddress = (String) waf.get("newDeviceIpAddr");

        // The unit type is turned into a String because the display lookup takes its textual form.
        waf.set("unittype", TypeUtil.getUnitDisplayType(unit.getUnitType() + "", false));

        // An address already entered, for example on returning to this page, is kept; only a blank
        // field is defaulted to the unit's current address.
        if (szIPAddress == null || szIPAddress.length() < 1)
        {
            waf.set("newDeviceIpAddr", unit.getIpAddress());
        }

        waf.set("newDeviceNmm", unit.getNmm());

        super.init(request, waf, ae);
    }

    @Override
    public void validate(String szNav, HttpServletRequest request, WizardActionForm waf,
            ActionErrors errors)
    {
        // Other navigation, such as going back, skips validation so an invalid address doesn't
        // block it.
        if (szNav.equals(NAV_NEXT))
        {
            Trace.logInfo("ReplaceUnitConfigTemplateFilePage", "In validate");
            String szIPAddress = (String) waf.get("newDeviceIpAddr");
            InetAddress iaIpAddress = null;

            if (!Utils.isValidIPv4v6(szIPAddress))
            {
                errors.add("newDeviceIpAddr", new ActionError("units.addwizard.multiple.parms.error", szIPAddress));
            }
            else
            {
                // A valid address empties the whole error collection, not just the IP entry.
                errors.clear();
            }
        }
    }
}
