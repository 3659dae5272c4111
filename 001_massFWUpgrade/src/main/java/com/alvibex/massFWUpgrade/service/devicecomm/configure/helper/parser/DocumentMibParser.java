/*
 * Builds an RPCSetting from an XML DOM Document by asking getMibMap for one map per section header
 * (PsSettings, PhaseSettings, BranchSettings, ReceptacleSettings) and handing each map to the
 * matching build method inherited from AbstractMibParser. The class serves both as the IMibParser
 * for Documents and as the ITemplateHelper that supplies those section maps, so parse relies on
 * getMibMap for all of its data.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.parser;

import com.alvibex.massFWUpgrade.service.devicecomm.configure.constants.RetrieveTargetTemplateConstants;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model.RPCSetting;

import java.util.LinkedHashMap;

import org.w3c.dom.Document;

public class DocumentMibParser  extends AbstractMibParser implements IMibParser<Document>,
        ITemplateHelper {

    public DocumentMibParser() {
    }

    /**
     * Called by parse once for each of the four section headers, in the order PsSettings,
     * PhaseSettings, BranchSettings, ReceptacleSettings.
     */
    @Override
    public LinkedHashMap<String, Object> getMibMap(RetrieveTargetTemplateConstants.TARGET_XML_SECTION_HEADERTYPE givenHeader) throws Exception {

        // TODO: need to parse the Document into LinkedHashMap by according to the givenHeader.
        return null;
    }


    @Override
    public RPCSetting parse(Document doc) throws Exception {

        // A null Document yields null instead of an empty RPCSetting.
        if (doc != null) {
            RPCSetting rpcSettings = new RPCSetting();

            LinkedHashMap<String, Object> psSettingMibMap = getMibMap(RetrieveTargetTemplateConstants.TARGET_XML_SECTION_HEADERTYPE.PsSettings);
            LinkedHashMap<String, Object> phaseSettingMibMap = getMibMap(RetrieveTargetTemplateConstants.TARGET_XML_SECTION_HEADERTYPE.PhaseSettings);
            LinkedHashMap<String, Object> branchSettingMibMap = getMibMap(RetrieveTargetTemplateConstants.TARGET_XML_SECTION_HEADERTYPE.BranchSettings);
            LinkedHashMap<String, Object> receptacleSettingMibMap = getMibMap(RetrieveTargetTemplateConstants.TARGET_XML_SECTION_HEADERTYPE.ReceptacleSettings);

            rpcSettings.setPsSettings(buildPsSetting(psSettingMibMap));
            rpcSettings.setPhaseSettings(buildPhaseSetting(phaseSettingMibMap));
            rpcSettings.setBranchSettings(buildBranchSetting(branchSettingMibMap));
            rpcSettings.setReceptacleSettings(buildReceptacleSetting(receptacleSettingMibMap));

            return rpcSettings;
        }

        return null;
    }
}
