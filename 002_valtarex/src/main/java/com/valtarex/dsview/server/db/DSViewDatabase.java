package com.valtarex.dsview.server.db;

import com.valtarex.dsview.common.BaseConfiguerMapping;
import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.cache.CacheHandler;
import com.valtarex.dsview.event.DBEventType;
import com.valtarex.dsview.event.HttpsPortChangeListener;
import com.valtarex.dsview.event.ServiceEventManager;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.ViewTypeMapping;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.initialization.InitializeDB;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.license.LicenseService;
import com.valtarex.dsview.server.task.TaskDbSync;
import com.valtarex.dsview.server.util.DSViewServerProperties;
import com.valtarex.dsview.server.util.HttpsConfiguration;
import com.valtarex.dsview.server.util.Semaphore;
import com.valtarex.dsview.server.util.SharingHolder;
import com.valtarex.dsview.server.util.VersionHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ObserverHint;
import com.google.inject.Inject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.persistence.Query;

/**
 * This abstract class is used to define a common interface for both embedded and PostgreSQL DB based <br>
 * DSView. It provides also the base facility for synchronization and UNIT <-> DSView relationship management. <br>
 * <br>
 * This class is a singleton, and there should only be one instance of it in a DSView server (either embedded or not) <br>
 * for the entire running time. After instance & initialization, static method calls can be used. <br>
 */
public abstract class DSViewDatabase implements HttpsPortChangeListener,
        Observer
{
    /**
     * Static injection slot; every static method below runs its transactions through this shared
     * manager, not the per-instance one.
     */
    @Inject
    protected static TransactionManager tranz;
    @Inject
    protected TransactionManager transaction;
	/**
	 * Role codes kept by getType() and stored on DSViewServer rows through setRole, so the numbers
	 * must stay stable.
	 */
	public final static int TYPE_UNAFFILIATED			= 0;
	public final static int TYPE_PRIMARY				= 1;
	public final static int TYPE_BACKUP					= 2;
	
    protected Semaphore m_semaphore = new Semaphore();
    
	/**
	 * Set by the constructor, so the most recently constructed subclass becomes the instance all
	 * static methods act on.
	 */
	private static DSViewDatabase m_dsvdInstance 		= null;
	/**
	 * Starts at class load time and is refreshed after every promote or demote attempt, whether it
	 * succeeded or failed.
	 */
	private static long m_lStateChangeTime 				= System.currentTimeMillis();
	/**
	 * Volatile so that a value written by updateHub or resetHub is seen by other threads without
	 * locking.
	 */
	private static volatile String m_szHubAddr;
	private static volatile X509Certificate m_hubCert;
	/**
	 * Written by the HTTPS port change event only; nothing in this class reads it back.
	 */
	private static int newPort;

	/**
	 * Protected constructor to help implement the singleton pattern
	 */
	protected DSViewDatabase()
	{
		// Registered here before the subclass constructor body runs, so listener events may arrive
		// before the subclass finishes setting up.
		m_dsvdInstance = this;  
		ServiceEventManager.getInstance().addServiceEventListener(this);
	}
	/**
	 * This method returns the version of the database used by this class instance
	 * 
	 * @return The database version as a String 
	 */
	protected abstract String getDBVersion();

	/**
	 * This method triggers synchronization of configuration data across an entire DSView conglomerate. <br>
	 * 
	 * @param bSnapshot Boolean flag to indicate whether a snapshot of the configuration data should be taken
	 * 
	 * @exception Exception ExceptionRequestFailed 
	 * 
	 */
	protected abstract void sync(boolean bSnapshot) throws ExceptionRequestFailed;
	
	/**
	 * This method changes the type of a DSView server instance to unaffiliated. This means <br>
	 * that DSView can start being accessed by the network, and dedicates to nothing in particular <br> 
	 * regarding the synchronization between this instance to any other instance within the same <br>
	 * conglomeration. <br>
	 * 
	 * @exception Exception ExceptionRequestFailed 
	 */
	protected abstract void makeUnaffiliated() throws ExceptionRequestFailed;

	/**
	 * This method is used to promote a server to a primary server. In case of replication solution <br>
	 * for example, a primary (DSView Hub) has to be created before configuring, registering any backup <br> 
	 * servers (i.e., DSView spokes). <br> 
	 * 
	 * @exception Exception ExceptionRequestFailed 
	 */
	protected abstract void makePrimary() throws ExceptionRequestFailed;

    /**
     * This method is to configure the current DSView server as a backup server by point to the <br>
     * DSView Hub. This is in a DSView spoke configuration for example. <br> 
     * 
     * @param szAddr String of the address of the DSView Hub (primary) 
     * @param nPort Integer of the replication port used for configuring the spoke and <br>
     *                     joined with the hub
     * 
     * @exception Exception ExceptionRequestFailed 
     */
	protected abstract void makeBackup(String szAddr, int nPort) throws ExceptionRequestFailed;

    /**
     * This method returns type to indicate the type of DSView servers within the <br> 
     * DSView conglomerate. It can be any one of TYPE_UNAFFILIATED, TYPE_PRIMARY or <br> 
     * TYPE_BACKUP. 
     */
	protected abstract int getType();

	/**
	 * Required by the listener interface; sync events are deliberately ignored.
	 */
	public void handleDBSyncEvent(DBEventType dbEvent) {
		// DB sync events are not handled here
	}

	
	/**
	* triggered when the HTTPS port changes
	*/
	
	public void handleHttpsPortChangeEvent(int portNO, String guid) {
		// Static, so the last event seen by any instance wins.
		newPort= portNO;
	}
	
	/**
	 * This method returns the semaphore object 
	 */
	public static Semaphore getSemaphore()
	{
		// Throws NullPointerException if no instance has been constructed yet, unlike the type
		// queries, which fall back to a default.
		return m_dsvdInstance.m_semaphore;
	}
	
	/**
	 * This method returns the database type 
	 */
	public static int getDatabaseType()
	{
		// Before construction, the server reports as unaffiliated rather than failing.
		if (m_dsvdInstance == null)
		{
			return (TYPE_UNAFFILIATED);
		}
		
		return (m_dsvdInstance.getType());
	}

	/**
	 * This abstract method is used to define the list of database tables used by/ defined within <br>
	 * the database associating with DSView. <br>
	 */
	protected abstract List getDatabaseTables();

    /**
     * This method initializes the DB schema by creating the top level domain. <br>
     *  
     * @param  txManager the transaction to use 
     */
	protected void initializeSchema(TransactionManager txManager) throws SQLException, ExceptionRequestFailed
	{
	    // Creates the root domain with no parent; promoteToPrimary calls this only when no
	    // top-level domains exist.
	    Domain.createDomain(txManager, "TopLevel", null, null);	    
	}
	
	/**
	 * This method is used to get the version of the database commonly across every DB operation 
	 * 
	 * @return This string value of the database version
	 * 
	 * @exception Exception ExceptionRequestFailed
	 */
	public static String getVersion() throws ExceptionRequestFailed
	{
		if (m_dsvdInstance == null)
		{
			throw(new ExceptionRequestFailed());
		}
		
		return (m_dsvdInstance.getDBVersion());
	}

	/**
	 * This method is used to query whether the current database is initialized 
	 * 
	 * @return Boolean result to indicate whether or not current database is initialized
	 */
	public static boolean isInitialized()
	{
		// Becomes true as soon as a subclass constructor starts, not when its setup is complete.
		return (m_dsvdInstance != null);
	}

	/**
	 * This method is used to demote a backup server to its previous initialized state. <br>
	 * 
	 * @exception Exception ExceptionRequestFailed
	 */
	public static void demoteFromBackup() throws ExceptionRequestFailed
	{
		// Demoting a backup does the same work as demoting a primary: every server row is reset to
		// unaffiliated.
		demoteFromPrimary();
	}
	
	/**
	 * This method is used to elevate the current server to a backup server, with the specified <br>
	 * pimary address and port. This is in fact the method that register a current server as a <br> 
	 * backup to a DSView conglomerate. <br>
	 *  
	 * @param  szAddr Primary/hub address of the DSView conglomerate
	 * @param  nPort Replication port to be used in conjunction with the primary/hub
	 * 
	 * @exception Exception ExceptionRequestFailed
	 */
	public static void promoteToBackup(String szAddr, int nPort) throws ExceptionRequestFailed
	{
		// Only an unaffiliated server may become a backup; a primary or an existing backup must be
		// demoted first.
		if ((m_dsvdInstance == null) || (m_dsvdInstance.getType() != TYPE_UNAFFILIATED))
		{
			throw(new ExceptionRequestFailed());
		}
		
		try
		{
			// Sharing metadata must be set before makeBackup so the primary's certificate is
			// available while joining.
			setSharingInfo();
			m_dsvdInstance.makeBackup(szAddr, nPort);
			DSViewServer dsvs = DSViewServer.getThisServer();
			
		    // Log the registration
		    AuditLogService.log(
		            AuditEvent.EVENT_BACKUP_REGISTERED_SUCCESS,
		            User.getThreadUser() == null ? null : User.getThreadUser().getName(), 
		            new String[] { dsvs.getName(), dsvs.getBackupAddress() });
		            
            // View-type loading failures are logged and rolled back but do not undo the
            // registration, which has already been logged.
            try {
                tranz.begin();
                Views.loadDSViewViewTypes(tranz);
                Views.loadDefaultViewTypes(tranz);
                ViewTypeMapping.loadDSViewViewMapping(tranz);
            }
            catch (SQLException sqle) {
                tranz.setRollbackOnly();
                Trace.logError("DSViewDatabase", "Error Loading View Types", sqle);
            }
            finally {
                // end() runs on both success and rollback, so begin/end stay paired.
                tranz.end();
            }	
		}
		catch (Exception e)
		{		
			try
			{
				// Any failure, including a missing server row or an audit error, rolls the role
				// back to unaffiliated before the caller sees the exception.
				demoteFromBackup();
			}
			catch (Exception e2)
			{
				Trace.logError("DSViewDatabase:promoteToBackup", "Could Not Demote From Failed Promotion", e2);
			}
			
			throw(new ExceptionRequestFailed(e));
		}
		finally
		{
			m_lStateChangeTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * This method is used to demote a primary server to its previous initialized state <br>
	 * 
	 * @exception Exception ExceptionRequestFailed 
	 */
	public static void demoteFromPrimary() throws ExceptionRequestFailed
	{
		if (m_dsvdInstance == null)
		{
			throw(new ExceptionRequestFailed());
		}
		
		try
		{
		    // Cleared first so that a license conflict from the old role does not survive into the
		    // unaffiliated state.
		    LicenseService.clearDuplicateKeyViolation();
			m_dsvdInstance.makeUnaffiliated();
			
			try
			{
	            tranz.begin();
				List l = DSViewServer.findAll(tranz);
				
				// Every known server row is reset, not just this one, and each sync task is
				// reconfigured to match the new role.
				for (Iterator it = l.iterator(); it.hasNext(); )
				{
					DSViewServer dsvs = (DSViewServer)it.next();
					
					dsvs.setRole(DSViewDatabase.TYPE_UNAFFILIATED);
					dsvs.save(tranz);
					TaskDbSync.configureSyncTask(tranz, dsvs);
				}
			}
			catch (SQLException sqle)
			{
			    tranz.setRollbackOnly();
				throw new ExceptionRequestFailed(sqle);
			}
            finally{
                tranz.end();
            }
		}
		finally
		{
			// Runs even when the demotion fails, so the stored hub certificate never outlives a
			// demotion attempt.
			SharingHolder.setCertificate(null);
			
			m_lStateChangeTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * This method is used to elevate a backup/unaffiliated server to a primary server <br>
	 * 
	 * @exception Exception ExceptionRequestFailed
	 */
	public static void promoteToPrimary() throws ExceptionRequestFailed
	{
		if (m_dsvdInstance == null)
		{
			throw(new ExceptionRequestFailed());
		}
		
		try
		{
		    // First transaction: wipes all roles, then writes this server's row as the primary.
		    try
		    {
		        tranz.begin();
                // the server's own defined types (units, connections, events, files, tools,
                // operations, views), which the add-ons' types are registered beside, on a
                // database that lacks them: stored with the role, which starts the add-ons
                if (TypeMapping.findTypebyExternalValue(tranz, TypeMapping.VIEW_TYPE, Views.UNIT_APPLIANCE_VIEW, 0) == null)
                {
                    TypeMapping.loadDSViewTypes(tranz);
                }
                List list = DSViewServer.findAll(tranz);
                
                for (Iterator iterator = list.iterator(); iterator.hasNext();)
                {
                    DSViewServer dsvs = (DSViewServer) iterator.next();

                    dsvs.setRole(DSViewDatabase.TYPE_UNAFFILIATED);
                    dsvs.save(tranz);
                    TaskDbSync.configureSyncTask(tranz, dsvs);
                }

                // The GUID is the fallback name used when the local host name cannot be resolved.
                String szName = DSViewServerProperties.getGUID();
                try
                {
                    szName = InetAddress.getLocalHost().getHostName();
                }
                catch (UnknownHostException uhe)
                {
                    // don't do anything
                }
                
                DSViewServer dsvs = DSViewServer.getThisServer(tranz);
                if(dsvs==null) {
                	// No row for this server yet, so a new injected entity is filled in and saved.
                	dsvs = GlobalInjectService.getService(DSViewServer.class);
                }
                dsvs.setGuid(DSViewServerProperties.getGUID());
                // A primary points at itself through loopback for both addresses.
                dsvs.setBackupAddress("127.0.0.1");
                dsvs.setPrimaryAddress("127.0.0.1");
                dsvs.setRole(DSViewDatabase.TYPE_PRIMARY);
                dsvs.setName(szName);
                dsvs.setPort(HttpsConfiguration.instance().getDeployedPort());
                dsvs.save(tranz);
                TaskDbSync.configureSyncTask(tranz, dsvs);
                
                Certificate certificate = Certificate.findByOwner(tranz, dsvs);
                // Certificates with owner id 0 have no owner; they are handed to this server only
                // when it owns none of its own.
                if (certificate == null)
                {
                    // assign certificates without an owner to this server
                    List<Certificate> certList =  Certificate.findAllByOwnerId(0L);
                    for (Certificate cert : certList)
                    {
                        cert.setOwnerId(dsvs.getOid());                            
                        cert.save(tranz);
                        Trace.logInfo("DSViewDatabase:", "Begin Save Certificate...");
                    }
                }
		    }
		    catch (SQLException e)
		    {
		        tranz.setRollbackOnly();
		        Trace.logError("DSViewDatabase", "Error Initializing Primary", e);
		        throw (new ExceptionRequestFailed(e));
		    }
		    finally
		    {
		        tranz.end();
		    }
		    
		    // A failure in makePrimary is only logged; the promotion continues and schema setup
		    // still runs.
		    try
		    {
		        setSharingInfo();
		        m_dsvdInstance.makePrimary();
		    }
		    catch(Exception ex)
		    {
                Trace.logError("DSViewDatabase", ex.getMessage());
		    }	        
			
			// Second transaction: creates the top-level domain only on an empty database, so
			// promoting again does not duplicate it.
			try
			{
                tranz.begin();
                List list = Domain.findAllByDomain(tranz, null);
                if (list.size() == 0)
                {
                    m_dsvdInstance.initializeSchema(tranz);
                }
            }
            catch (SQLException sqle)
            {
                tranz.setRollbackOnly();
                Trace.logError("DSViewDatabase", "Error Initializing Schema", sqle);
                throw (new ExceptionRequestFailed(sqle));
            }
            finally
            {
                tranz.end();
            }				
		}
		catch (ExceptionRequestFailed erf)
		{			
			try
			{
				// Only an ExceptionRequestFailed triggers the rollback; other runtime exceptions
				// propagate without demotion.
				demoteFromPrimary();
			}
			catch (Exception e)
			{
				Trace.logError("DSViewDatabase:promoteToPrimary", "Could Not Demote From Failed Promotion", e);
			}
			
			throw(erf);
		}
		finally
		{
			m_lStateChangeTime = System.currentTimeMillis();
		}
	}

	/**
	 * This method synchronizes data across the entire DSView. It waits until a running DB consistency <br>
	 * check has stopped, marks DSView as replicating and then triggers the synchronization. 
	 * 
	 * @param bSnapshot Boolean flag to indicate whether to trigger a snap shot before synchronization <br>
	 *                           starts 
	 *
	 * @exception Exception ExceptionRequestFailed 
	 */
	public static void synchronize(boolean bSnapshot) throws ExceptionRequestFailed
	{
		if (m_dsvdInstance == null)
		{
			throw(new ExceptionRequestFailed());
		}
		
		if (DbConsistency.m_dbconsistent)
        {
		      Trace.logInfo("DSViewDatabase:synchronize","DbConsistency is running");
		}
		// Polls every 5 s until the consistency check clears the flag. An interrupt is logged and
		// the loop keeps waiting, so this can block indefinitely.
		while (DbConsistency.m_dbconsistent)
		{
			try
			{
				Thread.sleep(5000);
			}
			catch (InterruptedException e)
			{
				Trace.logInfo("DSViewDatabase:synchronize", "Thread Interrupted");
			}
		}
	
		Trace.logInfo("DSViewDatabase:synchronize", "DbConsistency Stopped,''_isDSViewReplicating' be set true");
		// A JVM-wide flag; it is set before sync starts and is never cleared here.
		System.setProperty("_isDSViewReplicating", "true");
		
		m_dsvdInstance.sync(bSnapshot);
	}
	
	/**
	 * Query whether the current DSView server is a primary (DSView Hub) or not <br>
	 * 
	 * @return Boolean result indicates  whether DSView server is a primary server or not 
	 */
	public static boolean isPrimary()
	{
		if (m_dsvdInstance == null)
		{
			return (false);
		}
		
		return (m_dsvdInstance.getType() == TYPE_PRIMARY);
	}


	/**
	 * Query whether the current DSView server is a backup (DSView spoke) or not <br>
	 * 
	 * @return Boolean result indicates whether DSView server is a backup server or not 
	 */
	public static boolean isBackup()
	{
		if (m_dsvdInstance == null)
		{
			return (false);
		}
		
		return (m_dsvdInstance.getType() == TYPE_BACKUP);
	}


	/**
	 * Unregister the DSViewServer entity with given GUID. <br>
	 *  
	 * @param  szGuid String of GUID (unique generated 128 bit number) uniquely <br>
	 *                       identifying the DSView server entity 
	 * @param  bReassignUnits Boolean flag to indicate whether or not to make units <br> 
	 *                                   referenced by this backup server be associated with the current <br>
	 *                                   hub/primary server 
	 * 
	 * @exception Exception ExceptionRequestFailed 
	 */
	public static void unregisterBackup(String szGuid, 
			boolean bReassignUnits) throws ExceptionRequestFailed
	{
		if (m_dsvdInstance == null)
		{
			throw(new ExceptionRequestFailed("No instance of DSViewDatabase running"));
		}		
	    
		try
		{
			tranz.begin();
            DSViewServer dsvs = DSViewServer.findByGuid(tranz, szGuid);
            
            if (dsvs == null)
            {
            	throw(new ExceptionRequestFailed("Backup server not found for GUID=" + szGuid));
            }
            
            dsvs.setRole(DSViewDatabase.TYPE_UNAFFILIATED);
            dsvs.save(tranz);
            TaskDbSync.configureSyncTask(tranz, dsvs);
            // The caller's own row; unit reassignment moves units from the removed backup to it.
            DSViewServer primary = DSViewServer.getThisServer(tranz);
			if (bReassignUnits)
			{
			    // Bulk JPQL update that bypasses entity state, so any Unit objects already loaded
			    // in this transaction keep the old server id.
			    Query query = tranz.getEntityManager().createQuery("update Unit set m_lDSViewServerId =" + primary.getOid() + " where m_lDSViewServerId =" + dsvs.getOid());				
				int  num =  query.executeUpdate();	
				Trace.logInfo("DSViewDatabase", "unregisterBackup, change "+num+" records to new server id in units table.");
				
				// This connection is separate from tranz, so these deletes are not undone by
				// setRollbackOnly.
				Connection conn = BaseConfiguerMapping.getConnection();				
				// Removes the SPOKE node and its host and security rows from the replication
				// tables, all keyed by the GUID.
				String query1="delete from public.sym_node where node_group_id='SPOKE' and node_id= ?";
				PreparedStatement pStmt = conn.prepareStatement(query1);
                pStmt.setString(1, szGuid);
                int i = pStmt.executeUpdate();
                Trace.logInfo("DSViewDatabase", "Deleted"+i+" records from sym_node table.");
                
                String query2 ="delete from public.sym_node_host where node_id= ?";
                PreparedStatement pStmt2 = conn.prepareStatement(query2);
                pStmt2.setString(1, szGuid);
                int i2 = pStmt2.executeUpdate();
                Trace.logInfo("DSViewDatabase", "Deleted "+i2+" records from sym_node_host table.");
                
                String query3="delete from public.sym_node_security where node_id= ?";
                PreparedStatement pStmt3 =conn.prepareStatement(query3);
                pStmt3.setString(1, szGuid);
                int i3 = pStmt3.executeUpdate();
                Trace.logInfo("DSViewDatabase","Deleted "+i3+" records from sym_node_security table.");
                       
                conn.close();
			}
		}
		catch (SQLException sqle)
		{
		    tranz.setRollbackOnly();
			throw new ExceptionRequestFailed(sqle);
		}
        finally{
            tranz.end();
        }
	}
	
	/**
	 * This method is used to obtain the last time that any state of DSView servers changed. <br>
	 *  
	 * @return state change time -- The last time that any state of DSView servers changed as a long
	 */
	public static long getLastStateChange()
	{
		return (m_lStateChangeTime);
	}
	
	/**
	 * This method is to obtain a list that represent all the existing DSView tables that can be seen now. <br>
	 * This is for the sake of synchronization entry creation where any tables defined in the current DB are <br>
	 * expected to be synchronized with other DSView servers within the same conglomerate. <br>
	 * 
	 * @return List of <code> String </code> representing DB table names that can be used to belong <br> 
	 *        to create synchronization entries for a corresponding DSView server within the DSView conglomerate 
	 */	
	public static List getDatabaseTableNames()
	{
		// Throws NullPointerException before an instance exists.
		return (m_dsvdInstance.getDatabaseTables());
	}
	
	/**
	 * This method is used for the sake of reseting the infomraiton regarding the current active DSView Hub <br>
	 * server, primarily the location (address) of the hub as well as the corresponding certificate. <br> 
	 *  
	 */
	public static void resetHub()
	{
		m_szHubAddr = null;
		m_hubCert = null;
	}
	
	
	/**
	 * This method is invoked when a DSView spoke (backup) is registered to update the list of primary/hub address <br>
	 * along with the primary certificate stored for the convenience of obtaining these information.  
	 *  
	 */
	public static void updateHub()
	{
		// Taken from this server's own row: the primary address it was registered with.
		m_szHubAddr = DSViewServer.getThisServer().getPrimaryAddress();

		try
		{
			// A missing primary row or a missing certificate throws NullPointerException, which is
			// not caught here; only SQLException is.
			m_hubCert = DSViewServer.find("m_nRole = ?", new Integer(DSViewDatabase.TYPE_PRIMARY)).getCertificate().getX509Certificate();
		}
		catch (SQLException sqle)
		{
			Trace.logError("DSViewDatabase:updateHub", "Error obtaining hub cert", sqle);
			
			m_hubCert = null;
		}
		
		Trace.logInfo("DSViewDatabase:updateHub", "Updated Hub with Address: " + m_szHubAddr + " and Cert: " + m_hubCert);
	}
	
	/**
	 * This method is used to obtain the current active DSView Hub server location (address), for the <br> 
	 * convenience of performing DB replication between the hub and/or other spoke (backup) servers. <br> 
	 * 
	 * @return Primary address of the current active DSView Hub as a String 
	 */
	public static String getHubAddress()
	{
		// A hub has no hub of its own, so it gets null instead of the cached address.
		if (DSViewDatabase.getDatabaseType() == TYPE_PRIMARY)
		{
			Trace.logInfo("DSViewDatabase:getHubAddress", "Cannot get Hub Address on a Hub!");
			
			return (null);
		}

		Trace.logInfo("DSViewDatabase:getHubAddress", "Got Hub Addresss: " + m_szHubAddr);
		
		return (m_szHubAddr);
	}

	/**
	 * This method is used to obtain the current active DSView Hub server certificate, for the <br>
	 * convenience of performing encryption of data transportation between the hub and/or other <br> 
	 * spoke (backup) servers.  
	 * 
	 * @return Primary certificate of the current active DSView Hub in the form of <code> X509Certificate </code>
	 */
	public static X509Certificate getHubCertificate()
	{
		if (DSViewDatabase.getDatabaseType() == TYPE_PRIMARY)
		{
			Trace.logInfo("DSViewDatabase:getHubCertificate", "Cannot get Hub Cert on a Hub!");
			
			return (null);
		}
		
		Trace.logInfo("DSViewDatabase:getHubCertificate", "Got Hub Cert: " + m_hubCert);

		return (m_hubCert);
	}

	public static void registerBackup(String externalId)  
	{
	    // Backups are always added to the "SPOKE" node group, the same group unregisterBackup
	    // deletes from.
	    m_dsvdInstance.addBackupInPrimary("SPOKE", externalId);
	
	}
	
	//registers a backup node in the given node group on the primary
	protected abstract void addBackupInPrimary(String nodegrpId, String externalId);
	
	public static void initLoadHubToSpoke(String externalId) throws ExceptionRequestFailed{  
	    m_dsvdInstance.initload(externalId);	
	    
	}
	
	protected abstract void initload(String externalId) throws ExceptionRequestFailed ;
	
	
	public static void finishInitLoad()
	{
	    m_dsvdInstance.changeSpokeStatus();	
	}
	
	protected abstract void changeSpokeStatus();
	
	public static boolean getInitLoadStatus()
	{
	    return m_dsvdInstance.CheckInitLoadStatus();
	}

	protected abstract boolean CheckInitLoadStatus();

	/**
	 * cache event notification
	 * @param o Observable
	 * @param arg Object
	 */
	public void update(Observable o, Object arg)
	{
		Trace.logInfo("DSViewDatabase", "get indication from { " + o.getClass().getName() + " }");
		if(o instanceof CacheHandler && arg instanceof LinkedList){
			LinkedList llHints = (LinkedList) arg;
			// getFirst throws NoSuchElementException on an empty list; only the first hint is
			// checked.
			ObserverHint hint = (ObserverHint)llHints.getFirst();
			if(hint!=null){
				int hintValue = hint.getHint();
				// 3: cache load completed
				if(hintValue==3){
					synchronized (InitializeDB.class)
					{
						Trace.logInfo("DSViewDatabase",
								"Get CacheLoadCompleted event notification");
						
					}
				}
				
			}
			
		}

		
	}
	
	
	/**
	 * 
	 *	Set the DSView Sharing meta-data. 
	 * 
	 * @throws SQLException
	 */
	protected static void setSharingInfo() throws SQLException
	{
		//Set current DSView GUID.
		Trace.logInfo("DSViewDatabase:setSharingInfo", "Entered.");
		
		SharingHolder.setDSViewGUID(DSViewServerProperties.getGUID());
		Trace.logInfo("DSViewDatabase:setSharingInfo", "Set DSView GUID [" + DSViewServerProperties.getGUID() + "]");
		SharingHolder.setVersionHash(VersionHelper.getVersionHash());
		Trace.logInfo("DSViewDatabase:setSharingInfo", "Set version hash [" + VersionHelper.getVersionHash() + "]");
		
		//Lookup the primary DSView.
		Trace.logInfo("DSViewDatabase:setSharingInfo", "Look for all DSView servers.");
		// Only the first server with the primary role supplies the certificate; if none has that
		// role, the previous certificate is left as it was.
		List<DSViewServer> lstServer = DSViewServer.findAll();
		Trace.logInfo("DSViewDatabase:setSharingInfo", "Find all server [" + lstServer.size() + "]");
		
		for (DSViewServer dsvServer : lstServer)
		{
			if (DSViewDatabase.TYPE_PRIMARY == dsvServer.getRole())
			{
				// The configured key length chooses which of the primary's certificates is shared.
				int iCertLen = HttpsConfiguration.instance().getCertificateLength();
				SharingHolder.setCertificate(dsvServer.getCertificate(iCertLen).getX509Certificate());
				
				break;
			}
		}
		
		Trace.logInfo("DSViewDatabase:setSharingInfo", "Exits.");		
	}

}
