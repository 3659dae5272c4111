/*
 * Prepares and checks the target selection for the merge wizard. init gathers every target device
 * in the user's active domain into an oid-to-name map under the request attribute "availTargets".
 * validate, when moving forward, requires at least two oids in "selectedOids", the same form value
 * OperationWizardPage later splits into a surviving target and sources.
 */
package com.valtarex.dsview.server.action.units.units.merge;

import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
*SelectTargetsWizardPage --> Determine the names of target devices
* which are eligible for merging
*
*/
public class SelectTargetsWizardPage extends WizardPage {

	/**
	 * Unlike MergeUnitHelper.getTargetUnits, no managed or operation check is applied here, so
	 * unmanaged target devices are listed as well.
	 */
	@Override
	public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
	
		HashMap hmAvailTargets = new HashMap();
        User user = User.getThreadUser();
        try
        {
            Domain dom = user.getActiveDomain();
            List list = Unit.findAllByDomain(dom);
            if (!list.isEmpty()) {
                ListIterator iter = list.listIterator();
                while (iter.hasNext())
                {
                    Unit unit = (Unit) iter.next();
                    
                    if (unit.isTargetDevice()) {
                    	hmAvailTargets.put(Long.toString(unit.getOid()), unit.getName());
                    }
                }
            }
            
        }
        catch (SQLException sqle) 
        {
        	// After a database error the map may be empty or partly filled, and the request is
        	// marked in error; the attribute is still set below, so the page always finds it.
        	Trace.logError("SelectTargetsWizardPage", "SQL Exception ", sqle );
        	errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
        	WizardAction.markInError(request);
        }
        
        request.setAttribute("availTargets", hmAvailTargets);
	}

	/**
    * Validates that more than one device has been selected in merge selection JSP.
    * @param szNav -> the type of navigation
    * @param request -> the request
    * @param waf -> action form
    * @param errors -> error object
    */
	@Override
	public void validate(String szNav, HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
		// only check the selection when moving to the next page
		if(szNav.equals(WizardPage.NAV_NEXT))
		{
			Trace.logInfo("SelectTargetsWizardPage","In validate");
			
			// Counts tokens between commas, skipping empty ones: "5,7" counts 2 and passes, while
			// null, "", "5" or "5,," count at most 1 and add an error on the selectedOids field.
			String szSelectedOids = (String) waf.get("selectedOids");
			int countTokens = 0;
			
			if (szSelectedOids != null) {
				StringTokenizer sToken = new StringTokenizer(szSelectedOids, ",");
				 while (sToken.hasMoreTokens()) {
					sToken.nextToken();
					countTokens++;
				 }
			}
			if (countTokens <= 1)
            {
                errors.add(
                    "selectedOids",
                    new ActionError("units.tools.mergewizard.selectTargets.error"));
            }
		}
	}
}
