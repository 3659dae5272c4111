package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.server.service.nmm.NmmOperationException;

import java.sql.SQLException;
import java.util.Map;

/**
 * Updates one connection using values placed in an info map under the keys below.
 */
public interface ConnectionsUpdaterInterface
{
    static public final String DISCOVERED_UNIT_KEY = "discoveredUnit";  // key for where the discovered unit is located in the info map
    static public final String UNIT_IN_DBASE_KEY = "unitInDatabase";    // key for where the database unit is located in the info map
    static public final String DBASE_CONN_KEY = "databaseConnection";   // key for where the database connection is located in the info map
    static public final String CONNECTION_TYPE_KEY = "connectionType";  // key for where the connection type is located in the info map
    
    void setInfoMap(Map infoMap);
    
    Map getInfoMap();
    
    /**
     * Runs the update using the values in the current info map.
     */
    int performUpdate() throws SQLException, NmmOperationException;
}
