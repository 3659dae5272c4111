/*
 * Shows how many licenses of one type, chosen in the form, each direct subdomain of the current
 * user's active domain has been assigned. startAction only returns the input page. completeAction
 * fills the request with the license name, a default page size and a list of name and count rows
 * built by getSummaryList.
 */
package com.valtarex.dsview.server.action.system.licenses;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.LicenseKey;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class AllocatedLicensesAction extends AbstractDSViewAction
{
	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
	}

	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
	}
	
	public void init(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request,
			boolean bInitializeForm)
	{

	}

	@Override
	public ActionForward startAction(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request)
	{
	    return mapping.getInputForward();
    }
	
	@Override
    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();

        DynaActionForm daf = (DynaActionForm) form;
		// licType must be present in the form; a missing value fails when the Integer is unboxed.
		int licType = (Integer)daf.get("licType");

		// set the default number of items to be shown
		String szDefaultNumItems = rb.getString("system.licenses.licensekeyssummary.view.default.numitems");
		// The bundle value must parse as a whole number, or new Integer throws
		// NumberFormatException.
		request.setAttribute("viewNumItems", new Integer(szDefaultNumItems));	        

		List list = new ArrayList();
		String licName = "";
		long allocatedLic = 0;
		String domainName = "";
		
		// On a database error the list stays empty and licName keeps whatever was set before the
		// failure; both request attributes are still set below.
		try {
			licName = LicenseKey.getLicenseName(licType);
			Domain domain = User.getThreadUser().getActiveDomain();
			List domainList = domain.findOneLevelSubDomains();
			list = getSummaryList(domain, domainList, licType);
		}
		catch(SQLException sqle) {
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
	
		request.setAttribute("licName", licName);		
		request.setAttribute("items", list);
    }
	
	private List getSummaryList(Domain dom, List domainList, int licType) {
		List summaryList = new ArrayList();

		Iterator iter = domainList.iterator();
		while (iter.hasNext()) {
			Domain domain = (Domain)iter.next();

			// The active domain itself is skipped, matched by oid, if it appears in its own
			// subdomain list.
			if (dom.getOid() == domain.getOid()) {
				continue;
			}
			// populate the summary object
			AllocatedSummary as = new AllocatedSummary();
			// The assigned count is stored as text, so 5 becomes "5".
			as.setLicenses("" + domain.getAssignedLicenseCount(licType));

			as.setName(domain.getName());
			// add it to the list
			summaryList.add(as);
		}
		return summaryList;
	}
	
	/**
	 * Row bean read through its getters. Both fields default to empty strings rather than null.
	 */
	public class AllocatedSummary {
		private String name = "";
		private String licenses = "";
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getLicenses() {
			return licenses;
		}
		
		public void setLicenses(String licenses) {
			this.licenses = licenses;
		}
		
	}
}
