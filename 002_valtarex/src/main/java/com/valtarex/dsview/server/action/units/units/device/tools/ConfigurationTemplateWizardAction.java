/*
 * Starts the configuration template wizard from a request that names a unit and a file category.
 * init copies "category" and "operation" into the session, loads the unit by oid into both the
 * form and the session, and for categories 5 and 6 preselects procedure "2" in form and session. A
 * non-numeric category or oid is reported as "errors.invalid", any other failure as "errors.db",
 * and both mark the request in error. getRawFields hands the wizard framework the m_rawFieldsSet
 * field.
 */
package com.valtarex.dsview.server.action.units.units.device.tools;

import com.valtarex.dsview.server.action.AbstractWizardAction;
import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.units.units.add.AddApplianceWizardConstants;
import com.valtarex.dsview.server.model.Unit;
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
 * Configuration template wizard action
 *
 */
public class ConfigurationTemplateWizardAction extends AbstractWizardAction implements ConfigFileWizardConstants, AddApplianceWizardConstants 
{
    /**
     * Returned by getRawFields; it starts empty and is filled by nothing in this class.
     */
    protected HashSet m_rawFieldsSet = new HashSet();
    
    private static final String TRACE_CTXT = "ConfigurationTemplateWizardAction";

    /**
     * Initializes the configuration template wizard form.
     * 
     * @see com.valtarex.dsview.server.action.AbstractWizardAction#init(org.apache.struts.action.ActionMapping,
     *      org.apache.struts.action.ActionForm, org.apache.struts.action.ActionErrors, javax.servlet.http.HttpServletRequest)
     */
    public void init(ActionMapping actionMapping, ActionForm actionForm, ActionErrors ae, HttpServletRequest request)
    {
        try
        {
            DynaActionForm daf = (DynaActionForm) actionForm;
            String szUnitOid = request.getParameter("unitOid");
            String szFileCategory = request.getParameter("category");
            String szOperation = request.getParameter("operation");
            // The category is parsed before anything is stored, so a non-numeric category reports
            // errors.invalid and leaves the session attributes unset.
            int nFileType = Integer.parseInt(szFileCategory);
            request.setAttribute("navLocation", "units.units.device.applianceOverview");
            request.getSession().setAttribute("category", szFileCategory);
            request.getSession().setAttribute("operation", szOperation);
            Unit unit = null;
            // A missing unitOid throws the exception below, which the general catch reports as
            // errors.db.
            if (szUnitOid != null)
            {
                long lOid = Long.parseLong(szUnitOid);
                unit = Unit.find(lOid);
                // When no unit matches, only a console message is printed: the form's "unit" stays
                // unset and no error is added.
                if (unit != null)
                {
                    daf.set("unit", unit);
                    request.getSession().setAttribute("unit", unit);
                }
                else
                {
                    System.out.println("The unit in '" + this.getClass().getSimpleName() + ":init()' is null");
                }
            }
            else
            {
                throw new Exception("Missing unit OID.");
            }
            // file types 5 and 6 apply the unit's own saved configuration
            if (nFileType == 5 || nFileType == 6)
            {
                // Procedure "2" is set in both the form and the session so the page and later
                // requests see the same choice.
                daf.set("selectedProc", "2");
                request.getSession().setAttribute("selectedProc", "2");
            }
        }
        catch (NumberFormatException ex)
        {
            // NumberFormatException is caught first, so bad numeric input gets the argument
            // message rather than the database one.
            ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.invalid", "Argument"));
            markInError(request);
        }
        catch (Exception ex)
        {
            Trace.logError("AddApplianceWizard", "Unable to run save config wizard.", ex);
            ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            WizardAction.markInError(request);
        }
    }
    /**
     * @see com.valtarex.dsview.server.action.WizardAction#getRawFields()
     */
    public Set getRawFields()
    {
        return m_rawFieldsSet;
    }        

}
