package com.alvibex.massFWUpgrade.service.devicecomm.device;

import com.valtarex.dsview.server.nmms.discover.DiscoverHelper;
import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.IpAddress;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scans an inclusive IPv4 range with a pool of threads and returns the manageable devices found,
 * one property map per device.
 */
public class DiscoverIPRange{
	
	Logger logger = LoggerFactory.getLogger(DiscoverIPRange.class); 

	private static final String TRACE_CONTEXT = "DiscoverSearchIPv4Strategy: ";

	/**
	 * The maximum number of threads to utilize for discovery.
	 */
	public static final int MAX_DISCOVER_THREADS = Integer.getInteger("DiscoverSearchPage.MAX_DISCOVER_THREADS", 20);
	
	/**
	 * The maximum number of milliseconds that a Discovery Thread is waited on 
	 * at a time while the search is being joined. A bounded wait allows the 
	 * requesting thread to wake up regularly, check whether the search should 
	 * be interrupted, and remove finished threads.
	 */
	public static final long MAX_JOIN_PERIOD = Long.getLong("DiscoverSearchPage.MAX_JOIN_PERIOD", 1000);


	/**
	 * Returns an empty list when either address cannot be parsed or when no manageable unit is
	 * found. discoveryType and securityLevel must not be null.
	 */
	public List<Map<String, String>> discoverDevice(String startIp, String endIp, String readcom, String writecom,
			String username, String authPassword, String authProtocol, String privPassword, String privProtocol,
			String securityLevel, String discoveryType) {
		List<Map<String, String>> result = new ArrayList<>();

		//Start and End IP in the Range.
		long lStartAddress;
        long lEndAddress;
        
        /**
    	 * The current search context which keeps track of the addresses that are to be
    	 * discovered by the discovery threads.
    	 */
    	SearchContext m_context;
    	
        try {
			lStartAddress = IpAddress.getLong(startIp);
	        lEndAddress = IpAddress.getLong(endIp);
	        
	        /**
	    	 * Context which keeps track of state for search threads. The context can be 
	    	 * started and stopped by creating and shutting down Search Contexts respectively. 
	    	 */
        	m_context = new SearchContext(lStartAddress, lEndAddress);
        	
		} catch (ExceptionInvalidArgument e) {
			logger.info(TRACE_CONTEXT + "Exception " + e + " occured.");
			return result;
		}
		
		Properties searchParms = new Properties();
		
		//Default SNMP communities when none were given.
		if ("".equals(readcom)) {
			readcom = "public";
		}
		if ("".equals(writecom)) {
			writecom = "private";
		}
    	searchParms.put("AvctReadCommunity", readcom);        
        searchParms.put("AvctWriteCommunity", writecom);  
        // The SNMPv3 credentials are sent only when discoveryType contains SNMPv3; otherwise only
        // the communities and ports are used.
        if (discoveryType.contains("SNMPv3")) {
            searchParms.put("AvctSNMPversion", "SNMPv3");
            searchParms.put("AvctAuthPassword", authPassword);
            searchParms.put("AvctAuthProtocol", authProtocol);
            searchParms.put("AvctPrivPassword", privPassword);
            searchParms.put("AvctPrivProtocol", privProtocol);
            // Any security level other than authPriv or authNoPriv, compared ignoring case,
            // becomes noAuthNoPriv.
            if (securityLevel.equalsIgnoreCase("authPriv"))
                searchParms.put("AvctSecurityLevel", "authPriv");
            else if (securityLevel.equalsIgnoreCase("authNoPriv"))
                searchParms.put("AvctSecurityLevel", "authNoPriv");
            else
                searchParms.put("AvctSecurityLevel", "noAuthNoPriv");
            searchParms.put("AvctUserName", username);
        }
        String port = "80";
    	String httpsPort = "443";
    	
    	searchParms.put("AvctDiscoverHttpPort", port);
        searchParms.put("AvctDiscoverHttpsPort", httpsPort);
        
		/**
		 * Start threads to discover
		 */
		for (int i = 0; i < MAX_DISCOVER_THREADS; i++)
			new DiscoverThread(m_context, searchParms);
				
		/**
		 * Wait for all threads to finish.
		 */
		try {
			// join also ends early, through InterruptedException, when the UI progress is no
			// longer running.
			m_context.join();
		} catch (InterruptedException e) {
			logger.info(TRACE_CONTEXT+"Search was interrupted. Shutting down context.");
			// shutdown moves the counter past the end address, so each thread gets -1 on its next
			// request and stops after the address it is working on.
			m_context.shutdown();
			m_context.m_runningThreads.clear();
		}
		
		/**
		 * Return discovered devices
		 */
		if (m_context.getDiscoveredUnitsMap().isEmpty()) {
			return result;
		}
		return parseSimpleList(m_context.getDiscoveredUnitsList());
	}

	
	private List<Map<String, String>> parseSimpleList(List<?> data_list) {
		List<Map<String, String>> result = new ArrayList<>();

		if (data_list.size() == 0) {
			return result;
		}
		for (int i = 0; i < data_list.size(); i++) {
			DiscoveredUnit dUnit1 = (DiscoveredUnit) data_list.get(i);
			Map<String, String> newMap = new HashMap<>();
			newMap.put("name", dUnit1.getProperties().getProperty("sysName"));
			newMap.put("location", dUnit1.getProperties().getProperty("sysLocation"));
			newMap.put("ip", dUnit1.getProperties().getProperty("ipAddress1"));
			newMap.put("macid", dUnit1.getProperties().getProperty("macid"));
			newMap.put("serialNumber", dUnit1.getProperties().getProperty("serialNumber"));
			newMap.put("deviceSerialNumber", dUnit1.getProperties().getProperty("deviceSerialNumber"));
			newMap.put("rpcType", dUnit1.getProperties().getProperty("rpcType"));
			newMap.put("MPXType", dUnit1.getProperties().getProperty("type"));			
			newMap.put("sysObjectId", dUnit1.getProperties().getProperty("sysObjectId"));
			newMap.put("firmwareVersion",dUnit1.getProperties().getProperty("firmwareVersion"));
			newMap.put("modelNumber", dUnit1.getProperties().getProperty("modelNumber"));
			
			result.add(newMap);
		}
		return result;
	}

	
	
	/**
     * DiscoveryThread implementation shares context with other DiscoveryThreads; main purpose
     *   is to work its way through the IP address space searching for addresses to process. 
     * 
     * Each address is handed to the add-on discover support, which pulls the relevant 
     *   device information.
     */
    public class DiscoverThread extends Thread {

        private final Map m_searchParms;
        private final SearchContext m_context;
        private Map<Object, Object> m_mDiscoverInfo;

        public DiscoverThread(final SearchContext context, final Properties searchParms) {
            super();
            setName("DiscoverThread [Waiting]");
            m_context = context;
            m_searchParms = new HashMap();
            m_searchParms.putAll(searchParms);
            // Holding the monitor before start() means the notifyAll in run cannot happen before
            // wait() begins, so the constructor does not block forever.
            synchronized (this) {
                start();
                try {
                    wait();
                } catch (Exception e) {
                    // ignored
                }
            }
        }

        @Override
        public void run() {
            long lCurrIpAddress;

            DiscoverHelper.allocateResources();
            try {
                m_context.registerThread();
                synchronized (this) {
                    notifyAll();
                }

                /**
                 * Discover the units for every address in the range.
                 */
                lCurrIpAddress = m_context.getNextIpAddress();
                // The progress key is a list holding the context's hash code, so all threads of
                // one search update the same progress entry.
                List percentKey=new ArrayList<>();
    			percentKey.add(m_context.hashCode());
                
                while (lCurrIpAddress != -1) {
                    m_mDiscoverInfo = new HashMap<Object, Object>();
                    try {
                        String sCurrIpAddress;
                        /**
                         * Build the current address and add it to the list to be discovered.
                         */
                        sCurrIpAddress = IpAddress.getString(lCurrIpAddress);
                        setName("DiscoverThread [" + sCurrIpAddress + "]");
                        /**
                         * Generate a discovery unit for this address and attempt to kick off the
                         *   discovery process.
                         */
                        {
                            Map searchParms = new HashMap();
                            searchParms.put("AvctAddress", sCurrIpAddress);
                            // The per-address map is filled first, so a key in the search
                            // parameters with the same name would replace AvctAddress.
                            searchParms.putAll(m_searchParms);
                            searchParms.put("AvctFormProperties", new Properties());
                            
                            DiscoveredUnit discoveredUnit = null;
                           
	                            AddOnDiscoverSupport addonDiscoverSupport = new AddOnDiscoverSupport();
	                            /**
	                             * Discoversupport for devices that provide dsview plugins
	                             */
	                            try{
                                discoveredUnit = addonDiscoverSupport.discoverDevice(searchParms, m_mDiscoverInfo);
	                            }
	                            catch(Exception e){
                                // The wrapped exception is caught by the general catch below,
                                // logged, and the thread moves on to the next address.
                                throw new RuntimeException(e);
	                            }
                               
                            /**
                             * If a unit was discovered and it's managable, add it to the context for later processing.
                             */
                            if (discoveredUnit != null) {
                                if (discoveredUnit.isManagable()){
                                    m_context.addDiscoveredUnit(discoveredUnit);}
                            }
                            
                        }
                        setName("DiscoverThread [Waiting]");
                        
                    } catch (ExceptionInvalidArgument eia) {
                        logger.info(TRACE_CONTEXT+"Could Not build IP", eia);
                    } catch (Exception e) {
                        logger.info(TRACE_CONTEXT+"Error accessing the database", e);
                    }
                    lCurrIpAddress = m_context.getNextIpAddress();
                    // The percentage is read without synchronization. For a range of 10 addresses
                    // with 4 handed out, it reports 4*100/10 = 40.
                    DeviceEventHandler.progressPercentage.put(percentKey, m_context.getSearchCompletePercentage());
                }
            } finally {
                DiscoverHelper.freeResources();
            }
        }
    }
    /**
     * Hands out addresses from the inclusive range one at a time and collects the discovered
     * units. The counter methods are synchronized; the getters return the live collections.
     */
    public class SearchContext {
        private long m_lCurrAddress;
        private long m_lFromAddress;
        private long m_lToAddress;
        private Set<Thread> m_runningThreads;
        private HashMap<String, String> m_hmDiscoveredUnits;
        private ArrayList<DiscoveredUnit> m_alDiscoveredUnits;

        public SearchContext(long startAddress, long endAddress) {
            super();
            m_lCurrAddress = -1;
            m_lFromAddress = 0;
            m_lToAddress = 0;
            m_runningThreads = Collections.synchronizedSet(new HashSet<Thread>());
            m_hmDiscoveredUnits = new HashMap<String, String>();
            m_alDiscoveredUnits = new ArrayList<DiscoveredUnit>();			
            
            m_lCurrAddress = startAddress;
			m_lFromAddress = startAddress;
			m_lToAddress = endAddress;
        }
        public Integer getSearchCompletePercentage(){
            // Uses integer division on the addresses handed out so far over the range size. The
            // divisor is zero when the end is one less than the start, which throws
            // ArithmeticException.
            return (int)((m_lCurrAddress - m_lFromAddress)*100/(m_lToAddress - m_lFromAddress+1));
        }
        public long getCurrentIpIndex() {
            return m_lCurrAddress - m_lFromAddress;
        }

        private final synchronized void registerThread() {
            m_runningThreads.add(Thread.currentThread());
        }
        
        private final synchronized void shutdown() {
            m_lCurrAddress = m_lToAddress + 1;
        }
        
        private void join() throws InterruptedException{
        	// A thread is removed only when it is no longer alive. ConcurrentModificationException
        	// and NullPointerException are swallowed and the scan restarts on the next pass.
        	while (m_runningThreads.size() > 0) {
				try {
					Iterator threadIterator = m_runningThreads.iterator();
					while (threadIterator.hasNext()) {
                        //Stop waiting once the progress has been cancelled
					   if(!DeviceEventHandler.isProgressRunning())
                            throw new InterruptedException();
                        
                        Thread thread = (Thread) threadIterator.next();
                        thread.join(MAX_JOIN_PERIOD);
                            /**
                                 * If the current thread has stopped...remove it from the group
                                 *  so we are not trying to acess it later.
                             */
                        if (!thread.isAlive()) {
                            threadIterator.remove();
                        }
					}
				} catch (ConcurrentModificationException e) {
					// ignored
				} catch (NullPointerException e) {
					// ignored
				}
			}
        }
        
        /**
         * Returns each address once, in increasing order, and returns -1 after the end. An empty
         * range, with the end below the start, returns -1 right away.
         */
        private final synchronized long getNextIpAddress() {
            if (m_lCurrAddress > m_lToAddress) {
                return -1;
            }
            return m_lCurrAddress++;
        }

        public final synchronized void addDiscoveredUnit(DiscoveredUnit discoveredUnit) {
            // A second unit at the same address replaces the map entry but is still added to the
            // list, so the list may hold more units than the map.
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
