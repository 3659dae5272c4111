package com.valtarex.dsview.server.action.units.common.properties;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.UnitPropertiesAction;
import com.valtarex.dsview.server.model.SiteLocDept;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class LocationAction extends UnitPropertiesAction
{
	/**
	 * @see com.valtarex.dsview.server.action.UnitPropertiesAction#init(org.apache.struts.action.ActionMapping,
	 *      org.apache.struts.action.ActionForm,
	 *      org.apache.struts.action.ActionErrors,
	 *      javax.servlet.http.HttpServletRequest,
	 *      boolean)
	 */
	public void init(
			ActionMapping mapping,
			ActionForm form,
			ActionErrors errors,
			HttpServletRequest request,
			boolean bInitializeForm)
	{
		// get the unit and store it to the request
		// so it can be used in the jsp page
		DynaActionForm daf = (DynaActionForm) form;

		try
		{
			Unit unit =
				Unit.find(((Long) daf.get("oid")).longValue());

			if (unit == null)
			{
				errors.add(
						ActionErrors.GLOBAL_ERROR,
						new ActionError("errors.unit.notfound"));
				markInError(request);
				return;
			}

			//check if the user have read right
			//if not, redirect to there UnauthorizedAction
			if (!TARGET_READ_RIGHT.test(unit))
			{
				markUnauthorized(request);
				return;
			}

			//check there WRITE RIGHT, if they do not have write rights, then allow them to view, but do not allow to change
			if (!TARGET_WRITE_RIGHT.test(unit))
			{
				request.setAttribute("readonly", Boolean.TRUE);
			}

			// Store the unit so later methods can access it
			request.setAttribute("unit", unit);

			// collect sites, locations and departments
			HashMap hmSites = new HashMap();
			HashMap hmLocs = new HashMap();
			HashMap hmDepts = new HashMap();

			// we only need ot check the domain since site belongs
			// to domain
			List siteLocDeptList = SiteLocDept.findAllByDomain(
				User.getThreadUser().getActiveDomain());

			Iterator iter = siteLocDeptList.iterator();
			while (iter.hasNext())
			{
				SiteLocDept siteDeptLoc = (SiteLocDept)iter.next();
				switch(siteDeptLoc.getType())
				{
					case 1:
						hmSites.put(new Long(siteDeptLoc.getOid()),siteDeptLoc.getName());
						break;
					case 2:
						hmDepts.put(new Long(siteDeptLoc.getOid()),siteDeptLoc.getName());
						break;
					case 3:
						hmLocs.put(new Long(siteDeptLoc.getOid()),siteDeptLoc.getName());
				}
			}

			request.setAttribute(
					"siteList",
					new ValueSortedSet(DSViewI18n.getLocale(), hmSites));

			request.setAttribute(
					"locationList",
					new ValueSortedSet(DSViewI18n.getLocale(), hmLocs));

			request.setAttribute(
					"departmentList",
					new ValueSortedSet(DSViewI18n.getLocale(), hmDepts));

			if (bInitializeForm)
			{
				ActionUtils.copyProperties(daf, unit);
			}
		}
		catch (SQLException sqle)
		{
			errors.add(
					ActionErrors.GLOBAL_ERROR,
					new ActionError("errors.db"));
			markInError(request);
		}
	}

	/**
	 *
	 * @see com.valtarex.dsview.server.action.UnitPropertiesAction#startAction(org.apache.struts.action.ActionMapping,
	 *      org.apache.struts.action.ActionForm,
	 *      org.apache.struts.action.ActionErrors,
	 *      javax.servlet.http.HttpServletRequest)
	 */
	public ActionForward startAction(
			ActionMapping mapping,
			ActionForm form,
			ActionErrors errors,
			HttpServletRequest request)
	{
		return super.startAction(mapping, form, errors, request);
	}

}
