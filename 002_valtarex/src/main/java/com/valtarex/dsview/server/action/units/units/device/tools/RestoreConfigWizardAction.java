/*
 * Prepares the form for a configuration restore wizard from the request. It resets rebootAnswer to
 * 0, loads the Unit for the unitOid parameter into the form and maps the fileType parameter to a
 * required right. fileType is stored only when the thread's user holds that right on the unit. Bad
 * input and lookup failures add a global error and call markInError, while a missing right calls
 * markUnauthorized instead.
 */
package com.valtarex.dsview.server.action.units.units.device.tools;

import com.valtarex.dsview.server.action.AbstractWizardAction;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class RestoreConfigWizardAction extends AbstractWizardAction
        implements ConfigFileWizardConstants
{
    /**
     * Nothing in this class adds to the set, so getRawFields returns an empty set unless a
     * subclass fills it.
     */
    protected HashSet m_rawFieldsSet = new HashSet();

    public RestoreConfigWizardAction()
    {
        // noop
    }

    public void init(ActionMapping actionMapping, ActionForm actionForm, ActionErrors errors,
            HttpServletRequest request)
    {
        DynaActionForm daf;

        try
        {
            daf = (DynaActionForm) actionForm;

            // This is set before any parameter is read, so it holds 0 even when init fails later.
            daf.set("rebootAnswer", new Integer(0));

            // get the unit OID out of the request
            String szUnitOid = request.getParameter("unitOid");
            if (szUnitOid == null)
            {
                throw new Exception("Missing unit OID.");
            }
            // A non-numeric OID such as "x1" throws NumberFormatException here and is reported as
            // errors.invalid.
            long lOid = Long.parseLong(szUnitOid);

            // get the Unit
            Unit unit = Unit.find(lOid);

            daf.set("unit", unit);

            // get the file type out of the request
            String szFileType = request.getParameter("fileType");
            // A missing or non-numeric fileType also throws NumberFormatException, because the
            // Integer(String) constructor rejects both null and "abc".
            Integer fileType = new Integer(szFileType);

            int nRequiredRight;

            // fileType 1 needs right 3 and fileType 2 needs right 4. Any other value, e.g. 7,
            // throws and ends in the Throwable catch as errors.internal.
            if (fileType.intValue() == 1)
            {
                nRequiredRight = 3;
            }
            else if (fileType.intValue() == 2)
            {
                nRequiredRight = 4;
            }
            else
            {
                throw new Exception("Unexpected fileType parameter value (" + fileType + ").");
            }

            Rights rr;
            rr = User.getThreadUser().getTargetRights(unit);
            // When the right is missing, fileType stays unset and no entry is added to errors; the
            // request is only marked unauthorized.
            if (!rr.hasRight(nRequiredRight))
            {
                markUnauthorized(request);
            }
            else
            {
                daf.set("fileType", fileType);
            }
        }
        catch (NumberFormatException ex)
        {
            // The more specific catches come first, and each adds its own global error key before
            // marking the request in error.
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.invalid", "Argument"));
            markInError(request);
        }
        catch (SQLException sqle)
        {
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
            markInError(request);

            Trace.logError("ConfigFileWizard", "Exception: " + sqle.getMessage(), sqle);
        }
        catch (Throwable t)
        {
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.internal"));
            markInError(request);

            Trace.logError("ConfigFileWizard", "Exception: " + t.getMessage(), t);
        }
    }

    /**
     * Returns the field itself, so callers see and share its contents.
     */
    public Set getRawFields()
    {
        return m_rawFieldsSet;
    }

}
