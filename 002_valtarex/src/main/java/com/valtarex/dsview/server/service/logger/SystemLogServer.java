/*
 * Runs one selector thread that accepts TCP connections on the configured syslog port and reads
 * log packets from them, passing decoded packets to a LogDispatcher. The constructor starts the
 * dispatcher and then a daemon thread. That thread's loop runs a queue of pending Runnables,
 * selects with a ten-second timeout, and hands accept and read readiness to the handler attached
 * to each key. Other threads change registrations and interest through the *Later methods, because
 * the *Now methods reject any caller except the selector thread. Stopping clears m_thread, which
 * ends the loop; the finally block then closes every channel, stops the dispatcher and wakes the
 * caller of stop.
 */
package com.valtarex.dsview.server.service.logger;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the listener for accepted connections, packet handler errors and log events, logging
 * them or forwarding them to the dispatcher.
 */
public class SystemLogServer implements Runnable, InterfaceOPAcceptL,
        InterfacePacketHndlrL, InterfaceSysLogEventL {

    /**
     * Milliseconds that select blocks when no key is ready and no wakeup arrives; after it the
     * loop runs queued work and rechecks m_thread.
     */
    public final static long SELECT_TIMEOUT = 10000;

    /**
     * Receive buffer size, 2048 bytes, set on each accepted socket before its packet handler is
     * built.
     */
    public final static int INITIAL_BUFFER_SIZE = 2 * 1024;

    /**
     * Equals 262144 bytes.
     */
    public final static int MAX_BUFFER_SIZE = 256 * 1024;

    private static final int STATE_RUN = 0;

    /**
     * isSuspended tests m_state against this value, 1, which is also m_state's initial value.
     */
    private static final int STATE_SUSPEND = 1;

    /**
     * Opened at the start of run on the server thread and closed in run's finally block; each key
     * carries its handler as the attachment.
     */
    private Selector m_selector = null;

    private int m_nPort;

    /**
     * Serves as the run flag, since the loop continues only while this equals the running thread
     * and stop sets it to null; it also identifies the selector thread for the *Now checks.
     */
    private Thread m_thread;

    /**
     * Runnables queued by invokeLater, guarded by the list's own monitor and drained once per loop
     * pass.
     */
    private List m_alPendingWork = new ArrayList();

    private LogDispatcher m_dispatcher;

    private Map m_mConfig;

    private long m_lDomainId = 1;

    /**
     * Cached server oid; -1 means the lookup has not been done yet.
     */
    private long m_lServerId = -1;

    private int m_state = STATE_SUSPEND;

    private Object m_mObj = new Object();

    /**
     * mConfig must map "syslogPort" to an Integer. A missing key gives a NullPointerException and
     * any other type gives a ClassCastException. The dispatcher is started and configured before
     * the selector thread exists, so it is ready before any packet can arrive.
     */
    public SystemLogServer(Map mConfig) throws SysLogException {
        m_mConfig = mConfig;
        m_nPort = ((Integer) mConfig.get("syslogPort")).intValue();
        m_dispatcher = new LogDispatcher(this);
        m_dispatcher.start();
        m_dispatcher.updateEvent(mConfig);
        m_thread = new Thread(this, "Valtarex System Log Server");
        m_thread.setPriority(Thread.NORM_PRIORITY);
        // As a daemon, the server thread does not keep the JVM alive on its own.
        m_thread.setDaemon(true);
        m_thread.start();
    }

    public final void run() {
        Trace.logInfo("SystemLogServer:run", "SystemLogServer starting");
        try {
            m_selector = Selector.open();
            OPAccept opAccept = new OPAccept(m_nPort, this);
            opAccept.open();

            int nSelKeys = 0;
            while (m_thread == Thread.currentThread()) {
                // Queued work runs before each select, so registrations and interest changes
                // requested by other threads are applied before blocking; invokeLater's wakeup
                // makes a blocked select return early for this purpose.
                runPendingWork();
                nSelKeys = m_selector.select(SELECT_TIMEOUT);
                // Zero keys means a timeout or a wakeup, so the loop returns to run pending work
                // and recheck m_thread.
                if (nSelKeys == 0) {
                    continue;
                }
                Iterator it = m_selector.selectedKeys().iterator();
                while (it.hasNext()) {
                    SelectionKey sk = (SelectionKey) it.next();
                    // Removing the key from the selected set keeps it out of the next pass unless
                    // it becomes ready again.
                    it.remove();
                    int nReadyOps = sk.readyOps();

                    // Remove the ready operations from the key's interest set;
                    // handlers re-register their interest when needed.
                    sk.interestOps((sk.interestOps()) & ~nReadyOps);

                    InterfaceOPHndlr hndlr = (InterfaceOPHndlr) sk.attachment();
                    // Accept readiness goes to the accept handler, and continue skips the cast of
                    // that handler to a read handler.
                    if (sk.isAcceptable()) {
                        Trace.logInfo("SystemLogServer:run", "isAcceptable");
                        ((InterfaceAcceptOPHndlr) hndlr).accept();
                        continue;
                    }
                    // The attachment of every key that is not acceptable must implement
                    // InterfaceReadHndlr; a ClassCastException here would reach the Throwable
                    // catch and end the loop.
                    InterfaceReadHndlr readHndlr = (InterfaceReadHndlr) hndlr;
                    if (sk.isReadable()) {
                        readHndlr.read();
                    }
                }
            }
        } catch (Throwable ioe) {
            // Any Throwable, including one thrown by queued work or a handler, ends the loop and
            // shuts the server down.
            Trace.logError("SystemLogServer:run", "Server stopping!", ioe);
        } finally {
            // Channels and the selector close first, then the dispatcher stops. Finally, m_thread
            // is cleared and notifyAll is called under this object's monitor, which releases a
            // caller blocked in stop.
            close();
            stopChildServices();
            synchronized (SystemLogServer.this) {
                m_thread = null;
                SystemLogServer.this.notifyAll();
            }
        }
    }

    private void stopChildServices() {
        if (m_dispatcher != null) {
            m_dispatcher.stop();
        }
    }

    /**
     * Clearing m_thread breaks the loop condition, and the interrupt wakes a thread blocked in
     * select. The caller then waits on this object until run's finally block notifies. If the
     * server is not running, this returns at once.
     */
    public void stop() {
        Trace.logInfo("SystemLogServer:stop",
                "Shuting down System Log Server!");
        synchronized (SystemLogServer.this) {
            if (m_thread != null) {
                Thread thread = m_thread;
                m_thread = null;
                thread.interrupt();
                try {
                    SystemLogServer.this.wait();
                } catch (InterruptedException ie) {
                    // Don't care...
                }
            }
        }
    }

    /*****************************************************************
     * 
     * Selectable channels utility calls
     * 
     ****************************************************************/

    public void setInterestLater(final SelectableChannel sc,
            final int nInterest, final InterfaceErrorHndlr errHndlr) {
        // The change is applied on the selector thread, and a SysLogException is passed to
        // errHndlr there instead of to the caller.
        invokeLater(new Runnable() {
            public void run() {
                try {
                    setInterestNow(sc, nInterest);
                } catch (SysLogException sle) {
                    errHndlr.handleError(sle);
                }
            }
        });
    }

    /**
     * ORs the given bits into the key's current interest set; on any other thread it throws
     * SysLogException code 104.
     */
    public void setInterestNow(SelectableChannel sc, int nInterest)
            throws SysLogException {
        if (Thread.currentThread() != m_thread) {
            Trace.logInfo("SystemLogServer:setInterestNow",
                    "Must be called from SystemLogServer thread only!");
            throw new SysLogException("Not selector thread!", 104);
        }
        SelectionKey sk = sc.keyFor(m_selector);
        setInterest(sk, sk.interestOps() | nInterest);
    }

    /**
     * The wakeup makes a blocked select return, so the work runs promptly instead of after up to
     * SELECT_TIMEOUT.
     */
    public void invokeLater(Runnable work) {
        synchronized (m_alPendingWork) {
            m_alPendingWork.add(work);
        }
        m_selector.wakeup();
    }

    /**
     * On the selector thread the work runs directly, because waiting on itself would never finish.
     * Other callers hold objLock while queuing, so the wrapper's notify can only run after wait
     * has released the lock. The finally block notifies even if the work throws.
     */
    public void invokeAndWait(final Runnable work) throws InterruptedException {
        if (Thread.currentThread() == m_thread) {
            work.run();
        } else {
            final Object objLock = new Object();
            synchronized (objLock) {
                invokeLater(new Runnable() {
                    public void run() {
                        try {
                            work.run();
                        } finally {
                            synchronized (objLock) {
                                objLock.notify();
                            }
                        }
                    }
                });
                objLock.wait();
            }
        }
    }

    /**
     * Registration runs on the selector thread, and an IOException goes to errHndlr.
     */
    public void registerLater(final SelectableChannel sc, final int nSelectionKeys,
            final InterfaceOPHndlr hndlr, final InterfaceErrorHndlr errHndlr) {
        invokeLater(new Runnable() {
            public void run() {
                try {
                    registerNow(sc, nSelectionKeys, hndlr);
                } catch (IOException ioe) {
                    errHndlr.handleError(ioe);
                }
            }
        });
    }

    /**
     * Only the selector thread may call this, and the channel must be open. For a channel already
     * registered with this selector, the interest set is replaced outright and the handler
     * attached; a key with no prior attachment counts as failure. A channel registered with
     * another selector also fails. Every failure is rethrown as an IOException whose cause is the
     * original exception.
     */
    public void registerNow(SelectableChannel sc, int nSelectionKeys,
            InterfaceOPHndlr hndlr) throws IOException {
        if (Thread.currentThread() != m_thread) {
            IOException ioe = new IOException();
            Trace.logError("SystemLogServer:registerNow",
                    "Must be called from SystemLogServer thread only!", ioe);
            throw ioe;
        }
        if (!sc.isOpen()) {
            IOException ioe = new IOException();
            Trace.logError("SystemLogServer:registerNow", "Channel not open!",
                    ioe);
            throw ioe;
        }
        try {
            if (sc.isRegistered()) {
                // Channel registered to this selector?
                SelectionKey sk = sc.keyFor(m_selector);
                if (sk == null) {
                    Trace.logInfo("SystemLogServer:registerNow",
                            "Channel registered with other selector!");
                    throw new Exception();
                }
                // Set interestOps, and attachment?
                sk.interestOps(nSelectionKeys);
                Object attachment = sk.attach(hndlr);
                if (attachment == null) {
                    Trace.logInfo("SystemLogServer:registerNow",
                            "Selection key has no attachment!");
                    throw new Exception();
                }
            } else {
                // First time registration, should not be needed,
                // but here for sanity/safety...
                sc.configureBlocking(false);
                sc.register(m_selector, nSelectionKeys, hndlr);
            }
        } catch (Exception xx) {
            IOException ioe = new IOException();
            Trace.logError("SystemLogServer:registerNow", "Could not register channel!", ioe);
            ioe.initCause(xx);
            throw ioe;
        }
    }

    /**
     * Clears the given bits. For example, interest OP_READ|OP_WRITE (1|4 = 5) with OP_WRITE
     * removed leaves 5 & ~4 = 1. Callers on other threads get SysLogException code 104.
     */
    public void removeInterestNow(SelectableChannel sc, int nInterest)
            throws SysLogException {
        if (Thread.currentThread() != m_thread) {
            Trace
                    .logInfo(
                            "SystemLogServer:removeInterestNow",
                            "Must be called from SystemLogServer thread only!");
            throw new SysLogException("",
                    104);
        }
        SelectionKey sk = sc.keyFor(m_selector);
        setInterest(sk, sk.interestOps() & ~nInterest);
    }

    public void removeInterestLater(final SelectableChannel sc, final int nInterest,
            final InterfaceErrorHndlr errHndlr) {
        // Runs removeInterestNow on the selector thread and reports a SysLogException to errHndlr.
        invokeLater(new Runnable() {
            public void run() {
                try {
                    removeInterestNow(sc, nInterest);
                } catch (SysLogException sle) {
                    errHndlr.handleError(sle);
                }
            }
        });
    }

    /*****************************************************************
     * 
     * Interface hooks and event handlers
     * 
     ****************************************************************/

    public void opAcceptConnected(OPAccept opAccept, SocketChannel sc) {
        Trace.logInfo("SystemLogServer:opAcceptConnected", "Socket Channel: " + sc);
        // Uses registerNow, so it must run on the selector thread; otherwise the IOException is
        // logged and the new handler is never registered for reads.
        PacketHndlr pktHndlr = null;
        try {
            sc.socket().setReceiveBufferSize(INITIAL_BUFFER_SIZE);
            pktHndlr = new PacketHndlr(sc, this, new PacketDecoder(),
                    m_dispatcher);
            // Register read interest...
            registerNow(sc, SelectionKey.OP_READ, pktHndlr);
            pktHndlr.handlePacket();
        } catch (IOException ioe) {
            Trace.logError("SystemLogServer:opAcceptConnected", "Something failed!", ioe);
        }
    }

    public void opAcceptError(OPAccept opAccept, Exception xerror) {
        Trace.logInfo("SystemLogServer:opAcceptError", "Socket error!");
    }

    public void channelError(PacketHndlr pktHndlr, Exception ex) {
        Trace.logError("SystemLogServer:channelError", "channel: " + pktHndlr.getChannel(), ex);
    }

    public void channelEOS(PacketHndlr pktHndlr) {
        Trace.logInfo("SystemLogServer:channelEOS", "Socket Channel disconnected (EOS)!");
    }

    /**
     * Listeners are kept by the dispatcher, not by this server.
     */
    public void addLogListener(InterfaceLogHndlrL l) {
        Trace.logInfo("SystemLogServer:addLogListener", "Adding listener: " + l);
        m_dispatcher.addLogListener(l);
    }

    public void removeLogListener(InterfaceLogHndlrL l) {
    }

    /**
     * Logs at error level but still passes the configuration to the dispatcher.
     */
    public void updateEvent(Map mConfig) throws SysLogException {
        Trace.logError("SystemLogServer:updateEvent",
                "Config Update Should Not Be Called on SysLogServer!");
        m_dispatcher.updateEvent(mConfig);
    }

    /**
     * Logs the error code with the exception's cause rather than the exception itself.
     */
    public void errorEvent(SysLogException sle) {
        int nErrorCode = sle.getErrorCode();
        Trace.logError("SystemLogServer:errorEvent", "Error code: " + nErrorCode, sle.getCause());
    }

    public void statusEvent(int nStatus, Map mInfo) {
        Trace.logInfo("SystemLogServer:statusEvent", "Status code: " + nStatus);
        m_dispatcher.statusEvent(nStatus, mInfo);
    }

    /**
     * Stays true until stop or run's finally block clears m_thread.
     */
    public boolean isRunning() {
        Trace.logInfo("SystemLogServer:isRunning", "");
        return m_thread != null;
    }

    public boolean isSuspended() {
        Trace.logInfo("SystemLogServer:isSuspended", "");
        return (m_state == 1);
    }

    /*****************************************************************
     * 
     * Internal helpers
     * 
     ****************************************************************/

    public void updatePktInfo(LogPacket pkt) throws SysLogException {
        try {
            pkt.m_lServerId = getServerId();
            Unit unit = Unit.findByIpAddressWithDnsLookup(pkt.m_szIP);
            if (unit == null) {
                throw new SysLogException("Source is missing!", 108);
            }
            pkt.m_lDomainId = unit.getDomainId();
            pkt.m_lSrcOid = unit.getOid();
            pkt.m_szTargetName = unit.getName();

            // when we have an event it will not have a target to lookup
            if (!pkt.m_szLogType.equals("EVT")) {
                Trace.logInfo("SystemLogServer:updatePktInfo",
                        " srcOid: " + pkt.m_lSrcOid + " pid: " + pkt.m_nPid + " name: " + pkt.m_szTargetName + " Pid: ");
                if (pkt.m_szLogType.equals("DLS")) {
                    List listUcon = UnitConnection.findAll("m_lUserSideUnitId = ? AND m_nUserPort = ?",
                            new Object[]{unit, new Integer(pkt.m_nPid)});
                    UnitConnection ucon = null;
                    // With several matches, the last one of type 2 wins: types 2, 1, 2 pick the
                    // third, while types 1, 1 leave ucon null and throw code 109.
                    if (listUcon.size() > 1) {
                        for (Iterator iter = listUcon.iterator(); iter.hasNext();) {
                            UnitConnection thisUcon = (UnitConnection) iter.next();
                            // with several matches, take the last one of type 2
                            if (thisUcon.getType() == 2) {
                                ucon = thisUcon;
                            }
                        }
                    } else if (listUcon.size() == 1) {
                        for (Iterator iter = listUcon.iterator(); iter.hasNext();) {
                            UnitConnection thisUcon = (UnitConnection) iter.next();
                            ucon = thisUcon;
                        }
                    }
                    if (ucon == null) {
                        throw new SysLogException("Target connection is missing!", 109);
                    }
                    // The target-side unit supplies the target oid and replaces the source name
                    // with the target's name; a null unit throws code 107.
                    Unit uTgtSide = ucon.getTargetSideUnit();
                    if (uTgtSide == null) {
                        throw new SysLogException("Target is missing!", 107);
                    }
                    pkt.m_lTgtOid = uTgtSide.getOid();
                    pkt.m_lUCOid = ucon.getOid();
                    pkt.m_szTargetName = uTgtSide.getName();
                }
            }

        } catch (SQLException sqle) {
            // The exception is logged but not rethrown, so callers see a normal return.
            Trace.logError("SystemLogServer:updatePktInfo", "", sqle);
        }
    }

    /**
     * Turns a CancelledKeyException into SysLogException code 105 and keeps the original exception
     * as its cause.
     */
    private void setInterest(SelectionKey sk, int nInterest) throws SysLogException {
        try {
            sk.interestOps(nInterest);
        } catch (CancelledKeyException cke) {
            Trace.logError("SystemLogServer:setInterest", "Could not change interest!", cke);
            throw new SysLogException("Selection key cancelled!", 105, cke);
        }
    }

    /**
     * The first call looks up this server's oid; later calls return the cached value.
     */
    private long getServerId() {
        if (m_lServerId == -1) {
            m_lServerId = DSViewServer.getThisServer().getOid();
        }
        return m_lServerId;
    }

    /**
     * Holds the list lock while running each task, so invokeLater from other threads blocks until
     * the pass ends. A task queued from inside a task on this thread is appended, and it runs in
     * the same pass because size is rechecked. A RuntimeException is logged and the next task
     * runs; an Error propagates to run and stops the server.
     */
    private void runPendingWork() {
        synchronized (m_alPendingWork) {
            for (int i = 0; i < m_alPendingWork.size(); i++) {
                Runnable work = (Runnable) m_alPendingWork.get(i);
                try {
                    work.run();
                } catch (RuntimeException re) {
                    Trace.logError("SystemLogServer:runPendingWork", "Queued work failed!", re);
                }
            }
            m_alPendingWork.clear();
        }
    }

    /**
     * Closing each channel also cancels its key. A failed close is logged and the loop moves on to
     * the remaining channels. If Selector.open failed, m_selector is null and nothing is closed.
     */
    private void close() {
        Trace.logInfo("SystemLogServer:close", "Closing all key channels!");
        if (m_selector != null) {
            Set keys = m_selector.keys();
            for (Iterator iter = keys.iterator(); iter.hasNext();) {
                SelectionKey sKey = (SelectionKey) iter.next();
                try {
                    sKey.channel().close();
                } catch (IOException ioe) {
                    Trace.logError("SystemLogServer:close", "Could not close Selection key channel!", ioe);
                }
            }
            try {
                m_selector.close();
            } catch (IOException ioe) {
                Trace.logError("SystemLogServer:close", "Could not close Selector!", ioe);
            }
        }
    }

}
