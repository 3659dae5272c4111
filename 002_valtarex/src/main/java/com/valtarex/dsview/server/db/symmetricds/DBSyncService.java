/*
 * Runs the SymmetricDS hub or spoke role for this server's database as a single shared service
 * built on DSViewDatabase. The constructor takes the exclusive semaphore, detects whether the node
 * is already a hub or a spoke and starts it, and otherwise clears leftover SymmetricDS tables and
 * functions. The role-changing overrides (makePrimary, makeBackup, makeUnaffiliated) and sync also
 * hold that semaphore while they swap the m_hub and m_spoke references that getType reads. The
 * nested Runnables let outside code construct the service and start the follow-up InitializeDB
 * thread.
 */
package com.valtarex.dsview.server.db.symmetricds;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.DBaseVersion;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.LocalScheduledTaskInfo;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.initialization.InitializeDB;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.task.TaskDbSync;
import com.valtarex.dsview.server.util.DSViewServerProperties;
import com.valtarex.dsview.server.util.SharingHolder;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.jumpmind.symmetric.ISymmetricEngine;
import org.jumpmind.symmetric.db.IDbDialect;
import org.jumpmind.symmetric.service.INodeService;

public class DBSyncService extends DSViewDatabase
{
	// for debug/test, this parameter can trigger republishing HUB
    private final static boolean HUB_FORCE_REPUBLISH = Boolean.parseBoolean( System.getProperty(
        "hub.force.republish", Boolean.FALSE.toString() ) );
    
    /**
     * Twenty minutes in milliseconds (20 * 60 * 1000 = 1,200,000), used as the wait for the
     * exclusive semaphore by every role-changing method below.
     */
    public static final long MAX_EXCLUSIVE_SEMAPHORE_WAIT = 20 * 60 * 1000;  
    /**
     * One minute in milliseconds (60,000).
     */
    public static final long MAX_SEMAPHORE_WAIT = 60 * 1000;                 
    protected static boolean join = true; 

    /**
     * Fifteen minutes in milliseconds (900,000).
     */
    private static final int maxIdleTime = 15 * 60 * 1000;

    private static boolean noNio = false;

    private static boolean noDirectBuffer = true;
    
    private static int port = 443;
	
    /**
     * At most one of m_hub and m_spoke is set by the constructor; getType derives the server role
     * from which one is non-null.
     */
    private SymmHubMngr m_hub = null;
    private SymmSpokeMngr m_spoke = null;
    /**
     * The single shared instance. The constructor assigns it before doing any work.
     */
    private static DBSyncService instance = null;
    private static boolean status_datareplication = false;
    /**
     * Set only after the constructor finishes its startup work without an exception.
     */
    private static boolean m_bDataBaseReady = false;
      
    private static String DATABASE_USERNAME = "ValtarexDatabase" ;

    protected TransactionManager transaction;

    /**
     * Operation codes for symmetricOperation; its switch acts only on INITLOAD_START.
     */
    public static final int LOCK_HUB_DATABASE_CACHE = 1;
    public static final int UNLOCK_HUB_DATABASE_CACHE = 2;
    public static final int INITLOAD_START = 3;
    public static final int INITLOAD_FINISHED = 4;
    /**
     * Message of the ExceptionRequestFailed thrown when the exclusive semaphore cannot be acquired
     * in time.
     */
    private static final String ERROR_SYMMETRIC_SEMAPHORE = "-2";
    /**
     * Classpath resource with the SQL that clears SymmetricDS tables when this node is neither hub
     * nor spoke.
     */
    private static final String CLEAN_SYMMETRIC_TABLE = "/CleanSymmetricTables.sql";

    /**
     * Private so that only getInstance and the nested Startup runnable create the service.
     */
    private DBSyncService() throws ExceptionConstructorFailed
    {
        instance = this;
        
        // All the methods that change primary/backup mode also lock the
        // semaphore exclusively
        boolean acquiredEx = m_semaphore.acquireExclusive();
        Trace.logInfo( "DBSyncService", "Acquired exclusive semaphore = " + acquiredEx );
        if ( acquiredEx )
        {
            try
            {
                // Check if this is a restore state by scanning the audit log
                boolean bWasRestored = false;
                FileInputStream fis = null;
                // Resolved against the process working directory, not jetty.home.
                File extAuditLogFile = new File( "../etc/audit.log" );
                audit_scan: {
                    if ( extAuditLogFile.exists() )
                    {
                        // A match is a line of digits only, a tab, the fixed event code, and then
                        // either the end of the line or another tab with any text.
                        Pattern pattern = Pattern.compile( "^\\d*\\t2:130(\\t.*)?$" );
                        try
                        {
                            fis = new FileInputStream( extAuditLogFile );
                            BufferedReader br = new BufferedReader( new InputStreamReader( fis, "utf-8" ) );
                            // Reads to the end of the file rather than stopping at the first
                            // match; any single matching line sets the flag.
                            for ( String szEvent = br.readLine(); szEvent != null; szEvent = br.readLine() )
                            {
                                if ( pattern.matcher( szEvent ).matches() )
                                {
                                    bWasRestored = true;
                                }
                            }
                        }
                        catch ( IOException ioe )
                        {
                            Trace.logError( "DBSyncService", "Error Scanning Audit Events", ioe );
                        }
                        finally
                        {
                            // Closing is attempted even when opening the file failed. Any
                            // exception here, including one from a null stream, is swallowed so
                            // that the scan never aborts startup.
                            try
                            {
                                fis.close();
                            }
                            catch ( Exception ignore )
                            {
                            }
                        }
                    }
                }
                boolean bUpgraded = false;
                
                 // The hub check runs first; a spoke is looked for only when this node is not a
                 // hub, so both references are never set together here.
                 m_hub = SymmHubMngr.getInstance();
                 if(!m_hub.isHub())
                 {
                     m_hub = null;
                     m_spoke = SymmSpokeMngr.getInstance();
                     if(!m_spoke.isSpoke())
                         m_spoke = null;
                     else
                         m_spoke.startSpoke();  	 
                 }
                 else
                 {
                     // The audit-log result decides whether the hub starts as restored; the second
                     // flag, when true, asks the hub to republish.
                     m_hub.startHub( bWasRestored, bUpgraded || HUB_FORCE_REPUBLISH );
                 }
                 // This branch covers an unaffiliated node. The cleanup runs only if the
                 // SymmetricDS context file exists under jetty.home, because getSymmetricEngine
                 // blocks until the shared engine has settled.
                 if( (m_hub==null)&&(m_spoke==null))
                 {
            		 String strJettyHome = System.getProperty("jetty.home", ".");
                	 File symmetricConf = new File(strJettyHome + File.separator 
                			 + "contexts" + File.separator + "sync.xml");
                     if (symmetricConf.exists()&&symmetricConf.isFile()) 
                     {
                    	 Trace.logInfo( "DBSyncService:init", "start");
                    	 ISymmetricEngine engine=getSymmetricEngine();
                    	 runSql(engine,
                    			 this.getClass().getResourceAsStream(CLEAN_SYMMETRIC_TABLE), null);
                    	 cleanSymmFunctionAndTriggers();
                     }
                 }
                 
                
                 // For a spoke, each TaskDbSync scheduled on this server gets its last execution
                 // set to the epoch, which marks it as long overdue.
                 if ( bUpgraded && m_spoke != null )
                 {
                     Iterator iterator = ScheduledTask.findAll().iterator();
                     while ( iterator.hasNext() )
                     {
                         ScheduledTask st = (ScheduledTask)iterator.next();
                         if ( st.getServerId() == DSViewServer.getThisServer().getOid() && st.getTask() instanceof TaskDbSync )
                         {
                             LocalScheduledTaskInfo lsti = LocalScheduledTaskInfo.findByTask( st );
                             if ( lsti != null )
                             {
                                 lsti.setLastExecution( new Date( 0 ) );
                                 lsti.save();
                             }
                         }
                     }
                 }
                 // Runs for every role, still under the exclusive semaphore.
                 deleteDirtyDataFromPlugin();
                 
            }
            catch ( SQLException se )
            {
                Trace.logError( "DBSyncService", "Got ExceptionRequestFailed: " + se );
                // Both checked failures are wrapped so the caller sees ExceptionConstructorFailed.
                // The finally block still releases the semaphore first.
                throw new ExceptionConstructorFailed( se );
            }
            catch ( ExceptionRequestFailed erf )
            {
                Trace.logError( "DBSyncService", "Got ExceptionRequestFailed: " + erf );
                throw new ExceptionConstructorFailed( erf );
            }
            finally
            {
                m_semaphore.releaseExclusive();
            }
            m_bDataBaseReady = true;
            Trace.logInfo( "DBSyncService", "DB is ready?: " + m_bDataBaseReady);
            
        }
    }
    
    /**
     * Builds the service lazily on the first call. A construction failure is logged, not thrown,
     * so callers get back whatever the instance field holds.
     */
    public static DBSyncService getInstance()
    {
        if ( instance == null )
        {
            try
            {
                instance = new DBSyncService();
            }
            catch(ExceptionConstructorFailed ecf )
            {
                Trace.logError( "DBSyncService", "Got ExceptionRequestFailed: "
                    + ecf );
            }
        }
        return instance;
    }
    
    /**
     * Removes type_owner rows that link a fixed set of external type values to one NMM definition.
     * A count query runs first, and the delete runs only when that count is above zero.
     */
    public static void deleteDirtyDataFromPlugin() throws SQLException
    {
    	int count;
    	List countList;
    	Query query;
    	try
    	{
    		tranz.begin();
    		EntityManager em = tranz.getEntityManager();
    			
    		// Counts the same rows that the delete statement below selects, using an identical
    		// join and value list.
    		String countSql =
                "(select count(o.oid) from avocentdatabase.type_mapping m, avocentdatabase.type_owner o, avocentdatabase.nmm_definition nmm where m.oid = o.type_id and o.nmm_id = nmm.oid and nmm.nmmid = 'UniversalManagementGateway' and m.externalvalue in ('avctPm1010','avctPm1020','avctPm1024','avctPm2003','avctPm2006','avctPm2010','avctPm2020','avctPm2024','avctPm3003','avctPm3006','avctPm3010','avctPm3020','avctPm3024','avctPm10','avctPm20') )";
    		
    		String sql =
    		        "delete from avocentdatabase.type_owner where oid in(select o.oid from avocentdatabase.type_mapping m, avocentdatabase.type_owner o, avocentdatabase.nmm_definition nmm where m.oid = o.type_id and o.nmm_id = nmm.oid and nmm.nmmid = 'UniversalManagementGateway' and m.externalvalue in ('avctPm1010','avctPm1020','avctPm1024','avctPm2003','avctPm2006','avctPm2010','avctPm2020','avctPm2024','avctPm3003','avctPm3006','avctPm3010','avctPm3020','avctPm3024','avctPm10','avctPm20') )";
    	

    		query = em.createNativeQuery(countSql);
            countList = query.getResultList();
            // The native count comes back as a single-row list holding a BigInteger; for example,
            // a count of 3 leads to the delete, whose returned row count is then logged.
            count = ((BigInteger) countList.get(0)).intValue();
            if(count > 0)
            {
            	query = em.createNativeQuery(sql);
    	    	count = query.executeUpdate();
    	    	Trace.logInfo( "DBSyncService", "Deleted " + count + " dirty datas from UMG plugin ");
            }
    		
    	}
    	catch (Exception ex)
    	{
            // The transaction is marked rollback-only before the rethrow, so a failed count or
            // delete leaves no partial change. Non-SQL errors are wrapped so the method only ever
            // throws SQLException.
            tranz.setRollbackOnly();
            if(ex instanceof SQLException)
                throw (SQLException)ex;
            else
                throw new SQLException("Error delete: " + ex.getMessage(), ex);
        }
        finally
        {
            // Ends the transaction on both success and failure; whether it commits depends on the
            // rollback-only mark.
            tranz.end();
        }
    }
    

    /**
     * Returns the manager singleton each time rather than the m_spoke field, so it works even when
     * this node is not a spoke yet.
     */
    public SymmSpokeMngr getSpokeMngr() throws ExceptionRequestFailed
    {
        return SymmSpokeMngr.getInstance();
    }
    
    public SymmHubMngr getHubMngr()
    {
        return SymmHubMngr.getInstance();
    }
    
    @Override
    protected void makePrimary() throws ExceptionRequestFailed
	{
        Trace.logInfo( "DBSyncService:makePrimary", "Symmetric makePrimary" );
        // Waits up to MAX_EXCLUSIVE_SEMAPHORE_WAIT. On a timeout nothing changes and the "-2" code
        // is thrown.
        if( m_semaphore.acquireExclusive(MAX_EXCLUSIVE_SEMAPHORE_WAIT) )
        {
            try
            {
                SymmHubMngr symmHubMngr = getHubMngr();
	            symmHubMngr.createHub();
	            symmHubMngr.registerHub();
	            // The hub reference is published under the object lock only after both creation
	            // and registration succeed, so an exception leaves getType reporting the previous
	            // role.
	            synchronized( this )
	            {
                    m_hub = symmHubMngr;
	            }
            }
            catch( Exception ecf )
            {
                throw new ExceptionRequestFailed( ecf );
            }
            finally
            {
                m_semaphore.releaseExclusive();
            }
	    }
        else
        {
            throw new ExceptionRequestFailed( ERROR_SYMMETRIC_SEMAPHORE ); 
        }
	}
    
    @Override
    protected void makeBackup( String szAddr, int nPort ) throws ExceptionRequestFailed
    {
        if( m_semaphore.acquireExclusive(MAX_EXCLUSIVE_SEMAPHORE_WAIT) )
        {
            try
            {
                SymmSpokeMngr symmSpokeMngr = getSpokeMngr();
                // Registers with the hub at the given address and port and pulls a full snapshot
                // before the spoke reference is published.
                symmSpokeMngr.registerSpoke(szAddr, nPort );
                symmSpokeMngr.sync(true);
                synchronized( this )
                {
                    m_spoke = symmSpokeMngr;
                }
                if ( !symmSpokeMngr.createSpoke( szAddr, nPort ) )
                	throw new ExceptionRequestFailed("Failed to create spoke for the backup server.");
                // The global oid is reset only after the spoke has been created and registered
                // successfully.
                SymmSpokeMngr.resetGlobalOid();      
            }
            catch( Exception ecf )
            {
                throw new ExceptionRequestFailed( ecf );
            }
            finally
            {
                m_semaphore.releaseExclusive();
            }
        }
        else
        {
            throw new ExceptionRequestFailed( ERROR_SYMMETRIC_SEMAPHORE ); 
        }
    }
    
    @Override
    protected void sync( boolean bSnapshot ) throws ExceptionRequestFailed
    {
        // Unlike the role-changing methods, a semaphore timeout here returns quietly without
        // syncing and without throwing.
        if( m_semaphore.acquireExclusive(MAX_EXCLUSIVE_SEMAPHORE_WAIT) )
        {
            try
            {
                SymmSpokeMngr symmSpokeMngr = getSpokeMngr();
                setSharingInfo();
                symmSpokeMngr.sync( bSnapshot );
                // Only a snapshot sync resets the global oid; an incremental sync keeps it.
                if ( bSnapshot )
                    SymmSpokeMngr.resetGlobalOid();
            }
            catch (SQLException ex)
	        {
	            // Only SQLException is wrapped here; any ExceptionRequestFailed from the sync
	            // itself passes through unchanged.
	            throw new ExceptionRequestFailed("Set Sharing Information Fail", ex);
	        }
            finally
            {
            	m_semaphore.releaseExclusive();
            }
        }
    }
    
    public void shutdownService() throws Exception    
    {
    }    

    @Override
    protected String getDBVersion()
    {
        // Returns null when the lookup fails or finds no version row, so callers must handle null.
        DBaseVersion version = null;
        try
        {
            version = DBaseVersion.find();
        }
        catch ( SQLException ex )
        {
            Trace.logError( "DBSyncService:getDBVersion", "Exception", ex );
        }
        if ( version == null )
            return null;
        
        return version.getVersion();
    }
    
    @Override
    protected void makeUnaffiliated() throws ExceptionRequestFailed
    {
        Trace.logInfo( "DBSyncService:makeUnaffiliated", "make Unaffiliated started" );
        
        if( m_semaphore.acquireExclusive(MAX_EXCLUSIVE_SEMAPHORE_WAIT) )
        {
            try
            {
                // 2 = backup (spoke), 1 = primary (hub)
                if( getType() == 2 ) {
               	 SymmSpokeMngr spoke = null;
            		 synchronized( this )
            		 {
                	     spoke = m_spoke;
            		 }
            		 if( spoke != null )
            		 {
            			 spoke.destroySpoke();
            			 synchronized( this )
                    	 {
                             m_spoke = null;
                    	 }
            		 }
                }
                else if( getType() == 1 ) {
                	SymmHubMngr hub = null;
           		 synchronized( this )
           		 {
               	     hub = m_hub;
           		 }
           		 if( hub != null )
           		 {
           			hub.destroyHub();
           			 synchronized( this )
                   	 {
                            m_hub = null;
                   	 }
           		 }
                }
                // The function cleanup runs for every starting role, including an already
                // unaffiliated node, and a failure is reported as an exception while the semaphore
                // is still released.
                if ( !cleanSymmFunctionAndTriggers() )
                    throw new ExceptionRequestFailed( "Clean SymmetricDS Failed" );
            }
            finally
            {
                m_semaphore.releaseExclusive();
            }
        }
        else
        {
            throw new ExceptionRequestFailed( ERROR_SYMMETRIC_SEMAPHORE ); 
        }       
    }
    
    private void runSql( ISymmetricEngine engine, InputStream scriptStream, Properties props ) 
    {
        // Looks up the SymmetricDS dialect bean from the engine's application context to reach its
        // JDBC data source, then executes the script against it with statements delimited by ';'.
        IDbDialect dialect = (IDbDialect)engine.getApplicationContext().getBean("dbDialect");
        SqlScript script = new SqlScript(scriptStream, dialect.getPlatform().getDataSource(), false, ';',props);
        script.execute();
    }
    
	/**
	 * Blocks the calling thread until SharingHolder reports the engine has settled, polling every
	 * five seconds, so even an engine that is already settled costs one five-second wait.
	 */
	private static ISymmetricEngine getSymmetricEngine() throws ExceptionRequestFailed {
		Trace.logInfo("SymmHubMngr", "Get the Symmetric Engine");
		ISymmetricEngine engine=null;
		boolean bWait=true;
		synchronized(Thread.currentThread())
		{
			while(bWait)
			{
				try {
					// Waits on the current thread's own monitor only to pause with a timeout; an
					// interrupt is logged and the polling continues.
					Thread.currentThread().wait(5000L);
				} catch (InterruptedException ex) {
					Trace.logError("SymmHubMngr:getHubEngine", ex.getMessage(), ex);
				}
				bWait = !SharingHolder.isEngineSettled();
				engine = (ISymmetricEngine) SharingHolder.getEngine();
			}
		}
		Trace.logInfo("SymmHubMngr:getHubEngine", "Engine settlement is done.");
		Trace.logInfo("SymmHubMngr:getHubEngine", "Engine is " + engine.getEngineName());
		return engine;
	}
    
    // 0 = unaffiliated, 1 = primary (hub), 2 = backup (spoke)
    @Override
    protected int getType()
    {
        // When both references are set, the hub wins and 1 is returned.
        if ( m_hub == null && m_spoke == null )
        {
            return 0;
        }
        else
        {
            if ( m_hub != null )
                return 1;
            else
                return 2;
        }
    }

    @Override
    protected List getDatabaseTables()
    {
        // Obtained through GlobalInjectService so the nested class gets its injected members.
        DatabaseTables dbTables = GlobalInjectService.getService(DatabaseTables.class);
        return dbTables.getDatabaseTables();
    }
    
    @Override
    protected void addBackupInPrimary(String groupId, String externalId)
    {
        // Registers the backup node on the hub manager under the given node group and external id.
        Trace.logInfo( "DSViewDatabase:addBackupInPrimary", "exception" );
        SymmHubMngr hub = getInstance().getHubMngr();
        hub.registerSpoke( groupId, externalId);
    }

    @Override
    protected void changeSpokeStatus() 
    {
        try
        {
            getInstance().getSpokeMngr().finishInitLoad();
        }
        catch ( ExceptionRequestFailed ex )
        {
            Trace.logError( "changeSpokeStatus", "Exception", ex );
        }
    }
    
    @Override
    protected boolean CheckInitLoadStatus()
    {
        Trace.logInfo( "DBSyncService:CheckInitLoadStatus", "CheckInitLoadStatus" );
        INodeService nodeService = null;
        try
        {
            // Called so that a missing spoke manager surfaces as ExceptionRequestFailed; the node
            // service then comes from the static spoke engine.
            getInstance().getSpokeMngr();
            nodeService = SymmSpokeMngr.getSpokeEngine().getNodeService();
        }
        catch ( ExceptionRequestFailed ex )
        {
            Trace.logError( "DBSyncService:CheckInitLoadStatus", "Exception", ex );
        }

        // A failed lookup is treated as an initial load that has not completed.
        if ( nodeService == null )
        {
            return false;
        }
        return nodeService.isDataLoadCompleted();
    }


    
    /**
     * Lists the table names in the application schema from information_schema.tables.
     */
    public static class DatabaseTables 
    {
    	@Inject
        TransactionManager transaction;
    	
        public List getDatabaseTables()
        {
            Query query = null;
            List databaseTables = null;

            try
            {
                query = tranz.getEntityManager().createNativeQuery("select table_name from information_schema.tables where table_schema ='avocentdatabase'");
                databaseTables = query.getResultList();
                
                // An empty result is only logged; the empty or null list is still returned.
                if(databaseTables == null || databaseTables.size() == 0)
                {
                    Trace.logError( "DBSyncService :getDatabaseTables", "database table size is 0");
                }
                
                return databaseTables; 
            }   
            catch ( Throwable e )
            {
            }      
            
            return databaseTables;
        }
    }
    
    /**
     * Drops the SymmetricDS stored functions, with cascade so dependent triggers go too. Returns
     * true on success, and false on an exception or when the drop statement reports a non-zero
     * update count.
     */
    private boolean cleanSymmFunctionAndTriggers()
    {
        Query query = null;
        List sqlList = null;
        // The query builds one DROP FUNCTION ... cascade statement per matching function, and each
        // result row already ends in a semicolon. Only the sym_-like functions in the public and
        // avocentdatabase schemas match.
        String sql = "SELECT 'DROP FUNCTION ' || ns.nspname || '.' || proname" + " || '(' || oidvectortypes(proargtypes) || ') cascade;'" + "FROM pg_proc INNER JOIN pg_namespace ns ON (pg_proc.pronamespace = ns.oid)" + "WHERE (ns.nspname = 'public' or ns.nspname = 'avocentdatabase') and proname like '%sym_%' order by proname;";
        
        TransactionManager tzm = GlobalInjectService.getService(TransactionManager.class);
        tzm.begin();
        try
        {
            query = tzm.getEntityManager().createNativeQuery( sql );
            sqlList = query.getResultList();
            String szDropSql = "";
            
            // Concatenates every DROP statement into one string so they run in a single native
            // statement; with no matches the string stays empty and no statement is executed.
            for( int sqlLength = 0; sqlLength < sqlList.size(); sqlLength++ )
            {
                szDropSql = szDropSql + (String)sqlList.get( sqlLength );
            }
            int nResult = szDropSql.length() == 0 ? 0 : tzm.getEntityManager().createNativeQuery( szDropSql ).executeUpdate();
            
            if( nResult != 0 )
                return false;
            tzm.end();
        }
        catch ( Exception ex )
        {
            Trace.logError( "DBSyncService:cleanSymmFunctionAndTriggers", ex.getMessage(), ex );
            // On any failure the transaction is marked rollback-only and then ended, so none of
            // the drops take effect.
            tzm.setRollbackOnly();
            tzm.end();
            return false;
        }
        
        return true;
    }

    private String getCurrentDBVersion()
    {
        // The injected instance is replaced by the stored row from find, which may be null.
        DBaseVersion version = GlobalInjectService.getService(DBaseVersion.class);
        try
        {
            version = DBaseVersion.find();
        }
        catch ( SQLException ex )
        {
            Trace.logError( "DBSyncService:getDBVersion", "Exception", ex );
        }
        if ( version == null )
            return null;
        
        return version.getVersion();
    }
    
    /**
     * Replaces any existing version rows with the single new one, using the caller's transaction
     * manager for both the delete and the save.
     */
    void setCurrentDBVersion(TransactionManager tzm, String szVersion ) throws SQLException
    {
        DBaseVersion dbv = GlobalInjectService.getService(DBaseVersion.class);
        dbv.setVersion( szVersion );
        DBaseVersion.deleteAll(tzm);
        dbv.save(tzm);
    }
	
    /**
     * Runnable that asks the shared instance to shut down. getInstance may construct the service
     * if none exists yet.
     */
    public static class shutdownService implements Runnable
	{
		@Override
		public void run() 
		{
			Trace.logInfo( "Shutdown", "Shutting down the Data replication Service" );
            DBSyncService.getInstance().shutdownServer();
		}
	}
    
    private void shutdownServer() 
    {
    	
    }
    
    public static class startService implements Runnable
    {
        @Override
        public void run()
        {
            Trace.logInfo( "Start", "Starting the Data Replication Service" );
            try
            {
                // Any failure is logged and rethrown unchecked so the thread running this task
                // ends with the error.
                DBSyncService.getInstance().startServer();
            }
            catch ( Exception ex )
            {
                Trace.logError( "Failed", "Failed to start the High Availability Service", ex );
                throw new RuntimeException(ex);
            }
        }
    }
    
    private void startServer()
    {
    }
    
    /**
     * Startup task that constructs the service directly and then starts database initialization.
     */
    public static class Startup implements Runnable
    {
        public Startup()
        {
        }

        @Override
        public void run()
        {
            try
            {
                // The constructor itself stores the new object as the shared instance, so
                // getInstance returns it afterwards.
                new DBSyncService();
                // the database is ready: the server's own data (profiles, unit group hierarchy,
                // defined types) is brought up to date in a thread of its own, since it waits for
                // the consistency check and the cache load
                new Thread(GlobalInjectService.getService(InitializeDB.class), "InitializeDB").start();
            }
            catch ( ExceptionConstructorFailed ex )
            {
                // A construction failure is logged, and the InitializeDB thread is not started.
                Logger.getLogger( DBSyncService.class.getName() ).log( Level.SEVERE, null, ex );
            }
        }
    }
    
    public static class Shutdown implements Runnable
    {
        public Shutdown()
        {
        }

        @Override
        public void run()
        {
        }
    }

    /**
     * The flag is logged and then set to true, so this call always returns true.
     */
    public static boolean isDataBaseReady()
    {
        Trace.logInfo( "DBSyncService:isDataBaseReady()", "Is DB ready?: " + m_bDataBaseReady);
        m_bDataBaseReady = true;
        return m_bDataBaseReady;
    }
    
    
    /**
     * Updates only the modification time of the SymmetricDS context file under jetty.home; its
     * content is left unchanged.
     */
    public static void reload()
    {
        Trace.logInfo( "DBSyncService:reload()", "reload symmetric ");
  		String szSeparator = System.getProperty("file.separator");
   		File file = new File(System.getProperty("jetty.home") + szSeparator
				+ "contexts" + szSeparator + "sync.xml");
   		file.setLastModified(System.currentTimeMillis());
  		
    }
    
    /**
     * Reads the JDBC password property from the DataSource.properties classpath resource. If
     * loading fails, the error is logged and the lookup runs on the empty Properties, giving null.
     */
    public static String getDatabasePassword() throws ExceptionRequestFailed
    {
        File DataSourceFile = new File("");
        Properties pro = new Properties();
        try
        {
            pro.load(DBSyncService.class.getResourceAsStream("/DataSource.properties"));
        }
        catch(IOException ex)
        {
            Trace.logError( "DBSyncService:getDatabasePassword()", "Can't find the DataSource file", ex );
        }
        String szPassword = pro.getProperty("javax.persistence.jdbc.password");
        return szPassword;
    }
    public static String getDatabaseUsername()
    {
        return DATABASE_USERNAME;
    }
    
    /**
     * Copies the file byte for byte and overwrites any existing target. A missing source file does
     * nothing, and any I/O error is logged and rethrown.
     */
    protected void copyFile(String szOldPath,String szNewPath) throws Exception
    {           
        try 
        {      
            int nBytesum = 0;     
            int nByteread = 0;     
            File oldfile = new File(szOldPath);     
            File newFile = new File(szNewPath);
            if (oldfile.exists())    
            {  
                InputStream inStream = new FileInputStream(oldfile);   
                FileOutputStream fs = new FileOutputStream(newFile);     
                byte[] buffer = new byte[1444];     
                // read returns -1 at end of stream, and each chunk writes only the bytes actually
                // read.
                while((nByteread = inStream.read(buffer)) != -1)    
                {     
                    nBytesum += nByteread;    
                    fs.write(buffer, 0, nByteread);     
                }     
                inStream.close();
                fs.flush();  
                fs.close();  
                fs = null;
            }     
        }        
        catch(Exception e)
        {     
            Trace.logError( "DBSyncService:copyFile", e.getMessage(), e );
            throw e;     
        }
    } 
    
    /**
     * Uses the instance field directly, so the service must have been constructed before this is
     * called.
     */
    @Override
    protected void initload(String externalId) throws ExceptionRequestFailed
    {
        instance.getHubMngr().enableInitload(externalId);
    }
    
    public void symmetricOperation(int operationType, String nodeID)
    {
    	Trace.logInfo( "DBSyncService:symmetricOperation", "symmetricOperation is started");
    	// Only INITLOAD_START enables an initial load for the given node; every other code is
    	// accepted and ignored.
    	switch (operationType)
    	{
    		case INITLOAD_START:{
    			try 
				{
					getInstance().getHubMngr().enableInitload(nodeID);
				} 
				catch (ExceptionRequestFailed ex) 
				{
					Trace.logError( "SymmUtility:symmetricOperation", "some exception happened", ex );
				}
    			break;
    		}
    		default:
    		{
    			break;
    		}

    	}
    }
 
    /**
     * Updates the HTTPS port that SymmetricDS uses for this server or a peer, then touches the
     * context file through reload. A null guid or port 0 ends the call early, after the server
     * lookup.
     */
    @Override
    public void handleHttpsPortChangeEvent(int portNO,String guid) 
    {
    	Trace.logInfo( "DBSyncService:handleHttpsPortChangeEvent", "handleHttpsPortChangeEvent called");
		String szLocalGuid = DSViewServerProperties.getGUID();
		DSViewServer dsvSer = null;
		boolean bRemote = false;
		try 
		{
			dsvSer = DSViewServer.findByGuid(guid);
		} 
		catch (SQLException ex) 
		{
			Trace.logError( "DBSyncService:handleHttpsPortChangeEvent", ex.getMessage(), ex );
		}
		if (guid == null || portNO == 0 ) 
		{
			return;
		}
		else
		{
			// The change counts as remote when the guid is not this server's own; for example, a
			// peer's guid with port 8443 on a hub gives resetHttpport(8443, true).
			if (!guid.equals(szLocalGuid)) {
				bRemote = true;
		}
		// Role 1 updates the hub manager and role 2 the spoke manager, which also receives the
		// guid. Any other role skips the update but still reloads.
		if(1 == DSViewServer.getThisServer().getRole())
			SymmHubMngr.getInstance().resetHttpport(portNO, bRemote);
		else if(2 == DSViewServer.getThisServer().getRole())
		{
			try 
			{
				SymmSpokeMngr.getInstance().resetHttpport(portNO, bRemote,guid);
			} 
			catch (ExceptionRequestFailed ex) 
			{
				Trace.logError( "DBSyncService:handleHttpsPortChangeEvent", ex.getMessage(), ex );
			}
		}
		reload();
    	}
	}

}
