/*
 * Shows the member units of one unit group as a Struts action. init loads the group named by the
 * form's "oid" and rejects it if it is missing or the thread user may not see it. Otherwise it
 * stores the group in the request as "unitGroup" and can copy its properties into the form.
 * completeAction relies on that attribute being set first. It fetches the sorted, filtered member
 * list, drops units the user has no rights on for type-1 groups, and publishes the result as
 * "units". Each entry is a DisplayNode carrying the unit's category ids.
 */
package com.valtarex.dsview.server.action.units.group;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitCategoryMappings;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.lib.debug.Trace;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ViewUnitMembersGroupAction extends AbstractDSViewAction
{
	/**
	 * Reports problems by adding errors and marking the request, then returning early;
	 * bInitializeForm decides whether the form is overwritten from the loaded group.
	 */
	public void init(
	        ActionMapping mapping, 
	        ActionForm form, 
	        ActionErrors errors,
	        HttpServletRequest request,
	        boolean bInitializeForm)
	{
		Trace.logInfo("ViewUnitMembersGroupAction", "In init");

		DynaActionForm daf = (DynaActionForm) form;
		try
		{
			// Check to see if id is valid.
			Long lOid = (Long) daf.get("oid");
			// A null result is the only not-found signal checked below; the oid comes from the
			// form as a Long.
			UnitGroup unitGroup = UnitGroup.find(lOid.longValue());

			if (unitGroup == null)
			{
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unitgroups.notfound"));
				markInError(request);
				return;
			}

			// Make unit group available to view
			request.setAttribute("unitGroup", unitGroup);

			// Check whether unit group can be seen by this user.
			// If the unit group is not owned by anyone or the unit group is not owned by this
			// user. 
			if (unitGroup.getOwnerId() != User.getThreadUser().getOid())
			{
			    // Check group is published in the domain and the user has the right to see 
			    if (unitGroup.getOwnerId() == User.getThreadUser().getActiveDomainId())
			    {
			        // A group not owned by the user is still visible when its owner id equals the
			        // active domain id and the domain rights include both 14 and 15; lacking
			        // either one marks the request unauthorized.
			        Rights userDomainRights = User.getThreadUser().getDomainRights();
                    if (!userDomainRights.hasRight(14) ||
                        !userDomainRights.hasRight(15))
                    {
    					Trace.logInfo("ViewUnitMembersGroupAction", "check of domain rights failed");
    					markUnauthorized(request);
                        return;
                    }
			    }
			    else
			    {
	                // Owned by neither this user nor the active domain.
	                Trace.logInfo("ViewUnitMembersGroupAction", "Unit group does not belong to user");
	                markUnauthorized(request);
                    return;
			    }
			}

			if(bInitializeForm)
			{
				// Runs only when asked, so a call with false leaves the submitted form values
				// untouched.
				BeanUtils.copyProperties(daf, unitGroup);
			}
		}
		catch (SQLException sqle)
		{
			// All three failures surface as the same "errors.db" message, and unlike the not-found
			// path the request is not marked in error.
			Trace.logError("ViewUnitMembersGroupAction", "Got SQLException ", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
		catch (InvocationTargetException ex)
		{
			Trace.logError("ViewUnitMembersGroupAction", "Got InvocationTargetException ", ex);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
		catch (IllegalAccessException ex)
		{
			Trace.logError("ViewUnitMembersGroupAction", "Got IllegalAccessException", ex);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
	}

	/**
	 * Does no work of its own and goes straight back to the input page.
	 */
	public ActionForward startAction(
		ActionMapping mapping,
		ActionForm form,
		ActionErrors errors,
		HttpServletRequest request)
	{
		Trace.logInfo("ViewUnitMembersGroupAction", "In startAction");

		return mapping.getInputForward();
	}

	public void completeAction(ActionMapping mapping,
        ActionForm form, 
        ActionErrors errors,
        HttpServletRequest request)
	{
		Trace.logInfo("ViewUnitMembersGroupAction", "In completeAction");
		DSViewI18n.getResourceBundle();

		ActionUtils.CustomView cv = ActionUtils.getCustomView("unitgroupmembers"); //$NON-NLS-1$
		// Filter fields are "name" plus the view's columns, e.g. columns "a,b" give "name,a,b".
		String szFilterFields = "name,"+cv.getFields();

		request.setAttribute("viewColumns", cv.getFields()); //$NON-NLS-1$
		request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage())); //$NON-NLS-1$
		// Falls back to sorting by "name" when the request has no sort parameter.
		String szSort = ActionUtils.getParameter(request, "sort", "name"); //$NON-NLS-1$ //$NON-NLS-2$
		request.setAttribute("sort", szSort); //$NON-NLS-1$

		// Get list of units within group
		UnitGroup unitGroup = (UnitGroup) request.getAttribute("unitGroup");

		// If the member query throws, returnList stays null, so "units" is set to null and the log
		// below reports 0.
		List list = null;
		List returnList = null;

		// Get the unit group type.
		int nUnitGroupType = 1;

		try 
		{
        	// Calls the group's "getUnitMembers" through ActionUtils with the chosen sort and
        	// filter fields; the elements come back as CachingBeanWrapper objects.
        	list = ActionUtils.getList( request, unitGroup, "getUnitMembers", szSort, szFilterFields, true );
        	returnList = new ArrayList(list.size());
        	nUnitGroupType = unitGroup.getType();
        	Collator collator = DSViewI18n.getCollator();

        	Iterator it = list.iterator();
        	String szCategories;
        	while (it.hasNext())
        	{
        		CachingBeanWrapper obj = (CachingBeanWrapper)it.next();
        		Unit unit = (Unit)obj.getBean();

        		// For groups of type 1, only show units the user has some right on.
        		if (nUnitGroupType != 1 || 
        		    User.getThreadUser().getTargetRights(unit).hasAnyRight()) 
        		{
	        		long nUnitid = unit.getOid();
	    	        szCategories = "";
	    	        try
	    	        {
	    	            // Builds a comma-separated list of the unit's category ids, e.g. mappings
	    	            // for ids 3 and 7 give "3,7", and no mappings give "".
	    	            List ucmap = UnitCategoryMappings.findAll("m_lUnitId = ?", new Object[] { new Long(nUnitid) });
	    	            UnitCategoryMappings entry = GlobalInjectService.getService(UnitCategoryMappings.class);
	    		        for( int i = 0; i < ucmap.size(); i++ )
	    		        {
	    		            entry = (UnitCategoryMappings)ucmap.get( i );
	    		            // Only the first id is added without a leading comma.
	    		            if( szCategories.length() < 1 )
	    		            {
	    		                szCategories += entry.getCategoryId();
	    		            }
	    		            else
	    		            {
	    		                szCategories += ("," + entry.getCategoryId());
	    		            }
	    		        }
	    	        } 
	    	        catch( SQLException sqlex ) 
	    	        {
	    	            // A failed lookup discards any ids already joined, yet the unit is still
	    	            // listed.
	    	            szCategories = "-1";
	    	        }
	        			
        			// Keeps the unit alongside the wrapper's bean so DisplayNode can return it for
        			// "_bean".
        			returnList.add(new DisplayNode(unit, obj, collator, szCategories));
        		}
        	}
        }
        catch (SQLException sqle)
        {
            Trace.logError("ViewUnitMembersGroupAction", "Got SQLException ", sqle); //$NON-NLS-1$ //$NON-NLS-2$
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }

		// Counts members before the rights filter, so it can exceed the number of entries placed
		// in "units".
		Trace.logInfo("ViewUnitMembersGroupAction", "Number of members retrieved = " + (list == null ? 0 : list.size()));
        request.setAttribute("units", returnList); //$NON-NLS-1$
	}
	
	/**
	 * Wraps one member for the view, answering two keys itself and passing every other key to
	 * CachingBeanWrapper.
	 */
	public static class DisplayNode extends CachingBeanWrapper
	{
	    private String m_nCategories;
	    private Unit m_unit;
	    public DisplayNode( Unit unit, Object bean, Collator collator, String nCategories )
	    {
	        super( bean, collator );
	        m_nCategories = nCategories;
	        m_unit = unit;
	    }

	    /**
	     * "categories" yields the joined id string and "_bean" the Unit given to the constructor;
	     * any other key is looked up by the superclass.
	     */
	    public Object get( Object szKey )
	    {
	        if( szKey.equals( "categories" ) )
	        {
	            return getCategories();
	        }
	        else if ( szKey.equals("_bean") )   //$NON-NLS-1$
	        {
	            return m_unit;
	        }
	        else
	        {
	            return super.get( szKey );
	        }
	        
	    }

        public String getCategories()
        {
            return m_nCategories;
        }
	}
	
}
