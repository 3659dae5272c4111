/*
 * Shows and saves a unit's name and login credentials on a Struts properties form, reading and
 * writing the credentials through EMB2CredSupport. init looks up the unit from the form's oid,
 * checks read and write rights, puts the unit in the request as "unit" and, when asked, fills
 * tdName, tdUsername and tdPassword. startAction reads those three fields back, saves the new name
 * on the unit, then hands the username and password to the support object. startAction takes its
 * unit from the "unit" request attribute that init sets, and always answers with the mapping's
 * input forward.
 */
package com.valtarex.dsview.server.action.units.device;

import com.valtarex.dsview.server.action.UnitPropertiesAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.embedded.EMB2CredSupport;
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
 * Name/Password protocol.
 */
public class EMB2CredAction extends UnitPropertiesAction {

    /**
     * Category passed to Trace for this class's error entries.
     */
    public static final String TRACE_TXT = "EMB2CredAction";

    /*
     * (non-Javadoc)
     * @see com.valtarex.dsview.server.action.UnitPropertiesAction#init(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm,
     * org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest, boolean)
     */
    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm) {
        DynaActionForm daf = (DynaActionForm) form;
        EMB2CredSupport ecs = null;
        ecs = new EMB2CredSupport();

        try {
            // The oid field holds a Long; a SQLException from this lookup lands in the outer
            // catch, which adds errors.db and marks the request in error.
            Unit unit = Unit.find(((Long) daf.get("oid")).longValue());
            if (unit == null) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
            } else if (!TARGET_READ_RIGHT.test(unit)) {
                Trace.logError(TRACE_TXT, "init: no read rights");
                markUnauthorized(request);
            } else {
                // The write check drives both the read-only flag below and whether the stored
                // password is copied into the form.
                boolean bWritable = TARGET_WRITE_RIGHT.test(unit);
                if (!bWritable) {
                    Trace.logError(TRACE_TXT, "init: no write rights, setting to read only");
                    request.setAttribute("readonly", Boolean.TRUE);
                }

                request.setAttribute("unit", unit);

                // When false the form is not refilled, so values the user already submitted are
                // kept.
                if (bInitializeForm) {

                    try {

                        // Element 0 is the username and element 1 the password; any exception,
                        // including a too short array, is only logged, so no error reaches the
                        // page and fields set before the failure stay set.
                        String[] szReturnStr = ecs.getCredentials(unit);

                        daf.set("tdName", unit.getName());
                        daf.set("tdUsername", szReturnStr[0]);
                        // A user with read but no write rights sees an empty password field
                        // instead of the stored one.
                        daf.set("tdPassword", bWritable ? szReturnStr[1] : "");

                    } catch (Exception e) {
                        Trace.logError(TRACE_TXT, "Exception: " + e.getMessage(), e);
                    }
                }
            }
        } catch (SQLException sqle) {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }
    }

    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) {

        DynaActionForm daf = (DynaActionForm) form;
        EMB2CredSupport ecs = new EMB2CredSupport();

        String szApplianceName = (String) daf.get("tdName");
        String szUsername = (String) daf.get("tdUsername");
        String szPassword = (String) daf.get("tdPassword");
        Unit unit = (Unit) request.getAttribute("unit");

        // getName runs before setName, so this logs the name the unit had before the edit.
        Trace.logInfo("EMB2CredAction:startAction", "unit = " + unit.getName());

        // SAVE
        try {
            Trace.logInfo("EMB2CredAction:startAction", "ACTION = SAVE");

            unit.setName(szApplianceName);
            // A database failure here skips setCredentials entirely. A failure in setCredentials
            // is logged and adds a form error.
            unit.save();

            try {
                ecs.setCredentials(unit, szUsername, szPassword);
            } catch (Exception e) {
                Trace.logError(TRACE_TXT, "Exception: " + e.getMessage(), e);
                // A credential failure reports the same errors.db message as a database failure.
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            }

        } catch (SQLException sqle) {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }

        return mapping.getInputForward();
    }
}
