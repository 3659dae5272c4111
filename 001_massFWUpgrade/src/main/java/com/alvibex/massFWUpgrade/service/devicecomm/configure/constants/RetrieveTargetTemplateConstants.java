/*
 * Holds static lookup data for the power supply, phase, branch and receptacle sections: a flat
 * list of every table-column key, each ending in "[]", and a map from each section type to that
 * section's own keys. The static block fills both when the class loads, and the collections stay
 * public and mutable. TARGET_MIB_KEYS_COMMON is not filled here.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure.constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RetrieveTargetTemplateConstants extends AlvibexConfigTemplateConstants {

    /**
     * The four section kinds that key TARGET_XML_SECTION_MAPPINGS; PutConfigureHelper passes one
     * of them to TemplateLoader.buildMibMap when its source is a Document.
     */
    public enum TARGET_XML_SECTION_HEADERTYPE {
        PsSettings, PhaseSettings, BranchSettings, ReceptacleSettings
    }

    public static ArrayList<String> TARGET_MIB_KEYS_COMMON = new ArrayList<>();
    /**
     * Holds the same keys as the four mapping lists together, in the order power supply, phase,
     * branch, receptacle.
     */
    public static ArrayList<String> TARGET_MIB_KEYS_COMMON_TABLE = new ArrayList<>();
    /**
     * Backed by a HashMap, so iterating over the sections does not follow the order of the put
     * calls below.
     */
    public static Map<TARGET_XML_SECTION_HEADERTYPE, List<String>> TARGET_XML_SECTION_MAPPINGS = new HashMap<>();

    static {

        TARGET_MIB_KEYS_COMMON_TABLE.add("psID[]");
        TARGET_MIB_KEYS_COMMON_TABLE.add("psModel[]");

        TARGET_MIB_KEYS_COMMON_TABLE.add("phaseID[]");
        TARGET_MIB_KEYS_COMMON_TABLE.add("phaseCurrentOverAlarm[]");
        TARGET_MIB_KEYS_COMMON_TABLE.add("phaseCurrentOverWarning[]");
        TARGET_MIB_KEYS_COMMON_TABLE.add("phaseCurrentUnderAlarm[]");

        TARGET_MIB_KEYS_COMMON_TABLE.add("branchID[]");
        TARGET_MIB_KEYS_COMMON_TABLE.add("branchCurrentOverAlarm[]");
        TARGET_MIB_KEYS_COMMON_TABLE.add("branchCurrentOverWarning[]");
        TARGET_MIB_KEYS_COMMON_TABLE.add("branchCurrentUnderAlarm[]");

        TARGET_MIB_KEYS_COMMON_TABLE.add("rcpID[]");
        TARGET_MIB_KEYS_COMMON_TABLE.add("rcpReceptacleType[]");
        TARGET_MIB_KEYS_COMMON_TABLE.add("rcpCurrentUnderAlarm[]");
        TARGET_MIB_KEYS_COMMON_TABLE.add("rcpCurrentOverWarning[]");
        TARGET_MIB_KEYS_COMMON_TABLE.add("rcpCurrentOverAlarm[]");


        // Each section gets its own ArrayList copy, so changing one section's list leaves the flat
        // key list unchanged.
        TARGET_XML_SECTION_MAPPINGS.put(TARGET_XML_SECTION_HEADERTYPE.PsSettings, new ArrayList<>(Arrays.asList("psID[]", "psModel[]")));
        TARGET_XML_SECTION_MAPPINGS.put(TARGET_XML_SECTION_HEADERTYPE.BranchSettings, new ArrayList<>(Arrays.asList("branchID[]", "branchCurrentOverAlarm[]", "branchCurrentOverWarning[]", "branchCurrentUnderAlarm[]")));
        TARGET_XML_SECTION_MAPPINGS.put(TARGET_XML_SECTION_HEADERTYPE.PhaseSettings, new ArrayList<>(Arrays.asList("phaseID[]", "phaseCurrentOverAlarm[]", "phaseCurrentOverWarning[]", "phaseCurrentUnderAlarm[]")));
        TARGET_XML_SECTION_MAPPINGS.put(TARGET_XML_SECTION_HEADERTYPE.ReceptacleSettings, new ArrayList<>(Arrays.asList("rcpID[]", "rcpReceptacleType[]", "rcpCurrentUnderAlarm[]", "rcpCurrentOverWarning[]", "rcpCurrentOverAlarm[]")));
    }

}
