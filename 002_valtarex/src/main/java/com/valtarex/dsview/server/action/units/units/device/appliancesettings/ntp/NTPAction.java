package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ntp;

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
 * Concrete action to edit an NTP server client.
 */
public class NTPAction extends AbstractDSViewAction {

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
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    @Override
    public RightsRule getWriteRightsRule() {
        // The write rule returns the same right as the read rule, so the framework-level gate is
        // identical for both; per-unit configure rights are enforced through TARGET_WRITE_RIGHT.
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
        Trace.logInfo("NTPAction:init", "entering");

        try {
            DynaActionForm dform = (DynaActionForm) form;
            Unit unit = Unit.find((Long) dform.get("oid"));
            //validate unit
            if (unit == null) {
                Trace.logError("NTPAction:init", "unit is null");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    "errors.unit.notfound"));
                markInError(request);
                return;
            }
            //ensure user has rights to see this page
            if (!TARGET_READ_RIGHT.test(unit)) {
                Trace.logError("NTPAction:init", "unauthorized user");
                markUnauthorized(request);
                return;
            }
            //check write rights using RightsRule class
            if (!TARGET_WRITE_RIGHT.test(unit)) {
                Trace.logError("NTPAction:init",
                    "no write rights, setting to read only");
                request.setAttribute("readonly", Boolean.TRUE);
            }
            //set unit in request
            request.setAttribute("unit", unit);

            Amp amp = (Amp) dform.get("amp");
            //set amp in case not set up
            amp.setDefinition(unit, "ntpSettings");

        } catch (SQLException sqle) {
            Trace.logError("NTPAction:init", "got sqlexception = " + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
            return;
        }

        Trace.logInfo("NTPAction:init", "NTP init");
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
        Trace.logInfo("NTPAction:completeAction", "entering");
        // Set by init; null here would throw on getName below.
        Unit unit = (Unit) request.getAttribute("unit");
        Amp amp = null;
        Trace.logInfo("NTPAction:completeAction",
            "getting NTP settings for unit = " + unit.getName());

        amp = (Amp) ((DynaActionForm) form).get("amp");

        try {
            AmpMap ampMap = amp.getAmpMap();
            // Server entries live in the "ntpServerSetting" bean map keyed "1" (primary) and "2"
            // (secondary); each is checked for an all-ones address, with the error keyed to that
            // entry's field path.
            if (ampMap != null) {
                //validate the primary NTP server address
                AmpMap bMap = ampMap.getBeanMap("ntpServerSetting").getBean("1");
                //check bean is not null before trying to get the ampvalue
                if (bMap != null) {
                    AmpValue avPriServ = bMap.getAmpValue("ntpAddress");
                    if (avPriServ != null
                        && avPriServ.getValue() != null
                        && avPriServ.getValue().toString().equals(
                            "255.255.255.255")) {
                        errors.add("amp.ntpServerSetting.1.ntpAddress.value",
                            new ActionError("errors.ipAddr", DSViewI18n
                                .getResourceBundle().getString(
                                    "unit.amp.ntp.priserveraddress")));
                    }
                }
                //validate the secondary NTP server address
                bMap = ampMap.getBeanMap("ntpServerSetting").getBean("2");
                //check bean is not null before trying to get the ampvalue
                if (bMap != null) {
                    AmpValue avSecServ = bMap.getAmpValue("ntpAddress");
                    if (avSecServ != null
                        && avSecServ.getValue() != null
                        && avSecServ.getValue().toString().equals(
                            "255.255.255.255")) {
                        errors.add("amp.ntpServerSetting.2.ntpAddress.value",
                            new ActionError("errors.ipAddr", DSViewI18n
                                .getResourceBundle().getString(
                                    "unit.amp.ntp.secserveraddress")));
                    }
                }
            }

            //validate amp and save if no errors
            if (errors.size() == 0 && TARGET_WRITE_RIGHT.test(unit)
                && !amp.save()) {
                Trace.logError("NTPAction:completeAction", "amp not saved");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    Amp.COMM_ERROR_KEY));
            }

            // Reloads from the device whether or not a save happened, so the page shows the unit's
            // current values.
            if (!amp.load(false)) {
                Trace.logError("NTPAction:completeAction", "amp not loaded");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    Amp.COMM_ERROR_KEY));
            } else {
                //see if there are still additional errors after the save
                if (errors.size() == 0) {
                    ampMap = amp.getAmpMap();
                    AmpMap bMap = ampMap.getBeanMap("ntpServerSetting").getBean(
                        "1");
                    AmpValue avPriServ = bMap.getAmpValue("ntpAddress");
                    if (avPriServ.getValue().toString().equals(
                        "255.255.255.255")) {
                        avPriServ.setValue("");
                    }
                    bMap = ampMap.getBeanMap("ntpServerSetting").getBean("2");
                    AmpValue avSecServ = bMap.getAmpValue("ntpAddress");
                    if (avSecServ.getValue().toString().equals(
                        "255.255.255.255")) {
                        avSecServ.setValue("");
                    }
                }
                Trace.logInfo("NTPAction:completeAction", "NTP amp loaded");
            }
        } catch (IOException ioe) {
            Trace.logError("NTPAction:completeAction", "got IOException" + ioe);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                Amp.COMM_ERROR_KEY));
        }

        // Runs outside the try, so it also executes after an IOException; the control value may be
        // null when nothing was loaded.
        AmpValue aValue = amp.getAmpMap().getAmpValue("ntpControl");
        Object controlValue = aValue.getValue();
        if (controlValue != null) {
            String szControl = controlValue.toString();
            // When control is set but not "enabled", or errors exist, no status attributes are set
            // here at all; only a null control value sets them to "false".
            if (errors.size() == 0 && szControl.equals("enabled")) {
                statusAndFailureMessages(form, request);
            }
        } else {
            request.setAttribute("status1", "false");
            request.setAttribute("status2", "false");
            request.setAttribute("errIndex1", "false");
            request.setAttribute("errIndex2", "false");
        }
    }

    /**
     * For error handling. After addresses are loaded, evaluate the status and
     * index of 2 primary and secondary ntp server status to determine whether
     * the warning icon has to be shown or not. Also get the error messages to
     * display when showing the warn icon.
     * 
     * @param form the form holding the Amp being worked on
     * @param request HTTP request
     */
    public void statusAndFailureMessages(ActionForm form,
        HttpServletRequest request) {
        // Assumes both server beans and their status, error and secondary address values are
        // present and non-null; any missing one throws.
        Trace.logInfo("NTPAction:statusAndFailureMessages", "entering");

        String szFail1 = null;
        String szFail2 = null;
        String szStatus1 = null;
        String szStatus2 = null;
        String szSecondary = null;

        Unit unit = (Unit) request.getAttribute("unit");

        Trace.logInfo("NTPAction:completeAction",
            "getting NTP settings for unit = " + unit.getName());

        Amp amp = (Amp) ((DynaActionForm) form).get("amp");
        AmpMap ampMap = amp.getAmpMap().getBeanMap("ntpServerSetting").getBean(
            "1");
        szStatus1 = (String) ampMap.getAmpValue("ntpStatus").getValue();
        // Read but not used for any request attribute below.
        szFail1 = (String) ampMap.getAmpValue("ntpError").getValue();

        ampMap = amp.getAmpMap().getBeanMap("ntpServerSetting").getBean("2");
        szSecondary = ampMap.getAmpValue("ntpAddress").getValue().toString();
        szStatus2 = (String) ampMap.getAmpValue("ntpStatus").getValue();
        szFail2 = (String) ampMap.getAmpValue("ntpError").getValue();

        request.setAttribute("status1", "true");
        if (szStatus1.equals("failed")) {
            request.setAttribute("errIndex1", "true");
        } else {
            request.setAttribute("errIndex1", "false");
        }
        // An empty or all-zeros secondary address counts as unconfigured, so its status and
        // warning icon stay hidden.
        if (!(szSecondary.equals("") || szSecondary.equals("0.0.0.0"))) {
            request.setAttribute("status2", "true");
            if (szStatus2.equals("failed")) {
                request.setAttribute("errIndex2", "true");
            } else {
                request.setAttribute("errIndex2", "false");
            }
        } else {
            request.setAttribute("status2", "false");
            request.setAttribute("errIndex2", "false");
        }

    }
}
