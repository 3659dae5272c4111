/*
 * Receives SNMP traps on a session opened by the constructor, only logging v2 traps and handing
 * each v1 trap to a worker thread pool as a TrapEvent. A flood guard with hysteresis watches the
 * pool's queue: it starts dropping traps once the queue passes DOS_MAX_QUEUE_SIZE and stops only
 * when it falls below DOS_RESET_QUEUE_SIZE, counting the dropped traps and writing an audit event
 * at each edge. The session sits in a static field so the static sendSnmpTrap can send through it.
 * close clears that field, and a session error reopens the session if it has closed.
 */
package com.valtarex.dsview.server.service.trap;

import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.ThreadPool;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.opennms.protocols.snmp.SnmpBadConversionException;
import org.opennms.protocols.snmp.SnmpOctetString;
import org.opennms.protocols.snmp.SnmpPduPacket;
import org.opennms.protocols.snmp.SnmpPduTrap;
import org.opennms.protocols.snmp.SnmpPeer;
import org.opennms.protocols.snmp.SnmpTrapHandler;
import org.opennms.protocols.snmp.SnmpTrapSession;

public class DSViewSnmpTrapHandler implements SnmpTrapHandler
{
    private static final String TRACE_CONTEXT = "DSViewSnmpTrapHandler";

    private static DSViewSnmpTrapHandler m_handler;
    private static SnmpTrapSession m_snmpTrapSession = null;

    /**
     * Read once at class load; a non-numeric property makes parseInt throw and the class fails to
     * initialize.
     */
    private static final int DOS_MAX_QUEUE_SIZE =
        Integer.parseInt(System.getProperty("SNMPTRAP_DOS_MAX_QUEUE_SIZE", "500"));
    private static final int DOS_RESET_QUEUE_SIZE =
        Integer.parseInt(System.getProperty("SNMPTRAP_DOS_RESET_QUEUE_SIZE", "100"));
    /**
     * Flood state and the count of traps dropped since it began; isDenialOfService alone updates
     * both.
     */
    private boolean m_bDenialOfServiceDetected = false;
    private long m_lDenialOfServiceTrapsDiscarded = 0;

    private static final int TRAP_HANDLER_WORKERS =
        Integer.parseInt(System.getProperty("SNMPTRAP_HANDLER_WORKERS", "10"));

    /**
     * Each handler instance owns its own pool of TRAP_HANDLER_WORKERS threads.
     */
    private ThreadPool m_threadpoolWorkers =
        new ThreadPool("TrapWorker", TRAP_HANDLER_WORKERS);

    protected DSViewSnmpTrapHandler()  throws ExceptionConstructorFailed
    {
        try {
            // The session is stored statically, so the most recently constructed handler's session
            // is the one sendSnmpTrap uses.
            m_snmpTrapSession = new SnmpTrapSession(this);
        } catch (SocketException se) {
            Trace.logError(TRACE_CONTEXT, "Could not create SnmpTrapSession", se);
            throw new ExceptionConstructorFailed();
        }
    }

    protected void close()
    {
        if (m_snmpTrapSession != null) {
            SnmpTrapSession snmpTrapSession = m_snmpTrapSession;
            // The field is cleared before closing, so if closing raises a session error,
            // snmpTrapSessionError sees null and does not reopen it.
            m_snmpTrapSession = null;

            snmpTrapSession.close();
        }

        if (m_threadpoolWorkers != null) {
        	m_threadpoolWorkers.close();
        }
    }

    public static void sendSnmpTrap(String szTrapDestination, SnmpPduTrap trap)
    {
    	// Before construction or after close there is no session, and the trap is dropped.
    	if (m_snmpTrapSession == null) return;

        try {
            // The destination may be a host name or a literal address; traps always go to the
            // standard trap port 162. Failures are only logged, and only when tracing is on.
            SnmpPeer snmpPeer = new SnmpPeer(InetAddress.getByName(szTrapDestination), 162);
            m_snmpTrapSession.send(snmpPeer, trap);
        } catch (UnknownHostException unknownHostException) {
            if (Trace.isTraceEnabled()) {
                Trace.logError(TRACE_CONTEXT, "Unable to create Peer object", unknownHostException);
            }
        } catch (Exception exception) {
            if (Trace.isTraceEnabled()) {
                Trace.logError(TRACE_CONTEXT, "Unable to send trap", exception);
            }
        }
    }

    public void snmpReceivedTrap(SnmpTrapSession snmpTrapSession, InetAddress agentAddress, int nPort, SnmpOctetString community, SnmpPduPacket pdu)
    {
        if (Trace.isTraceEnabled()) {
            Trace.logInfo(TRACE_CONTEXT, "SNMP v2 Trap received. Currently not supported.");
        }
    }

    /**
     * The agent address in the PDU is preferred as the trap source; the packet's sender address is
     * the fallback.
     */
    public void snmpReceivedTrap(SnmpTrapSession snmpTrapSession, InetAddress agentAddress, int nPort, SnmpOctetString community, SnmpPduTrap pdu)
    {
        InetAddress pduAgentAddress = null;

        if (Trace.isTraceEnabled()) {
            Trace.logInfo(TRACE_CONTEXT, "SNMP v1 Trap received.");
        }

        try {
            pduAgentAddress = pdu.getAgentAddress().convertToIpAddress();
            // InetAddress.toString prints an empty host name before the slash, so this matches an
            // unset PDU agent field; the sender address is used instead.
            if(pduAgentAddress.toString().equals("/0.0.0.0")) {
                pduAgentAddress = agentAddress;
            }
        } catch (SnmpBadConversionException snmpBadConversionException) {
            if (Trace.isTraceEnabled()) {
                Trace.logError(TRACE_CONTEXT, "Unable to use Agent address from Trap PDU", snmpBadConversionException);
            }
            pduAgentAddress = agentAddress;
        }

        if (Trace.isTraceEnabled()) {
            Trace.logInfo(TRACE_CONTEXT, "Trap received from " + pduAgentAddress.getHostAddress());
        }

        // When the guard is active the trap is dropped without a log entry; isDenialOfService has
        // already counted it as discarded.
        if (!isDenialOfService()) {
            m_threadpoolWorkers.queueRunnableTask(
                new TrapEvent(pduAgentAddress, nPort, community, pdu));
        }
    }

    /**
     * Handles SNMP Trap Session Errors
     *
     * @param snmpTrapSession Reference to snmp trap session.
     * @param nError Error Code
     * @param oRef Additional details, based on error code.
     */
    public void snmpTrapSessionError(SnmpTrapSession snmpTrapSession, int nError, Object oRef)
    {
    	if ( m_snmpTrapSession == null ) {
    		return;
    	}
        if (Trace.isTraceEnabled()) {
            Trace.logError(TRACE_CONTEXT, "SNMP Trap Session Error [" + nError + "]");
        }

        // If reopening fails, the closed session stays in the field and only a log entry is
        // written.
        if (m_snmpTrapSession.isClosed()) {
            try {
                m_snmpTrapSession = new SnmpTrapSession(this);
            } catch (SocketException se) {
                if (Trace.isTraceEnabled()) {
                    Trace.logError(TRACE_CONTEXT, "Could not create SnmpTrapSession, Traps not being processed.", se);
                }
            }
        }
    }

    /**
     * Checks for too many Traps being received
     *
     */
    private boolean isDenialOfService() {
        // The queue size is read once per call, so both threshold checks see the same value.
        int nThreadPoolQueueSize = m_threadpoolWorkers.getQueueSize();

        // With defaults 500 and 100: a queue of 501 starts the flood state; at 300 it continues;
        // at 99 it ends.
        if (!m_bDenialOfServiceDetected && (nThreadPoolQueueSize > DOS_MAX_QUEUE_SIZE)) {
            m_bDenialOfServiceDetected = true;
            m_lDenialOfServiceTrapsDiscarded = 0;
            AuditLogService.log(AuditEvent.EVENT_TOO_MANY_TRAPS_START, null, null);
            Trace.logInfo(TRACE_CONTEXT, "Denial Of Service state entered.");

        } else if (m_bDenialOfServiceDetected && (nThreadPoolQueueSize < DOS_RESET_QUEUE_SIZE)) {
            m_bDenialOfServiceDetected = false;
            // The end event reports how many traps were dropped during the flood.
            AuditLogService.log(AuditEvent.EVENT_TOO_MANY_TRAPS_END, null, new String[] {String.valueOf(m_lDenialOfServiceTrapsDiscarded)});
            Trace.logInfo(TRACE_CONTEXT, "Denial Of Service state ended, " + m_lDenialOfServiceTrapsDiscarded + " traps discarded.");
        }

        // Counting follows the checks, so the trap that starts the flood is the first one
        // discarded, while the trap that ends it is queued.
        if (m_bDenialOfServiceDetected) {
            m_lDenialOfServiceTrapsDiscarded++;
        }

        return m_bDenialOfServiceDetected;
    }
}
