/*
 * Keeps track of dial-up (modem or ISDN) links to managed units and runs them from one singleton
 * whose low-priority daemon thread re-checks every link once a minute. Requests arrive two ways.
 * getDialupConnection(String) dials on the caller's thread, or waits for an attempt already in
 * progress. getDialupConnection(Map) queues a DialupEntry for DispatchIPRequestsThread, which
 * dials on a thread of its own. Either way establishConnection picks a platform-specific
 * DialupWorker from the lowercased os.name and records audit events; its finally block calls
 * updateNewDialupConnectionEntry to set the entry's status and notify the unit's plug-in. Shared
 * state is the static entry map keyed by unit oid, the two request queues, the m_Dialback flag and
 * the PPP address pool built by addIPRange; run creates the queues, so it must start before any
 * queued request.
 */
package com.valtarex.dsview.server.service.dialup;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.dialup.otp.OtpCommand;
import com.valtarex.dsview.server.service.dialup.otp.StringMap;
import com.valtarex.dsview.server.service.nmm.DialupFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmSettingsHelper;
import com.valtarex.dsview.server.util.CalendarHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class DialupService implements Runnable
{
    /**
     * Eagerly created singleton; the constructor is private, so getInstance is the only way to
     * reach the instance methods and the inner-class threads.
     */
    private static DialupService m_DialupServiceInstance = new DialupService();
    /**
     * Static flag that keeps run's polling loop going; it is set true once run's setup finishes
     * and cleared by stop before the monitor thread is interrupted.
     */
    private static boolean m_Running = false;
    /**
     * Raised by DispatchIPRequestsThread before a dialback attempt and cleared by
     * updateNewDialupConnectionEntry when that attempt ends, whatever the outcome; the dispatch
     * thread sleeps while it stays true.
     */
    static boolean m_Dialback = false;
    /**
     * Monitor thread created by start; stop clears it under the instance lock, so a later start
     * can create a fresh one.
     */
    private Thread m_thread;
    /**
     * Entries for requested, test, live and terminating links, keyed by the unit oid string each
     * entry reports as its ID; addRequestingDialupConnectionEntry keeps the first entry for an oid
     * and ignores later ones.
     */
    private static Map m_CurrentConnections = Collections.synchronizedMap(new HashMap());
    /**
     * FIFO of DialupEntry requests fed by getDialupConnection(Map) and drained by
     * DispatchIPRequestsThread; it stays null until run creates it.
     */
    static IPRequestQueue m_QRequests = null;
    /**
     * Wake-up queue for callers of getDialupConnection(String) that wait on an attempt already in
     * progress; timers push a token string into it and each getRequest consumes one token.
     */
    static IPRequestQueue m_QInProgress = null;
    /**
     * Thread that drains m_QRequests; run starts it and shuts it down when its own loop ends.
     */
    private DispatchIPRequestsThread ipReqThread;
    /**
     * Lowercased os.name, for example "linux", "windows xp" or "sunos"; every platform choice in
     * this class tests it with indexOf substring checks.
     */
    static String m_RunningPlatform = System.getProperty("os.name").toLowerCase();

    /**
     * Listeners told when a link is about to be torn down; a Vector, so add and remove are
     * synchronized, and notifyDialupEventListeners iterates over a clone.
     */
    static Vector m_DialupEventListeners = new Vector();

    /**
     * Codes for whether an alternate address is available; getALT_IP_AVAILABLE returns the value
     * 1.
     */
    public static final int ALT_IP_NONE = 0;
    public static final int ALT_IP_AVAILABLE = 1;
    public static final int ALT_MAIN_IP_AVAILABLE = 2;

    /**
     * Connection types recorded on an entry. An entry can carry several, and
     * terminateDialupConnection keeps the link up while more than one remains.
     */
    public static final int PLUG_IN_API_CONNECTION = 1;
    public static final int DSView_CONNECTION = 0;

    /**
     * Entry statuses. The monitor loop skips IN_PROGRESS, TERMINATING and TEST_IN_PROGRESS
     * entries, and getActiveModemConnections lists only CONNECTED or TERMINATING ones.
     */
    public static final int DIAL_REQUEST_CONNECTED = 0;
    public static final int DIAL_REQUEST_IN_PROGRESS = 1;
    public static final int DIAL_CONN_TERMINATING = 2;
    public static final int DIAL_CONN_TEST_IN_PROGRESS = 3;

    /**
     * Pool of free PPP addresses, handed out first-in first-out by getVirtualIP; addIPRange clears
     * and rebuilds it.
     */
    LinkedList m_QVirtualIPAddresses = new LinkedList();
    String szStartIPRange = "";
    String szEndIPRange = "";

    /**
     * Private so the static instance stays the only one.
     */
    private DialupService()
    {
    }

    public static DialupService getInstance()
    {
        return m_DialupServiceInstance;
    }

    /**
     * Sets up the queues, the dispatch thread, the modems and the PPP address pool, then checks
     * every entry once a minute until stop clears m_Running. A connected link whose unit is gone
     * from the database is torn down with audit code 108. A connected link whose unit has a Dialup
     * plug-in gets its primary-network flag refreshed from isNetworkUp. A link the worker reports
     * as not connected is torn down with audit code 12 and dropped from the map.
     */
    public void run()
    {
        Trace.logInfo(
            "DialupService:run",
            "Started Dial-up Service run method");

        // The tmp directory under DialupConstants.ROOT_DIR is checked only on platforms whose name
        // lacks "win".
        if (getRunningPlatform().indexOf("win") == -1)
        {
            checkForTmpDir();
        }
        // Both queues must exist before the dispatch thread starts, because its first act is to
        // block on m_QRequests.
        m_QRequests = new IPRequestQueue();
        m_QInProgress = new IPRequestQueue();
        ipReqThread = new DispatchIPRequestsThread();

        ipReqThread.start();

        // Modems are initialized and the address pool is built before m_Running is set, so
        // isRunning reports false until both steps return.
        initializeModems();

        initializePPPIPAdressRange();

        m_Running = true;
        
        while (m_Running)
        {
            // The key set is copied into an ArrayList on each pass. Entries this loop removes, or
            // that other threads add or remove during the pass, then cannot disturb the iteration.
            Set ConnList = m_CurrentConnections.keySet();
            Iterator listIterator = new ArrayList(ConnList).iterator();

            boolean connected = false;
            while (listIterator.hasNext())
            {
                try
                {
                    DialupEntry entry = DialupService.getDialupConnectionEntry(
                    		listIterator.next().toString());
                    // Entries still dialling, being torn down or lacking a worker are left alone
                    // here; the code that owns them finishes or removes them.
                    if (entry == null
                            || entry.getEntryStatus() == DIAL_REQUEST_IN_PROGRESS
                            || entry.getEntryStatus() == DIAL_CONN_TERMINATING
                            || entry.getDialupWorkerObject() == null)
                    {
                        Trace.logFine(
                                "DialupService:run",
                                "Entry skipped because: "
                                        + (entry == null
                                                ? "null entry,"
                                                : "Name: "
                                                        + entry.getDialupEntryID())
                                        +
                                        (entry.getDialupWorkerObject() == null
                                                ? " dialupworker null, "
                                                : "") +
                                        (entry.getEntryStatus() == DIAL_REQUEST_IN_PROGRESS
                                                ? " Request in progress,"
                                                : "") +
                                        (entry.getEntryStatus() == DIAL_CONN_TERMINATING
                                                ? " Request terminating."
                                                : ""));
                        continue;
                    }

                    // testConnection ends its own test links, so the monitor does not disconnect
                    // them.
                    if (entry.getEntryStatus() == DIAL_CONN_TEST_IN_PROGRESS)
                    {
                        Trace.logFine(
                                "DialupService:run",
                                "Entry skipped because: "
                                        + (entry == null
                                                ? "null entry,"
                                                : "Name: "
                                                        + entry.getDialupEntryID())
                                        + " Request is a test connection in progress.");
                        continue;
                    }

                    // 0: connected according to the dialup worker
                    if (entry.getDialupWorkerObject().checkConnectionStatus() == 0)
                    {
                        // see if unit is in DB
                        Unit unit = Unit.find(Long.parseLong(entry.getDialupEntryID()));
                        // The entry is removed before the audit call, and the audit reads the
                        // worker's stored unit map rather than the unit that is no longer in the
                        // database.
                        if (unit == null)
                        {
                            Trace.logFine(
                                    "DialupService:run",
                                    " Entry " + entry.getDialupEntryID()
                                            +
                                            " will be disconnected because unit is null.");

                            entry.getDialupWorkerObject().terminateConnection();
                            removeDialupConnectionEntry(entry);
                            saveAuditEvent(
                                    108,
                                    entry.getDialupWorkerObject().getUnitMap());
                            continue;
                        }
                        // The plug-in is asked only when the unit's Nmm reports the Dialup feature
                        // and also returns an interface for it; otherwise the link is simply kept.
                        Nmm nmm = unit.getNmm();
                        DialupFeatureInterface dialupFeature = (DialupFeatureInterface) nmm
                                .getFeatureInterface("Dialup");
                        if (nmm.isFeatureSupported("Dialup") && dialupFeature != null)
                        {
                            try
                            {
                                // get connection status from plug-in
                                if (dialupFeature.isNetworkUp(unit))
                                {
                                    // The flag only affects reporting: while it is true,
                                    // isDialupSessionAvailable adds the unit's normal address and
                                    // getActiveModemConnections picks the primary label.
                                    entry.setNetworkAvailable(true);
                                    Trace.logInfo("DialupService:run",
                                            "Plug-in reported network is back up for unit" + unit.getName());
                                    continue;
                                }
                                else
                                {
                                    Trace.logInfo("DialupService:run",
                                            "Plug-in reported network is down for unit" + unit.getName());
                                    entry.setNetworkAvailable(false);
                                }
                            }
                            catch (Throwable t)
                            {
                                // Any failure in the plug-in call counts as the network being
                                // down.
                                entry.setNetworkAvailable(false);
                                Trace.logInfo("DialupService:run",
                                        "Plug-in reported network is down for unit" + unit.getName());
                            }
                        }
                        // A connected link is kept whatever the plug-in said; only the network
                        // flag changes.
                        continue;
                    }

                    // Reaching here means the worker returned a non-zero status.
                    Trace.logInfo(
                            "DialupService:run",
                            " Entry " + entry.getDialupEntryID()
                                    +
                                    " will be disconnected because status from dialupworker is "
                                    +
                                    entry.getDialupWorkerObject().checkConnectionStatus());

                    // The link is ended before the entry is removed. Code 12 is logged by
                    // saveAuditEvent as a dialback, dial-up or ISDN termination, depending on the
                    // unit map.
                    entry.getDialupWorkerObject().terminateConnection();
                    saveAuditEvent(
                            12,
                            entry.getDialupWorkerObject().getUnitMap());

                    // delete entry from current connections
                    removeDialupConnectionEntry(entry);
                }
                catch (Exception ee)
                {
                    // A failing entry is logged and the loop moves on to the next one, so one bad
                    // entry does not stop the monitor.
                    Trace.logError(
                            " DialupService:run",
                            "Dial-up Service run method failed to check dialupstatus."
                                    + "Error:" + ee.getMessage());
                }
            }
            try
            {
                // One-minute gap between passes; stop's interrupt cuts the sleep short so the loop
                // can see that m_Running is false.
                Thread.sleep(60000);
            }
            catch (Exception e)
            {
                Trace.logInfo(
                        " DialupService$:run",
                        " Dial-up Service run method interrupted");
            }
        }
        // The dispatch thread is stopped only after the monitor loop has exited.
        ipReqThread.shutdown();
        Trace.logInfo(
                " DialupService$:run",
                "Ended Dial-up Service run method");
    }

    /**
     * True from the end of run's setup until stop is called.
     */
    public static boolean isRunning()
    {
        return m_Running;
    }

    /**
     * Starts the monitor thread at most once while m_thread is set. It is a daemon at minimum
     * priority, so it does not keep the JVM alive.
     */
    synchronized void start()
    {
        if (m_thread == null)
        {
            Trace.logInfo(
                "DialupService:Start",
                "Starting Dial-up Service.");
            m_thread = new Thread(this, "Dial-up Service");
            m_thread.setPriority(Thread.MIN_PRIORITY);
            m_thread.setDaemon(true);
            m_thread.start();
        }
    }

    /**
     * Clears m_Running before taking the lock so the monitor loop ends at its next check,
     * interrupts its sleep, then ends every established link. A second call finds m_thread null
     * and returns after the first log line.
     */
    void stop()
    {
        m_Running = false;
        
        Trace.logInfo("DialupService:stop", "Stopping Dial-up Service...");
        Thread thread;
        synchronized (this)
        {
            if (m_thread == null)
            {
                return;
            }
            thread = m_thread;
            m_thread = null;

            if (thread !=null){
                thread.interrupt();
            }
            
            // Runs while the instance lock is held, so a concurrent start cannot create a new
            // monitor until every link has been ended.
            stopAllEstablishedDialupConnections();

        }
        
        Trace.logInfo("DialupService:stop", "Stopped Dial-up Service!");

    }

    /**
     * Ends the link of every entry that has a worker and audits each with code 125; the entries
     * stay in the map. The counter counts every key visited without an exception, including
     * entries without a worker, so the final log can be higher than the number of links actually
     * ended.
     */
    private void stopAllEstablishedDialupConnections()
    {
        Trace.logInfo(
                "DialupService:stopAllEstablishedDialupConnections",
                "Stopping " + m_CurrentConnections.size() + " established Dial-up connection(s) ...");

        int counter = 0;

        Set ConnList = m_CurrentConnections.keySet();
        Iterator listIterator = ConnList.iterator();

        while (listIterator.hasNext())
        {
            try
            {
                DialupEntry entry = DialupService
                        .getDialupConnectionEntry(listIterator.next().toString());

                if (entry != null && entry.getDialupWorkerObject() != null)
                {
                    entry.getDialupWorkerObject().terminateConnection();
                    saveAuditEvent(
                            125,
                            entry.getDialupWorkerObject().getUnitMap());
                }
                counter ++;
            }
            catch (Exception e)
            {
                Trace.logError(
                        "DialupService:stopAllEstablishedDialupConnections",
                        "Failed to stop established Dial-up connection. Error: " + e.getMessage());
            }
        }
        
        Trace.logInfo(
                "DialupService:stopAllEstablishedDialupConnections",
                "Stopped " + counter + " established Dial-up connection(s) ...");
    }

    /**
     * True only when an entry exists for the oid, has a worker, and that worker's
     * checkConnectionStatus returns 0; an in-progress or failed entry gives false.
     */
    public static boolean isDialupIPAvailable(String unitOid)
    {
        Trace.logFine("DialupService:isDialupIPAvailable", "Find dialup for unit " + unitOid);

        DialupEntry entry = null;

        if (m_CurrentConnections.containsKey(unitOid))
        {
            entry = (DialupEntry) m_CurrentConnections.get(unitOid);
            if (entry != null)
            {
                if (entry.getDialupWorkerObject() != null
                        && entry.getDialupWorkerObject().checkConnectionStatus() == 0)
                {
                    Trace.logFine("DialupService:isDialupIPAvailable", "Found dialup for unit " + unitOid);
                    return true;
                }
            }
        }
        Trace.logFine("DialupService:isDialupIPAvailable", "No dialup found for unit " + unitOid);
        return false;
    }

    /**
     * Returns an empty map when there is no usable link. Otherwise the map holds the link's remote
     * PPP address under AvctUnitModemSessionRemoteIp. The unit's normal AvctAddress is copied from
     * the input only while the primary network is marked up. The input must contain AvctOid, since
     * its toString is called.
     */
    public static Map isDialupSessionAvailable(Map unitMap)
    {
        Map sessionMap = new HashMap();

        Trace.logFine(
        "DialupService:isDialupSessionAvailable",
        "Searching for dialup session for unit:"
            +
            (unitMap.containsKey("AvctOid") ? unitMap.get("AvctOid").toString() : "no oid")
            +
            (unitMap.containsKey("AvctName") ? unitMap.get("AvctName").toString() : "no name"));

        if (isDialupIPAvailable(unitMap.get("AvctOid").toString()))
        {
            DialupEntry entry = (DialupEntry) m_CurrentConnections.get(unitMap.get("AvctOid").toString());
            sessionMap.put(
                "AvctUnitModemSessionRemoteIp",
                entry.getDialupWorkerObject().getRemoteDialupIP());
            if(entry.isNetworkAvailable()){
                sessionMap.put("AvctAddress", unitMap.get("AvctAddress"));
            }
        }

        Trace.logFine(
                "DialupService:isDialupSessionAvailable",
                "Dialup session for unit found :" + sessionMap.toString());

        return sessionMap;
    }

    /**
     * A database error while reading the setting is logged and reported as disabled.
     */
    public static boolean isDialupEnabled(Unit unit)
    {
        try
        {
            return NmmSettingsHelper.isDialupEnabled(unit);
        }
        catch (SQLException sqle)
        {
            Trace.logError(
                    "DialupService:isDialupEnabled()",
                    "Failed to retrieved dialup settings for unit " + unit.getName());
        }
        return false;
    }

    /**
     * Runs from establishConnection's finally block after every attempt, success or failure.
     * Clearing m_Dialback releases the dispatch thread if it is waiting on a dialback. With a
     * worker attached, the entry gets its start time and, unless it is a test, CONNECTED status.
     * Without one, the entry is removed so the unit can be dialled again. The plug-in is notified
     * for everything but tests.
     */
    static synchronized void updateNewDialupConnectionEntry(DialupEntry newEntry, Unit unit)
    {
        Trace.logInfo(
                "DialupService:updateNewDialupConnectionEntry",
                "Entering update dialup connection method.");

        Map notificationMap = new HashMap();
        // Stays true, so the plug-in hears about both outcomes through dialRequestComplete and
        // tells them apart by AvctDialupStatus.
        boolean connected = true;

        if (DialupService.m_Dialback)
        {
            DialupService.m_Dialback = false;
        }

        if (newEntry.getDialupWorkerObject() != null)
        {
            newEntry.setStartDateTime();
            if (newEntry.getEntryStatus() != DIAL_CONN_TEST_IN_PROGRESS)
            {
                newEntry.setEntryStatus(DIAL_REQUEST_CONNECTED);
            }
            notificationMap.put("AvctClassification", "avctModemSession");
            notificationMap.put("AvctDialupStatus", "avctDialupStatusSucceeded");
            notificationMap.put(
                    "AvctUnitModemSessionRemoteIp",
                    newEntry.getDialupWorkerObject().getRemoteDialupIP());
            Trace.logFine(
                    "DialupService:updateNewDialupConnectionEntry",
                    "New dialup established added. Current Established connections: "
                            +
                            m_CurrentConnections.size());

        }
        else
        {
            // Every catch in establishConnection detaches the worker, so a null worker here marks
            // a failed attempt; the failure text comes from the entry's error code.
            m_CurrentConnections.remove(newEntry.getDialupEntryID());
            notificationMap.put("AvctClassification", "avctModemSession");
            notificationMap.put("AvctDialupStatus", "avctDialupStatusFailed");
            notificationMap.put("AvctDialupFailReason", DialupService.getErrorDescription(newEntry.getError()));
            Trace.logFine(
            "DialupService:addNewDialupConnectionEntry",
            "Dialup establishment attempt failed.");
        }
		// Test connections are kept from the plug-in entirely.
		if (newEntry.getEntryStatus() != DIAL_CONN_TEST_IN_PROGRESS)
		{
			notifyUnitPlug_In(notificationMap, unit, connected);
		}
        Trace.logInfo(
                "DialupService:updateNewDialupConnectionEntry",
                "Exiting update dialup connection method.");
    }

    /**
     * Adds the entry only if the unit has none yet. A second request for the same oid leaves the
     * first entry in place, which is how concurrent requests share one attempt.
     */
    static synchronized void addRequestingDialupConnectionEntry(DialupEntry request)
    {
        if (request == null) { return; }

        if (!m_CurrentConnections.containsKey(request.getDialupEntryID()))
        {
            m_CurrentConnections.put(request.getDialupEntryID(), request);
            Trace.logInfo(
                    "DialupService:addRequestingDialupConnectionEntry",
                    "added entry " + request.getDialupEntryID());
        }
    }

    /**
     * An instance method, but it removes from the static map; removing a key that is absent has no
     * effect.
     */
    void removeDialupConnectionEntry(DialupEntry request)
    {
        if (request != null)
        {
            m_CurrentConnections.remove(request.getDialupEntryID());
            Trace.logInfo(
                    "DialupService:removeDialupConnectionEntry",
                    "Removed entry " + request.getDialupEntryID());
        }
    }

    /**
     * Returns null when the oid has no entry.
     */
    public static DialupEntry getDialupConnectionEntry(String entryKey)
    {
        return (DialupEntry) m_CurrentConnections.get(entryKey);
    }

    static boolean DialupConnectionEntryExists(String entryKey)
    {
        return m_CurrentConnections.containsKey(entryKey);
    }

    /**
     * Queues a request for DispatchIPRequestsThread and returns at once; the outcome reaches the
     * unit's plug-in through notifyUnitPlug_In. The user name is taken from the calling thread
     * when one is bound and left unset otherwise. m_QRequests exists only after run has started.
     */
    public static void getDialupConnection(Map unitMap)
    {
        DialupEntry connEntry = new DialupEntry("" + unitMap.get("AvctOid"), DIAL_REQUEST_IN_PROGRESS,
                PLUG_IN_API_CONNECTION);
        try {
            connEntry.setUserName(User.getThreadUser().getName());
        } catch (Throwable t) {
            Trace.logError("DialupService:getDialupConnection", "No user thread found");
        }
        m_QRequests.addRequest(connEntry);
    }

    /**
     * Returns the remote PPP address of a link to the unit, dialling if needed. With no entry, it
     * dials on the calling thread. With an entry already marked CONNECTED, it returns that entry's
     * address. With an attempt in progress, it waits. With a live link, it adds this caller's
     * connection type to the entry. Failure is signalled by DialupException.
     */
    public static String getDialupConnection(String targetOid) throws DialupException
    {

        DialupEntry newConnEntry;
        if (!isDialupIPAvailable(targetOid))
        {
            newConnEntry = getDialupConnectionEntry(targetOid);
            if (newConnEntry == null)
            {
                newConnEntry = new DialupEntry(targetOid, DIAL_REQUEST_IN_PROGRESS, DSView_CONNECTION);
                try {
                    newConnEntry.setUserName(User.getThreadUser().getName());
                } catch (Throwable t) {
                    Trace.logError(
                            "DialupService:getDialupConnection",
                            "No user thread found");
                }
                addRequestingDialupConnectionEntry(newConnEntry);
                return establishConnection(newConnEntry);
            }

            if (newConnEntry.getEntryStatus() == DIAL_REQUEST_CONNECTED)
            {
                return newConnEntry.getDialupWorkerObject().getRemoteDialupIP();
            }

            // A timer pushes a token into m_QInProgress 250 ms after start and every 30 s after
            // that, and each token wakes one pass. Each pass adds 30 000 ms to elapsedTime, so
            // with a 120 s dial time the fourth token, at about 90.25 s, brings elapsedTime to 120
            // 000 and ends the wait. The limit is reread each pass because the worker may be
            // attached only after the wait began.
            Timer connInProgressTimer = new Timer();
            long startTime = 250;
            long intervalTime = 30000;
            long maxWaitTime = getMaxWaitTime(newConnEntry);

            long elapsedTime = 0;

            // We must make sure that if we are waiting for a connention, it
            // stays within our allowed link establishment time

            connInProgressTimer.scheduleAtFixedRate(
                    new TimerTask()
                    {
                        public void run()
                        {
                            // The token's content is never read. m_QInProgress is shared by every
                            // caller waiting here, and each getRequest takes one token.
                            m_QInProgress.addRequest("timeExpired");
                        }
                    },
                    startTime,
                    intervalTime);

            // The wait ends when the entry disappears, which updateNewDialupConnectionEntry does
            // on a failed attempt, when the limit is reached, or when the entry turns CONNECTED.
            while (DialupService.DialupConnectionEntryExists(targetOid) && elapsedTime < maxWaitTime)
            {
                try
                {
                    m_QInProgress.getRequest();
                }
                catch (InterruptedException ie)
                {
                    // An interrupt is logged and still counted as one interval, so the loop keeps
                    // moving toward the limit.
                    Trace.logInfo(
                        "DialupService:getDialupConnection:while wait",
                        "Interrupted Exception. Stopping IP Request thread.");
                }

                elapsedTime += intervalTime;
                maxWaitTime = getMaxWaitTime(newConnEntry);
                if (newConnEntry.getEntryStatus() == DIAL_REQUEST_CONNECTED)
                {
                    break;
                }
            }
            // The timer is cancelled on every exit from the loop, so it stops feeding tokens.
            connInProgressTimer.cancel();
            // A missing entry after the wait means the attempt failed. If the limit ran out while
            // the entry still exists, the code goes on to read its worker's address.
            if (!DialupService.DialupConnectionEntryExists(targetOid))
            {

                throw new DialupException("Dialup Request failed.", -1);
            }
        }
        else
        {
            // The link is already live, so this caller's connection type is added to the entry;
            // terminateDialupConnection then keeps the link while another user still holds it.
            newConnEntry = getDialupConnectionEntry(targetOid);
            newConnEntry.addConnectionType(newConnEntry.getConnectionTypeEntry(DSView_CONNECTION));
        }
        return newConnEntry.getDialupWorkerObject().getRemoteDialupIP();
    }

    // keeps waiting while no dialup worker is attached to the entry yet
    private static long getMaxWaitTime(DialupEntry entry)
    {
        DialupWorker worker = entry.getDialupWorkerObject();
        // Dial time is in seconds: a worker reporting 90 gives a limit of 90 000 ms.
        return worker == null ? Long.MAX_VALUE : worker.getDialupTime() * 1000;
    }

    /**
     * Synchronized on the class, like updateNewDialupConnectionEntry and
     * addRequestingDialupConnectionEntry, so their changes to the entry map do not interleave.
     */
    public static synchronized void terminateDialupConnection(Unit unit)
    {
        Trace.logInfo("DialupService:terminateDialupConnection", "Start disconnect dialup connection for unit");

        DialupEntry entry = DialupService.getDialupConnectionEntry("" + unit.getOid());

        if (entry != null && entry.getDialupWorkerObject() != null)
        {
            // if there is more than one possible connection to the unit, remove
            // the current
            // connection info from the dialupEntry and do not terminate the
            // connection
            if (entry.getTotalConnections() > 1)
            {
                entry.removeConnectionType(entry.getConnectionTypeEntry(DSView_CONNECTION));
                Trace.logFine("DialupService:terminateDialupConnection",
                        "Remaining connected sessions to unit " + unit.getName() + ":" + entry.getTotalConnections());
            }
            else
            {
                Trace.logFine("DialupService:terminateDialupConnection",
                        "NorRemaining connected sessions to unit " + unit.getName() + ".Terminating connection.");
                try
                {
                // Termination is audited with code 204 only if it succeeds, but the entry is
                // removed either way so the unit can be dialled again.
                entry.getDialupWorkerObject().terminateConnection();
                    saveAuditEvent(204, entry.getDialupWorkerObject().getUnitMap());
                }
                catch (DialupException de)
                {
                    Trace.logError("DialupService:terminateDialupConnection()",
                            "Failed to disconnect Dial-up connection from unit" + unit.getName() + ".Error: "
                    + de.getMessage());
                }
                
                DialupService.getInstance().removeDialupConnectionEntry(entry);

            }
        }

        Trace.logInfo("DialupService:terminateDialupConnection", "Exit disconnect dialup connection for unit");
    }

    /**
     * Plug-in side entry point. It resolves the oid in the map to a unit and hands it to
     * terminateDialupConnection; an unknown unit or a database error leaves everything as it was.
     */
    public static void terminateDialupSession(Map unitMap)
    {
        Trace.logInfo("DialupService:terminateDialupSession", "Disconnect dialup connection for unit");

        try
        {
            Unit unit = Unit.find(Long.parseLong(unitMap.get("AvctOid").toString()));
            if (unit == null)
            {
                return;
            }
            terminateDialupConnection(unit);
        }
        catch (SQLException sqle)
        {
            Trace.logError("DialupService:terminateDialupSession",
                    "Unabled to disconnect dialup connection for unit. Error: " + sqle.getMessage());
        }

        Trace.logInfo("DialupService:terminateDialupSession", "Disconnected dialup connection for unit");
    }

    /**
     * Starts a delayed teardown. It marks the entry TERMINATING, so the monitor skips it and
     * repeat calls return early, then tells the plug-in and the listeners, and ends the link from
     * a Timer thread 10 s later. The entry must have a worker, since its remote address is read.
     */
    public void disconnectModemSession(Unit unit) throws DialupException
    {
        Trace.logInfo("DialupService:disconnectModemSession", "Start disconnect session for unit");

        DialupEntry entry = DialupService.getDialupConnectionEntry("" + unit.getOid());
        if (entry == null) { return; }

        if (entry.getEntryStatus() == DIAL_CONN_TERMINATING) { return; }
        entry.setEntryStatus(DIAL_CONN_TERMINATING);
        Map notificationMap = new HashMap();
        notificationMap.put("AvctClassification", "avctModemSession");
        notificationMap.put("AvctDialupStatus", "avctDialupStatusSucceeded");
        notificationMap.put("AvctUnitModemSessionRemoteIp", entry.getDialupWorkerObject().getRemoteDialupIP());

        notifyUnitPlug_In(notificationMap, unit, false);

        notifyDialupEventListeners(entry, false);

        // During the 10 000 ms delay, getActiveModemConnections lists the entry as disconnecting.
        Timer waitTimer = new Timer();

        waitTimer.schedule(new TerminateDialupWorkerThread(entry), 10000);

        Trace.logInfo("DialupService:disconnectModemSession", "Executed disconnect session for unit");
    }

    /**
     * Builds one display row for each entry that has a worker, whose worker does not report status
     * 1, and whose status is CONNECTED or TERMINATING. Values come from the entry and its worker,
     * labels from the resource bundle. Any exception stops the scan, and the rows built so far are
     * returned.
     */
    public static List getActiveModemConnections()
    {
        List currentConnections = new ArrayList();
        Set ConnList = m_CurrentConnections.keySet();
        Iterator listIterator = ConnList.iterator();

        try
        {
            ResourceBundle rb = DSViewI18n.getResourceBundle();
            while (listIterator.hasNext())
            {
                DialupEntry entry = DialupService.getDialupConnectionEntry(
                		listIterator.next().toString());
                // only return active connections (1: not connected)
                if (entry == null
                        || entry.getDialupWorkerObject() == null
                        || entry.getDialupWorkerObject().checkConnectionStatus() == 1)
                {
                    Trace.logFine(
                            "DialupService:getActiveModemConnections",
                            "Entry name: "
                                    + (entry == null ? "null entry" : entry.getDialupEntryID())
                                    + "worker null: "
                                    + (entry.getDialupWorkerObject() == null ? "yes" : "no"));
                    if (entry != null && entry.getDialupWorkerObject() != null)
                    {
                        Trace.logFine(
                                "DialupService:getActiveModemConnections",
                                "Connection status returned: "
                                        + entry.getDialupWorkerObject().checkConnectionStatus());
                    }
                    continue;
                }

                // In-progress and test entries are left out even when their worker is up.
                if (entry.getEntryStatus() != DIAL_REQUEST_CONNECTED && entry.getEntryStatus() != DIAL_CONN_TERMINATING)
                {
                    continue;
                }

                Map newConnEntry = new HashMap();
                newConnEntry.put("AvctOid", entry.getDialupEntryID());
                newConnEntry.put("startDate", entry.getStartDateTime());
                // Milliseconds since the start time set by updateNewDialupConnectionEntry; a link
                // started 90 000 ms ago passes 90000 to the formatter.
                long duration = new Date().getTime() - entry.getStartDateTime().getTime();
                newConnEntry.put(
                        "duration",
                        CalendarHelper.getFormattedDuration(1, duration));
                newConnEntry.put("name", entry.getDialupWorkerObject().getUnitName());
                newConnEntry.put("ipAddress", entry.getDialupWorkerObject().getLocalDialupIP());

                if (entry.getEntryStatus() == DIAL_CONN_TERMINATING)
                {
                    newConnEntry.put("status", rb.getString("units.units.modemsession.status.disconnecting"));
                }
                else
                {

                    // Picks the .established.primary key when the plug-in last reported the
                    // primary network up, and the plain .established key otherwise.
                    newConnEntry.put("status",
                            !entry.isNetworkAvailable() ?
                                    rb.getString("units.units.modemsession.status.established")
                                    : rb.getString("units.units.modemsession.status.established.primary"));
                }

                // The worker's unit info must hold AvctUnitModemDialbackEnable, since booleanValue
                // is called on it.
                newConnEntry.put("dialBack", entry.getDialupWorkerObject().getUnitBooleanInfo(
                        "AvctUnitModemDialbackEnable").booleanValue() ? rb
                        .getString("units.units.modemsession.dialback.enabled") : rb
                        .getString("units.units.modemsession.dialback.disabled"));
                newConnEntry.put("unitPhoneNum", entry.getDialupWorkerObject().getUnitStrInfo(
                        "AvctUnitModemNumber1"));
                currentConnections.add(newConnEntry);
            }
        }
        catch (Exception e)
        {
            Trace.logError(
                    "DialupService::getActiveModemConnections",
                    "Failed to retrieved currrent active connections.Error : "
                            + e.getMessage());
        }

        return currentConnections;
    }

    public int getALT_IP_AVAILABLE()
    {
        return ALT_IP_AVAILABLE;
    }

    /**
     * Convenience form with no message parameters.
     */
    public static void saveAuditEvent(int eventType, Map unitSettings)
    {
        saveAuditEvent(eventType, unitSettings, new Object[0]);
    }

    /**
     * Writes one audit record for a dial-up event code. The audit event is chosen by code and, for
     * termination and failure codes, by the unit's dialback flag and modem type. The map must hold
     * AvctOid, AvctUnitModemDialbackEnable and AvctUserSessionName. Any exception, including one
     * from a missing key, is logged and not thrown to the caller.
     */
    public static void saveAuditEvent(int eventType, Map unitSettings, Object[] params)
    {
        Trace.logFine("DialupService:saveAuditEvent", "EventType " + eventType + ".Data: " + unitSettings.toString());

        // Start events carry this marker, $#TIME followed by the current epoch milliseconds and
        // #$, in place of a formatted time.
        String szStartTime = "$#TIME" + System.currentTimeMillis() + "#$";
        Domain eventDomain = null;

        try
        {
            Unit unit = Unit.find(Long.parseLong(unitSettings.get("AvctOid").toString()));
            // Uses the active domain of the calling thread's user. It falls back to the top-level
            // domain when that domain is null or no user is bound, as with plug-in requests.
            try
            {
                //Get possible connection from DSView
                eventDomain = User.getThreadUser().getActiveDomain();
                if (eventDomain == null) {
                    eventDomain = Domain.findTopLevelDomain();
                }
            }
            catch (Throwable t)
            {
                // no user thread run method, as request from Plug-In as opposed
                // from DSView GUI
                Trace.logInfo("DialupService:saveAuditEvent", "Failed to get user domain, using top level domain.");
                eventDomain = Domain.findTopLevelDomain();
            }

            // Parsed from the value's text, so both a Boolean true and the string "true" count as
            // enabled.
            boolean dialback = new Boolean(unitSettings.get("AvctUnitModemDialbackEnable").toString())
                    .booleanValue();

            switch (eventType)
            {
                // Code 201 writes nothing.
                case 201:
                    break;

                // Code 12 comes from the monitor loop's teardown of a dropped link.
                case 12:

                    if (dialback)
                    {
                        AuditLogService.log(
                                eventDomain,
                                AuditEvent.EVENT_DIALBACK_TERMINATED,
                                unit,
                                unitSettings.get("AvctUserSessionName").toString(),
                                new String[] {
                                        unit.getName(),
                                        DialupService.getErrorDescription(eventType) });
                    }
                    else if (new Integer(unitSettings.get("AvctUnitModemType").toString())
                            .intValue() == DialupConstants.MODEM_TYPE_MODEM.intValue())
                    {
                        AuditLogService.log(
                                eventDomain,
                                AuditEvent.EVENT_DIALUP_TERMINATED,
                                unit,
                                unitSettings.get("AvctUserSessionName").toString(),
                                new String[] {
                                        unit.getName(),
                                        DialupService.getErrorDescription(eventType) });
                    }
                    else
                    {
                        AuditLogService.log(
                                eventDomain,
                                AuditEvent.EVENT_ISDN_DIALOUT_TERMINATED,
                                unit,
                                unitSettings.get("AvctUserSessionName").toString(),
                                new String[] {
                                        unit.getName(),
                                        DialupService.getErrorDescription(eventType) });
                    }
                    break;
                // Codes 107 and 108 log a dial-up termination regardless of the dialback flag or
                // modem type.
                case 107:
                    AuditLogService.log(
                            eventDomain,
                            AuditEvent.EVENT_DIALUP_TERMINATED,
                            unit,
                            unitSettings.get("AvctUserSessionName").toString(),
                            new String[] {
                                    unit.getName(),
                                    DialupService.getErrorDescription(eventType) });
                    break;
                case 108:
                    AuditLogService.log(
                            eventDomain,
                            AuditEvent.EVENT_DIALUP_TERMINATED,
                            unit,
                            unitSettings.get("AvctUserSessionName").toString(),
                            new String[] {
                                    unit.getName(),
                                    DialupService.getErrorDescription(eventType) });
                    break;
                case 113:
                    AuditLogService.log(
                            eventDomain,
                            AuditEvent.EVENT_ISDN_DIALOUT_FAILED,
                            unit,
                            unitSettings.get("AvctUserSessionName").toString(),
                            new String[] {
                                    unit.getName(),
                                    DialupService.getErrorDescription(eventType) });
                    break;
                // Start codes 200, 202 and 203 are chosen by establishConnection after a
                // successful dial; they carry the time marker instead of an error text.
                case 200:
                    AuditLogService.log(
                            eventDomain,
                            AuditEvent.EVENT_DIALBACK_STARTED,
                            unit,
                            unitSettings.get("AvctUserSessionName").toString(),
                            new String[] {
                                    unit.getName(),
                                    szStartTime });
                    break;
                case 202:
                	String[] parameters = new String[2+params.length];

                    AuditLogService.log(
                            eventDomain,
                            AuditEvent.EVENT_DIALUP_STARTED,
                            unit,
                            unitSettings.get("AvctUserSessionName").toString(),
                            new String[] {
                                    unit.getName(),
                                    szStartTime });
                    break;
                case 203:

                    AuditLogService.log(
                            eventDomain,
                            AuditEvent.EVENT_ISDN_DIALOUT_STARTED,
                            unit,
                            unitSettings.get("AvctUserSessionName").toString(),
                            new String[] {
                                    unit.getName(),
                                    szStartTime });
                    break;
                // Code 204 comes from terminateDialupConnection's stop and carries only the unit
                // name.
                case 204:
                    AuditLogService.log(
                            eventDomain,
                            AuditEvent.EVENT_DIALUP_STOPPED,
                            unit,
                            unitSettings.get("AvctUserSessionName").toString(),
                            new String[] {
                                unit.getName() });
                    break;
                // Every other code is logged as a failure, with its text formatted from params,
                // for example the unit name and values passed in by requestHandler.
                default:
                    if (dialback)
                    {
                        AuditLogService.log(
                                eventDomain,
                                AuditEvent.EVENT_DIALBACK_FAILED,
                                unit,
                                unitSettings.get("AvctUserSessionName").toString(),
                                new String[] {
                                    unit.getName(),
                                    DialupService.getFormattedErrorDescription(
                                        eventType,
                                        params) });

                    }
                    else if (new Integer(unitSettings.get("AvctUnitModemType").toString())
                            .intValue() == DialupConstants.MODEM_TYPE_MODEM.intValue())
                    {
                        AuditLogService.log(
                                eventDomain,
                                AuditEvent.EVENT_DIALUP_FAILED,
                                unit,
                                unitSettings.get("AvctUserSessionName").toString(),
                                new String[] {
                                    unit.getName(),
                                    DialupService.getFormattedErrorDescription(
                                            eventType,
                                            params) });
                    }
                    else
                    {
                        AuditLogService.log(
                                eventDomain,
                                AuditEvent.EVENT_ISDN_DIALOUT_FAILED,
                                unit,
                                unitSettings.get("AvctUserSessionName").toString(),
                                new String[] {
                                    unit.getName(),
                                    DialupService.getFormattedErrorDescription(
                                            eventType,
                                            params) });
                    }
            }

        }
        catch (Exception e)
        {
            Trace.logError("DialupService:saveAuditEvent", "Failed to log event. Error encountered: " + e.getMessage());
        }
    }

    /**
     * Parses an ampersand-separated key=value string, such as
     * type=event&oid=42&eventType=N&param1=x, into a map; tokens without = are skipped, and a
     * repeated key keeps its last value. Type otp writes a one-time-password response to a file,
     * and type event records an audit event for a live link. Any other type, or any failure, ends
     * with at most a log line.
     */
    public void requestHandler(String eventData)
    {
        Trace.logInfo("DialupService:requestHandler", "Request: " + eventData);

        StringTokenizer keys = new StringTokenizer(eventData, "&");
        Map requestValues = new HashMap();

        int delimiterIndex = -1;
        StringBuffer line = new StringBuffer();
        while (keys.hasMoreTokens())
        {
            line.setLength(0);
            line.append(keys.nextToken());
            // Split at the first =, so a value may itself contain =.
            delimiterIndex = line.indexOf("=");
            if (delimiterIndex != -1)
            {
                requestValues.put(line.substring(0, delimiterIndex), line.substring(delimiterIndex + 1));
            }
        }

        if (!requestValues.containsKey("type")) { return; }

        try
        {
            Object type = requestValues.get("type");
            if (type != null)
            {
                if (type.equals("otp"))
                {
                    // write the OTP response for the challenge to the requested file
                    StringMap otpMap = new StringMap(new HashMap());
                    // The command takes its values as string arrays; the oid is passed under
                    // csname.
                    otpMap.put("type", new String[] {type.toString()});
                    otpMap.put("csname", new String[] {requestValues.get("oid").toString()});
                    otpMap.put("challenge",new String[] {(requestValues.get("challenge")).toString()});
                    // The response goes to the path in the request's file value; closing the
                    // writer flushes it before the stream is closed.
                    FileOutputStream outFile = new FileOutputStream(requestValues.get("file").toString());
                    PrintWriter out = new PrintWriter(outFile);
                    OtpCommand command = new OtpCommand();
                    command.execute("", otpMap, out);
                    out.close();
					outFile.close();
                    return;
                }

                if (type.equals("event"))
                {
                    // Three keys are treated as fixed (type, oid, eventType) and the rest are
                    // counted as param1..paramN. In the example above the map has 4 keys, so
                    // paramLen is 1.
                    int paramLen = requestValues.size() - 3;

                    if (paramLen > 0)
                    {
                        // find unit name
                        DialupEntry entry = DialupService.getDialupConnectionEntry(requestValues.get("oid")
                                .toString());
                        if (entry != null && entry.getDialupWorkerObject() != null)
                        {
                            // Slot 0 holds the unit name, or the oid when the worker has none, so
                            // request value paramK lands at index K of the message arguments.
                            Object[] params = new Object[paramLen + 1];
                            params[0] = entry.getDialupWorkerObject().getUnitName();
                            if (params[0] == null)
                            {
                                params[0] = requestValues.get("oid").toString();
                            }

                            for (int i = 0; i < paramLen; i++)
                            {
                                params[i + 1] = requestValues.get("param" + (i + 1));
                                // A gap in the numbering, such as param1 and param3 with no
                                // param2, fails the whole request.
                                if (params[i + 1] == null) { throw new Exception("Invalid parameter # " + i
                                        + ".Data: " + requestValues.toString()); }
                            }
                            saveAuditEvent(
                                    Integer.parseInt(requestValues.get("eventType").toString()),
                                    entry.getDialupWorkerObject().getUnitMap(),
                                    params);
                        }
                        // Event requests with no extra parameters, or for units without a live
                        // worker, are dropped.
                        return;
                    }
                }
            }
        }
        catch (Throwable e)
        {
            Trace.logError("DialupService:requestHandler()", "Failed to handled request.Error " + e.getMessage());
        }
    }

    public static String getRunningPlatform()
    {
        return m_RunningPlatform;
    }

    /**
     * Dials the unit on the current thread and returns the remote PPP address. Settings come from
     * the database and the worker type from the platform name. The entry gets its worker before
     * dialling, so other threads can see it. Any failure records an error code on the entry,
     * detaches the worker, audits the failure and ends in a DialupException; the finally block
     * then updates the entry and tells the plug-in.
     */
    static String establishConnection(DialupEntry entryInfo) throws DialupException
    {
        Trace.logInfo(
                "DialupService:establishConnection",
                "Request a dialup connection for unit :" + entryInfo.getDialupEntryID());

        DialupWorker dialupWorker = null;
        Unit unit = null;
        String ip = "";
        Map systemSettings = new HashMap();
        Map unitInfo = null;

        try
        {
            systemSettings = NmmSettingsHelper.getDialupMapForServer();
        }
        catch (SQLException sqle)
        {
            Trace.logInfo("DialupService",
                    "establishConnection() Failed to find system settings. using Defaults.");
            // Fallback values used when server settings cannot be read; the dialback phone is left
            // empty.
            systemSettings.put("dialupTimeout", "120");
            systemSettings.put("dialupAttempt", "120");
            systemSettings.put("dialbackAttempt", "120");
            systemSettings.put("dialbackPhone", "");
        }

        try
        {
            unit = Unit.find(Long.parseLong(entryInfo.getDialupEntryID()));

            if (unit == null) {
                Trace.logInfo("DialupService",
                        "establishConnection() invalid unit " + entryInfo.getDialupEntryID());
                throw new DialupException("Invalid unit ID " + entryInfo.getDialupEntryID(),
                        -1);
            }

            unitInfo = NmmSettingsHelper.getDialupMapForUnit(unit);

            // Identity and user fields are added to the unit's settings, so the worker and later
            // audit calls can read them from its unit map.
            unitInfo.put("AvctName", unit.getName());
            unitInfo.put("AvctOid", unit.getOid() + "");
            unitInfo.put("AvctAddress", unit.getIpAddress());
            unitInfo.put("AvctUserSessionName", entryInfo.getUserName());
            unitInfo.put("AvctType", unit.getType());

            // Matches on substrings, checking "linux" first. Next come Windows names containing
            // both "win" and "xp", or containing "2000", "2003", "2008" or "vista", then "sunos".
            // Any other platform gets no worker and fails with code -1.
            if (m_RunningPlatform.indexOf("linux") != -1)
            {
                Trace.logInfo(
                        "DialupService:establishConnection",
                        "Requesting new dialup connection for  " + unitInfo.get("AvctName") + " on "
                                + m_RunningPlatform);
                dialupWorker = new LinuxDialupWorker(systemSettings, unitInfo);

            }
            else if ((m_RunningPlatform.indexOf("win") != -1 && m_RunningPlatform.indexOf("xp") != -1)
            		||m_RunningPlatform.indexOf("2000") != -1 ||m_RunningPlatform.indexOf("2003") != -1
            		||m_RunningPlatform.indexOf("2008") != -1 ||m_RunningPlatform.indexOf("vista") != -1)
            {
                Trace.logFine(
                        "DialupService:establishConnection",
                        "Requesting new dialup connection for  " + unitInfo.get("AvctName") + " on "
                                + m_RunningPlatform);
                dialupWorker = new WinDialupWorker(systemSettings, unitInfo);
            }
            else if (m_RunningPlatform.indexOf("sunos") != -1)
            {
                Trace.logFine(
                        "DialupService:establishConnection",
                        "Requesting new dialup connection for  " + unitInfo.get("AvctName") + " on "
                                + m_RunningPlatform);
                dialupWorker = new SolarisDialupWorker(systemSettings, unitInfo);
            }
            else
            {
                Trace.logFine("DialupService:establishConnection", "Unknown OS reported for new dialup connection for "
                        + unitInfo.get("AvctName") + " on " + m_RunningPlatform);
            }

            if (dialupWorker == null)
            {
                throw new DialupException(DialupService
                        .getErrorDescription(-1) +
                        "Unkown platform found", -1);

            }
            // Attached before dialling, so getMaxWaitTime in a waiting caller switches from an
            // unlimited wait to the worker's dial time as soon as the worker exists.
            entryInfo.setDialupWorkerObject(dialupWorker);
            dialupWorker.establishConnection();
            ip = dialupWorker.getRemoteDialupIP();
            // This should never happen
            if (ip == null) { throw new DialupException("", 131); }
            boolean dialback = new Boolean(unitInfo.get("AvctUnitModemDialbackEnable").toString())
                    .booleanValue();

            // Start audit code: 200 for dialback, 202 for a plain modem, otherwise 203.
            int eventType = 203;

            if (dialback)
            {
                eventType = 200;
            }
            else if (new Integer(unitInfo.get("AvctUnitModemType").toString())
                    .intValue() == DialupConstants.MODEM_TYPE_MODEM.intValue())
            {
                eventType = 202;
            }
            saveAuditEvent(eventType, dialupWorker.getUnitMap());
        }
        catch (DialupException de)
        {
            Trace.logError(
                    "DialupService:establishConnection",
                    "Unabled to establish dialup connection for unit: " +
                            entryInfo.getDialupEntryID() + ".Error encountered: " + de.getMessage());

            // The exception's own code is recorded and audited, so a worker failure or the
            // unknown-unit case is logged with its specific text.
            entryInfo.setError(de.getErrorCode());
            entryInfo.setDialupWorkerObject(null);
            // Without a worker there is no unit map. A minimal one is built with the oid as the
            // name, and dialback false and modem type 0 wherever the unit's settings were not
            // read.
            if (dialupWorker == null)
            { // no worker was created, build a minimal unit map for the audit log
                Map unitMap = new HashMap<String, Object>();
                unitMap.put("AvctName", entryInfo.getDialupEntryID());
                unitMap.put("AvctOid", entryInfo.getDialupEntryID());
                unitMap.put("AvctUserSessionName", entryInfo.getUserName());

                if (unitInfo != null && unitInfo.get("AvctUnitModemDialbackEnable") != null)
                {
                    unitMap.put("AvctUnitModemDialbackEnable", unitInfo.get("AvctUnitModemDialbackEnable"));
                }
                else
                {
                    unitMap.put("AvctUnitModemDialbackEnable", new Boolean(false));
                }

                if (unitInfo != null && unitInfo.get("AvctUnitModemType") != null)
                {
                    unitMap.put("AvctUnitModemType", unitInfo.get("AvctUnitModemType"));
                }
                else
                {
                    unitMap.put("AvctUnitModemType", new Integer(0));
                }
                saveAuditEvent(de.getErrorCode(), unitMap);
            }
            else
            {
                saveAuditEvent(de.getErrorCode(), dialupWorker.getUnitMap());
            }
            // Rethrows the original exception so the caller sees its code; the finally block still
            // runs before it propagates.
            throw de;
        }
        catch (SQLException sqle)
        {
            Trace.logError(
                    "DialupService:establishConnection",
                    "SQL Exception.Could not get Unit dialup info for unit:" +
                    entryInfo.getDialupEntryID() + ".Error: " + sqle.getMessage());

            // Database failures are recorded as -1 and rethrown as a new DialupException with that
            // code.
            entryInfo.setError(-1);
            entryInfo.setDialupWorkerObject(null);

            if (dialupWorker == null)
            { // no worker was created, build a minimal unit map for the audit log
                Map unitMap = new HashMap<String, Object>();
                unitMap.put("AvctName", entryInfo.getDialupEntryID());
                unitMap.put("AvctOid", entryInfo.getDialupEntryID());
                unitMap.put("AvctUserSessionName", entryInfo.getUserName());

                if (unitInfo != null && unitInfo.get("AvctUnitModemDialbackEnable") != null)
                {
                    unitMap.put(
                            "AvctUnitModemDialbackEnable",
                            unitInfo.get("AvctUnitModemDialbackEnable"));
                }
                else
                {
                    unitMap.put("AvctUnitModemDialbackEnable",
                            new Boolean(false));
                }

                if (unitInfo != null && unitInfo.get("AvctUnitModemType") != null)
                {
                    unitMap.put("AvctUnitModemType", unitInfo.get("AvctUnitModemType"));
                }
                else
                {
                    unitMap.put("AvctUnitModemType", new Integer(0));
                }

                saveAuditEvent(entryInfo.getError(), unitMap);
            }
            else
            {
                saveAuditEvent(-1, dialupWorker.getUnitMap());
            }
            throw new DialupException(DialupService
                    .getErrorDescription(-1) +
                    "Failed to establish dialup connection", -1);
        }
        catch (UnsatisfiedLinkError ule)
        {
            // A missing native library for the worker lands here and is treated like any other
            // failure.
            Trace.logInfo(
                "DialupService:establishConnection",
                "Failed to instanciate DialupWorker for dialup request for unit: " +
                entryInfo.getDialupEntryID() + ".Error: " + ule.getMessage());

            entryInfo.setError(-1);
            entryInfo.setDialupWorkerObject(null);

            if (dialupWorker == null)
            { // no worker was created, build a minimal unit map for the audit log
                Map unitMap = new HashMap<String, Object>();
                unitMap.put("AvctName", entryInfo.getDialupEntryID());
                unitMap.put("AvctOid", entryInfo.getDialupEntryID());
                unitMap.put("AvctUserSessionName", unitInfo.get("AvctUserSessionName"));

                if (unitInfo.get("AvctUnitModemDialbackEnable") != null)
                {
                    unitMap.put(
                            "AvctUnitModemDialbackEnable",
                            unitInfo.get("AvctUnitModemDialbackEnable"));
                }
                else
                {
                    unitMap.put("AvctUnitModemDialbackEnable",
                            new Boolean(false));
                }

                if (unitInfo.get("AvctUnitModemType") != null)
                {
                    unitMap.put("AvctUnitModemType", unitInfo.get("AvctUnitModemType"));
                }
                else
                {
                    unitMap.put("AvctUnitModemType", new Integer(0));
                }

                saveAuditEvent(entryInfo.getError(), unitMap);
            }
            else
            {
                saveAuditEvent(-1, dialupWorker.getUnitMap());
            }
            throw new DialupException(DialupService
                    .getErrorDescription(-1) +
                    "Failed to establish dialup connection", -1);
        }
        catch (Throwable e)
        {
            // Catch-all for anything else, including runtime errors inside the worker.
            Trace.logInfo(
                    "DialupService:establishConnection",
                    "Failed to establish connection for unit : " + entryInfo.getDialupEntryID() + ".Error: "
                            + e.getMessage());

            entryInfo.setError(-1);
            entryInfo.setDialupWorkerObject(null);
            if (dialupWorker == null)
            { // no worker was created, build a minimal unit map for the audit log
                Map unitMap = new HashMap<String, Object>();
                unitMap.put("AvctName", entryInfo.getDialupEntryID());
                unitMap.put("AvctOid", entryInfo.getDialupEntryID());
                unitMap.put("AvctUserSessionName", entryInfo.getUserName());

                if (unitInfo != null && unitInfo.get("AvctUnitModemDialbackEnable") != null)
                {
                    unitMap.put("AvctUnitModemDialbackEnable", unitInfo.get("AvctUnitModemDialbackEnable"));
                }
                else
                {
                    unitMap.put("AvctUnitModemDialbackEnable", new Boolean(false));
                }

                if (unitInfo != null && unitInfo.get("AvctUnitModemType") != null)
                {
                    unitMap.put("AvctUnitModemType", unitInfo.get("AvctUnitModemType"));
                }
                else
                {
                    unitMap.put("AvctUnitModemType", new Integer(0));
                }

                saveAuditEvent(entryInfo.getError(), unitMap);
            }
            else
            {
                saveAuditEvent(-1, dialupWorker.getUnitMap());
            }
            throw new DialupException(DialupService
                    .getErrorDescription(-1) +
                    "Failed to establish dialup connection", -1);
        }
        finally
        {
            // Runs after every outcome. unit is null if the lookup failed, and then only the
            // plug-in notice is skipped.
            DialupService.updateNewDialupConnectionEntry(entryInfo, unit);
        }

        Trace.logInfo(
                "DialupService:establishConnection",
                "Established a dialup connection for unit" + entryInfo.getDialupEntryID());

        return ip;
    }

    /**
     * With parameters, MessageFormat fills the description's placeholders: a text containing {0}
     * and {1}, with params {"unitA", "x"}, comes back with those values in place. A malformed
     * pattern falls back to the raw text.
     */
    static String getFormattedErrorDescription(int errorCode, Object[] params)
    {
        if (params.length == 0) { return DialupService.getErrorDescription(errorCode); }

        String rawMsg = DialupService.getErrorDescription(errorCode);

        try
        {
            return MessageFormat.format(rawMsg, params);
        }
        catch (IllegalArgumentException iae)
        {
            Trace.logError(
                    "DialupService:getFormattedErrorDescription",
                    "Failed to apply formatting parameters returning raw message.Error: "
                            + iae.getMessage());
        }
        return rawMsg;
    }

    /**
     * Looks up errors.dialup.<code>, for example errors.dialup.-1 for code -1. A missing key gives
     * the text of errors.dialup.-2 followed by a space and the code.
     */
    public static String getErrorDescription(int errorCode)
    {
        String errorMessage = "";
        ResourceBundle rb = DSViewI18n.getResourceBundle();

        try
        {
            errorMessage = rb.getString("errors.dialup." + errorCode);
            return errorMessage;
        }
        catch (Exception e)
        {
            Trace.logError(
                    "DialupService:getErrorDescription()",
                    "Failed to find error description for " + errorCode);

            errorMessage = rb.getString("errors.dialup.-2") + " " + errorCode;
            return errorMessage;
        }
    }

    /**
     * Forwards a result map to the unit's Dialup plug-in: connect true calls dialRequestComplete,
     * false calls disconnectModemSession. Units without an Nmm or without the feature are skipped.
     * Plug-in failures are logged and printed but not passed on.
     */
    static void notifyUnitPlug_In(Map connectionResult, Unit unit, boolean connect)
    {
        // find plugin
        if (unit == null) { return; }

        Nmm nmm = unit.getNmm();
        if (nmm == null) { return; }

        DialupFeatureInterface dialupFeature = (DialupFeatureInterface) nmm
                .getFeatureInterface("Dialup");
        if (nmm.isFeatureSupported("Dialup") && dialupFeature != null)
        {
            try
            {
                if (connect)
                {
                    dialupFeature.dialRequestComplete(unit, unit, connectionResult);
                }
                else
                {
                    dialupFeature.disconnectModemSession(unit, unit, connectionResult);
                }
            }
            catch (Throwable t)
            {
                Trace.logError(
                    "DialupService:notifyUnitPlug_In",
                    "Failed to notify Plug-In about " +
                    (connect ? "" : "dis") +
                    " connect event");
                t.printStackTrace();
            }
        }
    }

    /**
     * Asks the platform's worker to set up its modems once at start-up. The Windows branch matches
     * only names with both "win" and "xp", or with "2000" or "2003". Other platforms, and every
     * failure, just log.
     */
    void initializeModems()
    {
        Trace.logInfo(
            "DialupService:initializeModems",
            "Requesting modem initialization .");

        try
        {
            if (m_RunningPlatform.indexOf("linux") != -1)
            {
                Trace.logInfo(
                    "DialupService:initializeModems",
                    "Requesting modem initialization for  " + m_RunningPlatform);
                new LinuxDialupWorker().initializeModems();
            }
            else if ((m_RunningPlatform.indexOf("win") != -1 && m_RunningPlatform.indexOf("xp") != -1)
            		||m_RunningPlatform.indexOf("2000") != -1 ||m_RunningPlatform.indexOf("2003") != -1)
            {
                Trace.logInfo(
                        "DialupService:initializeModems",
                        "Requesting modem initialization for  " + m_RunningPlatform);
                new WinDialupWorker(NmmSettingsHelper.getDialupMapForServer(), null).initializeModems();
            }
            else if (m_RunningPlatform.indexOf("sunos") != -1)
            {
                Trace.logInfo(
                        "DialupService:initializeModems",
                        "Requesting modem initialization for  " + m_RunningPlatform);
                DialupWorker worker = new SolarisDialupWorker();
                worker.initializeModems();
            }
            else
            {
                Trace.logInfo("DialupService:initializeModems", "Requesting modem initialization failed  " + m_RunningPlatform);
            }
        }
        catch (Throwable t)
        {
            Trace.logError(
                    "DialupService:initializeModems",
                    "Failed to initialize modems.Error: " + t.getMessage());
        }

        Trace.logInfo(
            "DialupService:initializeModems",
            "Requested modem initialization .");
    }

    /**
     * Pushes a unit's PPP login settings to the operating system on a new thread per call, and
     * skips Windows. The unit's name and oid are written into dialMap itself before it is handed
     * to the thread.
     */
    public synchronized void updatePPPSettings(Map unitMap, Map dialMap)
    {
        // don't do this for Win
        if (getRunningPlatform().indexOf("win") != -1) { return; }

        dialMap.put("AvctName", unitMap.get("AvctName"));
        dialMap.put("AvctOid", unitMap.get("AvctOid"));

        new Thread(
                new UpdatePPPSettingsWorkerThread(dialMap), "UpdatePPPSettingsWorkerThread-" + unitMap.get("AvctName"))
                .start();
    }

    /**
     * Takes the next free address from the front of the pool, or returns an empty string once the
     * pool is used up.
     */
    public String getVirtualIP()
    {
        if (m_QVirtualIPAddresses.size() > 0) { return ((String) m_QVirtualIPAddresses.removeFirst()).toString(); }
        return "";
    }

    /**
     * Appends at the back; null and addresses already in the pool are ignored.
     */
    public void addVirtualIP(String ip)
    {
        Trace.logFine("DialupService:addVirtualIP", "adding IP " + ip);

        if (ip != null && !m_QVirtualIPAddresses.contains(ip))
        {
            m_QVirtualIPAddresses.addLast(ip);
        }
    }

    public void addIPRange(String range) throws DialupException
    {
        Trace.logInfo("DialupService:addIPRange", range);

        if (range == null || range.trim().length() < 9)
        {
            Trace.logError("DialupService:addIPRange", "Invalid IP range: " + range);
            throw new DialupException("", 132);
        }

        int delimiter = range.indexOf(":");

        if (delimiter == -1)
        {
            Trace.logError("DialupService:addIPRange", "Invalid IP range, no delimiter found: " + range);
            throw new DialupException("", 133);
        }

        // The start must split into exactly four dot-separated parts: the first three build the
        // network prefix, and the last becomes the first host number.
        StringTokenizer startIP = new StringTokenizer(range.substring(0, delimiter), ".");

        if (startIP.countTokens() != 4)
        {
            Trace.logError("DialupService:addIPRange", "Invalid IP range, no starting segments found: " + range);
            throw new DialupException("", 134);
        }
        boolean goodStart = false;

        StringBuffer IPAddressNetwork = new StringBuffer();

        int segment = -1;
        int maxHost = -1;

        int count = 0;

        Vector startSegments = new Vector(4);

        while (startIP.hasMoreTokens())
        {
            try
            {
                // A part that is not a number makes parseInt throw, and the catch turns that into
                // code 132.
                segment = Integer.parseInt(startIP.nextToken());

                if (segment < 0 && segment > 256)
                {
                    Trace.logError(
                            "DialupService:addIPRange",
                            "Error parsing starting segment, range: " + range + ", segment: " + segment);
                    throw new DialupException("", 138);
                }

                if (count < 3)
                {
                    startSegments.add(segment + "");
                    IPAddressNetwork.append(segment);
                    IPAddressNetwork.append(".");
                }
                else
                {
                    goodStart = true;
                    startSegments.add(segment + "");
                }
                count++;
            }
            catch (Exception e)
            {
                Trace.logError(
                        "DialupService:addIPRange",
                        "Failed to add IP range '" + range + "'Error: " + e.getMessage());
                throw new DialupException("", 132);
            }
        }

        // goodStart is set only on the fourth part, so it confirms that all four parts parsed.
        if (!goodStart)
        {
            Trace.logError("DialupService:addIPRange", "Invalid starting IP address range, not enough segments. "
                    + range);
            // problem with parsing starting range
            throw new DialupException("", 134);
        }

        // The end part decides the form: one token is a bare host number, four tokens a full
        // address, and any other count is code 139.
        StringTokenizer endIP = new StringTokenizer(range.substring(delimiter + 1), ".");

        if (endIP.countTokens() != 1)
        {
            if (endIP.countTokens() != 4)
            {
                Trace.logError("DialupService:addIPRange", "Invalid ending IP address segments " + range);
                // problem with parsing ending range
                throw new DialupException("", 139);
            }

            count = 0;

            while (endIP.hasMoreTokens())
            {
                try
                {
                    // the network segments of the ending address must be the same as the starting ones
                    maxHost = Integer.parseInt(endIP.nextToken());
                    if (count < 3)
                    {
                        if ((maxHost < 0 && maxHost > 256) ||
                            (!startSegments.get(count).equals(maxHost + "")))
                        {
                            Trace.logError(
                                    "DialupService:addIPRange",
                                    "Error parsing ending segment, range: " + range + ", start segment: "
                                            + startSegments.get(count) + " end segment: " + maxHost);
                            throw new DialupException("", 139);
                        }

                        count++;
                        continue;
                    }
                    else
                    {
                        if (maxHost < 0 && maxHost > 256)
                        {
                            Trace.logError("DialupService:addIPRange", "Invalid ending host segment " + maxHost);
                            throw new DialupException("Invalid max Host segment "
                                + maxHost, 137);
                        }

                        if (segment > maxHost)
                        {
                            Trace.logError("DialupService:addIPRange",
                                    "Ending host segment is less than starting host segment " + range);
                            throw new DialupException("max Host segment less than starting host segment",
                                136);
                        }
                    }

                    // Leaves the loop after the fourth part.
                    break;
                }
                catch (Exception e)
                {
                    Trace.logError(
                            "DialupService:addIPRange",
                            "Failed to add IP range '" + range + "'Error: " + e.getMessage());

                    // Codes thrown above pass through unchanged; parse errors become code 132.
                    if (e instanceof DialupException)
                    {
                        throw (DialupException) e;
                    }
                    else
                    {

                        throw new DialupException(e.getMessage(), 132);
                    }
                }
            }
        }
        else
        {
            maxHost = Integer.parseInt(range.substring(delimiter + 1));
            if (maxHost < 0 && maxHost > 256)
            {
                Trace.logError("DialupService:addIPRange", "Invalid ending host segment " + maxHost);
                throw new DialupException("Invalid max Host segment " + maxHost,
                    137);
            }

            if (segment > maxHost)
            {
                Trace.logError("DialupService:addIPRange",
                        "Ending host segment is less than starting host segment " + range);
                throw new DialupException("max Host segment less than starting host segment",
                    136);
            }
        }

        // remove any duplicate entries by clearing que and re-initializing with
        // new range
        m_QVirtualIPAddresses.clear();

        // get ip addresses in use
        List alreadyUsed = getDialupConfiguredIPAddresses();

        szStartIPRange = IPAddressNetwork.toString() + segment;
        szEndIPRange = IPAddressNetwork.toString() + maxHost;

        for (; segment < maxHost + 1; segment++)
        {
            if (alreadyUsed.contains(IPAddressNetwork.toString() + segment))
            {
                continue;
            }

            addVirtualIP(IPAddressNetwork.toString() + segment);
        }
        Trace.logInfo("DialupService:addIPRange", "Added range " + range);
    }

    /**
     * Dials a throwaway link to prove the unit can be reached, unless a usable link already
     * exists. The entry carries TEST_IN_PROGRESS, so the monitor loop and
     * updateNewDialupConnectionEntry leave its status and the plug-in alone. The finally block
     * ends the link and removes the entry whether or not dialling worked. Returns true on success;
     * failures throw DialupException.
     */
    public boolean testConnection(Unit unitInfo) throws DialupException
    {
        if (!DialupService.isDialupIPAvailable(unitInfo.getOid() + ""))
        {
            Trace.logInfo(
                "DialupService:testConnection",
                "Establish a test connection for unit " + unitInfo.getName());

            DialupEntry newConnEntry = new DialupEntry(unitInfo.getOid() + "",
                    DIAL_CONN_TEST_IN_PROGRESS,
                    DSView_CONNECTION);

            try
            { // try to establish new dial-up connection
                newConnEntry.setUserName("");
                addRequestingDialupConnectionEntry(newConnEntry);
                String ip = establishConnection(newConnEntry);

                if (ip == null || ip.trim().length() == 0) {
                    Trace.logError("DialupService:testConnection",
                            "Failed to establish a test connection for unit " + unitInfo.getName()
                                    + ".No PPP IP received.");

                    // An empty address counts as a failure with code 103, and the finally block
                    // still tears the link down.
                    throw new DialupException("", 103);
                }
            } finally{
            	//disconnect the test connection and remove its entry
            	if (newConnEntry.getDialupWorkerObject()!=null && 
            			newConnEntry.getEntryStatus() == DIAL_CONN_TEST_IN_PROGRESS){
            		try{
    					//close test connection
    					Trace.logInfo(
    							"DialupService:testConnection",
    							"Terminate test connection for unit " + unitInfo.getName());
    					newConnEntry.getDialupWorkerObject().terminateConnection();
    					Trace.logInfo(
    							"DialupService:testConnection",
    							"Terminated test connection for unit " + unitInfo.getName());	
            		}catch(Throwable t){
            			Trace.logError(
                				"DialupService:testConnection",
                				"Failed to disconnect test connection.Error: " + t.getMessage());
            		}
            	}
				// The entry is removed even if ending the link failed. On a failed dial,
				// updateNewDialupConnectionEntry has already removed it and this removal has no
				// effect.
				if (newConnEntry.getEntryStatus() == DIAL_CONN_TEST_IN_PROGRESS){
				    //remove the test entry
					DialupService.getInstance().removeDialupConnectionEntry(newConnEntry);
					Trace.logInfo(
							"DialupService:testConnection",
							"Removed  test connection connEntry for unit " + unitInfo.getName());
				}
            }
        } else {
            Trace.logInfo("DialupService:testConnection",
                          "No need to test dialup connection for unit " + unitInfo.getName()
                          + ".An established connection exits");
        }

        return true;
    }

    /**
     * Marks the unit's primary network up for reporting; the monitor loop recomputes the flag from
     * the plug-in on its next pass.
     */
    public void primaryNetworkUp(long oid)
    {
        DialupEntry entry = DialupService.getDialupConnectionEntry(oid + "");
        if (entry != null)
        {
            entry.setNetworkAvailable(true);
        }
    }


    /**
     * Creates the tmp directory under ROOT_DIR when it is absent; a failure to create it is logged
     * and start-up continues.
     */
    void checkForTmpDir()
    {
        File tmpDir = new File(
            DialupConstants.ROOT_DIR +
            (getRunningPlatform().indexOf("win") != -1
                ? File.pathSeparator
                : "/") +
            "tmp");

        if (!tmpDir.exists())
        {
            try
            {
                if (!tmpDir.mkdir())
                {
                    Trace.logError(
                    "DialupService:checkForTmpDir",
                    "Unabled to create tmp directory.");
                }
            }
            catch (SecurityException se)
            {
                Trace.logError(
                        "DialupService:checkForTmpDir",
                        "Failed to create tmp directory. Security Error: " + se.getMessage());
            }
        }
    }

    /**
     * Duplicate registrations are ignored, so each listener hears each notice once.
     */
    public void addDialupEventListener(DialupEventListener del)
    {
        if (m_DialupEventListeners.contains(del)) { return; }
        m_DialupEventListeners.addElement(del);
    }

    public void removeDialupEventListener(DialupEventListener del)
    {
        if (m_DialupEventListeners.size() < 1) { return; }

        m_DialupEventListeners.remove(del);
    }

    /**
     * Sends only termination notices. With connected false, each listener's connectionTerminating
     * gets the unit oid and remote address; with true, no listener is called. Entries without a
     * worker are skipped.
     */
    public static void notifyDialupEventListeners(DialupEntry entry, boolean connected)
    {
        Trace.logInfo(
        "DialupService:notifyDialupEventListeners",
        "Notify all listeners about dialup event.");
        if (entry == null || entry.getDialupWorkerObject() == null) { return; }

        Map connInfo = new HashMap();
        connInfo.put("AvctOid", entry.getDialupEntryID());
        connInfo.put("AvctUnitModemSessionRemoteIp", entry.getDialupWorkerObject().getRemoteDialupIP());

        // Iterates over a clone, so a listener that registers or unregisters during the callback
        // does not disturb the loop.
        Vector vtemp = (Vector) m_DialupEventListeners.clone();

        for (int x = 0; x < vtemp.size(); ++x)
        {
            DialupEventListener target = null;
            target = (DialupEventListener) vtemp.elementAt(x);
            if (!connected)
            {
                target.connectionTerminating(connInfo);
            }
        }
        Trace.logInfo(
                "DialupService:notifyDialupEventListeners",
                "Done notifying all listeners about dialup event.");
    }

    /**
     * Collects the session and remote addresses stored for each controller unit on this server
     * whose Nmm supports Dialup, matching unit to Nmm by toString. The list may hold duplicates.
     * On a database error, the addresses gathered so far are returned.
     */
    public List getDialupConfiguredIPAddresses()
    {
        Trace.logInfo(
            "DialupService:getDialupConfiguredIPAddresses",
            "Get configured IP addresses");

        List usedIPAddresses = new ArrayList();

        try {
        	//collect the modem session IPs of controller units handled by dialup plug-ins
            List listOfAllUnits = Unit.findAllByDSViewServer(DSViewServer.getThisServer());

            Nmm[] nmms = NmmFactory.getNmms();

            for(int i=0;i<nmms.length;i++)
            {
                Nmm nmm = nmms[i];
                DialupFeatureInterface dialupFeature = (DialupFeatureInterface) nmm
                        .getFeatureInterface("Dialup");
                List unitList = new ArrayList();
                if (nmm.isFeatureSupported("Dialup") && dialupFeature != null)
                {
                    for(int j=0;j<listOfAllUnits.size();j++){
                        Unit unit = (Unit)listOfAllUnits.get(j);
                        if((unit.isController()) && (unit.getNmm().toString().equals(nmm.toString())))
                        {
                            Map unitInfo = NmmSettingsHelper.getDialupMapForUnit(unit);
                            
                            Object ip = unitInfo.get("AvctUnitModemSessionIp");
                            if(ip != null){
                                usedIPAddresses.add(ip);                                
                            }
                            ip = unitInfo.get("AvctUnitModemSessionRemoteIp");
                            if(ip != null){
                                usedIPAddresses.add(ip);                                
                            }
                        }
                    }
                }
                    
            }
        }catch (SQLException sqle) {
            Trace.logError(
                        "DialupService:getDialupConfiguredIPAddresses",
                        "Failed to get a list of configured IP addresses. " + sqle.getMessage());
        }
            
        Trace.logInfo(
                "DialupService:getDialupConfiguredIPAddresses",
                "Got the following configured IP addresses " + usedIPAddresses.toString());
        
        return usedIPAddresses;
    }
        

    private void initializePPPIPAdressRange()
    {
        Trace.logInfo(
            "DialupService:initializePPPIPAddressRange",
            "Initialize PPP IP address range.");
        
        Object szSavedFromAddr = "";
        Object szSavedToAddr = "";
        
        try
        {
            Map Systemsettings = NmmSettingsHelper.getDialupMapForServer();

            szSavedFromAddr = Systemsettings.get("AvctServerDialFromIpAddr");
            
            if(szSavedFromAddr == null ){
                szSavedFromAddr = "10.0.0.1";
                Systemsettings.put("AvctServerDialFromIpAddr", szSavedFromAddr);
                Trace.logError(
                        "DialupService:initializePPPIPAddressRange",
                        "Failed to read starting IP address from DB, will use " + szSavedFromAddr + ".");
            }
            
            
            szSavedToAddr = Systemsettings.get("AvctServerDialToIpAddr");

            if(szSavedToAddr == null ){
                szSavedToAddr = "10.0.0.100";
                Trace.logError(
                        "DialupService:initializePPPIPAddressRange",
                        "Failed to read ending IP address from DB, will use " + szSavedToAddr + ".");
                Systemsettings.put("AvctServerDialFromIpAddr", szSavedToAddr);
            }

            addIPRange(szSavedFromAddr + ":" + szSavedToAddr);
        }
        catch (DialupException de)
        {
            Trace.logError(
                "DialupService:initializePPPIPAddressRange",
                "Failed to initialize IP addresses " + szSavedFromAddr + " to "+
                szSavedToAddr + "." + DialupService.getErrorDescription(de.getErrorCode()));
        }
        catch (SQLException sqle)
        {
            Trace.logError(
                "DialupService:initializePPPIPAddressRange",
                "Failed to read PPP IP addresses range from DB. Using range 10.0.0.1:100. "
                + sqle.getMessage());
            try{
                addIPRange("10.0.0.1:100");
            }catch (DialupException de)
            {
                Trace.logError(
                    "DialupService:initializePPPIPAddressRange",
                    "Failed to initialize default IP addresses " + szSavedFromAddr + " to "+
                    szSavedToAddr + "." + DialupService.getErrorDescription(de.getErrorCode()));
            }
        }
        Trace.logInfo(
            "DialupService:initializePPPIPAddressRange",
            "Initialized PPP IP address range.");
        
    }

    public String getStartIPRange()
    {
        return szStartIPRange;
    }

    public String getEndIPRange()
    {
        return szEndIPRange;
    }

    // Terminates the unit connection and removes its entry
    class TerminateDialupWorkerThread extends TimerTask
    {
        DialupEntry m_DialupEntry;

        public TerminateDialupWorkerThread(DialupEntry entry)
        {
            m_DialupEntry = entry;
        }

        /**
         * Runs on the Timer thread set up by disconnectModemSession. The entry is removed only
         * after the link is ended and audited with code 108; if ending it fails, the entry stays
         * in the map, still TERMINATING.
         */
        public void run()
        {
            try
            {
                m_DialupEntry.getDialupWorkerObject().terminateConnection();
                saveAuditEvent(108, m_DialupEntry.getDialupWorkerObject().getUnitMap());
                // delete entry from current connections
                DialupService.getInstance().removeDialupConnectionEntry(m_DialupEntry);
            }
            catch (DialupException de)
            {

                Trace.logError("DialupService$TerminateDialupWorkerThread:run()",
                        "Unabled to disconnect from appliance" + de.getMessage());
            }

        }
    }

    /**
     * Wraps establishConnection so that DispatchIPRequestsThread can dial several units at once,
     * each on its own thread.
     */
    class DispatchDialupWorkerThread implements Runnable
    {
        private DialupEntry m_EntryInfo;

        public DispatchDialupWorkerThread(DialupEntry requestInfo)
        {
            m_EntryInfo = requestInfo;
        }

        public void run()
        {
            Trace.logInfo(
                "DialupService$DispatchDialupWorkerThread:run",
                "Create OS specifice Dialup Worker for dialup Request.");

            try
            {
                // Failure needs no handling here, because establishConnection has already logged
                // and audited it, marked the entry and notified the plug-in.
                establishConnection(m_EntryInfo);
            }
            catch (DialupException de)
            {
            }

            Trace.logInfo(
                "DialupService$DispatchDialupWorkerThread:run",
                "Exiting run() method,received answer from Dialup Worker for dialup Request.");
        }
    }

    /*
     * Dispatches the queued dial-up session requests.
     */
    class DispatchIPRequestsThread implements Runnable
    {

        /**
         * Own thread, created by start and interrupted by shutdown.
         */
        private Thread m_localThread;
        /**
         * Loop flag set when run begins. shutdown clears it before interrupting, so the loop ends
         * instead of waiting for another request.
         */
        private boolean m_working = false;

        public DispatchIPRequestsThread()
        {
        }

        /**
         * Takes queued requests one at a time. A request for a unit with a live link is answered
         * from the existing entry, and one for a unit still being dialled is merged into that
         * entry. Anything else is added to the map and dialled on its own thread. A dialback
         * request holds up further dispatch until that attempt finishes.
         */
        public void run()
        {
            Trace.logInfo(
                "DialupService$DispatchIPRequestsThread:run",
                "Starting IP Request thread.");

            m_working = true;
            DialupEntry nextRq = null;
            Unit unit = null;
            
            while (m_working)
            {
                try
                {
                    nextRq = (DialupEntry) m_QRequests.getRequest();
                    unit = Unit.find(Long.parseLong(nextRq.getDialupEntryID()));

                    if (isDialupIPAvailable(nextRq.getDialupEntryID()))
                    {
                        DialupEntry dialupEntry = DialupService.getDialupConnectionEntry(nextRq.getDialupEntryID());
                        if (dialupEntry != null && dialupEntry.getDialupWorkerObject() != null &&
                        		dialupEntry.getDialupWorkerObject().checkConnectionStatus() == 0)
                        {
                            // Live link: the plug-in hears success with the current remote
                            // address, and the new connection type is added so a later terminate
                            // keeps the link for the other user.
                            if (dialupEntry.getEntryStatus() == DIAL_REQUEST_CONNECTED)
                            {
                                Map notificationMap = new HashMap();
                                notificationMap.put(
                                        "AvctClassification",
                                        "avctModemSession");
                                notificationMap.put(
                                        "AvctDialupStatus",
                                        "avctDialupStatusSucceeded");
                                notificationMap.put(
                                        "AvctUnitModemSessionRemoteIp",
                                        dialupEntry.getDialupWorkerObject().getRemoteDialupIP());

                                notifyUnitPlug_In(notificationMap, unit, true);

                                // resume any connection request in progress
                                dialupEntry.addConnectionType(nextRq
                                        .getConnectionTypeEntry(DSView_CONNECTION));
                                continue;
                            }
                            // Link being torn down: the plug-in is told the request failed, with
                            // the text for code 108.
                            if (dialupEntry.getEntryStatus() == DIAL_CONN_TERMINATING)
                            {
                                Map notificationMap = new HashMap();
                                notificationMap.put(
                                        "AvctClassification",
                                        "avctModemSession");
                                notificationMap.put(
                                    "AvctDialupStatus",
                                    "avctDialupStatusFailed");
                                notificationMap.put(
                                    "AvctDialupFailReason", 
                                    DialupService.getErrorDescription(108));
                                notifyUnitPlug_In(notificationMap, unit, true);
                            }
                            continue;
                        }
                    }
                    else
                    {

                        DialupEntry existingEntry = DialupService.getDialupConnectionEntry(nextRq
                                .getDialupEntryID());

                        // An attempt already under way absorbs the request; the plug-in is
                        // notified when that attempt finishes.
                        if (existingEntry != null
                                && existingEntry.getEntryStatus() == DIAL_REQUEST_IN_PROGRESS)
                        {
                            existingEntry.addConnectionType(existingEntry
                                    .getConnectionTypeEntry(DSView_CONNECTION));
                            continue;
                        }
                    }

                    // Requests for unknown units are dropped with a console message and no plug-in
                    // notice.
                    if (unit == null)
                    {
                        System.out.println("invalid unit " + nextRq.getDialupEntryID());
                        continue;
                    }
                    Map unitInfo = NmmSettingsHelper.getDialupMapForUnit(unit);

                    // Notification is done to User AFTER Establish Dialup is
                    // done
                    addRequestingDialupConnectionEntry(nextRq);

                    // for dialback, wait until the connection attempt has finished and reset the flag
                    Object dialback = unitInfo.get("AvctUnitModemDialbackEnable");
                    // Read from text, so both a Boolean true and the string "true" enable
                    // dialback; a missing value means off.
                    boolean dialbackEnabled = dialback != null && new Boolean(dialback.toString()).booleanValue();

                    if (dialbackEnabled)
                    {
                        // Set before the worker thread starts, so the worker's finally block,
                        // which clears the flag, cannot run first.
                        m_Dialback = true;
                    }

                    // run worker in its own thread
                    Thread dispatchDialupWorkerThread = new Thread(
                            new DispatchDialupWorkerThread(nextRq), "DispatchDialupWorkerThread-" +
                            nextRq.getDialupEntryID());
                    dispatchDialupWorkerThread.start();

                    if (dialbackEnabled)
                    {
                        while (m_Dialback)
                        {
                            // Polls every 30 s; the next queued request is taken only after
                            // updateNewDialupConnectionEntry clears the flag.
                            Thread.sleep(30000);
                        }
                    }
                }
                catch (InterruptedException ie)
                {
                    // An interrupt, as from shutdown, is logged, and the loop then rechecks
                    // m_working.
                    Trace.logError(
                        "DialupService$DispatchIPRequestsThread:run",
                        "Interrupted Exception. Stopping IP Request thread.");
                }
                catch (SQLException sqle)
                {
                    Trace.logError(
                        "DialupService$DispatchIPRequestsThread:run",
                        "SQL Exception.Could not get Unit dialup info.");

                    // notify UI
                    if (nextRq != null)
                    {
                        // On a database error the plug-in is told the request failed, with the
                        // text for code -1; if unit is null, notifyUnitPlug_In does nothing.
                        Map notificationMap = new HashMap();
                        notificationMap.put(
                                "AvctClassification",
                                "avctModemSession");
                        notificationMap.put(
                                "AvctDialupStatus",
                                "avctDialupStatusFailed");
                        notificationMap.put(
                                "AvctDialupFailReason", 
                                DialupService.getErrorDescription(-1));
                        notifyUnitPlug_In(notificationMap, unit, false);
                    }
                }
            }
            Trace.logInfo(
                "DialupService$DispatchIPRequestsThread:run",
                "IP Request thread stopped.");
        }

        /**
         * Starts the thread at most once, as a daemon at minimum priority like the monitor.
         */
        synchronized void start()
        {
            if (m_localThread == null)
            {
                Trace.logInfo(
                    "DialupService$DispatchIPRequestsThread:Start",
                    "Starting Dial-up IP request thread.");
                m_localThread = new Thread(this, "Dial-up Service");
                m_localThread.setPriority(Thread.MIN_PRIORITY);
                m_localThread.setDaemon(true);
                m_localThread.start();
            }
        }

        /**
         * Must follow start, since it interrupts m_localThread.
         */
        public void shutdown()
        {
            m_working = false;
            m_localThread.interrupt();
        }
    }

    /**
     * Unbounded blocking FIFO built on the object's monitor: addRequest appends and wakes one
     * waiter, and getRequest waits until an element is present, then removes the oldest.
     */
    class IPRequestQueue
    {

        LinkedList queue = new LinkedList();

        public synchronized void addRequest(Object o)
        {
            queue.addLast(o);
            notify();
        }

        public synchronized Object getRequest() throws InterruptedException
        {
            // Rechecked in a loop, so a wake-up that finds the queue empty, whether spurious or
            // after another waiter took the item, waits again.
            while (queue.isEmpty())
            {
                wait();
            }
            return queue.removeFirst();
        }
    }

    /**
     * Builds one PPPUser from the unit's map and writes it to the PAP/CHAP secrets through the
     * Linux or Solaris worker; on other platforms it only logs.
     */
    class UpdatePPPSettingsWorkerThread implements Runnable
    {

        private Map m_PPPMap;

        public UpdatePPPSettingsWorkerThread(Map pppInfo)
        {
            m_PPPMap = pppInfo;
        }

        public void run()
        {
            try
            {
                Trace.logInfo(
                    "DialupService$UpdatePPPSettingsWorkerThread:run",
                    "Started run() method,received call to update PPP user settings." +
                    m_PPPMap);

                PPPUser[] users = new PPPUser[1];
                PPPUser user = new PPPUser();
                // The map must hold the PPP user name, password, dialback flag and auth type. Only
                // DialupException is caught here, so a missing key ends the thread with its
                // exception.
                user.setCsName(""+ m_PPPMap.get("AvctOid"));
                user.setPppUsername(m_PPPMap.get("AvctUnitModemPPPUsername").toString());
                user.setPppPassword(m_PPPMap.get("AvctUnitModemPPPPassword").toString());
                boolean dialback = new Boolean(m_PPPMap.get("AvctUnitModemDialbackEnable").toString())
                        .booleanValue();

                user.setDialBackMode(dialback ? "Enable" : "Disable");
                // An auth value equal to PPP_AUTH_PAP selects PAP; any other number selects CHAP.
                user.setPppAuth(Integer.parseInt(m_PPPMap.get("AvctUnitModemPPPAuth").toString()) ==
                                    DialupConstants.PPP_AUTH_PAP.intValue() ?
                                            "PAP" : "CHAP");
                users[0] = user;

                Trace.logFine(
                    "DialupService$UpdatePPPSettingsWorkerThread:run",
                    "Running Platform " + m_RunningPlatform);

                if (m_RunningPlatform.indexOf("linux") != -1)
                {
                    Trace.logFine(
                        "DialupService$UpdatePPPSettingsWorkerThread:run",
                        "Requesting update PPP for  " + m_PPPMap.get("AvctName") +
                        " on " + m_RunningPlatform);

                    LinuxDialupWorker linuxWorker = new LinuxDialupWorker();
                    Object result = linuxWorker.updatePAPCHAPSecret(users);
                    // A null result from the worker means success; anything else is the error to
                    // log.
                    if (result == null)
                    {
                        Trace.logFine(
                            "DialupService$UpdatePPPSettingsWorkerThread:run",
                            "update pap/chap secret for unit " + user.getCsName());

                    }
                    else
                    {
                        Trace.logFine(
                                "DialupService$UpdatePPPSettingsWorkerThread:run",
                                "Failed to update pap/chap secret for unit " + user.getCsName() + ".Error: " + result);
                    }
                }
                else if (m_RunningPlatform.indexOf("sunos") != -1)
                {
                    Trace.logFine(
                        "DialupService$UpdatePPPSettingsWorkerThread:run",
                        "Requesting update PPP for  " + m_PPPMap.get("AvctName")
                                + " on " + m_RunningPlatform);

                    SolarisDialupWorker solarisWorker = new SolarisDialupWorker();
                    Object result = solarisWorker.updatePAPCHAPSecret(users);
                    if (result == null)
                    {
                        Trace.logFine(
                            "DialupService$UpdatePPPSettingsWorkerThread:run",
                            "update pap/chap secret for unit " + user.getCsName());

                    }
                    else
                    {
                        Trace.logFine(
                                "DialupService$UpdatePPPSettingsWorkerThread:run",
                                "Failed to update pap/chap secret for unit " + user.getCsName() + ".Error: " + result);
                    }
                }

            }
            catch (DialupException de)
            {
                Trace.logError(
                    "DialupService:UpdatePPPSettingsWorkertThread:run()",
                    DialupService.getErrorDescription(de.getErrorCode()));
            }
            Trace.logInfo(
                "DialupService$UpdatePPPSettingsWorkerThread:run",
                "Ended run() method,received call to update PPP user settings.");

        }

    }
    
    /**
     * Runnable that starts the singleton's monitor thread, for use as a start-up hook.
     */
    public final static class Startup implements Runnable
    {
        public void run()
        {
            Trace.logInfo("DialupService$Startup:run", "Starting Dial-up Service");
            DialupService service = DialupService.getInstance();

            DialupService.getInstance().start();
            
            Trace.logInfo("DialupService$Startup:run", "Started Dial-up Service");
        }
    }

    /**
     * Runnable that stops the monitor and ends every established link, for use as a shutdown hook.
     */
    public final static class Shutdown implements Runnable
    {
        public void run()
        {
            Trace.logInfo("DialupService$Shutdown:run", "Stopping Dialup Service");
            DialupService service = DialupService.getInstance();

            DialupService.getInstance().stop();
            
            Trace.logInfo("DialupService$Shutdown:run", "Stopped Dial-up Service");
        }
    }
    
    /**
     * Pairs an event type with a connection info map.
     */
    class DialupEvent
    {
        private int m_EventType = 0;
        private Map m_ConnInfo;

        public DialupEvent(int eventType, Map connInfo)
        {
            m_EventType = eventType;
            m_ConnInfo = connInfo;
        }
    }
}
