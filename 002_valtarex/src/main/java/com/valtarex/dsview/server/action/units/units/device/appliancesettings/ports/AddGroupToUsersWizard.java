/*
 * Runs a Struts wizard that sets which local users of a unit belong to one named port group. The
 * action's init and the page's init both load the unit, either from the form or by the "oid"
 * request parameter, with view and configure rights checked along the way. The page's init fetches
 * the unit's local-user views, builds the list of users to offer, and stores the current members
 * as a comma-joined name string. On Next, navigate compares that string with each offered user's
 * membership and saves one change per affected user through the shared modification view. The form
 * fields unit, amp, groupName, availUsers and selectedUsers carry state from init to navigate.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports;

import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.taglib.control.NavResource;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class AddGroupToUsersWizard extends WizardAction
{   
    private static final String TRACE_CONTEXT = "AddGroupToUsersWizard";
    
    /**
     * UNIT_VIEW decides whether the unit may be shown at all, while UNIT_CONFIGURE decides whether
     * changes may be saved.
     */
    private static final RightsRule TARGET_READ_RIGHT
            = new RightsRule("UNIT_VIEW");
    private static final RightsRule TARGET_WRITE_RIGHT
            = new RightsRule("UNIT_CONFIGURE");

    
    public void init(ActionMapping mapping, ActionForm form,
        ActionErrors errors, HttpServletRequest request)
    {
        Trace.logInfo(TRACE_CONTEXT + "init", "In init");
        
        // When getUnit fails it marks the request in error, and init then returns before any
        // navigation data is set.
        Unit unit = getUnit(request, (WizardActionForm)form, errors);
        if (isInError (request))
        {
            return;
        }
        request.setAttribute("unit", unit);

        // Setup navigation bar
        String szGroupName = request.getParameter("groupName");
        String szGroupType = request.getParameter("groupType");
        List lstNavResource = setupNavigation(
                                request, szGroupName, szGroupType);
        ((WizardActionForm)form).set("groupName", szGroupName);
        ((WizardActionForm)form).set("groupType", szGroupType);
        ((WizardActionForm)form).set("navResource", lstNavResource);
    }
    /////////////////////////////////////////////////////////////////////////////
    public static List setupNavigation(HttpServletRequest request, 
    		String szGroupName, String szGroupType) 
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();		
    	// The label fills the bundle pattern with the group name as its first argument, so a
    	// pattern "Group {0}" with group "G1" gives "Group G1".
    	String szPattern = rb.getString("unit.port.group.label");
    	MessageFormat format = new MessageFormat(szPattern, DSViewI18n.getLocale());
		Object[] aoParams = {szGroupName};
		String szGroupLabel = MessageFormat.format(szPattern, aoParams);				
		ArrayList rlist  = new ArrayList();
		
		rlist.add(new NavResource("units.units.device.applianceOverview", szGroupName, szGroupLabel));
		// The second entry's text key is built from the group type, so type "x" looks up
		// "unit.port.group.x.label". ResourceBundle.getString throws MissingResourceException if
		// that key is absent.
		rlist.add(new NavResource("units.units.device.applianceOverview", szGroupType, 
				rb.getString("unit.port.group." + 
				szGroupType + ".label")));

		return rlist;
    }
    /////////////////////////////////////////////////////////////////////////////
    static Unit getUnit(
        HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        Unit unit = null;

        // Check if the unit is in the session
        unit = (Unit)waf.get("unit");
        // A unit already in the form with an oid above -1 counts as loaded, which lets later
        // wizard steps skip the lookup. The form is expected to hold a Unit object here.
        if(unit.getOid() > -1)
        {
            return unit;
        }

        // Get the unit using the OID
        String oid = request.getParameter("oid");
        if(oid == null)
        {
            errors.add(
                ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
            markInError(request);
            return null;
        }

        // new Long throws NumberFormatException when the oid parameter is not numeric.
        unit = getUnitFromOid(new Long(oid), request, errors);

        if(unit == null)
        {
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("errors.unit.notfound"));
            markInError(request);
            return null;
        }

        // Caching the unit in the form lets the page init and navigate reuse it.
        waf.set("unit", unit);
        return unit;
    }
    /////////////////////////////////////////////////////////////////////////////
    static Unit getUnitFromOid(
        Long oid, HttpServletRequest request, ActionErrors errors)
    {
        Unit unit = null;

        try
        {
            unit = Unit.find(oid.longValue());

            if(unit == null)
            {
                errors.add(
                    ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
                return null;
            }

            // Without view rights the request is marked unauthorized and null comes back. getUnit
            // then also records a not-found error.
            if(!TARGET_READ_RIGHT.test(unit))
            {
                markUnauthorized(request);
                return null;
            }

            // Lacking configure rights only flags the request read-only, and the unit is still
            // returned; navigate checks this right again before saving.
            if(!TARGET_WRITE_RIGHT.test(unit))
            {
                request.setAttribute("readonly", Boolean.TRUE);
            }
        }
        catch(Exception e)
        {
            // Any checked or unchecked exception from the lookup or the rights tests is rethrown
            // wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }

        return unit;
    }
    //////////////////////////////////////////////////////////////////////////////
	private static List getAvailableUsers(
	        String szGroupName, List lstSelUsers, Amp ampUsers, Amp ampUsersMod)
	{
		Integer nMaxGrpAllowed = 
		    (Integer)(ampUsersMod.getAmpMap()).getAmpValue("maxGroupAllowed").getValue();				
		// The list starts from the helper's users with group capacity left. Selected users already
		// at the limit are then appended so they stay in the list and can be deselected. For
		// example, with maxGroupAllowed 4, a selected user in "a,b,c,d" has 4 groups, 4 >= 4, and
		// is added.
		List lstAvailUsers =PortSettingsHelper.getUsersByAvailMem(ampUsers, ampUsersMod);
		// List would not be there if all users already in the group
		for (Iterator iter = lstSelUsers.iterator(); iter.hasNext(); ) 
		{
			HashMap hm = (HashMap)iter.next();			
			String szUserName = (String)hm.get("name");
			String szMembership = (String)hm.get("membership");
			List lstMembership = 
				PortSettingsHelper.convertToList(szMembership, ",");
			// if one selected user has reached max group allowed, add to avail
			if (lstMembership.size() >= nMaxGrpAllowed.intValue())
			{
				lstAvailUsers.add(hm);
			}
		}
		return lstAvailUsers;
	}	
    //////////////////////////////////////////////////////////////////////////
    public static class AddGroupToUsersPage extends WizardPage
    {
        private static final String TRACE_CONTEXT
            = AddGroupToUsersWizard.TRACE_CONTEXT + ":AddGroupToUsersPage:";

        public void init(
            HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
        {
            Trace.logInfo(TRACE_CONTEXT + "init", "In init");
            
            // The page repeats the unit lookup because it can be entered with only an oid in the
            // request.
            Unit unit = AddGroupToUsersWizard.getUnit(request, waf, errors);
            if(isInError(request))
            {
                return;
            }
            request.setAttribute("unit", unit);
            
            // get localusers Mods map
            Amp ampUsersMod = PortSettingsHelper.getAmpView(unit, "localusermodification");
            if (ampUsersMod == null)
            {
                Trace.logInfo(TRACE_CONTEXT + "init", 
                		"Failed to get [localusermodification Map]");
                errors.add(
                        ActionErrors.GLOBAL_ERROR,
                        new AmpError(Amp.COMM_ERROR_KEY));
                markInError(request);
                return;
            }
            // The modification view is kept in the form because navigate changes its values and
            // saves it once per changed user.
            waf.set("amp", ampUsersMod);
            
            // get localusers view map  
            Amp ampUsers = PortSettingsHelper.getAmpView(unit, "localusers");
            if (ampUsers == null)
            {
                Trace.logInfo(TRACE_CONTEXT + "init", 
                		"Failed to get [localusers Map]");
                errors.add(
                        ActionErrors.GLOBAL_ERROR,
                        new AmpError(Amp.COMM_ERROR_KEY));
                markInError(request);
                return;
            }
            
            // get selected users
            String szGroupName = (String)waf.get("groupName");
            // These are the users whose membership currently includes the group; they form the
            // starting selection.
            List lstSelectedUsers = 
            	PortSettingsHelper.getUsersByGroup(ampUsers, szGroupName);
            List lstAvailUsers=AddGroupToUsersWizard.getAvailableUsers(
				szGroupName, lstSelectedUsers, ampUsers, ampUsersMod);
            waf.set("availUsers", lstAvailUsers);
            
            // Names are joined with commas, so users ann and bob give "ann,bob" and no users give
            // an empty string. navigate splits this field back into a list.
            StringBuffer sbSelectedUsers = new StringBuffer();
            for (Iterator iter = lstSelectedUsers.iterator(); iter.hasNext(); ) 
            {
            	HashMap hm = (HashMap)iter.next();			
            	String szName = (String)hm.get("name");
            	sbSelectedUsers.append(szName);
            	if (iter.hasNext())
            		sbSelectedUsers.append(",");
            }
            waf.set("selectedUsers", sbSelectedUsers.toString());            	
        }
        ////////////////////////////////////////////////////////////////////////
        public String navigate(String szDir, 
        		HttpServletRequest request, 
        		WizardActionForm waf, 
        		ActionErrors ae) 
        {
            // Only Next applies membership changes; every other direction goes straight to the
            // base class.
            if (szDir.equals(NAV_NEXT)) 
            {
            	String szGroupName = (String)waf.get("groupName");
 				String szSelectedUsers = (String)waf.get("selectedUsers");
 				List lstSelectedUsers = PortSettingsHelper.convertToList(
 						szSelectedUsers, ",");
 				List lstAvailUsers = (List)waf.get("availUsers");
 				Unit unit = (Unit)waf.get("unit");
				// Write rights are checked again because read-only users can still reach this
				// page.
				if (!TARGET_WRITE_RIGHT.test(unit))
				{
					markUnauthorized(request);
					return "failed";
				}
				StringBuffer sb = new StringBuffer();
				
				Amp ampLUMod = (Amp)waf.get("amp");
				// The same three map values (action, oldName, membership) are overwritten for each
				// user before each save.
				AmpValue avAction = (ampLUMod.getAmpMap()).getAmpValue(
						"action");
				avAction.setValue("setEntityGroupMembership");
				AmpValue avName=(ampLUMod.getAmpMap()).getAmpValue(
						"oldName");
  				AmpValue avMembership=(ampLUMod.getAmpMap()).getAmpValue(
						"membership");
 				// Only users in availUsers are examined, so users outside that list keep their
 				// membership unchanged.
 				for (Iterator iter = lstAvailUsers.iterator(); 
 					iter.hasNext();
 					) 
 				{
 					HashMap hm = (HashMap)iter.next();			
 					String szAvailUser = (String)hm.get("name");
 					String szMembership = (String)hm.get("membership");
 					List lstMembership = PortSettingsHelper.
 						convertToList(szMembership, ",");
 					String szNewMembership = "";

 				    // user in the selected users
                	if (lstSelectedUsers.contains(szAvailUser))
 					{
 						if (lstMembership.contains(szGroupName))
 						{
 							continue;
 						}
 						else
 						{
 						    if (szMembership.length()!=0)
 						        szNewMembership = 
 						        	szMembership + "," + szGroupName;
 						    else
 						        szNewMembership = szGroupName;	
 						}
 					}
 					else // user not in the selected users
 					{
 						if (lstMembership.contains(szGroupName))
 						{
 							// Removing the group and rejoining turns "a,g,b" into the remaining
 							// names "a" and "b" joined by the helper's comma delimiter.
 							lstMembership.remove(szGroupName);
 							szNewMembership = 
 								PortSettingsHelper.toDelimitedString(
 										lstMembership, ",");
 						}
 						else
 						{
 							continue;
 						}
 					}
 		            avName.setValue(szAvailUser);
 		            avMembership.setValue(szNewMembership);
 		            try
		            {
		                // A false save stops the loop with "failed". Users saved earlier in this
		                // loop are not reverted here.
		                if (ampLUMod.save() == false)
		                {
		                    Trace.logError(
		                    	    TRACE_CONTEXT + "navigate", 
		                    	    "Failed to save group [" + szGroupName +  
		                    	    "] to list of selected users");
		        			ae.add(
		        			        ActionErrors.GLOBAL_ERROR, 
		        			        new ActionError(
		        			                "unit.port.group.addwizard.failed.ampsave", 
		        			                new Object[]{ "CCM Groups" }));
		        			markInError(request);
		        			return "failed";	                	
		                }
		            }
		            catch (IOException ioe)
		            {
		                // An IOException during save is logged and reported with the
		                // communication-error key rather than the save-failed message.
		                Trace.logError(TRACE_CONTEXT + "navigate", 
		                               "Attempted to save local users", 
		                               ioe);
		                ae.add(
		                   ActionErrors.GLOBAL_ERROR,
		        			   new ActionError(Amp.COMM_ERROR_KEY));
		                markInError(request);
		                return "failed";
		            }
 				}
            }
            // When every needed save succeeds, or the direction was not Next, the base class
            // handles the page movement.
            return super.navigate(szDir, request, waf, ae);
        }
    }
}
