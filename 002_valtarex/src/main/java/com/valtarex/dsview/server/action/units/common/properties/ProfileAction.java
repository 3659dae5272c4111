/*
 * Prepares the profile properties page for one unit. It loads the unit by the form's oid and marks
 * the request in error or unauthorized when the unit is missing or unreadable. It flags the page
 * read-only when write rights are lacking, then stores the unit and the list of KVM profiles on
 * the request for the JSP.
 */
package com.valtarex.dsview.server.action.units.common.properties;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.UnitPropertiesAction;
import com.valtarex.dsview.server.model.KVMProfile;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ProfileAction extends UnitPropertiesAction
{
	public void init(
		ActionMapping mapping,
		ActionForm form,
		ActionErrors errors,
		HttpServletRequest request,
		boolean bInitializeForm)
	{
		DynaActionForm daf = (DynaActionForm) form;

		try
		{
			Unit unit = Unit.find(((Long) daf.get("oid")).longValue());

			// A missing unit stops here, before any rights check or request attribute is set.
			if (unit == null)
			{
				Trace.logError(
					"ProfileAction:init",
					"unit is null");
				errors.add(
					ActionErrors.GLOBAL_ERROR,
					new ActionError("errors.unit.notfound"));
				markInError(request);
				return;
			}

			// check if the user have read right
			// if not, redirect to there UnauthorizedAction
			if (!TARGET_READ_RIGHT.test(unit))
			{
				Trace.logError(
					"ProfileAction:init",
					"no read rights");
				markUnauthorized(request);
				return;
			}

			//check there WRITE RIGHT, if they do not have write rights, then allow them to view, but do not allow to change
			if (!TARGET_WRITE_RIGHT.test(unit))
			{
				Trace.logError(
					"ProfileAction:init",
					"no write rights, setting to read only");
				request.setAttribute("readonly", Boolean.TRUE);
			}

			// Store the unit so later methods can access it
			request.setAttribute("unit", unit);

			// Default profile A comes first, then the non-default ones. A SQL failure here is only
			// logged, so the page still renders with whatever was added: an empty list, or only
			// the default if the second query failed.
			List list = new ArrayList();
			try
			{
				list.add(KVMProfile.getDefaultProfileA());
				list.addAll(KVMProfile.getNonDefaultProfiles());
			}
			catch (SQLException x)
			{
				Trace.logError("ProfilesListAction:completeAction",x.getMessage(), x);
			}

			request.setAttribute("profiles",list);

			// Form fields are filled from the unit only when bInitializeForm is true.
			if (bInitializeForm)
			{
				ActionUtils.copyProperties(daf, unit);
			}
		}
		catch (SQLException sqle)
		{
			Trace.logError(
				"ProfileAction:init",
				"got sqlexception = " + sqle);
			errors.add(
				ActionErrors.GLOBAL_ERROR,
				new ActionError("errors.db"));
			markInError(request);
		}
	}
}
