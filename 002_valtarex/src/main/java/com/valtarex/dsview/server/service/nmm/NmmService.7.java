package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.NmmDSViewServerMapping;
import com.valtarex.dsview.server.model.NmmDefinition;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.dsview.server.service.Status;
import com.valtarex.dsview.server.service.StatusSvc;
import com.valtarex.dsview.server.service.SysMsgHndlr;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ResourceManager;
import com.valtarex.dsview.server.util.VersionHelper;
import com.valtarex.dsview.server.util.nmm.Identity;
import com.valtarex.dsview.server.util.nmm.metadata.ViewData;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ThreadContinuous;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NmmService extends ThreadContinuous implements ModelListener
{
    @Inject
    protected static TransactionManager tranz;
    
    /**
     * The location of where the final Nmm jar files need to be put.
     */
    public static final String NMM_ADDON_RUNNING_FILE_PATH = System.getProperty("NMM_ADDON_RUNNING_FILE_PATH", "../addon/nmms");
    
    /**
     * Defines Maximum wait time used while waiting for an Nmm get stopped. 
     */
    public static final long NMM_STOP_MAX_WAIT = Long.parseLong(System.getProperty("NMM_STOP_MAX_WAIT", Long.toString(75000)));
    
    /** a mem model that contains a list of registered Nmm objects */
    List m_listRegisteredNmms = Collections.synchronizedList(new ArrayList());
    
    /** a mem model that contains a map of registered Nmm objects */
    private Map m_mapTypeIdNmms = Collections.synchronizedMap(new HashMap());
    
    /** a hash map used to find quickly an nmm by its unique id */
    private Map m_mapUniqueIdNmms = Collections.synchronizedMap(new HashMap());
    
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");
    
    /**
     * A Dummy implementation of an NMM, used as a place holder.
     */
    private static class DummyNmm extends Nmm
    {
        public DummyNmm(String szUniqueId)
        {
            addId("uniqueId", szUniqueId);
        }
    }
    
    
    /**
     * A Helper method to get the properties representing the current 
     * status of a Nmm add on
     * @param dsvServer
     * @param nmm
     * @param dsvServerStatusMap A cache to store the status of Remote Servers
     *                           ping. This is to avoid unnecessary pings
     *                           
     * @return The Map of properties related to an Nmm
     */
    private Properties getNmmStatusInfo(DSViewServer dsvServer, 
                                        Nmm nmm, 
                                        Map dsvServerStatusMap)
    {
        Trace.logInfo("NmmService","getNmmStatusInfo: called");
               
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        
        Properties props = new Properties();
        
        /* set the properties */
        
        String szAdminStatus;
        String szOperStatus;
        String szVersion;
        String szDetailedOperStatusResourceKey;
        
        props.setProperty("nmmDsviewServerOid", Long.toString(dsvServer.getOid()));
        props.setProperty("nmmDsviewServerName", dsvServer.getName());
        
        // Only add-ons and dummies get a control interface; any other nmm reports the server's own
        // version and no detailed status.
        if ((nmm instanceof NmmAddOn) || (nmm instanceof DummyNmm))
        {
            props.setProperty("nmmCtrlIfaceSupported", "true");
            
            /* determine whether the nmm is local or remote */
            if (dsvServer.getGuid().equalsIgnoreCase(DSViewServer.getThisServer().getGuid()))
            {
                /* nmm is local */

                /* If dummy nmm, just put dummy information and return */
                
                if (nmm instanceof DummyNmm)
                {
                    /* Dummy Nmm. Get the Name from the NMM Status Service and make 
                     * up the other properties as empty */
                    String szName = findNmmNameInStatusService(nmm.getId("uniqueId"));
                    // When the status service has no name, the unique id with '|' swapped for '_'
                    // is used, matching the fallback name in updateStatusService.
                    if (szName.length() == 0)
                    {
                        /* no name in the status service, derive one from the unique id */
                        szName = nmm.getId("uniqueId").replace('|', '_');
                    }
                    // Dummy entries return early, so the localized status, version and admin-code
                    // 7 handling below are never applied to them.
                    createDummyNmmProperties(nmm.getId("uniqueId"), szName, props);
                    return props; 
                }
                
                szAdminStatus = Integer.toString(getNmmAdminStatusInDatabase(dsvServer, nmm));
                szOperStatus = Integer.toString(getNmmOperStatusDirect(nmm));

                szVersion = getNmmVersion(nmm);
                szDetailedOperStatusResourceKey = getNmmDetailedOperStatusResourceKey(nmm);
            }
            else
            {
                /* nmm is remote */
                String szId = nmm.getId("uniqueId") + '|' + dsvServer.getOid();
                // Remote status is keyed by "uniqueId|serverOid", the same key updateStatusService
                // writes on each server, so this reads what the owning server published.
                Status status = StatusSvc.getStatus("nmm", szId);
                String szServerStatus;
                
                if (status != null)
                {
                    szAdminStatus = status.get("nmmAdminStatusCode", Integer.toString(0));
                    szOperStatus = status.get("nmmOperStatusCode", Integer.toString(0));
                    
                    szVersion = status.get("nmmVersion", "");
                    szDetailedOperStatusResourceKey = status.get("nmmDetailedOperStatus", "");
                }
                else
                {
                    /* no status available for the remote nmm */
                    szOperStatus = "";
                    szVersion = "";
                    
                    /* use the cache of Server Statuses to avoid unnecessary pings */
                    szDetailedOperStatusResourceKey = "";
                    // The map passed in is shared across calls for one listing, so each remote
                    // server is pinged at most once; a cached "notResponding" also skips the ping.
                    szServerStatus = (String)dsvServerStatusMap.get(dsvServer.getGuid());
                    if (szServerStatus == null)
                    {
                        Map mapReply = null;
                        try
                        {
                            // The ping sends an empty map and waits with a timeout of 10; a thrown
                            // ExceptionRequestFailed is logged and treated the same as a null
                            // reply.
                            mapReply = SysMsgHndlr.sendMessageAndWait(dsvServer.getGuid(), 10, new HashMap());
                        }
                        catch(ExceptionRequestFailed erf)
                        {
                            Trace.logError("NmmService","Ping failed to a DSView server", erf);
                        }
                        
                        if (mapReply == null)
                        {
                            szServerStatus = "notResponding";
                            dsvServerStatusMap.put(dsvServer.getGuid(), szServerStatus);
                        }
                        else
                        {
                            szServerStatus = "responding";
                            dsvServerStatusMap.put(dsvServer.getGuid(), szServerStatus);
                        }
                    }
                    
                    // Admin code 5 means the server answered but has published no status for this
                    // nmm; 6 means the server itself did not answer. Oper status stays empty, so
                    // no oper text is looked up.
                    if (szServerStatus.equals("responding"))
                    {
                        /* server is responding, but the nmm status is not available */
                        szAdminStatus = Integer.toString(5);
                    }
                    else
                    {
                        /* remote server is not responding */
                        szAdminStatus = Integer.toString(6);
                    }
                }
            }            
        }
        else
        {
            /* NMM that is not an add on */
            props.setProperty("nmmCtrlIfaceSupported", "false");
            
            szAdminStatus = Integer.toString(getNmmAdminStatusInDatabase(dsvServer, nmm));
            szOperStatus = Integer.toString(getNmmOperStatusDirect(nmm));
            
            szDetailedOperStatusResourceKey = "";
            
            szVersion = VersionHelper.getVersion(); 
            // VersionHelper may return null, and Properties.setProperty rejects null values, so an
            // empty string is used instead.
            if (szVersion == null)
            {
                szVersion = "";
            }
        }
        
        if (szOperStatus.length() != 0)
        {
            // Every oper code that reaches here must have a "nms.oper.status.<code>" key; unlike
            // the detailed key, a missing one throws MissingResourceException out of this method.
            props.setProperty("nmmOperStatus", rb.getString("nmms.oper.status." + szOperStatus));
        }
        else
        {
            props.setProperty("nmmOperStatus", "");
        }
        
        String szDetailedOperStatus = "";
        if (szDetailedOperStatusResourceKey.length() != 0)
        {
            try
            {
                // A detailed key with no matching resource leaves the text empty instead of
                // failing the whole listing.
                szDetailedOperStatus = rb.getString(szDetailedOperStatusResourceKey);
            }
            catch(MissingResourceException mre)
            {
                /* do nothing */
            }
        }
        
        // The admin code always needs a "nmms.admin.status.<code>" resource, including the made-up
        // 5 and 6 from the remote branch.
        props.setProperty("nmmAdminStatus", rb.getString("nmms.admin.status." + szAdminStatus));
        props.setProperty("nmmAdminStatusCode", szAdminStatus);
        props.setProperty("nmmOperStatusCode", szOperStatus);
        props.setProperty("nmmVersion", szVersion);
        props.setProperty("nmmDetailedOperStatus", szDetailedOperStatus);
        
        // Admin status 7 is the value removeNmmAddOnLicenseGrant writes before stopping a licensed
        // add-on, so those add-ons show no control actions here, whatever branch produced the
        // code.
        if (szAdminStatus.equals(Integer.toString(7)))
        {
            /* do not show a Control Action Interface for this Nmm */
            props.setProperty("nmmCtrlIfaceSupported", "false");
        }
        
        return props;
    }
    
    
    /**
     * updates the Nmm admin status in database 
     */
    private void updateNmmAdminStatusInDatabase(Nmm nmm, int nStatus)
    {
        Trace.logInfo("NmmService", "updateNmmAdminStatusInDatabase: nStatus=" + nStatus);
        
        // Admin status 3 runs the add-on cleanup before the database update; a failed cleanup is
        // only logged and the status is still written.
        if (nStatus == 3)
        {
            /* call the cleanup method of the NMM */
            AddOnFeatureInterface aofi = (AddOnFeatureInterface)nmm.getFeatureInterface("AddOn");
            if (aofi != null)
            {
                try
                {
                    aofi.cleanup();
                }
                catch(NmmOperationException noe)
                {
                    Trace.logError("NmmService", "Call to cleanup failed on Nmm " + nmm);
                }
            }
        }
        
        try
        {
            // Every path out of this block reaches tranz.end() in finally; only an SQLException
            // marks the transaction rollback-only, so a NmmOperationException still ends it
            // normally.
            tranz.begin();
            NmmIdentityFeatureInterface nifi = (NmmIdentityFeatureInterface)nmm.getFeatureInterface("NmmIdentity");
            if (nifi != null)
            {
                /* get the NmmDefinition oid */
                NmmDefinition nmmDef = NmmDefinition.findByNmmAndDomainName(tranz, nifi.getId(), nifi.getDomainName());
                if (nmmDef != null)
                {
                    /* get this server */
                    DSViewServer dvs = DSViewServer.getThisServer(tranz);
                    NmmDSViewServerMapping svrMapping = NmmDSViewServerMapping.findByDSViewServerAndNmm(tranz, dvs, nmmDef);
                    if (svrMapping != null)
                    {
                        svrMapping.setAdminStatus(nStatus);
                        svrMapping.save(tranz);
                        //now, save to the Views table in the database
                        NmmViewFeatureInterface nvfi = (NmmViewFeatureInterface)nmm.getFeatureInterface("NmmView");
                        if (nvfi != null)
                        {
                            List viewList = nvfi.getViews();
                            boolean bStatus = false;
                            // Only admin status 2 makes the views visible to clients; every other
                            // status hides them.
                            if (nStatus == 2)
                                bStatus = true;
                            
                            // typeMapping is declared outside the loop and is not reset, so a view
                            // with scope 0 reuses the mapping found for the previous view, or
                            // skips if none was found yet.
                            TypeMapping typeMapping = null; 
                            for (Iterator iter2 = viewList.iterator(); iter2.hasNext();)
                            {
                                ViewData viewData = (ViewData)iter2.next();
                                viewData.getType();
                                if (viewData.getScope() != 0)
                                {
                                    // The 10 and -1L arguments are passed as they stand; the
                                    // lookup is keyed by the definition's nmm id and domain plus
                                    // the view's type and scope.
                                    typeMapping = TypeMapping.findTypebyExternalValue (tranz, nmmDef.getNmmId(), nmmDef.getDomainName() , 10, viewData.getType(), -1L, viewData.getScope());
                                
                                }
                                if (typeMapping != null)
                                {
                                    String szName = typeMapping.getInternalValue() + "";
                                    
                                    // The view is matched by name, using the mapping's internal
                                    // value turned into a string.
                                    Views view = Views.find(tranz, "m_szName = ?", new Object[] {szName});
                                    if (view != null)
                                    {
                                        /* update the display for clients */
                                        view.updateDisplay(tranz, szName, bStatus);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError("NmmService", "Database error occurred", sqle);

            // rollback the transaction
            tranz.setRollbackOnly();
        }
        catch(NmmOperationException noe)
        {
            Trace.logError("NmmService", "Failed to udpate the admin status for Nmm " + nmm);
        }
        finally
        {
            tranz.end();
        }
        
    }
    
    
    /**
     * Waits until the Nmm reaches the given operational status
     * @param nStatus the operational status to wait for
     * @param lMaxWait maximum time to wait in milliseconds
     * @param nmm
     * @return true if the status was reached before the maximum wait time elapsed
     * @throws NmmOperationException
     */
    private boolean waitForNmmOperStatus(int nStatus, long lMaxWait, Nmm nmm) throws NmmOperationException
    {
        try
        {
            NmmStatusFeatureInterface nsfi = (NmmStatusFeatureInterface)nmm.getFeatureInterface("NmmStatus");
            if (nsfi == null)
            {
                throw new NmmOperationException(110);
            }
            
            // The deadline is checked before each sleep, so at least one 500 ms sleep happens
            // before the first status read; with lMaxWait 0 it returns false at once without
            // reading.
            long lEndTime = System.currentTimeMillis() + lMaxWait;
            do
            {
                if (System.currentTimeMillis() >= lEndTime)
                {
                    return false;
                }
                // Status is polled every 500 ms; with the default 75000 ms stop wait that is up to
                // about 150 checks.
                Thread.sleep(500L);
            }
            while (nsfi.getOperationalStatus().getStatus() != nStatus);
            
            return true;
        }
        catch (InterruptedException ie)
        {
            // An interrupt ends the wait with false, like a timeout, and the thread's interrupt
            // flag is not restored.
            return false;
        }
    }
    
    
    /**
     * Create an Nmm final jar instance using uniqueId and version
     * @param identity object with the info needed for the final jar file
     * @param srcFile object that represents the temp jar file we are creating the final jar form
     * @return file object that represents the final jar file, or null on failure
     */
    private File createFinalNmmJarFile(Identity identity, File srcFile)
    {
        if (identity == null || srcFile == null)
        {
            return null;
        }
        File dstFile = null;
        try
        {
            /* add version modifier */
            String szNmmJarName = identity.getProperty("uniqueId") + "_" +
                                  identity.getProperty("version") + ".jar";
            // '|' in the unique id is replaced so the jar name is a plain file name; for example
            // id "a|b" with version "1.2" gives "a_b_1.2.jar".
            szNmmJarName = szNmmJarName.replace('|', '_');
            Trace.logInfo("NmmService", "Creating a new Jar File " + szNmmJarName + " from file " + srcFile.getName());
            
            // The directory path is made canonical so the returned file does not depend on the
            // relative default "../addon/nmms" or on the working directory.
            dstFile = new File(new File(NMM_ADDON_RUNNING_FILE_PATH).getCanonicalPath(), szNmmJarName);

            copyFile(srcFile, dstFile, true);    
            return dstFile;
        }
        catch (IOException ioe)
        {
            Trace.logError("NmmService", "Could not create final Nmm Jar file", ioe);
        }
        catch (ExceptionRequestFailed erf)
        {
            Trace.logError("NmmService", "Could not create final Nmm Jar file", erf);
        }
        return null;
    }


    
    private void unLoadNmm(Nmm nmm)
    {
        /*
         * unregister the Nmm from the various data structures
         */
        
        /* remove from m_mapTypeIdNmms */
        synchronized(m_mapTypeIdNmms)
        {
            // Iteration is done under the map's own lock, which Collections.synchronizedMap
            // requires for iterating its views.
            for (Iterator iter = m_mapTypeIdNmms.entrySet().iterator();  iter.hasNext(); )
            {
                Map.Entry me = (Map.Entry)iter.next();
                Object object = me.getValue();
                if (object instanceof Nmm)
                {
                    // A value can be a single Nmm, which removes the whole entry, or a List of
                    // them, where only this nmm is taken out of the list.
                    if (object.equals(nmm))
                    {
                        iter.remove();
                    }
                }
                else if (object instanceof List)
                {
                    // An entry whose list becomes empty is left in the map.
                    if (((List)object).contains(nmm))
                    {
                        ((List)object).remove(nmm);
                    }
                }
            }
        }
        
        /* remove from m_mapUniqueIdNmms */
        m_mapUniqueIdNmms.remove(nmm.getId("uniqueId"));
        
        /* remove from m_listRegisteredNmms */
        m_listRegisteredNmms.remove(nmm);
        
        // Only add-ons were registered as resource providers, so only they are unregistered.
        if (nmm instanceof NmmAddOn)
            ResourceManager.unRegisterProvider((NmmAddOn)nmm);
    }

    
    /**
     * Delete an NmmJarFile and return true if deletion was successful. 
     * @param nmm
     * @return
     */
    private boolean deleteNmmJarFile(NmmAddOn nmm)
    {
        File file = nmm.getJarResources().getFile();
        if (file.exists())
        {
            // Returns false both when the file is missing and when the delete fails.
            return file.delete();
        }
        return false;
    }


    public void removeNmmAddOnLicenseGrant(Nmm nmm)
    {
        if (nmm instanceof NmmAddOn)
        {
            Trace.logInfo("NmmService","removeNmmAddOnLicenseGrant: previously registered Nmm " + nmm);
            M_LOGGER.log(Level.INFO, nmm + " (NmmService.removeNmmAddOnLicenseGrant): " + "previously registered Nmm");
            NmmIdentityFeatureInterface nifi = (NmmIdentityFeatureInterface)nmm.getFeatureInterface("NmmIdentity");
            if (nifi != null)
            {
                try
                {
                    int nLicenseId = nifi.getLicenseId();
                    // A license id of 0 means there is no license grant to take back, so the nmm
                    // is left running.
                    if (nLicenseId != 0)
                    {
                        /* make sure to set admin status  */
                        updateNmmAdminStatusInDatabase(nmm, 7);

                        /* stop the Nmm */
                        executeNmmControlAction(nmm, 2, null, 1, NMM_STOP_MAX_WAIT, false);
                    }
                }
                catch(NmmOperationException noe)
                {
                    Trace.logError("NmmService", "Failed to stop and udpate the operational status for Nmm " + nmm);
                }
            }
         }
    }
    
    
    /**
     * Returns a map containing NmmDefinition and NmmSvrMapping for this Nmm 
     * @param nmm
     * @return
     */
    private Map getNmmDatabaseInformation(NmmAddOn nmm)
    {
        Map map = new HashMap();
        
        Identity identity = (Identity)nmm.getXmlDataObject("identity");
        if (identity == null)
        {
            // Callers get an empty map when there is no identity, and a partial map when the
            // definition exists but this server has no mapping.
            return map;
        }
        
        String szId = identity.getProperty("nmmId");
        String szDomain = identity.getProperty("domain");
        
        try
        {
            NmmDefinition nmmDef = NmmDefinition.findByNmmAndDomainName(tranz, szId, szDomain);
            if (nmmDef != null)
            {
                map.put("nmmDef", nmmDef);
                DSViewServer dsvServer = DSViewServer.getThisServer(tranz);
                if (dsvServer != null)
                {
                    NmmDSViewServerMapping svrMapping = NmmDSViewServerMapping.findByDSViewServerAndNmm(tranz, dsvServer, nmmDef);
                    if (svrMapping != null)
                    {
                        map.put("nmmSvrMapping", svrMapping);
                    }
                }
            }
        }
        catch(SQLException sqle)
        {
            Trace.logError("NmmService", "Database error", sqle);
        }
        
        return map;
    }
    
    
    /**
     * Called to execute a control action on an Nmm
     * @param nmm
     * @param nAction
     * @param dataMap
     * @param nFinalStatus
     * @param lMaxWait
     * @param bAllowIfAlreadyInFinalStatus True if call should be allowed, even if the
     * Nmm is already in a final status.
     * @return true if the nmm ended up in the desired final status. In case of lMaxWait=-1
     * the wait is not done as a result the method returns true
     * @throws NmmOperationException
     */
    private boolean executeNmmControlAction(Nmm nmm, 
                                            int nAction, 
                                            Map dataMap,
                                            int nFinalStatus,
                                            long lMaxWait, 
                                            boolean bAllowIfAlreadyInFinalStatus) throws NmmOperationException
    {
        Trace.logInfo("NmmService", "executeNmmControlAction: Entered with action= " + nAction + 
                                    " for plugin " +  nmm);
        
        /* determine if the Nmm is already in the final status */
        int nStatus = getNmmOperStatusDirect(nmm);
        // Nothing is sent when the nmm is already in the target status, unless the caller asks to
        // allow it.
        if (nStatus == nFinalStatus && !bAllowIfAlreadyInFinalStatus)
        {
            Trace.logInfo("NmmService", "executeNmmControlAction: Doing nothing, " + 
                                       "Nmm is already in final status " + nmm );
            return true;
        }
        
        /* check to see if there are conflicting actions already in progess  */
        checkForConflictingActionAlreadyInProgress(nmm, nStatus, nAction);
        
        try
        {
            
            // If the transitional status already matches this action, nothing is sent again; the
            // call only waits for it to finish.
            if (!isActionInProgress(nmm, nStatus, nAction))
            {
                /* send the action to the nmm */
                sendNmmControlAction(nmm, nAction, dataMap);
            }
            
            /* the current thread, must wait until the nmm is in the final status  */
            boolean bRet;
            // A lMaxWait of -1 skips the wait and reports success as soon as the action is sent.
            if (lMaxWait != -1)
            {
                Trace.logInfo("NmmService", "executeNmmControlAction: waiting for the action = " + 
                                            nAction + "to complete " + nmm);
                bRet = waitForNmmOperStatus(nFinalStatus, lMaxWait, nmm);
            }
            else
                bRet = true;
    
            Trace.logInfo("NmmService", "executeNmmControlAction: Done  with action = " + nAction + 
                                        " for plugin " +  nmm);
        
            return bRet;
        }
        catch (NmmOperationException noe)
        {
            /* check if error was dsview error */
            Throwable t = noe.getCause();
            if (t != null && t instanceof DSViewException)
            {
                int nErrorCode = ((DSViewException)t).getErrorCode();
                // DSView error 1003 from the nmm is rethrown as error code 104; the same exception
                // is thrown again, not a new one.
                if (nErrorCode == 1003)
                {
                    noe.setErrorCode(104);
                }
            }
            
            Trace.logError("NmmService", "executeNmmControlAction: Error executing action = " + nAction 
                                      + " for plugin " +  nmm, noe);
            throw noe;
        }
    }
    
    
    /**
     * Called to determine if a certain action is already in progress
     * @param nmm
     * @param nStatus
     * @param nAction
     * @return
     */
    private boolean isActionInProgress(Nmm nmm, int nStatus, int nAction) throws NmmOperationException
    {
        Trace.logInfo("NmmService", "isActionInProgress: checking to see if the action = " + nAction + 
                                    " is in progress " + nmm);
        
        boolean bRet = false;
        
        // Each action matches one transitional status: start 1 with 3, stop 2 with 4, upgrade 3
        // with 5, consolidate 4 with 7.
        switch (nAction)
        {
            case 1:
                if (nStatus == 3)
                {
                   bRet = true; 
                }
                break;
                
            case 2:
                if (nStatus == 4)
                {
                   bRet = true; 
                }
                break;
            
            case 3:
                if (nStatus == 5)
                {
                    bRet = true;
                }
                break;
                
                
            case 4:
                if (nStatus == 7)
                {
                    bRet = true;
                }
                break;

            default:
                throw new NmmOperationException("Invalid action=" + nAction);
        }
        
        if (bRet)
        {
            Trace.logInfo("NmmService", "isActionInProgress: the action = " + nAction + 
                    " is already in progress " + nmm);
        }
        
        return bRet;
    }
    
    
    /**
     * Called to determine is an action is in conflict with what is going on
     * @param nmm
     * @param nStatus
     * @param nAction
     * @throws NmmOperationException
     */
    private void checkForConflictingActionAlreadyInProgress(Nmm nmm, int nStatus, 
                                                            int nAction) throws NmmOperationException
    {
        Trace.logInfo("NmmService", "checkForConflictingActionAlreadyInProgress: checking for a conflicting" +
                    " action = " + nAction + " for plugin " +  nmm);    
        
        // Statuses 3, 4, 5 and 7 are the transitional ones; any other status allows every action.
        switch(nStatus)
        {
            case 3:
                if (nAction != 1)
                {
                    throw new NmmOperationException(126);
                }
                break;
            case 4:
                if (nAction != 2)
                {
                    throw new NmmOperationException(127);
                }
                break;
            case 5:
                if (nAction != 3)
                {
                    throw new NmmOperationException(128);
                }
                break;
            case 7:
                if (nAction != 4)
                {
                    throw new NmmOperationException(137);
                }
                break;
            default:
                /* nothing to do! */
        }
    }
    
    
    
    /**
     * Sends the action to to the Nmm for execution
     * @param nmm
     * @param nAction
     * @param dataMap
     * @throws NmmOperationException
     */
    private void sendNmmControlAction(Nmm nmm, int nAction, 
                                      Map dataMap) throws NmmOperationException
    {
        Trace.logInfo("NmmService", "sendNmmControlAction: calling the Nmm to perform the action = " + nAction + 
                                    " on plugin " + nmm);

        NmmControlFeatureInterface ncfi = (NmmControlFeatureInterface)nmm.getFeatureInterface("NmmControl");
        if (ncfi == null)
        {
            throw new NmmOperationException(110);
        }
        
        switch (nAction)
        {
            case 1:
                ncfi.start();
                break;
                
            case 2:
                ncfi.stop();
                break;
            
            case 3:
                ncfi.upgrade(dataMap);
                break;
                
            case 4:
                ncfi.consolidate(dataMap);
                break;
                
            default:
                throw new NmmOperationException("sendNmmControlAction:Invalid action=" + nAction);
        }
    }
    
    
    /**
     * Updates the status service with information for all registered NMM add ons
     */
    private synchronized void updateStatusService()
    {
        DSViewServer dsvServer = DSViewServer.getThisServer();
        // Role 0 servers publish nothing to the status service.
        if (dsvServer == null || dsvServer.getRole() == 0)
        {
            /* nothing to do */
            return;
        }
        
        Nmm[] aNmms = getAllNmms();
        for(int nIndex=0; nIndex<aNmms.length; nIndex++)
        {
            Nmm nmm = aNmms[nIndex];
            
            /* only add ons are reported to the status service */
            if (!(nmm instanceof NmmAddOn))
            {
                continue;
            }
            
            updateStatusService(nmm, dsvServer);
        }
    }
    
    
    /**
     * Updates the status service with information for a particular plugin, unless the
     * server is missing or its role is 0
     * @param nmm  The Nmm for which status needs to be updated
     * @param dsvServer The DSViewServer for which the update is being done
     */
    private synchronized void updateStatusService(Nmm nmm, 
                                                  DSViewServer dsvServer)
    {
        if (dsvServer == null || dsvServer.getRole() == 0)
        {
            /* nothing to do */
            return;
        }
        
        // This is the fallback name when there is no identity interface or getName fails.
        String szName = nmm.getId("uniqueId").replace('|', '_');
        
        NmmIdentityFeatureInterface nifi = (NmmIdentityFeatureInterface)nmm.getFeatureInterface("NmmIdentity");
        if (nifi != null)
        {
            try
            {
                szName = nifi.getName();
            }
            catch(NmmOperationException noe)
            {
                szName = nmm.getId("uniqueId").replace('|', '_');
            }
        }
        
        /* get the actual operational status of the nmm */
        String szOperStatus = Integer.toString(getNmmOperStatusDirect(nmm));
        
                
        /* get the administrative status from the database for this server */
        String szAdminStatus = Integer.toString(getNmmAdminStatusInDatabase(dsvServer, nmm));
        String szVersion = getNmmVersion(nmm);
        
        String szId = nmm.getId("uniqueId") + '|' + dsvServer.getOid();
        
        String szDetailedOperStatusResourceKey = getNmmDetailedOperStatusResourceKey(nmm);
        
        Status status = StatusSvc.getStatus("nmm", szId);
        
        if (status != null)
        {
            // The status is republished only when one of the five fields differs, to avoid
            // needless updates.
            if (szOperStatus.equals(status.get("nmmOperStatusCode", "")) &&
                szAdminStatus.equals(status.get("nmmAdminStatusCode", "")) &&
                szName.equals(status.get("nmmName", "")) &&
                szDetailedOperStatusResourceKey.equals(status.get("nmmDetailedOperStatus", "")) &&
                szVersion.equals(status.get("nmmVersion", "")))
            {
                /* nothing has changed */
                return;
            }
        }

        // A new Status replaces the old one, so any keys that are not set here are dropped.
        status = new Status();
        
        /* set the properties */
        status.set("nmmOperStatusCode", szOperStatus);
        status.set("nmmAdminStatusCode", szAdminStatus);
        status.set("nmmVersion", szVersion);
        status.set("nmmName", szName);
        status.set("nmmDetailedOperStatus", szDetailedOperStatusResourceKey);
        
        StatusSvc.setStatus("nmm", szId, status);
    }
}
