/*
 * Applies an XML configuration template to a list of PDU units and returns a map holding any
 * combined error message. For each unit, loadTemplate reads the properties of each settings
 * section with buildMibMap, writes most sections to the device with PluginSnmpHelper.setMibData,
 * and copies the OBWI and SNMP credential sections onto the unit object instead. buildMibMap
 * filters keys by the MIB version stored in m_dMibVersion, renames deprecated keys, converts some
 * values and validates others. When not cloning, clone-only keys are first stripped from the
 * document, and after the writes a unit that reports a pending reboot is rebooted through its
 * Control feature.
 */
package com.valtarex.alvibexRackPduPlugin.nmms.configtemplates;

import static com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateConstants.getLabel;

import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateConstants;
import com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateConstants.XML_SECTION_HEADERTYPE;
import com.valtarex.genericPduPlugin.nmms.configtemplates.TemplateDataValidator;
import com.valtarex.genericPduPlugin.nmms.configtemplates.TemplateDataValidator.DATA_VALIDATION_TYPE;
import com.valtarex.genericPduPlugin.nmms.interfaces.ControlFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TemplateLoader
{
    public static final String TRACE_CTXT = "TemplateLoader";
    /**
     * MIB version of the target units, set at the start of loadTemplate and read by buildMibMap;
     * loadTemplate must run before buildMibMap so key filtering and renaming use the right
     * version.
     */
    private double m_dMibVersion;

    /**
     * Returns a Map of processing results.
     * @return Map contains result of operation
     * @throws NmmOperationException 
     */
    public Map<String, String> loadTemplate(List<Unit> units, final Document xmldoc, final boolean bMakeClone, final double dMibVer) throws NmmOperationException
    {
        Trace.logInfo(TRACE_CTXT, "loadTemplate()");
        
        // Stored in a field rather than passed down, so buildMibMap uses this value for every unit
        // of this call.
        m_dMibVersion = dMibVer;
        
        // A provisioning push (no clone) edits the caller's document in place to drop clone-only
        // keys before any section is read.
        if (!bMakeClone)
            getProvisioningSubset(xmldoc);

        Map<String, LinkedHashMap<String, String>> mibMap_table = null;
        LinkedHashMap<String, Object> mibMap = null;
        Map resultsMap = new HashMap();
        List<String> errList = new ArrayList();

        // Null entries in the list are skipped, so they produce neither writes nor errors.
        for (Unit unit : units)
        {
            if (unit == null)
                continue;

            boolean bCascadeMismatch = false;
            boolean bPowerDeviceMismatch = false;
            mibMap = null;
            mibMap_table = null;

            Map umap = unit.getEntityMap();

            try
            {
                // Each section has its own try block, so a failure in one section adds its label
                // to errList and the later sections are still tried.
                try
                {
                    mibMap = buildMibMap(XML_SECTION_HEADERTYPE.PduSettings, xmldoc, unit);
                    PluginSnmpHelper.setMibData(unit, mibMap);
                }
                catch (Exception e)
                {
                    errList.add(getLabel("error.mib.pudsettings"));
                }

                try
                {
                    mibMap = buildMibMap(XML_SECTION_HEADERTYPE.PhaseSettings, xmldoc, unit);
                    PluginSnmpHelper.setMibData(unit, mibMap);
                }
                catch (Exception e)
                {
                    errList.add(getLabel("error.mib.phasesettings"));
                }

                try
                {
                    mibMap = buildMibMap(XML_SECTION_HEADERTYPE.BranchSettings, xmldoc, unit);
                    PluginSnmpHelper.setMibData(unit, mibMap);
                }
                catch (Exception e)
                {
                    errList.add(getLabel("error.mib.branchsettings"));
                }

                try
                {
                    mibMap = buildMibMap(XML_SECTION_HEADERTYPE.ReceptacleSettings, xmldoc, unit);
                    PluginSnmpHelper.setMibData(unit, mibMap);
                }
                catch(Exception e)
                {
                    errList.add(getLabel("error.mib.receptaclesettings"));
                }

                try
                {
                    mibMap = buildMibMap(XML_SECTION_HEADERTYPE.AccessControl, xmldoc, unit);
                    PluginSnmpHelper.setMibData(unit, mibMap);
                }
                catch (Exception e)
                {
                    errList.add(getLabel("error.mib.accesscontrol"));
                }

                try
                {
                    // The credentials in this section are not sent with setMibData; only non-empty
                    // values are copied onto the unit object.
                    mibMap = buildMibMap(XML_SECTION_HEADERTYPE.OBWIAccessSettings, xmldoc, unit);

                    // values should have been validated when buildMibMap was called above
                    String theOBWIUsername = (String) mibMap.get("OBWIUserName");
                    String theOBWIPassword = (String) mibMap.get("OBWIPassword");
                    if (theOBWIUsername != null && theOBWIUsername.length() > 0)
                    {
                        unit.setOBWIUserName(theOBWIUsername);
                    }
                    if (theOBWIPassword != null && theOBWIPassword.length() > 0)
                    {
                        unit.setOBWIPassword(theOBWIPassword);
                    }
                    // Extended properties are saved only for a provisioning push, not when
                    // building a clone.
                    if (!bMakeClone)
                    {
                        unit.updateExtendedProperties();
                    }
                }
                catch (Exception e)
                {
                    errList.add(getLabel("error.mib.obwiaccesssettings"));
                }

                try
                {
                    // Read and write communities are handled like the OBWI credentials: only
                    // non-empty values replace the unit's current strings.
                    mibMap = buildMibMap(XML_SECTION_HEADERTYPE.SnmpSettings, xmldoc, unit);

                    // values should have been validated when buildMibMap was called above
                    String theReadCommunity = (String) mibMap.get("AvctReadCommunity");
                    String theWriteCommunity = (String) mibMap.get("AvctWriteCommunity");
                    if (theReadCommunity != null && theReadCommunity.length() > 0)
                    {
                        unit.setReadCommunity(theReadCommunity);
                    }
                    if (theWriteCommunity != null && theWriteCommunity.length() > 0)
                    {
                        unit.setWriteCommunity(theWriteCommunity);
                    }
                    if (!bMakeClone)
                    {
                        unit.updateExtendedProperties();
                    }
                }
                catch (Exception e)
                {
                    errList.add(getLabel("error.mib.snmpsettings"));
                }
                
                // The result map gets one message listing every failed section label, stored under
                // avctFilePushResultMessage.
                if (!errList.isEmpty())
                {
                    String szMessages = getLabel("error.mib.validation.multifail");
                    for (String szMesg : errList)
                    {
                        szMessages += szMesg + ", ";
                    }
                    // Turns the final ", " into a period; for example a prefix followed by "A, B,
                    // " becomes the prefix followed by "A, B.".
                    szMessages = szMessages.replaceAll(",\\ $", ".");
                    resultsMap.put("avctFilePushResultMessage", szMessages);
                }
            }
            catch (Exception e)
            {
                Trace.logError(TRACE_CTXT, getLabel("error.mib.write") + e.getMessage());
                NmmOperationException noe = new NmmOperationException(e.getMessage());
                throw noe;
            }

            boolean rebootNeeded = false;
            try
            {
                // Asks the device through the unit's entity map whether the settings just written
                // require a reboot.
                Map data = PluginSnmpHelper.getMibData(umap, new ArrayList<String> (Arrays.asList(new String[] { "rebootRequired" })));
                String szReboot = (String) data.get("rebootRequired");
                // Only the exact string "yes" counts; a null or any other value leaves the unit
                // running.
                rebootNeeded = (szReboot != null && szReboot.equals("yes"));
                if (rebootNeeded)
                {
                    // Any failure here, including a missing Control feature or a failed reboot, is
                    // rethrown as NmmOperationException and ends the loop for the remaining units.
                    ControlFeatureInterface cfi = (ControlFeatureInterface) unit.getNmm().getFeatureInterface("Control");
                        cfi.performOperation(unit, "Reboot", null);
                }
            }
            catch(Exception e)
            {
                throw (new NmmOperationException(e));
            }

        }
        return resultsMap;
    }

    /**
     * Removes clone-only settings from the document before provisioning. Keys ending in "[]" name
     * whole element nodes, matched on elementId after the brackets are stripped; other keys name
     * single property nodes, matched on propertyId. Every matching node in the document is
     * removed, whatever its section.
     */
    protected static void getProvisioningSubset(Document doc)
    {
        for (String szKey : ConfigTemplateConstants.CLONE_ONLY_KEYS)
        {
            if (szKey.endsWith("[]"))
            {
                NodeList nlist = doc.getElementsByTagName("element");
                Element el = null;
                // walk backwards: the node list is live and shrinks on removal
                for (int i=nlist.getLength()-1; i>=0; i--)
                {
                    el = (Element) nlist.item(i);
                    String szIdName = szKey.replaceFirst("\\[\\]", "");
                    if (szIdName.equals(el.getAttribute("elementId")))
                    {
                        el.getParentNode().removeChild(el);
                    }
                }
            }
            else
            {
                NodeList nlist = doc.getElementsByTagName("property");
                Element el = null;
                // walk backwards: the node list is live and shrinks on removal
                for (int i=nlist.getLength()-1; i>=0; i--)
                {
                    el = (Element) nlist.item(i);
                    if (szKey.equals(el.getAttribute("propertyId")))
                    {
                        el.getParentNode().removeChild(el);
                    }
                }
            }
        }
    }

    /**
     * Return the properties of the given section parsed from the XML template document
     * in a LinkedHashMap. Unsupported keys, empty scalar values and values that fail
     * conversion or validation are skipped.
     * @return Map of property id & values
     * @throws XPathExpressionException
     * @throws NmmOperationException 
     */
    private LinkedHashMap<String, Object> buildMibMap(final XML_SECTION_HEADERTYPE header, final Document doc, Unit unit, final StringBuffer ... sbDuplicateName)
        throws XPathExpressionException, NmmOperationException
    {
        // Returns an empty map, never null, when the section has no properties, so callers can
        // call get on the result directly.
        LinkedHashMap<String, Object> map = null;
        XPath xpath = XPathFactory.newInstance().newXPath();
        // The double slash selects property nodes at any depth inside the section, including those
        // nested in element nodes.
        String szXPathExpr = "//template/elements[@elementsId='" + header.name() + "']//property";

        NodeList nodelist = (NodeList) xpath.evaluate(szXPathExpr, doc, XPathConstants.NODESET);
        map = new LinkedHashMap();

        Element elem = null;
        String szPropertyName = null;
        Object valueObj = null;
        String szNormalizedKey = null;
        for (int i=0; i<nodelist.getLength(); i++)
        {
            elem = (Element) nodelist.item(i);
            szPropertyName = elem.getAttribute("propertyId");
            // Keys not supported by the stored MIB version are dropped before renaming, so the
            // support check uses the name as it appears in the template.
            if (!TemplateDataValidator.isMibKeySupported(szPropertyName, m_dMibVersion))
                continue;

            szPropertyName = getNewMibKeyName(szPropertyName, m_dMibVersion);

            valueObj = elem.getAttribute("value");
            // Reduces an indexed key to its generic form for the lookups below; "key[3]" becomes
            // "key[]", while a key without brackets is left unchanged.
            szNormalizedKey = szPropertyName.replaceFirst("\\[.*\\]", "[]");
            
            // Only scalar keys, whose name equals the normalized form, are skipped when empty; an
            // empty value for an indexed key is kept and passed on.
            if (szPropertyName.equals(szNormalizedKey) && "".equals(((String) valueObj)))
                continue;

            // If value needs conversion, convert it
            if (ConfigTemplateConstants.MIB_CONVERTED_KEYS.contains(szNormalizedKey))
            {
                // The converter returns null when the value is not a known descriptor for this
                // key; the property is then logged and left out of the map.
                valueObj = convertOidType(szNormalizedKey, (String) valueObj);
                if (valueObj == null)
                {
                    Trace.logError(TRACE_CTXT, ConfigTemplateConstants.getLabel("error.mib.badkeyvalue") + szNormalizedKey);
                    continue;
                }
            }

            // Validation is chosen by the normalized key but run against the full indexed name, so
            // the validator can see which index is being set.
            DATA_VALIDATION_TYPE validation = TemplateDataValidator.validationTypeRequired(szNormalizedKey);
            if (!validation.equals(DATA_VALIDATION_TYPE.NOT_REQUIRED))
            {
                TemplateDataValidator tv = new TemplateDataValidator();
                tv.loadParameters(unit, szPropertyName, (String) valueObj);
                if (!tv.isValidKeyValue(validation))
                {
                    Trace.logError(TRACE_CTXT, ConfigTemplateConstants.getLabel("error.mib.badkeyvalue") + szNormalizedKey);
                    continue;
                }
            }

            // Being a LinkedHashMap, the result keeps the document order of the properties; a name
            // that appears twice keeps its first position and its last value.
            map.put(szPropertyName, valueObj);
        }
        return map;
    }

    /**
     * Return the MIB key name to use. If the key was deprecated in a MIB version
     * below the given one, its replacement is returned; otherwise the original
     * key name is returned.
     * @return key name with highest revision supported for the mib version
     */
    private String getNewMibKeyName(String szKeyName, double dMibVersion)
    {
        // Builds a rename table from every MIB version strictly below the target; a key deprecated
        // at the target version itself is not renamed. For example, with an entry 1.0 mapping A to
        // B and a target of 1.2, A becomes B.
        String szNewKeyname = szKeyName;
        // collect the deprecated keys of all preceding versions
        Map<String, String> deprecatedKeys = new HashMap();

        // Renaming takes one step: if A maps to B in one version and B to C in a later one, A
        // still becomes B. When two versions rename the same key, the entry put last in this
        // iteration wins.
        for (Map.Entry<Double, Map<String, String>> me : ConfigTemplateConstants.MIB_DEPRECATED_KEYS.entrySet())
        {
            // include all entries that precede the target version
            if (me.getKey() < dMibVersion)
                deprecatedKeys.putAll(me.getValue());
        }

         if (deprecatedKeys.containsKey(szKeyName)) {
             return deprecatedKeys.get(szKeyName);
         }

        return szKeyName;
    }
    
    private Object convertOidType(String szPropertyId, String szDescriptor)
    {

        // Descriptors are lowercased first, so matching against the converter table ignores case.
        String szNormalized = szDescriptor.toLowerCase();
        return ConfigTemplateConstants.MIB_DATATYPE_CONVERTER.get(szPropertyId).get(szNormalized);
    }

    /**
     * See if given index matches the index in the propertyId attribute.
     * @return matching Element node
     */
    private Element fetchMatchingElem(NodeList nlist, String szIdx)
    {
        // Returns the first element in the list whose propertyId index equals szIdx, or null when
        // none matches.
        Element elem = null;

        for (int i=0; i<nlist.getLength(); i++)
        {
            elem = (Element) nlist.item(i);
            String szIndex = ConfigTemplateSupport.fetchIndexFromName(elem.getAttribute("propertyId"));
            if (szIdx.equals(szIndex))
                return elem;
        }
        return null;
    }

    /**
     * @return true if section was found in template
     * @throws XPathExpressionException 
     */
    private boolean scanTemplate(Document xmldoc, XML_SECTION_HEADERTYPE section) throws XPathExpressionException
    {
        XPath xpath = XPathFactory.newInstance().newXPath();
        // Unlike buildMibMap, this matches only element nodes that are direct children of the
        // section, so a section holding only loose properties reports false.
        String szXPathExpr = "//template/elements[@elementsId='" + section.name() + "']/element";
        NodeList nodelist = (NodeList) xpath.evaluate(szXPathExpr, xmldoc, XPathConstants.NODESET);

        if (nodelist != null && nodelist.getLength() != 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Build a map of the settings of the given section for the unit, combining
     * scalar and table MIB parameters.
     * @return combined map of table and scalar settings
     */
    private LinkedHashMap fetchAlvibexSettings(Unit unit, XML_SECTION_HEADERTYPE section) throws NmmOperationException
    {
        String szData = null;
        // The unit type is read from the entity map's AvctType entry.
        String szUnitType = (String) unit.getEntityMap().get("AvctType");
        ConfigTemplateSupport.getAlvibexSeries(szUnitType);
        ArrayList<String> keyNames_scalar = new ArrayList<String> (0);
        ArrayList<String> keyNames_table = new ArrayList<String> (0);
        LinkedHashMap scalarMap = null;
        LinkedHashMap tableMap = null;
        LinkedHashMap data_combined = null;
        ConfigTemplateSupport cts = new ConfigTemplateSupport();
        // Fills both lists in place; the scalar and table key lists are then read from the unit
        // for the given section, and combineMaps merges the two results into one map.
        cts.buildMibKeyList(keyNames_scalar, keyNames_table);
        scalarMap = cts.fetchMibParams_scalar(unit, keyNames_scalar, section);
        tableMap = cts.fetchMibParams_table(unit, keyNames_table, section);
        data_combined = cts.combineMaps(tableMap, scalarMap);
        return data_combined;
    }
}
