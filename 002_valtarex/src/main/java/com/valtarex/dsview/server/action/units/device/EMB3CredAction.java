/*
 * Lets a user view and change a unit's name, username and password, with EMB3CredSupport doing the
 * credential reads and writes. init resolves the unit from the form's oid, applies read and write
 * checks, places the unit in the request under "unit" and, if bInitializeForm is set, loads
 * tdName, tdUsername and tdPassword. startAction takes the submitted fields, saves the name on the
 * unit and then sends the username and password on. The unit used by startAction comes from the
 * "unit" request attribute filled in by init, and the result is always the input forward.
 */
package com.valtarex.dsview.server.action.units.device;

import com.valtarex.dsview.server.action.UnitPropertiesAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.embedded.EMB3CredSupport;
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
 * The Class EMB3CredAction.
 */
public class EMB3CredAction extends UnitPropertiesAction {

    /** The Constant TRACE_TXT. */
    public static final String TRACE_TXT = "EMB3CredAction";

    /*
     * (non-Javadoc)
     * 
     * @see com.valtarex.dsview.server.action.UnitPropertiesAction#init(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm,
     * org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest, boolean)
     */
    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm) {
        DynaActionForm daf = (DynaActionForm) form;
        EMB3CredSupport emb3Support = new EMB3CredSupport();

        try {
            // Only this lookup can raise the SQLException caught at the bottom; the credential
            // read has its own catch.
            Unit unit = Unit.find(((Long) daf.get("oid")).longValue());
            if (unit == null) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
            } else {
                // Missing read rights only mark the request unauthorized; the unit attribute and
                // form fields are not set.
                if (!TARGET_READ_RIGHT.test(unit)) {
                    Trace.logError("IdentityAction:init", "no read rights");
                    markUnauthorized(request);
                } else {
                    // Kept in a local so the same answer decides both the read-only flag and the
                    // password field.
                    boolean bWritable = TARGET_WRITE_RIGHT.test(unit);
                    if (!bWritable) {
                        Trace.logError("IdentityAction:init", "no write rights, setting to read only");
                        request.setAttribute("readonly", Boolean.TRUE);
                    }
                    // startAction reads this attribute back instead of looking the unit up again.
                    request.setAttribute("unit", unit);
                    
                    
                    if (bInitializeForm) {
                        try {
                            // Index 0 is taken as the username and index 1 as the password; if the
                            // call throws, nothing is set and the error is only logged.
                            String[] returnStr = emb3Support.getCredentials(unit);
                            daf.set("tdName", unit.getName());
                            daf.set("tdUsername", returnStr[0]);
                            // Users without write rights get an empty string in place of the
                            // stored password.
                            daf.set("tdPassword", bWritable ? returnStr[1] : "");
                            
                        } catch (Exception e) {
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
        EMB3CredSupport emb3Support = new EMB3CredSupport();

        // Fields are used as submitted; no trimming or checks happen here.
        String szApplianceName = (String) daf.get("tdName");
        String szUsername = (String) daf.get("tdUsername");
        String szPassword = (String) daf.get("tdPassword");
        Unit unit = (Unit) request.getAttribute("unit");

        // SAVE
        try {

            Trace.logInfo("EMB3CredAction:startAction", "ACTION = SAVE");

            // The name change is only in memory until save runs.
            unit.setName(szApplianceName);
            // If this save throws SQLException, the credentials are never sent. Errors from
            // setCredentials are logged and reported to the user as a global form error.
            unit.save();

            try {
                emb3Support.setCredentials(unit, szUsername, szPassword);
            } catch (Exception e) {
                Trace.logError(TRACE_TXT, "Exception: " + e.getMessage(), e);
                // Credential failures reuse the errors.db message key.
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            }
        } catch (SQLException sqle) {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }

        return mapping.getInputForward();
    }
}
