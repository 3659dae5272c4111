/*
 * Collects audit events from the log and logTrap overloads into one shared in-memory list, and a
 * low-priority background thread writes them to the database. Entries that carry a user name
 * usually go first through a lookup thread pool that attaches the matching User, then reach
 * queue(); the others go straight to queue(). Each cycle of performTask reloads the enabled-event
 * settings and add-on event mappings when modelEvent has flagged a change, drains the list in one
 * transaction, passes each saved entry to observers on a second pool, and refreshes the
 * per-severity counters after a minimum wait. When the list overflows, new entries are dropped and
 * counted, with marker entries recording where the gap starts and ends. The Startup and Shutdown
 * runnables create, start and stop the instance held in a static field.
 */
package com.valtarex.dsview.server.service.audit;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.AuditLogEntry;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.StatusFeatureInterface;
import com.valtarex.dsview.server.service.nmm.TrapFeatureInterface;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.dsview.server.service.unitstatus.UnitStatusController;
import com.valtarex.dsview.server.task.AuditLogCleanupTask;
import com.valtarex.dsview.server.util.ThreadPool;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;
import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditLogService extends ThreadContinuous implements ModelListener {

    /**
     * Server id set on every entry built here; writeLogEntries recognises it and attaches the
     * local DSViewServer record that it loads in the same transaction.
     */
    private static final long THIS_SERVER_ID = -3;
    private static final int BATCH_SIZE = 16;

    /**
     * Interval passed to the ThreadContinuous constructor; it can be overridden by the system
     * property of the same name, and a non-numeric value makes class initialisation fail with
     * NumberFormatException.
     */
    private static final long AUDIT_LOG_WRITER_SLEEP = Long.parseLong(System.getProperty("AUDIT_LOG_WRITER_SLEEP", Long.toString(1000)));

    /**
     * Queue size above which overflow mode starts; the test is strictly greater, so the 502nd
     * pending entry at the default of 500 is the first one dropped.
     */
    private static final long AUDIT_LOG_MAX_QUEUE = Long.parseLong(System.getProperty("AUDIT_LOG_MAX_QUEUE", Long.toString(500)));
    /**
     * Overflow mode ends only once the pending list has drained to this size or below, so the two
     * thresholds give a gap of 400 entries at the defaults.
     */
    private static final long AUDIT_LOG_RESET_QUEUE = Long.parseLong(System.getProperty("AUDIT_LOG_RESET_QUEUE", Long.toString(100)));

    /**
     * Minimum number of milliseconds between two database recounts in updateCount, measured
     * against m_lCountUpdated.
     */
    private static final long AUDIT_COUNTER_CACHE_WAIT = Long.parseLong(System.getProperty("AUDIT_COUNTER_CACHE_WAIT", Long.toString(10000)));
    /**
     * Number of entries dropped during the current overflow; it starts at 1 for the entry that
     * triggered overflow and is reported in the end marker.
     */
    private static int m_nEventsLost = 0;

    /**
     * Size of the pool that runs FindUserThread tasks before their entries are queued.
     */
    private static final int AUDIT_LOG_LOOKUP_THREADS = Integer.parseInt(System.getProperty("AUDIT_LOG_LOOKUP_THREADS", Integer.toString(5)));
    private static final int AUDIT_LOG_OBSERVER_THREADS = Integer.parseInt(System.getProperty("AUDIT_LOG_OBSERVER_THREADS", Integer.toString(2)));

    /**
     * Generic trap type that SNMPv1 uses for enterprise-specific traps; only in that case does the
     * specific trap code pick the event.
     */
    private static final int TRAP_TYPE_ENTERPRISE = 6;

    /**
     * Set by Startup and cleared by Shutdown and cleanup; Startup creates a new service only while
     * it is null.
     */
    private static AuditLogService m_alsInstance;
    /**
     * Pending entries. Normal entries are added at the head and writeLogEntries removes from the
     * tail, so they are written oldest first. The list also serves as the lock for all queue
     * access.
     */
    private static LinkedList m_llLogEntries = new LinkedList();
    /**
     * True between the overflow start marker and the end marker; read and written only while
     * holding the m_llLogEntries lock.
     */
    private static boolean m_bMaxQueueExceeded = false;

    /**
     * Set by modelEvent or by a type-mapping scan and consumed on the writer thread at its next
     * performTask.
     */
    private static boolean m_bReloadEnabledEvents = false;
    private static AuditLogServiceObservable m_observable = new AuditLogServiceObservable();
    /**
     * Keys of the enabled events and traps; when null, every event counts as enabled. Only key
     * presence is checked, never the values.
     */
    private static Properties m_propEnabledEvents;

    private static ThreadPool m_threadpoolLookup = new ThreadPool("AuditLookup", AUDIT_LOG_LOOKUP_THREADS);
    private static ThreadPool m_threadpoolObservers = new ThreadPool("AuditObservers", AUDIT_LOG_OBSERVER_THREADS);

    /**
     * Starts true so the first cycle counts the existing entries after the wait; afterwards it is
     * set again by AuditLogEntry model events.
     */
    private boolean m_bLogChanged = true;
    /**
     * Starts true so the first cycle scans add-on type mappings, which in turn forces a reload of
     * the enabled events.
     */
    private boolean m_bScanTypeMappings = true;

    /**
     * Time of the last recount in milliseconds; zero means the first recount is not held back by
     * the wait.
     */
    private static long m_lCountUpdated = 0;
    public static long m_lCritical = 0;
    public static long m_lNonCritical = 0;
    public static long m_lNonRecoverable = 0;

    /**
     * Static transaction manager used by writeLogEntries to begin, save into and end each drain
     * pass.
     */
    @Inject
    protected static TransactionManager tranz;

    /**
     * Loads the enabled events before the thread starts, so filtering works for calls made before
     * the first cycle. It then registers for the three model types that modelEvent handles and
     * configures the cleanup task.
     */
    public AuditLogService() {
        super(AUDIT_LOG_WRITER_SLEEP);

        Trace.logInfo("AuditLogService", "Created");

        m_propEnabledEvents = AuditEventHelper.getEnabledEvents();

        setPriority(java.lang.Thread.MIN_PRIORITY);
        setDaemon(true);
        setName("Audit Logger");

        Trace.logInfo("AuditLogService", "Started");

        Settings.addModelListener(this);
        AuditLogEntry.addModelListener(this);
        TypeMapping.addModelListener(this);
        AuditLogCleanupTask.configureAuditLogCleanupTask();

    }

    /**
     * An event passes when its category/id key is present in the enabled set, or when no set is
     * loaded.
     */
    private static boolean isAuditEventEnabled(int nCategory, int nEventId) {
        if (m_propEnabledEvents == null) {
            return true;
        }

        String szKey = AuditEvent.getEnableDisableKey(nCategory, nEventId);

        return m_propEnabledEvents.containsKey(szKey);
    }

    /**
     * Looks up a key that is already built, so logTrap can pass the key of the resolved
     * AuditEvent.
     */
    private static boolean isTrapEnabled(String szTrapId) {
        if (m_propEnabledEvents == null) {
            return true;
        }

        return m_propEnabledEvents.containsKey(szTrapId);
    }


    /**
     * Refreshes a unit's status when a browser or vkvm session ends. The session type is the
     * fourth dot-separated piece of the text after the first '=' in the first varbind. The event
     * name is the third space-separated word after the first '=' in the seventh varbind. For
     * example, "x=a.b.c.vkvm" and "y=session vkvm stopped" give vkvm and stopped. Any malformed
     * varbind throws and is swallowed by the outer catch.
     */
    private static void doSPSession(Unit unit, Nmm nmm, String[] aszVarBinds) {
        if ((unit.getName() == null) || (unit.getName().length() == 0) || (nmm == null)) {
            return;
        }
        try {
            // Seven varbinds are needed because index 6 is read below.
            if (aszVarBinds.length < 7) {
                return;
            }
            // <38>SYSLOG: username=admin serial=NONE ownerid=-3.3.1.4 event=session.started
            // type=vkvm id=0 console=0 peer=NONE reason=NONE

            String sessionType = (aszVarBinds[0].split("="))[1].split("\\.")[3];
            String[] eventNameDetails = (aszVarBinds[6].split("="))[1].split(" ");
            String eventName = null;
            if (eventNameDetails.length < 3) {
                return;
            } else {
                eventName = eventNameDetails[2];
            }
            if ("vkvm".equalsIgnoreCase(sessionType) || "autobrowser".equalsIgnoreCase(sessionType) || "browser".equalsIgnoreCase(sessionType)) {
                if ("stopped".equalsIgnoreCase(eventName)) {
                    StatusFeatureInterface statusFeature = (StatusFeatureInterface) nmm.getFeatureInterface("Status");
                    if (statusFeature != null) {
                        UnitStatus unitStatus = null;
                        try {
                            unitStatus = statusFeature.getStatusInformation(unit);
                        } catch (NmmOperationException ex) {
                            Logger.getLogger(AuditLogService.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // Runs even when the status query threw, in which case unitStatus is still
                        // null.
                        UnitStatusController.updateStatus(unitStatus);
                    }
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Maps an SNMP trap to an AuditEvent through the trap feature of the Nmm that matches the
     * enterprise, or failing that of the unit's Nmm. When there is no Nmm, no trap feature, or a
     * mapping failure, the event falls back to UNRECOGNIZED_APPLIANCE_EVENT. The one exception is
     * a ready add-on without a trap feature, which logs nothing.
     */
    public static void logTrap(String szEnterprise, Unit unit, int nGenericTrapType, int nSpecificTrapCode, Date dTimestamp, String[] aszVarBinds) {
        // Assume an unrecognized trap
        AuditEvent auditEvent = AuditEvent.UNRECOGNIZED_APPLIANCE_EVENT;
        boolean bEnterprise = (nGenericTrapType == TRAP_TYPE_ENTERPRISE);
        Nmm nmm = NmmFactory.getNmm("snmp", szEnterprise);
        if (nmm == null && unit != null) {
            nmm = unit.getNmm();
        }

        // Only Nmms whose uniqueId is this gateway id get the session-status refresh; the trap is
        // still logged afterwards.
        if (nmm != null && "valtarex.com|UniversalManagementGateway".equals(nmm.getId("uniqueId"))) {
            doSPSession(unit, nmm, aszVarBinds);
        }

        if (nmm != null) {
            TrapFeatureInterface trapFeature = (TrapFeatureInterface) nmm.getFeatureInterface("Trap");
            if (trapFeature != null) {
                try {
                    // for enterprise traps, use the enterprise-specific
                    // trap code
                    int nEventCategory = trapFeature.getAuditCategoryForTrap(bEnterprise, bEnterprise ? nSpecificTrapCode : nGenericTrapType);
                    int nEventId = trapFeature.getAuditIdForTrap(bEnterprise, bEnterprise ? nSpecificTrapCode : nGenericTrapType);
                    auditEvent = AuditEvent.getAuditEventByCategoryAndId(nEventCategory, nEventId);
                } catch (NmmOperationException noException) {
                    auditEvent = null;
                }
            } else {
                if (nmm instanceof NmmAddOn && nmm.isNmmReady()) {
                    // ready add-ons without a trap feature are not logged
                    return;
                }
            }
        }
        // Covers both the caught exception and an id pair that getAuditEventByCategoryAndId could
        // not resolve.
        if (auditEvent == null) {
            auditEvent = AuditEvent.UNRECOGNIZED_APPLIANCE_EVENT;
        }
        String szKey = AuditEvent.getEnableDisableKey(auditEvent.getCategory(), auditEvent.getEventId());
        if (!isTrapEnabled(szKey)) {
            return;
        }

        logTrap(auditEvent, null, szEnterprise, unit, nGenericTrapType, nSpecificTrapCode, dTimestamp, aszVarBinds);
    }

    /**
     * Builds a type 1 entry that keeps the raw trap fields and varbinds. It is queued directly,
     * without the user lookup, so its User stays null even when szUser is given.
     */
    public static void logTrap(AuditEvent auditEvent, String szUser, String szEnterprise, Unit unit, int nGenericTrapType, int nSpecificTrapCode, Date dTimestamp, String[] aszVarBinds) {
        if (!isAuditEventEnabled(auditEvent.getCategory(), auditEvent.getEventId())) {
            return;
        }

        AuditLogEntry ale = GlobalInjectService.getService(AuditLogEntry.class);

        ale.setType(1);
        ale.setCategory(auditEvent.getCategory());
        ale.setDSViewServerId(THIS_SERVER_ID);
        ale.setEventId(auditEvent.getEventId());

        ale.setEnterprise(szEnterprise);
        ale.setTrapType(nGenericTrapType);
        ale.setSpecificTrapCode(nSpecificTrapCode);

        ale.setSeverity(auditEvent.getSeverity());
        ale.setParams(aszVarBinds);

        ale.setUser(null);
        // Names longer than 64 characters become their first 61 characters plus "...", for example
        // 70 characters become 64. The same rule is repeated in the other overloads.
        if (szUser != null && szUser.length() > 64) {
            szUser = szUser.substring(0, 61) + "...";
        }
        ale.setUserName(szUser);
        ale.setUnit(unit);
        ale.setUnitName(unit == null ? null : unit.getName());

        // If the unit's domain cannot be read, the entry keeps no domain and is still queued.
        try {
            if (unit != null) {
                ale.setDomain(unit.getDomain());
            }
        } catch (SQLException sqle) {
            Trace.logInfo("AuditLogService", "log() Couldn't set domain" + " so its logged in top SQLException = " + sqle.getMessage());
        } catch (IllegalArgumentException iaException) {
            Trace.logInfo("AuditLogService", "log() Couldn't set domain" + " so its logged in top IllegalArgumentException = " + iaException.getMessage());
        }

        queue(ale);
    }

    /**
     * Convenience overload with no domain and no unit.
     */
    public static void log(AuditEvent auditEvent, String szUser, String[] aszParams) {
        //We use top domain if null is passed as a domain.
        log((Domain) null, auditEvent, szUser, aszParams);
    }

    /**
     * Always goes through FindUserThread, even when szUser is null; that task then just queues the
     * entry.
     */
    public static void log(Domain domain, AuditEvent auditEvent, String szUser, String[] aszParams) {
        if (!isAuditEventEnabled(auditEvent.getCategory(), auditEvent.getEventId())) {
            return;
        }

        AuditLogEntry ale = GlobalInjectService.getService(AuditLogEntry.class);

        ale.setCategory(auditEvent.getCategory());
        ale.setDomain(domain);
        ale.setDSViewServerId(THIS_SERVER_ID);

        ale.setEventId(auditEvent.getEventId());

        ale.setSeverity(auditEvent.getSeverity());
        ale.setParams(aszParams);
        ale.setType(0);

        ale.setUser(null);
        if (szUser != null && szUser.length() > 64)
           szUser = szUser.substring(0, 61) + "...";
        ale.setUserName(szUser);
        ale.setUnit(null);
        ale.setUnitName(null);
        m_threadpoolLookup.queueRunnableTask(new FindUserThread(ale));
    }

    /**
     * Unit-scoped event with no user, so the overload below queues it directly.
     */
    public static void logUnit(AuditEvent auditEvent, Unit unit, String[] aszParams) {
        log(auditEvent, unit, null, aszParams);
    }

    /**
     * The domain comes from the unit. The user lookup runs only when a name is given, since
     * without one there is nothing to resolve.
     */
    public static void log(AuditEvent auditEvent, Unit unit, String szUser, String[] aszParams) {
        if (!isAuditEventEnabled(auditEvent.getCategory(), auditEvent.getEventId())) {
            return;
        }

        AuditLogEntry ale = GlobalInjectService.getService(AuditLogEntry.class);

        ale.setCategory(auditEvent.getCategory());
        ale.setDSViewServerId(THIS_SERVER_ID);
        ale.setEventId(auditEvent.getEventId());

        ale.setSeverity(auditEvent.getSeverity());
        ale.setParams(aszParams);
        ale.setType(0);

        ale.setUser(null);
        if (szUser != null && szUser.length() > 64)
           szUser = szUser.substring(0, 61) + "...";
        ale.setUserName(szUser);
        ale.setUnit(unit);
        ale.setUnitName(unit == null ? null : unit.getName());

        try {
            if (unit != null) {
                ale.setDomain(unit.getDomain());
            }
        } catch (SQLException sqle) {
            Trace.logInfo("AuditLogService", "log() Couldn't set domain" + " so its logged in top SQLException = " + sqle.getMessage());
        } catch (IllegalArgumentException iaException) {
            Trace.logInfo("AuditLogService", "log() Couldn't set domain" + " so its logged in top IllegalArgumentException = " + iaException.getMessage());
        }

        if (szUser != null) {
            m_threadpoolLookup.queueRunnableTask(new FindUserThread(ale));
        } else {
            queue(ale);
        }
    }

    //Log the audit with a specified domain.
    public static void log(Domain domain, AuditEvent auditEvent, Unit unit, String szUser, String[] aszParams) {
        if (!isAuditEventEnabled(auditEvent.getCategory(), auditEvent.getEventId())) {
            return;
        }

        //If session type is ssh, ignore the audit log
        if ((aszParams != null) && (aszParams.length > 0)) {
            String sessionType = aszParams[0];  //first parameter is the session type
            if (auditEvent.getCategory() == 9) {
                if (sessionType.equals("ssh")) {
                    return;
                }
            }
        }

        AuditLogEntry ale = GlobalInjectService.getService(AuditLogEntry.class);
        ale.setCategory(auditEvent.getCategory());
        ale.setDomain(domain);
        ale.setDSViewServerId(THIS_SERVER_ID);

        ale.setEventId(auditEvent.getEventId());

        ale.setSeverity(auditEvent.getSeverity());
        ale.setVariantId(auditEvent.getVariantId());

        ale.setParams(aszParams);
        ale.setType(0);

        ale.setUser(null);
        if (szUser != null && szUser.length() > 64)
           szUser = szUser.substring(0, 61) + "...";
        ale.setUserName(szUser);
        ale.setUnit(unit);
        ale.setUnitName(unit == null ? null : unit.getName());

        m_threadpoolLookup.queueRunnableTask(new FindUserThread(ale));
    }

    //Log the audit with a specified domain.
    public static void log(Domain domain, AuditEvent auditEvent, String szUnit, String szUser, String[] aszParams) {
        if (!isAuditEventEnabled(auditEvent.getCategory(), auditEvent.getEventId())) {
            return;
        }

        AuditLogEntry ale = GlobalInjectService.getService(AuditLogEntry.class);
        ale.setCategory(auditEvent.getCategory());
        ale.setDomain(domain);
        ale.setDSViewServerId(THIS_SERVER_ID);

        ale.setEventId(auditEvent.getEventId());

        ale.setSeverity(auditEvent.getSeverity());
        ale.setVariantId(auditEvent.getVariantId());

        ale.setParams(aszParams);
        ale.setType(0);

        ale.setUser(null);
        if (szUser != null && szUser.length() > 64)
           szUser = szUser.substring(0, 61) + "...";
        ale.setUserName(szUser);
        ale.setUnit(null);
        if (szUnit != null && szUnit.length() > 64)
           szUnit = szUnit.substring(0, 61) + "...";
        ale.setUnitName(szUnit);

        if (szUser != null) {
            m_threadpoolLookup.queueRunnableTask(new FindUserThread(ale));
        } else {
            queue(ale);
        }
    }

    /**
     * Imports events left in ../etc/audit.log, a path relative to the working directory, one
     * tab-separated line per event. A line such as "12345\tKEY\tp1\tp2" must have a numeric first
     * field, whose value is discarded; KEY must be a key in the AuditEvent map, and p1 and p2
     * become the parameters. The file is deleted afterwards, even when reading failed.
     */
    protected void startUp() {
        Trace.logInfo("AuditLogService:startUp", "Audit Log Service Reading External Events");

        FileInputStream fis = null;
        File extAuditLogFile = new File("../etc/audit.log");
        int nCnt = 0;
        if (extAuditLogFile.exists()) {
            try {
                fis = new FileInputStream(extAuditLogFile);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis, "utf-8"));
                String szEvent = br.readLine();
                while (szEvent != null) { //readLine() will return null when it get to the end of a File
                    String[] aszEvent = szEvent.split("\t");
                    // Lines with fewer than two fields have no event key and are reported rather
                    // than logged.
                    if (aszEvent.length >= 2) {
                        try {
                            Long.parseLong(aszEvent[0]);   //Time stamp
                            AuditEvent ae;

                            ae = (AuditEvent) (AuditEvent.getAuditEventsMap()).get(aszEvent[1]);
                            String[] aszParams = new String[aszEvent.length - 2]; //Number of data in audit event data and timeinms, and description
                            System.arraycopy(aszEvent, 2, aszParams, 0, aszEvent.length - 2);  //Gather all of audit's data and store it in aszParams
                            if (ae != null) {
                                // Goes through the no-domain overload, so each imported event
                                // passes the enabled check and the lookup pool like a live call.
                                log(ae, null, aszParams);
                                nCnt++;
                            } else {
                                Trace.logError("AuditLogService:startUp", "No Such Audit Event: " + szEvent);
                            }
                        } catch (Exception e) {
                            Trace.logError("AuditLogService:startUp", "Error Processing Audit Event: " + szEvent, e);
                        }
                    } else {
                        Trace.logError("AuditLogService:startUp", "Invalid Audit Event Entry: " + szEvent);
                    }
                    szEvent = br.readLine();
                }
            } catch (IOException ioe) {
                Trace.logError("AuditLogService:startUp", "Error Reading Audit Events", ioe);
            } finally {
                try {
                    fis.close();
                } catch (Exception e) { /* Do Nothing */
                }
                extAuditLogFile.delete();
            }
        }

        Trace.logInfo("AuditLogService:startUp", "Logged " + nCnt + " External Events");
    }

    protected void cleanup() {
        AuditLogService.m_alsInstance = null;
        Settings.removeModelListener(this);
        AuditLogEntry.removeModelListener(this);
        Trace.logInfo("AuditLogService:cleanup", "Audit Log Service Stopped");
    }

    /**
     * One writer cycle. The mapping scan runs before the settings reload because it sets the
     * reload flag, so events added by add-ons are filtered against fresh settings in the same
     * cycle.
     */
    protected void performTask() {
        int nLogEntries = 0;
        
        if (m_bScanTypeMappings) {
            m_bReloadEnabledEvents = true;
            m_bScanTypeMappings = false;
            if (Trace.isTraceEnabled()) {
                Trace.logInfo("AuditLogService:performTask", "Reloading Add-On Events");
            }
            AuditEvent.scanTypeMappings();
        }
        
        if (m_bReloadEnabledEvents) {
            m_bReloadEnabledEvents = false;
            if (Trace.isTraceEnabled()) {
                Trace.logInfo("AuditLogService:performTask", "Reloading Event Settings");
            }
            m_propEnabledEvents = AuditEventHelper.getEnabledEvents();
        }

        // Only the size is read under the lock; writeLogEntries locks again for each removal.
        synchronized (m_llLogEntries) {
            nLogEntries = m_llLogEntries.size();
        }

        if (nLogEntries > 0) {
            writeLogEntries();
        }

        // Recounts run only after an AuditLogEntry change and at most once per wait period. If the
        // wait has not passed yet, the flag stays set and the check repeats on later cycles.
        if (m_bLogChanged && System.currentTimeMillis() > (m_lCountUpdated + AUDIT_COUNTER_CACHE_WAIT)) {
            m_bLogChanged = false;
            if (Trace.isTraceEnabled()) {
                Trace.logInfo("AuditLogService:performTask", "Log changed and " + AUDIT_COUNTER_CACHE_WAIT + " milliseconds since last count update");
            }
            updateCount();
        }
    }

    /**
     * Adds an entry under the list lock and handles overflow. For example, with 501 entries
     * pending, a new entry is dropped, m_nEventsLost becomes 1 and a start marker is added. Three
     * more arrivals while 400 are pending raise the count to 4. The first arrival once 100 or
     * fewer remain adds an end marker carrying "4", then is queued itself.
     */
    private static void queue(AuditLogEntry ale) {
        synchronized (m_llLogEntries) {
            if (!m_bMaxQueueExceeded && m_llLogEntries.size() > AUDIT_LOG_MAX_QUEUE) {
                m_bMaxQueueExceeded = true;
                m_nEventsLost = 1;

                AuditLogEntry aleLost = GlobalInjectService.getService(AuditLogEntry.class);
                aleLost.setCategory(AuditEvent.EVENT_TOO_MANY_EVENTS_START.getCategory());
                aleLost.setDomain(null);
                aleLost.setDSViewServerId(THIS_SERVER_ID);
                aleLost.setEventId(AuditEvent.EVENT_TOO_MANY_EVENTS_START.getEventId());
                aleLost.setSeverity(AuditEvent.EVENT_TOO_MANY_EVENTS_START.getSeverity());
                aleLost.setType(0);
                aleLost.setUser(null);
                aleLost.setUserName(null);
                aleLost.setUnit(null);
                aleLost.setUnitName(null);

                // Markers go on the tail that the writer removes from, so they are written ahead
                // of entries that were already waiting.
                m_llLogEntries.addLast(aleLost);
                m_llLogEntries.notifyAll();

                return;
            } else if (m_bMaxQueueExceeded) {
                if (m_llLogEntries.size() > AUDIT_LOG_RESET_QUEUE) {
                    m_nEventsLost++;
                    return;
                } else {
                    m_bMaxQueueExceeded = false;
                    String[] aszParams = new String[]{Long.toString(m_nEventsLost)};
                    AuditLogEntry aleLost = GlobalInjectService.getService(AuditLogEntry.class);
                    aleLost.setCategory(AuditEvent.EVENT_TOO_MANY_EVENTS_END.getCategory());
                    aleLost.setDomain(null);
                    aleLost.setDSViewServerId(THIS_SERVER_ID);
                    aleLost.setEventId(AuditEvent.EVENT_TOO_MANY_EVENTS_END.getEventId());
                    aleLost.setSeverity(AuditEvent.EVENT_TOO_MANY_EVENTS_END.getSeverity());
                    aleLost.setParams(aszParams);
                    aleLost.setType(0);
                    aleLost.setUser(null);
                    aleLost.setUserName(null);
                    aleLost.setUnit(null);
                    aleLost.setUnitName(null);

                    m_llLogEntries.addLast(aleLost);
                    m_llLogEntries.notifyAll();
                }
            }

            // Normal entries go on the head, opposite the end the writer removes from, which keeps
            // them in arrival order.
            m_llLogEntries.addFirst(ale);
            m_llLogEntries.notifyAll();
        }
    }

    /**
     * Drains the list inside a single transaction, including entries queued while the drain runs,
     * until a removal finds the list empty. The lock is held only for each removal, so producers
     * are not blocked while entries are saved.
     */
    private static void writeLogEntries() {
        AuditLogEntry ale = null;
        DSViewServer localServer = null;

        int nCount = 0;

        try {

            tranz.begin();
            localServer = DSViewServer.getThisServer(tranz);

            do {
                synchronized (m_llLogEntries) {
                    if (m_llLogEntries.size() > 0) {
                        ale = (AuditLogEntry) m_llLogEntries.removeLast();
                    } else {
                        ale = null;
                    }
                }

                if (ale != null) {
                    // Only entries built in this class carry the marker id; any other server id is
                    // left as it is.
                    if (ale.getDSViewServerId() == THIS_SERVER_ID) {
                        ale.setDSViewServer(localServer);
                    }
                    ale.save(tranz);
                    if (Trace.isTraceEnabled()) {
                        try {
                            Trace.logInfo("AuditLogService:writeLogEntries", "AUDIT : " + ale.getShortDescription());
                        }
                        catch (Exception e) {}
                    }
                    // Observers are notified after the entry is saved and before the transaction
                    // ends.
                    notifyObservers(ale);
                    nCount++;
                }

                if (nCount >= BATCH_SIZE || (ale == null && nCount > 0)) {
                    nCount = 0;
                }
            } while (ale != null);
        } catch (SQLException sqle) {
            try {
                Trace.logError("AuditLogService:writeLogEntries", "Error Accessing Database. Likely Shutdown or Not Initialized", sqle);
                tranz.setRollbackOnly();
            } catch (Exception sqle2) {
                //do nothing
            }
        } finally {
            tranz.end();
        }
    }

    public static void addObserver(Observer observer) {
        m_observable.addObserver(observer);
    }

    public static void deleteObserver(Observer observer) {
        m_observable.deleteObserver(observer);
    }

    /**
     * Returns the cached count for severity 8, 16 or 32 from the last updateCount; any other
     * severity gives 0.
     */
    public static long getCount(int nSeverity) {
        switch (nSeverity) {
            case 8:
                return m_lNonCritical;
            case 16:
                return m_lCritical;
            case 32:
                return m_lNonRecoverable;
        }

        return 0;
    }

    /**
     * Recounts entries of each tracked severity whose event state is below 2. The timestamp is set
     * first, so a failed count still waits the full period before retrying. A failure part way
     * through keeps the counters already updated in this call.
     */
    public static synchronized void updateCount() {
        m_lCountUpdated = System.currentTimeMillis();
        if (Trace.isTraceEnabled()) {
            Trace.logInfo("AuditLogService:updateCount", "Updating Log Counters");
        }
        //Errors while counting are ignored
        try {
            String szWhere = "m_nSeverity = ? and  m_nEventState < 2";
            m_lCritical = AuditLogEntry.count(szWhere, new Object[]{new Integer(16)
                    });
            m_lNonCritical = AuditLogEntry.count(szWhere, new Object[]{new Integer(8)
                    });
            m_lNonRecoverable = AuditLogEntry.count(szWhere, new Object[]{new Integer(32)
                    });

        } catch (SQLException sqle) {
            //Do Nothing
        }

        if (Trace.isTraceEnabled()) {
            Trace.logInfo("AuditLogService:updateCount", "Critical=" + m_lCritical + " "
                    + "NonCritical=" + m_lNonCritical + " "
                    + "NonRecoverable=" + m_lNonRecoverable);
        }
    }

    /**
     * Hands notification to the observer pool so slow observers do not hold up the writer thread
     * or its transaction.
     */
    private static void notifyObservers(final AuditLogEntry ale) {
        m_threadpoolObservers.queueRunnableTask(new Runnable() {
            public void run() {
                m_observable.notifyObservers(ale);
            }

            public String toString() {
                return "AuditLogService:notifyObservers";
            }
        });
    }

    /**
     * Listen for model update events (callback method to ModelListener)
     *
     * @param clazz
     * @param lOid
     * @param szEvent
     */
    public void modelEvent(Class clazz, long lOid, String szEvent) {
        // Runs on whichever thread changes the model and only sets flags that performTask acts on
        // later. A Settings event triggers a reload only when it matches the audit settings oid,
        // or when that oid is -1. TypeMapping deletes are ignored.
        if (clazz == Settings.class) {
            long lOidAuditEventsEnabled = AuditEventHelper.getAuditEnabledSettingsOid();
            if (lOidAuditEventsEnabled != -1 && lOidAuditEventsEnabled != lOid) {
                return;
            }

            m_bReloadEnabledEvents = true;
            if (Trace.isTraceEnabled()) {
                Trace.logInfo("AuditLogService:modelEvent", "Settings Changed, Set flag to reload enabled events");
            }
        } else if (clazz == AuditLogEntry.class) {
            m_bLogChanged = true;
        } else if (clazz == TypeMapping.class && (szEvent.equals(ModelListener.EVENT_INSERT) || szEvent.equals(ModelListener.EVENT_UPDATE))) {
            m_bScanTypeMappings = true;
        }
    }

    /**
     * Java doesn't allow us to call setChanged outside the class that extends
     * Observable.
     */
    public static class AuditLogServiceObservable extends Observable {

        /**
         * java.util.Observable notifies observers only after setChanged, so this override marks a
         * change on every call.
         */
        public void notifyObservers(Object oArg) {
            setChanged();
            super.notifyObservers(oArg);
        }
    }

    /**
     * Creates and starts the service only when no instance is recorded.
     */
    public static class Startup implements Runnable {

        public void run() {
            if (AuditLogService.m_alsInstance == null) {
                Trace.logInfo("AuditLogService$Startup:run", "Creating Audit Log Service");
                m_alsInstance = new AuditLogService();
                m_alsInstance.start();
            }
        }
    }

    /**
     * Clears the instance first, so a later Startup can create a new one. It then closes both
     * static pools and stops the writer thread.
     */
    public static class Shutdown implements Runnable {

        public void run() {
            if (AuditLogService.m_alsInstance != null) {
                Trace.logInfo("AuditLogService$Shutdown:run", "Stopping Audit Log Service");
                AuditLogService serviceTemp = AuditLogService.m_alsInstance;
                AuditLogService.m_alsInstance = null;

                if (m_threadpoolLookup != null) {
                    m_threadpoolLookup.close();
                }
                if (m_threadpoolObservers != null) {
                    m_threadpoolObservers.close();
                }

                serviceTemp.stopThread();
            }
        }
    }

    /**
     * Resolves the entry's user name to a User in the entry's domain, or in the top-level domain
     * when the entry has none, then queues the entry. A missing user or a database error leaves
     * User null but never drops the entry.
     */
    public static class FindUserThread implements Runnable {

        AuditLogEntry m_auditlogentry;

        FindUserThread(AuditLogEntry auditlogentry) {
            m_auditlogentry = auditlogentry;
        }

        public void run() {
            String szUsername = m_auditlogentry.getUserName();
            if (Trace.isTraceEnabled()) {
                Trace.logInfo("AuditLogService:FindUserThread", "Find User " + szUsername);
            }

            try {
                Domain domain = m_auditlogentry.getDomain();
                if (domain == null) {
                    domain = Domain.findTopLevelDomain();
                }
                User user = null;
                if (szUsername != null) {
                    user = User.find("m_lDomainId = ? AND m_szName = ?",
                            new Object[]{(domain), szUsername});
                }
                if (user != null) {
                    if (Trace.isTraceEnabled()) {
                        Trace.logInfo("AuditLogService:FindUserThread", "Found User " + szUsername);
                    }
                    m_auditlogentry.setUser(user);
                } else {
                    if (Trace.isTraceEnabled()) {
                       Trace.logInfo("AuditLogService:FindUserThread", "Could not find user " + szUsername);
                    }
                }
            } catch (SQLException sqle) {
                if (Trace.isTraceEnabled()) {
                    Trace.logError("AuditLogService:FindUserThread", "Error reading User bean for " + szUsername);
                }
            }

            queue(m_auditlogentry);
        }

        /**
         * Fixed label for this task in place of the default object string.
         */
        public String toString() {
            return "AuditLogService:FindUserThread";
        }
    }

}
