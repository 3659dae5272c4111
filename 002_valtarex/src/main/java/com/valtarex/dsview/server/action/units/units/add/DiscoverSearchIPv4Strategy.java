/*
 * Runs discovery over an IPv4 address range. execute reads the range and the community and port
 * parameters from the form and starts MAX_DISCOVER_THREADS workers that share one SearchContext.
 * It then waits in join while reporting progress, and finally stores the results and counts in the
 * form and returns a forward name. Each worker takes addresses from the context's synchronized
 * counter and skips any address already stored as a unit. For the rest, it tries each enabled Nmm
 * in nmmList, stopping at the first one that returns a manageable, non-virtual unit. When
 * ProgressControlTag reports the page is gone, join throws and shutdown exhausts the counter, so
 * workers stop after their current address.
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
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.IpAddress;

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

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class DiscoverSearchIPv4Strategy extends DiscoverSearchStrategy {

	private static final String TRACE_CONTEXT = "DiscoverSearchIPv4Strategy";

    /**
     * The three limits are read from system properties when the class loads. The defaults are 8
     * worker threads, a 1000 ms join wait per thread, and 30000 ms between page-alive checks.
     */
    public static final int MAX_DISCOVER_THREADS = Integer.getInteger("DiscoverSearchPage.MAX_DISCOVER_THREADS",
                                                                      8).intValue();
    
    public static final long MAX_JOIN_PERIOD = Long.getLong("DiscoverSearchPage.MAX_JOIN_PERIOD",
                                                            1000).longValue();
    
    public static final long MAX_CHECK_PERIOD = Long.getLong("DiscoverSearchPage.MAX_CHECK_PERIOD",
                                                             30000).longValue();
    
    /**
     * Set by execute before any worker starts. Every worker then reads it for each address.
     */
    private List nmmList = null;

    @Override
    public String execute(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {

    	String szFromAddress = (String) waf.get("discoverFromIpAddr");
        String szToAddress = (String) waf.get("discoverToIpAddr");
        
        SearchContext context = null;
        try
        {
            // assign context variable to search context
            long lFromAddress = IpAddress.getLong(szFromAddress);
            long lToAddress = IpAddress.getLong(szToAddress);

            // The context's counter starts at the from address and is exhausted once it passes the
            // to address.
            context = new SearchContext(lFromAddress, lToAddress);
            
            nmmList = DiscoverHelper.getNmmSupportsDiscover(NmmFactory.getNmms());
            
        }
        catch (ExceptionInvalidArgument eia)
        {
            Trace.logError(TRACE_CONTEXT, "Got exception" + eia);

            // An address that does not convert is reported with the generic database error key,
            // and no threads are started.
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
            return("discoverFailed");
        }
        // assign search parameters
        Properties searchParms = new Properties();
        
        // The value comes from "discoverReadCommunity"; when that key is absent, "public" is used.
        if (waf.get("discoverReadCommunity") != null)
        {
            searchParms.put("AvctReadCommunity", (waf.get("discoverReadCommunity")).toString());
        }
        else
        {
            searchParms.put("AvctReadCommunity", "public");
        }
        // Unlike the read community, the write community and both ports get no default; they are
        // only passed on when the form has them.
        if (waf.get("discoverWriteCommunity") != null)
        {
            searchParms.put("AvctWriteCommunity", (waf.get("discoverWriteCommunity")).toString());
        }
        
        if (waf.get("discoverHttpPort") != null)
        {
            searchParms.put("AvctDiscoverHttpPort", (waf.get("discoverHttpPort")).toString());
        }
        if (waf.get("discoverHttpsPort") != null)
        {
            searchParms.put("AvctDiscoverHttpsPort", (waf.get("discoverHttpsPort")).toString());
        }

        // setup the threads to run
        for (int x = 0; x < MAX_DISCOVER_THREADS; x++)
        {
            // The constructor starts the thread and returns only after it has registered with the
            // context. This way every worker is already in the running set when join begins, and
            // join cannot see an empty set and return early.
            new DiscoverThread(context, searchParms);
        }
        
        // now sit in a loop and wait for them to be complete
        try
        {
        	// join returns when all workers have ended. It throws when the progress page is no
        	// longer active, and shutdown then lets each worker finish only its current address.
        	context.join(request);
        }
        catch (InterruptedException ie)
        {
            Trace.logInfo(TRACE_CONTEXT, "Search Was Interrupted. Shutting down Context");
            context.shutdown();
        }

        // check to see if we found anything.
        if (context.getDiscoveredUnitsMap().isEmpty())
        {
            // With nothing discovered, the error message includes the requested range.
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(
                    "units.addwizard.discover.failure.nounits", new Object[] { szFromAddress,
                            szToAddress }));
            return("discoverFailed");
        }
        // if we do have some units, populate them for the next page in the
        // flow
        waf.set("discoverAppMap", context.getDiscoveredUnitsMap());
        ArrayList listOfUnits = context.getDiscoveredUnitsList();
        waf.set("discoverDuList", listOfUnits);
        
        // iterate thru the units and determine which ones have lower firmware
        // than was required for monitored features
        int numOfMigrating = 0;
        int numOfUnitsNotMigrating = 0;
        // since we already retrieve info from the nmm, may as well do add-on
        // count here too:
        int numAddOnUnits = 0;
        // A unit counts as migrating only when migrationNeeded is exactly "true". Add-ons are
        // counted only among the other units. For example, three units with one migrating and one
        // add-on among the remaining two give counts of 1, 2 and 1.
        for (int i = 0; i < listOfUnits.size(); i++)
        {
            DiscoveredUnit du = (DiscoveredUnit) listOfUnits.get(i);
            String szNeedsMigration = du.getProperty("migrationNeeded");
            if (szNeedsMigration != null && szNeedsMigration.equals("true"))
            {
                numOfMigrating++;
            }
            else
            {
                numOfUnitsNotMigrating++;
                Nmm nmm = NmmFactory.getNmm("dsview", du.getType());
                if (nmm != null && nmm instanceof NmmAddOn)
                {
                    numAddOnUnits++;
                }
            }
        }
        Trace.logInfo(TRACE_CONTEXT, "number units needing migration = " + numOfMigrating);
        Trace.logInfo(TRACE_CONTEXT, "number units not needing migration = "
                + numOfUnitsNotMigrating);
        waf.set("numUnitsNeedingMigration", new Integer(numOfMigrating));
        waf.set("numUnitsNotNeedingMigration", new Integer(numOfUnitsNotMigrating));
        waf.set("numAddOnUnits", new Integer(numAddOnUnits));
        
        return("discoverSelect");
    }

    /**
     * A worker that keeps pulling addresses from the shared SearchContext until getNextIpAddress
     * returns -1.
     */
    private class DiscoverThread extends Thread {

        private Map m_searchParms;

        private SearchContext m_context;

        /**
         * Recreated for each address and passed to every Nmm tried on that address, so those
         * attempts share one info map.
         */
        private Map m_mDiscoverInfo;

        public DiscoverThread(SearchContext context, Properties searchParms) {
            setName("DiscoverThread [Waiting]");
            m_context = context;
            // Each thread copies the Properties into its own HashMap.
            m_searchParms = new HashMap();
            m_searchParms.putAll(searchParms);
            // The monitor is held across start, so the new thread's notifyAll in run can only
            // happen once wait has released it. Because of this the wake-up cannot be missed. Any
            // exception from wait is swallowed.
            synchronized (this) {
                this.start();
                try {
                    wait();
                } catch (Exception e) {
                }
            }
        }

        public void run() {
            // The matching freeResources runs in the finally block, so it also runs when run ends
            // by an exception.
            DiscoverHelper.allocateResources();
            try {
                m_context.registerThread();
                synchronized (this) {
                    notifyAll();
                }
                Trace.logInfo(TRACE_CONTEXT, "Started Discovery Thread");
                // The counter is synchronized, so each address goes to exactly one worker.
                for (long lAddr = m_context.getNextIpAddress(); lAddr != -1; lAddr = m_context
                        .getNextIpAddress()) {
                    m_mDiscoverInfo = new HashMap();
                    try {
                        String szIpAddress = IpAddress.getString(lAddr);
                        Trace.logInfo(TRACE_CONTEXT, "Discovering address " + szIpAddress);
                        setName("DiscoverThread [" + szIpAddress + "]");
                        // Addresses already stored as units are skipped without contacting
                        // anything.
                        if (Unit.countByIpAddress(szIpAddress) == 0) {
                            // only attempt discover with supported nmm's                               
                            if (nmmList != null) {
                                // the same discover parameters are shared by
                                // every nmm tried for this address
                                Map map = new HashMap();
                                map.put("AvctAddress", szIpAddress);
                                map.putAll(m_searchParms);
                                map.put("AvctFormProperties", new Properties());

                                for (Iterator iter = nmmList.iterator();iter.hasNext();) {
                                    Nmm currNmm = (Nmm)iter.next();
                                    // Disabled Nmms are skipped, so each address is tried against
                                    // enabled ones only.
                                    if (currNmm.isNmmDisabled()) {
                                        continue;
                                    }
                                    DiscoverFeatureInterface dfi = (DiscoverFeatureInterface)currNmm.getFeatureInterface("Discover");
                                    DiscoveredUnit du = null;

                                    try {
                                        // A failing Nmm is logged and leaves du null, so the loop
                                        // moves on to the next Nmm.
                                        du = dfi.discover(map, m_mDiscoverInfo);
                                    } catch (NmmOperationException nmm) {
                                        // if discover failed then goto the next
                                        // request immediately
                                        Trace.logError(TRACE_CONTEXT, "Error executing discover for " + currNmm.getId("uniqueId"), nmm);
                                    } catch (RuntimeException re) {
                                    	Trace.logError(TRACE_CONTEXT, "Error executing discover for " + currNmm.getId("uniqueId"), re);
                                    }
                                    
                                    // A virtual unit and an unmanageable unit both let the next
                                    // Nmm be tried. A manageable unit ends the search for this
                                    // address, but it is added only if the database check finds no
                                    // unit at that address.
                                    if (du != null) {

                                        // check if it is a virtual unit
                                        String virtualFlag = du
                                                .getProperty("Virtual");
                                        if (virtualFlag != null && virtualFlag.equals("true")) {
                                            // do not add to the list scanned by
                                            // discover
                                            continue;
                                        }
                                        // also verify the unit presented here can 
                                        // be managed. otherwise we will cause the user
                                        // to believe he did not provide enough information
                                        
                                        if (du.isManagable())
                                        {
                                            // now that we know the IP address is
                                            // a valid discovered unit, we
                                            // check if it exist in the db or
                                            // not
                                            if (!UnitHelper.checkDbForUnitByAddress(szIpAddress)) {
                                                // if we made it this far, the
                                                // address responds to us and
                                                // it's not in the database so
                                                // we should add it to our hash
                                                m_context.addDiscoveredUnit(du);
                                                Trace.logInfo(TRACE_CONTEXT, "Address " + szIpAddress
                                                        + " was successfully discovered");
                                            }
                                            // the first result was positive. we
                                            // break from searching.
                                            break;
                                        }
                                    }
                                }// end loop for nmms
                            } // end if there are nmms supporting discover
                        } // end check for ip Address not being in the db
                          // already
                        setName("DiscoverThread [Waiting]");
                    } catch (ExceptionInvalidArgument eia) {
                        // A failure on one address is logged and the worker continues with the
                        // next address. The thread name keeps the failed address until the next
                        // setName.
                        Trace.logError(TRACE_CONTEXT, "Could Not Build IP", eia);
                    } catch (SQLException sqle) {
                        Trace.logError(TRACE_CONTEXT, "Error accessing the database", sqle);
                    }
                }
                Trace.logInfo(TRACE_CONTEXT, "Exit Discovery Thread");
            } finally {
                DiscoverHelper.freeResources();
            }
        }
    }

    /**
     * State shared by execute and all workers. The address counter and the result collections are
     * guarded by this object's monitor, and live threads are tracked in a synchronized set.
     */
    public class SearchContext {

        /**
         * The next address to hand out; any value above m_lToAddress means the range is exhausted.
         */
        private long m_lCurrAddress = -1;

        private long m_lFromAddress = 0;

        private long m_lToAddress = 0;

        /**
         * join iterates this set without holding its lock. A ConcurrentModificationException is
         * caught there, and the scan starts over.
         */
        private Set m_runningThreads = Collections.synchronizedSet(new HashSet());

        private HashMap m_hmDiscoveredUnits = new HashMap();
        
        private ArrayList m_alDiscoveredUnits = new ArrayList();

        public SearchContext(long lFromAddress, long lToAddress) {
            m_lCurrAddress = lFromAddress;
            m_lFromAddress = lFromAddress;
            m_lToAddress = lToAddress;
        }

        // Should be called from Discovery Thread When Thread Starts
        private void registerThread() {
            m_runningThreads.add(Thread.currentThread());
        }

        // Thread asking other threads to shutdown
        private synchronized void shutdown() {
            // Makes getNextIpAddress return -1 for every caller from now on.
            m_lCurrAddress = m_lToAddress + 1;
        }

        /**
         * Waits for every registered worker, pushing a progress percentage to ProgressControlTag
         * as it goes. It throws InterruptedException whenever the page is reported gone.
         */
        private void join(HttpServletRequest request) throws InterruptedException {
            long lLastCheck = System.currentTimeMillis();
            long lRange = m_lToAddress - m_lFromAddress + 1; 
            int nLastPercentage = 0;
            // A false result from the first status update means the page is already gone, so
            // nothing is waited for.
            if (!ProgressControlTag.setStatus(request, nLastPercentage)) {
                throw new InterruptedException("User Left Page");
            } 
            while (m_runningThreads.size() > 0) {
                try {
                    Iterator iter = m_runningThreads.iterator();
                    while (iter.hasNext()) {
                        Thread thread = (Thread) iter.next();
                        // Each join wait is bounded, so progress and page checks run between waits
                        // even while threads are still busy.
                        thread.join(MAX_JOIN_PERIOD);
                        if (!thread.isAlive()) {
                            iter.remove();
                        }
                        // This assumes each running thread still holds one unfinished address. For
                        // example, with a range of 100, forty addresses handed out and 8 threads
                        // running, the location is 32 and the progress is 32%.
                        long lCurLocation = m_lCurrAddress - m_lFromAddress - m_runningThreads.size();
                        int nPercentage = (int)(lCurLocation * 100 / lRange);
                        if (nPercentage != nLastPercentage) {
                            nLastPercentage = nPercentage;
                            if (!ProgressControlTag.setStatus(request, nPercentage)) {
                                lLastCheck = System.currentTimeMillis();
                                throw new InterruptedException("User Left Page");
                            }
                        }
                        // check if user has left the page at most every MAX_CHECK_PERIOD ms
                        if ((System.currentTimeMillis() - lLastCheck) >= MAX_CHECK_PERIOD) {
                            // The timer is reset before the check, so the next check comes a full
                            // MAX_CHECK_PERIOD later.
                            lLastCheck = System.currentTimeMillis();
                            if (!ProgressControlTag.isActive(request)) {
                                throw new InterruptedException("User Left Page");
                            }
                        }
                    }
                } catch (ConcurrentModificationException cme) {
                }
            }
        }

        /**
         * Post-increment returns the current address and then advances. For a range of 5 to 6,
         * calls return 5, then 6, then -1 from then on.
         */
        private synchronized long getNextIpAddress() {
            if (m_lCurrAddress > m_lToAddress) {
                return -1;
            } else {
                return m_lCurrAddress++;
            }
        }

        /**
         * Synchronized because several workers may report units at once. The map is keyed by
         * address while the list appends every unit.
         */
        public synchronized void addDiscoveredUnit(DiscoveredUnit du)
        {
            Trace.logInfo(TRACE_CONTEXT, "Add Discovered Unit " + du.getAddress());
            m_hmDiscoveredUnits.put(du.getAddress(), du.getName());
            m_alDiscoveredUnits.add(du);
        }
        
        /**
         * Returns the live map; callers see later additions.
         */
        public HashMap getDiscoveredUnitsMap()
        {
            return m_hmDiscoveredUnits;
        }

        /**
         * Returns the live list, in the order units were added.
         */
        public ArrayList getDiscoveredUnitsList()
        {
            return m_alDiscoveredUnits;
        }
    }
}
