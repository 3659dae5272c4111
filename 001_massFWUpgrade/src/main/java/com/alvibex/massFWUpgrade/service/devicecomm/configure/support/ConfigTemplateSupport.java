package com.alvibex.massFWUpgrade.service.devicecomm.configure.support;

import com.valtarex.genericPduPlugin.helpers.XmlHelper;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.services.NmmService;
import com.alvibex.massFWUpgrade.exception.ApplicationException;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.TemplateLoader;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.constants.AlvibexConfigTemplateConstants;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.constants.AlvibexConfigTemplateConstants.XML_SECTION_HEADERTYPE;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.plugin.PluginSnmpHelper;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitMassFM;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitPlugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Configuration templates of the rack PDUs: reads a unit's settings into a template
 * ("configurationtemplate/template", one "elements" node per section) and writes a template, or the
 * chosen sections of it, into units through TemplateLoader; reboots and resets units the same way.
 */
public class ConfigTemplateSupport {

    static Logger logger = LoggerFactory.getLogger(ConfigTemplateSupport.class);

    /**
     * The tool cannot read the MIB version of a unit, so the keys of every MIB version are taken
     * as supported.
     */
    protected static final double MIB_VERSION = Double.MAX_VALUE;
    /** The sysObjectID all the rack PDU NMMs declare. */
    private static final String RACK_PDU_SYS_OBJECT_ID = "1.3.6.1.4.1.476.1.42";

    protected double m_dMibVersion = MIB_VERSION;

    private Unit sUnit;
    private UnitMassFM sourceUnit;
    private UnitMassFM targetUnit;

    /**
     * The index of an indexed key, e.g. "1.2" for "pduName[1.2]", or "" if it has none.
     */
    public static String fetchIndexFromName(String szName) {
        return com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateSupport.fetchIndexFromName(szName);
    }

    /**
     * The series name of a unit type (AvctType), or UNSUPP.
     */
    public static String getAlvibexSeries(String szUnitType) {
        return com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateSupport.getAlvibexSeries(szUnitType).name();
    }

    /**
     * The label of a key (e.g. "pduName[]"), or the key itself if it has none.
     */
    public static String getLabel(String szKey) {
        String szLabelKey = AlvibexConfigTemplateConstants.MIB_LABELS.get(szKey);
        if (szLabelKey == null) {
            return szKey;
        }
        return AlvibexConfigTemplateConstants.getLabel(szLabelKey);
    }

    /**
     * The label of one row of a table key; the row is given by the template's "labelvalues".
     */
    public static String getLabel(String szKey, String szIndex) {
        return getLabel(szKey);
    }

    /**
     * The "classification" and, for enumerations, the "options" of a key of the unit's data, or
     * null when the unit does not know the key. The tool's units carry no NMM, so the plug-in's
     * helper is given one of the rack PDU NMMs (they share one Data feature).
     */
    public static Map<String, Object> fetchMetaData(UnitPlugin unit, String szKey, String szIndex) throws NmmOperationException {
        Unit withNmm = new Unit(NmmService.getInstance().findNmmBySysObjId(RACK_PDU_SYS_OBJECT_ID), unit.getEntityMap());
        return com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateSupport.fetchMetaData(withNmm, szKey, szIndex);
    }

    /**
     * The MIB version of the unit's agent; see MIB_VERSION.
     */
    protected double fetchMibVersion(Unit unit) throws NmmOperationException {
        return MIB_VERSION;
    }

    /**
     * Fills the lists with the scalar and the table keys of the templates.
     */
    public void buildMibKeyList(List<String> mibKeyList, final List<String> tableMibKeyList) {
        if (mibKeyList == null || tableMibKeyList == null) {
            return;
        }
        mibKeyList.addAll(AlvibexConfigTemplateConstants.MIB_KEYS_COMMON);
        tableMibKeyList.addAll(AlvibexConfigTemplateConstants.MIB_KEYS_COMMON_TABLE);
    }

    /**
     * Reads the scalar keys of the section from the unit in one SNMP request.
     */
    public LinkedHashMap<String, String> fetchMibParams_scalar(final Unit unit, List<String> mibKeyList,
            final XML_SECTION_HEADERTYPE section) throws NmmOperationException {
        LinkedHashMap<String, String> returnMap = new LinkedHashMap<String, String>();
        ArrayList<String> keys = sectionKeys(mibKeyList, AlvibexConfigTemplateConstants.XML_SECTION_MAPPINGS.get(section));
        if (keys.isEmpty()) {
            return returnMap;
        }
        try {
            Map mibValue = PluginSnmpHelper.getMibData(unit.getEntityMap(), keys);
            for (String aKey : keys) {
                Object value = mibValue.get(aKey);
                returnMap.put(aKey, value == null ? AlvibexConfigTemplateConstants.NONEXISTENT_KEY : String.valueOf(value));
            }
        } catch (Exception e) {
            throw new NmmOperationException(AlvibexConfigTemplateConstants.getLabel("error.mib.read.problem"));
        }
        return returnMap;
    }

    /**
     * Reads every row of the table keys of the section; the result holds one entry per row and
     * key, e.g. "pduName[1]".
     */
    @SuppressWarnings("unchecked")
    public LinkedHashMap<String, String> fetchMibParams_table(final Unit unit, List<String> mibKeyList,
            final XML_SECTION_HEADERTYPE section) throws NmmOperationException {
        LinkedHashMap<String, String> returnMap = new LinkedHashMap<String, String>();
        ArrayList<String> keys = sectionKeys(mibKeyList, AlvibexConfigTemplateConstants.XML_SECTION_MAPPINGS.get(section));
        try {
            for (String aKey : keys) {
                TreeMap<String, Object> rows = (TreeMap<String, Object>) PluginSnmpHelper.getMibTableData(unit.getEntityMap(),
                        new ArrayList<String>(Arrays.asList(aKey)));
                for (Map.Entry<String, Object> row : rows.entrySet()) {
                    String value = String.valueOf(row.getValue()).replace("[", "").replace("]", "");
                    returnMap.put(aKey.substring(0, aKey.lastIndexOf("]")) + row.getKey() + "]", value);
                }
            }
        } catch (Exception e) {
            throw new NmmOperationException(AlvibexConfigTemplateConstants.getLabel("error.mib.read.problem"));
        }
        return returnMap;
    }

    /**
     * The keys of the list that belong to the section, in list order.
     */
    protected static ArrayList<String> sectionKeys(List<String> mibKeyList, List<String> sectionKeys) {
        ArrayList<String> keys = new ArrayList<String>();
        if (sectionKeys == null || mibKeyList == null) {
            return keys;
        }
        for (String aKey : mibKeyList) {
            if (sectionKeys.contains(aKey)) {
                keys.add(aKey);
            }
        }
        return keys;
    }

    /**
     * One map with the table entries followed by the scalar entries.
     */
    public LinkedHashMap combineMaps(LinkedHashMap tableMap, LinkedHashMap scalarMap) {
        LinkedHashMap combined = new LinkedHashMap();
        if (tableMap != null) {
            combined.putAll(tableMap);
        }
        if (scalarMap != null) {
            combined.putAll(scalarMap);
        }
        return combined;
    }

    /**
     * Builds a configuration template from the unit's present settings.
     */
    public byte[] retrieveTemplate(UnitPlugin unit) throws NmmOperationException, InstantiationException,
            IllegalAccessException, ClassNotFoundException {
        m_dMibVersion = fetchMibVersion(unit);
        try {
            Document doc = XmlHelper.createDocument(AlvibexConfigTemplateConstants.TEMPLATE_ROOT_NODE_NAME);
            Element template = XmlHelper.createChildElement(doc.getDocumentElement(), "template");
            ArrayList<String> mibKeyList = new ArrayList<String>();
            ArrayList<String> tableMibKeyList = new ArrayList<String>();
            buildMibKeyList(mibKeyList, tableMibKeyList);
            for (XML_SECTION_HEADERTYPE section : XML_SECTION_HEADERTYPE.values()) {
                if (!AlvibexConfigTemplateConstants.XML_SECTION_MAPPINGS.containsKey(section)) {
                    continue;
                }
                LinkedHashMap<String, String> settings = combineMaps(fetchMibParams_table(unit, tableMibKeyList, section),
                        fetchMibParams_scalar(unit, mibKeyList, section));
                addSection(template, section, settings, unit);
            }
            // no indentation: DeleteXmlElementsUtil finds the sections by their place among the nodes
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            transformer.transform(new DOMSource(doc), new StreamResult(baos));
            return baos.toByteArray();
        } catch (NmmOperationException noe) {
            throw noe;
        } catch (Exception ex) {
            logger.error("Unable to build the template of " + unit.getEntityMap().get("AvctAddress"), ex);
            throw new NmmOperationException(AlvibexConfigTemplateConstants.getLabel("error.mib.incomplete.xmlfile"));
        }
    }

    /**
     * Adds the section's "elements" node: a "property" per scalar key and, per table key, an
     * "element" with a "property" per row. Keys the unit does not have are left out.
     */
    @SuppressWarnings("unchecked")
    private void addSection(Element template, XML_SECTION_HEADERTYPE section, LinkedHashMap<String, String> settings,
            UnitPlugin unit) throws NmmOperationException {
        Element elements = XmlHelper.createChildElement(template, "elements");
        elements.setAttribute("elementsId", section.name());
        String sectionLabel = AlvibexConfigTemplateConstants.MIB_XMLSECTION_LABELS.get(section.name());
        elements.setAttribute("label", sectionLabel == null || sectionLabel.length() == 0 ? ""
                : AlvibexConfigTemplateConstants.getLabel(sectionLabel));
        Map<String, Element> arrays = new LinkedHashMap<String, Element>();
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            String propertyId = setting.getKey();
            if (AlvibexConfigTemplateConstants.NONEXISTENT_KEY.equals(setting.getValue())) {
                continue;
            }
            Element parent = elements;
            String key = propertyId;
            if (propertyId.contains("[")) {
                String elementId = propertyId.substring(0, propertyId.indexOf("["));
                key = elementId + "[]";
                parent = arrays.get(elementId);
                if (parent == null) {
                    parent = XmlHelper.createChildElement(elements, "element");
                    parent.setAttribute("elementId", elementId);
                    arrays.put(elementId, parent);
                }
            }
            Element property = XmlHelper.createChildElement(parent, "property");
            property.setAttribute("propertyId", propertyId);
            property.setAttribute("value", setting.getValue());
            property.setAttribute("label", getLabel(key, fetchIndexFromName(propertyId)));
            Map<String, Object> metaData = fetchMetaData(unit, key, "");
            String classification = "";
            if (metaData != null) {
                classification = (String) metaData.get("classification");
                Set<String> options = (Set<String>) metaData.get("options");
                if (options != null) {
                    for (String option : options) {
                        Element optionElement = XmlHelper.createChildElement(property, "option");
                        optionElement.setAttribute("value", option);
                        optionElement.setAttribute("label", option);
                    }
                }
            }
            if (AlvibexConfigTemplateConstants.MIB_READONLY_KEYS.contains(key)) {
                classification = AlvibexConfigTemplateConstants.MIB_DATA_CLASSIFICATION.ReadOnly.name();
            }
            property.setAttribute("classification", classification);
        }
    }

    /**
     * Writes the chosen sections of the template, without the keys kept for clones, into the
     * units.
     */
    public Map<String, String> provisionUnit(List<UnitPlugin> targetUnits, ArrayList<String> operationSet,
            InputStream template) throws ApplicationException {
        return createLoader(operationSet).loadTemplate(new ArrayList<Unit>(targetUnits), readTemplate(template), false,
                m_dMibVersion);
    }

    /**
     * Writes the chosen sections of the template, names included, into a unit that replaces
     * another.
     */
    public Map<String, String> replaceUnit(UnitPlugin targetUnit, ArrayList<String> operationSet, InputStream template)
            throws ApplicationException {
        return createLoader(operationSet).loadTemplate(new ArrayList<Unit>(Arrays.asList(targetUnit)),
                readTemplate(template), true, m_dMibVersion);
    }

    /**
     * Reboots the units with the reboot template.
     */
    public Map<String, String> rebootUnit(List<UnitPlugin> targetUnits, InputStream template) throws ApplicationException {
        return createLoader(null).rebootTemplate(new ArrayList<Unit>(targetUnits), readTemplate(template), m_dMibVersion);
    }

    /**
     * Resets the units to their factory defaults with the reset template.
     */
    public Map<String, String> resetToFactoryDefaultsUnit(List<UnitPlugin> targetUnits, InputStream template)
            throws ApplicationException {
        return createLoader(null).resetToFactoryDefaultsTemplate(new ArrayList<Unit>(targetUnits), readTemplate(template),
                m_dMibVersion);
    }

    private TemplateLoader createLoader(ArrayList<String> operationSet) {
        TemplateLoader loader = new TemplateLoader();
        if (operationSet != null) {
            loader.setConfigurationSet(operationSet);
        }
        loader.setSUnit(sUnit);
        loader.setSourceUnit(sourceUnit);
        loader.setTargetUnit(targetUnit);
        return loader;
    }

    protected static Document readTemplate(InputStream template) throws ApplicationException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            dbf.setExpandEntityReferences(false);
            return dbf.newDocumentBuilder().parse(template);
        } catch (Exception ex) {
            throw new ApplicationException(ex);
        }
    }

    public Unit getSUnit() {
        return sUnit;
    }

    public void setSUnit(Unit sUnit) {
        this.sUnit = sUnit;
    }

    public UnitMassFM getSourceUnit() {
        return sourceUnit;
    }

    public void setSourceUnit(UnitMassFM sourceUnit) {
        this.sourceUnit = sourceUnit;
    }

    public UnitMassFM getTargetUnit() {
        return targetUnit;
    }

    public void setTargetUnit(UnitMassFM targetUnit) {
        this.targetUnit = targetUnit;
    }
}
