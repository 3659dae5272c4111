/*
 * Checks MIB key/value settings of a config template against fixed tables of allowed values, and
 * builds the template XML describing one section of a unit's MIB settings. validationTypeRequired
 * picks the table that governs a key; a caller then stores unit, key and value with loadParameters
 * before isValidKeyValue checks them, so instances carry per-check state. isMibKeySupported
 * filters keys by MIB version, and compareMibTopologies builds a document from a key/value map
 * with createXmlFromMap and compares its number of array groups with a given document.
 */
package com.valtarex.genericPduPlugin.nmms.configtemplates;

import com.valtarex.genericPduPlugin.helpers.XmlHelper;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TemplateDataValidator {

    public static final String TRACE_CTXT = "TemplateDataValidator";

    /**
     *  Enum listing all types of MIB settings that are validated
     *  by isValidKeyValue().
     */
    public enum DATA_VALIDATION_TYPE {
        AES,
        LDAP,
        SPC,
        ACTIV,
        LAN,
        LANG,
        USR,
        /**
         * Returned by validationTypeRequired when no table lists the key; isValidKeyValue has no
         * branch for it and so returns true.
         */
        NOT_REQUIRED
    }

    /*
     *  MIB_CONSTRAINTS_* are hash tables which map lists of MIB key names
     *  to the list of values allowed for those keys.
     */
    private static Map<List<String>, List<String>> MIB_CONSTRAINTS_AES = new HashMap<>();
    private static Map<List<String>, List<String>> MIB_CONSTRAINTS_LDAP = new HashMap<>();
    private static Map<List<String>, List<String>> MIB_CONSTRAINTS_SPC = new HashMap<>();
    private static Map<List<String>, List<String>> MIB_CONSTRAINTS_ACTIV = new HashMap<>();
    private static Map<List<String>, List<String>> MIB_CONSTRAINTS_LAN = new HashMap<>();
    private static Map<List<String>, List<String>> MIB_CONSTRAINTS_LANG = new HashMap<>();
    private static Map<List<String>, List<String>> MIB_CONSTRAINTS_USR = new HashMap<>();

    /*
     *  Build tables to specify MIB keys and the constraints imposed on
     *  their values. These tables are used by isValidKeyValue().
     */
    static {
        /*
         * Unit types that support advanced encryption
         */
        MIB_CONSTRAINTS_AES.put(new ArrayList<String>() {
            {
                add("KMEncryption[]");
                add("VideoEncryption[]");
            }
        }, new ArrayList<String>() {
            {
                // Unlike the other tables, these values are unit types compared with the unit's
                // AvctType, not allowed setting values.
                add("avctDsr1020");
                add("avctDsr2020");
                add("avctDsr4020");
                add("avctDsr8020");
                add("avctDsr1030");
                add("avctDsr2030");
                add("avctDsr4030");
                add("avctDsr8030");
                add("avctDsr1022");
                add("avctDsr1024");
                add("avctDsr2035");
                add("avctDsr8035");
                add("avctDsr1031");
            }
        });

        /*
         *  Provision for LDAP feature
         */
        MIB_CONSTRAINTS_LDAP.put(new ArrayList<String>() {
            {
                // Both query-mode keys share one allowed-value list; LDAP, SPC and LAN hold
                // several entries, which is why they are later kept as sets of key lists.
                add("ldapQueryModeApp");
                add("ldapQueryModeServer");
            }
        }, new ArrayList<String>() {
            {
                add("basic");
                add("attribute");
                add("group");
            }
        });

        MIB_CONSTRAINTS_LDAP.put(new ArrayList<String>() {
            {
                add("ldapAuthOnly");
            }
        }, new ArrayList<String>() {
            {
                add("no");
                add("yes");
            }
        });

        MIB_CONSTRAINTS_LDAP.put(new ArrayList<String>() {
            {
                // A "[]" suffix stands for every index of that array once isValidKeyValue has
                // reduced an indexed name to this form.
                add("ldapServerAccess[]");
            }
        }, new ArrayList<String>() {
            {
                add("ldap");
                add("ldaps");
            }
        });

        /*
         *  MIB values settings for SPC feature
         */
        MIB_CONSTRAINTS_SPC.put(new ArrayList<String>() {
            {
                add("spcSocketWakeupState[]");
            }
        }, new ArrayList<String>() {
            {
                add("on");
                add("off");
                add("last");
            }
        });

        MIB_CONSTRAINTS_SPC.put(new ArrayList<String>() {
            {
                add("spcSocketMinOff[]");
                add("spcSocketMinOn[]");
            }
        }, new ArrayList<String>() {
            {
                add("minOnOffTime0");
                add("minOnOffTime1");
                add("minOnOffTime2");
                add("minOnOffTime3");
                add("minOnOffTime4");
                add("minOnOffTime5");
                add("minOnOffTime6");
                add("minOnOffTime7");
                add("minOnOffTime8");
                add("minOnOffTime9");
                add("minOnOffTime10");
                add("minOnOffTime11");
                add("minOnOffTime12");
                add("minOnOffTime13");
                add("minOnOffTime14");
                add("minOnOffTime15");
            }
        });

        /*
         *  Activation settings
         */
        MIB_CONSTRAINTS_ACTIV.put(new ArrayList<String>() {
            {
                // KMEncryption[] and VideoEncryption[] also appear in the AES table;
                // validationTypeRequired tests AES first, so these two keys are classed AES and
                // never reach the enabled/disabled check.
                add("KMEncryption[]");
                add("VideoEncryption[]");
                add("networkDhcpControl");
                add("SessionPppPreemptionControl");
                add("LocalAuthentication");
                add("sessionVideoNoise");
                add("SnmpControl");
                add("VirtualMediaLockedtoKvm");
                add("networkIcmpControl");
                add("LocalAuthentication");
            }
        }, new ArrayList<String>() {
            {
                add("enabled");
                add("disabled");
            }
        });

        /*
         *   Network - LAN options
         */
        MIB_CONSTRAINTS_LAN.put(new ArrayList<String>() {
            {
                add("networkLanSpeed");
            }
        }, new ArrayList<String>() {
            {
                add("full1Gbps");
                add("half100Mbps");
                add("full10Mbps");
                add("auto");
                add("half10Mbps");
                add("full100Mbps");
            }
        });

        MIB_CONSTRAINTS_LAN.put(new ArrayList<String>() {
            {
                add("networkInetAddressType");
            }
        }, new ArrayList<String>() {
            {
                add("ipv6");
                add("ipv4");
                add("ipv4z");
                add("ipv6z");
                add("dns");
                add("unknown");
            }
        });

        /*
         *  Keyboard Language values
         */
        MIB_CONSTRAINTS_LANG.put(new ArrayList<String>() {
            {
                add("keyboardLanguage");
            }
        }, new ArrayList<String>() {
            {
                add("us-unix");
                add("uk");
                add("finnish");
                add("spanish");
                add("italian");
                add("swedish");
                add("german");
                add("us");
                add("french-canadian");
                add("swiss-german");
                add("japanese");
                add("french");
                add("netherlands");
                add("korean");
                add("portuguese");
                add("norwegian");
                add("danish");
                add("swiss-french");
                add("taiwanese");
            }
        });

        /*
         *   Local user access level
         */
        MIB_CONSTRAINTS_USR.put(new ArrayList<String>() {
            {
                add("localUserAccessLevel[]");
            }
        }, new ArrayList<String>() {
            {
                add("applianceAdministrator");
                add("administrator");
                add("user");
            }
        });
    }

    /**
     * Shortcuts to the key lists of each table, filled by the static block below; static
     * initializers run in textual order, so that block must stay after these null declarations or
     * they would reset its results.
     */
    private static List<String> AES_CONSTRAINED_MIBKEYS = null;
    private static List<String> ACTIVATION_CONSTRAINED_MIBKEYS = null;
    private static List<String> LANG_CONSTRAINED_MIBKEYS = null;
    private static List<String> USR_CONSTRAINED_MIBKEYS = null;
    private static Set<List<String>> LDAP_CONSTRAINED_MIBKEYS = null;
    private static Set<List<String>> SPC_CONSTRAINED_MIBKEYS = null;
    private static Set<List<String>> LAN_CONSTRAINED_MIBKEYS = null;

    static {
        // The AES, ACTIV, LANG and USR tables each hold one entry, so element 0 of the one-slot
        // key array is that entry's key list; with a second entry the array would grow and which
        // list lands first would depend on HashMap order.
        AES_CONSTRAINED_MIBKEYS = (MIB_CONSTRAINTS_AES.keySet().toArray(new List[1]))[0];
        ACTIVATION_CONSTRAINED_MIBKEYS = (MIB_CONSTRAINTS_ACTIV.keySet().toArray(new List[1]))[0];
        LANG_CONSTRAINED_MIBKEYS = (MIB_CONSTRAINTS_LANG.keySet().toArray(new List[1]))[0];
        USR_CONSTRAINED_MIBKEYS = (MIB_CONSTRAINTS_USR.keySet().toArray(new List[1]))[0];
        // Tables with several entries keep their key sets, so validationTypeRequired and
        // isValidKeyValue scan every key list of them.
        LDAP_CONSTRAINED_MIBKEYS = MIB_CONSTRAINTS_LDAP.keySet();
        SPC_CONSTRAINED_MIBKEYS = MIB_CONSTRAINTS_SPC.keySet();
        LAN_CONSTRAINED_MIBKEYS = MIB_CONSTRAINTS_LAN.keySet();
    }

    /**
     * Per-check state set only by loadParameters; isValidKeyValue throws if any of the three is
     * still null, so loadParameters must come first.
     */
    private String m_szKeyName = null;
    private String m_szKeyValue = null;
    private Unit m_unit = null;

    /**
     * Finds the table for szKey by exact string match, testing AES, ACTIV, LANG, USR, LAN, SPC and
     * LDAP in that order and returning the first hit; indexed names match only in their "[]" form,
     * e.g. "spcSocketMinOn[]" yields SPC while "spcSocketMinOn[3]" yields NOT_REQUIRED, as does a
     * null key.
     */
    public static DATA_VALIDATION_TYPE validationTypeRequired(String szKey) {
        Trace.logInfo(TRACE_CTXT, "validationTypeRequired()");
        if (AES_CONSTRAINED_MIBKEYS.contains(szKey)) {
            return DATA_VALIDATION_TYPE.AES;
        }
        if (ACTIVATION_CONSTRAINED_MIBKEYS.contains(szKey)) {
            return DATA_VALIDATION_TYPE.ACTIV;
        }
        if (LANG_CONSTRAINED_MIBKEYS.contains(szKey)) {
            return DATA_VALIDATION_TYPE.LANG;
        }
        if (USR_CONSTRAINED_MIBKEYS.contains(szKey)) {
            return DATA_VALIDATION_TYPE.USR;
        }
        for (List<String> ls : LAN_CONSTRAINED_MIBKEYS) {
            if (ls.contains(szKey)) {
                return DATA_VALIDATION_TYPE.LAN;
            }
        }
        for (List<String> ls : SPC_CONSTRAINED_MIBKEYS) {
            if (ls.contains(szKey)) {
                return DATA_VALIDATION_TYPE.SPC;
            }
        }
        for (List<String> ls : LDAP_CONSTRAINED_MIBKEYS) {
            if (ls.contains(szKey)) {
                return DATA_VALIDATION_TYPE.LDAP;
            }
        }

        //Return not required
        return DATA_VALIDATION_TYPE.NOT_REQUIRED;
    }

    /**
     * Returns true unless the rule for validationType rejects the stored value; NOT_REQUIRED, or a
     * LAN, SPC or LDAP name matching no list, leaves bIsValid true. Any exception raised inside,
     * including one from a null validationType, is rethrown as an NmmOperationException carrying
     * the validation-failure label.
     */
    public boolean isValidKeyValue(DATA_VALIDATION_TYPE validationType) throws NmmOperationException {
        Trace.logInfo(TRACE_CTXT, "isValidKeyValue()");
        if ((m_szKeyName == null) || (m_szKeyValue == null) || (m_unit == null)) {
            NmmOperationException noe = new NmmOperationException(ConfigTemplateConstants.getLabel("error.mib.params.initialize"));
            throw noe;
        }
        boolean bIsValid = true;
        List<String> values = null;
        try {
            String szUnitType;
            if (validationType.equals(DATA_VALIDATION_TYPE.AES)) {
                // The unit type is read from the entity map under AvctType; a non-String value
                // there fails the cast and surfaces as the validation-failure exception.
                szUnitType = (String) (m_unit.getEntityMap().get("AvctType"));
                // Enabling the setting at index 4 is only valid on the listed unit types
                if ("enabled".equals(m_szKeyValue)
                        && "4".equals(ConfigTemplateSupport.fetchIndexFromName(m_szKeyName))) {
                    // The AES table's single value list holds unit types: an "enabled" value whose
                    // name yields index "4" fails when the unit's AvctType is not listed, while
                    // any other value or index passes without a lookup. Only the unit type is
                    // checked here, not whether the value is enabled or disabled.
                    values = (MIB_CONSTRAINTS_AES.values().toArray(new List[1]))[0];
                    if (!values.contains(szUnitType)) {
                        bIsValid = false;
                    }
                }
            }

            // ACTIV, LANG and USR compare only the value with their table's one value list; the
            // key name is neither normalized nor looked up.
            if (validationType.equals(DATA_VALIDATION_TYPE.ACTIV)) {
                // Value must be either "enabled" or "disabled"
                values = (MIB_CONSTRAINTS_ACTIV.values().toArray(new List[1]))[0];
                if (!values.contains(m_szKeyValue)) {
                    bIsValid = false;
                }
            }

            if (validationType.equals(DATA_VALIDATION_TYPE.LANG)) {
                // Value must be one from the list...
                values = (MIB_CONSTRAINTS_LANG.values().toArray(new List[1]))[0];
                if (!values.contains(m_szKeyValue)) {
                    bIsValid = false;
                }
            }

            if (validationType.equals(DATA_VALIDATION_TYPE.USR)) {
                // Value must be one from the list...
                values = (MIB_CONSTRAINTS_USR.values().toArray(new List[1]))[0];
                if (!values.contains(m_szKeyValue)) {
                    bIsValid = false;
                }
            }

            if (validationType.equals(DATA_VALIDATION_TYPE.LAN)) {
                // Value must be one from the list...
                for (List<String> ls : LAN_CONSTRAINED_MIBKEYS) {
                    // The greedy pattern swaps everything from the first '[' to the last ']' for
                    // "[]", e.g. "spcSocketMinOn[3]" becomes "spcSocketMinOn[]", so every index is
                    // checked against one list; names without brackets, such as "networkLanSpeed",
                    // stay as they are.
                    if (ls.contains(m_szKeyName.replaceFirst("\\[.*\\]", "[]"))) {
                        // get(ls) finds the entry because ls is the very key taken from the
                        // table's key set; key lists hash by content, so they must not change
                        // after the static block.
                        values = MIB_CONSTRAINTS_LAN.get(ls);
                        if (!values.contains(m_szKeyValue)) {
                            bIsValid = false;
                            break;
                        }
                    }
                }
            }

            if (validationType.equals(DATA_VALIDATION_TYPE.SPC)) {
                // Same lookup as the LAN branch against the SPC lists; the first failing list ends
                // the scan and a name matching no list leaves the result true.
                for (List<String> ls : SPC_CONSTRAINED_MIBKEYS) {
                    // Value must be one from the list...
                    if (ls.contains(m_szKeyName.replaceFirst("\\[.*\\]", "[]"))) {
                        values = MIB_CONSTRAINTS_SPC.get(ls);
                        if (!values.contains(m_szKeyValue)) {
                            bIsValid = false;
                            break;
                        }
                    }
                }
            }

            if (validationType.equals(DATA_VALIDATION_TYPE.LDAP)) {
                for (List<String> ls : LDAP_CONSTRAINED_MIBKEYS) {
                    // Value must be one from the list...
                    if (ls.contains(m_szKeyName.replaceFirst("\\[.*\\]", "[]"))) {
                        values = MIB_CONSTRAINTS_LDAP.get(ls);
                        if (!values.contains(m_szKeyValue)) {
                            bIsValid = false;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable thro) {
            // Every failure in the checks becomes this one labelled exception; the caught
            // Throwable is not passed to it.
            NmmOperationException noe = new NmmOperationException(ConfigTemplateConstants.getLabel("error.mib.validation.fail"));
            throw noe;
        }
        return bIsValid;
    }

    /**
     * Stores the unit, key name and value checked by the next isValidKeyValue call; each call
     * replaces all three, so one instance can be reused for successive settings.
     */
    public void loadParameters(Unit unit, String szKey, String szValue) {
        this.m_unit = unit;
        this.m_szKeyName = szKey;
        this.m_szKeyValue = szValue;
    }

    /**
     * Returns false when the mib key is listed in MIB_NEW_KEYS under a mib
     * version newer than dMibVersion, true otherwise.
     *
     * @param szKeyName
     * @param dMibVersion
     */
    public static boolean isMibKeySupported(String szKeyName, double dMibVersion) {
        // Collects the keys introduced by every MIB version strictly above dMibVersion and rejects
        // szKeyName on exact match, e.g. with an entry 2.0 → [k], k is unsupported at 1.5 but
        // supported at 2.0; with no newer versions the list stays empty and every key is
        // supported.
        List<String> unsupportedKeys = new ArrayList<>();
        for (Map.Entry<Double, List<String>> me : ConfigTemplateConstants.MIB_NEW_KEYS.entrySet()) {
            if (me.getKey().doubleValue() > dMibVersion) {
                unsupportedKeys.addAll(me.getValue());
            }
        }
        if (unsupportedKeys.contains(szKeyName)) {
            return false;
        }
        return true;
    }

    /**
     * Given a section of the provisioning XML hierarchy we do a topology comparison
     *
     * @param xmldoc
     * @param section
     * @param xmlDataMap
     * @return boolean - true if topologies matched, false if topology results are either null or do not
     *                   match. Exceptions while comparing also yield false.
     * @throws NmmOperationException
     */
    public static boolean compareMibTopologies(Document xmldoc, ConfigTemplateConstants.XML_SECTION_HEADERTYPE section, LinkedHashMap xmlDataMap, Unit unit, boolean bMakeClone) throws NmmOperationException, XPathExpressionException {
        // Rebuilds the section from the map as XML; unless a clone is being made, the built
        // document is first passed to TemplateLoader.getProvisioningSubset before the comparison.
        Document mapdoc = (createXmlFromMap(xmlDataMap, section, unit));
        if (!bMakeClone) {
            TemplateLoader.getProvisioningSubset(mapdoc);
        }
        XPath xpath = (XPathFactory.newInstance().newXPath());
        // Selects the element nodes, the array groups built by createXmlFromMap, under the
        // elements node whose elementsId is the section name; plain properties sit directly under
        // elements and are not counted.
        String szXPathExpr = "//template/elements[@elementsId='" + section.name() + "']/element";
        NodeList nodelist1 = (NodeList) xpath.evaluate(szXPathExpr, mapdoc, XPathConstants.NODESET);
        NodeList nodelist2 = (NodeList) xpath.evaluate(szXPathExpr, xmldoc, XPathConstants.NODESET);
        if ((nodelist1 != null) && (nodelist2 != null)) {
            try {
                // Only the number of array groups is compared, e.g. two groups in each document
                // match even if their properties or values differ.
                if (nodelist1.getLength() != nodelist2.getLength()) {
                    return false;
                }
            } //Mark as different
            catch (Exception ex) {
                return false;
            }

            if (section.name().equals(ConfigTemplateConstants.XML_SECTION_HEADERTYPE.PowerDeviceSettings)) {
            } else if (section.name().equals(ConfigTemplateConstants.XML_SECTION_HEADERTYPE.CascadeSwitchSettings)) {
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds ROOT/template/elements for one section, visiting map entries in insertion order.
     * Plain keys become property children of elements; indexed keys such as "name[2]" become
     * property children of an element node named after the part before '['. Metadata from
     * ConfigTemplateSupport adds option children and extra attributes. Returns null if the empty
     * document cannot be created.
     */
    static Document createXmlFromMap(LinkedHashMap xmlDataMap, ConfigTemplateConstants.XML_SECTION_HEADERTYPE section, Unit unit) throws NmmOperationException {
        Document outputDoc = null;
        String szDocRootName = "ROOT";
        String szDocInsertionPnt = "template";
        try {
            outputDoc = intializeXmlDocSimple(szDocRootName);
        } catch (Exception ex) {
            return null;
        }

        // The template node appended by intializeXmlDocSimple is the insertion point for the
        // section.
        Element insertionPoint = XmlHelper.getChildElement(outputDoc.getDocumentElement(), szDocInsertionPnt);

        //Build the section header node
        String szGroupHeader = section.name();
        Element elementsNode = XmlHelper.createChildElement(insertionPoint, "elements");
        elementsNode.setAttribute("elementsId", (szGroupHeader));
        elementsNode.setAttribute("label", ConfigTemplateConstants.MIB_XMLSECTION_LABELS.get(szGroupHeader));

        String szMibKey;
        String szMibKeyExcludingBraces;
        Object oMibValue;
        String szMibValue;
        // Name of the array whose element node took the last indexed entry; it starts empty, so
        // the first indexed key with a non-empty name opens a new element.
        String szMostRecentNode = "";
        Element arrayInsertionpoint = null;

        Element elementNode;
        Element propertyNode;

        Set<Map.Entry<String, Object>> mibEntrySet = (Set<Map.Entry<String, Object>>) xmlDataMap.entrySet();

        for (Map.Entry mapentry : mibEntrySet) {
            szMibKey = (String) (mapentry.getKey());
            oMibValue = mapentry.getValue();
            szMibValue = null;

            // Values must be String, Integer or byte[] decoded as UTF-8; any other type throws
            // ClassCastException and a null value fails at arr.length, neither of which is caught
            // here.
            if ((oMibValue instanceof String)) {
                szMibValue = (String) oMibValue;
            } else if ((oMibValue instanceof Integer)) {
                szMibValue = ((Integer) oMibValue).toString();
            } else {
                try {
                    byte[] arr = (byte[]) oMibValue;
                    szMibValue = new String(arr, 0, arr.length, "UTF8");
                } catch (UnsupportedEncodingException ex) {
                    Trace.logError(TRACE_CTXT, ConfigTemplateConstants.getLabel("error.mib.encoding.unsupp"));
                    NmmOperationException noe = new NmmOperationException(ConfigTemplateConstants.getLabel("error.mib.encoding.unsupp"));
                    throw noe;
                }
            }

            // Entries whose value equals the NONEXISTENT_KEY marker produce no node.
            if (ConfigTemplateConstants.NONEXISTENT_KEY.equals(szMibValue)) {
                continue;
            }

            if (!szMibKey.contains("[")) {

                propertyNode = XmlHelper.createChildElement(elementsNode, "property");
                propertyNode.setAttribute("propertyId", szMibKey);
                propertyNode.setAttribute("value", szMibValue);
                propertyNode.setAttribute("label", ConfigTemplateSupport.getLabel(szMibKey));
                // Metadata is looked up by the bare key; its options entry must be a Set of
                // strings, each becoming an option child labelled from MIB_OPTIONS_LABELS or by
                // the option itself, and every other entry must be a String copied as an
                // attribute. A plain key without metadata gets no classification attribute, unlike
                // an array entry.
                Map<String, Object> metadataInfo = ConfigTemplateSupport.fetchMetaData(unit, szMibKey, "");
                if (metadataInfo != null) {
                    Set<Map.Entry<String, Object>> metadataSet = metadataInfo.entrySet();
                    Set<String> options;
                    String szLabel = null;
                    for (Map.Entry<String, Object> me : metadataSet) {
                        String szKey = me.getKey();
                        if (szKey.equals("options")) {
                            options = (Set<String>) me.getValue();
                            for (String szOption : options) {
                                Element optionNode = XmlHelper.createChildElement(propertyNode, "option");
                                optionNode.setAttribute("value", szOption);
                                szLabel = ConfigTemplateConstants.MIB_OPTIONS_LABELS.get(szOption);
                                optionNode.setAttribute("label", szLabel == null ? szOption : szLabel);
                            }
                        } else {
                            propertyNode.setAttribute(me.getKey(), (String) me.getValue());
                        }
                    }
                }
            } else { // Handle arrays

                // E.g. "spcSocketMinOn[3]" gives "spcSocketMinOn", which names the array's element
                // node and, with "[]" appended, is the key for labels and metadata.
                szMibKeyExcludingBraces = szMibKey.substring(0, szMibKey.indexOf("["));

                //Start a new element when the array name changes
                if (!szMostRecentNode.equals(szMibKeyExcludingBraces)) {
                    elementNode = XmlHelper.createChildElement(elementsNode, "element");
                    elementNode.setAttribute("elementId", szMibKeyExcludingBraces);
                    arrayInsertionpoint = elementNode;
                    szMostRecentNode = szMibKeyExcludingBraces;
                }

                propertyNode = XmlHelper.createChildElement(arrayInsertionpoint, "property");
                propertyNode.setAttribute("propertyId", szMibKey);
                propertyNode.setAttribute("value", szMibValue);
                // The label is fetched for the "[]" form together with the entry's index; for keys
                // in MIB_PARAMETERIZED_LABELS the index is also stored as labelvalues.
                propertyNode.setAttribute("label", ConfigTemplateSupport.getLabel(szMibKeyExcludingBraces + "[]", ConfigTemplateSupport.fetchIndexFromName(szMibKey)));
                if (ConfigTemplateConstants.MIB_PARAMETERIZED_LABELS.contains(szMibKeyExcludingBraces + "[]")) {
                    propertyNode.setAttribute("labelvalues", ConfigTemplateSupport.fetchIndexFromName(szMibKey));
                }

                Map<String, Object> metadataInfo = ConfigTemplateSupport.fetchMetaData(unit, szMibKeyExcludingBraces + "[]", "");
                if (metadataInfo != null) {
                    // Keys listed in MIB_READONLY_KEYS get classification ReadOnly whatever the
                    // metadata said; this edits the map fetchMetaData returned.
                    if (ConfigTemplateConstants.MIB_READONLY_KEYS.contains(szMibKeyExcludingBraces + "[]")) {
                        metadataInfo.remove("classification");
                        metadataInfo.put("classification", ConfigTemplateConstants.MIB_DATA_CLASSIFICATION.ReadOnly.name());
                    }
                    Set<Map.Entry<String, Object>> metadataSet = metadataInfo.entrySet();
                    Set<String> options;
                    String szLabel = null;
                    for (Map.Entry<String, Object> me : metadataSet) {
                        String szKey = me.getKey();
                        if (szKey.equals("options")) {
                            // Arrays in COMMON_OPTIONS get one option node pointing by
                            // optionlistId to a shared list from MIB_COMMON_OPTIONS instead of
                            // their own option values.
                            if (ConfigTemplateConstants.COMMON_OPTIONS.contains(szMibKeyExcludingBraces + "[]")) {
                                Element optionNode = XmlHelper.createChildElement(propertyNode, "option");
                                optionNode.setAttribute("optionlistId", ConfigTemplateConstants.MIB_COMMON_OPTIONS.get(szMibKeyExcludingBraces + "[]"));
                            } else {
                                options = (Set<String>) me.getValue();
                                for (String szOption : options) {
                                    Element optionNode = XmlHelper.createChildElement(propertyNode, "option");
                                    optionNode.setAttribute("value", szOption);
                                    szLabel = ConfigTemplateConstants.MIB_OPTIONS_LABELS.get(szOption);
                                    optionNode.setAttribute("label", szLabel == null ? szOption : szLabel);
                                }
                            }
                        } else {
                            propertyNode.setAttribute(szKey, (String) me.getValue());
                        }
                    }
                } else {
                    //no metadata: add an empty classification
                    propertyNode.setAttribute("classification", "");
                }
            }
        }
        return outputDoc;
    }

    private static Document intializeXmlDocSimple(String szRootName) throws Exception {
        // A null or empty root name falls back to "root"; createXmlFromMap passes "ROOT", so the
        // fallback does not apply there.
        if ((szRootName == null) || (szRootName.length() == 0)) {
            szRootName = "root";
        }
        Document doc = XmlHelper.createDocument(szRootName);
        Element templateElem = doc.createElement("template");
        doc.getDocumentElement().appendChild(templateElem);
        return doc;
    }
}
