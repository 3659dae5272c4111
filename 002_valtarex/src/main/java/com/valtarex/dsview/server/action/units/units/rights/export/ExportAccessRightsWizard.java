/*
 * Collects the oids to export for the unit type held in the wizard form and stores them under
 * unitOids, which ExportAccessRightsCSVAction later reads from the form in the session. For types
 * 1, 2 and ALL_UNIT_TYPE it lists the active domain's units, keeps only controller or target
 * category units for types 1 and 2, and removes the units that getListOfCategoryUnits returns for
 * categories 3 and 100. UNIT_GROUP_TYPE lists the domain's unit groups and skips those of type 1.
 */
package com.valtarex.dsview.server.action.units.units.rights.export;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class ExportAccessRightsWizard
{
	/**
	 * Unit types 1 and 2 are compared as literals, and these two codes complete the set; the CSV
	 * action also uses them to choose its file name, headers and columns.
	 */
	protected static int UNIT_GROUP_TYPE = 3;
	protected static int ALL_UNIT_TYPE = 4;
	
	public static class ExplainSaveProcessPage extends WizardPage
	{
		/**
		 * Returns null on success, or "failed" after adding a global error; a type outside 1 to 4
		 * stores an empty oid list.
		 */
		public String action(
			HttpServletRequest request,
			WizardActionForm waf,
			ActionErrors errors)
		{
			List list = new ArrayList();
			List lUnitOids =  new ArrayList();
			try
			{
				// A missing or non-Integer unitType throws a RuntimeException, which the outer
				// handler reports as the export error.
				int nUnitType  =  ((Integer) waf.get("unitType")).intValue();
				if (nUnitType == 1)
				{
					List listApp = ActionUtils.getList(request, Unit.class,
				              "m_lDomainId = ?", new Object[] {new Long(User.getThreadUser().getActiveDomainId())}, "name", null, 0);
					// If a lookup throws, list keeps its last value: empty if the first call
					// failed, or the unfiltered controller units if the category call failed.
					try
					{
						list = UnitHelper.getListOfControllerCategoryUnits(listApp);
						
						// units in these categories are left out of the export
						List listCategory = new ArrayList();
						listCategory.add(new Integer(3));
						listCategory.add(new Integer(100));
						listApp = UnitHelper.getListOfCategoryUnits(list, listCategory, true);
						list.removeAll(listApp);
					}
					catch(SQLException sqle)
					{
						// filter will not be applied
					}
				}
				else if  (nUnitType == 2)
				{
					List listTarget = ActionUtils.getList(request, Unit.class,
				              "m_lDomainId = ?", new Object[] {new Long(User.getThreadUser().getActiveDomainId())}, "name", null, 0);
					try
					{
						list = UnitHelper.getListOfTargetCategoryUnits(listTarget);
						
						// units in these categories are left out of the export
						List listCategory = new ArrayList();
						listCategory.add(new Integer(3));
						listCategory.add(new Integer(100));
						listTarget = UnitHelper.getListOfCategoryUnits(list, listCategory, true);
						list.removeAll(listTarget);
					}
					catch(SQLException sqle)
					{
						// filter will not be applied
					}				
				}
				else if  (nUnitType == UNIT_GROUP_TYPE)
				{
			        try
			        {
						// get all the unit groups; those of type 1 are skipped below
						list = ActionUtils.getList(request, User.getThreadUser().getActiveDomain(), "getUnitGroups", "name",  null, 0);
			        }
					catch (Exception sqle)
					{
						Trace.logError("ExportAccessRightsWizard", "Got Exception ", sqle);
						errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
						return "failed";
					}			
				}	
				else if  (nUnitType == ALL_UNIT_TYPE)
				{
					List listApp = ActionUtils.getList(request, Unit.class,
				              "m_lDomainId = ?", new Object[] {new Long(User.getThreadUser().getActiveDomainId())}, "name", null, 0);
					// If the category call throws, list is still the empty list, so nothing is
					// exported for this type.
					try
					{
						// units in these categories are left out of the export
						List listCategory = new ArrayList();
						listCategory.add(new Integer(3));
						listCategory.add(new Integer(100));
						list = UnitHelper.getListOfCategoryUnits(listApp, listCategory, true);
						listApp.removeAll(list);
						list = listApp;
					}
					catch(SQLException sqle)
					{
					}
				}
	
				for(Iterator it = list.iterator(); it.hasNext(); )
				{
					// Every element is cast to CachingBeanWrapper; any other element type ends in
					// the RuntimeException handler.
					CachingBeanWrapper cbw = (CachingBeanWrapper) it.next();
					if (nUnitType == UNIT_GROUP_TYPE)
					{
				        int unitGroupType = ((Integer) cbw.get("type")).intValue();
				        if (unitGroupType == 1)
				        {
				        	continue;
				        }
					}
			        lUnitOids.add(cbw.get("oid"));
				}
			}		
			catch (RuntimeException rte)
			{
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.tools.export.unitRights"));
				return "failed";
			}		

			// Set only on success, so a failed page leaves any earlier unitOids in the form.
			waf.set("unitOids", lUnitOids);
			return null;
		}
	}
}
