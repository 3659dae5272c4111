/*
 * Writes incoming log packets into one text file per target, and keeps a signature file beside
 * each one that is rewritten as data is written. It also reports each file's changes to the syslog
 * file manager. handleLog sends each packet, by target id, to one of a fixed pool of TargetHndlr
 * worker threads: the pool slot is picked round-robin the first time an id is seen and reused for
 * that id afterwards. Each worker keeps one Target per id, which queues packets and, on the
 * worker's pass, appends them, rolls over to a new file at the size limit and is retired after an
 * idle period. updateEvent must deliver a configuration before packets arrive, because each Target
 * reads its location and credentials from that map when it is built.
 */
package com.valtarex.dsview.server.service.logger;

import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.FileHelper;
import com.valtarex.dsview.server.util.FileObject;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The manager passed to the constructor is stored in a static field, so the most recently created
 * instance decides which manager every Target reports to.
 */
public class DataLogHndlr implements InterfaceLogHndlrL {
    private static InterfaceSysLogFileMgr m_slfm;
    private static Certificate m_cert = null;
    /**
     * Timestamp format for new file names, shared by every Target of this handler through the
     * outer instance.
     */
    SimpleDateFormat m_sdf = new SimpleDateFormat("yyyyMMddHHmmssZ");
    // key = target-id
    private Map m_tgtHndlrs = Collections.synchronizedMap(new HashMap());
    /**
     * Fixed pool of workers, filled once in the constructor; round-robin assignment indexes into
     * it.
     */
    private Vector m_vAvailTgtHndlrs = new Vector();
    private List m_pendingDeletes = new ArrayList();
    /**
     * Pool size, read once from a system property with default 5. getNextAvailTgtHndlr wraps at
     * this value, so it must equal the pool's length.
     */
    private int m_nMaxTgtHndlrs = Integer.parseInt(System.getProperty("SYSLOG_MAXTGTHNDLRS", "5"));
    private int m_nMaxSizeMegs =
        Integer.parseInt(System.getProperty("SYSLOG_MAXFILESIZE", Integer.toString(5)));
    /**
     * Byte ceiling for one log file. The default 5 megabytes gives 5 * 1024 * 1024 = 5,242,880.
     * The long literal keeps the product in long arithmetic, so large settings cannot overflow
     * int.
     */
    private long m_lMaxSizeBytes = m_nMaxSizeMegs * 1024L * 1024;
    private int m_nNextTgtHndlr = 0;
    /**
     * Last configuration map received by updateEvent; null until the first update.
     */
    private Map m_mConfig;
    /**
     * Throttle state for open-failure audit events, shared through openCurrent by all Targets of
     * this handler.
     */
    private boolean m_bLocationProblemReported = false;
    private long m_lLocationProblemReportedLastTime;

    public DataLogHndlr(InterfaceSysLogFileMgr slfm) {
        m_slfm = slfm;
        // Add the BouncyCastle provider
        try {
            // Target asks for the SHA-1 digest and the RSA cipher from the provider named BC, so
            // the provider must be registered before any Target is built. A missing class is only
            // traced, and each later Target construction then fails with a SysLogException.
            Security.addProvider(new BouncyCastleProvider());
        } catch (NoClassDefFoundError ncdfe) {
            Trace.logError("DataLogHndlr:", "Class not found!", ncdfe);
        }
        // Starts the worker threads now, so every worker is already running before the first
        // packet or configuration arrives.
        initTargetHandlers();
    }

    @Override
    public final void updateEvent(Map mConfig) throws SysLogException {
        Trace.logInfo("DataLogHndlr:updateEvent", "New syslog config info!");
        // just set the generic syslog config info here
        m_mConfig = mConfig;
        // A maxFilesize entry, in megabytes, overrides the system-property limit; without it the
        // previous limit stays. isSizeExceeded reads the limit on every packet, so files that are
        // already open pick up the new value on their next packet.
        Integer nObj = (Integer) m_mConfig.get("maxFilesize");
        if (nObj != null) {
            m_nMaxSizeMegs = nObj.intValue();
            m_lMaxSizeBytes = m_nMaxSizeMegs * 1024L * 1024;
        }
        // Every worker receives the same map; a changed location makes each of them close and drop
        // its current targets.
        fireUpdateTgtHndlrs(mConfig);
    }

    @Override
    public final void errorEvent(SysLogException slException) {
        Trace.logError(
                "DataLogHndlr:errorEvent",
                "Error code: " + slException.getErrorCode(),
                slException);
    }

    @Override
    public final void statusEvent(int nStatus, Map mInfo) {
        Trace.logInfo("DataLogHndlr:statusEvent", "Status code: " + nStatus);
    }

    @Override
    public final void deleteEvent(TargetEvent teo) {
        Trace.logInfo(
                "DataLogHndlr:deleteEvent",
                " Type: " + teo.m_szType + " ip: " + teo.m_szIp + " pid:" + teo.m_nPid);
    }

    @Override
    public final void viewEvent(TargetEvent teo) throws SysLogException {
        Trace.logInfo(
                "DataLogHndlr:viewEvent",
                " Type: " + teo.m_szType + " ip: " + teo.m_szIp + " pid:" + teo.m_nPid);
        // Fills in a missing type before the id is built. No type and pid -1 becomes DLA; a null
        // type with any other pid becomes DLS; an empty type with a real pid is left empty.
        if ((teo.m_szType == null || teo.m_szType.length() == 0) && teo.m_nPid == -1) {
            teo.m_szType = "DLA";
        } else if (teo.m_szType == null) {
            teo.m_szType = "DLS";
        }
        // The lookup only finds the worker that took this target's packets if this id matches
        // LogPacket.getTargetId for those packets.
        String szTid = LogPacket.makeTargetId(teo.m_szType, teo.m_szIp, teo.m_nPid);
        TargetHndlr tgtHndlr = (TargetHndlr) m_tgtHndlrs.get(szTid);
        if (tgtHndlr != null) {
            tgtHndlr.viewEvent(szTid);
        } else {
            Trace.logInfo("DataLogHndlr:viewEvent", "The target obj no longer exists!");
        }
    }

    /**
     * Hands a log packet to the target handler that owns its target, assigning a handler
     * round-robin when the target has none yet. Event packets are ignored.
     *
     * @param pkt
     *            a complete set of messages and key pairs.
     */
    @Override
    public final void handleLog(LogPacket pkt) {
        // Event-type packets are dropped here and never reach a file.
        if (pkt.m_szLogType.equals("EVT")) {
            return;
        }
        String szTargetId = pkt.getTargetId();
        TargetHndlr tgtHndlr = (TargetHndlr) m_tgtHndlrs.get(szTargetId);
        try {
            if (tgtHndlr != null) {
                tgtHndlr.assignPkt(pkt);
            } else {
                // The first packet of an id binds it to one worker, so all later packets of that
                // id go to the same Target queue in arrival order. With the default 5 workers, the
                // sixth new target shares worker 0 with the first.
                tgtHndlr = getNextAvailTgtHndlr();
                tgtHndlr.assignPkt(pkt);
                // The mapping is stored only after assignPkt returns. If building the Target
                // fails, no mapping is left and the next packet for that id takes a new
                // round-robin slot.
                m_tgtHndlrs.put(szTargetId, tgtHndlr);
            }
        } catch (Exception e) {
            // Failures are traced here and the packet is dropped; the caller gets no error.
            Trace.logError("DataLogHndlr:handleLog", "Failed to handle log packet!", e);
        }
    }

    @Override
    public final void archiveEvent(TargetEvent teo) throws SysLogException {
        Trace.logInfo("DataLogHndlr:archiveEvent", "");
        // A null event archives every target in every worker.
        if (teo == null) {
            // a null archive call goes to all
            for (int i = 0; i < m_vAvailTgtHndlrs.size(); i++) {
                TargetHndlr thndlr = (TargetHndlr) m_vAvailTgtHndlrs.get(i);
                if (thndlr != null) {
                    thndlr.archiveEvent();
                }
            }
        } else {
            String szTid = LogPacket.makeTargetId(teo.m_szType, teo.m_szIp, teo.m_nPid);
            TargetHndlr tgtHndlr = (TargetHndlr) m_tgtHndlrs.get(szTid);
            if (tgtHndlr != null) {
                // The worker closes the target's file, writes its final signature and drops the
                // Target. The next packet for this id builds a new Target, which opens a file
                // again.
                tgtHndlr.archiveEvent(szTid);
            } else {
                Trace.logInfo("DataLogHndlr:viewEvent", "The target obj no longer exists!");
            }
        }
    }

    @Override
    public final void synchEvent() {
    }

    public void stop() {
        // Each worker only gets signalled here; it closes and archives its targets later on its
        // own thread, so this method returns before that work is done.
        for (int i = 0; i < m_vAvailTgtHndlrs.size(); i++) {
            TargetHndlr thndlr = (TargetHndlr) m_vAvailTgtHndlrs.get(i);
            if (thndlr != null) {
                thndlr.stop();
            }
        }
    }

    private void initTargetHandlers() {
        for (int i = 0; i < m_nMaxTgtHndlrs; i++) {
            // Each TargetHndlr starts its daemon thread in its constructor.
            m_vAvailTgtHndlrs.addElement(new TargetHndlr());
        }
    }

    private void fireUpdateTgtHndlrs(Map mConfig) throws SysLogException {
        for (int i = 0; i < m_vAvailTgtHndlrs.size(); i++) {
            TargetHndlr thndlr = (TargetHndlr) m_vAvailTgtHndlrs.get(i);
            if (thndlr != null) {
                thndlr.updateEvent(mConfig);
            }
        }
    }

    private TargetHndlr getNextAvailTgtHndlr() {
        TargetHndlr tgth = (TargetHndlr) m_vAvailTgtHndlrs.elementAt(m_nNextTgtHndlr);
        // Advances the round-robin cursor and wraps from m_nMaxTgtHndlrs - 1 back to 0; with 5
        // workers the order is 0, 1, 2, 3, 4, 0.
        int i = (m_nNextTgtHndlr == m_nMaxTgtHndlrs - 1) ? 0 : (m_nNextTgtHndlr + 1);
        m_nNextTgtHndlr = i;
        return tgth;
    }

    private static Certificate getCert() {
        // The server certificate is looked up once, with a null owner, and cached for all
        // instances. A failed lookup leaves the cache null: the current caller gets null and the
        // next call tries again.
        if (m_cert == null) {
            try {
                m_cert = Certificate.findByOwner((DSViewServer) null);
            } catch (SQLException sqle) {
                Trace.logError("DataLogHndlr:ctor", "Failed to get server certificate!", sqle);
            }
        }
        return m_cert;
    }

    /**
     * Worker thread that owns a set of Targets. It wakes on every notifyRunLock or after at most
     * 60 seconds, writes queued packets, and retires stopped or idle targets.
     */
    class TargetHndlr implements Runnable {
        /**
         * stop sets STATE_SHUTDOWN. The next pass turns it into STATE_STOP at its start, and
         * during that pass every target is closed, archived and removed.
         */
        private static final int STATE_SHUTDOWN = 0;
        private static final int STATE_STOP = 1;
        private static final int STATE_RUN = 2;

        /**
         * Monitor the worker waits on. Callers notify it so queued packets are written without
         * waiting for the 60-second timeout.
         */
        private Object m_oRunLock = new Object();
        // key = target-id
        private Map m_targets = Collections.synchronizedMap(new HashMap());
        private Thread m_thread = null;
        /**
         * Configuration passed to each new Target; null until the first updateEvent.
         */
        private Map m_mConfig = null;
        private int m_state = STATE_RUN;
        private boolean m_bUpdateNow = false;
        /**
         * Set by expireNow and cleared by run after one full pass. While set, that pass archives
         * and removes every target as if it had expired.
         */
        private boolean m_bForceExpire = false;

        TargetHndlr() {
            start();
        }

        private void processPackets() throws SysLogException {
            Trace.logInfo("DataLogHndlr$TargetHndlr:processPackets", "Handler: " + this);
            Target target = null;
            runPendingDelete();
            // The state changes before the loop, so a stop requested earlier makes this whole pass
            // release every target.
            if (m_state == STATE_SHUTDOWN) {
                m_state = STATE_STOP;
            }
            synchronized (m_targets) {
                Iterator iter = m_targets.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    target = (Target) entry.getValue();
                    try {
                        target.processPackets();
                    } catch (SysLogException sle) {
                        Trace.logError("DataLogHndlr$TargetHndlr:processPackets", "", sle);
                    }
                    target.getEvent();
                    if (m_state == STATE_STOP) {
                        // give up whatever target we currently have
                        target.cleanUp();
                        target.archive(0, true);
                        Trace.logInfo(
                                "DataLogHndlr$TargetHndlr:processPackets",
                                "Stop has been signaled. Removing target: "
                                        + target.getTargetId());
                        iter.remove();

                    } else if (target.isExpired() || m_bForceExpire) {
                        // An idle target was already closed inside isExpired. When only the force
                        // flag applies, archiveEvent does the closing. Either way the signature is
                        // rewritten, the record updated, and the Target dropped until its next
                        // packet.
                        target.archiveEvent();
                        target.archive(0, true);
                        Trace.logInfo(
                                "DataLogHndlr$TargetHndlr:processPackets",
                                "Expired has been signaled. Removing target: "
                                        + target.getTargetId());
                        iter.remove();
                    }
                }
            }
        }

        @Override
        public void run() {
            Trace.logInfo("DataLogHndlr$TargetHndlr:run", "Handler: " + this);
            try {
                for (;;) {
                    // The loop ends once stop has cleared m_thread, because the running thread
                    // then no longer matches it, or once a pass has reached STATE_STOP.
                    if (m_thread != Thread.currentThread() || m_state == STATE_STOP) {
                        break;
                    }
                    processPackets();
                    // A forced expiry lasts exactly one pass; the flag is cleared here whether or
                    // not the worker had any targets.
                    m_bForceExpire = false;
                    synchronized (m_oRunLock) {
                        try {
                            // The wait only returns early for a notify sent while this thread is
                            // waiting. A notify sent during a pass has no waiter, so packets
                            // queued then can wait up to 60 seconds.
                            m_oRunLock.wait(60000);
                            Trace.logInfo("DataLogHndlr$TargetHndlr:run", "Awakened!");
                        } catch (InterruptedException ie) {
                            Trace.logInfo("DataLogHndlr$TargetHndlr:run", "Interrupted!");
                        }
                    }
                }
            } catch (SysLogException sle) {
                Trace.logError("DataLogHndlr$TargetHndlr:run", "", sle);
            } finally {
                // do this to allow finished logs to be archived or whatever
                try {
                    // One last pass after the loop ends. After stop, this pass sees STATE_SHUTDOWN
                    // or STATE_STOP, so it closes, archives and removes every target.
                    processPackets();
                } catch (SysLogException sle) {
                    Trace.logError("DataLogHndlr$TargetHndlr:run", "", sle);
                }
            }
        }

        public void stop() {
            Trace.logInfo("DataLogHndlr$TargetHndlr:stop", "Handler: " + this);
            // Both the force flag and the state change take effect on the worker's next pass, not
            // in this call.
            expireNow();
            m_state = STATE_SHUTDOWN;
            Thread thread = m_thread;
            // Clearing the field is what makes run leave its loop; the interrupt only ends the
            // wait early.
            m_thread = null;
            if (thread != null) {
                synchronized (this) {
                    thread.interrupt();
                }
            }
        }

        public void start() {
            Trace.logInfo("DataLogHndlr$TargetHndlr:start", "Handler: " + this);
            // A thread starts only when none is recorded, so repeated calls while a thread is
            // running do nothing.
            if (m_thread == null) {
                synchronized (this) {
                    m_thread = new Thread(this);
                    m_thread.setName("TargetHndlr");
                    // Daemon threads do not keep the JVM alive at exit.
                    m_thread.setDaemon(true);
                    m_thread.start();
                }
            }
        }

        public void assignPkt(LogPacket pkt) throws SysLogException {
            Trace.logInfo("DataLogHndlr$TargetHndlr:assignPkt", "Handler: " + this);
            Target tgt = null;
            // An existing Target only queues the packet. A new Target's constructor opens or
            // reopens the file for this id and queues the packet, without writing it yet.
            synchronized (m_targets) {
                tgt = (Target) m_targets.get(pkt.getTargetId());
                if (tgt != null) {
                    tgt.assignPkt(pkt);
                } else {
                    tgt = new Target(pkt, m_mConfig);
                    m_targets.put(pkt.getTargetId(), tgt);
                }
            }
            // Wakes the worker so the packet is written on the next pass instead of after the
            // 60-second timeout.
            notifyRunLock();
        }

        public void updateEvent(Map mConfig) throws SysLogException {
            Trace.logInfo("DataLogHndlr$TargetHndlr:updateEvent", "" + this);
            // The first configuration is only stored; later ones are compared on location.
            if (m_mConfig != null) {
                String szNewLocation = (String) mConfig.get("location");
                String szOldLocation = (String) m_mConfig.get("location");
                // A location change retires every current target with action 1. Their next packets
                // build new Targets under the new location.
                if (!szNewLocation.equals(szOldLocation)) {
                    Trace.logInfo("DataLogHndlr$TargetHndlr:archiveEvent", "" + this);
                    synchronized (m_targets) {
                        Target target = null;
                        Iterator iter = m_targets.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            target = (Target) entry.getValue();
                            target.cleanUp();
                            target.archive(1, true);
                            Trace.logInfo(
                                    "DataLogHndlr$TargetHndlr:archiveEvent",
                                    "delete target: " + target.getTargetId());
                            iter.remove();
                        }
                    }
                    notifyRunLock();
                }
            }
            // Stored after the old targets are gone, so only Targets built from now on read the
            // new location and credentials.
            m_mConfig = mConfig;
            notifyRunLock();
        }

        public void expireNow() {
            m_bForceExpire = true;
            notifyRunLock();
        }

        /**
         * Closes, signs and drops every target of this worker. Unlike the stop and expiry paths in
         * processPackets, no archive record update is made here.
         */
        public void archiveEvent() throws SysLogException {
            Trace.logInfo("DataLogHndlr$TargetHndlr:archiveEvent", "" + this);
            synchronized (m_targets) {
                Target target = null;
                Iterator iter = m_targets.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    target = (Target) entry.getValue();
                    target.archiveEvent();
                    Trace.logInfo(
                            "DataLogHndlr$TargetHndlr:archiveEvent",
                            "delete target: " + target.getTargetId());
                    iter.remove();
                }
            }
            notifyRunLock();
        }

        public void archiveEvent(String szTid) throws SysLogException {
            Trace.logInfo("DataLogHndlr$TargetHndlr:archiveEvent", "tid: " + szTid + " : " + this);
            synchronized (m_targets) {
                Target tgt = (Target) m_targets.get(szTid);
                if (tgt != null) {
                    tgt.archiveEvent();
                    Trace.logInfo(
                            "DataLogHndlr$TargetHndlr:archiveEvent",
                            "delete target: " + tgt.getTargetId());
                    m_targets.remove(szTid);
                }
            }
            notifyRunLock();
        }

        /**
         * Only a Target that already exists gets a viewing copy; its stream stays open, so later
         * packets keep appending to the .txt.
         */
        public void viewEvent(String szTid) throws SysLogException {
            synchronized (m_targets) {
                Target tgt = (Target) m_targets.get(szTid);
                if (tgt != null) {
                    tgt.viewEvent();
                }
            }
            notifyRunLock();
        }

        /**
         * notify wakes at most one waiter; run is the only code that waits on this monitor.
         */
        private void notifyRunLock() {
            synchronized (m_oRunLock) {
                m_oRunLock.notify();
            }
        }

        private void runPendingDelete() {
        }
    }

    /**
     * One output file for one target id. Callers queue packets and the worker writes them, keeping
     * a running SHA-1 digest of all the file's content, which is signed into a .sig file beside
     * it.
     */
    class Target {
        public static final int EVT_NULL = -1;
        public static final int EVT_ARCHIVE = 1;
        public static final int EVT_VIEW = 2;
        // default = 5 mins
        private final long EXPIRATION = Long.parseLong(System.getProperty(
                "SYSLOG_TARGET_EXPIRATION",
                Long.toString(5 * 60 * 1000)));
        // default = 4K
        private final long SIGN_LIMIT = Long.parseLong(System.getProperty(
                "SYSLOG_TARGET_SIGN_LIMIT",
                Long.toString(4096)));
        /**
         * Time of the last pass that found queued packets. isExpired measures idle time from it,
         * so a target with no packets for EXPIRATION milliseconds (default 300,000, five minutes)
         * is closed and retired.
         */
        private long m_lLastProcessTime = 0;;
        private String m_szFileName = null;
        private String m_szFQTxtFilePath = null;
        private FileChannel m_channel;
        private Thread m_thread = null;
        private String m_szLocation = null;
        private String m_szUserName = null;
        private String m_szPassword = null;
        private FileObject m_fo = null;
        private Map m_mConfig;
        private String m_szDate = null;
        private String m_szTargetId = null;
        private long m_lDomainId = -1;
        private long m_lServerId = -1;
        private long m_lSrcOid = -1;
        private long m_lTgtOid = -1;
        private long m_lUCOid = -1;
        private String m_szTargetName = null;
        /**
         * Characters written to the current file, plus the size the manager reported when an
         * existing file is reused. archive reports it and open resets it.
         */
        private long m_lFileSize = 0;
        private int m_nFileSizeMb = 0;
        private int m_nEventId = EVT_NULL;
        private Cipher m_RsaCipher = null;
        private Signature m_VerifySignature = null;
        private MessageDigest m_Digest = null;
        /**
         * Characters written since the signature file was last rewritten; reaching SIGN_LIMIT
         * (default 4096) triggers a rewrite.
         */
        private long m_lSignByteCounter = 0;
        /**
         * True when the file is new or replaces one that failed verification; openCurrent then
         * writes a signature for it at once.
         */
        private boolean m_bNewFile = true;
        /**
         * FIFO queue of packets waiting for the worker, guarded by its own monitor in getNextPkt
         * and assignPkt.
         */
        private LinkedList m_llPkts = new LinkedList();
        /**
         * Throttle state for write-failure audit events; cleared after any successful write.
         */
        private boolean m_bFileProblemReported = false;
        private long m_lFileProblemReportedLastTime;

        Target(LogPacket pkt, Map mConfig) throws SysLogException {
            m_mConfig = mConfig;
            m_szLocation = (String) m_mConfig.get("location");
            m_szUserName = (String) m_mConfig.get("username");
            m_szPassword = (String) m_mConfig.get("password");
            try {
                // The cipher encrypts with the server certificate's private key, and the verifier
                // checks existing files with the public key of its X.509 certificate. Any failure,
                // including a missing certificate, becomes a SysLogException with code 110.
                m_Digest = MessageDigest.getInstance("SHA-1", "BC");
                m_RsaCipher = Cipher.getInstance("RSA/ECB/NoPadding", "BC");
                m_RsaCipher.init(Cipher.ENCRYPT_MODE, DataLogHndlr.getCert().getPrivateKey());
                m_VerifySignature = Signature.getInstance("SHA1withRSA");
                m_VerifySignature.initVerify(DataLogHndlr.getCert().getX509Certificate()
                        .getPublicKey());
            } catch (Exception e) {
                throw new SysLogException(
                        "Failed to initialize signature objects!",
                        110,
                        e);
            }
            // A new Target counts as just processed, so it is not idle on the worker's first pass.
            m_lLastProcessTime = System.currentTimeMillis();
            // open chooses the file and takes this Target's ids from the first packet. The packet
            // is then queued, not written, and archive reports the file with action 0.
            open(pkt);
            assignPkt(pkt);
            archive(0, true);
        }

        public void processPackets() throws SysLogException {
            LogPacket logPkt = null;
            // Only a pass that finds packets refreshes the idle clock, so a target whose queue
            // stays empty ages toward expiry.
            if (m_llPkts.size() > 0) {
                m_lLastProcessTime = System.currentTimeMillis();
            }
            while ((logPkt = getNextPkt()) != null) {
                Trace.logInfo("DataLogHndlr$Target:processPackets", "writing pkt: "
                        + logPkt.m_szLogText);
                try {
                    if (isSizeExceeded(logPkt) == false) {
                        write(logPkt);
                    } else {
                        Trace.logInfo("Target:processPackets", "Reached max file size!");
                        // Roll-over when this packet would reach the limit: the current file is
                        // closed, signed and reported with action 1. open is then asked for a file
                        // again, which is reported with action 0, and the packet is written as its
                        // first entry.
                        cleanUp();
                        // get our current file archived
                        archive(1, true);
                        // now, we need a new file
                        open(logPkt);
                        // update the database to let it know we have this new file
                        archive(0, true);
                        // write our first entry in our brand new file :)
                        write(logPkt);
                    }
                    // reset our log problem
                    m_bFileProblemReported = false;
                } catch (IOException ioe) {
                    // log an audit event on the first occurrence
                    if (m_bFileProblemReported == false) {
                        // The first failure after a success raises an audit event at once. Later
                        // failures raise one only after EXPIRATION milliseconds since the last
                        // audit. With the default 300,000 ms, a failure 200,000 ms after the first
                        // is only traced by the worker; one at 310,000 ms is audited.
                        m_bFileProblemReported = true;
                        m_lFileProblemReportedLastTime = System.currentTimeMillis();
                        AuditLogService.log(
                                AuditEvent.EVENT_DLS_WRITE_FILE_ERROR,
                                null,
                                new String[] {m_szFileName, m_szLocation});
                    } else {
                        // log an audit event once every "EXPIRATION" milliseconds
                        long lFileProblemReportedTime = System.currentTimeMillis();
                        if ((lFileProblemReportedTime - m_lFileProblemReportedLastTime) >= EXPIRATION) {
                            m_lFileProblemReportedLastTime = lFileProblemReportedTime;
                            AuditLogService.log(
                                    AuditEvent.EVENT_DLS_WRITE_FILE_ERROR,
                                    null,
                                    new String[] {m_szFileName, m_szLocation});
                        }
                    }
                    // The exception ends this drain. The failed packet was already taken off the
                    // queue and is not retried; the remaining packets stay queued for the next
                    // pass.
                    throw new SysLogException(
                            "Failed to process packets!",
                            110,
                            ioe);
                } catch (SignatureException se) {
                    throw new SysLogException(
                            "Failed to process packets!",
                            110,
                            se);
                }
            }
        }

        public String getTargetId() {
            return m_szTargetId;
        }

        /**
         * Closes the stream and rewrites the signature from the running digest; the Target does
         * not reopen the file here.
         */
        public void archiveEvent() throws SysLogException {
            Trace.logInfo("DataLogHndlr$Target:archiveEvent", m_szFQTxtFilePath);
            close();
            createSignatureFile();
        }

        /**
         * Copies the current .txt to a .vxt file, then signs the .txt contents with SHA1withRSA
         * into a .vsi file beside it.
         */
        public void viewEvent() throws SysLogException {
            try {
                FileObject isFO =
                    FileHelper.getInputStream(m_szFQTxtFilePath, m_szUserName, m_szPassword);
                // copy the .txt file to a .vxt file for viewing
                int posTxt = m_szFQTxtFilePath.lastIndexOf(".txt");
                // The viewing copy replaces the last .txt with .vxt; for example, name_3_stamp.txt
                // becomes name_3_stamp.vxt.
                String szVtxFQP = m_szFQTxtFilePath.substring(0, posTxt) + ".vxt";
                FileObject osFO =
                    FileHelper.getOutputStream(szVtxFQP, m_szUserName, m_szPassword);
                int nRead = 0;
                byte[] abyData = new byte[4096];
                while ((nRead = isFO.m_is.read(abyData)) != -1) {
                    osFO.m_os.write(abyData, 0, nRead);
                }
                osFO.close();
                isFO.close();
                osFO = null;
                isFO = null;
            } catch (Exception xx) {
                // Copy errors are only traced, so the signing below runs even when no viewing copy
                // was made.
                Trace.logError("DataLogHndlr$Target:viewEvent", "", xx);
            }
            // sign the new file
            sign("vsi");
            setEvent(EVT_NULL);
        }

        /**
         * Same steps as archiveEvent. Callers run it before archive reports a file, so the
         * signature matches what was written.
         */
        public void cleanUp() throws SysLogException {
            Trace.logInfo("DataLogHndlr$Target:cleanUp", m_szFQTxtFilePath);
            close();
            createSignatureFile();
        }

        public void close() throws SysLogException {
            Trace.logInfo("DataLogHndlr$Target:close", m_szFQTxtFilePath);
            // A null stream means the file is already closed, so a repeated call, such as
            // archiveEvent after isExpired, does nothing.
            if (m_fo != null) {
                try {
                    m_fo.close();
                    m_fo = null;
                } catch (IOException ioe) {
                    throw new SysLogException(
                            "Failed to close stream!",
                            110,
                            ioe);
                }
            }
        }

        public void setEvent(int nEventId) {
            m_nEventId = nEventId;
        }

        public int getEvent() {
            return m_nEventId;
        }

        private void open(LogPacket pkt) throws SysLogException {
            // Every identifier that archive reports comes from the packet that opened the file and
            // stays fixed until the next open.
            m_szTargetId = pkt.getTargetId();
            m_lDomainId = pkt.m_lDomainId;
            m_lServerId = pkt.m_lServerId;
            m_lSrcOid = pkt.m_lSrcOid;
            m_lTgtOid = pkt.m_lTgtOid;
            m_lUCOid = pkt.m_lUCOid;
            m_szTargetName = pkt.m_szTargetName;
            m_szDate = m_sdf.format(new Date());
            m_lFileSize = 0;
            // Both counters restart; when an existing file is reused, the size is replaced below
            // by the manager's figure.
            m_lSignByteCounter = 0;
            // Name used when no existing file is reused. For example, target name a/b, UC oid 7
            // and server id 3 give a_b_7_3_<timestamp>.txt, and UC oid -1 gives
            // a_b_3_<timestamp>.txt; the timestamp uses the yyyyMMddHHmmssZ pattern.
            String szNewFileName =
                toFileNameComponent(m_szTargetName)
                        + ((m_lUCOid != -1) ? "_" + Long.toString(m_lUCOid) + "_" : "_")
                        + m_lServerId + "_" + m_szDate + ".txt";
            String szFileName = null;
            try {
                // The manager names an existing file to append to, or returns null when a new one
                // is needed; that file's size then seeds m_lFileSize.
                szFileName =
                    m_slfm.getOpenFileName(m_szTargetName, m_lServerId, m_lUCOid, m_lSrcOid,
                            m_lTgtOid, m_lDomainId);
                if (szFileName != null) {
                    m_lFileSize =
                        m_slfm.getFileSize(szFileName, m_szTargetName, m_lServerId, m_lUCOid,
                                m_lSrcOid, m_lTgtOid);
                }
            } catch (SysLogException sle) {
                Trace.logError("DataLogHndlr$Target:open", "Failed to get file!", sle);
                throw sle;
            }

            // m_szFileName is not a fully qualified path!
            if (szFileName != null) {
                // if we are appending to an existing file, let's check the
                // integrity of the file with the signature file
                Trace.logInfo("DataLogHndlr$Target:open", "Verifying signature in file: "
                        + szFileName);
                m_szFQTxtFilePath = m_szLocation + File.separator + szFileName;
                // Reading the existing file feeds both the verifier and the running digest. If
                // verification passes, later writes extend a digest that already covers the old
                // content.
                updateSignatures();
                // The stored .sig must verify against that content; a missing or unreadable .sig
                // counts as a failure.
                boolean bIsIntegral = verifySignature();
                // on failed verification, archive the file and reset the digest
                if (bIsIntegral == false) {
                    Trace.logInfo("DataLogHndlr$Target:open",
                            "Failed signature verification in file: " + szFileName);
                    Trace.logInfo("DataLogHndlr$Target:open", "Archiving file: " + szFileName);
                    // archive it
                    m_szFileName = szFileName;
                    archive(1, true);
                    // digest() discards what updateSignatures fed in, so the replacement file
                    // starts from an empty digest.
                    m_Digest.digest();
                    // set the filesize to 0 since it's a new file
                    m_lFileSize = 0;
                    // set to a new filename
                    m_szFileName = szNewFileName;
                    m_bNewFile = true;
                } else {
                    // everything was ok, so keep appending to the current file
                    m_szFileName = szFileName;
                    m_bNewFile = false;
                }
            } else {
                // it's a new file, so set it to the new filename
                m_Digest.reset();
                m_szFileName = szNewFileName;
                m_bNewFile = true;
            }
            // Recomputed because a failed verification switched m_szFileName to the new name after
            // the old path was set above.
            m_szFQTxtFilePath = m_szLocation + File.separator + m_szFileName;
            openCurrent();
        }

        private String toFileNameComponent(String szName) {
            if (szName == null) {
                return null;
            }
            return szName.replace('/', '_').replace('\\', '_');
        }

        private void openCurrent() throws SysLogException {
            if (m_szFQTxtFilePath == null || m_szFQTxtFilePath.length() == 0) {
                throw new SysLogException("Empty file path!", 110);
            }
            try {
                m_fo =
                    FileHelper.getOutputStream(
                            m_szFQTxtFilePath,
                            m_szUserName,
                            m_szPassword,
                            true,
                            false);
                // if this is the first we've seen this, then we need to write a signature file that
                // represents the current file
                if (m_bNewFile) {
                    // A signature for the new or replacement file is written at once. If that
                    // fails it is only traced, and the file stays open for writing.
                    try {
                        createSignatureFile();
                    } catch (SysLogException sle) {
                        Trace.logError(
                                "DataLogHndlr$Target:openCurrent",
                                "Failed at creating incremental signature file!",
                                sle);
                    }
                }

                // reset the log problem state
                m_bLocationProblemReported = false;
            } catch (IOException ioe) {
                Trace.logError(
                        "DataLogHndlr$Target:openCurrent",
                        "Could not create the file!",
                        ioe);
                // log an audit event on the first occurrence
                if (m_bLocationProblemReported == false) {
                    // Same throttle as for write failures, but the flag lives on the outer
                    // handler. A successful open by any of its Targets re-arms the immediate audit
                    // for all of them.
                    m_bLocationProblemReported = true;
                    m_lLocationProblemReportedLastTime = System.currentTimeMillis();
                    AuditLogService.log(
                            AuditEvent.EVENT_DLS_OPEN_FILE_ERROR,
                            null,
                            new String[] {m_szFileName, m_szLocation});
                } else {
                    // log an audit event once every "EXPIRATION" milliseconds
                    long lLocationProblemReportedTime = System.currentTimeMillis();
                    if ((lLocationProblemReportedTime - m_lLocationProblemReportedLastTime) >= EXPIRATION) {
                        m_lLocationProblemReportedLastTime = lLocationProblemReportedTime;
                        AuditLogService.log(
                                AuditEvent.EVENT_DLS_OPEN_FILE_ERROR,
                                null,
                                new String[] {m_szFileName, m_szLocation});
                    }
                }
                throw new SysLogException(
                        "Could not create file stream!",
                        110,
                        ioe);
            }
        }

        private LogPacket getNextPkt() {
            // Returns the oldest packet, or null when the queue is empty; null ends the drain loop
            // in processPackets.
            synchronized (m_llPkts) {
                LogPacket logPkt = null;
                if (m_llPkts.size() > 0) {
                    logPkt = (LogPacket) m_llPkts.removeFirst();
                }
                return logPkt;
            }
        }

        public void assignPkt(LogPacket pkt) {
            synchronized (m_llPkts) {
                m_llPkts.add(pkt);
            }
        }

        private byte[] sign(String szExtension) throws SysLogException {
            byte[] enc = null;
            try {
                Signature rsa = Signature.getInstance("SHA1withRSA");
                rsa.initSign(DataLogHndlr.getCert().getPrivateKey());
                // The file is read in 80-byte chunks; the chunk size does not affect the
                // signature.
                byte[] abyData = new byte[80];
                // default to the .sig extension
                if (szExtension == null || szExtension.length() == 0) {
                    szExtension = "sig";
                }
                int posTxt = m_szFQTxtFilePath.lastIndexOf(".txt");
                // The signature file takes the given extension in place of .txt: .vsi when called
                // from viewEvent, or .sig when the argument is null or empty.
                String szFQSigFilePath = m_szFQTxtFilePath.substring(0, posTxt) + "." + szExtension;
                FileObject fObj =
                    FileHelper.getInputStream(m_szFQTxtFilePath, m_szUserName, m_szPassword);
                int nRead = 0;
                while ((nRead = fObj.m_is.read(abyData)) != -1) {
                    rsa.update(abyData, 0, nRead);
                }
                enc = rsa.sign();
                fObj.close();
                // create the signature file
                fObj =
                    FileHelper.getOutputStream(szFQSigFilePath, m_szUserName, m_szPassword);
                fObj.m_os.write(enc);
                fObj.close();
                return enc;
            } catch (Exception xx) {
                throw new SysLogException(
                        "Could not sign file: " + m_szFQTxtFilePath,
                        110,
                        xx);
            }
        }

        private void archive(int nAction, boolean bPropagate) {
            try {
                // Failures are traced and swallowed, so callers continue. Action 1 is passed on
                // roll-over, failed verification and location change, and 0 everywhere else;
                // bPropagate is false only for the periodic update in write.
                m_slfm.updateSyslogFileRecord(
                        m_szFileName,
                        m_szTargetName,
                        "",
                        m_lServerId,
                        m_lDomainId,
                        m_lUCOid,
                        m_lSrcOid,
                        m_lTgtOid,
                        m_lFileSize,
                        nAction,
                        null,
                        null,
                        -1,
                        bPropagate);
            } catch (SysLogException sle) {
                Trace.logError("DataLogHndlr$Target:archive", "Failed to update syslog file!", sle);
            }
        }

        private boolean isSizeExceeded(LogPacket pkt) {
            try {
                // With no open stream the check reports no overflow; it does the same when the
                // size query fails.
                if (m_fo == null || m_fo.m_os == null) {
                    Trace.logInfo("DataLogHndlr$Target:isSizeExceeded", "OutputStream closed!");
                    return false;
                }
                long lFileSize = m_fo.getFileSize();
                int nLogTxtSize = pkt.m_szOutText.length();
                // The limit is reached when the file size plus the packet's character count is at
                // least m_lMaxSizeBytes. For example, 5,242,000 + 1,000 = 5,243,000 against
                // 5,242,880 triggers a roll-over.
                if (lFileSize + nLogTxtSize < m_lMaxSizeBytes) {
                    return false;
                } else {
                    return true;
                }
            } catch (IOException ioe) {
                Trace.logError("DataLogHndlr$Target:isSizeExceeded", "Channel error!", ioe);
            }
            return false;
        }

        private void write(LogPacket pkt) throws IOException, SignatureException {
            // The same UTF-8 bytes go to the file and to the digest, so the signature stays in
            // step with the file content.
            m_fo.m_os.write(pkt.m_szOutText.getBytes("UTF-8"));
            m_Digest.update(pkt.m_szOutText.getBytes("UTF-8"));
            // Both counters advance by the packet's character count rather than its encoded byte
            // count.
            m_lFileSize += pkt.m_szOutText.length();
            m_lSignByteCounter += pkt.m_szOutText.length();
            // append signature file
            if (m_lSignByteCounter >= SIGN_LIMIT) {
                m_lSignByteCounter = 0;
                try {
                    createSignatureFile();
                    // update the database to update the size of the file
                    archive(0, false);
                } catch (SysLogException sle) {
                    Trace.logError(
                            "DataLogHndlr$Target:write",
                            "Failed at creating incremental signature file!",
                            sle);
                }
            }
        }

        public boolean isExpired() throws SysLogException {
            // A true result leaves the file closed; processPackets then archives and removes the
            // target.
            if ((System.currentTimeMillis() - m_lLastProcessTime) >= EXPIRATION) {
                close();
                return true;
            } else {
                return false;
            }
        }

        private void updateSignatures() {
            Trace.logInfo(
                    "DataLogHndlr$Target:updateSignatures",
                    "Computing signatures for file: " + m_szFQTxtFilePath);
            FileObject fObj = null;
            try {
                byte[] abyData = new byte[4096];
                fObj =
                    FileHelper.getInputStream(m_szFQTxtFilePath, m_szUserName, m_szPassword);
                int nRead = 0;
                while ((nRead = fObj.m_is.read(abyData)) != -1) {
                    // Each chunk goes into both the verifier and the digest. A read error is only
                    // traced, leaving both with whatever was read before the error.
                    m_VerifySignature.update(abyData, 0, nRead);
                    m_Digest.update(abyData, 0, nRead);
                }
            } catch (Exception xx) {
                Trace.logError("DataLogHndlr$Target:updateSignatures",
                        "Error when updating signature!", xx);
            } finally {
                if (fObj != null) {
                    try {
                        fObj.close();
                    } catch (IOException ie) {
                        Trace.logError("DataLogHndlr$Target:updateSignatures", "File not closed",
                                ie);
                    }
                }
            }
        }

        private boolean verifySignature() {
            Trace.logInfo(
                    "DataLogHndlr$Target:verifySignature",
                    "Verifying signature for file: " + m_szFQTxtFilePath);
            boolean bPassedVerification = false;
            FileObject fObj = null;
            try {
                int posTxt = m_szFQTxtFilePath.lastIndexOf(".txt");
                // The .sig path is derived the same way createSignatureFile writes it.
                String szFQSigFilePath = m_szFQTxtFilePath.substring(0, posTxt) + ".sig";
                fObj = FileHelper.getInputStream(szFQSigFilePath, m_szUserName, m_szPassword);
                // The whole .sig file is read into a buffer sized from the file; any exception,
                // such as a missing file, yields false.
                int nLength = (int) fObj.getFileSize();
                byte[] sigBytes = new byte[nLength];
                fObj.m_is.read(sigBytes);
                bPassedVerification = m_VerifySignature.verify(sigBytes);
            } catch (Exception e) {
                Trace.logError("DataLogHndlr$Target:verifySignature",
                        "Error when verifying signature!", e);
            } finally {
                if (fObj != null) {
                    try {
                        fObj.close();
                    } catch (IOException ie) {
                        Trace.logError("DataLogHndlr$Target:verifySignature", "File not closed", ie);
                    }
                }
            }
            return bPassedVerification;
        }

        private void createSignatureFile() throws SysLogException {
            byte[] enc = null;
            FileObject fObj = null;
            String szFQSigFilePath = "";
            try {
                // the signature file sits beside the .txt file with a .sig extension
                int posTxt = m_szFQTxtFilePath.lastIndexOf(".txt");
                szFQSigFilePath = m_szFQTxtFilePath.substring(0, posTxt) + ".sig";

                byte[] bDigest = null;
                // clone the digest so that we don't flush the original digest
                bDigest = ((MessageDigest) m_Digest.clone()).digest();
                // The hash is padded to the key's modulus length and encrypted with the raw RSA
                // cipher set up in the constructor. verifySignature later checks these bytes with
                // the SHA1withRSA verifier.
                byte[] bPaddedHash =
                    padHash(bDigest, (RSAPrivateKey) DataLogHndlr.getCert().getPrivateKey());
                enc = m_RsaCipher.doFinal(bPaddedHash);
                // create the signature file
                fObj = FileHelper.getOutputStream(szFQSigFilePath, m_szUserName, m_szPassword);
                fObj.m_os.write(enc);
            } catch (Exception xx) {
                throw new SysLogException("Could not create signature file: " + szFQSigFilePath,
                        110, xx);
            } finally {
                if (fObj != null) {
                    try {
                        fObj.close();
                    } catch (IOException ie) {
                        Trace.logError("DataLogHndlr$Target:createSignatureFile", "File not closed",
                                ie);
                    }
                }
            }
        }

        private int ceil(int n, int d) {
            // Integer ceiling division: ceil(2048, 8) = 256 and ceil(2049, 8) = 257.
            return ((n + d) - 1) / d;
        }

        private byte[] padHash(byte[] hash, RSAPrivateKey privKey) {
            // The block has one byte for each started 8 bits of the modulus, matching the key's
            // length in bytes.
            int byteLen = ceil(privKey.getModulus().bitLength(), 8);
            // pad the msg into a completely blank array of appropriate length
            byte[] paddedHash = new byte[byteLen];
            // Layout for a 256-byte block: bytes 0 and 1 hold 0 and 1, bytes 2 to 219 hold 255,
            // and byte 220 is 0. The 15 prefix bytes fill 221 to 235, and the 20-byte SHA-1 hash
            // fills 236 to 255.
            paddedHash[0] = 0;
            paddedHash[1] = 1;
            for (int i = 2; i < (byteLen - 36); i++) {
                paddedHash[i] = (byte) 255;
            }
            paddedHash[byteLen - 36] = 0;
            // this represents the ASN.1 encoding of the algorithm identifier and the hash value
            // itself
            byte[] ASN_1_PREFIX =
                {48, 33, 48, 9, 6, // 2b 0e 03 02 1a
                        5, 43, 14, 3, 2, 26, 5, 0, 4, 20};
            // The prefix starts 35 bytes from the end, so it ends exactly where the final 20 bytes
            // for the hash begin.
            System.arraycopy(ASN_1_PREFIX, 0, paddedHash, byteLen - 35, ASN_1_PREFIX.length);
            System.arraycopy(hash, 0, paddedHash, byteLen - 20, hash.length);

            return paddedHash;
        }
    }
}
