package com.valtarex.dsview.server.action.units.units;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.unitstatus.Session;
import com.valtarex.dsview.server.service.unitstatus.UnitSessionController;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Implementation of <strong>ActiveSessionsListAction</strong> for the DSView user interface
 * 
 * Performs actions needed for the list of active sessions view.  This view lists all
 * of the active sessions for all units in this domain.
 * 
 */
 
 public class ActiveSessionsListAction extends AbstractDSViewAction
{
        
    private static final String ACTION_REMOVE = "Remove";
    
    /**
     * Returns the rights required to render the page/process the action
     *
     * @return The required Rights Rule
     */
     public RightsRule getReadRightsRule()
     {
        return new RightsRule("DOMAIN_UNIT_VIEW");
     }

    /**
     * Returns the rights required to render the page/process the action
     *
     * @return The required Rights Rule
     */
     public RightsRule getWriteRightsRule()
     {
        return new RightsRule("DOMAIN_UNIT_EDIT");
     }

    /**
     * DSView initialization routine
     * 
     * @param mapping The ActionMapping used to select this instance.
     * @param form The ActionForm bean for this request.
     * @param errors The ActionErrors object to be populated with errors encountered.
     * @param request The HTTP Servlet Request we are processing.
     * @param bInitializeForm Whether the form bean should be initialized or not
     */
    public void init(ActionMapping mapping,
                      ActionForm form,
                      ActionErrors errors,
                      HttpServletRequest request,
                      boolean bInitializeForm)
    {
        Trace.logInfo("ActiveSessionsListAction:init","entered");
        
        request.setAttribute("navLocation","units.units.main.sessions");       
    }

    
    /**
     * Removes session(s)
     * 
     * @param mapping The ActionMapping used to select this instance.
     * @param form The ActionForm bean for this request.
     * @param errors The ActionErrors object to be populated with errors encountered.
     * @param request The HTTP Servlet Request we are processing.
     *
     * @return The input ActionForward
     */
    public ActionForward startAction(ActionMapping mapping,
                                ActionForm form,
                                ActionErrors errors,
                                HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm)form;
        String szAction = (String)daf.get("action");
        
        Trace.logInfo("ActiveSessionsListAction:startAction","action=" + szAction);
        
        // Get the list of oids that this action is to be performed upon
        StringTokenizer st = new StringTokenizer((String)daf.get("oids"),",");
        
        while(st.hasMoreTokens())
        {
            String szOid = st.nextToken();
            
            if (szAction.equalsIgnoreCase(ACTION_REMOVE))
            {
                // Only the sessions of units of the user's active domain, as the list shows them
                Session session = UnitSessionController.getSession(szOid);
                try
                {
                    Unit unit = (session == null ? null : Unit.find(session.getControlUnitOid()));
                    if (session != null && (unit == null || unit.getDomainId() != User.getThreadUser().getActiveDomainId()))
                    {
                        return sendUnauthorized(mapping, request);
                    }
                }
                catch(SQLException ex)
                {
                    Trace.logError("ActiveSessionsListAction:startAction", "Unit Find threw SQL exception=" + session.getControlUnitOid());
                    continue;
                }

                // Remove session 
                Trace.logInfo("ActiveSessionsListAction:startAction", "Removing session ID=" + szOid);
                UnitSessionController.removeSession(szOid);
            }
            else
            {
                Trace.logError("ActiveSessionsListAction:startAction", "Ignoring unsupported action=" + szAction);
                break;
            }
        }
        
        return mapping.getInputForward();
    }
    
    /**
     * Get the list of active sessions to be displayed
     * 
     * @param mapping The ActionMapping used to select this instance.
     * @param form The ActionForm bean for this request.
     * @param errors The ActionErrors object to be populated with errors encountered.
     * @param request The HTTP Servlet Request we are processing.
     */
    public void completeAction(ActionMapping mapping,
                                ActionForm form,
                                ActionErrors errors,
                                HttpServletRequest request)
    {
                
        Trace.logInfo("ActiveSessionsListAction:completeAction","entered");
                
        // Get the custom view from the session
        ActionUtils.CustomView cv = ActionUtils.getCustomView("units.units.sessions");
        
        request.setAttribute("viewColumns",cv.getFields());
        request.setAttribute("viewNumItems",new Integer(cv.getItemsPerPage()));
        
        // Get the sort method
        String szSort = ActionUtils.getParameter(request,"sort","-startDate");
        request.setAttribute("sort",szSort);
        
        // Build the list of fields we will filter by
        String szFilterFields = "startDateShortMed," + cv.getFields();
        
        List sessionsList = UnitSessionController.getSessions(false);
        
        List domainSessions = new ArrayList();

        // Keep only the sessions whose unit belongs to the user's active domain
        Iterator iter = sessionsList.iterator();
        while(iter.hasNext())
        {
            Session session = (Session)iter.next();
            
            // Get the unit
            try
            {
                Unit unit = Unit.find(session.getControlUnitOid());

                // Verify that the Unit domain and User domain match
                if(unit != null && unit.getDomainId() == User.getThreadUser().getActiveDomainId())
                {
                    domainSessions.add(session);
                }
            }
            catch(SQLException ex)
            {
                Trace.logError("ActiveSessionsListAction:completeAction", "Unit Find threw SQL exception=" + session.getControlUnitOid());
            }            
        }
        
        // Sort the list accordingly
        sessionsList =  ActionUtils.getFilteredList(request,
                domainSessions,
                szSort,
                szFilterFields);
        
        // Set the list of sessions
        request.setAttribute("sessions", sessionsList);       
    }
        
   
}
