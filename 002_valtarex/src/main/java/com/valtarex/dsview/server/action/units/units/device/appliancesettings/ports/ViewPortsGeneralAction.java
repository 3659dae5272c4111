/*
 * Shows and saves the general settings of one appliance port, chiefly its type, and keeps the
 * appliance's CLI port index in step with that type. init resolves the unit, checks rights and
 * binds the form's Amp to the "portsGeneral" definition for the port. On a permitted completion,
 * completeAction first writes the CLI index through a separate Amp in saveCLIPort, then saves the
 * main Amp with cliPortNum cleared, and reloads in every case. From the reloaded type and CLI
 * index it sets page flags and builds the "validTypes" list of selectable port types, dropping or
 * adding entries case by case.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.TypeConversion;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ViewPortsGeneralAction extends AbstractDSViewAction {
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");

    @Override
    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    @Override
    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request, boolean bInitializeForm) {
        try {
            Unit unit = Unit.find(((Long) ((DynaActionForm) form).get("oid")).longValue());
            String szPortIndex = (String) ((DynaActionForm) form).get("portId");

            if (unit == null) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);

                return;
            }

            if (!TARGET_READ_RIGHT.test(unit)) {
                markUnauthorized(request);
                return;
            }

            if (!TARGET_WRITE_RIGHT.test(unit))
                request.setAttribute("readonly", Boolean.TRUE);

            request.setAttribute("unit", unit);

            Amp amp = (Amp) ((DynaActionForm) form).get("amp");
            amp.setDefinition(unit, "portsGeneral", szPortIndex);

            ViewPortsHelper.setupNavigation(request, "units.units.device.applianceOverview",
                szPortIndex);

        } catch (SQLException sqle) {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }
    }

    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request) {
        return mapping.getInputForward();
    }

    @Override
    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request) {
        Unit unit = (Unit) request.getAttribute("unit");
        String szPortIndex = (String) ((DynaActionForm) form).get("portId");
        Amp amp = (Amp) ((DynaActionForm) form).get("amp");

        // Both values are read from the Amp as it stands when completeAction starts, before any
        // save.
        String szPortType = (String) amp.getAmpMap().getAmpValue("cpsPortType").getValue();
        // the CLI port number identifies the CLI port independently of the port type
        String szCli = (String) amp.getAmpMap().getAmpValue("cliPortNum").getValue();
        try {
            // There is no POST check here: any completion without errors, by a user with configure
            // right, writes.
            if ((errors.size() == 0) && TARGET_WRITE_RIGHT.test(unit)) {
                // update the CLI index when this port stops being the CLI port
                // or becomes dedicatedCLI
                if ((szPortType != null) && (szCli != null) && szCli.equals(szPortIndex)
                        && (!szPortType.equals(""))) {
                    // this port gets another type: reset the CLI index to zero
                    saveCLIPort(unit, szPortIndex, new Integer(0));
                } else if ((szPortType != null)
                        && (szPortType.equalsIgnoreCase("dedicatedCLI") == true)) {
                    // dedicatedCLI selected: make this port the CLI index
                    saveCLIPort(unit, szPortIndex, new Integer(szPortIndex));
                }

                // An empty type and dedicatedCLI are cleared from the main Amp, and cliPortNum is
                // cleared on every write; the CLI index is set only through saveCLIPort.
                if (((szPortType != null) && szPortType.equals(""))
                        || ((szPortType != null) && ((szPortType.equalsIgnoreCase("dedicatedCLI")) == true))) {
                    amp.getAmpMap().getAmpValue("cpsPortType").clear();
                }
                amp.getAmpMap().getAmpValue("cliPortNum").clear();

                if (!amp.save()) {
                    Trace.logError("NetworkAction:completeAction", "amp not saved");
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
                    return;
                }
            }

            if (!amp.load(false)) {
                Trace.logError("NetworkAction:completeAction", "amp not loaded");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
                return;
            }
        } catch (IOException ioe) {
            Trace.logError("NetworkAction:completeAction", "got IOException" + ioe);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
            return;
        }

        // if it is a standard serial port show the edit fields
        // else display fields as labels

        szPortType = amp.getAmpMap().getAmpValue("cpsPortType").getValue().toString();
        int nCliIndex = TypeConversion.asInt(amp.getAmpMap().getAmpValue("cliPortNum").getValue(),
            0);

        // excludeSet holds port types to drop from the choice list, and addMap holds extra
        // key-to-label entries. Both feed setupCustomEnumeration, which compares excluded keys
        // without regard to case.
        HashSet excludeSet = new HashSet();
        HashMap addMap = new HashMap();
        // spc and pmd ports are never offered dedicatedCLI. Each branch sets one page flag named
        // after the type, with standardPort for anything else.
        if (szPortType.equalsIgnoreCase("spc")) {
            request.setAttribute("spc", Boolean.TRUE);
            excludeSet.add("dedicatedCLI");
        } else if (szPortType.equalsIgnoreCase("pmd")) {
            request.setAttribute("pmd", Boolean.TRUE);
            excludeSet.add("dedicatedCLI");
        } else if (szPortType.equalsIgnoreCase("dedicatedCLI")) {
            request.setAttribute("dedicatedCLI", Boolean.TRUE);
        } else {
            request.setAttribute("standardPort", Boolean.TRUE);
        }

        // this port is the CLI port: offer the CLI type instead of dedicatedCLI
        if (szPortIndex.equals("" + nCliIndex)) {
            ResourceBundle rb = DSViewI18n.getResourceBundle();
            addMap.put("", rb.getString("units.cpsPorts.clitype.label"));
            amp.getAmpMap().getAmpValue("cpsPortType").setValue("");
            excludeSet.add("dedicatedCLI");
        }

        // When the unit's Nmm returns "true" for dedicatedCLI, that choice is dropped for every
        // port.
        Nmm nmm = unit.getNmm();
        String szDedicatedCli = nmm.getId("dedicatedCLI");
        if (szDedicatedCli != null && szDedicatedCli.equalsIgnoreCase("true")) {
            excludeSet.add("dedicatedCLI");
        }

        // The list is built from the enumeration info of the cpsPortType field. When that info is
        // not an EnumDataFieldInfo, an empty map is stored under validTypes instead.
        ViewPortsHelper.setupCustomEnumeration(request, "validTypes", "cpsPortType", amp
            .getAmpMap().getAmpValue("cpsPortType").getInfo(), excludeSet, addMap);

        // Integer.valueOf needs portId to be a decimal integer. The name is empty when no unit, or
        // no unit name, is mapped to this port.
        String portUnitName = ViewPortsHelper.findPortDbName(unit, Integer.valueOf(szPortIndex));
        request.setAttribute("cpsPortUnitName", portUnitName);

    }

    /**
     * Writes only cliPortNum, through a new Amp bound to the same unit, definition and port, so
     * that value is saved apart from the form's Amp.
     */
    private void saveCLIPort(Unit unit, String szPortIndex, Integer cliPort) throws IOException {
        // in order to set the cli index use AmpValue and set the new datatype there.
        Amp amp2 = new Amp();
        amp2.setDefinition(unit, "portsGeneral", szPortIndex);
        amp2.getAmpMap().getAmpValue("cliPortNum").setValue(cliPort);
        amp2.save();
    }
}
