/*
 * Discovers devices across a list of addresses for the multi-address add wizard. execute builds
 * search parameters from the form and starts a fixed number of DiscoverThread workers that share
 * one SearchContext. It waits for them while reporting progress, then merges the results with any
 * earlier search kept in the form. Each worker takes the next address from the context's
 * synchronized cursor and asks each enabled discover-capable Nmm in turn, keeping a manageable,
 * non-virtual result. The context's map and list are the only path from the workers back to
 * execute, which then writes migration and add-on counts back to the form.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.discover.DiscoverHelper;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.taglib.control.ProgressControlTag;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

public  class MultiUnitSearchIPv6Strategy extends MultiUnitSearchStrategy {
	private static final String TRACE_CONTEXT = "MultiUnitSearchIPv6Strategy";
	/**
	 * Stored in the form as newDeviceFailedLocation when a search finds no units.
	 */
	public static final Integer BACK_TO_MULTI_IP = new Integer(4);
	/**
	 * Refilled on every execute call and read by all worker threads of that search through the
	 * outer instance.
	 */
	private List nmmList = null;
	/**
	 * Number of workers started per search, read once from a system property with a default of 8.
	 */
	public static final int MAX_DISCOVER_THREADS = Integer.getInteger(
			"DiscoverSearchPage.MAX_DISCOVER_THREADS", 8).intValue();

	/**
	 * Milliseconds join waits on one thread before moving on, so progress keeps updating while
	 * threads still run.
	 */
	public static final long MAX_JOIN_PERIOD = Long.getLong(
			"DiscoverSearchPage.MAX_JOIN_PERIOD", 1000).longValue();

	/**
	 * Milliseconds between checks that the progress page is still active when the percentage has
	 * not changed.
	 */
	public static final long MAX_CHECK_PERIOD = Long.getLong(
			"DiscoverSearchPage.MAX_CHECK_PERIOD", 30000).longValue();
	
	private final ExecutorService executor =
        Executors.newSingleThreadExecutor();
	
	@Override
	public String execute(HttpServletRequest request, WizardActionForm waf,
			ActionErrors errors, ArrayList alist) {
		SearchContext context = null;
		// The constructor reads element 0, so alist must not be empty.
		context = new SearchContext(alist);
		String szCommunity = null;
		String szGateway = "";
		// Every discover map gets this prefix length and an empty gateway and subnet mask.
		String szPrefixLength = "64";
		String szSubnetMask = "";
		    	nmmList = DiscoverHelper.getNmmSupportsDiscover(NmmFactory
					.getNmms());
			
    	Properties searchParms = new Properties();
		// The read community falls back to "public"; the write community and the HTTP and HTTPS
		// ports are added only when the form holds them, so the Nmms otherwise see no such keys.
		if (waf.get("discoverReadCommunity") != null) {
			searchParms.put("AvctReadCommunity", waf.get("discoverReadCommunity").toString());
		}else
			//set public as default
			searchParms.put("AvctReadCommunity", "public");
		
		if (waf.get("discoverWriteCommunity") != null) {
			searchParms
					.put("AvctWriteCommunity", waf.get("discoverWriteCommunity").toString());
		}
		if (waf.get("discoverHttpPort") != null) {
			searchParms
					.put("AvctDiscoverHttpPort", waf.get("discoverHttpPort").toString());
		}	
		if (waf.get("discoverHttpsPort") != null) {
			searchParms.put("AvctDiscoverHttpsPort", waf.get(
					"discoverHttpsPort")
					.toString());
		}	
			
		// Each constructor returns only after its thread has registered with the context, so join
		// cannot see an empty running set before the workers begin.
		for (int x = 0; x < MAX_DISCOVER_THREADS; x++) {
			new DiscoverThread(context, szCommunity, szGateway, szPrefixLength, szSubnetMask, searchParms);
		}
	
		try {
			context.join(request);
		} catch (InterruptedException ie) {
			Trace.logInfo(TRACE_CONTEXT,
					"Search Was Interrupted. Shutting down Context");
			// Clearing the cursor makes workers stop after their current address; execute does not
			// wait for them here.
			context.shutdown();
		}
		// No new units sends the wizard back to the address page, and earlier results in the form
		// stay as they were.
		if (context.getDiscoveredUnitsMap().isEmpty()) {
			waf.set("newDeviceFailedLocation", BACK_TO_MULTI_IP);
			return "newAppFailed";
		}
		
		// Holds earlier searches as address to name; it is merged into the context map so the form
		// keeps accumulating results.
		Map PrevMap = (Map) waf.get("discoverAppMap");
		if (!PrevMap.isEmpty())
			context.addPrevDiscoveredUnit(PrevMap);
		
		waf.set("discoverAppMap", context.getDiscoveredUnitsMap());
		
		// This is the context's own list, so addAll below extends it in place.
		ArrayList listOfUnits = context.getDiscoveredUnitsList();
		ArrayList prevlistOfUnits = (ArrayList) waf.get("discoverDuList");
		
		if (!PrevMap.isEmpty()){
			listOfUnits.addAll(prevlistOfUnits);
		}
		waf.set("discoverDuList", listOfUnits);
		
		// Figure out how many units need migration and how many don't.
		int numOfMigrating     = 0;
		int numOfUnitsNotMigrating = 0;
		int numAddOnUnits = 0;
		// New units sit at the front and earlier ones were appended after them, so only the new
		// ones are counted here: for example, 3 new plus 5 earlier gives size 8 and the loop
		// visits i 0 to 2. The earlier counts are added from the form afterwards.
		for (int i = 0; i < listOfUnits.size() - (PrevMap.isEmpty() ? 0 : prevlistOfUnits.size()); i++) {
			DiscoveredUnit du = (DiscoveredUnit)listOfUnits.get(i);
			String szNeedsMigration = du.getProperty("migrationNeeded");
			if (szNeedsMigration == null || 
				!szNeedsMigration.equals("true")) {
				numOfUnitsNotMigrating++;		        
		        // Add-on units are counted only among units that need no migration.
		        Nmm nmm = NmmFactory.getNmm("dsview", du.getType());
		        if ((nmm != null) && (nmm instanceof NmmAddOn)) {
		        	numAddOnUnits++;
		        }				
			} else {
				numOfMigrating++;
			}
		}
		
		// Save the number units which need migration and the number of
		// units which do not need migration.
		Trace.logInfo(TRACE_CONTEXT, "number units needing migration = " + numOfMigrating);
		Trace.logInfo(TRACE_CONTEXT, "number units not needing migration = " + numOfUnitsNotMigrating);
		if (!PrevMap.isEmpty()) {
			// When an earlier map exists, these three counters are expected in the form as
			// Integers.
			int prevnumOfMigrating = ((Integer)waf.get("numUnitsNeedingMigration")).intValue();
			int prevnumOfUnitsNotMigrating = ((Integer)waf.get("numUnitsNotNeedingMigration")).intValue();
			int prevnumAddOnUnits = ((Integer)waf.get("numAddOnUnits")).intValue();

			numOfMigrating += prevnumOfMigrating;
			numOfUnitsNotMigrating += prevnumOfUnitsNotMigrating;
			numAddOnUnits += prevnumAddOnUnits;
		}
		
		waf.set("numUnitsNeedingMigration", new Integer(numOfMigrating));
		waf.set("numUnitsNotNeedingMigration", new Integer(numOfUnitsNotMigrating));
		waf.set("numAddOnUnits", new Integer(numAddOnUnits));
		
		return "discoverSelect";
	}

    /**
     * Holds the state shared by execute's thread and the workers: the address cursor, the set of
     * running threads and the results. The cursor and addDiscoveredUnit are synchronized, and the
     * results are read only after join returns.
     */
    public class SearchContext {
		private ArrayList m_lAddresses = new ArrayList();
		/**
		 * Also acts as the stop flag: once it is null, getNextIpAddress returns null from then on.
		 */
		private String sz_lCurrAddress = null;
		/**
		 * Number of addresses handed out so far, also used for the progress percentage.
		 */
		private int m_lAddressPos = 0;
		/**
		 * Synchronized because workers add themselves while join iterates and removes entries.
		 */
		private Set m_runningThreads = Collections
				.synchronizedSet(new HashSet());
		private HashMap m_hmDiscoveredUnits = new HashMap();
		private ArrayList m_alDiscoveredUnits = new ArrayList();
		
		public SearchContext(ArrayList lAddresses) {
			m_lAddresses = lAddresses;
			// Seeds the current address with a non-null value so getNextIpAddress hands out
			// addresses; an empty list throws here.
			sz_lCurrAddress = (String) m_lAddresses.get(0);
		}

		private void registerThread() {
			m_runningThreads.add(Thread.currentThread());
		}

		/**
		 * After this call, every later getNextIpAddress call returns null.
		 */
		private synchronized void shutdown() {
			sz_lCurrAddress = null;
		}

		/**
		 * Waits for all discovery threads to finish while updating the progress status.
		 * 
		 * @param request
		 * @throws InterruptedException
		 */
		private void join(HttpServletRequest request)
				throws InterruptedException {
			long lLastCheck = System.currentTimeMillis();
			// The constructor already rejected an empty list, so this divisor is at least 1.
			long lRange = m_lAddresses.size();
			int nLastPercentage = 0;

			if (!ProgressControlTag.setStatus(request, nLastPercentage)) {
				throw new InterruptedException("User Left Page");
			}

			while (m_runningThreads.size() > 0) {
				try {
					// Iteration is not guarded against workers registering, so a
					// ConcurrentModificationException is swallowed below and the outer loop starts
					// a new pass.
					Iterator iter = m_runningThreads.iterator();

					while (iter.hasNext()) {
						Thread thread = (Thread) iter.next();
						thread.join(MAX_JOIN_PERIOD);
						if (!thread.isAlive())
							iter.remove();

						// Addresses handed out minus threads still running approximates the
						// addresses finished; for example, 100 addresses, position 40 and 8
						// running threads give 32 percent.
						long lCurLocation = m_lAddressPos
								- m_runningThreads.size();
						int nPercentage = (int) (lCurLocation * 100 / lRange);

						if (nPercentage != nLastPercentage) {
							nLastPercentage = nPercentage;

							// A false result means the user left the progress page, so the wait is
							// abandoned.
							if (!ProgressControlTag.setStatus(request,
									nPercentage)) {
								lLastCheck = System.currentTimeMillis();
								throw new InterruptedException(
										"User Left Page");
							}
						}
						// When the percentage stalls, the page is still checked once every
						// MAX_CHECK_PERIOD.
						if ((System.currentTimeMillis() - lLastCheck) >= MAX_CHECK_PERIOD) {
							lLastCheck = System.currentTimeMillis();

							if (!ProgressControlTag.isActive(request)) {
								throw new InterruptedException(
										"User Left Page");
							}
						}
					}
				} catch (ConcurrentModificationException cme) {

				}
			}
		}

		/**
		 * Hands out addresses in list order, each to exactly one caller: for the list [a, b],
		 * calls return a, b, null, null.
		 */
		private synchronized String getNextIpAddress() {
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
		 * Not synchronized; execute calls it only after join. Keys and values are cast to String.
		 */
		public void addPrevDiscoveredUnit(Map PrevMap) {
			Trace.logInfo(TRACE_CONTEXT, "Add Previous Discovered Units ");
			Iterator iter = PrevMap.entrySet().iterator();
			while (iter.hasNext()){
				Map.Entry entry = ( Map.Entry )iter.next();
				m_hmDiscoveredUnits.put((String) entry.getKey(),
						(String) entry.getValue());
			}
				
		}
		
		
		/**
		 * The map is keyed by address, so a repeated address replaces the name, while the list
		 * gets another entry.
		 */
		public synchronized void addDiscoveredUnit(DiscoveredUnit du) {
			Trace.logInfo(TRACE_CONTEXT, "Add Discovered Unit "
					+ du.getAddress());
			m_hmDiscoveredUnits.put(du.getAddress(), du.getName());
			m_alDiscoveredUnits.add(du);
		}

		public HashMap getDiscoveredUnitsMap() {
			return m_hmDiscoveredUnits;
		}

		
		public ArrayList getDiscoveredUnitsList() {
			return m_alDiscoveredUnits;
		}

	}

	
	

	/**
	 * Worker that takes addresses until the context returns null and probes each one with the
	 * shared Nmm list; the thread name shows the address in progress.
	 */
	private class DiscoverThread extends Thread {
		private Map m_searchParms;
		private String m_szGateway;
		private String m_szPrefixLength;
		private String m_szSubnetMask;
		private SearchContext m_context;
		private Map m_mDiscoverInfo;

		public DiscoverThread(SearchContext context, String szCommunity,
				String szGateway, String szPrefixLength, String szSubnetMask, Properties searchParms) {
			setName("DiscoverThread [Waiting]");
			m_context = context;
			m_szGateway = szGateway;
			m_szPrefixLength = szPrefixLength;
			m_szSubnetMask = szSubnetMask;
			// Per-thread copy, so changes to one worker's parameters do not reach the others.
			m_searchParms = new HashMap();			
			m_searchParms.putAll(searchParms);
			
			// start this thread and wait till its started
			synchronized (this) {
				start();
				try {
					wait();
				} catch (Exception ignore) {
				}
			}
		}

		@Override
		public void run() {
			// Paired with freeResources in the finally block below.
			DiscoverHelper.allocateResources();

			try {
				// Registers before notifying, so the thread is already in the running set when the
				// constructor and execute continue.
				m_context.registerThread();
				synchronized (this) {
					notifyAll();
				}

				Trace.logInfo(TRACE_CONTEXT, "Started Discovery Thread");

				String szIpAddress = m_context.getNextIpAddress();

				while (szIpAddress != null) {
					m_mDiscoverInfo = new HashMap();

					try {
						Trace.logInfo(TRACE_CONTEXT, "Discovering address "
								+ szIpAddress);
						setName("DiscoverThread [" + szIpAddress + "]");

						// Addresses whose Unit count is not zero are skipped without probing.
						if (Unit.countByIpAddress(szIpAddress) == 0) {
			    		
			    		if(nmmList!= null) {
			    					    		
			    		Iterator iter = nmmList.iterator();
						
					// One map per address, shared by all Nmm attempts; the search parameters are
					// put last, so they win on any shared key.
					Map map = new HashMap();
					map.put("AvctAddress", szIpAddress);
					map.put("AvctGateway", m_szGateway);
					map.put("AvctPrefixLength", m_szPrefixLength);
					map.put("AvctSubnetMask", m_szSubnetMask);
					map.put("assignIP", "false");
				        map.putAll( m_searchParms);
					
					map.put("AvctFormProperties", new Properties());

					while (iter.hasNext()) {
						Nmm currNmm = (Nmm) iter.next();
						if (currNmm.isNmmDisabled()) {
							continue;
						}
						DiscoverFeatureInterface dfi = (DiscoverFeatureInterface) currNmm
								.getFeatureInterface("Discover");

						DiscoveredUnit du = null;

						try {
							// A failure in one Nmm is logged and the next Nmm is tried.
							du = dfi.discover(map, m_mDiscoverInfo);
						} catch (NmmOperationException nmm) {
							Trace
									.logError(TRACE_CONTEXT,
											"Error executing discover for "
													+ currNmm
															.getId("uniqueId"),
											nmm);
						} catch (RuntimeException re) {
							Trace
									.logError(TRACE_CONTEXT,
											"Error executing discover for "
													+ currNmm
															.getId("uniqueId"),
											re);
						}

						// Virtual and unmanageable results move on to the next Nmm; the first
						// manageable result ends the Nmm loop whether or not the database check
						// lets it be added.
						if (du != null) {
								String virtualFlag = du.getProperty("Virtual");
								if((virtualFlag != null) && (virtualFlag.equals("true") )) {
									continue;
								}								
								if (du.isManagable()==false){
									continue;
								}else{
									// Make sure we don't already discovered this unit
									if (!UnitHelper.checkDbForUnitByAddress(szIpAddress)) {
										m_context.addDiscoveredUnit(du);
										Trace.logInfo(TRACE_CONTEXT,
												"Address " + szIpAddress
														+ " was successfully discovered");
									}
								
								break;
								}
							}
					}
			    		}
						}

						setName("DiscoverThread [Waiting]");
					} catch (SQLException sqle) {
						Trace.logError(TRACE_CONTEXT,
								"Error accessing the database", sqle);
					}
					szIpAddress = m_context.getNextIpAddress();
				}

				Trace.logInfo(TRACE_CONTEXT, "Exit Discovery Thread");
			} finally {
				DiscoverHelper.freeResources();
			}
		}

	}
}
