/*
 * Device persistence contract covering counting, listing by RPC type, and lookups by id, serial
 * number or ip. It also covers bulk delete, narrowing ids to running devices, and rewriting a
 * device's connection settings for config pushes. Guice supplies DeviceDaoImpl unless another
 * binding is configured.
 */
package com.alvibex.massFWUpgrade.persist;

import com.google.inject.ImplementedBy;
import com.alvibex.massFWUpgrade.model.Config;
import com.alvibex.massFWUpgrade.model.Device;
import com.alvibex.massFWUpgrade.persist.impl.DeviceDaoImpl;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitMassFM;

import java.util.List;

@ImplementedBy(DeviceDaoImpl.class)
public interface DeviceDao extends BaseDao<Device> {

	public int findCount();

	public List<Device> findAllRPCs();

	public List<Device> findAllRPC1Ks();

	public List<Device> findAllRPC2Ks();

	public void deleteDevice(List<Integer> deviceIds);

	public List<Device> findDeviceBySNOrIp(String ip, String serialNumber);

	public Device findDeviceById(Device device);

	public Device findDeviceBySerialNumber(Device device);

	public List<Device> findDeviceByDeviceIds(List<Integer> deviceId);

	public List<Integer> findDeviceIdsByTaskId(Integer taskId);

	public Device findDeviceByDeviceId(Integer deviceId);

	public Config findConfigByDeviceId(Config config);

	/**
	 * Takes the device id from src but the ip and community strings from target, and returns the
	 * changed device.
	 */
	public Device updateTargetDeviceForPushConfig(UnitMassFM src, UnitMassFM target);

	public List<Integer> findRunningDevices(List<Integer> deviceIds);

	public Device updateDevice(Device device);

}
