package com.alvibex.massFWUpgrade.service.devicecomm.configure.support;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.constants.AlvibexConfigTemplateConstants;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.constants.RetrieveTargetTemplateConstants;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.plugin.PluginSnmpHelper;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implementation for retrieving partial template data from the target, grouped by section. Any new sections can be
 * added as separate ENUM in {@link RetrieveTargetTemplateConstants}
 * 
 */

public class ConfigPartialTemplateSupport extends ConfigTemplateSupport {
    /**
     * Base method to read MIB data based on MIB keys
     * 
     * @param unit
     * @throws NmmOperationException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws ClassNotFoundException
     */
    public TreeMap<String, LinkedHashMap<String, String>> retrievePartialTemplate(final UnitPlugin unit)
            throws NmmOperationException, InstantiationException, IllegalAccessException, ClassNotFoundException {

        // Any failure reading the MIB version is reported as an incomplete MIB XML file, and the
        // cause is dropped.
        try {
            m_dMibVersion = fetchMibVersion(unit);
        } catch (Exception e) {
            throw new NmmOperationException(AlvibexConfigTemplateConstants
                    .getLabel("error.mib.incomplete.xmlfile"));
        }

        TreeMap<String, LinkedHashMap<String, String>> result =
                new TreeMap<String, LinkedHashMap<String, String>>();

        // To hold MIB keys
        ArrayList<String> mibKeyList = new ArrayList<String>(0);
        ArrayList<String> tableMibKeyList = new ArrayList<String>(0);
        LinkedHashMap<String, String> tableMap = null;
        LinkedHashMap<String, String> mibDataMap = null;

        // populate the MIB List
        buildMibKeyList(mibKeyList, tableMibKeyList);

        // One entry per section in enum order; since result is a TreeMap, iteration follows
        // section names alphabetically, not enum order.
        for (RetrieveTargetTemplateConstants.TARGET_XML_SECTION_HEADERTYPE sectionType : RetrieveTargetTemplateConstants.TARGET_XML_SECTION_HEADERTYPE
                .values()) {

            mibDataMap = fetchMibParams_scalar(unit, mibKeyList, sectionType);

            // The combined map is stored per section name, so a section with no matching keys
            // still gets an empty map.
            tableMap = combineMaps(fetchMibParams_table(unit, tableMibKeyList, sectionType), mibDataMap);

            result.put(sectionType.name(), tableMap);
        }

        return result;

    }

    /**
     * hold the lookup if scalar keys are associated with that head, then fetch the entries from MIB, based on the keys
     * 
     * @param unit
     * @param mibKeyList
     * @param sections
     * @throws NmmOperationException
     */

    public LinkedHashMap<String, String> fetchMibParams_scalar(final Unit unit, ArrayList<String> mibKeyList,
            final RetrieveTargetTemplateConstants.TARGET_XML_SECTION_HEADERTYPE sections)
            throws NmmOperationException {
        LinkedHashMap<String, String> returnMap = new LinkedHashMap<String, String>();

        // scalarKeys must not be null, so every section needs an entry in
        // TARGET_XML_SECTION_MAPPINGS.
        final List<String> scalarKeys =
                RetrieveTargetTemplateConstants.TARGET_XML_SECTION_MAPPINGS.get(sections);
        // drop the keys of other sections from a copy of mibKeyList, before using it as parameter
        ArrayList<String> mibKeyListInternal = new ArrayList<String>(mibKeyList);
        final Iterator<String> keyIterator = mibKeyList.iterator();

        while (keyIterator.hasNext()) {
            String aKey = keyIterator.next();
            if (!scalarKeys.contains(aKey)) {
                // remove drops only the first match, so a key listed twice in mibKeyList would
                // stay once in the copy.
                mibKeyListInternal.remove(aKey);
            }
        }

        try {
            // A single SNMP read covers all keys of this section; any failure becomes the generic
            // MIB read error.
            Map mibValue = PluginSnmpHelper.getMibData(unit.getEntityMap(),
                    mibKeyListInternal);
            for (String aKey : mibKeyListInternal) {
                // String.valueOf turns a missing value into the text "null" rather than leaving
                // the entry out.
                returnMap.put(aKey, String.valueOf(mibValue.get(aKey)));
            }

        } catch (Exception e) {
            throw new NmmOperationException(AlvibexConfigTemplateConstants
                    .getLabel("error.mib.read.problem"));
        }

        return returnMap;

    }

    /**
     * hold the lookup if table keys are associated with that head, then fetch the entries from MIB, based on the keys
     * 
     * @param unit
     * @param mibKeyList
     * @param sections
     * @throws NmmOperationException
     */
    @SuppressWarnings("unchecked")
    public LinkedHashMap<String, String> fetchMibParams_table(final Unit unit, ArrayList<String> mibKeyList,
            final RetrieveTargetTemplateConstants.TARGET_XML_SECTION_HEADERTYPE sections)
            throws NmmOperationException {
        LinkedHashMap<String, String> returnHashMap = new LinkedHashMap<String, String>();

        final List<String> tableKeys =
                RetrieveTargetTemplateConstants.TARGET_XML_SECTION_MAPPINGS.get(sections);
        // drop the keys of other sections from a copy of mibKeyList, before using it as parameter
        ArrayList<String> mibKeyListInternal = new ArrayList<String>(mibKeyList);
        final Iterator<String> keyIterator = mibKeyList.iterator();

        while (keyIterator.hasNext()) {
            String aKey = keyIterator.next();
            if (!tableKeys.contains(aKey)) {
                mibKeyListInternal.remove(aKey);
            }

        }
        try {

            for (String aKey : mibKeyListInternal) {

                // Each table key is read on its own, so one failing key aborts the whole section.
                // rows are lists of column values (a String type here would cast them and fail)
                final TreeMap<String, Object> mibDataMap =
                        (TreeMap<String, Object>) PluginSnmpHelper.getMibTableData(unit.getEntityMap(),
                                new ArrayList<String>(Arrays.asList(aKey)));

                Iterator<String> iter = mibDataMap.keySet().iterator();

                while (iter.hasNext()) {
                    String createKey = iter.next();

                    String createValue = mibDataMap.get(createKey).toString();
                    // Strips every square bracket from the value, e.g. "[1, 2]" becomes "1, 2".
                    createValue = createValue.replace("[", "").replace("]", "");

                    // the row index goes inside the final bracket of the key
                    String resultKey = aKey.substring(0, aKey.lastIndexOf("]")) + createKey + "]";
                    returnHashMap.put(resultKey, createValue);
                }

            }

        } catch (Exception e) {
            throw new NmmOperationException(AlvibexConfigTemplateConstants
                    .getLabel("error.mib.read.problem"));
        }

        return returnHashMap;

    }

    /**
     * Utility to populate the OID keys, that are to be read from the device
     * 
     * @param mibKeyList
     * @param tableMibKeyList
     */
    @Override
    public void buildMibKeyList(List<String> mibKeyList, final List<String> tableMibKeyList) {
        // With either list null nothing is added to either, and callers then read no keys.
        if (mibKeyList == null || tableMibKeyList == null) {
            return;
        }

        mibKeyList.addAll(RetrieveTargetTemplateConstants.TARGET_MIB_KEYS_COMMON);
        tableMibKeyList.addAll(RetrieveTargetTemplateConstants.TARGET_MIB_KEYS_COMMON_TABLE);

    }

}
