/*
 * Holds the page keys and wizard form keys that the add-appliance wizard's actions share, plus a
 * few coded values. The String keys name entries in the wizard form; AddOnSupport reads several of
 * them, such as "newDeviceTypeId", "wizardMode" and "addUnitEnrollExtension". The Integer codes
 * stand for two-way flags and back-button targets and must be compared by value. Several names
 * carry the same string, so changing one of them separates entries that code now treats as one.
 */
package com.valtarex.dsview.server.action.units.units.add;

/**
 * Every field below is implicitly public, static and final whatever modifiers are written, so an
 * implementing class sees each one as a plain name.
 */
public interface AddApplianceWizardConstants {
    
    final String TRACE_CTXT = "AddApplianceWizard";
    
    final String SUCCESS_PAGE = "newAppSuccess";
    
    final String FAILURE_PAGE = "newAppFailed";
    
    // this is the unconfigured version
    final String UNCONFIGURED_FOUND_PAGE = "newUAppFound";
    
    // this is the configured version
    final String FOUND_PAGE = "newAppFound";
    
    final String IP_INFO_PAGE = "newAppIpInfo";
    
    /**
     * Holds the same string as FAILURE_PAGE, so both names give the same page key.
     */
    final String FAILED_PAGE = "newAppFailed";
    
    final String UNCONFIGURED_UNIT_SETTINGS_PAGE = "newUAppSettings";
    
    final String SWITCH_CONFIG_PAGE = "newAppSwitchConfig";
    
    final String UNCONFIGURED_OPTIONS_PAGE = "newUAppOptions";
    
    final String ADD_PAGE = "newAppAddDevice";
    
    /**
     * AddOnSupport.UnitEnrollExtension uses this same string as the form key for its deck data
     * map, and getEnrollmentOptions reads it back from there.
     */
    final String ADD_UNIT_ENROLL_EXTENSION = "addUnitEnrollExtension";
    
    final String MULTI_IP_INFO_PAGE = "newMultiUnitAdd";
    
    final String SELECT_CONFIG_TEMPLATE_PAGE = "initAppConfigTemplate";




    /**
     * AddOnSupport reads this key as a String, disables the back button for "specific" and
     * "specificUnit", and builds the title resource key units.addwizard.<mode>.title from it.
     */
    final String WIZARD_MODE = "wizardMode";
    
    final String ELEMENT_VIEW = "unitView";
    
    final String UNCONFIGURED_IP_ADDR = "unconfiguredIpAddr";
    
    final String UNCONFIGURED_MASK = "unconfiguredNetMask";
    
    final String UNCONFIGURED_GATEWAY = "unconfiguredGateway";
    
    final String UNCONFIGURED_NETPREFIX = "unconfiguredPrefixLength";
    
    final String IP_ADDRESS_BEAN = "newDeviceIpAddr";
    
    final String LEGACY_UNITS = "numLegacyUnits";
    
    final String CURRENT_VIEW = "currentView";
    
    /**
     * Same string as DEVICE_TYPE_ID; AddOnSupport casts the value to Integer and calls toString on
     * it, so the entry must hold a non-null Integer before the discover page runs.
     */
    final public String INDEX_OF_DEVICE_TO_ADD = "newDeviceTypeId";
    
    /**
     * AddOnSupport casts the value under this key to a List of DiscoveredUnit and filters it by
     * address.
     */
    final public String DISCOVERED_UNIT_LIST = "discoverDuList";
    
    final public String PAUSE_FOR_IP_CONFIG = "pauseForIpConfig";
    
    /**
     * Kept as a String, so callers must parse it before any numeric use.
     */
    final public String DEFAULT_IPCONFIG_WAIT = "30000";
    
    /**
     * AddOnSupport reads this as a DiscoveredUnit on the single-unit enroll path.
     */
    final public String DISCOVERED_UNIT = "newDeviceDiscoveredUnit";
    
    public final String NEW_UNIT = "newDeviceUnit";
    
    public final String OLD_UNIT = "oldDeviceUnit";
    
    final public String DISCOVERED_UNIT_NAME = "newDeviceDuName";
    
    final String SECURE_MODE = "secureMode";
    
    final public String SSL_ENCRYPT_SIZE = "sslEncryptSize";
    
    final public String INHERITANCE_MODE = "inheritanceMode";
    
    final public String HAS_SECURITY_CONTROL = "secureModeControlAvailable";
    
    final public String AT_LEAST_ONE_OPTION = "atLeastOneOption";
    
    final public String IPTYPE_RADIO_NAME = "IPaddressType";
    
    final public String IPTYPE_RADIO_IPV4 = "useIPv4";
    
    final public String IPTYPE_RADIO_IPV6 = "useIPv6";
    
    final public String DEFAULT_NAMES = "discoverDefaultName";
    
    final public String ALLOW_SAME_NAME = "discoverAllowSameName";
    
    final public String DISPLAY_MERGE_TD_SAME_NAME = "displayMergeTDWithSameName";
    
    final public String DEVICE_TYPE_ID = "newDeviceTypeId";
    
    final public String SORTED_CONNECTIONS_BEAN = "sortedConnections";
    
    final public String PORTS_TO_MERGE = "portsToMerge";
    
    final public String PORTS_TO_SPLIT = "portsToSplit";
    
    final public String DEVICE_TYPE_STRING = "newDeviceTypeStr";
    
    /**
     * AddOnSupport reads this as an Nmm and uses it only when it is an NmmAddOn.
     */
    final public String NMM_BEAN = "newDeviceNmm";
    
    final public String IS_GENERIC_APPLIANCE = "newDeviceGenericSwitch";
    
    // whether the select add unit procedure page is skipped
    final public String SKIP_SELECT_PROC_PAGE = "skipSelectAddUnitProcedurePage";
    
    // whether the Welcome page is skipped
    final public String SKIP_WELCOME_PAGE = "skipWelcomePage";
    
    final public String ADD_UNIT_SELECT_PROC_PAGE = "avctAddUnitSelectProcPage";
    
    final public String UNSUPPORTED_OPERATIONS_LIST = "avctUnsupportedOpList";
    
    final public String SELECTED_SWITCH_BEAN = "newDeviceSelectedSwitch";
    
    final public String UNCONFIGURED_DEVICE_INDEX = "unconfiguredDeviceIndex";
    
    final public String DEVICE_TYPES = "deviceTypes";
    
    /**
     * Flags are coded as 1 and 2 rather than as a Boolean, so null or 0 matches neither; each new
     * Integer is its own object, so compare with equals, not ==.
     */
    final public Integer IS_GENERIC_APPLIANCE_FALSE = new Integer(1);
    
    final public Integer IS_GENERIC_APPLIANCE_TRUE = new Integer(2);
    
    // which page the back button returns to
    final public Integer NO_BACK_PAGE = new Integer(0);
    
    /**
     * Back targets are numbered 0 to 4, with NO_BACK_PAGE as 0; a new target needs a value not
     * already used here.
     */
    final public Integer BACK_TO_IP = new Integer(1);
    
    final public Integer BACK_TO_SWITCH_CONFIG = new Integer(2);
    
    final public Integer BACK_TO_APP_SETTINGS = new Integer(3);
    
    final public Integer BACK_TO_MULTI_IP = new Integer(4);
    
    // this bean indicates if a switch needs configured
    final public String HAS_SWITCH_FLAG = "newDeviceAddSwitch";
    
    // this bean indicates if there is at least one target device
    final public String HAS_TARGET_DEVICE_FLAG = "atLeastOneTargetDevice";
    
    /**
     * Uses the same values, 1 and 2, as the generic-appliance flags, so equals alone cannot tell
     * which flag a stored Integer belongs to.
     */
    final public Integer HAS_SWITCH_FLAG_FALSE = new Integer(1);
    
    final public Integer HAS_SWITCH_FLAG_TRUE = new Integer(2);
    
    final public String CONN_TYPES = "connTypes";
    
    final public String CONN_TYPE_SETTINGS = "connTypeSettings";
    
    // used when merging/splitting targets
    final public String MERGE = "merge";
    
    final public String SPLIT = "split";
    
    // used when checking if any unit configuration template is available or there is errors after applied
    final public String SUPPORTS_CONFIG_TEMPLATES_TRUE = "yes";
    
    final public String SUPPORTS_CONFIG_TEMPLATES_FALSE = "no";
    
    /**
     * Shares the strings "yes" and "no" with the template-support constants, so a stored value
     * alone does not show which of the two it answers.
     */
    final public String CONFIG_TEMPLATES_ERRORS_TRUE = "yes";
    
    final public String CONFIG_TEMPLATES_ERRORS_FALSE = "no";
    
    final public String FAILED_PAGE_BACK_SELECTOR = "newDeviceFailedLocation";
    
    final public String CONFIG_TEMPLATES_ERRORS = "templateErrors";
    
    final public String CONFIG_TEMPLATES_RESULTS = "templateResults";
    
    final public String CONFIG_TEMPLATES_RESULTS_ERRORS = "errorsFieldMsg";
    
    /**
     * Nested in an interface, this enum is implicitly public and static.
     */
    enum IpType {
        IPv4, IPv6
    }
    
}
