/*
 * Wizard finish page for a scheduled task that configures SNMP traps on units. init loads the
 * configurable traps into the ConfigureTrapsTask held in the form, using the first selected oid
 * that resolves to a unit. It marks the page in error when no oid resolves or the unit lacks the
 * TrapConfig feature. On NAV_NEXT, navigate copies unit oids, unit group and family or appliance
 * type from the form into that same task, then saves it inside a new ScheduledTask. Every
 * direction then goes to the base class unless saving failed.
 */
package com.valtarex.dsview.server.action.system.tasks.add;

import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.TrapConfigFeatureInterface;
import com.valtarex.dsview.server.service.sched.ScheduleInfo;
import com.valtarex.dsview.server.task.ConfigureTrapsTask;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class SnmpTrapInfoPage extends WizardPage
{
	@Override
	public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
	{
		HttpSession session = request.getSession();

		// Load the configurable traps from the first selected unit that exists.
		try
		{
			ConfigureTrapsTask task = (ConfigureTrapsTask) waf.get("configureTrapsTask");

			String selectUnit = (String) waf.get("selectUnit");
			// Republished on each load so the page can show the earlier unit choice; the error
			// paths below drop it from the session.
			request.setAttribute("selectUnit", selectUnit);

			String szOids = (String) waf.get("selectedUnits");
			boolean bUnitFound = false;

			request.setAttribute("isFinishPage", new Boolean(true));

			// Oids are comma separated. Tokens that find no unit are skipped, and the loop stops
			// at the first unit found, so with several units selected only that unit's traps are
			// loaded.
			StringTokenizer st = new StringTokenizer(szOids, ",");
			while (st.hasMoreTokens())
			{
				String szOID = st.nextToken();

				Unit unit = Unit.find(new Long(szOID).longValue());
				if (unit != null)
				{
					Nmm nmm = unit.getNmm();
					// The feature is looked up by name and cast; without it no traps can be
					// listed, so the page stops in error.
					TrapConfigFeatureInterface trapConfigFeature = (TrapConfigFeatureInterface) nmm.getFeatureInterface("TrapConfig");
					if (trapConfigFeature == null)
					{
						Trace.logError("SnmpTrapInfoPage:init", "TrapConfigFeature Not Found for unit " + unit.getName());
						errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
						WizardAction.markInError(request);
						return;
					}
					List trapConfigList = task.getTrapConfigList();
					// A list the task already holds is reused rather than fetched again; only a
					// missing or empty list is loaded from the unit and sorted by the entries'
					// natural order.
					if (trapConfigList == null || trapConfigList.size() == 0)
					{
						trapConfigList = trapConfigFeature.getConfigurableTraps(unit);
						Collections.sort(trapConfigList);
					}

					// Stored back even when unchanged, so once a unit is found the task in the
					// form always carries a list.
					task.setTrapConfigList(trapConfigList);

					bUnitFound = true;
					break;
				}
				else
				{
					continue;
				}
			}

			// Reached when the oid string has no tokens or none of its oids match a unit.
			if (bUnitFound == false)
			{
				Trace.logError("SnmpTrapInfoPage:init", "No Units Found for OID(s) " + szOids);
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
				session.removeAttribute("selectUnit");
				WizardAction.markInError(request);
				return;
			}

		}
		catch (SQLException sqle)
		{
			// Database failures show the generic db error and mark the wizard in error, the same
			// as NMM failures below.
			Trace.logError("SnmpTrapInfoPage:init", "Database Exception", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
			session.removeAttribute("selectUnit");
			WizardAction.markInError(request);
			session.removeAttribute("selectUnit");
		}
		catch (NmmOperationException noe)
		{
			Trace.logError("SnmpTrapInfoPage:init", "NMM Operations Exception ", noe);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
			session.removeAttribute("selectUnit");
			WizardAction.markInError(request);
			session.removeAttribute("selectUnit");
		}
	}

	@Override
	public String navigate(String szDir, HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
	{
		// this is the finish page; moving next creates the scheduled task.
		if (szDir.equals(NAV_NEXT))
		{

			ConfigureTrapsTask task = (ConfigureTrapsTask) waf.get("configureTrapsTask");

			String szTaskName = (String) waf.get("name");
			ScheduleInfo scheduleInfo = (ScheduleInfo) waf.get("scheduleInfo");

			HttpSession session = request.getSession();
			// The session copy of selectUnit is cleared on finishing, as the error paths in init
			// do.
			session.removeAttribute("selectUnit");

			String szOids = (String) waf.get("selectedUnits");

			List listUnitOids = new ArrayList();

			StringTokenizer st = new StringTokenizer(szOids, ",");
			while (st.hasMoreTokens())
			{
				String szOID = st.nextToken();
				// Every selected oid goes into the task, not only the one used to load traps in
				// init; "12,15" gives [12, 15].
				listUnitOids.add(new Long(szOID));
			}

			task.setUnitIdList(listUnitOids);

			long unitGroup = ((Long) waf.get("selectedUnitGroup")).longValue();
			task.setUnitGroup(unitGroup);

			Integer nSelectionType = (Integer) waf.get("selectionType");
			// selectionType 1 chose the units by their family, else by their type, as the page shows both
			Integer nSelectedType = (Integer) waf.get(nSelectionType.intValue() == 1 ? "selectedFamilyType" : "selectedApplianceType");

			if (nSelectionType.intValue() == 1)
			{
				task.setFamilyType(nSelectedType);
			}
			else
			{
				task.setApplianceType(nSelectedType);
			}

			try
			{
				Trace.logInfo("SnmpTrapInfoPage:navigate", "Creating Scheduled task " + szTaskName);

				// A fresh ScheduledTask from the injection service, bound to this server, the
				// user's active domain and the configured task, and flagged visible, configurable,
				// controllable and removable.
				ScheduledTask st1 = GlobalInjectService.getService(ScheduledTask.class);

				st1.setServerId(DSViewServer.getThisServer().getOid());
				st1.setSchedule(scheduleInfo.createSchedule());
				st1.setDomain(User.getThreadUser().getActiveDomain());
				st1.setTask(task);
				st1.setVisible(true);
				st1.setConfigurable(true);
				st1.setControllable(true);
				st1.setRemovable(true);
				st1.setName(szTaskName);
				User u = User.getThreadUser();
				// With no thread user the creator id falls back to -1.
				st1.setCreatorId(u != null ? u.getOid() : -1);

				// The audit entry is written before save is called.
				AuditLogService.log(User.getThreadUser().getActiveDomain(), AuditEvent.EVENT_TASK_ADDED, User.getThreadUser().getName(),
				        new String[] { szTaskName });

				st1.save();

				Trace.logInfo("SnmpTrapInfoPage:navigate", "Successfully added configure trap task " + szTaskName);
			}
			catch (SQLException sqle)
			{
				Trace.logError("SnmpTrapInfoPage:navigate", "Failed to add configure trap task " + szTaskName, sqle);
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));

				// Returning "failed" skips super.navigate, so the base wizard navigation is not
				// run.
				return "failed";
			}

		}
		if (szDir.equals(NAV_BACK))
		{
			String selectUnit = (String) waf.get("selectUnit");
			// Going back republishes selectUnit so the previous page can show the unit choice.
			request.setAttribute("selectUnit", selectUnit);
		}
		// Reached after a successful save, on back, and for any other direction.
		return super.navigate(szDir, request, waf, errors);
	}

}
