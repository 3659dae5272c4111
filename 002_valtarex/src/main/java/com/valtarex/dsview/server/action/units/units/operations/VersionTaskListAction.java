/*
 * Runs and lists appliance version reports and deletes report tasks. A request whose action is not
 * DELETE gathers every appliance unit in the user's active domain into a ShowVersionTask. It then
 * saves that task as a hidden, multi-unit ScheduledTask. A DELETE request stops and deletes each
 * listed task in the user's domain and refuses the whole request at the first task from another
 * domain. completeAction then lists the user's multi-unit tasks whose names contain "[". The
 * bracketed name suffix and the multi-unit flag set when the task is created are what make it show
 * up in that list.
 */
package com.valtarex.dsview.server.action.units.units.operations;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.sched.ScheduleInfo;
import com.valtarex.dsview.server.task.ShowVersionTask;
import com.valtarex.dsview.server.task.UnitProcessingTask;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class VersionTaskListAction extends AbstractDSViewAction
{
    /**
     * Viewing the task list needs DOMAIN_TASKS_VIEW, and changing it needs DOMAIN_TASKS_EDIT.
     */
    @Override
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_TASKS_VIEW");
    }

    @Override
    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_TASKS_EDIT");
    }

    private static final String ACTION_DELETE = "DELETE";
    
    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
    {
        request.setAttribute("navLocation", "reports.asset.main.applianceversions");
    }
    
    private void startVerReportTask(String taskName)
    {
    	Trace.logInfo("ApplianceVersions:request", "Run Version Report Now.");

    	try
    	{
        	Trace.logInfo("ApplianceVersions:request", "Checking User");
    	    User.getThreadUser();
        	Trace.logInfo("PortTypes:request", "User is authorized");
	        DSViewI18n.getResourceBundle();
        	Trace.logInfo("ApplianceVersions:request", "Create blank XML document");
        	XmlHelper.createDocument("root");
	
    		// Get the list of appliances from the DB
    		List units = Unit.findAll("m_lDomainId = ? AND NOT(m_nUnitType = ?)", new Object[] {User.getThreadUser().getActiveDomainId(), Integer.valueOf(27)});
    		
    		List listUnitOids = new LinkedList();
    		// Get the type of each appliance
    		Iterator iter = units.iterator();
    		Unit unit = null;
    		while (iter.hasNext())
    		{
    			unit = (Unit)iter.next();
    			// Only appliances are collected; other units returned by the query are ignored.
    			if (unit.isAppliance())
    			{
    	    		// Get the product family of this unit
    				String szProductFamily = unit.getNmm().getId("productFamily");
    	    		System.out.println("UNIT NAME " + unit.getName() + " FAMILY IS " + szProductFamily);
	    			// The list holds unit oids as Long values, not Unit objects.
	    			listUnitOids.add(new Long(unit.getOid()));
    			}
    		}
    			
    		// Create the task
    		UnitProcessingTask task = new ShowVersionTask();
    		task.setUnitIdList(listUnitOids);
    		// A group of 0 is passed together with the explicit oid list built above.
    		task.setUnitGroup(0L);
    		// The bracketed suffix is needed: completeAction only lists tasks whose NAME matches
    		// LIKE '%[%'. For example, "Nightly" becomes "Nightly [Appliance_Versions]".
    		String szTaskName = taskName + " [Appliance_Versions]"; 

    		ScheduleInfo scheduleInfo = new ScheduleInfo();
    		scheduleInfo.setType(0);
    		Trace.logInfo("FlexServlet:getApplianceVersions", "Creating task to read versions " + szTaskName);
           
    		ScheduledTask pTask = GlobalInjectService.getService(ScheduledTask.class);
    		// The task is bound to the server handling this request and to the user's active
    		// domain.
    		pTask.setServerId(DSViewServer.getThisServer().getOid());
    		pTask.setSchedule(scheduleInfo.createSchedule());
    		pTask.setDomain(User.getThreadUser().getActiveDomain());
    		pTask.setTask(task);
    		// It is hidden and not configurable, but it can be controlled and removed, which is
    		// what the delete path in startAction relies on.
    		pTask.setVisible(false);
    		pTask.setConfigurable(false);
    		pTask.setControllable(true);
    		pTask.setRemovable(true);
    		pTask.setName(szTaskName);
    		// completeAction filters on m_byMultiunitoperation = TRUE, so without this flag the
    		// task would not be listed.
    		pTask.setMultiunitoperation(true);    // Marks this as a multiunit operation
    		User u = User.getThreadUser();
    		// completeAction matches m_lCreatorId against the current user's oid, so a task saved
    		// with -1 has no matching user.
    		pTask.setCreatorId(u != null ? u.getOid() : -1L);
    		pTask.save();
    	}
    	catch (SQLException sqle)
    	{
    		Trace.logError("ApplianceVersions:request","SQL ERROR " + sqle.getMessage());
    	}
    }
    /**
     * Starts the version report task or, when the action is delete,
     * removes the selected tasks from the DB.
     */
    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm)form;
        
        try
        {
        	String taskName 	= (String)daf.get("taskName");
        	// Any action other than DELETE, including a missing one, starts a report and returns
        	// at once.
        	if (!ACTION_DELETE.equals(daf.get("action")))
        	{
        	    startVerReportTask(taskName);
        	    return mapping.getInputForward();
        	}
        }
        catch (Exception sqle)
        {
            Trace.logError("VersionTaskListAction:startAction", "Version report task failed " + sqle.getMessage());
        }
        {
            String szAction     = (String)daf.get("action");
            long lCurrentUsersDomainId = User.getThreadUser().getActiveDomainId();
              
            // Iterate through all the oids
            StringTokenizer st  = new StringTokenizer((String)daf.get("oids"), ",");
            while (st.hasMoreTokens())
            {
                long lOid = Long.parseLong(st.nextToken());
                try
                {
                    ScheduledTask task = ScheduledTask.find(lOid);
                    // Oids that no longer match a task are skipped silently.
                    if (task == null)
                    {
                        // The requested resource does not exist.
                        continue;
                    }
                    // A task from another domain makes the whole request unauthorized. Tasks
                    // deleted earlier in the loop stay deleted.
                    if (task.getDomainId() == lCurrentUsersDomainId)
                    {
                        // only delete tasks if the user has rights
                        if(szAction.equals(ACTION_DELETE))
                        {
                            // The task is stopped before its record is deleted.
                            task.stopTask();
                            task.delete();
                        }
                    }
                    else
                    {
                        return sendUnauthorized(mapping, request);
                    }
                }
                catch(SQLException sqle2)
                {
                    Trace.logError("TaskListAction:startAction", "DB Exception", sqle2);
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                }
                
            }
            // Any recorded error, including ones added before this action ran, sends the request
            // to "failure".
            if (errors.size() > 0)
            {
                return mapping.findForward("failure");
            }
            return mapping.getInputForward();
        }
    }

    @Override
    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        DSViewI18n.getResourceBundle();
        ActionUtils.CustomView cv = ActionUtils.getCustomView("operResults");
        // displayName and startTimeShortMed stay filterable even when the "operResults" custom
        // view does not show them.
        String szFilterFields = "displayName,startTimeShortMed," + cv.getFields();    // These fields are not shown, but can be filtered
        request.setAttribute("viewColumns", cv.getFields());
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));

        // The list is sorted by startTimeShortMed unless the request passes a sort parameter.
        String szSort = ActionUtils.getParameter(request, "sort", "startTimeShortMed");
        request.setAttribute("sort", szSort);
        long lCurrentUsersDomainId = User.getThreadUser().getActiveDomainId();
        List taskList = null;
        String szRights = null;

            long lUserOid = User.getThreadUser().getOid();
           	// Returns tasks created by this user whose domain is either -1 or the active domain,
           	// whose name contains "[", and which are multi-unit. For example, user 42 in domain 7
           	// sees their tasks in domain -1 or 7.
           	taskList = ActionUtils.getList(request, ScheduledTask.class, 
           			"m_lCreatorId = ? AND (m_lDomainId = ? OR m_lDomainId = ?) AND  NAME LIKE '%[%' AND m_byMultiunitoperation = ?", 
            		new Object[] {new Long(lUserOid), new Long(-1), new Long(lCurrentUsersDomainId), Boolean.TRUE}, 
            		szSort, szFilterFields, true);

        request.setAttribute("items", taskList);
    }
}
