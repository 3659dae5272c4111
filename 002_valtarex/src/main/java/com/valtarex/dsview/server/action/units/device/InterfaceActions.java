package com.valtarex.dsview.server.action.units.device;

/**
 * The Interface InterfaceActions.
 */
public interface InterfaceActions {

    /** The Constant WAIT_PERIOD. */
    public static final long WAIT_PERIOD = 250;

    /** The Constant LINKS_PER_ROW. */
    public static final int LINKS_PER_ROW = 4;

    /** The Constant ACTION_SAVE. */
    public static final String ACTION_SAVE = "SAVE";

    /** The Constant ACTION_POWER_ON. */
    public static final String ACTION_POWER_ON = "POWER_ON";

    /** The Constant ACTION_POWER_OFF. */
    public static final String ACTION_POWER_OFF = "POWER_OFF";

    /** The Constant ACTION_POWER_CYCLE. */
    public static final String ACTION_POWER_CYCLE = "POWER_CYCLE";

    /** The Constant ACTION_POWER_LOCK. */
    public static final String ACTION_POWER_LOCK = "POWER_LOCK";

    /** The Constant ACTION_POWER_UNLOCK. */
    public static final String ACTION_POWER_UNLOCK = "POWER_UNLOCK";

    /** The Constant ACTION_IPMI_POWER_ON. */
    public static final String ACTION_IPMI_POWER_ON = "IPMI_POWER_ON";

    /** The Constant ACTION_IPMI_POWER_OFF. */
    public static final String ACTION_IPMI_POWER_OFF = "IPMI_POWER_OFF";

    /** The Constant ACTION_IPMI_POWER_CYCLE. */
    public static final String ACTION_IPMI_POWER_CYCLE = "IPMI_POWER_CYCLE";

    /** The Constant ACTION_IPMI_GRACEFUL_SHUTDOWN. */
    public static final String ACTION_IPMI_GRACEFUL_SHUTDOWN = "IPMI_GRACEFUL_SHUTDOWN";

    /** The Constant ACTION_IPMI_RESET. */
    public static final String ACTION_IPMI_RESET = "IPMI_RESET";

    /** The Constant ACTION_IPMI_IDENTITY_ON. */
    public static final String ACTION_IPMI_IDENTITY_ON = "IPMI_IDENTITY_ON";

    /** The Constant ACTION_IPMI_IDENTITY_OFF. */
    public static final String ACTION_IPMI_IDENTITY_OFF = "IPMI_IDENTITY_OFF";

    /** The Constant ACTION_NON_WALL_POWER_ON. */
    public static final String ACTION_NON_WALL_POWER_ON = "NON_WALL_POWER_ON";

    /** The Constant ACTION_NON_WALL_POWER_OFF. */
    public static final String ACTION_NON_WALL_POWER_OFF = "NON_WALL_POWER_OFF";

    /** The Constant ACTION_NON_WALL_POWER_CYCLE. */
    public static final String ACTION_NON_WALL_POWER_CYCLE = "NON_WALL_POWER_CYCLE";

    /** The Constant DEFAULT_IDENTITY_ON_TIME. */
    public static final int DEFAULT_IDENTITY_ON_TIME = Integer.parseInt(System.getProperty("IDENTITY_ON_TIME", Integer.toString(45)));

    /** The Constant IDENTITY_OFF_TIME. */
    public static final int IDENTITY_OFF_TIME = 0;

    /** The Constant POWER_CMD_WAIT. */
    public static final long POWER_CMD_WAIT = Long.parseLong(System.getProperty("POWER_CMD_WAIT", Long.toString(5000)));

    /** The Constant PLUGIN_PMP. */
    // Plugin pmp name
    public static final String PLUGIN_PMP = "pmp";

    /** The Constant PLUGIN_ACS. */
    // Plugin acs name
    public static final String PLUGIN_ACS = "ACS";

    /** The Constant PLUGIN_DSR. */
    // Plugin dsr name
    public static final String PLUGIN_DSR = "DSR";

    /** The Constant SPECIAL_PLUGIN_DEFINED_POWER_ON. */
    public static final String SPECIAL_PLUGIN_DEFINED_POWER_ON = "powerOn";

    /** The Constant SPECIAL_PLUGIN_DEFINED_POWER_OFF. */
    public static final String SPECIAL_PLUGIN_DEFINED_POWER_OFF = "powerOff";

    /** The Constant SPECIAL_PLUGIN_DEFINED_POWER_CYCLE. */
    public static final String SPECIAL_PLUGIN_DEFINED_POWER_CYCLE = "powerCycle";
}
