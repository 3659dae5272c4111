package com.valtarex.dsview.server.action.reports.auditlog.emailnotifications;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

/**
 * <p>
 * AddEmailNotificationUnitGroupsWizardPage
 * 
 * This class is the unit groups page of the Add Email Notification wizard. In its
 * navigate method, it will store a list of all global UnitGroups owned by the
 * active domain in the WizardActionForm for use by the wizard.  
 */
public class AddEmailNotificationUnitGroupsWizardPage extends WizardPage
{
	@Override
	public String navigate(String szDir, HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
	{
		if (szDir.equals(NAV_NEXT))
			try
			{
				String szSort = ActionUtils.getParameter(request, "sort", "name");
				request.setAttribute("sort", szSort);
				// Every unit group is loaded, then filtered below to the active domain.
				List list = UnitGroup.findAll();
				HashMap hmAvailGroups = new HashMap();
				long activeDomainId = User.getThreadUser().getActiveDomainId();				
				
				for(int i=0; i<list.size(); i++)
				{
					UnitGroup entry = (UnitGroup)list.get(i);
					// Only global, non-root groups owned by the active domain are offered. The key
					// is the group oid as a string, so it matches the form values.
					if (!entry.isRoot() && entry.isGlobal() && entry.getOwnerId() == activeDomainId)
					{
						hmAvailGroups.put(""+entry.getOid(), entry.getHiearchyName());
					}
				}
		
				// If a SQLException occurs, it is swallowed below, this attribute is left unset,
				// and navigation continues anyway.
				waf.set("availUnitGroups", hmAvailGroups);
		}
		catch (SQLException se) {}

		return super.navigate(szDir, request, waf, ae);
	}
}
