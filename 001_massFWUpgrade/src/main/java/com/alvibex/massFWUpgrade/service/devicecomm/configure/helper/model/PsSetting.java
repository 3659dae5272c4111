/*
 * Holds a power supply's id and model as MibObj values and matches another supply by model alone,
 * parsing both model values into AlvibexType and asking the source type to match the target.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model;

import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums.AlvibexType;

public class PsSetting implements IRPCValidation<PsSetting>{

	private MibObj psId; //psID
	private MibObj psType; //psModel
	@Override
	public boolean matchWith(PsSetting otherPs) {
		AlvibexType sourceTp=null;
		AlvibexType targetTp=null;	
		// Both psType fields must be set with String values; a model that parses to null gives
		// false.
		sourceTp=AlvibexType.parseFromMibValue((String)this.psType.getValue());
		targetTp=AlvibexType.parseFromMibValue((String)otherPs.getPsType().getValue());
		if(sourceTp != null && targetTp != null && sourceTp.matchWith(targetTp)){
			return true;
		}
		return false;
		
	}
	public MibObj getPsId() {
		return psId;
	}
	public void setPsId(MibObj psId) {
		this.psId = psId;
	}
	public MibObj getPsType() {
		return psType;
	}
	public void setPsType(MibObj psType) {
		this.psType = psType;
	}

	
}
