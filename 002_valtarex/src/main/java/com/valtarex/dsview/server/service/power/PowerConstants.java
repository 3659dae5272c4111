package com.valtarex.dsview.server.service.power;

public class PowerConstants {

    /**
     * Status codes 0 to 12 describe a single queued request; they share an int field with nothing
     * else, so a new value must not reuse one of these numbers.
     */
    public static final int REQUEST_STATE_PENDING = 0;
    public static final int REQUEST_STATE_CREATED_ID_FAILED = 1;
    public static final int REQUEST_STATE_UNIT_NOT_FOUND = 2;
    public static final int REQUEST_STATE_PATH_TO_UNIT_NOT_FOUND = 3;
    public static final int REQUEST_STATE_UNIT_OWNER_NOT_FOUND = 4;
    public static final int REQUEST_STATE_ID_NOT_FOUND = 5;
    public static final int REQUEST_STATE_COMPLETED = 6;
    public static final int REQUEST_STATE_INVALID_OPERATION_TYPE = 7;
    public static final int REQUEST_STATE_INVALID_REQUEST = 8;
    public static final int REQUEST_STATE_NO_POWER_OPERATION_SUPPORT = 9;
    public static final int REQUEST_STATE_COMPLETED_UNVERIFIED = 10;
    public static final int REQUEST_STATE_REQUEST_QUEUE_FULL = 11;
    public static final int REQUEST_STATE_IN_PROGRESS = 12;

    /**
     * Power settings codes start at 100, so they can never be confused with the request state
     * codes above.
     */
    public static final int POWER_SETTINGS_NO_ERROR = 100;
    public static final int POWER_SETTINGS_UNIT_NOT_FOUND = 101;
    public static final int POWER_SETTINGS_NO_POWER_CONN = 102;    // no power connection found
    public static final int POWER_SETTINGS_ERROR = 103;    // any other error
    public static final int POWER_SETTINGS_NOT_SUPPORTED = 104; // action not supported

    public static final String RESULT_STATUS_INVALID_OPERATION_TYPE = "avctInvalidOpType";
    public static final String RESULT_STATUS_INVALID_REQUEST = "avctInvalidRequest";

    /**
     * The key under which each entry of a power cycle list holds its controller map.
     */
    public static final String CONTROLLER_MAP = "MAP_CONTROLLER";
    /**
     * The key under which each entry of a power cycle list holds its target map.
     */
    public static final String TARGET_MAP = "TARGET_MAP";

    // the time the controller will wait to verify the associated unit has been turned off
    public static long MAX_POWER_CYCLE_OFF_WAIT_TIME = Long.parseLong(System.getProperty("MAX_POWER_CYCLE_OFF_WAIT_TIME", Long.toString(15*1000)));
    
    //how long the controller and the dispatcher should wait for an operation to complete before timing out
    public static long MAX_POWER_OPR_TIME_OUT = Long.parseLong(System.getProperty("MAX_POWER_OPR_TIME_OUT", Long.toString(1*60*1000)));
    
    // retention time of power operation results, 24 hours(1 day)
    public static long POWER_RESULT_RETENTION_TIME = Long.parseLong(System.getProperty("POWER_RESULT_RETENTION_TIME", Long.toString(24*60*60*1000)));
    
    // delay between power status request to NMM
    public static long DELAY_BETWEEN_POWER_STATUS_REQUEST = Long.parseLong(System.getProperty("DELAY_BETWEEN_POWER_STATUS_REQUEST", Long.toString(10*1000)));

    // maximum number of workers to initialize
    public static long MAX_NUMBER_OF_WORKERS = Long.parseLong(System.getProperty("MAX_NUMBER_OF_WORKERS", Long.toString(10)));
    /**
     * Power cycle outcome codes start at 1 and overlap the request state numbers, so they are only
     * meaningful alongside the call that returned them.
     */
    public static final int POWER_CYCLE_SUCCESS = 1;
    public static final int POWER_CYCLE_MISSING_INPUT = 2;
    public static final int POWER_CYCLE_REMOTESYSTEM_NO_EXIST = 3;
    public static final int POWER_CYCLE_NOT_RIGHT = 4;
    public static final int POWER_CYCLE_NOT_OFFATTIME = 5;
    public static final int POWER_CYCLE_NOT_ONATTIME = 6;
}
