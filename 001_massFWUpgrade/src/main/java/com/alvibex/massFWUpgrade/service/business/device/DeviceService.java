package com.alvibex.massFWUpgrade.service.business.device;

import com.google.inject.ImplementedBy;
import com.alvibex.massFWUpgrade.model.Config;
import com.alvibex.massFWUpgrade.model.Device;
import com.alvibex.massFWUpgrade.service.business.impl.DeviceServiceImpl;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Guice binds this interface to DeviceServiceImpl unless a module overrides it.
 */
@ImplementedBy(DeviceServiceImpl.class)
public interface DeviceService {

    /**
     * Rows for the device tables: entry, name, address, status, firmware, location, MAC id,
     * serial number, device serial number, type, config read time, device id, config id.
     */
    public Vector<Vector> findAllRPC1Ks();
    public Vector<Vector> findAllRPC2Ks();
    /**
     * The number of stored devices.
     */
    public int findAllRPCS();
    public Device findDeviceById(Device device);
    public void setStatus(List<Integer> deviceIds, int status);
    /**
     * Ids of the listed devices that are busy.
     */
    public List findRunningDevices(List<Integer> deviceIds);
    /**
     * Ids of the running tasks that use any of the listed devices.
     */
    public List findInprogressTasksDevice(List<Integer> deviceIds);
    /**
     * Ids of the running tasks that use any of the listed configurations.
     */
    public List findInprogressTasksConfig(List<Integer> configIds);
    public void deleteDevice(List<Integer> deviceIds, List<Integer> configIds);
    public void deleteConfig(List<Integer> configIds);
    public void updateDeviceSecurity(Device device);
    /**
     * Stores each discovered device (a map as built by the discoverers), or updates the stored
     * one with the same serial number or address.
     */
    public void persistDiscoveredDevices(List<Map<String, String>> devices, String readCommunity, String writeCommunity,
            String snmpv3UserName, String snmpv3AuthPassword, String snmpv3AuthProtocol, String snmpv3PrivPassword,
            String snmpv3PrivProtocol, String snmpv3SecurityLevel, String snmpProtocol);
    /**
     * Retrieves the configuration of each listed device and returns one row per device: name,
     * status, description.
     */
    public Vector<Vector> createUnitMassFM(List<Integer> deviceIds);
    public Config findConfigByDeviceId(Config config);
    public void saveConfig(Config config);
    public void updateConfig(Config config);
}
