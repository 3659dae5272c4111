/*
 * Runs a single maximum-priority worker thread that drains a FIFO queue of LogPackets and passes
 * each one to every registered log handler; the constructor adds a DataLogHndlr and an
 * EventLogHndlr. Producers call dispatch, which queues the packet and wakes the worker; DLS
 * packets are queued only when their unit connection holds a DLS license. suspend and resume do
 * nothing until start has created the thread. Archiving and configuration updates suspend the
 * worker around their work. Unit deletion and modification events start a background thread that
 * chooses file records to archive.
 */
package com.valtarex.dsview.server.service.logger;

import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.SyslogFileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitLicense;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LogDispatcher  implements InterfaceLogDispatcher, InterfaceSysLogFileMgrEventL
{
  private Thread m_thread;
  /**
   * Pending packets in arrival order; it is also the monitor the worker waits on and dispatch
   * notifies.
   */
  private LinkedList m_llLogPkts = new LinkedList();
  /**
   * Compared by identity with the StateTable constants, so it must only ever hold those exact
   * objects.
   */
  private Integer m_state = InterfaceLogDispatcher.StateTable.STATE_STOP;
  private Set m_listeners = Collections.synchronizedSet(new HashSet());
  private Map m_mConfig;
  private DataLogHndlr m_dlh = null;
  private EventLogHndlr m_elh = null;
  /**
   * Lock shared by suspend, resume and the worker. The worker waits on it while suspended and
   * holds it while handling each packet, so suspend blocks until any packet in progress is done.
   */
  private Object m_oSuspend = new Object();

  /**
   * Receives the errors reported here, including archive and update failures.
   */
  private InterfaceSysLogEventL m_server;

  public LogDispatcher(InterfaceSysLogEventL slel)
  {
    m_server = slel;

    // create the Data and Event Loggers
    m_dlh = new DataLogHndlr(SystemLogService.getInstance().m_slFileMgr);
    addLogListener(m_dlh);
    m_elh = new EventLogHndlr();
    addLogListener(m_elh);
  }

  public final void run()
  {
    Trace.logInfo("LogDispatcher:run", "Dispatcher starting");

    // The dispatcher registers with the file manager only once the thread runs; stop removes it.
    SystemLogService.getInstance().m_slFileMgr.addEventListener(this);

    // The loop ends when stop clears m_thread or sets STATE_STOP.
    while (m_thread == Thread.currentThread() && m_state != InterfaceLogDispatcher.StateTable.STATE_STOP) {
      Trace.logInfo("LogDispatcher:run", "running...");
      if (m_state == InterfaceLogDispatcher.StateTable.STATE_SUSPEND) {
        synchronized (m_oSuspend) {
          try {
            // State is checked again under the lock, so a resume between the outer check and here
            // is not missed. resume sets RUN and notifies while holding the same lock.
            if (m_state == InterfaceLogDispatcher.StateTable.STATE_SUSPEND) {
              m_oSuspend.wait();
            }
            Trace.logInfo("LogDispatcher:run", "Awakened from SUSPEND");
          } catch (InterruptedException ie) {
            Trace.logInfo("LogDispatcher:run", "Interrupted!");
          }
        }
      }
      doWork();
    }
  }

  public final void archiveEvent(TargetEvent teo)
    throws SysLogException
  {
    // The worker is paused while the data handler archives, and resume in finally restarts it even
    // when archiving fails. The error is reported to the server and then rethrown.
    suspend();
    try {
      m_dlh.archiveEvent(teo);
    }
    catch (SysLogException sle) {
      m_server.errorEvent(sle);
      throw sle;
    }
    finally {
      resume();
    }
  }

  public final void synchEvent() {
    m_dlh.synchEvent();
  }

  public final synchronized void viewEvent(TargetEvent teo) throws SysLogException {
    // Unlike archiveEvent, a failure is reported to the server but not rethrown, and the worker is
    // not paused.
    try {
      m_dlh.viewEvent(teo);
    }
    catch (SysLogException sle) {
      m_server.errorEvent(sle);
    }
  }

  public final synchronized void deleteEvent(TargetEvent teo) {
  }

  public void start()
  {
    Trace.logInfo("LogDispatcher:start", "Starting dispatcher");
    // Does nothing when a thread already exists, so repeated calls start only one worker. State is
    // set to RUN before the thread starts so its loop does not exit at once.
    if ( m_thread == null ) {
      synchronized (this) {
        m_thread = new Thread(this, "Valtarex Log Dispatcher");
        m_thread.setPriority(Thread.MAX_PRIORITY);
        m_state = InterfaceLogDispatcher.StateTable.STATE_RUN;
        m_thread.start();
      }
    }
  }

  public void stop()
  {
    Trace.logInfo("LogDispatcher:stop", "Stopping dispatcher");
    // m_thread is cleared first so the worker's loop test fails even when it is not waiting; the
    // interrupt then wakes it from either wait.
    Thread thread = m_thread;
    m_thread = null;
    if ( thread != null ) {
      synchronized (this) {
        m_state = InterfaceLogDispatcher.StateTable.STATE_STOP;
        thread.interrupt();
      }
    }
    // The data handler is stopped and the file-manager registration removed even when no thread
    // was ever started.
    m_dlh.stop();
    SystemLogService.getInstance().m_slFileMgr.removeEventListener(this);
  }

  public void suspend()
  {
    Trace.logInfo("LogDispatcher:suspend", "");
    if ( m_thread != null ) {
      synchronized (m_oSuspend) {
        // STOP and an existing SUSPEND are left unchanged, so suspending twice still needs only
        // one resume.
        if ( m_state != InterfaceLogDispatcher.StateTable.STATE_STOP && m_state != InterfaceLogDispatcher.StateTable.STATE_SUSPEND )
        {
          m_state = InterfaceLogDispatcher.StateTable.STATE_SUSPEND;
        }
      }
    }
  }

  public void resume()
  {
    Trace.logInfo("LogDispatcher:resume", "");
    if ( m_thread != null ) {
      synchronized (m_oSuspend) {
        // notify wakes the worker only if it is waiting on m_oSuspend. If it has not reached the
        // wait yet, the second check in run sees RUN and skips the wait.
        if (m_state != InterfaceLogDispatcher.StateTable.STATE_STOP &&
            m_state != InterfaceLogDispatcher.StateTable.STATE_RUN) {
          m_state = InterfaceLogDispatcher.StateTable.STATE_RUN;
          m_oSuspend.notify();
        }
      }
    }
  }

  public void dispatch( LogPacket pkt )
  {
    synchronized (m_llLogPkts) {
      // DLS packets without a license for their user-connection oid are dropped with no error;
      // every other type is queued. notifyAll runs in both cases, so a dropped packet still wakes
      // the worker, which finds the queue unchanged.
      if (pkt.m_szLogType.equals(InterfaceLogHndlrL.TYPE_DLS))  {
        // Check for DLS license
        if (isLicensed(pkt)) {
          m_llLogPkts.add(pkt);

        }
      }
      else  {
        m_llLogPkts.add(pkt);
      }
      m_llLogPkts.notifyAll();
    }
  }

  public void addLogListener( InterfaceLogHndlrL l ) {
    m_listeners.add(l);
  }

  public void updateEvent( Map mConfig )
    throws SysLogException
  {
    Trace.logInfo("LogDispatcher:updateEvent", "New syslog config info!");
    suspend();
    // The config is stored before the listeners see it, and all listeners are updated while the
    // worker is paused. If one listener throws, the rest are not updated, and the error goes to
    // the server before it is rethrown.
    m_mConfig = mConfig;
    try {
      fireUpdateEvent( mConfig );
    }
    catch ( SysLogException sle ) {
      m_server.errorEvent(sle);
      throw sle;
    }
    finally {
      resume();
    }
  }
  public void errorEvent( SysLogException sle )
  {
    Trace.logError("LogDispatcher:errorEvent", "An error has occured!", sle);
    m_server.errorEvent( sle );
  }

  public void statusEvent( int nStatus, Map mInfo )
  {
    Trace.logInfo("LogDispatcher:statusEvent", "Status code: " + nStatus);
    // Only unit deleted (3) and unit modified (4) act; other codes are just logged. The info map
    // must hold the unit oid as a Long under KEY_UNIT_OID.
    if ( nStatus == InterfaceSysLogEventL.STATUS_UNIT_DELETED || nStatus == InterfaceSysLogEventL.STATUS_UNIT_MODIFIED ) {
      final Long lUnitOid = (Long) mInfo.get(InterfaceSysLogEventL.KEY_UNIT_OID);
      // The lookup and archiving run on a new thread, so statusEvent returns before they finish.
      new Thread(new Runnable() {
        public void run() {
          String szUnitName = null;
          Domain unitDomain = null;
          // For a modified unit, its current name and domain are loaded. If the unit is missing,
          // both stay null; a database error ends the thread without archiving.
          if ( nStatus == InterfaceSysLogEventL.STATUS_UNIT_MODIFIED ) {
            try {
              Unit unit = Unit.find(lUnitOid.longValue());
              if(unit == null)  {
                Trace.logError("LogDispatcher:statusEvent", "Error Obtaining Modified Unit. Got Null!");
              }
              else  {
                szUnitName = unit.getName();
                unitDomain = unit.getDomain();
              }
            }
            catch (SQLException sqle) {
              Trace.logError("LogDispatcher:statusEvent", "Error Obtaining Modified Unit", sqle);
              return;
            }
          }
          List oids = new ArrayList();
          try {
            List records;
            if ( nStatus == InterfaceSysLogEventL.STATUS_UNIT_MODIFIED ) {
              // A modified unit selects records whose target-side unit is that unit, or whose
              // target side is -1 and user side is that unit. A deleted unit selects records where
              // it is on either side.
              records = SyslogFileRecord.findAll("m_lTargetSideUnitId = ? OR (m_lTargetSideUnitId = ? AND m_lUserSideUnitId = ?)",
                new Object[]{ lUnitOid, new Long(-1L), lUnitOid });
            } else {
              records = SyslogFileRecord.findAll("m_lUserSideUnitId = ? OR m_lTargetSideUnitId = ?",
                new Object[]{ lUnitOid, lUnitOid });
            }
            Iterator iter = records.iterator();
            while (iter.hasNext()) {
              SyslogFileRecord sfr = (SyslogFileRecord) iter.next();
              // Only type 0 records count. A record is archived when the name is unknown (a
              // deleted unit or a missing unit), when its stored unit name differs, or when its
              // domain differs from a known domain. For example, a unit renamed from A to B
              // selects its records still named A.
              if ( sfr.getType() == 0 ) {
                if ( szUnitName == null  ||
                     !sfr.getUnitName().equals(szUnitName) ||
                     (unitDomain != null && !sfr.getDomain().equals(unitDomain)) ) {
                  oids.add(new Long(sfr.getOid()));
                }
              }
            }
          }
          catch(SQLException sqle) {
            // A query failure leaves oids empty, so nothing is archived.
            Trace.logError("LogDispatcher:statusEvent", "Failed to obtain owned records", sqle);
          }
          if ( !oids.isEmpty() ) {
            try {
              // All selected oids are passed in one call with action 1.
              SystemLogService.updateSysLogFile(oids, 1);
            } catch (SysLogException ex) {
              Trace.logError("LogDispatcher:statusEvent", "Failed to trigger Archiving", ex);
            }
          }
        }
      }, "Deleted Appliance Archiver").start();
    }
  }

  private void doWork()
  {
    LogPacket logPkt = null;
    // Handles queued packets one at a time while the state is RUN, holding m_oSuspend for each one
    // so suspend cannot take effect mid-packet. It stops at an empty queue or a change of state.
    while ( m_state == InterfaceLogDispatcher.StateTable.STATE_RUN ) {
      synchronized (m_oSuspend) {
        if ( m_state == InterfaceLogDispatcher.StateTable.STATE_RUN && (logPkt = getNextPkt()) != null ) {
            Trace.logInfo("LogDispatcher:doWork", "processed: " + logPkt.m_szLogText );
            fireHandleLogEvent( logPkt );
        }
        else {
          break;
        }
      }
    }

    // Then waits on the queue until dispatch notifies or stop interrupts. Either way control
    // returns to run, which checks the state again.
    try {
      synchronized ( m_llLogPkts ) {
        // The wait is skipped when dispatch() queued a packet after the queue was found empty.
        if ( m_llLogPkts.isEmpty() ) {
          m_llLogPkts.wait();
        }
        Trace.logInfo("LogDispatcher:doWork", "Awakened!");
      }
    }
    catch ( InterruptedException ie ) {
      Trace.logInfo("LogDispatcher:doWork", "Interrupted!");
    }
  }

  private LogPacket getNextPkt()
  {
    synchronized ( m_llLogPkts ) {
      LogPacket logPkt = null;
      // Returns null on an empty queue instead of blocking.
      if ( m_llLogPkts.size() > 0 ) {
        logPkt = (LogPacket)m_llLogPkts.removeFirst();
      }
      return logPkt;
    }
  }

  private void fireHandleLogEvent( LogPacket pkt ) {
    // Listeners are called in the hash set's iteration order, not the order they were added.
    Iterator it = m_listeners.iterator();
    if ( it.hasNext() ) {
      do {
        Object each = it.next();
        if ( each instanceof InterfaceLogHndlrL ) {
          ( (InterfaceLogHndlrL)each).handleLog(pkt);
        }
      }
      while (it.hasNext());
    }
  }

  private void fireUpdateEvent( Map mConfig ) throws SysLogException {
    Iterator it = m_listeners.iterator();
    if ( it.hasNext() ) {
      do {
        Object each = it.next();
        if ( each instanceof InterfaceLogHndlrL ) {
          ( (InterfaceLogHndlrL)each).updateEvent(mConfig);
        }
      }
      while (it.hasNext());
    }
  }

  private boolean isLicensed (LogPacket pkt)  {
    boolean bLicensed = false;

    Trace.logInfo("LogDispatcher:isLicensed", "Target: " + pkt.m_szTargetName +
                  " Src: " + pkt.m_lSrcOid + " Tgt: " + pkt.m_lTgtOid + " Pid: " + pkt.m_nPid);
    // Only the user-connection oid decides the license; the target name, oids and pid are just
    // logged for tracing.
    bLicensed = UnitLicense.hasDls( pkt.m_lUCOid );
    return bLicensed;
  }
}
