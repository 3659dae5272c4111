/*
 * Holds one receptacle's id, type and three current thresholds as MibObj values; two receptacles
 * match when their type values are equal ignoring case, and the thresholds are handed together
 * with a target's to ThresholdsSetOrderHelper.sortThresholds.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model;

import com.alvibex.massFWUpgrade.exception.ApplicationException;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.ThresholdsSetOrderHelper;

import java.util.LinkedHashMap;

public class ReceptacleSetting implements IRPCValidation<ReceptacleSetting>{

	private MibObj rcpId;  //rcpID
	private MibObj rcpType;//rcpReceptacleType
	private MibObj rcpCurrentUnderAlarm;//rcpCurrentUnderAlarm 
	private MibObj rcpCurrentOverWarning;
	private MibObj rcpCurrentOverAlarm;
	
	@Override
	public boolean matchWith(ReceptacleSetting other) {
		
		// Both rcpType fields must be set with String values; for example "ABC" and "abc" match.
		if(other != null && ((String)this.rcpType.getValue()).equalsIgnoreCase((String)other.getRcpType().getValue())){
			return true;
		}
		return false;
		
	}
	/**
	 * Arguments go over alarm, over warning, under alarm for this receptacle and then the target,
	 * not in field declaration order; targetRcp must not be null, and an ApplicationException from
	 * the helper propagates.
	 */
	public LinkedHashMap<String, Object> sortByTargetThresholds(ReceptacleSetting targetRcp) throws ApplicationException{
		return ThresholdsSetOrderHelper.sortThresholds(this.rcpCurrentOverAlarm, this.rcpCurrentOverWarning,
				this.rcpCurrentUnderAlarm, targetRcp.getRcpCurrentOverAlarm(), 
				targetRcp.getRcpCurrentOverWarning(), targetRcp.getRcpCurrentUnderAlarm());
	}
	
	public MibObj getRcpId() {
		return rcpId;
	}
	public void setRcpId(MibObj rcpId) {
		this.rcpId = rcpId;
	}
	public MibObj getRcpType() {
		return rcpType;
	}
	public void setRcpType(MibObj rcpType) {
		this.rcpType = rcpType;
	}
	public MibObj getRcpCurrentUnderAlarm() {
		return rcpCurrentUnderAlarm;
	}
	public void setRcpCurrentUnderAlarm(MibObj rcpCurrentUnderAlarm) {
		this.rcpCurrentUnderAlarm = rcpCurrentUnderAlarm;
	}
	public MibObj getRcpCurrentOverWarning() {
		return rcpCurrentOverWarning;
	}
	public void setRcpCurrentOverWarning(MibObj rcpCurrentOverWarning) {
		this.rcpCurrentOverWarning = rcpCurrentOverWarning;
	}
	public MibObj getRcpCurrentOverAlarm() {
		return rcpCurrentOverAlarm;
	}
	public void setRcpCurrentOverAlarm(MibObj rcpCurrentOverAlarm) {
		this.rcpCurrentOverAlarm = rcpCurrentOverAlarm;
	}

	
}
