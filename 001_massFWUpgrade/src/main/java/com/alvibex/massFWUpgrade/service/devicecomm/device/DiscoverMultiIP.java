/*
 * Discovers manageable devices at an explicit list of IPv4 addresses by spreading the list over
 * worker threads. SearchContext hands out the entries one at a time in list order under its lock;
 * each DiscoverThread registers with it, probes every address it receives through
 * AddOnDiscoverSupport and stores manageable units back in the context. discoverDevice builds the
 * shared SNMP and port settings, starts the threads, blocks in SearchContext.join and converts the
 * collected units to string maps. No progress percentage is published here.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.device;

import com.valtarex.dsview.server.nmms.discover.DiscoverHelper;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredUnit;
import com.alvibex.massFWUpgrade.service.devicecomm.device.support.AddOnDiscoverSupport;
import com.alvibex.massFWUpgrade.ui.events.device.DeviceEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoverMultiIP {
	Logger logger = LoggerFactory.getLogger(DiscoverMultiIP.class);
	private static final String TRACE_CONTEXT = "MultiUnitSearchIPv4Strategy: ";
	public final static Integer BACK_TO_MULTI_IP = new Integer(4);
	/**
	 * Default of 3 workers, overridable through the DiscoverSearchPage.MAX_DISCOVER_THREADS system
	 * property.
	 */
	public static final int MAX_DISCOVER_THREADS = Integer.getInteger("DiscoverSearchPage.MAX_DISCOVER_THREADS", 3).intValue();
	public static final long MAX_JOIN_PERIOD = Long.getLong("DiscoverSearchPage.MAX_JOIN_PERIOD", 1000).longValue();
	public static final String END_OF_LINE_DELIMITER = "\r\n";
	public static final String SPACE_DELIMITER = " ";

	public DiscoverMultiIP() {
	}

	/**
	 * Probes every entry of the list, each expected to be an address string, and returns one map
	 * per manageable unit found; blocks until all workers end or the progress flag stops the
	 * search. The list must not be empty, since entry 0 is read.
	 */
	public List<Map<String, String>> discoverDevice(List<?> queryText, String readCommunity, String writeCommunity,
			String userName, String authPassword, String authProtocol, String encryptionPassword,
			String encryptionProtocol, String securityLevel, String snmpVersion) {

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		SearchContext context = null;

		context = new SearchContext(queryText);
		Properties formProperties = new Properties();

		// Empty communities default to "public" and "private"; SNMPv3 settings are added only when
		// the version text contains "SNMPv3", with an unrecognised security level mapped to
		// "noAuthNoPriv".
		if ("".equals(readCommunity)) {
			readCommunity = "public";
		}

		if ("".equals(writeCommunity)) {
			writeCommunity = "private";
		}
		formProperties.put("AvctReadCommunity", readCommunity);
		formProperties.put("AvctWriteCommunity", writeCommunity);

		if (snmpVersion.contains("SNMPv3")) {
			formProperties.put("AvctSNMPversion", "SNMPv3");
			formProperties.put("AvctAuthPassword", authPassword);
			formProperties.put("AvctAuthProtocol", authProtocol);
			formProperties.put("AvctPrivPassword", encryptionPassword);
			formProperties.put("AvctPrivProtocol", encryptionProtocol);
			if (securityLevel.equalsIgnoreCase("authPriv")) {
				formProperties.put("AvctSecurityLevel", "authPriv");
			} else if (securityLevel.equalsIgnoreCase("authNoPriv")) {
				formProperties.put("AvctSecurityLevel", "authNoPriv");
			} else {
				formProperties.put("AvctSecurityLevel", "noAuthNoPriv");
			}
			formProperties.put("AvctUserName", userName);
		}

		String str = queryText.get(0).toString();
		String httpPort = "80";
		String httpsPort = "443";

		formProperties.put("AvctDiscoverHttpPort", httpPort);
		formProperties.put("AvctDiscoverHttpsPort", httpsPort);

		// Each constructor starts and registers its worker before returning, so the loop keeps no
		// reference and join sees them all.
		for (int j = 0; j < MAX_DISCOVER_THREADS; j++) {
			DiscoverThread discoverTh = new DiscoverThread(context, formProperties);
		}
		Object discoverUnits = null;
		try {
			// On cancellation the context stops handing out entries and drops its thread set;
			// units found so far are still returned.
			context.join();
		} catch (InterruptedException e) {
			logger.info(TRACE_CONTEXT + "Search was interrupted. Shutting down context.");
			context.shutdown();
			context.m_runningThreads.clear();
		}

		discoverUnits = context.getDiscoveredUnitsMap();
		if (((HashMap) discoverUnits).isEmpty()) {
			return list;
		} else {
			List<DiscoveredUnit> discoveredDevices = context.getDiscoveredUnitsList();
			list = parseSimpleList(discoveredDevices);
		}
		return list;
	}

	/**
	 * Copies selected unit properties into string maps, including "deviceSerialNumber" alongside
	 * "serialNumber"; properties a unit lacks become null values.
	 */
	private List<Map<String, String>> parseSimpleList(List<DiscoveredUnit> discoverUnits) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (discoverUnits.size() == 0) {
			return list;
		}

		for (int loop = 0; loop < discoverUnits.size(); loop++) {

			DiscoveredUnit discoverUnit = discoverUnits.get(loop);
			Map<String, String> map = new HashMap();

			map.put("name", discoverUnit.getProperties().getProperty("sysName"));
			map.put("location", discoverUnit.getProperties().getProperty("sysLocation"));
			map.put("ip", discoverUnit.getProperties().getProperty("ipAddress1"));
			map.put("macid", discoverUnit.getProperties().getProperty("macid"));
			map.put("serialNumber", discoverUnit.getProperties().getProperty("serialNumber"));
			map.put("deviceSerialNumber", discoverUnit.getProperties().getProperty("deviceSerialNumber"));
			map.put("rpcType", discoverUnit.getProperties().getProperty("rpcType"));
			map.put("MPXType", discoverUnit.getProperties().getProperty("type"));
			map.put("sysObjectId", discoverUnit.getProperties().getProperty("sysObjectId"));
			map.put("firmwareVersion", discoverUnit.getProperties().getProperty("firmwareVersion"));
			map.put("modelNumber", discoverUnit.getProperties().getProperty("modelNumber"));
			list.add(map);
		}
		return list;
	}

	public List<String> validate(String ipList) {
		String strIPs = ipList.replaceAll(END_OF_LINE_DELIMITER, "").replaceAll(SPACE_DELIMITER, "");
		List<String> lstValidIP = new ArrayList<String>();
		StringTokenizer stToken = new StringTokenizer(strIPs, ",;");
		while (stToken.hasMoreTokens()) {
			String strToken = stToken.nextToken();
			if (Utils.isValidIPv4(strToken)) {
				lstValidIP.add(strToken);
			}
			continue;
		}
		return lstValidIP;

	}

	/**
	 * Worker that keeps fetching entries from the shared context until it gets null, probing each
	 * one with its own copy of the search settings.
	 */
	private class DiscoverThread extends Thread {
		private Map m_searchParms;
		private DiscoverMultiIP.SearchContext m_context;
		private Map<Object, Object> m_mDiscoverInfo;

		public DiscoverThread(DiscoverMultiIP.SearchContext context, Properties properties) {
			setName("DiscoverThread [Waiting]");
			m_context = context;
			m_searchParms = new HashMap();
			m_searchParms.putAll(properties);
			// start() runs while this thread's monitor is held and the constructor then waits, so
			// run's notifyAll, made after registering, cannot fire before the wait; the
			// constructor returns only once the thread is in the running set.
			synchronized (this) {
				start();
				try {
					wait();
				} catch (Exception e) {
				}
			}
		}

		public void run() {
			// DiscoverHelper resources are allocated before any probing and released in the
			// finally block whatever the loop throws.
			DiscoverHelper.allocateResources();
			try {
				m_context.registerThread();
				synchronized (this) {
					notifyAll();
				}
				String address = m_context.getNextIpAddress();
				while (address != null) {
					m_mDiscoverInfo = new HashMap();
					try {
						setName("DiscoverThread [" + address + "]");

						// Fresh parameters per address: the address, all search settings and an
						// empty Properties under "AvctFormProperties".
						Map mParms = new HashMap();
						mParms.put("AvctAddress", address);
						mParms.putAll(m_searchParms);
						Properties formProperties = new Properties();
						mParms.put("AvctFormProperties", formProperties);
						Object discoveryResults = null;
						DiscoveredUnit discoveredUnit = null;
						AddOnDiscoverSupport s = new AddOnDiscoverSupport();
						// A probe failure is rethrown as RuntimeException, caught below and
						// logged, after which the worker moves on to the next entry.
						try {
							discoveredUnit = s.discoverDevice(mParms, m_mDiscoverInfo);

						} catch (Exception e) {
							throw new RuntimeException(e);
						}
						// Null and unmanageable units are discarded.
						if (discoveredUnit != null && discoveredUnit.isManagable()) {
							m_context.addDiscoveredUnit(discoveredUnit);
						}
						setName("DiscoverThread [Waiting]");
					} catch (Exception ex) {
						logger.info(TRACE_CONTEXT + "Error accessing the database", ex);
					}
					address = m_context.getNextIpAddress();
				}
			} finally {
				DiscoverHelper.freeResources();
			}
		}
	}

	/**
	 * Shared state for one search: the address list, the read position, the live workers and the
	 * results; fetching and storing are synchronized, while join runs on the caller's thread.
	 */
	public class SearchContext {

		private List m_lAddresses = new ArrayList();

		private String sz_lCurrAddress = null;

		/**
		 * Index of the next entry to hand out; it stops growing at the list size.
		 */
		private int m_lAddressPos = 0;

		/**
		 * Workers add themselves and join removes finished ones; the set's lock covers add and
		 * remove but not the iteration in join.
		 */
		private Set<Thread> m_runningThreads = Collections.synchronizedSet(new HashSet());

		/**
		 * Address to unit name; a repeated address overwrites the name while the list keeps every
		 * unit.
		 */
		private HashMap<String, String> m_hmDiscoveredUnits = new HashMap();

		private ArrayList<DiscoveredUnit> m_alDiscoveredUnits = new ArrayList();

		public SearchContext(List<?> addresses) {
			m_lAddresses = addresses;
			// An empty list throws; the first entry only marks the context active, and index 0 is
			// still handed out by getNextIpAddress.
			sz_lCurrAddress = (String) m_lAddresses.get(0);
		}

		private void registerThread() {
			m_runningThreads.add(Thread.currentThread());
		}

		// synchronized. Search can be started since thread start though address can be assigned first locking the obj.
		private synchronized void shutdown() {
			// Later fetches then return null, so workers end after the entry in hand.
			sz_lCurrAddress = null;
		}

		/**
		 * Waits until all registered threads have finished.
		 * 
		 * @throws InterruptedException
		 *             when the progress is no longer running
		 */
		private void join() throws InterruptedException {
			// Sweeps until the set is empty, joining each thread for up to MAX_JOIN_PERIOD ms and
			// removing those that have ended; a cleared progress flag aborts with
			// InterruptedException.
			while (m_runningThreads.size() > 0) {
				try {
					for (Iterator<Thread> i = m_runningThreads.iterator(); i.hasNext();) {
						if (!DeviceEventHandler.isProgressRunning()) {
							throw new InterruptedException();
						}
						Thread curr = i.next();
						curr.join(MAX_JOIN_PERIOD);
						if (!curr.isAlive()) {
							i.remove();
						}
					}
				} catch (ConcurrentModificationException | NullPointerException npe) {
					continue;
				}
			}
		}

		private final synchronized String getNextIpAddress() {
			if (sz_lCurrAddress != null) {
				if (m_lAddressPos >= m_lAddresses.size()) {
					sz_lCurrAddress = null;
				} else {

					sz_lCurrAddress = (String) m_lAddresses.get(m_lAddressPos);
					m_lAddressPos++;

				}
			}

			return sz_lCurrAddress;
		}

		/**
		 * Synchronized because workers add concurrently; the map and list change together.
		 */
		public final synchronized void addDiscoveredUnit(DiscoveredUnit discoveredUnit) {
			m_hmDiscoveredUnits.put(discoveredUnit.getAddress(), discoveredUnit.getName());
			m_alDiscoveredUnits.add(discoveredUnit);
		}

		public HashMap<String, String> getDiscoveredUnitsMap() {
			return m_hmDiscoveredUnits;
		}

		public ArrayList<DiscoveredUnit> getDiscoveredUnitsList() {
			return m_alDiscoveredUnits;
		}

	}
}
