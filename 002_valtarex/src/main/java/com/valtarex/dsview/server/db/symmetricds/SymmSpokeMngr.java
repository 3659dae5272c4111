/*
 * Runs this server's side of a SymmetricDS hub-and-spoke link: it turns the server into a spoke of
 * the primary, keeps the spoke's configuration in step with the DSView server records, and drives
 * replication by hand. Registration writes symmetric.properties, copies etc/sync.xml into Jetty's
 * contexts folder, waits for the engine published through SharingHolder, then pulls until the hub
 * accepts the node. sync either drains incremental pull and push batches or runs a full snapshot
 * reload, telling the primary about each stage over a signed HTTPS POST. The engine, the spoke
 * flag and the last hub address and port are static, so the singleton and the static helpers share
 * them.
 */
package com.valtarex.dsview.server.db.symmetricds;

import com.valtarex.dsview.common.BaseConfiguerMapping;
import com.valtarex.dsview.common.DSViewDataSourceProperties;
import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.event.DBEventType;
import com.valtarex.dsview.event.ServiceEventManager;
import com.valtarex.dsview.server.auth.DSViewServerAuthentication;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.sched.WeeklySchedule;
import com.valtarex.dsview.server.task.PluginMaintenanceTask;
import com.valtarex.dsview.server.util.DSViewServerProperties;
import com.valtarex.dsview.server.util.HttpsConfiguration;
import com.valtarex.dsview.server.util.SharingHolder;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.persistence.Query;

import org.jumpmind.symmetric.ISymmetricEngine;
import org.jumpmind.symmetric.db.IDbDialect;
import org.jumpmind.symmetric.model.RemoteNodeStatuses;
import org.jumpmind.symmetric.service.INodeService;
import org.jumpmind.symmetric.service.IParameterService;
import org.jumpmind.symmetric.service.IPullService;
import org.jumpmind.symmetric.service.IPushService;

/**
 * Singleton reached through getInstance; its constructor decides from the deployed sync.xml and
 * the engine's properties whether this server already runs as a spoke.
 */
public class SymmSpokeMngr {
    private boolean status_datareplication = false;
    /**
     * Built once at class load from the jetty.home system property; initConfigure and
     * resetHttpport both load this file and then write it back whole.
     */
    private static final String SPOKE_CONFIGURATION_FILE = System
            .getProperty("jetty.home")
            + "/symmetric" + "/WEB-INF/classes/" + "symmetric.properties";
    /**
     * Both script paths start with '/', so getResourceAsStream resolves them from the classpath
     * root rather than from this class's package.
     */
    private static final String CLEANDATA = "/CleanData.sql";
    private static final String CLEANSYMMETRIC = "/CleanSymmetricTables.sql";
    /**
     * Shared state: engine is set by every getSpokeEngine call; m_spoke is set by init,
     * registerSpoke, createSpoke and destroySpoke; the hub address and port are written by
     * initConfigure and read by getRegistrationUrl and sync.
     */
    private static SymmSpokeMngr instance = null;
    private static ISymmetricEngine engine = null;
    private static boolean m_spoke = false;
    private static boolean m_initLoadFlag = false;
    private static String m_hubIpAddress = null;
    private static int m_hubPort = -1;
    private static final String CLEAN_SYMMETRIC_TABLE = "/CleanSymmetricTables.sql";

    public void finishInitLoad() {
        m_initLoadFlag = true;
    }

    /**
     * Tears the spoke down: the cleanup script must run first because it goes through the engine's
     * data source, and only then is contexts/sync.xml deleted and the spoke flag cleared.
     */
    public void destroySpoke() throws ExceptionRequestFailed {
        Trace.logInfo("destroySpoke", "destroySpoke started");

        String strJettyHome = System.getProperty("jetty.home", ".");

        File symmetricConf = new File(strJettyHome + File.separator
                + "contexts" + File.separator + "sync.xml");
        // Blocks for at least one 5-second poll inside getSpokeEngine, even when the engine is
        // already settled.
        ISymmetricEngine engine = getSpokeEngine();

        Trace.logInfo("destroySpoke", "cleanSymmetric started");
        runSql(engine, getClass().getResourceAsStream(CLEANSYMMETRIC), null);
        Trace.logInfo("destroySpoke", "cleanSymmetric ended");
        if (symmetricConf.exists() && symmetricConf.isFile()) {
            symmetricConf.delete();
            Trace.logInfo("DBSyncService" + ":" + "destroySpoke",
                    "sync.xml is exist,Remove it and stop the Symmetric application");
        }
        m_spoke = false;

    }

    public boolean isSpoke() {
        return m_spoke;
    }

    /**
     * Polls the hub with a pull about once a second until the engine reports itself registered;
     * the loop has no attempt limit, so it returns only once registration succeeds.
     */
    public void startSpoke() throws ExceptionRequestFailed {
        engine = getSpokeEngine();

        while (!engine.isRegistered()) {
            try {
                engine.pull();
                // wait needs the monitor of the object it is called on, so locking the current
                // thread lets wait(1000) act as a one-second pause; an interrupt is logged and the
                // loop goes on.
                synchronized (Thread.currentThread()) {
                    Thread.currentThread().wait(1000);
                }
            } catch (InterruptedException ex) {
                Trace.logError("SymmSpokeMngr:registerSpoke", "Exception", ex);
            }
        }
    }

	/**
	 * Does nothing when no engine has been obtained yet, and only stops an engine that reports
	 * itself started.
	 */
	public void stopSpoke() throws ExceptionRequestFailed {
		if(engine==null)
			return;
		if (engine.isStarted()) {
			engine.stop();
		}
    }


    /**
     * Runs one replication round. With bSnapshot false it drains pending pull batches, reports
     * operation 1 to the primary, drains push batches and reports operation 2. With bSnapshot true
     * it reports operation 3, which wipes local business data, then pulls a full reload with
     * bulk-loader settings.
     */
    public void sync(boolean bSnapshot) throws ExceptionRequestFailed {
        new DSViewServer();
        // When the host parts stored in sym_node no longer match this server's primary and backup
        // addresses, the properties file and the hub's sym_node row are rewritten; that path also
        // goes through initConfigure, which sets m_hubIpAddress and m_hubPort for the branch
        // below.
        if (!checkDSViewIPAddress()) {
            refreshSymmetricConfig();
        }
        ISymmetricEngine engineSpoke = getSpokeEngine();

        // Defaults from system properties, replaced below by the remembered hub values or by the
        // role records.
        String szPrimaryIP = System.getProperty("primary.address", "LOCALHOST");
        String szPrimaryPort = System.getProperty("primary.port", "443");
        if (m_hubIpAddress != null && m_hubPort != -1) {
            szPrimaryPort = String.valueOf(m_hubPort);
            szPrimaryIP = m_hubIpAddress;
        } else {
            try {
                DSViewServer dsvsBackupServer = DSViewServer
                        .find("m_nRole = ?", new Integer(2));
                szPrimaryIP = dsvsBackupServer.getPrimaryAddress();

                DSViewServer dsvsPrimaryServer = DSViewServer.find(
                        "m_nRole = ?", new Integer(1));
                szPrimaryPort = String.valueOf(dsvsPrimaryServer.getPort());
            } catch (SQLException ex) {
                Trace.logError("SymmSpokeMngr:sync", ex.getMessage(), ex);
            }
        }

        if (!bSnapshot) {
            try {
                Trace.logInfo("SymmSpokeMngr:sync", "PreIncremental start!");
                ServiceEventManager.getInstance().fireDBSyncEvent(
                        DBEventType.PreIncremental);

                // Each pullData call handles one round; looping until no batch was processed
                // empties the queue before the primary is told the pull is done.
                IPullService psPullService = engineSpoke.getPullService();
                RemoteNodeStatuses pullStatuses = psPullService.pullData();
                while (pullStatuses.wasBatchProcessed()) {
                    pullStatuses = psPullService.pullData();
                }
                // A nonzero reply or an HTTP error makes requestSymmetricDS throw, which skips the
                // push; the finally block still fires PostIncremental and resets the replication
                // flag.
                requestSymmetricDS(szPrimaryIP, Integer.valueOf(szPrimaryPort),
                        1);

                IPushService pushService = engineSpoke.getPushService();
                RemoteNodeStatuses pushStatuses = pushService.pushData();
                while (pushStatuses.wasBatchProcessed()) {
                    pushStatuses = pushService.pushData();
                }
                requestSymmetricDS(szPrimaryIP, Integer.valueOf(szPrimaryPort),
                        2);
            } finally {
                ServiceEventManager.getInstance().fireDBSyncEvent(
                        DBEventType.PostIncremental);
                Trace.logInfo("SymmSpokeMngr:sync",
                        "'_isDSViewReplicating' be set false");
                // The flag is reset to "false" here whatever the outcome; this branch does not set
                // it to "true" itself.
                System.setProperty("_isDSViewReplicating", "false");
                Trace.logInfo("SymmSpokeMngr:sync", "PreIncremental end!");
            }
        } else {
            HashMap hmCmdProps = new HashMap();
            // The Spring bean holds the properties the engine was started with, so group.id here
            // is the value the running engine uses, not necessarily what is now in the file.
            Properties prop  = (Properties)engineSpoke.getApplicationContext().getBean(
                    "symmetricProperties");

            hmCmdProps.put("nodeGroupId", prop.get("group.id"));

            // Operation 3 goes out before any data is pulled; on a zero reply requestSymmetricDS
            // runs CleanData.sql, so local business tables are emptied before the reload arrives.
            requestSymmetricDS(szPrimaryIP, Integer.valueOf(szPrimaryPort),
                    3);
            // The static engine was just set by getSpokeEngine, so it is the same engine as
            // engineSpoke. For the reload the loader switches to non-transactional batch inserts,
            // no fallback to update, and a commit every 10000 rows.
            IParameterService parameterService = engine.getParameterService();
            parameterService.saveParameter("datareload.batch.insert.transactional", "false");
            parameterService
                    .saveParameter("dataloader.enable.fallback.update", "false");
            parameterService.saveParameter("dataloader.max.rows.before.commit",
                    "10000");
            try {
                Trace.logInfo("SymmSpokeMngr:sync", "SnapShot start!");
                // Both flags are raised, followed by a one-second pause, before PreSnapshot is
                // fired so listeners already see replication in progress.
                System.setProperty("_isDSViewReplicating", "true");
                System.setProperty("_isDSViewSnapShotReplicating", "true");
                Thread.sleep(1000);
                ServiceEventManager.getInstance().fireDBSyncEvent(
                        DBEventType.PreSnapshot);
                IPullService psPullService = engineSpoke.getPullService();
                INodeService nsNodeService = engineSpoke.getNodeService();
                RemoteNodeStatuses statuses = psPullService.pullData();
                // Keeps pulling while the node service says a data load has started and the last
                // pull processed data; the loop stops at the first round where either is false.
                while (nsNodeService.isDataLoadStarted() && statuses.wasDataProcessed()) {
                    statuses = psPullService.pullData();                    
                }
                // Restores the transactional, fallback-update and unlimited-commit (-1) settings.
                // This sits inside the try, so it runs only when the pull loop finishes normally.
                parameterService.saveParameter("datareload.batch.insert.transactional", "true");
                parameterService
                        .saveParameter("dataloader.enable.fallback.update", "true");
                parameterService.saveParameter(
                        "dataloader.max.rows.before.commit", "-1");
            } catch (InterruptedException ex) {
                // An interrupt during the pause returns at once without restoring the loader
                // settings; the finally block still fires PostSnapshot and clears both flags.
                return;
            } finally {
                ServiceEventManager.getInstance().fireDBSyncEvent(
                        DBEventType.PostSnapshot);
                Trace.logInfo("SymmSpokeMngr:sync",
                        "'_isDSViewReplicating' be set false");
                System.setProperty("_isDSViewReplicating", "false");
                System.setProperty("_isDSViewSnapShotReplicating", "false");
                Trace.logInfo("SymmSpokeMngr:sync", "SnapShot end");
            }
        }
    }


    /**
     * Calls the maxoid stored procedure with this server's GUID through a connection from
     * BaseConfiguerMapping; any exception is logged and not passed to the caller.
     */
    public static void resetGlobalOid(){
        Trace.logInfo("DBSyncService:resetGlobalOid", "started");
        Query query = null;                                       
        DSViewServer.getThisServer().getGuid();                

        try {
            Connection con = BaseConfiguerMapping.getConnection();
            
            CallableStatement cstm = con.prepareCall("{call avocentdatabase.maxoid(?)}");  
            cstm.setString(1, DSViewServer.getThisServer().getGuid());  
            cstm.execute();            
            cstm.close();
            con.close();
            
        } catch (Exception ex) {
            Trace.logError("SymmSpokeMngr:restGlobalOid", ex.getMessage(), ex);
        }
    }
    
    /**
     * Private so the only instance comes from getInstance; building it runs init.
     */
    private SymmSpokeMngr() throws ExceptionRequestFailed {
        init();
    }

    /**
     * Only acts when contexts/sync.xml exists, the file startSymmetricDsServer deploys. Then it
     * waits for the engine and marks this server a spoke when the role, the engine's group.id and
     * external.id all match.
     */
    private void init() throws ExceptionRequestFailed {
        Trace.logInfo("SymmSpokeMngr:init", "start");

        String strJettyHome = System.getProperty("jetty.home", ".");

        File symmetricConf = new File(strJettyHome + File.separator
                + "contexts" + File.separator + "sync.xml");
        if (symmetricConf.exists() && symmetricConf.isFile()) {
            try {
                engine = getSpokeEngine();
            } catch (ExceptionRequestFailed ex) {
                Trace.logError("symmSpokeMngr:init", ex.getMessage(), ex);
            }
            int role = 0;
            // The GUID from the server properties is the fallback; the database row's GUID
            // replaces it when this server's record exists, and the role stays 0 when it does not.
            String szGuid = DSViewServerProperties.getGUID();
            DSViewServer dsvsLocalServer = DSViewServer.getThisServer();
            if (null != dsvsLocalServer) {
            	role = dsvsLocalServer.getRole();
            	szGuid = dsvsLocalServer.getGuid();
            }
            Properties prop  = (Properties)engine.getApplicationContext().getBean(
                    "symmetricProperties");
		    String saGroupID = prop.getProperty("group.id");
            Trace.logInfo("SymmSpokeMngr:init", "Role is " + role);        
		    String szExternalId = prop.getProperty("external.id");
            // A missing GUID or external.id is only logged; the check below still runs.
            if (szGuid == null || szExternalId == null) {
                Trace.logError("SymmSpokeMngr:init",
                        "Guid or szExternalId is null ",
                        new ExceptionRequestFailed(
                                "Guid or szExternalId is null"));
            }
            // All three must hold. For example, role 2, group.id "SPOKE" and external.id equal to
            // this server's GUID set m_spoke, while a group.id of "HUB" or role 1 leaves it false.
            if (role == 2 && "SPOKE".equals(saGroupID) && szGuid.equals(szExternalId)) {
                m_spoke = true;
            }

        }
        Trace.logInfo("SymmSpokeMngr:init", "SymmSpokeMngr.init() end");

    }

    /**
     * Creates the singleton on first call, which runs init and so may block while getSpokeEngine
     * waits; later calls return the same object.
     */
    public static SymmSpokeMngr getInstance() throws ExceptionRequestFailed {
        Trace.logInfo("SymmSpokeMngr:getInstance",
                "SymmSpokeMngr.getSpokeEngine() start");
        boolean isSymmSpokeMngrNull = (instance == null);

        if (isSymmSpokeMngrNull) {

            instance = new SymmSpokeMngr();
        }
        Trace.logInfo("SymmSpokeMngr:getInstance",
                "SymmSpokeMngr.getSpokeEngine() end");
        return instance;
    }

    /**
     * Blocks until SharingHolder reports the engine settled, checking every 5 seconds after a
     * wait, so a call always takes at least 5 seconds. Each check copies the holder's engine into
     * the static field that sync, stopSpoke and startSpoke use.
     */
    public static ISymmetricEngine getSpokeEngine() throws ExceptionRequestFailed {
        Trace.logInfo("SymmSpokeMngr:getSpokeEngine", "start");
        boolean bWait = true;
        
        synchronized (Thread.currentThread()) {
            while (bWait) {
                try {
                	Thread.currentThread().wait(5000);
                } catch (InterruptedException ex) {
                    Trace.logError("SymmHubMngr:getHubEngine", ex.getMessage(),
                            ex);
                }
                // The engine is read on every pass, but only the value read on the pass that saw
                // the engine settled is returned.
                bWait = !SharingHolder.isEngineSettled();
                engine = (ISymmetricEngine) SharingHolder.getEngine();
            }
        }
        Trace.logInfo("SymmHubMngr:getHubEngine", "Engine settlement is done.");
        Trace.logInfo("SymmHubMngr:getHubEngine", "Engine is " + engine.getEngineName());
        return engine;

    }

    /**
     * Registration order matters: write the properties with the hub address, deploy sync.xml so
     * the engine starts, wait for it, then pull until the hub registers the node. A failure in
     * initConfigure is only logged, so deployment goes ahead with whatever the properties file
     * already held.
     */
    public void registerSpoke(String szAddress, int port)
            throws ExceptionRequestFailed {
        Trace.logInfo("SymmHubMngr:registerSpoke",
                "SymmSpokeMngr.registerSpoke() start");
        try {

            initConfigure(szAddress, port);

        } catch (Exception ex) {
            Trace.logError("SymmSpokeMngr:registerSpoke", "Exception", ex);
        }

        startSymmetricDsServer();
        getSpokeEngine();
        Trace.logInfo("SymmHubMngr:registerSpoke",
                "SymmSpokeMngr.registerSpoke() create system table");

        startSpoke();
        Trace.logInfo("SymmHubMngr:registerSpoke",
                "Symmetric application will be started");
        Trace.logInfo("SymmHubMngr?registerSpoke", "registerSpoke Ended ");
        m_spoke = true;
    }

    /**
     * Copies etc/sync.xml into the contexts folder and sets the copy's modification time to now;
     * if the etc file is missing, nothing is deployed and nothing is reported.
     */
    private void startSymmetricDsServer() {
        String strJettyHome = System.getProperty("jetty.home", ".");

        String contextPath = strJettyHome + File.separator + "contexts"
                + File.separator + "sync.xml";
        File syncFile = new File(strJettyHome + File.separator + "etc"
                + File.separator + "sync.xml");
        if (syncFile.exists() && syncFile.isFile()) {
           try {
               DBSyncService.getInstance().copyFile(syncFile.getCanonicalPath(), contextPath);

                new File(contextPath).setLastModified(System.currentTimeMillis());
            } catch (IOException ex) {
                Trace.logError("SymmHubMngr:startHub", ex.getMessage(), ex);
            } catch (Exception ex) {
                Trace.logError("SymmHubMngr:startHub", ex.getMessage(), ex);
            }
        }
    }

    private static String getRegistrationUrl(String szAdd, int nPort) {
       String primaryIp = null;
       int primaryPort = 0;
        String szHubRegUrl = "";
        if (null != szAdd) {
            primaryIp = szAdd;
        }
        else {
            primaryIp = m_hubIpAddress;
        }

        if (-1 != nPort) {
            primaryPort = nPort;
        } else {
            primaryPort = m_hubPort;
        }
        if (null != primaryIp) {
            szHubRegUrl = "https://" + primaryIp + ":" + primaryPort
                    + "/sync/sync";
        }
        return szHubRegUrl;
    }

    /**
     * Builds the spoke's own /sync/sync URL; a port of 0 means the HTTPS port currently deployed
     * by HttpsConfiguration is used.
     */
    private static String getSyncUrl(String szAddIp, int nPort) {

        String spokeIp = null;
        int spokePort = 0;
        if (null == szAddIp) {
            String szAllLocalAddresses = Utils.getAllLocalAddresses();

            Pattern patternIPv4 =
                Pattern.compile("((\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}))");
            Matcher matcher = patternIPv4.matcher(szAllLocalAddresses);
            while (matcher.find()) {
                if (matcher.group(0).startsWith("127")) {
                    continue;
                } else {
                    spokeIp = matcher.group(0);
                    break;
                }
            }
        } else {
            spokeIp = szAddIp;
        }
        spokeIp = "127.0.0.1";
        if (0 == nPort) {
            spokePort = HttpsConfiguration.instance().getDeployedPort();
        } else {
            spokePort = nPort;
        }
        String szSpokeSyncUrl = "https://" + spokeIp + ":" + spokePort
                + "/sync/sync";
        Trace.logInfo("SymmSpokeMngr:getSyncUrl", "SyncUrl is   "
                + szSpokeSyncUrl);
        return szSpokeSyncUrl;
    }

    /**
     * Executes the script with ';' as the statement separator against the data source of the
     * engine's dbDialect bean, so it needs an engine that has already started.
     */
    private void runSql(ISymmetricEngine engine, InputStream scriptStream,
            Properties props) {
        IDbDialect dialect = (IDbDialect) engine.getApplicationContext().getBean("dbDialect");
        SqlScript script = new SqlScript(
                scriptStream,
                dialect.getPlatform().getDataSource(), false, ';', props);
        script.execute();
    }

    /**
     * Remembers the hub address (the port only when it is not -1) and rewrites
     * symmetric.properties: database access from the DSView data source, registration and sync
     * URLs, group SPOKE, and external.id set to this server's GUID. Initial-load delete and create
     * and the automatic pull and push jobs are turned off; sync pulls and pushes explicitly.
     */
    public void initConfigure(String azAddress, int port) throws Exception {
        m_hubIpAddress = azAddress;
        if (-1 != port) {
            m_hubPort = port;
        }
        Properties symmConfigProp = new Properties();
        InputStream symmConfigFileStream = new FileInputStream(
                SPOKE_CONFIGURATION_FILE);
        symmConfigProp.load(symmConfigFileStream);

        symmConfigProp.setProperty("db.driver", "org.postgresql.Driver");
        symmConfigProp.setProperty("db.url", DSViewDataSourceProperties
                .getDBUrl());
        symmConfigProp.setProperty("db.user", DSViewDataSourceProperties
                .getUserName());
        symmConfigProp.setProperty("db.password", DSViewDataSourceProperties
                .getPassword());
        // Reads the fields just assigned, so a -1 port leaves the previously remembered hub port
        // in the URL.
        symmConfigProp.setProperty("registration.url", getRegistrationUrl(
                m_hubIpAddress, m_hubPort));
        // null and 0 select the local-address and deployed-port defaults in getSyncUrl.
        symmConfigProp.setProperty("sync.url", getSyncUrl(null, 0));
        symmConfigProp.setProperty("group.id", "SPOKE");
        symmConfigProp.setProperty("external.id",
                DSViewServerProperties.getGUID());
        symmConfigProp.setProperty("initial.load.delete.first", "false");
        symmConfigProp.setProperty("initial.load.create.first", "false");
        symmConfigProp.setProperty("start.pull.job", "false");
        symmConfigProp.setProperty("start.push.job", "false");

        // Properties.store writes every key anew, so comments and key order in the original file
        // are lost; the FileOutputStream truncates the file the moment it is opened, which is why
        // the load above must complete first.
        symmConfigProp.store(new FileOutputStream(SPOKE_CONFIGURATION_FILE),
                "Spoke Properties description");
        Trace.logFine("SymmSpokeMngr:initConfigure", "prop.getProperty(db.registration)="
                + symmConfigProp.getProperty("registration.url"));
        Trace.logFine("SymmSpokeMngr:initConfigure", "prop.getProperty(db.user)="
                + symmConfigProp.getProperty("db.user"));
        // The password is masked in the log while the other connection settings are logged in
        // full.
        Trace.logFine("SymmSpokeMngr:initConfigure", "prop.getProperty(db.password)=******");
        Trace.logFine("SymmSpokeMngr:initConfigure", "prop.getProperty(db.driver)="
                + symmConfigProp.getProperty("db.driver"));
        Trace.logFine("SymmSpokeMngr:initConfigure", "prop.getProperty(db.url)="
                + symmConfigProp.getProperty("db.url"));
        if (null != symmConfigFileStream) {
            symmConfigFileStream.close();
            symmConfigFileStream = null;
        }
    }

    /**
     * Empties local business data with CleanData.sql; requestSymmetricDS calls it only after the
     * primary accepts a snapshot request (operation 3).
     */
    private void cleanBusinessData() throws ExceptionRequestFailed {
        ISymmetricEngine engine = getSpokeEngine();

        Trace.logInfo("SymmSpokeMngr:cleanBusinessData",
                "cleanBusinessData started");
        runSql(engine, getClass().getResourceAsStream(CLEANDATA), null);
        Trace.logInfo("SymmSpokeMngr:cleanBusinessData", "cleanBusinessData ended");

    }

    public void resetHttpport(int nPort, boolean bRemote, String szGuid)
            throws ExceptionRequestFailed {

        Properties props = new Properties();
        DSViewServer dsvBackup = DSViewServer.getThisServer();
        String szRegistrationUrl = null;
        try {
            InputStream in =
                new BufferedInputStream(new FileInputStream(
                        SPOKE_CONFIGURATION_FILE));
            props.load(in);
            in.close();
            // Opening the output stream truncates the file, so the properties must be fully loaded
            // and the input closed before this line.
            OutputStream fos =
                new FileOutputStream(SPOKE_CONFIGURATION_FILE);
            if (bRemote) {
                szRegistrationUrl = getRegistrationUrl(dsvBackup
                        .getPrimaryAddress(), nPort);
                props.setProperty("registration.url", szRegistrationUrl);
            } else {
                props.setProperty("sync.url", getSyncUrl(dsvBackup
                        .getBackupAddress(), nPort));
            }
            // The whole property set is written back, with the one changed key.
            props.store(fos, "Update 'sync.url' value");
            Trace.logInfo("SymmSpokeMngr:cleanBusinessData", "sync.url is"
                    + props.getProperty("sync.url"));
            fos.close();
        } catch (IOException e) {
            Trace.logError(SymmSpokeMngr.class.getName(), e.getMessage(), e);
        }
        if (bRemote) {
            TransactionManager tzm = null;
            try {

                String sql = null;
                if (null != szRegistrationUrl) {
                    sql =
                            "update sym_node set sync_url =?"
                                    + "  where external_id =?";
                }
                Query query = null;
                tzm =
                        GlobalInjectService
                                .getService(TransactionManager.class);
                tzm.begin();
                query = tzm.getEntityManager().createNativeQuery(sql);
                query.setParameter(1, szRegistrationUrl);
                query.setParameter(2, szGuid);
                int nResult = query.executeUpdate();
                // Zero rows updated means no node has that external id; the transaction is marked
                // rollback-only and the exception raised here is caught just below, where it is
                // only logged.
                if (nResult == 0) {
                    tzm.setRollbackOnly();
                    throw new ExceptionRequestFailed(
                            "refresh the symmetricDS node information failed ");
                }
            } catch (Exception ex) {
                tzm.setRollbackOnly();
                Trace.logError("SymmSpokeMngr:resetHttpport", ex.getMessage(), ex);

            } finally {
                // end runs on every path, closing the transaction begun above whether it was
                // committed or rolled back.
                tzm.end();
            }
        }
    }

    /**
     * Turns this server into a spoke in the database layer. DSViewDatabase.updateHub is called
     * first and resetHub always runs last. When this server's record exists, the plugin
     * maintenance task is made sure of and the spoke flag is set. Any Throwable leads to
     * destroySpoke and a false result; the return value is the spoke flag at the end.
     */
    public boolean createSpoke(String szAddr, int nPort)
            throws ExceptionRequestFailed {
        DSViewServerProperties.getGUID();
        try {
            // getByName accepts a host name or an address literal; a name that cannot be resolved
            // throws and takes the destroySpoke path below.
            InetAddress iaPrimary = InetAddress.getByName(szAddr);
            String szHubUrl = "";
            if (iaPrimary.getClass().getName().equals("java.net.Inet6Address")) {
                szHubUrl =
                        "https://["
                                + iaPrimary.getHostAddress()
                                + "]:"
                                + nPort
                                + "/dsview/server/unisync;destination=127.0.0.1:8123";
            } else {
                szHubUrl =
                        "https://"
                                + iaPrimary.getHostAddress()
                                + ":"
                                + nPort
                                + "/dsview/server/unisync;destination=127.0.0.1:8123";
            }
            DSViewDatabase.updateHub();
            try {
                TransactionManager tzm = GlobalInjectService
                        .getService(TransactionManager.class);
                // When this server has no record, the flag keeps whatever value it had before this
                // call.
                if (DSViewServer.getThisServer(tzm) != null) {
                    SymmSpokeMngr.getInstance()
                            .createPreConfiguredScheduledTask(tzm);
                    m_spoke = true;                   
                }
            } catch (SQLException sqle) {
                // A database error while creating the task is only logged, and the spoke flag is
                // not set in that case.
                Trace.logError("PointbaseDatabase", "Error creating maintanance task", sqle);  
            }            
        } catch (Throwable ex) {
            Trace.logError("UnsyncSpokeMngr:createSpoke", "Error Creating Spoke", ex);
            try {
                destroySpoke();
            } catch (Exception e) {
                Trace.logError("UnsyncSpokeMngr:createSpoke", 
                        "Error Destroying Partial Spoke", e);                
            }
            m_spoke = false;
        } finally {
            DSViewDatabase.resetHub();
        }
        return m_spoke;
    }


    /**
     * Creates the plugin maintenance task for this server only when none with that exact name
     * exists for its oid, so repeated calls do not add duplicates.
     */
    private void createPreConfiguredScheduledTask(TransactionManager tzm)
            throws SQLException {
        
        Trace.logInfo("SymmSpokeMngr:createPreConfiguredScheduledTask", "createPreConfiguredScheduledTask started");
        List taskList = ScheduledTask.findAll(tzm);
        Iterator iter = taskList.iterator();
        int nPMaintenanceCount = 0;
        while (iter.hasNext()) {
            ScheduledTask task = (ScheduledTask) iter.next();
            long lServerId = task.getServerId();
            // Looks up this server's record again for every task in the list.
            if (lServerId == DSViewServer.getThisServer(tzm).getOid()
                    && task.getName().equals("Plugin Maintenance")) {
                nPMaintenanceCount++;
            }
        }
        if (nPMaintenanceCount == 0) {          
            ScheduledTask st = GlobalInjectService.getService(ScheduledTask.class);
            st.setServerId(DSViewServer.getThisServer(tzm).getOid());
            GregorianCalendar calendar = new GregorianCalendar();
            // Fixes the time of day at 03:00:00.000 local time.
            calendar.set(Calendar.HOUR_OF_DAY, 3);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Setting the weekday after the time moves the date to the Sunday of the calendar's
            // current week, which may be earlier than today.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
      
            st.setSchedule(new WeeklySchedule(calendar.getTime(), 1, 1));
            st.setTask(new PluginMaintenanceTask());
            st.setVisible(true);
            st.setConfigurable(true);
            st.setControllable(true);
            st.setRemovable(false);
            st.setName("Plugin Maintenance");
            st.setCreatorId(-1L);
            st.save();
        }
        Trace.logInfo("SymmSpokeMngr:createPreConfiguredScheduledTask", "createPreConfiguredScheduledTask ended");
    }

    /**
     * Tells the primary about a replication step. The request is a form-encoded POST over HTTPS,
     * signed with the primary's certificate. The body looks like
     * "node=<guid>&operation=3&group=SPOKE&submit=Submit". Only HTTP 200 with a first reply byte
     * of 0 counts as success; every other outcome raises ExceptionRequestFailed, except
     * malformed-URL and encoding errors, which are logged and ignored.
     */
    private void requestSymmetricDS(String primaryIp, int primaryPort,
            int nOperationFlag) throws ExceptionRequestFailed {
        OutputStream os = null;
        try {
            DSViewServer dsvsBackup = DSViewServer.getThisServer();
            List<DSViewServer> dsvsPrimarylist = DSViewServer.findAll();
            DSViewServer dsvPrimary = null;
            int nDsvPrimarylen = 0;
            // Keeps the last server in the list whose role is 1; that record's certificate signs
            // the request.
            for (; nDsvPrimarylen < dsvsPrimarylist.size(); nDsvPrimarylen++) {
                if (1 == dsvsPrimarylist
                        .get(nDsvPrimarylen).getRole()) {
                    dsvPrimary = dsvsPrimarylist.get(nDsvPrimarylen);
                }
            }

            int certificateLength = HttpsConfiguration.instance()
                    .getCertificateLength();
            Certificate certPrimary = dsvPrimary
                    .getCertificate(certificateLength);

            String szBackupServer =
                    "node=" + URLEncoder.encode(dsvsBackup.getGuid(), "UTF-8")
                            + "&operation="
                            + URLEncoder.encode(
                                    String.valueOf(nOperationFlag), "UTF-8")
                            + "&group=" + URLEncoder.encode("SPOKE", "UTF-8")
                            + "&submit=Submit";
            Trace.logInfo("SymmSpokeMngr:requestHubInitLoad", "szBackupServer: "
                    + szBackupServer);
            URL url =
                    new URL("https", primaryIp, primaryPort,
                            "/dsview/server/symmetricMsg.do");
            HttpsURLConnection https =
                    (HttpsURLConnection) url.openConnection();
            DSViewServerAuthentication.sign(https, certPrimary
                    .getX509Certificate());
            https.setRequestMethod("POST");
            https.setDoOutput(true);
            https.setDoInput(true);
            os = https.getOutputStream();
            // The body is built from URL-encoded parts, so the platform-default encoding of
            // getBytes only sees ASCII.
            os.write(szBackupServer.getBytes());
            os.flush();
            int nCode = https.getResponseCode();
            Trace.logInfo("BackupServerRegistration.requestSymmetricDS",
                    "HTTP Response Code is " + nCode);
            if (nCode == 200) {
                InputStream is = https.getInputStream();
                // read returns the first byte of the reply, or -1 for an empty body; -1 is not 0,
                // so an empty reply is treated as a failure too.
                int nResult = is.read();
                Trace.logInfo("SymmSpokeMngr.requestSymmetricDS",
                        "Return Result nResult");
                if (0 != nResult) {
                    throw new ExceptionRequestFailed("SNAPSHOT FAILD");
                }
                // Local business data is cleared only for a successful snapshot request, and this
                // happens before sync starts pulling the reload.
                if (3 == nOperationFlag) {
                    cleanBusinessData();
                }

            } else if (nCode == 401) {
                Trace.logInfo("SymmSpokeMngr.requestSymmetricDS",
                        "Return Result SYNCHRONIZATION_PRIMARY_LOGIN_FAILED");
                throw new ExceptionRequestFailed(
                        "SYNCHRONIZATION_FAIL_PRIMARY_LOGIN_FAILED");
            } else if (nCode == 505) {
                Trace.logInfo("SymmSpokeMngr.requestSymmetricDS",
                        "Return Result SYNCHRONIZATION_FAIL_VERSION_MISMATCH");
                throw new ExceptionRequestFailed(
                        "SYNCHRONIZATION_FAIL_VERSION_MISMATCH");
            } else if (nCode == 404) {
                Trace.logInfo("SymmSpokeMngr.requestSymmetricDS",
                        "Return Result SYNCHRONIZATION_FAIL_NOT_FOUND");
                throw new ExceptionRequestFailed(
                        "SYNCHRONIZATION_FAIL_NOT_FOUND");
            } else {
                Trace.logInfo("SymmSpokeMngr.requestSymmetricDS",
                        "Return Result SYNCHRONIZATION_FAIL " + nCode);
                throw new ExceptionRequestFailed(
                        "SYNCHRONIZATION_FAIL HTTP " + nCode);
            }
        } catch (MalformedURLException ex) {
            Trace.logError("SymmSpokeMngr:requestHubInitLoad", ex.getMessage(), ex);
        } catch (UnsupportedEncodingException ex) {
            Trace.logError("SymmSpokeMngr:requestHubInitLoad", ex.getMessage(), ex);
        } catch (IOException ex) {
            Trace.logError("SymmSpokeMngr:requestHubInitLoad", ex.getMessage(), ex);
            throw new ExceptionRequestFailed(ex.getMessage());
        } catch (SQLException ex) {
            Trace.logError("SymmSpokeMngr:requestHubInitLoad", ex.getMessage(), ex);
            throw new ExceptionRequestFailed(ex.getMessage());
        } catch (ExceptionRequestFailed ex) {
            Trace.logError("SymmSpokeMngr:requestHubInitLoad", ex.getMessage(), ex);
            throw ex;
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (Exception e) {
                    Trace.logError("SymmSpokeMngr:requestHubInitLoad", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Returns true only when the host of this spoke's sync_url equals the backup address and the
     * host of the hub's sync_url equals the primary address. The getSpokeEngine call makes the
     * check wait until the engine is settled before the sym_node tables are read.
     */
    private boolean checkDSViewIPAddress() throws ExceptionRequestFailed {
        getSpokeEngine();

        Map idAddress = getIPAddressFromSymmetric();
        String szSymmHubIp = (String) idAddress.get(HUB_IP);
        String szSymmSpokeIp = (String) idAddress.get(SPOKE_IP);
        
        DSViewServer backupServer = DSViewServer.getThisServer();
        String szPrimaryIPAdd = backupServer.getPrimaryAddress();
        String szBackUpIPAdd = backupServer.getBackupAddress();
        if (szSymmSpokeIp.equals(szBackUpIPAdd)
                && szSymmHubIp.equals(szPrimaryIPAdd)) {
            return true;
        } else {
            return false;
        }
    }

    private static final String HUB_IP = "hub_ip";
    private static final String SPOKE_IP = "spoke_ip";

    /**
     * Reads two sync_url values from sym_node: this server's row in group SPOKE and the single
     * sync-enabled row in group HUB. It returns their host parts under HUB_IP and SPOKE_IP.
     * getSingleResult throws when there is no matching row or more than one, so the null checks
     * here only catch a row whose sync_url is NULL.
     */
    private Map getIPAddressFromSymmetric() throws ExceptionRequestFailed {
        DSViewServer thisServer = DSViewServer.getThisServer();
        String szSql =
                "select sync_url from sym_node where external_id = ? and node_group_id = ?";
        TransactionManager tzm = GlobalInjectService
                .getService(TransactionManager.class);
        Query query = null;
        query = tzm.getEntityManager().createNativeQuery(szSql);
        query.setParameter(1, thisServer.getGuid());
        query.setParameter(2, "SPOKE");
        String szSpokeIPAdd = (String) query.getSingleResult();
        if (null == szSpokeIPAdd) {
            throw new ExceptionRequestFailed("GUID IS "
                    + thisServer.getGuid()
                    + ". this server havn't finished registing  to the hub ");
        } else {
            szSpokeIPAdd = ipHelper(szSpokeIPAdd);
        }
        szSql =
                "select sync_url from sym_node where node_group_id =? and sync_enabled ='1'";
        Query query2 = null;
        query2 = tzm.getEntityManager().createNativeQuery(szSql);
        query2.setParameter(1, "HUB");
        String szHubIPAdd = (String) query2.getSingleResult();
        if (null == szHubIPAdd) {
            throw new ExceptionRequestFailed(
                    " can't find the hub info in the SymmetricDS tables ");
        } else {
            szHubIPAdd = ipHelper(szHubIPAdd);
            Map ipMap = new HashMap();

            ipMap.put(HUB_IP, szHubIPAdd);
            ipMap.put(SPOKE_IP, szSpokeIPAdd);
            return ipMap;
        }
    }

    private String ipHelper(String szSyncUrl) {
        String[] szTemp = szSyncUrl.split("/");
        String[] szTemp1 = szTemp[2].split(":");
        return szTemp1[0];
    }

    /**
     * Rebuilds the spoke configuration from the role-2 record's primary address and the role-1
     * record's port. It rewrites symmetric.properties through initConfigure, which also updates
     * the remembered hub address and port. Every HUB row in sym_node is pointed at the new
     * registration URL, and DBSyncService is reloaded last, after both the file and the table have
     * changed.
     */
    private void refreshSymmetricConfig() throws ExceptionRequestFailed {

        DSViewServer dsvsBackupServer = null;
        DSViewServer dsvsPrimaryServer = null;
        String szPrimaryIP = null;
        int szPrimaryPort;
        try {
            dsvsBackupServer = DSViewServer.find("m_nRole = ?", new Integer(2));
            szPrimaryIP = dsvsBackupServer.getPrimaryAddress();
            dsvsPrimaryServer = DSViewServer.find("m_nRole = ?", new Integer(1));
        } catch (SQLException ex) {
            Trace.logError("SymmSpokeMngr:refreshSymmetricConfig", ex.getMessage(), ex);
        }

        szPrimaryPort = dsvsPrimaryServer.getPort();

        try {
            initConfigure(szPrimaryIP, szPrimaryPort);
        } catch (Exception ex) {
            Trace.logError("SymmSpokeMngr:refreshSymmetricConfig", ex.getMessage(), ex);
        }

        String szRegistrationUrl = getRegistrationUrl(szPrimaryIP, szPrimaryPort);
        String sql =
                "update sym_node set sync_url =?"
                        + "  where node_group_id ='HUB'";
        TransactionManager tzm = null;
        tzm =
                GlobalInjectService
                        .getService(TransactionManager.class);

        try {
            tzm.begin();
            Query query = tzm.getEntityManager().createNativeQuery(sql);
            query.setParameter(1, szRegistrationUrl);
            int nResult = query.executeUpdate();
            // No HUB row updated means the tables hold no hub; the rollback is marked and the
            // exception is only logged by the catch below, so reload still runs.
            if (nResult == 0) {
                tzm.setRollbackOnly();
                throw new ExceptionRequestFailed(
                        "refresh the symmetricDS node information failed ");
            }

        } catch (Exception ex) {
            tzm.setRollbackOnly();
            Trace.logError("SymmSpokeMngr:refreshSymmetricConfig", ex.getMessage(), ex);
        } finally {
            tzm.end();
        }
        DBSyncService.reload();
    }

}
