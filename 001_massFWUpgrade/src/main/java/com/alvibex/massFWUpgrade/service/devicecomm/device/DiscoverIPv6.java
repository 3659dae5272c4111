/*
 * Discovers manageable devices across a contiguous IPv6 span by spreading its addresses over
 * worker threads. The span is held as just its first and last address, and SearchContext hands out
 * the first address plus a shared position counter, one address per locked call. Each
 * DiscoverThread registers with the context, pulls addresses until it gets null, probes each
 * through AddOnDiscoverSupport, keeps manageable units in the context and publishes a completion
 * percentage. discoverDevice builds the shared SNMP and port settings, starts the threads, waits
 * in SearchContext.join and flattens the results into string maps. Static helpers convert
 * IPv6Address to and from BigInteger to count and sample addresses in a range.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.device;

import com.valtarex.dsview.server.nmms.discover.DiscoverHelper;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredUnit;
import com.googlecode.ipv6.IPv6Address;
import com.googlecode.ipv6.IPv6Network;
import com.alvibex.massFWUpgrade.service.devicecomm.device.support.AddOnDiscoverSupport;
import com.alvibex.massFWUpgrade.ui.events.device.DeviceEventHandler;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoverIPv6 {
	Logger logger = LoggerFactory.getLogger(DiscoverIPv6.class);
	private static final String TRACE_CONTEXT = "MultiUnitSearchIPv6Strategy: ";
	public final static Integer BACK_TO_MULTI_IP = new Integer(4);
	/**
	 * Worker count, read once from the system property DiscoverSearchPage.MAX_DISCOVER_THREADS
	 * with a default of 20; each discoverDevice call starts this many threads.
	 */
	public static final int MAX_DISCOVER_THREADS = Integer.getInteger("DiscoverSearchPage.MAX_DISCOVER_THREADS", 20).intValue();
	/**
	 * Milliseconds SearchContext.join waits on one thread before moving to the next; read from a
	 * system property, default 1000.
	 */
	public static final long MAX_JOIN_PERIOD = Long.getLong("DiscoverSearchPage.MAX_JOIN_PERIOD", 1000).longValue();
	public static final String END_OF_LINE_DELIMITER = "\r\n";
	public static final String SPACE_DELIMITER = " ";

	public DiscoverIPv6() {
	}

	/**
	 * Runs one search over a span given as a list holding its first and last address, and returns
	 * one map per manageable unit found, or an empty list. The call blocks until every worker has
	 * ended or the progress flag in DeviceEventHandler stops the search.
	 */
	public List<Map<String, String>> discoverDevice(List<String> queryText, String readCommunity,
			String writeCommunity, String userName, String authPassword, String authProtocol, String encryptionPassword,
			String encryptionProtocol, String securityLevel, String snmpVersion) {

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		SearchContext context = null;
		List<String> myIpList = queryText;

		context = new SearchContext(myIpList);
		Properties formProperties = new Properties();

		// An empty read or write community falls back to "public" or "private" respectively.
		if ("".equals(readCommunity)) {
			readCommunity = "public";
		}

		if ("".equals(writeCommunity)) {
			writeCommunity = "private";
		}
		formProperties.put("AvctReadCommunity", readCommunity);
		formProperties.put("AvctWriteCommunity", writeCommunity);

		// SNMPv3 credentials are added only when the version text contains "SNMPv3"; otherwise
		// only the communities and ports are passed on.
		if (snmpVersion.contains("SNMPv3")) {
			formProperties.put("AvctSNMPversion", "SNMPv3");
			formProperties.put("AvctAuthPassword", authPassword);
			formProperties.put("AvctAuthProtocol", authProtocol);
			formProperties.put("AvctPrivPassword", encryptionPassword);
			formProperties.put("AvctPrivProtocol", encryptionProtocol);
			// The level is matched case-insensitively and normalised to one of three spellings, so
			// "AUTHPRIV" becomes "authPriv" and any unrecognised value becomes "noAuthNoPriv".
			if (securityLevel.equalsIgnoreCase("authPriv")) {
				formProperties.put("AvctSecurityLevel", "authPriv");
			} else if (securityLevel.equalsIgnoreCase("authNoPriv")) {
				formProperties.put("AvctSecurityLevel", "authNoPriv");
			} else {
				formProperties.put("AvctSecurityLevel", "noAuthNoPriv");
			}
			formProperties.put("AvctUserName", userName);
		}
		String httpPort = "80";
		String httpsPort = "443";

		formProperties.put("AvctDiscoverHttpPort", httpPort);
		formProperties.put("AvctDiscoverHttpsPort", httpsPort);

		// Each DiscoverThread starts itself in its constructor and returns only once it is
		// registered with the context, so no reference is kept and join sees every worker.
		for (int j = 0; j < MAX_DISCOVER_THREADS; j++) {
			DiscoverThread discoverTh = new DiscoverThread(context, formProperties);
		}
		Object discoverUnits = null;
		try {
			// An interruption means the progress flag was cleared: the context stops handing out
			// addresses and drops its thread set, and whatever was found so far is still returned.
			context.join();
		} catch (InterruptedException e) {
			logger.info(TRACE_CONTEXT + "Search was interrupted. Shutting down context.");
			context.shutdown();
			context.m_runningThreads.clear();
		}

		discoverUnits = context.getDiscoveredUnitsMap();
		// The map is keyed by address and the list holds every unit, so an empty map means nothing
		// was found; otherwise the list is converted.
		if (((HashMap) discoverUnits).isEmpty()) {
			return list;
		} else {
			List<DiscoveredUnit> discoveredDevices = context.getDiscoveredUnitsList();
			list = parseSimpleList(discoveredDevices);
		}
		return list;
	}

	/**
	 * Copies a fixed set of unit properties into plain string maps, renaming some keys ("sysName"
	 * to "name", "ipAddress1" to "ip", "type" to "MPXType"); a property the unit lacks becomes a
	 * null value.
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
			map.put("rpcType", discoverUnit.getProperties().getProperty("rpcType"));
			map.put("MPXType", discoverUnit.getProperties().getProperty("type"));
			map.put("sysObjectId", discoverUnit.getProperties().getProperty("sysObjectId"));
			map.put("firmwareVersion", discoverUnit.getProperties().getProperty("firmwareVersion"));
			map.put("modelNumber", discoverUnit.getProperties().getProperty("modelNumber"));
			list.add(map);
		}
		return list;
	}

	/**
	 * Splits a user-typed address list on commas and semicolons and keeps only the tokens
	 * Utils.isValidIPv6 accepts, dropping the rest without notice.
	 */
	public List<String> validate(String ipList) {
		// Only CR LF pairs and spaces are removed before tokenising, so ", ::1 ;" yields the
		// single token "::1".
		String strIPs = ipList.replaceAll(END_OF_LINE_DELIMITER, "").replaceAll(SPACE_DELIMITER, "");
		List<String> lstValidIP = new ArrayList<String>();
		// StringTokenizer skips empty tokens, so doubled separators such as ",," produce nothing.
		StringTokenizer stToken = new StringTokenizer(strIPs, ",;");
		while (stToken.hasMoreTokens()) {
			String strToken = stToken.nextToken();
			if (Utils.isValidIPv6(strToken)) {
				lstValidIP.add(strToken);
			}
			continue;
		}
		return lstValidIP;

	}

	/**
	 * Discovers devices in an IPv6 network given in CIDR notation; a bare address is treated as a /128 network.
	 * 
	 * @param IPv6Range
	 * @return List of discovered device properties
	 */
	public List<Map<String, String>> discoverByIPv6Range(String IPv6Range, String readCommunity, String writeCommunity,
			String userName, String authPassword, String authProtocol, String encryptionPassword,
			String encryptionProtocol, String securityLevel, String snmpVersion) {

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		List<String> myIpList = new ArrayList<String>();
		// Parse the network, falling back to a single-address network
		IPv6Network net = null;
		try {
			try {
				net = IPv6Network.fromString(IPv6Range);
			} catch (Exception e) {
				// Text without a prefix length does not parse as a network, so it is retried with
				// "/128", turning a bare address into a one-address network.
				net = IPv6Network.fromString(String.join("/", IPv6Range, "128"));
			}
		} finally {
			// The span is passed on as the network's first and last address in long form;
			// "2001:db8::/126" covers four addresses, ending in ":0000" and ":0003".
			myIpList.add(net.getFirst().toLongString());
			myIpList.add(net.getLast().toLongString());

			list = discoverDevice(myIpList, readCommunity, writeCommunity, userName, authPassword, authProtocol,
					encryptionPassword, encryptionProtocol, securityLevel, snmpVersion);
		}
		return list;
	}

	/**
	 * Helper to convert BigInteger to IPv6Address for shifting IPv6 ranges
	 * 
	 * @param bigInt
	 * @return IPv6Address
	 */
	private static IPv6Address convertBigIntegerToIPv6(BigInteger bigInt) {
		// Builds an IPv6Address from a number by way of InetAddress; an InetAddress made from
		// bytes alone prints as "/literal", so the leading slash is stripped before parsing.
		String addressString = null;
		try {
			addressString = InetAddress.getByAddress(bigInt.toByteArray()).toString();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return IPv6Address.fromString(addressString.replaceFirst("/", ""));
	}

	/**
	 * Helper to convert IPv6 Addresses to BigIntegers for finding alll IPs in an IPv6 range
	 * 
	 * @param IPv6Addr
	 * @return BigInteger or null
	 */
	private static BigInteger convertIPv6AddressToBigInteger(IPv6Address IPv6Addr) {
		// Returns the address bytes read as a BigInteger, or null when no InetAddress can be made
		// from them; callers treat null as no count or no address.
		InetAddress addr;
		try {
			addr = IPv6Addr.toInetAddress();
		} catch (UnknownHostException e) {
			return null;
		}
		return new BigInteger(addr.getAddress());
	}

	/**
	 * Calculate number of IPs in range of IPv6 IPs
	 * 
	 * @param ip6Range
	 *            in Format: startAddr-endAddr | startAddr
	 * @return
	 */
	public static BigInteger countIp6InRange(String ip6Range) {
		if (ip6Range == null) {
			return null;
		}
		IPv6Address ip6Start;
		IPv6Address ip6End;
		// "a-b" gives start a and end b; a single address serves as both start and end and so
		// counts as one.
		String[] ipRange = ip6Range.split("-");
		String startAddress = ipRange[0];
		String endAddress = ipRange[0];
		if (ipRange.length > 1) {
			endAddress = ipRange[1];
		}
		try {
			ip6Start = IPv6Address.fromString(startAddress);
			ip6End = IPv6Address.fromString(endAddress);

			BigInteger startInt = convertIPv6AddressToBigInteger(ip6Start);
			BigInteger endInt = convertIPv6AddressToBigInteger(ip6End);

			// Reversed ranges and ends that cannot be converted fall through to null.
			if (endInt != null && startInt != null && startInt.compareTo(endInt) <= 0) {
				// Both ends are inclusive: "::1-::4" gives 4 - 1 + 1 = 4.
				BigInteger ipCount = endInt.subtract(startInt).add(BigInteger.ONE);
				return ipCount;
			}
		} catch (IllegalArgumentException e) {
			// Malformed address text is printed and also yields null.
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Get a random IPv6 address from a user specified range.
	 * 
	 * @param ip6Range
	 * @return IP address string or null
	 */
	public static String getIp6FromRange(String ip6Range) {
		IPv6Address ip6Start;
		String[] ipRange = ip6Range.split("-");
		ip6Start = IPv6Address.fromString(ipRange[0]);
		BigInteger ipRangeCount = countIp6InRange(ip6Range);

		Random rand = new Random(System.currentTimeMillis());
		// Picks a uniform offset in [0, count) by rejection: draw a value with the count's bit
		// length and redraw until it is below the count; for a count of 5 (three bits) draws run 0
		// to 7 and 5, 6 and 7 are redrawn.
		BigInteger i = new BigInteger(ipRangeCount.bitLength(), rand);
		while (i.compareTo(ipRangeCount) >= 0) {
			i = new BigInteger(ipRangeCount.bitLength(), rand);
		}

		InetAddress addr = null;

		// The offset is added to the start address and the sum turned back into an address string;
		// if the start cannot be converted, null is returned.
		BigInteger ipInt = convertIPv6AddressToBigInteger(ip6Start);
		if (ipInt != null) {
			ipInt = ipInt.add(i);
			try {
				addr = InetAddress.getByAddress(ipInt.toByteArray());
			} catch (UnknownHostException e) {
				return null;
			}
		}
		if (addr != null) {
			return IPv6Address.fromInetAddress(addr).toString();
		}
		return null;

	}

	/**
	 * Worker that pulls addresses from a shared SearchContext until it runs dry and probes each
	 * one; all workers of one search share the context but each keeps its own copy of the search
	 * settings.
	 */
	private class DiscoverThread extends Thread {
		private Map m_searchParms;
		private DiscoverIPv6.SearchContext m_context;
		private Map<Object, Object> m_mDiscoverInfo;

		/**
		 * Starts the thread while holding its own monitor and waits on it, so run's notifyAll
		 * cannot fire before wait has released the monitor; the constructor returns only after the
		 * thread has registered.
		 */
		public DiscoverThread(DiscoverIPv6.SearchContext context, Properties properties) {
			setName("DiscoverThread [Waiting]");
			m_context = context;
			m_searchParms = new HashMap();
			m_searchParms.putAll(properties);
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
				// Registration comes before the notify, so by the time the constructor returns the
				// thread is already in the running set.
				synchronized (this) {
					notifyAll();
				}
				String address = m_context.getNextIpAddress();
				List lstTemp = new ArrayList();
				// A one-element list holding the context's hash code keys this search in
				// DeviceEventHandler.progressPercentage; every worker of one context builds an
				// equal list, so all update the same entry.
				lstTemp.add(Integer.valueOf(m_context.hashCode()));

				while (address != null) {

					m_mDiscoverInfo = new HashMap();

					try {
						setName("DiscoverThread [" + address + "]");

						// Each probe gets fresh parameters: the address, every search setting and
						// an empty Properties under "AvctFormProperties".
						Map mParms = new HashMap();
						mParms.put("AvctAddress", address);
						mParms.putAll(m_searchParms);
						Properties formProperties = new Properties();
						mParms.put("AvctFormProperties", formProperties);
						Object discoveryResults = null;
						DiscoveredUnit discoveredUnit = null;
						AddOnDiscoverSupport s = new AddOnDiscoverSupport();
						// A probe failure is wrapped here and caught by the outer handler, which
						// logs it and moves on to the next address, so one bad host does not end
						// the worker.
						try {
							discoveredUnit = s.discoverDevice(mParms, m_mDiscoverInfo);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
						// Units that are null or not manageable are dropped.
						if (discoveredUnit != null && discoveredUnit.isManagable()) {
							m_context.addDiscoveredUnit(discoveredUnit);
						}
						setName("DiscoverThread [Waiting]");
					} catch (Exception ex) {
						logger.info(TRACE_CONTEXT + "Error accessing the database", ex);
					}

					address = m_context.getNextIpAddress();

					// Progress is republished after each fetch, from the position counter shared
					// by all workers.
					DeviceEventHandler.progressPercentage.put(lstTemp, m_context.getSearchCompletePercentage());
				}
			} finally {
				DiscoverHelper.freeResources();
			}
		}
	}

	/**
	 * Shared state for one search: the first/last address pair, the position counter that turns it
	 * into a stream of addresses, the live workers and the units found. Address handout and result
	 * storage are synchronized; join runs on the caller's thread.
	 */
	public class SearchContext {

		/**
		 * Read with the span's first address at index 0 and last at index 1 on every fetch; other
		 * entries are ignored.
		 */
		private List<String> m_lAddresses = new ArrayList<String>();

		/**
		 * Last address handed out; once null it stays null, which ends every worker's loop.
		 */
		private String sz_lCurrAddress = null;

		/**
		 * Number of fetches made so far, which is also the offset of the next address from the
		 * first.
		 */
		private int m_lAddressPos = 0;

		/**
		 * Workers add themselves and join removes finished ones; the set's lock guards add and
		 * remove, but the iteration in join is not locked.
		 */
		private Set<Thread> m_runningThreads = Collections.synchronizedSet(new HashSet<Thread>());

		/**
		 * Address to unit name; a second unit at the same address replaces the name while the list
		 * keeps both.
		 */
		private HashMap<String, String> m_hmDiscoveredUnits = new HashMap<String, String>();

		private ArrayList<DiscoveredUnit> m_alDiscoveredUnits = new ArrayList<DiscoveredUnit>();

		/**
		 * The first address only marks the context as active; the address handed out first is
		 * computed from position 0 and is the same one.
		 */
		public SearchContext(List<String> addresses) {
			m_lAddresses = addresses;
			sz_lCurrAddress = m_lAddresses.get(0);
		}

		/**
		 * We take the ip6 range, count up to the current address with current m_lAddressPos
		 * 
		 * @return percentage complete
		 */
		public Integer getSearchCompletePercentage() {
			// Convert first IP to BigInteger
			BigInteger startInt = convertIPv6AddressToBigInteger(IPv6Address.fromString(m_lAddresses.get(0)));
			// Convert last IP to BigInteger; the range size used is (last - first - 1)
			BigInteger rangeSize = convertIPv6AddressToBigInteger(IPv6Address.fromString(m_lAddresses.get(1)));
			rangeSize = rangeSize.subtract(startInt).subtract(BigInteger.valueOf(1));

			// Example: first ::1 and last ::b give a divisor of 11 - 1 - 1 = 9, and after three
			// fetches 300 / 9 = 33 by integer division.
			BigInteger currentPos = BigInteger.valueOf(m_lAddressPos);
			// start calculation or progress - the total search space covered for progress
			BigInteger percent = BigInteger.valueOf(100);
			currentPos = currentPos.multiply(percent);
			currentPos = currentPos.divide(rangeSize);
			return currentPos.intValue();
		}

		/**
		 * Called by each worker on its own thread before it fetches any address.
		 */
		private void registerThread() {
			m_runningThreads.add(Thread.currentThread());
		}

		// synchronized. Search can be started since thread start though address can be assigned first locking the obj.
		private synchronized void shutdown() {
			// Clearing the current address makes every later getNextIpAddress return null, so
			// workers finish the address in hand and exit.
			sz_lCurrAddress = null;
		}

		/**
		 * Waits until all registered threads have finished.
		 * 
		 * @throws InterruptedException
		 *             when the progress is no longer running
		 */
		private void join() throws InterruptedException {
			// Keeps sweeping until the set is empty; each sweep gives each thread up to
			// MAX_JOIN_PERIOD ms and removes those that have ended.
			while (m_runningThreads.size() > 0) {
				try {
					for (Iterator<Thread> i = m_runningThreads.iterator(); i.hasNext();) {
						// The flag is checked before each thread, so a cancelled search is noticed
						// within about one join period.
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
			return;
		}

		/**
		 * Returns the next ip address from the list of addresses to be searched
		 * 
		 * @return address string, null if no other address is available.
		 */
		private synchronized String getNextIpAddress() {

			// Synchronized so each address goes to exactly one worker. With first ::1 and last
			// ::3, positions 0, 1 and 2 give ::1, ::2 and ::3, and position 3 gives null.
			if (sz_lCurrAddress != null) {
				// Convert first IP in range to BigInteger
				BigInteger startInt = convertIPv6AddressToBigInteger(IPv6Address.fromString(m_lAddresses.get(0)));
				// Convert last IP in range to BigInteger
				BigInteger endInt = convertIPv6AddressToBigInteger(IPv6Address.fromString(m_lAddresses.get(1)));
				// next address is the first address + current position
				BigInteger nextAddr = startInt.add(BigInteger.valueOf(m_lAddressPos));
				// compareTo returns 1 only past the end, so the last address itself is still
				// handed out.
				if (nextAddr.compareTo(endInt) == 1) {
					sz_lCurrAddress = null;
				} else {
					sz_lCurrAddress = convertBigIntegerToIPv6(nextAddr).toString();
				}

				// The position advances on every call while active, including the one that finds
				// the end.
				m_lAddressPos++;

			}

			return sz_lCurrAddress;
		}

		/**
		 * Adds a discovered unit to the search context
		 * 
		 * @param discoveredUnit
		 */
		public synchronized void addDiscoveredUnit(DiscoveredUnit discoveredUnit) {
			// Workers call this concurrently, so the map and list are updated together under the
			// context's lock.
			m_hmDiscoveredUnits.put(discoveredUnit.getAddress(), discoveredUnit.getName());
			m_alDiscoveredUnits.add(discoveredUnit);
		}

		/**
		 * Both getters return the live collections, not copies.
		 */
		public HashMap<String, String> getDiscoveredUnitsMap() {
			return m_hmDiscoveredUnits;
		}

		public ArrayList<DiscoveredUnit> getDiscoveredUnitsList() {
			return m_alDiscoveredUnits;
		}

	}
}
