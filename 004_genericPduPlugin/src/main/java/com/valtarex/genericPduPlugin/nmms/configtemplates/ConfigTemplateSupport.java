package com.valtarex.genericPduPlugin.nmms.configtemplates;

import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.helpers.XmlHelper;
import com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateConstants.AlvibexSeries;
import com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateConstants.DSRSeries;
import com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateConstants.XML_SECTION_HEADERTYPE;
import com.valtarex.genericPduPlugin.nmms.data.EnumDataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.interfaces.DataFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.DataFieldInfo;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads the settings of a unit into a configuration template, and writes a template's settings
 * into units. A template is an XML document "configurationtemplate" (grammar TEMPLATE_DTD) with the
 * plug-in and unit type it is for ("identity") and "template" with one "elements"
 * node per section (XML_SECTION_HEADERTYPE); scalar settings are "property" nodes, and the rows of
 * a table setting such as "pduName[1]" are "property" nodes of an "element" node.
 */
public class ConfigTemplateSupport implements ConfigTemplateFileFeatureInterface
{
    public static final String TRACE_CTXT = "ConfigTemplateSupport";

    /**
     * The plug-in cannot read the MIB version of a unit, so the keys of every MIB version are
     * taken as supported.
     */
    protected static final double MIB_VERSION = Double.MAX_VALUE;

    /** The grammar of a template, which the host validates a stored template against. */
    public static final String TEMPLATE_DTD = "configurationtemplate.dtd";

    /* ========================================================== */
    /**
     * Returns the index of an indexed key, e.g. "1.2" for "pduName[1.2]", or "" if it has none.
     */
    public static String fetchIndexFromName(String szName)
    {
        int nStart = szName.indexOf('[');
        int nEnd = szName.lastIndexOf(']');
        if (nStart < 0 || nEnd <= nStart)
            return "";
        return szName.substring(nStart + 1, nEnd);
    }

    /**
     * Returns the DSR series of a unit type, or UNSUPP.
     */
    public static DSRSeries getDsrSeries(String szUnitType)
    {
        for (Map.Entry<DSRSeries, String> me : ConfigTemplateConstants.DSR_FAMILY.entrySet()) {
            if (szUnitType != null && szUnitType.toLowerCase().startsWith(me.getValue()))
                return me.getKey();
        }
        return DSRSeries.UNSUPP;
    }

    /**
     * Returns the Alvibex series of a unit type, or UNSUPP.
     */
    public static AlvibexSeries getAlvibexSeries(String szUnitType)
    {
        for (Map.Entry<AlvibexSeries, String> me : ConfigTemplateConstants.ALVIBEX_FAMILY.entrySet()) {
            if (szUnitType != null && szUnitType.toLowerCase().contains(me.getValue()))
                return me.getKey();
        }
        return AlvibexSeries.UNSUPP;
    }

    /**
     * Returns the label of a key (e.g. "pduName[]"), or the key itself if it has none.
     */
    public static String getLabel(String szKey)
    {
        String szLabelKey = ConfigTemplateConstants.MIB_LABELS.get(szKey);
        if (szLabelKey == null)
            return szKey;
        String szLabel = ConfigTemplateConstants.getLabel(szLabelKey);
        return (szLabel == null) ? szKey : szLabel;
    }

    /**
     * Returns the label of one row of a table key; keys listed in MIB_INDEXED_LABELS get the
     * index appended, e.g. "Name 3".
     */
    public static String getLabel(String szKey, String szIndex)
    {
        String szLabel = getLabel(szKey);
        if (ConfigTemplateConstants.MIB_INDEXED_LABELS.contains(szKey))
            return szLabel + " " + szIndex;
        return szLabel;
    }

    /**
     * Describes a key of the unit's data for the template: its "classification" (a
     * MIB_DATA_CLASSIFICATION name) and, for enumerations, its "options".
     *
     * @param unit the unit whose data feature describes the key
     * @param szKey the key, e.g. "rcpControlLock[]"
     * @param szIndex the row to describe for a table key, or "" for the key as given
     * @return the description, or null if the unit's data feature does not know the key
     */
    public static Map<String, Object> fetchMetaData(Unit unit, String szKey, String szIndex)
        throws NmmOperationException
    {
        String szField = szKey;
        if (szIndex != null && szIndex.length() > 0 && szKey.endsWith("[]"))
            szField = szKey.substring(0, szKey.length() - 1) + szIndex + "]";
        DataFieldInfo dfi = PluginSnmpHelper.getDataFieldInfo(unit, szField);
        if (dfi == null)
            return null;

        Map<String, Object> metaData = new LinkedHashMap<String, Object>();
        ConfigTemplateConstants.MIB_DATA_CLASSIFICATION classification;
        switch (dfi.getType()) {
            case DataFieldInfo.TYPE_INT:
                classification = ConfigTemplateConstants.MIB_DATA_CLASSIFICATION.Integer;
                break;
            case DataFieldInfo.TYPE_ENUM:
                Set<String> options = new LinkedHashSet<String>(((EnumDataFieldInfo) dfi).getValues());
                if (options.equals(new HashSet<String>(Arrays.asList("true", "false"))))
                    classification = ConfigTemplateConstants.MIB_DATA_CLASSIFICATION.Boolean;
                else
                    classification = ConfigTemplateConstants.MIB_DATA_CLASSIFICATION.SingleSelect;
                metaData.put("options", options);
                break;
            case DataFieldInfo.TYPE_IP_ADDR:
                classification = ConfigTemplateConstants.MIB_DATA_CLASSIFICATION.IPAddress;
                break;
            case DataFieldInfo.TYPE_MAC_ADDR:
                classification = ConfigTemplateConstants.MIB_DATA_CLASSIFICATION.MacAddress;
                break;
            case DataFieldInfo.TYPE_BINARY:
                classification = ConfigTemplateConstants.MIB_DATA_CLASSIFICATION.Binary;
                break;
            default:
                classification = ConfigTemplateConstants.MIB_DATA_CLASSIFICATION.Object;
        }
        if (!dfi.isWriteable())
            classification = ConfigTemplateConstants.MIB_DATA_CLASSIFICATION.ReadOnly;
        metaData.put("classification", classification.name());
        return metaData;
    }

    /**
     * Encodes an exit macro, written in the template as decimal byte values separated by commas
     * or blanks (e.g. "2,57,3"), into the bytes the unit stores.
     */
    public static byte[] encodeMacro(String szMacro)
    {
        StringTokenizer st = new StringTokenizer(szMacro, ", \t");
        byte[] abMacro = new byte[st.countTokens()];
        for (int i = 0; i < abMacro.length; i++)
            abMacro[i] = (byte) Integer.parseInt(st.nextToken());
        return abMacro;
    }

    /* ========================================================== */
    /**
     * Fills the lists with the scalar and the table keys of the templates.
     */
    public void buildMibKeyList(ArrayList<String> keyNames_scalar, ArrayList<String> keyNames_table)
    {
        keyNames_scalar.addAll(ConfigTemplateConstants.MIB_KEYS_COMMON);
        keyNames_table.addAll(ConfigTemplateConstants.MIB_KEYS_COMMON_TABLE);
    }

    /**
     * Fills the lists with the scalar and the table keys of the templates of a DSR series; an
     * unsupported series has none.
     */
    public void buildMibKeyList(ArrayList<String> keyNames_scalar, ArrayList<String> keyNames_table, DSRSeries series)
    {
        if (!DSRSeries.UNSUPP.equals(series))
            buildMibKeyList(keyNames_scalar, keyNames_table);
    }

    /**
     * Reads the values of the scalar keys of a section from the unit. Keys kept in the unit's
     * properties (MIB_DATABASE_KEYS) are read from there, the rest from the unit's data.
     */
    public LinkedHashMap fetchMibParams_scalar(Unit unit, List<String> keyNames, XML_SECTION_HEADERTYPE section)
        throws NmmOperationException
    {
        List<String> sectionKeys = sectionKeys(keyNames, section);
        LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>();
        Set<String> fields = new LinkedHashSet<String>();
        for (String szKey : sectionKeys) {
            if (!ConfigTemplateConstants.MIB_DATABASE_KEYS.contains(szKey))
                fields.add(szKey);
        }
        Map data = fields.isEmpty() ? new LinkedHashMap() : getDataFeature(unit).get(unit, fields);
        for (String szKey : sectionKeys) {
            if (ConfigTemplateConstants.MIB_READ_COMMUNITY.equals(szKey))
                result.put(szKey, unit.getReadCommunity());
            else if (ConfigTemplateConstants.MIB_WRITE_COMMUNITY.equals(szKey))
                result.put(szKey, unit.getWriteCommunity());
            else if (ConfigTemplateConstants.MIB_OBWI_USERNAME.equals(szKey))
                result.put(szKey, unit.getOBWIUserName());
            else if (ConfigTemplateConstants.MIB_OBWI_PASSWORD.equals(szKey))
                result.put(szKey, unit.getOBWIPassword());
            else
                result.put(szKey, toTemplateValue(data.get(szKey)));
        }
        return result;
    }

    /**
     * Reads every row of the table keys of a section from the unit; the result holds one entry
     * per row and key, e.g. "pduName[1]".
     */
    public LinkedHashMap fetchMibParams_table(Unit unit, List<String> keyNames, XML_SECTION_HEADERTYPE section)
        throws NmmOperationException
    {
        List<String> sectionKeys = sectionKeys(keyNames, section);
        LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>();
        if (sectionKeys.isEmpty())
            return result;
        Map data = getDataFeature(unit).get(unit, new LinkedHashSet<String>(sectionKeys));
        for (String szKey : sectionKeys) {
            Object oColumn = data.get(szKey);
            if (!(oColumn instanceof Map))
                continue;
            String szName = szKey.substring(0, szKey.indexOf('['));
            for (Object oEntry : ((Map) oColumn).entrySet()) {
                Map.Entry me = (Map.Entry) oEntry;
                // Rows are keyed "[1]" or "1"; both give "name[1]".
                String szIndex = me.getKey().toString().replace("[", "").replace("]", "");
                result.put(szName + "[" + szIndex + "]", toTemplateValue(me.getValue()));
            }
        }
        return result;
    }

    /**
     * Returns one map with the table entries followed by the scalar entries.
     */
    public LinkedHashMap combineMaps(LinkedHashMap tableMap, LinkedHashMap scalarMap)
    {
        LinkedHashMap combined = new LinkedHashMap();
        if (tableMap != null)
            combined.putAll(tableMap);
        if (scalarMap != null)
            combined.putAll(scalarMap);
        return combined;
    }

    /* ========================================================== */
    /**
     * Builds a configuration template from the unit's present settings.
     */
    public byte[] retrieveTemplate(Unit unit) throws NmmOperationException
    {
        try {
            Document doc = XmlHelper.createDocument(ConfigTemplateConstants.TEMPLATE_ROOT_NODE_NAME);
            // whose plug-in and unit type the template is for, as the host checks when it stores it
            ResourceHandler rh = ResourceHandler.getInstance();
            if (rh != null) {
                Element identity = XmlHelper.createChildElement(doc.getDocumentElement(), "identity");
                identity.setAttribute("nmmId", rh.getResource("nmm.id"));
                identity.setAttribute("domain", rh.getResource("nmm.domain"));
                identity.setAttribute("unitTypes", (String) unit.getEntityMap().get("AvctType"));
            }
            Element template = XmlHelper.createChildElement(doc.getDocumentElement(), "template");
            ArrayList<String> keyNames_scalar = new ArrayList<String>();
            ArrayList<String> keyNames_table = new ArrayList<String>();
            buildMibKeyList(keyNames_scalar, keyNames_table);
            for (XML_SECTION_HEADERTYPE section : XML_SECTION_HEADERTYPE.values()) {
                if (!ConfigTemplateConstants.XML_SECTION_MAPPINGS.containsKey(section))
                    continue;
                LinkedHashMap settings = combineMaps(
                    fetchMibParams_table(unit, keyNames_table, section),
                    fetchMibParams_scalar(unit, keyNames_scalar, section));
                Document sectionDoc = TemplateDataValidator.createXmlFromMap(settings, section, unit);
                Element elements = XmlHelper.getChildElement(
                    XmlHelper.getChildElement(sectionDoc.getDocumentElement(), "template"), "elements");
                template.appendChild(doc.importNode(elements, true));
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, TEMPLATE_DTD);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            transformer.transform(new DOMSource(doc), new StreamResult(baos));
            return baos.toByteArray();
        } catch (NmmOperationException noe) {
            throw noe;
        } catch (Exception ex) {
            Trace.logError(TRACE_CTXT, "Unable to build the template of " + unit.getName(), ex);
            throw new NmmOperationException(ex);
        }
    }

    /**
     * Writes the template's settings, without those kept for clones only, into the units.
     */
    public Map provisionUnit(List<Unit> targetunits, InputStream template) throws NmmOperationException
    {
        return loadTemplate(targetunits, readTemplate(template), false);
    }

    /**
     * Writes all the template's settings, names included, into a unit that replaces another.
     */
    public Map replaceUnit(Unit targetunit, InputStream template) throws NmmOperationException
    {
        return loadTemplate(new ArrayList<Unit>(Arrays.asList(targetunit)), readTemplate(template), true);
    }

    /**
     * Writes the document's settings into the units.
     */
    protected Map loadTemplate(List<Unit> units, Document xmldoc, boolean bMakeClone) throws NmmOperationException
    {
        return new TemplateLoader().loadTemplate(units, xmldoc, bMakeClone, MIB_VERSION);
    }

    protected static Document readTemplate(InputStream template) throws NmmOperationException
    {
        try {
            // the grammar the template names is the host's
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            dbf.setExpandEntityReferences(false);
            return dbf.newDocumentBuilder().parse(template);
        } catch (Exception ex) {
            Trace.logError(TRACE_CTXT, "Unable to read the template", ex);
            throw new NmmOperationException(ex);
        }
    }

    private static List<String> sectionKeys(List<String> keyNames, XML_SECTION_HEADERTYPE section)
    {
        List<String> sectionKeys = new ArrayList<String>();
        List<String> mapped = ConfigTemplateConstants.XML_SECTION_MAPPINGS.get(section);
        if (mapped != null) {
            for (String szKey : keyNames) {
                if (mapped.contains(szKey))
                    sectionKeys.add(szKey);
            }
        }
        return sectionKeys;
    }

    private static DataFeatureInterface getDataFeature(Unit unit) throws NmmOperationException
    {
        DataFeatureInterface dfi = (DataFeatureInterface) unit.getNmm().getFeatureInterface("Data");
        if (dfi == null)
            throw new NmmOperationException("No data feature for " + unit.getName());
        return dfi;
    }

    /**
     * Values are kept as String, Integer or byte[]; a missing value becomes NONEXISTENT_KEY.
     */
    private static Object toTemplateValue(Object value)
    {
        if (value == null)
            return ConfigTemplateConstants.NONEXISTENT_KEY;
        if (value instanceof String || value instanceof Integer || value instanceof byte[])
            return value;
        return value.toString();
    }
}
