/*
 * Migrates an add-on unit in three stages: it sends migration properties to the unit through the
 * NMM's configuration-management interface, then enrolls the unit and marks it migrated in one
 * database transaction, and finally rediscovers it to fill empty unit fields, refresh connection
 * ids and request a topology update. The DSView 2 migrate overload turns a TFTP server and
 * firmware list into the migrate and enroll maps and hands them to the map-based migrate.
 * Instances come from createFeature, which binds the NMM. The injected transaction is shared by
 * migrate and resyncUnit, each bracketing its database work with begin and end. Progress and
 * failures are posted to the task delegate as formatted status messages keyed by unit OID.
 */
package com.valtarex.dsview.server.nmms.migration;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.EnrollmentFeatureInterface;
import com.valtarex.dsview.server.service.nmm.MigrationFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.UnitSyncFeatureInterface;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncInfo;
import com.valtarex.dsview.server.task.AVWorksMigrationTaskDelegate;
import com.valtarex.dsview.server.task.FirmwareReference;
import com.valtarex.dsview.server.task.MigrationTaskDelegate;
import com.valtarex.dsview.server.task.UnitProcessingTaskDelegate;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.dsview.server.util.nmm.NmmExceptionHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class AddOnMigrationSupport implements MigrationFeatureInterface, DSViewConstantsInterface
{
	/**
	 * Shared by migrate and resyncUnit; each begin is paired with an end in a finally block, so
	 * the two stages use separate transactions.
	 */
	@Inject
	protected TransactionManager transaction;
	
    public static final String TRACE_CONTEXT = "AddOnMigrationSupport";

    /**
     * Set only by the private constructor; the public no-arg constructor leaves it null, so the
     * methods that use it rely on an instance built by createFeature.
     */
    private Nmm m_nmm;
    
    //Ctor
    public AddOnMigrationSupport()
    {
    }
    
    private AddOnMigrationSupport(Nmm nmm)
    {
        Trace.logInfo(TRACE_CONTEXT, TRACE_CONTEXT + "()");
        m_nmm = nmm;     
    }

    /**
     * Returns null, not an exception, when the NMM lacks the configuration-management interface,
     * so callers must check the result before using it.
     */
    public static MigrationFeatureInterface createFeature(Nmm nmm)
    {
        Trace.logInfo(TRACE_CONTEXT, "createFeature()");
        
        if(!NmmInterfaceHelper.isInterfaceSupported(nmm, ConfigManagementInterface.class.getName()))
        {
            String szMsg = "Unable to find Configuration Management Feature Interface";
            DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
            return null;
        }
        
        return new AddOnMigrationSupport(nmm);
    }
    
    /**
     * Takes no action with the NMM or the element; the NMM is already bound by createFeature.
     */
    public void init(Nmm nmm, Element elem) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");

        // NOOP
    }

    /**
     * Runs migration, then enrollment plus the status update, then resync; a failure in either of
     * the first two stages throws, while a resync failure only changes the final status message.
     */
    public void migrate(UnitProcessingTaskDelegate taskDelegate, Unit unit, Map migrateMap, Map enrollMap) 
    	throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "migrate()");

        String szMsg = null;
        
        //If no migration required, just return successfully
        if(unit.getMigrationStatus() !=  1)
        {
            // Any status other than 1 ends here, including the value 2 written by
            // updateUnitSettings, so rerunning on a migrated unit reports it as already done.
            Trace.logInfo("MigrationAVWorksSupport:migrate", "Unit does not need to be migrated.");
            szMsg = Utils.formatMessage("task.migrate.status.succeeded.alreadydone", null);
            taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
            return;
        }
        
        // Built before the try so the catch block can still put the OID in its message.
        NmmUnitInfo nui =  new NmmUnitInfo(m_nmm, unit);
        
        Map entityMap = nui.getData();

        try
        {
            // Raising DSViewException here sends a disabled NMM through the same failure reporting
            // as a failed migrate call.
            if(m_nmm.isNmmDisabled())
            {
                throw new DSViewException(1007);
            }
            
            ConfigManagementInterface addOnConfigManagement = NmmInterfaceHelper.getConfigManagementInterface(m_nmm);
            
            // If the interface is unavailable, the migrate call is skipped and the code goes
            // straight to enrollment.
            if(addOnConfigManagement != null)
            	{
            	addOnConfigManagement.migrate(entityMap, migrateMap);
            	}           
        }
        catch(DSViewException de)
        {
            szMsg = Utils.formatMessage("task.migrate.status.failed", null);
            taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
            
            szMsg = "Unable to migrate unit OID=" + nui.getOid();
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, de);

            // Wrapped and rethrown, so enrollment and the status update are never attempted after
            // a migrate failure.
            throw NmmExceptionHelper.nmmException(szMsg, de);
        }
        
        //Enroll Unit
        //Update Unit settings to set its migration status to migration completed
        try 
        {
            // Enrollment and the migration-status change share one transaction, so a failure in
            // either marks the whole transaction rollback-only.
            transaction.begin();
            enrollUnit(transaction, taskDelegate, unit, enrollMap);
            updateUnitSettings(transaction, taskDelegate, unit);
        } 
        catch(Exception e) 
        {
        	// Catches every Exception, including the NmmOperationException raised by enrollUnit or
        	// updateUnitSettings, and overwrites their specific status text with the generic
        	// failed message.
        	szMsg = "Unable to access DSView database to enroll unit OID=" + nui.getOid();
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, e);
            szMsg = Utils.formatMessage("task.migrate.status.failed", null);
            taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
            transaction.setRollbackOnly();
            throw new NmmOperationException(szMsg, e);
        } finally {
            // Runs on both the success and failure paths, after setRollbackOnly when there was an
            // error.
            transaction.end();
        }
                
        // At this point, we have to assume that the migration has been successful.
        boolean bResyncCompleted = resyncUnit(taskDelegate, unit);
        
        // The return value only picks which success message is shown; a failed resync still
        // reports success, with a note that a resync is needed.
        if(bResyncCompleted)
        {
            szMsg = Utils.formatMessage("task.migrate.status.succeeded", null);
            taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
        }
        else
        {
            szMsg = Utils.formatMessage("task.migrate.status.succeeded.needresync", null);
            taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
        }
    }
    
    /**
     * Returns the NMM_PLUGIN_NO_UPGRADE constant from DSViewConstantsInterface.
     */
    public Integer migratingFrom() 
    {
        Trace.logInfo(TRACE_CONTEXT, "migratingFrom()");
        
        return NMM_PLUGIN_NO_UPGRADE;
    }
    
    public List getDefaultMigrationImages() throws NmmOperationException 
    {
        Trace.logInfo(TRACE_CONTEXT, "getDefaultMigrationImages()");
        
        // Returns the default image references that can be offered when creating
        // an AVWorks based migration task.
        List listOfImages = new ArrayList();
        // A new list with a single image is built on each call, so callers may change it without
        // affecting later calls.
        FirmwareReference fr = new FirmwareReference();
        fr.setImageName("step1.fl");
        fr.setImageType(1);
        fr.setTransferMode(1);
        fr.setFailureAction(1, null);
        listOfImages.add(fr);
        
        return listOfImages;
    }
    
    /**
     * Always throws, whatever arguments are given, so AVWorks tasks fail for units that use this
     * feature.
     */
    public void migrate(AVWorksMigrationTaskDelegate taskDelegate, Unit unit, User user, List imageList, boolean bSecureMode, boolean bDefaultNames, boolean bMergeNames, String szUsername, String szPassword) 
    	throws NmmOperationException
    {
        // AVWorks based migration is not supported for Add-on units.
        String szMsg = "AVWorks migrate() is not supported for Add-on unit";
        DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
        
        throw new NmmOperationException(szMsg);
    }
    
    
    /**
     * Builds the two property maps that the map-based migrate forwards: migrateMap goes to the
     * config-management interface and enrollMap goes to enrollment.
     */
    public void migrate(MigrationTaskDelegate taskDelegate, Unit unit, String szTftpServer, List imageList, boolean bSecureMode) 
    	throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "DSView 2 migrate()");
        Map migrateMap = new HashMap();
        migrateMap.put("AvctClassification", "avctMigrateProperties");
        migrateMap.put("avctMigrateTftpServer",szTftpServer);
        
        List fwList = new ArrayList();
        // The list must not be null, and every element must be a FirmwareReference or the cast
        // throws ClassCastException.
        Iterator iter = imageList.iterator();
        while(iter.hasNext())
        {
            FirmwareReference fr = (FirmwareReference) iter.next();
            Map fwMap = new HashMap();
            fwMap.put("avctMigrateFirmwareName", fr.getImageName());
            
            int fwType = fr.getImageType();
            // Only type 0 maps to boot, and every other value maps to application; for example,
            // the default image from getDefaultMigrationImages has type 1 and becomes
            // AvctApplicationType.
            if(fwType == 0)
            {
                fwMap.put("avctMigrateFirmwareType", "AvctBootType");
            }
            else
            {
                fwMap.put("avctMigrateFirmwareType", "AvctApplicationType");
            }
            
            fwList.add(fwMap);
        }
        // The nested list keeps the order of imageList, one map per image.
        migrateMap.put("avctMigrateFirmwareList", fwList);
        
        Map enrollMap = new HashMap();
        enrollMap.put("AvctClassification", "avctUnitProperties");
        // Only the secure-mode flag and a classification are passed on to enrollment.
        enrollMap.put("avctSecureMode", new Boolean(bSecureMode));
        
        migrate(taskDelegate, unit, migrateMap, enrollMap);
    }

    /**
     * Posts busy, then success or failure status; if the NMM has no Enrollment feature, enrollment
     * is skipped and success is still reported.
     */
    private void enrollUnit(TransactionManager tzm, UnitProcessingTaskDelegate taskDelegate, Unit unit, Map properties) 
    	throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "Enrolling unit(" + unit.getName() + ")");
        
        String szMsg = Utils.formatMessage("task.migrate.status.enroll.busy", null);
        taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
        
        try
        {
            EnrollmentFeatureInterface enrollmentFeature = (EnrollmentFeatureInterface) m_nmm.getFeatureInterface("Enrollment");
    
            if(enrollmentFeature != null)
            {            
                enrollmentFeature.enroll(tzm, unit, properties);
            }
    
            szMsg = Utils.formatMessage("task.migrate.status.enroll.success", null);
            taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
        }
        catch(NmmOperationException ne)
        {  
            szMsg =  "Unable to enroll unit OID=" + unit.getOid();
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, ne);
            szMsg = Utils.formatMessage("task.migrate.status.enroll.failed", null);
            taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
            // The exception text is read straight from the resource bundle, while the task status
            // above goes through Utils.formatMessage.
            szMsg = DSViewI18n.getResourceBundle().getString("task.migrate.status.enroll.failed");
            throw new NmmOperationException(szMsg, ne);
        }
    }
    
    /**
     * Sets migration status 2, saves the unit and deletes the "DSView2xMig" settings whose owner
     * and target are both the unit, all inside the caller's transaction.
     */
    private void updateUnitSettings(TransactionManager tzm, UnitProcessingTaskDelegate taskDelegate, Unit unit) 
    	throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "Update Unit Settings(" + unit.getName() + ")");
        try 
        {
            unit.setMigrationStatus(2);
            unit.save(tzm);
            Settings.deleteAllByOwnerAndTargetAndName(tzm, unit, unit,"DSView2xMig");
        } 
        catch(SQLException sqle) {
        	// Only SQLException is caught here; the task sees a database-specific failure, and the
        	// wrapped exception carries the OID message.
        	String szMsg = Utils.formatMessage("task.migrate.status.failed.database", null);
            taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
            szMsg = "Unable to update settings for unit OID=" + unit.getOid();
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);
            throw new NmmOperationException(szMsg, sqle);
        }
    }

    /**
     * Returns false when discovery yields no unit or when an SQLException or NmmOperationException
     * is caught; the caller only uses the result to choose its final status message.
     */
    private boolean resyncUnit(UnitProcessingTaskDelegate taskDelegate, Unit unit)
    {
        Trace.logInfo(TRACE_CONTEXT, "Resyn Unit(" + unit.getName() + ")");
        
        String szMsg = Utils.formatMessage("task.migrate.status.resync.busy", null);
        taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
        
        try
        {
            //Resync Unit
            DiscoveredUnit du = null;
        
            DiscoverFeatureInterface discoverFeature = (DiscoverFeatureInterface) m_nmm.getFeatureInterface("Discover");
            if(discoverFeature != null)
            {            
                NmmUnitInfo unitInfo = new NmmUnitInfo(m_nmm, unit);
                
                Map unitMap = unitInfo.getData();
                
                // Discovery runs before transaction.begin, so the device query is not inside the
                // database transaction; an empty options map is passed.
                du = discoverFeature.discover(unitMap, new HashMap());
                
                //Update unit properties, connection information
                transaction.begin();
                
                // The early return false still goes through the finally block, which ends the
                // transaction begun just above.
                if(du == null)
                {
                    szMsg = "Unable to get discovered unit";
                    DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
                    szMsg = Utils.formatMessage("task.migrate.status.resync.failed", null);
                    taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
                    return false;
                }
                
                // Properties are saved before connections, and both updates use the transaction
                // begun above.
                updateUnitProperties(transaction, taskDelegate, unit, du);
                updateUnitConnections(transaction, taskDelegate, unit, du);
            }
            
            UnitSyncFeatureInterface unitSyncFeature = (UnitSyncFeatureInterface) m_nmm.getFeatureInterface("UnitSync");
            // The topology update runs only if the feature exists and reports AutoTopologyUpdate
            // as supported.
            if(unitSyncFeature!=null && unitSyncFeature.isOperationSupported("AutoTopologyUpdate"))
            {
                Map hm = new HashMap();
                // du is still null here when the NMM has no Discover feature, because that branch
                // was skipped.
                UnitSyncInfo usi = new UnitSyncInfo(unit.getOid(), 
                                                    4, 
                                                    3, 
                                                    du, 
                                                    true);
                hm.put("unitSyncInfo", usi);
                unitSyncFeature.performOperation("AutoTopologyUpdate", hm);
            }
            else
            {
                szMsg = "Unable to get UnitSyncInterface";
                DebugHelper.showInfoMsg(m_nmm, TRACE_CONTEXT, szMsg);
                szMsg = Utils.formatMessage("task.migrate.status.resync.failed", null);
                taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
            }

        }
        //Differentiate DB problem from unit resync problem
        catch(SQLException sqle)
        {
            //DB problem; display appropriate error msg
            //need to set the whole resync status to failed
            szMsg = "Unable to access DSView database to get information for unit OID=" + unit.getOid();
            // Covers database errors from updateUnitProperties and updateUnitConnections; marking
            // the transaction rollback-only keeps a partial property or connection update from
            // being committed.
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, sqle);
            szMsg = Utils.formatMessage("task.migrate.status.resync.failed", null);
            taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
            if(transaction!=null)
            {
                transaction.setRollbackOnly();
            }
            return false;
        }
        catch(NmmOperationException noe)
        {
            //unit resync problem; display appropriate error msg
            //need to set the whole resync status to failed
            szMsg= "Unable to resync information for unit OID=" + unit.getOid();
            // Covers errors from discover or performOperation; unlike the SQL case, it does not
            // mark the transaction rollback-only.
            DebugHelper.showErrorMsg(m_nmm, TRACE_CONTEXT, szMsg, noe);
            szMsg = Utils.formatMessage("task.migrate.status.resync.failed", null);
            taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
            return false;
        }
        finally
        {
            // Runs on every exit, including the early return false and both catch blocks.
            if(transaction!=null)
            {
                transaction.end();
            }
        }
        
        //Resync complete
        szMsg = Utils.formatMessage("task.migrate.status.resync.success", null);
        taskDelegate.updateUnitStatus(unit.getOid(), szMsg);
        
        return true;
    }
    
    /**
     * Returns true only when the trimmed discovered value is non-empty and the current value is
     * null or blank, so discovery fills gaps but never overwrites data. For example, ("  ", "ABC")
     * gives true, ("X", "ABC") gives false, and (null, "  ") gives false.
     */
    private boolean updatingFieldOk(String szCurrentDbValue, String szDiscoveredValue)
    {
        if(szDiscoveredValue==null)
        {
            return false;
        }
        // Trimming affects only this local copy; callers store the untrimmed discovered value.
        szDiscoveredValue = szDiscoveredValue.trim();
        if(szDiscoveredValue.length()<=0)
        {
            return false;
        }
        
        // The discoverd value can be updated only if the current value is not set
        if(szCurrentDbValue==null)
        {
            return true;
        }
        
        szCurrentDbValue = szCurrentDbValue.trim();
        if(szCurrentDbValue.length()<=0)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Copies each discovered property into its unit field only where updatingFieldOk allows, then
     * saves the unit once.
     */
    private void updateUnitProperties(TransactionManager tzm, UnitProcessingTaskDelegate taskDelegate, Unit unit, DiscoveredUnit du) 
        throws SQLException
    {
        String szDiscoveredValue = du.getProperty("assetTag");
        if(szDiscoveredValue != null && updatingFieldOk(unit.getAssetTagNumber(), szDiscoveredValue))
        {
            unit.setAssetTagNumber(szDiscoveredValue);
        }
        
        szDiscoveredValue = du.getProperty("modelNumber");
        if(szDiscoveredValue != null && updatingFieldOk(unit.getModelNumber(), szDiscoveredValue))
        {
            unit.setModelNumber(szDiscoveredValue);
        }
        
        szDiscoveredValue = du.getProperty("partNumber");
        if(szDiscoveredValue != null && updatingFieldOk(unit.getPartNumber(), szDiscoveredValue))
        {
            unit.setPartNumber(szDiscoveredValue);
        }
        
        szDiscoveredValue = du.getProperty("serialNumber");
        if(szDiscoveredValue != null && updatingFieldOk(unit.getSerialNumber(), szDiscoveredValue))
        {
            unit.setSerialNumber(szDiscoveredValue);
        }
        
        szDiscoveredValue = du.getProperty("sysContact");
        // sysContact is written to the contact name only when both the contact name and the
        // contact phone are empty.
        if(szDiscoveredValue != null && updatingFieldOk(unit.getFirstContactName(), szDiscoveredValue) && updatingFieldOk(unit.getFirstContactPhone(), szDiscoveredValue))
        {
            unit.setFirstContactName(szDiscoveredValue);
        }

        szDiscoveredValue = du.getProperty("sysDescr");
        if(szDiscoveredValue != null && updatingFieldOk(unit.getDescription(), szDiscoveredValue))
        {
            unit.setDescription(szDiscoveredValue);
        }
        
        // Saved even when no field changed.
        unit.save(tzm);

    }
    
    /**
     * For each appliance connection path, finds the matching discovered connection by user port
     * and segment type and copies the discovered connection ids onto the stored segments; paths
     * with no match are left unchanged.
     */
    protected void updateUnitConnections(TransactionManager tzm, UnitProcessingTaskDelegate taskDelegate, Unit unit, DiscoveredUnit du) throws SQLException
    {
        List connPaths = ConnectionPathHelper.getApplianceConnectionPaths(tzm, unit);
        
        Iterator iter = connPaths.iterator();
        while(iter.hasNext())
        {
            ConnectionPath connPath =  (ConnectionPath) iter.next();
            Trace.logInfo(TRACE_CONTEXT, "Processing " + connPath);
            
            if(connPath.getUserSideSegment() == null)
            {
                continue;
            }

            DiscoveredConnection dc1 = du.findConnection(connPath.getUserPort(), connPath.getUserSideSegment().getType());
            
            if(dc1==null)
            {
                continue;
            }
            
            // A path with at most one segment has only its user-side segment updated, unless the
            // discovered target unit already lists connections.
            if(connPath.getLength() <= 1)
            {
                if(dc1.getTargetSideUnit() != null && dc1.getTargetSideUnit().getConnections().size() > 0)
                {
                    // The discovered target unit already has connections; skip it.
                    continue;
                }
                                
                // It is just the user side connection, no target side unit exists in DSView database
                // We need to update the user side info
                UnitConnection unitConn = connPath.getUserSideSegment();
                unitConn.setConnectionId(dc1.getConnectionId());
                // Saves through the transaction field rather than tzm; resyncUnit passes that same
                // field as tzm.
                unitConn.save(transaction);
            }
            else
            {
                // Multi-segment paths need both a discovered target unit and a stored target
                // segment; otherwise the path is skipped.
                if(dc1.getTargetSideUnit() == null || connPath.getTargetSideSegment() == null)
                {
                    continue;
                }
                
                // The second hop is looked up on the discovered target unit, using the stored
                // target segment's user port and type.
                DiscoveredConnection dc2 = dc1.getTargetSideUnit().findConnection(connPath.getTargetSideSegment().getUserPort(), connPath.getTargetSideSegment().getType());
                
                if(dc2 == null)
                {
                    continue;
                }
                
                // Need to update the both user side and target side unit connection information.
                UnitConnection unitConn = connPath.getUserSideSegment();
                // Both segments are written only after both discovered connections matched; if dc2
                // is missing, neither segment changes.
                unitConn.setConnectionId(dc1.getConnectionId());
                unitConn.save(transaction);
                
                unitConn = connPath.getTargetSideSegment();
                unitConn.setConnectionId(dc2.getConnectionId());
                unitConn.save(transaction);
            }
        }
    }
}
