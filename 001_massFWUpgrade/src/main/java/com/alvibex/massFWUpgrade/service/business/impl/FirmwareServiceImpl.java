/*
 * Implements FirmwareService with FirmwareDao for the firmware rows and TaskDao for the
 * running-task check. findAllFirmwares clears the session and turns fresh rows into table rows.
 * deleteFirmwares removes each stored file before deleting the rows in one call. isExisted picks
 * one of four duplicate queries by the firmware's rpctype.
 */
package com.alvibex.massFWUpgrade.service.business.impl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.alvibex.massFWUpgrade.model.Firmware;
import com.alvibex.massFWUpgrade.persist.FirmwareDao;
import com.alvibex.massFWUpgrade.persist.TaskDao;
import com.alvibex.massFWUpgrade.service.business.firmware.FirmwareService;
import com.alvibex.massFWUpgrade.util.MFWUtil;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Vector;

public class FirmwareServiceImpl implements FirmwareService {

	@Inject
	FirmwareDao firmwareDao;

	@Inject
	TaskDao taskDao;

	@Override
	public Vector<Vector> findAllFirmwares() {
		// Cleared first so the query returns new objects rather than cached ones.
		firmwareDao.clear();
		List<Firmware> firmwares = firmwareDao.findAllFirmwares();
		Vector<Vector> res = new Vector<Vector>();
		if (firmwares == null) {
			return res;
		}
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (Firmware firmware : firmwares) {
			Vector<Object> v = new Vector<Object>();
			v.add(firmware.getName());
			v.add(firmware.getVersion());
			// A null rpctype leaves the type column null.
			MassFMUpgradeEnums.RpcType type = firmware.getRpctype() == null ? null
					: MassFMUpgradeEnums.RpcType.toEnum(firmware.getRpctype());
			v.add(type == null ? null : type.name);
			v.add(firmware.getUploadtime() == null ? null : dateformat.format(firmware.getUploadtime()));
			// Column 4 holds the id; the table reads it back from there.
			v.add(firmware.getId());
			v.add(firmware.getNote());
			res.add(v);
		}
		return res;
	}

	@Override
	@Named("tranctional")
	public void saveFirmware(Firmware firmware) {
		firmwareDao.save(firmware);
		// Flushed so the new row is written before the call returns.
		firmwareDao.flush();
	}

	/**
	 * Deletes the rows and the stored files under the firmware folder.
	 */
	@Override
	@Named("tranctional")
	public void deleteFirmwares(List<Integer> firmwareIds) {
		if (firmwareIds == null || firmwareIds.size() == 0) {
			return;
		}
		for (Integer firmwareId : firmwareIds) {
			// Ids without a row are skipped here but still passed to the bulk delete below.
			Firmware firmware = firmwareDao.load(Firmware.class, firmwareId);
			if (firmware != null && firmware.getFilepath() != null) {
				// The path is the root path, then "firmware/", then the stored file name;
				// File.delete's result is ignored, so a missing file stops neither the loop nor
				// the row deletion.
				new File(MFWUtil.getCurrentRootPath() + "firmware/" + firmware.getFilepath()).delete();
			}
		}
		firmwareDao.deleteFirmware(firmwareIds);
		firmwareDao.clear();
	}

	/**
	 * Files for one card only are told apart by name, the others by type and version.
	 */
	@Override
	public boolean isExisted(Firmware firmware) {
		Integer rpcType = firmware.getRpctype();
		Firmware stored;
		// Each branch checks for null first, so a firmware without a type falls through to
		// findFirmware.
		if (rpcType != null && rpcType == MassFMUpgradeEnums.RpcType.DeviceOnly.type) {
			stored = firmwareDao.findDeviceOnlyFirmware(firmware);
		} else if (rpcType != null && rpcType == MassFMUpgradeEnums.RpcType.Rpc2kOnly.type) {
			stored = firmwareDao.findRpc2kOnlyFirmware(firmware);
		} else if (rpcType != null && rpcType == MassFMUpgradeEnums.RpcType.Rpc1kOnly.type) {
			stored = firmwareDao.findRpc1kOnlyFirmware(firmware);
		} else {
			stored = firmwareDao.findFirmware(firmware);
		}
		return stored != null;
	}

	@Override
	public boolean isUsedByRunningTask(List<Integer> firmwareIds) {
		List<Integer> taskIds = taskDao.findRunningTaskIdByFirIds(firmwareIds);
		// A null or empty result counts as not used.
		return taskIds != null && taskIds.size() > 0;
	}
}
