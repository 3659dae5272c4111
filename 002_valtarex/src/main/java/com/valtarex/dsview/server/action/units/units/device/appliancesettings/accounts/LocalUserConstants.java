/*
 * Shared string names used by LocalUserHelper, which implements this interface to refer to them
 * unqualified: request attributes, amp value keys, device entry keys, form fields, access levels,
 * amp definition names and user actions.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.accounts;

public interface LocalUserConstants
{
    public static final String UNIT_KEY = "unit";
    public static final String AMP_KEY = "amp";
    public static final String OID_KEY = "oid";
    /**
     * setupLabel stores the label, built as resource text, " - ", unit name and optional user
     * name, under this request attribute.
     */
    public static final String LABEL_KEY = "viewLabel";
    public static final String SELECTED_DEVICES_LIST_KEY = "selectedDevicesList";
    /**
     * Set to the clear or grant action code before each amp save.
     */
    public static final String USER_ACTION_KEY = "action";
    public static final String USER_NAME_KEY = "name";
    public static final String USER_NEWNAME_KEY = "newName";
    public static final String USER_PASSWORD_KEY = "password";
    public static final String USER_OLDNAME_KEY = "oldName";
    public static final String USER_ID_KEY = "id";
    /**
     * isUserAdmin treats a missing level, or either administrator value, as admin.
     */
    public static final String USER_ACCESSLEVEL_KEY = "accessLevel";
    public static final String USER_PREEMPTIONLEVEL_KEY = "preemptionLevel";
    /**
     * grantDeviceAccess sets only the port when a path's rip is "0"; otherwise it sets rip and
     * channel.
     */
    public static final String USER_PORT_KEY = "port";
    public static final String USER_RIP_KEY = "rip";
    public static final String USER_CHANNEL_KEY = "channel";

    /**
     * createDeviceTable skips entries whose port equals the unit type's CLI port or 10000.
     */
    public static final String DEVICE_PORT_KEY = "deviceNum";
    /**
     * A blank rip makes createDeviceTable store port with rip "0" and channel 0.
     */
    public static final String DEVICE_RIP_KEY = "deviceRipId";
    public static final String DEVICE_CHANNEL_KEY = "deviceChannel";
    /**
     * Each char of this list is compared with the user's index in getAccessDevices.
     */
    public static final String DEVICE_ACCESSLIST_KEY = "deviceAccessControlList";
    public static final String DEVICE_NAME_KEY = "deviceName";


    public static final String FORM_SELECTED_DEVICES = "selectedDevices";
    public static final String FORM_AVAILABLE_DEVICES = "availableDevices";
    public static final String FORM_DEVICE_TABLE = "deviceTable";

    /**
     * Access Levels
     */
    public static final String APPLIANCEADMIN_VALUE = "applianceAdministrator";
    public static final String ADMIN_VALUE = "administrator";
    public static final String USER_VALUE = "user";

    /**
     * AMP names
     */
    public static final String USER_GET_AMP = "localusers";
    public static final String USER_SET_AMP = "localusermodification";
    public static final String USER_NO_ACCESS = "localusersnoaccess";


    /**
     * User actions
     */
    public static final String MODIFY_ACTION_VALUE = "modifyUser";
    public static final String ADD_ACTION_VALUE = "addUser";
    public static final String DELETE_ACTION_VALUE = "deleteUser";

    /**
     * User access actions
     */
    public static final String CLEARPORTS_ACTION_VALUE = "clearUserAccess";
    /**
     * grantDeviceAccess sets this once per device; clearAccess saves the clear action first.
     */
    public static final String ADDPORT_ACTION_VALUE = "setUserAccess";

    /**
     * Group fields
     */
    public static final String FORM_SELECTED_GROUPS = "selectedGroups";
    public static final String FORM_AVAILABLE_GROUPS = "availableGroups";
    public static final String SELECTED_GROUPS_LIST_KEY = "selectedGroupsList";

}
