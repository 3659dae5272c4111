package com.alvibex.massFWUpgrade.service.devicecomm.firmware;

import com.alvibex.massFWUpgrade.exception.ApplicationException;

/**
 * A firmware upgrade of one device, run as a job of the upgrade thread pool.
 */
public interface IUpgradeFirmware extends Runnable {

	/**
	 * The states a device's upgrade passes through or ends in.
	 */
	public enum UPGRADE_STATUS {
		NOTSTART, READY, INPROGRESS, COMPLETE, CORRUPT, UNAUTHORIZED, NOTFOUND, SERVERMODENOTSUPPORT, TIMEOUT,
		SNMPGETFAILED, UNKNOWN
	}

	/**
	 * Runs the upgrade and returns how it ended.
	 */
	public UPGRADE_STATUS upgrade() throws ApplicationException;

	/**
	 * Translates a result string of the upgrade into a status.
	 */
	public UPGRADE_STATUS transResult(String result);
}
