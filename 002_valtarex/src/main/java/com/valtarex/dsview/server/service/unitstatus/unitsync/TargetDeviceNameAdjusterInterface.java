package com.valtarex.dsview.server.service.unitstatus.unitsync;

import com.valtarex.dsview.server.service.nmm.NmmOperationException;

import java.sql.SQLException;
import java.util.Map;

/**
 * Interface for adjusting the names of target devices based on their physical
 * locations.
 */
public interface TargetDeviceNameAdjusterInterface {

    /**
     * Common key values
     */
    String UNITS_KEY = "unitsKey";
    /**
     * USER_KEY is optional; implementations fall back to the top-level domain when no user is
     * given.
     */
    String USER_KEY = "userKey";
    String RESULTS_KEY = "resultsKey";


    /**
     * Common result codes
     */
    int RESULT_SUCCESS = 0;
    /**
     * Codes are per controlling unit: success and failure depend on whether some or all of its
     * directly connected target devices were handled.
     */
    int RESULT_FAILED = 1;
    int RESULT_PARTIAL_SUCCESS = 2;
    int RESULT_CONTROLLING_UNIT_NOT_FOUND = 3;
    int RESULT_NO_VALID_TARGET_DEVICE_FOUND = 4;

    /**
     * Stores the info map needed by adjustNames().
     *
     * @param infoMap a Map that contains key-value pairs that's common across
     *    all implementation subclasses.  Every sub-class must support the
     *    following key-value pairs:
     *       UNITS_KEY: Map[unitOid (String), locationName (String)] (mandatory)
     *       USER_KEY: User object (optional)
     */
    public void setInfoMap(Map infoMap);

    /**
     * @return get the current info map
     */
    public Map getInfoMap();

    /**
     * Renames target devices based on their physical locations, using the
     * info map given to setInfoMap().
     *
     * @return a new Map that contains at least the following key-value pair.
     *    The value object for the RESULTS_KEY key is a Map in the format of
     *    Map[unitOid(String), resultCode (Integer)].  The result code can
     *    be any of the common codes defined in this interface, or one defined
     *    in the subclass as denoted by the implementation.
     */
    public Map adjustNames() throws SQLException, NmmOperationException;

}
