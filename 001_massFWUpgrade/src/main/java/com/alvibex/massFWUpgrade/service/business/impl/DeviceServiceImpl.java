/*
 * Implements DeviceService over injected DAOs. It turns stored devices into table rows, changes
 * and deletes devices and configs, stores discovery results, and pulls configurations from
 * devices. Several write methods carry @Named("tranctional"), clear the DAO session before reading
 * so cached copies are not reused, and flush before returning. Deletion runs from the referring
 * rows to the devices: results, firmware task rows, target links, mapping links to configs,
 * configs, and only then the devices. createUnitMassFM reads devices one by one and turns a
 * failure into a Failed row instead of stopping the loop.
 */
package com.alvibex.massFWUpgrade.service.business.impl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.alvibex.massFWUpgrade.model.Config;
import com.alvibex.massFWUpgrade.model.Device;
import com.alvibex.massFWUpgrade.model.Mapping;
import com.alvibex.massFWUpgrade.persist.ConfigDao;
import com.alvibex.massFWUpgrade.persist.DeviceDao;
import com.alvibex.massFWUpgrade.persist.FirmwareTasksDao;
import com.alvibex.massFWUpgrade.persist.MappingDao;
import com.alvibex.massFWUpgrade.persist.MappingTargetDevicesDao;
import com.alvibex.massFWUpgrade.persist.ResultDao;
import com.alvibex.massFWUpgrade.persist.TaskDao;
import com.alvibex.massFWUpgrade.service.business.device.DeviceService;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.SaveConfigTemplateProgress;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.ResponseUnit;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitMassFM;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;
import com.alvibex.massFWUpgrade.util.SysErrorMsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceServiceImpl implements DeviceService {

	Logger logger = LoggerFactory.getLogger(DeviceServiceImpl.class);

	@Inject
	DeviceDao deviceDao;

	@Inject
	ConfigDao configDao;

	@Inject
	MappingDao mappingDao;

	@Inject
	TaskDao taskDao;

	@Inject
	ResultDao resultDao;

	@Inject
	FirmwareTasksDao firmwareTaskDao;

	@Inject
	MappingTargetDevicesDao targetDevicesDao;

	@Override
	public Vector<Vector> findAllRPC1Ks() {
		// Clearing the DAO session first makes the query build new Device objects instead of
		// reusing ones cached by earlier reads, so status and config changes made elsewhere show
		// up.
		deviceDao.clear();
		return convertDeviceDetail(deviceDao.findAllRPC1Ks());
	}

	@Override
	public Vector<Vector> findAllRPC2Ks() {
		deviceDao.clear();
		return convertDeviceDetail(deviceDao.findAllRPC2Ks());
	}

	/**
	 * One row per device, numbered from 1; the last two columns hold the device id and the id of
	 * its config (null when none was read).
	 */
	private Vector<Vector> convertDeviceDetail(List<Device> devices) {
		Vector<Vector> res = new Vector<Vector>();
		// A null list gives an empty table rather than an exception.
		if (devices == null) {
			return res;
		}
		// Made per call because SimpleDateFormat is not thread-safe, and this method has no shared
		// state to guard.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int entry = 1;
		for (Device device : devices) {
			Vector<Object> v = new Vector<Object>();
			// entry is the on-screen row number, 1 for the first device, 2 for the second and so
			// on; it is not the device id, which goes in the next-to-last column.
			v.add(entry++);
			v.add(device.getName());
			v.add(device.getIp());
			MassFMUpgradeEnums.DeviceStatus status = device.getStatus() == null ? null
					: MassFMUpgradeEnums.DeviceStatus.toEnum(device.getStatus());
			// Any status other than Running, including null or a code toEnum does not map to
			// Running, shows as NotStart, so the column only ever shows these two names.
			v.add(status == MassFMUpgradeEnums.DeviceStatus.Running ? status.name
					: MassFMUpgradeEnums.DeviceStatus.NotStart.name);
			v.add(device.getFirmwareVersion());
			v.add(device.getLocation());
			v.add(device.getMacId());
			v.add(device.getSerialNumber());
			v.add(device.getDeviceSerialNumber());
			MassFMUpgradeEnums.AlvibexType type = MassFMUpgradeEnums.AlvibexType.toEnum(device.getAlvibexType());
			v.add(type == null ? null : type.name);
			Config config = device.getConfig();
			// The read-time column is null both when the device has no config and when its config
			// has no read time.
			v.add(config == null || config.getReadtime() == null ? null : dateformat.format(config.getReadtime()));
			v.add(device.getId());
			v.add(config == null ? null : config.getId());
			res.add(v);
		}
		return res;
	}

	@Override
	public int findAllRPCS() {
		return deviceDao.findCount();
	}

	@Override
	public Device findDeviceById(Device device) {
		return deviceDao.findDeviceById(device);
	}

	@Override
	@Named("tranctional")
	public void setStatus(List<Integer> deviceIds, int status) {
		// The thread's session may hold copies read long ago; reload so only the status changes.
		deviceDao.clear();
		for (Integer deviceId : deviceIds) {
			Device device = deviceDao.load(Device.class, deviceId);
			// Ids with no stored row are skipped without an error.
			if (device != null) {
				device.setStatus(status);
				deviceDao.update(device);
			}
		}
		// One flush after the loop sends all the status updates together.
		deviceDao.flush();
	}

	@Override
	public List findRunningDevices(List<Integer> deviceIds) {
		return deviceDao.findRunningDevices(deviceIds);
	}

	@Override
	public List findInprogressTasksDevice(List<Integer> deviceIds) {
		// Task ids from three queries are concatenated without removing duplicates, so a task that
		// matches in more than one query appears more than once; an empty list means none of the
		// three found a running task.
		List<Integer> taskIds = new ArrayList<Integer>();
		taskIds.addAll(taskDao.findRunningFirmwareTaskIdByRpcIds(deviceIds));
		taskIds.addAll(taskDao.findRunningConfigTaskIdByRpcIdsBaseOnSource(deviceIds));
		taskIds.addAll(taskDao.findRunningConfigTaskIdByRpcIdsBaseOnTarget(deviceIds));
		return taskIds;
	}

	@Override
	public List findInprogressTasksConfig(List<Integer> configIds) {
		return taskDao.findRunningTaskIdByConfigIds(configIds);
	}

	/**
	 * The caller has already deleted the mappings and tasks of these devices; their results,
	 * firmware task rows, target links and configs go here, then the devices.
	 */
	@Override
	@Named("tranctional")
	public void deleteDevice(List<Integer> deviceIds, List<Integer> configIds) {
		// A null or empty device list returns before anything is deleted, so configIds are not
		// deleted either in that case.
		if (deviceIds == null || deviceIds.size() == 0) {
			return;
		}
		// Rows that refer to the devices are removed before the devices themselves.
		resultDao.deleteResultsByDeviceIds(deviceIds);
		firmwareTaskDao.delteFirTasksByDeviceIds(deviceIds);
		targetDevicesDao.deleteTargetDevicesByIds(deviceIds);
		if (configIds != null && configIds.size() != 0) {
			// Mappings are detached from these configs before the configs are deleted, so the
			// mappings survive with no source.
			unlinkConfigs(configIds);
			configDao.deleteConfig(configIds);
		}
		deviceDao.deleteDevice(deviceIds);
		// Clearing afterwards drops cached copies of the deleted rows from the session.
		deviceDao.clear();
	}

	@Override
	@Named("tranctional")
	public void deleteConfig(List<Integer> configIds) {
		// A null or empty list does nothing.
		if (configIds == null || configIds.size() == 0) {
			return;
		}
		unlinkConfigs(configIds);
		configDao.deleteConfig(configIds);
	}

	/**
	 * Mappings whose source is one of these configs are left without a source.
	 */
	private void unlinkConfigs(List<Integer> configIds) {
		List<Mapping> mappings = mappingDao.findMappingByConfigIds(configIds);
		if (mappings == null) {
			return;
		}
		for (Mapping mapping : mappings) {
			mapping.setConfig(null);
			// The mapping is stamped as changed because it lost its source.
			mapping.setUpdatetime(new Date());
			mappingDao.update(mapping);
		}
		// Flushing here writes the cleared links before the caller deletes the configs.
		mappingDao.flush();
	}

	@Override
	@Named("tranctional")
	public void updateDeviceSecurity(Device device) {
		// Cleared so findDeviceById returns the stored row, not an older cached copy.
		deviceDao.clear();
		Device stored = deviceDao.findDeviceById(device);
		// An unknown device is ignored.
		if (stored == null) {
			return;
		}
		// Only the four credential fields and updatetime are copied from the argument; SNMPv3
		// settings and all other fields keep their stored values.
		stored.setReadCommunity(device.getReadCommunity());
		stored.setWriteCommunity(device.getWriteCommunity());
		stored.setObwiUsername(device.getObwiUsername());
		stored.setObwiPassword(device.getObwiPassword());
		stored.setUpdatetime(new Date());
		deviceDao.update(stored);
		deviceDao.flush();
	}

	@Override
	@Named("tranctional")
	public void persistDiscoveredDevices(List<Map<String, String>> devices, String readCommunity,
			String writeCommunity, String snmpv3UserName, String snmpv3AuthPassword, String snmpv3AuthProtocol,
			String snmpv3PrivPassword, String snmpv3PrivProtocol, String snmpv3SecurityLevel, String snmpProtocol) {
		for (Map<String, String> found : devices) {
			String ip = found.get("ip");
			String serialNumber = found.get("serialNumber");
			// A stored device matches when its serial number or its address matches; if several
			// match, only the first returned is updated.
			List<Device> stored = deviceDao.findDeviceBySNOrIp(ip, serialNumber);
			Device device;
			Date now = new Date();
			if (stored != null && stored.size() > 0) {
				device = stored.get(0);
			} else {
				device = new Device();
				device.setCreatetime(now);
				device.setStatus(MassFMUpgradeEnums.DeviceStatus.NotStart.type);
			}
			// Every field of the matched device is overwritten from the map, so a key missing from
			// the map sets that field to null.
			device.setName(found.get("name"));
			device.setLocation(found.get("location"));
			device.setIp(ip);
			device.setMacId(found.get("macid"));
			device.setSerialNumber(serialNumber);
			device.setDeviceSerialNumber(found.get("deviceSerialNumber"));
			device.setRpctype(toRpcType(found.get("rpcType")));
			MassFMUpgradeEnums.AlvibexType type = toAlvibexType(found.get("MPXType"));
			device.setAlvibexType(type == null ? null : type.type);
			device.setFirmwareVersion(found.get("firmwareVersion"));
			device.setModelType(found.get("modelNumber"));
			// The same credentials from the discovery run go to every device in the list.
			device.setReadCommunity(readCommunity);
			device.setWriteCommunity(writeCommunity);
			device.setSnmpv3UserName(snmpv3UserName);
			device.setSnmpv3AuthPassword(snmpv3AuthPassword);
			device.setSnmpv3AuthProtocol(snmpv3AuthProtocol);
			device.setSnmpv3PrivPassword(snmpv3PrivPassword);
			device.setSnmpv3PrivProtocol(snmpv3PrivProtocol);
			device.setSnmpv3SecurityLevel(snmpv3SecurityLevel);
			device.setSnmpProtocol(snmpProtocol);
			device.setUpdatetime(now);
			deviceDao.saveOrUpdate(device);
			// Flushing inside the loop writes each device before the next lookup, so
			// findDeviceBySNOrIp can find it when a later entry has the same serial number or
			// address.
			deviceDao.flush();
		}
		// Cleared at the end so later reads build new objects.
		deviceDao.clear();
	}

	/**
	 * The discoverers name the card as RpcType names ("RPC2", "RPC-1000").
	 */
	private Integer toRpcType(String rpcType) {
		// Matching is exact and case-sensitive; null or an unmatched name gives Unknown's type.
		for (MassFMUpgradeEnums.RpcType e : MassFMUpgradeEnums.RpcType.values()) {
			if (e.name.equals(rpcType)) {
				return e.type;
			}
		}
		return MassFMUpgradeEnums.RpcType.Unknown.type;
	}

	/**
	 * The discoverers give the model as a vendor prefix and the model, e.g. "alvibexMPHNC" or
	 * "liebertMPH2NB"; the default "liebertMPHNB2K" is an MPH-NB.
	 */
	private MassFMUpgradeEnums.AlvibexType toAlvibexType(String type) {
		if (type == null) {
			return null;
		}
		// Upper-casing makes the match ignore case.
		String t = type.toUpperCase();
		// The first hit wins: "alvibexMPH2NB" upper-cases to "ALVIBEXMPH2NB" and returns MPH2NB,
		// while "liebertMPHNB2K" fails the four MPH2 checks and returns MPHNB.
		if (t.contains("MPH2NB")) {
			return MassFMUpgradeEnums.AlvibexType.MPH2NB;
		} else if (t.contains("MPH2NC")) {
			return MassFMUpgradeEnums.AlvibexType.MPH2NC;
		} else if (t.contains("MPH2NR")) {
			return MassFMUpgradeEnums.AlvibexType.MPH2NR;
		} else if (t.contains("MPH2NM")) {
			return MassFMUpgradeEnums.AlvibexType.MPH2NM;
		} else if (t.contains("MPHNB")) {
			return MassFMUpgradeEnums.AlvibexType.MPHNB;
		} else if (t.contains("MPHNC")) {
			return MassFMUpgradeEnums.AlvibexType.MPHNC;
		} else if (t.contains("MPX")) {
			return MassFMUpgradeEnums.AlvibexType.MPX;
		}
		// Any other text gives null, which is stored as a null type.
		return null;
	}

	/**
	 * Devices are read one after the other; the file of each is named after its address, as for
	 * the reset to factory defaults (colons become dots when it is stored).
	 */
	@Override
	public Vector<Vector> createUnitMassFM(List<Integer> deviceIds) {
		Vector<Vector> res = new Vector<Vector>();
		// A device id with no row is skipped, so the result can have fewer rows than ids.
		for (Integer deviceId : deviceIds) {
			Device device = deviceDao.findDeviceByDeviceId(deviceId);
			if (device == null) {
				continue;
			}
			MassFMUpgradeEnums.AlvibexType type = MassFMUpgradeEnums.AlvibexType.toEnum(device.getAlvibexType());
			// A device without rpctype passes an empty string as the card name.
			MassFMUpgradeEnums.RpcType rpcType = device.getRpctype() == null ? null
					: MassFMUpgradeEnums.RpcType.toEnum(device.getRpctype());
			UnitMassFM unit = new UnitMassFM(device.getId(), device.getIp(), device.getSerialNumber(),
					device.getWriteCommunity(), device.getReadCommunity(), device.getObwiUsername(),
					device.getObwiPassword(), device.getIp(), 4, type == null ? null : type.name,
					rpcType == null ? "" : rpcType.name, device.getName(), device.getSnmpv3UserName(),
					device.getSnmpv3AuthPassword(), device.getSnmpv3PrivPassword(), device.getSnmpv3AuthProtocol(),
					device.getSnmpv3PrivProtocol(), device.getSnmpv3SecurityLevel(), device.getSnmpProtocol());
			unit.setDevice(device);
			// the configuration is stored as <ip>.xml
			unit.setFileName(device.getIp());
			unit.setFileType(4);
			ResponseUnit ru;
			// An exception is logged and turned into a Failed row with the upload error text, so
			// one device that fails does not stop the rest.
			try {
				ru = SaveConfigTemplateProgress.generateConfigFile(unit);
			} catch (Exception e) {
				logger.error("Retrieving the configuration of " + device.getIp() + " failed", e);
				ru = new ResponseUnit();
				ru.setStatus(MassFMUpgradeEnums.Result.Failed.name);
				ru.setDescription(SysErrorMsg.unableToUpload());
			}
			Vector<Object> v = new Vector<Object>();
			v.add(device.getName() + " (" + device.getIp() + ", " + device.getMacId() + ")");
			v.add(ru.getStatus());
			v.add(ru.getDescription());
			res.add(v);
		}
		return res;
	}

	@Override
	public Config findConfigByDeviceId(Config config) {
		return deviceDao.findConfigByDeviceId(config);
	}

	@Override
	@Named("tranctional")
	public void saveConfig(Config config) {
		configDao.saveConfig(config);
	}

	@Override
	@Named("tranctional")
	public void updateConfig(Config config) {
		configDao.updateConfig(config);
	}
}
