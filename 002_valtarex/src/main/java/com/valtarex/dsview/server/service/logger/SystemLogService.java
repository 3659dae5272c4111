/*
 * Runs the syslog service as a single instance that keeps a SystemLogServer in step with the
 * "SystemServer" Settings record. Model changes and the constructor call updateService, which sets
 * a flag and starts a daemon update thread when none is running. That thread rereads the settings
 * into a map, then starts, restarts or stops the server, and passes the map to the server, the
 * registered event listeners and the file manager. It loops while new requests arrive during a
 * pass and exits when none did. Static helpers pass file and record work to the file manager
 * through the shared instance.
 */
package com.valtarex.dsview.server.service.logger;

import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.file.SyslogFileHelper;
import com.valtarex.lib.debug.Trace;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SystemLogService implements Runnable, ModelListener {

    /**
     * Created lazily by getInstance; the static helpers below read it directly, so they assume the
     * service has already been created.
     */
    private static SystemLogService SLS_INSTANCE = null;

    private static String PORTS_CFG_FILE = "../bin/ports.properties";
    /**
     * Read once from the ports file's "syslog" key, falling back to 4514; getConfig uses it when
     * no Settings record exists, and run uses it as the reported port while the server is
     * disabled.
     */
    public static final int DEFAULT_PORT;

    private SystemLogServer m_server;
    /**
     * Static and synchronized, so one listener set is shared by the whole process; being a set,
     * adding the same listener twice returns false and keeps one entry.
     */
    private static Set m_slEventListeners = Collections.synchronizedSet(new HashSet());
    private static long m_lDomainId = -1L;
    private static long m_lServerId = -1L;
    private Certificate m_cert;
    private PrivateKey m_pkey;
    private Object m_oRunLock = new Object();
    /**
     * Guarded by this: set by updateService, cleared at the start of each pass of run, and checked
     * at the end of the pass to decide whether to loop again.
     */
    private boolean m_bNeedsUpdate = false;
    /**
     * Oid of the Settings record last read by getConfig, or -1 when none was found; modelEvent
     * uses it to filter Settings events.
     */
    private long m_lSettingsOid = -1;
    private long m_lUnitOid = -1;
    private long m_lUnitLicenseOid = -1;
    private long m_lSyslogFileRcdOid = -1;
    /**
     * Port of the current server; -1 until the first pass of run sets it.
     */
    private int m_nPort = -1;
    private String m_szArchiveFrequency;
    private int m_nArchiveSize = -1;
    private int m_nArchiveVersions = -1;
    private String m_szLocation;
    private String m_szLoginRequired;
    private String m_szUsername;
    private String m_szPassword;
    private Map m_mCfgUpdates = new HashMap();
    /**
     * The update thread currently running, or null; updateService only starts a new thread while
     * this is null.
     */
    private Thread m_updateThread = null;

    SyslogFileManager m_slFileMgr = new SyslogFileManager();

    static {
        Properties properties = new Properties();

        // If the file can't be opened, fis stays null; the load error and the exception from the
        // close call are both ignored, so the default port is used.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(PORTS_CFG_FILE);

            properties.load(fis);
        }
        catch (IOException ioe) {

        }
        finally {
            try {
                fis.close();
            }
            catch (Exception ex) {

            }
        }
        String szPort = properties.getProperty("syslog", "4514");
        DEFAULT_PORT = Integer.parseInt(szPort);
    }

    // Ensures Service is a Singleton
    private SystemLogService() {
        // These ids are static, so creating the instance resets them for all code that reads them.
        m_lDomainId = 1L;
        m_lServerId = 1L;
        m_slFileMgr.start();
        // Registering for Settings and Unit changes before the first update means any settings
        // change from here on triggers another pass.
        Settings.addModelListener(this);
        Unit.addModelListener(this);
        // Starts the first update pass on a background thread, so the constructor returns before
        // the server is up.
        updateService();
    }

    // runnable thread which initializes the server which is then forked off on 
    // its own thread
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                Trace.logInfo("SystemLogService:run", "run()");
                // once we get awakened or this method is invoked
                // indicate in up to date
                synchronized (this) {
                    // Clearing the flag before reading the config means any updateService call
                    // made during this pass sets it again, so the loop runs once more and picks up
                    // that change.
                    m_bNeedsUpdate = false;
                    notifyAll();
                }
                try {
                    boolean bSysLogStatus = false;

                    // getConfig puts "startServerRequest" before the other string keys, so it is
                    // present unless the map was cut short by a number error; any exception here
                    // lands in the catch below.
                    m_mCfgUpdates = getConfig();

                    boolean bIsEnabled = ((String) m_mCfgUpdates.get("startServerRequest")).equalsIgnoreCase("on");
                    Trace.logInfo("SystemLogService:run", "bIsEnabled=" + bIsEnabled);
                    if (bIsEnabled) {
                        Integer nPort = (Integer) m_mCfgUpdates.get("syslogPort");
                        if (nPort != null) {
                            int nNewPort = nPort.intValue();
                            boolean bStarted = true;
                            // Port change while a server exists, e.g. running on 4514 and the
                            // settings now say 514: the old server is stopped, detached from the
                            // listener set and given the new config, and bStarted is false so no
                            // started status is sent for the replacement.
                            if ((m_server != null) && (m_nPort != nNewPort)) {
                                bStarted = false;
                                // must force shutdown on settings change
                                m_server.stop();
                                removeEventListener(m_server);

                                SystemLogServer server = m_server;
                                m_server = null;

                                server.updateEvent(m_mCfgUpdates);
                            }
                            // Also covers a server object that exists but has stopped running: a
                            // fresh server is built from the config and registered as a listener.
                            if ((m_server == null) || (!m_server.isRunning())) {
                                m_nPort = nNewPort;
                                Trace.logInfo("SystemLogService:run", "new port=" + nNewPort);
                                m_server = new SystemLogServer(m_mCfgUpdates);
                                addEventListener(m_server);
                                if (bStarted) {
                                    fireStatusEvent(1, Collections.EMPTY_MAP);
                                }
                            }
                        }
                    } else {
                        // Disabled in settings: a running server is stopped, detached and sent
                        // status 2; otherwise only the reported port is reset to the default.
                        if (m_server != null && m_server.isRunning()) {
                            m_server.stop();
                            removeEventListener(m_server);

                            SystemLogServer server = m_server;
                            m_server = null;

                            server.updateEvent(m_mCfgUpdates);

                            fireStatusEvent(2, Collections.EMPTY_MAP);
                        } else {
                            m_nPort = DEFAULT_PORT;
                        }
                    }
                } catch (Exception ex) {
                    Trace.logError("SystemLogService:run", "Could Not Start System Log Server", ex);
                }

                // Runs even when starting or stopping failed above, so listeners and the file
                // manager still get the latest config.
                try {
                    if (m_server != null) {
                        m_server.updateEvent(m_mCfgUpdates);
                    }
                    fireUpdateEvent(m_mCfgUpdates);
                    m_slFileMgr.updateEvent(m_mCfgUpdates);

                } catch (SysLogException ex) {
                    Trace.logError("SystemLogService:run", "Error Forwarding Config Update Event", ex);
                }
                Trace.logInfo("SystemLogService:run", "m_bNeedsUpdate=" + m_bNeedsUpdate);
                synchronized (this) {
                    // exit if no update is required
                    if (!m_bNeedsUpdate) {
                        m_updateThread = null;
                        return;
                    }
                }
                try {
                    // Brief pause before the next pass when another update was requested
                    // meanwhile.
                    Thread.sleep(100);
                } catch (Exception ex) {
                }
            }
            Trace.logInfo("SystemLogService:run", "Service interrupted exiting now!");
            // Clears the thread's interrupt flag before returning.
            Thread.interrupted();
            return;
        } finally {
            // Clears the reference when the loop ends by interrupt or an uncaught exception, so a
            // later updateService can start a new thread.
            synchronized (this) {
                if (m_updateThread == Thread.currentThread()) {
                    m_updateThread = null;
                }
            }
        }
    }

    // Stops the Server thread
    private static void stop() {
        // Stops only the server; the update thread and the file manager are left as they are.
        if (SLS_INSTANCE.m_server != null) {
            SLS_INSTANCE.m_server.stop();
        }
    }

    // Checks to see if the server is running or not
    public boolean isRunning() {
        Trace.logInfo("SystemLogService:isRunning", "");
        if (m_server == null) {
            return false;
        } else {
            return m_server.isRunning();
        }
    }

    public int getPort() {
        Trace.logInfo("SystemLogService:getPort", "");
        return m_nPort;
    }

    //Only want one Service runnning so using Singleton Pattern to make sure of this
    public static synchronized SystemLogService getInstance() {
        if (SLS_INSTANCE == null) {
            Trace.logInfo("SystemLogService:getInstance", "is Null!");
            SLS_INSTANCE = new SystemLogService();
        }
        return SLS_INSTANCE;
    }

    public static void updateSysLogFile(List lstOid, int nAction)
            throws SysLogException {
        // getInstance creates the service if needed; the update is refused with SysLogException
        // code 100 unless the server is currently running.
        if (getInstance().isRunning()) {
            SLS_INSTANCE.m_slFileMgr.updateSyslogFile(lstOid, nAction);
        } else {
            throw new SysLogException("Service not available!", 100);
        }
    }

    public static InputStream getFileInputStream(String szFileName)
            throws SysLogException {
        // Unlike updateSysLogFile, there is no running check; this needs the instance to exist
        // already.
        return SLS_INSTANCE.m_slFileMgr.getFileInputStream(szFileName);
    }

    public static boolean verifySyslogFileSign(String szFileName) {
        return SLS_INSTANCE.m_slFileMgr.verifySyslogFileSign(szFileName);
    }

    public static void updateSyslogFileRecord(String szFileName,
            String szUnitName, String szHashCode, long lServerId,
            long lDomainId, long lConnectionId, long lUserUnitId,
            long lTargetUnitId, int nSize, int nType, long lRecOid, boolean bSend)
            throws SysLogException {
        // Same rule as updateSysLogFile: only while the server is running, else code 100; the two
        // nulls fill parameters of the file manager call that this method doesn't take.
        if (getInstance().isRunning()) {
            SLS_INSTANCE.m_slFileMgr.updateSyslogFileRecord(szFileName,
                    szUnitName, szHashCode, lServerId, lDomainId, lConnectionId,
                    lUserUnitId, lTargetUnitId, nSize, nType,
                    null, null, lRecOid, bSend);
        } else {
            throw new SysLogException("Service not available!", 100);
        }
    }

    public static void addLogHndlrListener(InterfaceLogHndlrL logHndlr)
            throws Exception {
        // Checks only that a server object exists, not that it is running.
        if (SLS_INSTANCE.m_server == null) {
            Trace.logInfo("SystemLogService:addLogHndlrListener", "Server is down!");
            throw new Exception("Could not add listener. Server is down!");
        }
        SLS_INSTANCE.m_server.addLogListener(logHndlr);

    }

    // adds InterfaceSysLogEventL listener to the list of applications that
    // have registered an interest in getting info about an event
    public boolean addEventListener(InterfaceSysLogEventL slel) {
        Trace.logInfo("SystemLogService:addEventListener", "" + slel);
        return m_slEventListeners.add(slel);
    }

    // removes InterfaceSysLogEventL listener from the list of applications that
    // have registered an interest in getting info about an event
    public boolean removeEventListener(InterfaceSysLogEventL slel) {
        Trace.logInfo("SystemLogService:removeEventListener", "" + slel);
        return m_slEventListeners.remove(slel);
    }

    // if we have a modelEvent notification of change then update SysLogService
    public void modelEvent(Class clazz, long lOid, String szEvent) {
        // A Settings event triggers a reload when it concerns the record last read, or when no
        // record was found and one is inserted.
        if (clazz == Settings.class) {
            if (lOid == m_lSettingsOid) {
                updateService();
            } else if (m_lSettingsOid == -1 && szEvent.equals(ModelListener.EVENT_INSERT)) {
                updateService();
            }
        } else if (clazz == Unit.class) {
            // Unit deletes and updates are passed on as status 3 and 4 with the unit's oid under
            // "unitId"; inserts and other events are ignored.
            if (szEvent.equals(ModelListener.EVENT_DELETE)) {
                Map map = new HashMap();
                map.put("unitId", new Long(lOid));
                fireStatusEvent(3, map);
            } else if (szEvent.equals(ModelListener.EVENT_UPDATE)) {
                Map map = new HashMap();
                map.put("unitId", new Long(lOid));
                fireStatusEvent(4, map);
            }
        }
    }

    // requests the Update thread to process
    public synchronized void updateService() {
        // If a request is already pending, nothing more is needed: the current or next pass will
        // reread the config.
        if (!m_bNeedsUpdate) {
            m_bNeedsUpdate = true;

            // A running update thread will see the flag at the end of its pass and loop, so a
            // second thread is never started.
            if (m_updateThread == null) {
                m_updateThread = new Thread(this, "SystemLogService - Update");
                m_updateThread.setDaemon(true);
                m_updateThread.setPriority(Thread.MIN_PRIORITY);
                m_updateThread.start();
            }
        }
    }

    public synchronized void updateStatus(int nStatus, Map mInfo) {
        fireStatusEvent(nStatus, mInfo);
    }

    private void notifyRunLock() {
        synchronized (m_oRunLock) {
            m_oRunLock.notify();
        }
    }

    /**
     * Each listener's exception is logged and does not stop delivery to the rest; entries that
     * aren't InterfaceSysLogEventL are skipped.
     */
    private synchronized void fireUpdateEvent(Map mapCtx) {
        for (Iterator it = m_slEventListeners.iterator(); it.hasNext();) {
            Object each = it.next();
            if (each instanceof InterfaceSysLogEventL) {
                try {
                    ((InterfaceSysLogEventL) each).updateEvent(mapCtx);
                } catch (Exception xx) {
                    Trace.logError("SystemLogServer:fireUpdateEvent", "Listener: " + each, xx);
                }
            }
        }
    }

    /**
     * Same delivery rule as fireUpdateEvent, passing the status code and info map to each
     * listener.
     */
    private synchronized void fireStatusEvent(int nStatus, Map mInfo) {
        for (Iterator it = m_slEventListeners.iterator(); it.hasNext();) {
            Object each = it.next();
            if (each instanceof InterfaceSysLogEventL) {
                try {
                    ((InterfaceSysLogEventL) each).statusEvent(nStatus, mInfo);
                } catch (Exception xx) {
                    Trace.logError("SystemLogServer:fireStatusEvent", "Listener: " + each, xx);
                }
            }
        }
    }

    /**
     * Same delivery rule as fireUpdateEvent, passing the exception to each listener.
     */
    private synchronized void fireErrorEvent(SysLogException sle) {
        for (Iterator it = m_slEventListeners.iterator(); it.hasNext();) {
            Object each = it.next();
            if (each instanceof InterfaceSysLogEventL) {
                try {
                    ((InterfaceSysLogEventL) each).errorEvent(sle);
                } catch (Exception xx) {
                    Trace.logError("SystemLogServer:fireErrorEvent", "Listener: " + each, xx);
                }
            }
        }
    }

    // grabs Syslog configuration info 
    private Map getConfig() throws Exception {
        Map mConfig = new HashMap();
        // These defaults are used only when no "SystemServer" Settings record is found for this
        // server.
        int nNewPort = DEFAULT_PORT;
        int nVersions = 5;
        int nSize = 5;
        String szLoginRequired = "false";
        String szRequestToStart = "off";
        String szFrequency = "0";
        String szLocation = SyslogFileHelper.getSyslogFileDirectory();
        String szUsername = "";
        String szPassword = "";
        Trace.logInfo("SystemLogService:getConfig", "Obtaining configuration data!");

        Settings set = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(), DSViewServer.getThisServer(), "SystemServer");
        m_lSettingsOid = -1;
        if (set != null) {
            m_lSettingsOid = set.getOid();
            // With a record but no "syslogPort" property the port becomes -1; parse errors in
            // these parseInt calls escape the try below and reach run's catch.
            nNewPort = Integer.parseInt(set.getProperty("syslogPort",
                    Integer.toString(-1)));
            szFrequency = set.getProperty("byFrequency", "0");
            nVersions = Integer.parseInt(set.getProperty("numArchiveVersions", "5"));
            nSize = Integer.parseInt(set.getProperty("bySize", "5"));
            szLocation = set.getProperty("dataloggingLocation", szLocation);
            szLoginRequired = set.getProperty("dataloggingLocationLoginRequired",
                    "false");
            szRequestToStart = set.getProperty("syslogStatus", "off");
            szUsername = set.getProperty("dataloggingLocationUserName", "");
            szPassword = set.getProperty("dataloggingLocationUserPassword", "");
        }
        try {
            // Each value is cached in a field as it goes in, so the fields track the last config
            // read.
            mConfig.put("syslogPort", new Integer(nNewPort));
            mConfig.put("versions", new Integer(nVersions));
            m_nArchiveVersions = nVersions;
            mConfig.put("maxFilesize", new Integer(nSize));
            m_nArchiveSize = nSize;
            // A byFrequency that isn't an integer throws here, and the catch below returns the map
            // without "rotation", "location", "loginRequired" or "startServerRequest".
            mConfig.put("rotation", new Integer(szFrequency));
            m_szArchiveFrequency = szFrequency;
            mConfig.put("location", szLocation);
            m_szLocation = szLocation;
            mConfig.put("loginRequired", new Boolean(szLoginRequired));
            m_szLoginRequired = szLoginRequired;
            mConfig.put("startServerRequest", szRequestToStart);

            // When login is required, username and password are always put in the map and cached;
            // when it isn't, neither key is present.
            if (Boolean.valueOf(szLoginRequired).booleanValue()) {
                if (!szUsername.equals(m_szUsername)) {
                    mConfig.put("username", szUsername);
                    m_szUsername = szUsername;
                }
                mConfig.put("username", szUsername);
                m_szUsername = szUsername;
                if (!szPassword.equals(m_szPassword)) {
                    mConfig.put("password", szPassword);
                    m_szPassword = szPassword;
                }
                mConfig.put("password", szPassword);
                m_szPassword = szPassword;
            }
        } catch (NumberFormatException nfe) {
            Trace.logError("SystemLogService:getConfig", "Failed to get port!", nfe);
        }

        return mConfig;
    }

    // Creates a new instance of the Service class implements runnable
    public static class Startup implements Runnable {

        public void run() {
            Trace.logInfo("SystemLogService$Startup:run", "Registering System Log Service");
            // Creating the instance starts the whole service: file manager, model listeners and
            // the first update pass.
            SystemLogService.getInstance();
        }
    }

    // Creates class that acts as a shutdown hook for the cleanup of the server
    public static class Shutdown implements Runnable {

        public void run() {
            Trace.logInfo("SystemLogService$Shutdown:run", "Unregistering System Log Service");
            // Interrupts the thread running this hook, not the update thread, then stops the
            // server.
            Thread.currentThread().interrupt();
            SystemLogService.stop();
        }
    }
}
