/*
 * Builds an RPCSetting from a single flat map, passing the same whole map to each of the four
 * inherited section builders rather than splitting it per section.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.parser;

import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model.RPCSetting;

import java.util.LinkedHashMap;

/**
 * LinkedHashMapParser will parse LinkedHashMap type object into RPCSetting object.
 */
public class LinkedHashMapMibParser extends AbstractMibParser implements
    IMibParser<LinkedHashMap<String, Object>> {

  public LinkedHashMapMibParser() {}

  @Override
  public RPCSetting parse(final LinkedHashMap<String, Object> givenMib) throws Exception {

    // A null map returns null and no builder runs; an empty map still goes through all four
    // builders.
    if (givenMib != null) {
      RPCSetting rpcSettings = new RPCSetting();

      rpcSettings.setPsSettings(buildPsSetting(givenMib));
      rpcSettings.setPhaseSettings(buildPhaseSetting(givenMib));
      rpcSettings.setBranchSettings(buildBranchSetting(givenMib));
      rpcSettings.setReceptacleSettings(buildReceptacleSetting(givenMib));

      return rpcSettings;
    }

    return null;
  }

}
