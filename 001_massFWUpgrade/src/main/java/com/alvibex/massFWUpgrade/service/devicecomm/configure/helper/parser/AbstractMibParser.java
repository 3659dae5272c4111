/*
 * Turns a flat map of SNMP results, keyed as name[index], into per-index setting models for power
 * supplies, phases, branches and receptacles. Each build method walks the entries in order, keeps
 * those whose name starts with one of its known prefixes, groups them by the text between the
 * brackets and sets the matching MibObj field on the model for that index. Phase, branch and
 * receptacle threshold entries also have their full keys appended to three lists held by the
 * instance, which the build calls fill and callers read through the getters.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.parser;

import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model.BranchSetting;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model.MibObj;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model.PhaseSetting;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model.PsSetting;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model.ReceptacleSetting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractMibParser {
	/**
	 * The three key lists are created once per instance and only appended to by the build methods,
	 * so building twice on one parser adds the keys again, e.g. calling buildPhaseSetting twice on
	 * a map with phaseCurrentOverAlarm[1] leaves that key in the list two times.
	 */
	private List<String> phaseThresholdsKeys=new ArrayList<String>();
	private List<String> branchThresholdsKeys=new ArrayList<String>();
	private List<String> rcpThresholdsKeys=new ArrayList<String>();
	
	/**
	 * Returns null when snmpResults is null and an empty map when it has no psID or psModel
	 * entries; otherwise one PsSetting per bracket index in the order each index first appears,
	 * e.g. psID[1], psModel[1], psID[2] give indexes "1" then "2".
	 */
	protected LinkedHashMap<String,PsSetting> buildPsSetting(LinkedHashMap<String, Object> snmpResults){
		LinkedHashMap<String,PsSetting> psSettings=null;
		if(snmpResults != null){
			 psSettings=new LinkedHashMap<String,PsSetting>();
			String oid=null;
			boolean isPsId=false;
			boolean isPsModel=false;
			for(Map.Entry<String,Object> snmpResult:snmpResults.entrySet()){
				oid=null;
				isPsId=isPsId(snmpResult.getKey());
				isPsModel=isPsModel(snmpResult.getKey());
				// An entry matching no PS prefix is skipped before getOidAsKey runs, so unrelated
				// keys need not contain brackets.
				if(isPsId || isPsModel){
					
				}else{
					continue;
				}
				oid=this.getOidAsKey(snmpResult.getKey());
				PsSetting ps=null;
				// Reusing the model already stored under this index lets the id and model entries
				// of one index, wherever they sit in the map, end up on the same PsSetting.
				if(psSettings.containsKey(oid)){
					ps=psSettings.get(oid);
				}else{
					ps=new PsSetting();
				}
				if(isPsId){
					ps.setPsId(new MibObj(snmpResult.getKey(),snmpResult.getValue()));
				}
				if(isPsModel){
					ps.setPsType(new MibObj(snmpResult.getKey(),snmpResult.getValue()));
				}
				// Putting back an existing key keeps its first insertion position in the
				// LinkedHashMap.
				psSettings.put(oid, ps);
				
			}
		}
		return psSettings;
	}
	/**
	 * Works like buildPsSetting for phaseID and the three phase current thresholds, and also
	 * appends each threshold key, such as phaseCurrentOverAlarm[2], to phaseThresholdsKeys; the
	 * phase id key is not recorded.
	 */
	protected LinkedHashMap<String,PhaseSetting> buildPhaseSetting(LinkedHashMap<String, Object> snmpResults){
		LinkedHashMap<String,PhaseSetting> phaseSettings=null;
		if(snmpResults != null){
			 phaseSettings=new LinkedHashMap<String,PhaseSetting>();
			String oid=null;
			boolean isPhaseId=false;
			boolean isPhaseCurrentOverAlarm=false;
			boolean isPhaseCurrentOverWarning=false;
			boolean isPhaseCurrentUnderAlarm=false;
			for(Map.Entry<String,Object> snmpResult:snmpResults.entrySet()){
				oid=null;
				isPhaseId=isPhaseId(snmpResult.getKey());
				isPhaseCurrentOverAlarm=isPhaseCurrentOverAlarm(snmpResult.getKey());
				isPhaseCurrentOverWarning=isPhaseCurrentOverWarning(snmpResult.getKey());
				isPhaseCurrentUnderAlarm=isPhaseCurrentUnderAlarm(snmpResult.getKey());
				if(isPhaseId || isPhaseCurrentOverAlarm || isPhaseCurrentOverWarning || isPhaseCurrentUnderAlarm){
					
				}else{
					continue;
				}
				oid=this.getOidAsKey(snmpResult.getKey());
				PhaseSetting phase=null;
				if(phaseSettings.containsKey(oid)){
					phase=phaseSettings.get(oid);
				}else{
					phase=new PhaseSetting();
				}
				if(isPhaseId){
					phase.setPhaseID(new MibObj(snmpResult.getKey(),snmpResult.getValue()));
				}
				if(isPhaseCurrentOverAlarm){
					phase.setPhaseCurrentOverAlarm(new MibObj(snmpResult.getKey(),snmpResult.getValue()));
					this.getPhaseThresholdsKeys().add(snmpResult.getKey());
				}
				if(isPhaseCurrentOverWarning){
					phase.setPhaseCurrentOverWarning(new MibObj(snmpResult.getKey(),snmpResult.getValue()));
					this.getPhaseThresholdsKeys().add(snmpResult.getKey());
				}
				if(isPhaseCurrentUnderAlarm){
					phase.setPhaseCurrentUnderAlarm(new MibObj(snmpResult.getKey(),snmpResult.getValue()));
					this.getPhaseThresholdsKeys().add(snmpResult.getKey());
				}
				phaseSettings.put(oid, phase);
			}
		}
		return phaseSettings;
	}
	/**
	 * Same grouping for branches: branchCurrentOverAlarm, branchCurrentOverWarning and
	 * branchCurrentUnderAlarm entries fill the pduRbEntryEcThrshld fields and their keys go to
	 * branchThresholdsKeys, while branchID entries only set the id.
	 */
	protected LinkedHashMap<String,BranchSetting> buildBranchSetting(LinkedHashMap<String, Object> snmpResults){
		LinkedHashMap<String,BranchSetting> branchSettings=null;
		if(snmpResults != null){
			 branchSettings=new LinkedHashMap<String,BranchSetting>();
			String oid=null;
			boolean isBranchId=false;
			boolean isBranchCurrentOverAlarm=false;
			boolean isBranchCurrentOverWarning=false;
			boolean isBranchCurrentUnderAlarm=false;
			for(Map.Entry<String,Object> snmpResult:snmpResults.entrySet()){
				oid=null;
				isBranchId=isBranchId(snmpResult.getKey());
				isBranchCurrentOverAlarm=isBranchCurrentOverAlarm(snmpResult.getKey());
				isBranchCurrentOverWarning=isBranchCurrentOverWarning(snmpResult.getKey());
				isBranchCurrentUnderAlarm=isBranchCurrentUnderAlarm(snmpResult.getKey());
				if(isBranchId || isBranchCurrentOverAlarm || isBranchCurrentOverWarning || isBranchCurrentUnderAlarm){
					
				}else{
					continue;
				}
				oid=this.getOidAsKey(snmpResult.getKey());
				BranchSetting branch=null;
				if(branchSettings.containsKey(oid)){
					branch=branchSettings.get(oid);
				}else{
					branch=new BranchSetting();
				}
				if(isBranchId){
					branch.setBranchId(new MibObj(snmpResult.getKey(),snmpResult.getValue()));
				}
				if(isBranchCurrentOverAlarm){
					branch.setPduRbEntryEcThrshldOvrAlm(new MibObj(snmpResult.getKey(),snmpResult.getValue()));
					this.getBranchThresholdsKeys().add(snmpResult.getKey());
				}
				if(isBranchCurrentOverWarning){
					branch.setPduRbEntryEcThrshldOvrWarn(new MibObj(snmpResult.getKey(),snmpResult.getValue()));
					this.getBranchThresholdsKeys().add(snmpResult.getKey());
				}
				if(isBranchCurrentUnderAlarm){
					branch.setPduRbEntryEcThrshldUndrAlm(new MibObj(snmpResult.getKey(),snmpResult.getValue()));
					this.getBranchThresholdsKeys().add(snmpResult.getKey());
				}
				branchSettings.put(oid, branch);
			}
		}
		return branchSettings;
	}
	/**
	 * Same grouping for receptacles with five prefixes; the rcpReceptacleType entry sets the type
	 * that ReceptacleSetting.matchWith compares, and only the three current threshold keys are
	 * added to rcpThresholdsKeys.
	 */
	protected LinkedHashMap<String,ReceptacleSetting> buildReceptacleSetting(LinkedHashMap<String, Object> snmpResults){
		LinkedHashMap<String,ReceptacleSetting> receptacleSettings=null;
		if(snmpResults != null){
			receptacleSettings=new LinkedHashMap<String,ReceptacleSetting>();
			String oid=null;
			boolean isRcpId=false;
			boolean isRcpType=false;
			boolean isRcpCurrentUnderAlarm=false;
			boolean isRcpCurrentOverWarning=false;
			boolean isRcpCurrentOverAlarm=false;
			for(Map.Entry<String,Object> snmpResult:snmpResults.entrySet()){
				oid=null;
				isRcpId=isRcpId(snmpResult.getKey());
				isRcpType=isRcpType(snmpResult.getKey());
				isRcpCurrentUnderAlarm=isRcpCurrentUnderAlarm(snmpResult.getKey());
				isRcpCurrentOverWarning=isRcpCurrentOverWarning(snmpResult.getKey());
				isRcpCurrentOverAlarm=isRcpCurrentOverAlarm(snmpResult.getKey());
				if(isRcpId || isRcpType || isRcpCurrentUnderAlarm || isRcpCurrentOverWarning || isRcpCurrentOverAlarm){
					
				}else{
					continue;
				}
				oid=this.getOidAsKey(snmpResult.getKey());
				ReceptacleSetting receptacle=null;
				if(receptacleSettings.containsKey(oid)){
					receptacle=receptacleSettings.get(oid);
				}else{
					receptacle=new ReceptacleSetting();
				}
				if(isRcpId){
					receptacle.setRcpId(new MibObj(snmpResult.getKey(),snmpResult.getValue()));
				}
				if(isRcpType){
					receptacle.setRcpType(new MibObj(snmpResult.getKey(),snmpResult.getValue()));
				}
				if(isRcpCurrentUnderAlarm){
					receptacle.setRcpCurrentUnderAlarm(new MibObj(snmpResult.getKey(),snmpResult.getValue()));
					this.getRcpThresholdsKeys().add(snmpResult.getKey());
				}
				if(isRcpCurrentOverWarning){
					receptacle.setRcpCurrentOverWarning(new MibObj(snmpResult.getKey(),snmpResult.getValue()));
					this.getRcpThresholdsKeys().add(snmpResult.getKey());
				}
				if(isRcpCurrentOverAlarm){
					receptacle.setRcpCurrentOverAlarm(new MibObj(snmpResult.getKey(),snmpResult.getValue()));
					this.getRcpThresholdsKeys().add(snmpResult.getKey());
				}
				receptacleSettings.put(oid, receptacle);
			}
		}
		return receptacleSettings;
	}

	//returns the index between the brackets of a key like "name[index]"
	private String getOidAsKey(String snmpMibKey){
		// Uses the first '[' and first ']', so a key without brackets makes substring(0, -1) throw
		// StringIndexOutOfBoundsException; for rcpCurrentOverAlarm[4] the result is "4".
		return snmpMibKey.substring(snmpMibKey.indexOf("[") +1, snmpMibKey.indexOf("]"));
	}
	/**
	 * Compares by prefix only: the base key is cut at its first '[', so "phaseID[]" becomes
	 * "phaseID" and any key starting with that text, like "phaseID[3]", matches. A key name that
	 * merely begins with a base name also matches, so a new prefix that begins with an existing
	 * one would be claimed by both checks.
	 */
	private boolean isMibKey(String cmpMibKey, String baseMibKey){
		String baseKey=baseMibKey;
		if(baseMibKey.indexOf("[") != -1){
			baseKey=baseKey.substring(0,baseKey.indexOf("["));
		}
		return cmpMibKey.startsWith(baseKey);
	}
	/**
	 * Each is* helper below passes a base name with empty brackets; only the part before '[' takes
	 * part in the match.
	 */
	private boolean isPsId(String key){
		return this.isMibKey(key, "psID[]");
	}
	private boolean isPsModel(String key){
		return this.isMibKey(key, "psModel[]");
	}
	private boolean isPhaseId(String key){
		return this.isMibKey(key, "phaseID[]");
	}
	private boolean isPhaseCurrentOverAlarm(String key){
		return this.isMibKey(key, "phaseCurrentOverAlarm[]");
	}
	private boolean isPhaseCurrentOverWarning(String key){
		return this.isMibKey(key, "phaseCurrentOverWarning[]");
	}
	private boolean isPhaseCurrentUnderAlarm(String key){
		return this.isMibKey(key, "phaseCurrentUnderAlarm[]");
	}
	private boolean isBranchId(String key){
		return this.isMibKey(key, "branchID[]");
	}
	private boolean isBranchCurrentOverAlarm(String key){
		return this.isMibKey(key, "branchCurrentOverAlarm[]");
	}
	private boolean isBranchCurrentOverWarning(String key){
		return this.isMibKey(key, "branchCurrentOverWarning[]");
	}
	private boolean isBranchCurrentUnderAlarm(String key){
		return this.isMibKey(key, "branchCurrentUnderAlarm[]");
	}
	private boolean isRcpId(String key){
		return this.isMibKey(key, "rcpID[]");
	}
	private boolean isRcpType(String key){
		return this.isMibKey(key, "rcpReceptacleType[]");
	}
	private boolean isRcpCurrentUnderAlarm(String key){
		return this.isMibKey(key, "rcpCurrentUnderAlarm[]");
	}
	private boolean isRcpCurrentOverWarning(String key){
		return this.isMibKey(key, "rcpCurrentOverWarning[]");
	}
	private boolean isRcpCurrentOverAlarm(String key){
		return this.isMibKey(key, "rcpCurrentOverAlarm[]");
	}
	
	
	/**
	 * The getters return the live lists, so a caller's changes affect later appends, and the
	 * setters replace the list the build methods write into.
	 */
	public List<String> getPhaseThresholdsKeys() {
		return phaseThresholdsKeys;
	}
	public void setPhaseThresholdsKeys(List<String> phaseThresholdsKeys) {
		this.phaseThresholdsKeys = phaseThresholdsKeys;
	}
	public List<String> getBranchThresholdsKeys() {
		return branchThresholdsKeys;
	}
	public void setBranchThresholdsKeys(List<String> branchThresholdsKeys) {
		this.branchThresholdsKeys = branchThresholdsKeys;
	}
	public List<String> getRcpThresholdsKeys() {
		return rcpThresholdsKeys;
	}
	public void setRcpThresholdsKeys(List<String> rcpThresholdsKeys) {
		this.rcpThresholdsKeys = rcpThresholdsKeys;
	}
	
	
	
}
