package com.valtarex.dsview.server.nmms.status.unitsync;

/**
 * Constants used for unit synchronization.
 */
public interface UnitSyncConstants {

    // key used for the unit in the database
    public static final String UNIT_IN_DBASE_KEY = "unitInDatabase";

    // key used for connection paths
    public static final String CONN_PATHS_IN_DBASE_KEY = "connPathsInDatabase";

    // key used to store the Unit which has been discovered
    public static final String DISCOVERED_UNIT_KEY = "discoveredUnit";

    // key used for unit synchronization where the OID is contained in the Map
    public static final String APPLIANCE_OID_KEY = "applianceOid";

    // key used for unit synchronization where the OIDs are contained in the Map
    public static final String TARGET_OIDS_KEY = "targetOids";

    // key used for unit synchronization in the Map for the options to apply
    public static final String OPTIONS_KEY = "options";

    // key used for option to update all the names in the connection paths in the database
    public static final String OPTION_UPDATE_ALL_NAMES_IN_CONN_PATH_KEY = "updateAllNamesOption";

    // key used for the option to apply the lowest port rule when processing target devices
    public static final String OPTION_LOWEST_PORT_RULE_KEY = "applyLowestPortRuleOption";

    // key used for unit synchronization where the sync info is contained in the Map
    public static final String UNIT_SYNC_INFO_KEY = "unitSyncInfo";

    // key used for unit synchronization where the UnitSyncResults object is stored in the Map
    public static final String UNIT_SYNC_RESULTS_KEY = "unitSyncResults";

    // Map key to indicate the list of potential connections to remove.
    public static final String UNIT_SYNC_CONN_TO_REMOVE_KEY = "connectionsToRemove";

    // Map key to hold the list of deleted units.
    public static final String UNIT_SYNC_DELETED_UNITS_KEY = "deletedUnits";

    // Map key to hold the list of new units added to the appliance.
    public static final String UNIT_SYNC_ADDED_UNITS_KEY = "addedUnits";

    // Map key to hold the list of new ConnectionPaths added to the appliance.
    public static final String UNIT_SYNC_ADDED_CONNECTIONS_KEY = "addedConnections";

    // Map key to hold the list of deleted ConnectionPaths.
    public static final String UNIT_SYNC_DELETED_CONNECTIONS_KEY = "deletedConnections";

    // key used to indicate which discovered port is to be synchronized with the database
    public static final String UNIT_SYNC_PORT_KEY = "port";

    // key used to indicate if PMD connections should be included
    public static final String UNIT_SYNC_INCLUDE_PMD_KEY = "includePmdConnections";

    // key used to index auto topology update option.
    public static final String AUTO_TOPOLOGY_UPDATE_OPTION_KEY = "autoTopologyUpdateOption";

    // key used to index remove offline connections option.
    public static final String REMOVE_OFFLINE_CONN_OPTION_KEY = "removeOfflineConnOption";

    // key used to index merge target devices with same names option.
    public static final String MERGE_TDS_SAME_NAME_OPTION_KEY = "mergeTdsSameNameOption";

    // key used to index delete target devices without connections option.
    public static final String DELETE_TDS_WITHOUT_CONN_OPTION_KEY = "deleteTdsWithoutConnOption";

    // key used to index add target devices with new connections option.
    public static final String ADD_TD_NEW_CONN_OPTION_KEY = "addTdNewConnOption";

    // key used to index add connection types for existing target devices option.
    public static final String ADD_TD_CONN_TYPE_OPTION_KEY = "addTdConnTypeOption";

    // key used to index the database connection
    public static final String DBASE_CONN_KEY = "databaseConnection";

    // key used to index a list of unit connection changes
    public static final String UNIT_CONN_CHANGES_KEY = "unitConnectionChanges";

    // constant used to index connection type for power target devices
    public static final String CONNECTION_TYPE_POWER_KEY = "avctPower";
}
