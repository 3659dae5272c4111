/*
 * Lets top-level domain members view and change unit status polling: whether it runs, the delay
 * between cycles, and the number of pollers. Values come from and go to UnitStatusHelper, which
 * works in milliseconds, while the form and the range attributes use seconds, so reads divide by
 * 1000 and writes multiply by 1000. startAction checks both numbers against the helper's minimum
 * and maximum only when polling is enabled. It saves only when no errors were collected, then
 * reloads the form from the helper. init sets the range attributes on first entry, and startAction
 * sets them on every post.
 */
package com.valtarex.dsview.server.action.system.server;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.unitstatus.UnitStatusHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class StatusPollingAction extends AbstractDSViewAction {
    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
    }

    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
    }

    public void init(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request,
            boolean bInitializeForm) {
        DynaActionForm daf = (DynaActionForm) form;
        try {
            // Members outside the top-level domain are marked unauthorized and get no values
            // loaded.
            if (!User.getThreadUser().isTopLevelDomainMember()) {
                Trace.logInfo("StatusPollingAction:init", "Unauthorized user");
                markUnauthorized(request);
                return;
            }
            if (bInitializeForm) {
                // Form values are loaded only on first entry. The delay is divided by 1000 with
                // integer truncation, so 90500 becomes 90.
                daf.set("pollingEnabled", Boolean
                        .valueOf(UnitStatusHelper.isPollingEnabled()));
                daf.set("timeBetweenCycles", new Long(
                        UnitStatusHelper.getTimeBetweenPollingCycles() / 1000));
                daf.set("numberPollers", new Integer(
                        UnitStatusHelper.getPollerCount()));
                // The range bounds go on the request for the page to display, with the delay
                // bounds also in seconds.
                request.setAttribute("minTimeBetweenCycles", new Long(
                        UnitStatusHelper.getMinTimeBetweenCycles() / 1000));
                request.setAttribute("maxTimeBetweenCycles", new Long(
                        UnitStatusHelper.getMaxTimeBetweenCycles() / 1000));
                request.setAttribute("minNumberPollers", new Integer(
                        UnitStatusHelper.getMinPollerCount()));
                request.setAttribute("maxNumberPollers", new Integer(
                        UnitStatusHelper.getMaxPollerCount()));
            }
        } catch (SQLException sqle) {
            Trace.logError("StatusPollingAction:init", "Database Error", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request) {
        DynaActionForm daf = (DynaActionForm) form;
        // An unchecked box is not submitted, so a missing value means polling is disabled.
        Boolean booleanPollingEnabled = (Boolean) daf.getMap().get(
                "pollingEnabled");
        if (booleanPollingEnabled == null)
            booleanPollingEnabled = Boolean.FALSE;

        Long longTimeBetweenCycles = null;
        Integer integerNumberPollers = null;
        // The delay and poller count are read and range-checked only when polling is enabled. When
        // it is disabled they stay null and are not sent.
        if (booleanPollingEnabled.booleanValue() == true) {
            longTimeBetweenCycles = (Long) daf.getMap().get("timeBetweenCycles");
            integerNumberPollers = (Integer) daf.getMap().get("numberPollers");

            long lMinTimeBetweenCycles = UnitStatusHelper
                    .getMinTimeBetweenCycles() / 1000;
            long lMaxTimeBetweenCycles = UnitStatusHelper
                    .getMaxTimeBetweenCycles() / 1000;
            int nMinNumberPollers = UnitStatusHelper.getMinPollerCount();
            int nMaxNumberPollers = UnitStatusHelper.getMaxPollerCount();
            ResourceBundle rb = DSViewI18n.getResourceBundle();
            // Bounds are inclusive: with a range of 10 to 600 seconds, 10 and 600 pass and 9
            // fails. A failure adds a field-specific "errors.range" message carrying the
            // translated field label and both bounds.
            if ((longTimeBetweenCycles < lMinTimeBetweenCycles)
                    || (longTimeBetweenCycles > lMaxTimeBetweenCycles)) {
                Trace.logInfo("StatusPollingAction:startAction",
                        "Time between polling cycles is not within range");
                String szErroredField = rb
                        .getString("system.server.statuspolling.label.delay");
                String[] aszArgs = { szErroredField,
                        Long.toString(lMinTimeBetweenCycles),
                        Long.toString(lMaxTimeBetweenCycles) };
                errors.add("timeBetweenCycles", new ActionError("errors.range",
                        aszArgs));
            }
            // The poller count is checked independently of the delay, so one post can report
            // errors on both fields.
            if ((integerNumberPollers.intValue() < nMinNumberPollers)
                    || (integerNumberPollers.intValue() > nMaxNumberPollers)) {
                Trace
                        .logInfo("StatusPollingAction:startAction",
                                "Number of pollers is not within range");
                String szErroredField = rb
                        .getString("system.server.statuspolling.label.numunits");
                String[] aszArgs = { szErroredField,
                        Integer.toString(nMinNumberPollers),
                        Integer.toString(nMaxNumberPollers) };
                errors.add("numberPollers", new ActionError("errors.range",
                        aszArgs));
            }
        }

        // Nothing is saved if the errors collection holds any entry, including ones added before
        // this method ran.
        if (errors.size() == 0) {
            try {
                Properties properties = new Properties();
                // PollingControl is always sent. The delay, converted back to milliseconds (90
                // becomes 90000), and the poller count are sent only when polling is enabled.
                properties.setProperty("PollingControl", Boolean
                        .toString(booleanPollingEnabled.booleanValue()));
                if (booleanPollingEnabled == true) {
                    properties.setProperty("TimeBetweenCycles", Long
                            .toString(longTimeBetweenCycles.longValue() * 1000));
                    properties.setProperty("NumberOfPollers", Integer
                            .toString(integerNumberPollers.intValue()));
                }
                UnitStatusHelper.configureProperties(properties);

                // Reloading from the helper after configuring shows the values it now holds rather
                // than the posted ones.
                daf.set("pollingEnabled", Boolean
                        .valueOf(UnitStatusHelper.isPollingEnabled()));
                daf.set("timeBetweenCycles", new Long(
                        UnitStatusHelper.getTimeBetweenPollingCycles() / 1000));
                daf.set("numberPollers", new Integer(
                        UnitStatusHelper.getPollerCount()));
            } catch (SQLException sqle) {
                Trace.logError("StatusPollingAction:startAction",
                        "Database Error", sqle);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                        "errors.db"));
            }
        }
        // The range attributes are set on every post, whether or not validation or saving failed,
        // so the returned input page can show the limits.
        request.setAttribute("minTimeBetweenCycles", new Long(UnitStatusHelper
                .getMinTimeBetweenCycles() / 1000));
        request.setAttribute("maxTimeBetweenCycles", new Long(UnitStatusHelper
                .getMaxTimeBetweenCycles() / 1000));
        request.setAttribute("minNumberPollers", new Integer(UnitStatusHelper
                .getMinPollerCount()));
        request.setAttribute("maxNumberPollers", new Integer(UnitStatusHelper
                .getMaxPollerCount()));
        return mapping.getInputForward();
    }
}
