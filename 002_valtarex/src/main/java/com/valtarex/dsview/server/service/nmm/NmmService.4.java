package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.units.views.elementviews.UnitElementViews;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.dsview.server.util.ResourceManager;
import com.valtarex.dsview.server.util.nmm.Identity;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;
import com.google.inject.Inject;

import java.io.File;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class NmmService extends ThreadContinuous implements ModelListener
{
	// Common variables

	public static final long NMM_START_MAX_WAIT = Long.parseLong(System
			.getProperty("NMM_START_MAX_WAIT", Long.toString(75 * 1000)));

	private static final Logger M_LOGGER = Logger
			.getLogger("dsview.sdk.nmmapi");

	@Inject
	protected static TransactionManager tranz;

	public static final String BUILTIN_NMM_FILE_PATH = System
			.getProperty("BUILTIN_NMM_FILE_PATH", "/WEB-INF/etc/units/nmms");

	public static final String NMM_ADDON_RUNNING_FILE_PATH = System
			.getProperty("NMM_ADDON_RUNNING_FILE_PATH", "../addon/nmms");

	public static final long NMM_STOP_MAX_WAIT = Long.parseLong(System
			.getProperty("NMM_STOP_MAX_WAIT", Long.toString(75 * 1000)));

	/**
	 * The lists of registered and unregistered Nmms
	 */
	List m_listRegisteredNmms = Collections.synchronizedList(new ArrayList());
	List m_listUnregisteredNmms = Collections.synchronizedList(new ArrayList());

	private Map m_mapTypeIdNmms = Collections.synchronizedMap(new HashMap());
	private Map m_mapUniqueIdNmms = Collections.synchronizedMap(new HashMap());

	/**
	 * <code>true</code> if add on Nmms have been started
	 */
	private boolean m_bAddOnNmmsStarted = false;

	/**
	 * Tries to register the unregistered Nmms in the database and starts the
	 * ones that succeed.
	 */
	private void checkUnRegisteredNmms()
	{
		// Holding the list's own lock keeps other threads from changing it while the iterator
		// walks it; with a synchronized list, iterating without this lock can throw
		// ConcurrentModificationException.
		synchronized (m_listUnregisteredNmms)
		{
			Iterator iter = m_listUnregisteredNmms.iterator();
			while (iter.hasNext())
			{
				Nmm nmm = (Nmm) iter.next();
				int nRegistrationResult = registerNmmInDatabase(nmm);
				// A result of 1 means the registration succeeded
				if (nRegistrationResult == 1)
				{
					try
					{
						Trace
								.logInfo(
										"NmmService",
										"checkUnRegisteredNmms: successfully registered Nmm "
												+ nmm);
						M_LOGGER
								.log(
										Level.INFO,
										new StringBuilder()
												.append(nmm)
												.append(" (").append("NmmService").append(".checkUnRegisteredNmms): ")
												.append("Successfully registered Nmm")
												.toString());

						// Remove the Nmm from the unregistered Nmm list
						iter.remove();

						// Register this provider with the ResourceManager
						ResourceManager.registerProvider((NmmAddOn) nmm);

						// Add the Nmm to the cache of Nmms
						cacheRegisteredNmm(nmm);

						// Caching happens before the start attempt, so an Nmm whose start fails
						// still stays registered and cached; it is not put back on the
						// unregistered list.
						startNmm(nmm, true, NMM_START_MAX_WAIT);
					} catch (NmmOperationException noe)
					{
						// Log the failure
						Trace.logInfo("NmmService", nmm
								+ " checkUnRegisteredNmms: start command failed");
						M_LOGGER
								.log(
										Level.WARNING,
										new StringBuilder()
												.append(nmm)
												.append(" (")
												.append("NmmService")
												.append(".checkUnRegisteredNmms): ")
												.append("start command failed")
												.toString());

					}
				}
			}
		}
	}

	/**
	 * Validates the database registrations of the registered add-on Nmms and
	 * unregisters the ones that are no longer registered
	 */
	private void checkRegisteredNmms()
	{
		// Unregistration is collected here and done after the lock is released, because
		// cacheUnregisteredNmm and unLoadNmm change lists that must not be modified while this
		// loop holds the registered list's iterator.
		List noLongerRegisteredList = new ArrayList();
		synchronized (m_listRegisteredNmms)
		{
			Iterator iter = m_listRegisteredNmms.iterator();
			while (iter.hasNext())
			{
				Nmm nmm = (Nmm) iter.next();

				// Only add-on NMMs are checked
				if (nmm instanceof NmmAddOn)
				{
					// Get the database information
					Map dbaseInfoMap = getNmmDatabaseInformation((NmmAddOn) nmm);
					// Both keys present means the definition and this server's mapping exist; a
					// definition without a mapping is re-registered; no definition at all means
					// the Nmm is gone and is unregistered.
					if (dbaseInfoMap.containsKey("nmmDef")
							&& dbaseInfoMap.containsKey("nmmSvrMapping"))
					{
						// This Nmm is registered properly
					} else if (dbaseInfoMap.containsKey("nmmDef")
							&& !dbaseInfoMap
									.containsKey("nmmSvrMapping"))
					{
						// When the database contained this plugin, but
						// server-mapping
						// was removed for some reason, we add it to the
						// server-mapping here
						int nRegistrationResult = registerNmmInDatabase(nmm);
						if (nRegistrationResult == 1)
						{
							try
							{
								Trace
										.logInfo(
												"NmmService",
												"checkRegisteredNmms: successfully registered Nmm "
														+ nmm);
								M_LOGGER
										.log(
												Level.INFO,
												new StringBuilder()
														.append(nmm)
														.append(" (").append("NmmService").append(".checkRegisteredNmms): ")
														.append("Successfully registered Nmm")
														.toString());

								// Register this provider with the Resource
								// Manager
								ResourceManager.registerProvider((NmmAddOn) nmm);

								// Start the Nmm
								startNmm(nmm, true, NMM_START_MAX_WAIT);
							} catch (NmmOperationException noe)
							{
								// Log the failure
								Trace
										.logInfo(
												"NmmService",
												nmm
														+ " checkRegisteredNmms: start command failed");
								M_LOGGER.log(Level.WARNING,
										new StringBuilder().append(nmm)
												.append(" (").append("NmmService")
												.append(".checkRegisteredNmms): ")
												.append("start command failed")
												.toString());
							}
						} else
						{
							// A failed re-registration is treated the same as a missing
							// definition, so the Nmm gets stopped and unloaded.
							noLongerRegisteredList.add(nmm);
						}
					} else
					{
						// Add the Nmm to the no longer registered Nmm list
						noLongerRegisteredList.add(nmm);
					}
				}
			}
		}

		// Services that are no longer registered need to be stopped and
		// unregistered
		Iterator iter = noLongerRegisteredList.iterator();
		while (iter.hasNext())
		{
			NmmAddOn nmm = (NmmAddOn) iter.next();
			Trace
					.logInfo(
							"NmmService",
							"checkRegisteredNmms: unregistering previously registered Nmm "
									+ nmm);
			M_LOGGER
					.log(
							Level.INFO,
							new StringBuilder()
									.append(nmm)
									.append(" (").append("NmmService").append(".checkRegisteredNmms): ")
									.append("unregistering previously registered Nmm")
									.toString());

			try
			{

				// The status goes into the database before the stop command, so the stored state
				// is already updated even if stopping fails or times out.
				updateNmmAdminStatusInDatabase(nmm, 3);

				executeNmmControlAction(nmm, 2, null, 1, NMM_STOP_MAX_WAIT,
						false);
			} catch (NmmOperationException noe)
			{
				// Log the failure
				Trace.logInfo("NmmService", nmm + " checkRegisteredNmms: stop command failed");
				M_LOGGER.log(Level.WARNING,
						new StringBuilder().append(nmm).append(" (")
								.append("NmmService")
								.append(".checkRegisteredNmms): ")
								.append("stop command failed").toString());
			}

			// Unload the Nmm
			unLoadNmm(nmm);

			// Register the provider with the ResourceManager
			ResourceManager.registerProvider(nmm);

			// Add the Nmm to the cache of unregistered Nmms
			cacheUnregisteredNmm(nmm);
		}
	}

	/**
	 * Gets a NMM by Unique Id
	 * 
	 * @return the NMM or null if the NMM could not be found
	 */
	Nmm getNmmByUniqueId(String szUniqueId)
	{
		return (Nmm) m_mapUniqueIdNmms.get(szUniqueId);
	}

	/**
	 * Caches the provided NMM in the registered Nmm list
	 * 
	 * @param nmm
	 */
	private void cacheRegisteredNmm(Nmm nmm)
	{
		// Get the Nmm ids map
		Map mapIds = nmm.getAllIds();

		// Loop over all the types
		Iterator iterTypes = mapIds.entrySet().iterator();
		while (iterTypes.hasNext())
		{
			Map.Entry me = (Map.Entry) iterTypes.next();
			String szType = (String) me.getKey();

			// Loop over all ids
			Set setIds = (Set) me.getValue();
			Iterator iterIds = setIds.iterator();
			while (iterIds.hasNext())
			{
				String szId = (String) iterIds.next();

				// Keys combine type and id, e.g. type "dsview" and id "42" give "dsview-42".
				String szKey = szType + "-" + szId;
				// For the "dsview" type several Nmms can share one key, so the map holds a list
				// without duplicates; for every other type a later Nmm replaces an earlier one
				// under the same key.
				if (szType.equals("dsview"))
				{
					// The inner ArrayList is not synchronized; only the get and put on the outer
					// map are, so concurrent callers adding to the same key can race.
					List nmmsByDsviewTypeList = (List) m_mapTypeIdNmms
							.get(szKey);
					if (nmmsByDsviewTypeList == null)
					{
						nmmsByDsviewTypeList = new ArrayList();
						m_mapTypeIdNmms.put(szKey, nmmsByDsviewTypeList);
					}
					if (!nmmsByDsviewTypeList.contains(nmm))
					{
						nmmsByDsviewTypeList.add(nmm);
					}
				} else
				{
					m_mapTypeIdNmms.put(szKey, nmm);
				}
			}
		}

		// Cache the Nmm by unique Id
		cacheNmmByUniqueId(nmm);

		// Add the Nmm to the list
		m_listRegisteredNmms.add(nmm);
	}

	/**
	 * Caches the provided NMM in the unregistered Nmm list
	 * 
	 * @param nmm
	 */
	private void cacheUnregisteredNmm(Nmm nmm)
	{
		// Cache the Nmm by unique Id
		cacheNmmByUniqueId(nmm);

		// Add the Nmm to the list
		m_listUnregisteredNmms.add(nmm);
	}

	/**
	 * Caches the provided NMM by unique Id
	 * 
	 * @param nmm
	 */
	private void cacheNmmByUniqueId(Nmm nmm)
	{
		// Get the unique Id
		String szUniqueId = nmm.getId("uniqueId");
		// An Nmm without a uniqueId stays in the lists but cannot be found through
		// getNmmByUniqueId.
		if (szUniqueId != null)
		{
			m_mapUniqueIdNmms.put(szUniqueId, nmm);
		}
	}

	/**
	 * Starts all NMMs including built-in and add-on NMMs
	 */
	private void startNmms()
	{
		Trace.logInfo("NmmService", "startNmms entered");
		M_LOGGER.log(Level.INFO, "(NmmService.startNmms): Entered");

		// Built-ins are cached first so that overrideBuiltInNmms, called during add-on start, has
		// them available to compare against.
		startBuiltInNmms();

		// Start add-on Nmms
		startAddOnNmms();

		// Delete dirty datas from plugin
		deleteDirtyDataFromPlugin();
	}
	
	/**
	 * Static and uses the injected static transaction manager, so it works only after injection
	 * has set tranz; if tranz is null the first call throws before the try's cleanup is useful.
	 */
	public static void deleteDirtyDataFromPlugin() {
		try {
			tranz.begin();
			EntityManager em = tranz.getEntityManager();
			// if count return value > 0, which mean dirty data exist.
			String countSql = "(select count(o.oid) from avocentdatabase.type_mapping m, avocentdatabase.type_owner o, avocentdatabase.nmm_definition nmm where m.oid = o.type_id and o.nmm_id = nmm.oid "
					+ "and nmm.nmmid = 'UniversalManagementGateway' and m.externalvalue in ("
					+ "'avctPm1010','avctPm1020','avctPm1024','avctPm2003','avctPm2006','avctPm2010','avctPm2020','avctPm2024','avctPm3003','avctPm3006','avctPm3010','avctPm3020','avctPm3024','avctPm10','avctPm20') )";
			// Deletes the same rows the count query selects, so the two WHERE clauses and value
			// lists must stay identical or the count no longer predicts what is removed.
			String sql = "delete from avocentdatabase.type_owner where oid in(select o.oid from avocentdatabase.type_mapping m, avocentdatabase.type_owner o, avocentdatabase.nmm_definition nmm where m.oid = o.type_id and o.nmm_id = nmm.oid "
					+ "and nmm.nmmid = 'UniversalManagementGateway' and m.externalvalue in ("
					+ "'avctPm1010','avctPm1020','avctPm1024','avctPm2003','avctPm2006','avctPm2010','avctPm2020','avctPm2024','avctPm3003','avctPm3006','avctPm3010','avctPm3020','avctPm3024','avctPm10','avctPm20') )";
			Query query = em.createNativeQuery(countSql);
			List countList = query.getResultList();
			// The count query returns one row whose single column is cast to BigInteger, so this
			// relies on the native driver mapping COUNT to that type; any other numeric type
			// throws ClassCastException, which the catch below turns into a rollback.
			int count = ((BigInteger)countList.get(0)).intValue();
			if (count > 0) {
				query = em.createNativeQuery(sql);
				count = query.executeUpdate();
				Trace.logInfo("NmmService QWQ", "Deleted " + count + " dirty datas from UMG plugin ");
			}
		} catch (Exception ex) {
			tranz.setRollbackOnly();			
			if (ex instanceof SQLException) {
				Trace.logInfo("NmmService QWQ", "Deleted dirty datas error ");
			}
		} finally {
			// end() runs on every path, so the transaction begun above is always closed, whether
			// it commits or rolls back.
			tranz.end();
		}
	}

	/**
	 * Creates and caches the built-in NMMs that ship with DSView
	 */
	private void startBuiltInNmms()
	{
		Trace.logInfo("NmmService", "startBuiltInNmms entered");
		M_LOGGER.log(Level.INFO, "(NmmService.startBuiltInNmms): Entered");

		// Get the list of built-in Nmm files
		String szNmmDir = ActionServletDSView.findServletContext().getRealPath(
				BUILTIN_NMM_FILE_PATH);
		// listFiles returns null when the path is missing or is not a directory; that case is
		// caught below and no built-ins are loaded.
		File[] aFileList = new File(szNmmDir).listFiles();

		Trace.logInfo("NmmService", "Examining list of files in directory "
				+ BUILTIN_NMM_FILE_PATH);

		if (aFileList == null)
		{
			Trace.logInfo("NmmService", "Could not load built-in NMMs, no files found in "
					+ BUILTIN_NMM_FILE_PATH);
			return;
		}

		for (int nFileIdx = 0; nFileIdx < aFileList.length; nFileIdx++)
		{
			File file = aFileList[nFileIdx];

			Trace.logInfo("NmmService", "Examining the File " + file.getName());
			M_LOGGER.log(Level.INFO,
					new StringBuilder().append(file.getName()).append(" (")
							.append("NmmService").append(".startBuiltInNmms): ")
							.append("Examining file").toString());
			// Only regular .xml files become built-in Nmms; one bad file is logged and skipped
			// without stopping the rest.
			if (file.isFile() && file.getName().endsWith(".xml"))
			{
				try
				{
					Trace.logInfo("NmmService", "Creating built-in NMM "
							+ file.getName());
					M_LOGGER.log(Level.INFO,
							new StringBuilder().append(file.getName())
									.append(" (").append("NmmService")
									.append(".startBuiltInNmms): ")
									.append("Creating built-in Nmm").toString());
					// Create the NMM
					Nmm nmm = NmmFactory.createNmm(file);

					Trace.logInfo("NmmService", "Caching built-in NMM " + nmm);
					M_LOGGER.log(Level.INFO,
							new StringBuilder().append(nmm).append(" (")
									.append("NmmService")
									.append(".startBuiltInNmms): ")
									.append("Caching the Nmm").toString());
					// Add it to the registered Nmm list
					cacheRegisteredNmm(nmm);
				} catch (NmmOperationException noe)
				{
					// Log the failure
					Trace.logError("NmmService",
							"Failed to create a built-in NMM from XML file "
									+ file.getName(), noe);
					// Log the failure
					M_LOGGER.log(Level.SEVERE,
							new StringBuilder().append(file.getName())
									.append(" (").append("NmmService")
									.append(".startBuiltInNmms): ")
									.append("Failed to create built-in Nmm ")
									.append(noe.getMessage()).toString());

				}
			}
		}
	}

	/**
	 * Starts the add-on NMMs
	 */
	private void startAddOnNmms()
	{
		Trace.logInfo("NmmService", "startAddOnNmms entered");
		M_LOGGER.log(Level.INFO, "(NmmService.startAddOnNmms): Entered");

		// Get the DSView Server
		DSViewServer dsvServer = DSViewServer.getThisServer();

		// Do not process add-on NMMs if the DSView Server is missing or in the
		// unaffiliated state (role 0).
		if ((dsvServer == null)
				|| (dsvServer.getRole() == 0))
		{
			String szMsgDetails = "This DSViewServer is either null or is in the unaffiliated state, add-on NMMs will not be started ";
			Trace.logInfo("NmmService", szMsgDetails);
			M_LOGGER.log(Level.INFO, "(NmmService.startAddOnNmms): "
					+ szMsgDetails);
			return;
		}

		// Start the Nmms in the running directory
		startRunningDirectoryAddOnNmms();

		// Start the Nmms in the installed and temp directory
		startInstalledDirectoryAddOnNmms();

		// Replace all built in NMMs with an add in NMMs when newer add in NMMs
		// version are available
		overrideBuiltInNmms();

		// Update the status service
		updateStatusService();

		// The flag is set before views are reset and event types validated, so those steps already
		// see add-ons as started.
		m_bAddOnNmmsStarted = true;

		// add-in nmm will already have started. Reset any associations to
		// built-in nmm views at this time.
		UnitElementViews.resetViews();

		validateEventTypes();

		Trace.logInfo("NmmService", "startAddOnNmms done");
		M_LOGGER.log(Level.INFO, "(NmmService.startAddOnNmms): Done");
	}

	/**
	 * Starts the NMMs in the running directory
	 */
	private void startRunningDirectoryAddOnNmms()
	{
		Trace.logInfo("NmmService", "startRunningDirectoryAddOnNmms entered");
		M_LOGGER.log(Level.INFO, "(NmmService.startRunningDirectoryAddOnNmms): Entered ");

		// Get the list of add-on Nmm files that should be running
		File fileDir = new File(NMM_ADDON_RUNNING_FILE_PATH);
		// A missing directory is created, but nothing is loaded on that run because a new
		// directory holds no jars.
		if (!fileDir.exists())
		{
			Trace.logInfo("NmmService", "Creating directory "
					+ NMM_ADDON_RUNNING_FILE_PATH);
			M_LOGGER.log(Level.INFO, "(NmmService.startRunningDirectoryAddOnNmms): "
					+ "Creating directory " + NMM_ADDON_RUNNING_FILE_PATH);
			if (fileDir.mkdirs())
			{
				Trace.logInfo("NmmService", "Successfully created directory "
						+ NMM_ADDON_RUNNING_FILE_PATH);
				M_LOGGER.log(Level.INFO, "(NmmService.startRunningDirectoryAddOnNmms): "
						+ "Successfully created directory " + NMM_ADDON_RUNNING_FILE_PATH);
			} else
			{
				Trace.logError("NmmService", "Failed to create directory "
						+ NMM_ADDON_RUNNING_FILE_PATH);
				M_LOGGER.log(Level.SEVERE, "(NmmService.startRunningDirectoryAddOnNmms): "
						+ "Failed to create directory " + NMM_ADDON_RUNNING_FILE_PATH);
			}
			return;
		}
		// Get the list of add-on Nmm Jars that should be running
		File[] aFileList = fileDir.listFiles();

		Trace.logInfo("NmmService", "Examining list of files in directory "
				+ NMM_ADDON_RUNNING_FILE_PATH);

		if (aFileList == null)
		{
			Trace.logInfo("NmmService", "Could not load add-on NMMs, no files found in "
					+ NMM_ADDON_RUNNING_FILE_PATH);
			return;
		}

		for (int nFileIdx = 0; nFileIdx < aFileList.length; nFileIdx++)
		{
			File file = aFileList[nFileIdx];

			Trace.logInfo("NmmService", "Examining the File " + file.getName());
			M_LOGGER.log(
					Level.INFO,
					new StringBuilder().append(file.getName()).append(" (")
							.append("NmmService")
							.append(".startRunningDirectoryAddOnNmms): ")
							.append("Examining file ").toString());
			if (file.isFile() && file.getName().endsWith(".jar"))
			{
				Trace.logInfo("NmmService", "Creating add-on NMM " + file.getName());
				M_LOGGER.log(Level.INFO, new StringBuilder()
						.append(file.getName()).append(" (").append("NmmService")
						.append(".startRunningDirectoryAddOnNmms): ")
						.append("Creating add-on Nmm").toString());
				// Create the NMM
				NmmAddOn nmm = null;
				try
				{
					// The cast assumes a .jar always produces an NmmAddOn; any other type would
					// throw ClassCastException, which the NmmOperationException handler does not
					// catch.
					nmm = (NmmAddOn) NmmFactory.createNmm(file);

					// PMP plug-ins are skipped
					if (isPMPPlugin(nmm))
					{
						continue;
					}

					// Old UMG plug-ins are skipped
					if (isUMGOLDPlugin(nmm))
					{
						continue;
					}


					// Make sure the DSView version is the minimum required
					// Note: Requires success to register
					if (!checkMinimumDSViewVersion(nmm))
					{
						Trace
								.logError(
										"NmmService",
										"The DSView version does not meet the minimum version required, Nmm "
												+ nmm);
						M_LOGGER
								.log(
										Level.SEVERE,
										new StringBuilder()
												.append(nmm)
												.append(" (").append("NmmService").append(".startRunningDirectoryAddOnNmms): ")
												.append("The DSView version does not meet the minimum version required")
												.toString());
						continue;
					}

					// Need to make sure the Nmm being added does not exist as a
					// consolidated plug-in
					Identity identityTemp = (Identity) nmm
							.getXmlDataObject("identity");
					// The uniqueId comes from the identity data, and the consolidation check runs
					// before any caching, so a plug-in that is already consolidated never reaches
					// the registered cache.
					String szUniqueId = identityTemp
							.getProperty("uniqueId");
					// A failed consolidation check is only logged; processing of this Nmm then
					// continues as if it were not consolidated.
					try
					{
						if (isNmmAlreadyConsolidated(szUniqueId))
						{
							Trace
									.logError(
											"NmmService",
											"NMM being added already exists as a consolidated plug-in "
													+ nmm);
							M_LOGGER
									.log(
											Level.SEVERE,
											new StringBuilder()
													.append(nmm)
													.append(" (").append("NmmService").append(".startRunningDirectoryAddOnNmms): ")
													.append("NMM being added already exists as a consolidated plug-in")
													.toString());
							// Automatically delete the Jar File of the Nmm
							// being added so that
							// it does not keep showing up on server restarts
							deleteNmmJarFile(nmm);

							continue;
						}
					} catch (NmmOperationException noe)
					{
						// Log the failure
						Trace.logError("NmmService",
								"Failed to check if the NMM being added already exists as a consolidated plug-in "
										+ file.getName(), noe);
						// Log the failure
						M_LOGGER
								.log(
										Level.SEVERE,
										new StringBuilder()
												.append(file.getName())
												.append(" (").append("NmmService").append(".startRunningDirectoryAddOnNmms): ")
												.append("Failed to check if the NMM being added already exists as a consolidated plug-in")
												.append(noe.getMessage())
												.toString());
					}





					// Check if the Nmm needs to be upgraded
					if (isUpgradeRequired(nmm))
					{
						try
						{
							// Auto upgrade must delete the Jar file associated
							// with the
							// oldest version of the Nmm
							autoUpgradeNmm(nmm, false, true);
						} catch (NmmOperationException noe)
						{
							// Log the error
							Trace.logError("NmmService", "Failed to auto upgrade Nmm "
									+ nmm);
							M_LOGGER.log(Level.SEVERE,
									new StringBuilder().append(nmm).append(
											" (").append("NmmService").append(
											".startRunningDirectoryAddOnNmms): ")
											.append("Failed to auto upgrade Nmm")
											.toString());
						}
					} else
					{
						// Check if the Nmm is already cached. If it is this is
						// a previous version of the
						// Nmm that needs to have its associated Jar deleted.
						Nmm nmmCached = getNmmByUniqueId(nmm
								.getId("uniqueId"));
						// A cached Nmm with the same uniqueId means two jars exist; this jar is
						// deleted only when its version is not newer (compare result <= 0), so
						// equal versions also remove the jar just scanned.
						if (nmmCached != null)
						{
							if (NmmHelper.compareNmmVersions(
									getNmmVersion(nmm), getNmmVersion(nmmCached)) <= 0)
							{
								Trace.logInfo("NmmService",
										"Deleting Jar file for old Nmm "
												+ file.getName());
								M_LOGGER.log(Level.INFO,
										new StringBuilder().append(
												file.getName()).append(" (")
												.append("NmmService").append(
														".startRunningDirectoryAddOnNmms): ")
												.append("Deleting Jar file for old Nmm")
												.toString());
								deleteNmmJarFile(nmm);
							}

						} else
						{
							// Execute consolidate service
							// No result expected
							executeNmmControlActionConsolidate(nmm);

							Trace.logInfo("NmmService",
									"Registering and caching add-on NMM " + nmm);
							M_LOGGER.log(Level.INFO,
									new StringBuilder().append(nmm).append(
											" (").append("NmmService").append(
											".startRunningDirectoryAddOnNmms): ")
											.append("Registering and caching the Nmm")
											.toString());
							int nRegistrationResult = performNmmRegistrationAndCaching(nmm);
							// A result of 1 means the registration succeeded
							if (nRegistrationResult == 1)
							{
								try
								{
									Trace.logInfo("NmmService", "Starting add-on NMM "
											+ nmm);
									// Starts without waiting, unlike the timed starts used when
									// registrations are re-checked.
									startNmm(nmm, false);

								} catch (NmmOperationException noe)
								{
									// Log the failure
									Trace
											.logInfo("NmmService", nmm
													+ " start command failed");
									M_LOGGER.log(Level.WARNING,
											new StringBuilder().append(nmm)
													.append(" (").append("NmmService")
													.append(
															".startRunningDirectoryAddOnNmms): ")
													.append(
															"start command failed")
													.toString());

								}
							}
						}
					}
				} catch (NmmOperationException noe)
				{
					// Log the failure and continue to the next Nmm
					Trace.logError(
							"NmmService",
							"Failed to create an add-on NMM from Jar file "
									+ file.getName(), noe);
					// Log the failure
					M_LOGGER
							.log(
									Level.SEVERE,
									new StringBuilder()
											.append(file.getName())
											.append(" (").append("NmmService").append(
													".startRunningDirectoryAddOnNmms): ")
											.append("Failed to create add-on Nmm")
											.append(noe.getMessage())
											.toString());
					continue;
				}
			}
		}

		Trace.logInfo("NmmService", "startRunningDirectoryAddOnNmms done");
		M_LOGGER.log(Level.INFO, "(NmmService.startRunningDirectoryAddOnNmms): Done ");
	}


}
