/*
 * Holds the string constants of the discover feature: two cascade-device subcategory codes and the
 * property names under which a discovered unit's attributes are stored. Implementers and users
 * read them as compile-time constants. The AIDP discovery writes its "type" and "macAddress1"
 * properties as literal strings equal to TYPE_KEY and MAC_ADDRESS1_KEY, so changing either value
 * here would split the two spellings.
 */
package com.valtarex.genericPduPlugin.nmms.discover;

/**
 * Key constants for the discover feature.
 */
public interface DiscoverConstants {
    //cascade device subcategories
    public static final String CD_SUB_CAT_KVM_SWITCH = "1";
    /**
     * The subcategory codes are Strings, not ints, so they must be compared with equals; "2" and
     * the number 2 never match.
     */
    public static final String CD_SUB_CAT_POW_CONTRL = "2";

    //declare the keys
    public static final String NAME_KEY = "name";
    public static final String CATEGORY_KEY = "category";
    public static final String CD_SUB_CAT_KEY = "cascadeDeviceSubCategory";
    /**
     * Same spelling as the literal "type" that the AIDP discover method sets on each
     * DiscoveredUnit, with the value it gets from the NMM for "dsview".
     */
    public static final String TYPE_KEY = "type";
    public static final String POWER_STATUS_KEY = "powerStatus";
    public static final String SYS_DESCR_KEY = "sysDescr";
    public static final String SYS_OBJECT_ID_KEY = "sysObjectId";
    public static final String SYS_CONTACT_KEY = "sysContact";
    public static final String SYS_LOCATION_KEY = "sysLocation";
    public static final String SYS_NAME_KEY = "sysName";
    public static final String PART_NUMBER_KEY = "partNumber";
    public static final String SERIAL_NUMBER_KEY = "serialNumber";
    public static final String MODEL_NUMBER_KEY = "modelNumber";
    public static final String MIB_MAJOR_VER_KEY = "mibMajorVer";
    public static final String MIB_MINOR_VER_KEY = "mibMinorVer";
    public static final String ASSET_TAG_KEY = "assetTag";
    public static final String IP_ADDRESS1_KEY = "ipAddress1";
    /**
     * Same spelling as the literal "macAddress1" that the AIDP discover method sets on each
     * DiscoveredUnit it returns.
     */
    public static final String MAC_ADDRESS1_KEY = "macAddress1";
    public static final String TOTAL_SERIAL_PORTS_KEY = "serialPortTotal";
    public static final String SECURITY_MODE_KEY = "securityMode";
    public static final String SECURITY_CREDENTIALS_KEY = "securityCredentials";
    public static final String CLI_PORT_KEY = "cliPortNumber";
    public static final String TOTAL_INPUT_PORTS_KEY = "inputPortTotal";
    public static final String MIGRATION_NEEDED = "migrationNeeded";
    /**
     * String equality is case-sensitive, so the capital "V" in "Virtual" must match exactly,
     * unlike the lower-camel-case values around it.
     */
    public static final String VIRTUAL_FLAG = "Virtual";

    /**
     * Each value must stay distinct within this interface, since two names with the same string
     * would address the same property.
     */
    public static final String ACCT_INFO_KEY = "accountInfo";
    public static final String BROWSER_URL_KEY = "browserURL";
    public static final String CUSTOM_FIELD_0_KEY = "custom0";
    public static final String CUSTOM_FIELD_1_KEY = "custom1";
    public static final String CUSTOM_FIELD_2_KEY = "custom2";
    public static final String DESCRIPTION_KEY = "description";
    public static final String NOTES_KEY = "notes";
    public static final String FIRST_CONTACT_NAME_KEY = "firstContactName";
    public static final String SECOND_CONTACT_NAME_KEY = "secondContactName";
    public static final String FIRST_CONTACT_PHONE_KEY = "firstContactPhone";
    public static final String SECOND_CONTACT_PHONE_KEY = "secondContactPhone";
    public static final String TELNET_PORT_KEY = "telnetPort";
    public static final String UNIT_TYPE_KEY = "unitType";

    public static final String DEPARTMENT_KEY = "department";
    public static final String LOCATION_KEY = "location";
    public static final String SITE_KEY = "site";

    public static final String SWITCHED_UNIT = "switchedUnit";
    public static final String METERED_UNIT = "meteredUnit";
    public static final String TOTAL_PHASES = "totalPhases";
    public static final String TOTAL_BANKS = "totalBanks";
    public static final String TOTAL_OUTLETS = "totalOutlets";
    public static final String SWITCHED_OUTLETS = "switchedOutlets";
    public static final String SWITCHED_OUTLETS_STATUS = "switchedOutletStatus";
    public static final String MONITORED_OUTLETS = "monitoredOutlets";
}
