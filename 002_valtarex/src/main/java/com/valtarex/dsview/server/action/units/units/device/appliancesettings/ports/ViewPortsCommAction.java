/*
 * Shows and saves the communication settings of one appliance port through the form's Amp, bound
 * to the "portsComm" definition. init finds the unit, checks rights, marks the page read-only
 * without configure right and binds the Amp. completeAction saves when allowed, always reloads,
 * and then uses the reloaded port type to decide whether the page shows edit fields or labels.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ViewPortsCommAction extends AbstractDSViewAction {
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

            // Once set here, the read-only flag stays: completeAction can add it but never removes
            // it.
            if (!TARGET_WRITE_RIGHT.test(unit))
                request.setAttribute("readonly", Boolean.TRUE);

            request.setAttribute("unit", unit);

            Amp amp = (Amp) ((DynaActionForm) form).get("amp");
            // The Amp bound here is the one completeAction saves and loads; when no unit is found,
            // this binding is skipped.
            amp.setDefinition(unit, "portsComm", szPortIndex);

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

        String szPortType = (String) amp.getAmpMap().getAmpValue("cpsPortType").getValue();

        try {
            // Unlike the alerts page, there is no POST check: with no errors and configure right,
            // every completion saves. The && chain calls save only when both earlier checks pass,
            // and a failed save returns before the reload.
            if ((errors.size() == 0) && TARGET_WRITE_RIGHT.test(unit) && !amp.save()) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
                return;
            }

            // The reload runs whether or not a save ran, so the port type tested below is the
            // freshly loaded one.
            if (!amp.load(false)) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
                return;
            }
        } catch (IOException ioe) {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
            return;
        }

        // if it is a standard serial port show the edit fields
        // else display fields as labels

        szPortType = amp.getAmpMap().getAmpValue("cpsPortType").getValue() + "";
        // The string concatenation above turns a null value into "null", which falls to the
        // standardPort branch. spc, pmd and dedicatedCLI, in any letter case, give read-only
        // labels; every other type sets standardPort.
        if ((szPortType.compareToIgnoreCase("spc") == 0)
                || (szPortType.compareToIgnoreCase("pmd") == 0)
                || (szPortType.compareToIgnoreCase("dedicatedCLI") == 0)) {
            request.setAttribute("readonly", Boolean.TRUE);
        } else {
            request.setAttribute("standardPort", Boolean.TRUE);
        }
    }
}
