/*
 * Holds one branch's id and three current thresholds as MibObj values, filled per index by
 * AbstractMibParser.buildBranchSetting, and passes its thresholds together with a target branch's
 * to ThresholdsSetOrderHelper.sortThresholds.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model;

import com.alvibex.massFWUpgrade.exception.ApplicationException;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.ThresholdsSetOrderHelper;

import java.util.LinkedHashMap;

public class BranchSetting implements IRPCValidation<BranchSetting> {
	private MibObj branchId; //branchID
	private MibObj pduRbEntryEcThrshldOvrAlm; //Branch Current Over Alarm
	private MibObj pduRbEntryEcThrshldOvrWarn; //Branch Current Over Warning
	private MibObj pduRbEntryEcThrshldUndrAlm; //Branch Current Under Alarm
	@Override
	public boolean matchWith(BranchSetting otherBranch){
		return false;
	}
	/**
	 * The helper receives this branch's over alarm, over warning and under alarm, then the
	 * target's three in the same order, and its map is returned as is; targetBranch must not be
	 * null, and an ApplicationException from the helper propagates.
	 */
	public LinkedHashMap<String, Object> sortByTargetThresholds(BranchSetting targetBranch) throws ApplicationException{
		return ThresholdsSetOrderHelper.sortThresholds(this.pduRbEntryEcThrshldOvrAlm, this.pduRbEntryEcThrshldOvrWarn, 
				this.pduRbEntryEcThrshldUndrAlm, targetBranch.getPduRbEntryEcThrshldOvrAlm(), 
				targetBranch.getPduRbEntryEcThrshldOvrWarn(), targetBranch.getPduRbEntryEcThrshldUndrAlm());
	}
	/**
	 * The id is filled from a branchID[] entry and plays no part in sortByTargetThresholds.
	 */
	public MibObj getBranchId() {
		return branchId;
	}
	public void setBranchId(MibObj branchId) {
		this.branchId = branchId;
	}
	public MibObj getPduRbEntryEcThrshldOvrAlm() {
		return pduRbEntryEcThrshldOvrAlm;
	}
	public void setPduRbEntryEcThrshldOvrAlm(MibObj pduRbEntryEcThrshldOvrAlm) {
		this.pduRbEntryEcThrshldOvrAlm = pduRbEntryEcThrshldOvrAlm;
	}
	public MibObj getPduRbEntryEcThrshldOvrWarn() {
		return pduRbEntryEcThrshldOvrWarn;
	}
	public void setPduRbEntryEcThrshldOvrWarn(MibObj pduRbEntryEcThrshldOvrWarn) {
		this.pduRbEntryEcThrshldOvrWarn = pduRbEntryEcThrshldOvrWarn;
	}
	public MibObj getPduRbEntryEcThrshldUndrAlm() {
		return pduRbEntryEcThrshldUndrAlm;
	}
	public void setPduRbEntryEcThrshldUndrAlm(MibObj pduRbEntryEcThrshldUndrAlm) {
		this.pduRbEntryEcThrshldUndrAlm = pduRbEntryEcThrshldUndrAlm;
	}
	
}
