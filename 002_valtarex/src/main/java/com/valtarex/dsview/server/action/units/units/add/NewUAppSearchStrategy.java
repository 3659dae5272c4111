/*
 * Supports the search step for an unconfigured appliance. getInstance picks the IPv4 or IPv6
 * subclass, and that subclass's execute runs the discovery. The protected helpers give both
 * subclasses the same secure-mode handling and the same no-unit error.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.EnrollmentFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

abstract class NewUAppSearchStrategy implements AddApplianceWizardConstants
{
    public static final NewUAppSearchStrategy getInstance(IpType ipType)
    {
        // Any type other than IPv4, null included, gets the IPv6 strategy, and every call creates
        // a new instance.
        if (ipType == IpType.IPv4)
        {
            return new NewUAppSearchIPv4Strategy();
        }
        else
        {
            return new NewUAppSearchIPv6Strategy();
        }
    }

    public abstract String execute(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) throws NmmOperationException;

    protected void doUnitNeedsMigrationCheck(WizardActionForm waf, DiscoveredUnit du, Nmm nmm) throws NmmOperationException
    {
        String szNeedsMigration = du.getProperty("migrationNeeded");

        Integer nDeviceTypeId = (Integer) waf.get("newDeviceTypeId");

        // A unit that needs migration must run in secure mode, so the option is forced on and the
        // user gets no control over it.
        if (szNeedsMigration != null && szNeedsMigration.equals("true"))
        {
            waf.set("secureModeControlAvailable", Boolean.FALSE);
            waf.set("secureMode", Boolean.TRUE);
        }
        else
        {
            // Determine if secure mode is configurable.
            if (nmm.isFeatureSupported("Enrollment"))
            {
                // This is reached only when Enrollment is supported. Otherwise neither secure-mode
                // key is written and the form keeps whatever values it already holds.
                EnrollmentFeatureInterface efi = (EnrollmentFeatureInterface)
                    nmm.getFeatureInterface("Enrollment");

                waf.set("secureModeControlAvailable", new Boolean(
                        efi.isConfigurationAvailable(
                                "avctSecureMode",
                                nDeviceTypeId.intValue())));
            }
        }
    }

    protected void setNoUnitsFoundError(WizardActionForm waf, ActionErrors errors)
    {
        // This is pretty much what we expect will happen while the user is
        // trolling for a device that doesn't exist.
        errors.add(ActionErrors.GLOBAL_ERROR,new ActionError(
        		"units.addwizard.newUApp.search.nounit", new Object[] {(String) waf.get("newDeviceTypeStr")}));
        // Points the failure page's back link at the application settings page so the user can
        // retype the address or type.
        waf.set("newDeviceFailedLocation", BACK_TO_APP_SETTINGS);
    }
}
