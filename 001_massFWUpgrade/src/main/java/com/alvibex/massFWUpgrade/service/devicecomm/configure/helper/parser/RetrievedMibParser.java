/*
 * Builds an RPCSetting from a TreeMap whose keys are section names and whose values are
 * per-section maps, looking up each of the four sections by its enum constant name and passing it
 * to the matching inherited builder. Unlike the flat-map parser, each builder sees only its own
 * section's entries.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.parser;

import com.alvibex.massFWUpgrade.service.devicecomm.configure.constants.RetrieveTargetTemplateConstants;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model.RPCSetting;

import java.util.LinkedHashMap;
import java.util.TreeMap;

/**
 * RetrievedMibParser will parse the TreeMap type object. Parse the LinkedHashMap type value object to RPCSettings into return object.
 */
public class RetrievedMibParser extends AbstractMibParser implements
    IMibParser<TreeMap<String, LinkedHashMap<String, Object>>> {

  public RetrievedMibParser() {}

  @Override
  public RPCSetting parse(final TreeMap<String, LinkedHashMap<String, Object>> givenMib)
      throws Exception {

    // A null outer map returns null before any lookup.
    if (givenMib != null) {
      RPCSetting rpcSettings = new RPCSetting();

      // Keys must equal the enum constant names exactly, for example "PsSettings"; an absent
      // section makes TreeMap.get return null, and that null is handed to its builder unchanged.
      LinkedHashMap<String, Object> psSettingMibMap =
          givenMib.get(RetrieveTargetTemplateConstants.TARGET_XML_SECTION_HEADERTYPE.PsSettings.name());
      LinkedHashMap<String, Object> phaseSettingMibMap =
          givenMib.get(RetrieveTargetTemplateConstants.TARGET_XML_SECTION_HEADERTYPE.PhaseSettings
              .name());
      LinkedHashMap<String, Object> branchSettingMibMap =
          givenMib.get(RetrieveTargetTemplateConstants.TARGET_XML_SECTION_HEADERTYPE.BranchSettings
              .name());
      LinkedHashMap<String, Object> receptacleSettingMibMap =
          givenMib.get(RetrieveTargetTemplateConstants.TARGET_XML_SECTION_HEADERTYPE
              .ReceptacleSettings.name());


      rpcSettings.setPsSettings(buildPsSetting(psSettingMibMap));
      rpcSettings.setPhaseSettings(buildPhaseSetting(phaseSettingMibMap));
      rpcSettings.setBranchSettings(buildBranchSetting(branchSettingMibMap));
      rpcSettings.setReceptacleSettings(buildReceptacleSetting(receptacleSettingMibMap));

      return rpcSettings;
    }

    return null;
  }

}
