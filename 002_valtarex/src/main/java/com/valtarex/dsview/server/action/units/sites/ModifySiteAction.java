package com.valtarex.dsview.server.action.units.sites;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.SiteLocDept;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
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
 * Implementation of <strong>ModifySiteAction</strong> for the DSView user interface
 *
 * Performs actions needed to modify the name for a site
 */
public class ModifySiteAction extends AbstractDSViewAction
{
    /**
     * Returns the rights required to render the page/process the action
     *
     * @return The required Rights Rule
     */
     public RightsRule getReadRightsRule()
     {
        return new RightsRule("DOMAIN_SITE_DEPT_LOC_EDIT");
     }

    /**
     * Returns the rights required to render the page/process the action
     *
     * @return The required Rights Rule
     */
     public RightsRule getWriteRightsRule()
     {
        return new RightsRule("DOMAIN_SITE_DEPT_LOC_EDIT");
     }

    /**
     * DSView initialization routine
     * @param mapping The ActionMapping used to select this instance.
     * @param form The ActionForm bean for this request.
     * @param request The HTTP Servlet Request we are processing.
     * @param bInitializeForm Whether the form bean should be initialized or not
     */
    public void init(ActionMapping mapping,
                      ActionForm form,
                      ActionErrors errors,
                      HttpServletRequest request,
                      boolean bInitializeForm)
    {
        Trace.logInfo("ModifySiteAction:init","entered");

        DynaActionForm daf = (DynaActionForm)form;

        try
        {
            // Find the site
            SiteLocDept site = SiteLocDept.find(((Long)daf.get("oid")).longValue());

            // Verify the site exists
            if (site == null || site.getType() != 1)
            {
                Trace.logInfo("ModifySiteAction:init",
                              "Site record not found");
                errors.add(ActionErrors.GLOBAL_ERROR,
                            new ActionError("errors.site.notfound"));
                markInError(request);
                return;
            }

            // Verify the domain is correct
            if (site.getDomainId() != User.getThreadUser().getActiveDomainId())
            {
                Trace.logInfo("ModifySiteAction:init",
                              "Site domain does not match user's domain");
                this.markUnauthorized(request);
                return;
            }

            request.setAttribute("navLocation","units.sites.site.name");
            request.setAttribute("site",site);

            // Set the type for this site
            daf.set("type",new Integer(1));

            if (bInitializeForm)
            {
                ActionUtils.copyProperties(daf,site);
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError("ModifySiteAction:init",
                           "DB Exception",
                           sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        }
    }

    /**
     * Perform the startAction method as required by the
     * DSView framework.
     *
     * @param mapping The ActionMapping used to select this instance.
     * @param form The ActionForm bean for this request.
     * @param errors The ActionErrors object to be populated with errors encountered
     * @param request The HTTP Servlet Request we are processing.
     *
     * @return Always returns the input ActionForward
     */
    public ActionForward startAction(ActionMapping mapping,
                                ActionForm form,
                                ActionErrors errors,
                                HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm)form;

        try
        {
            // Get the site
            SiteLocDept site = (SiteLocDept)request.getAttribute("site");

            // Copy the form's properties
            ActionUtils.copyProperties(site,daf.getMap());

            // Save it off
            site.save();

            // Add an audit log entry
            AuditLogService.log(User.getThreadUser().getActiveDomain(),
                                      AuditEvent.EVENT_UNIT_SITE_MODIFIED,
                                      User.getThreadUser().getName(),
                                      new String[] { site.getName() });
        }
        catch (SQLException sqle)
        {
            Trace.logError("ModifySiteAction:startAction",
                           "DB Exception",
                           sqle);
            errors.add(ActionErrors.GLOBAL_ERROR,new ActionError("errors.db"));
        }

        return mapping.getInputForward();
    }
}
