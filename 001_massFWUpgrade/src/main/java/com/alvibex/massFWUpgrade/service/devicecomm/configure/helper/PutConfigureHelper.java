/*
 * Compares a source and a target device's parsed settings and rewrites the source's threshold
 * entries in an order the target can accept. Either two units are fetched through
 * ConfigPartialTemplateSupport and parsed, or a DOM Document is parsed against a unit that is also
 * used as the target. Parsing is lazy: each public query first runs retrieveMib once, guarded by
 * isRetrieved, which fills sRpc and tRpc. Each sort method removes a section's threshold keys from
 * the caller's map and then re-adds the reordered values, which puts them at the end of that
 * LinkedHashMap.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure.helper;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.TemplateLoader;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.constants.RetrieveTargetTemplateConstants;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model.BranchSetting;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model.PhaseSetting;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model.RPCSetting;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model.ReceptacleSetting;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.parser.AbstractMibParser;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.parser.DocumentMibParser;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.parser.IMibParser;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.parser.RetrievedMibParser;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.support.ConfigPartialTemplateSupport;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitPlugin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;

/**
 * 用于解析mib树的帮助类
 *
 *
 */
public class PutConfigureHelper {
	
	/**
	 * sUnit stays null with the Document constructor, and retrieveMib then falls back to sMib.
	 */
	private Unit sUnit, tUnit;
	
	private Document sMib, tMib;
	
    /**
     * These are the parsed results of each side; they remain null until retrieveMib has parsed
     * that side.
     */
    private RPCSetting sRpc, tRpc;

	/** 标识mib是否已经从unit中获取并解析*/
	private boolean isRetrieved = false;

	/**
	 * Both parsers must be non-null, or retrieveMib does nothing and the helper stays unloaded.
	 */
	private IMibParser sourceParser, targetParser;
	
	public PutConfigureHelper(Unit sU, Unit tU){
		this.sUnit = sU;
		this.tUnit = tU;
		this.sourceParser = new RetrievedMibParser();
		this.targetParser = new RetrievedMibParser();
	}
	
	/**
	 * The anonymous parser captures doc and loaderUnit (hence final) and builds each section's map
	 * from the Document via TemplateLoader, while loaderUnit also serves as the target unit.
	 */
	public PutConfigureHelper(final Document doc, final Unit loaderUnit){
		this.tUnit = loaderUnit;
		this.sMib = doc;
		this.sourceParser = new DocumentMibParser(){
			@Override
			public LinkedHashMap<String, Object> getMibMap(RetrieveTargetTemplateConstants.TARGET_XML_SECTION_HEADERTYPE sectionType) throws Exception{
				return new TemplateLoader().buildMibMap(sectionType, doc, loaderUnit, false, new StringBuffer[0]);
			}
		};
		this.targetParser = new RetrievedMibParser();
	}
	
	/**
	 * Returns null for a null unit, and that null is then handed straight to the parser.
	 */
	private TreeMap<String,LinkedHashMap<String,String>> retrieveMib(Unit u) throws Exception {
		ConfigPartialTemplateSupport cpts = new ConfigPartialTemplateSupport();
		if (u != null){
			return cpts.retrievePartialTemplate(new UnitPlugin(u.getEntityMap()));
		} 
		return null;
	}
	
	/**
	 * A unit takes priority over a Document for each side. isRetrieved is set only after both
	 * sides parse without throwing, so a failed load is retried on the next query.
	 */
	private void retrieveMib() throws Exception {
        if(this.sourceParser != null && this.targetParser != null)
        {
			if (this.sUnit != null) {
				this.parseSMib(this.sourceParser, this.retrieveMib(this.sUnit));
			} else if(this.sMib != null){
				this.parseSMib(this.sourceParser, this.sMib);
			}
	
			if (this.tUnit != null) {
				this.parseTMib(this.targetParser, this.retrieveMib(this.tUnit));
			} else if(this.tMib != null){
				this.parseTMib(this.targetParser, this.tMib);
			}
			this.isRetrieved = true;
        }
	}
	
	/**
	 * 将源读取进行解析
	 *
	 * @param parser 使用的解析类
	 * @param mib 源Mib信息
	 */
	public void parseSMib(IMibParser parser, final Object mib) throws Exception {
		// With a null parser, any earlier sRpc is left in place.
		if(parser != null){
			this.sRpc = parser.parse(mib);
		}
	}
	
	/**
	 * 将目标读取进行解析
	 *
	 * @param parser 使用的解析类
	 * @param mib 目标Mib信息
	 */
	public void parseTMib(IMibParser parser, final Object mib) throws Exception {
		if(parser != null){
			this.tRpc = parser.parse(mib);
		}
	}
	
	/**
	 * 判断源和目标的设备是否一致
	 *
	 * @return 源和目标均已解析且相互匹配时返回true
	 */
	public boolean isMatchedDevices() throws Exception {
		// The first query triggers loading, so callers need not load explicitly.
		if (!this.isRetrieved)
			this.retrieveMib();
		// Returns false when either side failed to produce settings, instead of comparing partial
		// data.
		if (this.sRpc != null && this.tRpc != null)
			return this.isMatchedDevices(this.sRpc, this.tRpc);
		return false;
	}
	
	private boolean isMatchedDevices(RPCSetting sRPC, RPCSetting tRPC) {
		if (sRPC == null || tRPC == null)
			return false;

		return sRPC.matchWith(tRPC);
	}
	
	/**
	 * 根据目标设备的phase阈值对源配置项中的phase阈值重新排序
	 *
	 * @param sourceConfigs 经过解析后由源构建的配置项
	 */
	public void sortPhaseThresholds(LinkedHashMap<String, Object> sourceConfigs) throws Exception {
		if (!this.isRetrieved)
			this.retrieveMib();
		
		// Requires the source parser to be an AbstractMibParser, otherwise a ClassCastException is
		// thrown. Also requires both sRpc and tRpc to be loaded, since they are dereferenced
		// without checks.
		this.removeThresholds(sourceConfigs, ((AbstractMibParser) this.sourceParser).getPhaseThresholdsKeys());
		
		PhaseSetting tPhaseSetting = null;
		// Only source phases whose key also exists on the target get their values re-added. For
		// example, if the source has phases "1" and "2" but the target has only "1", phase 2's
		// removed threshold entries are not put back.
		for (Map.Entry<String, PhaseSetting> sEntry : this.sRpc.getPhaseSettings().entrySet()) {
            if (this.tRpc.getPhaseSettings().containsKey(sEntry.getKey())) {
				tPhaseSetting = this.tRpc.getPhaseSettings().get(sEntry.getKey());
				sourceConfigs.putAll(sEntry.getValue().sortByTargetThresholds(tPhaseSetting));
			}
		}
	}

	/**
	 * 根据目标设备的branch阈值对源配置项中的branch阈值重新排序
	 *
	 * @param sourceConfigs 经过解析后由源构建的配置项
	 */
	public void sortBranchThresholds(LinkedHashMap<String, Object> sourceConfigs) throws Exception {
		if (!this.isRetrieved)
			this.retrieveMib();
		
		// The branch version follows the same remove-then-re-add pattern as the phase version,
		// using the branch threshold keys and branch settings.
		this.removeThresholds(sourceConfigs, ((AbstractMibParser) this.sourceParser).getBranchThresholdsKeys());

		BranchSetting tBranchSetting = null;
        for (Map.Entry<String, BranchSetting> sEntry : this.sRpc.getBranchSettings().entrySet()) {
            if (this.tRpc.getBranchSettings().containsKey(sEntry.getKey())) {
				tBranchSetting = this.tRpc.getBranchSettings().get(sEntry.getKey());
				sourceConfigs.putAll(sEntry.getValue().sortByTargetThresholds(tBranchSetting));
			}
		}
	}

	/**
	 * 根据目标设备的rcp阈值对源配置项中的rcp阈值重新排序
	 *
	 * @param sourceConfigs 经过解析后由源构建的配置项
	 */
	public void sortReceptacleThresholds(LinkedHashMap<String, Object> sourceConfigs) throws Exception {
		if (!this.isRetrieved)
			this.retrieveMib();
		
		// The receptacle version follows the same pattern, using the rcp threshold keys and
		// receptacle settings.
		this.removeThresholds(sourceConfigs, ((AbstractMibParser) this.sourceParser).getRcpThresholdsKeys());
		
		ReceptacleSetting tRcpSetting = null;
        for (Map.Entry<String, ReceptacleSetting> sEntry : this.sRpc.getReceptacleSettings().entrySet()) {
            if (this.tRpc.getReceptacleSettings().containsKey(sEntry.getKey())) {
				tRcpSetting = this.tRpc.getReceptacleSettings().get(sEntry.getKey());
				sourceConfigs.putAll(sEntry.getValue().sortByTargetThresholds(tRcpSetting));
			}
		}
	}
	
	/**
	 * Does nothing if the map or the key list is null; keys that are absent are simply skipped.
	 */
	private void removeThresholds(LinkedHashMap<String, Object> configMap, List<String> keys){
        if (configMap == null || keys == null)
			return;
		for(String key : keys){
			configMap.remove(key);
		}
	}
}
