/*
 * Builds and reads the form for a scheduled firmware flash task. taskInit loads the units the user
 * may configure. It then loads the firmware files for the first selected unit. Both lists go into
 * the form, or into the request as name sets for a read-only view, and taskInit stops at the first
 * step that marks the request in error. taskStart parses the comma-separated unit and file OIDs
 * posted back and stores them as Long lists on the task and the form. getFlashFileMap reports
 * every failure through errors plus the request's error mark.
 */
package com.valtarex.dsview.server.action.system.tasks.change;

import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.task.FlashUpdateTask;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.DynaActionForm;

public class FlashUpdateAction extends PropertyChangeAction
{

	@Override
	public void taskInit(
		ScheduledTask task,
		DynaActionForm daf,
		ActionErrors errors,
		HttpServletRequest request,
		boolean bInitializeForm)
	{
		FlashUpdateTask updateTask = (FlashUpdateTask) task.getTask();

		// set up the available units list
		Map hmAvailableUnits =
			getConfigurableUnits(
				updateTask,
				errors,
				request,
				2);
		// getConfigurableUnits reports failure by marking the request, not through its return
		// value, so the flag is checked before the map is used.
		if (isInError(request))
		{
			return;
		}
		ValueSortedSet availableUnits =
			new ValueSortedSet(DSViewI18n.getLocale(), hmAvailableUnits);

		List selectedUnits = updateTask.getUnitIdList();
		if (selectedUnits == null)
		{
			selectedUnits = new ArrayList();
		}

		// In read-only mode only the names of the already selected units are needed, so they go on
		// the request and the form's unit fields are left unset.
		if (request.getAttribute("readonly") == Boolean.TRUE)
		{
			request.setAttribute(
				"selectedUnitNames",
				filteredTreeSet(availableUnits, selectedUnits));
		}
		else
		{
			daf.set("availableUnits", availableUnits);
			daf.set("selectedUnits", selectedUnits);
		}

		// set up the available flash file list
		Map hmAvailableFlashFiles =
			getFlashFileMap(updateTask, request, errors, selectedUnits);
		// With no units selected, getFlashFileMap marks the request in error, so a task without
		// units returns here before the file lists or flashUpdateTask reach the form.
		if (isInError(request))
		{
			return;
		}
		ValueSortedSet availableFlashFiles =
			new ValueSortedSet(DSViewI18n.getLocale(), hmAvailableFlashFiles);

		List selectedFlashFiles = updateTask.getFileRecordIdList();
		if (selectedFlashFiles == null)
		{
			selectedFlashFiles = new ArrayList();
		}

		if (request.getAttribute("readonly") == Boolean.TRUE)
		{
			request.setAttribute(
				"selectedFileNames",
				filteredTreeSet(availableFlashFiles, selectedFlashFiles));
		}
		else
		{
			daf.set("availableFlashFiles", availableFlashFiles);
			daf.set("selectedFlashFiles", selectedFlashFiles);
		}

		// flashUpdateTask is placed in the form only on first initialisation, so a redisplay keeps
		// whatever the form already holds.
		if (bInitializeForm)
		{
			daf.set("flashUpdateTask", updateTask);
		}
	}

	@Override
	public void taskStart(
		ScheduledTask task,
		DynaActionForm daf,
		ActionErrors errors,
		HttpServletRequest request)
	{
		FlashUpdateTask updateTask = (FlashUpdateTask) task.getTask();
		FlashUpdateTask taskFromForm =
			(FlashUpdateTask) daf.get("flashUpdateTask");

		// get units from the form
		String szNewSelectedUnits = (String) daf.get("newUnits");
		// newUnits is a comma-separated OID list; for example "12,40" becomes [12L, 40L], and each
		// token must parse as a long.
		List selectedUnits = new ArrayList();
		StringTokenizer st = new StringTokenizer(szNewSelectedUnits, ",");
		while (st.hasMoreTokens())
		{
			String szOID = st.nextToken();
			selectedUnits.add(new Long(szOID));
		}
		// The parsed list replaces the task's units outright and is mirrored into the form so a
		// redisplay shows the same selection.
		updateTask.setUnitIdList(selectedUnits);
		daf.set("selectedUnits", selectedUnits);

		// get flash image files from the form
		String szNewFlashFiles = (String) daf.get("newFlashFiles");
		List selectedFlashFiles = new ArrayList();
		StringTokenizer st1 = new StringTokenizer(szNewFlashFiles, ",");
		while (st1.hasMoreTokens())
		{
			String szOID = st1.nextToken();
			selectedFlashFiles.add(new Long(szOID));
		}
		updateTask.setFileRecordIdList(selectedFlashFiles);
		daf.set("selectedFlashFiles", selectedFlashFiles);

		task.setTask(updateTask);
	}

	// return a map of name and version for the firmware files associated with the first selected
	// unit and the current domain ID of the user. If the map comes back empty -- or if we still
	// have an error when it returns, we can be certain that no firmware files are available.

	public Map getFlashFileMap(
		FlashUpdateTask updateTask,
		HttpServletRequest request,
		ActionErrors errors,
		List selectedUnits)
	{

		// Each early exit logs, adds the shared nofiles error, marks the request and returns this
		// map empty, so callers only need to test isInError.
		HashMap hm = new HashMap();
		if (selectedUnits.isEmpty())
		{
			Trace.logError(
				"FlashUpdateAction:getFlashFileMap",
				"no selected units");
			errors.add(
				ActionErrors.GLOBAL_ERROR,
				new ActionError("errors.tasks.flash.update.info.nofiles"));
			markInError(request);
			return hm;
		}
		long lCurrentUsersDomainId =
			User.getThreadUser().getActiveDomainId();
		try
		{
			// Only the first selected unit decides which firmware files are offered, however many
			// units are selected.
			Long unitOid = (Long) selectedUnits.get(0);
			Unit unit =
				Unit.find(unitOid.longValue());
			if (unit == null)
			{
				Trace.logError(
					"FlashUpdateAction:getFlashFileMap",
					"unit is null");
				errors.add(
					ActionErrors.GLOBAL_ERROR,
					new ActionError(
						"errors.tasks.flash.update.info.nofiles"));
				markInError(request);
				return hm;
			}
			List listOfFiles =
				FileRecord.getFirmwareFiles(
					unit,
					lCurrentUsersDomainId);
			if (listOfFiles.size() == 0)
			{
				Trace.logError(
					"FlashUpdateAction:getFlashFileMap",
					"no firmware files found for unit");
				errors.add(
					ActionErrors.GLOBAL_ERROR,
					new ActionError(
						"errors.tasks.flash.update.info.nofiles"));
				markInError(request);
				return hm;
			}
			Iterator iter = listOfFiles.iterator();
			while (iter.hasNext())
			{
				FileRecord record = (FileRecord) iter.next();
				// Keys are file OIDs and values are display labels; a record named fw with version
				// 2.1 becomes "fw (2.1)".
				hm.put(
					new Long(record.getOid()),
					record.getName() + " (" + record.getVersion() + ")");
			}
		}
		catch (SQLException sqle)
		{
			// Database and NMM failures use their own error keys instead of nofiles, and the
			// method then falls through to return hm as built so far.
			Trace.logError(
				"FlashUpdateAction:getFlashFileMap",
				"got SQLException: " + sqle);
			errors.add(
				ActionErrors.GLOBAL_ERROR,
				new ActionError("errors.db"));
			markInError(request);
		}
		catch (NmmOperationException noe)
		{
			Trace.logError(
				"FlashUpdateAction:getFlashFileMap",
				"got NmmOperationException: " + noe);
			errors.add(
				ActionErrors.GLOBAL_ERROR,
				new ActionError("errors.internal"));
			markInError(request);
		}
		return hm;
	}
}
