/*
 * Edits a unit's SNMP access settings on one card. populateCard builds a Unit from the
 * controller's entity map and copies its SNMPv1 communities, SNMPv3 user settings and chosen
 * version into the card form. executeSave validates the form and drops errors on the fields of the
 * version not chosen. Only when no errors remain does it write the form values into a new Unit and
 * call updateExtendedProperties.
 */
package com.valtarex.alvibexRackPduPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class snmpInfoController extends alvibexBaseController {

    private final String TRACE_CONTEXT = getShortClassName(this);

    /**
     * Form field names for each SNMP version, filled once in the static block. cleanupValidation
     * clears errors on the list for the version that is not selected.
     */
    private static final List<String> snmpv1Properties = new ArrayList<String>();
    private static final List<String> snmpv3Properties = new ArrayList<String>();

    static {
        snmpv1Properties.add("avctReadCommunity");
        snmpv1Properties.add("avctWriteCommunity");

        snmpv3Properties.add("userName");
        snmpv3Properties.add("authPassword");
        snmpv3Properties.add("privPassword");
        snmpv3Properties.add("authProtocol");
        snmpv3Properties.add("privProtocol");
        snmpv3Properties.add("securityLevel");
    }

    public void executeSave() {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        cd.performDefaultCardValidation();
        // Pruning runs only when validation reported errors.
        if (cd.getErrorCount() > 0) {
            cleanupValidation(cd, fd);
        }

        // The count is checked again because pruning may clear every error. For example, three
        // errors that are all on SNMPv3 fields, with SNMPv1 selected, drop the count to zero and
        // the save goes ahead.
        if (cd.getErrorCount() == 0) {
            Map cu = cd.getControllerEntityMap();
            Unit cUnit = new Unit(null, cu);

            String radioButtonValue = fd.getPropertyValue("SNMPversionPrompt");

            // Only an exact "SNMPv1" takes this branch. Any other value, including null, is
            // handled as SNMPv3.
            if ("SNMPv1".equals(radioButtonValue)) {

                String newReadCommunity = fd.getPropertyValue("avctReadCommunity");
                // An empty or absent community field leaves the Unit's current community unchanged
                // rather than clearing it.
                if (newReadCommunity != null && newReadCommunity.length() > 0) {
                    cUnit.setReadCommunity(newReadCommunity);
                }

                String newWriteCommunity = fd.getPropertyValue("avctWriteCommunity");
                if (newWriteCommunity != null && newWriteCommunity.length() > 0) {
                    cUnit.setWriteCommunity(newWriteCommunity);
                }
            } else {
                // SNMPv3 fields are copied unconditionally, so an empty or null form value goes
                // straight to the Unit setter.
                cUnit.setUserName(fd.getPropertyValue("userName"));
                cUnit.setAuthPassword(fd.getPropertyValue("authPassword"));
                cUnit.setPrivPassword(fd.getPropertyValue("privPassword"));
                cUnit.setAuthProtocol(fd.getPropertyValue("authProtocol"));
                cUnit.setPrivProtocol(fd.getPropertyValue("privProtocol"));
                cUnit.setSecurityLevel(fd.getPropertyValue("securityLevel"));
            }

            cUnit.setSNMPversion(fd.getPropertyValue("SNMPversionPrompt"));

            // A failure here is logged and passed to handleException, and the method does not
            // rethrow.
            try {
                cUnit.updateExtendedProperties();
            } catch (Exception ex) {
                Trace.logError("snmpInfoController", "execute card failed to load.", ex);
                handleException(ex);
            }
        }
    }

    /**
     * Any exception is logged, printed and passed to handleException, and fields already set
     * before it stay set.
     */
    public void populateCard() {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        try {
            Map cu = cd.getControllerEntityMap();
            Unit cUnit = new Unit(null, cu);

            // A community field is set only when the Unit holds a value, so a null keeps whatever
            // the form already has.
            if (cUnit.getReadCommunity() != null) {
                fd.setPropertyValue("avctReadCommunity", cUnit.getReadCommunity());
            }

            if (cUnit.getWriteCommunity() != null) {
                fd.setPropertyValue("avctWriteCommunity", cUnit.getWriteCommunity());
            }

            fd.setPropertyValue("userName", cUnit.getUserName());
            fd.setPropertyValue("authPassword", cUnit.getAuthPassword());
            fd.setPropertyValue("privPassword", cUnit.getPrivPassword());

            // Each choice field's options map receives every entry of the matching static Unit map
            // before the field's current value is set.
            fd.getPropertyOptionsMap("authProtocol").putAll(Unit.authProtocolsMap);
            fd.setPropertyValue("authProtocol", cUnit.getAuthProtocol());

            fd.getPropertyOptionsMap("privProtocol").putAll(Unit.privProtocolsMap);
            fd.setPropertyValue("privProtocol", cUnit.getPrivProtocol());

            fd.getPropertyOptionsMap("securityLevel").putAll(Unit.securityLevelMap);
            fd.setPropertyValue("securityLevel", cUnit.getSecurityLevel());

            fd.setPropertyValue("SNMPversionPrompt", cUnit.getSNMPversion());
        } catch (Exception e) {
            Trace.logError(TRACE_CONTEXT, "populateCard:  Error encountered retrieving unit info" + "rmation.", e);
            e.printStackTrace();
            handleException(e);
        }
    }

    /**
     * Removes validation errors on the fields of whichever SNMP version is not selected. Values
     * other than "SNMPv1" or "SNMPv3", such as null, remove nothing, so all errors stay and
     * executeSave writes nothing.
     */
    private void cleanupValidation(ControllerData cd, FormData fd) {
        String radioButtonValue = fd.getPropertyValue("SNMPversionPrompt");

        if ("SNMPv1".equals(radioButtonValue)) {
            // validation errors on SNMPv3 properties must not be shown to the user. Must remove them
            // from the ControllerData.
            for (String szProperty : snmpv3Properties) {
                List<String> lstErrors = cd.getErrors(szProperty);
                for (String er : lstErrors) {
                    cd.removeError(szProperty, er);
                }
            }
        } else if ("SNMPv3".equals(radioButtonValue)) {
            // validation errors on SNMPv1 properties must not be shown to the user. Must remove them
            // from the ControllerData.
            for (String szProperty : snmpv1Properties) {
                List<String> lstErrors = cd.getErrors(szProperty);
                for (String er : lstErrors) {
                    cd.removeError(szProperty, er);
                }
            }
        }
    }

    /**
     * Returns the MIB values unchanged and does not use the other arguments.
     */
    public Map manipulateDataBeforeDisplay(ControllerData cd, FormData fd, String idx, Map mibValues) {
        return mibValues;
    }

}
