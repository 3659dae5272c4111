/*
 * Implements MappingService: creating, updating and deleting mappings, keeping each mapping's
 * target-device links, and building table rows of mappings, devices and configs for the editing
 * windows. A mapping has one optional source Config and a set of MappingTargetDevices rows;
 * updateMappingTargetDevices rebuilds that set by deleting it and saving one new link per device
 * id. Most write methods flush and clear the DAO session, so later reads return new objects. The
 * row builders share deviceLabel and configLabel.
 */
package com.alvibex.massFWUpgrade.service.business.impl;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.alvibex.massFWUpgrade.model.Config;
import com.alvibex.massFWUpgrade.model.Device;
import com.alvibex.massFWUpgrade.model.Mapping;
import com.alvibex.massFWUpgrade.model.MappingTargetDevices;
import com.alvibex.massFWUpgrade.persist.ConfigDao;
import com.alvibex.massFWUpgrade.persist.DeviceDao;
import com.alvibex.massFWUpgrade.persist.MappingDao;
import com.alvibex.massFWUpgrade.persist.MappingTargetDevicesDao;
import com.alvibex.massFWUpgrade.persist.TaskDao;
import com.alvibex.massFWUpgrade.service.business.mapping.MappingService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class MappingServiceImpl implements MappingService {

	@Inject
	MappingDao mappingDao;

	@Inject
	MappingTargetDevicesDao targetDevicesDao;

	@Inject
	ConfigDao configDao;

	@Inject
	DeviceDao deviceDao;

	@Inject
	TaskDao taskDao;

	/**
	 * Used by configLabel to print read times.
	 */
	private SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	@Named("tranctional")
	public void addMapping(Mapping mapping) {
		Date now = new Date();
		// Both times get the same instant, so a new mapping starts with createtime equal to
		// updatetime.
		mapping.setCreatetime(now);
		mapping.setUpdatetime(now);
		mappingDao.save(mapping);
		mappingDao.flush();
	}

	/**
	 * The mapping may come from another session, so the session is cleared before it is
	 * attached.
	 */
	@Override
	@Named("tranctional")
	public void updateMapping(Mapping mapping) {
		mapping.setUpdatetime(new Date());
		mappingDao.clear();
		mappingDao.update(mapping);
		mappingDao.flush();
	}

	/**
	 * Rows: name, mapping id, config id (null without a source), in stored order.
	 */
	@Override
	public Vector<Vector> findAllMappings() {
		return convertMappingDetail(findAllMappings2());
	}

	@Override
	public List<Mapping> findAllMappings2() {
		// Cleared so the list reflects the stored rows, not cached objects.
		mappingDao.clear();
		return mappingDao.findAllMappings();
	}

	private Vector<Vector> convertMappingDetail(List<Mapping> mappings) {
		Vector<Vector> res = new Vector<Vector>();
		if (mappings == null) {
			return res;
		}
		for (Mapping mapping : mappings) {
			Vector<Object> v = new Vector<Object>();
			v.add(mapping.getName());
			v.add(mapping.getId());
			// A mapping without a source gives a null config id.
			v.add(mapping.getConfig() == null ? null : mapping.getConfig().getId());
			res.add(v);
		}
		return res;
	}

	/**
	 * Target links go first; the tasks of the mappings are left to the caller.
	 */
	@Override
	@Named("tranctional")
	public void deleteMapping(List<Integer> mappingIds) {
		// A null or empty list does nothing.
		if (mappingIds == null || mappingIds.size() == 0) {
			return;
		}
		// The ids of the target-link rows of these mappings are looked up first, then those rows
		// are deleted by link id; an empty lookup skips the delete.
		List<Integer> targetIds = targetDevicesDao.findMaTarDevicesIdByMaId(mappingIds);
		if (targetIds != null && targetIds.size() > 0) {
			targetDevicesDao.deleteTargetDevicesByMappingIds(targetIds);
		}
		// Cleared so each mapping is loaded fresh before it is deleted.
		mappingDao.clear();
		for (Integer mappingId : mappingIds) {
			Mapping mapping = mappingDao.load(Mapping.class, mappingId);
			// Ids with no row are skipped.
			if (mapping != null) {
				mappingDao.delete(mapping);
			}
		}
		mappingDao.flush();
		// Cleared again so no deleted mapping stays cached.
		mappingDao.clear();
	}

	@Override
	public Mapping findMappingById(int mappingId) {
		// Cleared so the mapping is read from the database.
		mappingDao.clear();
		return mappingDao.load(Mapping.class, mappingId);
	}

	@Override
	public MappingTargetDevices findTargetDeviceById(int mappingTargetId) {
		return targetDevicesDao.load(MappingTargetDevices.class, mappingTargetId);
	}

	/**
	 * Rows of every device: label, device id, 1 when the device is among the given ids, else 0.
	 */
	@Override
	public Vector<Vector> findAllTargetDevices(List<Integer> deviceIds) {
		Vector<Vector> res = new Vector<Vector>();
		List<Device> devices = deviceDao.findAllRPCs();
		if (devices == null) {
			return res;
		}
		for (Device device : devices) {
			Vector<Object> v = new Vector<Object>();
			v.add(deviceLabel(device));
			v.add(device.getId());
			// A null deviceIds marks every row 0.
			v.add(deviceIds != null && deviceIds.contains(device.getId()) ? 1 : 0);
			res.add(v);
		}
		return res;
	}

	/**
	 * Rows of every stored config: label, the Config, 1 for the given one, else 0.
	 */
	@Override
	public Vector<Vector> findAllSourceConfigs(Config c) {
		Vector<Vector> res = new Vector<Vector>();
		List<Config> configs = mappingDao.findAllSourceConfigs();
		if (configs == null) {
			return res;
		}
		for (Config config : configs) {
			Vector<Object> v = new Vector<Object>();
			v.add(configLabel(config));
			v.add(config);
			// Config ids are primitive ints, so a different object with the same id still counts
			// as selected; a null c marks every row 0.
			v.add(c != null && c.getId() == config.getId() ? 1 : 0);
			res.add(v);
		}
		return res;
	}

	@Override
	public Config findSelectedConfig(int configId) {
		return configDao.load(Config.class, configId);
	}

	/**
	 * One row: label, the Config; empty when the config is gone.
	 */
	@Override
	public Vector<Vector> findSourceDeviceByConfigId(int configId) {
		Vector<Vector> res = new Vector<Vector>();
		Config config = configDao.load(Config.class, configId);
		if (config == null) {
			return res;
		}
		Vector<Object> v = new Vector<Object>();
		v.add(configLabel(config));
		v.add(config);
		res.add(v);
		return res;
	}

	/**
	 * Replaces the mapping's target devices with the given ones.
	 */
	@Override
	@Named("tranctional")
	public void updateMappingTargetDevices(Mapping mapping, List<Integer> targetDeviceIds) {
		// The old links are bulk-deleted, then the session is cleared so it holds no copies of
		// them, and the mapping is reloaded to own the new links.
		targetDevicesDao.deleteTargetDevicesByMapping(mapping.getId());
		targetDevicesDao.clear();
		Mapping stored = mappingDao.load(Mapping.class, mapping.getId());
		// No duplicates are removed, so a repeated device id creates two links; an empty list
		// leaves the mapping with no targets.
		for (Integer deviceId : targetDeviceIds) {
			MappingTargetDevices target = new MappingTargetDevices();
			target.setMapping(stored);
			target.setDevice(deviceDao.load(Device.class, deviceId));
			targetDevicesDao.save(target);
		}
		targetDevicesDao.flush();
		// Cleared so later reads of the links see the rows just saved.
		targetDevicesDao.clear();
	}

	/**
	 * Rows: label, target link id.
	 */
	@Override
	public Vector<Vector> findTargetDevicesByMapping(Mapping mapping) {
		Vector<Vector> res = new Vector<Vector>();
		for (MappingTargetDevices target : findTargetDevicesByMapping2(mapping)) {
			Vector<Object> v = new Vector<Object>();
			v.add(deviceLabel(target.getDevice()));
			v.add(target.getId());
			res.add(v);
		}
		return res;
	}

	@Override
	public List<MappingTargetDevices> findTargetDevicesByMapping2(Mapping mapping) {
		return targetDevicesDao.findTargetDevicesByMapping(mapping);
	}

	@Override
	@Named("tranctional")
	public void deleteTargetDevicesByMapping(Mapping mapping) {
		targetDevicesDao.deleteTargetDevicesByMapping(mapping.getId());
	}

	/**
	 * The ids are those of the target links (the target table's id column).
	 */
	@Override
	@Named("tranctional")
	public void deleteTargetDevicesByIds(List<Integer> mappingTargetDevicesIds) {
		targetDevicesDao.deleteTargetDevicesByMappingIds(mappingTargetDevicesIds);
	}

	@Override
	public boolean isUsedByRunningTask(List<Integer> mappingIds) {
		List<Integer> taskIds = taskDao.findRunningTaskIdByMappingIds(mappingIds);
		// A null or empty result counts as not used.
		return taskIds != null && taskIds.size() > 0;
	}

	@Override
	public Vector<Vector> findCompleteMappings() {
		// Rows have the same three columns as findAllMappings.
		return convertMappingDetail(mappingDao.findCompleteMappings());
	}

	@Override
	public List<Integer> findMappingIdByConfigIds(List<Integer> configIds) {
		return mappingDao.findMappingIdByConfigIds(configIds);
	}

	@Override
	public List<Mapping> findMappingByConfigIds(List<Integer> configIds) {
		return mappingDao.findMappingByConfigIds(configIds);
	}

	private String deviceLabel(Device device) {
		return device.getName() + " " + "(" + device.getIp() + "-" + device.getMacId() + ")";
	}

	/**
	 * The source device and when its configuration was read.
	 */
	private String configLabel(Config config) {
		Device device = config.getDevice();
		// A config with no device is labelled by its file path; a read time, when present, is
		// appended after a space.
		String label = device == null ? config.getConfigFilePath() : deviceLabel(device);
		if (config.getReadtime() != null) {
			label += " " + dateformat.format(config.getReadtime());
		}
		return label;
	}
}
