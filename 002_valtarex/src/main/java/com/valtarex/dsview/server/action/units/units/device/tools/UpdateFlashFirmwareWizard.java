/*
 * Defines the pages of a wizard that schedules a flash firmware update for one unit. The pages
 * share state through the WizardActionForm, keyed first by "unitOid". The welcome page copies that
 * oid from the request into the form, so later pages read it only from the form.
 * GetCurrentVersionsPage reads the unit's current versions and stores them under
 * "currentVersions": external unit types are queried through the NMM "Data" feature, and the
 * others through an "ampversions" definition. SelectFlashFilesPage offers the firmware files for
 * the unit in the user's active domain. TaskNamePage turns the chosen file oids and the task name
 * into a saved and audited scheduled FlashUpdateTask.
 */
package com.valtarex.dsview.server.action.units.units.device.tools;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.BeanMap;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.DataFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.sched.ScheduleInfo;
import com.valtarex.dsview.server.task.FlashUpdateTask;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Implements a wizard for updating the flash (firmware) on a unit. The following steps are taken: <br>
 * 1. Welcome <br>
 * 2. Read the unit's current version(s) and select file to download <br>
 * 3. Enter task name <br>
 */
public class UpdateFlashFirmwareWizard
{
	// -----------------------------------------
	// NESTED CLASSES
	// -----------------------------------------
	public static class WelcomePage extends WizardPage
	{
		public WelcomePage()
		{
			// do nothing
		}

		@Override
		public void init(
				HttpServletRequest request,
				WizardActionForm waf,
				ActionErrors errors)
		{
			String szUnitOid = (String) waf.get("unitOid");
			// When the form holds an empty oid, the "unitOid" request parameter is used instead
			// and, if present, stored in the form so the later pages can read it from there.
			if (szUnitOid.length() == 0)
			{
				szUnitOid = request.getParameter("unitOid");
				// copy this into the WAF since we'll need it for later steps
				if (szUnitOid != null)
				{
					waf.set("unitOid", szUnitOid);
				}
			}
			try
			{
				// If neither the form nor the request supplied an oid, no "unit" attribute is set
				// and no error is raised.
				if (szUnitOid != null)
				{
					Unit unit = Unit.find(Long.valueOf(szUnitOid).longValue());
					request.setAttribute("unit", unit);
				}
			} catch (SQLException sqle)
			{
				// A database failure adds the global errors.db message and flags the request as in
				// error through WizardAction.markInError.
				errors.add(ActionErrors.GLOBAL_ERROR,
						new ActionError("errors.db"));
				WizardAction.markInError(request);
			}
		}
	}

	public static class SelectFlashFilesPage extends WizardPage
	{
		public SelectFlashFilesPage()
		{
			// do nothing
		}

		@Override
		public void init(
				HttpServletRequest request,
				WizardActionForm waf,
				ActionErrors errors)
		{
			String szUnitOid = (String) waf.get("unitOid");
			try
			{
				// Firmware files are looked up for the unit within the current thread user's
				// active domain.
				long lCurrentUsersDomainId = User.getThreadUser().getActiveDomainId();
				Unit unit = Unit.find(Long.valueOf(szUnitOid).longValue());
				List listOfFiles = FileRecord.getFirmwareFiles(unit,
						lCurrentUsersDomainId);
				// An empty file list stops the page: it logs, adds the nofiles error, flags the
				// request and returns before "availableFlashFiles" is set.
				if (listOfFiles.size() == 0)
				{
					Trace.logError(
							"UpdateFlashFirmwareWizard$SelectFlashFilesPage:init",
							"no firmware files found for the unit");
					errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
							"errors.tasks.flash.update.info.nofiles"));
					WizardAction.markInError(request);
					return;
				}
				// Create a hashmap with the key being the file oid
				// and the value being the file name including the version number.
				// This will be used by the combo box that displays
				// list of firmware files available for update
				HashMap hm = new HashMap();
				Iterator iter = listOfFiles.iterator();

				while (iter.hasNext())
				{
					FileRecord record = (FileRecord) iter.next();
					// Keys are file oids as Long and values are display labels; for example, a
					// file named fw.bin with version 2.1 shows as "fw.bin (2.1)". A repeated oid
					// keeps only the last label.
					hm.put(new Long(record.getOid()),
							record.getName() + " (" + record.getVersion() + ")");
				}
				// The label map is wrapped in a ValueSortedSet built with the current locale and
				// published for the file selection control.
				request.setAttribute("availableFlashFiles", new ValueSortedSet(
						DSViewI18n.getLocale(),
						hm));
			} catch (SQLException sqle)
			{
				Trace.logError(
						"UpdateFlashFirmwareWizard$SelectFlashFilesPage:init",
						"Got sqlexception: " + sqle);
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
						"errors.db"));
				WizardAction.markInError(request);
			} catch (NmmOperationException noe)
			{
				// An NMM failure is reported as errors.internal rather than errors.db.
				Trace.logError(
						"UpdateFlashFirmwareWizard$SelectFlashFilesPage:init",
						"Got nmmoperationexception: " + noe);
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
						"errors.internal"));
				WizardAction.markInError(request);
			}
		}
	}

	public static class GetCurrentVersionsPage extends WizardPage
	{
		private static final String TRACE_CONTEXT = "GetCurrentVersionsPage";

		public GetCurrentVersionsPage()
		{
			// do nothing
		}

		/**
		 * Every failure here is only logged, and the method still returns "selectFlashFiles", so
		 * the file page is shown even when no versions could be read.
		 */
		@Override
		public String action(
				HttpServletRequest request,
				WizardActionForm waf,
				ActionErrors errors)
		{
			String szUnitOid = (String) waf.get("unitOid");
			try
			{
				Unit unit = Unit.find(Long.valueOf(szUnitOid).longValue());
				// Versions are read only for controller units; for any other unit, or when no unit
				// is found, "currentVersions" is left untouched.
				if (unit != null && unit.isController())
				{
					List listCurrentVersions = null;
					String szUnitType = unit.getType();
					// The unit's type string is parsed as an int and checked against the external
					// unit types. External types are queried through the NMM and the rest through
					// the amp definition.
					if (TypeMapping.isExternalType(
							TypeMapping.UNIT_TYPE,
							Integer.parseInt(szUnitType),
							-1L))
					{
						// external (plug-in) appliance. get current versions
						// from the unit via the nmm
						Trace.logInfo(TRACE_CONTEXT, "plug-in appliance");
						listCurrentVersions = getPluginVersions(unit);
					}
					else
					{
						Trace.logInfo(TRACE_CONTEXT, "built-in appliance");
						listCurrentVersions = getBuiltinVersions(unit);
					}
					// Both kinds of list pass through ActionUtils.getFilteredList with the request
					// before being stored in the form.
					listCurrentVersions = ActionUtils.getFilteredList(
							request,
							listCurrentVersions,
							null,
							null);
					waf.set("currentVersions", listCurrentVersions);
				}
			} catch (SQLException sqle)
			{
				Trace.logError(TRACE_CONTEXT, "A database error occurred", sqle);
				// unrecoverable error, continue on to next page
			} catch (Throwable t)
			{
				Trace.logError(TRACE_CONTEXT,
						"Got exception trying to get versions",
						t);
				// unrecoverable error, continue on to next page
			}
			return "selectFlashFiles";
		}

		/**
		 * Fetches both index varbinds and the versionVersion[] table in one Data get; the table is
		 * keyed by bracketed indexes. Each index that is present adds a map with a localized name
		 * and the version found at "[" + index + "]", application first, then boot. For example,
		 * an application index of 2 reads versions.get("[2]"). An NMM error is logged and leaves
		 * the entries added so far.
		 */
		private static List getPluginVersions(Unit unit)
		{
			List listCurrentVersions = new ArrayList();
			Nmm nmm = unit.getNmm();
			// A missing NMM, or one without the Data feature, yields an empty list.
			if (nmm == null || !nmm.isFeatureSupported("Data"))
			{
				Trace.logError(TRACE_CONTEXT, "nmm is null");
				return listCurrentVersions;
			}
			DataFeatureInterface dfi = (DataFeatureInterface) nmm.getFeatureInterface("Data");
			HashSet varbinds = new HashSet();
			varbinds.add("versionBootIndex");
			varbinds.add("versionApplicationIndex");
			varbinds.add("versionVersion[]");
			try
			{
				Object index;
				Map retValues = dfi.get(unit, varbinds);
				Map versions = (Map) retValues.get("versionVersion[]");
				index = null;
				if ((index = retValues.get("versionApplicationIndex")) != null)
				{
					Map appMap = new HashMap(2);
					appMap.put(
							"name",
							DSViewI18n.getResourceBundle().getString(
									"units.device.tools.flash.update.wizard.application"));
					appMap.put("version", (String) versions.get("[" + index + "]"));
					listCurrentVersions.add(appMap);
				}
				if ((index = retValues.get("versionBootIndex")) != null)
				{
					Map bootMap = new HashMap(2);
					bootMap.put("name", DSViewI18n
							.getResourceBundle()
							.getString(
									"units.device.tools.flash.update.wizard.boot"));
					bootMap.put("version", (String) versions.get("[" + index + "]"));
					listCurrentVersions.add(bootMap);
				}
			} catch (NmmOperationException nmmException)
			{
				Trace.logError(TRACE_CONTEXT, "got NmmOperationException"
						+ nmmException);
			}
			return listCurrentVersions;
		}

		/**
		 * Loads the unit's "ampversions" definition and turns its "versions" bean map into a
		 * display list, dropping rows whose name is empty. A failed load or a missing map leaves
		 * the empty list, and anything thrown is logged rather than rethrown.
		 */
		private static List getBuiltinVersions(Unit unit)
		{
			List listCurrentVersions = new ArrayList();
			try
			{
				Amp amp = new Amp();
				amp.setDefinition(unit, "ampversions");
				if (amp.load(true))
				{
					AmpMap ampMap = amp.getAmpMap();
					if (ampMap != null)
					{
						BeanMap bmVersions = ampMap.getBeanMap("versions");
						if (bmVersions != null)
						{
							listCurrentVersions = AmpHelper.createDisplayList(bmVersions);
							AmpHelper.filterDisplayList(
									listCurrentVersions,
									"${!empty name}");
						}
					}
				}
			} catch (Throwable t)
			{
				Trace.logError(TRACE_CONTEXT,
						"Got exception getting builtin versions " + t);
			}
			return listCurrentVersions;
		}
	}

	public static class TaskNamePage extends WizardPage
	{
		public TaskNamePage()
		{
			// do nothing
		}

		/**
		 * Only the NAV_NEXT direction builds and saves the task; every other direction defers to
		 * the base WizardPage navigation.
		 */
		@Override
		public String navigate(
				String szDir,
				HttpServletRequest request,
				WizardActionForm waf,
				ActionErrors errors)
		{
			if (szDir.equals(NAV_NEXT))
			{

				String szUnitOid = (String) waf.get("unitOid");
				String szTaskName = (String) waf.get("name");
				// "selectedFlashFiles" is a comma-separated string of file oids; for example,
				// "12,15" becomes [12, 15] as Longs further down.
				String szFlashFileOids = (String) waf.get("selectedFlashFiles");

				// type of info for the one and only task we have, the flash upgrade
				FlashUpdateTask task = new FlashUpdateTask();
				// first set the unit oid
				List listUnitOids = new ArrayList();
				// The task targets a single unit, given as a one-element list of Long.
				listUnitOids.add(new Long(szUnitOid));
				task.setUnitIdList(listUnitOids);
				// get the appliance type of the unit
				try
				{
					Unit unit = Unit.find(Long.valueOf(szUnitOid).longValue());
					// A missing unit returns "failed" with errors.unit.notfound before anything is
					// saved.
					if (unit == null)
					{
						Trace.logError(
								"UpdateFlashFirmwareWizard:TaskNamePage:navigate",
								"Cannot find unit");
						errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
								"errors.unit.notfound"));
						return "failed";
					}

					// The appliance type stored on the task is the unit's type string converted to
					// an Integer.
					task.setApplianceType(new Integer(unit.getType()));
				} catch (SQLException sqle)
				{
					Trace.logError(
							"UpdateFlashFirmwareWizard:TaskNamePage:navigate",
							"Failed to find unit " + szTaskName,
							sqle);
					errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
					return "failed";
				}
				// parse the flash file oids and set those into the task
				List listFlashOids = new ArrayList();
				// StringTokenizer skips empty tokens, so "12,,15" still yields exactly two oids.
				StringTokenizer st = new StringTokenizer(szFlashFileOids, ",");
				while (st.hasMoreTokens())
				{
					String szOid = st.nextToken();
					listFlashOids.add(new Long(szOid));
				}
				task.setFileRecordIdList(listFlashOids);
				// now that we have the task specific information, build up all the
				// other information needed by ScheduledTask
				ScheduleInfo scheduleInfo = new ScheduleInfo();
				try
				{
					Trace.logInfo("UpdateFlashFirmwareWizard:init",
							"Creating flash update task " + szTaskName);
					// The ScheduledTask comes from GlobalInjectService. It is bound to this
					// server, the current user's active domain and the user as creator, with a
					// schedule from a freshly constructed ScheduleInfo.
					ScheduledTask scheduledTask = GlobalInjectService.getService(ScheduledTask.class);
					scheduledTask.setServerId(DSViewServer.getThisServer().getOid());
					scheduledTask.setSchedule(scheduleInfo.createSchedule());
					scheduledTask.setDomain(User.getThreadUser().getActiveDomain());
					scheduledTask.setCreator(User.getThreadUser());
					scheduledTask.setTask(task);
					scheduledTask.setVisible(true);
					scheduledTask.setConfigurable(true);
					scheduledTask.setControllable(true);
					scheduledTask.setRemovable(true);
					scheduledTask.setName(szTaskName);
					scheduledTask.setMultiunitoperation(true);

					// The audit event is written only after the save succeeds. A save SQLException
					// returns "failed" with errors.db and leaves no audit record.
					scheduledTask.save();
					Trace.logInfo("UpdateFlashFirmwareWizard:init",
							"Successfully added flash update task "
									+ szTaskName);
					// success, proceed to next page
					AuditLogService.log(
							User.getThreadUser().getActiveDomain(),
							AuditEvent.EVENT_TASK_ADDED,
							User.getThreadUser().getName(),
							new String[] { szTaskName });

					return "success";
				} catch (SQLException sqle)
				{
					Trace.logError(
							"UpdateFlashFirmwareWizard:TaskNamePage:navigate",
							"Failed to add update flash task " + szTaskName,
							sqle);
					errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
					return "failed";
				}
			}
			else
			{
				return super.navigate(szDir, request, waf, errors);
			}
		}
	}
}
