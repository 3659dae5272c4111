package com.valtarex.dsview.server.action.units.units;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.dialup.DialupService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Implementation of <strong>ActiveModemSessionsListAction</strong> for the DSView user interface
 *
 * Performs actions needed for the list of active modem connections view.  This view lists
 * the active modem connections.
 *
 */
 
 public class ActiveModemSessionsListAction extends AbstractDSViewAction
{
        
    private static final String ACTION_DISCONNECT = "Disconnect";
    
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
        Trace.logInfo("ActiveModemSessionsListAction:init","entered");
    }

    
    /**
     * First pass of the action, do nothing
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
        return mapping.getInputForward();       
    }
    
    /**
     *  Perform action and get list of active modem connections to be displayed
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
        Trace.logInfo("ActiveModemSessionsListAction:completeAction","entered");

        DynaActionForm daf = (DynaActionForm)form;
        String szAction = (String)daf.get("action");
        
        Trace.logInfo("ActiveModemSessionsListAction:completeAction","action=" + szAction);
        
        // Process the action if necessary
        if (szAction.equalsIgnoreCase(ACTION_DISCONNECT))
        {
            StringTokenizer st = new StringTokenizer((String)daf.get("oids"),",");
            while(st.hasMoreTokens())
            {
                String szOid = st.nextToken();
                
                // Try to find the item
                Unit unit = null;
                try
                {
                    unit = Unit.find(new Long(szOid).longValue());
                }
                catch(SQLException sqle)
                {
                    Trace.logError("ActiveModemSessionsListAction:startAction", "got SQLException: " + sqle);
                    continue;   
                }
                
                Trace.logInfo("ActiveModemSessionsListAction:startAction", "Disconnecting session ID=" + szOid);
                try
                {
                    DialupService.getInstance().disconnectModemSession(unit);
                }
                catch(Exception e)
                {
                    Trace.logError("ActiveModemSessionsListAction:startAction", "got Exception: " + e);
                    errors.add(ActionErrors.GLOBAL_ERROR,new ActionError("errors.internal"));
                }
            }
            
            // Disconnecting an active modem session takes time, so wait
            // before building the list to give the dialup service time
            // to disconnect the session (if an error did not occur).
            if(errors.isEmpty())
            {
                try{ Thread.sleep(11000); } catch(Exception ex){}
            }
        }
                
        // Get the custom view from the session
        ActionUtils.CustomView cv = ActionUtils.getCustomView("units.units.modemsessions");
        
        String szFilterFields="startDate,name," + cv.getFields();
        
        request.setAttribute("viewColumns",cv.getFields());
        request.setAttribute("viewNumItems",new Integer(cv.getItemsPerPage()));
        
        // Get the sort method
        String szSort = ActionUtils.getParameter(request,"sort","-startDate");
        request.setAttribute("sort",szSort);
        
        // Get the list of active modem sessions
        List sessionsList = DialupService.getActiveModemConnections();
        
        Iterator iter = sessionsList.iterator();
        while(iter.hasNext())
        {
            Map sessionMap = (Map)iter.next();
            
            // A session that is already "disconnecting" is not allowed to
            // be disconnected again, or else an attempt will be 
            // made to disconnect it multiple times
            String szStatus = (String)sessionMap.get("status");
            String szDisconnectingStatus = DSViewI18n.getResourceBundle().
                                            getString("units.units.modemsession.status.disconnecting");
            
            if (szStatus.equalsIgnoreCase(szDisconnectingStatus))
            {
                sessionMap.put("disconnectAllowed", "false");
            }
            else
            {
                sessionMap.put("disconnectAllowed", "true");
            }
        }
                
        Trace.logInfo("ActiveModemSessionsListAction:completeAction", 
                      "number of active modem sessions = " + sessionsList.size());
        
        // Sort the list accordingly
        sessionsList =  ActionUtils.getFilteredList(request,
                                                   sessionsList,
                                                   szSort,
                                                   szFilterFields);
        
        // Set the list of sessions
        request.setAttribute("sessions", sessionsList);    
    }
        
   
}
