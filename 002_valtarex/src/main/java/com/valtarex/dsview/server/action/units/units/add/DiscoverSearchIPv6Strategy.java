/*
 * Runs an IPv6 network discovery for the add-unit wizard. The form's prefix/mask text is split,
 * the community and HTTP port settings are gathered into search parameters, and one
 * DiscoverByRangeTask is built for each enabled Nmm that supports discovery. The tasks run one
 * after another on a single-thread executor, and execute blocks on each one until it is done.
 * Their results are merged into one map keyed by address, while DiscoveryProgressNotifier pushes a
 * percentage to the page after every task. The merged units, an address-to-name map and migration
 * counts are then written back to the form for the selection step.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.nmms.discover.DiscoverHelper;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.taglib.control.ProgressControlTag;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class DiscoverSearchIPv6Strategy extends DiscoverSearchStrategy
{
    private static final String TRACE_CONTEXT = "DiscoverSearchIPv6Strategy";
    /**
     * Created per instance and shut down at the end of execute, so a second execute on the same
     * instance would have its submit rejected; getInstance builds a new strategy for every call.
     */
    private final ExecutorService executor;

    public DiscoverSearchIPv6Strategy()
    {
        super();
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public String execute(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        // Expects prefix and mask joined by a slash: "fe80::/64" gives netPrefix "fe80::" and
        // netMask "64". Tokens after the second are ignored, and StringTokenizer skips a leading
        // slash, so "/64" yields only "64" as the prefix and fails the mask check below.
        final String ipV6AddressPrefix = (String)waf.get("discoverIPv6NetworkPrefix");
        final StringTokenizer st = new StringTokenizer(ipV6AddressPrefix, "/");
        final String netPrefix = st.hasMoreTokens() ? st.nextToken() : null;
        if (!st.hasMoreTokens())
        {
            Trace.logInfo(TRACE_CONTEXT, "Missing network mask");
            errors
                    .add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError(
                            "errors.db"));
            return "discoverFailed";
        }
        final String netMask = st.nextToken();
        Properties searchParms = new Properties();
        // The read community falls back to "public" when the form has none. The write community
        // and both ports are passed on only when set; otherwise the discovery modules see no key
        // for them at all.
        if (waf.get("discoverReadCommunity") != null)
        {
            searchParms.put("AvctReadCommunity", waf.get("discoverReadCommunity").toString());
        }
        else
        {
            searchParms.put("AvctReadCommunity", "public");
        }
        if (waf.get("discoverWriteCommunity") != null)
        {
            searchParms.put("AvctWriteCommunity", waf.get("discoverWriteCommunity").toString());
        }
        if (waf.get("discoverHttpPort") != null)
        {
            searchParms
                    .put("AvctDiscoverHttpPort", waf.get("discoverHttpPort").toString());
        }
        if (waf.get("discoverHttpsPort") != null)
        {
            searchParms.put("AvctDiscoverHttpsPort", waf.get("discoverHttpsPort").toString());
        }
        // Only Nmms that report discover support are considered, and the list is made unmodifiable
        // because prepareTasks states that as its precondition.
        List<Nmm> nmmList =
                Collections.unmodifiableList(DiscoverHelper
                        .getNmmSupportsDiscover(NmmFactory.getNmms()));
        List<Callable<Map<String, DiscoveredUnit>>> tasks =
                prepareTasks(nmmList, netPrefix, netMask, searchParms);
        // Sized to the task count, so each finished task advances the bar by one step.
        DiscoveryProgressNotifier progressNotifier = new DiscoveryProgressNotifier(tasks.size());
        Map<String, DiscoveredUnit> allDiscoveredUnits = new HashMap<String, DiscoveredUnit>();
        try
        {
            for (int i = 0; i < tasks.size(); ++i)
            {
                try
                {
                    // Submitting and then calling get at once means tasks never overlap: each one
                    // finishes before the next is queued. Results are keyed by address, so a unit
                    // found by a later Nmm replaces an earlier entry for the same address.
                    Future<Map<String, DiscoveredUnit>> future = executor.submit(tasks.get(i));
                    allDiscoveredUnits.putAll(future.get());
                }
                catch (InterruptedException e)
                {
                    // resetting the interrupted status
                    Thread.currentThread().interrupt();
                }
                catch (ExecutionException e)
                {
                    // A failing task is only logged, and discovery carries on with the remaining
                    // Nmms.
                    Trace.logError(TRACE_CONTEXT, (e.getCause() != null ? e.getCause().getMessage()
                            : e.getMessage()));
                }
                try
                {
                    // Runs after every task, whether it succeeded or not, so the bar reaches 100
                    // percent once all tasks have been attempted.
                    progressNotifier.updateProgress(request);
                }
                catch (InterruptedException ex)
                {
                    Trace.logInfo(TRACE_CONTEXT, "User left discover by range page");
                    // Returning null skips all of the result handling below; the finally block
                    // still shuts the executor down.
                    return null;
                }
            }
        }
        finally
        {
            // Also reached on the early return above, so the executor is shut down on every way
            // out of the loop.
            executor.shutdown();
        }
        // Reached both when no Nmm found a new unit and when every task failed; the message echoes
        // the prefix the user typed.
        if (allDiscoveredUnits.isEmpty())
        {
            errors
                    .add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError(
                            "units.addwizard.discover.failure.ipv6.nounits", ipV6AddressPrefix));
            return "discoverFailed";
        }
        // discoverDuList is what DiscoverTdOptionsPage later reads to resolve the selected ids,
        // while discoverAppMap pairs each address with its unit's name.
        List<DiscoveredUnit> discoverDuList = new ArrayList<DiscoveredUnit>();
        discoverDuList.addAll(allDiscoveredUnits.values());
        Map<String, String> discoverAppMap = new HashMap<String, String>();
        Iterator it = allDiscoveredUnits.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, DiscoveredUnit> entry =
                    (Map.Entry<String, DiscoveredUnit>)it.next();
            discoverAppMap.put(entry.getKey(), (entry.getValue()).getName());
        }
        waf.set("discoverAppMap", discoverAppMap);
        waf.set("discoverDuList", discoverDuList);
        // check to see if units need to be migrated
        int numOfMigrating = 0;
        int numOfUnitsNotMigrating = 0;
        int numAddOnUnits = 0;
        for (DiscoveredUnit du : discoverDuList)
        {
            // Only the exact string "true" counts as needing migration. A missing property or any
            // other value puts the unit in the not-migrating group, where it is also checked for
            // an add-on Nmm of its type.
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
        return "discoverSelect";
    }

    /**
     * Generate a list of tasks, each task represents one discover module.
     * 
     * Preconditions: nmmList is unmodifiable
     * 
     * @param nmmList
     * @param szNetPrefix
     * @param szNetMask
     * @param searchParms
     * @return List<Callable<Map<String, DiscoveredUnit>>>
     */
    private List<Callable<Map<String, DiscoveredUnit>>> prepareTasks(List<Nmm> nmmList,
            String szNetPrefix, String szNetMask, Properties searchParms)
    {
        List<Callable<Map<String, DiscoveredUnit>>> tasks =
                new ArrayList<Callable<Map<String, DiscoveredUnit>>>();
        // generate a task for each nmm module
        for (Nmm nmm : nmmList)
        {
            // Null entries and disabled Nmms get no task, so the task count, and with it the
            // number of progress steps, can be smaller than nmmList.
            if (nmm == null)
            {
                continue;
            }
            if (nmm.isNmmDisabled())
            {
                Trace.logInfo(TRACE_CONTEXT, "Skipping Discovery " + nmm.getId("uniqueId")
                        + " - NMM disabled");
                continue;
            }
            // Each task receives the Nmm's Discover feature interface and its uniqueId; inside the
            // task the id is used only for logging.
            Callable<Map<String, DiscoveredUnit>> task =
                    new DiscoverByRangeTask(
                            (DiscoverFeatureInterface)nmm.getFeatureInterface("Discover"),
                            nmm.getId("uniqueId"), szNetPrefix, szNetMask, searchParms);
            tasks.add(task);
        }
        return tasks;
    }

    /**
     * Performs one Nmm's range discovery and returns the new, manageable units keyed by address.
     */
    private class DiscoverByRangeTask implements Callable<Map<String, DiscoveredUnit>>
    {
        private final DiscoverFeatureInterface m_dfi;
        private final String m_szNetworkPrefix;
        private final String m_szMask;
        /**
         * Fixed level sent with every request as AvctDiscoverIpv6Level.
         */
        private final String m_szNetworkLevel = "AvctDiscoverIpv6LinkLocal";
        private final Map m_searchParms;
        private final String m_nmmUniqueId;

        public DiscoverByRangeTask(DiscoverFeatureInterface dfi, String nmmUniqueId,
                String szNetworkPrefix, String szMask, Properties searchParms)
        {
            m_dfi = dfi;
            m_szNetworkPrefix = szNetworkPrefix;
            m_szMask = szMask;
            // Copies the shared Properties into a private map, so each task holds its own set of
            // parameters.
            m_searchParms = new HashMap();
            m_searchParms.putAll(searchParms);
            m_nmmUniqueId = nmmUniqueId;
        }

        @Override
        public Map<String, DiscoveredUnit> call() throws Exception
        {
            Map<String, DiscoveredUnit> units = new HashMap<String, DiscoveredUnit>();
            // Paired with freeResources in the finally block, so the release happens even when
            // discoverByRange throws.
            DiscoverHelper.allocateResources();
            try
            {
                // discovers for AvctFormProperties must not be null.
                Map discoverInfo = new HashMap();
                Map map = new HashMap();
                map.put("AvctDiscoverIpv6Network", m_szNetworkPrefix);
                map.put("AvctDiscoverIpv6Bits", m_szMask);
                map.put("AvctDiscoverIpv6Level", m_szNetworkLevel);
                // Search parameters are added after the network keys. AvctFormProperties is put
                // last, so an empty Properties is always present.
                map.putAll(m_searchParms);
                map.put("AvctFormProperties", new Properties());
                Trace.logInfo(TRACE_CONTEXT, "Invoking discoverByRange using Nmm id: "
                        + m_nmmUniqueId + " and network: " + m_szNetworkPrefix + "/" + m_szMask);
                // tries starts at 1 and the loop tests --tries >= 0. After the first pass tries is
                // 0 and the test passes; after the second it is -1 and the loop ends, so
                // discoverByRange runs twice. A unit found in both passes shares its address key
                // and is stored once.
                int tries = 1;
                do
                {
                    List<DiscoveredUnit> results = m_dfi.discoverByRange(map, discoverInfo);
                    if (results != null)
                    {
                        for (DiscoveredUnit unit : results)
                        {
                            // Units that are not manageable are only logged as being in secure
                            // mode, and units whose address is already in the database are
                            // skipped, so only new manageable units reach the result.
                            if (unit.isManagable())
                            {
                                if (!UnitHelper.checkDbForUnitByAddress(unit.getAddress()))
                                {
                                    Trace.logInfo(TRACE_CONTEXT, "Adding unit at address ==> "
                                            + unit.getAddress());
                                    units.put(unit.getAddress(), unit);
                                }
                                else
                                {
                                    Trace.logInfo(TRACE_CONTEXT, "Unit with address ==> "
                                            + unit.getAddress() + " already in database");
                                }
                            }
                            else
                            {
                                Trace.logInfo(TRACE_CONTEXT, "Unit at address ==> "
                                        + unit.getAddress() + " is in secure mode!");
                            }
                        }
                    }
                }
                while (--tries >= 0);
            }
            finally
            {
                DiscoverHelper.freeResources();
            }
            return units;
        }
    }

    /**
     * Counts completed tasks and reports the percentage to the progress tag only when it changes.
     */
    private class DiscoveryProgressNotifier
    {
        private final int m_nEndRange;
        private int m_nCurrent;
        /**
         * Starts at 0. The first computed percentage is at least 1, so the first update is always
         * sent.
         */
        private int m_nLastPercentage;

        public DiscoveryProgressNotifier(int nEndRange)
        {
            m_nEndRange = nEndRange;
            m_nCurrent = 0;
            m_nLastPercentage = m_nCurrent;
        }

        @SuppressWarnings("unchecked")
        public void updateProgress(HttpServletRequest request) throws InterruptedException
        {
            // getCurrent increments before returning, so the n-th call reports n of m_nEndRange
            // tasks done.
            int nPercentage = getProgressPercentage(getCurrent(), m_nEndRange);
            // With 300 tasks, calls 1 and 2 both give 1 percent, so only the first of them reaches
            // the tag.
            if (m_nLastPercentage != nPercentage)
            {
                // A false result from setStatus is taken to mean the page is gone. It is signalled
                // as InterruptedException, which execute turns into a null return.
                if (!ProgressControlTag.setStatus(request, nPercentage))
                {
                    throw new InterruptedException("User left page");
                }
                m_nLastPercentage = nPercentage;
            }
        }

        private int getCurrent()
        {
            return ++m_nCurrent;
        }

        private int getProgressPercentage(int current, int max)
        {
            if (current == 0)
            {
                return 0;
            }
            // Both operands are scaled by 100 and the ratio is multiplied by 100, which equals
            // current/max*100 rounded up: 1 of 3 gives ceil(33.3) = 34, 2 of 3 gives 67, and 3 of
            // 3 gives 100.
            double x = current * 100.;
            double y = max * 100.;
            double result = (Math.ceil(((x / y) * 100.)));
            return (int)result;
        }

    }

}
