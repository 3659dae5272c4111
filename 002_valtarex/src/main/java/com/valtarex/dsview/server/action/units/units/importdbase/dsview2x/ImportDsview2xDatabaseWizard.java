/*
 * Runs a multi-page wizard that uploads a backup archive, saves it to a temporary file, collects
 * import options and then imports the archive one step per call to the import page. Every piece of
 * state lives in the WizardActionForm under the FORM_* keys: the wizard state number, the
 * temporary file, the options Properties, the parsed archive and a map of added objects keyed by
 * category. Each ImportDatabasePage.action call runs the step for the current state, stores the
 * next state and a status message key, and returns the importDatabase forward. Any failing step
 * calls reset and returns the failed forward. The static TransactionManager is shared by every
 * step; each step begins and ends its own transaction, and some steps also hold the exclusive
 * semaphore from DBSyncService.
 */
package com.valtarex.dsview.server.action.units.units.importdbase.dsview2x;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.db.DbConsistency;
import com.valtarex.dsview.server.db.symmetricds.DBSyncService;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.importer.ImportHelper;
import com.valtarex.dsview.server.service.importer.ImportService;
import com.valtarex.dsview.server.service.importer.dsview2x.DSView2xArchive;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class ImportDsview2xDatabaseWizard extends WizardAction
{
	/**
	 * Static and injected, so one manager is shared by every page class and request. Each import
	 * step brackets its own work with begin and end instead of spanning the whole wizard.
	 */
	@Inject protected static TransactionManager tranz;

	/**
	 * Keys into the WizardActionForm. They are shared by init, the page classes and reset, so
	 * renaming one means changing every reader and writer of that key.
	 */
	private static final String FORM_ALLOW_NAME_MERGE = "allowNameMerge";
	private static final String FORM_IMPORT_SYSTEM_SETTINGS = "applySystemSettings";
	private static final String FORM_ALLOW_DEFAULT_NAMES = "allowDefaultNames";
	private static final String FORM_NAMES_TO_IGNORE = "namesToIgnore";
	private static final String FORM_ADD_AD_DOMAINS = "addAdDomains";
	private static final String FORM_WIZARD_STATE = "wizardState";
	private static final String FORM_SELECTED_FILE = "selectedFile";
	private static final String FORM_TEMPORARY_FILE = "temporaryFile";
	private static final String FORM_DSVIEW2XARCHIVE = "dsview2xArchive";
	private static final String FORM_STATUS_MSG = "statusMsg";
	private static final String FORM_OPTIONS = "options";
	private static final String FORM_ADDED_OBJECTS = "addedObjects";

	/**
	 * Forward names returned from navigate and action. NAVIGATE_IMPORT_DBASE is returned after
	 * each successful intermediate step so that the next state runs on the next call.
	 */
	private static final String NAVIGATE_SUCCESS = "success";
	private static final String NAVIGATE_FAILED = "failed";
	private static final String NAVIGATE_IMPORT_DBASE = "importDatabase";
	private static final String NAVIGATE_WELCOME = "welcome";

	/**
	 * The run order is not the numeric order: 1, 2, 3, 6, then 4 only when system settings were
	 * chosen, then 5 and 7. STATE_START has no case in action, so it falls to the welcome branch.
	 */
	private static final int STATE_START = 0;
	private static final int STATE_LOAD_BACKUP_FILE = 1;
	private static final int STATE_IMPORT_USERS = 2;
	private static final int STATE_IMPORT_UNITS = 3;
	private static final int STATE_IMPORT_SYSTEM_SETTINGS = 4;
	private static final int STATE_LOG_EVENTS = 5;
	private static final int STATE_IMPORT_ACCESS_RIGHTS = 6;
	private static final int STATE_DB_CONSISTENCY = 7;

	// Maximum amount of time to wait in milliseconds to aquire the exclusive lock on the database
	private static final long AQUIRE_LOCK_WAIT_TIME = 120000;

	// Minimum amount of time each wizard state must execute in milliseconds
	// Used to force wizard to take at least a few seconds between each state so
	// that the user can actually see the status updated on screen
	private static final long MIN_STATE_EXECUTION_TIME = 2000;

	/**
	 * Runs before the pages and seeds the form. Name merging starts checked, and the state starts
	 * at STATE_START so the import page cannot run a step until a file has been uploaded.
	 */
	public void init(final ActionMapping mapping, final ActionForm form, final ActionErrors ae, final HttpServletRequest request)
	{
		Trace.logInfo("ImportDsview2xDatabaseWizard:init", "Entered");

		final WizardActionForm waf = (WizardActionForm)form;
		waf.set(FORM_ALLOW_NAME_MERGE, Boolean.TRUE);
		waf.set(FORM_WIZARD_STATE, new Integer(STATE_START));
	}

	/**
	 * The first page. On Next it copies the uploaded file to a temporary file and arms the first
	 * import state.
	 */
	public static class SelectFilePage extends WizardPage
	{
		public String navigate(final String szDirection, final HttpServletRequest request, final WizardActionForm waf, final ActionErrors ae)
		{
			// Back and other directions go straight to the base class, so no upload is read and
			// the state is left unchanged.
			if(!szDirection.equals(NAV_NEXT))
				return super.navigate(szDirection, request, waf, ae);

			Trace.logInfo("ImportDsview2xDatabaseWizard$SelectfilePage:navigate", "Entered for forward navigation");
			FileOutputStream fos = null;
			File file = null;

			FormFile ffBackupFile = null;
			InputStream is = null;
			try
			{
				ffBackupFile = (FormFile)waf.get(FORM_SELECTED_FILE);
				is = ffBackupFile.getInputStream();

				Trace.logInfo("ImportDsview2xDatabaseWizard$SelectfilePage:navigate", "Selected filename to upload is " + ffBackupFile.getFileName() + " with a file length of " + ffBackupFile.getFileSize());
				// An empty upload is rejected before any temporary file is created. The stored
				// state is not touched in this branch.
				if(ffBackupFile.getFileSize() == 0)
				{
					Trace.logInfo("ImportDsview2xDatabaseWizard$SelectfilePage:navigate", "The selected file is not valid because the length is 0");
					ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.file.not.valid"));
					return NAVIGATE_FAILED;
				}
				// With a null suffix the JDK uses ".tmp" and the default temporary directory, so
				// the name is unique for each upload.
				file = File.createTempFile("backup", null);
				fos = new FileOutputStream(file);

				Trace.logInfo("ImportDsview2xDatabaseWizard$SelectfilePage:navigate", "Writing selected file to temporary file named " + file.getName() + " at path location " + file.getAbsolutePath());
				// Copies in 4096-byte chunks. read returns -1 at end of stream, and only
				// nBytesRead bytes are written, so a short final read such as 1000 bytes does not
				// write stale buffer contents.
				int nBytesRead = 0;
				byte[] abyDataToWrite = new byte[4096];
				while((nBytesRead = is.read(abyDataToWrite)) != - 1)
				{
					fos.write(abyDataToWrite, 0, nBytesRead);
				}
				fos.flush();

				// Acts as a fallback in case loadBackupFile never runs. That step deletes the file
				// itself after parsing.
				file.deleteOnExit();
				Trace.logInfo("ImportDsview2xDatabaseWizard$SelectfilePage:navigate", "The selected file was successfully saved to a temporary file");
				// The stored File and STATE_LOAD_BACKUP_FILE are what the import page reads on its
				// first call, and the status key shows the loading message meanwhile.
				waf.set(FORM_TEMPORARY_FILE, file);
				waf.set(FORM_WIZARD_STATE, new Integer(STATE_LOAD_BACKUP_FILE));
				waf.set(FORM_STATUS_MSG, "units.tools.importdbase.dsview2x.importDatabase.status.1");
				return super.navigate(szDirection, request, waf, ae);
			}
			catch(FileNotFoundException fnfe)
			{
				Trace.logError("ImportDsview2xDatabaseWizard$SelectfilePage:navigate", "Selected file not found", fnfe);

				ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.file.not.found"));
				waf.set(FORM_WIZARD_STATE, new Integer(STATE_START));
				return NAVIGATE_FAILED;
			}
			catch(IOException ioe)
			{
				Trace.logError("ImportDsview2xDatabaseWizard$SelectfilePage:navigate", "Error reading or writing backup file", ioe);

				ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.file.upload.failed"));
				waf.set(FORM_WIZARD_STATE, new Integer(STATE_START));
				return NAVIGATE_FAILED;
			}
			finally
			{
				// Both streams are closed on every path, including the early zero-length return.
				// Close errors are swallowed so they cannot replace the forward already chosen.
				if(fos != null)
				{
					try
					{
						fos.close();
					}
					catch(Exception ex)
					{
					}
				}
				if(is != null)
				{
					try
					{
						is.close();
					}
					catch(Exception ex)
					{
					}
				}
			}
		}
	}

	/**
	 * The options page. On Next it copies the form's checkbox and text values into a Properties
	 * object that loadBackupFile and each import step later pass to the import service.
	 */
	public static class SelectOptionsPage extends WizardPage
	{
		public String navigate(final String szDirection, final HttpServletRequest request, final WizardActionForm waf, final ActionErrors ae)
		{
			if(!szDirection.equals(NAV_NEXT))
				return super.navigate(szDirection, request, waf, ae);

			Trace.logInfo("ImportDsview2xDatabaseWizard$SelectOptionsPage:navigate", "Entered for forward navigation");

			Properties properties = new Properties();
			// Boolean values are stored as the strings "true" or "false" under the property names
			// the import code reads.
			properties.setProperty("MergeNames", ((Boolean)waf.get(FORM_ALLOW_NAME_MERGE)).toString());
			properties.setProperty("AllowDefaultNames", ((Boolean)waf.get(FORM_ALLOW_DEFAULT_NAMES)).toString());
			properties.setProperty("ApplySystemSettings", ((Boolean)waf.get(FORM_IMPORT_SYSTEM_SETTINGS)).toString());
			properties.setProperty("AddAdDomains", ((Boolean)waf.get(FORM_ADD_AD_DOMAINS)).toString());
			properties.setProperty("NamesToIgnore", (String)waf.get(FORM_NAMES_TO_IGNORE));

			waf.set(FORM_OPTIONS, properties);
			return super.navigate(szDirection, request, waf, ae);
		}

		/**
		 * Runs only for Next. A null or empty ignore list is accepted as is; otherwise parseNames
		 * returning null means the list could not be parsed, and the error is attached to the
		 * namesToIgnore field.
		 */
		public void validate(final String szNav, final HttpServletRequest request, final WizardActionForm waf, final ActionErrors errors)
		{
			if(!szNav.equals(NAV_NEXT))
				return;

			Trace.logInfo("ImportDsview2xDatabaseWizard$SelectionOptionsPage.validate", "Entered for forward navigation");

			String szNamesToIgnore = (String)waf.get(FORM_NAMES_TO_IGNORE);
			if(szNamesToIgnore == null || szNamesToIgnore.length() == 0)
			{
				Trace.logInfo("ImportDsview2xDatabaseWizard$SelectionOptionsPage.validate", "Names to ignore list is empty so skipping validation");
				return;
			}

			if(DSView2xArchive.parseNames(szNamesToIgnore) == null)
			{
				Trace.logInfo("ImportDsview2xDatabaseWizard$SelectionOptionsPage.validate", "Names to ignore list failed validation");
				errors.add(FORM_NAMES_TO_IGNORE, new ActionError("units.tools.importdbase.dsview2x.selectOptions.namesToIgnore.error"));
			}
		}
	}

	/**
	 * The page that is called repeatedly while the import runs. Each call advances the state
	 * machine held in FORM_WIZARD_STATE by one step.
	 */
	public static class ImportDatabasePage extends WizardPage
	{
		public String action(final HttpServletRequest request, final WizardActionForm waf, final ActionErrors ae)
		{
			Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:action", "Entered");

			try
			{
				// Checked on every call, before any step runs, so a user who is not a top-level
				// domain member cannot resume a half-finished import. The form is reset first, so
				// that user has to start over.
				if(!(User.getThreadUser().isTopLevelDomainMember()))
				{
					Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:action", "Unauthorized user");
					reset(waf);
					ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
					return NAVIGATE_FAILED;
				}
			}
			catch(SQLException sqle)
			{
				Trace.logError("ImportDsview2xDatabaseWizard$ImportDatabasePage:action", "Database error", sqle);
				reset(waf);
				ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
				return NAVIGATE_FAILED;
			}

			// Record the time at which this state starts so we can see if we need to
			// pause at the end of the state before moving to the next state in order
			// to give the user a chance to see the activity and progress going on
			long lStartTime = System.currentTimeMillis();

			String szDestAction = "";
			// The state number was written by SelectFilePage or by the previous call of this
			// method.
			final int nState = ((Integer)waf.get(FORM_WIZARD_STATE)).intValue();
			switch(nState)
			{
				case STATE_LOAD_BACKUP_FILE:
				{
					Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:action", "Load backup file state started");

					if(loadBackupFile(request, waf, ae))
					{
						// The map is created only after the archive has loaded. Later steps add a
						// list to it per category, and setTotalsToDisplay and logEvents read those
						// lists back.
						final HashMap hmAddedObjects = new HashMap();
						waf.set(FORM_ADDED_OBJECTS, hmAddedObjects);

						szDestAction = NAVIGATE_IMPORT_DBASE;
						waf.set(FORM_WIZARD_STATE, new Integer(STATE_IMPORT_USERS));
						waf.set(FORM_STATUS_MSG, "units.tools.importdbase.dsview2x.importDatabase.status.2");
					}
					else
					{
						reset(waf);
						szDestAction = NAVIGATE_FAILED;
					}
					break;
				}
				case STATE_IMPORT_USERS:
				{
					Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:action", "Import users state started");
					if(importUsers(request, waf, ae))
					{
						szDestAction = NAVIGATE_IMPORT_DBASE;
						waf.set(FORM_WIZARD_STATE, new Integer(STATE_IMPORT_UNITS));
						waf.set(FORM_STATUS_MSG, "units.tools.importdbase.dsview2x.importDatabase.status.3");
					}
					else
					{
						reset(waf);
						szDestAction = NAVIGATE_FAILED;
					}
					break;
				}
				case STATE_IMPORT_UNITS:
				{
					Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:action", "Import units state started");
					if(importUnits(request, waf, ae))
					{
						szDestAction = NAVIGATE_IMPORT_DBASE;
						// Units are followed by access rights, which come before the optional
						// settings step, so access rights are imported after the units have been
						// added.
						waf.set(FORM_WIZARD_STATE, new Integer(STATE_IMPORT_ACCESS_RIGHTS));
						waf.set(FORM_STATUS_MSG, "units.tools.importdbase.dsview2x.importDatabase.status.6");
					}
					else
					{
						reset(waf);
						szDestAction = NAVIGATE_FAILED;
					}
					break;
				}
				case STATE_IMPORT_SYSTEM_SETTINGS:
				{
					Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:action", "Import system settings state started");
					if(importSystemSettings(request, waf, ae))
					{
						szDestAction = NAVIGATE_IMPORT_DBASE;
						waf.set(FORM_WIZARD_STATE, new Integer(STATE_LOG_EVENTS));
						waf.set(FORM_STATUS_MSG, "units.tools.importdbase.dsview2x.importDatabase.status.5");
					}
					else
					{
						reset(waf);
						szDestAction = NAVIGATE_FAILED;
					}
					break;
				}
				case STATE_LOG_EVENTS:
				{
					Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:action", "Log events state started");
					if(logEvents(request, waf, ae))
					{
						szDestAction = NAVIGATE_IMPORT_DBASE;
						waf.set(FORM_WIZARD_STATE, new Integer(STATE_DB_CONSISTENCY));
						waf.set(FORM_STATUS_MSG, "units.tools.importdbase.dsview2x.importDatabase.status.7");
					}
					else
					{
						reset(waf);
						szDestAction = NAVIGATE_FAILED;
					}
					break;
				}
				case STATE_IMPORT_ACCESS_RIGHTS:
				{
					Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:action", "Import access rights state started");
					if(importAccessRights(request, waf, ae))
					{
						szDestAction = NAVIGATE_IMPORT_DBASE;
						// Chooses between the settings step and going straight to event logging,
						// based on the options-page checkbox. Both branches then reach
						// STATE_LOG_EVENTS.
						if( ((Boolean) waf.get(FORM_IMPORT_SYSTEM_SETTINGS)).booleanValue() == true)
						{
							waf.set(FORM_WIZARD_STATE, new Integer(STATE_IMPORT_SYSTEM_SETTINGS));
							waf.set(FORM_STATUS_MSG, "units.tools.importdbase.dsview2x.importDatabase.status.4");
						}
						else
						{
							waf.set(FORM_WIZARD_STATE, new Integer(STATE_LOG_EVENTS));
							waf.set(FORM_STATUS_MSG, "units.tools.importdbase.dsview2x.importDatabase.status.5");
						}
					}
					else
					{
						reset(waf);
						szDestAction = NAVIGATE_FAILED;
					}
					break;
				}
				case STATE_DB_CONSISTENCY:
				{
					Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:action", "Database consistency state started");
					if(performDbConsistencyCheck(request, waf, ae))
					{
						// Totals must be copied into the form before reset, because reset clears
						// and drops the added-objects map they are counted from.
						setTotalsToDisplay(waf);
						reset(waf);
						szDestAction = NAVIGATE_SUCCESS;
						Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:action", "Import completed successfully");
					}
					else
					{
						reset(waf);
						szDestAction = NAVIGATE_FAILED;
					}
					break;
				}
				default:
				{
					// Also reached for STATE_START, for example when the import page is requested
					// without an upload.
					Trace.logError("ImportDsview2xDatabaseWizard$ImportDatabasePage:action", "Invalid state=" + nState + " navigating to welcome page as default");
					reset(waf);
					szDestAction = NAVIGATE_WELCOME;
					break;
				}
			}

			// Ensure this state runs for at least a few seconds so that the user
			// has a chance to read the status text on the page before moving to the next state
			delayIfNecessary(lStartTime, MIN_STATE_EXECUTION_TIME);
			return szDestAction;
		}

		/**
		 * Parses the temporary file with the chosen options and stores the archive in the form for
		 * the later steps. The finally block deletes the file whether parsing succeeds or fails,
		 * so a retry needs a fresh upload. SQLException is caught before Exception so that
		 * database errors get their own message.
		 */
		private boolean loadBackupFile(final HttpServletRequest request, final WizardActionForm waf, final ActionErrors ae)
		{
			File file = null;
			try
			{
				Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:loadBackupFile", "Creating DSView2xArchive");

				file = (File)waf.get(FORM_TEMPORARY_FILE);

				final Properties props = (Properties)waf.get(FORM_OPTIONS);
				final DSView2xArchive archive = ImportService.importDSView2xArchive(file, props);

				Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:loadBackupFile", "DSView2xArchive successfully created");
				waf.set(FORM_DSVIEW2XARCHIVE, archive);
				return true;
			}
			catch(SQLException sqle)
			{
				Trace.logError("ImportDsview2xDatabaseWizard$ImportDatabasePage:loadBackupFile", "Database error", sqle);
				ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
				return false;
			}
			catch(Exception ex)
			{
				Trace.logError("ImportDsview2xDatabaseWizard$ImportDatabasePage:loadBackupFile", "Could not create DSView2xArchive", ex);

				ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.file.invalid.format"));
				return false;
			}
			finally
			{
				if(file != null)
				{
					// attempt to delete the file whether the import was successful or not
					file.delete();
				}
			}
		}

		/**
		 * Imports authentication servers, then user groups, then users, in one transaction while
		 * holding the exclusive semaphore. acquireExclusiveNow returns at once, so a busy lock
		 * fails this step instead of waiting. The inner finally releases the lock before the outer
		 * finally ends the transaction. Only SQLException is turned into a false result with
		 * rollback.
		 */
		private boolean importUsers(final HttpServletRequest request, final WizardActionForm waf, final ActionErrors ae)
		{
			try
			{
				tranz.begin();

				final DSView2xArchive archive = (DSView2xArchive)waf.get(FORM_DSVIEW2XARCHIVE);
				final Properties props = (Properties)waf.get(FORM_OPTIONS);
				final HashMap hmAddedObjects = (HashMap)waf.get(FORM_ADDED_OBJECTS);

				Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importUsers", "About to aquire exclusive lock on database");
				if(DBSyncService.getSemaphore().acquireExclusiveNow())
				{
					Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importUsers", "Database lock successfully aquired");
					try
					{
						Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importUsers", "Importing authentication servers...");
						List list = ImportHelper.importAuthServers(tranz, archive, props);
						// The keys used here must match the ones in setTotalsToDisplay, which
						// treats a missing key as zero.
						hmAddedObjects.put("addedAuthServers", list);
						Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importUsers", "Number of auth servers imported=" + list.size());

						Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importUsers", "Importing user groups...");
						list = ImportHelper.importUserGroups(tranz, archive, props);
						hmAddedObjects.put("addedUserGroups", list);
						Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importUsers", "Number of user groups imported=" + list.size());

						Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importUsers", "Importing users...");
						list = ImportHelper.importUsers(tranz, archive, props);
						hmAddedObjects.put("addedUsers", list);
						Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importUsers", "Number of users imported=" + list.size());

						Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importUsers", "Committing all database changes");
						// All data was successfully imported, the transaction and locks will be released in the finally blocks of this code
					}
					finally
					{
						Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importUsers", "About to release the database lock");
						DBSyncService.getSemaphore().releaseExclusive();
					}
				}
				else
				{
					// The transaction was already begun, so the outer finally still ends it, with
					// nothing imported.
					Trace.logError("ImportDsview2xDatabaseWizard$ImportDatabasePage:importUsers", "Unable to lock the database");
					ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db.lockfailed"));
					return false;
				}
			}
			catch(SQLException sqle)
			{
				Trace.logError("ImportDsview2xDatabaseWizard$ImportDatabasePage:importUsers", "Database error", sqle);
				ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
				tranz.setRollbackOnly();
				return false;
			}
			finally
			{
				tranz.end();
			}
			return true;
		}

		/**
		 * Imports units and then unit groups in one transaction, without taking the semaphore. Any
		 * exception marks the transaction for rollback and returns false. The migration status
		 * column is enabled only when at least one unit of category 1 was imported, and that
		 * happens inside the open transaction.
		 */
		private boolean importUnits(final HttpServletRequest request, final WizardActionForm waf, final ActionErrors ae)
		{
			try
			{
				tranz.begin();

				final DSView2xArchive archive = (DSView2xArchive)waf.get(FORM_DSVIEW2XARCHIVE);
				final Properties props = (Properties)waf.get(FORM_OPTIONS);
				final HashMap hmAddedObjects = (HashMap)waf.get(FORM_ADDED_OBJECTS);

				// Units and unit groups are imported without locking the database
				Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importUnits", "Importing units...");
				List list = archive.importAppliances(tranz, archive, props);
				hmAddedObjects.put("addedUnits", list);
				Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importUnits", "Number of units imported=" + list.size());
				// The three counts use category codes 1, 2 and 3, which the trace line labels as
				// appliance, target device and cascade device. Only the first count decides the
				// column change below.
				final int nAppliances = getUnitTypeCount(list, 1);
				final int nTargetDevices = getUnitTypeCount(list, 2);
				final int nCascadeDevices = getUnitTypeCount(list, 3);
				Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importUnits", "Appliance count=" + nAppliances + " Target Device count=" + nTargetDevices + " Cascade Device count=" + nCascadeDevices);

				Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importUnits", "Importing unit groups...");
				list = archive.importUnitGroups(tranz, archive, props);
				hmAddedObjects.put("addedUnitGroups", list);
				Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importUnits", "Number of unit groups imported=" + list.size());

				Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importUnits", "Committing all database changes");
				// All data was successfully imported, the transaction will be released in the finally block of this code
				if(nAppliances != 0)
				{
					// enable the migration status column in the units summary view
					enableMigrationStatusColumn();
				}
			}
			catch(final Exception exception)
			{
				Trace.logError("ImportDsview2xDatabaseWizard$ImportDatabasePage:importUnits", "Error occurred while adding units", exception);
				ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
				tranz.setRollbackOnly();
				return false;
			}
			finally
			{
				tranz.end();
			}
			return true;
		}

		/**
		 * Imports access rights under the exclusive semaphore, waiting up to AQUIRE_LOCK_WAIT_TIME
		 * (120000 ms, two minutes) for it. Any exception, including a timeout that leaves the lock
		 * untaken, yields false. When the lock is not acquired, the transaction is ended without
		 * changes.
		 */
		private boolean importAccessRights(final HttpServletRequest request, final WizardActionForm waf, final ActionErrors ae)
		{
			try
			{
				tranz.begin();

				final DSView2xArchive archive = (DSView2xArchive)waf.get(FORM_DSVIEW2XARCHIVE);
				final Properties props = (Properties)waf.get(FORM_OPTIONS);

				// the access rights import runs while holding the exclusive database lock
				Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importAccessRights", "About to aquire exclusive lock on database");
				if(DBSyncService.getSemaphore().acquireExclusive(AQUIRE_LOCK_WAIT_TIME))
				{
					Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importAccessRights", "Database lock successfully aquired");
					try
					{
						Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importAccessRights", "Importing access rights...");
						archive.importAccessRights(tranz, archive, props);
					}
					finally
					{
						Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importAccessRights", "About to release the database lock");
						DBSyncService.getSemaphore().releaseExclusive();
					}
				}
				else
				{
					Trace.logError("ImportDsview2xDatabaseWizard$ImportDatabasePage:importAccessRights", "Unable to lock the database");
					ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db.lockfailed"));
					return false;
				}
			}
			catch(final Exception exception)
			{
				Trace.logError("ImportDsview2xDatabaseWizard$ImportDatabasePage:importAccessRights", "Error occurred while importing access rights", exception);
				ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
				tranz.setRollbackOnly();
				return false;
			}
			finally
			{
				tranz.end();
			}
			return true;
		}

		/**
		 * Reached only when the system settings checkbox was set. It runs in its own transaction
		 * without the semaphore, and any exception rolls it back.
		 */
		private boolean importSystemSettings(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
		{
			try
			{
				tranz.begin();
				final DSView2xArchive archive = (DSView2xArchive)waf.get(FORM_DSVIEW2XARCHIVE);
				final Properties props = (Properties)waf.get(FORM_OPTIONS);

				Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importSystemSettings", "Importing system settings...");
				ImportHelper.importSystemSettings(tranz, archive, props);
				Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:importSystemSettings", "Committing all database changes");
				// All data was successfully imported, the transaction will be released in the finally block of this code
			}
			catch(Exception exception)
			{
				Trace.logError("ImportDsview2xDatabaseWizard$ImportDatabasePage:importSystemSettings", "Error occurred while applying system settings", exception);
				ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
				tranz.setRollbackOnly();
				return false;
			}
			finally
			{
				tranz.end();
			}
			return true;
		}

		/**
		 * Passes the whole added-objects map to the event logger and always reports success, so
		 * this step never sends the wizard to the failed forward.
		 */
		private boolean logEvents(final HttpServletRequest request, final WizardActionForm waf, final ActionErrors ae)
		{
			final HashMap hmAddedObjects = (HashMap)waf.get(FORM_ADDED_OBJECTS );
			Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:logEvents", "Logging events...");
			ImportHelper.logEvents(hmAddedObjects);
			return true;
		}

		/**
		 * Adds migrationStatusName to the current user's "units" column list in their own "views"
		 * settings. It creates that settings object when none exists and starts from the default
		 * units view when no list is stored. For example, "name,type" becomes
		 * "name,type,migrationStatusName". Only SQLException is swallowed, so the import is not
		 * failed by this cosmetic change.
		 */
		private void enableMigrationStatusColumn()
		{
			try
			{
				User user = User.getThreadUser();

				Settings settings = Settings.findByOwnerAndTargetAndName(user, user, "views");
				if(settings == null)
				{
					settings = GlobalInjectService.getService(Settings.class);
					settings.setUser(user);
					settings.setTargetUser(user);
					settings.setName("views");
				}

				String szViewColumns = settings.getProperty("unitsColumns");
				if(szViewColumns == null)
				{
					ActionUtils.CustomView cv = ActionUtils.getCustomView("units");
					szViewColumns = cv.getFields();
				}

				// This is a substring test, so the column counts as enabled whenever the text
				// appears anywhere in the list. Calling the method again therefore never appends
				// it twice.
				if(szViewColumns.indexOf("migrationStatusName") != -1)
				{
					// column is already enabled
					return;
				}

				szViewColumns += ",migrationStatusName";
				settings.setProperty("unitsColumns", szViewColumns);
				settings.save();
			}
			catch(SQLException sqle)
			{
				// Don't propagate this exception as it does not affect the overall import operation.
			}
		}

		/**
		 * Runs the consistency check under the exclusive semaphore, waiting up to two minutes. It
		 * always returns true: a lock timeout only skips the check, so the wizard still ends on
		 * the success forward.
		 */
		private boolean performDbConsistencyCheck(final HttpServletRequest request, final WizardActionForm waf, final ActionErrors ae)
		{
			Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:performDbConsistencyCheck", "About to aquire exclusive lock on database");
			if(DBSyncService.getSemaphore().acquireExclusive(AQUIRE_LOCK_WAIT_TIME))
			{
				Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:performDbConsistencyCheck", "Database lock successfully aquired");
				try
				{
					DbConsistency.performCheck();
				}
				finally
				{
					Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:performDbConsistencyCheck", "About to release the database lock");
					DBSyncService.getSemaphore().releaseExclusive();
				}
			}
			else
			{
				// Do not consider this an error as the user should still see a success message
				Trace.logInfo("ImportDsview2xDatabaseWizard$ImportDatabasePage:performDbConsistencyCheck", "Unable to aquire database lock. Database consistency check did not run");
			}
			return true;
		}

		// If the elapsed time is less than the desired elapsed time then delay
		// until the desired elapsed time is reached since the start time.
		// This has the effect of slowing down the loop if there is going to be
		// one iteration in the future since each iteration takes so little time
		// to execute and the user does not get enough time to see it
		private void delayIfNecessary(final long lStartTime, final long lDesiredElapsedTime)
		{
			// For example, if the step started at t=1000 and it is now t=1500, elapsed is 500 ms
			// and the thread sleeps 1500 ms to reach the 2000 ms minimum. If elapsed is exactly
			// 2000, the sleep is 0.
			long lElapsedTime = System.currentTimeMillis() - lStartTime;
			if(lElapsedTime > lDesiredElapsedTime)
			{
				// The time this iteration took already exceeded what we wanted
				// to try to achieve so return immediately
				return;
			}
			try
			{
				// An interrupted sleep is ignored, so the step may simply end early.
				Thread.sleep((lDesiredElapsedTime - lElapsedTime));
			}
			catch(Exception ex)
			{
			}
		}

		/**
		 * Copies the size of each added list into the num* form fields shown on the success page.
		 * An absent key gives 0.
		 */
		private void setTotalsToDisplay(final WizardActionForm waf)
		{
			final HashMap hmAddedObjects = (HashMap)waf.get(FORM_ADDED_OBJECTS );

			int nAuthSrvrs = 0;
			if(hmAddedObjects.containsKey("addedAuthServers"))
			{
				nAuthSrvrs = ((List)hmAddedObjects.get("addedAuthServers")).size();
			}
			waf.set("numAuthSrvrs", new Integer(nAuthSrvrs));

			int nUsers = 0;
			if(hmAddedObjects.containsKey("addedUsers"))
			{
				nUsers = ((List)hmAddedObjects.get("addedUsers")).size();
			}
			waf.set("numUsers", new Integer(nUsers));

			int nUserGroups = 0;
			if(hmAddedObjects.containsKey("addedUserGroups"))
			{
				nUserGroups = ((List)hmAddedObjects.get("addedUserGroups")).size();
			}
			waf.set("numUserGroups", new Integer(nUserGroups));

			int nUnits = 0;
			if(hmAddedObjects.containsKey("addedUnits"))
			{
				nUnits = ((List)hmAddedObjects.get("addedUnits")).size();
			}
			waf.set("numUnits", new Integer(nUnits));

			int nUnitGroups = 0;
			if(hmAddedObjects.containsKey("addedUnitGroups"))
			{
				nUnitGroups = ((List)hmAddedObjects.get("addedUnitGroups")).size();
			}
			waf.set("numUnitGroups", new Integer(nUnitGroups));
		}

		/**
		 * Counts the Units in the list for which findCategory(nType) is true; entries that are not
		 * Units are skipped. For example, a list of three Units where two match category 1 gives 2
		 * for nType 1.
		 */
		private int getUnitTypeCount(final List list, final int nType) throws SQLException
		{
			int nCount = 0;
			final Iterator iter = list.iterator();
			while(iter.hasNext())
			{
				final Object object = iter.next();
				if(object instanceof Unit)
				{
					final Unit unit = (Unit)object;
					if(unit.findCategory(nType))
					{
						nCount++;
					}
				}
			}
			return nCount;
		}
	}

	/**
	 * Drops every per-run value and returns the state to STATE_START, so the next visit starts
	 * from the upload page. The map is cleared before it is dropped so that any other holder of
	 * the same map sees it empty. The temporary file itself is not deleted here.
	 */
	private static void reset(final WizardActionForm waf)
	{
		waf.set(FORM_DSVIEW2XARCHIVE, null);
		waf.set(FORM_SELECTED_FILE, null);
		waf.set(FORM_TEMPORARY_FILE, null);
		final HashMap hm = (HashMap) waf.get(FORM_ADDED_OBJECTS);
		if (hm != null) {
			hm.clear();
			waf.set(FORM_ADDED_OBJECTS, null);
		}
		waf.set(FORM_OPTIONS, null);
		waf.set(FORM_WIZARD_STATE, new Integer(STATE_START));
	}
}
