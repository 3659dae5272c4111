/*
 * Prepares the form for a save configuration wizard from the request. init loads the Unit for the
 * unitOid parameter, stores it on the form when it is found and on the HTTP session in either
 * case, and then maps fileType to a required right. fileType is set on the form only when the unit
 * exists and the thread's user holds that right. A missing right marks the request unauthorized.
 * Parse failures and other exceptions are logged, added as global errors, and mark the request in
 * error.
 */
package com.valtarex.dsview.server.action.units.units.device.tools;

import com.valtarex.dsview.server.action.AbstractWizardAction;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.lib.debug.Trace;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * This action is the initialization for the Save Unit Configuration wizard.
 */
public class SaveConfigWizardAction extends AbstractWizardAction implements ConfigFileWizardConstants
{
    /**
     * Nothing in this class adds to the set, so getRawFields returns an empty set unless a
     * subclass fills it.
     */
    protected HashSet m_rawFieldsSet = new HashSet();

    public SaveConfigWizardAction() {
        // noop
    }

    public void init(ActionMapping actionMapping, ActionForm actionForm, ActionErrors errors,
            HttpServletRequest request) {
        DynaActionForm daf;

        try {
            daf = (DynaActionForm) actionForm;

            // get the unit OID out of the request
            String szUnitOid = request.getParameter("unitOid");
            if (szUnitOid == null) {
                throw new Exception("Missing unit OID.");
            }
            long lOid = Long.parseLong(szUnitOid);

            // get the Unit
            Unit unit = Unit.find(lOid);
            // An unknown OID leaves the form's unit unset but does not stop init, so no error is
            // raised at this point.
            if(unit != null) {
                daf.set("unit", unit);
            } else {
                System.out.println("The unit in '" + this.getClass().getSimpleName() + ":init()' is null");
            }
            // Per the servlet API, setting a null value removes the attribute, so an unknown unit
            // clears any earlier session unit.
            request.getSession().setAttribute("unit", unit);

            // get the file type out of the request
            String szFileType = request.getParameter("fileType");
            Integer fileType = new Integer(szFileType);

            int nRequiredRight;

            // Same mapping as the restore wizard: 1 needs right 3 and 2 needs right 4. Other
            // values throw and are reported under errors.db, not errors.internal.
            if (fileType.intValue() == 1) {
                nRequiredRight = 3;
            } else if (fileType.intValue() == 2) {
                nRequiredRight = 4;
            } else {
                throw new Exception("Unexpected fileType parameter value (" + fileType + ").");
            }

            Rights rr;
            // rights can only be checked against an existing unit
            if(unit != null) {
                // With a null unit, neither fileType nor an unauthorized mark is set, so init
                // returns without flagging the request.
                rr = User.getThreadUser().getTargetRights(unit);
                if (!rr.hasRight(nRequiredRight)) {
                    markUnauthorized(request);
                } else {
                    daf.set("fileType", fileType);
                }
            }
        } catch (NumberFormatException ex) {
            // NumberFormatException must be caught before Exception. Both paths log and mark the
            // request in error, and differ only in the error key.
            Trace.logError("ConfigFileWizard", "Unable to run save config wizard.", ex);
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.invalid", "Argument"));
            markInError(request);
        } catch (Exception ex) {
            Trace.logError("ConfigFileWizard", "Unable to run save config wizard.", ex);
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
            markInError(request);
        }
    }

    /**
     * Returns the field itself, so callers see and share its contents.
     */
    public Set getRawFields() {
        return m_rawFieldsSet;
    }

}
