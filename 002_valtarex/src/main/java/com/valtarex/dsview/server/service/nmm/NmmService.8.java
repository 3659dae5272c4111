package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.license.LicenseManager;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.VersionHelper;
import com.valtarex.dsview.server.util.nmm.Identity;
import com.valtarex.dsview.server.util.nmm.Requirements;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;
import com.google.inject.Inject;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service that registers, starts and unloads Nmms.
 */
public class NmmService extends ThreadContinuous implements ModelListener
{
    /**********************************************************************************************
     * MEMBERS
     **********************************************************************************************/
    @Inject protected static TransactionManager tranz;
    private static NmmService m_nmmSvcInstance;
    /**
     * Read once at class load from a system property in milliseconds; a non-numeric value makes
     * class initialisation fail.
     */
    public static final long NMM_START_MAX_WAIT = Long.parseLong(
            System.getProperty("NMM_START_MAX_WAIT", Long.toString(75000L)));

    /* lists of registered and unregistered Nmms.  The unregistered list is used to keep track of */
    /* Nmms added to Nmm Definitions since they first need to be registered, next their plugins   */
    /* cached and finally started.                                                                */
    List m_listRegisteredNmms = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds Nmms known from definitions but not yet registered; an Nmm leaves it only once
     * registration returns 1 or 4.
     */
    List m_listUnregisteredNmms = Collections.synchronizedList(new ArrayList<>());

    /** Logger */
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");

    /**
     * Guards registration and registered-Nmm checks across the runnables; it is a separate lock
     * from the lists' own locks.
     */
    Object m_syncObject = new Object();

    /**
     * checkNmmLicense()
     * This method checks the license type for an Nmm via the Nmm object.  An Nmm with a license
     * id of 0 is always licensed; an Nmm without an identity feature interface is not.
     * 
     * @param nmm [I] the Nmm to be checked
     * @return true if the Nmm does not need a license or is properly licensed, false otherwise
     */
    private boolean checkNmmLicense(Nmm nmm)
    {
        NmmIdentityFeatureInterface nifi =
            (NmmIdentityFeatureInterface)nmm.getFeatureInterface("NmmIdentity");
        // An Nmm that exposes no identity feature interface cannot report a licence id and is
        // treated as unlicensed.
        if (nifi == null)
        {
            return false;
        }
        try
        {
            int nLicenseId = nifi.getLicenseId();
            // A demo system treats every Nmm as licensed, so LicenseManager is consulted only for
            // a non-zero id on a non-demo system.
            if ((nLicenseId == 0) || LicenseManager.isDemo())
            {
                /* if no license id is defined, or this is a demo system, we are licensed */
                return true;
            }
            else
            {
                return LicenseManager.isNmmLicensed(nLicenseId);
            }
        }
        catch (NmmOperationException noe)
        {
            Trace.logError("NmmService",
                "Failure occurred while trying to get the Nmm license ID for plugin " + nmm);
            return false;
        }
    }

    /**
     * checkNmmLicense()
     * This method checks the license type for an Nmm via the Nmm.mf Identity object.
     * 
     * @param identity [I] the identity of the Nmm to be checked
     * @return true if the Nmm does not need a license or is properly licensed, false otherwise
     */
    private boolean checkNmmLicense(Identity identity)
    {
        String szLicenseId = identity.getProperty("licenseId");
        // An absent, empty or "0" licence id all mean no licence is needed; this check comes
        // before the demo check so unlicensed Nmms pass on any system.
        if ((szLicenseId == null) || (szLicenseId.length() == 0) || (szLicenseId.equals("0")))
        {
            /* if no license id is defined, we are licensed */
            return true;
        }
        if(LicenseManager.isDemo())
        {
                return true;
        }
        
        // A non-numeric licence id throws NumberFormatException out of this method, since only the
        // Nmm-object overload catches failures.
        return LicenseManager.isNmmLicensed(Integer.parseInt(szLicenseId));
        
    }

    /**
     * checkMinimumDSViewVersion()
     * This method checks this Nmm's version requirements to see if they are met by the current
     * version of DSView.
     * 
     * @param requirements [I] the requirements obtained from an Nmm.mf file
     * @return true if the Nmm requirements valid, false otherwise
     */
    private boolean checkMinimumDSViewVersion(Requirements requirements)
    {        
        String szMinVersion = requirements.getRequirement("avctMinimumVersion");
        if ((szMinVersion == null) || (szMinVersion.length() == 0))
        {
            /* no minimum version defined, so not requirements can be met. */
            return false;
        }
        // A result of zero or below means the required minimum is not newer than the running
        // DSView, so the requirement is met; an equal version passes.
        return (VersionHelper.compareToDSView(szMinVersion) <= 0);
    }

    private boolean isPMPPlugin(NmmAddOn nmm)
    {
        Identity identity = (Identity) nmm.getXmlDataObject("identity");

        String pluginName = identity.getProperty("nmmId");
        if (pluginName.contains("pmp"))
        {
            return true;
        }
        return false;
    }
    
    private boolean isUMGOLDPlugin(NmmAddOn nmm)
    {
    	 Identity identity = (Identity) nmm.getXmlDataObject("identity");

         String pluginName = identity.getProperty("nmmId");
         if (pluginName.contains("UniversalManagementGateway"))
         {
        	 String version = identity.getProperty("version");
        	 Trace.logInfo("QWQ in NmmService",version);
        	 if(version!=null && version.equals("1.0.3.5")) 
        		 return true; 
         }
         return false;
         
    	
    }
    
    /**
     * checkMinimumDSViewVersion()
     * This method checks this Nmm's version requirements to see if they are met by the current
     * version of DSView.  This is done via the Nmm itself, so should not need access to the
     * requirements part of the Nmm.mf file, if the Nmm author has implemented getting the
     * version properly.
     * 
     * @param nmm [I] the Nmm to be checked
     * @return true if the Nmm requirements valid, false otherwise
     */
    private boolean checkMinimumDSViewVersion(Nmm nmm)
    {
        NmmRequirementsFeatureInterface nrfi =
            (NmmRequirementsFeatureInterface)nmm.getFeatureInterface("NmmRequirements");
        // Without a requirements feature interface the version cannot be checked, so the Nmm is
        // treated as not meeting requirements.
        if (nrfi == null)
        {
            return false;
        }
        try
        {
            String szMinVersion = nrfi.getMinimumVersion();
            if ((szMinVersion == null) || (szMinVersion.length() == 0))
            {
                /* no minimum version defined, so not requirements can be met. */
                return false;
            }
            return (VersionHelper.compareToDSView(szMinVersion) <= 0);
        }
        catch (NmmOperationException noe)
        {
            Trace.logError("NmmService",
                "Failure occurred while trying to get the NMM minimum version requirement for plugin " +
                nmm);
            return false;
        }
    }

    /**
     * overrideBuiltInNmms()
     * This method checks the listRegisteredNmms to find out if any of the Nmms that have been
     * registered override any built-in Nmms by trying to get Override Types.  It then converts
     * these into their uniqueId values and looks up the matching Nmms.  This list is built,
     * and then a second loop is made to unload the Nmms found.
     */
    @SuppressWarnings("synthetic-access")
    void overrideBuiltInNmms()
    {
        /* first build a list of Nmms that are to be unloaded */
        List overrideList = new ArrayList();
        // Iterating a synchronized list requires holding its lock by hand; the list's own methods
        // lock only single calls.
        synchronized(m_listRegisteredNmms)
        {
            Iterator iterRegNmms = m_listRegisteredNmms.iterator();
            while (iterRegNmms.hasNext())
            {
                Nmm nmm = (Nmm)iterRegNmms.next();
                /* only add-on Nmms can override built-ins */
                if (nmm instanceof NmmAddOn)
                {
                    try
                    {
                        NmmElementFeatureInterface nefi =
                                (NmmElementFeatureInterface)nmm.getFeatureInterface("NmmElement");
                        if(nefi != null) {
                            List overrideTypes = nefi.getOverrideTypes(0);
                            Iterator iterOverrideTypes = overrideTypes.iterator();
                            while (iterOverrideTypes.hasNext())
                            {
                                // Override types arrive as Integers and are turned into built-in
                                // unique ids; a failed cast or conversion is ignored for that Nmm
                                // and the remaining Nmms are still checked.
                                String szId = ((Integer)iterOverrideTypes.next()).toString();
                                String szUniqueId = NmmHelper.getUniqueNmmId(szId, "builtin.valtarex.com");
                                // Lookups happen while the registered list is locked, but
                                // unloading is deferred until after the lock is released so the
                                // list is not changed mid-iteration.
                                Nmm nmmToOverride = getNmmByUniqueId(szUniqueId);
                                if (nmmToOverride != null)
                                {
                                    overrideList.add(nmmToOverride);
                                }
                            }
                        }
                    }
                    catch (NmmOperationException noe)
                    {
                        /* ignored: the Nmm's override types could not be obtained */
                    }
                    catch (NumberFormatException nfe)
                    {
                        /* ignored: the Nmm's override types could not be converted */
                    }
                }
            }
        }
        /* next unload all of the Nmms that are to be overridden */
        Iterator iterOverride = overrideList.iterator();
        // The same built-in Nmm can appear twice if two add-ons override it, so unLoadNmm may be
        // called more than once for it.
        while (iterOverride.hasNext())
        {
            Nmm nmmToUnload = (Nmm)iterOverride.next();
            Trace.logInfo("NmmService", "Unloading an Nmm that has been overridden, Nmm " +
                nmmToUnload);
            M_LOGGER.log(Level.INFO, nmmToUnload + " (" + "NmmService" + 
                         ".overrideBuiltInNmms): " + "Unloading overridden Nmm");
            unLoadNmm(nmmToUnload);
        }
    }


    /**
     * This method removes event type mappings whose resource strings are missing or
     * unknown, and deletes the obsolete ACS event types.  It only runs on the primary
     * server.
     */
    private void validateEventTypes()
    {
        DSViewServer dsvServer = DSViewServer.getThisServer();

        // Role 1 is the primary server; only it prunes event type mappings, so backups never
        // delete shared rows.
        if(dsvServer != null && dsvServer.getRole() == 1)
        {

        	ResourceBundle rb = DSViewI18n.getResourceBundle();
        	try
        	{
            	// Every exit from the try, including the SQLException return, reaches end() in the
            	// finally block, so begin() and end() always pair.
            	tranz.begin();
		        /* First get list of all TypeMapping elements of type Event */
                List lEvents = TypeMapping.findAll(tranz, "m_nClassification = ?" + 
                		"AND m_nScope = ?", new Object[] { Integer.valueOf(3), Integer.valueOf(3)});

                Iterator iter = lEvents.iterator();
        		while(iter.hasNext())
        		{
        			TypeMapping tMap = (TypeMapping) iter.next();
        			Nmm ownerNmm;
					try {
						// Event mappings whose owner Nmm cannot be found are kept, as there is no
						// label key to check them against.
						ownerNmm = TypeUtil.getAOwnerNmm(tranz, 3, tMap.getInternalValue());
						if(ownerNmm == null)
                        {
                            continue;
                        }
						ElementData eData = NmmElementHelper.getElementData(ownerNmm, "avctEventId", tMap.getExternalValue());
						String szLabelKey = eData.getLabelKey();

        	        	String szNoResource = rb.getString("event.unknown");
            	        /* get the string keys for this Nmm */
                		String szName = "";
                		String szShort = "";
                		String szLong = "";
        				try
						{
						    szName = rb.getString(szLabelKey + "." + "name");
						    szShort = rb.getString(szLabelKey + "." + "short");
						    szLong = rb.getString(szLabelKey + "." + "long");
				
						    // A resource value equal to the "event.unknown" text, compared
						    // case-insensitively, counts as missing, so the mapping is deleted
						    // even though getString succeeded.
						    if( (szName.compareToIgnoreCase(szNoResource) == 0) || (szShort.compareToIgnoreCase(szNoResource) == 0) || (szLong.compareToIgnoreCase(szNoResource) == 0) )
						    {
						        /* Delete this type mapping */
						        tMap.delete(tranz);
						    }
		        	    }
			            catch (MissingResourceException mrex)
    		            {
                			// A key missing from the bundle deletes the mapping rather than
                			// leaving an event with no name, short or long text.
                			Trace.logError("NmmService", "MissingResourceException: Deleting the Event Type:", mrex);
                			/* Delete this type mapping */
						    tMap.delete(tranz);
						}
					} catch (NmmOperationException nmmex) {
						Trace.logError("NmmService", "Nmm error", nmmex);
					}
					catch(Exception ex){
						Trace.logError("NmmService", "Exception error", ex);
					}
        		}
        		
        		/*
        		 * Delete the obsolete ACS events from the type mapping table
        		 */
        		String[] aEvents = new String[]{"acsUnableToUpdateDialBackNumberEvent" , "acsDoneWithDialUpConnectionEvent" ,
        		"acsNeedADialUpConnectionEvent" , "acsUselessDialUpConnectionEvent"};
        		
        		for(int itr = 0;itr<aEvents.length;itr++)
        		{
        			// These four ACS events are removed by external value with classification and
        			// scope 3, the same filter as the event query above.
        			TypeMapping.deleteAll(tranz, 
        		            "m_szExternalValue = ? AND m_nClassification = ?" +
        		            "AND m_nScope = ?", new Object[] {aEvents[itr], Integer.valueOf(3), Integer.valueOf(3)});
        		}
        	}
		    catch(SQLException sqle)
    	    {
                Trace.logError("NmmService", "Database error", sqle);
                // The transaction is marked for rollback before the finally block ends it, so a
                // database error leaves none of this pass's deletions applied.
                tranz.setRollbackOnly();
                return;
            }
        	finally
        	{
        	    tranz.end();
        	}
		}
		else
		{
			Trace.logInfo("NmmService","validateEventTypes: Since this server is not primary no ACS events will be deleted");
		}
    }
    
    /**********************************************************************************************
     * PRIVATE CLASSES
     **********************************************************************************************/

    /**********************************************************************************************
     * CheckRegisterNmmProcess
     * This class contains the details of the runnable that checks the registered Nmms of the
     * NmmService, if the service has been created.
     **********************************************************************************************/

    private static class CheckRegisterNmmProcess implements Runnable
    {
        private long m_lOid;
        private Class m_clazz;
        private String m_szEvent;

        public CheckRegisterNmmProcess(Class clazz, long lOid, String szEvent)
        {
            m_clazz = clazz;
            m_lOid = lOid;
            m_szEvent = szEvent;
        }


        /**
         * run()
         * This method checks the registered Nmms while holding the service's sync object.
         */
        @Override
        @SuppressWarnings("synthetic-access")
        public void run()
        {
            Trace.logInfo("NmmService", "CheckRegisterNmmProcess: executing run method for class[" + m_clazz + "]" +
                "event[" + m_szEvent + "]" + "oid[" + m_lOid + "]");

            NmmService nmmSvc = NmmService.getInstance();
            if(nmmSvc == null)
            {
                /* the NmmService has not been created yet */
                return;
            }

            // Holding the sync object serialises this check with registration in
            // NmmModelEventProcessing.
            synchronized(nmmSvc.m_syncObject)
            {
                nmmSvc.checkRegisteredNmms();
            }
        }
    }

    /**********************************************************************************************
     * DummyNmm
     * This class allows the creation of a dummy Nmm object based on the unique Id of a real Nmm.
     **********************************************************************************************/

    private static class DummyNmm extends Nmm
    {
        /**
         * Constructor
         * creates the DummyNmm with the given unique id.
         */
        @SuppressWarnings("synthetic-access")
        public DummyNmm(String szUniqueId)
        {
            // Only the unique id is set, so a DummyNmm serves as a lookup key for id-based
            // matching and carries no feature interfaces.
            addId("uniqueId", szUniqueId);
        }
    }


    /**********************************************************************************************
     * NmmModelEventProcessing
     * This class contains the details of the runnable that is used to register an Nmm. It
     * compares the Nmm to the unregistered Nmms.  If the Nmm is found in the list of Nmms that
     * need to be registered, registration and caching are done, followed by starting the Nmm.
     **********************************************************************************************/

    private static class NmmModelEventProcessing implements Runnable
    {
        private long m_lOid;
        private Class m_clazz;
        private String m_szEvent;

        public NmmModelEventProcessing(Class clazz, long lOid, String szEvent)
        {
            m_clazz = clazz;
            m_lOid = lOid;
            m_szEvent = szEvent;
        }


        /**
         * run()
         * This method processes model database inserts into the NmmDefinition table on a
         * backup server.  It uses the new record to build a uniqueId and then checks whether
         * the matching Nmm is still unregistered.  If it is, then it registers and caches the
         * Nmm and starts it.  Note that this method waits until the Nmm has fully started, since
         * it is called asynchronously and this gives the Nmm a chance to start before other code
         * tries to use it.  This results in the call taking up to NMM_START_MAX_WAIT to complete.
         */
        @Override
        @SuppressWarnings("synthetic-access")
        public void run()
        {
            try
            {
                Trace.logInfo("NmmService", "NmmModelEventProcessing: executing run method for class[" + m_clazz + "]" +
                    "event[" + m_szEvent + "]" + "oid[" + m_lOid + "]");            
              
                
                DSViewServer dsvServer = DSViewServer.getThisServer();
                
                // Role 2 is the backup server; only backups register Nmms from NmmDefinition
                // inserts, because the primary registers them at startup.
                if(dsvServer == null || dsvServer.getRole() != 2)
                {
                    Trace.logInfo("NmmService", "NmmModelEventProcessing: This server is not a backup so ignoring event");
                    return;
                }                
                
                NmmService nmmSvc = NmmService.getInstance();
                // Model events can arrive before Startup has created the instance; such events are
                // dropped, not queued.
                if(nmmSvc == null)
                {
                    /* because we can get here before the NmmService is started, we must check if */
                    /* it has been instantiated, and if not just fail the call */
                    return;
                }

                /* only process changes for the expected class of object */
                if (m_clazz == NmmDefinition.class)
                {
                    /* get the NmmDefinition record for inserts */
                    if (m_szEvent.equals(ModelListener.EVENT_INSERT))
                    {
                        Trace.logInfo("NmmService", "NmmModelEventProcessing: processing insert for " + "NmmDefinition");
                        NmmDefinition nmmDef = NmmDefinition.find(m_lOid);
                        if (nmmDef != null)
                        {
                            /* try to register and start the Nmm */
                            synchronized(nmmSvc.m_syncObject)
                            {
                                String szUniqueId = NmmHelper.getUniqueNmmId(nmmDef.getNmmId(),
                                        nmmDef.getDomainName());
                                Trace.logInfo("NmmService", "NmmModelEventProcessing: found NmmDefinition " +
                                    "record with unique ID=" + szUniqueId);
                                Nmm nmm = nmmSvc.getNmmByUniqueId(szUniqueId);
                                // An Nmm already registered is not in the unregistered list, so a
                                // repeated insert event does nothing.
                                if ((nmm != null) && (nmmSvc.m_listUnregisteredNmms.contains(nmm)))
                                {
                                    Trace.logInfo("NmmService", "NmmModelEventProcessing: registering and " +
                                        "caching Nmm " + nmm);
                                    M_LOGGER.log(Level.INFO, nmm + " (" + "NmmService" + 
                                                 "$NmmModelEventProcessing.run): " + "Registering and caching Nmm");
                                    int nResult = nmmSvc.performNmmRegistrationAndCaching(nmm);
                                    // Result 1 means registered and cached; the Nmm leaves the
                                    // unregistered list before starting, so a start failure does
                                    // not cause a retry on a later event.
                                    if (nResult == 1)
                                    {
                                        Trace.logInfo("NmmService", "NmmModelEventProcessing: starting Nmm " + nmm);
                                        nmmSvc.m_listUnregisteredNmms.remove(nmm);
                                        try
                                        {
                                            /* start the Nmm regardless of its original status */
                                            /* and wait for up to a maximum of the Nmm startup time */
                                            /* to allow it to start */
                                            nmmSvc.startNmm(nmm, true, NmmService.NMM_START_MAX_WAIT);
                                        }
                                        catch (NmmOperationException noe)
                                        {
                                            Trace.logError("NmmService", "NmmModelEventProcessing: start command " +
                                                "failed for Nmm " + nmm);
                                            M_LOGGER.log(Level.SEVERE, nmm + " (" + "NmmService" + 
                                                         "$NmmModelEventProcessing.run): " + "start command failed");
                                        }

                                        /* if the Nmm overrides any built-in Nmms, unload these */
                                        nmmSvc.overrideBuiltInNmms();
                                    }
                                    else if (nResult == 4)
                                    {
                                        Trace.logInfo("NmmService", "NmmModelEventProcessing: Remove from Unregistered list" + nmm);
                                        nmmSvc.m_listUnregisteredNmms.remove(nmm);
                                    }
                                    else
                                    {
                                        Trace.logError("NmmService", "NmmModelEventProcessing: registration failed " +
                                            "for Nmm " + nmm);
                                        M_LOGGER.log(Level.SEVERE, nmm + " (" + "NmmService" + 
                                                     "$NmmModelEventProcessing.run): " + "Registration failed");

                                    }
                                }
                            }
                        }
                    }                  
                }
            }
            catch(SQLException sqle)
            {
                Trace.logError("NmmService", "Database error", sqle);
            }
        }
    }


    /**********************************************************************************************
     * PUBLIC CLASSES
     **********************************************************************************************/

    /**********************************************************************************************
     * STARTUP
     * This class handles the startup of the NmmService at DSView startup.
     **********************************************************************************************/

    /**
     * NmmService.Startup
     */
    public static class Startup implements Runnable
    {

        /**
         * Startup.run()
         */
        @Override
        public void run()
        {
            // The null check and assignment are not synchronized, so Startup is expected to run on
            // one thread only.
            if (m_nmmSvcInstance == null)
            {
                Trace.logInfo("NmmService", "Creating Nmm Service");
                M_LOGGER.log(Level.INFO, "(" + "NmmService" + "$Startup.run): Creating");
                m_nmmSvcInstance = new NmmService();
                // Nmms are started before the service thread so the thread begins with them
                // already loaded.
                m_nmmSvcInstance.startNmms();
                m_nmmSvcInstance.start();
                Trace.logInfo("NmmService", "Created");
                M_LOGGER.log(Level.INFO, "(" + "NmmService" + "$Startup.run): Successfully created");
            }
        }
    }

    /**********************************************************************************************
     * SHUTDOWN
     * This class handles the shutdown of the NmmService at DSView shutdown.
     * It clears the service instance and stops the service thread.
     **********************************************************************************************/

    /**
     * NmmService.Shutdown
     */
    public static class Shutdown implements Runnable
    {
        /**
         * Shutdown.run()
         */
        @Override
        public void run()
        {
            if (m_nmmSvcInstance != null)
            {
                Trace.logInfo("NmmService", "Stopping Nmm Service");
                M_LOGGER.log(Level.INFO, "(" + "NmmService" + "$Shutdown.run): Stopping");
                NmmService nmmTempInstance = m_nmmSvcInstance;
                // The instance is cleared before stopping, so runnables arriving during shutdown
                // see null and return instead of using a stopping service.
                m_nmmSvcInstance = null;
                nmmTempInstance.stopThreadAndWait();
                
				Trace.logInfo("NmmService", "Stopped");
                M_LOGGER.log(Level.INFO, "(" + "NmmService" + "$Shutdown.run): Stopped");
            }
        }
    }
}
