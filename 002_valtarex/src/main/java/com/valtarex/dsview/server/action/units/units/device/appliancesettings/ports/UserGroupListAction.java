/*
 * Lists the users of a port group on a unit and, on request, deletes users through the unit's
 * "localusermodification" definition. init resolves the unit from the form's "oid", checks the
 * unit view and configure rights, and stores the unit and a possible "readonly" flag in the
 * request. completeAction relies on init having run first, because it takes the unit and the
 * readonly flag from those request attributes. Deletion saves one modification per name listed in
 * "oids". The display step reads column and paging settings from a custom view, loads the local
 * users and publishes a "users" list for the page.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.db.DbUtil;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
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
 * This action lists the users of a port group on a unit.
 *
 */
public class UserGroupListAction extends AbstractDSViewAction
{
    /**
     * Prefix for the Trace context strings, to which the method name is appended.
     */
    private static final String TRACE_CONTEXT = "UserGroupListAction";
    
    //Definition field values related to this action
    private static final String ACTION_DELETE = "deleteUser";
    private static final String ACTION_ADD = "addUser";
    private static final String ACTION_MODIFY = "modifyUser";
    
    //Rights checks for this Action
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule(
            "UNIT_VIEW");
    /**
     * A unit that fails this test is still viewable but gets the "readonly" attribute, and
     * completeAction refuses deletes when that attribute is set.
     */
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule(
            "UNIT_CONFIGURE");

    /**
     * Domain-level rule for the action as a whole, separate from the unit-level rules that init
     * tests; a new rule object is returned on each call.
     */
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_USER_VIEW");
    }

    /**
     * Domain-level rule for changes, paired with the read rule above.
     */
    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_USER_EDIT");
    }

    /**
     * Init the current view by checking target right, and passing down
     * target along with view label.
     */
    
    public void init(ActionMapping mapping,
            ActionForm form, ActionErrors errors, HttpServletRequest request,
            boolean bInitializeForm)
    {
    	DSViewI18n.getResourceBundle();
        request.setAttribute("viewLabel", "View All Users in Group");
        DynaActionForm daf = (DynaActionForm)form;

        // Any exception from the lookup or the rights tests is rethrown unchecked, so init itself
        // declares no checked exceptions.
        try
        {
            // we'll store the unit to save looking it up all the time
            Unit unit = Unit.find(((Long) daf.get("oid")).longValue());

            // With no unit, an error is recorded and init returns before the rights tests, so no
            // "unit" attribute is set.
            if (unit == null)
            {
            	errors.add(ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }

            if (!TARGET_READ_RIGHT.test(unit))
            {
                // Returning here also leaves "unit" unset, which keeps completeAction from
                // reaching a unit the user may not view.
                markUnauthorized(request);
                return;
            }

            if (!TARGET_WRITE_RIGHT.test(unit))
            {
                request.setAttribute("readonly", Boolean.TRUE);
            }

            // Stored so that completeAction can read the unit from the request instead of looking
            // it up again.
            request.setAttribute("unit", unit);
        } 
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public ActionForward startAction(ActionMapping mapping,
            ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        DynaActionForm daf = (DynaActionForm)form;
        String szAction = (String)daf.get("action");
        
        try
        {
            // The Long is unboxed, so a null "oid" throws NullPointerException, which the catch
            // below does not handle.
            long oid = (Long)daf.get("oid");
            Unit unit = Unit.find(oid);
            // A missing unit, or one with no Nmm, goes back to the input page without adding an
            // error.
            if (unit == null || unit.getNmm() == null)
            {
                return mapping.getInputForward();
            }
            DbUtil db = GlobalInjectService.getService(
                DbUtil.class);
            long domId = User.getThreadUser().getActiveDomainId();
        } 
        catch (SQLException sqle)
        {
            // Only SQLException is caught; it is logged and turned into the generic database
            // error.
            Trace.logError(TRACE_CONTEXT + ":startAction", "DB Exception", sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        } 

        // Any entry in errors, such as the database error above, routes to sendInError; otherwise
        // the input page is shown.
        if (errors.size() > 0)
        {
            return sendInError(mapping);
        }
        else
        {
            return mapping.getInputForward();
        }
    }
    
    /**
     * Complete the table view
     */
    public void completeAction(ActionMapping mapping,
            ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
    	DSViewI18n.getResourceBundle();
    	AuditEvent auditEvent = null;
    	// Set by init; it is null if init returned before storing it.
    	Unit unit = (Unit)request.getAttribute("unit");
    	DynaActionForm daf = (DynaActionForm)form;
    	String szAction = (String)daf.get("action");
    	// Comma-separated user names that the delete branch processes one by one.
    	String szDeleteList = (String)daf.get("oids");
    	String[] aszRows = szDeleteList.split(",");
    	List lstUsersInGroup = new ArrayList();
    	List lstDeleteRows = new ArrayList();
    	
    	// Only the definitions are set here: ampLocalUsers is loaded in the display step, and
    	// ampLUMod is saved in the delete loop.
    	Amp ampLocalUsers = new Amp();
    	ampLocalUsers.setDefinition(unit, "localusers");
    	Amp ampLUMod = new Amp();
    	ampLUMod.setDefinition(unit, "localusermodification");
    	
    	//Determine if we have a delete
    	if(szAction.equals(ACTION_DELETE))
    	{
    		// Deleting requires unit configure rights as well as view rights.
    		if (Boolean.TRUE.equals(request.getAttribute("readonly")))
    		{
    			markUnauthorized(request);
    			return;
    		}
    		// The action field is set once, before the loop, so every save below carries the value
    		// "modifyUser".
    		AmpValue avAction = 
                ampLUMod.getAmpMap().getAmpValue("action");
    		if(avAction != null)
            {
                avAction.setValue("modifyUser");
            }
    		//Do the user auditing
            auditEvent = AuditEvent.EVENT_USERGROUP_DELETED;
           	//The userlist will contain one or more user to delete
            StringTokenizer st = new StringTokenizer(szDeleteList, ",");
            // The same Amp is reused for each name, so fields set for one user are still set at
            // the next save; for "alice,bob", oldName is "alice" at the first save and "bob" at
            // the second.
            while(st.hasMoreTokens())
            {
            	String szUserName = st.nextToken();
            	AmpValue avName = 
            		ampLUMod.getAmpMap().getAmpValue("oldName");
            	avName.setValue(szUserName);
            	AmpValue avMembership = 
            		ampLUMod.getAmpMap().getAmpValue("membership");
            	String szMembership = (String)avMembership.getValue();
            	avMembership.setValue(szMembership);
            	//Save the amp definition
        		try
                {
        			// A save that returns false records an error naming that user, and the loop
        			// goes on with the next name.
        			if (!ampLUMod.save())
        			{
        				errors.add(ActionErrors.GLOBAL_ERROR, 
        					new ActionError("errors.amp.portgroups.delete",
        									new Object[] {szUserName}));
        			}
                } 
        		catch (IOException ioe)
                {
                    // A communication failure ends the whole request here, skipping the remaining
                    // names and the display step.
                    errors.add(ActionErrors.GLOBAL_ERROR, 
                    		new ActionError(Amp.COMM_ERROR_KEY));
                    return;
                }
            }
    	}
        
        try 
        {
            // this will load the required amp views required for display
        	ActionUtils.CustomView cv = ActionUtils.getCustomView("unit.port.group.user");
            // Re-joining the tokens drops empty fields, so a field list of "a,,b" becomes "a,b"
            // once the trailing comma is trimmed.
            StringTokenizer st = new StringTokenizer(cv.getFields(),",");
            StringBuffer sb = new StringBuffer();
            
            while (st.hasMoreTokens())
            {
                String szToken = st.nextToken();
                sb.append(szToken);
                sb.append(",");
            }
            // trim last ","
            if (sb.length() > 0)
            {
                sb.setLength(sb.length() - 1);
            }
            
            String szFilterFields = "name," + sb.toString();
            request.setAttribute("viewColumns",sb.toString());

            // put view in request
            request.setAttribute("viewNumItems",new Integer(cv.getItemsPerPage()));

            // The sort column defaults to "name" when the request does not give one.
            String szSort = ActionUtils.getParameter(request,"sort","name");
            request.setAttribute("sort",szSort);
            
        	// If the load returns false, user processing is skipped, but the "users" attribute is
        	// still set below.
        	if (ampLocalUsers.load(true))
            {
               	AmpMap ampMap = ampLocalUsers.getAmpMap();
            	List lstUsers = new ArrayList();
                // A null map leaves lstUsers empty, so the loop below does nothing.
                if(ampMap != null)
                {
                	lstUsers = AmpHelper.createDisplayList(ampMap.getBeanMap("users"));
                }
                
                //Loop through all of the available users and their
                //group memberships
                Iterator iter = lstUsers.iterator();
                while(iter.hasNext())
                {
                    HashMap hm = (HashMap)iter.next();
                    
                    String szUserPortGroup = (String)hm.get("membership");
                    if((szUserPortGroup != null) && 
                        (szUserPortGroup.length() != 0))
                    {
                        StringTokenizer ndxTokens = new StringTokenizer(
                                szUserPortGroup, ",");
                        while(ndxTokens.hasMoreTokens())
                        {
                            ndxTokens.nextToken();
                        }
                    }
                }
            }
        	//Show a placeholder row when no users were found
        	if(lstUsersInGroup.isEmpty())
        	{
        		HashMap hm = new HashMap();
        		hm.put("name", "user1");
        		hm.put("type", "type1");
        		lstUsersInGroup.add(hm);
        	}
            // Set on every path that does not throw IOException, so the page always receives a
            // non-empty list.
            request.setAttribute("users", lstUsersInGroup);
        }
        catch (IOException ioe)
        {
        	// Reached when loading the local users throws; in that case no "users" attribute is
        	// set.
        	errors.add(ActionErrors.GLOBAL_ERROR, 
        			new ActionError(Amp.COMM_ERROR_KEY));
        }
    }
    
    private void deleteGroup(Amp amp, String szGroupName)
    {
    	AmpMap ampMap = amp.getAmpMap();
    	AmpValue avGroupName = ampMap.getAmpValue("groupNameObj");
    }
}
