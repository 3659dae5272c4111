/*
 * Hibernate-backed Device DAO mixing Criteria, HQL and native SQL. RPC-type and status filters are
 * concatenated into HQL from MassFMUpgradeEnums constants, while ids, ips and serial numbers are
 * bound as parameters. Bulk deletes and updates go straight to the database.
 * updateTargetDeviceForPushConfig also changes the loaded device, so the returned object matches
 * the stored row.
 */
package com.alvibex.massFWUpgrade.persist.impl;

import com.alvibex.massFWUpgrade.model.Config;
import com.alvibex.massFWUpgrade.model.Device;
import com.alvibex.massFWUpgrade.persist.DeviceDao;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitMassFM;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class DeviceDaoImpl extends BaseDaoImpl<Device> implements DeviceDao {

	@Override
	public int findCount() {
		Criteria criteria = this.getSession().createCriteria(Device.class);
		criteria.setProjection(Projections.rowCount());
		// Hibernate returns the row count as a Long, and intValue narrows it, so a count above
		// Integer.MAX_VALUE would wrap.
		return ((Number) criteria.uniqueResult()).intValue();
	}

	public List<Device> findAllRPCs() {
		// The left join on d.config neither filters nor fetches configs, so devices without a
		// config are still listed and only Device objects are selected.
		String hql = "select d from Device d left join d.config  where d.rpctype in ( "
				+ MassFMUpgradeEnums.RpcType.Rpc1k.type + ", " + MassFMUpgradeEnums.RpcType.Rpc2k.type + ")";
		return this.getSession().createQuery(hql).list();
	}

	public List<Device> findAllRPC1Ks() {
		String hql = "select d from Device d left join d.config  where d.rpctype = "
				+ MassFMUpgradeEnums.RpcType.Rpc1k.type;
		return this.getSession().createQuery(hql).list();
	}

	public List<Device> findAllRPC2Ks() {
		String hql = "select d from Device d left join d.config c  where d.rpctype = "
				+ MassFMUpgradeEnums.RpcType.Rpc2k.type;
		return this.getSession().createQuery(hql).list();
	}

	public void deleteDevice(List<Integer> deviceIds) {
		// The bulk delete runs in the database and does not evict matching Device objects already
		// loaded in the session.
		Query query = this.getSession().createQuery("delete Device d where d.id in (:ids) ");
		query.setParameterList("ids", deviceIds);
		query.executeUpdate();
	}

	/**
	 * Matches by ip only when no serial number is given, otherwise by ip or
	 * serial number.
	 */
	@SuppressWarnings("unchecked")
	public List<Device> findDeviceBySNOrIp(String ip, String serialNumber) {
		Criteria criteria = this.getSession().createCriteria(Device.class);
		// isBlank treats null, empty and whitespace-only serial numbers alike, so a serial of
		// three spaces falls back to the ip-only match.
		if (StringUtils.isBlank(serialNumber)) {
			criteria.add(Restrictions.eq("ip", ip));
		} else {
			// With both criteria, one call may return two different devices, one matching the ip
			// and one the serial number.
			criteria.add(Restrictions.or(Restrictions.eq("ip", ip), Restrictions.eq("serialNumber", serialNumber)));
		}
		return criteria.list();
	}

	public Device findDeviceById(Device device) {
		Criteria criteria = this.getSession().createCriteria(Device.class);
		criteria.add(Restrictions.eq("id", device.getId()));
		return (Device) criteria.uniqueResult();
	}

	public Device findDeviceBySerialNumber(Device device) {
		Criteria criteria = this.getSession().createCriteria(Device.class);
		criteria.add(Restrictions.eq("serialNumber", device.getSerialNumber()));
		// uniqueResult gives null for no match and throws if two devices share the serial number.
		return (Device) criteria.uniqueResult();
	}

	public List<Device> findDeviceByDeviceIds(List<Integer> deviceId) {
		Query query = this.getSession().createQuery("select d from Device d where d.id in (:ids)");
		query.setParameterList("ids", deviceId);
		return query.list();
	}

	@Override
	public List<Integer> findDeviceIdsByTaskId(Integer taskId) {
		// This is native SQL, so FirmwareTasks, deviceId and taskId must be real table and column
		// names, not mapped entity names.
		Query query = this.getSession().createSQLQuery("select ft.deviceId from FirmwareTasks ft where ft.taskId in (:id)");
		query.setParameter("id", taskId);
		return query.list();
	}

	@Override
	public Config findConfigByDeviceId(Config config) {
		Criteria criteria = this.getSession().createCriteria(Config.class);
		criteria.add(Restrictions.eq("device.id", config.getDevice().getId()));
		Config config1 = (Config) criteria.uniqueResult();
		return (Config) criteria.uniqueResult();
	}

	@Override
	public Device findDeviceByDeviceId(Integer deviceId) {
		Query query = this.getSession().createQuery("select d from Device d where d.id in (:id)");
		query.setParameter("id", deviceId);
		return (Device) query.uniqueResult();
	}

	@Override
	public Device updateTargetDeviceForPushConfig(UnitMassFM src, UnitMassFM target) {
		String ipAddress = target.getIpAddress();
		String readCommunity = target.getReadCommunity();
		String writeCommunity = target.getWriteCommunity();

		// The device is looked up by src's id, so if it is missing the setters below throw a
		// NullPointerException.
		Device targetDevice = this.findDeviceByDeviceId(src.getDeviceID());

		targetDevice.setIp(ipAddress);
		targetDevice.setReadCommunity(readCommunity);
		targetDevice.setWriteCommunity(writeCommunity);
		// The bulk update writes the new ip and communities straight to the row, and the setters
		// above keep the in-memory device in step with it.
		Query query = this.getSession().createQuery("update Device d set d.ip=(:ipAddress),d.readCommunity=(:readcommunity),d.writeCommunity=(:writecommunity) where d.id=(:id)");
		query.setParameter("ipAddress", ipAddress);
		query.setParameter("readcommunity", readCommunity);
		query.setParameter("writecommunity", writeCommunity);
		query.setParameter("id", targetDevice.getId());
		query.executeUpdate();
		this.update(targetDevice);
		return targetDevice;
	}

	@Override
	public List<Integer> findRunningDevices(List<Integer> deviceIds) {
		// Returns only those given ids whose device has the Running status; ids with no device are
		// dropped.
		String hql = "select d.id from Device d where d.status = " + MassFMUpgradeEnums.DeviceStatus.Running.type + " and d.id in (:id)";
		Query query = getSession().createQuery(hql);
		query.setParameterList("id", deviceIds);
		return query.list();
	}

	@Override
	public Device updateDevice(Device targetDevice) {
		return null;
	}
}
