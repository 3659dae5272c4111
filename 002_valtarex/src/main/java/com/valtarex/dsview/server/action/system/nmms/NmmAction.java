/*
 * Shows one plug-in's status on each server and applies activate or disable requests to chosen
 * servers. init reads the plug-in's unique id from the form, looks up its properties, and puts a
 * navbar entry and those properties into the request. startAction does no work. completeAction
 * parses the selected server oids, runs the requested action, and writes an audit event only when
 * no error was recorded. It then rebuilds the page data: view columns, sort key, freshly read
 * properties, and one row per server, where only this server's row can have its buttons enabled.
 * completeAction depends on the "nmmProps" request attribute that init stores.
 */
package com.valtarex.dsview.server.action.system.nmms;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsHelper;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.dsview.server.taglib.control.NavResource;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class NmmAction extends AbstractDSViewAction {
    
    /**
     * Form field holding the plug-in's unique id; init and completeAction both use it to look up
     * the plug-in in NmmService.
     */
    private final static String NMM_UNIQUE_ID = "uniqueId";

    /**
     * Viewing this page needs the system-settings view right, built with
     * RightsHelper.createTopLevelOnlyRights.
     */
    @Override
    public RightsRule getReadRightsRule()
    {
        return RightsHelper.createTopLevelOnlyRights("DOMAIN_SYSTEM_SETTINGS_VIEW"); 
    }

    /**
     * Activate and disable need the system-settings edit right, built the same way as the read
     * rule.
     */
    @Override
    public RightsRule getWriteRightsRule()
    {
        return RightsHelper.createTopLevelOnlyRights("DOMAIN_SYSTEM_SETTINGS_EDIT"); 
    }

    @Override
    public void init(ActionMapping mapping, ActionForm form,
                     ActionErrors errors, HttpServletRequest request,
                     boolean bInitializeForm) 
    {
        Trace.logInfo("NmmAction:init", "In init");
        DynaActionForm daf = (DynaActionForm) form;
        String szUniqueId = (String) daf.get(NMM_UNIQUE_ID);
        Properties nmmProps = NmmService.getInstance().getNmmProperties(szUniqueId);
        
        // Set a resource list for the navbar
        ArrayList rlist = new ArrayList();
        // The navbar entry points at the appliance overview resource for this unique id and shows
        // the plug-in's "nmmName" as its label.
        rlist.add(new NavResource("units.units.device.applianceOverview",szUniqueId, nmmProps.getProperty("nmmName")));
        request.setAttribute("nmmName", rlist);
        // completeAction reads these properties back to get the plug-in name for its audit events.
        request.setAttribute("nmmProps", nmmProps);
    }
    
    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form,
                          ActionErrors errors, HttpServletRequest request) 
    {
        Trace.logInfo("NmmAction:startAction", "In startAction");
        //nothing really needs to be done at the start
        return mapping.getInputForward();
    }
    
    @Override
    public void completeAction(ActionMapping mapping, ActionForm form,
                               ActionErrors errors, HttpServletRequest request)
    {
        Trace.logInfo("NmmAction:completeAction", "In completeAction");
        DynaActionForm daf = (DynaActionForm) form;
        String szUniqueId = (String) daf.get(NMM_UNIQUE_ID);
        // This copy is read before any action runs and is used only for the name in the audit
        // events below; the page itself gets a fresh copy after the actions.
        Properties nmmProps = (Properties) request.getAttribute("nmmProps");
        
        //get the oids of the servers
        List serverOids = new ArrayList();
        // "oids" is a comma-separated list, and each token is parsed as a Long. For example,
        // "12,40" gives [12, 40], and an empty string gives an empty list. A token that is not a
        // number throws NumberFormatException.
        StringTokenizer st = new StringTokenizer((String) daf.get("oids"), ",");
        while(st.hasMoreTokens())
         {
             String szOid = st.nextToken();
             serverOids.add(new Long(szOid));
         }

         //check if we need to do something
         String szAction = (String)daf.get("action");
               
        // The action is matched case-insensitively. The activate and disable blocks are separate
        // ifs, so any other value skips both and only redraws the page.
        if (szAction.equalsIgnoreCase("activate"))
        {
            try
            {
                // A failure is added under the "table" property, using the error code string that
                // the exception carries.
                NmmService.getInstance().activateNmm(szUniqueId, serverOids);
            }catch (NmmOperationException noe)
            {
                Trace.logError("NmmAction:completeAction", "Got exception trying to activate nmm = " + noe);
                errors.add("table", new ActionError(noe.getErrorCodeString()));
            }
            
            // The audit event is written only when errors is still empty, so an error already in
            // the collection also suppresses it, not just one from this activation.
            if(errors.isEmpty())
            {
                //create an event
                try
                {
                    AuditLogService.log(User.getThreadUser().getActiveDomain(),
                            AuditEvent.PLUGIN_ACTIVATED, User.getThreadUser().getName(), new String[] {(String) nmmProps.get("nmmName")});
                }
                catch (Exception e)
                {
                    // A failed audit write is only traced; the activation stands and no error is
                    // shown.
                    Trace.logError("NmmAction:completeAction","Got Exception trying to create event: " + e);
                }
            }
        }
        
        // Mirrors the activate block, using disableNmm and the PLUGIN_DISABLED audit event.
        if (szAction.equalsIgnoreCase("disable"))
        {
            try
            {
                NmmService.getInstance().disableNmm(szUniqueId, serverOids);
            }catch (NmmOperationException noe)
            {
                Trace.logError("NmmAction:completeAction", "Got exception trying to disable nmm = " + noe);
                errors.add("table", new ActionError(noe.getErrorCodeString()));
            }
            
            if(errors.isEmpty())
            {
                //create an event
                try
                {
                    AuditLogService.log(User.getThreadUser().getActiveDomain(),
                            AuditEvent.PLUGIN_DISABLED, User.getThreadUser().getName(), new String[] {(String) nmmProps.get("nmmName")});
                }
                catch (Exception sqle)
                {
                    Trace.logError("NmmAction:completeAction","Got Exception trying to create event: " + sqle);
                }
            }
        }

        //the custom view info we will use (field names)
        ActionUtils.CustomView cv = ActionUtils.getCustomView("nmm");
        //We add the server name (so we can sort the list by server name) but we
        //don't display it
        String szFilterFields = "nmmDsviewServerName," + cv.getFields();
        // The page shows only the custom view's fields. The filter field list also carries the
        // server name, so rows can be sorted by it without displaying it.
        request.setAttribute("viewColumns", cv.getFields());
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
        // The sort key comes from the "sort" request parameter and defaults to the server-name
        // field.
        String szSort = ActionUtils.getParameter(request, "sort", "nmmDsviewServerName");
        request.setAttribute("sort", szSort);

        // reget properties since any changes may have been made to properties in first block
        nmmProps = NmmService.getInstance().getNmmProperties(szUniqueId);
        // These properties were read after the actions ran, so the page reflects any change
        // activate or disable made.
        request.setAttribute("nmmProps", nmmProps);
        
        //determine if actions are supported on this nmm
        String szActionsSupported = nmmProps.getProperty("nmmCtrlIfaceSupported");
        Trace.logInfo("NmmAction:completeAction", "actions supported for this nmm = " + szActionsSupported);
        
        //Get the list of servers
        List serverList = NmmService.getInstance().getNmmStatusPerDSViewServer(szUniqueId);
        
        //get the oid for this server, so we can check what default nmm actions are applied to this server
        DSViewServer thisServer = DSViewServer.getThisServer();
        // This server's oid is turned into a string so it can be compared with each row's
        // "nmmDsviewServerOid" property.
        long thisServerOid = thisServer.getOid();
        String szThisServerOid = new Long(thisServerOid).toString();
        Trace.logInfo("NmmAction:completeAction", "This server's oid = " + szThisServerOid);
        
        // Each row is a Properties object. The flags set below change it in place before it is
        // filtered and handed to the page.
        Iterator it = serverList.iterator();
        while (it.hasNext())
        {
            Properties serverProps = (Properties) it.next();
            //disable actions on this list (will be used at the client side)
            //assume that all the buttons are disabled for this row
            serverProps.put("disableActions", "true");
            
            //determine if this is the server we are on if it is enable the buttons to be used
            String szServerOid = serverProps.getProperty("nmmDsviewServerOid"); 
            // Buttons are enabled only on the row for the server handling this request, and only
            // when the plug-in's "nmmCtrlIfaceSupported" is "true" (any case). For example, with
            // this server's oid "7", only the row whose oid is "7" can reach the status checks.
            if(szServerOid.equalsIgnoreCase(szThisServerOid) && 
               szActionsSupported.equalsIgnoreCase("true"))
            {
                serverProps.put("disableActions", "false");
                
                //enable activate only for admin status 3
                String szStatus = serverProps.getProperty("nmmAdminStatusCode");
                // Status 3 enables only activate, and status 2 enables only disable; any other
                // value, such as 1, leaves both false. Rows for other servers get no
                // enableActivate or enableDisable keys at all.
                int nStatus = Integer.parseInt(szStatus);
                if(nStatus == 3)
                {
                    serverProps.put("enableActivate", "true");
                }
                else
                {
                    serverProps.put("enableActivate", "false");
                }
                
                //enable disable only for admin status 2
                if(nStatus == 2)
                {
                    serverProps.put("enableDisable", "true"); 
                }
                else
                {
                    serverProps.put("enableDisable", "false");
                }
            }
        }
        
        // Sorts and filters the flagged rows by the chosen sort key, using the field list that
        // includes the hidden server name.
        List filteredList = ActionUtils.getFilteredList(request, serverList, szSort,  szFilterFields);
        Trace.logInfo("NmmAction:completeAction", "Number of servers = " + filteredList.size());
        request.setAttribute("servers", filteredList);
    }
}
