package com.valtarex.dsview.server.service.unitstatus;

import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.Status;
import com.valtarex.dsview.server.service.StatusListener;
import com.valtarex.dsview.server.service.StatusSvc;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.TrapStatusFeatureInterface;
import com.valtarex.dsview.server.service.trap.SnmpTrapService;
import com.valtarex.dsview.server.service.trap.TrapEvent;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncController;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncInfo;
import com.valtarex.dsview.server.util.ThreadPool;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.protocols.asmp.AnonymousAsmpConnectionPool;
import com.valtarex.protocols.asmp.ThreadAsmpSession;

import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * UnitStatusService is responsible for monitoring the state of the units in the DSView
 * environment. It monitors all the transient events such as Traps, Sessions and other
 * connections and updates unit status objects.
 */
public class UnitStatusService extends ThreadContinuous implements Observer, ModelListener,
      StatusListener
{
   private static final String TRACE_CONTEXT = "UnitStatusService";

   private static UnitStatusService m_ussInstance = null;

   private UnitStatusPoller m_unitStatusPoller = null;

   private long m_lLastServerCheck = 0L;

   private boolean m_bUnitStatusServicePropertiesChanged = false;

   private boolean m_bUnitStatusServiceSuspended = true;

   private static final long UNIT_STATUS_SLEEP = Long.parseLong(System.getProperty(
         "UNIT_STATUS_SLEEP", Long.toString(10 * 1000)));

   private static final int UNIT_STATUS_WORKERS = Integer.parseInt(System.getProperty(
         "UNIT_STATUS_WORKERS", "5"));

   private static ThreadPool m_threadpoolStatusWorkers = new ThreadPool("UnitStatusWorker",
         UNIT_STATUS_WORKERS);

   // names of unit status poller properties in database
   public static final String POLLING_CONTROL_PROPERTY = "PollingControl";

   public static final String POLLERS_COUNT_PROPERTY = "NumberOfPollers";

   public static final String TIME_BETWEEN_POLL_CYCLES_PROPERTY = "TimeBetweenCycles";

   public UnitStatusService()
   {
      super(UNIT_STATUS_SLEEP);
      Trace.logInfo(TRACE_CONTEXT, "Created");
      setPriority(Thread.MIN_PRIORITY);
      setDaemon(true);
      setName("Unit Status Service");
      Trace.logInfo(TRACE_CONTEXT, "Started");
      Unit.addModelListener(this);
      UnitConnection.addModelListener(this);
      StatusSvc.addListener(this);
   }

   // close the thread pool and stop unit polling thread
   protected void cleanup()
   {
      if(m_threadpoolStatusWorkers != null)
      {
         m_threadpoolStatusWorkers.close();
      }
      stopUnitPoller();
      Trace.logInfo(TRACE_CONTEXT, "Stopped");
   }

   protected void registerForNotification()
   {
      if(Trace.isTraceEnabled())
      {
         Trace.logInfo(TRACE_CONTEXT, "Registering for Notification");
      }
      Settings.addModelListener(this);
      SnmpTrapService.addObserver(this, true);
      AnonymousAsmpConnectionPool.addObserver(this);
   }

   protected void unregisterForNotification()
   {
      if(Trace.isTraceEnabled())
      {
         Trace.logInfo(TRACE_CONTEXT, "Unregistering for Notification");
      }
      Settings.removeModelListener(this);
      SnmpTrapService.deleteObserver(this);
      AnonymousAsmpConnectionPool.deleteObserver(this);
   }

   protected void performTask()
   {
      if(Trace.isTraceEnabled())
      {
         Trace.logInfo(TRACE_CONTEXT, "Performing periodic monitoring of Server/Database");
      }
      // Re-checks the server role only when the database reports a state change newer than the
      // last check; between changes each cycle only looks at the properties-changed flag.
      if(m_lLastServerCheck < DSViewDatabase.getLastStateChange())
      {
         // need to suspend and resume Unit Status Service based on the server role
         DSViewServer dsviewServer = DSViewServer.getThisServer();
         if(dsviewServer == null)
         {
            m_bUnitStatusServiceSuspended = true;
            stopUnitPoller();
            unregisterForNotification();
            return;
         }
         // The timestamp is recorded only once a server object exists, so a missing server keeps
         // the role check running on every cycle until one appears.
         m_lLastServerCheck = System.currentTimeMillis();
         // role 0: unaffiliated server
         if(dsviewServer.getRole() == 0)
         {
            Trace.logInfo(TRACE_CONTEXT, "Server UNAFFILIATED. Status Services Suspended.");
            m_bUnitStatusServiceSuspended = true;
            stopUnitPoller();
            unregisterForNotification();
            return;
         }
         // we are the primary or backup server, make sure we are registered for notifications
         if(m_bUnitStatusServiceSuspended)
         {
            Trace.logInfo(TRACE_CONTEXT, "Server PRIMARY/BACKUP. Status Services Active.");
            m_bUnitStatusServiceSuspended = false;
            UnitStatusHelper.loadDefaults();
            registerForNotification();
            // Forces the polling block below to run in this same cycle, so the poller is started
            // or stopped right after the service resumes.
            m_bUnitStatusServicePropertiesChanged = true;
         }
      }
      // make sure polling is supposed to be running
      if(m_bUnitStatusServicePropertiesChanged)
      {
         // The flag is cleared before the settings are read, so a settings event that arrives
         // while this block runs sets it again and is reviewed next cycle rather than lost.
         m_bUnitStatusServicePropertiesChanged = false;
         Trace.logInfo(TRACE_CONTEXT, "Unit Status Service Properties have changed.");
         // Its possible that the properties have changed; start, stop, update the poller ...
         if(UnitStatusHelper.isPollingEnabled())
         {
            if(m_unitStatusPoller == null)
            {
               Trace.logInfo(TRACE_CONTEXT, "Starting Polling Task.");
               startUnitPoller();
            }
            else
            {
               Trace.logInfo(TRACE_CONTEXT, "Informing poller that properties have changed");
               m_unitStatusPoller.pollingSettingsChanged();
            }
         }
         else
         {
            Trace.logInfo(TRACE_CONTEXT, "Stopping Polling Task if necessary.");
            stopUnitPoller();
         }
      }
   }

   private void stopUnitPoller()
   {
      if(m_unitStatusPoller == null)
      {
         Trace.logInfo(TRACE_CONTEXT, "Unit Status Poller is already stopped!!!!");
         return;
      }
      // The field is cleared before stop is called, so a start request that follows sees no poller
      // and creates a new one.
      UnitStatusPoller tmpPoller = m_unitStatusPoller;
      m_unitStatusPoller = null;
      tmpPoller.stop();
   }

   private void startUnitPoller()
   {
      if(m_unitStatusPoller != null)
      {
         Trace.logError(TRACE_CONTEXT, "Unit Status Poller is already running!!!!");
         return;
      }
      m_unitStatusPoller = new UnitStatusPoller();
   }

   public void update(Observable observable, Object obj)
   {
      // have a trap received or asmp session alert
      if(obj == null)
      {
         Trace.logInfo(TRACE_CONTEXT, "Null object passed on update.");
         return;
      }
      if(Trace.isTraceEnabled())
      {
         Trace.logInfo(TRACE_CONTEXT, "Received status notification with - " + obj.toString());
      }
      // Make sure the UnitStatusWorker is running and efficently handles processing
      // of these receive traps or connection failures.
      if(obj instanceof TrapEvent)
      {
         TrapEvent trapEvent = (TrapEvent)obj;
         // Trap and session work is handed to the shared worker pool so the notifying thread is
         // not held while the unit and its NMM are looked up.
         m_threadpoolStatusWorkers.queueRunnableTask(new TrapProcessing(trapEvent));
      }
      else if(obj instanceof ThreadAsmpSession)
      {
         ThreadAsmpSession asmpSession = (ThreadAsmpSession)obj;
         m_threadpoolStatusWorkers.queueRunnableTask(new AsmpSessionProcessing(asmpSession));
      }
      else
      {
         Trace.logInfo(TRACE_CONTEXT, "Unexpected object passed. " + obj.toString());
      }
   }

   // Hint types as defined by the InternalHint class. A hint can be submitted to
   // the unit status service to indicate that something has changed somewhere in the system
   // and the status for a unit needs to be updated.

   // add hint from another process about the status of a unit
   public static void addHint(UnitStatus unitStatus)
   {
      // Hints that arrive before Startup or after Shutdown are dropped, not queued.
      if(m_ussInstance == null)
      {
         // the service is not running; we can ignore all hints!
         Trace.logInfo(TRACE_CONTEXT, "Unit Status Serivce not available. Discarding Hint.");
         return;
      }
      if(unitStatus == null)
      {
         Trace.logInfo(TRACE_CONTEXT, "Null hint passed.");
         return;
      }
      m_ussInstance.addHintInternal(InternalHint.UNIT_STATUS_CHANGE_HINT, unitStatus);
   }

   // add hint from an auditEvent from another process about sessions for units
   public static void addHint(AuditEvent auditEvent, X509Certificate x509Cert, long lOid,
         String szPreemptingUserName, String szTerminateReason, String sessionType)
   {
      if(m_ussInstance == null)
      {
         // the service is not running; we can ignore all hints!
         Trace.logInfo(TRACE_CONTEXT, "Unit Status Serivce not available. Discarding Hint.");
         return;
      }

      m_ussInstance.addHintInternal(auditEvent, x509Cert, lOid, szPreemptingUserName,
            szTerminateReason, sessionType);
   }

   private void addHintInternal(AuditEvent auditEvent, X509Certificate x509Cert, long lOid,
         String szPreemptingUserName, String szTerminateReason, String sessionType)
   {
      m_threadpoolStatusWorkers.queueRunnableTask(new SessionCertProcessing(auditEvent, x509Cert,
            lOid, szPreemptingUserName, szTerminateReason, sessionType));
   }

   // used to process hint and update status for units
   private void addHintInternal(int nHintType, Object oHintData)
   {
      // create a new task object with the data and submit for processing
      m_threadpoolStatusWorkers.queueRunnableTask(new HintProcessing(new InternalHint(nHintType,
            oHintData)));

   }

   public void statusUpdate(String szType, String szId, Status status)
   {
      // Only "session" status updates are forwarded; every other type is ignored here.
      if(szType.compareTo("session") == 0)
      {
         SessionMgmt.sessionUpdate(szId, status);
      }
   }

   public void modelEvent(Class clazz, long lOid, String szEvent)
   {
      if(clazz == Settings.class)
      {
         modelSettingsEvent(clazz, lOid, szEvent);
      }
      else if(clazz == Unit.class)
      {
         modelUnitEvent(clazz, lOid, szEvent);
      }
      else if(clazz == UnitConnection.class)
      {
         modelUnitConnectionEvent(clazz, lOid, szEvent);
      }
   }

   public void modelSettingsEvent(Class clazz, long lOid, String szEvent)
   {
      long lUnitStatusSettingsOid = UnitStatusHelper.getPropertiesOid();
      // Settings events for any other settings object are ignored; only the unit status properties
      // object marks the properties as changed.
      if(lUnitStatusSettingsOid != lOid) return;

      m_bUnitStatusServicePropertiesChanged = true;
      if(Trace.isTraceEnabled())
      {
         Trace.logInfo(TRACE_CONTEXT, "Settings Changed, review new settings");
      }
   }

   public void modelUnitEvent(Class clazz, long lOid, String szEvent)
   {
      // unit database object updated deleted insert
      if(szEvent.equals(ModelListener.EVENT_DELETE))
      {
         // remove the cached unit status and sessions object for the unit if exists
         if(UnitStatusController.getUnitStatusObject(lOid) != null)
         {
            // The status entry is removed only when a cached status object exists for the unit;
            // session and sync data are cleared either way.
            StatusSvc.removeStatus("unit", Long.toString(lOid));
         }
         SessionMgmt.removeSessions(lOid);
         // the unit is deleted; we can get rid of any associated data with it
         UnitSyncController.removeSyncHints(lOid);
         UnitSyncController.removeUnitName(lOid);
      }
      else if(szEvent.equals(ModelListener.EVENT_UPDATE))
      {
         // Update and insert events both pass the unit to the sync controller; they differ only in
         // the second argument (4 for update, 6 for insert).
         UnitSyncInfo usi = new UnitSyncInfo(lOid, 4, 3, null, false);
         UnitSyncController.handleUnitSyncInfo(usi);
      }
      else if(szEvent.equals(ModelListener.EVENT_INSERT))
      {
         UnitSyncInfo usi = new UnitSyncInfo(lOid, 6, 3, null, false);
         UnitSyncController.handleUnitSyncInfo(usi);
      }
   }

   public void modelUnitConnectionEvent(Class clazz, long lOid, String szEvent)
   {
      // unit connection updated or deleted in database
      if(szEvent.equals(ModelListener.EVENT_UPDATE) || szEvent.equals(ModelListener.EVENT_DELETE))
      {
         // check for cached status object; if found post a hint for processing
         if(UnitStatusController.getUnitConnectionStatusObject(lOid) == null) return;
         // Checked after the cache lookup, so connections with no cached status never reach this
         // point even while the service is stopped.
         if(m_ussInstance == null)
         {
            // the service is not running; we can ignore all hints!
            Trace.logInfo(TRACE_CONTEXT, "Unit Status Serivce not available. Discarding Hint.");
            return;
         }
         m_ussInstance.addHintInternal(InternalHint.UNIT_CONN_CHANGE_HINT, new Long(lOid));
      }
   }

   /**
    * Startup processing. This will spawn off the UnitStatusService thread.
    */
   public static class Startup implements Runnable
   {
      public void run()
      {
         // Creates and starts at most one instance; running Startup again while an instance exists
         // does nothing.
         if(m_ussInstance == null)
         {
            Trace.logInfo(TRACE_CONTEXT, "Creating Unit Status Service");
            m_ussInstance = new UnitStatusService();
            m_ussInstance.start();
         }
      }
   }

   /**
    * Shutdown processing. Stops the UnitStatusService thread.
    */
   public static class Shutdown implements Runnable
   {
      public void run()
      {
         if(m_ussInstance != null)
         {
            Trace.logInfo(TRACE_CONTEXT, "Stopping Unit Status Service");
            // The static reference is cleared before the thread is stopped, so static hint calls
            // made during shutdown are discarded rather than queued.
            UnitStatusService ussTempInstance = m_ussInstance;
            m_ussInstance = null;
            ussTempInstance.stopThread();
         }
      }
   }

   private class TrapProcessing implements Runnable
   {
      private TrapEvent m_trapEvent;

      public TrapProcessing(TrapEvent trapEvent)
      {
         m_trapEvent = trapEvent;
      }

      public void run()
      {
         // Tasks queued before a suspension are still run by the pool, so each task checks the
         // flag and exits without work once the service is suspended.
         if(m_bUnitStatusServiceSuspended) return;
         Unit unit = m_trapEvent.getUnit();
         if(unit == null)
         {
            Trace.logError(TRACE_CONTEXT, "Traps received without unit associated, unexpected");
            return;
         }
         // now get the NMM with the feature we want to use to get the status information from
         // the Trap.
         Nmm nmm = unit.getNmm();
         if(nmm == null)
         {
            Trace.logError(TRACE_CONTEXT, "Unable to find NMM for unit");
            return;
         }
         // Units whose NMM does not support the TrapStatus feature are skipped without logging.
         if(nmm.isFeatureSupported("TrapStatus") == false) return;
         TrapStatusFeatureInterface trapStatusFeature = (TrapStatusFeatureInterface)nmm
               .getFeatureInterface("TrapStatus");
         if(trapStatusFeature == null)
         {
            Trace.logError(TRACE_CONTEXT, "Unable to find Trap Status Feature in NMM for unit");
            return;
         }
         // now ask the trap Status Feature interface to create the unit status object
         try
         {
            // The status update and the sync update are in separate try blocks, so a failure
            // reading status from the trap still lets the sync info be processed.
            UnitStatus unitStatus = trapStatusFeature.getStatusInfoFromTrap(m_trapEvent);
            UnitStatusController.updateStatus(unitStatus);
         }
         catch(NmmOperationException noException)
         {
            Trace.logError(TRACE_CONTEXT, "Unable to get UnitStatus info from trap", noException);
         }

         try
         {
            UnitSyncInfo usi = trapStatusFeature.getUnitSyncInfoFromTrap(m_trapEvent);
            UnitSyncController.handleUnitSyncInfo(usi);
         }
         catch(NmmOperationException noException)
         {
            Trace.logError(TRACE_CONTEXT, "Unable to get UnitSyncInfo from trap", noException);
         }
      }
   }

   private class HintProcessing implements Runnable
   {
      private InternalHint m_internalHint = null;

      public HintProcessing(InternalHint internalHint)
      {
         m_internalHint = internalHint;
      }

      public void run()
      {
         if(m_bUnitStatusServiceSuspended) return;
         m_internalHint.processHint();
      }
   }

   private class AsmpSessionProcessing implements Runnable
   {
      private ThreadAsmpSession m_asmpSession;

      public AsmpSessionProcessing(ThreadAsmpSession asmpSession)
      {
         m_asmpSession = asmpSession;
      }

      public void run()
      {
         if(m_bUnitStatusServiceSuspended) return;
         // only a managed controller unit gets its status updated
         Unit unit = null;
         // Only sessions the controller reports as a non-responding appliance go on; every other
         // session status ends here.
         if(UnitStatusController.isApplianceNotResponding(m_asmpSession) == false)
         {
            if(Trace.isTraceEnabled())
            {
               Trace.logInfo(TRACE_CONTEXT, "No status update from ASMP Session ["
                     + m_asmpSession.getSessionStatus() + "]");
            }
            return;
         }
         String szAddress = m_asmpSession.getTargetAddress().getHostAddress();
         if(Trace.isTraceEnabled())
         {
            Trace.logInfo(TRACE_CONTEXT, "Processing ASMP Connection Failure for status with "
                  + szAddress);
         }
         try
         {
            if(Trace.isTraceEnabled())
            {
               Trace.logInfo(TRACE_CONTEXT, "Find unit by dotted address or DNS hostname: "
                     + szAddress);
            }
            // A database error during lookup leaves unit null, so it falls through to the
            // not-found return below.
            unit = Unit.findByIpAddressWithDnsLookup(szAddress);
            if(unit == null && Trace.isTraceEnabled())
            {
               Trace.logInfo(TRACE_CONTEXT, "Unable to find unit by dotted address or DNS hostname: " + szAddress);
            }
         }
         catch(SQLException sqle)
         {
            if(Trace.isTraceEnabled())
            {
               Trace.logError(TRACE_CONTEXT, "Error reading Unit bean for " + szAddress, sqle);
            }
         }
         if(unit == null)
         {
            if(Trace.isTraceEnabled())
            {
               Trace.logInfo(TRACE_CONTEXT, "Unable to find unit, not status to update for "
                     + szAddress);
            }
            return;
         }
         try
         {
            // Only controller units are marked; a failure reading the unit category also ends
            // processing without a status change.
            if(unit.isController() == false)
            {
               if(Trace.isTraceEnabled())
               {
                  Trace.logInfo(TRACE_CONTEXT,
                        "Unit found, but it is not a controller unit ...");
               }
               return;
            }
         }
         catch(SQLException sqle)
         {
            // error reading unit category data from database
            if(Trace.isTraceEnabled())
            {
               Trace.logInfo(TRACE_CONTEXT, "Unit Category not found...");
            }
            return;
         }

         if(Trace.isTraceEnabled())
         {
            Trace.logInfo(TRACE_CONTEXT, "Unit found setting status to not responding.");
         }
         // Marks the found controller unit as not responding, with status code 1.
         UnitStatus unitStatus = new UnitStatus(unit.getOid(), false, 1);
         UnitStatusController.updateStatus(unitStatus);
      }
   }

   private class SessionCertProcessing implements Runnable
   {
      private AuditEvent m_auditEvent = null;

      private X509Certificate m_x509Cert = null;

      private long m_lOid;

      private String m_szPreemptionUserName = null;

      private String m_szTerminateReason = null;

      private String m_szSessionType = null;

      public SessionCertProcessing(AuditEvent auditEvent, X509Certificate x509Cert, long lOid,
            String szPreemptingUserName, String szTerminateReason, String sessionType)
      {
         m_auditEvent = auditEvent;
         m_x509Cert = x509Cert;
         m_lOid = lOid;
         m_szPreemptionUserName = szPreemptingUserName;
         m_szTerminateReason = szTerminateReason;
         m_szSessionType = sessionType;
      }

      public void run()
      {
         // Session certificate work is dropped once the service is suspended, like the other
         // queued tasks.
         if(m_bUnitStatusServiceSuspended) return;
         UnitSessionController.processSessionCert(m_auditEvent, m_x509Cert, m_lOid,
               m_szPreemptionUserName, m_szTerminateReason, m_szSessionType);
      }
   }

   /**
    * Internal Hint is used to record all hints that are processed
    */
   public class InternalHint
   {
      // only two types of hint is available, unit connection change and unit status change
      public static final int UNIT_CONN_CHANGE_HINT = 1;

      public static final int UNIT_STATUS_CHANGE_HINT = 2;

      private int m_nHintType;

      private Object m_oHintData;

      public InternalHint(int nHintType, Object oHintData)
      {
         m_nHintType = nHintType;
         m_oHintData = oHintData;
      }

      public void processHint()
      {
         Status status = null;
         // The hint data type depends on the hint type: a Long connection oid for
         // UNIT_CONN_CHANGE_HINT and a UnitStatus for UNIT_STATUS_CHANGE_HINT.
         switch(m_nHintType)
         {
            case UNIT_CONN_CHANGE_HINT :
               Long lOid = (Long)m_oHintData;
               try
               {
                  UnitConnection unitConn = UnitConnection.find(lOid.longValue());
                  // A connection that still exists with both target-side and user-side unit ids
                  // set is still valid, so its cached status is left alone.
                  if(unitConn != null && unitConn.getTargetSideUnitId() != -1
                        && unitConn.getUserSideUnitId() != -1) break; // connection is still
                  // valid
                  // Need to check each of the target unit connection; if it has any
                  // connections left;
                  // doesn't it is also not valid and needs to disappear!
                  status = UnitStatusController.getUnitConnectionStatusObject(lOid.longValue());
                  // With no cached connection status there is nothing to remove.
                  if(status == null) {
                     return;
                  }
                  String szTargetId = status.get("target");
                  if(szTargetId != null)
                  {
                     // The cached "target" value is parsed as a unit oid; text that is not a
                     // number throws NumberFormatException, which the SQLException handler does
                     // not catch.
                     long lTargetOid = Long.parseLong(szTargetId);
                     Unit targetUnit = Unit.find(lTargetOid);
                     if(targetUnit != null)
                     {
                        // we have the target unit, check if there are any connections left
                        List connectionList = targetUnit.getUserSideUnitMappings();
                        // The target unit's status is removed only when it has no user-side
                        // mappings left and a cached status exists for it.
                        if((connectionList == null || connectionList.size() <= 0)
                              && UnitStatusController.getUnitStatusObject(lTargetOid) != null)
                        {
                           // no connections left; the unit is no longer valid
                           StatusSvc.removeStatus("unit", Long
                                 .toString(lTargetOid));
                        }
                     }
                  }
                  // The connection status itself is always removed once the connection is found
                  // invalid, whether or not the target unit was removed.
                  StatusSvc.removeStatus("unitConn", Long.toString(lOid
                        .longValue()));
               }
               catch(SQLException sqle)
               {
                  Trace.logError(TRACE_CONTEXT, "Unable to get connection info ", sqle);
               }
               break;
            case UNIT_STATUS_CHANGE_HINT :
               UnitStatus unitStatus = (UnitStatus)m_oHintData;
               // update the object with the new unit status
               UnitStatusController.updateStatus(unitStatus);
               break;
            // Hint types other than 1 and 2 are logged and ignored.
            default :
               Trace.logError(TRACE_CONTEXT, "Unsupported hint type " + m_nHintType);
               break;
         }
      }
   }
}
