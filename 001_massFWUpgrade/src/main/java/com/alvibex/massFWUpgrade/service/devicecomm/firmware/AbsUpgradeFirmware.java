package com.alvibex.massFWUpgrade.service.devicecomm.firmware;

import com.alvibex.massFWUpgrade.guice.BeanFactory;
import com.alvibex.massFWUpgrade.model.Device;
import com.alvibex.massFWUpgrade.model.Result;
import com.alvibex.massFWUpgrade.service.business.task.TaskService;
import com.alvibex.massFWUpgrade.service.devicecomm.task.RunningDevicesManager;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;
import com.alvibex.massFWUpgrade.util.SysErrorMsg;
import com.alvibex.massFWUpgrade.util.httpclient.HttpClientHelper;
import com.valtarex.genericPduPlugin.nmms.discover.ApplianceSnmpSession;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the firmware upgrades: the device and file, the device's web server mode and port, the
 * run that turns the upgrade's outcome into a Result, and the progress the task service polls.
 */
public abstract class AbsUpgradeFirmware implements IUpgradeFirmware {

	private static Logger logger = LoggerFactory.getLogger(AbsUpgradeFirmware.class);

	protected RunningDevicesManager runningDevicesManager;
	/**
	 * The key of the device in the task service's progress map.
	 */
	protected String serialNumber;
	protected BlockingQueue<Result> runningResult;
	/**
	 * Set when another job already holds the device.
	 */
	protected boolean isUpgrading = false;
	protected Device device;
	protected File file;

	/**
	 * The device's web server mode ("http" or "https"), read over SNMP with the read community.
	 */
	public static String getServerMode(String ipAddress, String readCommunity) throws Exception {
		ApplianceSnmpSession snmpSession = new ApplianceSnmpSession(ipAddress, readCommunity, false, true, null);
		HashSet<String> requestedOIDs = new HashSet<String>();
		requestedOIDs.add("lgpAgentWebServerMode");
		return (String) snmpSession.get(requestedOIDs).get("lgpAgentWebServerMode");
	}

	/**
	 * The port of the device's web server for the protocol, read over SNMP; defaultPort (0 when
	 * null) when the device gives none.
	 */
	public static long getPort(String ipAddress, String readCommunity, String protocol, Integer defaultPort)
			throws Exception {
		Long port = HttpClientHelper.getPort(ipAddress, readCommunity, protocol);
		if (port == null) {
			return defaultPort == null ? 0 : defaultPort;
		}
		return port;
	}

	/**
	 * Stores the device's progress (a percentage) for the task service and returns it. A value
	 * that is not a number changes nothing and the stored progress (0 when none) is returned.
	 */
	public Integer updateProcessStatus(String percent) {
		TaskService taskService = BeanFactory.getBean(TaskService.class);
		List progress = taskService.getProgressMap().get(serialNumber);
		Integer value;
		try {
			value = Integer.valueOf(percent.trim());
		} catch (RuntimeException e) {
			logger.info(serialNumber + " progress not a number: " + percent);
			return progress == null ? Integer.valueOf(0) : (Integer) progress.get(0);
		}
		if (progress != null) {
			progress.set(0, value);
		}
		return value;
	}

	/**
	 * The status of that name, or null when the string names none.
	 */
	@Override
	public UPGRADE_STATUS transResult(String result) {
		if (result == null) {
			return null;
		}
		for (UPGRADE_STATUS status : UPGRADE_STATUS.values()) {
			if (status.name().equals(result)) {
				return status;
			}
		}
		return null;
	}

	/**
	 * Runs the upgrade and queues its Result; the device's progress ends at 100 either way.
	 */
	public void doFirmwareUpgradeTask() {
		UPGRADE_STATUS status;
		try {
			status = upgrade();
		} catch (Exception e) {
			logger.error("Firmware upgrade of " + (device == null ? serialNumber : device.getIp()) + " failed", e);
			status = UPGRADE_STATUS.UNKNOWN;
		}
		Result result = new Result();
		result.setDevice(device);
		result.setEffectivetime(new Date());
		if (status == UPGRADE_STATUS.COMPLETE) {
			result.setStatus(MassFMUpgradeEnums.Result.Success.type);
		} else {
			result.setStatus(MassFMUpgradeEnums.Result.Failed.type);
		}
		result.setResultDetail(resultDetail(status));
		updateProcessStatus("100");
		if (runningResult != null) {
			runningResult.offer(result);
		}
	}

	private String resultDetail(UPGRADE_STATUS status) {
		if (status == null) {
			return SysErrorMsg.pushErrorUnknown();
		}
		switch (status) {
		case COMPLETE:
			return SysErrorMsg.pushNoErrorFWUpdateOK();
		case INPROGRESS:
			return SysErrorMsg.pushErrorTargetConflict();
		case TIMEOUT:
			return SysErrorMsg.pushErrorTimeout();
		case CORRUPT:
			return SysErrorMsg.pushErrorFirmwareFileCorrupted();
		case UNAUTHORIZED:
			return SysErrorMsg.pushErrorAuthentication();
		case NOTFOUND:
			return SysErrorMsg.notFindDeviceDisc();
		case SERVERMODENOTSUPPORT:
			return SysErrorMsg.pushErrorServerModeNotSupported();
		case SNMPGETFAILED:
			return SysErrorMsg.pushErrorSNMP();
		default:
			return SysErrorMsg.pushErrorUnknown();
		}
	}

	public boolean isUpgrading() {
		return isUpgrading;
	}

	public void setUpgrading(boolean isUpgrading) {
		this.isUpgrading = isUpgrading;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
