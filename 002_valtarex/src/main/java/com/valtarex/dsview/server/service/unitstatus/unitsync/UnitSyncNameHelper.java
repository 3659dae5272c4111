/*
 * Pulls device names reported by a discovered appliance into the database, in two phases run
 * inside one transaction. Detection compares discovered connection paths with stored ones through
 * getRenamedDevices and stores each renamed target or cascade device as a DetectedChange under its
 * port in the settings map's "unitConnectionChanges". Sync, through syncUnitNamesInDB, reads those
 * changes, sorts them by device kind and by how the target is cabled, and renames Unit rows;
 * target renames refuse a name another unit already holds. The settings map, built separately for
 * auto and manual pulls, is the state shared by every step, and its UnitSyncResults collects the
 * outcome of each rename for the caller.
 */
package com.valtarex.dsview.server.service.unitstatus.unitsync;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.system.server.unitsync.UnitSyncGlobalSettingsHelper;
import com.valtarex.dsview.server.action.units.units.UnitConnectionHelper;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.action.units.units.device.tools.DiscoveredConnectionPath;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Holds only static members, so no instance state exists. Every step after the settings builders
 * receives the same settings map and reads its inputs from that map and writes its outputs back to
 * it.
 */
public class UnitSyncNameHelper {

    /**
     * Injected transaction manager. The manual pull calls begin, setRollbackOnly and end on it,
     * while the auto pull uses the manager stored under "databaseConnection" in its settings.
     */
    protected static @Inject TransactionManager tranz;

    /**
     * Fixed at false here. When set, both pulls dump the unit connections through
     * UnitSyncDebugHelper after the sync phase has run.
     */
    private static boolean m_bIsDebugUnitConn = false;

    /**
     * Runs an automatic name pull. It builds the settings from mapData, begins the transaction
     * stored in those settings, and then runs detection before sync, because sync only reads the
     * changes that detection stored. Any exception marks the transaction rollback-only and is
     * rethrown as a new NmmOperationException that carries no cause. The result is the
     * UnitSyncResults that the rename methods filled during sync.
     */
    public static UnitSyncResults performAutoNamePull(Map mapData) throws NmmOperationException {
        TransactionManager tzm = null;
        Map mapSettings = new HashMap();
        try {
            mapSettings = getAutoNamePullSettings(mapData);
            if (mapSettings != null) {
                tzm = (TransactionManager)mapSettings.get("databaseConnection");
                // Begins before any database read. The lookups made during detection and the saves
                // made during sync therefore share one transaction, and a failure in either undoes
                // both.
                tzm.begin();
                updateAutoUnitNameChanges(tzm, mapSettings);
                syncUnitNamesInDB(tzm, mapSettings);
                if (m_bIsDebugUnitConn) {
                    UnitSyncDebugHelper.displayUnitConnections(tzm, mapSettings);
                }
            }
        } catch (Exception ex) {
            if (tzm != null) {
                // Only marks the transaction here. The finally block still calls end, which
                // completes the transaction according to that mark.
                tzm.setRollbackOnly();
            }
            // The caught exception is not attached, so the caller learns only that the pull
            // failed.
            throw new NmmOperationException();
        } finally {
            if (tzm != null) {
                tzm.end();
            }
        }
        // Reached only when no exception was thrown. The renamed and refused units were recorded
        // in this object by renameTargetDeviceInDB and renameCascadeDeviceInDB.
        UnitSyncResults usr = (UnitSyncResults)mapSettings.get("unitSyncResults");
        return usr;
    }

    /**
     * Runs a manual name pull, limited to the connection paths and options the caller put in
     * mapData. It follows the same detect-then-sync order as the auto pull, with two differences.
     * Begin, rollback and end go through the injected tranz. The detection and sync steps receive
     * the manager stored in the settings.
     */
    public static UnitSyncResults performManualNamePull(Map mapData) throws NmmOperationException {
        TransactionManager tzm = null;
        Map mapSettings = new HashMap();
        try {
            mapSettings = getManualNamePullSettings(mapData);
            if (mapSettings != null) {
            	// tranz.begin runs before tzm is read from the settings. If begin throws, tzm is
            	// still null, so neither setRollbackOnly nor end is called for that failure.
            	tranz.begin();
            	tzm = (TransactionManager)mapSettings.get("databaseConnection");
                updateManualUnitNameChanges(tzm, mapSettings);
                syncUnitNamesInDB(tzm, mapSettings);
                if (m_bIsDebugUnitConn) {
                    UnitSyncDebugHelper.displayUnitConnections(tzm, mapSettings);
                }
            }
        } catch (Exception ex) {
            if (tzm != null) {
                tranz.setRollbackOnly();
            }
            throw new NmmOperationException();
        } finally {
            if (tzm != null) {
                tranz.end();
            }
        }
        UnitSyncResults usr = (UnitSyncResults)mapSettings.get("unitSyncResults");
        return usr;
    }

    /**
     * Returns the stored connection paths that end at the given target and whose user-side segment
     * type appears in the comma-separated auto push setting. Each path is added at most once
     * because of the break. For example, with the setting "3,7", a path whose user-side segment
     * has type 7 is included, and a path with type 5, or with no user-side segment, is left out.
     */
    public static List getAutoNamePushConnPaths(long lTargetOid) throws SQLException {
        List listConnPaths = new ArrayList();
        List listTargetOids = new ArrayList();
        listTargetOids.add(new Long(lTargetOid));

        // Get the connection paths whose target side unit is the target device
        List listConnPathsToTarget = UnitSyncConnPathHelper.getConnectionPathsForTargets(-1L, listTargetOids);

        // Only include paths whose user-side connection type is in the auto push connection type list
        Iterator iter = listConnPathsToTarget.iterator();
        while (iter.hasNext()) {
            ConnectionPath cp = (ConnectionPath)iter.next();
            // The setting is read again for every path rather than once before the loop.
            String szAutoPushConnTypes = UnitSyncGlobalSettingsHelper.getAutoNamePushConnTypes();
            StringTokenizer st = new StringTokenizer(szAutoPushConnTypes, ",");
            while (st.hasMoreTokens()) {
                String szConnType = st.nextToken();
                UnitConnection uc = cp.getUserSideSegment();
                if (uc != null) {
                    // The numeric type becomes its decimal string, so the match is exact text
                    // equality with a token. Tokens are not trimmed, so a setting written as "3,
                    // 7" yields the token " 7", which never equals "7".
                    String szConnTypeInConnPath = "" + uc.getType();
                    if (szConnTypeInConnPath.equals(szConnType)) {
                        listConnPaths.add(cp);
                        break;
                    }
                }
            }
        }
        return listConnPaths;
    }

    /**
     * Builds the auto pull settings. When mapData is non-null, it is the map that gets filled, so
     * the caller's map is changed in place. A fresh change map and a fresh result object are
     * added, and the updateAllNames option is forced on. The auto pull connection types are stored
     * for the type-order rule. No connection path list is added, and updateUnitsInDB treats an
     * absent or empty list as an auto pull.
     */
    private static Map getAutoNamePullSettings(Map mapData) throws SQLException {
        Map mapSettings = mapData != null ? mapData : new HashMap();
        // The transaction manager is fetched from the global injector rather than taken from the
        // caller.
        mapSettings.put("databaseConnection", GlobalInjectService.getService(TransactionManager.class));

        // Because mapSettings is the same object as mapData whenever mapData is non-null, these
        // get and put pairs rewrite the values already present under the same keys.
        Unit unit = (Unit)mapData.get("unitInDatabase");
        mapSettings.put("unitInDatabase", unit);
        DiscoveredUnit du = (DiscoveredUnit)mapData.get("discoveredUnit");
        mapSettings.put("discoveredUnit", du);
        // Detected changes are keyed by port and ordered by UnitHelper.IntegerComparator.
        // syncUnitNamesInDB walks them in that order.
        Map unitConnectionChanges = new TreeMap(new UnitHelper.IntegerComparator());
        mapSettings.put("unitConnectionChanges", unitConnectionChanges);
        // mapData must contain an "options" map; its lowest-port flag is copied below, and a
        // missing flag leaves the value null.
        Map mapOptions = (Map)mapData.get("options");
        // The auto pull ignores any updateAllNames choice in the options. Because of this, cascade
        // renames later always apply in auto mode.
        mapSettings.put("updateAllNamesOption", Boolean.TRUE);
        Boolean bUseLowestPort = (Boolean)mapOptions.get("applyLowestPortRuleOption");
        mapSettings.put("applyLowestPortRuleOption", bUseLowestPort);
        mapSettings.put("unitSyncResults", new UnitSyncResults());
        // Read back only by getTargetDeviceNameByConnTypeOrder, which uses the first listed type.
        String szAutoNamePullConnTypes = UnitSyncGlobalSettingsHelper.getAutoNamePullConnTypes();
        mapSettings.put("autoPullNameConnTypes", szAutoNamePullConnTypes);
        return mapSettings;
    }

    /**
     * Builds the manual pull settings. It keeps the caller's chosen connection paths and copies
     * both the updateAllNames option and the lowest-port option. A null option value is later read
     * as false.
     */
    private static Map getManualNamePullSettings(Map mapData) throws SQLException {
        Map mapSettings = mapData != null ? mapData : new HashMap();
        mapSettings.put("databaseConnection", GlobalInjectService.getService(TransactionManager.class));

        Unit unit = (Unit)mapData.get("unitInDatabase");
        mapSettings.put("unitInDatabase", unit);
        DiscoveredUnit du = (DiscoveredUnit)mapData.get("discoveredUnit");
        mapSettings.put("discoveredUnit", du);
        // This list does two jobs. It filters detection to these paths, and when it is non-empty
        // it makes updateUnitsInDB take the manual branches.
        List listConnPaths = (List)mapData.get("connPathsInDatabase");
        mapSettings.put("connPathsInDatabase", listConnPaths);
        Map mapOptions = (Map)mapData.get("options");
        Boolean bUpdateAllNamesInConnPath = (Boolean)mapOptions.get("updateAllNamesOption");
        mapSettings.put("updateAllNamesOption", bUpdateAllNamesInConnPath);
        Boolean bUseLowestPort = (Boolean)mapOptions.get("applyLowestPortRuleOption");
        mapSettings.put("applyLowestPortRuleOption", bUseLowestPort);
        Map unitConnectionChanges = new TreeMap(new UnitHelper.IntegerComparator());
        mapSettings.put("unitConnectionChanges", unitConnectionChanges);
        mapSettings.put("unitSyncResults", new UnitSyncResults());
        return mapSettings;
    }

    /**
     * Detects renames across every stored path of the appliance. The stored and discovered path
     * maps are compared, and each port's renamed devices are then turned into DetectedChanges by
     * updateDetectedNameChanges.
     */
    private static void updateAutoUnitNameChanges(TransactionManager tzm, Map mapSettings) 
        throws SQLException, NmmOperationException, ExceptionRequestFailed {
        Unit unit = (Unit)mapSettings.get("unitInDatabase");
        DiscoveredUnit du = (DiscoveredUnit)mapSettings.get("discoveredUnit");

        // Get connection paths for all the DB units
        Map mapDBConnPaths = UnitSyncConnPathHelper.getDBConnectionPaths(tzm, unit);

        // Get the discovered connection paths
        Map mapDiscoveredConnPaths = UnitSyncConnPathHelper.getDiscoveredConnectionPaths(du);

        // Examine each connection path in order to see if the discovered unit name
        // in mapDiscoveredConnPaths is the same as the DB unit name in mapDBConnPaths
        Map mapRenamedDevices = getRenamedDevices(tzm, mapDBConnPaths, mapDiscoveredConnPaths);

        // mapRenamedDevices maps each port to an inner map from connection map id to
        // ConnectionChange. Each inner map is handled on its own with its port.
        Iterator iter = mapRenamedDevices.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry me = (Map.Entry)iter.next();
            Integer nPort = (Integer)me.getKey();
            Map mapDeviceNameChanges = (Map)me.getValue();
            updateDetectedNameChanges(tzm, mapSettings, nPort, mapDeviceNameChanges);
        }
    }

    /**
     * Detects renames only on the connection paths the caller chose. Both the stored and the
     * discovered path maps are narrowed to the same map ids before comparison, so changes on other
     * paths are never recorded.
     */
    private static void updateManualUnitNameChanges(TransactionManager tzm, Map mapSettings) 
        throws SQLException, NmmOperationException, ExceptionRequestFailed {
        Unit unit = (Unit)mapSettings.get("unitInDatabase");
        DiscoveredUnit du = (DiscoveredUnit)mapSettings.get("discoveredUnit");

        // Get connection paths for the requested DB connection paths only
        List listConnPaths = (List)mapSettings.get("connPathsInDatabase");
        // The map ids are computed once and used for both filters. This keeps the database side
        // and the discovered side keyed the same way for the comparison.
        List listDBConnPathIds = UnitSyncConnPathHelper.getDBConnPathMapIds(listConnPaths);
        Map mapDBConnPaths = UnitSyncConnPathHelper.getDBConnectionPaths(tzm, unit);
        Map mapFilteredDBConnPaths = UnitSyncConnPathHelper.getFilteredConnPathsInDB(mapDBConnPaths, listDBConnPathIds);

        // Get the discovered connection paths, filtered the same way
        Map mapDiscoveredConnPaths = UnitSyncConnPathHelper.getDiscoveredConnectionPaths(du);
        Map mapFilteredDiscoveredConnPaths = UnitSyncConnPathHelper.getFilteredDiscoveredConnPaths(mapDiscoveredConnPaths, listDBConnPathIds);

        // Examine each connection path in order to see if the discovered unit name
        // in mapFilteredDiscoveredConnPaths is the same as the DB unit name in mapFilteredDBConnPaths
        Map mapRenamedDevices = getRenamedDevices(tzm, mapFilteredDBConnPaths, mapFilteredDiscoveredConnPaths);

        Iterator iter = mapRenamedDevices.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry me = (Map.Entry)iter.next();
            Integer nPort = (Integer)me.getKey();
            Map mapDeviceNameChanges = (Map)me.getValue();
            updateDetectedNameChanges(tzm, mapSettings, nPort, mapDeviceNameChanges);
        }
    }

    /**
     * Collects every detected change of kind 400 or 401 that carries a ConnectionChange, across
     * all ports. Changes of any other kind are ignored. If at least one change remains, the
     * collected list is handed to updateUnitsInDB. The method returns true whenever it completes,
     * and database failures propagate as exceptions.
     */
    private static boolean syncUnitNamesInDB(TransactionManager tzm, Map mapSettings) 
        throws SQLException, NmmOperationException, ExceptionRequestFailed {
        boolean bSuccess = false;

        List listToRename = new ArrayList();
        Unit unit = (Unit)mapSettings.get("unitInDatabase");
        DiscoveredUnit du = (DiscoveredUnit)mapSettings.get("discoveredUnit");
        // Read through UnitSyncConnPathHelper.getSetting rather than a direct get, unlike the
        // other settings reads in this method.
        Map mapUnitConnChanges = (Map)UnitSyncConnPathHelper.getSetting(mapSettings, "unitConnectionChanges");

        Iterator iterMap = mapUnitConnChanges.entrySet().iterator();
        while (iterMap.hasNext()) {
            Map.Entry me = (Map.Entry)iterMap.next();
            Integer iPort = (Integer)me.getKey();
            List listDetectedChanges = (List)me.getValue();

            Iterator iterChanges = listDetectedChanges.iterator();
            while (iterChanges.hasNext()) {
                DetectedChange dcChange = (DetectedChange)iterChanges.next();
                // The change id is turned into an Integer so the switch can branch on the kinds
                // that updateDetectedNameChanges creates: 400 for target renames and 401 for
                // cascade renames.
                switch (Integer.valueOf(dcChange.getId())) {
                    // Target device rename
                    case 400: {
                        ConnectionChange ccTargetDeviceName = (ConnectionChange)dcChange.getDestObject();
                        if (ccTargetDeviceName != null) {
                            if (!listToRename.contains(ccTargetDeviceName))
                                listToRename.add(dcChange);
                        }
                    }
                    break;

                    // Cascade device rename
                    case 401: {
                        ConnectionChange ccCascadeDeviceName = (ConnectionChange)dcChange.getDestObject();
                        if (ccCascadeDeviceName != null) {
                            if (!listToRename.contains(ccCascadeDeviceName))
                                listToRename.add(dcChange);
                        }
                    }
                    break;

                    default:
                        break;
                }
            }
        }

        // An empty list skips updateUnitsInDB, so a pull that detects nothing writes nothing and
        // adds no results.
        if (listToRename.size() > 0)
            updateUnitsInDB(tzm, mapSettings, listToRename);
        return true;
    }

    /**
     * Sorts the rename changes into four groups and applies them in a fixed order: targets behind
     * a multi-user switch, targets with exactly one stored connection, targets with several
     * connections, same-RIP targets, and finally cascade devices. Each change's ConnectionChange
     * is non-null here, because syncUnitNamesInDB queued only changes that had one.
     */
    private static void updateUnitsInDB(TransactionManager tzm, Map mapSettings, List listChanges) 
        throws SQLException, NmmOperationException, ExceptionRequestFailed {
        Unit unitAppliance = (Unit)mapSettings.get("unitInDatabase");
        List listConnPaths = (List)mapSettings.get("connPathsInDatabase");
        Boolean bUpdateAllNamesInConnPath = (Boolean)mapSettings.get("updateAllNamesOption");

        List listSingleConnTargetChanges = new ArrayList();
        List listMultiUserSwitchToTargetConn = new ArrayList();
        List listMultipleConnTargets = new ArrayList();
        List listCascadeDeviceChanges = new ArrayList();
        // No connection paths given means an auto name pull was requested
        boolean bIsAutoPullNameRequested = false;
        // A null or empty path list marks an auto pull. performAutoNamePull's settings carry no
        // list, while a manual caller supplies the chosen paths.
        if (listConnPaths == null || listConnPaths.size() == 0)
            bIsAutoPullNameRequested = true;

        boolean bUpdateAllNames = false;
        // A missing option counts as false. In a manual pull this suppresses cascade renames.
        if (bUpdateAllNamesInConnPath != null)
            bUpdateAllNames = bUpdateAllNamesInConnPath.booleanValue();
        Iterator iter = listChanges.iterator();
        while (iter.hasNext()) {
            DetectedChange dcChange = (DetectedChange)iter.next();
            ConnectionChange cc = (ConnectionChange)dcChange.getDestObject();
            DiscoveredConnection dc = cc.getDiscoveredConnection();
            UnitConnection uc = cc.getUnitConnection();
            Unit unitInDB = cc.getUnit();
            DiscoveredUnit duTargetSide = dc.getTargetSideUnit();
            String szDBName = cc.getDBProperty();
            String szDiscoveredName = cc.getDiscoveredProperty();
            // A change missing either the stored unit or the discovered target-side unit is
            // dropped without any result entry.
            if (unitInDB != null && duTargetSide != null) {
                if (unitInDB.isTargetDevice(tzm)) {
                    // Sort target devices by multi-user switch connection, single connection
                    // or multiple connections to appliances
                    if (UnitConnectionHelper.isMultiUserSwitchToTargetDeviceConn(tzm, uc)) {
                        listMultiUserSwitchToTargetConn.add(uc);
                    } else {
                        // Counts every stored connection whose target side is this unit. Exactly
                        // one makes the change a single-connection rename. More than one queues
                        // the unit itself, which can be queued once per change that points at it.
                        // Zero drops the change.
                        List listUnitConn = UnitConnection.findAll("m_lTargetSideUnitId = ?", unitInDB);
                        if (listUnitConn.size() == 1) {
                            listSingleConnTargetChanges.add(dcChange);
                        } else if (listUnitConn.size() > 1) {
                            listMultipleConnTargets.add(unitInDB);
                        }
                    }
                } else if (unitInDB.isCascadeDevice(tzm)) {
                    listCascadeDeviceChanges.add(dcChange);
                }
            }
        } // while

        // Target devices connected through a multi-user switch
        if (listMultiUserSwitchToTargetConn.size() > 0)
            updateTargetDevicesMultiUserSwitchConnInDB(tzm, mapSettings, listMultiUserSwitchToTargetConn);
        // Target devices with only one connection take the detected name directly
        if (listSingleConnTargetChanges.size() > 0)
            updateTargetDevicesSingleConnInDB(tzm, mapSettings, listSingleConnTargetChanges);
        // If the target device has more than one connection to appliances, handle it based on 
        // whether this is an auto or a manual name pull
        if (listMultipleConnTargets.size() > 0) {
            // Auto pulls choose the name by the lowest-port or type-order rule. Manual pulls
            // choose it per caller path and honour the lowest-port option.
            if (bIsAutoPullNameRequested)
                // In case of auto pull names
                updateTargetDevicesMultipleConnInDB(tzm, mapSettings, listMultipleConnTargets);
            else
                // In case of manual name pull
                updateTargetDevicesByConnPathMultipleConnInDB(tzm, mapSettings, listConnPaths);
        }
        // Gated by a system property. The same-RIP step reuses the single-connection changes, so
        // it runs after those targets already took the plain discovered name.
        boolean bSameRipToTargetDevices = isSameRipToTargetDevicesAllowed();
        if (bSameRipToTargetDevices)
            updateTargetDevicesSameRipInDB(tzm, mapSettings, listSingleConnTargetChanges);

        // Cascade renames apply on every auto pull, but on a manual pull only when updateAllNames
        // is true. For example, a manual pull with that option off detects cascade renames but
        // leaves those units unchanged.
        if (listCascadeDeviceChanges.size() > 0)
            if (bIsAutoPullNameRequested) {
                updateCascadeDevicesInDB(tzm, mapSettings, listCascadeDeviceChanges);
            } else if (!bIsAutoPullNameRequested && bUpdateAllNames) {
                updateCascadeDevicesInDB(tzm, mapSettings, listCascadeDeviceChanges);
            }
    }

    /**
     * Each change names its own target through its stored connection, so every change is applied
     * directly with no path selection.
     */
    private static void updateTargetDevicesSingleConnInDB(TransactionManager tzm, Map mapSettings, List listNameChanges) 
        throws SQLException, NmmOperationException, ExceptionRequestFailed {

        Iterator iter = listNameChanges.iterator();
        while (iter.hasNext()) {
            DetectedChange dcChange = (DetectedChange)iter.next();
            renameTargetDeviceInDB(tzm, mapSettings, dcChange);
        }
    }

    /**
     * Names each target behind a multi-user switch from the appliance's lowest-numbered port into
     * that switch. It picks the appliance-to-switch link with the lowest user port and finds its
     * discovered counterpart. It then extends the port and connection id strings by the switch's
     * own port, so the second lookup reaches the discovered switch-to-target hop. For example,
     * links on ports 5 and 2 pick port 2, and the strings grow from "2" to "2,7" when the switch
     * uses port 7.
     */
    private static void updateTargetDevicesMultiUserSwitchConnInDB(TransactionManager tzm, Map mapSettings, List listMultiUserSwitchToTargetConn) 
        throws SQLException, NmmOperationException, ExceptionRequestFailed {
        DiscoveredUnit du = (DiscoveredUnit)mapSettings.get("discoveredUnit");

        Iterator iterMultiUserSwitchToTargetConn = listMultiUserSwitchToTargetConn.iterator();
        while (iterMultiUserSwitchToTargetConn.hasNext()) {
            UnitConnection ucMultiUserSwitchToTargetConn = (UnitConnection)iterMultiUserSwitchToTargetConn.next();
            if (ucMultiUserSwitchToTargetConn != null) {
                Unit unitMultiUserSwitch = ucMultiUserSwitchToTargetConn.getUserSideUnit();
                if (unitMultiUserSwitch != null) {
                    // Get connections from the multi-user switch to appliances
                    List listApplianceToSwitchConn = UnitConnection.findAll(tzm, "m_lTargetSideUnitId = ?", new Long(unitMultiUserSwitch.getOid()));
                    // Find the lowest port to connect appliance to multi-user switch
                    UnitConnection ucApplianceToSwitchLowestPortNum = null;
                    // Starting at Integer.MAX_VALUE lets the first real port replace it. On a tie,
                    // the first link found is kept. With no links, the chosen connection stays
                    // null and the target is skipped.
                    int nApplianceToSwitchLowestPortNum = Integer.MAX_VALUE;
                    Iterator iterApplianceToSwitch = listApplianceToSwitchConn.iterator();
                    while (iterApplianceToSwitch.hasNext()) {
                        UnitConnection ucApplianceToSwitchConn = (UnitConnection)iterApplianceToSwitch.next();
                        int nPortNum = ucApplianceToSwitchConn.getUserPort();
                        if (nPortNum < nApplianceToSwitchLowestPortNum) {
                            nApplianceToSwitchLowestPortNum = nPortNum;
                            ucApplianceToSwitchLowestPortNum = ucApplianceToSwitchConn;
                        }
                    }

                    // Follow the lowest-port path through the multi-user switch to the
                    // discovered target and take its name
                    if (du != null && ucApplianceToSwitchLowestPortNum != null) {
                        // The discovered path map is rebuilt for every switch connection that has
                        // a lowest-port link.
                        Map mapDiscoveredConnPaths = UnitSyncConnPathHelper.getDiscoveredConnectionPaths(du);
                        String szPortsToConn = "" + nApplianceToSwitchLowestPortNum;
                        String szConnIdsToConn = ucApplianceToSwitchLowestPortNum.getConnectionId();
                        DiscoveredConnection dcApplianceToSwitchLowestPortNumConn = UnitSyncConnPathHelper.getDBConnInDiscoveredUnit(tzm, ucApplianceToSwitchLowestPortNum, szPortsToConn, szConnIdsToConn, mapDiscoveredConnPaths);
                        if (dcApplianceToSwitchLowestPortNumConn != null) {
                            szPortsToConn += "," + ucMultiUserSwitchToTargetConn.getUserPort();
                            szConnIdsToConn += "," + ucMultiUserSwitchToTargetConn.getConnectionId();

                            // Get the discovered connection from the multi-user switch to the target
                            DiscoveredConnection dcMultiUserSwitchToTargetLowestPortNumConn = UnitSyncConnPathHelper.getDBConnInDiscoveredUnit(tzm, ucMultiUserSwitchToTargetConn, szPortsToConn, szConnIdsToConn, mapDiscoveredConnPaths);
                            if (dcMultiUserSwitchToTargetLowestPortNumConn != null) {
                                DiscoveredUnit duTarget = dcMultiUserSwitchToTargetLowestPortNumConn.getTargetSideUnit();
                                if (duTarget != null) {
                                    String szTargetDeviceName = duTarget.getName();
                                    if (szTargetDeviceName != null) {
                                        Unit unitTarget = ucMultiUserSwitchToTargetConn.getTargetSideUnit();
                                        if (unitTarget != null) {
                                            // Passing true means that if the discovered name
                                            // already belongs to another unit, the target is
                                            // skipped without recording a refused result.
                                            renameTargetDeviceInDB(tzm, mapSettings, unitTarget, szTargetDeviceName, true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the caller's paths in a manual pull for targets that have more than one stored
     * connection. If the target's connections differ in type, or the lowest-port option is off,
     * the name comes from the change detected on this particular path. Otherwise it comes from the
     * lowest-port rule. A target's OID is recorded only after a rename succeeds, so a later path
     * to the same target is skipped; when no name was found, another path may still try.
     */
    private static void updateTargetDevicesByConnPathMultipleConnInDB(TransactionManager tzm, Map mapSettings, List listConnPaths) 
        throws SQLException, NmmOperationException, ExceptionRequestFailed {
        Boolean bLowestPortRule = (Boolean)mapSettings.get("applyLowestPortRuleOption");
        boolean bUseLowestPort = false;
        if (bLowestPortRule != null)
            bUseLowestPort = bLowestPortRule.booleanValue();

        Map mapSameConnNamesInTargetMap = new HashMap();
        List listProcessedTargetOids = new ArrayList();
        Iterator iterConnPaths = listConnPaths.iterator();
        while (iterConnPaths.hasNext()) {
            ConnectionPath cp = (ConnectionPath)iterConnPaths.next();

            UnitConnection uc = cp.getTargetSideSegment();
            if (uc != null) {
                Unit unitTarget = uc.getTargetSideUnit();
                if (unitTarget != null) {
                    Long lTargetOid = new Long(unitTarget.getOid());
                    if (!listProcessedTargetOids.contains(lTargetOid)) {
                        // Recounts the target's stored connections. Targets reached by only one
                        // connection were already handled by the single-connection step.
                        List listUnitConn = UnitConnection.findAll("m_lTargetSideUnitId = ?", unitTarget);
                        if (listUnitConn.size() > 1) {
                            boolean bSameConnType = isSameTypeForAllConnToTarget(listUnitConn);
                            if (!bSameConnType || !bUseLowestPort) {
                                // Use the detected name change on this connection path
                                ConnectionChange cc = getTargetDeviceNameChangeInfo(tzm, mapSettings, cp);
                                if (cc != null) {
                                    String szTargetDeviceName = cc.getDiscoveredProperty();
                                    if (szTargetDeviceName != null) {
                                        renameTargetDeviceInDB(tzm, mapSettings, unitTarget, szTargetDeviceName, false);
                                        listProcessedTargetOids.add(lTargetOid);
                                    }
                                }
                            } else if (bSameConnType && bUseLowestPort) {
                                String szTargetDeviceName = getDiscoveredTargetDeviceName(tzm, mapSettings, unitTarget, listUnitConn);
                                if (szTargetDeviceName != null) {
                                    renameTargetDeviceInDB(tzm, mapSettings, unitTarget, szTargetDeviceName, false);
                                    listProcessedTargetOids.add(lTargetOid);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Names targets with several connections in an auto pull. When all of a target's connections
     * share one type, the lowest-port rule applies. When the types differ, the first type in the
     * auto pull setting decides. The lowest-port option plays no part here.
     */
    private static void updateTargetDevicesMultipleConnInDB(TransactionManager tzm, Map mapSettings, List listTargets) 
        throws SQLException, NmmOperationException, ExceptionRequestFailed {

        Map mapSameConnNamesInTargetMap = new HashMap();
        List listProcessedTargetOids = new ArrayList();

        Iterator iterTargets = listTargets.iterator();
        while (iterTargets.hasNext()) {
            Unit unitTarget = (Unit)iterTargets.next();
            if (unitTarget != null) {
                Long lTargetOid = new Long(unitTarget.getOid());
                // updateUnitsInDB can queue the same unit once per change. The processed list
                // keeps a target from being renamed twice after its first rename succeeds.
                if (!listProcessedTargetOids.contains(lTargetOid)) {
                    List listUnitConn = UnitConnection.findAll("m_lTargetSideUnitId = ?", unitTarget);
                    boolean bSameConnType = isSameTypeForAllConnToTarget(listUnitConn);
                    if (bSameConnType) {
                        String szTargetDeviceName = getDiscoveredTargetDeviceName(tzm, mapSettings, unitTarget, listUnitConn);
                        if (szTargetDeviceName != null) {
                            renameTargetDeviceInDB(tzm, mapSettings, unitTarget, szTargetDeviceName, false);
                            listProcessedTargetOids.add(lTargetOid);
                        }
                    } else {
                        String szTargetDeviceName = getTargetDeviceNameByConnTypeOrder(tzm, mapSettings, unitTarget, listUnitConn);
                        if (szTargetDeviceName != null) {
                            renameTargetDeviceInDB(tzm, mapSettings, unitTarget, szTargetDeviceName, false);
                            listProcessedTargetOids.add(lTargetOid);
                        }
                    }
                }
            }
        }
    }

    /**
     * For each single-connection change whose stored connection runs through a RIP, this finds
     * every stored connection with that same connection id. When more than one exists, each target
     * gets the discovered name with a running suffix. For example, discovered "srv" over three
     * connections gives "srv.1", "srv.2" and "srv.3" in findAll order. The counter advances only
     * for connections that have a target unit.
     */
    private static void updateTargetDevicesSameRipInDB(TransactionManager tzm, Map mapSettings, List listNameChanges) 
        throws SQLException, NmmOperationException, ExceptionRequestFailed {

        Iterator iterNameChanges = listNameChanges.iterator();
        while (iterNameChanges.hasNext()) {
            DetectedChange dcChange = (DetectedChange)iterNameChanges.next();
            ConnectionChange cc = (ConnectionChange)dcChange.getDestObject();
            UnitConnection uc = cc.getUnitConnection();
            // If the same RIP connects to multiple target devices, give each target
            // the discovered name with a numeric suffix
            if (uc.isRipInConnection()) {
                String szRipId = uc.getConnectionId();
                List listConn = UnitConnection.findAll("m_szConnectionId = ?", szRipId);
                // A RIP with a single connection keeps the plain name already given by the
                // single-connection step.
                if (listConn.size() > 1) {
                    int nCount = 1;
                    Iterator iterConn = listConn.iterator();
                    while (iterConn.hasNext()) {
                        UnitConnection ucSameRip = (UnitConnection)iterConn.next();
                        Unit unitTarget = ucSameRip.getTargetSideUnit();
                        if (unitTarget != null) {
                            // Each suffixed name is checked for uniqueness in
                            // renameTargetDeviceInDB. If another unit already has "srv.2", that
                            // target is reported as refused instead of being renamed.
                            String szTargetDeviceName = cc.getDiscoveredProperty() + "." + nCount++;
                            renameTargetDeviceInDB(tzm, mapSettings, unitTarget, szTargetDeviceName, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Cascade changes each name their unit by its stored name, so they are applied one by one in
     * list order.
     */
    private static void updateCascadeDevicesInDB(TransactionManager tzm, Map mapSettings, List listNameChanges) 
        throws SQLException, NmmOperationException, ExceptionRequestFailed {

        Iterator iter = listNameChanges.iterator();
        while (iter.hasNext()) {
            DetectedChange dcChange = (DetectedChange)iter.next();
            renameCascadeDeviceInDB(tzm, mapSettings, dcChange);
        }
    }

    /**
     * Renames one target unit to a given name, unless some unit already has that exact name in the
     * database. A refused rename records result code 2, or records nothing at all in the
     * multi-user switch case. A successful rename saves the unit, logs the rename with the old
     * name, and records result code 1. Both outcomes use action id 200 and the target-device
     * rename text.
     */
    private static void renameTargetDeviceInDB(TransactionManager tzm, Map mapSettings, Unit unitTarget, String szDiscoveredName, boolean bMultiUserSwitch) 
        throws SQLException, ExceptionRequestFailed {
        UnitSyncResults usr = (UnitSyncResults)mapSettings.get("unitSyncResults");
        UnitSyncActionResult usar = new UnitSyncActionResult();

        // The old name is captured before setName. The rename event and the result text therefore
        // carry the previous name.
        String szDBName = unitTarget.getName();
        // The lookup includes the target itself. So if the target already carries exactly this
        // name, the call is reported as refused rather than as a rename.
        Unit unitDiscovered = Unit.find(tzm, "m_szName = ?", new Object[] { new String(szDiscoveredName) });
        if (unitDiscovered != null) {
            if (bMultiUserSwitch)
                return;
            // This target is supposed to be renamed to szDiscoveredName,
            // but unit szDiscoveredName already exists in DB and this
            // rename process can't be done, otherwise, there will be two
            // units with the same name. 
            usar.setUnitOid(unitTarget.getOid());
            usar.setActionId(200);
            usar.setActionDescription(getTargetDeviceRenameDeviceText(szDBName, szDiscoveredName));
            usar.setResultCode(2);
            usr.addResult(usar);
        } else {
            // Rename the target device in DB
            unitTarget.setName(szDiscoveredName);
            unitTarget.save(tzm);
            UnitHelper.logUnitRenamedEvent(unitTarget, szDBName);
            usar.setUnitOid(unitTarget.getOid());
            usar.setActionId(200);
            usar.setActionDescription(getTargetDeviceRenameDeviceText(szDBName, szDiscoveredName));
            usar.setResultCode(1);
            usr.addResult(usar);
        }
    }

    /**
     * Renames the target at the far end of the change's stored connection to the discovered name,
     * with the same conflict rule as the overload above and no multi-user switch exception. The
     * result text is the last display column of the detected change, which holds the rename text
     * that updateDetectedNameChanges built.
     */
    private static void renameTargetDeviceInDB(TransactionManager tzm, Map mapSettings, DetectedChange dcChange) 
        throws SQLException, ExceptionRequestFailed {
        UnitSyncResults usr = (UnitSyncResults)mapSettings.get("unitSyncResults");
        UnitSyncActionResult usar = new UnitSyncActionResult();

        ConnectionChange cc = (ConnectionChange)dcChange.getDestObject();
        String szDiscoveredName = cc.getDiscoveredProperty();
        UnitConnection uc = cc.getUnitConnection();
        // The unit to rename comes from the stored connection's target side, not from the
        // ConnectionChange's own unit.
        Unit unitInDB = uc.getTargetSideUnit();
        String szDBName = unitInDB.getName();
        Unit unitDiscovered = Unit.find(tzm, "m_szName = ?", new Object[] { new String(szDiscoveredName) });
        if (unitDiscovered != null) {
            // This target is supposed to be renamed to szDiscoveredName,
            // but unit szDiscoveredName already exists in DB and this
            // rename process can't be done, otherwise, there will be two
            // units with the same name. 
            usar.setUnitOid(unitInDB.getOid());
            usar.setActionId(200);
            usar.setActionDescription(UnitSyncDebugHelper.getLastDisplayColumn(dcChange.getColumns()));
            usar.setResultCode(2);
            usr.addResult(usar);
        } else {
            // Rename the target device in DB
            unitInDB.setName(szDiscoveredName);
            unitInDB.save(tzm);
            UnitHelper.logUnitRenamedEvent(unitInDB, szDBName);
            usar.setUnitOid(unitInDB.getOid());
            usar.setActionId(200);
            usar.setActionDescription(UnitSyncDebugHelper.getLastDisplayColumn(dcChange.getColumns()));
            usar.setResultCode(1);
            usr.addResult(usar);
        }
    }

    /**
     * Finds the unit to rename by its stored name and renames it only if that unit is a cascade
     * device. It then saves, logs the event, and records action 201 with result code 1. If no unit
     * has that name, or the unit is not a cascade device, nothing is written and no result entry
     * is added. Unlike the target renames, no lookup of the new name is made here.
     */
    private static void renameCascadeDeviceInDB(TransactionManager tzm, Map mapSettings, DetectedChange dcChange) 
        throws SQLException {

        UnitSyncResults usr = (UnitSyncResults)mapSettings.get("unitSyncResults");
        UnitSyncActionResult usar = new UnitSyncActionResult();
        ConnectionChange cc = (ConnectionChange)dcChange.getDestObject();
        String szDBName = cc.getDBProperty();
        String szDiscoveredName = cc.getDiscoveredProperty();

        Unit unitToRename = Unit.find(tzm, "m_szName = ?", new Object[] { new String(szDBName) });
        if (unitToRename != null && unitToRename.isCascadeDevice(tzm)) {
            unitToRename.setName(szDiscoveredName);
            unitToRename.save(tzm);
            UnitHelper.logUnitRenamedEvent(unitToRename, szDBName);
            usar.setUnitOid(unitToRename.getOid());
            usar.setActionId(201);
            usar.setActionDescription(UnitSyncDebugHelper.getLastDisplayColumn(dcChange.getColumns()));
            usar.setResultCode(1);
            usr.addResult(usar);
        }
        return;
    }

    /**
     * Applies the lowest-port rule to a target with several connections. Among the stored paths
     * ending at the target, it takes the one whose target-side segment has the lowest user port
     * and finds the discovered connection at that path's last hop. It returns the discovered
     * target name only when it differs from the stored name, ignoring case, and is neither a
     * default nor a temporary name. For example, with ports 4 and 1 the port 1 path is used, and
     * stored "Srv1" against discovered "srv1" returns null.
     */
    private static String getDiscoveredTargetDeviceName(TransactionManager tzm, Map mapSettings, Unit unitTarget, List listUnitConn) 
        throws SQLException, NmmOperationException, ExceptionRequestFailed {

        Unit unitApp = (Unit)UnitSyncConnPathHelper.getSetting(mapSettings, "unitInDatabase");
        DiscoveredUnit duApp = (DiscoveredUnit)UnitSyncConnPathHelper.getSetting(mapSettings, "discoveredUnit");
        if (unitApp != null && duApp != null) {
            Map mapDBConnPaths = UnitSyncConnPathHelper.getDBConnectionPaths(tzm, unitApp);
            Map mapDiscoveredConnPaths = UnitSyncConnPathHelper.getDiscoveredConnectionPaths(duApp);
            List listConnPathsToTarget = UnitSyncConnPathHelper.getConnPathsToTarget(mapDBConnPaths, unitTarget);
            // Get the connection path (Appliance->target) with the lowest user-port number,
            // Get the discovered target name in this connection path, compare this new target name
            // with the old one in DB, if they are the same, then return null; otherwise,
            // return the new target name unless it is a default or temporary name
            ConnectionPath cpLowestPort = getLowestPortConnPath(listConnPathsToTarget);
            if (cpLowestPort != null) {
                // Starts as an empty string, so the case-insensitive comparison below still works
                // when the path has no stored target unit.
                String szDBName = "";
                Unit unit = cpLowestPort.getTargetSideUnit(tzm);
                if (unit != null)
                    szDBName = unit.getName();

                // Get the level of the paths connected to the target device
                UnitConnection ucLowestPort = cpLowestPort.getTargetSideSegment();
                // getLength minus one is the index of the last segment. For a three-segment path,
                // the ports and ids are taken up to level 2.
                int nConnPathLevels = cpLowestPort.getLength() - 1;
                String szPortsToConn = cpLowestPort.getPortsUpToLevel(nConnPathLevels, ",");
                String szConnIdsToConn = cpLowestPort.getConnIdsUpToLevel(nConnPathLevels, ",");
                DiscoveredConnection dcLowestPort = UnitSyncConnPathHelper.getDBConnInDiscoveredUnit(tzm, ucLowestPort, szPortsToConn, szConnIdsToConn, mapDiscoveredConnPaths);
                if (dcLowestPort != null) {
                    DiscoveredUnit du = dcLowestPort.getTargetSideUnit();
                    if (du != null) {
                        String szDiscoveredName = du.getName();
                        // Names equal apart from case count as unchanged, so a case-only
                        // difference is never applied by this rule.
                        if (szDBName.equalsIgnoreCase(szDiscoveredName))
                            return null;
                        // Temporary names come from getRenamedDevices when the device reported an
                        // empty name. Default names come from the discovered unit's own flag.
                        // Neither is ever written to the database.
                        if (!du.isDefaultName() && !szDiscoveredName.startsWith("TempDeviceName"))
                            return szDiscoveredName;
                    }
                }
            }
        }
        return null;
    }

    // Get the target device name change for the specified connection path from
    // the detected device name changes
    private static ConnectionChange getTargetDeviceNameChangeInfo(TransactionManager tzm, Map mapSettings, ConnectionPath cp) 
        throws SQLException, NmmOperationException, ExceptionRequestFailed {

        // Detection is run again over all of the appliance's paths rather than the caller's
        // filtered set. The change for cp is then looked up in that fresh result.
        Unit unitApp = (Unit)UnitSyncConnPathHelper.getSetting(mapSettings, "unitInDatabase");
        DiscoveredUnit duApp = (DiscoveredUnit)UnitSyncConnPathHelper.getSetting(mapSettings, "discoveredUnit");

        if (unitApp != null && duApp != null) {
            Map mapDBConnPaths = UnitSyncConnPathHelper.getDBConnectionPaths(tzm, unitApp);
            Map mapDiscoveredConnPaths = UnitSyncConnPathHelper.getDiscoveredConnectionPaths(duApp);
            Map mapRenamedDevices = getRenamedDevices(tzm, mapDBConnPaths, mapDiscoveredConnPaths);
            ConnectionChange cc = getTargetDeviceNameChange(cp, mapRenamedDevices);
            if (cc != null) {
                DiscoveredUnit du = cc.getDiscoveredUnit();
                String szDiscoveredName = cc.getDiscoveredProperty();
                // A change carrying a default or temporary discovered name gives null, so the
                // caller leaves that target unrenamed for this path.
                if (!du.isDefaultName() && !szDiscoveredName.startsWith("TempDeviceName"))
                    return cc;
            }
        }
        return null;
    }

    // Compare the map Id of the specified connection path "cpToTarget" with every detected
    // device name change in mapAppNameChanges; the first matching change whose renamed
    // segment is not a cascade connection is returned
    private static ConnectionChange getTargetDeviceNameChange(ConnectionPath cpToTarget, Map mapAppNameChanges) 
        throws SQLException, NmmOperationException, ExceptionRequestFailed {

        // The map id of cp's target-side segment is built from the ports and connection ids below
        // level 0. It is later compared by string equality with the keys that getRenamedDevices
        // stored. When cp has no target-side segment, the id stays empty.
        String szMapIdToTarget = "";
        // Build the connection path map Id of the connection to the target device
        UnitConnection uc = cpToTarget.getTargetSideSegment();
        if (uc != null) {
            String szPortsInPath = cpToTarget.getPortsBelowCurrLevel(0, ",");
            String szConnIdsInPath = cpToTarget.getConnIdsBelowCurrLevel(0, ",");
            szMapIdToTarget = UnitSyncConnPathHelper.getConnMapId(uc, szPortsInPath, szConnIdsInPath);
        }

        Iterator iterPort = mapAppNameChanges.entrySet().iterator();
        while (iterPort.hasNext()) {
            Map.Entry meNameChangesByPort = (Map.Entry)iterPort.next();
            Integer nPort = (Integer)meNameChangesByPort.getKey();

            Map mapNameChanges = (Map)meNameChangesByPort.getValue();
            Iterator iterIds = mapNameChanges.entrySet().iterator();
            while (iterIds.hasNext()) {
                Map.Entry meNameChangeById = (Map.Entry)iterIds.next();
                String szMapId = (String)meNameChangeById.getKey();

                ConnectionChange cc = (ConnectionChange)meNameChangeById.getValue();
                ConnectionPath cpToApp = cc.getConnectionPath();
                DiscoveredConnectionPath dcp = cc.getDiscoveredConnectionPath();
                int nDiscoveredConnPathLevel = cc.getLevel();
                String szAppNameInDB = cc.getDBProperty();
                // The level guard keeps getSegment inside the discovered path. Only the first
                // matching change, in port order and then map order, can be returned.
                if (szMapIdToTarget.equals(szMapId) && nDiscoveredConnPathLevel < dcp.getLength()) {
                    DiscoveredConnection dcDeviceRenamed = dcp.getSegment(nDiscoveredConnPathLevel);
                    // Only a non-cascade connection leads to a target device name
                    if (!dcDeviceRenamed.isCascadeConnection()) {
                        return cc;
                    }
                }
            }
        }
        return null;
    }

    // Return the discovered name of the target device reached through the first
    // connection path whose connection type equals the first type listed in the
    // auto pull connection types setting
    private static String getTargetDeviceNameByConnTypeOrder(TransactionManager tzm, Map mapSettings, Unit unitTarget, List listUnitConn) 
        throws SQLException, NmmOperationException, ExceptionRequestFailed {

        // The auto pull connection types setting is only present in auto pull settings, which are
        // the only settings that reach this method.
        String szAutoNamePullConnTypes = (String)UnitSyncConnPathHelper.getSetting(mapSettings, "autoPullNameConnTypes");
        Unit unitApp = (Unit)UnitSyncConnPathHelper.getSetting(mapSettings, "unitInDatabase");
        DiscoveredUnit duApp = (DiscoveredUnit)UnitSyncConnPathHelper.getSetting(mapSettings, "discoveredUnit");
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        List listConnPathsToTarget = new ArrayList();

        if (unitApp != null && duApp != null) {
            Map mapDBConnPaths = UnitSyncConnPathHelper.getDBConnectionPaths(tzm, unitApp);
            Map mapDiscoveredConnPaths = UnitSyncConnPathHelper.getDiscoveredConnectionPaths(duApp);
            listConnPathsToTarget = UnitSyncConnPathHelper.getConnPathsToTarget(mapDBConnPaths, unitTarget);
            StringTokenizer st = new StringTokenizer(szAutoNamePullConnTypes, ",");
            // Only the first listed type is used. A setting of "A,B" considers only paths whose
            // discovered connection shows type "A".
            String szFirstConnType = st.nextToken();

            Iterator iterConnPathsToTarget = listConnPathsToTarget.iterator();
            while (iterConnPathsToTarget.hasNext()) {
                ConnectionPath cp = (ConnectionPath)iterConnPathsToTarget.next();
                UnitConnection ucTargetSideSegment = cp.getTargetSideSegment();
                if (ucTargetSideSegment != null) {
                    // Get the level of the paths connected to the target device
                    int nConnPathLevels = cp.getLength() - 1;
                    String szPortsToConn = cp.getPortsUpToLevel(nConnPathLevels, ",");
                    String szConnIdsToConn = cp.getConnIdsUpToLevel(nConnPathLevels, ",");
                    DiscoveredConnection dc = UnitSyncConnPathHelper.getDBConnInDiscoveredUnit(tzm, ucTargetSideSegment, szPortsToConn, szConnIdsToConn, mapDiscoveredConnPaths);
                    // A stored path whose last hop has no discovered counterpart is skipped. The
                    // next path to the target is tried instead.
                    if (dc == null)
                        continue;

                    // Compare the displayed connection type with the first auto pull connection type
                    String szConnType = TypeUtil.getConnectionDisplayType(dc.getConnectionType(), -1, false);
                    if (szConnType.equalsIgnoreCase(szFirstConnType)) {
                        DiscoveredUnit du = dc.getTargetSideUnit();
                        if (du != null) {
                            String szTargetDeviceName = du.getName();
                            // The first match in getConnPathsToTarget order wins. Unlike the
                            // lowest-port rule, no check here filters out unchanged, default or
                            // temporary names.
                            return szTargetDeviceName;
                        }
                    }
                }
            }
        }
        return null;
    }

    // This method returns all the renamed devices in detected connection paths.
    // Connections in detected connection paths are used to locate their
    // corresponding connections in the DB connection paths.
    // Once the target unit in DB is found, it is compared with the target unit
    // in detected connection path to determine if the target unit is renamed.
    // The DB target side unit is stored in the ConnectionChange object so that
    // the original name and its new name can be displayed.
    private static Map getRenamedDevices(TransactionManager tzm, Map mapDBConnPaths, Map mapDiscoveredConnPaths) 
        throws SQLException {

        // The result maps each port, ordered by IntegerComparator, to a map from connection map id
        // to ConnectionChange. Entries are added through
        // UnitSyncConnPathHelper.addToConnectionPathMap.
        TreeMap tm = new TreeMap(new UnitHelper.IntegerComparator());
        // Discovered paths that start with the same hops share connection objects. This list makes
        // each connection get checked and recorded once, on the first path that reaches it.
        List listProcessedConn = new ArrayList();
        Iterator iterPorts = mapDiscoveredConnPaths.entrySet().iterator();

        while (iterPorts.hasNext()) {
            Map.Entry meDiscoveredConnPaths = (Map.Entry)iterPorts.next();
            Integer nPort = (Integer)meDiscoveredConnPaths.getKey();
            Map mapPaths = (Map)meDiscoveredConnPaths.getValue();
            Iterator iterPaths = mapPaths.entrySet().iterator();
            while (iterPaths.hasNext()) {
                Map.Entry meDiscoveredPortsInPath = (Map.Entry)iterPaths.next();
                String szDiscoveredPathMapId = (String)meDiscoveredPortsInPath.getKey();
                DiscoveredConnectionPath dcp = (DiscoveredConnectionPath)meDiscoveredPortsInPath.getValue();
                // A discovered map id has three fields separated by "|". The first holds the ports
                // and the third holds the connection ids; the second is read and discarded.
                StringTokenizer stMapId = new StringTokenizer(szDiscoveredPathMapId, "|");
                String szDiscoveredPortsInPath = stMapId.nextToken();
                stMapId.nextToken();
                String szDiscoveredConnIdsInPath = stMapId.nextToken();

                // Loop through all the ports to examine every connection for rename
                // detection. Pass the port list and connection ID list to get the
                // corresponding DB unit
                int nDiscoveredConnPathLevel = 0;
                StringTokenizer st = new StringTokenizer(szDiscoveredPortsInPath, ",");
                // Each port token stands for one segment of the path. Only the token count
                // matters, and it drives the level. For example, ports "3,1,5" visit levels 0, 1
                // and 2.
                while (st.hasMoreTokens()) {
                    st.nextToken();

                    DiscoveredConnection dc = dcp.getSegment(nDiscoveredConnPathLevel);
                    if (!listProcessedConn.contains(dc)) {
                        // Non-cascade connections are matched using the whole path's ports and
                        // ids. A cascade connection uses only the prefix up to its own level. For
                        // example, a cascade switch at level 1 of "3,1,5" is matched with "3,1".
                        String szPortsToConn = szDiscoveredPortsInPath;
                        String szConnIdsToConn = szDiscoveredConnIdsInPath;
                        if (dc.isCascadeConnection()) {
                            szPortsToConn = dcp.getPortsUpToLevel(nDiscoveredConnPathLevel, ",");
                            szConnIdsToConn = dcp.getConnIdsUpToLevel(nDiscoveredConnPathLevel, ",");
                        }
                        UnitConnection uc = UnitSyncConnPathHelper.getDiscoveredConnInDB(tzm, dc, szPortsToConn, szConnIdsToConn, mapDBConnPaths);
                        if (uc != null) {
                            Unit unitTargetSide = null;
                            DiscoveredUnit duTargetSide = null;
                            String szDBName = null;
                            String szDiscoveredName = null;
                            boolean bIsDeviceNameChanged = false;
                            // A cascade pair, on the stored side and the discovered side alike, is
                            // compared by name with no device-kind check. Every other pair counts
                            // only when both ends are target devices.
                            if (dc.isCascadeConnection() && uc.isCascadeConnection()) {
                                unitTargetSide = uc.getTargetSideUnit(tzm);
                                duTargetSide = dc.getTargetSideUnit();
                                // If the DB name differs from the detected name, then this
                                // unit has a name change for this detected connection
                                if (unitTargetSide != null && duTargetSide != null) {
                                    szDBName = unitTargetSide.getName();
                                    szDiscoveredName = duTargetSide.getName();
                                    if (!szDBName.equalsIgnoreCase(szDiscoveredName)) {
                                        bIsDeviceNameChanged = true;
                                        // An empty detected name is replaced by a temporary
                                        // name so the name in DB is not cleared
                                        if (szDiscoveredName.length() == 0) {
                                            String szPorts = dcp.getPortsUpToLevel(nDiscoveredConnPathLevel, ",");
                                            szDiscoveredName = "TempDeviceName" + szPorts;
                                        }
                                    }
                                }
                            } else {
                                unitTargetSide = uc.getTargetSideUnit(tzm);
                                duTargetSide = dc.getTargetSideUnit();
                                // This unit has a name change for this detected connection
                                if (unitTargetSide != null && duTargetSide != null && unitTargetSide.isTargetDevice(tzm) && duTargetSide.isTargetDevice()) {
                                    szDBName = unitTargetSide.getName();
                                    szDiscoveredName = duTargetSide.getName();
                                    if (!szDBName.equalsIgnoreCase(szDiscoveredName)) {
                                        bIsDeviceNameChanged = true;
                                        if (szDiscoveredName.length() == 0) {
                                            // For target devices, the temporary name uses the full
                                            // port list of the path rather than a prefix.
                                            szDiscoveredName = "TempDeviceName" + szDiscoveredPortsInPath;
                                        }
                                    }
                                }
                            }
                            if (bIsDeviceNameChanged) {
                                // Create a ConnectionChange object that keeps the level of the detected path
                                // and detected connection object
                                ConnectionChange cc = new ConnectionChange(unitTargetSide, 
                                                                           duTargetSide, 
                                                                           null, 
                                                                           dcp, 
                                                                           nDiscoveredConnPathLevel, 
                                                                           uc, 
                                                                           dc, 
                                                                           szDBName, 
                                                                           szDiscoveredName);
                                // The key is built from the discovered connection with the same
                                // port and id strings used for the database lookup.
                                // getTargetDeviceNameChange rebuilds a matching id from a stored
                                // path and compares against it.
                                String szMapId = UnitSyncConnPathHelper.getConnMapId(dc, szPortsToConn, szConnIdsToConn);
                                UnitSyncConnPathHelper.addToConnectionPathMap(tm, nPort, szMapId, cc);
                            }
                        } // if (uc != null)
                        // Marked as processed even when no stored connection matched. The
                        // connection is therefore not looked up again through another path.
                        listProcessedConn.add(dc);
                    } // if (!listProcessedConn.contains(dc))
                    nDiscoveredConnPathLevel++;
                } // while (st.hasMoreTokens())
            } // while (iterPaths.hasNext())
        } // while (iterPorts.hasNext())
        return tm;
    }

    /**
     * Groups discovered appliances by target OID, with one inner map per target keyed by appliance
     * OID. Adding the same appliance for the same target again replaces the previous entry.
     */
    public static void addToDiscoveredAppMap(Map mapDiscoveredApp, Long lTargetOid, Long lAppOid, DiscoveredUnit duApp) {
        // Store the discovered appliance under its target OID;
        // a target connected to more than one appliance keeps
        // one entry per appliance
        Map mapDiscoveredAppliances = (Map)mapDiscoveredApp.get(lTargetOid);
        if (mapDiscoveredAppliances == null) {
            HashMap hm = new HashMap();
            hm.put(lAppOid, duApp);
            mapDiscoveredApp.put(lTargetOid, hm);
        } else {
            mapDiscoveredAppliances.put(lAppOid, duApp);
        }
    }

    /**
     * Turns one port's ConnectionChanges into DetectedChanges and stores them under that port
     * through updateUnitConnectionDetectedChanges. Discovered units that are missing, or whose
     * names are default or temporary, yield nothing. Cascade devices become kind 401 changes,
     * always shown to the user. Other devices become kind 400 changes, and these carry the
     * connection type in place of the numeric id.
     */
    private static void updateDetectedNameChanges(TransactionManager tzm, Map mapSettings, Integer nPort, Map mapDeviceNameChanges) 
        throws SQLException {
        int nChangeId = -1;

        boolean bAcceptNonDefaultNamesFromAppliance = true;
        Iterator iter = mapDeviceNameChanges.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry me = (Map.Entry)iter.next();
            String szMapId = (String)me.getKey();
            ConnectionChange cc = (ConnectionChange)me.getValue();
            DiscoveredConnectionPath dcp = cc.getDiscoveredConnectionPath();
            DiscoveredUnit du = cc.getDiscoveredUnit();
            UnitConnection uc = cc.getUnitConnection();
            DiscoveredConnection dc = cc.getDiscoveredConnection();
            String szDBName = cc.getDBProperty();
            String szDiscoveredName = cc.getDiscoveredProperty();

            // Only non-default, non-temporary discovered names are recorded as changes
            if (du != null && !du.isDefaultName() && !szDiscoveredName.startsWith("TempDeviceName")) {
                if (bAcceptNonDefaultNamesFromAppliance) {
                    if (du.isCascadeDevice()) {
                        // Display the path only up to the cascade unit name
                        String szConnPath = dcp.getDisplayNameMedium();
                        int nUnitNameLen = szDiscoveredName.length();
                        // The display path is cut just after the first occurrence of the new name.
                        // If the display path shows "A/B/C" and the name is "B", the text becomes
                        // "A/B". A name that does not occur in the display text records no change.
                        int nUnitNameIndex = szConnPath.indexOf(szDiscoveredName);
                        if (nUnitNameIndex != -1) {
                            szConnPath = szConnPath.substring(0, nUnitNameIndex + nUnitNameLen);
                            String szChange = getRenameDeviceText(szDBName, szDiscoveredName, du);
                            String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, dcp.getSegment(0));
                            String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
                            nChangeId = 401;
                            if (nChangeId != -1) {
                                DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                                                                             new Integer(nChangeId), 
                                                                             nPort, 
                                                                             szLabel, 
                                                                             szColumns, 
                                                                             cc, 
                                                                             null, 
                                                                             1, 
                                                                             true, 
                                                                             true);
                                UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
                            }
                        }
                    } else {
                        // Changes on connections from a cascade switch to a target device
                        // are not displayed to the user
                        boolean bDisplayToUser = true;
                        // Connections from a cascade switch to a target are still recorded and
                        // applied. Only the display flag passed to DetectedChange is turned off
                        // for them.
                        if (UnitConnectionHelper.isConnFromCascadeSwitchToTargetDevice(dc)) {
                            bDisplayToUser = false;
                        }
                        String szConnPath = dcp.getDisplayNameMedium();
                        String szChange = getRenameDeviceText(szDBName, szDiscoveredName, du);
                        String szLabel = UnitSyncDebugHelper.getPortLabel(nPort, dcp.getSegment(0));
                        String szColumns = UnitSyncDebugHelper.getDisplayColumns(szConnPath, szChange);
                        nChangeId = 400;
                        if (nChangeId != -1) {
                            DetectedChange dcChange = new DetectedChange(String.valueOf(nChangeId), 
                                                                         new Integer(dc.getConnectionType()), 
                                                                         nPort, 
                                                                         szLabel, 
                                                                         szColumns, 
                                                                         cc, 
                                                                         null, 
                                                                         1, 
                                                                         true, 
                                                                         bDisplayToUser);
                            UnitSyncConnPathHelper.updateUnitConnectionDetectedChanges(mapSettings, nPort, dcChange);
                        }
                    } // if (du.isCascadeDevice())
                } // if (bAcceptNonDefaultNamesFromAppliance)
            } // if (du != null)
        } // while (iter.hasNext())
        return;
    }

    /**
     * Formats the rename text shown for a detected change. The generic device pattern is used by
     * default. A parsed category of 2 switches to the target-device pattern, and 3 switches to the
     * cascade-device pattern; any other category keeps the generic text. A null category keeps the
     * generic text. A non-numeric category makes Integer.valueOf throw NumberFormatException.
     */
    private static String getRenameDeviceText(String szDBName, String szDiscoveredName, DiscoveredUnit du) {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        Locale locale = DSViewI18n.getLocale();

        // Only the first two parameters are filled: the stored name and the discovered name. The
        // third slot stays null for every pattern.
        Object[] aParams = new Object[3];
        aParams[0] = szDBName;
        aParams[1] = szDiscoveredName;
        String szPattern = rb.getString("units.device.tools.resync.change.rename.device");
        MessageFormat mf = new MessageFormat(szPattern, locale);
        String szChange = mf.format(aParams, new StringBuffer(), null).toString();
        String szCategory = du.getCategory();
        if (szCategory != null) {
            int nCategory = Integer.valueOf(szCategory);
            switch (nCategory) {
                case 2:
                    aParams[0] = szDBName;
                    aParams[1] = szDiscoveredName;
                    szPattern = rb.getString("units.device.tools.resync.change.rename.targetDevice");
                    mf = new MessageFormat(szPattern, locale);
                    szChange = mf.format(aParams, new StringBuffer(), null).toString();
                    break;

                case 3:
                    String szDisplayType = UnitSyncDebugHelper.getUnitDisplayType(du.getType());
                    aParams[0] = szDBName;
                    aParams[1] = szDiscoveredName;
                    szPattern = rb.getString("units.device.tools.resync.change.rename.cascadeDevice");
                    mf = new MessageFormat(szPattern, locale);
                    szChange = mf.format(aParams, new StringBuffer(), null).toString();
                    break;

                default:
                    break;
            }
        }
        return szChange;
    }

    /**
     * Formats the target-device rename text from the two names. It is used by the rename overload
     * that has no DetectedChange to draw text from.
     */
    private static String getTargetDeviceRenameDeviceText(String szDBName, String szDiscoveredName) {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        Locale locale = DSViewI18n.getLocale();

        Object[] aParams = new Object[3];
        aParams[0] = szDBName;
        aParams[1] = szDiscoveredName;
        String szPattern = rb.getString("units.device.tools.resync.change.rename.targetDevice");
        MessageFormat mf = new MessageFormat(szPattern, locale);
        String szChange = mf.format(aParams, new StringBuffer(), null).toString();
        return szChange;
    }

    /**
     * Reads the ENABLE_MULTIPLE_TD_CONNECTION system property, defaulting to "false", and trims it
     * before parsing. Boolean parsing gives true only for "true" in any letter case, so any other
     * value disables the same-RIP step.
     */
    private static boolean isSameRipToTargetDevicesAllowed() {
        String szProperty = System.getProperty("ENABLE_MULTIPLE_TD_CONNECTION", "false");
        return (new Boolean(szProperty.trim())).booleanValue();
    }

    /**
     * Collects the distinct connection types, keyed by their string form, and returns true only
     * when exactly one type is present. An empty list, or a list holding only nulls, gives false.
     * Callers therefore treat such a target as having mixed types.
     */
    private static boolean isSameTypeForAllConnToTarget(List listUnitConn) {
        Map mapConTypeToConn = new HashMap();
        Iterator iter = listUnitConn.iterator();
        while (iter.hasNext()) {
            UnitConnection uc = (UnitConnection)iter.next();
            if (uc != null)
                mapConTypeToConn.put("" + uc.getType(), uc);
        }

        if (mapConTypeToConn.size() == 1)
            return true;
        return false;
    }

    // Get the connection path (Appliance->target) with the lowest user-port number
    private static ConnectionPath getLowestPortConnPath(List listConnPathsToTarget) {
        ConnectionPath cpLowestPort = null;

        // Starting at Integer.MAX_VALUE lets the first real port replace it. Null paths and paths
        // without a target-side segment are ignored, a tie keeps the path found first, and an
        // empty list returns null.
        int nLowestPort = Integer.MAX_VALUE;
        Iterator iter = listConnPathsToTarget.iterator();
        while (iter.hasNext()) {
            ConnectionPath cp = (ConnectionPath)iter.next();
            if (cp != null) {
                UnitConnection ucTargetSideSegment = cp.getTargetSideSegment();
                if (ucTargetSideSegment != null) {
                    int nPort = ucTargetSideSegment.getUserPort();
                    if (nPort < nLowestPort) {
                        nLowestPort = nPort;
                        cpLowestPort = cp;
                    }
                }
            }
        }
        return cpLowestPort;
    }
}
