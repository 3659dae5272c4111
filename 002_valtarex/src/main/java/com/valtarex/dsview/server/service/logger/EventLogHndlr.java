/*
 * Turns event-type log packets into SysLogEvent objects and hands them to a notifier taken from
 * NotificationFactory, after registering a SysLogEventEvaluator on it at construction. Packets of
 * any other type are ignored, and every file-manager and status callback is an empty method, so
 * handleLog is the only call that has an effect.
 */
package com.valtarex.dsview.server.service.logger;

import com.valtarex.dsview.server.service.notification.Notification;
import com.valtarex.dsview.server.service.notification.NotificationException;
import com.valtarex.dsview.server.service.notification.NotificationFactory;
import com.valtarex.lib.debug.Trace;

import java.util.Map;

public class EventLogHndlr implements InterfaceLogHndlrL
{
  private Notification m_notifier;

  public EventLogHndlr()
  {
    m_notifier = NotificationFactory.getNotification();
    // If the evaluator cannot be registered, the error is only logged; the handler is still built
    // and keeps the notifier.
    try {
      SysLogEventEvaluator sleEvaluator = new SysLogEventEvaluator();
      m_notifier.registerEvaluator(sleEvaluator);
    }
    catch ( NotificationException nex ) {
      Trace.logError("EventLogHndlr:ctor","", nex);
    }
  }

  public final void handleLog( LogPacket pkt )
  {
    try {
      // Only EVT packets are forwarded; DLS and DLA packets fall through with no effect.
      if ( pkt.m_szLogType.equals(InterfaceLogHndlrL.TYPE_EVT) ) {
        // create event and add it to the Notification
        SysLogEvent sle = new SysLogEvent( pkt.m_nPid,
                                           pkt.m_szDT,
                                           pkt.m_szIP,
                                           pkt.m_szOutText,
                                           pkt.m_lSrcOid );
        // A NotificationException from adding the event is logged and swallowed, so the dispatcher
        // goes on to its other listeners.
        m_notifier.addData(sle);
      }
    }
    catch ( NotificationException nex ) {
      Trace.logError("EventLogHndlr:handleLog","", nex);
    }
  }

  public final void archiveEvent(TargetEvent teo) {}
  public final void synchEvent() {}
  public final void viewEvent(TargetEvent teo) {}
  public final void deleteEvent(TargetEvent teo) {}
  public final void updateEvent( Map mConfig ) {}
  public final void errorEvent( SysLogException sle ) {}
  public final void statusEvent( int nStatus, Map mInfo ) {}
}
