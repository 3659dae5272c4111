package com.valtarex.dsview.server.action.units.common.properties;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.UnitPropertiesAction;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class IdentityAction extends UnitPropertiesAction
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

				Trace.logError(
						"IdentityAction:init",
						"no read rights");
				markUnauthorized(request);
				return;
			}

			//check there WRITE RIGHT, if they do not have write rights, then allow them to view, but do not allow to change
			if (!TARGET_WRITE_RIGHT.test(unit))
			{
				Trace.logError(
						"IdentityAction:init",
						"no write rights, setting to read only");
				request.setAttribute("readonly", Boolean.TRUE);
			}
			

			// Store the unit so later methods can access it
			request.setAttribute("unit", unit);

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
		DynaActionForm daf = (DynaActionForm) form;
		try
		{
			Unit unit = (Unit) request.getAttribute("unit");

			unit.setPartNumber((String) daf.get("partNumber"));
			unit.setSerialNumber((String) daf.get("serialNumber"));
			unit.setModelNumber((String) daf.get("modelNumber"));
			unit.setAssetTagNumber((String) daf.get("assetTagNumber"));
			unit.save();

			AuditLogService.log(User.getThreadUser().getActiveDomain(),
					AuditEvent.EVENT_UNIT_MODIFIED, unit, User.getThreadUser().getName(),
					new String[]{unit.getName()});
		}
		catch (SQLException sqle)
		{
			Trace.logError(
					"UnitPropertiesAction:startAction",
					"Unable to modify unit",
					sqle);
			errors.add(
					ActionErrors.GLOBAL_ERROR,
					new ActionError("errors.db"));
		}
		return mapping.getInputForward();
	}

}
