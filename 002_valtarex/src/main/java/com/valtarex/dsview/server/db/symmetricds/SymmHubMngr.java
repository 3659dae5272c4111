/*
 * Makes this server the SymmetricDS hub and takes that role away again. It rewrites the hub's
 * symmetric.properties, deploys the sync web context, seeds the sync tables, starts the engine and
 * opens registration for spokes. One lazily built instance shares two static fields, the engine
 * and the hub flag, with the static helpers. The engine field is assigned only from getHubEngine,
 * which blocks until SharingHolder reports the shared engine as settled. The usual order is
 * registerHub (configure, deploy, seed, start), after which registerSpoke and enableInitload act
 * on the running hub, and destroyHub empties the tables and removes the deployed context.
 */
package com.valtarex.dsview.server.db.symmetricds;

import com.valtarex.dsview.common.DSViewDataSourceProperties;
import com.valtarex.dsview.common.TransactionManager;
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
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jumpmind.symmetric.ISymmetricEngine;
import org.jumpmind.symmetric.db.IDbDialect;

public class SymmHubMngr
{

    /**
     * Hub properties file read and rewritten by initConfigure and resetHttpport. The path is built
     * when the class loads, so if jetty.home is not set by then the path begins with the text
     * "null".
     */
    private final static String HUB_CONFIGURATION_FILE = System.getProperty("jetty.home") + "/symmetric/WEB-INF/classes/symmetric.properties";

    /**
     * Classpath script that registerTables runs to seed the sync tables, passing the oid property
     * along with it.
     */
    private final static String INITIAL_SYMMETRIC_TABLE = "/insert_sample.sql";

    private static final String OID = "oid";

    /**
     * Classpath script that destroyHub runs against the hub engine's data source to empty the sync
     * tables.
     */
    private static final String CLEAN_SYMMETRIC_TABLE = "/CleanSymmetricTables.sql";
    
    /**
     * Server properties file from which registerTables reads MachineGUID.
     */
    private static final String DSVIEW_SERVER = System.getProperty("jetty.home") + "/bin/dsview-server.properties";
    
    private static SymmHubMngr instance = null;

    /**
     * Engine shared by every method. It stays null until getHubEngine has run, which happens
     * through init, startHub, registerHub or any other caller.
     */
    private static ISymmetricEngine engine=null;

    /**
     * Hub flag shared by all instances. init sets it when the stored configuration marks this
     * server as hub, registerHub sets it, and destroyHub clears it.
     */
    private static boolean m_hub=false;

    /**
     * Refuses with ExceptionRequestFailed when the hub flag is already set. Otherwise it makes
     * sure this server has its Plugin Maintenance task. An SQLException is only logged, while any
     * other exception is wrapped and rethrown. The hub flag itself is not changed here.
     */
    public void createHub() throws ExceptionRequestFailed
    {

        if (m_hub)  //if the HUB is already create,then throw an Exception
        {
            throw new ExceptionRequestFailed();
        }
        else
        {
        
        DSViewServerProperties.getGUID();

        try
        {
            Trace.logInfo("SymmHubMngr:createHub", "reseting Symmetric");
            try
            {
                TransactionManager tzm = GlobalInjectService.getService(TransactionManager.class);
                // The task is tied to this server's oid, so nothing is created when no server
                // record exists yet.
                if (DSViewServer.getThisServer(tzm) != null)
                {
                	createPreConfiguredScheduledTask(tzm);
                }
            }
            catch (SQLException sqle)
            {
                Trace.logError("PointbaseDatabase", "Error creating maintanance task", sqle);
            }
        }
        catch (Exception e)
        {
            throw new ExceptionRequestFailed(e);
        }
        }
    }
    
    /**
     * Creates at most one Plugin Maintenance task for this server. A task with that name and this
     * server's id blocks creation, so repeated calls do not add duplicates.
     */
    private void createPreConfiguredScheduledTask(TransactionManager tzm)
        throws SQLException
    {
        List taskList = ScheduledTask.findAll(tzm);
        long    lServerId;
        int     nPMaintenanceCount = 0;
        Iterator iter = taskList.iterator();
        while (iter.hasNext())
        {
            ScheduledTask task = (ScheduledTask)iter.next();
            lServerId = task.getServerId();
            // The local server is looked up again on each pass, and only tasks owned by it are
            // counted.
            if (lServerId == DSViewServer.getThisServer(tzm).getOid())
            {
                if (task.getName().equals("Plugin Maintenance"))
                {
                    nPMaintenanceCount++;
                }
            }
        }
        if (nPMaintenanceCount == 0)
        {
            ScheduledTask st = GlobalInjectService.getService(ScheduledTask.class);
            st.setServerId(DSViewServer.getThisServer(tzm).getOid());
            //
            // schedule for 3 am on Sundays
            //
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.set(Calendar.HOUR_OF_DAY, 3);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            st.setSchedule(new WeeklySchedule(calendar.getTime(), 1, 1));

            st.setTask(new PluginMaintenanceTask());
            st.setVisible(true);
            st.setConfigurable(true);
            st.setControllable(true);
            // Users can see, configure and control the task but cannot remove it.
            st.setRemovable(false);
            st.setName("Plugin Maintenance");
            st.setCreatorId(-1L);
            st.save();
        }
    }

    /**
     * Waits for the engine, empties the sync tables, then removes contexts/sync.xml, the same file
     * that init and registerHub test for. The order matters because the tables are cleared through
     * the engine while the context is still deployed.
     */
    public void destroyHub() throws ExceptionRequestFailed
    {
        Trace.logInfo("destroyHub", "destroyHub started");

        String strJettyHome = System.getProperty("jetty.home", ".");
        
        File symmetricConf = new File(strJettyHome + File.separator + "contexts" + File.separator + "sync.xml");
        
        ISymmetricEngine engine=getHubEngine();
        
        Trace.logInfo("destroyHub","cleanSymmetric started");
        runSql(engine,getClass().getResourceAsStream(CLEAN_SYMMETRIC_TABLE),null);
        Trace.logInfo("destroyHub","cleanSymmetric ended");
         
        if (!symmetricConf.exists()||!symmetricConf.isFile())
        {//if sync.xml is not exist,ignore to destroy it
            ;
        }
        else
        { //if sync.xml is exist,remove it
        	symmetricConf.delete();
        	Trace.logInfo("destroyHub","sync.xml is exist,Remove it and stop the Symmetric application");
        }
        
        // The flag is cleared even when no sync.xml existed.
        m_hub=false;
    
    }

    public void destroySpoke(String szSubName) throws ExceptionRequestFailed
    {
    }
    /**
     * Reports the shared static flag, so every instance gives the same answer.
     */
    public boolean isHub()
    {
     return m_hub;
    }

    /**
     * Starts the engine and then pulls once a second until it reports itself registered. The loop
     * has no upper bound, and an interrupt is logged but does not end it. Neither parameter is
     * read.
     */
    public void startHub(boolean bResetBookmarks, boolean bRePublish) throws ExceptionRequestFailed
    {
        engine=getHubEngine();
        engine.start();
        // pull until the engine is registered
        while (!engine.isRegistered()) {
            try {
                engine.pull();
                // Object.wait throws IllegalMonitorStateException unless the caller holds that
                // object's monitor, hence the synchronized block on the current thread.
                synchronized(Thread.currentThread())
                {
                    Thread.currentThread().wait(1000);
                }
            } 
            catch (InterruptedException ex) {
                Trace.logError("SymmSpokeMngr:registerSpoke", "Exception", ex);
            }
        }
      
    }
    
    /**
     * Relies on the engine field having been set by an earlier getHubEngine call.
     */
    public void stopHub() throws ExceptionRequestFailed
    {
       engine.stop();
    }

    /**
     * Copies etc/sync.xml into contexts/sync.xml when the source exists, and does nothing
     * otherwise. Any failure is logged and swallowed, so the caller must check for the copied file
     * itself, as registerHub does.
     */
    private void startSymmetricDsServer()
    {
            String strJettyHome = System.getProperty("jetty.home", ".");
            String contextPath = strJettyHome + File.separator + "contexts" + File.separator + "sync.xml";
            File syncFile = new File(strJettyHome + File.separator + "etc" + File.separator + "sync.xml");  
            
        if (syncFile.exists() && syncFile.isFile())
        {
             try 
             {
                 DBSyncService.getInstance().copyFile(syncFile.getCanonicalPath(), contextPath);
            
                 File newContext = new File(contextPath);
                 // The copy gets a fresh modification time so it reads as newly changed.
                 newContext.setLastModified(System.currentTimeMillis());
             } 
             catch (IOException ex) 
             {
                 Trace.logError("SymmHubMngr:startHub", ex.getMessage(), ex);
             }
             catch(Exception ex)
             {
                 Trace.logError("SymmHubMngr:startHub", ex.getMessage(), ex);               
             }   
         }     
        
    }
    
    /**
     * Private so that instances come only from getInstance. init runs here and may block in
     * getHubEngine.
     */
    private SymmHubMngr()
    {
        Trace.logInfo("SymmHubMngr", "SymmHubMngr constructor start");
        init();
        Trace.logInfo("SymmHubMngr", "SymmHubMngr constructor end");
    }

    /**
     * Decides on startup whether this server is already the hub. Without contexts/sync.xml it
     * leaves the engine null and the flag false. Otherwise it waits for the engine and compares
     * the engine's group.id and external.id with this server's role and GUID.
     */
    private void init()
    {
        Trace.logInfo("SymmHubMngr", "SymmHubMngr.init() start");
        
        Trace.logInfo("SymmHubMngr", "create the standaloneSymmetricEngine");
        Trace.logInfo("SymmHubMngr", "HUB_CONFIGURATION_FILE--------  " + HUB_CONFIGURATION_FILE);
        
        String strJettyHome = System.getProperty("jetty.home", ".");      
        File symmetricConf = new File(strJettyHome + File.separator + "contexts" + File.separator + "sync.xml");
        
        if (!symmetricConf.exists() || !symmetricConf.isFile())
        {//if sync.xml is not exist,ignore to init symmetricDs
            ;
        } 
        else
        { //if sync.xml is exist,check whether this server is the hub
            try 
            {
                // A failure is only logged, and the code below goes on to use the engine field.
                engine = getHubEngine();
            } 
            catch (ExceptionRequestFailed ex) 
            {
                Trace.logError(getClass().getName(), ex.getMessage(), ex);
            }

            int role = 0;
            String szGuid = DSViewServerProperties.getGUID();

            // The stored server record overrides the GUID read from the properties file, along
            // with the role. When there is no record, role stays 0 and the server cannot count as
            // hub.
            DSViewServer dsvsLocalServer = DSViewServer.getThisServer();
            if (null != dsvsLocalServer) 
            {
                role = dsvsLocalServer.getRole();
                szGuid = dsvsLocalServer.getGuid();
            }

            Properties prop = (Properties) engine.getApplicationContext().getBean("symmetricProperties");

            String szGroupID = prop.getProperty("group.id");
            String szExternalId = prop.getProperty("external.id");

            Trace.logInfo("SymmSpokeMngr:init", "Role is " + role);
            Trace.logInfo("SymmSpokeMngr:init", "external.id is " + szExternalId + "");

            if (szGuid == null || szExternalId == null) 
            {
                // A missing GUID or external.id is only logged, and the check below still runs.
                Trace.logError("SymmSpokeMngr:init", "Guid or szExternalId is null ", new ExceptionRequestFailed("Guid or szExternalId is null"));
            }

            // All three must match: role 1, group "HUB", and the external.id that initConfigure
            // writes from the GUID.
            if (role == 1 && "HUB".equals(szGroupID) && szGuid.equals(szExternalId)) 
            {
                m_hub = true;
            }
            Trace.logInfo("SymmHubMngr", "XXX SymmHubMngr.init() end");
        }
        
    }

    /**
     * Builds the single instance on first call, which runs init and can block until the engine
     * settles. Later calls return the same object.
     */
    public static SymmHubMngr getInstance()
    {
        Trace.logInfo("SymmHubMngr", "SymmHubMngr.getInstance() start");

        if (instance == null)
        {
            instance = new SymmHubMngr();
        }
        Trace.logInfo("SymmHubMngr", "SymmHubMngr.getInstance() end");
        return instance;
    }

    /**
     * Always waits at least five seconds, because the wait comes before the first check. It then
     * keeps waiting in steps of five seconds until SharingHolder reports the engine as settled. On
     * each pass it stores SharingHolder's engine in the static field, which is what it returns.
     * Interrupts are logged and waiting goes on.
     */
    private static ISymmetricEngine getHubEngine() throws ExceptionRequestFailed
    {
        Trace.logInfo("SymmHubMngr", "Get the Symmetric Engine");

        // wait until the shared engine has settled
        boolean bWait = true;
        synchronized(Thread.currentThread())
        {
            while (bWait) 
            {
                try 
                {
                    Thread.currentThread().wait(5000);
                } 
                catch (InterruptedException ex) 
                {
                    Trace.logError("SymmHubMngr:getHubEngine", ex.getMessage(), ex); 
                }
                // The loop ends only when SharingHolder reports the engine as settled, whatever
                // the engine value is.
                bWait = !SharingHolder.isEngineSettled();
                engine = (ISymmetricEngine)SharingHolder.getEngine();
            }
        }
        Trace.logInfo("SymmHubMngr:getHubEngine", "Engine settlement is done.");
            Trace.logInfo("SymmHubMngr:getHubEngine", "Engine is " + engine.getEngineName());
        
        return engine;
    }

    // register a spoke means that open the registration

    public static void registerSpoke(String nodeGroupId, String externalId)
    {
         // Static, so it can be called without the instance. It still blocks in getHubEngine, and
         // a failure there is only logged.
         Trace.logInfo("SymmHubMngr", "SymmHubMngr.registerSpoke() start");
         Trace.logInfo("SymmHubMngr", "SymmHubMngr.registerSpoke() nodeGroupId=" + nodeGroupId + " externalId=" + externalId);
         ISymmetricEngine engine=null;
         try {
             engine = getHubEngine();
         } catch (ExceptionRequestFailed ex) {
             Trace.logError("SymmHubMngr", "Error", ex);
           }
         
         // A spoke whose external id already exists in the group gets its registration reopened. A
         // new one gets a fresh registration opened for that group and id.
         if(engine.getNodeService().isExternalIdRegistered(nodeGroupId, externalId))
         {
             engine.reOpenRegistration(externalId);
         }
         else
         {
             engine.openRegistration(nodeGroupId, externalId);
         }
    
        Trace.logInfo("SymmHubMngr", "SymmHubMngr.registerSpoke() end");
}

    /**
     * Runs a classpath SQL script against the data source of the engine's dbDialect bean.
     * Statements are split on ';' and props is handed to the script.
     */
    private void runSql(ISymmetricEngine engine, InputStream scriptStream, Properties props)
    {
        IDbDialect dialect = (IDbDialect) engine.getApplicationContext().getBean("dbDialect");
        
        SqlScript script = null;

        script = new SqlScript(scriptStream, dialect.getPlatform().getDataSource(), false, ';', props);

        script.execute();
    }

    /**
     * Makes this server the hub. It sets the flag, rewrites symmetric.properties, deploys the sync
     * context, then waits for the engine, seeds the tables and starts the hub. Configuration
     * failures are only logged, so later steps run with whatever properties file exists.
     */
    public void registerHub() throws ExceptionRequestFailed
    {
        // The flag is set before any step can fail, and it stays set when the method returns early
        // or throws.
        m_hub = true;
        
         Trace.logInfo("SymmHubMngr:registerHub", "registerHub started ");
         try
         {
             // The properties file is rewritten before the sync context file is put in place.
             initConfigure(); 
         }
         catch (Exception ex) 
         {
           Trace.logError(getClass().getName(), ex.getMessage(), ex);
         }
        
       startSymmetricDsServer();

        // as init() does: without the sync application's context there is no engine to wait for
        String strJettyHome = System.getProperty("jetty.home", ".");
        if (!new File(strJettyHome + File.separator + "contexts" + File.separator + "sync.xml").isFile())
        {
            Trace.logInfo("SymmHubMngr:registerHub", "no sync application, replication is not set up");
            return;
        }
        
       // The returned engine is ignored here. The call just blocks until the shared engine has
       // settled before the tables are seeded.
       getHubEngine();
        Trace.logInfo("SymmHubMngr:registerHub", "insert the initial symmetric system data ");
        registerTables();
    
        // Blocks until the engine reports itself registered.
        startHub(false, false);
        Trace.logInfo("SymmHubMngr:registerHub", "Symmetric application will be started");

        Trace.logInfo("SymmHubMngr?registerHub", "registerHub Ended ");
          
    } 
    
    /**
     * Builds the sync endpoint URL. The port comes from nPort parsed as an int, or from the
     * deployed HTTPS port when nPort is null. A non-numeric nPort throws NumberFormatException.
     */
    private  static String getRegistrationUrl(String nPort)
    {
        Trace.logInfo("SymmHubMngr", "getRegistrationUrl  started");
       
        String primaryIp = null;
        int primaryPort = 0;
        String saRegistrationURL = null;

        primaryIp = Utils.getAllLocalAddresses();
        final Pattern patternIPv4 = Pattern.compile("((\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}))");
     
        Matcher matcher = patternIPv4.matcher(primaryIp);

        while (matcher.find()) 
        {
            if (!matcher.group(0).startsWith("127")) 
            {
                primaryIp = matcher.group(0);  
                break;
            }
        }
            
        if(nPort==null)
        {
            primaryPort = HttpsConfiguration.instance().getDeployedPort();
        }
        else
        {
            primaryPort=Integer.parseInt(nPort);
        }
        primaryIp="127.0.0.1";
        final String URL_PREFIX = "https://";
        final String URL_SUFFIX = "/sync/sync";
        saRegistrationURL = URL_PREFIX + primaryIp + ":" + primaryPort + URL_SUFFIX;
       
        return saRegistrationURL;
    }

    
    /**
     * Seeds the sync tables with the initial script. This server's MachineGUID is passed as the
     * oid property. A failure to read the server properties file is only logged.
     */
    private void registerTables() throws ExceptionRequestFailed
    {
        Trace.logInfo("SymmHubMngr", "registerTables started ");
        ISymmetricEngine hubEngine=getHubEngine();
       
        final   Properties pro = new Properties();
        final   Properties dsviewServer = new Properties();
        try {
           dsviewServer.load( new FileInputStream( DSVIEW_SERVER ));
        } catch ( IOException ex ) {
            Trace.logError(getClass().getName(), ex.getMessage(), ex);
        }
        pro.setProperty(OID,dsviewServer.getProperty("MachineGUID"));  
        runSql(hubEngine,getClass().getResourceAsStream(INITIAL_SYMMETRIC_TABLE),pro);
        
        Trace.logInfo("SymmHubMngr", "registerTables End");
    }
     
    /**
     * Schedules a reload for the given node, then routes and pushes right away so the data goes
     * out without waiting for the jobs that initConfigure turns off. Any failure is logged and
     * rethrown as ExceptionRequestFailed.
     */
    public void enableInitload(String nodeId) throws ExceptionRequestFailed
    {
        Trace.logInfo("SymmHubMngr", "start enableInitload nodeID is " + nodeId);
        ISymmetricEngine engine=getHubEngine();    
        
        Properties pro=new Properties();
        pro.setProperty("node_id",nodeId);
        try
        {
            engine.reloadNode(nodeId);
            engine.route();
            engine.push();
        }
        catch (Exception ex)
        {
            Trace.logError("SymmHubMngr:EnableInitload", ex.getMessage(), ex);
            throw new ExceptionRequestFailed("SNAPSHOT FAILED WHEN PREPARED THE SYNC DATA");
        }
        
        Trace.logInfo("SymmHubMngr", "Snapshot done");
    }

    private void demoteHub() throws ExceptionRequestFailed
    {
    }
    
    private void getHttpport() throws ExceptionRequestFailed
    {
        
    }

    /**
     * Rewrites the hub properties file so the engine uses this server's database and URLs. Eight
     * keys are replaced only when they already exist, while the password and seven sync flags are
     * always written. Both URLs get the same value from getRegistrationUrl with the deployed port.
     */
    public void initConfigure() throws Exception
    {
        Properties symmetricProp = new Properties();

        InputStream symmConfFileStream = new FileInputStream(HUB_CONFIGURATION_FILE);
        symmetricProp.load(symmConfFileStream);

        Trace.logFine("SymmHubMngr", " the properties file old data");
        Trace.logFine("SymmHubMngr", "prop.getProperty(db.driver)=" + symmetricProp.getProperty("db.driver"));
        Trace.logFine("SymmHubMngr", "prop.getProperty(db.url)=" + symmetricProp.getProperty("db.url"));
        Trace.logFine("SymmHubMngr", "prop.getProperty(sync.url)=" + symmetricProp.getProperty("sync.url"));

        // Keys missing from the file are not added, so the file must already list them.
        if (symmetricProp.containsKey("db.driver"))
        {
            symmetricProp.setProperty("db.driver", "org.postgresql.Driver");
        }
        if (symmetricProp.containsKey("db.url"))
        {
            symmetricProp.setProperty("db.url", DSViewDataSourceProperties.getDBUrl());
        }
        if (symmetricProp.containsKey("db.user"))
        {
            symmetricProp.setProperty("db.user", DSViewDataSourceProperties.getUserName());
        }
        if (symmetricProp.containsKey("db.password"))
        {
            symmetricProp.setProperty("db.password", DSViewDataSourceProperties.getPassword());
        }
        if (symmetricProp.containsKey("registration.url"))
        {
            symmetricProp.setProperty("registration.url", getRegistrationUrl(null));
        }
        if (symmetricProp.containsKey("sync.url"))
        {
            symmetricProp.setProperty("sync.url", getRegistrationUrl(null));
        }
        if (symmetricProp.containsKey("group.id"))
        {
            // "HUB" and the GUID as external.id are the values init later checks to recognise this
            // server as hub.
            symmetricProp.setProperty("group.id", "HUB");
        }
        if (symmetricProp.containsKey("external.id"))
        {
            symmetricProp.setProperty("external.id", DSViewServerProperties.getGUID());
        }
        symmetricProp.setProperty("db.password", DSViewDataSourceProperties.getPassword());
        // Pull, push and watchdog jobs stay off, and the engine is driven by explicit pull, route
        // and push calls. Auto registration is on, so a spoke whose registration is open can
        // register.
        symmetricProp.setProperty("start.pull.job", "false");
        symmetricProp.setProperty("start.push.job", "false");
        symmetricProp.setProperty("initial.load.create.first","false");
        symmetricProp.setProperty("auto.registration", "true");
        symmetricProp.setProperty("auto.reload", "false");
        symmetricProp.setProperty("initial.load.delete.first","false");
        symmetricProp.setProperty("start.watchdog.job","false");
        symmetricProp.store(new FileOutputStream(HUB_CONFIGURATION_FILE), "Properties description");

        Trace.logFine("SymmHubMngr", " the properties file new data");
        Trace.logFine("SymmHubMngr", "SymmHubMngr.init() prop.getProperty(db.externalID)=" + symmetricProp.getProperty("external.id"));
        Trace.logFine("SymmHubMngr", "SymmHubMngr.init() prop.getProperty(db.registration)=" + symmetricProp.getProperty("registration.url"));
        Trace.logFine("SymmHubMngr", "SymmHubMngr.init() prop.getProperty(db.user)=" + symmetricProp.getProperty("db.user"));
        Trace.logFine("SymmHubMngr", "prop.getProperty(db.driver)=" + symmetricProp.getProperty("db.driver"));
        Trace.logFine("SymmHubMngr", "prop.getProperty(db.url)=" + symmetricProp.getProperty("db.url"));
        Trace.logFine("SymmHubMngr", "prop.getProperty(sync.url)=" + symmetricProp.getProperty("sync.url"));
    }

    /**
     * Uses the engine field directly, so getHubEngine must have run before.
     */
    public boolean isNodeExisting(String nodeGroupId,String externalId)
    {
        return engine.getNodeService().isExternalIdRegistered(nodeGroupId, externalId);
    }
    
    /**
     * Points registration.url and sync.url at the given port and writes the file back. Nothing
     * happens when bRemote is true. Other keys are kept because the whole file is loaded first.
     */
    public void resetHttpport(int Port,boolean bRemote)
    {
          if(!bRemote)
          {//to reset the http port ,only when it is not in Remote mode
              Properties props = new Properties();
              InputStream in;
              try {
                  in = new BufferedInputStream(new FileInputStream(HUB_CONFIGURATION_FILE));
                  props.load(in);
                  // The input is closed before the FileOutputStream is opened, because opening
                  // that stream empties the file.
                  in.close();
                  OutputStream fos = new FileOutputStream(HUB_CONFIGURATION_FILE);
                  String szRegistrationUrl = getRegistrationUrl(Port+"");
                  props.setProperty("registration.url", szRegistrationUrl);
                  props.setProperty("sync.url", szRegistrationUrl);
                  props.store(fos, "Update 'sync.url' value");
                  Trace.logInfo("SymmSpokeMngr:cleanBusinessData", "sync.url is" + props.getProperty("sync.url"));
                  fos.close();
              } catch (UnsupportedEncodingException e) {
                  Trace.logError(getClass().getName(), e.getMessage(), e);
              } catch (IOException e) {
                  Trace.logError(getClass().getName(), e.getMessage(), e);
              }
          
          }
    }
   
}
