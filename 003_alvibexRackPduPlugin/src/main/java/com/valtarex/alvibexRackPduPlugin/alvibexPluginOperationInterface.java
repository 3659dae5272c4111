/*
 * Decides whether an operation id applies to an element. Four lifecycle operations are always
 * allowed, before any Unit is built, so they cannot fail on NMM errors. For any other id, a Unit
 * built from entityMap is classed as an appliance, a cascaded PDU or a target outlet, and the id
 * is checked against that kind's rules. The first matching branch answers, and anything unmatched
 * returns false.
 */
package com.valtarex.alvibexRackPduPlugin;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.genericPduPlugin.genericPduPlugin;
import com.valtarex.genericPduPlugin.genericPduPluginOperationInterface;
import com.valtarex.genericPduPlugin.nmms.interfaces.ControlFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.util.Map;

public class alvibexPluginOperationInterface extends
        genericPduPluginOperationInterface {
    public alvibexPluginOperationInterface(genericPduPlugin myAddOnNmm) {
        super(myAddOnNmm);
    }

    public boolean isOperationSupportedByElement(String szOperationId, Map entityMap)
            throws DSViewException {
        Trace.logInfo("genericPduPluginOperationInterface",
                "isOperationSupportedByElement called");

        if (szOperationId.equals("avctDelete")
                || szOperationId.equals("avctResync")
                || szOperationId.equals("avctSecureEnable") || szOperationId.equals("avctSecureDisable")) {
            Trace.logInfo("genericPduPluginOperationInterface", "isOperationSupportedByElement is Secure");
            return true;
        }

        try {
            // This Unit is used only to decide the element kind. The appliance branch builds a new
            // Unit with the one-argument constructor, the form pushFile and pullFile also use
            // before they reach the NMM.
            Unit unit = new Unit(null, entityMap);

            if (unit.isAppliance()) {
                Trace.logInfo("genericPduPluginOperationInterface",
                        "isOperationSupportedByElement is Appliance");

                unit = new Unit(entityMap);

                if (szOperationId.equals("avctReboot")) {
                    ControlFeatureInterface cfi =
                            (ControlFeatureInterface) unit.getNmm().getFeatureInterface("Control");
                    // Whether reboot is allowed is decided by the model's Control feature, so the
                    // answer depends on the NMM definition and not on this class.
                    return cfi.isOperationSupported("Reboot", unit);
                } else if (unit.isSwitchedPDU()
                        && (szOperationId.equals("genericPduPowerOff")
                                || szOperationId.equals("genericPduPowerOn") || szOperationId
                                .equals("genericPduPowerCycle"))) {
                    return true;
                } else if (unit.isSwitchedPDU()
                        && (szOperationId.equals("avctPowerOn")
                                || szOperationId.equals("avctPowerOff") || szOperationId
                                .equals("avctPowerCycle"))) {
                    return true;
                } else if (unit.hasSwitchedCascade()
                        && (szOperationId.equals("avctPowerOn")
                                || szOperationId.equals("avctPowerOff") || szOperationId
                                .equals("avctPowerCycle"))) {
                    return true;
                } else if (szOperationId.equals("avctDataMonitoring")) {
                    return true;
                }
            } else if (unit.isCascadeDevice()) {
                Trace.logInfo("genericPduPluginOperationInterface",
                        "isOperationSupportedByElement is Cascade");
                if (unit.isSwitchedPDU()
                        && (szOperationId.equals("genericPduPowerOff")
                                || szOperationId.equals("genericPduPowerOn") || szOperationId
                                .equals("genericPduPowerCycle"))) {
                    return true;
                } else if (unit.isSwitchedPDU()
                        && (szOperationId.equals("avctPowerOn")
                                || szOperationId.equals("avctPowerOff") || szOperationId
                                .equals("avctPowerCycle"))) {
                    return true;
                } else if (szOperationId.equals("avctDataMonitoring")) {
                    return true;
                }
            } else if (unit.isTargetDevice()) {
                Trace.logInfo("genericPduPluginOperationInterface",
                        "isOperationSupportedByElement is Target");
                // On an outlet, power operations need a switched outlet. Data monitoring and
                // multiThresholds need a monitored outlet, and multiThresholds is matched without
                // regard to case.
                if (unit.isSwitchedOutlet()
                        && (szOperationId.equals("avctPowerOn")
                                || szOperationId.equals("avctPowerOff") || szOperationId
                                .equals("avctPowerCycle"))) {
                    return true;
                } else if (szOperationId.equals("avctDataMonitoring") && unit.isMonitoredOutlet()) {
                    return true;
                } else if (szOperationId.equalsIgnoreCase("multiThresholds")
                        && unit.isMonitoredOutlet()) {
                    return true;
                }
            }
        } catch (NmmOperationException noe) {
            // NMM failures while classifying the unit are wrapped in DSViewException and do not
            // count as unsupported.
            throw new DSViewException("Unable to check operation", noe);
        }

        Trace.logInfo("genericPduPluginOperationInterface",
                "isOperationSupportedByElement is None Found");

        return false;
    }

}
