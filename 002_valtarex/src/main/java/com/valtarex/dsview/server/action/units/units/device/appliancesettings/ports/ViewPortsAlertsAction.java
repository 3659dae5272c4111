/*
 * Shows and edits up to ten alert strings for one appliance port, kept on the device as the single
 * cpsCryForHelp value. init resolves the unit from the form's oid, checks rights, binds the form's
 * Amp to the "portsAlerts" definition for the port and stores the unit as a request attribute that
 * completeAction reads back. On a permitted POST, completeAction packs alert1..alert10 into one
 * byte buffer and saves it, then reloads the Amp in every case. On any other method it clears the
 * fields and refills them by splitting the reloaded buffer.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ViewPortsAlertsAction extends AbstractDSViewAction {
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

            // A missing unit ends init before the Amp is bound and before the "unit" attribute is
            // set.
            if (unit == null) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);

                return;
            }

            if (!TARGET_READ_RIGHT.test(unit)) {
                markUnauthorized(request);
                return;
            }

            // Lacking configure right only flags the page read-only here; completeAction tests the
            // same right again before it writes.
            if (!TARGET_WRITE_RIGHT.test(unit))
                request.setAttribute("readonly", Boolean.TRUE);

            request.setAttribute("unit", unit);

            Amp amp = (Amp) ((DynaActionForm) form).get("amp");
            // The Amp bound here is the one completeAction saves and loads.
            amp.setDefinition(unit, "portsAlerts", szPortIndex);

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

        try {
            // Writes only on a POST with no earlier errors and configure right; otherwise the
            // values are just reloaded.
            if ((errors.size() == 0) && "POST".equalsIgnoreCase(request.getMethod())
                    && TARGET_WRITE_RIGHT.test(unit)) {
                // alerts are stored as zero-terminated strings followed by a final zero
                byte[] buff = new byte[1];
                // Each non-empty alert grows the buffer by its length plus one: the old trailing
                // zero is overwritten by the alert and two zeros follow. For alerts "ab" and "c",
                // [0] becomes [a,b,0,0] and then [a,b,0,c,0,0]. Empty fields are skipped, so later
                // alerts close up.
                for (int nIdx = 0, i = 1; i <= 10; i++) {
                    String alert = (String) ((DynaActionForm) form).get("alert" + i);
                    if (alert.length() > 0) {
                        byte[] alertBuff = alert.getBytes("ISO-8859-1");

                        byte tmp[] = new byte[buff.length + alertBuff.length + 1];
                        System.arraycopy(buff, 0, tmp, 0, buff.length - 1);
                        System.arraycopy(alertBuff, 0, tmp, buff.length - 1, alertBuff.length);
                        buff = tmp;

                    }
                }
                // With all ten fields empty, the lone zero is replaced by an empty array rather
                // than saved as one zero byte.
                if (buff.length == 1) { // no alert entered
                    buff = new byte[0];
                }
                AmpValue av = amp.getAmpMap().getAmpValue("cpsCryForHelp");
                av.setValue(buff);

                if (amp.save() == false) {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
                    return;
                }
            }

            // The reload also runs after a save, so the page is built from freshly loaded values.
            if (amp.load(false) == false) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
                return;
            }
        } catch (IOException ioe) {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
            return;
        }

        String szPortType = amp.getAmpMap().getAmpValue("cpsPortType").getValue().toString();

        // Any port type other than "standard" makes the alerts read-only, even for users with
        // configure right.
        if (!szPortType.equals("standard"))
            request.setAttribute("readonly", Boolean.TRUE);

        // Only a non-POST request refills the fields; after a POST the submitted fields stay as
        // entered.
        if (!"POST".equalsIgnoreCase(request.getMethod())) {
            // initialize alerts
            for (int i = 1; i <= 10; i++) {
                ((DynaActionForm) form).set("alert" + i, "");
            }

            AmpValue av = amp.getAmpMap().getAmpValue("cpsCryForHelp");
            if (av != null) {
                byte alerts[] = (byte[]) av.getValue();

                if (alerts == null)
                    return;

                int nAlert = 1;
                int nStartIdx = 0;
                // Splits the buffer at each zero byte, and bytes after the last zero are not used.
                // The final zero yields an empty segment, which is skipped like any other empty
                // one. A buffer of zero or one byte is not parsed at all. For [a,b,0,c,0,0],
                // alert1 becomes "ab" and alert2 becomes "c".
                for (int nEndIdx = 0; (alerts.length > 1) && (nEndIdx < alerts.length); nEndIdx++) {
                    if (alerts[nEndIdx] == 0) {
                        String alert = "";
                        try {
                            alert = new String(alerts, nStartIdx, nEndIdx - nStartIdx,
                                "ISO-8859-1");
                        } catch (UnsupportedEncodingException uee) {
                            // should never hit this
                        }
                        nStartIdx = nEndIdx + 1;
                        if (alert.length() > 0) {
                            ((DynaActionForm) form).set("alert" + nAlert, alert);
                            nAlert++;
                        }
                    }
                }
            }
        }
    }
}
