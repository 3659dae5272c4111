/*
 * Shared string constants for Nmm discovery: cascading-device sub-category values and the keys
 * under which discovery classes store appliance attributes in java.util.Properties. Implementing
 * classes such as CpsDiscoverSupport use these keys unqualified, so changing a key string changes
 * the property name in every Properties object that is written or read with it.
 */
package com.valtarex.dsview.server.nmms.discover;

/**
 * Common constants for all Nmm discovery classes.
 */
public interface DiscoverConstants
{

   /**
    * The limited (internal) values for cascading device sub-category.     
    */
   public static final String CD_SUB_CAT_KVM_SWITCH = "1"; //$NON-NLS-1$
   /**
    * Sub-category values are strings, like every other value stored in Properties.
    */
   public static final String CD_SUB_CAT_POW_CONTRL = "2"; //$NON-NLS-1$
   
   /**
    * CpsDiscoverSupport.getApplianceProperties fills NAME_KEY, CATEGORY_KEY, TYPE_KEY, the SYS_*
    * keys, the part and serial number keys and both MIB version keys; MODEL_NUMBER_KEY and
    * ASSET_TAG_KEY are not set there.
    */
   public static final String NAME_KEY = "name"; //$NON-NLS-1$
   public static final String CATEGORY_KEY = "category"; //$NON-NLS-1$
   public static final String CD_SUB_CAT_KEY = "cascadeDeviceSubCategory"; //$NON-NLS-1$
   public static final String TYPE_KEY = "type"; //$NON-NLS-1$
   public static final String POWER_STATUS_KEY = "powerStatus"; //$NON-NLS-1$
   public static final String SYS_DESCR_KEY = "sysDescr";
   public static final String SYS_OBJECT_ID_KEY = "sysObjectId";
   public static final String SYS_CONTACT_KEY = "sysContact";
   public static final String SYS_LOCATION_KEY = "sysLocation";
   public static final String SYS_NAME_KEY = "sysName";      
   public static final String PART_NUMBER_KEY = "partNumber";   
   public static final String SERIAL_NUMBER_KEY = "serialNumber";   
   public static final String MODEL_NUMBER_KEY = "modelNumber";   
   public static final String MIB_MAJOR_VER_KEY="mibMajorVer";
   public static final String MIB_MINOR_VER_KEY="mibMinorVer";
   public static final String ASSET_TAG_KEY = "assetTag";
   
   /**
    * CPS discovery always sets IP_ADDRESS1_KEY from the SNMP session address, but sets
    * MAC_ADDRESS1_KEY only when a non-empty MAC was found.
    */
   public static final String IP_ADDRESS1_KEY = "ipAddress1";
   public static final String MAC_ADDRESS1_KEY = "macAddress1";
   /**
    * This value is read back with Integer.parseInt, so it must hold a decimal integer string.
    */
   public static final String TOTAL_SERIAL_PORTS_KEY = "serialPortTotal"; //$NON-NLS-1$
   /**
    * isManagable compares both security values against the strings "1" and "2".
    */
   public static final String SECURITY_MODE_KEY = "securityMode"; //$NON-NLS-1$
   public static final String SECURITY_CREDENTIALS_KEY = "securityCredentials"; //$NON-NLS-1$
   public static final String CLI_PORT_KEY                 = "cliPortNumber"; //$NON-NLS-1$      
   public static final String TOTAL_INPUT_PORTS_KEY = "inputPortTotal";
   
   public static final String MIGRATION_NEEDED = "migrationNeeded";
   
   public static final String VIRTUAL_FLAG = "Virtual";   

   public static final String VIRTUAL_CENTER = "VMware VirtualCenter";
   
   /**
    * CPS discovery fills none of the keys from here on.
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
}
