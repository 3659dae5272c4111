/*
 * Finds units over a caller-supplied list of IPv4 addresses using a fixed pool of worker threads,
 * then puts the results on the wizard form. execute builds the discovery parameters from form
 * fields and starts MAX_DISCOVER_THREADS workers that share one SearchContext. It then blocks in
 * SearchContext.join, which reports progress to the request. Each worker takes addresses one at a
 * time from the synchronized getNextIpAddress and tries the handlers in nmmList in turn until one
 * returns a manageable, non-virtual unit, which it records in the context. After join returns,
 * execute either routes to a failure page or stores the map, the list and the per-category counts
 * on the form.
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

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

public class MultiUnitSearchIPv4Strategy extends MultiUnitSearchStrategy {

    private static final String TRACE_CONTEXT = "MultiUnitSearchIPv4Strategy";

    /**
     * Stored as newDeviceFailedLocation when the search finds no units.
     */
    public static final Integer BACK_TO_MULTI_IP = new Integer(4);

    /**
     * Read from a system property with a default of 8; this many workers are started on each
     * execute call.
     */
    public static final int MAX_DISCOVER_THREADS = Integer.getInteger(
            "DiscoverSearchPage.MAX_DISCOVER_THREADS", 8).intValue();

    /**
     * Milliseconds join waits on one worker per pass, so progress is recomputed at least this
     * often while any worker is alive.
     */
    public static final long MAX_JOIN_PERIOD = Long.getLong(
            "DiscoverSearchPage.MAX_JOIN_PERIOD", 1000L).longValue();

    /**
     * Milliseconds, default 30000, between ProgressControlTag.isActive checks, so a user who
     * leaves is noticed even when the percentage stalls.
     */
    public static final long MAX_CHECK_PERIOD = Long.getLong(
            "DiscoverSearchPage.MAX_CHECK_PERIOD", 30000L).longValue();

    /**
     * Assigned in execute before any worker is started; workers iterate it for each new address.
     */
    private List nmmList = null;

    public String execute(HttpServletRequest request, WizardActionForm waf,
            ActionErrors searchErrors, ArrayList alist)
    {
        String retVal = "discoverSelect";
        SearchContext context = null;

        // The constructor reads element 0, so alist must hold at least one address or get(0)
        // throws IndexOutOfBoundsException.
        context = new SearchContext(alist);

        this.nmmList = DiscoverHelper.getNmmSupportsDiscover(NmmFactory
                .getNmms());

        // The read community falls back to "public" when the field is unset; the other keys are
        // added only when present. Each worker copies this object.
        Properties searchParms = new Properties();
        if (waf.get("discoverReadCommunity") != null) {
            searchParms.put("AvctReadCommunity",
                    waf.get("discoverReadCommunity").toString());
        } else {
            searchParms.put("AvctReadCommunity",
                    "public");
        }
        if (waf.get("discoverWriteCommunity") != null) {
            searchParms.put("AvctWriteCommunity",
                    waf.get("discoverWriteCommunity").toString());
        }
        if (waf.get("discoverHttpPort") != null) {
            searchParms.put("AvctDiscoverHttpPort", waf
                    .get("discoverHttpPort").toString());
        }
        if (waf.get("discoverHttpsPort") != null) {
            searchParms.put("AvctDiscoverHttpsPort", waf
                    .get("discoverHttpsPort").toString());
        }

        // Each constructor returns only after its thread has registered, so when this loop ends
        // every worker is in the running set and join cannot see an empty set and return early.
        for (int x = 0; x < MAX_DISCOVER_THREADS; x++) {
            new DiscoverThread(context, searchParms);
        }

        // join throws InterruptedException when the progress tag reports the user left; shutdown
        // then makes every worker stop after its current address, and whatever was found so far is
        // still used below.
        try {
            context.join(request);
        } catch (InterruptedException ie) {
            Trace.logInfo(TRACE_CONTEXT,
                    "Search Was Interrupted. Shutting down Context");
            context.shutdown();
        }

        if (context.getDiscoveredUnitsMap().isEmpty()) {
            waf.set("newDeviceFailedLocation", BACK_TO_MULTI_IP);
            retVal = "newAppFailed";
        } else {
            waf.set("discoverAppMap", context.getDiscoveredUnitsMap());
            ArrayList listOfUnits = context.getDiscoveredUnitsList();

            waf.set("discoverDuList", listOfUnits);

            // loop through the units and count the number that need migration
            int numOfMigrating = 0;
            int numOfUnitsNotMigrating = 0;
            int numAddOnUnits = 0;
            // A unit counts as migrating only when migrationNeeded is exactly "true", so the two
            // counts always sum to the list size; for example, "true", null and "false" give 1 and
            // 2. Only non-migrating units are checked for an add-on handler.
            for (int i = 0; i < listOfUnits.size(); i++) {
                DiscoveredUnit du = (DiscoveredUnit) listOfUnits.get(i);
                String szNeedsMigration = du.getProperty("migrationNeeded");
                if (szNeedsMigration != null
                        && szNeedsMigration.equals("true")) {
                    numOfMigrating++;
                } else {
                    numOfUnitsNotMigrating++;
                    Nmm nmm = NmmFactory.getNmm("dsview", du.getType());
                    if (nmm != null && nmm instanceof NmmAddOn) {
                        numAddOnUnits++;
                    }
                }
            }
            Trace.logInfo(TRACE_CONTEXT, "number units needing migration = "
                    + numOfMigrating);
            Trace.logInfo(TRACE_CONTEXT, "number units not needing migration = "
                    + numOfUnitsNotMigrating);

            waf.set("numUnitsNeedingMigration", new Integer(numOfMigrating));
            waf.set("numUnitsNotNeedingMigration", new Integer(
                    numOfUnitsNotMigrating));
            waf.set("numAddOnUnits", new Integer(numAddOnUnits));
        }
        return retVal;
    }

    /**
     * This class will hold the state for the search operation and is will be
     * shared by all the discovery threads. This class is the means of
     * communicating sequentially through the specified address range and
     * tracking the location the discovery threads are currently processing.
     * 
     */
    public class SearchContext {

        /**
         * Replaced by the constructor argument.
         */
        private ArrayList m_lAddresses = new ArrayList();

        /**
         * Last address handed out, or null once the list is exhausted or shutdown ran;
         * getNextIpAddress never sets it back from null.
         */
        private String sz_lCurrAddress = null;

        /**
         * Index of the next address to hand out, which is also the count handed out so far; join
         * uses it for progress.
         */
        private int m_lAddressPos = 0;

        /**
         * Synchronized because workers add to it while join iterates and removes; the iteration
         * itself takes no lock.
         */
        private Set m_runningThreads = Collections
                .synchronizedSet(new HashSet());

        /**
         * Address to name; a duplicate address overwrites the earlier entry here while the list
         * keeps both.
         */
        private HashMap m_hmDiscoveredUnits = new HashMap();

        private ArrayList m_alDiscoveredUnits = new ArrayList();

        /**
         * Seeding the current address with a non-null value lets the first getNextIpAddress call
         * proceed; position 0 is still handed out first.
         */
        public SearchContext(ArrayList lStart) {
            this.m_lAddresses = lStart;
            this.sz_lCurrAddress = (String) m_lAddresses.get(0);
        }

        private void registerThread() {
            m_runningThreads.add(Thread.currentThread());
        }

        /**
         * Synchronized with getNextIpAddress(), so a null set here is seen by the next call from
         * every worker.
         */
        private synchronized void shutdown() {
            this.sz_lCurrAddress = null;
        }

        /**
         * Loops until the running set is empty, and throws InterruptedException whenever the
         * progress tag reports the page is gone.
         */
        private void join(HttpServletRequest request)
                throws	InterruptedException
        {
            long lLastCheck = System.currentTimeMillis();
            long lRange = m_lAddresses.size();
            int nLastPercentage = 0;
            
            
            // A false return at 0% means the user already left, so nothing is waited on.
            if (!ProgressControlTag.setStatus(
                    request, nLastPercentage)) 
            {
                throw new InterruptedException("User Left Page");
            }
            

            // A ConcurrentModificationException from the unlocked iteration ends the current pass,
            // and this loop starts a new one.
            while (m_runningThreads.size() > 0) {
                try {

                    for (Iterator iter = m_runningThreads.iterator(); iter
                            .hasNext();) {
                        Thread thread = (Thread) iter.next();
                        // Waiting at most MAX_JOIN_PERIOD keeps the loop returning to the progress
                        // updates below; only finished threads are removed.
                        thread.join(MAX_JOIN_PERIOD);
                        if (!thread.isAlive()) {
                            iter.remove();
                        }

                        // Addresses handed out minus workers still running approximates addresses
                        // finished; with 100 addresses, position 40 and 8 running this gives 32%.
                        // lRange is never zero because the constructor needs a non-empty list.
                        long lCurLocation = m_lAddressPos
                                - m_runningThreads.size();
                        int nPercentage = (int) ((lCurLocation * 100) / lRange);
                        if (nPercentage != nLastPercentage) {
                            nLastPercentage = nPercentage;
                            if (!ProgressControlTag.setStatus(
                                    request, nPercentage)) 
                            {
                                lLastCheck = System.currentTimeMillis();
                                throw new InterruptedException("User Left Page");
                            }
                        } 

                        
                        // This runs on elapsed time alone, so a long-running discovery with no
                        // percentage change still detects a departed user.
                        if ((System.currentTimeMillis() - lLastCheck) >= MAX_CHECK_PERIOD) {
                            lLastCheck = System.currentTimeMillis();
                            if (!ProgressControlTag.isActive(
                                    request)) 
                            {
                                throw new InterruptedException("User Left Page");
                            }
                        }
                    }
                } catch (ConcurrentModificationException cme) {
                }
            }

        }

        /**
         * Returns each address once, then null for good; for a two-address list the calls return
         * the first, the second, null, null.
         */
        private synchronized String getNextIpAddress() {
            if (this.sz_lCurrAddress != null) {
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
         * Synchronized because several workers call it at once and neither HashMap nor ArrayList
         * is thread-safe.
         */
        public synchronized void addDiscoveredUnit(DiscoveredUnit du) {
            Trace.logInfo(TRACE_CONTEXT, "Add Discovered Unit "
                    + du.getAddress());
            m_hmDiscoveredUnits.put(du.getAddress(), du.getName());
            m_alDiscoveredUnits.add(du);
        }

        /**
         * Returns the live collection; execute reads it after join.
         */
        public HashMap getDiscoveredUnitsMap() {
            return this.m_hmDiscoveredUnits;
        }

        public ArrayList getDiscoveredUnitsList() {
            return this.m_alDiscoveredUnits;
        }
    }

    private class DiscoverThread extends Thread {

        /**
         * Per-worker copy of the search parameters.
         */
        private Map m_searchParms;

        private SearchContext m_context;

        /**
         * Recreated for every address and passed to each handler tried for that address, so those
         * handlers share it.
         */
        private Map m_mDiscoverInfo;

        public DiscoverThread(SearchContext context, Properties searchParms) {
            this.setName("DiscoverThread [Waiting]");
            m_context = context;
            m_searchParms = new HashMap();
            m_searchParms.putAll(searchParms);

            // Holding the monitor while starting means the synchronized notifyAll in run cannot
            // happen until wait releases it, so the notification cannot be missed.
            synchronized (this) {
                this.start();
                try {
                    this.wait();
                } catch (Exception e) {
                }
            }
        }

        public void run() {
            // Paired with freeResources in the finally block.
            DiscoverHelper.allocateResources();
            try {
                // Registering before notifying guarantees join sees this worker.
                m_context.registerThread();
                synchronized (this) {
                    this.notifyAll();
                }
                Trace.logInfo(TRACE_CONTEXT, "Started Discovery Thread");

                String szIpAddress = m_context.getNextIpAddress();

                while (szIpAddress != null) {
                    m_mDiscoverInfo = new HashMap();
                    try {
                        Trace.logInfo(TRACE_CONTEXT, "Discovering address "
                                + szIpAddress);
                        this.setName("DiscoverThread [" + szIpAddress + "]");
                        // The address is skipped when a Unit already has it or when nmmList is
                        // null; the worker then moves to the next address.
                        if ((Unit.countByIpAddress(szIpAddress) == 0)
                                && (nmmList != null)) {
                            Iterator iter = nmmList.iterator();

                            Map map = new HashMap();
                            map.put("AvctAddress", szIpAddress);
                            map.putAll(m_searchParms);
                            map.put("AvctFormProperties", new Properties());

                            while (iter.hasNext()) {
                                Nmm currNmm = (Nmm) iter.next();

                                // Disabled handlers are skipped without being asked to discover.
                                if (currNmm.isNmmDisabled()) {
                                    continue;
                                }

                                DiscoverFeatureInterface dfi = (DiscoverFeatureInterface) currNmm
                                        .getFeatureInterface("Discover");

                                DiscoveredUnit du = null;
                                // A failure in one handler is logged and the next handler is
                                // tried.
                                try {
                                    du = dfi.discover(map, m_mDiscoverInfo);
                                } catch (NmmOperationException nmm) {
                                    Trace.logError(TRACE_CONTEXT,
                                            "Error executing discover for "
                                                    + currNmm.getId("uniqueId"),
                                            nmm);
                                } catch (RuntimeException re) {
                                    Trace.logError(TRACE_CONTEXT,
                                            "Error executing discover for "
                                                    + currNmm.getId("uniqueId"),
                                            re);
                                }

                                if (du != null) {
                                    // Ignore Virtual nmm's, if this is virtual
                                    // then we should use the actual
                                    // appliance
                                    String virtualFlag = du
                                            .getProperty("Virtual");

                                    // Virtual or unmanageable results are passed over so another
                                    // handler can claim the address.
                                    if (((virtualFlag != null) && (virtualFlag
                                            .equals("true")))
                                            || !du.isManagable()) {
                                        continue;
                                    }

                                    // The database is checked again just before adding; if the
                                    // address appeared meanwhile, the unit is dropped, but the
                                    // break still ends the handler loop.
                                    if (!UnitHelper
                                            .checkDbForUnitByAddress(szIpAddress))
                                    {
                                        m_context.addDiscoveredUnit(du);
                                        Trace.logInfo(TRACE_CONTEXT,
                                                "Address " + szIpAddress
                                                        + " was successfully discovered");
                                    }
                                    break;
                                }
                            }

                        }
                        this.setName("DiscoverThread [Waiting]");
                    } catch (SQLException sqle) {
                        // A database error is logged and the worker moves on to its next address.
                        Trace.logError(TRACE_CONTEXT,
                                "Error accessing the database", sqle);
                    }
                    szIpAddress = m_context.getNextIpAddress();
                }

                Trace.logInfo(TRACE_CONTEXT, "Exit Discovery Thread");
            } finally {
                // Runs even when a runtime exception escapes the loop.
                DiscoverHelper.freeResources();
            }
        }
    }
}
