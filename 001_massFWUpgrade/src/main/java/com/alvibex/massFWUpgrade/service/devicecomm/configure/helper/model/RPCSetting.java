/*
 * Holds the four setting maps read from one device and compares two such configurations. Power
 * supplies and receptacles are compared entry by entry on their keys and matchWith, while phases
 * and branches are compared only by count; the first difference ends the check with false.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RPCSetting implements IRPCValidation<RPCSetting>{
	static Logger logger=LoggerFactory.getLogger(RPCSetting.class);
	private LinkedHashMap<String,PsSetting>  psSettings;
	private LinkedHashMap<String,PhaseSetting> phaseSettings;
	private LinkedHashMap<String,BranchSetting> branchSettings;
	private LinkedHashMap<String,ReceptacleSetting> receptacleSettings;
	@Override
	public boolean matchWith(RPCSetting otherRPC) {
		// A null other configuration gives false; all four maps must be set on both sides, as
		// their size calls are not guarded.
		if(otherRPC != null){
			if(psSettings.size() == otherRPC.getPsSettings().size()){
				for(Map.Entry<String, PsSetting> entry:this.psSettings.entrySet()){
					// With equal sizes, finding every key of this map in the other means both key
					// sets are the same, e.g. keys {1,2} against {1,3} fail on key 2.
					if(otherRPC.getPsSettings().containsKey(entry.getKey())){
						if(!entry.getValue().matchWith(otherRPC.getPsSettings().get(entry.getKey()))){
							logger.info("The configurations do not match.");
							return false;
						}
					}else{
						// A missing key returns false without logging.
						return false;
					}
				}
			}else{
				logger.info("The configurations do not match.");
				return false;
			}
			// Only the number of phases and branches is checked; their thresholds are not
			// compared.
			if(phaseSettings.size() != otherRPC.getPhaseSettings().size()){
				logger.info("The configurations do not match.");
				return false;
			}
			if(branchSettings.size() != otherRPC.getBranchSettings().size()){
				logger.info("The configurations do not match.");
				return false;
			}
			// Receptacles are matched by type through ReceptacleSetting.matchWith, under the index
			// keys the parser grouped them by.
			if(receptacleSettings.size() == otherRPC.getReceptacleSettings().size()){
				for(Map.Entry<String, ReceptacleSetting> entry:this.receptacleSettings.entrySet()){
					if(otherRPC.getReceptacleSettings().containsKey(entry.getKey())){
						if(!entry.getValue().matchWith(otherRPC.getReceptacleSettings().get(entry.getKey()))){
							logger.info("The configurations do not match.");
							return false;
						}
					}else{
						return false;
					}
				}
			}else{
				logger.info("The configurations do not match.");
				return false;
			}
			// Reached only when all four groups passed.
			return true;
		}
		
		return false;
		
	}
	
	public LinkedHashMap<String, PsSetting> getPsSettings() {
		return psSettings;
	}

	public void setPsSettings(LinkedHashMap<String, PsSetting> psSettings) {
		this.psSettings = psSettings;
	}

	public LinkedHashMap<String, PhaseSetting> getPhaseSettings() {
		return phaseSettings;
	}

	public void setPhaseSettings(LinkedHashMap<String, PhaseSetting> phaseSettings) {
		this.phaseSettings = phaseSettings;
	}

	public LinkedHashMap<String, BranchSetting> getBranchSettings() {
		return branchSettings;
	}

	public void setBranchSettings(LinkedHashMap<String, BranchSetting> branchSettings) {
		this.branchSettings = branchSettings;
	}

	public LinkedHashMap<String, ReceptacleSetting> getReceptacleSettings() {
		return receptacleSettings;
	}

	public void setReceptacleSettings(
			LinkedHashMap<String, ReceptacleSetting> receptacleSettings) {
		this.receptacleSettings = receptacleSettings;
	}
	
	
}
