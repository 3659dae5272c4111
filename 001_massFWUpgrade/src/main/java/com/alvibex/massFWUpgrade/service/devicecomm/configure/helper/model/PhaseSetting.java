/*
 * Holds one phase's id and three current thresholds as MibObj values, filled per index by
 * AbstractMibParser.buildPhaseSetting, and passes its thresholds together with a target phase's to
 * ThresholdsSetOrderHelper.sortThresholds.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.model;

import com.alvibex.massFWUpgrade.exception.ApplicationException;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.helper.ThresholdsSetOrderHelper;

import java.util.LinkedHashMap;

public class PhaseSetting implements IRPCValidation<PhaseSetting>{
	private MibObj phaseID;//phaseID
	private MibObj phaseCurrentOverAlarm;//Phase Current Over Alarm
	private MibObj phaseCurrentOverWarning;//Phase Current Over Warning
	private MibObj phaseCurrentUnderAlarm;//Phase Current Under Alarm
	@Override
	public boolean matchWith(PhaseSetting otherPhase) {
		
		return false;
		
	}
	/**
	 * Calls sortThresholds with this phase's over alarm, over warning and under alarm, followed by
	 * the target's three in the same order, and returns its map; targetPhase must not be null, and
	 * an ApplicationException from the helper is passed on.
	 */
	public LinkedHashMap<String, Object> sortByTargetThresholds(PhaseSetting targetPhase) throws ApplicationException{
		return ThresholdsSetOrderHelper.sortThresholds(this.phaseCurrentOverAlarm, this.phaseCurrentOverWarning, 
				this.phaseCurrentUnderAlarm, targetPhase.getPhaseCurrentOverAlarm(), 
				targetPhase.getPhaseCurrentOverWarning(), targetPhase.getPhaseCurrentUnderAlarm());
	}
	/**
	 * phaseID is filled from a phaseID[] entry and is not passed to the helper.
	 */
	public MibObj getPhaseID() {
		return phaseID;
	}
	public void setPhaseID(MibObj phaseID) {
		this.phaseID = phaseID;
	}
	public MibObj getPhaseCurrentOverAlarm() {
		return phaseCurrentOverAlarm;
	}
	public void setPhaseCurrentOverAlarm(MibObj phaseCurrentOverAlarm) {
		this.phaseCurrentOverAlarm = phaseCurrentOverAlarm;
	}
	public MibObj getPhaseCurrentOverWarning() {
		return phaseCurrentOverWarning;
	}
	public void setPhaseCurrentOverWarning(MibObj phaseCurrentOverWarning) {
		this.phaseCurrentOverWarning = phaseCurrentOverWarning;
	}
	public MibObj getPhaseCurrentUnderAlarm() {
		return phaseCurrentUnderAlarm;
	}
	public void setPhaseCurrentUnderAlarm(MibObj phaseCurrentUnderAlarm) {
		this.phaseCurrentUnderAlarm = phaseCurrentUnderAlarm;
	}
		
	
}
