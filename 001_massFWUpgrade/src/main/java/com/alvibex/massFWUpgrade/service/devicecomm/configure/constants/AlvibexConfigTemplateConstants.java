/*
 * Holds the shared, mutable static tables that ConfigTemplateSupport reads when it builds a
 * template from a unit and when it labels and classifies each property. The static block fills
 * them once when the class loads: first the section-to-key mappings, from which the scalar and
 * table key lists are split, then the clone-only, read-only, converter and label tables. Callers
 * read the public lists and maps directly, so a change made to them at run time is seen by every
 * later template. getLabel resolves a message key against the resource bundle fetched when the
 * class loads.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure.constants;

import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Sections, MIB keys and conversion tables of the rack PDU configuration templates the tool reads
 * from and writes to units. The keys of the PDU, power supply, phase, branch, receptacle, access
 * and OBWI sections are those of the rack PDU plug-in; the other sections are only written from a
 * template's own properties.
 */
public class AlvibexConfigTemplateConstants {

    /**
     * The sections of a template ("elements" with this elementsId) and the configuration sets a
     * mapping can apply.
     */
    public enum XML_SECTION_HEADERTYPE {
        /**
         * The constant names are written as the elementsId of each template section, and
         * retrieveTemplate walks them in this declaration order, so renaming or reordering them
         * changes the template XML. It skips every constant without an entry in
         * XML_SECTION_MAPPINGS, and the block below fills seven of them.
         */
        PduGlobalSettings,
        PduSettings,
        PsSettings,
        PhaseSettings,
        BranchSettings,
        ReceptacleSettings,
        SensorSettings,
        AccessControl,
        OBWIAccessSettings,
        ConfigDevice,
        ConfigNetworkSettings,
        ConfigSntp,
        ConfigSnmpSettings,
        ConfigSnmpv12Settings,
        ConfigSnmpv3Settings,
        ConfigSnmpTraps,
        ConfigSmtpSettings,
        ConfigSmtpEmail,
        ConfigSmtpMsg,
        ConfigSmtpSms,
        ConfigEvents,
        Reboot,
        ResetToFactoryDefaults
    }

    /**
     * Data types of the template properties.
     */
    public enum MIB_DATA_CLASSIFICATION {
        /**
         * addSection writes ReadOnly.name() as the classification of any key in MIB_READONLY_KEYS,
         * overriding the classification taken from the unit's metadata.
         */
        Binary,
        Boolean,
        Integer,
        IPAddress,
        MacAddress,
        Object,
        SingleSelect,
        ReadOnly
    }

    /**
     * retrieveTemplate creates its document with this root, under which a single "template" node
     * holds the sections.
     */
    public static final String TEMPLATE_ROOT_NODE_NAME = "configurationtemplate";
    /**
     * fetchMibParams_scalar stores this marker for a key the unit returned no value for, and
     * addSection drops every property whose value equals it, so a unit value that is literally
     * this string is also left out; being public and not final, reassigning it changes both ends
     * at once.
     */
    public static String NONEXISTENT_KEY = "---";

    /**
     * Keys ending in "[]" are table keys: fetchMibParams_table cuts the key before its last "]"
     * and appends the row index, so "pduName[]" with row "1" becomes "pduName[1]", and addSection
     * maps it back to "pduName[]" for labels and metadata.
     */
    public static final String MIB_PDU_NAME = "pduName[]";
    public static final String MIB_PDU_USER_TAG1 = "pduUserTag1[]";
    public static final String MIB_PDU_USER_TAG2 = "pduUserTag2[]";
    public static final String MIB_PS_ID = "psID[]";
    public static final String MIB_PS_MODEL = "psModel[]";
    public static final String MIB_PS_WIRING = "psWiring[]";
    public static final String MIB_PHASE_ID = "phaseID[]";
    public static final String MIB_PHASE_CURRENT_OVER_ALARM = "phaseCurrentOverAlarm[]";
    public static final String MIB_PHASE_CURRENT_OVER_WARNING = "phaseCurrentOverWarning[]";
    public static final String MIB_PHASE_CURRENT_UNDER_ALARM = "phaseCurrentUnderAlarm[]";
    public static final String MIB_BRANCH_ID = "branchID[]";
    public static final String MIB_BRANCH_NAME = "branchName[]";
    public static final String MIB_BRANCH_TAG1 = "branchUserTag1[]";
    public static final String MIB_BRANCH_TAG2 = "branchUserTag2[]";
    public static final String MIB_BRANCH_CURRENT_OVER_ALARM = "branchCurrentOverAlarm[]";
    public static final String MIB_BRANCH_CURRENT_OVER_WARNING = "branchCurrentOverWarning[]";
    public static final String MIB_BRANCH_CURRENT_UNDER_ALARM = "branchCurrentUnderAlarm[]";
    public static final String MIB_RECEPTACLE_ID = "rcpID[]";
    public static final String MIB_RECEPTACLE_TYPE = "rcpReceptacleType[]";
    public static final String MIB_RECEPTACLE_NAME = "rcpName[]";
    public static final String MIB_RECEPTACLE_USER_TAG1 = "rcpUserTag1[]";
    public static final String MIB_RECEPTACLE_USER_TAG2 = "rcpUserTag2[]";
    public static final String MIB_RECEPTACLE_ON_DELAY = "rcpPowerOnDelay[]";
    public static final String MIB_RECEPTACLE_CONTROL_LOCK = "rcpControlLock[]";
    public static final String MIB_RECEPTACLE_CURRENT_UNDER_ALARM = "rcpCurrentUnderAlarm[]";
    public static final String MIB_RECEPTACLE_CURRENT_OVER_WARNING = "rcpCurrentOverWarning[]";
    public static final String MIB_RECEPTACLE_CURRENT_OVER_ALARM = "rcpCurrentOverAlarm[]";
    /**
     * These five keys have no "[]", so the static block files them under MIB_KEYS_COMMON and they
     * are read in one scalar request per section.
     */
    public static final String MIB_WEB_SERVER_MODE = "WebServerMode";
    public static final String MIB_TELNET_ENABLED = "TelnetEnabled";
    public static final String MIB_VELOCITY_SERVER_ENABLED = "VelocityServerEnabled";
    public static final String MIB_OBWI_USERNAME = "OBWIUserName";
    public static final String MIB_OBWI_PASSWORD = "OBWIPassword";

    /**
     * Keys read without an index, and table keys (ending in "[]") read for every row.
     */
    public static ArrayList<String> MIB_KEYS_COMMON = new ArrayList<String>();
    /**
     * Filled by the static block from XML_SECTION_MAPPINGS, which is a HashMap, so the order of
     * keys across sections is not fixed; the order within one section is kept, and sectionKeys
     * relies only on that.
     */
    public static ArrayList<String> MIB_KEYS_COMMON_TABLE = new ArrayList<String>();
    /**
     * Keys only written when a whole configuration is cloned (Replace), never by Apply.
     */
    public static ArrayList<String> CLONE_ONLY_KEYS = new ArrayList<String>();
    /**
     * Only sections with an entry here are read into templates; a key placed in two sections'
     * lists would be added twice to the key lists built from it.
     */
    public static Map<XML_SECTION_HEADERTYPE, List<String>> XML_SECTION_MAPPINGS = new HashMap<XML_SECTION_HEADERTYPE, List<String>>();
    /**
     * Per MIB version, the keys renamed in later versions (old name to new name).
     */
    public static Map<Double, Map<String, String>> MIB_DEPRECATED_KEYS = new LinkedHashMap<Double, Map<String, String>>();
    /**
     * Maps a key to a message key, not to the text; ConfigTemplateSupport.getLabel resolves it
     * through getLabel below, and a key with no entry here, such as "psID[]", is shown as itself.
     */
    public static Map<String, String> MIB_LABELS = new HashMap<String, String>();
    /**
     * Keyed by the section's enum name; an empty value makes addSection write an empty label
     * without consulting the bundle, as happens for AccessControl and OBWIAccessSettings.
     */
    public static Map<String, String> MIB_XMLSECTION_LABELS = new HashMap<String, String>();
    /**
     * addSection forces the ReadOnly classification for these keys whatever the unit's metadata
     * says.
     */
    public static List<String> MIB_READONLY_KEYS = new ArrayList<String>();
    /**
     * Keys whose template values are translated through MIB_DATATYPE_CONVERTER before writing.
     */
    public static List<String> MIB_CONVERTED_KEYS = new ArrayList<String>();
    /**
     * The value maps are typed Map<String, ?> so each key can have its own target type; for the
     * control lock it is Integer.
     */
    public static Map<String, Map<String, ?>> MIB_DATATYPE_CONVERTER = new HashMap<String, Map<String, ?>>();

    /**
     * Static initializers run in textual order, so the bundle is already fetched when the static
     * block below runs and when getLabel is first called.
     */
    private static ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();

    /**
     * The text of a resource key in the tool's messages, or the key itself when there is none.
     */
    public static String getLabel(String szLabel) {
        // MissingResourceException is the bundle's signal for an absent key; falling back to the
        // key keeps labels non-empty, e.g. an unknown "form.x.header" is shown as that string.
        try {
            return bundle.getString(szLabel);
        } catch (MissingResourceException e) {
            return szLabel;
        }
    }

    static {
        // The field initializers above precede this block, so these collections already exist; the
        // block only adds to them and runs once, when the class is initialized.
        XML_SECTION_MAPPINGS.put(XML_SECTION_HEADERTYPE.PduSettings, new ArrayList<String>(Arrays.asList(MIB_PDU_NAME, MIB_PDU_USER_TAG1, MIB_PDU_USER_TAG2)));
        XML_SECTION_MAPPINGS.put(XML_SECTION_HEADERTYPE.PsSettings, new ArrayList<String>(Arrays.asList(MIB_PS_ID, MIB_PS_MODEL, MIB_PS_WIRING)));
        XML_SECTION_MAPPINGS.put(XML_SECTION_HEADERTYPE.PhaseSettings, new ArrayList<String>(Arrays.asList(MIB_PHASE_ID, MIB_PHASE_CURRENT_OVER_ALARM, MIB_PHASE_CURRENT_OVER_WARNING, MIB_PHASE_CURRENT_UNDER_ALARM)));
        XML_SECTION_MAPPINGS.put(XML_SECTION_HEADERTYPE.BranchSettings, new ArrayList<String>(Arrays.asList(MIB_BRANCH_ID, MIB_BRANCH_NAME, MIB_BRANCH_TAG1, MIB_BRANCH_TAG2, MIB_BRANCH_CURRENT_OVER_ALARM, MIB_BRANCH_CURRENT_OVER_WARNING, MIB_BRANCH_CURRENT_UNDER_ALARM)));
        XML_SECTION_MAPPINGS.put(XML_SECTION_HEADERTYPE.ReceptacleSettings, new ArrayList<String>(Arrays.asList(MIB_RECEPTACLE_ID, MIB_RECEPTACLE_TYPE, MIB_RECEPTACLE_NAME, MIB_RECEPTACLE_USER_TAG1, MIB_RECEPTACLE_USER_TAG2, MIB_RECEPTACLE_ON_DELAY, MIB_RECEPTACLE_CONTROL_LOCK, MIB_RECEPTACLE_CURRENT_UNDER_ALARM, MIB_RECEPTACLE_CURRENT_OVER_WARNING, MIB_RECEPTACLE_CURRENT_OVER_ALARM)));
        XML_SECTION_MAPPINGS.put(XML_SECTION_HEADERTYPE.AccessControl, new ArrayList<String>(Arrays.asList(MIB_WEB_SERVER_MODE, MIB_TELNET_ENABLED, MIB_VELOCITY_SERVER_ENABLED)));
        XML_SECTION_MAPPINGS.put(XML_SECTION_HEADERTYPE.OBWIAccessSettings, new ArrayList<String>(Arrays.asList(MIB_OBWI_USERNAME, MIB_OBWI_PASSWORD)));

        // Every key of the sections above is either a scalar or a table key.
        for (List<String> keys : XML_SECTION_MAPPINGS.values()) {
            for (String key : keys) {
                // Classified by suffix alone: "pduName[]" goes to the table list and
                // "WebServerMode" to the scalar list, giving 27 table keys and 5 scalar keys from
                // the mappings above.
                if (key.endsWith("[]")) {
                    MIB_KEYS_COMMON_TABLE.add(key);
                } else {
                    MIB_KEYS_COMMON.add(key);
                }
            }
        }

        // names, user tags and wiring belong to one unit and are only copied by a full clone
        CLONE_ONLY_KEYS.addAll(Arrays.asList(MIB_PDU_NAME, MIB_PDU_USER_TAG1, MIB_PDU_USER_TAG2, MIB_PS_WIRING,
                MIB_BRANCH_NAME, MIB_BRANCH_TAG1, MIB_BRANCH_TAG2, MIB_RECEPTACLE_NAME, MIB_RECEPTACLE_USER_TAG1,
                MIB_RECEPTACLE_USER_TAG2));

        // psWiring[] is both read-only here and clone-only above; the ID and type keys have no
        // entry in MIB_LABELS, so they appear under their raw key names.
        MIB_READONLY_KEYS.addAll(Arrays.asList(MIB_PS_ID, MIB_PS_MODEL, MIB_PS_WIRING, MIB_PHASE_ID, MIB_BRANCH_ID,
                MIB_RECEPTACLE_ID, MIB_RECEPTACLE_TYPE));

        MIB_CONVERTED_KEYS.add(MIB_RECEPTACLE_CONTROL_LOCK);
        // Example: a template value "locked" maps to 2 and "unlocked" to 1; keys are matched
        // exactly, so get on this map returns null for any other string such as "Locked".
        Map<String, Integer> lockValues = new HashMap<String, Integer>();
        lockValues.put("unknown", 0);
        lockValues.put("unlocked", 1);
        lockValues.put("locked", 2);
        MIB_DATATYPE_CONVERTER.put(MIB_RECEPTACLE_CONTROL_LOCK, lockValues);

        // Values are message keys looked up in the bundle at label time, so a missing bundle entry
        // shows the message key itself rather than the MIB key.
        MIB_LABELS.put(MIB_PDU_NAME, "form.pduOverview.column.name");
        MIB_LABELS.put(MIB_PDU_USER_TAG1, "form.pduOverview.column.userTag1");
        MIB_LABELS.put(MIB_PDU_USER_TAG2, "form.pduOverview.column.userTag2");
        MIB_LABELS.put(MIB_PS_WIRING, "form.psOverview.view.column.wiring");
        MIB_LABELS.put(MIB_PHASE_CURRENT_OVER_ALARM, "form.phaseOverview.column.currentOverAlarm");
        MIB_LABELS.put(MIB_PHASE_CURRENT_OVER_WARNING, "form.phaseOverview.column.currentOverWarn");
        MIB_LABELS.put(MIB_PHASE_CURRENT_UNDER_ALARM, "form.phaseOverview.column.currentUnderAlarm");
        MIB_LABELS.put(MIB_BRANCH_NAME, "form.branchOverview.view.column.name");
        MIB_LABELS.put(MIB_BRANCH_TAG1, "form.branchOverview.view.column.userTag1");
        MIB_LABELS.put(MIB_BRANCH_TAG2, "form.branchOverview.view.column.userTag2");
        MIB_LABELS.put(MIB_RECEPTACLE_NAME, "form.receptacleOverview.column.name");
        MIB_LABELS.put(MIB_RECEPTACLE_USER_TAG1, "form.receptacleOverview.column.userTag1");
        MIB_LABELS.put(MIB_RECEPTACLE_USER_TAG2, "form.receptacleOverview.column.userTag2");
        MIB_LABELS.put(MIB_RECEPTACLE_ON_DELAY, "form.receptacleOverview.column.ondelay");
        MIB_LABELS.put(MIB_RECEPTACLE_CONTROL_LOCK, "form.receptacleOverview.column.locked");
        MIB_LABELS.put(MIB_RECEPTACLE_CURRENT_UNDER_ALARM, "form.receptacleSettings.column.currentUnderAlarm");
        MIB_LABELS.put(MIB_RECEPTACLE_CURRENT_OVER_WARNING, "form.receptacleSettings.column.currentOverWarn");
        MIB_LABELS.put(MIB_RECEPTACLE_CURRENT_OVER_ALARM, "form.receptacleSettings.column.currentOverAlarm");
        MIB_LABELS.put(MIB_WEB_SERVER_MODE, "form.accessControl.column.webserver");
        MIB_LABELS.put(MIB_TELNET_ENABLED, "form.accessControl.column.telnetserver");
        MIB_LABELS.put(MIB_VELOCITY_SERVER_ENABLED, "form.accessControl.column.velocityserver");
        MIB_LABELS.put(MIB_OBWI_USERNAME, "form.userSettings.column.user");
        MIB_LABELS.put(MIB_OBWI_PASSWORD, "form.userSettings.column.password");

        // name() is used because this map is keyed by String, and addSection looks the label up
        // with section.name().
        MIB_XMLSECTION_LABELS.put(XML_SECTION_HEADERTYPE.PduSettings.name(), "form.pduSettings.header");
        MIB_XMLSECTION_LABELS.put(XML_SECTION_HEADERTYPE.PsSettings.name(), "form.psSettings.header");
        MIB_XMLSECTION_LABELS.put(XML_SECTION_HEADERTYPE.PhaseSettings.name(), "form.phaseSettings.header");
        MIB_XMLSECTION_LABELS.put(XML_SECTION_HEADERTYPE.BranchSettings.name(), "form.branchSettings.header");
        MIB_XMLSECTION_LABELS.put(XML_SECTION_HEADERTYPE.ReceptacleSettings.name(), "form.receptacleSettings.header");
        MIB_XMLSECTION_LABELS.put(XML_SECTION_HEADERTYPE.AccessControl.name(), "");
        MIB_XMLSECTION_LABELS.put(XML_SECTION_HEADERTYPE.OBWIAccessSettings.name(), "");
    }
}
