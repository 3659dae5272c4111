package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.service.nmm.InitialIpConfigFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

/**
 * NewAppIpInfoPage is responsible for the Ip Info page.
 */
public class NewAppIpInfoPage extends WizardPage implements AddApplianceWizardConstants {
    /**
     * Perform initialization for the NewAppIpInfoPage class.
     * @param request the HTTP request object.
     * @param waf the WizardActionForm that houses the wizard's data.
     * @param errors holds any action errors that occur on the NewAppIpInfoPage page.
     */
    @Override
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
        String mode = (String) waf.get("wizardMode");
        if (mode != null) {
            // Both "specific" and "specificUnit" modes disable Back here, unlike the complete
            // page, which checks only "specific".
            if (mode.equals("specific") || mode.equals("specificUnit"))
                request.setAttribute("disableBackButton", Boolean.valueOf("true"));
            else
                request.setAttribute("disableBackButton", Boolean.valueOf("false"));
        }
        super.init(request, waf, errors);
        // Remote IP assignment is offered only when the device's NMM exposes the InitialIpConfig
        // feature interface.
        Nmm nmm = (Nmm) waf.get("newDeviceNmm");
        boolean supportsRemoteIpAssignment = false;
        if (nmm != null) {
            // remote ip feature
            InitialIpConfigFeatureInterface feature =
                    (InitialIpConfigFeatureInterface) nmm.getFeatureInterface("InitialIpConfig");
            if (feature != null) {
                supportsRemoteIpAssignment = true;
            }
        }
        // Set on every call, false when there is no NMM.
        request.setAttribute("supportsRemoteIpAssignment", supportsRemoteIpAssignment);
    }
}
