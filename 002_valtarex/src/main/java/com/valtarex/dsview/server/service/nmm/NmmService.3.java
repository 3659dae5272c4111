package com.valtarex.dsview.server.service.nmm;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.LicenseKey;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.service.Status;
import com.valtarex.dsview.server.service.StatusSvc;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ResourceManager;
import com.valtarex.dsview.server.util.ThreadPool;
import com.valtarex.dsview.server.util.nmm.Identity;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Polling service that keeps NMM registration in line with the database and pushes NMM status to
 * the status service. It also hands model events for NMM definitions and license keys to a single
 * worker thread so callbacks never block the caller.
 */
public class NmmService extends ThreadContinuous implements ModelListener {
	/**
	 * Read once at class load from a system property, in milliseconds, defaulting to 30000 (30
	 * seconds). A value that is not a number makes class loading fail with NumberFormatException.
	 */
	private static final long NMM_STATUS_UPDATE_INTERVAL = Long.parseLong(System.getProperty("NMM_STATUS_UPDATE_INTERVAL",
			Long.toString(30000)));
	List m_listRegisteredNmms = Collections.synchronizedList(new ArrayList());
	List m_listUnregisteredNmms = Collections.synchronizedList(new ArrayList());
	private Map m_mapTypeIdNmms = Collections.synchronizedMap(new HashMap());
	private Map m_mapUniqueIdNmms = Collections.synchronizedMap(new HashMap());
	/**
	 * Starts at 0, so the first performTask sees any positive database state stamp as a change and
	 * runs the start-up path.
	 */
	private long m_lLastDbaseStateCheck = 0;
	/**
	 * Starts at 0, so the status service is updated on the first pass that gets past the database
	 * check.
	 */
	private long m_lNextNmmStatusUpdateTime = 0;
	private boolean m_bAddOnNmmsStarted = false;
	/**
	 * One worker thread, so queued model-event tasks run one at a time in the order they were
	 * queued.
	 */
	private ThreadPool m_threadpoolNmmWorkers = new ThreadPool("NmmWorkers", 1);
	private final static Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");
	/**
	 * Lock shared by performTask and the worker tasks, so the registered lists are never checked
	 * while performTask is changing them.
	 */
	Object m_syncObject = new Object();

	/**
	 * Worker task queued when an NMM definition is deleted; it rechecks every registered NMM
	 * rather than only the one with this oid.
	 */
	private static class CheckRegisterNmmProcess implements Runnable {
		private long m_lOid;
		private Class m_clazz;
		private String m_szEvent;

		// This class handles checking the registered NMMs for model changes
		public CheckRegisterNmmProcess(Class clazz, long lOid, String szEvent) {
			m_clazz = clazz;
			m_lOid = lOid;
			m_szEvent = szEvent;
		}

		public void run() {
			Trace.logInfo("NmmService", "CheckRegisterNmmProcess: executing run method for class[" + m_clazz + "]"
					+ "event[" + m_szEvent + "]" + "oid[" + m_lOid + "]");
			NmmService nmmSvc = NmmService.getInstance();

			// The service may already be gone by the time the queued task runs; then there is
			// nothing to check.
			if (nmmSvc == null) {
				return;
			}

			synchronized (nmmSvc.m_syncObject) {
				nmmSvc.checkRegisteredNmms();
			}
		}
	}

	// Placeholder for an NMM that is known only by its unique ID
	private static class DummyNmm extends Nmm {
		public DummyNmm(String szUniqueId) {
			addId("uniqueId", szUniqueId);
		}
	}

	/**
	 * Returns the display properties for an NMM by unique ID. An ID that is not registered still
	 * gets placeholder properties if the status service or the database knows it. It returns an
	 * empty Properties, never null, when neither source knows it.
	 */
	public Properties getNmmProperties(final String szUniqueId) {
		Trace.logInfo("NmmService", "getNmmProperties called with unique ID=" + szUniqueId);
		Nmm nmm = getNmmByUniqueId(szUniqueId);

		if (nmm == null) {
			// the NMM isn't registered, see if we can make one up, maybe it's temporarily not up
			Map map = getPropertiesForDummyNmmsFromStatusService();

			// The status service is asked first; the database is read only when it has no entry
			// for this ID.
			if (!map.containsKey(szUniqueId)) {
				map = getPropertiesForDummyNmmsFromDatabase();

				if (!map.containsKey(szUniqueId)) {
					return new Properties();
				}
			}

			// The placeholder carries only the unique ID; the private overload sees it as a
			// DummyNmm and fills in the placeholder fields.
			nmm = new DummyNmm(szUniqueId);
		}

		Properties props = getNmmProperties(nmm, new HashMap());
		return props == null ? new Properties() : props;
	}

	/**
	 * Reads identity properties from an NMM jar without registering it. When signed jars are
	 * required, a failed signature check is rethrown with error code 106 before the jar is parsed.
	 */
	public Properties getNmmProperties(final File jarFile) throws NmmOperationException {
		Trace.logInfo("NmmService", "getNmmProperties called with Jar file " + jarFile.getName());

		// validate the jar file first, if the validation fails throw the error right away
		if (isSignedJarFileRequired()) {
			try {
				NmmHelper.validateSignedJarFile(jarFile);
			}
			catch (Exception ex) {
				Trace.logError("NmmService", "The Jar file validation failed", ex);
				NmmOperationException noe = new NmmOperationException(ex);
				noe.setErrorCode(106);
				throw noe;
			}
		}

		NmmAddOn nmm = null;

		try {
			ResourceBundle rb = DSViewI18n.getResourceBundle();
			Properties props = new Properties();

			nmm = NmmHelper.parseNmmAddOn(jarFile);

			Identity identity = (Identity) nmm.getXmlDataObject("identity");

			if (identity == null) {
				Trace.logError("NmmService", "No Identity object for Jar file=" + jarFile.getName());
				// A jar with no identity yields an empty Properties rather than an error.
				return props;
			}

			// Fetch appliance types for the NMM.
			ResourceManager.registerProvider(nmm);

			// The parsed NMM is registered as a resource provider, just above, before its unit
			// types and resource-backed identity strings are read. The finally block always
			// unregisters it, even when a lookup throws.
			Map map = NmmHelper.getUnitTypesDefinedByNmm(nmm);
			String szUnitType = NmmHelper.formatElementsForDisplay(map);

			props.setProperty("nmmType", rb.getString("nmms.type.addon"));
			props.setProperty("nmmTypeCode", "2");
			props.setProperty("nmmName", identity.getPropertyResource("name"));
			props.setProperty("nmmDescription", identity.getPropertyResource("description"));
			props.setProperty("nmmVendor", identity.getPropertyResource("vendor"));
			props.setProperty("nmmDomainName", identity.getProperty("domain"));
			props.setProperty("nmmId", identity.getProperty("nmmId"));
			props.setProperty("nmmUniqueId", identity.getProperty("uniqueId"));
			props.setProperty("nmmApplianceTypeName", szUnitType);
			props.setProperty("nmmVersion", identity.getProperty("version"));
			props.setProperty("nmmLocales", DSViewI18n.getLocalesDisplayName(identity
					.getProperty("locales")));

			return props;
		}
		finally {
			if (nmm != null) {
				ResourceManager.unRegisterProvider(nmm);
				nmm = null;
			}
		}
	}

	/**
	 * Copies the stream to a temporary jar and reads it through the File overload. A failed copy
	 * becomes error code 109. The temporary file is deleted and the stream is closed in every
	 * case, so the caller must not reuse the stream.
	 */
	public Properties getNmmProperties(InputStream is) throws NmmOperationException {
		Trace.logInfo("NmmService", "getNmmProperties called with an InputStream");

		File file = null;

		try {
			file = createTempFile(is, "nmm", ".jar");
			return getNmmProperties(file);
		}
		catch (ExceptionRequestFailed erf) {
			Trace.logError("NmmService", "Failed to get Nmm properties from InputStream, could not create a temporary file", erf);
			throw new NmmOperationException(109);
		}
		finally {
			if (file != null) {
				file.delete();
				file = null;
			}

			try {
				is.close();
			}
			catch (Exception ex) {
			}

			is = null;
		}
	}

	/**
	 * Same lookup order as getNmmProperties(String). An unknown ID gives the shared immutable
	 * empty list, so callers must not add to the result.
	 */
	public List getNmmStatusPerDSViewServer(final String szUniqueId) {
		Trace.logInfo("NmmService", "getNmmStatusPerDSViewServer called with unique ID=" + szUniqueId);
		Nmm nmm = getNmmByUniqueId(szUniqueId);

		if (nmm == null) {
			// the NMM isn't registered, see if we can make one up, maybe it's temporarily not up
			Map map = getPropertiesForDummyNmmsFromStatusService();

			if (!map.containsKey(szUniqueId)) {
				map = getPropertiesForDummyNmmsFromDatabase();

				if (!map.containsKey(szUniqueId)) {
					Trace.logError("NmmService", "Could not get the NMM status, no NMM found for unique ID=" + szUniqueId);
					return Collections.EMPTY_LIST;
				}
			}

			nmm = new DummyNmm(szUniqueId);
		}

		return getNmmStatusPerDSViewServer(nmm, new HashMap());
	}

	/**
	 * New definitions are processed and deleted definitions trigger a full recheck, both on the
	 * worker thread. Update events and deletes of license keys are ignored.
	 */
	public void modelEvent(Class clazz, long lOid, String szEvent) {
		// this is the ModelListener callback for NMM definition and license key changes
		if (clazz == NmmDefinition.class) {
			if (szEvent.equals(ModelListener.EVENT_INSERT)) {
				// newly added definition
				m_threadpoolNmmWorkers.queueRunnableTask(new NmmModelEventProcessing(clazz, lOid, szEvent));
			}

			if (szEvent.equals(ModelListener.EVENT_DELETE)) {
				// deleted definition, recheck the registered NMMs
				m_threadpoolNmmWorkers.queueRunnableTask(new CheckRegisterNmmProcess(clazz, lOid, szEvent));
			}
		}

		if (clazz == LicenseKey.class) {
			if (szEvent.equals(ModelListener.EVENT_INSERT)) {
				m_threadpoolNmmWorkers.queueRunnableTask(new LicenseModelEventProcessing(clazz, lOid, szEvent));
			}
		}
	}

	/**
	 * Counts NMMs with a non-zero license ID whose admin status on this server is not 7 (down). An
	 * NMM whose lookup throws is logged and left out of the count, and the loop goes on.
	 */
	public int getLicensedNmmCount() {
		int nCount = 0;
		Nmm[] aNmm = getAllNmms();

		for (int nIdx = 0; nIdx < aNmm.length; ++nIdx) {
			Nmm nmm = null;
			try {
				nmm = aNmm[nIdx];
				NmmIdentityFeatureInterface nifi = (NmmIdentityFeatureInterface) nmm
						.getFeatureInterface("NmmIdentity");

				if (nifi != null && nifi.getLicenseId() != 0
						&& NmmService.getNmmAdminStatusInDatabase(DSViewServer.getThisServer(), nmm) != 7) {
					++nCount;
				}
			}
			catch (NmmOperationException noe) {
				Trace.logError("NmmService", "Error occurred getting license ID from Nmm " + nmm + " " + noe);
			}
		}
		return nCount;
	}

	/**
	 * One status entry per DSView server, skipping role 0 (unaffiliated) servers. A database error
	 * is logged and gives whatever entries were gathered before it.
	 */
	private List getNmmStatusPerDSViewServer(final Nmm nmm, final Map dsvServerStatusMap) {
		List statusList = new ArrayList();

		try {
			List dsvServerList = DSViewServer.findAll();

			if (dsvServerList == null) {
				Trace.logError("NmmService", "Could not get the NMM status, there are no DSView servers, NMM " + nmm);
				return statusList;
			}

			Iterator iter = dsvServerList.iterator();

			while (iter.hasNext()) {
				DSViewServer dsvServer = (DSViewServer) iter.next();

				if (dsvServer.getRole() != 0) {
					statusList.add(getNmmStatusInfo(dsvServer, nmm, dsvServerStatusMap));
				}
			}
		}
		catch (SQLException sqle) {
			Trace.logError("NmmService", "Database error", sqle);
		}

		return statusList;
	}

	/**
	 * Builds the properties for a registered, placeholder or built-in NMM. It returns null when an
	 * add-on has no identity feature or a status lookup throws; the public caller turns that null
	 * into an empty Properties.
	 */
	private Properties getNmmProperties(final Nmm nmm, final Map dsvServerStatusMap) {
		try {
			ResourceBundle rb = DSViewI18n.getResourceBundle();
			Properties props = new Properties();

			int nAdminStatus = getNmmAdminStatusInDatabase(DSViewServer.getThisServer(), nmm);
			int nOperStatus = getNmmOperStatusDirect(nmm);
			String szVersion = getNmmVersion(nmm);

			// NMM status in the DSView Servers
			List nmmStatusPerDsvServer = getNmmStatusPerDSViewServer(nmm, dsvServerStatusMap);

			String szOverallStatus = null;

			// The overall status is "same" only when admin status, oper status and version all
			// agree across the servers; otherwise it is "mixed".
			if (isPropertyTheSame(nmmStatusPerDsvServer, "nmmAdminStatusCode") && isPropertyTheSame(nmmStatusPerDsvServer, "nmmOperStatusCode")
					&& isPropertyTheSame(nmmStatusPerDsvServer, "nmmVersion")) {
				szOverallStatus = rb.getString("nmms.overall.status.same");
			}
			else {
				szOverallStatus = rb.getString("nmms.overall.status.mixed");
			}

			props.setProperty("nmmOverallStatus",szOverallStatus);
			// The resource key is built from the numeric code, so every admin and oper status code
			// needs a matching bundle entry or getString throws MissingResourceException.
			props.setProperty("nmmAdminStatus", rb.getString("nmms.admin.status." + nAdminStatus));
			props.setProperty("nmmAdminStatusCode", "" + nAdminStatus);
			props.setProperty("nmmOperStatus", rb.getString("nmms.oper.status." + nOperStatus));
			props.setProperty("nmmOperStatusCode", "" + nOperStatus);
			props.setProperty("nmmVersion", szVersion);
			props.setProperty("nmmUniqueId", nmm.getId("uniqueId"));
			props.setProperty("nmmDetailedOperStatus", getNmmDetailedOperStatus(nmm));

			if (nmm instanceof NmmAddOn) {
				NmmIdentityFeatureInterface nifi = (NmmIdentityFeatureInterface) nmm
						.getFeatureInterface("NmmIdentity");

				if (nifi == null) {
					return null;
				}

				Map map = NmmHelper.getUnitTypesDefinedByNmm((NmmAddOn) nmm);
				String szUnitType = NmmHelper.formatElementsForDisplay(map);

				props.setProperty("nmmApplianceTypeName", szUnitType);
				props.setProperty("nmmName", nifi.getName());
				props.setProperty("nmmDescription", nifi.getDescription());
				props.setProperty("nmmVendor", nifi.getVendorName());
				props.setProperty("nmmType", rb.getString("nmms.type.addon"));
				props.setProperty("nmmTypeCode", "2");
				props.setProperty("nmmDomainName", nifi.getDomainName());
				props.setProperty("nmmId", nifi.getId());
				props.setProperty("nmmLocales", nifi.getLocalesDisplayName());

				// If the admin status is down the control interface isn't supported
				if (nAdminStatus == 7) {
					props.setProperty("nmmCtrlIfaceSupported", "false");
				}
				else {
					props.setProperty("nmmCtrlIfaceSupported", "true");
				}
			}
			else if (nmm instanceof NmmService.DummyNmm) {
				String szUniqueId = nmm.getId("uniqueId");

				// It is possible that this is a dummy for an NMM that doesn't exist any
				// more, there may be status for this NMM in the status service, see if we
				// can get the name
				String szName = findNmmNameInStatusService(szUniqueId);

				// couldn't get the name, make one up
				if (szName.length() == 0) {
					// Example: a unique ID "abc|example.com" becomes the name "abc_example.com".
					szName = szUniqueId.replace('|', '_');
				}

				createDummyNmmProperties(szUniqueId, szName, props);
			}
			else // built-in Nmm
			{
				String szDisplayType = TypeUtil.getUnitDisplayType(nmm.getId("dsview"), true);

				props.setProperty("nmmApplianceTypeName", szDisplayType);
				props.setProperty("nmmName", szDisplayType);
				props.setProperty("nmmDescription", rb.getString("nmms.description.builtin"));
				props.setProperty("nmmVendor", rb.getString("nmms.vendor.builtin"));
				props.setProperty("nmmType", rb.getString("nmms.type.builtin"));
				props.setProperty("nmmTypeCode", "1");
				props.setProperty("nmmDomainName", "builtin.valtarex.com");
				props.setProperty("nmmId", nmm.getId("dsview"));
				props.setProperty("nmmCtrlIfaceSupported", "false");
				props.setProperty("nmmLocales", "");
			}

			return props;
		}
		catch (NmmOperationException noe) {
			Trace.logError("NmmService", "Failed to get properties for an NMM");
			return null;
		}
	}

	/**
	 * Merges placeholder entries from both sources. Status service entries are put last, so for an
	 * ID known to both, the status service properties win.
	 */
	private Collection getPropertiesForDummyNmms() {
		// get the NMM definitions from the database and the status service and determine if
		// there are any NMMs that have no registered NMM, these are
		// dummy NMMs
		Map mapStatusSvcNmms = getPropertiesForDummyNmmsFromStatusService();
		Map mapDbaseNmms = getPropertiesForDummyNmmsFromDatabase();

		mapDbaseNmms.putAll(mapStatusSvcNmms);

		// finally, return the dummy NMMs
		return mapDbaseNmms.values();
	}

	private Map getPropertiesForDummyNmmsFromStatusService() {
		Map retMap = new HashMap();
		Set set = StatusSvc.getIDs("nmm");
		Iterator iter = set.iterator();

		// check for unregistered NMMs
		while (iter.hasNext()) {
			String szId = (String) iter.next();
			// Status IDs are the unique ID plus a trailing "|" suffix; everything before the last
			// '|' is the unique ID. An ID with no '|' makes substring throw.
			int nIdx = szId.lastIndexOf('|');
			String szUniqueId = szId.substring(0, nIdx);
			Status status = StatusSvc.getStatus("nmm", szId);
			Nmm nmm = getNmmByUniqueId(szUniqueId);

			if (nmm == null && status != null) {
				// Several status entries can share a unique ID; only the first one found makes the
				// placeholder.
				if (!retMap.containsKey(szUniqueId)) {
					Properties props = new Properties();
					createDummyNmmProperties(szUniqueId, status.get("nmmName", ""), props);
					retMap.put(szUniqueId, props);
				}
			}
		}

		return retMap;
	}

	private Map getPropertiesForDummyNmmsFromDatabase() {
		Map retMap = new HashMap();

		try {
			List nmmsDbaseList = NmmDefinition.findAll();
			Iterator iter = nmmsDbaseList.iterator();

			while (iter.hasNext()) {
				NmmDefinition nmmDef = (NmmDefinition) iter.next();
				String szUniqueId = NmmHelper.getUniqueNmmId(nmmDef.getNmmId(), nmmDef.getDomainName());
				Nmm nmm = getNmmByUniqueId(szUniqueId);

				if (nmm == null) {
					Properties props = new Properties();

					createDummyNmmProperties(szUniqueId, szUniqueId.replace('|', '_'), props);

					retMap.put(szUniqueId, props);
				}
			}
		}
		catch (SQLException sqle) {
			Trace.logError("NmmService", "Database error", sqle);
		}

		return retMap;
	}

	/**
	 * Placeholder properties carry admin status code 5 and blank status, version and description.
	 * Domain and ID are split back out of the unique ID.
	 */
	private void createDummyNmmProperties(final String szUniqueId, final String szName, final Properties props) {
		ResourceBundle rb = DSViewI18n.getResourceBundle();

		props.setProperty("nmmOverallStatus", "");
		props.setProperty("nmmAdminStatus", rb.getString("nmms.admin.status.5"));
		props.setProperty("nmmAdminStatusCode", "5");
		props.setProperty("nmmOperStatus", "");
		props.setProperty("nmmDetailedOperStatus", "");
		props.setProperty("nmmOperStatusCode", "");
		props.setProperty("nmmVersion", "");
		props.setProperty("nmmUniqueId", szUniqueId);
		props.setProperty("nmmApplianceTypeName", "");
		props.setProperty("nmmName", szName);
		props.setProperty("nmmDescription", "");
		props.setProperty("nmmVendor", "");
		props.setProperty("nmmType", rb.getString("nmms.type.addon"));
		props.setProperty("nmmTypeCode", "2");
		props.setProperty("nmmDomainName", NmmHelper.getDomainFromUniqueNmmId(szUniqueId));
		props.setProperty("nmmId", NmmHelper.getIdFromUniqueNmmId(szUniqueId));
		props.setProperty("nmmCtrlIfaceSupported", "false");
		props.setProperty("nmmLocales", "");
	}

	/**
	 * Returns "" when no status entry matches, so callers test the length rather than null.
	 */
	private String findNmmNameInStatusService(final String szUniqueId) {
		Set set = StatusSvc.getIDs("nmm");
		Iterator iter = set.iterator();

		// look for a status entry with this unique ID
		while (iter.hasNext()) {
			String szId = (String) iter.next();
			int nIdx = szId.lastIndexOf('|');
			String szUniqueIdStatusSvc = szId.substring(0, nIdx);

			if (szUniqueIdStatusSvc.equals(szUniqueId)) {
				Status status = StatusSvc.getStatus("nmm", szId);

				if (status != null) {
					return status.get("nmmName", "");
				}
			}
		}

		return "";
	}

	// This method is periodically polling the database for any changes
	// it really handles the aspects of the
	// registration/unregistration of the NMMs.
	protected void performTask() {
		long lDbaseLastStateChange = DSViewDatabase.getLastStateChange();

		// Registration work runs only when the database state stamp has moved since the last pass.
		// Status updates below still run on every pass.
		if (m_lLastDbaseStateCheck < lDbaseLastStateChange) {
			Trace.logInfo("NmmService", "performTask: detected that the database state has changed, or this is the first time through");
			M_LOGGER.log(Level.INFO, "(" + "NmmService.performTask): Detected that the database state has changed, or this is the first time through");

			m_lLastDbaseStateCheck = lDbaseLastStateChange;

			DSViewServer dsvServer = DSViewServer.getThisServer();

			// this function only does something on a backup or primary server
			if (dsvServer == null || dsvServer.getRole() == 0) {
				Trace.logInfo("NmmService", "performTask: this server is null or unaffilliated, doing nothing");
				M_LOGGER.log(Level.INFO, "(" + "NmmService.performTask): This server is null or unaffilliated, doing nothing");
				return;
			}
			else {
				synchronized (m_syncObject) {
					// if the add-on NMMs have already been started just check the database for any new or deleted NMMs
					// then override built-ins if needed
					if (m_bAddOnNmmsStarted) {
						if (dsvServer.getRole() == 2) {
							// Removed before the checks and added back afterwards, so definition
							// events do not queue rechecks while this pass is changing the lists.
							NmmDefinition.removeModelListener(this);
						}

						Trace.logInfo("NmmService", "performTask: since server role changed, now performing checks on registered and unregistered NMMs");
						M_LOGGER.log(Level.INFO, "(" + "NmmService.performTask): Now performing checks on registered and unregistered NMMs");
						checkRegisteredNmms();
						checkUnRegisteredNmms();

						Trace.logInfo("NmmService", "performTask: now overriding built-in NMMs if any");
						M_LOGGER.log(Level.INFO, "(" + "NmmService.performTask): now overriding built-in NMMs if any");
						overrideBuiltInNmms();

						if (dsvServer.getRole() == 1) {
							Trace.logInfo("NmmService", "performTask: the server is a primary, " + "removing self as model listener for NmmDefinition changes");
							NmmDefinition.removeModelListener(this);
						}
						else if (dsvServer.getRole() == 2) {
							Trace.logInfo("NmmService", "performTask: the server is a backup, " + "adding self as model listener for NmmDefinition changes");
							NmmDefinition.addModelListener(this);
						}
					}
					else {
						Trace.logInfo("NmmService", "performTask: the add-on NMMs were not previously started, starting them now");
						M_LOGGER.log(Level.INFO, "(" + "NmmService.performTask): The add-on NMMs were not previously started");

						startAddOnNmms();

						if (dsvServer.getRole() == 2) {
							NmmDefinition.addModelListener(this);
						}
						// listen for new license keys
						LicenseKey.addModelListener(this);
						// The first start returns without a status update. The next pass publishes
						// status, because the next update time is still 0.
						return;
					}
				}
			}
		}

		if (System.currentTimeMillis() >= m_lNextNmmStatusUpdateTime) {
			updateStatusService();
			m_lNextNmmStatusUpdateTime = System.currentTimeMillis() + NMM_STATUS_UPDATE_INTERVAL;
		}
	}

	protected void cleanup() {
		// stop listening for changes in the database
		NmmDefinition.removeModelListener(this);

		// stop the NMMs
		stopNmms();

		// remove them from any internal tracking objects
		m_listRegisteredNmms.clear();
		m_listUnregisteredNmms.clear();
		m_mapUniqueIdNmms.clear();

		// Entry-set iteration on a synchronized map must hold the map's own lock. Each inner list
		// is cleared so holders of a reference to a list also see it emptied.
		synchronized (m_mapTypeIdNmms) {
			Iterator iter = m_mapTypeIdNmms.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry me = (Map.Entry) iter.next();
				Object object = me.getValue();

				if (object instanceof List) {
					((List) object).clear();
				}
			}
		}

		m_mapTypeIdNmms.clear();
		m_threadpoolNmmWorkers.close();
	}
}
