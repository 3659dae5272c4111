/*
 * Lists the local users that belong to one port group of a unit and removes selected users from
 * that group. init resolves the unit from the form's oid, checks unit-level view and configure
 * rights, fixes the group name and type on both request and form, and builds breadcrumb
 * navigation. startAction and completeAction later read the unit back from the "unit" request
 * attribute that init stores. startAction handles the DELETE action by rewriting each chosen
 * user's membership list through the "localusermodification" Amp. completeAction reloads the
 * "localusers" Amp and publishes the filtered, sorted member list together with the column view
 * settings.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.taglib.control.NavResource;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ViewPortGroupUsersAction extends AbstractDSViewAction
{
	/**
	 * Prefix for trace messages; the method name is appended after a colon.
	 */
	private static final String TRACE_CONTEXT = "ViewPortGroupUsersAction";
	
	/**
	 * Checked per unit in init; failing it marks the request unauthorized and stops further setup.
	 */
	private static final RightsRule TARGET_READ_RIGHT = new RightsRule(
		"UNIT_VIEW");
	/**
	 * Without this right on the unit, init flags the page as read-only instead of refusing it.
	 */
	private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule(
		"UNIT_CONFIGURE");
	
	/**
	 * Compared case-insensitively against the form's action field to choose the membership-removal
	 * path.
	 */
	private static final String ACTION_DELETE    = "DELETE";	
	
	/**
	 * Read and write rules both return the same domain-level right; unit-level rights are tested
	 * separately in init.
	 */
	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_UNIT_VIEW");
	}

	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_UNIT_VIEW");
	}

	public void init(ActionMapping mapping, ActionForm form,
		ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        DynaActionForm daf = (DynaActionForm) form;        
        
        // Set before the unit lookup, so the label is present even when init returns early on an
        // error.
        request.setAttribute("viewLabel", rb.getString("unit.port.group.user.view.viewlabel"));
        
		try
		{
			Unit unit = Unit.find(((Long) daf.get("oid")).longValue());
			if(unit == null)
			{
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.unit.notfound"));
				markInError(request);
				return;
			}
			// make sure the user can read from this target
			if(!TARGET_READ_RIGHT.test(unit))
			{
				markUnauthorized(request);
				return;
			}

			// if the user cannot write configuration to the target, then the
			// view should be read-only
			if(!TARGET_WRITE_RIGHT.test(unit))
			{
				request.setAttribute("readonly", Boolean.TRUE);
			}
			request.setAttribute("unit", unit);	           
            

            /*
             * When the form is initialized, group name and type come from the
             * request parameters, otherwise from the form.
             */
            String szGroupName  = null; 
            String szGroupType  = null;
            
            // On the first request the group arrives as query parameters; on later posts the form
            // already carries it. Either way the values are written back into the form below, so
            // both stay in step.
            if(bInitializeForm)
            {
                szGroupName = request.getParameter("groupName");
                szGroupType = request.getParameter("groupType");                
            }
            else
            {
                szGroupName = (String)daf.get("groupName");
                szGroupType = (String)daf.get("groupType");                
            }           
            
            request.setAttribute("groupName", szGroupName);
            request.setAttribute("groupType", szGroupType);
            
			daf.set("groupName", szGroupName);	
			daf.set("groupType", szGroupType);
			
            List lstNavRes = setupNavigation(request, szGroupName, szGroupType);
            request.setAttribute("navResGroupName", lstNavRes); 
            
            // Both Amp views must be obtained before the add-button state can be computed; either
            // one missing is reported as a communication error.
            Amp ampUsers = PortSettingsHelper.getAmpView(unit, "localusers");
            if(null == ampUsers)
            {
                Trace.logInfo(TRACE_CONTEXT + ":init",
                    "Failed to get [localusers Amp]");
                errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(Amp.COMM_ERROR_KEY));                
				markInError(request);
				return;
            }  
            
            Amp ampUsersMod = PortSettingsHelper.getAmpView(unit, "localusermodification");
            if(null == ampUsersMod)
            {
                Trace.logInfo(TRACE_CONTEXT + ":init",
                    "Failed to get [localusermodification Amp]");
                errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(Amp.COMM_ERROR_KEY));                
				markInError(request);
				return;
            } 
            
            List lstUsers = PortSettingsHelper.getUsersNotInGroup(szGroupName, ampUsers, ampUsersMod);
            // isAddDisabled is "true" only when getUsersNotInGroup returns an empty list, so there
            // is nobody left to add.
            request.setAttribute("isAddDisabled", (lstUsers.size() != 0) ? "false" : "true");  
		}
		catch(Exception e)
		{
			// Any failure, including a missing oid in the form, escapes as a RuntimeException
			// rather than as a form error.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the member table. It recomputes the add-button state, derives column and filter
	 * settings from the saved custom view, and reloads the users Amp unless the action is a
	 * delete. It then filters and sorts the group's members.
	 */
	public void completeAction(ActionMapping mapping, ActionForm form,
		ActionErrors errors, HttpServletRequest request)
	{
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        
        AuditEvent auditEvent = null;
        Unit unit = (Unit) request.getAttribute("unit");
        DynaActionForm daf  = (DynaActionForm) form;
        String  szAction    = (String)daf.get("action");  
        // A non-empty request parameter wins; otherwise the group name kept in the form by init is
        // used.
        String  szGroupName = request.getParameter("groupName"); 
       
        String  szGroupType = request.getParameter("groupType");
        if( null == szGroupName || szGroupName.length() == 0)
  		{
            szGroupName  = (String)daf.get("groupName"); 
		}
        
        Amp ampLocalUsers = PortSettingsHelper.getAmpView(unit, "localusers");        
        if(ampLocalUsers == null)
        {
			Trace.logInfo(TRACE_CONTEXT + ":completeAction",
				"Failed to load [localusers Amp]");
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
			markInError(request);
			return;                   
        }
        
        Amp ampLUMod = PortSettingsHelper.getAmpView(unit, "localusermodification");
        if(null == ampLUMod)
        {
            Trace.logError(TRACE_CONTEXT + ":completeAction",
                "Failed to get [localusermodification Amp]");
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));                
            markInError(request);
            return;
        } 
        
        // Recomputed here because a delete may have changed which users are outside the group.
        List lstUsers = PortSettingsHelper.getUsersNotInGroup(szGroupName, ampLocalUsers, ampLUMod);
        request.setAttribute("isAddDisabled", (lstUsers.size() != 0) ? "false" : "true");
        /*
		 * Get column views
		 */
		ActionUtils.CustomView cv = ActionUtils.getCustomView("unit.port.group.user");
        StringBuffer sb = new StringBuffer();        
        // Rejoins the custom view's field list with commas; StringTokenizer drops empty tokens, so
        // "group,,level" becomes "group,level".
        StringTokenizer st = new StringTokenizer(cv.getFields(), ",");
        while(st.hasMoreTokens()) 
        {
            String szToken = st.nextToken();  
            sb.append(szToken);
            if (st.hasMoreTokens()) 
            {
                sb.append(",");
            } 
        }
        
        // "name" header for all views
        String szFilterFields = "name," + sb.toString();     
        
		request.setAttribute("viewColumns", sb.toString());	
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
        
        // Set Default Sorting
		String szSort = ActionUtils.getParameter(request, "sort", "name");
		request.setAttribute("sort", szSort);	        
                
        try
		{
			
			// The fresh load is skipped for DELETE, and the users map below is read as this Amp
			// currently holds it.
			if(!szAction.equalsIgnoreCase(ACTION_DELETE))
            {
                if(!ampLocalUsers.load(true))
    			{
    				Trace.logError(TRACE_CONTEXT + ":completeAction",
    					"Failed to load [localusers amp]");
    				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
    				markInError(request);
    				return;
    			}  	
            } 
			AmpMap ampMap = ampLocalUsers.getAmpMap();            
			lstUsers = AmpHelper.createDisplayList(ampMap.getBeanMap("users"));
			List lstUsersInGroup = PortSettingsHelper.getUsersByGroup(ampLocalUsers, szGroupName);
			// Drops rows whose name is empty before the request's filter and sort are applied.
			AmpHelper.filterDisplayList(lstUsersInGroup, "${!empty name}");         

        	// Filter shoud be applied in all columns
        	lstUsersInGroup = ActionUtils.getFilteredList(request, lstUsersInGroup, szSort, szFilterFields);                          
            
            request.setAttribute("items", lstUsersInGroup);             
            
        }
        catch(IOException ioe)
		{
			Trace.logError(TRACE_CONTEXT + ":completeAction",
				"Attempted to load local users", ioe);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
			markInError(request);
		}

	}

	/**
	 * Runs the DELETE action; any other action falls through to the input page. For each user name
	 * in the form's oids list, it removes this group from the user's membership and saves through
	 * the "localusermodification" Amp. The first failed save stops the loop, and users processed
	 * earlier keep their change.
	 */
	public ActionForward startAction(ActionMapping mapping, 
        ActionForm form, 
        ActionErrors errors,
		HttpServletRequest request)
	{
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        
        AuditEvent auditEvent = null;
        Unit unit = (Unit) request.getAttribute("unit");
        DynaActionForm daf  = (DynaActionForm) form;
        String  szAction    = (String)daf.get("action");  
        String  szGroupName = request.getParameter("groupName"); 
        String  szGroupType = request.getParameter("groupType"); 
        if( null == szGroupName || szGroupName.length() == 0)
  		{
            szGroupName  = (String)daf.get("groupName"); 
		}
        
        Amp ampLocalUsers = PortSettingsHelper.getAmpView(unit, "localusers");        
        if(ampLocalUsers == null)
        {
			Trace.logInfo(TRACE_CONTEXT + ":startAction",
				"Failed to load [localusers Amp]");
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
			return sendInError(mapping);                   
        } 
        
        if(szAction.equalsIgnoreCase(ACTION_DELETE))
        {
            // get oids
            String  szOids = (String)daf.get("oids");  
            
            // get amp 
            Amp ampLUMod = PortSettingsHelper.getAmpView(unit, "localusermodification");
            if(null == ampLUMod)
            {
                Trace.logError(TRACE_CONTEXT + ":startAction",
                    "Failed to get [localusermodification Amp]");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));                
                return sendInError(mapping);
            }
            
            // set action: 
            // 1) setEntityGroupMembership
            AmpValue avAction = ampLUMod.getAmpMap().getAmpValue("action");
            // The action, oldName and membership value objects are fetched once and reused for
            // every user; each save sends whatever they hold at that moment.
            avAction.setValue("setEntityGroupMembership");
            // oldName
            AmpValue avName = ampLUMod.getAmpMap().getAmpValue("oldName");
            // get membership
            AmpValue avNewMembership = ampLUMod.getAmpMap().getAmpValue("membership");
            AmpValue avMembership = null;
            String szMembership = null;
            // oids is a comma separated list of user names
            StringTokenizer st = new StringTokenizer(szOids, ",");
            while(st.hasMoreTokens()) 
            {                
                String szUserName = st.nextToken();     
                // oldName selects which user the save applies to.
                avName.setValue(szUserName);                
                // Finds the user's current record in the loaded users map by exact name match.
                AmpMap ambUser = AmpHelper.findBean(ampLocalUsers.getAmpMap().getBeanMap("users"),
                    "${name=='" + szUserName + "'}");                
                avMembership = ambUser.getAmpValue("membership");
                /*
				 * Remove group name from membership
				 */    
				byte[] abyMembership = (byte[]) avMembership.getValue();
		
				// Membership is stored as bytes holding a comma-separated list of group names.
				List lstMembership = PortSettingsHelper.toListOfStrings(abyMembership, ",");
				List lstTmp = new ArrayList();           
		
				// A user with no memberships has nothing to remove, so no save is sent for that
				// user.
				if(lstMembership.size()==0){
					continue;
				}
				/*
				 * Build the membership without this group
				 */
				String szGroup = null;
			  
				Iterator iter = lstMembership.iterator();            
				
				// Keeps every group except exact, case-sensitive matches of this one; for example,
				// "admins,ops,users" without "ops" becomes "admins,users".
				while (iter.hasNext())  
				{             
					szGroup = (String)iter.next();
				  
					if (!szGroup.equals(szGroupName)) 
					{                      
						lstTmp.add(szGroup);
					}
				}                  
				
				String szNewMembership = PortSettingsHelper.toDelimitedString(lstTmp, ",");                 
				avNewMembership.setValue(szNewMembership);
                
                
                // send to amp
                try
                {
                    // A false return reports a group-change error naming the group; an IOException
                    // reports a communication error. Either one ends the action.
                    if(!ampLUMod.save())
    				{
    					Trace.logError(TRACE_CONTEXT + ":startAction",
						"Failed to save user [" + szUserName + "]");
					    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
						"errors.amp.portgroups.change", new Object[]
						{ szGroupName }));                   
    					return sendInError(mapping);
    				}
                }
                catch(IOException ioe)
    			{
    				Trace.logError(TRACE_CONTEXT + ":startAction",
    					"Attempted to save [localusersmodification Amp]", ioe);
    				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
    				return sendInError(mapping);
    			} 
                
            }
			
			try
            {
				// Reloaded after all saves, so the emptiness check below sees the updated
				// memberships.
				if(!ampLocalUsers.load(true))
				{
					Trace.logError(TRACE_CONTEXT + ":startAction",
					"Failed to load [localusers amp]");
					errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));	
					return sendInError(mapping);
				}  	
            }
			catch(IOException ioe)
			{
				Trace.logError(TRACE_CONTEXT + ":startAction",
					"Attempted to load local users", ioe);
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
				return sendInError(mapping);
			}
			
			List lstUsersInGroup = PortSettingsHelper.getUsersByGroup(ampLocalUsers, szGroupName);
			
			// Once the last member of an external group is removed, the page redirects to the
			// unit's entity group list instead of showing the empty group.
			if(lstUsersInGroup.isEmpty() && szGroupType.equals("external"))
			{
				ActionForward afGrpLst = mapping.findForward("entityGroupList");
				
				// Appends the unit's oid as a query parameter to the configured forward path; for
				// example, unit oid 42 adds "?oid=42".
				afGrpLst = new ActionForward(afGrpLst.getPath() + "?oid=" + unit.getOid());
							
				afGrpLst.setRedirect(true);
			
				return afGrpLst;
				
			}            
            
        }            
             
        return mapping.getInputForward();        
        
	}   
    
    /**
     * Returns two breadcrumb entries under the appliance overview resource. The first is the
     * group, labelled by filling the "unit.port.group.label" pattern with the group name. The
     * second is the group type, labelled from the key "unit.port.group.<type>.label", so type
     * "external" reads "unit.port.group.external.label".
     */
    public static List setupNavigation(HttpServletRequest request,
    String szGroupName, String szGroupType)
	{
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        String szPattern = rb.getString("unit.port.group.label");
        MessageFormat mf = new MessageFormat(szPattern, DSViewI18n.getLocale());
        Object[] aoParams = {szGroupName};        
        String szGroupLabel = mf.format(szPattern, aoParams);
        ArrayList list = new ArrayList();
        list.add(new NavResource("units.units.device.applianceOverview", szGroupName, szGroupLabel));
        list.add(new NavResource("units.units.device.applianceOverview", szGroupType, 
            rb.getString("unit.port.group." + szGroupType + ".label")));
		return list;
	}
    
}
