package com.valtarex.dsview.server.service.unitstatus.unitsync;

import com.valtarex.dsview.server.action.system.server.unitsync.UnitSyncGlobalSettingsHelper;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.UnitSyncFeatureInterface;
import com.valtarex.dsview.server.util.ThreadPool;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * UnitSyncController is a static controller that decides if the unit needs to go through unit sync or not
 */
public class UnitSyncController {
    private static final String TRACE_CONTEXT = "UnitSyncController";
    
    /* Number of workers that will process work in the system */
    private static final int UNIT_SYNC_WORKERS = 
        Integer.parseInt(System.getProperty("UNIT_SYNC_WORKERS", "1"));    
    
    /* Delay after receiving a trap before reading the unit */
    private static final long UNIT_SYNC_TRAP_PROCESSING_DELAY = 
    	Long.parseLong(System.getProperty("UNIT_SYNC_TRAP_PROCESSING_DELAY", "10000"));    
    
    /* Thread pool used to process the unit sync actions */
    private static ThreadPool m_threadpoolUnitSyncWorkers = new ThreadPool("UnitSyncWorker", UNIT_SYNC_WORKERS);
    
    /* Used to determine if work is pending in the system */
    private static Map m_mapPendingWork = Collections.synchronizedMap(new HashMap());
    
    /* Used to cache the sync hints received the last time */
    private static Map m_mapSyncHints = Collections.synchronizedMap(new HashMap());
    
    /* Max number of unit names that may be cached at one time */
    private static final int UNIT_SYNC_NAME_CACHE_MAX_ENTRIES =
    	Integer.parseInt(System.getProperty("UNIT_SYNC_NAME_CACHE_MAX_ENTRIES", "500"));
    
    /* Used to cache the unit names, 500 is the default entries limit, override by setting
     * property UNIT_SYNC_NAME_CACHE_MAX_ENTRIES */
    private static Map m_mapUnitNames = Collections.synchronizedMap(new LinkedHashMap(UNIT_SYNC_NAME_CACHE_MAX_ENTRIES + 1, 0.75f, true) {
        public boolean removeEldestEntry(Map.Entry eldest) {
            return size() > UNIT_SYNC_NAME_CACHE_MAX_ENTRIES;
        }});    
    
    /* Max number of recently inserted units that may be tracked at one time */
    private static final int UNIT_SYNC_RECENTLY_INSERTED_MAX_ENTRIES = 
    	Integer.parseInt(System.getProperty("UNIT_SYNC_RECENTLY_INSERTED_MAX_ENTRIES", "250"));
    
    /* Tracks the insert time of new units so that a database update arriving
     * right after an insert can be ignored.
     * 250 is the default entries limit, override by setting property 
     * UNIT_SYNC_RECENTLY_INSERTED_MAX_ENTRIES */
    private static Map m_mapRecentlyInserted = Collections.synchronizedMap(new LinkedHashMap(UNIT_SYNC_RECENTLY_INSERTED_MAX_ENTRIES + 1, 0.75f, true) {
        public boolean removeEldestEntry(Map.Entry eldest) {
            return size() > UNIT_SYNC_RECENTLY_INSERTED_MAX_ENTRIES;
        }});
    
    /* How many milliseconds since the time the unit was inserted, to determine if 
     * it was "recently inserted"  */
    private static final long UNIT_SYNC_RECENTLY_INSERTED_TIME =
    	Long.parseLong(System.getProperty("UNIT_SYNC_RECENTLY_INSERTED_TIME", "1000"));

    /**
     * Constructor, private to disallow instantiation
     */
    private UnitSyncController() {    
    }
    
    /**
     * Called to handle the actual UnitSyncInfo information so further processing
     * can occur. The processing will be done by another thread.
     * 
     * @param usi information received
     */
    public static void handleUnitSyncInfo(UnitSyncInfo usi) {
        if (usi == null) {
            return;
        }
        
        if (usi.getType() == 2) {
            handleTopologyChange(usi);
        }
        else if (usi.getType() == 1) {
            handleNameChange(usi);
        }
        else if (usi.getType() == 3) {
            handleSyncHints(usi);
        }
        else if (usi.getType() == 4) {
            handleDbaseUpdate(usi);
        }
        else if (usi.getType() == 6) {
            handleDbaseInsert(usi);
        }
        else if (usi.getType() == 7) {
            handleAggStatusChange(usi);
        }
        else { 
            Trace.logError(TRACE_CONTEXT, "Invalid UnitSyncInfo type received so ignoring, type=" + usi.getType());    
        }
    }

    /**
     * This is called when a topology change occurs
     * 
     * @param usi info received
     */
    private static void handleTopologyChange(UnitSyncInfo usi) {
        // make sure it's a topology change event
        if (usi.getType() != 2) {
            return;
        }
        
        long lUnitOid = usi.getUnitOid();
        Trace.logInfo(TRACE_CONTEXT, "Processing a topology change for OID=" + lUnitOid);

        if (isWorkPending(usi)) {
            // work is pending so don't queue another object to be processed
            Trace.logInfo(TRACE_CONTEXT, "Topology work is already pending, ignoring sync info for OID=" + lUnitOid);
            return;
        }

        queueWork(usi);
    }
    
    /**
     * This is called when a unit name change occurs
     * 
     * @param usi info received
     */
    private static void handleNameChange(UnitSyncInfo usi) {
        // make sure it's a unit name change event
        if (usi.getType() != 1) {
            return;
        }
        
        long lUnitOid = usi.getUnitOid();
        Trace.logInfo(TRACE_CONTEXT, "Processing a name change for OID=" + lUnitOid);

        if (isWorkPending(usi)) {
            // work is pending so don't queue another object to be processed
            Trace.logInfo(TRACE_CONTEXT, "Name change work is already pending, ignoring sync info for OID=" + lUnitOid);
            return;
        }

        queueWork(usi);
    }
    
    /**
     * This is called when the appliance sends sync hints
     * 
     * @param usi info received
     */
    private static void handleSyncHints(UnitSyncInfo usi) {
        // make sure it's a sync hints event
        if (usi.getType() != 3) {
            return;
        }
        
        long lUnitOid = usi.getUnitOid();
        Trace.logInfo(TRACE_CONTEXT, "Processing sync hints for OID=" + lUnitOid);

        // compare the sync hints we just received so see if they've been changed 
        boolean bNameChange = false;
        boolean bTopologyChange = false;
        
        String szNewNameChangeIndicator = usi.getNameChangeIndicator();
        String szNewTopologyChangeIndicator = usi.getTopologyChangeIndicator();
        Trace.logInfo(TRACE_CONTEXT, "Sync hints, read change indicator values for OID=" + lUnitOid + 
                ", name change indicator=" + szNewNameChangeIndicator +
                ", topology change indicator=" + szNewTopologyChangeIndicator);
        
        // get the cached values
        SyncHints shCached =
            (SyncHints)m_mapSyncHints.get(Long.toString(lUnitOid));
        
        if (shCached == null) {
            Trace.logInfo(TRACE_CONTEXT, "Caching new sync hints for OID=" + lUnitOid);
            
            // no previous values cached so we'll assume both have changed
            SyncHints shNew = 
                new SyncHints(lUnitOid, szNewNameChangeIndicator, szNewTopologyChangeIndicator);
            m_mapSyncHints.put(Long.toString(lUnitOid), shNew);
            
            bNameChange = true;
            bTopologyChange = true;
        }
        else {
            String szCachedNameChangeIndicator = shCached.getNameChangeIndicator();
            String szCachedTopologyChangeIndicator = shCached.getTopologyChangeIndicator();
            Trace.logInfo(TRACE_CONTEXT, "Sync hints, cached change indicator values for OID=" + lUnitOid + 
                    ", name change indicator=" + szCachedNameChangeIndicator +
                    ", topology change indicator=" + szCachedTopologyChangeIndicator);

            // compare received and cached values
            if (!szNewNameChangeIndicator.equals(szCachedNameChangeIndicator)) {
                bNameChange = true;
                shCached.setNameChangeIndicator(szNewNameChangeIndicator);
            }
            if (!szNewTopologyChangeIndicator.equals(szCachedTopologyChangeIndicator)) {
                bTopologyChange = true;
                shCached.setTopologyChangeIndicator(szNewTopologyChangeIndicator);
            }
        }

        if (bTopologyChange) {
            UnitSyncInfo usiTopologyChange = 
                new UnitSyncInfo(lUnitOid, 2, 2, null, false);
            
            if (!isWorkPending(usiTopologyChange)) {
                queueWork(usiTopologyChange);
            }
            else {
                // work is pending so don't queue another object to be processed
                Trace.logInfo(TRACE_CONTEXT, "Topology change work is already pending, ignoring sync info for OID=" + lUnitOid);
            }
        }
        
        if (bNameChange) {
            UnitSyncInfo usiNameChange = 
                new UnitSyncInfo(lUnitOid, 1, 2, null, false);

            if (!isWorkPending(usiNameChange)) {
                queueWork(usiNameChange);
            }
            else {
                // work is pending so don't queue another object to be processed
                Trace.logInfo(TRACE_CONTEXT, "Name change work is already pending, ignoring sync info for OID=" + lUnitOid);
            }
        }
    }
    
    /**
     * This is called when a unit dbase update occurs
     * 
     * @param usi info received
     */
    private static void handleDbaseUpdate(UnitSyncInfo usi) {
        // make sure it's a database update event
        if (usi.getType() != 4) {
            return;
        }
        
        long lUnitOid = usi.getUnitOid();
        Trace.logInfo(TRACE_CONTEXT, "Processing a database update for OID=" + lUnitOid);
        
        if (wasRecentlyInserted(usi.getUnitOid())) {
            Trace.logInfo(TRACE_CONTEXT, "Insert recently occurred, ignoring database update for OID=" + lUnitOid);
            return;
        }
        
        // treat this as a TYPE_NAME_CHANGE_IN_DBASE
        UnitSyncInfo usiNameChange =
            new UnitSyncInfo(lUnitOid, 5, 
                    usi.getSource(), usi.getDiscoveredUnit(), usi.isFullDiscover());

        if (isWorkPending(usiNameChange)) {
            // work is pending so don't queue another object to be processed
            Trace.logInfo(TRACE_CONTEXT, "Database update work is already pending, ignoring sync info for OID=" + lUnitOid);
            return;
        }
        
        queueWork(usiNameChange);
    }
    
    /**
     * This is called when a unit dbase insert occurs
     * 
     * @param usi info received
     */
    private static void handleDbaseInsert(UnitSyncInfo usi) {
        // make sure it's a database insert event
        if (usi.getType() != 6) {
            return;
        }
        
        long lUnitOid = usi.getUnitOid();
        Trace.logInfo(TRACE_CONTEXT, "Processing a database insert for OID=" + lUnitOid);
        queueRecentlyInserted(usi.getUnitOid());
        queueWork(usi);
    }
    
    /**
     *  This is for Aggregation, currently nothing is done
     * 
     * @param usi info received
     */
    private static void handleAggStatusChange(UnitSyncInfo usi) {
        
    }
    
    /**
     * Formats and logs the auto name push event.
     * 
     * @param usr
     * @param appliance
     * @param targetDevice
     */
    private static void logAutoNamePushEvent(UnitSyncResults usr, Unit appliance, Unit targetDevice) {
        String szConnPaths = "";

        Iterator iter = usr.getResults().iterator();
        while (iter.hasNext()) {
            UnitSyncActionResult usar = (UnitSyncActionResult)iter.next();

            // only format the successes
            if (usar.isSuccessful()) {
                ConnectionPath cp = usar.getConnectionPath();
                if (cp != null) {
                    szConnPaths += cp.getDisplayNameWithoutTarget();
                    
                    if (iter.hasNext()) {
                        szConnPaths += '\0';
                    }
                }
            }
        }

        AuditLogService.logUnit(AuditEvent.EVENT_UNIT_STATUS_AUTO_NAME_PUSH, appliance, 
                new String[] { appliance.getName(), targetDevice.getName(), szConnPaths });
    }
    
    /**
     * Formats and logs the auto name pull event.
     * 
     * @param usr
     * @param appliance
     */
    private static void logAutoNamePullEvent(UnitSyncResults usr, Unit appliance) {
        try {
            String szNameList = "";
            
            Iterator iter = usr.getResults().iterator();
            while (iter.hasNext()) {
                UnitSyncActionResult usar = (UnitSyncActionResult)iter.next();

                // only format the successes
                if (usar.isSuccessful()) {
                    Unit targetDevice = Unit.find(usar.getUnitOid());
                    if (targetDevice != null) {
                        szNameList += targetDevice.getName();
                    
                        if (iter.hasNext()) {
                            szNameList += '\0';
                        }
                    }
                }
            }
            
            AuditLogService.logUnit(AuditEvent.EVENT_UNIT_STATUS_AUTO_NAME_PULL, appliance, 
                    new String[] { appliance.getName(), szNameList });
        }
        catch (SQLException sqle) {
            Trace.logError(TRACE_CONTEXT, "Database error", sqle);
        }
    }  
    
    /**
     * Formats and logs the auto topology event.
     * 
     * @param usr
     * @param appliance
     */
    private static void logAutoTopologyEvent(UnitSyncResults usr, Unit appliance) {
        int nAddedTargets = 0;
        int nDeletedTargets = 0;
        int nAddedCascades = 0;
        int nDeletedCascades = 0;
        int nDeletedConnections = 0;
        int nAddedConnections = 0;

        Iterator iter = usr.getResults().iterator();
        while (iter.hasNext()) {
            UnitSyncActionResult usar = (UnitSyncActionResult)iter.next();

            // only format the successes
            if (usar.isSuccessful()) {
                switch (usar.getActionId()) {

                case 1:
                case 2:
                    nAddedConnections++;
                    break;

                case 3:
                    nAddedTargets++;
                    break;

                case 4:
                    nAddedCascades++;
                    break;

                case 101:
                case 102:
                    nDeletedConnections++;
                    break;

                case 103:
                    nDeletedTargets++;
                    break;

                case 104:
                    nDeletedCascades++;
                    break;
                }
            }
        }

        AuditLogService.logUnit(AuditEvent.EVENT_UNIT_STATUS_AUTO_TOPOLOGY, appliance, 
                new String[] { appliance.getName(), Integer.toString(nAddedTargets),
                        Integer.toString(nDeletedTargets), 
                        Integer.toString(nAddedCascades), Integer.toString(nDeletedCascades), 
                        Integer.toString(nAddedConnections), Integer.toString(nDeletedConnections) });
    }

    /**
     * Called to place some information in a queue to be processed by the unit sync workers.
     * 
     * @param usi contains the actual information to be processed
     */
    private static void queueWork(UnitSyncInfo usi) {
        String szKey = getPendingWorkKey(usi);
        m_mapPendingWork.put(szKey, usi);

        // place in work queue
        m_threadpoolUnitSyncWorkers.queueRunnableTask(new UnitSyncInfoProcessing(usi));
    }

    /**
     * This is called to determine if work is pending in the system.  The work is considered
     * pending until it reaches the UnitSyncInfoProcessing class and handles or ignores the
     * work request.
     * 
     * @param usi contains information about the type of work to be processed
     * @return true if some work already exists to process this otherwise false
     */
    private static boolean isWorkPending(UnitSyncInfo usi) {
        String szKey = getPendingWorkKey(usi);
        return m_mapPendingWork.containsKey(szKey);
    }

    /**
     * This returns key used to find the pending work for this object.
     * 
     * @param usi the information used to find the pending work for this object
     * @return the key to be used by the hashmap to find the object
     */
    private static String getPendingWorkKey(UnitSyncInfo usi) {
        String szKey = Long.toString(usi.getUnitOid()) + "." + usi.getType();
        return szKey;
    }

    /**
     * Called to remove the pending work from the map once it has been processed.
     * 
     * @param usi the information used to find the pending work for this object
     */
    private static void removePendingWork(UnitSyncInfo usi) {
        String szKey = getPendingWorkKey(usi);
        m_mapPendingWork.remove(szKey);
    }
    
    /**
     *  Called to place the name in the cache next to the OID.
     *  @param lOid OID to be associated with  name
     *  @param szName associated with this OID
     */
    private static void queueName(long lOid, String szName) {
        String szKey = Long.toString(lOid);
    	m_mapUnitNames.put(szKey, szName);
    }
    
    /**
     *  Called to return the name cached for this OID
     *  @param lOid represents the OID to be looked up
     *  @return name pulled from cache
     */
    private static String getCachedName(long lOid) {
        String szKey = Long.toString(lOid);
    	return (String)m_mapUnitNames.get(szKey);
    }
    
    /**
     *  Called to remove any sync hints associated with the OID (on delete)
     *  @param lOid the OID to remove the sync hints corresponding to 
     */
    public static void removeSyncHints(long lOid) {
        String szKey = Long.toString(lOid);
        m_mapSyncHints.remove(szKey);
    }
    
    /**
     * Called to remove unit name associated with the OID
     * @param lOid id to remove
     */
    public static void removeUnitName(long lOid) {
        String szKey = Long.toString(lOid);
        m_mapUnitNames.remove(szKey);
    }
    
    /**
     * Used to cache the new unit oid and time inserted
     * @param lUnitOid true oid of the new unit
     */
    private static void queueRecentlyInserted(long lUnitOid) {
        String szKey = Long.toString(lUnitOid);
        m_mapRecentlyInserted.put(szKey, new Long(System.currentTimeMillis()));
    }
    
    /**
     * Used to determine if an insert occurred in the recent past, defined by UNIT_SYNC_RECENTLY_INSERTED_TIME
     * @param lUnitOid true oid of the unit in question
     * @return true if the unit was inserted in the past UNIT_SYNC_RECENTLY_INSERTED_TIME ms, else false
     */
    private static boolean wasRecentlyInserted(long lUnitOid) {
        String szKey = Long.toString(lUnitOid);
        
        Long longInsertedTime = (Long)m_mapRecentlyInserted.get(szKey);
        if (longInsertedTime != null) {
            m_mapRecentlyInserted.remove(szKey);
            long lElapsedTime = System.currentTimeMillis() - longInsertedTime.longValue();
            
            if (lElapsedTime <= UNIT_SYNC_RECENTLY_INSERTED_TIME) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * This is called to determine if the unit belongs to this dsview server.
     * 
     * @param unit info
     * @return true if the unit belongs to this dsview server otherwise false
     */
    private static boolean isAssociatedWithThisDsviewServer(Unit unit) {
        try {
            DSViewServer dsviewServer = DSViewServer.getThisServer();
            if ((dsviewServer == null) || (dsviewServer.getRole() == 0)) {
                // this dsview server doesn't exist or isn't operational so don't check the unit
                Trace.logInfo(TRACE_CONTEXT, "The DSView server is not operational");
                return false;
            }
            
            if (unit.getDSViewServer().getOid() == dsviewServer.getOid()) {
                // the unit belongs to this dsview server
                return true;
            }
        }
        catch (SQLException sqle) {
            Trace.logError(TRACE_CONTEXT, "Database error", sqle);
        }      
        
        return false;
    }
    
    /**
     * UnitSyncInfoProcessing determines what type of processing needs to be performed on
     * queued unit sync information.
     */
    private static class UnitSyncInfoProcessing implements Runnable {
        private UnitSyncInfo m_usi;
        
        /**
         * Constructor.
         * 
         * @param usi 
         */
        public UnitSyncInfoProcessing(UnitSyncInfo usi) {
            m_usi = usi;
        }
        
        /**
         * Dispatches the queued sync info to the matching operation and then
         * clears its pending work entry.
         */
        public void run() {
            try {
                // since this has come from a trap, we need to pause before we pick up unit information to let
                // things settle down on the appliance side
                if (m_usi.getSource() == 1) {
                    try {
                        Trace.logInfo(TRACE_CONTEXT, "Delaying before processing sync info for OID=" + m_usi.getUnitOid());
                        Thread.sleep(UNIT_SYNC_TRAP_PROCESSING_DELAY);
                    }
                    catch (InterruptedException ie) {
                        return;
                    }
                }
                
                if (m_usi.getType() == 2) {
                    performAutoTopologyOperation();
                    return;
                }
                else if (m_usi.getType() == 1) {
                	performAutoNamePullOperation();
                    return;
                }
                else if (m_usi.getType() == 5) {
                	performAutoNamePushOperation();
                    return;
                }
                else if (m_usi.getType() == 6) {
                    Unit unit = getUnitToPerformOperationOn();
                    // check for appliance
                    try {
    	                if (unit != null && !unit.isAppliance()) {
    	                    Trace.logInfo(TRACE_CONTEXT,
    	                            "Handling TYPE_DBASE_INSERT in UnitSyncInfoProcessing for unit name=" + unit.getName() +
    	                            " ,by adding the unit name to name queue");
    	                    queueName(unit.getOid(), unit.getName());
    	                }
                    } catch (SQLException sqle) {
                        // database errors are ignored here
                    }
                }
            }
            finally {
                removePendingWork(m_usi);
            }
        }
        
        /**
         * Performs the auto topology update operation on the unit.
         */
        private void performAutoTopologyOperation() {
            if (!UnitSyncGlobalSettingsHelper.isAutoTopologyUpdateEnabled()) {
                Trace.logInfo(TRACE_CONTEXT, "Auto Topology Update is not enabled, ignoring sync info for unit OID=" + m_usi.getUnitOid());
                return;
            }
            
            Unit unit = getUnitToPerformOperationOn();
            if (unit == null) {
                return;
            }

            Trace.logInfo(TRACE_CONTEXT,
                    "Handling TYPE_TOPOLOGY_CHANGE_IN_APPLIANCE in UnitSyncInfoProcessing for unit=" + unit.getName());

            if (!isAssociatedWithThisDsviewServer(unit)) {
                Trace.logInfo(TRACE_CONTEXT, "The unit does not belong to this DSView server, skipping appliance="
                        + unit.getName());
                return;
            }

            if (unit.getMigrationStatus() == 1) {
                Trace.logInfo(TRACE_CONTEXT, "Needs migration, skipping appliance=" + unit.getName());
                return;
            }

            HashMap hm = new HashMap();
            hm.put("unitSyncInfo", m_usi);
            UnitSyncResults usr = performOperation("AutoTopologyUpdate", hm, unit);
            if (usr != null && usr.getTotalSuccessful() > 0) {
                logAutoTopologyEvent(usr, unit);
            } else {
                Trace.logInfo(TRACE_CONTEXT, "No results for autotopology update operation for OID=" + unit.getOid());
            }
        }
        /**
         * Performs the auto name pull operation on the appliance.
         */
        private void performAutoNamePullOperation() {
            if (!UnitSyncGlobalSettingsHelper.isAutoNamePullEnabled()) {
                Trace.logInfo(TRACE_CONTEXT, "Auto name pull is not enabled, ignoring sync info for unit OID=" + m_usi.getUnitOid());
                return;
            }
            
            Unit unit = getUnitToPerformOperationOn();
            if (unit == null) {
                return;
            }

            Trace.logInfo(TRACE_CONTEXT,
                    "Handling TYPE_NAME_CHANGE_IN_APPLIANCE in UnitSyncInfoProcessing for unit=" + unit.getName());

            if (!isAssociatedWithThisDsviewServer(unit)) {
                Trace.logInfo(TRACE_CONTEXT, "The unit does not belong to this DSView server, skipping appliance="
                        + unit.getName());
                return;
            }

            if (unit.getMigrationStatus() == 1) {
                Trace.logInfo(TRACE_CONTEXT, "Needs migration, skipping appliance=" + unit.getName());
                return;
            }

            HashMap hm = new HashMap();
            hm.put("unitSyncInfo", m_usi);
            UnitSyncResults usr = performOperation("AutoNamePull", hm, unit);
            if (usr != null && usr.getTotalSuccessful() > 0) {
                logAutoNamePullEvent(usr, unit);
            } else {
                Trace.logInfo(TRACE_CONTEXT, "No results for auto name pull operation for OID=" + unit.getOid());
            }
        }
        
        /**
         * Pushes a changed unit name to the user-side appliances found on its
         * connection paths.
         */
        private void performAutoNamePushOperation() {
        	try {
	            if (!UnitSyncGlobalSettingsHelper.isAutoNamePushEnabled()) {
	                Trace.logInfo(TRACE_CONTEXT, "Auto name push is not enabled, ignoring sync info for unit OID=" + m_usi.getUnitOid());
	                return;
	            }

	            Unit unit = getUnitToPerformOperationOn();
	            if (unit == null) {
	                return;
	            }
	
	            Trace.logInfo(TRACE_CONTEXT,
	                    "Handling TYPE_NAME_CHANGE_IN_DBASE in UnitSyncInfoProcessing for unit=" + unit.getName());
	
	            if (!isAutoNamePushRequired(unit)) {
	                Trace.logInfo(TRACE_CONTEXT, "Auto name push is not required for unit=" + unit.getName());
	                return;
	            }

	            // cache the name so an unchanged name is not pushed again
	            queueName(unit.getOid(), unit.getName());	            
	            
	            Trace.logInfo(TRACE_CONTEXT, "Auto name push is required for unit=" + unit.getName());
	            
	            List connPathList = UnitSyncNameHelper.getAutoNamePushConnPaths(m_usi.getUnitOid());
	            if ((connPathList == null) || (connPathList.isEmpty())) {
	                Trace.logInfo(TRACE_CONTEXT, "No connection paths were found");
	                return;
	            }
	            
	            // go through the list of connection paths to determine the user-side units
	            // and to ensure that they are valid for communication with this dsview server
	            HashMap hmUserSideUnitConnPaths = new HashMap();
	            Iterator iterConnPaths = connPathList.iterator();
	            while (iterConnPaths.hasNext()) {
	                ConnectionPath cp = (ConnectionPath)iterConnPaths.next();
	                Unit unitUserSide = cp.getUserSideUnit();
	                if (unitUserSide == null) {
	                    continue;
	                }
	                
	                // make sure that the appliance belongs to this dsview server
	                if (!isAssociatedWithThisDsviewServer(unitUserSide)) {
	                    Trace.logInfo(TRACE_CONTEXT, "The unit does not belong to this DSView server, skipping appliance=" + 
	                            unitUserSide.getName());
	                    continue;
	                }

	                // make sure that this appliance doesn't need a migration
	                if (unitUserSide.getMigrationStatus() == 1) {
	                    Trace.logInfo(TRACE_CONTEXT, "Needs migration, skipping appliance=" + unitUserSide.getName());
	                    continue;
	                }
	
	                // organize the specific paths associated with the user-side units
	                List connPathsForUnit = (List)hmUserSideUnitConnPaths.get(Long.toString(unitUserSide.getOid()));
	                if (connPathsForUnit == null) {
	                    connPathsForUnit = new ArrayList();
	                }
	                connPathsForUnit.add(cp);
	                hmUserSideUnitConnPaths.put(Long.toString(unitUserSide.getOid()), connPathsForUnit);
	            }
	            
	            Iterator iter = hmUserSideUnitConnPaths.entrySet().iterator();
	            while (iter.hasNext()) {
	                Map.Entry me = (Map.Entry)iter.next();
	                
	                String szOid = (String)me.getKey();
	                List list = (List)me.getValue();
	                
	                HashMap hmOperationParams = new HashMap();
	                hmOperationParams.put("applianceOid", szOid);
	                hmOperationParams.put("connPathsInDatabase", list);
	                
	                ConnectionPath cp = (ConnectionPath)list.get(0);
	                Unit appliance = cp.getUserSideUnit();
	                String szOperation = "AutoNamePush";
	
	                UnitSyncResults usr = performOperation(szOperation, hmOperationParams, appliance);
	                if (usr != null && usr.getTotalSuccessful() > 0) {
	                    logAutoNamePushEvent(usr, appliance, unit);
	                } else {
	                    Trace.logInfo(TRACE_CONTEXT, "No results for auto name push operation for OID=" + unit.getOid());
	                }
	            }
        	} catch (SQLException sqle) {
                Trace.logError(TRACE_CONTEXT, "Database error", sqle);
            }
        }
        
        /**
         * This is called to perform a unit sync operation through the unit's controlling NMM.
         * 
         * @param szOperation the operation to perform (ex AutoTopologyUpdate, AutoNamePull, ...)
         * @param map contains information for the operation (see UnitSyncFeatureInterface.performOperation method)
         * @param unit describes the unit to perform this operation on
         * @return the results of performing this operation
         */
        private UnitSyncResults performOperation(String szOperation, Map map, Unit unit) {
            try {
                // get a pointer to the appliance
                Nmm nmm = unit.getControllingNmm();
                if (nmm == null) {
                    return null;
                }

                // get a pointer to the appliance's unitsync feature interface
                UnitSyncFeatureInterface usfi = 
                    (UnitSyncFeatureInterface)nmm.getFeatureInterface("UnitSync");
                if (usfi == null) {
                    return null;
                }

                UnitSyncResults usr = (UnitSyncResults)usfi.performOperation(szOperation, map);
                return usr;
            }
            catch (NmmOperationException noe) {
                Trace.logInfo(TRACE_CONTEXT, szOperation + " failed for " + unit.getName());
            }      
            
            return null;
        }
        
        /**
         * This determines if a name push is required for this unit.
         * 
         * @param unit to determine if the name needs to be pushed
         * @return true if a push is required
         * @throws SQLException
         */
        private boolean isAutoNamePushRequired(Unit unit) throws SQLException {
            // don't do a name push for an appliance
            if (unit.isAppliance()) {
                return false;
            }
            
            // if the queue is keeping track of this, and the name has not changed, don't do name push
            String szCachedName = getCachedName(unit.getOid());
            if (szCachedName != null && szCachedName.equals(unit.getName())) {
                return false;
            }
            
            return true;
        }
        
        /**
         * This pulls unit information from the database based on the OID
         * provided in the unit sync information.
         * 
         * @return unit details
         */
        private Unit getUnitToPerformOperationOn() {
            Unit unit = null;
            
            try {
                unit = Unit.find(m_usi.getUnitOid());
            }
            catch (SQLException sqle) {
                Trace.logError(TRACE_CONTEXT, "Database error", sqle);
            }
            
            return unit;
        }
    }

    /**
     * This class contains the change indicators provided by the appliance that determine
     * if information on the appliance has changed.
     */
    private static class SyncHints {
        private long m_lUnitOid = 0;
        private String m_szTopologyChangeIndicator = null;
        private String m_szNameChangeIndicator = null;
        
        /**
         * Constructor
         */
        public SyncHints(long lUnitOid, String szNameChangeIndicator, String szTopologyChangeIndicator) {
            m_lUnitOid = lUnitOid;
            m_szNameChangeIndicator = szNameChangeIndicator;
            m_szTopologyChangeIndicator = szTopologyChangeIndicator;
        }

        /** 
         * Returns the appliance OID. 
         * 
         * @return appliance OID
         */
        public long getUnitOid() { 
            return m_lUnitOid; 
        }
        
        /** 
         * Returns the name change indicator retrieved from the appliance.
         * 
         * @return name change indicator
         */
        public String getNameChangeIndicator() { 
            return m_szNameChangeIndicator; 
        }
        
        /** 
         * Returns the topology change indicator retrieved from the appliance.
         * 
         * @return topology change indicator
         */
        public String getTopologyChangeIndicator() { 
            return m_szTopologyChangeIndicator; 
        }

        /** 
         * Sets the name change indicator retrieved from the appliance.
         * @param szNameChangeIndicator 
         */
        public void setNameChangeIndicator(String szNameChangeIndicator) { 
            m_szNameChangeIndicator = szNameChangeIndicator; 
        }
        
        /** 
         * Sets the topology change indicator retrieved from the appliance.
         * @param szTopologyChangeIndicator 
         */
        public void setTopologyChangeIndicator(String szTopologyChangeIndicator) { 
            m_szTopologyChangeIndicator = szTopologyChangeIndicator; 
        }
    }
}
