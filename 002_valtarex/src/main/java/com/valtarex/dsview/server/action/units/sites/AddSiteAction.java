package com.valtarex.dsview.server.action.units.sites;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.SiteLocDept;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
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
 * Implementation of <strong>AddSiteAction</strong> for the DSView user interface
 *
 * Performs actions needed to add a new site
 */
public class AddSiteAction extends AbstractDSViewAction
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
     * @param errors The ActionErrors object to be populated with errors encountered
     * @param request The HTTP Servlet Request we are processing.
     * @param bInitializeForm Whether the form bean should be initialized or not
     */
    public void init(ActionMapping mapping,
                      ActionForm form,
                      ActionErrors errors,
                      HttpServletRequest request,
                      boolean bInitializeForm)
    {
        DynaActionForm daf = (DynaActionForm)form;

        request.setAttribute("navLocation","units.sites.main.viewsites");

        // Set the type to site
        daf.set("type",new Integer(1));
    }

    /**
     * Perform the startAction method as required by the
     * DSView framework.
     *
     * For a new site we are pretty much done with the action at this point so
     * we're going to take care of everything here: the site is created, saved
     * to the database and an audit log entry is added.
     *
     * @param mapping The ActionMapping used to select this instance.
     * @param form The ActionForm bean for this request.
     * @param errors The ActionErrors object to be populated with errors encountered
     * @param request The HTTP Servlet Request we are processing.
     *
     * @return Always returns the ActionForward class that contains where to go next
     */
    public ActionForward startAction(ActionMapping mapping,
                                ActionForm form,
                                ActionErrors errors,
                                HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm)form;

        try
        {
            // Get a new site object since this is a new site
            SiteLocDept site = GlobalInjectService.getService(SiteLocDept.class);

            // Set the site name and type
            site.setDomain(User.getThreadUser().getActiveDomain());
            site.setName((String)daf.get("name"));
            site.setType(1);
            site.setDescription("");

            // Save it off
            site.save();

            // Add an audit log entry
            AuditLogService.log(User.getThreadUser().getActiveDomain(),
                                      AuditEvent.EVENT_UNIT_SITE_ADDED,
                                      User.getThreadUser().getName(),
                                      new String[] { site.getName() });
        }
        catch (SQLException sqle)
        {
            errors.add(ActionErrors.GLOBAL_ERROR,new ActionError("errors.db"));
            return mapping.getInputForward();
        }

        // Lastly we need to take the user back to where they
        // came from
        ActionForward af = ActionUtils.getSavedLocationForward(request,
                                                               "view-sites");
        if (af == null)
        {
            Trace.logError("AddSiteAction:startAction",
                           "Could not find ActionForward for view-sites");
            errors.add(ActionErrors.GLOBAL_ERROR,new ActionError("errors.saveLocationUrl"));
            return sendInError(mapping);
        }

        return af;
    }
}
