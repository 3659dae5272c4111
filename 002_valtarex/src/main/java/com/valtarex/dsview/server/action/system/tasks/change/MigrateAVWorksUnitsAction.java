/*
 * Prepares and reads the form for a scheduled migration task. taskInit lists units from the
 * overridden getConfigurableUnits, which narrows the inherited list to units ready for migration.
 * It then lists firmware files for the first selected unit and, on first initialisation, copies
 * the task's secure-mode, discovery and login fields into the form. taskStart writes the posted
 * unit OIDs, at most one image file, and the checkbox and text fields back onto the task. Each
 * lookup reports failure by marking the request in error, which taskInit checks after every step.
 */
package com.valtarex.dsview.server.action.system.tasks.change;

import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.task.AVWorksMigrationTask;
import com.valtarex.dsview.server.task.UnitProcessingTask;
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

public class MigrateAVWorksUnitsAction extends PropertyChangeAction
{

	@Override
	public void taskInit(
		ScheduledTask task,
		DynaActionForm daf,
		ActionErrors errors,
		HttpServletRequest request,
		boolean bInitializeForm)
	{
		AVWorksMigrationTask migrateTask = (AVWorksMigrationTask) task.getTask();

		// set up the available units list
		Map hmAvailableUnits =
			getConfigurableUnits(
				migrateTask,
				errors,
				request,
				2);
		// The overridden getConfigurableUnits below runs here, so the available list already
		// excludes units that cannot be migrated.
		if (isInError(request))
		{
			return;
		}
		ValueSortedSet availableUnits =
			new ValueSortedSet(DSViewI18n.getLocale(), hmAvailableUnits);

		List selectedUnits = migrateTask.getUnitIdList();
		if (selectedUnits == null)
		{
			selectedUnits = new ArrayList();
		}

		// In read-only mode only the selected unit names go on the request; the form's unit fields
		// stay unset.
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
			getFlashFileMap(request, errors, selectedUnits);
		// An empty unit selection makes getFlashFileMap mark the request in error, so a task with
		// no units stops here before the file lists or the option fields are set.
		if (isInError(request))
		{
			return;
		}
		ValueSortedSet availableFlashFiles =
			new ValueSortedSet(DSViewI18n.getLocale(), hmAvailableFlashFiles);

		List selectedFlashFiles = migrateTask.getImageList();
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

		if (bInitializeForm)
		{
			daf.set("secureMode", Boolean.valueOf(migrateTask.getSecureMode()));
			daf.set("discoverDefaultName", Boolean.valueOf(migrateTask.getDiscoverDefaultName()));
			daf.set("discoverMergeSameName", Boolean.valueOf(migrateTask.getDiscoverMergeSameName()));
			daf.set("username", migrateTask.getUsername());
			daf.set("password", migrateTask.getPassword());
		}
	}

	@Override
	public void taskStart(
		ScheduledTask task,
		DynaActionForm daf,
		ActionErrors errors,
		HttpServletRequest request)
	{
		DSViewI18n.getResourceBundle();
		AVWorksMigrationTask migrateTask = (AVWorksMigrationTask) task.getTask();

		// get units from the form
		String szNewSelectedUnits = (String) daf.get("newUnits");
		List selectedUnits = new ArrayList();
		// For example "7,21" in newUnits becomes [7L, 21L]; each token must parse as a long.
		StringTokenizer st = new StringTokenizer(szNewSelectedUnits, ",");
		while (st.hasMoreTokens())
		{
			String szOID = st.nextToken();
			selectedUnits.add(new Long(szOID));
		}
		migrateTask.setUnitIdList(selectedUnits);
		daf.set("selectedUnits", selectedUnits);

		// get flash image files from the form
		String szNewSelectedFiles = (String) daf.get("newFlashFiles");
		List selectedFiles = new ArrayList();
		StringTokenizer st1 = new StringTokenizer(szNewSelectedFiles, ",");
		while (st1.hasMoreTokens())
		{
			String szOID = st1.nextToken();
			// Unlike unit OIDs, file tokens are kept as strings.
			selectedFiles.add(szOID);
		}
		// More than one image is rejected with an error on the newFlashFiles field. The method
		// then returns without setting the image list or the later fields and without calling
		// task.setTask, although the unit list has already been set on the task.
		if (selectedFiles.size() > 1)
		{
			errors.add(
				"newFlashFiles",
				new ActionError("error.migration.task.flash.files.exceeded"));
			return;
		}
		migrateTask.setImageList(selectedFiles);
		daf.set("selectedFlashFiles", selectedFiles);

		// get the secure mode value from the form
		Boolean booleanSecureMode = (Boolean) daf.get("secureMode");
		// Only the presence of a value decides the flag: any non-null Boolean sets secure mode
		// true and null sets it false, and the two discovery flags below follow the same rule.
		if(booleanSecureMode!=null)
		{
		    migrateTask.setSecureMode(true);
		}
		else
		{
			migrateTask.setSecureMode(false);
		}
		
		// get the default names discovery value from the form
		Boolean booleanDefaultNames = (Boolean) daf.get("discoverDefaultName");
		if(booleanDefaultNames!=null)
		{
		    migrateTask.setDiscoverDefaultName(true);
		}
		else
		{
			migrateTask.setDiscoverDefaultName(false);
		}

        // get the discover merge same name value from the form
        Boolean booleanMergeNames = (Boolean) daf.get("discoverMergeSameName");
        if(booleanMergeNames!=null)
        {
            migrateTask.setDiscoverMergeSameName(true);
        }
        else
        {
            migrateTask.setDiscoverMergeSameName(false);
        }

        // get the username from the form
		String szUsername = (String) daf.get("username");
		migrateTask.setUsername(szUsername);
		
		// get the password from the form
		String szPassword = (String) daf.get("password");
		migrateTask.setPassword(szPassword);

		task.setTask(migrateTask);
	}

	@Override
	protected Map getConfigurableUnits(UnitProcessingTask task,ActionErrors errors,HttpServletRequest request,int nRightId)
	{
		// The inherited method builds the OID-to-name map, and this loop then removes entries in
		// place through the iterator, which is how entries can be deleted from a keySet while
		// iterating it.
		Map hmUnitOids=super.getConfigurableUnits(task, errors, request, nRightId);
		 
		//find out which unit should be displayed
		try
		{
			Iterator iter=hmUnitOids.keySet().iterator();
			while(iter.hasNext())
			{
				Long longOid=(Long)iter.next();
				Unit unit=Unit.find(longOid.longValue());
				// A unit is dropped if it cannot be found, has no Nmm, has an Nmm that does not
				// support "Migration", or has a migration status other than 1; the checks run in
				// that order so getNmm is only called on a found unit.
				if(unit==null)
				{
					iter.remove();
					continue;
				}
				Nmm nmm=unit.getNmm();
				if(nmm==null)
				{
					iter.remove();
					continue;
				}
				if(nmm.isFeatureSupported("Migration")==false)
				{
					iter.remove();
					continue;
				}
				if(unit.getMigrationStatus()!=1)
				{
					//only units with migration status 1 are kept
					iter.remove();
				}
			}
			
		}
		catch(SQLException sqle)
		{
			// On a database error the request is marked in error, but the map is still returned
			// with only the units checked so far filtered out.
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
			markInError(request);
		}
		
		
		return hmUnitOids;
	}
	// return a map of name and version for the firmware files associated with the first selected
	// unit and the current domain ID of the user. If the map comes back empty -- or if we still
	// have an error when it returns, we can be certain that no firmware files are available.

	public Map getFlashFileMap(HttpServletRequest request, ActionErrors errors,List selectedUnits)
	{

		// Each early exit logs, adds the nofiles error, marks the request and returns this map
		// empty.
		HashMap hm = new HashMap();
		if (selectedUnits.isEmpty())
		{
			Trace.logError("MigrateAVWorksUnitsAction:getFlashFileMap","no selected units");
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
			// Only the first selected unit decides which firmware files are offered.
			Long unitOid = (Long) selectedUnits.get(0);
			Unit unit =
				Unit.find(unitOid.longValue());
			if (unit == null)
			{
				Trace.logError("MigrateAVWorksUnitsAction:getFlashFileMap",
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
				Trace.logError("MigrateAVWorksUnitsAction:getFlashFileMap",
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
				// Values are display labels made of the name plus the version in parentheses, e.g.
				// "img (3.0)" for a file named img at version 3.0.
				hm.put(
					new Long(record.getOid()),
					record.getName() + " (" + record.getVersion() + ")");
			}
		}
		catch (SQLException sqle)
		{
			// A database error adds errors.db and an NMM error adds errors.internal; either way
			// the map is returned as built so far.
			Trace.logError("MigrateAVWorksUnitsAction:getFlashFileMap",
				"got SQLException: " + sqle);
			errors.add(
				ActionErrors.GLOBAL_ERROR,
				new ActionError("errors.db"));
			markInError(request);
		}
		catch (NmmOperationException noe)
		{
			Trace.logError("MigrateAVWorksUnitsAction:getFlashFileMap",
				"got NmmOperationException: " + noe);
			errors.add(
				ActionErrors.GLOBAL_ERROR,
				new ActionError("errors.internal"));
			markInError(request);
		}
		return hm;
	}
}
