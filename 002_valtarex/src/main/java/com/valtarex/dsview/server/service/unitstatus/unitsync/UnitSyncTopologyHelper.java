package com.valtarex.dsview.server.service.unitstatus.unitsync;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.system.server.ConnTypeSetting;
import com.valtarex.dsview.server.action.system.server.GlobalSettingsHelper;
import com.valtarex.dsview.server.action.system.server.unitsync.UnitSyncGlobalSettingsHelper;
import com.valtarex.dsview.server.action.units.units.UnitConnectionHelper;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.action.units.units.device.tools.DiscoveredConnectionPath;
import com.valtarex.dsview.server.model.CascadeDeviceInfo;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.LicenseException;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Every member is static, so the injected transaction manager and the debug flag are shared by all
 * callers; the only per-run state is the settings map each entry point builds from the caller's
 * map.
 */
public class UnitSyncTopologyHelper
{
	/**
	 * Static injection target shared by every call; performTopologyUpdate and getPowerConnChanges
	 * begin and end it, and each settings builder stores it under "databaseConnection". Only the
	 * manual builder refuses to run when it is null.
	 */
	@Inject
	protected static TransactionManager tranz;
	
    /**
     * Tag passed to DebugHelper error messages and Trace.logInfo so output from these methods can
     * be told apart.
     */
    public static final String TRACE_CONTEXT = "UnitSyncTopologyHelper";
    
    // selected offline connection types whose removals are logged as offline connection removals
    private static final String[] SELECTEDOFFLINETYPES = 
    {
    	"Remove IQ Module",        
        "Remove cascade device",
        "Remove power device"
    };
    
    /**
     * When true, performTopologyUpdate and getPowerConnChanges dump the unit connections to trace
     * output once detection has run.
     */
    private static boolean m_bIsDebugUnitConn = false;
    
    /**
     * Mode codes for performTopologyUpdate; each picks both the settings builder and the detection
     * method, and any other value ends in an NmmOperationException.
     */
    private static final int TOPOLOGY_UPDATE_AUTO = 1;
    private static final int TOPOLOGY_UPDATE_MANUAL = 2;
    private static final int TOPOLOGY_UPDATE_POWER_MANAGEMENT = 3;
    
    
    /**
     * Runs the auto mode, with every option taken from the global unit-sync settings. A
     * LicenseException is swallowed, so the caller gets null instead of an error;
     * NmmOperationException still propagates.
     */
    public static UnitSyncResults performAutoTopologyUpdate(Map mapData)
            throws NmmOperationException
    {
    	UnitSyncResults usr = null;
    	try
    	{
            usr = performTopologyUpdate(TOPOLOGY_UPDATE_AUTO, mapData);
    	}
    	catch(LicenseException le)
    	{
    		// license errors are not reported for this operation
    	}
		// Still null when a license error was caught.
		return usr;
    }
    
    /**
     * Runs the manual mode with options supplied in mapData. The manual builder requires
     * "unitInDatabase", "discoveredUnit" and an injected transaction manager and otherwise fails
     * with an NmmOperationException. License errors are swallowed as in the auto mode, giving
     * null.
     */
    public static UnitSyncResults performManualTopologyUpdate(Map mapData)
            throws NmmOperationException
    {
    	UnitSyncResults usr = null;
    	try
    	{
            usr = performTopologyUpdate(TOPOLOGY_UPDATE_MANUAL, mapData);
    	}
    	catch(LicenseException le)
    	{
    		// license errors are not reported for this operation
    	}
        return usr;
    }

    /**
     * Runs the power-management mode; unlike the other two entry points it lets a LicenseException
     * reach the caller. mapData must carry a "port", or updatePowerConnChanges throws and the
     * failure surfaces as NmmOperationException.
     */
    public static UnitSyncResults updatePowerConn(Map mapData)
            throws NmmOperationException, LicenseException
    {
        UnitSyncResults usr = performTopologyUpdate(TOPOLOGY_UPDATE_POWER_MANAGEMENT, mapData);
        return usr;
    }
    
    /**
     * Drives one full synchronization: build settings, detect changes, apply them, optionally
     * delete orphaned target devices, and report results. Every step after the builder runs inside
     * one transaction on tranz, and any failure other than a license error marks that transaction
     * rollback-only before the exception leaves.
     */
    public static UnitSyncResults performTopologyUpdate(int nType, Map mapData)
            throws NmmOperationException, LicenseException
    {
        // Placeholder only; each builder returns the caller's map, or a fresh one, with all
        // settings filled in.
        Map mapSettings = new HashMap();
        UnitSyncResults usr = null;

        try
        {

	        // This first switch only picks the builder; the same nType is switched on again once
	        // the transaction is open.
	        switch (nType)
	        {
	            case TOPOLOGY_UPDATE_AUTO:
	                mapSettings = getAutoTopologyUpdateSettings(mapData);
	                break;
	            case TOPOLOGY_UPDATE_MANUAL:
	                mapSettings = getManualTopologyUpdateSettings(mapData);
	                break;
	            case TOPOLOGY_UPDATE_POWER_MANAGEMENT:
	                mapSettings = getPowerConnSettings(mapData);
	                break;
	            // An unknown mode is rejected before any detection work; the general catch below
	            // turns this exception into a message-less NmmOperationException.
	            default:
	            {
	                String szMsg = "Unable to get settings to perform unit synchronization operation";
	                DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
	                throw new NmmOperationException(szMsg);
	            }
	        }

	        if (mapSettings != null)
	        {                                                          
				// The transaction is opened only here, after the settings exist, and ended in the
				// finally block on every exit.
				tranz.begin();                                          
				
	            Unit unit = (Unit) mapSettings.get("unitInDatabase");
	            DiscoveredUnit du = (DiscoveredUnit) mapSettings
	                    .get("discoveredUnit");
	
	            // get DB connected ports to be synchronized
	            List listConnToSync = UnitSyncConnPathHelper.getDBConnectionsToSync(tranz, unit);
	
	            // Detection phase: the chosen method records DetectedChange entries in the
	            // settings map, and the database writes done by this class happen afterwards in
	            // syncUnitConnectionsInDB.
	            switch (nType)
	            {
	                case TOPOLOGY_UPDATE_AUTO:
	                    updateAutoTopologyChanges(tranz, mapSettings, unit, du);
	                    break;
	                case TOPOLOGY_UPDATE_MANUAL:
	                    updateManualTopologyChanges(tranz, mapSettings, unit, du);
	                    break;
	                case TOPOLOGY_UPDATE_POWER_MANAGEMENT:
	                    updatePowerConnChanges(tranz, mapSettings, unit, du);
	                    break;
	                default:
	                {
	                    String szMsg = "Unable to update topology connection changes in the DSView database";
	                    DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
	                    throw new NmmOperationException(szMsg);
	                }
	            }
	
	            // synchronize Unit connection changes
	            syncUnitConnectionsInDB(tranz, mapSettings, unit, du);
	
	            // Each builder stores this flag as a Boolean; the cast and unboxing rely on that.
	            boolean bDeleteTdsWithoutConnOption = ((Boolean) mapSettings
	                    .get("deleteTdsWithoutConnOption")).booleanValue();
	
	            // Orphan clean-up: the connections due to sync before any change, and the list
	            // actually removed by syncUnitConnectionsInDB (stored back under
	            // "connectionsToRemove"), are handed to UnitHelper to find target devices with no
	            // connection left. Those are deleted, logged, and merged into "deletedUnits" so
	            // updateUnitSyncResults reports them.
	            if (bDeleteTdsWithoutConnOption)
	            {
	                // get the connections which have been removed from DSView database
	                List listConnToRemove = (List) mapSettings.get("connectionsToRemove");
	
	                // get TDs which have no connected ports after synchronization
	                List listUnitsToDelete = UnitHelper.getTargetDevicesWithoutConn(tranz,
	                        listConnToSync, listConnToRemove);
	
	                // delete the TDs
	                List listTdsDeleted = new ArrayList();
	
	                // The empty list passed in is what gets logged and merged into the reported
	                // deletions afterwards.
	                UnitHelper.deleteTargetDevices(tranz, listUnitsToDelete, listTdsDeleted);
	
	                // log event to notify user that units were deleted
	                UnitHelper.logUnitDeletedEvent(listTdsDeleted, false);
	
	                // update list of deleted units returned by UnitSync
	                List listUnitsDeleted = (List) mapSettings.get("deletedUnits");
	                // Every builder in this class puts this list, so the merge normally runs; a
	                // null entry just leaves the deleted target devices out of the results.
	                if (listUnitsDeleted != null)
	                {
	                    listUnitsDeleted.addAll(listTdsDeleted);
	                }
	            }
	
	            // display the unit connections to debug trace output
	            if (m_bIsDebugUnitConn)
	            {
	                UnitSyncDebugHelper.displayUnitConnections(tranz, mapSettings);
	            }
	
	            // update the UnitSync results with related detected changes
	            usr = updateUnitSyncResults(mapSettings);
	        }
		}
        catch(LicenseException le)
        {
        	// LicenseException is rethrown as is; this catch must stay ahead of the general one,
        	// which would otherwise wrap it.
        	throw le;
        }
        catch (Exception ex)
        {
            // Any other failure marks the transaction rollback-only and is replaced by an
            // NmmOperationException without the original cause or message.
            if (tranz != null)
                tranz.setRollbackOnly();
            throw new NmmOperationException();
        }
		finally
		{
			// Ends the transaction on every exit, including the rollback path.
			if (tranz != null)
				tranz.end();
		}
        
        // Null only when the builder gave no settings or the results object was missing from them.
        return usr;
    }
    
    /**
     * Runs only the power-connection detection for the appliance port in mapData and returns the
     * per-port change map, without applying changes, deleting orphaned target devices or building
     * results. The transaction manager used is the "databaseConnection" setting, which the builder
     * sets to the injected tranz; any failure is turned into ExceptionRequestFailed.
     */
    public static Map getPowerConnChanges(Map mapData) throws ExceptionRequestFailed
    {
    	TransactionManager tzm = null;
        Map mapSettings = new HashMap();
        // Returned empty when the builder gives no settings.
        Map mapUnitConnChanges = new HashMap();

        try
        {
	        mapSettings = getPowerConnSettings(mapData);
	
	        if (mapSettings != null)
	        {
				tranz.begin();
				
				tzm = (TransactionManager) mapSettings.get("databaseConnection");
	            Unit unit = (Unit) mapSettings.get("unitInDatabase");
	            DiscoveredUnit du = (DiscoveredUnit) mapSettings.get("discoveredUnit");
	
	            // get DB connected ports to be synchronized
	            UnitSyncConnPathHelper.getDBConnectionsToSync(tzm, unit);
	            
	            // Requires a "port" in mapData; without it ExceptionRequestFailed is thrown and
	            // rethrown from the catch below.
	            updatePowerConnChanges(tzm, mapSettings, unit, du);
	            
	            // display the unit connections to debug trace output
	            if (m_bIsDebugUnitConn)
	            {
	                UnitSyncDebugHelper.displayUnitConnections(tzm, mapSettings);
	            }
	            
	            // The TreeMap created by getPowerConnSettings, keyed by appliance port, now
	            // holding the DetectedChange lists recorded above.
	            mapUnitConnChanges = (Map)UnitSyncConnPathHelper.getSetting(mapSettings, "unitConnectionChanges");
	        }
		}
        catch (Exception ex)
        {
            // Rollback is marked only once tzm has been read from the settings; a failure inside
            // the builder reaches this point with tzm still null.
            if (tzm != null)
                tranz.setRollbackOnly();
            throw new ExceptionRequestFailed();
        }
        finally
        {
			if (tzm != null)
				tranz.end();
        }

        return mapUnitConnChanges;
    }
    
    /**
     * Builds settings for the auto mode. The caller's map is filled in place and returned, so its
     * "unitInDatabase" and "discoveredUnit" entries are read and stored back unchanged; every
     * option flag comes from the global unit-sync settings rather than from mapData.
     */
    private static Map getAutoTopologyUpdateSettings(Map mapData) throws SQLException
    {
    	Map mapSettings = (mapData != null ? mapData : new HashMap());

    	Unit unit = (Unit)mapData.get("unitInDatabase");
    	mapSettings.put("unitInDatabase", unit);

    	DiscoveredUnit du = (DiscoveredUnit)mapData.get("discoveredUnit");
    	mapSettings.put("discoveredUnit", du);
    	
    	mapSettings.put("databaseConnection", tranz);
    	
    	// Boolean objects are stored because later steps cast these entries to Boolean and unbox
    	// them.
    	Boolean bOption = new Boolean(UnitSyncGlobalSettingsHelper.isAutoTopologyUpdateEnabled());
    	mapSettings.put("autoTopologyUpdateOption", bOption);
    	
    	bOption = new Boolean(UnitSyncGlobalSettingsHelper.isAutoTopologyMergeTdsEnabled());
    	mapSettings.put("mergeTdsSameNameOption", bOption);
    	
    	bOption = new Boolean(UnitSyncGlobalSettingsHelper.isAutoTopologyDeleteTdsEnabled());
    	mapSettings.put("deleteTdsWithoutConnOption", bOption);
    	
    	bOption = new Boolean(UnitSyncGlobalSettingsHelper.isAutoTopologyAddTdNewConnEnabled());
    	mapSettings.put("addTdNewConnOption", bOption);
    	
    	// Maps each connection-type name in the comma-separated list from
    	// GlobalSettingsHelper.getConnTypes to its own enabled flag; a list "A,B" gives keys A and
    	// B. getConnTypesDoNotAddTds later turns the false entries into database type values.
    	Map mapConnTypes = new HashMap();
    	List listConnTypeSettings = UnitSyncGlobalSettingsHelper.getAutoTopologyUpdateConnTypeSettings();
    	String szConnTypes = GlobalSettingsHelper.getConnTypes(listConnTypeSettings);
        StringTokenizer st = new StringTokenizer(szConnTypes, ",");
        while (st.hasMoreTokens()) 
        {
        	String szConnType = st.nextToken();
        	bOption = new Boolean(UnitSyncGlobalSettingsHelper.isAutoTopologyUpdateConnTypeEnabled(szConnType));
        	mapConnTypes.put(szConnType, bOption);
        }
    	mapSettings.put("addTdConnTypeOption", mapConnTypes);
        
    	// Per-port change lists, ordered by UnitHelper.IntegerComparator; detection methods append
    	// to them through UnitSyncConnPathHelper and syncUnitConnectionsInDB reads every value as
    	// a List of DetectedChange.
    	Map unitConnectionChanges = new TreeMap(new UnitHelper.IntegerComparator());
    	mapSettings.put("unitConnectionChanges", unitConnectionChanges);
    	
    	// Filled by updateUnitSyncResults at the end of performTopologyUpdate.
    	UnitSyncResults usr = new UnitSyncResults();
    	mapSettings.put("unitSyncResults", usr);
    	
    	// Empty lists the apply step fills; syncUnitConnectionsInDB later replaces
    	// "connectionsToRemove" with the list it actually removed.
    	List listConnToRemove = new ArrayList();
    	mapSettings.put("connectionsToRemove", listConnToRemove);
    	
    	List listUnitsDeleted = new ArrayList();
    	mapSettings.put("deletedUnits", listUnitsDeleted);
    	
    	List listUnitsAdded = new ArrayList();
    	mapSettings.put("addedUnits", listUnitsAdded);

    	List listConnsDeleted = new ArrayList();
    	mapSettings.put("deletedConnections", listConnsDeleted);
    	
    	List listConnsAdded = new ArrayList();
    	mapSettings.put("addedConnections", listConnsAdded);
    	
        // Auto mode never includes PMD connections and never removes offline ones;
        // updateAutoTopologyChanges also runs no offline-connection pass.
        bOption = Boolean.FALSE;
        mapSettings.put("includePmdConnections", bOption);

        bOption = Boolean.FALSE;
        mapSettings.put("removeOfflineConnOption", bOption);

        return mapSettings;
    }
    
    /**
     * Builds settings for the manual mode from caller-supplied options, each read through
     * getUnitSyncOption so an absent or unreadable value falls back to its default. The stored
     * unit, the discovered unit and the injected transaction manager are required and checked in
     * that order.
     */
    private static Map getManualTopologyUpdateSettings(Map mapData)
            throws NmmOperationException, SQLException
    {
    	Map mapSettings = (mapData != null ? mapData : new HashMap());
    	
    	// A missing or unreadable value comes back as null and stops the run with an
    	// NmmOperationException naming the problem.
    	Unit unit = (Unit)getUnitSyncOption(mapData, "unitInDatabase", null);
    	if (unit == null)
    	{
            String szMsg = "The unit from DSView "
                    + "database is required to perform unit synchronization";
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
    	}
    	mapSettings.put("unitInDatabase", unit);

    	DiscoveredUnit du = (DiscoveredUnit)getUnitSyncOption(mapData, "discoveredUnit", null);
    	if (du == null)
    	{
            String szMsg = "The discovered unit information is required "
                    + "to perform unit synchronization: unit=" + unit.getName();
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
    	}
    	mapSettings.put("discoveredUnit", du);
    	
    	// Checked here, while the auto and power builders store tranz without checking it.
    	if (tranz == null)
    	{
            String szMsg = "A connection in the DSView "
                    + "database is required to perform unit synchronization: unit=" + unit.getName();
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new NmmOperationException(szMsg);
    	}
    	mapSettings.put("databaseConnection", tranz);
    	
        // These flags default to false, so a caller that passes only the unit pair gets no offline
        // removal, no merging of same-name target devices and no orphan deletion.
        Boolean bOption = (Boolean)getUnitSyncOption(mapData, "removeOfflineConnOption", 
        		Boolean.FALSE);
        mapSettings.put("removeOfflineConnOption", bOption);

    	bOption = (Boolean)getUnitSyncOption(mapData, "mergeTdsSameNameOption", 
    			Boolean.FALSE);
    	mapSettings.put("mergeTdsSameNameOption", bOption);
    	
    	bOption = (Boolean)getUnitSyncOption(mapData, "deleteTdsWithoutConnOption", 
    			Boolean.FALSE);
    	mapSettings.put("deleteTdsWithoutConnOption", bOption);
    	
    	// add new TD connections when the option is true
    	mapSettings.put("addTdNewConnOption", Boolean.TRUE);
    	
    	bOption = (Boolean)getUnitSyncOption(mapData, "includePmdConnections", 
    			Boolean.FALSE);
        mapSettings.put("includePmdConnections", bOption);
    	
    	// The default is an empty map, which makes getConnTypesDoNotAddTds return an empty list,
    	// so default-named target devices are considered for every connection type.
    	Map mapConnTypesOption = (Map)getUnitSyncOption(mapData, "addTdConnTypeOption",
    			new HashMap());
    	mapSettings.put("addTdConnTypeOption", mapConnTypesOption);
    	    	
    	// Optional; when null, updateManualTopologyChanges processes every appliance port.
    	Integer nPort = (Integer)getUnitSyncOption(mapData, "port", null);
    	mapSettings.put("port", nPort);
    	
    	// Manual runs are never treated as auto, so the cascade-switch type skip rules in the
    	// detection methods do not apply.
    	mapSettings.put("autoTopologyUpdateOption", Boolean.FALSE);
    	
    	Map unitConnectionChanges = new TreeMap(new UnitHelper.IntegerComparator());
    	mapSettings.put("unitConnectionChanges", unitConnectionChanges);
    	
    	UnitSyncResults usr = new UnitSyncResults();
    	mapSettings.put("unitSyncResults", usr);
    	
    	List listConnToRemove = new ArrayList();
    	mapSettings.put("connectionsToRemove", listConnToRemove);
    	
    	List listUnitsDeleted = new ArrayList();
    	mapSettings.put("deletedUnits", listUnitsDeleted);
    	
    	List listUnitsAdded = new ArrayList();
    	mapSettings.put("addedUnits", listUnitsAdded);

    	List listConnsDeleted = new ArrayList();
    	mapSettings.put("deletedConnections", listConnsDeleted);
    	
    	List listConnsAdded = new ArrayList();
    	mapSettings.put("addedConnections", listConnsAdded);
    	
    	return mapSettings;
    }

    /**
     * Builds settings for the power-management mode. Like the auto builder it takes the unit pair
     * straight from mapData without checks, while the option flags and the port are read through
     * getUnitSyncOption with defaults.
     */
    private static Map getPowerConnSettings(Map mapData)
            throws SQLException
    {
    	Map mapSettings = (mapData != null ? mapData : new HashMap());
    	
    	Unit unit = (Unit)mapData.get("unitInDatabase");
    	mapSettings.put("unitInDatabase", unit);

    	DiscoveredUnit du = (DiscoveredUnit)mapData.get("discoveredUnit");
    	mapSettings.put("discoveredUnit", du);
    	
    	mapSettings.put("databaseConnection", tranz);
    	
    	// updatePowerConnChanges throws ExceptionRequestFailed when this ends up null.
    	Integer nPort = (Integer)getUnitSyncOption(mapData, "port", null);
    	mapSettings.put("port", nPort);
    	
        Boolean bOption = (Boolean)getUnitSyncOption(mapData, "removeOfflineConnOption", 
        		Boolean.FALSE);
        mapSettings.put("removeOfflineConnOption", bOption);

    	bOption = (Boolean)getUnitSyncOption(mapData, "mergeTdsSameNameOption", 
    			Boolean.FALSE);
    	mapSettings.put("mergeTdsSameNameOption", bOption);
    	
    	bOption = (Boolean)getUnitSyncOption(mapData, "deleteTdsWithoutConnOption", 
    			Boolean.FALSE);
    	mapSettings.put("deleteTdsWithoutConnOption", bOption);
    	
    	Map mapConnTypesOption = (Map)getUnitSyncOption(mapData, "addTdConnTypeOption",
    			new HashMap());
    	// With no type map given, one is built that is keyed by each type's display value. Only
    	// type 3 takes its flag from "avctPower", and every other type is false.
    	if (mapConnTypesOption.isEmpty())
    	{
    		// enable AVCT Power Management connection type only
    		List listAllConnTypeSettings = GlobalSettingsHelper.getConnTypeSettings();
			// Walks every configured connection type, so the built map holds one key per display
			// value.
			Iterator iter = listAllConnTypeSettings.iterator();
			while (iter.hasNext())
			{
				ConnTypeSetting cts = (ConnTypeSetting)iter.next();
				int nDbaseValue = cts.getDbaseValue();
				if (nDbaseValue == 3)
				{
					// The flag is taken straight from mapData's "avctPower" entry, with no default
					// applied.
					bOption = (Boolean)mapData.get("avctPower");
					mapConnTypesOption.put(cts.getDisplayValue(), bOption);
				}
				else
				{
					mapConnTypesOption.put(cts.getDisplayValue(), Boolean.FALSE);
				}
			}
    	}    	    
        
    	mapSettings.put("addTdConnTypeOption", mapConnTypesOption);

    	// Unlike the manual mode, the auto flag follows the global setting here, so the auto-mode
    	// cascade-switch skip rules apply whenever auto topology update is enabled.
    	bOption = new Boolean(UnitSyncGlobalSettingsHelper.isAutoTopologyUpdateEnabled());
    	mapSettings.put("autoTopologyUpdateOption", bOption);
    	
    	Map unitConnectionChanges = new TreeMap(new UnitHelper.IntegerComparator());
    	mapSettings.put("unitConnectionChanges", unitConnectionChanges);
    	
    	UnitSyncResults usr = new UnitSyncResults();
    	mapSettings.put("unitSyncResults", usr);
    	
    	// No "deletedConnections" or "addedConnections" list is put here, so unless the caller's
    	// map already has them, connection deletions are not recorded and updateUnitSyncResults
    	// reports only unit results.
    	List listUnitsDeleted = new ArrayList();
    	mapSettings.put("deletedUnits", listUnitsDeleted);
    	
    	List listUnitsAdded = new ArrayList();
    	mapSettings.put("addedUnits", listUnitsAdded);
    	
    	List listConnsToRemove = new ArrayList();
    	mapSettings.put("connectionsToRemove", listConnsToRemove);
    	
        // PMD connections are included in this mode; updatePowerConnChanges also records offline
        // SPC and PMD changes.
        bOption = Boolean.TRUE;
        mapSettings.put("includePmdConnections", bOption);
        
    	// add new TD connections when the option is true
    	mapSettings.put("addTdNewConnOption", Boolean.TRUE);
    	
    	return mapSettings;
    }

    
    /**
     * Returns mapData's value for szOption re-read through MapHelper with the runtime class of the
     * stored value, or oDefaultValue when the key is absent, the re-read throws, or it yields
     * null. For example, an absent "port" gives null and a stored Boolean.TRUE for
     * "mergeTdsSameNameOption" gives TRUE. mapData must not be null.
     */
    private static Object getUnitSyncOption(Map mapData, String szOption, Object oDefaultValue)
    {    
    	Object oMapValue = mapData.get(szOption);
    	if (oMapValue == null)
    	{
    		return oDefaultValue;
    	}
    	
    	// The stored value's own class is passed as the target type.
    	Class c = oMapValue.getClass();
    	Object oValue = oDefaultValue;
		try 
		{
			oValue = MapHelper.getMapValueAsObject(mapData, c, szOption);
		} 
		catch (Exception ex) 
		{
			oValue = null;
		}
    	if (oValue == null)
    	{
    		return oDefaultValue;
    	}
    		
    	return oValue;
    }
        
    
    /**
     * Auto-mode detection over all appliance ports: device-type changes first, then removals with
     * their RIP removals, then additions with target-device and RIP additions. Each pass compares
     * the stored and discovered connection paths and appends DetectedChange entries to the
     * settings; no offline-connection pass runs in this mode.
     */
    private static void updateAutoTopologyChanges(TransactionManager tzm, Map mapSettings, Unit unit,
            DiscoveredUnit du) throws NmmOperationException, ExceptionRequestFailed, SQLException
    {
        Map mapDBConnPaths = UnitSyncConnPathHelper.getDBConnectionPaths(tzm, unit);
        Map mapDiscoveredConnPaths = UnitSyncConnPathHelper.getDiscoveredConnectionPaths(du);

        // Keyed by appliance port; each value maps path ids to ConnectionChange objects, which
        // updateDeviceTypeChanges reads.
        Map mapModifiedDeviceTypes = UnitSyncConnPathHelper.getModifiedDeviceTypes(tzm, mapDBConnPaths,
                mapDiscoveredConnPaths);
        Iterator iter = mapModifiedDeviceTypes.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            Integer nPort = (Integer) me.getKey();
            Map mapDeviceTypeChanges = (Map) me.getValue();

            updateDeviceTypeChanges(mapSettings, nPort, mapDeviceTypeChanges);
        }

        // Per-port maps of paths to remove; both removal passes read the same entries for a port.
        Map mapConnPathsToRemove = UnitSyncConnPathHelper.getConnectionsToRemove(tzm, mapDBConnPaths,
                mapDiscoveredConnPaths);
        Iterator iter1 = mapConnPathsToRemove.entrySet().iterator();
        while (iter1.hasNext())
        {
            Map.Entry me = (Map.Entry) iter1.next();
            Integer nPort = (Integer) me.getKey();
            Map mapPortsInPath = (Map) me.getValue();

            updateRemoveConnectionChanges(tzm, mapSettings, nPort, mapPortsInPath);
            updateRemoveRipChanges(tzm, mapSettings, nPort, mapPortsInPath);
        }

        // Each port's additions feed three passes in this order, all reading the same map and only
        // appending changes.
        Map mapConnPathsToAdd = UnitSyncConnPathHelper.getConnectionsToAdd(tzm, mapDBConnPaths,
                mapDiscoveredConnPaths);
        Iterator iter2 = mapConnPathsToAdd.entrySet().iterator();
        while (iter2.hasNext())
        {
            Map.Entry me = (Map.Entry) iter2.next();
            Integer nPort = (Integer) me.getKey();
            Map mapPortsInPath = (Map) me.getValue();

            updateAddConnectionChanges(tzm, mapSettings, nPort, mapPortsInPath);
            updateAddTargetDeviceChanges(tzm, mapSettings, nPort, mapPortsInPath);
            updateAddRipChanges(tzm, mapSettings, nPort, mapPortsInPath);
        }
    }

    /**
     * Manual-mode detection: the same three passes as the auto mode plus a fourth for connections
     * the scan reports as offline, all limited to one appliance port when the settings carry a
     * "port".
     */
    private static void updateManualTopologyChanges(TransactionManager tzm, Map mapSettings, Unit unit,
            DiscoveredUnit du) throws NmmOperationException, ExceptionRequestFailed, SQLException
     {
        // when an appliance port is given, only changes on that port are processed
        Integer nAppliancePort = (Integer) mapSettings.get("port");

        Map mapDBConnPaths = UnitSyncConnPathHelper.getDBConnectionPaths(tzm, unit);
        Map mapDiscoveredConnPaths = UnitSyncConnPathHelper.getDiscoveredConnectionPaths(du);

        Map mapModifiedDeviceTypes = UnitSyncConnPathHelper.getModifiedDeviceTypes(tzm, mapDBConnPaths,
                mapDiscoveredConnPaths);
        Iterator iter = mapModifiedDeviceTypes.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            Integer nPort = (Integer) me.getKey();
            Map mapDeviceTypeChanges = (Map) me.getValue();

            // Skips entries for other ports when a port is set. compareTo compares values, so a
            // set port 3 matches an entry for port 3 even from a different Integer object, while
            // an entry for port 5 is skipped; with no port every entry is kept.
            if (nAppliancePort != null && (nAppliancePort == null || nAppliancePort.compareTo(nPort) != 0))
                continue;
            
            updateDeviceTypeChanges(mapSettings, nPort, mapDeviceTypeChanges);
        }

        Map mapConnPathsToRemove = UnitSyncConnPathHelper.getConnectionsToRemove(tzm,
                mapDBConnPaths, mapDiscoveredConnPaths);
        Iterator iter1 = mapConnPathsToRemove.entrySet().iterator();
        while (iter1.hasNext())
        {
            Map.Entry me = (Map.Entry) iter1.next();
            Integer nPort = (Integer) me.getKey();
            Map mapPortsInPath = (Map) me.getValue();

            if (nAppliancePort != null && (nAppliancePort == null || nAppliancePort.compareTo(nPort) != 0))
                continue;
            
            updateRemoveConnectionChanges(tzm, mapSettings, nPort, mapPortsInPath);
            updateRemoveRipChanges(tzm, mapSettings, nPort, mapPortsInPath);
        }

        Map mapConnPathsToAdd = UnitSyncConnPathHelper.getConnectionsToAdd(tzm, mapDBConnPaths, mapDiscoveredConnPaths);
        Iterator iter2 = mapConnPathsToAdd.entrySet().iterator();
        while (iter2.hasNext())
        {
            Map.Entry me = (Map.Entry) iter2.next();
            Integer nPort = (Integer) me.getKey();
            Map mapPortsInPath = (Map) me.getValue();

            if (nAppliancePort != null && (nAppliancePort == null || nAppliancePort.compareTo(nPort) != 0))
                continue;
            
            updateAddConnectionChanges(tzm, mapSettings, nPort, mapPortsInPath);
            updateAddTargetDeviceChanges(tzm, mapSettings, nPort, mapPortsInPath);
            updateAddRipChanges(tzm, mapSettings, nPort, mapPortsInPath);
        }
        
        // detect connections which are offline after UnitSync scan 
        Map mapConnPathsOfflineConn = UnitSyncConnPathHelper.getOfflineConnections(tzm, mapDBConnPaths, 
        		mapDiscoveredConnPaths);
        Trace.logInfo(TRACE_CONTEXT, "mapConnPathsOfflineConn:"+mapConnPathsOfflineConn.size());
        // Each port's offline entries go through four passes; which of them record a change
        // depends on the connection kind and on "removeOfflineConnOption".
        Iterator iter3 = mapConnPathsOfflineConn.entrySet().iterator();
        while (iter3.hasNext())
        {
            Map.Entry me = (Map.Entry) iter3.next();
            Integer nPort = (Integer) me.getKey();
            Map mapOffLineConn = (Map) me.getValue();
        
            if (nAppliancePort != null && (nAppliancePort == null || nAppliancePort.compareTo(nPort) != 0))
                continue;
            Trace.logInfo(TRACE_CONTEXT, "nPort:"+nPort);
            updateOfflineSPCChanges(mapSettings, nPort, mapOffLineConn);
            updateOfflinePMDChanges(mapSettings, nPort, mapOffLineConn);
            updateOfflineRIPChanges(mapSettings, nPort, mapOffLineConn);
            updateOfflineCascadeSwitchChanges(tzm, mapSettings, nPort, mapOffLineConn);
        }
     }

    /**
     * Power-mode detection for exactly one appliance port, which must be set. It records
     * device-type changes, removals without the RIP removal pass, additions without the RIP
     * addition pass, and offline SPC and PMD changes only.
     */
    private static void updatePowerConnChanges(TransactionManager tzm, Map mapSettings, Unit unit,
            DiscoveredUnit du) throws NmmOperationException, ExceptionRequestFailed, SQLException
    {
        // only changes on this appliance port are processed
        Integer nAppliancePort = (Integer) mapSettings.get("port");
    	// Without a port there is nothing to filter on, so the request fails.
    	if(nAppliancePort == null)
    	{
    		throw new ExceptionRequestFailed();
    	}

        Map mapDBConnPaths = UnitSyncConnPathHelper.getDBConnectionPaths(tzm, unit);
        Map mapDiscoveredConnPaths = UnitSyncConnPathHelper.getDiscoveredConnectionPaths(du);

        Map mapModifiedDeviceTypes = UnitSyncConnPathHelper.getModifiedDeviceTypes(tzm, mapDBConnPaths,
                mapDiscoveredConnPaths);
        Iterator iter = mapModifiedDeviceTypes.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            Integer nPort = (Integer) me.getKey();
            Map mapDeviceTypeChanges = (Map) me.getValue();

            // Only the configured port is processed; other ports' entries are ignored.
            if (nAppliancePort.compareTo(nPort) == 0)
                updateDeviceTypeChanges(mapSettings, nPort, mapDeviceTypeChanges);

        }

        Map mapConnPathsToRemove = UnitSyncConnPathHelper.getConnectionsToRemove(tzm,
                mapDBConnPaths, mapDiscoveredConnPaths);
        Iterator iter1 = mapConnPathsToRemove.entrySet().iterator();
        while (iter1.hasNext())
        {
            Map.Entry me = (Map.Entry) iter1.next();
            Integer nPort = (Integer) me.getKey();
            Map mapPortsInPath = (Map) me.getValue();

            if (nAppliancePort.compareTo(nPort) == 0)
            {
                updateRemoveConnectionChanges(tzm, mapSettings, nPort, mapPortsInPath);
            }

        }

        Map mapConnPathsToAdd = UnitSyncConnPathHelper.getConnectionsToAdd(tzm, mapDBConnPaths, mapDiscoveredConnPaths);
        Iterator iter2 = mapConnPathsToAdd.entrySet().iterator();
        while (iter2.hasNext())
        {
            Map.Entry me = (Map.Entry) iter2.next();
            Integer nPort = (Integer) me.getKey();
            Map mapPortsInPath = (Map) me.getValue();

            if (nAppliancePort.compareTo(nPort) == 0)
            {
                updateAddConnectionChanges(tzm, mapSettings, nPort, mapPortsInPath);
                updateAddTargetDeviceChanges(tzm, mapSettings, nPort, mapPortsInPath);
            }

        }
        // detect SPC and PMD connections which are offline after UnitSync scan 
        Map mapConnPathsOfflineConn = UnitSyncConnPathHelper.getOfflineConnections(tzm, mapDBConnPaths, 
        		mapDiscoveredConnPaths);
        Iterator iter3 = mapConnPathsOfflineConn.entrySet().iterator();
        while (iter3.hasNext())
        {
            Map.Entry me = (Map.Entry) iter3.next();
            Integer nPort = (Integer) me.getKey();
            Map mapOffLineConn = (Map) me.getValue();
        
            if (nAppliancePort.compareTo(nPort) == 0)
            {
                updateOfflineSPCChanges(mapSettings, nPort, mapOffLineConn);
                updateOfflinePMDChanges(mapSettings, nPort, mapOffLineConn);
            }
        }
     }

    /**
     * Applies the recorded changes. The per-port DetectedChange lists are first sorted by change
     * id into work lists, each kept free of duplicates with contains, and then applied in a fixed
     * order: removals, additions, device-type updates, RIP id updates, followed by the event logs.
     * It returns true whenever it finishes; failures arrive as exceptions.
     */
    private static boolean syncUnitConnectionsInDB(TransactionManager tzm, Map mapSettings,
            Unit unit, DiscoveredUnit du) throws SQLException, NmmOperationException, ExceptionRequestFailed, LicenseException
        {
		boolean bSuccess = false;
		
        List listConnToAdd = new ArrayList();
        List listConnToRemove = new ArrayList();
        List listToUpdateType = new ArrayList();
        List listToUpdateRip = new ArrayList();
        List listConnIdsOfOffline = new ArrayList();

        Map mapUnitConnChanges = (Map)UnitSyncConnPathHelper.getSetting(mapSettings, 
                "unitConnectionChanges");
        
        UnitSyncResults usr = 
            (UnitSyncResults)mapSettings.get("unitSyncResults");
        
        
        // sort the changes according to the type of synchronization operations
        Iterator iterMap = mapUnitConnChanges.entrySet().iterator();
        // Flattens every port's list; port order only affects the order inside each work list.
        while(iterMap.hasNext())
        {
            Map.Entry me = (Map.Entry)iterMap.next();
            Integer iPort = (Integer)me.getKey();
            List listDetectedChanges = (List)me.getValue();
                   
            Iterator iterChanges = listDetectedChanges.iterator();
            while(iterChanges.hasNext())
            {
                DetectedChange dcChange = (DetectedChange)iterChanges.next();
                
                // Change ids are stored as strings and parsed back here. Ids without a case, such
                // as the 107, 301, 302, 303 and 308 ids built in this class, lead to no database
                // action.
                int nDetectedChange = Integer.valueOf(dcChange.getId()).intValue();
                switch(nDetectedChange)
                {
                    // These addition ids carry the DiscoveredConnection as source object, which
                    // addUnitConnectionsToDB adds.
                    case 104:
                    case 105:
                    case 106:
                    {
                        DiscoveredConnection dcToAdd = (DiscoveredConnection)dcChange.getSourceObject();
                        if (!listConnToAdd.contains(dcToAdd))
                            listConnToAdd.add(dcToAdd);
                    }
                    break;
                    // Built by updateAddRipChanges with the ConnectionChange as destination
                    // object; updateRipsInDB copies the discovered id onto the stored connection.
                    case 108:
                    {
                        ConnectionChange ccUpdateRip = (ConnectionChange)dcChange.getDestObject();
                        if (ccUpdateRip != null && 
                                !listToUpdateRip.contains(ccUpdateRip))
                            listToUpdateRip.add(ccUpdateRip);
                    }
                    break;                 
                    // These ids carry a stored UnitConnection as destination object, which is
                    // removed. When the change's column text contains one of SELECTEDOFFLINETYPES,
                    // its connection id is also collected for the offline-removal event.
                    case 201:
                    case 202:
                    case 203:
                    {
                        UnitConnection ucToRemove = (UnitConnection)dcChange.getDestObject();
                        
                        if (isSelectedOfflineTypes(dcChange))
                        {
                            listConnIdsOfOffline.add(ucToRemove.getConnectionId());
                        }
                        
                        if (ucToRemove != null &&  
                                !listConnToRemove.contains(ucToRemove))
                            listConnToRemove.add(ucToRemove);
                    }
                    break;
                    // Offline RIP removal from updateOfflineRIPChanges, recorded only when
                    // removing offline connections is enabled.
                    case 304:
                    {
                        UnitConnection ucOfflineRip = (UnitConnection)dcChange.getDestObject();
                        
                        if (ucOfflineRip != null &&  
                                !listConnToRemove.contains(ucOfflineRip))
                            listConnToRemove.add(ucOfflineRip);                     
                    }
                    break;
                    // Offline SPC and PMD removals, recorded only with removal enabled; the 302
                    // and 303 ids recorded otherwise are informational and fall through the
                    // switch.
                    case 305:
                    case 306:                    
                    {
                        UnitConnection ucOfflineSpc = (UnitConnection)dcChange.getDestObject();
                        
                        if (isSelectedOfflineTypes(dcChange))
                        {
                            listConnIdsOfOffline.add(ucOfflineSpc.getConnectionId());
                        }
                        
                        if (ucOfflineSpc != null &&  
                                !listConnToRemove.contains(ucOfflineSpc))
                            listConnToRemove.add(ucOfflineSpc);                     
                    }
                    break;                    
                    // Offline cascade switch reached without a RIP module, from
                    // updateOfflineCascadeSwitchChanges.
                    case 307:
                    {
                        UnitConnection ucOfflineCascadeSwitchNoRip = (UnitConnection)dcChange.getDestObject();
                                                
                        if (ucOfflineCascadeSwitchNoRip != null &&  
                                !listConnToRemove.contains(ucOfflineCascadeSwitchNoRip))
                            listConnToRemove.add(ucOfflineCascadeSwitchNoRip);                     
                    }
                    break;   
                    // Device-type change from updateDeviceTypeChanges; updateUnitTypesInDB writes
                    // the discovered type.
                    case 501:
                    {
                        ConnectionChange ccDeviceType = (ConnectionChange)dcChange.getDestObject();
                        if (ccDeviceType != null && 
                                !listToUpdateType.contains(ccDeviceType))
                            listToUpdateType.add(ccDeviceType);
                    }
                    break;                
                }
            }          
        }

    	// Replaces the builder's empty list so performTopologyUpdate's orphan search sees exactly
    	// the connections removed here.
    	mapSettings.put("connectionsToRemove", listConnToRemove);
        
        // remove Unit connections from DSView database
        removeUnitConnectionsFromDB(tzm, listConnToRemove, mapSettings);
        
        //add new Unit connections to DSView database
        addUnitConnectionsToDB(tzm, mapSettings, unit, du, listConnToAdd);
        
        //update type for discovered KVM switches
        updateUnitTypesInDB(tzm, listToUpdateType);
        
        //update rip IDs
        updateRipsInDB(tzm, listToUpdateRip);

        //get lists of units added and deleted
        List listUnitsAdded = (List)mapSettings.get("addedUnits"); 
        // Both lists were filled by the remove and add steps above; the deleted list can still
        // grow in performTopologyUpdate's orphan clean-up, which logs those units separately.
        List listUnitsDeleted = (List)mapSettings.get("deletedUnits");
    
        //log events for offline connection removals for users to know and take necessary actions.
        UnitHelper.logOfflineConnectionRemovedEvent(unit, listConnToRemove, listConnIdsOfOffline);

        //log events to notify user that units were added
        UnitHelper.logUnitAddedEvent(listUnitsAdded);

        //log events to notify user that units were deleted
        UnitHelper.logUnitDeletedEvent(listUnitsDeleted, false);
        
        bSuccess = true;
        return bSuccess;
    }
    
    /**
     * True when the change's column text contains any SELECTEDOFFLINETYPES entry; a null change or
     * null columns give false.
     */
    private static boolean isSelectedOfflineTypes(DetectedChange dc)
    {
    	if (dc == null || dc.getColumns() == null)
    	{
    		return false;
    	}
    	
    	for (String selectedType : SELECTEDOFFLINETYPES)
    	{
    		if(dc.getColumns().contains(selectedType))
    		{
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Adds the newly discovered connections. They are grouped by the kind of user-side discovered
     * unit: cascade devices and controllers by unit name, everything else straight onto the
     * appliance. Each group is passed to UnitHelper.addConnections with the same option flags, the
     * same added-units list and one shared processedUnits set.
     */
    private static void addUnitConnectionsToDB(TransactionManager tzm, Map mapSettings, Unit unit,
            DiscoveredUnit du, List listConn) throws SQLException, NmmOperationException, ExceptionRequestFailed, LicenseException 
    {
        // specify if a default alpha-numeric string should be used as target device name
        boolean bDefaultTDName = true;

        // specify if TDs with same name should be merged to single TD
        boolean bAllowSameTDName = UnitSyncConnPathHelper.getBooleanSetting(
                mapSettings, "mergeTdsSameNameOption");

        // specify if new TD connections should be added to DSView database
        boolean bAddTdNewConn = UnitSyncConnPathHelper.getBooleanSetting(
                mapSettings, "addTdNewConnOption");
        
        // specify if KVM switches should be added to DSView database
        boolean bAddKvmSwitches = true;
        
        // specify if offline RIP module connections should be added to DSView database
        boolean bAddOfflineRips = false;            
        
        // Maps a stored cascade-device name to the discovered unit it now matches under another
        // name; used below to move that unit's connections to the stored name.
        Map mapRenamedUnits = UnitSyncConnPathHelper.getRenamedUnits(tzm, unit, du);
            
        // Groups keyed by user-side unit name; a list is created on the first connection for a
        // name and appended to afterwards.
        HashMap hmConnFromCascade = new HashMap();
        HashMap hmConnFromController = new HashMap();
        List listConnFromNonCascade = new ArrayList();
        // Shared by every addConnections call below, so all groups see the same set of processed
        // units.
        Set processedUnits = new HashSet();
        
        // specify connection types for which target devices should not be added 
        List listConnTypesDoNotAddTd = getConnTypesDoNotAddTds(mapSettings);
        
        // The manual and auto builders create both lists; the power builder creates "addedUnits"
        // but leaves "addedConnections" to the caller's map.
        List listUnitsAdded = (List)mapSettings.get("addedUnits");
        List listConnsAdded = (List)mapSettings.get("addedConnections");
        
        Iterator iterAdd = listConn.iterator();
        while(iterAdd.hasNext())
        {
            DiscoveredConnection dc = (DiscoveredConnection)iterAdd.next();
            DiscoveredUnit duUserSide = dc.getUserSideUnit();
            // Cascade devices are checked before controllers, so a unit reporting both goes to the
            // cascade group.
            if (duUserSide.isCascadeDevice())
            {
                String szName = duUserSide.getName();                
                List listCascadeConn = (List)hmConnFromCascade.get(szName);
                if (listCascadeConn == null)
                {
                    listCascadeConn = new ArrayList();
                    listCascadeConn.add(dc);
                    hmConnFromCascade.put(szName, listCascadeConn);
                }
                else
                {
                    listCascadeConn.add(dc);
                }
            }
            else if(duUserSide.isController())
            {
                String szName = duUserSide.getName();                
                List listControllerConn = (List)hmConnFromController.get(szName);
                if (listControllerConn == null)
                {
                    listControllerConn = new ArrayList();
                    listControllerConn.add(dc);
                    hmConnFromController.put(szName, listControllerConn);
                }
                else
                {
                    listControllerConn.add(dc);
                }
            }            
            else
            {
                listConnFromNonCascade.add(dc);                    
            }
        }
        
        // add new connections and TDs to appliance
        if (!listConnFromNonCascade.isEmpty())
        {
            // Connections not starting at a cascade device or controller are added to the
            // appliance unit itself and recorded in listConnsAdded.
            UnitHelper.addConnections(unit, listConnFromNonCascade.iterator(),
                tzm, listUnitsAdded, processedUnits, listConnTypesDoNotAddTd, new HashMap(),        
                bDefaultTDName, bAllowSameTDName, bAddKvmSwitches, bAddOfflineRips, bAddTdNewConn
                , true, null, listConnsAdded);
        }
        
        // for renamed cascade devices, move the new cascade connections to the
        // name in DSView and use that name when the discovered one is empty or default
        
        Iterator iterMap = mapRenamedUnits.entrySet().iterator();
        // The list is copied under the stored name but also stays under the discovered name; the
        // loop below adds a group only when its name finds a stored cascade device.
        while(iterMap.hasNext())
        {
            Map.Entry me = (Map.Entry)iterMap.next();
            String szDBName = (String)me.getKey();
            DiscoveredUnit duCascade = (DiscoveredUnit)me.getValue();
            
            List listCascadeConnToAdd = (List)hmConnFromCascade.get(duCascade.getName());
            if (listCascadeConnToAdd != null)
            {
                hmConnFromCascade.put(szDBName, listCascadeConnToAdd);
            }
            
            // The discovered unit takes the stored name when its own "name" property is missing,
            // empty or a default name, so a non-default discovered name wins over the stored one.
            String szDiscoveredName = duCascade.getProperty("name");
            if (szDiscoveredName == null || 
                    szDiscoveredName.length() == 0 ||
                    duCascade.isDefaultName())
                duCascade.setProperty("name", szDBName);                
        }
        
        // add new cascade connections to appliance
        Iterator iterMap1 = hmConnFromCascade.entrySet().iterator();
        while(iterMap1.hasNext())
        {       
            Map.Entry me = (Map.Entry)iterMap1.next();
            String szName = (String)me.getKey();
            List listCascadeConn = (List)me.getValue();
                        
            // Looks the unit up by exact name; groups whose name has no stored cascade device are
            // dropped.
            Unit unitCascade = 
                Unit.find(tzm, "m_szName = ?", new Object[]{new String(szName)});
            if (unitCascade != null &&
                    unitCascade.isCascadeDevice(tzm))
            {
                UnitHelper.addConnections(unitCascade, listCascadeConn.iterator(),
                    tzm, listUnitsAdded, processedUnits, listConnTypesDoNotAddTd, new HashMap(),        
                    bDefaultTDName, bAllowSameTDName, bAddKvmSwitches, bAddOfflineRips, bAddTdNewConn
                    , true, null, listConnsAdded);                
            }
        }
        
        // add new connections from controller to appliance
        Iterator iterMap2 = hmConnFromController.entrySet().iterator();
        while(iterMap2.hasNext())
        {       
            Map.Entry me = (Map.Entry)iterMap2.next();
            String szName = (String)me.getKey();
            List listControllerConn = (List)me.getValue();                        
            // Controller groups need a stored controller of that name; null is passed for the
            // added-connections list, so these connections do not reach the results.
            Unit unitController = 
                Unit.find(tzm, "m_szName = ?", new Object[]{new String(szName)});
            if (unitController != null && unitController.isController(tzm))
            {
                UnitHelper.addConnections(unitController, listControllerConn.iterator(),
                    tzm, listUnitsAdded, processedUnits, listConnTypesDoNotAddTd, new HashMap(),        
                    bDefaultTDName, bAllowSameTDName, bAddKvmSwitches, bAddOfflineRips, bAddTdNewConn
                    , true, null, null);                
            }
        }
    }

    /**
     * Writes discovered device types. Each unit is reloaded by oid so the update applies to the
     * current row, and units no longer stored are skipped.
     */
    private static void updateUnitTypesInDB(TransactionManager tzm, List listChanges)
            throws SQLException
    {
        Iterator iter = listChanges.iterator();
        while(iter.hasNext())
        {
            ConnectionChange cc = (ConnectionChange)iter.next();
            Unit unitToUpdate = cc.getUnit();
            cc.getDBProperty();
            String szDiscoveredType = cc.getDiscoveredProperty();
            
            unitToUpdate = Unit.find(tzm, unitToUpdate.getOid());
            if (unitToUpdate != null)
            {
                unitToUpdate.setType(szDiscoveredType);
                unitToUpdate.save(tzm);
            }
        }
    }
    
    /**
     * Copies each discovered RIP connection id onto the stored connection and saves it; changes
     * with no stored connection are skipped.
     */
    private static void updateRipsInDB(TransactionManager tzm, List listChanges) throws SQLException
    {
        Iterator iter = listChanges.iterator();
        while(iter.hasNext())
        {
            ConnectionChange cc = (ConnectionChange)iter.next();
            DiscoveredConnection dc = cc.getDiscoveredConnection();
            UnitConnection uc = cc.getUnitConnection();
            
            if (uc != null)
            {
                uc.setConnectionId(dc.getConnectionId());
                uc.save(tzm);
            }
        }        
    }
    
    /**
     * Deletes the connections chosen for removal and records them in "deletedConnections" when
     * that list exists. A connection whose target side is a cascade device, or a controller that
     * is not an appliance, takes that unit with it through UnitHelper.deleteUnit; with any other
     * target unit, connections of type 21 are kept; with no target unit the connection is simply
     * deleted.
     */
    private static void removeUnitConnectionsFromDB(TransactionManager tzm, List listConn, Map mapSettings)
    throws SQLException
    {
    	List listUnitsDeleted = (List)mapSettings.get("deletedUnits");
    	List listConnsDeleted = (List)mapSettings.get("deletedConnections");
    	
        Iterator iterRemove = listConn.iterator();
        while(iterRemove.hasNext())
        {
            UnitConnection uc = (UnitConnection)iterRemove.next();
            
            Unit unitTargetSide = uc.getTargetSideUnit(tzm);
            if (unitTargetSide != null)
            {
                if (unitTargetSide.isCascadeDevice(tzm) ||                        
                        (unitTargetSide.isController(tzm) &&                        
                                !unitTargetSide.isAppliance(tzm)))
                {
            		// target side is a cascade device or a controller that is not an appliance:
            		// remove the connection together with the unit
                    uc.delete(tzm);
                    
                    if(listConnsDeleted != null && 
                    		!listConnsDeleted.contains(uc))
                    {
                    	listConnsDeleted.add(uc);
                    }
                    
                    // Both result lists are handed on so the unit deletion can add to them.
                    UnitHelper.deleteUnit(unitTargetSide, tzm, false, listUnitsDeleted, listConnsDeleted);
                }
                else
                {
                    // With an ordinary target unit, connections of type 21 are left in place.
                    if (uc.getType() != 21)
                    {
                    	uc.delete(tzm);
                        
                        if(listConnsDeleted != null && 
                        		!listConnsDeleted.contains(uc))
                        {
                        	listConnsDeleted.add(uc);
                        }
                    }
                }            
            }
            else
            {
            	uc.delete(tzm);
	            
	            if(listConnsDeleted != null && 
	            		!listConnsDeleted.contains(uc))
	            {
	            	listConnsDeleted.add(uc);
	            }
            }
        }    
    }
    
    /**
     * Turns every disabled entry of "addTdConnTypeOption" into its database type value as a
     * string. For example {A=false, B=true}, with A stored as type 7, gives ["7"]; display names
     * with no configured type are dropped.
     */
    private static List getConnTypesDoNotAddTds(Map mapSettings)
    {
    	List listConnTypes = new ArrayList();
    	
    	Map mapConnTypes = (Map)mapSettings.get("addTdConnTypeOption");
    	Iterator iter = mapConnTypes.entrySet().iterator();
    	while (iter.hasNext())
    	{
    		Map.Entry me = (Map.Entry)iter.next();
    		String szConnType = (String)me.getKey();
    		Boolean bIsConnTypeEnabled = (Boolean)me.getValue();
    		// Unboxing expects every value in the option map to be a Boolean.
    		if (!bIsConnTypeEnabled.booleanValue())
    		{
    			String szDBConnType = getDBConnType(szConnType);
    			if (szDBConnType != null)
    			{
	    			listConnTypes.add(szDBConnType);
    			}
    		}
    	}
    	return listConnTypes;
    }
    
    /**
     * Finds the connection type whose display value equals szDisplayConnType and returns its
     * database value as a decimal string, or null when none matches. The string form matches the
     * "" + getConnectionType() comparison in updateAddTargetDeviceChanges.
     */
    private static String getDBConnType(String szDisplayConnType)
    {
    	List listAllConnTypeSettings = GlobalSettingsHelper.getConnTypeSettings();
		Iterator iter = listAllConnTypeSettings.iterator();
		while (iter.hasNext())
		{
			ConnTypeSetting cts = (ConnTypeSetting)iter.next();
			String szDisplayValue = cts.getDisplayValue();
			if (szDisplayValue.equals(szDisplayConnType))
			{
				String szDBValue = "" + cts.getDbaseValue();
				return szDBValue;
			}
		}		

		return null;
    }

    /**
     * Records a 501 change for each stored connection whose device type differs from the
     * discovered one. An entry counts only when a discovered unit exists, its connection is not
     * offline, and both type strings are non-empty; in auto mode a cascade KVM connection to a
     * cascade switch is skipped when both types are user-assignable cascade switch types.
     */
    private static void updateDeviceTypeChanges(Map mapSettings, Integer nPort, Map mapDeviceTypeChanges)
    throws SQLException
    {
    	boolean bAutoTopologyUpdate = ((Boolean)mapSettings.get("autoTopologyUpdateOption")).booleanValue();
    	
        Iterator iter = mapDeviceTypeChanges.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            String szMapId = (String)me.getKey();
            ConnectionChange cc = (ConnectionChange)me.getValue();
            DiscoveredConnectionPath dcp = cc.getDiscoveredConnectionPath();
            DiscoveredUnit du = cc.getDiscoveredUnit();
            cc.getUnit();    
            DiscoveredConnection dc = cc.getDiscoveredConnection();
            UnitConnection uc = cc.getUnitConnection();        
            String szDBType = cc.getDBProperty();
            String szDiscoveredType = cc.getDiscoveredProperty();

            if (du != null && 
                    (dc == null || !dc.isOfflineConnection()) &&
                        (szDBType.length() > 0) &&
                            (szDiscoveredType.length() > 0))
            {
            	// Changes for cascade switches are recorded but hidden from the user.
            	boolean bDisplayToUser = ((du.isCascadeSwitch() ? false : true));
            	
            	// Example: stored type "5" and discovered "6", both parsing to user-assignable
            	// cascade device types, give no change in auto mode; in manual mode the same pair
            	// is recorded.
            	if (bAutoTopologyUpdate && uc != null && uc.isCascadeKvmConnection() &&
            			du.isCascadeSwitch() &&
            				isCascadeSwitchTypeModifiable(szDBType) &&
            				    isCascadeSwitchTypeModifiable(szDiscoveredType))
            	{
            		continue;
            	}
            	
                String szConnPath = dcp.getDisplayNameMedium();
                String szChange = UnitSyncConnPathHelper.getModifiedDeviceTypeText(szDBType, szDiscoveredType, du);
                String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, dcp.getSegment(0)); 
                String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
                // The ConnectionChange goes in the destination slot, which syncUnitConnectionsInDB
                // reads for this id.
                int nChangeId = 501;
                if (nChangeId != -1)
                {
	                DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
	                        new Integer(nChangeId), nPort, szLabel, szColumns, cc, null, 1, true,
	                        bDisplayToUser);
	                UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
                }
            }
        }    
    }
    /**
     * Records offline cascade SPC connections: id 305, shown to the user, when
     * "removeOfflineConnOption" is true, otherwise id 302, hidden. Only 305 is acted on by
     * syncUnitConnectionsInDB, which removes the stored connection; both keep the stored and
     * discovered connections as destination and source objects.
     */
    private static void updateOfflineSPCChanges(Map mapSettings, Integer nPort, Map mapOfflineConn)
    {
        boolean bRemoveOfflineConn = UnitSyncConnPathHelper.getBooleanSetting(
                mapSettings, "removeOfflineConnOption");
    	Iterator iter = mapOfflineConn.entrySet().iterator();
    	while(iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            String szMapId = (String)me.getKey();
            ConnectionChange cc = (ConnectionChange)me.getValue();
            DiscoveredConnectionPath dcp = cc.getDiscoveredConnectionPath();     
            UnitConnection uc = cc.getUnitConnection();        
            DiscoveredConnection dc = cc.getDiscoveredConnection();
            // Entries that are not SPC connections are left to the other offline passes.
            boolean bIsSPCInConn = dc.isCascadeSpcConnection();
            if(bIsSPCInConn)
            {
    	
            	if (bRemoveOfflineConn)
                {
            			String szChange = UnitSyncConnPathHelper.getRemoveOfflineSPCChangeText(dc);
                        String szConnPath = dcp.getDisplayNameMedium();
                        String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, dcp.getSegment(0)); 
                        String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
                        int nChangeId = 305;
                        DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                                new Integer(dc.getConnectionType()), nPort, szLabel, szColumns, uc, dc, 1, true,
                                true);
                        UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
                        
                }
                else
                {
	    	            String szChange = UnitSyncConnPathHelper.getOfflineSPCChangeText(dc);
	                    String szConnPath = dcp.getDisplayNameMedium();
	                    String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, dcp.getSegment(0)); 
	                    String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
	                    int nChangeId = 302;
	                    DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
	                            new Integer(dc.getConnectionType()), nPort, szLabel, szColumns, uc, dc, 1, true,
	                            false);
	                    UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
                }
            }
        }
    }
    /**
     * Same scheme for offline cascade PMD connections: id 306, shown, when removal is enabled,
     * otherwise id 303, hidden; only 306 leads to a removal.
     */
    private static void updateOfflinePMDChanges(Map mapSettings, Integer nPort, Map mapOfflineConn)
    {
        boolean bRemoveOfflineConn = UnitSyncConnPathHelper.getBooleanSetting(
                mapSettings, "removeOfflineConnOption");
	
    	Iterator iter = mapOfflineConn.entrySet().iterator();
    	while(iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            String szMapId = (String)me.getKey();
            ConnectionChange cc = (ConnectionChange)me.getValue();
            DiscoveredConnectionPath dcp = cc.getDiscoveredConnectionPath();
            UnitConnection uc = cc.getUnitConnection();        
            DiscoveredConnection dc = cc.getDiscoveredConnection();
            boolean bIsPMDInConn = dc.isCascadePmdConnection();
            if(bIsPMDInConn)
            {
            
            	if (bRemoveOfflineConn)
                {
    	            String szChange = UnitSyncConnPathHelper.getRemoveOfflinePMDChangeText(dc);
                    String szConnPath = dcp.getDisplayNameMedium();
                    String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, dcp.getSegment(0)); 
                    String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
                    int nChangeId = 306;
                    
                    DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                            new Integer(dc.getConnectionType()), nPort, szLabel, szColumns, uc, dc, 1, true,
                            true);
                    UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
                }
                else
                {
    	            String szChange = UnitSyncConnPathHelper.getOfflinePMDChangeText(dc);
                    String szConnPath = dcp.getDisplayNameMedium();
                    String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, dcp.getSegment(0)); 
                    String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
                    int nChangeId = 303;
                    DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                            new Integer(dc.getConnectionType()), nPort, szLabel, szColumns, uc, dc, 1, true,
                            false);
                    UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
                }
            }
        }
    
    }
    /**
     * Records one addition change per new connection that needs syncing. Entries are skipped when
     * sync is not needed, for PMD connections when PMD is excluded, when a cascade link in the
     * path or the connection itself is offline, and in auto mode in the cases checked below. What
     * remains is labelled by kind: cascade and controller connections are shown with their path
     * cut after the user-side unit name, cascade-switch-to-device connections are hidden.
     */
    private static void updateAddConnectionChanges(TransactionManager tzm, Map mapSettings, Integer nPort,
            Map mapPortsInPath) throws SQLException
    {
       	// specify if PMD connections should be included
    	boolean bIncludePmdConn = ((Boolean)mapSettings.get("includePmdConnections")).booleanValue();
	
    	boolean bAutoTopologyUpdate = ((Boolean)mapSettings.get("autoTopologyUpdateOption")).booleanValue();
    	
        // Names of cascade devices this port's additions create; a cascade-switch-to-device
        // connection whose user side is one of them is not recorded.
        List listCascadeDevices = UnitSyncConnPathHelper.getCascadeDevicesToAdd(mapPortsInPath);        
        UnitSyncConnPathHelper.getControllerUnitsToAdd(mapPortsInPath);

        Iterator iter = mapPortsInPath.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            String szMapId = (String)me.getKey();
            ConnectionChange cc = (ConnectionChange)me.getValue();
            DiscoveredConnectionPath dcpToAdd = cc.getDiscoveredConnectionPath();     
            UnitConnection uc = cc.getUnitConnection();      
            DiscoveredConnection dcToAdd = cc.getDiscoveredConnection();
                        
            // ignore PMD connections unless the include option is true
            if (!UnitSyncConnPathHelper.isSyncNeeded(tzm, dcToAdd) || 
            		(!bIncludePmdConn && dcToAdd.isCascadePmdConnection()))
            	continue;

            if (UnitSyncConnPathHelper.isCascadeConnInDiscoveredConnPathOffline(dcpToAdd))
            	continue;

            if (dcToAdd.isOfflineConnection())
            	continue;
            
            // Auto-mode skips: a non-cascade stored connection without a target unit, and a
            // connection to or from a discovered cascade switch already stored as a cascade switch
            // whose discovered type is user-assignable.
            if (bAutoTopologyUpdate)
            {
            	if (uc != null && !uc.isCascadeConnection())
            	{
                    Unit unitTargetSide = uc.getTargetSideUnit();
                    if (unitTargetSide == null)
                    	continue;                    
            	}
            	
            	DiscoveredUnit duCascadeSwitch = null;
            	if (dcToAdd.isCascadeKvmConnection())
            	{
            		duCascadeSwitch = dcToAdd.getTargetSideUnit();
            	}
            	else if(UnitConnectionHelper.isConnFromCascadeSwitchToTargetDevice(dcToAdd))
            	{
            		duCascadeSwitch = dcToAdd.getUserSideUnit();
            	}
            	
            	if(duCascadeSwitch != null)
            	{
            		String szDiscoveredName = duCascadeSwitch.getName();
            		Unit unitDiscoveredCascadeDeviceInDB = Unit.find(tzm, 
                            "m_szName = ?", new Object[]{new String(szDiscoveredName)});
                    if (unitDiscoveredCascadeDeviceInDB != null && 
                            unitDiscoveredCascadeDeviceInDB.isCascadeSwitch(tzm))
                    {
                        String szDiscoveredType = duCascadeSwitch.getType();
                        if (isCascadeSwitchTypeModifiable(szDiscoveredType))
                                continue;
                    }
            	}            		
            }

                        
            boolean bDisplayToUser = false;
            
            if (dcToAdd.isCascadeConnection() || dcToAdd.isControllerConnection())
	        {
            	bDisplayToUser = true;
            	String szConnPath = dcpToAdd.getDisplayNameMedium();
            	
            	DiscoveredUnit duUserSide = dcToAdd.getUserSideUnit();
            	if (duUserSide != null)
	            {
		    	    String szUnitName = duUserSide.getName();
		    	    if (szUnitName != null)
		    	    {
		    	        int nUnitNameLen = szUnitName.length();
		    	        int nUnitNameIndex = szConnPath.indexOf(szUnitName);
		    	        if (nUnitNameIndex != -1)
		    	        {
		    	            // Cuts the displayed path after the unit name: with path "R/S/T" and
		    	            // unit "S", indexOf gives 2 and the length is 1, leaving "R/S". A name
		    	            // not found leaves the path whole.
		    	            szConnPath = szConnPath.substring(0, nUnitNameIndex+nUnitNameLen);
		    	        }
		    	    }
	            }
	            DiscoveredConnection dcUserSide = dcpToAdd.getUserSideSegment();
	            String szChange = UnitSyncConnPathHelper.getAddConnectionChangeText(dcUserSide);
	            String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, dcpToAdd.getSegment(0)); 
	            String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
	            // A result of -1 records nothing.
	            int nChangeId = UnitSyncConnPathHelper.getAddConnectionChangeId(dcToAdd);
	            if (nChangeId != -1)
                {
	            	DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
	                    new Integer(dcToAdd.getConnectionType()), nPort, szLabel, szColumns, null, dcToAdd, 1, true,
	                    bDisplayToUser);
	                UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
                }	            	
	        }
	        else
	        {
		        if (UnitConnectionHelper.isConnFromCascadeSwitchToTargetDevice(dcToAdd))
		        {		        
		            // update detected change list unless one of this is a cascaded device
		            bDisplayToUser = false;
		            DiscoveredUnit duUserSide = dcToAdd.getUserSideUnit();
		            if (duUserSide != null)
		    	    {            
		    	        String szDeviceName = duUserSide.getName();
		    	        if (szDeviceName != null && listCascadeDevices.contains(szDeviceName))
		    	        {
		    	            // there is cascaded connection to cascade device, don't add KVM connections
		    	            continue;
		    	        }
		    	    }
		                        
		            String szConnPath = dcpToAdd.getDisplayNameMedium();
		            String szChange = UnitSyncConnPathHelper.getAddConnectionChangeText(dcToAdd);
		            String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, dcpToAdd.getSegment(0)); 
		            String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
		            int nChangeId = UnitSyncConnPathHelper.getAddConnectionChangeId(dcToAdd);
		            if (nChangeId != -1)
	                {
		            	DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
		                    new Integer(dcToAdd.getConnectionType()), nPort, szLabel, szColumns, null, dcToAdd, 1, true,
		                    bDisplayToUser);
		                UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
	                }
	            }
		        else
		        {		        
		            // Every other new connection is recorded hidden.
		            String szConnPath = dcpToAdd.getDisplayNameMedium();
		            String szChange = UnitSyncConnPathHelper.getAddConnectionChangeText(dcToAdd);
		            String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, dcpToAdd.getSegment(0)); 
		            String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
		            int nChangeId = UnitSyncConnPathHelper.getAddConnectionChangeId(dcToAdd);
		            if (nChangeId != -1)
	                {
		            	DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
		                    new Integer(dcToAdd.getConnectionType()), nPort, szLabel, szColumns, null, dcToAdd, 1, true,
		                    bDisplayToUser);
		                UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
	                }
		        }            
	        }            
	    }
    }
    
    /**
     * Records changes for new target devices behind added connections, using the same skip rules
     * as updateAddConnectionChanges apart from the sync-needed check. A non-default-named device
     * is always considered, a default-named one only when its connection type is not on the
     * do-not-add list. It is recorded only when the stored connection has no target unit and new
     * target-device connections are enabled: as id 107 when no unit of that name is stored, or
     * with the addition id and rename text when a stored target device already has that name.
     */
    private static void updateAddTargetDeviceChanges(TransactionManager tzm, Map mapSettings, 
            Integer nPort, Map mapPortsInPath) throws SQLException
    {        
        // specify if TDs with same name should be merged to single TD
        boolean bAllowSameTDName = UnitSyncConnPathHelper.getBooleanSetting(
                mapSettings, "mergeTdsSameNameOption");
    	
        // specify if new TD connections should be added to DSView database
        boolean bAddTdNewConn = UnitSyncConnPathHelper.getBooleanSetting(
                mapSettings, "addTdNewConnOption");

        // specify if PMD connections should be included
    	boolean bIncludePmdConn = ((Boolean)mapSettings.get("includePmdConnections")).booleanValue();
	
    	boolean bAutoTopologyUpdate = ((Boolean)mapSettings.get("autoTopologyUpdateOption")).booleanValue();
    	
        List listConnTypesDoNotAddTds = getConnTypesDoNotAddTds(mapSettings);
        
        Iterator iter = mapPortsInPath.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            String szMapId = (String)me.getKey();
            ConnectionChange cc = (ConnectionChange)me.getValue();
            DiscoveredConnectionPath dcpToAdd = cc.getDiscoveredConnectionPath();     
            UnitConnection uc = cc.getUnitConnection();      
            DiscoveredConnection dcToAdd = cc.getDiscoveredConnection();
                        
            // ignore PMD connections unless the include option is true
            if (!bIncludePmdConn && dcToAdd.isCascadePmdConnection())
            	continue;

            if (UnitSyncConnPathHelper.isCascadeConnInDiscoveredConnPathOffline(dcpToAdd))
            	continue;

            if (dcToAdd.isOfflineConnection())
            	continue;
            
            if (bAutoTopologyUpdate)
            {
            	if (uc != null && !uc.isCascadeConnection())
            	{
                    Unit unitTargetSide = uc.getTargetSideUnit();
                    if (unitTargetSide == null)
                    	continue;
            	}                    
            	
            	DiscoveredUnit duCascadeSwitch = null;
            	if (dcToAdd.isCascadeKvmConnection())
            	{
            		duCascadeSwitch = dcToAdd.getTargetSideUnit();
            	}
            	else if(UnitConnectionHelper.isConnFromCascadeSwitchToTargetDevice(dcToAdd))
            	{
            		duCascadeSwitch = dcToAdd.getUserSideUnit();
            	}
            	
            	if(duCascadeSwitch != null)
            	{
            		String szDiscoveredName = duCascadeSwitch.getName();
            		Unit unitDiscoveredCascadeDeviceInDB = Unit.find(tzm, 
                            "m_szName = ?", new Object[]{new String(szDiscoveredName)});
                    if (unitDiscoveredCascadeDeviceInDB != null && 
                            unitDiscoveredCascadeDeviceInDB.isCascadeSwitch(tzm))
                    {
                        String szDiscoveredType = duCascadeSwitch.getType();
                        if (isCascadeSwitchTypeModifiable(szDiscoveredType))
                                continue;
                    }
            	}            		
            }

            
            // add new TD unless it is to be merge with another TD with same name
            DiscoveredUnit duTargetSide = dcToAdd.getTargetSideUnit();
            if (duTargetSide != null && duTargetSide.isTargetDevice())
            {
                boolean bDisplayToUser = true;
                
                if (UnitConnectionHelper.isConnFromCascadeSwitchToTargetDevice(dcToAdd))
                {
                    bDisplayToUser = false;
                }
            
                // Example: a default-named device on a connection of type 4 is dropped when "4" is
                // in listConnTypesDoNotAddTds, that is when its type is disabled in
                // "addTdConnTypeOption".
                boolean bIsDiscoveredTargetWithDefaultName = duTargetSide.isDefaultName();
                boolean bIsDiscoveredUnitToBeAdded = false;
                if (!bIsDiscoveredTargetWithDefaultName)
                {
                    bIsDiscoveredUnitToBeAdded = true;
                }
                else
                {
                    String szDiscoverdConnType = "" + dcToAdd.getConnectionType();
                    bIsDiscoveredUnitToBeAdded = !listConnTypesDoNotAddTds.contains(szDiscoverdConnType);
                }

                if (!bIsDiscoveredUnitToBeAdded)
                {
                    continue;
                }
                    
                // An existing stored target unit means the device is already known, so nothing is
                // recorded for it.
                Unit unitTargetSide = (uc != null ? uc.getTargetSideUnit(tzm) : null);
                if (unitTargetSide == null)
                {
                    bIsDiscoveredUnitToBeAdded = bAddTdNewConn;
                    if (bIsDiscoveredUnitToBeAdded)
                    {
                        String szUnitName = duTargetSide.getName();
                        Unit unitDiscoveredTargetDeviceInDB = Unit.find(tzm, 
                                "m_szName = ?", new Object[]{new String(szUnitName)});
                        // No stored unit by that name: recorded as a new device with id 107, which
                        // syncUnitConnectionsInDB has no case for.
                        if (unitDiscoveredTargetDeviceInDB == null)
                        {
                            String szConnPath = dcpToAdd.getDisplayNameMedium();
                            String szChange = UnitSyncConnPathHelper.getAddTargetDeviceChangeText(dcToAdd);
                            String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, dcpToAdd.getSegment(0)); 
                            String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
                            int nChangeId = 107;
                            DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                                    new Integer(dcToAdd.getConnectionType()), nPort, szLabel, szColumns, null, dcToAdd, 1, true,
                                    bDisplayToUser);
                            UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
                        }            
                        else
                        {
                            // A stored unit with the same name that is not a target device gets no
                            // change.
                            bIsDiscoveredUnitToBeAdded = unitDiscoveredTargetDeviceInDB.isTargetDevice(tzm);            
                            if (bIsDiscoveredUnitToBeAdded)
                            {
                                String szConnPath = dcpToAdd.getDisplayNameMedium();
                                String szChange = UnitSyncConnPathHelper.getRenameDeviceText(
                                        "", szUnitName, duTargetSide, bAllowSameTDName);
                                String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, dcpToAdd.getSegment(0)); 
                                String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
                                int nChangeId = UnitSyncConnPathHelper.getAddConnectionChangeId(dcToAdd);
                                if (nChangeId != -1)
                                {
	                                DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
	                                        new Integer(dcToAdd.getConnectionType()), nPort, szLabel, szColumns, null, dcToAdd, 1, true,
	                                        bDisplayToUser);
	                                UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
                                }
                            }
                        }
                    }                    
                }
            }
    	}
    }
    
    /**
     * Records id 108 for each RIP connection that needs syncing and is online, when no stored
     * connection exists or the stored one is a RIP connection with a different connection id,
     * compared ignoring case. The ConnectionChange is the destination object; updateRipsInDB later
     * copies the discovered id and does nothing when the stored connection is null.
     */
    private static void updateAddRipChanges(TransactionManager tzm, Map mapSettings, Integer nPort, Map mapPortsInPath)
    throws SQLException
    {
        // specify if a default alpha-numeric string should be used as target device name
        boolean bDefaultTDName = true;

        Iterator iter = mapPortsInPath.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            String szMapId = (String)me.getKey();
            ConnectionChange cc = (ConnectionChange)me.getValue();
            DiscoveredConnectionPath dcpToAdd = cc.getDiscoveredConnectionPath();     
            UnitConnection uc = cc.getUnitConnection();      
            DiscoveredConnection dc = cc.getDiscoveredConnection();

            boolean bAddRipToDB = false;
            boolean bDisplayToUser = true;
            if (dc.isRipInConnection())
            {
                if (!UnitSyncConnPathHelper.isSyncNeeded(tzm, dc) || dc.isOfflineConnection())
                	continue;

                if (UnitConnectionHelper.isConnFromCascadeSwitchToTargetDevice(dc))
                {
                    bDisplayToUser = false;
                }
                
                // Example: stored id "ab12" and discovered "AB12" match, so nothing is recorded;
                // "ab12" against "ab13" records 108.
                if ((uc == null) ||
                        (uc != null && uc.isRipInConnection() && 
                                !dc.getConnectionId()
                                .equalsIgnoreCase(uc.getConnectionId())))
                {                    
                    bAddRipToDB = true;
                }
            }
           
            if (bAddRipToDB)
            { 
                String szConnPath = dcpToAdd.getDisplayNameMedium();
                String szChange = UnitSyncConnPathHelper.getAddRipChangeText(dc);
                String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, dcpToAdd.getSegment(0)); 
                String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
                int nChangeId = 108;
                DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                        new Integer(dc.getConnectionType()), nPort, szLabel, szColumns, cc, null, 1, true,
                        bDisplayToUser);
                UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
            }
        }
    }

    /**
     * Records one removal change per stored connection that no longer matches the scan. Entries
     * are skipped when sync is not needed, for excluded PMD connections, when the discovered path
     * or connection is offline, in auto mode for connections into user-assignable cascade
     * switches, and when the path's first segment is offline in the scan. Each change carries the
     * stored connection as destination object, which syncUnitConnectionsInDB removes.
     */
    private static void updateRemoveConnectionChanges(TransactionManager tzm, Map mapSettings, Integer nPort,
            Map mapPortsInPath) throws SQLException
    {
    	// specify if PMD connections should be included
    	boolean bIncludePmdConn = ((Boolean)mapSettings.get("includePmdConnections")).booleanValue();
	
    	boolean bAutoTopologyUpdate = ((Boolean)mapSettings.get("autoTopologyUpdateOption")).booleanValue();
    	
    	DiscoveredUnit du = (DiscoveredUnit)mapSettings.get("discoveredUnit");
    	
        // Names of cascade devices removed on this port; used to leave out KVM connections behind
        // them.
        List listCascadeDevices = UnitSyncConnPathHelper.getCascadeDevicesToRemove(tzm, 
                mapPortsInPath);
        UnitSyncConnPathHelper.getControllerUnitsToRemove(tzm, 
                mapPortsInPath);        
        
        
        // Discovered paths of the scanned unit, used to find the first segment of a stored path;
        // without a discovered unit the first-segment checks below are skipped.
        Map mapDiscoveredConnPaths = null;
        if (du != null)        
        {
        	mapDiscoveredConnPaths = UnitSyncConnPathHelper.getDiscoveredConnectionPaths(du);        	
        }
        
        Iterator iter = mapPortsInPath.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            String szMapId = (String)me.getKey();
            ConnectionChange cc = (ConnectionChange)me.getValue();
            ConnectionPath cpToRemove = cc.getConnectionPath();     
            DiscoveredConnection dc = cc.getDiscoveredConnection();
            UnitConnection ucToRemove = cc.getUnitConnection();
            DiscoveredConnectionPath dcp = cc.getDiscoveredConnectionPath();
            // ignore PMD connections unless the include option is true
            if ((ucToRemove != null && !UnitSyncConnPathHelper.isSyncNeeded(tzm, ucToRemove)) ||
            		(!bIncludePmdConn && ucToRemove.isCascadePmdConnection()))
            	continue;

            if (dcp != null && UnitSyncConnPathHelper.isCascadeConnInDiscoveredConnPathOffline(dcp))
            	continue;

            if (dc != null && dc.isOfflineConnection())
            	continue;
            
            // Auto mode: a cascade-switch-to-device connection, a cascade KVM connection, or one
            // with no target unit is traced back through its first segment; if that segment leads
            // to a discovered cascade switch that is stored as one and has a user-assignable type,
            // nothing is recorded.
            if (bAutoTopologyUpdate)
            {
            	if (dc != null && ucToRemove != null && !ucToRemove.isCascadeConnection())
            	{
                    Unit unitTargetSide = ucToRemove.getTargetSideUnit();
                    if (unitTargetSide == null)
                    	continue;                    
            	}
            	
                boolean bTargetSideUnitExist = (ucToRemove.getTargetSideUnit() != null);                
            	if((UnitConnectionHelper.isConnFromCascadeSwitchToTargetDevice(ucToRemove) ||            			
                		ucToRemove.isCascadeKvmConnection(tzm) ||
            				!bTargetSideUnitExist) && mapDiscoveredConnPaths != null )
            	{
            		UnitConnection ucFirstConn = cpToRemove.getSegment(0);
            		if (ucFirstConn != null)
            		{
	            		// Level 0 limits the port and connection-id strings to the first segment,
	            		// which getDBConnInDiscoveredUnit matches against the discovered paths.
	            		String szPortsToConn = cpToRemove.getPortsUpToLevel(0, ",");
	            		String szConnIdsToConn = cpToRemove.getConnIdsUpToLevel(0, ",");        	
	            		DiscoveredConnection dcFirstConn = UnitSyncConnPathHelper.getDBConnInDiscoveredUnit(tzm, ucFirstConn, 
	                             szPortsToConn, szConnIdsToConn, mapDiscoveredConnPaths);
	            		if (dcFirstConn != null)
	            		{
	            			DiscoveredUnit duCascadeSwitch = dcFirstConn.getTargetSideUnit();
	            			if(duCascadeSwitch != null && duCascadeSwitch.isCascadeSwitch())
	                    	{
	                    		String szDiscoveredName = duCascadeSwitch.getName();
	                    		Unit unitCascadeDeviceInDB = Unit.find(tzm, 
	                                    "m_szName = ?", new Object[]{new String(szDiscoveredName)});
	                            if (unitCascadeDeviceInDB != null && 
	                                    unitCascadeDeviceInDB.isCascadeSwitch(tzm))
	                            {
	                                String szDiscoveredType = duCascadeSwitch.getType();
	                                if (isCascadeSwitchTypeModifiable(szDiscoveredType))
	                                        continue;
	                            }
	                    	}
	            		}
            		}
            	}
            }
            
            // In any mode, a cascade-to-device connection or one with no target unit is skipped
            // when its first segment shows up offline in the scan, so such a connection is not
            // reported as removed.
            boolean bTargetSideUnitExist = (ucToRemove.getTargetSideUnit() != null);
            if((UnitConnectionHelper.isConnFromCascadeToTargetDevice(ucToRemove) ||
            		!bTargetSideUnitExist) &&
            		mapDiscoveredConnPaths != null)
            {                
            	UnitConnection ucFirstConn = cpToRemove.getSegment(0);
        		if (ucFirstConn != null)
        		{
	        		String szPortsToConn = cpToRemove.getPortsUpToLevel(0, ",");
	        		String szConnIdsToConn = cpToRemove.getConnIdsUpToLevel(0, ",");        	
	        		DiscoveredConnection dcFirstConn = UnitSyncConnPathHelper.getDBConnInDiscoveredUnit(tzm, ucFirstConn, 
	                             szPortsToConn, szConnIdsToConn, mapDiscoveredConnPaths);
	        		if (dcFirstConn != null && dcFirstConn.isOfflineConnection())
	        		{
	        			continue;
	        		}
        		}
            }
            
            // Cascade connections are shown with their path cut after the user-side unit name.
            // When the connection leads to a cascade KVM switch, the switch's name is also added
            // to the "cascadeSwitchesToRemove" set, but only when getSetting returns one, which
            // none of the builders here puts.
            if (ucToRemove.isCascadeConnection(tzm))
            {
            	
                String szConnPath = cpToRemove.getDisplayNameMedium();
                Unit unit = ucToRemove.getUserSideUnit(tzm);
                if (unit != null)
                {
                    String szUnitName = unit.getName();
                    if (szUnitName != null)
        	        {
                        int nUnitNameLen = szUnitName.length();
                        int nUnitNameIndex = szConnPath.indexOf(szUnitName);
                        if (nUnitNameIndex != -1)
                        {
                            szConnPath = szConnPath.substring(0, nUnitNameIndex+nUnitNameLen);
                        }                        

                        boolean bIsCascadeSwitchInDBConn = 
                            ucToRemove.isCascadeKvmConnection();
                        if (bIsCascadeSwitchInDBConn)
                        {
                        	Unit unitCascadeSwitch = ucToRemove.getTargetSideUnit(tzm);
                        	if (unitCascadeSwitch != null)
                        	{
                        		String szCascadeSwitchName = unitCascadeSwitch.getName();
                        		Set setCascadeSwitchesToRemove = (Set)UnitSyncConnPathHelper.getSetting(mapSettings, 
                        				"cascadeSwitchesToRemove");
                        		if (setCascadeSwitchesToRemove != null)
                        		{
                        			if (!setCascadeSwitchesToRemove.contains(szCascadeSwitchName))
                        			{
                        				setCascadeSwitchesToRemove.add(szCascadeSwitchName);
                        			}
                        			UnitSyncConnPathHelper.updateSetting(mapSettings, 
                        					"cascadeSwitchesToRemove", setCascadeSwitchesToRemove);
                        		}
                        	}
                            
                        }
        	       }
                }
                
                UnitConnection ucUserSide = cpToRemove.getUserSideSegment();
                String szChange = UnitSyncConnPathHelper.getRemoveConnectionChangeText(tzm, ucUserSide);
                String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, null); 
                String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
                int nChangeId = UnitSyncConnPathHelper.getRemoveConnectionChangeId(tzm, 
                        ucToRemove);
                if (nChangeId != -1)
                {
	                DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
	                        new Integer(ucToRemove.getType()), nPort, szLabel, szColumns, ucToRemove, null, 1, true,
	                        true);
	                UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
                }
            }
            else if(ucToRemove.isControllerConnection())
            {
                // Controller connections are shown, with the path cut after the target-side unit
                // name rather than the user-side one.
                String szConnPath = cpToRemove.getDisplayNameMedium();
                
                Unit unit = ucToRemove.getTargetSideUnit(tzm);
                if (unit != null)
                {
                    String szUnitName = unit.getName();
                    if (szUnitName != null)
                    {
                        int nUnitNameLen = szUnitName.length();
                        int nUnitNameIndex = szConnPath.indexOf(szUnitName);
                        if (nUnitNameIndex != -1)
                        {
                            szConnPath = szConnPath.substring(0, nUnitNameIndex+nUnitNameLen);
                        }
                    }
                }
                String szChange = UnitSyncConnPathHelper.getRemoveConnectionChangeText(tzm, ucToRemove);
                String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, null); 
                String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
                int nChangeId = UnitSyncConnPathHelper.getRemoveConnectionChangeId(tzm, 
                        ucToRemove);
                if (nChangeId != -1)
                {
	                DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
	                        new Integer(ucToRemove.getType()), nPort, szLabel, szColumns, ucToRemove, null, 1, true,
	                        true);
	                UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
                }
            }
            else
            {
	            // A cascade-to-device connection gets a hidden entry unless its cascade device is
	            // itself being removed on this port; after that entry, control still reaches the
	            // generic entry below as well.
	            if (UnitConnectionHelper.isConnFromCascadeToTargetDevice(ucToRemove))
	            {
	                // do not display KVM offline connection       
	                Unit unitUserSide = ucToRemove.getUserSideUnit();
	                if (unitUserSide != null)
	        	    {            
	        	        String szDeviceName = unitUserSide.getName();
	        	        if (szDeviceName != null && listCascadeDevices.contains(szDeviceName))
	        	        {
	        	            // there is cascaded connection to cascade device, don't add KVM connections
	        	            continue;
	        	        }
	        	    }
	
	                String szConnPath = cpToRemove.getDisplayNameMedium();
	                String szChange = UnitSyncConnPathHelper.getRemoveConnectionChangeText(tzm, ucToRemove);
	                String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, null); 
	                String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
	                int nChangeId = UnitSyncConnPathHelper.getRemoveConnectionChangeId(tzm, 
	                        ucToRemove);
	                if (nChangeId != -1)
                    {
		                DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
		                        new Integer(ucToRemove.getType()), nPort, szLabel, szColumns, ucToRemove, 
		                        	null, 1, true, false);
		                UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort,
		                        dcChange);
                    }
	            }
	        	// Every connection reaching this point in the last branch gets a hidden entry.
	        	String szConnPath = cpToRemove.getDisplayNameMedium();
	            String szChange = UnitSyncConnPathHelper.getRemoveConnectionChangeText(tzm, ucToRemove);
	            String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, null);
	            String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
	            int nChangeId = UnitSyncConnPathHelper.getRemoveConnectionChangeId(tzm, 
	                    ucToRemove);
	            if (nChangeId != -1)
                {
	                DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
	                        new Integer(ucToRemove.getType()), nPort, szLabel, szColumns, ucToRemove, null, 1, true,
	                        false);
	                UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
                }
            }
        }
    }
    
    /**
     * Records a 308 change for each stored RIP connection with a target unit that needs syncing
     * and whose discovered counterpart, if any, is online; cascade-switch-to-device connections
     * are hidden. syncUnitConnectionsInDB has no case for 308, so these entries only inform.
     */
    private static void updateRemoveRipChanges(TransactionManager tzm, Map mapSettings, Integer nPort, Map mapPortsInPath)
        throws SQLException
    {
        Iterator iter = mapPortsInPath.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            String szMapId = (String)me.getKey();
            ConnectionChange cc = (ConnectionChange)me.getValue();
            ConnectionPath cp = cc.getConnectionPath();     
            DiscoveredConnection dc = cc.getDiscoveredConnection();
            UnitConnection uc = cc.getUnitConnection();             
            Unit unitTargetSide = uc.getTargetSideUnit();
	            
            if (uc.isRipInConnection() && 
            		unitTargetSide != null &&
            			((uc == null || UnitSyncConnPathHelper.isSyncNeeded(tzm, uc)) &&            			
            				(dc == null || !dc.isOfflineConnection())))            			
            {
            	boolean bDisplayToUser = true;
            	
                // Connections from a cascade switch to a device are recorded hidden.
                if (UnitConnectionHelper.isConnFromCascadeSwitchToTargetDevice(uc))
                {
                    bDisplayToUser = false;
                }
                
                UnitConnection ucUserSide = cp.getUserSideSegment();
                
                String szConnPath = cp.getDisplayNameMedium();
                String szChange = UnitSyncConnPathHelper.getRemoveRipChangeText(tzm, ucUserSide);
                String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, null); 
                String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
                int nChangeId = 308;
                DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                        new Integer(uc.getType()), nPort, szLabel, szColumns, uc, null, 1, true,
                        bDisplayToUser);                
                UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
            }
        }
    }
    
    /**
     * Converts the added and deleted lists into UnitSyncResults entries keyed by object id:
     * deleted target devices 103 and cascade devices 104, added target devices 3 and cascade
     * devices 4, added connections 1 for cascade and 2 otherwise, deleted connections 101 and 102.
     * Units of other kinds are left out, and a missing list adds nothing.
     */
    private static UnitSyncResults updateUnitSyncResults(Map mapSettings)
        throws SQLException
    {
        UnitSyncResults usr = (UnitSyncResults)mapSettings.get("unitSyncResults");        
        // Null only when the settings lack a results object, which every builder here creates.
        if (usr == null)
            return null;
        
        // add units deleted
        List listUnitsDeleted = (List)mapSettings.get("deletedUnits");
        if (listUnitsDeleted != null)
        {
	        Iterator iterUnitsDeleted = listUnitsDeleted.iterator();
	        while (iterUnitsDeleted.hasNext())
	        {
	            Unit deletedUnit = (Unit)iterUnitsDeleted.next();
	            
	            int nActionId = -1;
	            if (deletedUnit.isTargetDevice())
	            {
	            	nActionId = 103;
	            }
	            else if(deletedUnit.isCascadeDevice())
	            {
	            	nActionId = 104;
	            }
	            
	            if (nActionId != -1)
	            {
	            	usr.addResult(deletedUnit.getOid(), nActionId, "", 1);
	            }
	        }
        }
        
        // add units added
        List listUnitsAdded = (List)mapSettings.get("addedUnits");
        if (listUnitsAdded != null)
        {
	        Iterator iterUnitsAdded = listUnitsAdded.iterator();
	        while (iterUnitsAdded.hasNext())
	        {
	            Unit addedUnit = (Unit)iterUnitsAdded.next();
	            
	            int nActionId = -1;
	            if (addedUnit.isTargetDevice())
	            {
	            	nActionId = 3;
	            }
	            else if(addedUnit.isCascadeDevice())
	            {
	            	nActionId = 4;
	            }
	            
	            if (nActionId != -1)
	            {
	            	usr.addResult(addedUnit.getOid(), nActionId, "", 1);
	            }
	        }
        }
        
        // add connections added
        List listConnsAdded = (List)mapSettings.get("addedConnections");
        if (listConnsAdded != null)
        {
	        Iterator iterConnsAdded = listConnsAdded.iterator();
	        while (iterConnsAdded.hasNext())
	        {
	            UnitConnection addedConn = (UnitConnection)iterConnsAdded.next();
	            
	            int nActionId = -1;
	            if (addedConn.isCascadeConnection())
	            {
	            	nActionId = 1;
	            }
	            else
	            {
	            	nActionId = 2;
	            }
	            	            
	            if (nActionId != -1)
	            {
	            	usr.addResult(addedConn.getOid(), nActionId, "", 1);
	            }
	        }
        }
        
        // add connections deleted
        List listConnsDeleted = (List)mapSettings.get("deletedConnections");
        if (listConnsDeleted != null)
        {
	        Iterator iterConnsDeleted = listConnsDeleted.iterator();
	        while (iterConnsDeleted.hasNext())
	        {
	            UnitConnection deletedConn = (UnitConnection)iterConnsDeleted.next();
	            
	            int nActionId = -1;
	            if (deletedConn.isCascadeConnection())
	            {
	            	nActionId = 101;
	            }
	            else
	            {
	            	nActionId = 102;
	            }
	            
	            if (nActionId != -1)
	            {
	            	usr.addResult(deletedConn.getOid(), nActionId, "", 1);
	            }
	        }
        }
        	        
        return usr;
    }
    
    /**
     * True only when szType parses as an integer and CascadeDeviceInfo accepts it and reports it
     * user-assignable. Non-numeric, empty or null strings fail Integer.parseInt, and an unknown
     * number fails the CascadeDeviceInfo constructor; both give false.
     */
    private static boolean isCascadeSwitchTypeModifiable(String szType)
    {
        try
        {
            int nCascadeSwitchType = Integer.parseInt(szType);
            try
            {
                CascadeDeviceInfo cdi = new CascadeDeviceInfo(nCascadeSwitchType);
                if (!cdi.isUserAssignable())
                    return false;

                return true;
            }
            catch(IllegalArgumentException iae)
            {
                return false;
            }
        }
        catch(NumberFormatException nfe)
        {            
        }
        
        return false;
    }
    /**
     * Manual-mode offline pass for discovered cascade switches, acting only when
     * "removeOfflineConnOption" is true. A switch reached without a RIP module gets id 307 with
     * the stored connection as destination; one reached through a RIP module gets the regular
     * removal id for the stored connection. Entries whose target side is not a cascade switch are
     * left to the other passes.
     */
    private static void updateOfflineCascadeSwitchChanges(TransactionManager tzm, Map mapSettings, Integer nPort, Map mapPortsInPath)
            throws SQLException
    {
    	boolean bRemoveOfflineConn = UnitSyncConnPathHelper.getBooleanSetting(
                mapSettings, "removeOfflineConnOption");
        Iterator iter = mapPortsInPath.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            String szMapId = (String) me.getKey();
            ConnectionChange cc = (ConnectionChange) me.getValue();
            DiscoveredConnectionPath dcp = cc.getDiscoveredConnectionPath();
            UnitConnection uc = cc.getUnitConnection();
            DiscoveredConnection dc = cc.getDiscoveredConnection();
            DiscoveredUnit duTargetSide = dc.getTargetSideUnit();
            if(duTargetSide.isCascadeSwitch() && (!dc.isRipInConnection()))
            {
                //only looking for offline connections in which 
                //cascade port is connected directly to cascade switch without RIP module
                if (bRemoveOfflineConn)
                {
                    String szChange = UnitSyncConnPathHelper.getRemoveOfflineCascadeSwitchNoRipChangeText(dc);
                    String szConnPath = dcp.getDisplayNameMedium();
                    String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, dcp.getSegment(0));
                    String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
                    int nChangeId = 307;

                    DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId),
                            new Integer(dc.getConnectionType()), nPort, szLabel, szColumns, uc, dc, 1,
                            true, true);
                    UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
                }                
            }
            else if (duTargetSide.isCascadeSwitch() && dc.isRipInConnection())
            {
                // only looking for RIP module connections to discovered cascade switch
                if (bRemoveOfflineConn)
                {
                    String szConnPath = dcp.getDisplayNameMedium();
                    String szChange = UnitSyncConnPathHelper.getRemoveConnectionChangeText(tzm, uc);
                    String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, null);
                    String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
                    // A result of -1 records nothing.
                    int nChangeId = UnitSyncConnPathHelper.getRemoveConnectionChangeId(tzm, uc);
                    if (nChangeId != -1)
                    {
                        DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                                new Integer(uc.getType()), nPort, 
                                szLabel, szColumns, uc, null, 1, true, true);
                        UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
                    }
                }                                    
            }
            
        }
        
    }
    
    /**
     * Offline RIP connections: with removal enabled, id 304 is recorded and later removed by
     * syncUnitConnectionsInDB, hidden for cascade-switch-to-device connections; otherwise id 301
     * is recorded, always hidden and not acted on.
     */
    private static void updateOfflineRIPChanges(Map mapSettings, Integer nPort, Map mapPortsInPath)
    {
    	boolean bRemoveOfflineConn = UnitSyncConnPathHelper.getBooleanSetting(
                mapSettings, "removeOfflineConnOption");
        Iterator iter = mapPortsInPath.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry me = (Map.Entry) iter.next();
            String szMapId = (String) me.getKey();
            ConnectionChange cc = (ConnectionChange) me.getValue();
            DiscoveredConnectionPath dcp = cc.getDiscoveredConnectionPath();
            UnitConnection uc = cc.getUnitConnection();
            DiscoveredConnection dc = cc.getDiscoveredConnection();
            boolean bIsRIPInConn = dc.isRipInConnection();
            if (bIsRIPInConn)
            {
                if (bRemoveOfflineConn)
                {
                	boolean bDisplayToUser = true;
                	
                    if (UnitConnectionHelper.isConnFromCascadeSwitchToTargetDevice(dc))
                    {
                        bDisplayToUser = false;
                    }
                	
                    String szChange = UnitSyncConnPathHelper.getRemoveOfflineRIPChangeText(dc);
                    String szConnPath = dcp.getDisplayNameMedium();
                    String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, dcp.getSegment(0));
                    String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
                    int nChangeId = 304;

                    DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId),
                            new Integer(dc.getConnectionType()), nPort, szLabel, szColumns, uc, dc, 1,
                            true, bDisplayToUser);
                    UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
                }
                else
                {
                    String szChange = UnitSyncConnPathHelper.getOfflineRIPChangeText(dc);
                    String szConnPath = dcp.getDisplayNameMedium();
                    String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, dcp.getSegment(0));
                    String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
                    int nChangeId = 301;

                    DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId),
                            new Integer(dc.getConnectionType()), nPort, szLabel, szColumns, uc, dc, 1,
                            true, false);
                    UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
                }
            }
        }
    }
 

}
