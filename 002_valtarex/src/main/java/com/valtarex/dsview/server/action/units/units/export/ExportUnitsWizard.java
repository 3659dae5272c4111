package com.valtarex.dsview.server.action.units.units.export;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Implements a wizard for saving unit properties as specifed in an
 * export file. The following steps are taken: <br>
 * 1. Select which properties are to be exported, <br>
 * 2. Explain save process <br>
 * 3. Save
 */
public class ExportUnitsWizard
{
	// -----------------------------------------
	// NESTED CLASSES
	// -----------------------------------------

	public static class SelectPropertiesPage extends WizardPage
	{
		public SelectPropertiesPage()
		{
			// do nothing
		}

		@Override
		public void init(
				HttpServletRequest request,
				WizardActionForm waf,
				ActionErrors errors)
		{
	        // The available columns come from the "units" custom view, so the choices match the
	        // unit list view.
	        DSViewI18n.getResourceBundle();

	        String szCustomViewName = "units";
	        ActionUtils.CustomView cv = ActionUtils.getCustomView(szCustomViewName);
	        HashMap hmAvailProperties = cv.getAvailColumns();

	        waf.set("availproperties", hmAvailProperties);
		}
	}

	public static class ExplainSaveProcessPage extends WizardPage
	{
		public ExplainSaveProcessPage()
		{
			// do nothing
		}

		@Override
		public String action(
				HttpServletRequest request,
				WizardActionForm waf,
				ActionErrors errors)
		{
			// The value decides whether every unit in the active domain is exported, or only
			// controller units with no connection above them.
			boolean bExportTopology = ((Boolean)waf.get("exportTopology")).booleanValue();
			List list = null;
			String szUnitOids = "";
			String szWhere = "m_lDomainId = ?";
	        Object[] params = new Object[] {
	            User.getThreadUser().getActiveDomain()
	        };
			try
			{
				if (bExportTopology)
				{
					List listApp = ActionUtils.getList(request,
											           Unit.class,
											           szWhere, // where clause
											           params,  	// list of parameters
											           "name",  // the column in the list that should be used as the key
											           null,	// if null, use the default ordering of the "name" parameter
											           false);	// should a "Select a row"/"Select all rows" item be first?

					try
					{
						// get the controller units first
						listApp = UnitHelper.getListOfControllerCategoryUnits(listApp);
						Iterator ite = listApp.iterator();
						list = new ArrayList();

						// keep only the units that are not connected below another unit
						while (ite.hasNext())
						{
							CachingBeanWrapper unit = (CachingBeanWrapper) ite.next();
							// A unit that appears as the target side of a connection is skipped
							// here, since it is reached through its parent during the topology
							// export.
							if (UnitConnection.findByTargetSideUnit((Unit)unit.getBean()) == null)
							{
								list.add(unit);
							}
						}
					} catch (SQLException sqle)
					{
						errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.units.tools.export.properties"));
						return "failed";
					}
				}
				else
				{
					list = ActionUtils.getList(request,
							           Unit.class,
							           szWhere, // where clause
							           params,  		// list of parameters
							           "name",  // the column in the list that should be used as the key
							           null,	// if null, use the default ordering of the "name" parameter
							           false);	// should a "Select a row"/"Select all rows" item be first?
				}

				// build the unit oid list
			    Iterator it = list.iterator();
			    while(it.hasNext())
			    {
			        CachingBeanWrapper cbw = (CachingBeanWrapper)it.next();
			        // Each oid gets a leading comma, giving for example ",4,9"; the export
			        // tokenizer ignores the empty first token.
			        szUnitOids += "," + cbw.get("oid");
			    }
		    }
			catch(RuntimeException rte)
			{
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.units.tools.export.properties"));
		        return "failed";
			}
	        waf.set("unitOids", szUnitOids);

			return null;
		}
	}
}
