/*
 * Maps a unit's embedded connection settings between a Struts form and the string values handled
 * by Emb1ProtocolSupport. init finds the unit by oid, checks read and write rights, stores it in
 * the request as "unit" and, when asked, turns the six strings from getProtocols into integer
 * choices and checkboxes on the form. startAction turns those form values back into strings and
 * passes them to setProtocols in one call. Only the protocol settings are written there; the unit
 * itself is not saved. The input forward is returned in every case.
 */
package com.valtarex.dsview.server.action.units.device;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.UnitPropertiesAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.embedded.Emb1ProtocolSupport;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * The Class Emb1ProtocolsAction.
 */
public class Emb1ProtocolsAction extends UnitPropertiesAction {

    /** The Constant TRACE_TXT. */
    public static final String TRACE_TXT = "Emb1ProtocolsAction";

    /*
     * (non-Javadoc)
     * @see com.valtarex.dsview.server.action.UnitPropertiesAction#init(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm,
     * org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest, boolean)
     */
    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm) {

        DynaActionForm daf = (DynaActionForm) form;
        Emb1ProtocolSupport emb1Support = new Emb1ProtocolSupport();

        try {
            // The outer catch covers the SQLException this lookup can throw; protocol reading has
            // its own catch.
            Unit unit = Unit.find(((Long) daf.get("oid")).longValue());

            if (unit == null) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
            } else {
                // Without read rights the request is only marked unauthorized and the form is not
                // filled.
                if (!TARGET_READ_RIGHT.test(unit)) {
                    Trace.logError("IdentityAction:init", "no read rights");
                    markUnauthorized(request);
                } else {
                    if (!TARGET_WRITE_RIGHT.test(unit)) {
                        Trace.logError("IdentityAction:init", "no write rights, setting to read only");
                        request.setAttribute("readonly", Boolean.TRUE);
                    }
                    request.setAttribute("unit", unit);

                    if (bInitializeForm) {
                        try {

                            // Positions 0 to 5 hold device type, control protocol, video protocol,
                            // video encryption, PPP connection and toolbar state; a short array or
                            // a null entry throws and is caught below, leaving the form fields
                            // unset.
                            String[] szSetProtocols = emb1Support.getProtocols(unit);

                            String szDeviceType = szSetProtocols[0];
                            String szControlProtocol = szSetProtocols[1];
                            String szVideoProtocol = szSetProtocols[2];
                            String szVideoEncryption = szSetProtocols[3];
                            String szPPPConnection = szSetProtocols[4];
                            String szDisabledToolbar = szSetProtocols[5];

                            // Any value other than "embeddedv1", matched ignoring case, becomes 2;
                            // for example "EMBEDDEDV1" gives 1 and "embeddedv2" gives 2.
                            int nDeviceType = 1;
                            if (szDeviceType.equalsIgnoreCase("embeddedv1"))
                                nDeviceType = 1;
                            else
                                nDeviceType = 2;

                            // Any text but "tcp" maps to 2, so "udp" gives 2, which startAction
                            // writes back as "udp"; the video protocol below follows the same
                            // rule.
                            int nControlProtocol = 1;
                            if (szControlProtocol.equalsIgnoreCase("tcp"))
                                nControlProtocol = 1;
                            else
                                nControlProtocol = 2;

                            int nVideoProtocol = 1;
                            if (szVideoProtocol.equalsIgnoreCase("tcp"))
                                nVideoProtocol = 1;
                            else
                                nVideoProtocol = 2;

                            // Each flag is true only for its one keyword, compared ignoring case;
                            // any other text, including an empty one, leaves it false.
                            boolean bVideoEncryption = false;
                            if (szVideoEncryption.equalsIgnoreCase("video"))
                                bVideoEncryption = true;

                            boolean bPPPConnection = false;
                            if (szPPPConnection.equalsIgnoreCase("ppp"))
                                bPPPConnection = true;

                            boolean bDisabledToolbar = false;
                            if (szDisabledToolbar.equalsIgnoreCase("disable"))
                                bDisabledToolbar = true;

                            // Radio choices go in as Integer and checkboxes as Boolean, matching
                            // the casts startAction uses when reading them back.
                            daf.set("deviceType", new Integer(nDeviceType));
                            daf.set("controlProtocol", new Integer(nControlProtocol));
                            daf.set("videoProtocol", new Integer(nVideoProtocol));
                            daf.set("videoEncrypted", new Boolean(bVideoEncryption));
                            daf.set("pppConnection", new Boolean(bPPPConnection));
                            daf.set("disabledToolbar", new Boolean(bDisabledToolbar));

                        } catch (Exception e) {
                            Trace.logError(TRACE_TXT, "Exception: " + e.getMessage(), e);
                        }

                        // Runs whether or not reading the protocols failed, since it sits after
                        // the try and catch.
                        ActionUtils.copyProperties(daf, unit);
                    }
                }
            }
        } catch (SQLException sqle) {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.valtarex.dsview.server.action.UnitPropertiesAction#startAction(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm,
     * org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
     */
    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) {

        DynaActionForm daf = (DynaActionForm) form;
        Emb1ProtocolSupport emb1Support = new Emb1ProtocolSupport();

        // These casts assume the form fields hold Integer values.
        int nDeviceType = ((Integer) daf.get("deviceType")).intValue();
        int nControlProtocol = ((Integer) daf.get("controlProtocol")).intValue();
        int nVideoProtocol = ((Integer) daf.get("videoProtocol")).intValue();
        // A checkbox counts as set whenever its form value is non-null, whatever the Boolean
        // holds; a null value, as when the field is absent, reads as false.
        boolean bVideoEncryption = (((Boolean) daf.get("videoEncrypted")) != null);
        boolean bPPPConnection = (((Boolean) daf.get("pppConnection")) != null);
        boolean bdisabledToolbar = (((Boolean) daf.get("disabledToolbar")) != null);

        // Only 1 selects "embeddedv1"; 2 or any other number sends "embeddedv2".
        String szDeviceType = "";
        if (nDeviceType == 1)
            szDeviceType = "embeddedv1";
        else
            szDeviceType = "embeddedv2";

        // 1 sends "tcp" and every other value "udp"; the video protocol uses the same rule.
        String szControlProtocol = "";
        if (nControlProtocol == 1)
            szControlProtocol = "tcp";
        else
            szControlProtocol = "udp";

        String szVideoProtocol = "";
        if (nVideoProtocol == 1)
            szVideoProtocol = "tcp";
        else
            szVideoProtocol = "udp";

        // Unset flags go to setProtocols as empty strings and set ones as the keywords init looks
        // for, so a saved "video" reads back as checked.
        String szVideoEncryption = "";
        if (bVideoEncryption)
            szVideoEncryption = "video";

        String szPPPConnection = "";
        if (bPPPConnection)
            szPPPConnection = "ppp";

        String szDisabledToolbar = "";
        if (bdisabledToolbar)
            szDisabledToolbar = "disable";

        Unit unit = (Unit) request.getAttribute("unit");

        try {
            // Needs the "unit" attribute from init. Failures are logged and reported as an error,
            // and the input page is returned either way.
            emb1Support.setProtocols(unit, szDeviceType, szControlProtocol, szVideoProtocol, szVideoEncryption, szPPPConnection, szDisabledToolbar);
        } catch (Exception e) {
            Trace.logError(TRACE_TXT, "Exception: " + e.getMessage(), e);
            // Any failure in setProtocols is reported with the errors.db message key.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }

        return mapping.getInputForward();
    }
}
