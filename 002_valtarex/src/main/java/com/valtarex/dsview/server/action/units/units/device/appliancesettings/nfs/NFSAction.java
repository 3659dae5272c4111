package com.valtarex.dsview.server.action.units.units.device.appliancesettings.nfs;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Concrete action to edit an NFS server client.
 */
public class NFSAction extends AbstractDSViewAction {

    /**
     * Unit-level rule checked against the specific unit in init, separate from the domain-level
     * rules returned by the getters below.
     */
    private final static RightsRule TARGET_READ_RIGHT = new RightsRule(
        "UNIT_VIEW");
    /**
     * When this test fails the page is still shown, with the "readonly" request attribute set;
     * completeAction also re-tests it before saving.
     */
    private final static RightsRule TARGET_WRITE_RIGHT = new RightsRule(
        "UNIT_CONFIGURE");

    @Override
    public RightsRule getReadRightsRule() {
        // The write rule returns the same right as the read rule, so the framework-level gate is
        // identical for both; per-unit configure rights are enforced through TARGET_WRITE_RIGHT.
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    @Override
    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    /**
     * Initialize state before executing action.
     * 
     * @param mapping mapping information from struts
     * @param form contains the target list and field info
     * @param errors ActionErrors object
     * @param request HTTP request
     * @param bInitializeForm should the method reinitialize the form. Defaults
     *            to false
     */
    @Override
    public void init(ActionMapping mapping, ActionForm form,
        ActionErrors errors, HttpServletRequest request, boolean bInitializeForm) {
        Trace.logInfo("NFSAction:init", "entering");
        try {
            DynaActionForm dform = (DynaActionForm) form;
            Unit unit = Unit.find((Long) dform.get("oid"));
            //validate unit
            if (unit == null) {
                Trace.logError("NFSAction:init", "unit is null");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    "errors.unit.notfound"));
                markInError(request);
                return;
            }
            //ensure user has read rights
            if (!TARGET_READ_RIGHT.test(unit)) {
                Trace.logError("NFSAction:init", "unauthorized user");
                markUnauthorized(request);
                return;
            }
            //check write rights using RightsRule class
            if (!TARGET_WRITE_RIGHT.test(unit)) {
                Trace.logError("NFSAction:init",
                    "no write rights, setting to read only");
                request.setAttribute("readonly", Boolean.TRUE);
            }
            //set unit in request
            request.setAttribute("unit", unit);

            Amp amp = (Amp) dform.get("amp");
            //set amp in case not set up
            amp.setDefinition(unit, "nfsSettings");

        } catch (SQLException sqle) {
            Trace.logError("NFSAction:init", "got sqlexception = " + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                "errors.db"));
            markInError(request);
            return;
        }
        Trace.logInfo("NFSAction:init", "NFS init");

    }

    // Overridden method
    public ActionForward startAction(ActionMapping mapping, ActionForm form,
        ActionErrors errors, HttpServletRequest request) {
        //just display the jsp, nothing to be done here

        return mapping.getInputForward();
    }

    // Overridden method
    public void completeAction(ActionMapping mapping, ActionForm form,
        ActionErrors errors, HttpServletRequest request) {
        Trace.logInfo("NFSAction:completeAction", "entering");

        // Only set when a save fails, to pick which error message is shown.
        String szFileType = null; //for error handling

        // Set by init; null here would throw on getName below.
        Unit unit = (Unit) request.getAttribute("unit");
        Amp amp = null;
        Trace.logInfo("NFSAction:completeAction", "getting NFS settings for unit = "
            + unit.getName());
        //save the amp settings.  If save not successful, mark
        //the form as containing errors.
        amp = (Amp) ((DynaActionForm) form).get("amp");

        try {
            AmpMap ampMap = amp.getAmpMap();
            if (ampMap != null) {
                //validate the NFS server address
                AmpValue av = ampMap.getAmpValue("nfsAddress");
                // An all-ones address is rejected before any save; the message argument is the
                // translated field label because the "errors.ipAddr" message needs one.
                if (av != null && av.getValue() != null
                    && av.getValue().toString().equals("255.255.255.255")) {
                    //error message requires an arg, get the translated
                    //label for NFS Server Address to pass as the argument
                    errors.add("amp.nfsAddress.value", new ActionError(
                        "errors.ipAddr", DSViewI18n.getResourceBundle()
                            .getString("unit.amp.nfs.serveraddress")));
                }
            }

            //validate amp and save if no errors
            if (errors.size() == 0 && TARGET_WRITE_RIGHT.test(unit)
                && !amp.save()) {
                Trace.logError("NFSAction:completeAction", "amp not saved");
                //Get the amp value for the file type
                AmpValue av = amp.getAmpMap().getAmpValue("nfsFileUpdateType");
                szFileType = av.getValue().toString();
                //if the file type is daily add incompatible file type error
                if (szFileType.equals("daily")) {
                    errors.add("amp.nfsFileUpdateType.value", new ActionError(
                        "unit.amp.nfs.incompatiblefiletype"));
                } else {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                        Amp.COMM_ERROR_KEY));
                }
            }

            // Reloads from the device even after a successful or skipped save, so the page
            // reflects what the unit actually holds.
            if (!amp.load(false)) {
                Trace.logError("NFSAction:completeAction", "NFS amp not loaded");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    Amp.COMM_ERROR_KEY));
            } else {
                //see if there are still additional errors after the save
                if (errors.size() == 0) {
                    ampMap = amp.getAmpMap();
                    AmpValue av = ampMap.getAmpValue("nfsAddress");
                    // An all-ones address read back from the device is shown as an empty field,
                    // only when no errors are pending, so user input with errors is not cleared.
                    if (av.getValue().toString().equals("255.255.255.255")) {
                        av.setValue("");
                    }
                }
                Trace.logInfo("NFSAction:completeAction", "NFS amp loaded");
            }

            // Read after the reload; if the reload failed these values may be stale or missing,
            // and a null value throws here.
            AmpValue av = amp.getAmpMap().getAmpValue("nfsControl");
            String szControl = av.getValue().toString();
            av = amp.getAmpMap().getAmpValue("nfsFailure1");
            String szFail1 = av.getValue().toString();
            av = amp.getAmpMap().getAmpValue("nfsFailure2");
            String szFail2 = av.getValue().toString();
            // Mount status and error flags are shown only when NFS is enabled and nothing failed;
            // otherwise all three flags are forced to "false".
            if (szControl.equals("enabled") && errors.size() == 0) {
                request.setAttribute("mountStatus", "true");
                if (!szFail1.equals("nfsNoError")) {
                    request.setAttribute("errIndex1", "true");
                }
                // The second failure is flagged only when it differs from the first and is a real
                // error, so a repeated failure is not shown twice.
                if (!(szFail1.equals(szFail2) || szFail2.equals("nfsNoError"))) {
                    request.setAttribute("errIndex2", "true");
                }
            } else {
                request.setAttribute("mountStatus", "false");
                request.setAttribute("errIndex1", "false");
                request.setAttribute("errIndex2", "false");
            }
        } catch (IOException ioe) {
            Trace.logError("NFSAction:completeAction", "got IOException"
                + ioe);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                Amp.COMM_ERROR_KEY));
        }
    }
}
