package com.valtarex.genericPduPlugin.nmms.status.unitsync;

/**
 * UnitSyncConstants is a list of common constants used by all units syncer
 * implementations
 * 
 */
public interface UnitSyncConstants
{
    //
    // Keys used in the parameter map passed into the sync operations
    //
    /**
     * A Unit object that represents what's in the database for a given device.
     */
    public static final String UNIT_IN_DBASE_KEY = "unitInDatabase";

    /**
     * A Vector of connection objects that represents the connections in the
     * database.
     */
    public static final String CONN_PATHS_IN_DBASE_KEY = "connPathsInDatabase";

    /**
     * The discovered unit
     */
    public static final String DISCOVERED_UNIT_KEY = "discoveredUnit";

    /**
     * The OID of the appliance metadata
     */
    public static final String APPLIANCE_OID_KEY = "applianceOid";

    /**
     * A string of comma separated target unit OIDs used for sync needs
     */
    public static final String TARGET_OIDS_KEY = "targetOids";

    /**
     * Contains the options passed by the user through the UI. Currently only
     * used for manual syncs
     */
    public static final String OPTIONS_KEY = "options";

    /**
     * Value of this key is Boolean
     */
    public static final String OPTION_UPDATE_ALL_NAMES_IN_CONN_PATH_KEY = "updateAllNamesOption";

    /**
     * Value of this key is Boolean
     */
    public static final String OPTION_LOWEST_PORT_RULE_KEY = "applyLowestPortRuleOption";

    /**
     * Options associated with Auto Topology Update
     */
    public static final String AUTO_TOPOLOGY_UPDATE_OPTION_KEY = "autoTopologyUpdateOption";
    /**
     * Option keys used for topology updates.
     */
    public static final String REMOVE_OFFLINE_CONN_OPTION_KEY = "removeOfflineConnOption";
    public static final String MERGE_TDS_SAME_NAME_OPTION_KEY = "mergeTdsSameNameOption";
    public static final String DELETE_TDS_WITHOUT_CONN_OPTION_KEY = "deleteTdsWithoutConnOption";
    public static final String ADD_TD_NEW_CONN_OPTION_KEY = "addTdNewConnOption";
    public static final String ADD_TD_CONN_TYPE_OPTION_KEY = "addTdConnTypeOption";
    /**
     * Parameter map key for a database connection.
     */
    public static final String DBASE_CONN_KEY = "databaseConnection";
    /**
     * Parameter map key for connection changes detected on a unit.
     */
    public static final String UNIT_CONN_CHANGES_KEY = "unitConnectionChanges";

    /**
     * The unit sync info is used to carry information about the unit sync
     * process
     */
    public static final String UNIT_SYNC_INFO_KEY = "unitSyncInfo";

    //
    // Results from different operations are stored in this key
    //
    /**
     * The results of a unit sync operation
     */
    public static final String UNIT_SYNC_RESULTS_KEY = "unitSyncResults";

    /**
     * Connections to be removed from appliance
     */
    public static final String UNIT_SYNC_CONN_TO_REMOVE_KEY = "connectionsToRemove";

    /**
     * Devices to be deleted from TDZ
     */
    public static final String UNIT_SYNC_DELETED_UNITS_KEY = "deletedUnits";

    /**
     * Devices to be added to TDZ
     */
    public static final String UNIT_SYNC_ADDED_UNITS_KEY = "addedUnits";

    /**
     * Connections to be added to TDZ
     */
    public static final String UNIT_SYNC_ADDED_CONNECTIONS_KEY = "addedConnections";

    /**
     * Connections to be removed from TDZ
     */
    public static final String UNIT_SYNC_DELETED_CONNECTIONS_KEY = "deletedConnections";

    //
    // Keys used in an UnitSyncPort object
    //
    /**
     * The string key used for the port number in an UnitSyncPort object.
     */
    public static final String UNIT_SYNC_PORT_KEY = "port";

    /**
     * Key used in an UnitSyncPort object that controls whether PMD connections are included.
     */
    public static final String UNIT_SYNC_INCLUDE_PMD_KEY = "includePmdConnections";
}
