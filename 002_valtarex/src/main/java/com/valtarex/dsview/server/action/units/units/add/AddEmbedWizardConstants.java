/*
 * Holds the page keys and wizard form keys for the add-embedded wizard, along with coded flag
 * values and fixed protocol words. Many of its keys repeat the appliance wizard's strings, so both
 * wizards read and write the same form entries under those names. Both interfaces declare fields
 * with equal names, such as TRACE_CTXT and SUCCESS_PAGE. A class that implements both must
 * therefore qualify those names, because the compiler rejects an ambiguous simple-name reference.
 */
package com.valtarex.dsview.server.action.units.units.add;

/**
 * Fields are implicitly public static final, even where only final is written.
 */
public interface AddEmbedWizardConstants {
    
    final String TRACE_CTXT = "AddEmbeddedWizard";
    
    final String SUCCESS_PAGE = "newEmb1Success";
    
    final String FAILURE_PAGE = "newEmb1Failed";
    
    // this is the unconfigured version
    final String UNCONFIGURED_FOUND_PAGE = "newUEmb1Found";
    
    // this is the configured version
    final String FOUND_PAGE = "newEmb1Found";
    
    /**
     * Here IP_INFO_PAGE is "newEmb1Add", a different string from the appliance wizard's IP page
     * key.
     */
    final String IP_INFO_PAGE = "newEmb1Add";
    
    /**
     * Holds the same string as FAILURE_PAGE.
     */
    final String FAILED_PAGE = "newEmb1Failed";
    
    /**
     * This key and the next two hold the same page strings as AddApplianceWizardConstants.
     */
    final String UNCONFIGURED_UNIT_SETTINGS_PAGE = "newUAppSettings";
    
    final String SWITCH_CONFIG_PAGE = "newAppSwitchConfig";
    
    final String UNCONFIGURED_OPTIONS_PAGE = "newUAppOptions";
    
    final String UNCONFIGURED_IP_ADDR = "unconfiguredIpAddr";
    
    final String UNCONFIGURED_MASK = "unconfiguredNetMask";
    
    final String UNCONFIGURED_GATEWAY = "unconfiguredGateway";
    
    final String IP_ADDRESS_BEAN = "newDeviceIpAddr";
    
    /**
     * Same string as DEVICE_TYPE_ID, the form entry that AddOnSupport reads as an Integer.
     */
    final public String INDEX_OF_DEVICE_TO_ADD = "newDeviceTypeId";
    
    final public String DISCOVERED_UNIT_LIST = "discoverDuList";
    
    final public String PAUSE_FOR_IP_CONFIG = "pauseForIpConfig";
    
    /**
     * Kept as a String, so callers must parse it before any numeric use.
     */
    final public String DEFAULT_IPCONFIG_WAIT = "30000";
    
    final public String DISCOVERED_UNIT = "newDeviceDiscoveredUnit";
    
    final public String DISCOVERED_UNIT_NAME = "newDeviceDuName";
    
    final String SECURE_MODE = "secureMode";
    
    final public String HAS_SECURITY_CONTROL = "secureModeControlAvailable";
    
    final public String DEFAULT_NAMES = "discoverDefaultName";
    
    final public String ALLOW_SAME_NAME = "discoverAllowSameName";
    
    final public String DEVICE_TYPE_ID = "newDeviceTypeId";
    
    final public String SORTED_CONNECTIONS_BEAN = "sortedConnections";
    
    final public String PORTS_TO_MERGE = "portsToMerge";
    
    final public String PORTS_TO_SPLIT = "portsToSplit";
    
    final public String DEVICE_TYPE_STRING = "newDeviceTypeStr";
    
    final public String NMM_BEAN = "newDeviceNmm";
    
    final public String IS_GENERIC_APPLIANCE = "newDeviceGenericSwitch";
    
    final public String SELECTED_SWITCH_BEAN = "newDeviceSelectedSwitch";
    
    final public String UNCONFIGURED_DEVICE_INDEX = "unconfiguredDeviceIndex";
    
    final public String DEVICE_TYPES = "deviceTypes";
    
    /**
     * Flags are coded as 1 and 2; compare them with equals, since each new Integer is a separate
     * object.
     */
    final public Integer IS_GENERIC_APPLIANCE_FALSE = new Integer(1);
    
    final public Integer IS_GENERIC_APPLIANCE_TRUE = new Integer(2);
    
    // which page the back button returns to
    final public Integer NO_BACK_PAGE = new Integer(0);
    
    /**
     * Back targets stop at 3 here; this wizard has no multi-IP back code.
     */
    final public Integer BACK_TO_IP = new Integer(1);
    
    final public Integer BACK_TO_SWITCH_CONFIG = new Integer(2);
    
    final public Integer BACK_TO_APP_SETTINGS = new Integer(3);
    
    final public String FAILED_PAGE_BACK_SELECTOR = "newDeviceFailedLocation";
    
    // this bean indicates if a switch needs configured
    final public String HAS_SWITCH_FLAG = "newDeviceAddSwitch";
    
    final public String VIRTUAL_FLAG = "virtualUnit";
    
    final public String DEVICE_TYPE = "deviceType";
    
    final public String CONTROL_PROTOCOL = "controlProtocol";
    
    final public String VIDEO_PROTOCOL = "videoProtocol";
    
    final public String VIDEO_ENCRYPTED = "videoEncrypted";
    
    final public String PPP_CONNECTION = "pppConnection";
    
    final public String DISABLED_TOOLBAR = "disabledToolbar";
    
    final public String DVC_VERSION_1 = "embeddedv1";
    
    final public String DVC_VERSION_2 = "embeddedv2";
    
    final public String TCP_PROTOCOL = "tcp";
    
    final public String UDP_PROTOCOL = "udp";
    
    final public String VIDEO_ENCRYPT_WORD = "video";
    
    final public String PPP_CONNECTION_WORD = "ppp";
    
    final public String DISABLED_TOOLBAR_WORD = "disable";
    
    final public String APPLIANCE_NAME = "tdName";
    
    final public String USERNAME = "tdUsername";
    
    final public String PASSWORD = "tdPassword";
    
    /**
     * Uses the same 1 and 2 coding as the generic-appliance flags above.
     */
    final public Integer HAS_SWITCH_FLAG_FALSE = new Integer(1);
    
    final public Integer HAS_SWITCH_FLAG_TRUE = new Integer(2);
    
    final public String MERGE = "merge";
    
    final public String SPLIT = "split";
    
}
