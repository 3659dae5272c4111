package com.valtarex.dsview.server.service.nmm;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.NmmDSViewServerMapping;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.util.VersionHelper;
import com.valtarex.dsview.server.util.nmm.Identity;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class manages the running (starting and stopping) of Add-on NMMs and the managing of
 * consolidated plug-ins.
 * <br>
 * Logging for this class must be set in the DSView 3 server logging properties File.  The name of
 * the logger is dsview.sdk.nmmapi.  An example:  {@code handlers=java.util.logging.FileHandler}
 * {@code .level=SEVERE}
 * {@code dsview.sdk.nmmapi.level=INFO}
 * {@code dsview.sdk.nmmapi.formatter=com.valtarex.dsview.sdk.nmm.util.NmmCommonLogFormatter}
 * It is recommended setting the .level to SEVERE and use the package specific logger field to get
 * the desirable amount of logging.
 *
 */
public class NmmService extends ThreadContinuous implements ModelListener
{

	/// Information about the Add-on NMM directory.
	/// The path for the Add-on NMM service
	public static final String NMM_ADDON_RUNNING_FILE_PATH = System.getProperty("NMM_ADDON_RUNNING_FILE_PATH", "../addon/nmms");
	/// The path for the installed Add-on NMM directory
	public static final String NMM_ADDON_INSTALLED_FILE_PATH = System.getProperty("NMM_ADDON_INSTALLED_FILE_PATH", "../addon/nmms/installed");
	/// The Add-on NMM data properties filename
	private static final String NMM_ADDON_DATA_FILE_NAME = System.getProperty("NMM_ADDON_DATA_FILE_NAME", "nmms-data.properties");
	/// The max number of milliseconds to allow Add-on NMMs to stop
	public static final long NMM_STOP_MAX_WAIT = Long.parseLong(System.getProperty("NMM_STOP_MAX_WAIT", Long.toString(75000)));

	/// Flag indicating whether or not the Add-on NMMs have been started
	private boolean m_bAddOnNmmsStarted = false;

	/// The logger used for the NMM API
	private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");

	/**
	 * Processes the Add-on NMMs located in the installed directory, once per DSView version.
	 * Each Add-on NMM found is either upgraded or added.
	 */
	private void startInstalledDirectoryAddOnNmms()
	{
		Trace.logInfo("NmmService", "startInstalledDirectoryAddOnNmms entered");
		M_LOGGER.log(Level.INFO, "(NmmService.startInstalledDirectoryAddOnNmms): Entered");

		// The data file lives in the running directory, not the installed directory, so it
		// survives replacement of the installed jars.
		File propsFile = new File(NMM_ADDON_RUNNING_FILE_PATH+"/"+NMM_ADDON_DATA_FILE_NAME);
		Properties props = new Properties();
		FileInputStream fis = null;
		// A missing or unreadable data file leaves props empty, so the processed version reads as
		// "" and the installed directory is treated as not yet processed.
		if (propsFile.exists())
		{
			try
			{
				Trace.logInfo("NmmService", "Reading "+NMM_ADDON_DATA_FILE_NAME);
				fis = new FileInputStream(propsFile);
				props.load(fis);
			}
			catch (Exception ex)
			{
				ex = null;
			}
			finally
			{
				if (fis != null)
				{
					try
					{
						fis.close();
					}
					catch (Exception ex)
					{
						ex = null;
					}
				}
			}
		}

		// The processed marker is keyed by DSView version, so each new server version triggers
		// exactly one pass over the installed directory.
		String szVerProcessed = props.getProperty("installedDirVerProcessed", "");
		String szCurrentVer = VersionHelper.getVersion();
		// Without a current version there is nothing to compare or record, so the directory is
		// skipped and the data file is left unchanged.
		if (szCurrentVer == null)
		{
			Trace.logInfo("NmmService", "Skipping installed directory, failed to get the DSView 3 version");
			M_LOGGER.log(Level.INFO, "(NmmService.startInstalledDirectoryAddOnNmms): Skipping installed directory, failed to get the DSView 3 version");
			return;
		}

		if (szVerProcessed.equals(szCurrentVer))
		{
			Trace.logInfo("NmmService", "Installed directory already processed for version "+szCurrentVer);
			M_LOGGER.log(Level.INFO, "(NmmService.startInstalledDirectoryAddOnNmms): Installed directory already processed for version "+szCurrentVer);
			return;
		}

		Trace.logInfo("NmmService", "Installed directory not previously processed for version "+szCurrentVer);
		// The new version is set in memory only; it reaches disk in the write step at the end,
		// after every jar has been tried.
		props.setProperty("installedDirVerProcessed", szCurrentVer);

		File[] aFileList = new File(NMM_ADDON_INSTALLED_FILE_PATH).listFiles();

		Trace.logInfo("NmmService", "Examining list of files in directory "+NMM_ADDON_INSTALLED_FILE_PATH);
		// listFiles returns null when the directory is missing or cannot be read. Returning here
		// skips the write, so the marker is not saved and the check repeats on the next start.
		if (aFileList == null)
		{
			Trace.logInfo("NmmService", "No files found in "+NMM_ADDON_INSTALLED_FILE_PATH);
			return;
		}
		for (int nFileIdx = 0; nFileIdx < aFileList.length; nFileIdx++)
		{
			File file = aFileList[nFileIdx];
			Trace.logInfo("NmmService", "Examining the File "+file.getName());
			M_LOGGER.log(Level.INFO, file.getName()+" (NmmService.startInstalledDirectoryAddOnNmms): Examining file");
			// Only regular files ending in ".jar" are considered; subdirectories and other files
			// are ignored.
			if (file.isFile() && file.getName().endsWith(".jar"))
			{
				Trace.logInfo("NmmService", "Creating add-on NMM "+file.getName());
				M_LOGGER.log(Level.INFO, file.getName()+" (NmmService.startInstalledDirectoryAddOnNmms): Creating add-on Nmm");
				NmmAddOn nmm = null;
				try
				{
					nmm = (NmmAddOn)NmmFactory.createNmm(file);
				}
				catch (NmmOperationException noe)
				{
					Trace.logError("NmmService", "Failed to create an add-on NMM from Jar file "+file.getName(), noe);
					M_LOGGER.log(Level.SEVERE, file.getName()+" (NmmService.startInstalledDirectoryAddOnNmms): Failed to create add-on Nmm "+noe.getMessage());
					continue;
				}

				// Skipped plug-ins are neither added nor upgraded, and they still count as
				// processed for this version once the marker is saved.
				if (isPMPPlugin(nmm) || isUMGOLDPlugin(nmm))
				{
					// PMP and UMG OLD plug-ins are skipped
					continue;
				}

				if (checkMinimumDSViewVersion(nmm) == false)
				{
					Trace.logError("NmmService", "The DSView version does not meet the minimum version required, Nmm "+nmm);
					M_LOGGER.log(Level.SEVERE, nmm+" (NmmService.startRunningDirectoryAddOnNmms): The DSView version does not meet the minimum version required");
					continue;
				}

				Identity identityTemp = (Identity)nmm.getXmlDataObject("identity");
				String szUniqueId = identityTemp.getProperty("uniqueId");
				try
				{
					// If this check throws, the error is logged and processing goes on as if the
					// NMM were not consolidated.
					if (isNmmAlreadyConsolidated(szUniqueId) == true)
					{
						Trace.logError("NmmService", "NMM being added already exists as a consolidated plug-in "+nmm);
						M_LOGGER.log(Level.SEVERE, nmm+" (NmmService.startRunningDirectoryAddOnNmms): NMM being added already exists as a consolidated plug-in");
						continue;
					}
				}
				catch (NmmOperationException noe)
				{
					Trace.logError("NmmService", "Failed to check if the NMM being added already exists as a consolidated plug-in "+file.getName(), noe);
					M_LOGGER.log(Level.SEVERE, file.getName()+" (NmmService.startRunningDirectoryAddOnNmms): Failed to check if the NMM being added already exists as a consolidated plug-in"+noe.getMessage());
				}

				// An upgrade needs an existing database entry with a lower running version;
				// otherwise the NMM is only added, and only when no NMM with the same unique ID is
				// cached.
				if (isUpgradeRequired(nmm) == true)
				{
					try
					{
						// Both flags are true: a final jar is built from the installed jar, and
						// the old NMM's jar is deleted once the upgrade succeeds.
						autoUpgradeNmm(nmm, true, true);
					}
					catch (NmmOperationException noe)
					{
						Trace.logError("NmmService", "Failed to auto upgrade Nmm "+nmm);
						M_LOGGER.log(Level.SEVERE, nmm+" (NmmService.startInstalledDirectoryAddOnNmms): Failed to auto upgrade Nmm");
					}
				}
				else
				{
					// An Add-on NMM with the same unique ID must not be in the list of cached NMMs
					Nmm nmmCached = getNmmByUniqueId(nmm.getId("uniqueId"));
					if (nmmCached != null)
					{
						// Cannot auto add this NMM since it is already cached
						Trace.logInfo("NmmService", "An Nmm with the same unique ID is already cached "+nmm);
						M_LOGGER.log(Level.INFO, nmm+" (NmmService.startInstalledDirectoryAddOnNmms): An Nmm with the same unique ID is already cached");
					}
					else
					{
						try
						{
							autoAddNmm(nmm);
						}
						catch (NmmOperationException noe)
						{
							Trace.logError("NmmService", "Failed to auto add Nmm "+nmm);
							M_LOGGER.log(Level.SEVERE, nmm+" (NmmService.startInstalledDirectoryAddOnNmms): Failed to auto add nmm");
						}
					}
				}
			}
		}

		// Failures to create or write the data file are swallowed, which leaves the marker unsaved
		// and the directory processed again on the next start.
		Trace.logInfo("NmmService", "Writing "+NMM_ADDON_DATA_FILE_NAME);
		FileOutputStream fos = null;
		try
		{
			if (propsFile.exists() == false)
			{
				propsFile.createNewFile();
			}
			fos = new FileOutputStream(propsFile);
			props.store(fos, null);
		}
		catch (Exception ex)
		{
			ex = null;
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (Exception ex)
				{
					ex = null;
				}
			}
		}

		Trace.logInfo("NmmService", "startInstalledDirectoryAddOnNmms done");
		M_LOGGER.log(Level.INFO, "(NmmService.startInstalledDirectoryAddOnNmms): Done");
	}

	/**
	 * Indicates whether or not an upgrade is required for the Add-on NMM.  An upgrade is required
	 * when the version of the NMM is greater than the running version stored in the database.  This
	 * method relies on the NmmIdentityFeatureInterface to obtain the version of the NMM being
	 * added.
	 *
	 * @return	true if an upgrade is required for the Add-on NMM; otherwise return false.
	 */
	private boolean isUpgradeRequired(NmmAddOn nmm)
	{
		// A missing identity feature means no version can be read, so no upgrade is reported.
		NmmIdentityFeatureInterface nifi = (NmmIdentityFeatureInterface)nmm.getFeatureInterface("NmmIdentity");

		// See if there is an existing entry in the database for this Add-on NMM
		Map dbaseInfoMap = getNmmDatabaseInformation(nmm);
		NmmDefinition nmmDef = (NmmDefinition)dbaseInfoMap.get("nmmDef");
		if (nmmDef == null || nifi == null)
		{
			return false;
		}
		NmmDSViewServerMapping dsvServerMapping = (NmmDSViewServerMapping)dbaseInfoMap.get("nmmSvrMapping");
		if (dsvServerMapping == null)
		{
			return false;
		}

		try
		{
			String szVersion = nifi.getVersion();

			// When the resulting comparison is > 0, then the version is greater than the previously
			// used version
			if (NmmHelper.compareNmmVersions(szVersion, dsvServerMapping.getRunningVersion()) <= 0)
			{
				return false;
			}
		}
		catch (NmmOperationException noe)
		{
			// The versions could not be compared, no upgrade
			return false;
		}

		return true;
	}

	/**
	 * Automatically upgrades the Add-on NMM.  An existing NMM with the same unique ID is stopped
	 * first and restarted when the upgrade fails.
	 *
	 * @param	nmm	the NMM being upgraded.
	 * @param	bCreateNewNmm	true if a new NmmAddOn must be created; otherwise use the NMM passed in as the new NMM.
	 * 		When true, the jar file from nmm is used to create the final jar file and the new NMM is
	 * 		created from the final jar file.
	 * @param	bDeleteOldNmmJar	true if the existing NMM's jar file should be deleted; otherwise false.
	 *
	 * @throws NmmOperationException	if the auto upgrade failed.
	 */
	private void autoUpgradeNmm(NmmAddOn nmm, boolean bCreateNewNmm, boolean bDeleteOldNmmJar) throws NmmOperationException
	{
		Trace.logInfo("NmmService", "Auto upgrading Nmm "+nmm);
		M_LOGGER.log(Level.INFO, nmm+" (NmmService.autoUpgradeNmm): Auto upgrading the Nmm");

		// The existing NMM may not be cached. In that case nothing is stopped or restarted, and
		// the prior version is read from the database instead.
		Nmm nmmExisting = getNmmByUniqueId(nmm.getId("uniqueId"));
		if (nmmExisting != null)
		{
			// Stop the Nmm
			executeNmmControlAction(nmmExisting, 2, null, 1, -1L, false);
			// Update the admin status of the existing Nmm in the database
			updateNmmAdminStatusInDatabase(nmmExisting, 3);
		}

		File newNmmFile = null;
		NmmAddOn nmmUpgradeTo = nmm;
		if (bCreateNewNmm == true)
		{
			Identity identity = (Identity)nmm.getXmlDataObject("identity");
			newNmmFile = createFinalNmmJarFile(identity, nmm.getJarResources().getFile());
			// A null file means the final jar could not be built; the existing NMM is restarted
			// before reporting 109.
			if (newNmmFile == null)
			{
				// Failed to create a new NMM Jar file, restart the existing Nmm
				if (nmmExisting != null)
				{
					try
					{
						startNmm(nmmExisting, true);
					}
					catch (NmmOperationException noeIgnore)
					{
						Trace.logInfo("NmmService", nmmExisting+" failed to restart existing Nmm");
						M_LOGGER.log(Level.WARNING, nmmExisting+" (NmmService.autoUpgradeNmm): failed to restart existing Nmm");
					}
				}
				throw new NmmOperationException(109);
			}

			try
			{
				nmmUpgradeTo = (NmmAddOn)NmmFactory.createNmm(newNmmFile);
			}
			catch (NmmOperationException noe)
			{
				// Remove the file that was created
				newNmmFile.delete();
				// Failed to create the new Nmm, restart the existing Nmm
				if (nmmExisting != null)
				{
					try
					{
						startNmm(nmmExisting, true);
					}
					catch (NmmOperationException noeIgnore)
					{
						Trace.logInfo("NmmService", nmmExisting+" failed to restart existing Nmm");
						M_LOGGER.log(Level.WARNING, nmmExisting+" (NmmService.autoUpgradeNmm): failed to restart existing Nmm");
					}
				}
				throw noe;
			}
		}

		try
		{
			// Prepare the data map for the upgrade action sent to the new Nmm
			Map upgradeDataMap = new HashMap();
			// These keys form the upgrade data sent to the new NMM; avctLastVersion carries the
			// version being upgraded from, or "" when it is unknown.
			upgradeDataMap.put("AvctClassification", "avctNmmUpgradeData");

			String szExistingVersion = "";
			if (nmmExisting != null)
			{
				// When the existing Nmm is cached, obtain the version from the Nmm
				szExistingVersion = getNmmVersion(nmmExisting);
			}
			else
			{
				// The existing Nmm is not cached, obtain the version from the database
				Map dbaseInfoMap = getNmmDatabaseInformation(nmm);
				NmmDSViewServerMapping svrMapping = (NmmDSViewServerMapping)dbaseInfoMap.get("nmmSvrMapping");
				if (svrMapping != null)
				{
					szExistingVersion = svrMapping.getRunningVersion();
				}
			}
			upgradeDataMap.put("avctLastVersion", szExistingVersion);

			// Perform the upgrade action, the new Nmm will process this data.
			executeNmmControlAction(nmmUpgradeTo, 3, upgradeDataMap, 1, -1L, true);
		}
		catch (NmmOperationException noe)
		{
			// The upgrade failed, restart the existing Nmm
			if (nmmExisting != null)
			{
				try
				{
					startNmm(nmmExisting, true);
				}
				catch (NmmOperationException noeIgnore)
				{
					Trace.logInfo("NmmService", nmmExisting+" failed to restart existing Nmm");
					M_LOGGER.log(Level.WARNING, nmmExisting+" (NmmService.autoUpgradeNmm): failed to restart existing Nmm");
				}
			}
			// Remove the file that was created
			if (newNmmFile != null)
			{
				newNmmFile.delete();
			}
			throw noe;
		}

		// When the code reaches this point, the upgrade was successful

		if (nmmExisting != null)
		{
			// unload the Nmm that was upgraded
			unLoadNmm(nmmExisting);
		}

		// Now process consolidated plug-ins according to the new Add-on NMM
		executeNmmControlActionConsolidate(nmmUpgradeTo);

		// Register the new NMM
		int nRegistrationResult = performNmmRegistrationAndCaching(nmmUpgradeTo);
		// Result 2 means registration failed, result 1 means the NMM may be started, and any other
		// value registers it without starting it.
		if (nRegistrationResult == 2)
		{
			// Registration failed
			if (nmmExisting != null)
			{
				try
				{
					// Re-cache and restart the existing Nmm
					cacheRegisteredNmm(nmmExisting);
					startNmm(nmmExisting, true);
				}
				catch (NmmOperationException noeIgnore)
				{
					Trace.logInfo("NmmService", nmmExisting+" failed to restart existing Nmm");
					M_LOGGER.log(Level.WARNING, nmmExisting+" (NmmService.autoUpgradeNmm): failed to restart existing Nmm");
				}
			}
			// Remove the file that was created
			if (newNmmFile != null)
			{
				newNmmFile.delete();
			}
			throw new NmmOperationException(117);
		}

		// The old jar is deleted only after registration succeeds, so every earlier failure can
		// still restart the existing NMM from its own jar.
		if ((bDeleteOldNmmJar == true) && (nmmExisting != null))
		{
			deleteNmmJarFile((NmmAddOn)nmmExisting);
		}

		if (nRegistrationResult == 1)
		{
			try
			{
				Trace.logInfo("NmmService", "Starting add-on NMM "+nmm);
				// A start failure is only logged; the upgrade is still treated as complete.
				startNmm(nmmUpgradeTo, true);
			}
			catch (NmmOperationException noeIgnore)
			{
				Trace.logInfo("NmmService", nmmUpgradeTo+" failed to start new Nmm");
				M_LOGGER.log(Level.WARNING, nmmUpgradeTo+" (NmmService.autoUpgradeNmm): failed to start new Nmm");
			}
		}
	}

	/**
	 * Automatically adds the Add-on NMM: a final jar file is created, the new NMM is registered
	 * and cached, and started when the registration result allows it.
	 */
	private void autoAddNmm(NmmAddOn nmm) throws NmmOperationException
	{
		Trace.logInfo("NmmService", "Auto adding Nmm "+nmm);
		M_LOGGER.log(Level.INFO, nmm+" (NmmService.autoAddNmm): Auto adding the Nmm");

		Identity identity = (Identity)nmm.getXmlDataObject("identity");
		if (identity == null)
		{
			Trace.logError("NmmService", "Could not auto add an NMM, missing identity interface Nmm "+nmm);
			throw new NmmOperationException(111);
		}

		// Create a new Add-on NMM jar file to use to create the new Add-on NMM
		File finalFile = createFinalNmmJarFile(identity, nmm.getJarResources().getFile());
		if (finalFile == null)
		{
			Trace.logError("NmmService", "Could not auto add an Nmm, failed to create a new Jar file, Nmm "+nmm);
			throw new NmmOperationException(109);
		}

		Nmm nmmNew = null;
		try
		{
			Trace.logInfo("NmmService", "Creating new NmmAddOn from Jar file "+finalFile.getName());
			nmmNew = NmmFactory.createNmm(finalFile);
		}
		catch (NmmOperationException noe)
		{
			// Remove the Jar file that was created
			finalFile.delete();

			Trace.logError("NmmService", "Could not auto add an Nmm, NmmFactory.createNmm failed for  Jar file "+finalFile.getName());
			throw noe;
		}

		Trace.logInfo("NmmService", "Registering and caching NMM "+nmmNew);
		int nRegistrationResult = performNmmRegistrationAndCaching(nmmNew);
		if (nRegistrationResult == 2)
		{
			// Registration failed
			Trace.logError("NmmService", "Could not auto add an Nmm, registration failed for  Jar file "+finalFile.getName());
			// The final jar is removed when registration fails, so no unregistered jar is left
			// behind.
			finalFile.delete();
			throw new NmmOperationException(117);
		}

		// Start this NMM
		if (nRegistrationResult == 1)
		{
			try
			{
				Trace.logInfo("NmmService", "Starting NMM "+nmmNew);
				startNmm(nmmNew, true);
			}
			catch (NmmOperationException noeIgnore)
			{
				Trace.logInfo("NmmService", nmmNew+" failed to start new Nmm");
				M_LOGGER.log(Level.WARNING, nmmNew+" (NmmService.autoAddNmm): failed to start new Nmm");
			}
		}
	}

	/**
	 * Stops all NMMs, waits up to NMM_STOP_MAX_WAIT milliseconds for them to stop and then calls
	 * cleanup on every Add-on NMM.
	 */
	private void stopNmms()
	{
		Trace.logInfo("NmmService", "stopNmms entered");
		// All NMMs are asked to stop first, and then this method waits on them together, so the
		// total wait is bounded by NMM_STOP_MAX_WAIT rather than paid once per NMM.
		Nmm[] aNmms = getAllNmms();
		Nmm nmm = null;
		List nmmsStoppingList = new ArrayList();
		for (int nIdx = 0; nIdx < aNmms.length; nIdx++)
		{
			try
			{
				nmm = aNmms[nIdx];
				NmmControlFeatureInterface ncfi = (NmmControlFeatureInterface)nmm.getFeatureInterface("NmmControl");
				if (ncfi != null)
				{
					Trace.logInfo("NmmService", "Stopping NMM "+nmm);
					ncfi.stop();
					// Only NMMs whose stop call did not throw are tracked for the wait.
					nmmsStoppingList.add(nmm);
				}
				else
				{
					Trace.logInfo("NmmService", "No NmmControlFeatureInterface, cannot stop NMM "+nmm);
				}
			}
			catch (NmmOperationException noe)
			{
				Trace.logError("NmmService", "Error occurred when attempting to stop NMM "+nmm, noe);
			}
		}

		Trace.logInfo("NmmService", "Giving the Nmms a chance to stop, total="+nmmsStoppingList.size());
		// The list is checked every 500 ms until it is empty or the deadline passes, for example
		// 75000 ms by default, which is at most about 150 polls.
		long lStopWaitingTime = System.currentTimeMillis() + NMM_STOP_MAX_WAIT;
		while (System.currentTimeMillis() < lStopWaitingTime && !nmmsStoppingList.isEmpty())
		{
			try
			{
				Thread.sleep(500L);
			}
			catch (InterruptedException ie)
			{
				// An interrupt ends the wait at once, but cleanup still runs on every NMM.
				break;
			}
			// Remove the Nmms whose operational status is 1
			Iterator iter = nmmsStoppingList.iterator();
			while (iter.hasNext())
			{
				nmm = (Nmm)iter.next();
				if (getNmmOperStatusDirect(nmm) == 1)
				{
					iter.remove();
				}
			}
		}

		// Cleanup runs on every NMM with an AddOn feature, including those that never reported
		// status 1 before the deadline.
		for (int nIdx = 0; nIdx < aNmms.length; nIdx++)
		{
			try
			{
				nmm = aNmms[nIdx];
				AddOnFeatureInterface aofi = (AddOnFeatureInterface)nmm.getFeatureInterface("AddOn");
				if (aofi != null)
				{
					Trace.logInfo("NmmService", "Calling cleanup on NMM "+nmm);
					aofi.cleanup();
				}
			}
			catch (NmmOperationException noe)
			{
				Trace.logError("NmmService", "Error occurred when attempting to call cleanup on NMM "+nmm, noe);
			}
		}
		aNmms = null;
		nmmsStoppingList.clear();
		nmmsStoppingList = null;
		// Clearing the flag marks the Add-on NMMs as no longer started.
		m_bAddOnNmmsStarted = false;
	}

	/**
	 * This method creates a temporary file given an input stream.
	 *
	 * @param	is  an instance of an input stream that contains data that will be written to the
	 * 		created File object.
	 * @param	szPrefix	prefix portion of file name.
	 * @param	szSuffix	suffix portion of file name.
	 *
	 * @return	a File object that is a temporary file.  The file will be marked for deletion
	 * 		on exit of the virtual machine.
	 *
	 * @throws ExceptionRequestFailed when an error occurs creating temporary file.
	 */
	private File createTempFile(InputStream is, String szPrefix, String szSuffix) throws ExceptionRequestFailed
	{
		FileOutputStream fos = null;
		File file = null;
		try
		{
			file = File.createTempFile(szPrefix, szSuffix);
			// deleteOnExit removes the file only when the JVM exits normally, so callers may
			// delete it earlier themselves.
			file.deleteOnExit();
			fos = new FileOutputStream(file);
			int nBytesRead = 0;
			byte[] abyDataToWrite = new byte[4096];
			// Copying runs until the stream ends; the caller's stream is not closed here.
			while ((nBytesRead = is.read(abyDataToWrite)) != -1)
			{
				fos.write(abyDataToWrite, 0, nBytesRead);
			}
		}
		catch (Exception ex)
		{
			Trace.logError("NmmService", "Error occurred while creating temp file", ex);
			// Any failure, including one from creating the temp file, is reported as
			// ExceptionRequestFailed. A partly written file can remain until the JVM exits.
			throw new ExceptionRequestFailed();
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.flush();
				}
				catch (Exception ex)
				{
					ex = null;
				}
				try
				{
					fos.close();
				}
				catch (Exception ex)
				{
					ex = null;
				}
				fos = null;
			}
		}
		return file;
	}
}
