/*
 * Holds the static tables that the configuration template code uses to map between template XML
 * sections, MIB keys, resource labels and stored values, all filled once during class
 * initialization. XML_SECTION_MAPPINGS gives each mapped settings section its keys in order.
 * MIB_KEYS_COMMON holds the seven scalar keys and MIB_KEYS_COMMON_TABLE the eighteen per-row keys
 * ending in "[]", while further lists mark keys as clone-only, read-only, kept in the database or
 * converted through MIB_DATATYPE_CONVERTER. Label maps give resource keys for MIB keys, sections
 * and option values, and getLabel resolves a resource key through the host's utility service when
 * one was obtained. Class initialization also creates a random AES key and a cipher that callers
 * share, and defines keystroke codes and series names.
 */
package com.valtarex.genericPduPlugin.nmms.configtemplates;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.dsview.external.nmmapi.UtilityService;
import com.valtarex.lib.debug.Trace;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class holds the constants, enumerations, and conversion maps for the supported
 * configuration parameters for the Alvibex rack PDU configuration templates. The generic
 * plug-in's template classes share it; the sections and series of the DSR appliances are listed
 * too, but no DSR keys are mapped.
 *
 */
public class ConfigTemplateConstants
{
    /**
     * Trace context of the errors logged by both static blocks that set up the cipher and the
     * resource object.
     */
    public static final String TRACE_CTXT = "ConfigTemplateConstants";

    /**
     * Enumeration for the group names
     */
    public enum XML_SECTION_HEADERTYPE
    {
        /**
         * Only the first eight constants, PduSettings through OBWIAccessSettings, get an entry in
         * XML_SECTION_MAPPINGS and MIB_XMLSECTION_LABELS, so a lookup for any of the other section
         * types returns null.
         */
        PduSettings,
        PsSettings,
        PhaseSettings,
        BranchSettings,
        ReceptacleSettings,
        AccessControl,
        SnmpSettings,
        OBWIAccessSettings,
        CascadeSwitchSettings,
        EncryptionSettings,
        NetworkingSettings,
        PowerDeviceSettings,
        SerialDataSettings,
        ServerSettings,
        VirtualMediaSettings,
        LdapSettings,
        ExitMacroSettings,
        UserSettings
    }

    /**
     * Supported data types used in form entries/entry validations
     */
    public enum MIB_DATA_CLASSIFICATION
    {
        Binary,
        Boolean,
        Integer,
        IPAddress,
        MacAddress,
        Object,
        SingleSelect,
        ReadOnly
    }

    public static String NONEXISTENT_KEY = "---";

    /**
     * Crypto objects; the AES key is generated anew on each class load
     */
    private static KeyGenerator kgen = null;
    /**
     * The key is generated during class initialization and is not read from anywhere, so each
     * class load works with a new key. Data encrypted under an earlier load cannot be decrypted
     * with the current secKeySpec unless the key bytes were kept elsewhere.
     */
    private static SecretKey skey = null;
    /**
     * Cipher.getInstance returns a cipher that has not been initialized, so a caller must init it
     * with secKeySpec and a mode before each use. If the static block failed, this field and
     * secKeySpec stay null.
     */
    public static Cipher cipher = null;
    public static SecretKeySpec secKeySpec = null;

    static
    {
        // Only NoSuchAlgorithmException and NoSuchPaddingException are caught. Either one is
        // logged, the remaining crypto fields keep whatever was set before the failure, and class
        // initialization continues with the blocks below.
        try 
        {
            kgen = KeyGenerator.getInstance("AES");
            // Asks for a 128-bit AES key. The encoded bytes of the generated key are then wrapped
            // in a SecretKeySpec so that the key can be handed to the cipher as a spec.
            kgen.init(128);
            skey = kgen.generateKey();

            byte[] raw = skey.getEncoded();
            secKeySpec = new SecretKeySpec(raw, "AES");

            //Instantiate AES cipher
            cipher = Cipher.getInstance("AES");
        } 
        catch (NoSuchAlgorithmException nsaex) 
        {
            Trace.logError(TRACE_CTXT, "Failed to create encryption. " + nsaex);
        }
        catch (NoSuchPaddingException nspex) 
        {
            Trace.logError(TRACE_CTXT, "Failed to create encryption. " + nspex);
        }
    }

    /**
     * Keystrokes; special chars
     */
    public static final byte KEY_MAKE			= 0;
    /**
     * KEY_MAKE, KEY_BREAK and KEY_MKBK are 0, 1 and 2, and SZ_MAKE, SZ_BREAK and SZ_MKBK below
     * hold the same numbers as strings.
     */
    public static final byte KEY_BREAK			= 1;
    public static final byte KEY_MKBK			= 2;
    public static final byte LSHIFT				= (byte)0xE1;
    public static final byte RSHIFT				= (byte)0xE5;
    public static final byte LALT				= (byte)0xE2;
    public static final byte RALT				= (byte)0xE6;
    public static final byte LCNTL				= (byte)0xE0;
    public static final byte RCNTL				= (byte)0xE4;
    public static final byte CAPLK				= 0x39;
    public static final byte NUMLK				= 0x53;
    public static final byte DELAY				= 0x03;
    public static final byte DELAY_SHIFTED		= 0x06;
    public static final byte SCROLLK			= 0x47;

    /**
     * The SZ_ strings are the decimal forms of the byte codes above: SZ_USB_DELAY "3" matches
     * DELAY 0x03, and SZ_CAPLK, SZ_NUMLK and SZ_SCRLK match CAPLK 0x39 = 57, NUMLK 0x53 = 83 and
     * SCROLLK 0x47 = 71.
     */
    public static final String SZ_MAKE  = "0";
    public static final String SZ_BREAK = "1";
    public static final String SZ_MKBK  = "2";
    public static final String SZ_USB_DELAY = "3";
    public static final String SZ_CAPLK = "57";
    public static final String SZ_NUMLK = "83";
    public static final String SZ_SCRLK = "71";

    /**
     * Root node
     */
    public static final String TEMPLATE_ROOT_NODE_NAME = "configurationtemplate";

    /**
     * Arrays
     */
    public static ArrayList<String> CLONE_ONLY_KEYS = new ArrayList<String>();
    /**
     * These tables are declared with their initializers above the static block that fills them.
     * Initializers and static blocks run in source order, so moving a declaration with "= new ..."
     * below that block would replace the filled table with an empty one.
     */
    public static ArrayList<String> MIB_KEYS_COMMON = new ArrayList<String>();
    public static ArrayList<String> MIB_KEYS_COMMON_TABLE = new ArrayList<String>();
    public static Map<XML_SECTION_HEADERTYPE, List<String>> XML_SECTION_MAPPINGS = new HashMap<XML_SECTION_HEADERTYPE, List<String>>();
    /**
     * Keyed by a Double. Neither map gets any entries in this class, so both start empty.
     */
    public static Map<Double, Map<String, String>> MIB_DEPRECATED_KEYS = new HashMap<Double, Map<String, String>>();
    public static Map<Double, List<String>> MIB_NEW_KEYS = new HashMap<Double, List<String>>();
    public static Map<String, String> MIB_LABELS = new HashMap<String, String>();
    public static Map<String, String> MIB_XMLSECTION_LABELS = new HashMap<String, String>();
    public static Map<String, String> MIB_OPTIONS_LABELS = new HashMap<String, String>();
    /**
     * MIB_INDEXED_LABELS, MIB_PARAMETERIZED_LABELS, MIB_USR_ACCESSLEVELS, MIB_BINARY_KEYS and
     * MIB_COMMON_OPTIONS get no entries in this class and start empty.
     */
    public static ArrayList<String> MIB_INDEXED_LABELS = new ArrayList<String>();
    public static ArrayList<String> MIB_PARAMETERIZED_LABELS = new ArrayList<String>();
    public static Map<String, String> MIB_USR_ACCESSLEVELS = new HashMap<String, String>();
    public static List<String> MIB_CONVERTED_KEYS = new ArrayList<String>();
    public static List<String> MIB_READONLY_KEYS = new ArrayList<String>();
    public static List<String> MIB_DATABASE_KEYS = new ArrayList<String>();
    public static List<String> MIB_BINARY_KEYS = new ArrayList<String>();
    /**
     * The value type is a wildcard, so a reader must cast each inner map to its real type, as with
     * the String to Integer map stored for rcpControlLock[].
     */
    public static Map<String, Map<String, ?>> MIB_DATATYPE_CONVERTER = new HashMap<String, Map<String, ?>>();
    public static Map<String, String> MIB_COMMON_OPTIONS = new HashMap<String, String>();
    /**
     * Assigned in the static block as the key set of MIB_COMMON_OPTIONS. It stays null only if
     * that block has not run.
     */
    protected static Set<String> COMMON_OPTIONS = null;

    /**
     * Its "= null" initializer runs before the static block further down that looks up the utility
     * service, because both run in source order. If that block were placed above this declaration,
     * this initializer would reset the field to null afterwards.
     */
    private static UtilityService resourceObj = null;

    /**
     * Returns the given resource key unchanged when no utility service was obtained, for example
     * when the plug-in runs without a host factory. Otherwise the key is resolved through the
     * host's getResource.
     */
    public static String getLabel(String szLabel)
    {
        return resourceObj == null ? szLabel : resourceObj.getResource(szLabel);
    }

    //---------------------------------------------------//
    // Label strings that identify the family the        //
    // configuration template is associated with.        //
    //---------------------------------------------------//
    public static final String LIEBERTMPX = "LIEBERTMPX";
    /**
     * The three family strings equal the names of the AlvibexSeries constants, so
     * AlvibexSeries.valueOf(LIEBERTMPX) gives AlvibexSeries.LIEBERTMPX.
     */
    public static final String LIEBERTMPHNB = "LIEBERTMPHNB";
    public static final String LIEBERTMPHNC = "LIEBERTMPHNC";

    /**
     * Supported Alvibex series
     *
     */
    public enum AlvibexSeries {LIEBERTMPX, LIEBERTMPHNB, LIEBERTMPHNC, UNSUPP};

    /**
     * Filled in the static block for the three supported series only. A lookup for
     * AlvibexSeries.UNSUPP returns null.
     */
    public static Map<AlvibexSeries, String> ALVIBEX_FAMILY = new HashMap<AlvibexSeries, String>();

    /**
     * Supported DSR series; unit types of the DSR appliances begin with "avctDsr".
     */
    public enum DSRSeries {DSR, UNSUPP};

    /**
     * Has a single entry, for DSRSeries.DSR. DSRSeries.UNSUPP has no entry and returns null.
     */
    public static Map<DSRSeries, String> DSR_FAMILY = new HashMap<DSRSeries, String>();

    /**
     * Entity Keys
     */
    public static final String MIB_PDU_NAME = "pduName[]";
    /**
     * Every per-row key ends in "[]". Together with MIB_PDU_NAME, the keys from here to
     * MIB_RECEPTACLE_CURRENT_OVER_ALARM make up the eighteen entries of MIB_KEYS_COMMON_TABLE.
     */
    public static final String MIB_PDU_USER_TAG1 = "pduUserTag1[]";
    public static final String MIB_PDU_USER_TAG2 = "pduUserTag2[]";
    public static final String MIB_PS_WIRING = "psWiring[]";
    public static final String MIB_PHASE_CURRENT_OVER_ALARM = "phaseCurrentOverAlarm[]";
    public static final String MIB_PHASE_CURRENT_OVER_WARNING = "phaseCurrentOverWarning[]";
    public static final String MIB_PHASE_CURRENT_UNDER_ALARM = "phaseCurrentUnderAlarm[]";
    public static final String MIB_BRANCH_NAME = "branchName[]";
    public static final String MIB_BRANCH_TAG1 = "branchUserTag1[]";
    public static final String MIB_BRANCH_TAG2 = "branchUserTag2[]";
    public static final String MIB_RECEPTACLE_NAME = "rcpName[]";
    public static final String MIB_RECEPTACLE_USER_TAG1 = "rcpUserTag1[]";
    public static final String MIB_RECEPTACLE_USER_TAG2 = "rcpUserTag2[]";
    public static final String MIB_RECEPTACLE_ON_DELAY = "rcpPowerOnDelay[]";
    public static final String MIB_RECEPTACLE_CONTROL_LOCK = "rcpControlLock[]";
    public static final String MIB_RECEPTACLE_CURRENT_UNDER_ALARM = "rcpCurrentUnderAlarm[]";
    public static final String MIB_RECEPTACLE_CURRENT_OVER_WARNING = "rcpCurrentOverWarning[]";
    public static final String MIB_RECEPTACLE_CURRENT_OVER_ALARM = "rcpCurrentOverAlarm[]";

    /**
     * Scalar keys, without the "[]" suffix. The first seven make up MIB_KEYS_COMMON, while
     * MIB_REBOOT_REQUD goes into none of the tables of this class.
     */
    public static final String MIB_WEB_SERVER_MODE = "WebServerMode";
    public static final String MIB_TELNET_ENABLED = "TelnetEnabled";
    public static final String MIB_VELOCITY_SERVER_ENABLED = "VelocityServerEnabled";
    public static final String MIB_READ_COMMUNITY = "AvctReadCommunity";
    public static final String MIB_WRITE_COMMUNITY = "AvctWriteCommunity";
    public static final String MIB_OBWI_USERNAME = "OBWIUserName";
    public static final String MIB_OBWI_PASSWORD = "OBWIPassword";
    public static final String MIB_REBOOT_REQUD = "rebootRequired";

    static 
    {
        try 
        {
            // No factory outside a host (the mass upgrade tool runs the plug-in standalone).
            if (NmmAddonContextFactory.getNmmAddonContextFactory() != null)
                resourceObj = NmmAddonContextFactory.getNmmAddonContextFactory().getNmmAddonContext().getDSView().getUtilityService();
        }
        catch (DSViewException dex) 
        {
            // A DSViewException leaves resourceObj null, so getLabel then returns each resource
            // key as given.
            Trace.logError(TRACE_CTXT, "Failed to create err mesg resource obj. " + dex);
        }
    }

    // Initialize the models and enumerations supported by plugin.
    static
    {

        // keys of each XML group, in order
        XML_SECTION_MAPPINGS.put(XML_SECTION_HEADERTYPE.PduSettings, new ArrayList<String>(Arrays.asList(MIB_PDU_NAME, MIB_PDU_USER_TAG1, MIB_PDU_USER_TAG2)));
        // Each key list is copied into an ArrayList because Arrays.asList returns a fixed-size
        // list. With the copy, callers can add keys to a section or remove them.
        XML_SECTION_MAPPINGS.put(XML_SECTION_HEADERTYPE.PsSettings, new ArrayList<String>(Arrays.asList(MIB_PS_WIRING)));
        XML_SECTION_MAPPINGS.put(XML_SECTION_HEADERTYPE.PhaseSettings, new ArrayList<String>(Arrays.asList(MIB_PHASE_CURRENT_OVER_ALARM, MIB_PHASE_CURRENT_OVER_WARNING, MIB_PHASE_CURRENT_UNDER_ALARM)));
        XML_SECTION_MAPPINGS.put(XML_SECTION_HEADERTYPE.BranchSettings, new ArrayList<String>(Arrays.asList(MIB_BRANCH_NAME, MIB_BRANCH_TAG1, MIB_BRANCH_TAG2)));
        XML_SECTION_MAPPINGS.put(XML_SECTION_HEADERTYPE.ReceptacleSettings, new ArrayList<String>(Arrays.asList(MIB_RECEPTACLE_NAME, MIB_RECEPTACLE_USER_TAG1, MIB_RECEPTACLE_USER_TAG2, MIB_RECEPTACLE_ON_DELAY, MIB_RECEPTACLE_CONTROL_LOCK, MIB_RECEPTACLE_CURRENT_UNDER_ALARM, MIB_RECEPTACLE_CURRENT_OVER_WARNING, MIB_RECEPTACLE_CURRENT_OVER_ALARM)));
        XML_SECTION_MAPPINGS.put(XML_SECTION_HEADERTYPE.AccessControl, new ArrayList<String>(Arrays.asList(MIB_WEB_SERVER_MODE, MIB_TELNET_ENABLED, MIB_VELOCITY_SERVER_ENABLED)));
        XML_SECTION_MAPPINGS.put(XML_SECTION_HEADERTYPE.SnmpSettings, new ArrayList<String>(Arrays.asList(MIB_READ_COMMUNITY, MIB_WRITE_COMMUNITY)));
        XML_SECTION_MAPPINGS.put(XML_SECTION_HEADERTYPE.OBWIAccessSettings, new ArrayList<String>(Arrays.asList(MIB_OBWI_USERNAME, MIB_OBWI_PASSWORD)));

        // The seven scalar keys, which are exactly the keys of the AccessControl (3), SnmpSettings
        // (2) and OBWIAccessSettings (2) sections.
        MIB_KEYS_COMMON.add(ConfigTemplateConstants.MIB_WEB_SERVER_MODE);
        MIB_KEYS_COMMON.add(ConfigTemplateConstants.MIB_TELNET_ENABLED);
        MIB_KEYS_COMMON.add(ConfigTemplateConstants.MIB_VELOCITY_SERVER_ENABLED);
        MIB_KEYS_COMMON.add(ConfigTemplateConstants.MIB_READ_COMMUNITY);
        MIB_KEYS_COMMON.add(ConfigTemplateConstants.MIB_WRITE_COMMUNITY);
        MIB_KEYS_COMMON.add(ConfigTemplateConstants.MIB_OBWI_USERNAME);
        MIB_KEYS_COMMON.add(ConfigTemplateConstants.MIB_OBWI_PASSWORD);

        // The eighteen per-row keys of the first five sections, in the same order as in
        // XML_SECTION_MAPPINGS: PDU 3, power supply 1, phase 3, branch 3 and receptacle 8.
        MIB_KEYS_COMMON_TABLE.add(ConfigTemplateConstants.MIB_PDU_NAME);
        MIB_KEYS_COMMON_TABLE.add(ConfigTemplateConstants.MIB_PDU_USER_TAG1);
        MIB_KEYS_COMMON_TABLE.add(ConfigTemplateConstants.MIB_PDU_USER_TAG2);
        MIB_KEYS_COMMON_TABLE.add(ConfigTemplateConstants.MIB_PS_WIRING);
        MIB_KEYS_COMMON_TABLE.add(ConfigTemplateConstants.MIB_PHASE_CURRENT_OVER_ALARM);
        MIB_KEYS_COMMON_TABLE.add(ConfigTemplateConstants.MIB_PHASE_CURRENT_OVER_WARNING);
        MIB_KEYS_COMMON_TABLE.add(ConfigTemplateConstants.MIB_PHASE_CURRENT_UNDER_ALARM);
        MIB_KEYS_COMMON_TABLE.add(ConfigTemplateConstants.MIB_BRANCH_NAME);
        MIB_KEYS_COMMON_TABLE.add(ConfigTemplateConstants.MIB_BRANCH_TAG1);
        MIB_KEYS_COMMON_TABLE.add(ConfigTemplateConstants.MIB_BRANCH_TAG2);
        MIB_KEYS_COMMON_TABLE.add(ConfigTemplateConstants.MIB_RECEPTACLE_NAME);
        MIB_KEYS_COMMON_TABLE.add(ConfigTemplateConstants.MIB_RECEPTACLE_USER_TAG1);
        MIB_KEYS_COMMON_TABLE.add(ConfigTemplateConstants.MIB_RECEPTACLE_USER_TAG2);
        MIB_KEYS_COMMON_TABLE.add(ConfigTemplateConstants.MIB_RECEPTACLE_ON_DELAY);
        MIB_KEYS_COMMON_TABLE.add(ConfigTemplateConstants.MIB_RECEPTACLE_CONTROL_LOCK);
        MIB_KEYS_COMMON_TABLE.add(ConfigTemplateConstants.MIB_RECEPTACLE_CURRENT_UNDER_ALARM);
        MIB_KEYS_COMMON_TABLE.add(ConfigTemplateConstants.MIB_RECEPTACLE_CURRENT_OVER_WARNING);
        MIB_KEYS_COMMON_TABLE.add(ConfigTemplateConstants.MIB_RECEPTACLE_CURRENT_OVER_ALARM);

        // Ten of the per-row keys: the names and user tags of PDUs, branches and receptacles, plus
        // psWiring. The phase and receptacle thresholds and the receptacle delay and lock are not
        // among them.
        CLONE_ONLY_KEYS.add(ConfigTemplateConstants.MIB_PDU_NAME);
        CLONE_ONLY_KEYS.add(ConfigTemplateConstants.MIB_PDU_USER_TAG1);
        CLONE_ONLY_KEYS.add(ConfigTemplateConstants.MIB_PDU_USER_TAG2);
        CLONE_ONLY_KEYS.add(ConfigTemplateConstants.MIB_PS_WIRING);
        CLONE_ONLY_KEYS.add(ConfigTemplateConstants.MIB_BRANCH_NAME);
        CLONE_ONLY_KEYS.add(ConfigTemplateConstants.MIB_BRANCH_TAG1);
        CLONE_ONLY_KEYS.add(ConfigTemplateConstants.MIB_BRANCH_TAG2);
        CLONE_ONLY_KEYS.add(ConfigTemplateConstants.MIB_RECEPTACLE_NAME);
        CLONE_ONLY_KEYS.add(ConfigTemplateConstants.MIB_RECEPTACLE_USER_TAG1);
        CLONE_ONLY_KEYS.add(ConfigTemplateConstants.MIB_RECEPTACLE_USER_TAG2);

        // labels for MIB (OIDs)
        MIB_LABELS.put(ConfigTemplateConstants.MIB_PDU_NAME, "form.pduOverview.column.name");
        // Values are resource keys of the form columns. Every one of the 25 keys in
        // MIB_KEYS_COMMON and MIB_KEYS_COMMON_TABLE has an entry here.
        MIB_LABELS.put(ConfigTemplateConstants.MIB_PDU_USER_TAG1, "form.pduOverview.column.userTag1");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_PDU_USER_TAG2, "form.pduOverview.column.userTag2");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_PS_WIRING, "form.psOverview.view.column.wiring");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_PHASE_CURRENT_OVER_ALARM, "form.phaseOverview.column.currentOverAlarm");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_PHASE_CURRENT_OVER_WARNING, "form.phaseOverview.column.currentOverWarn");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_PHASE_CURRENT_UNDER_ALARM, "form.phaseOverview.column.currentUnderAlarm");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_BRANCH_NAME, "form.branchOverview.view.column.name");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_BRANCH_TAG1, "form.branchOverview.view.column.userTag1");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_BRANCH_TAG2, "form.branchOverview.view.column.userTag2");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_RECEPTACLE_NAME, "form.receptacleOverview.column.name");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_RECEPTACLE_USER_TAG1, "form.receptacleOverview.column.userTag1");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_RECEPTACLE_USER_TAG2, "form.receptacleOverview.column.userTag2");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_RECEPTACLE_ON_DELAY, "form.receptacleOverview.column.ondelay");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_RECEPTACLE_CONTROL_LOCK, "form.receptacleOverview.column.locked");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_RECEPTACLE_CURRENT_UNDER_ALARM, "form.receptacleSettings.column.currentUnderAlarm");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_RECEPTACLE_CURRENT_OVER_WARNING, "form.receptacleSettings.column.currentOverWarn");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_RECEPTACLE_CURRENT_OVER_ALARM, "form.receptacleSettings.column.currentOverAlarm");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_WEB_SERVER_MODE, "form.accessControl.column.webserver");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_TELNET_ENABLED, "form.accessControl.column.telnetserver");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_VELOCITY_SERVER_ENABLED, "form.accessControl.column.velocityserver");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_READ_COMMUNITY, "form.snmp.read");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_WRITE_COMMUNITY, "form.snmp.write");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_OBWI_USERNAME, "form.userSettings.column.user");
        MIB_LABELS.put(ConfigTemplateConstants.MIB_OBWI_PASSWORD, "form.userSettings.column.password");

        // psWiring[] is the only read-only key, and it is also listed in CLONE_ONLY_KEYS.
        MIB_READONLY_KEYS.add(ConfigTemplateConstants.MIB_PS_WIRING);

        // The two community strings and the OBWI user name and password are the four keys listed
        // as database keys.
        MIB_DATABASE_KEYS.add(ConfigTemplateConstants.MIB_READ_COMMUNITY);
        MIB_DATABASE_KEYS.add(ConfigTemplateConstants.MIB_WRITE_COMMUNITY);

        MIB_DATABASE_KEYS.add(ConfigTemplateConstants.MIB_OBWI_USERNAME);
        MIB_DATABASE_KEYS.add(ConfigTemplateConstants.MIB_OBWI_PASSWORD);

        // MIBs whose values are converted through MIB_DATATYPE_CONVERTER.
        MIB_CONVERTED_KEYS.add(ConfigTemplateConstants.MIB_RECEPTACLE_CONTROL_LOCK);

        // translations to MIB values.
        MIB_DATATYPE_CONVERTER.put(ConfigTemplateConstants.MIB_RECEPTACLE_CONTROL_LOCK, new HashMap<String, Integer>(){{put("locked", new Integer(2)); put("unknown", new Integer(0)); put("unlocked", new Integer(1));}});


        ////////////////////////////////////////////////////////////////////
        //     Mapping between XML group to UI page header (label)        //
        ////////////////////////////////////////////////////////////////////
        MIB_XMLSECTION_LABELS.put(XML_SECTION_HEADERTYPE.PduSettings.name(), "form.pduSettings.header");
        // Keyed by the section's name() string rather than the enum, so a lookup uses text such as
        // "PduSettings". Only the eight mapped sections have entries.
        MIB_XMLSECTION_LABELS.put(XML_SECTION_HEADERTYPE.PsSettings.name(), "form.psSettings.header");
        MIB_XMLSECTION_LABELS.put(XML_SECTION_HEADERTYPE.PhaseSettings.name(), "form.phaseSettings.header");
        MIB_XMLSECTION_LABELS.put(XML_SECTION_HEADERTYPE.BranchSettings.name(), "form.branchSettings.header");
        MIB_XMLSECTION_LABELS.put(XML_SECTION_HEADERTYPE.ReceptacleSettings.name(), "form.receptacleSettings.header");
        MIB_XMLSECTION_LABELS.put(XML_SECTION_HEADERTYPE.AccessControl.name(), "");
        MIB_XMLSECTION_LABELS.put(XML_SECTION_HEADERTYPE.SnmpSettings.name(), "form.snmp.header");
        MIB_XMLSECTION_LABELS.put(XML_SECTION_HEADERTYPE.OBWIAccessSettings.name(), "");

        // enum labels for MIB (OIDs)
        MIB_OPTIONS_LABELS.put("enabled", "label.options.enabled");
        // Each option value maps to "label.options." followed by the value itself: for example,
        // "full1Gbps" gives "label.options.full1Gbps". A value missing from this map gets null.
        MIB_OPTIONS_LABELS.put("disabled", "label.options.disabled");
        MIB_OPTIONS_LABELS.put("ldap", "label.options.ldap");
        MIB_OPTIONS_LABELS.put("ldaps", "label.options.ldaps");
        MIB_OPTIONS_LABELS.put("yes", "label.options.yes");
        MIB_OPTIONS_LABELS.put("no", "label.options.no");
        MIB_OPTIONS_LABELS.put("basic", "label.options.basic");
        MIB_OPTIONS_LABELS.put("attribute", "label.options.attribute");
        MIB_OPTIONS_LABELS.put("group", "label.options.group");
        MIB_OPTIONS_LABELS.put("ipv6", "label.options.ipv6");
        MIB_OPTIONS_LABELS.put("ipv4", "label.options.ipv4");
        MIB_OPTIONS_LABELS.put("ipv4z", "label.options.ipv4z");
        MIB_OPTIONS_LABELS.put("ipv6z", "label.options.ipv6z");
        MIB_OPTIONS_LABELS.put("dns", "label.options.dns");
        MIB_OPTIONS_LABELS.put("unknown", "label.options.unknown");
        MIB_OPTIONS_LABELS.put("full1Gbps", "label.options.full1Gbps");
        MIB_OPTIONS_LABELS.put("half100Mbps", "label.options.half100Mbps");
        MIB_OPTIONS_LABELS.put("full10Mbps", "label.options.full10Mbps");
        MIB_OPTIONS_LABELS.put("auto", "label.options.auto");
        MIB_OPTIONS_LABELS.put("half10Mbps", "label.options.half10Mbps");
        MIB_OPTIONS_LABELS.put("full100Mbps", "label.options.full100Mbps");
        MIB_OPTIONS_LABELS.put("us-unix", "label.options.us-unix");
        MIB_OPTIONS_LABELS.put("uk", "label.options.uk");
        MIB_OPTIONS_LABELS.put("finnish", "label.options.finnish");
        MIB_OPTIONS_LABELS.put("spanish", "label.options.spanish");
        MIB_OPTIONS_LABELS.put("italian", "label.options.italian");
        MIB_OPTIONS_LABELS.put("swedish", "label.options.swedish");
        MIB_OPTIONS_LABELS.put("german", "label.options.german");
        MIB_OPTIONS_LABELS.put("us", "label.options.us");
        MIB_OPTIONS_LABELS.put("french-canadian", "label.options.french-canadian");
        MIB_OPTIONS_LABELS.put("swiss-german", "label.options.swiss-german");
        MIB_OPTIONS_LABELS.put("japanese", "label.options.japanese");
        MIB_OPTIONS_LABELS.put("french", "label.options.french");
        MIB_OPTIONS_LABELS.put("netherlands", "label.options.netherlands");
        MIB_OPTIONS_LABELS.put("korean", "label.options.korean");
        MIB_OPTIONS_LABELS.put("portuguese", "label.options.portuguese");
        MIB_OPTIONS_LABELS.put("norwegian", "label.options.norwegian");
        MIB_OPTIONS_LABELS.put("danish", "label.options.danish");
        MIB_OPTIONS_LABELS.put("swiss-french", "label.options.swiss-french");
        MIB_OPTIONS_LABELS.put("taiwanese", "label.options.taiwanese");
        MIB_OPTIONS_LABELS.put("applianceAdministrator", "label.options.applianceAdministrator");
        MIB_OPTIONS_LABELS.put("administrator", "label.options.administrator");
        MIB_OPTIONS_LABELS.put("user", "label.options.user");
        MIB_OPTIONS_LABELS.put("readOnly", "label.options.readOnly");
        MIB_OPTIONS_LABELS.put("readWrite", "label.options.readWrite");
        // minOnOffTime0 - minOnOffTime15
        MIB_OPTIONS_LABELS.put("minOnOffTime0", "label.options.minOnOffTime0");
        // Sixteen entries, minOnOffTime0 through minOnOffTime15, following the same
        // "label.options." pattern.
        MIB_OPTIONS_LABELS.put("minOnOffTime1", "label.options.minOnOffTime1");
        MIB_OPTIONS_LABELS.put("minOnOffTime2", "label.options.minOnOffTime2");
        MIB_OPTIONS_LABELS.put("minOnOffTime3", "label.options.minOnOffTime3");
        MIB_OPTIONS_LABELS.put("minOnOffTime4", "label.options.minOnOffTime4");
        MIB_OPTIONS_LABELS.put("minOnOffTime5", "label.options.minOnOffTime5");
        MIB_OPTIONS_LABELS.put("minOnOffTime6", "label.options.minOnOffTime6");
        MIB_OPTIONS_LABELS.put("minOnOffTime7", "label.options.minOnOffTime7");
        MIB_OPTIONS_LABELS.put("minOnOffTime8", "label.options.minOnOffTime8");
        MIB_OPTIONS_LABELS.put("minOnOffTime9", "label.options.minOnOffTime9");
        MIB_OPTIONS_LABELS.put("minOnOffTime10", "label.options.minOnOffTime10");
        MIB_OPTIONS_LABELS.put("minOnOffTime11", "label.options.minOnOffTime11");
        MIB_OPTIONS_LABELS.put("minOnOffTime12", "label.options.minOnOffTime12");
        MIB_OPTIONS_LABELS.put("minOnOffTime13", "label.options.minOnOffTime13");
        MIB_OPTIONS_LABELS.put("minOnOffTime14", "label.options.minOnOffTime14");
        MIB_OPTIONS_LABELS.put("minOnOffTime15", "label.options.minOnOffTime15");

        // keySet returns a view backed by the HashMap, so keys later put into MIB_COMMON_OPTIONS
        // also show up in COMMON_OPTIONS. Since this class puts none, the set starts empty.
        COMMON_OPTIONS = MIB_COMMON_OPTIONS.keySet();

        // Populate family name options
        ALVIBEX_FAMILY.put(AlvibexSeries.LIEBERTMPHNB, "liebertmphnb");
        // Each family value is the lowercase form of the constant's name, such as "liebertmphnc"
        // for LIEBERTMPHNC.
        ALVIBEX_FAMILY.put(AlvibexSeries.LIEBERTMPHNC, "liebertmphnc");
        ALVIBEX_FAMILY.put(AlvibexSeries.LIEBERTMPX, "liebertmpx");

        // "avctdsr" is the lowercase form of the "avctDsr" prefix that the DSRSeries comment gives
        // for DSR unit types.
        DSR_FAMILY.put(DSRSeries.DSR, "avctdsr");
    }

}
