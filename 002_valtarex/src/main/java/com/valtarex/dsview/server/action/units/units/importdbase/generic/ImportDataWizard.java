/*
 * Runs a staged data import as a Struts wizard. An uploaded file is copied to a temporary UTF-8
 * file, parsed into a GenericImporter, and then imported one stage per request.
 * ImportDataPage.action reads the "wizardState" value from the WizardActionForm, runs that stage,
 * advances the state and returns "importData" so the page is requested again. This repeats until
 * the consistency check ends with "success", or any failing stage ends with "failed". The stages
 * share the importer, the user's option Properties and a map of added-object lists through the
 * form, and some stages hold the DBSyncService exclusive semaphore around their work. reset clears
 * the shared form state after completion or failure.
 */
package com.valtarex.dsview.server.action.units.units.importdbase.generic;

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
import com.valtarex.dsview.server.service.importer.generic.ConfigurationLocator;
import com.valtarex.dsview.server.service.importer.generic.GenericImportHelper;
import com.valtarex.dsview.server.service.importer.generic.GenericImporter;
import com.valtarex.dsview.server.service.importer.generic.ImportConfigException;
import com.valtarex.dsview.server.service.importer.generic.ImportConfigService;
import com.valtarex.dsview.server.service.importer.generic.ImportFactory;
import com.valtarex.dsview.server.service.importer.generic.ImportFactoryService;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class ImportDataWizard extends WizardAction
{
	/**
	 * One TransactionManager for the class, shared by every request and session; the import stages
	 * call begin, setRollbackOnly and end on it.
	 */
	@Inject
	protected static TransactionManager tranz;
	private static final String FORM_PW_OPTION = "passwordOption";
	private static final String FORM_PASSWORD = "password";
	private static final String FORM_CONFIRM_PASSWORD = "confirmPassword";
	private static final String FORM_DISABLE_ACCOUNT = "disabled";
	private static final String FORM_PW_EXPIRES_NEXT_LOGIN = "expiresNextLogin";
	private static final String FORM_PW_READ_ONLY = "passwordReadonly";
	private static final String FORM_PW_EXPIRES_NEVER = "expiresNever";
	private static final String FORM_GENERIC_IMPORTER = "genericImporter";
	private static final String FORM_TEST_MODE = "testMode";
	private static final String FORM_WIZARD_STATE = "wizardState";
	private static final String FORM_SELECTED_FILE = "selectedFile";
	private static final String FORM_TEMPORARY_FILE = "temporaryFile";
	private static final String FORM_STATUS_MSG = "statusMsg";
	private static final String FORM_OPTIONS = "options";
	private static final String FORM_ADDED_OBJECTS = "addedObjects";
	private static final String FORM_IMPORT_ERRORS = "importErrors";
	private static final String FORM_NUM_IMPORT_ERRORS = "numImportErrors";
	private static final String FORM_IMPORT_ERRORS_FILENAME = "importErrorsFileName";
	private static final String NAVIGATE_SUCCESS = "success";
	private static final String NAVIGATE_FAILED = "failed";
	private static final String NAVIGATE_IMPORT_DBASE = "importData";
	private static final String NAVIGATE_WELCOME = "welcome";
	/**
	 * State numbers are not in run order: after unit groups (5) the sequence goes to access rights
	 * (8), then log events (7), then the consistency check (9); no case in action handles 6.
	 */
	private static final int STATE_START = 0;
	private static final int STATE_LOAD_IMPORT_FILE = 1;
	private static final int STATE_IMPORT_AUTHSERVERS = 2;
	private static final int STATE_IMPORT_USERS = 3;
	private static final int STATE_IMPORT_UNITS = 4;
	private static final int STATE_IMPORT_UNIT_GROUPS = 5;
	private static final int STATE_IMPORT_SYSTEM_SETTINGS = 6;
	private static final int STATE_LOG_EVENTS = 7;
	private static final int STATE_IMPORT_ACCESS_RIGHTS = 8;
	private static final int STATE_DB_CONSISTENCY = 9;
	/**
	 * 2 * 60 * 1000 = 120000 ms, the two-minute wait the access-rights stage and the consistency
	 * check allow for the exclusive semaphore.
	 */
	private static final long AQUIRE_LOCK_WAIT_TIME = 2 * 60 * 1000;
	/**
	 * Each call to ImportDataPage.action lasts at least this many milliseconds; delayIfNecessary
	 * pads shorter stages up to 2000 ms.
	 */
	private static final long MIN_STATE_EXECUTION_TIME = 2000;
	/**
	 * Static, so one value serves all sessions and the most recent init call sets it; it stays
	 * null until init has run once.
	 */
	private static String m_szResourcePath;

	/**
	 * Resets the wizard to its first state and seeds the password checkboxes to false and the
	 * password option to "useUsernameAsPassword", so SelectOptionsPage can cast these values even
	 * if the user never touches them.
	 */
	@Override
	public void init(ActionMapping mapping, ActionForm form, ActionErrors ae, HttpServletRequest request)
	{
		Trace.logInfo("ImportDataWizard:init", "Entered");
		WizardActionForm waf = (WizardActionForm) form;
		waf.set(FORM_WIZARD_STATE, new Integer(STATE_START));
		waf.set(FORM_DISABLE_ACCOUNT, new Boolean(false));
		waf.set(FORM_PW_EXPIRES_NEXT_LOGIN, new Boolean(false));
		waf.set(FORM_PW_READ_ONLY, new Boolean(false));
		waf.set(FORM_PW_EXPIRES_NEVER, new Boolean(false));
		waf.set(FORM_PW_OPTION, "useUsernameAsPassword");
		// Boolean.valueOf yields true only for "true" in any letter case; a missing or other
		// testmode parameter gives false.
		Boolean paramTestMode = Boolean.valueOf(request.getParameter("testmode"));
		waf.set(FORM_TEST_MODE, paramTestMode);
		// Resolves the mapping parameter to a filesystem path; loadImportFile later passes this
		// path to ConfigurationLocator through getResourcePath.
		m_szResourcePath = super.getServlet().getServletContext().getRealPath(mapping.getParameter());
	}

	/**
	 * Handles the upload page; only forward navigation does work, and every other direction goes
	 * straight to WizardPage.navigate.
	 */
	public static class SelectFilePage extends WizardPage
	{
		@Override
		public String navigate(String szDirection, HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
		{
			// if navigating forwards
			if (szDirection.equals(NAV_NEXT))
			{
				Trace.logInfo("ImportDataWizard$SelectfilePage:navigate", "Entered for forward navigation");
				BufferedWriter writer = null;
				File file = null;
				FormFile ffBackupFile = null;
				BufferedReader reader = null;

				try
				{
					ffBackupFile = (FormFile) waf.get(FORM_SELECTED_FILE);
					// The reader is opened before the size check, which is why the finally block
					// must close it on the zero-length return as well.
					reader = new BufferedReader(new InputStreamReader(ffBackupFile.getInputStream(), "UTF-8"));
					Trace.logInfo("ImportDataWizard$SelectfilePage:navigate",
						"Selected filename to upload is " + ffBackupFile.getFileName() + " with a file length of "
							+ ffBackupFile.getFileSize());

					// A zero-length upload is rejected before any temporary file is created; the
					// wizard state is left as it was.
					if (ffBackupFile.getFileSize() == 0)
					{
						Trace.logInfo("ImportDataWizard$SelectfilePage:navigate",
							"The selected file is not valid because the length is 0");
						ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.importdata.file.not.valid"));
						return NAVIGATE_FAILED;
					}

					// The temporary file lives in the default temp directory, with a name starting
					// "backup" and ending ".xml".
					file = File.createTempFile("backup", ".xml");
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"), 4096);
					Trace.logInfo("ImportDataWizard$SelectfilePage:navigate",
						"Writing selected file to temporary file named " + file.getName()
							+ " at path location " + file.getAbsolutePath());
					String line = null;

					// readLine strips each line terminator and newLine writes the platform one, so
					// line endings are normalised and the last line always ends with a newline.
					while ((line = reader.readLine()) != null)
					{
						writer.write(line);
						// the line end separates what the next line starts (an attribute, a word)
						writer.newLine();
					}

					writer.flush();
					// Acts only as a fallback, since loadImportFile deletes the file explicitly
					// once it has been parsed.
					file.deleteOnExit();
					Trace.logInfo("ImportDataWizard$SelectfilePage:navigate",
						"The selected file was successfully saved to a temporary file");
					// Storing the file and moving to state 1 makes the first ImportDataPage.action
					// call run loadImportFile.
					waf.set(FORM_TEMPORARY_FILE, file);
					waf.set(FORM_WIZARD_STATE, new Integer(STATE_LOAD_IMPORT_FILE));
					waf.set(FORM_STATUS_MSG, "units.tools.importdata.importDatabase.status.1");
				}
				catch (FileNotFoundException fnfe)
				{
					Trace.logError("ImportDataWizard$SelectfilePage:navigate",
						"Selected file not found", fnfe);
					ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.importdata.file.not.found"));
					waf.set(FORM_WIZARD_STATE, new Integer(STATE_START));
					return NAVIGATE_FAILED;
				}
				catch (IOException ioe)
				{
					Trace.logError("ImportDataWizard$SelectfilePage:navigate",
						"Error reading or writing backup file", ioe);
					ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.importdata.file.import.failed"));
					waf.set(FORM_WIZARD_STATE, new Integer(STATE_START));

					return NAVIGATE_FAILED;
				}
				finally
				{
					// Closing errors are swallowed so they cannot replace the return value already
					// chosen by the try or catch blocks.
					if (writer != null)
					{
						try
						{
							writer.close();
						}
						catch (Exception e)
						{
						}
					}

					if (reader != null)
					{
						try
						{
							reader.close();
						}
						catch (Exception e)
						{
						}
					}
				}
			}

			// A successful copy falls through to the normal WizardPage navigation.
			return super.navigate(szDirection, request, waf, ae);
		}
	}

	/**
	 * Collects the account and password choices into Properties that the users stage hands to
	 * GenericImporter.importUsers.
	 */
	public static class SelectOptionsPage extends WizardPage
	{
		@Override
		public Set getRawFields()
		{
			// Reports the password and confirmation fields to WizardPage through getRawFields.
			HashSet hs = new HashSet();
			hs.add(FORM_PASSWORD);
			hs.add(FORM_CONFIRM_PASSWORD);

			return hs;
		}

		@Override
		public String navigate(String szDirection, HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
		{
			// if navigating forwards
			if (szDirection.equals(NAV_NEXT))
			{
				Trace.logInfo("ImportDataWizard$SelectOptionsPage:navigate", "Entered for forward navigation");
				// The Boolean casts rely on init having stored Boolean defaults; calling toString
				// on the password fields requires both fields to hold a value when Next is
				// pressed.
				Properties properties = new Properties();
				properties.setProperty("DisableAccount",
					((Boolean) waf.get(FORM_DISABLE_ACCOUNT)).toString());
				properties.setProperty("PW_ExpiresNextLogin",
					((Boolean) waf.get(FORM_PW_EXPIRES_NEXT_LOGIN)).toString());
				properties.setProperty("PW_ReadOnly",
					((Boolean) waf.get(FORM_PW_READ_ONLY)).toString());
				properties.setProperty("PW_NeverExpires",
					((Boolean) waf.get(FORM_PW_EXPIRES_NEVER)).toString());
				properties.setProperty("PW_Option", waf.get(FORM_PW_OPTION).toString());
				properties.setProperty("Password", waf.get(FORM_PASSWORD).toString());
				properties.setProperty("ConfirmPassword", waf.get(FORM_CONFIRM_PASSWORD)
					.toString());
				// Options are built once per forward navigation; importUsers reads the same
				// Properties object later.
				waf.set(FORM_OPTIONS, properties);
			}

			return super.navigate(szDirection, request, waf, ae);
		}
	}

	public static class ImportDataPage extends WizardPage
	{
		/**
		 * Runs exactly one import stage per request and returns the navigation key: "importData"
		 * to continue, "success", "failed", or "welcome" for an unknown state.
		 */
		@Override
		public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
		{
			Trace.logInfo("ImportDataWizard$ImportDataPage:action", "Entered");
			// Determine if this is test mode and set it accordingly
			boolean testMode = ((Boolean) waf.get(FORM_TEST_MODE)).booleanValue();

			// Before this method exits, make sure we delay the correct amount of time.
			long lStartTime = System.currentTimeMillis();
			boolean bRet = false;
			String szDestAction = "";
			int nState = ((Integer) waf.get(FORM_WIZARD_STATE)).intValue();

			switch (nState)
			{
			// State 1 loads the file; on success a fresh added-objects map is created, which every
			// later stage adds its list to.
			case STATE_LOAD_IMPORT_FILE:
			{
				Trace.logInfo("ImportDataWizard$ImportDataPage:action", "Load backup file state started");

				// Load the import file and create a factory object
				bRet = loadImportFile(request, waf, ae);

				if (bRet)
				{
					// Initialize the hashmap that keeps track of added objects
					HashMap hmAddedObjects = new HashMap();
					waf.set(FORM_ADDED_OBJECTS, hmAddedObjects);

					// exit since we're using test mode
					if (testMode)
					{
						szDestAction = NAVIGATE_SUCCESS;
						break;
					}

					// Returning "importData" brings the browser back to this page, and the state
					// set just below picks the next stage.
					szDestAction = NAVIGATE_IMPORT_DBASE;
					waf.set(FORM_WIZARD_STATE, new Integer(STATE_IMPORT_AUTHSERVERS));
					waf.set(FORM_STATUS_MSG, "units.tools.importdata.importDatabase.status.2");
				}
				else
				{
					// Every failing stage resets the form, so a retry must start again from the
					// upload.
					reset(waf);
					szDestAction = NAVIGATE_FAILED;
				}

				break;
			}
			case STATE_IMPORT_AUTHSERVERS:
			{
				Trace.logInfo("ImportDataWizard$ImportDataPage:action", "Import auth servers state started");

				bRet = importAuthServers(request, waf, ae);

				if (bRet)
				{
					szDestAction = NAVIGATE_IMPORT_DBASE;
					waf.set(FORM_WIZARD_STATE, new Integer(STATE_IMPORT_USERS));
					waf.set(FORM_STATUS_MSG, "units.tools.importdata.importDatabase.status.3");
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
				Trace.logInfo("ImportDataWizard$ImportDataPage:action", "Import users state started");

				bRet = importUsers(request, waf, ae);

				if (bRet)
				{
					szDestAction = NAVIGATE_IMPORT_DBASE;
					waf.set(FORM_WIZARD_STATE, new Integer(STATE_IMPORT_UNITS));
					waf.set(FORM_STATUS_MSG, "units.tools.importdata.importDatabase.status.4");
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
				Trace.logInfo("ImportDataWizard$ImportDataPage:action", "Import units state started");

				bRet = importUnits(request, waf, ae);

				if (bRet)
				{
					szDestAction = NAVIGATE_IMPORT_DBASE;
					waf.set(FORM_WIZARD_STATE, new Integer(STATE_IMPORT_UNIT_GROUPS));
					waf.set(FORM_STATUS_MSG, "units.tools.importdata.importDatabase.status.5");
				}
				else
				{
					reset(waf);
					szDestAction = NAVIGATE_FAILED;
				}

				break;
			}
			// After unit groups the state jumps to access rights (8), not to the system-settings
			// value (6).
			case STATE_IMPORT_UNIT_GROUPS:
			{
				Trace.logInfo("ImportDataWizard$ImportDataPage:action", "Import unit groups state started");
				bRet = importUnitGroups(request, waf, ae);

				if (bRet)
				{
					szDestAction = NAVIGATE_IMPORT_DBASE;
					waf.set(FORM_WIZARD_STATE, new Integer(STATE_IMPORT_ACCESS_RIGHTS));
					waf.set(FORM_STATUS_MSG, "units.tools.importdata.importDatabase.status.8");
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
				Trace.logInfo("ImportDataWizard$ImportDataPage:action", "Import access rights state started");
				bRet = importAccessRights(request, waf, ae);

				if (bRet)
				{
					szDestAction = NAVIGATE_IMPORT_DBASE;
					waf.set(FORM_WIZARD_STATE, new Integer(STATE_LOG_EVENTS));
					waf.set(FORM_STATUS_MSG, "units.tools.importdata.importDatabase.status.7");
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
				Trace.logInfo("ImportDataWizard$ImportDataPage:action", "Log events state started");

				bRet = logEvents(request, waf, ae);

				if (bRet)
				{
					szDestAction = NAVIGATE_IMPORT_DBASE;
					waf.set(FORM_WIZARD_STATE, new Integer(STATE_DB_CONSISTENCY));
					waf.set(FORM_STATUS_MSG, "units.tools.importdata.importDatabase.status.9");
				}
				else
				{
					reset(waf);
					szDestAction = NAVIGATE_FAILED;
				}

				break;
			}
			// Last stage; the totals and error log read the importer and the added-objects map, so
			// both calls must come before reset nulls them.
			case STATE_DB_CONSISTENCY:
			{
				Trace.logInfo("ImportDataWizard$ImportDataPage:action", "Database consistency state started");

				bRet = performDbConsistencyCheck(request, waf, ae);

				if (bRet)
				{
					setTotalsToDisplay(waf);
					logImportErrors(waf, ae);
					reset(waf);
					szDestAction = NAVIGATE_SUCCESS;
					Trace.logInfo("ImportDataWizard$ImportDataPage:action", "Import completed successfully");
				}
				else
				{
					reset(waf);
					szDestAction = NAVIGATE_FAILED;
				}

				break;
			}
			// Any state without a case, such as 0 for a wizard that has not uploaded yet, resets
			// the form and returns to the welcome page.
			default:
			{
				Trace.logError("ImportDataWizard$ImportDataPage:action", "Invalid state=" + nState
					+ " navigating to welcome page as default");
				reset(waf);
				szDestAction = NAVIGATE_WELCOME;

				break;
			}
			}

			// Applies to every branch, so even failures and the welcome fallback take at least
			// MIN_STATE_EXECUTION_TIME.
			delayIfNecessary(lStartTime, MIN_STATE_EXECUTION_TIME);

			return szDestAction;
		}

		/**
		 * Parses the temporary file with the resource path into an ImportConfigService, wraps it
		 * in an ImportFactory and then a GenericImporter, and stores the importer for all later
		 * stages.
		 */
		private boolean loadImportFile(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
		{
			File file = null;

			try
			{
				Trace.logInfo("ImportDataWizard$ImportDataPage:loadImportFile",
					"Loading the import file and creating an ImportFactory object.");
				file = (File) waf.get(FORM_TEMPORARY_FILE);
				ImportConfigService configuration = ConfigurationLocator.newDigesterConfiguration(file, ImportDataWizard
					.getResourcePath());
				ImportFactoryService importFactory = ImportFactory.newImportFactory(configuration);
				Trace.logInfo("ImportDataWizard$ImportDataPage:loadImportFile",
					"ImportFactory object successfully created");
				GenericImporter genericImporter = new GenericImporter(importFactory);
				Trace.logInfo("ImportDataWizard$ImportDataPage:loadImportFile",
					"GenericImporter object successfully created");
				waf.set(FORM_GENERIC_IMPORTER, genericImporter);

				return true;
			}
			catch (ImportConfigException ice)
			{
				Trace.logError("ImportDataWizard$ImportDataPage:loadImportFile", "ImportConfigException ", ice);
				ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
				setErrorMessage(waf, ice);
				return false;
			}
			catch (Exception ex)
			{
				Trace.logError("ImportDataWizard$ImportDataPage:loadImportFile", "Could not create ImportFactory",
					ex);
				ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.importdata.file.invalid.format"));
				setErrorMessage(waf, ex);
				return false;
			}
			finally
			{
				// The temporary file is deleted whether parsing succeeded or failed, so a repeat
				// attempt needs a new upload.
				if (file != null)
				{
					file.delete();
				}
			}
		}

		/**
		 * Replaces the status message key with the full stack trace text of the exception, so the
		 * page shows the trace instead of a status key.
		 */
		private void setErrorMessage(WizardActionForm waf, Exception ex)
		{
			StringWriter out = new StringWriter();
			ex.printStackTrace(new PrintWriter(out));
			waf.set(FORM_STATUS_MSG, out.toString());
		}

		/**
		 * Imports authentication servers inside a transaction and records the returned list under
		 * "addedAuthServers" for the event log and the totals.
		 */
		private boolean importAuthServers(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
		{
			try
			{
				tranz.begin();
				GenericImporter genericImporter = (GenericImporter) waf.get(FORM_GENERIC_IMPORTER);
				HashMap hmAddedObjects = (HashMap) waf.get(FORM_ADDED_OBJECTS);
				List liAddedAuthServers = null;
				Trace.logInfo("ImportDataWizard$ImportDataPage:importAuthServers", "Importing authentication servers...");
				liAddedAuthServers = genericImporter.importAuthServers(tranz);
				hmAddedObjects.put("addedAuthServers", liAddedAuthServers);
				Trace.logInfo("ImportDataWizard$ImportDataPage:importAuthServers",
					"Number of auth servers imported=" + liAddedAuthServers.size());
				Trace.logInfo("ImportDataWizard$ImportDataPage:importAuthServers",
					"Committing all database changes");

				return true;
			}
			catch (Exception exception)
			{
				Trace.logError("ImportDataWizard$ImportDataPage:importAuthServers",
					"Error occurred while adding Auth Servers", exception);
				ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
				// On failure the transaction is marked rollback-only before end runs in the
				// finally block; end also runs after the successful return.
				tranz.setRollbackOnly();
			}
			finally
			{
				tranz.end();
			}

			return false;
		}

		/**
		 * Imports users and then user groups with the same option Properties, storing the two
		 * lists under "addedUsers" and "addedUserGroups".
		 */
		private boolean importUsers(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
		{
			try
			{
				tranz.begin();
				Properties props = (Properties) waf.get(FORM_OPTIONS);
				GenericImporter genericImporter = (GenericImporter) waf.get(FORM_GENERIC_IMPORTER);
				HashMap hmAddedObjects = (HashMap) waf.get(FORM_ADDED_OBJECTS);

				// aquire an exclusive lock on the database for this operation
				Trace.logInfo("ImportDataWizard$ImportDataPage:importUsers", "About to aquire exclusive lock on database");

				// Unlike the later locked stages, this uses acquireExclusiveNow, with no wait
				// time; if the lock is taken the stage fails with "errors.db.lockfailed" and the
				// transaction is not marked rollback-only.
				if (DBSyncService.getSemaphore().acquireExclusiveNow())
				{
					Trace.logInfo("ImportDataWizard$ImportDataPage:importUsers",
						"Database lock successfully aquired");

					try
					{
						List list = null;
						Trace.logInfo("ImportDataWizard$ImportDataPage:importUsers", "Importing users...");
						list = genericImporter.importUsers(tranz, props);
						hmAddedObjects.put("addedUsers", list);
						Trace.logInfo("ImportDataWizard$ImportDataPage:importUsers", "Number of users imported="
							+ list.size());
						Trace.logInfo("ImportDataWizard$ImportDataPage:importUsers", "Importing user groups...");
						list = genericImporter.importUserGroups(tranz, props);
						hmAddedObjects.put("addedUserGroups", list);
						Trace.logInfo("ImportDataWizard$ImportDataPage:importUsers", "Number of user groups imported="
							+ list.size());
						Trace.logInfo("ImportDataWizard$ImportDataPage:importUsers",
							"Committing all database changes");
					}
					finally
					{
						Trace.logInfo("ImportDataWizard$ImportDataPage:importUsers",
							"About to release the database lock");
						DBSyncService.getSemaphore().releaseExclusive();
					}

					return true;
				}
				else
				{
					Trace.logError("ImportDataWizard$ImportDataPage:importUsers", "Unable to lock the database");
					ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db.lockfailed"));
					return false;
				}
			}
			catch (SQLException sqle)
			{
				Trace.logError("ImportDataWizard$ImportDataPage:importUsers", "Database error", sqle);
				ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
				tranz.setRollbackOnly();
			}
			catch (Exception exception)
			{
				Trace.logError("ImportDataWizard$ImportDataPage:importUsers",
					"Error occurred while adding Users and USer groups", exception);
				ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
				tranz.setRollbackOnly();
			}
			finally
			{
				tranz.end();
			}

			return false;
		}

		/**
		 * Imports units without the semaphore, records them under "addedUnits", and counts them by
		 * category for the log.
		 */
		private boolean importUnits(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
		{
			try
			{
				GenericImporter genericImporter = (GenericImporter) waf.get(FORM_GENERIC_IMPORTER);
				HashMap hmAddedObjects = (HashMap) waf.get(FORM_ADDED_OBJECTS);

				// units are imported without an exclusive database lock
				List liAddedUnits = null;
				Trace.logInfo("ImportDataWizard$ImportDataPage:importUnits", "Importing units...");
				liAddedUnits = genericImporter.importUnits(tranz);
				hmAddedObjects.put("addedUnits", liAddedUnits);
				Trace.logInfo("ImportDataWizard$ImportDataPage:importUnits", "Number of units imported="
					+ liAddedUnits.size());
				// Categories 1, 2 and 3 are the ones the log line labels appliances, target
				// devices and cascade devices.
				int nAppliances = getUnitTypeCount(liAddedUnits, 1);
				int nTargetDevices = getUnitTypeCount(liAddedUnits, 2);
				int nCascadeDevices = getUnitTypeCount(liAddedUnits, 3);
				Trace.logInfo("ImportDataWizard$ImportDataPage:importUnits", "Appliance count = "
					+ nAppliances
					+ " Target Device count = "
					+ nTargetDevices
					+ " Cascade Device count = "
					+ nCascadeDevices);

				Trace.logInfo("ImportDataWizard$ImportDataPage:importUnits", "Importing unit groups...");
				Trace.logInfo("ImportDataWizard$ImportDataPage:importUnits",
					"Committing all database changes");

				// Make sure the migration status column is shown when appliances were imported
				if (nAppliances != 0)
				{
					enableMigrationStatusColumn();
				}
				return true;
			}
			catch (Exception exception)
			{
				Trace.logError("ImportDataWizard$ImportDataPage:importUnits", "Error occurred while adding units",
					exception);
				exception.printStackTrace();
				ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
				tranz.setRollbackOnly();
			}
			finally
			{
				tranz.end();
			}

			return false;
		}

		/**
		 * Imports unit groups without the semaphore; the success return sits after the finally
		 * block, so it runs only when no exception was caught.
		 */
		private boolean importUnitGroups(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
		{
			try
			{
				GenericImporter genericImporter = (GenericImporter) waf.get(FORM_GENERIC_IMPORTER);
				HashMap hmAddedObjects = (HashMap) waf.get(FORM_ADDED_OBJECTS);

				// unit groups are imported without a db lock
				List liAddedUnitGroups = null;
				Trace.logInfo("ImportDataWizard$ImportDataPage:importUnitGroups", "Importing unit groups...");
				liAddedUnitGroups = genericImporter.importUnitGroups(tranz);
				hmAddedObjects.put("addedUnitGroups", liAddedUnitGroups);
				Trace.logInfo("ImportDataWizard$ImportDataPage:importUnitGroups",
					"Number of unit groups imported=" + liAddedUnitGroups.size());
			}
			catch (Exception e)
			{
				Trace.logError("ImportDataWizard$ImportDataPage:importUnitGroups",
					"Error occurred while adding unit groups", e);
				e.printStackTrace();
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
		 * Waits up to AQUIRE_LOCK_WAIT_TIME for the semaphore, then imports access rights and
		 * stores them under "addedAccessRights"; if the wait times out, the stage fails with
		 * "errors.db.lockfailed".
		 */
		private boolean importAccessRights(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
		{
			try
			{
				GenericImporter genericImporter = (GenericImporter) waf.get(FORM_GENERIC_IMPORTER);
				HashMap hmAddedObjects = (HashMap) waf.get(FORM_ADDED_OBJECTS);

				// aquire an exclusive lock on the database for this operation
				if (DBSyncService.getSemaphore().acquireExclusive(AQUIRE_LOCK_WAIT_TIME))
				{
					Trace.logInfo("ImportDataWizard$ImportDataPage:importAccessRights",
						"Database lock successfully aquired");

					try
					{
						List liAddedAccessRights = null;
						Trace.logInfo("ImportDataWizard$ImportDataPage:importAccessRights",
							"Importing access rights...");
						liAddedAccessRights = genericImporter.importAccessRights(tranz);
						hmAddedObjects.put("addedAccessRights", liAddedAccessRights);
						Trace.logInfo("ImportDataWizard$ImportDataPage:importAccessRights",
							"Number of access rights imported=" + liAddedAccessRights.size());
					}
					finally
					{
						Trace.logInfo("ImportDataWizard$ImportDataPage:importAccessRights",
							"About to release the database lock");
						DBSyncService.getSemaphore().releaseExclusive();
					}

					return true;
				}
				else
				{
					Trace.logError("ImportDataWizard$ImportDataPage:importAccessRights",
						"Unable to lock the database");
					ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db.lockfailed"));
					return false;
				}
			}
			catch (Exception e)
			{
				Trace.logError("ImportDataWizard$ImportDataPage:importAccessRights",
					"Error occurred while adding access rights", e);
				tranz.setRollbackOnly();
				e.printStackTrace();
				ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
				return false;
			}
			finally
			{
				tranz.end();
			}
		}

		private boolean importSystemSettings(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
		{
			return true;
		}

		/**
		 * Passes the whole added-objects map, with every stage's list, to
		 * GenericImportHelper.logEvents and always reports success.
		 */
		private boolean logEvents(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
		{
			HashMap hmAddedObjects = (HashMap) waf.get(FORM_ADDED_OBJECTS);
			Trace.logInfo("ImportDataWizard$ImportDataPage:logEvents", "Logging events...");
			GenericImportHelper.logEvents(hmAddedObjects);

			return true;
		}

		/**
		 * Records the importer's error count for the result page and writes an error log file only
		 * when at least one error exists.
		 */
		private void logImportErrors(WizardActionForm waf, ActionErrors ae)
		{
			Trace.logInfo("ImportDataWizard$ImportDataPage:logImportErrors", "Logging migration import errors.");
			GenericImporter genericImporter = (GenericImporter) waf.get(FORM_GENERIC_IMPORTER);
			List importErrors = genericImporter.getImportErrors();

			// Set the total number of import errors
			waf.set(FORM_NUM_IMPORT_ERRORS, new Integer(importErrors.size()));

			// If no errors occurred and all imports were successful, return now
			if (importErrors.size() == 0)
			{
				return;
			}

			try
			{
				String logFileName = GenericImportHelper.logImportErrors(importErrors);
				waf.set(FORM_IMPORT_ERRORS_FILENAME, logFileName);
			}
			catch (IOException ix)
			{
				Trace.logError("ImportDataWizard$ImportDataPage:logImportErrors",
					"Unable to write import error log.", ix);
				ae.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.importdata.errorlog.failed"));
			}
		}

		/**
		 * Adds "migrationStatusName" to the current thread user's "units" view columns, stored in
		 * the "views" Settings whose owner and target are both that user.
		 */
		private void enableMigrationStatusColumn()
		{
			boolean column_exist = false;

			try
			{
				User user = User.getThreadUser();
				Settings settings = Settings.findByOwnerAndTargetAndName(user, user, "views");

				// create the views settings if they were never written out
				if (settings == null)
				{
					settings = GlobalInjectService.getService(Settings.class);
					settings.setUser(user);
					settings.setTargetUser(user);
					settings.setName("views");
				}

				String szViewColumns = settings.getProperty("unitsColumns");

				// If there are no unitsColumns in the settings table, read them from
				// the default custom view
				if (szViewColumns == null)
				{
					ActionUtils.CustomView cv = ActionUtils.getCustomView("units");
					szViewColumns = cv.getFields();
				}

				// A substring match, so any column name that contains "migrationStatusName" also
				// counts as present.
				column_exist = szViewColumns.indexOf("migrationStatusName") != -1;

				if (column_exist)
				{
					return;
				}

				// For example "name,address" becomes "name,address,migrationStatusName".
				szViewColumns = szViewColumns + ",migrationStatusName";
				settings.setProperty("unitsColumns", szViewColumns);
				settings.save();
			}
			catch (SQLException sqle)
			{
			}
		}

		/**
		 * Runs DbConsistency.performCheck while holding the exclusive semaphore, waiting up to two
		 * minutes for it.
		 */
		private boolean performDbConsistencyCheck(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
		{
			// aquire an exclusive lock on the database for this operation
			Trace.logInfo("ImportDataWizard$ImportDataPage:performDbConsistencyCheck",
				"About to aquire exclusive lock on database");

			if (DBSyncService.getSemaphore().acquireExclusive(AQUIRE_LOCK_WAIT_TIME))
			{
				Trace.logInfo("ImportDataWizard$ImportDataPage:performDbConsistencyCheck",
					"Database lock successfully aquired");

				try
				{
					DbConsistency.performCheck();
				}
				finally
				{
					Trace.logInfo("ImportDataWizard$ImportDataPage:performDbConsistencyCheck",
						"About to release the database lock");
					DBSyncService.getSemaphore().releaseExclusive();
				}
			}
			else
			{
				Trace
					.logInfo("ImportDataWizard$ImportDataPage:performDbConsistencyCheck",
						"Unable to aquire database lock. Database consistency check did not run");
			}

			return true;
		}
		
		/**
		 * Sleeps for the rest of the desired time, for example 500 ms elapsed out of 2000 gives a
		 * 1500 ms sleep, while 2500 ms elapsed returns at once; an interrupted sleep is ignored.
		 */
		private void delayIfNecessary(long lStartTime, long lDesiredElapsedTime)
		{
			long lElapsedTime = System.currentTimeMillis() - lStartTime;

			if (lElapsedTime > lDesiredElapsedTime)
			{
				return;
			}

			try
			{
				Thread.sleep(lDesiredElapsedTime - lElapsedTime);
			}
			catch (Exception e)
			{
			}
		}
		
		/**
		 * Converts each list in the added-objects map into a count stored on the form for the
		 * result page; a missing key gives 0.
		 */
		private void setTotalsToDisplay(WizardActionForm waf)
		{
			HashMap hmAddedObjects = (HashMap) waf.get(FORM_ADDED_OBJECTS);
			int nAuthSrvrs = 0;
			int nUsers = 0;
			int nUserGroups = 0;
			int nUnits = 0;
			int nUnitGroups = 0;
			int nSystemSettings = 0;

			if (hmAddedObjects.containsKey("addedAuthServers"))
			{
				nAuthSrvrs = ((List) hmAddedObjects.get("addedAuthServers")).size();
			}
			waf.set("numAuthSrvrs", new Integer(nAuthSrvrs));
			
			if (hmAddedObjects.containsKey("addedUsers"))
			{
				nUsers = ((List) hmAddedObjects.get("addedUsers")).size();
			}
			waf.set("numUsers", new Integer(nUsers));
			
			if (hmAddedObjects.containsKey("addedUserGroups"))
			{
				nUserGroups = ((List) hmAddedObjects.get("addedUserGroups")).size();
			}
			waf.set("numUserGroups", new Integer(nUserGroups));

			if (hmAddedObjects.containsKey("addedUnits"))
			{
				nUnits = ((List) hmAddedObjects.get("addedUnits")).size();
			}
			waf.set("numUnits", new Integer(nUnits));

			if (hmAddedObjects.containsKey("addedUnitGroups"))
			{
				nUnitGroups = ((List) hmAddedObjects.get("addedUnitGroups")).size();
			}
			waf.set("numUnitGroups", new Integer(nUnitGroups));

			if (hmAddedObjects.containsKey("addedSystemSettings"))
			{
				nSystemSettings = ((List) hmAddedObjects.get("addedSystemSettings")).size();
			}
		}
		
	
		/**
		 * Counts the Unit entries whose findCategory accepts the given type and skips objects of
		 * any other class; an SQLException from findCategory reaches the catch in importUnits and
		 * fails that stage.
		 */
		private int getUnitTypeCount(List list, int nType) throws SQLException
		{
			int nCount = 0;

			for (Iterator iter = list.iterator(); iter.hasNext();)
			{
				Object object = iter.next();

				if (object instanceof Unit)
				{
					Unit unit = (Unit) object;

					if (unit.findCategory(nType))
					{
						nCount++;
					}
				}
			}

			return nCount;
		}
	}

		
	/**
	 * Clears the added-objects map before dropping it, so any other reference to the same map also
	 * sees it empty; the password checkboxes and the test-mode flag are left as they are.
	 */
	private static void reset(WizardActionForm waf)
	{
		waf.set(FORM_GENERIC_IMPORTER, null);
		waf.set(FORM_SELECTED_FILE, null);
		waf.set(FORM_TEMPORARY_FILE, null);

		HashMap hm = (HashMap) waf.get(FORM_ADDED_OBJECTS);

		if (hm != null)
		{
			hm.clear();
			waf.set(FORM_ADDED_OBJECTS, null);
		}

		waf.set(FORM_OPTIONS, null);
		waf.set(FORM_WIZARD_STATE, new Integer(STATE_START));
	}
	
	/**
	 * Package-level accessor for the path stored by init; it returns null until init has run.
	 */
	static String getResourcePath()
	{
		return m_szResourcePath;
	}
}
