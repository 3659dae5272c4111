/*
 * Shows and saves the NFS port-history settings for one port of an appliance unit. init finds the
 * unit from the form's "oid" and checks the unit's view and configure rights. It stores the unit
 * on the request and binds the form's Amp to the unit's "nfsPortSettings" definition for the
 * form's "portId". completeAction reads that "unit" request attribute back. It saves edits when
 * allowed, reloads the Amp and publishes the showNfs, enabled, errIndex1 and errIndex2 flags for
 * the page.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpValue;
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

public class ViewPortsNFSAction extends AbstractDSViewAction {
    /**
     * Unit-level rules, tested against the unit found in init; they are separate from the
     * domain-level rules returned by the two getters.
     */
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule(
            "UNIT_VIEW");
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule(
            "UNIT_CONFIGURE");

    /**
     * Both getters return the domain view rule; the per-unit view and configure checks happen in
     * init.
     */
    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public void init(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request,
            boolean bInitializeForm) {
        try {
            Unit unit = Unit
                    .find(((Long) ((DynaActionForm) form).get("oid")).longValue());
            String szPortIndex = (String) ((DynaActionForm) form).get("portId");
            // A missing unit records a global error and returns before any request attributes or
            // Amp setup.
            if (unit == null) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                        "errors.unit.notfound"));
                markInError(request);
                return;
            }
            // Lacking the view right stops the page, while lacking only the configure right still
            // shows it with "readonly" set.
            if (!TARGET_READ_RIGHT.test(unit)) {
                markUnauthorized(request);
                return;
            }

            if (!TARGET_WRITE_RIGHT.test(unit)) {
                request.setAttribute("readonly", Boolean.TRUE);
            }

            request.setAttribute("unit", unit);
            // set up the amp
            Amp amp = (Amp) ((DynaActionForm) form).get("amp");
            // Scopes the form's Amp to this unit's "nfsPortSettings" definition for the selected
            // port index, so completeAction's save and load work on that port.
            amp.setDefinition(unit, "nfsPortSettings", szPortIndex);
            ViewPortsHelper.setupNavigation(request,
                    "units.units.device.applianceOverview", szPortIndex);
        } catch (SQLException sqle) {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request) {
        // Only forwards back to the input page; no device data is read here.
        return mapping.getInputForward();
    }

    public void completeAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request) {
        // Retrieve what we need to process this request
        Unit unit = (Unit) request.getAttribute("unit");
        String szPortIndex = (String) ((DynaActionForm) form).get("portId");
        String szNfsPortHistoryEnabled = null;
        String szFileName = null;
        String szFail1 = null;
        String szFail2 = null;
        Amp amp = (Amp) ((DynaActionForm) form).get("amp");
        try {
            // Save the edits
            if (errors.size() == 0 && TARGET_WRITE_RIGHT.test(unit)) {
                // A save is tried only when no errors are already recorded and the user holds the
                // configure right. A false result is reported against the history file name field.
                if (!amp.save()) {
                    errors
                            .add(
                                    "amp.nfsPortHistoryFileName",
                                    new ActionError(
                                            "unit.port.view.nfs.incompatiblefilename"));
                }
            }
            // The reload after the save makes the flags below reflect the values read back from
            // the Amp.
            if (!amp.load(false)) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                        "errors.amp.load"));
            }
            // retrieve the settings for this appliance
            AmpValue av = amp.getAmpMap().getAmpValue("nfsPortHistoryControl");
            // if the object returned is null because the 'old' model does not
            // support it, don't show menu
            if (av == null || av.getValue() == null) {
                // Without a history-control value the NFS section is hidden and the page is forced
                // read-only.
                request.setAttribute("readonly", Boolean.TRUE);
                request.setAttribute("showNfs", "false");
                return;
            }
            request.setAttribute("showNfs", "true");
            szNfsPortHistoryEnabled = av.getValue().toString();
            // Any value other than exactly "disabled" counts as enabled.
            if(szNfsPortHistoryEnabled.equals("disabled"))
                request.setAttribute("enabled", "false");
            else
                request.setAttribute("enabled", "true");
            // nfs failure 1
            av = amp.getAmpMap().getAmpValue("nfsFailure1");
            szFail1 = av.getValue().toString();
            // Shows failure 1 only when it is not "nfsNoError" and history is not disabled; for
            // example "nfsNoError" or a disabled history gives "false".
            if (!szFail1.equals("nfsNoError") && !szNfsPortHistoryEnabled.equals("disabled"))
                request.setAttribute("errIndex1", "true");
            else
                request.setAttribute("errIndex1", "false");
            // nfs failure 2
            av = amp.getAmpMap().getAmpValue("nfsFailure2");
            szFail2 = av.getValue().toString();
            // A second failure equal to the first is not shown again; for example both
            // "nfsNoError" gives "false" without the other checks.
            if (szFail1.equals(szFail2))
                request.setAttribute("errIndex2", "false");
            else
                if (!av.getValue().toString().equals("nfsNoError") && !szNfsPortHistoryEnabled.equals("disabled"))
                    request.setAttribute("errIndex2", "true");
                else request.setAttribute("errIndex2", "false");
        } catch (IOException e) {
            // A communication failure in save or load adds the Amp comm error, but attributes
            // already set before the failure stay on the request.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    Amp.COMM_ERROR_KEY));
        }
    }
}
//vi:set shiftwidth=4 tabstop=4 expandtab:
