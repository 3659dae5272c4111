package com.valtarex.dsview.server.action.units.sites;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.SiteLocDept;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Implementation of <strong>SitesListAction</strong> for the DSView user interface
 *
 * Performs actions needed for the list of sites view.  This view lists all
 * of the sites in this domain.
 *
 * parameters:
 *
 * action = The action to perform when the action is called (usually passed from the
 *          action submit button usually set via javascript).
 *
 * oids   = The list of oids that the action is to be performed on
 */
public class SitesListAction extends AbstractDSViewAction
{
    /* Transaction manager */
    @Inject protected static TransactionManager transaction;

    /* The different actions possible */
    private static final String ACTION_DELETE                     = "DELETE";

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
        Trace.logInfo("SitesListAction:init","entered");

        request.setAttribute("navLocation","units.sites.main.viewsites");
    }

    /**
     * Perform the startAction method as required by the
     * DSView framework.
     *
     * This method contains the usual start action items.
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
        String szAction = (String)daf.get("action");

        Trace.logInfo("SitesListAction:startAction","action=" + szAction);

        try
        {
            // Create a list to contain all of the modified site names
            List touchedSitesList = new ArrayList();

            transaction.begin();

            // Now get the list of oids that this action is to be performed upon
            StringTokenizer st = new StringTokenizer((String)daf.get("oids"),",");
            while(st.hasMoreTokens())
            {
                long lOid = Long.parseLong(st.nextToken());

                Trace.logInfo("SitesListAction:startAction",
                              "Processing OID=" + lOid);

                // Try to find the item
                SiteLocDept site = SiteLocDept.find(transaction,lOid);
                if (site != null && site.getType() == 1)
                {
                    Trace.logInfo("SitesListAction:startAction",
                                  "Item name=" + site.getName() + " for OID=" + lOid);

                    if (site.getDomainId() != User.getThreadUser().getActiveDomainId())
                    {
                        Trace.logError("SitesListAction:startAction",
                                "Site does not belong to the user's domain");
                        transaction.setRollbackOnly();
                        return sendUnauthorized(mapping,request);
                    }

                    if (szAction.equals(ACTION_DELETE))
                    {
                        touchedSitesList.add(site.getName());
                        site.delete(transaction);
                    }
                }
                else
                {
                    Trace.logInfo("SitesListAction:startAction",
                                  "Invalid site OID=" + lOid);
                }
            }

            if (touchedSitesList.size() > 0)
            {
                String szSites = "";
                Iterator iter = touchedSitesList.iterator();
                while(iter.hasNext())
                {
                    szSites += (String)iter.next();
                    if (iter.hasNext())
                    {
                        szSites += '\0';
                    }
                }

                AuditLogService.log(User.getThreadUser().getActiveDomain(),
                                          AuditEvent.EVENT_UNIT_SITE_DELETED,
                                          User.getThreadUser().getName(),
                                          new String[] { szSites });
            }
        }
        catch (SQLException sqle)
        {
            transaction.setRollbackOnly();
            Trace.logError("SitesListAction:startAction","DB Exception",sqle);
            errors.add(ActionErrors.GLOBAL_ERROR,new ActionError("errors.db"));
        }
        finally
        {
            transaction.end();
        }

        if (errors.size() > 0)
        {
            return sendInError(mapping);
        }

        return mapping.getInputForward();
    }

    /* Completes the action */
    public void completeAction(ActionMapping mapping,
                                ActionForm form,
                                ActionErrors errors,
                                HttpServletRequest request)
    {
        List list;

        Trace.logInfo("SitesListAction:completeAction",
                      "entered");

        // Get the custom view from the session
        ActionUtils.CustomView cv = ActionUtils.getCustomView("sites");

        request.setAttribute("viewColumns",cv.getFields());
        request.setAttribute("viewNumItems",new Integer(cv.getItemsPerPage()));

        // Get the sort method
        String szSort = ActionUtils.getParameter(request,"sort","name");
        request.setAttribute("sort",szSort);

        // Build the list of fields we will filter by
        String szFilterFields = "name," + cv.getFields();

        // Now we need to get the list of sites
        Trace.logInfo("SitesListAction:completeAction",
                      "Getting the list of sites from the database");

        list =  ActionUtils.getList(request,
                                    SiteLocDept.class,
                                    "m_nType = ? AND m_lDomainId = ?",
                                    new Object[] {
                                            new Integer(1),
                                            new Long(User.getThreadUser().getActiveDomainId()) },
                                      szSort,
                                      szFilterFields,
                                      true);

        Trace.logInfo("SitesListAction:completeAction",
                      "Total sites=" + list.size());

        // Set our list
        request.setAttribute("items",list);
    }
}
