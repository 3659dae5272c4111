/*
 * Handles the form for a unit's name, username, password and port, using EMB4CredSupport to fetch
 * and store the credential values. init finds the unit by the form's oid, tests read and write
 * rights, keeps the unit in the request as "unit" and, when asked to initialize, fills tdName,
 * tdUsername, tdPassword and tdPort. startAction collects those four fields, stores the new name
 * on the unit and then passes username, password and port to the support object in one call. It
 * gets the unit from the "unit" request attribute that init sets and returns the input forward
 * whatever happens.
 */
package com.valtarex.dsview.server.action.units.device;

import com.valtarex.dsview.server.action.UnitPropertiesAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.embedded.EMB4CredSupport;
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
 * The Class EMB4CredAction.
 */
public class EMB4CredAction extends UnitPropertiesAction {

    /** The Constant TRACE_TXT. */
    public static final String TRACE_TXT = "EMB4CredAction";

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.action.UnitPropertiesAction#init(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm,
     * org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest, boolean)
     */
    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm) {
        DynaActionForm daf = (DynaActionForm) form;
        EMB4CredSupport emb4Support = new EMB4CredSupport();

        try {
            // A SQLException from this lookup is the case the outer catch handles, adding
            // errors.db and marking the request in error.
            Unit unit = Unit.find(((Long) daf.get("oid")).longValue());

            if (unit == null) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
            }

            else {
                // Lacking read rights, the request is marked unauthorized and nothing more is
                // loaded.
                if (!TARGET_READ_RIGHT.test(unit)) {
                    Trace.logError("IdentityAction:init", "no read rights");
                    markUnauthorized(request);
                } 
                else {
                    // One write check serves both the read-only flag and the choice to show or
                    // blank the password.
                    boolean bWritable = TARGET_WRITE_RIGHT.test(unit);
                    if (!bWritable)
                        {
                            Trace.logError("IdentityAction:init", "no write rights, setting to read only");
                            request.setAttribute("readonly", Boolean.TRUE);
                        }
                    request.setAttribute("unit", unit);
                    

                    if (bInitializeForm) {
                        try {
                            
                            // The array is read by position: 0 username, 1 password, 2 port; an
                            // exception part way leaves earlier fields set and is only logged.
                            String[] returnStr = emb4Support.getCredentials(unit);
                            daf.set("tdName", unit.getName());
                            daf.set("tdUsername", returnStr[0]);
                            // Read-only users get an empty password, so the stored password stays
                            // hidden while the username and port still show.
                            daf.set("tdPassword", bWritable ? returnStr[1] : "");
                            // The port is kept as a String on both the read and the write side, so
                            // no number parsing happens in this class.
                            daf.set("tdPort", returnStr[2]);

                        }
                         catch (Exception e) {
                             Trace.logError(TRACE_TXT, "Exception: " + e.getMessage(), e);
                         }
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
        EMB4CredSupport emb4Support = new EMB4CredSupport();

        String szApplianceName = (String) daf.get("tdName");
        String szUsername = (String) daf.get("tdUsername");
        String szPassword = (String) daf.get("tdPassword");
        // tdPort is read as a String and passed through unchanged to setCredentials.
        String szPort = (String) daf.get("tdPort");
        Unit unit = (Unit) request.getAttribute("unit");

        // SAVE
        try {

            Trace.logInfo("EMB4CredAction:startAction", "ACTION = SAVE");

            unit.setName(szApplianceName);
            // The name is stored before the credentials. A database failure stops the credential
            // and port update, while a credential failure is logged, reported as an error and
            // returns to the input page.
            unit.save();

            try {
                emb4Support.setCredentials(unit, szUsername, szPassword, szPort);
            } catch (Exception e) {
                Trace.logError(TRACE_TXT, "Exception: " + e.getMessage(), e);
                // Credential and port failures reuse the errors.db message.
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            }
        } catch (SQLException sqle) {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }

        return mapping.getInputForward();
    }
}
